/*
 * Fetches a URL synchronously and parses the body as a JSON object, turning every failure into
 * null.
 */
package com.garnorio.docbao.json;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.basemore.AsyncLoader;

import org.json.JSONObject;

/**
 * Blocking JSON GET: runs on the caller's thread.
 */
public class JsonRequest {

    /**
     * The JSON object answered at url, its bytes read as ISO-8859-1 (the callers turn the strings
     * back into UTF-8), or null when the request or the parse fails.
     */
    public JSONObject getJsonFromUrl(String url) {
        try {
            // Each UTF-8 byte becomes one char, so "ờ" (three bytes) reads as three chars. A body
            // that is a JSON array also fails here and gives null.
            return new JSONObject(new String(AsyncLoader.fetch(url).getBytes("UTF-8"), "ISO-8859-1"));
        } catch (Exception e) {
            AppUtils.log("JsonRequest " + url + " : " + e);
            return null;
        }
    }
}
