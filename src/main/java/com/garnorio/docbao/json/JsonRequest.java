package com.garnorio.docbao.json;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.basemore.AsyncLoader;

import org.json.JSONObject;

/**
 * Blocking JSON GET: runs on the caller's thread.
 */
public class JsonRequest {

    /** The JSON object answered at url, or null when the request or the parse fails. */
    public JSONObject getJsonFromUrl(String url) {
        try {
            return new JSONObject(AsyncLoader.fetch(url));
        } catch (Exception e) {
            AppUtils.log("JsonRequest " + url + " : " + e);
            return null;
        }
    }
}
