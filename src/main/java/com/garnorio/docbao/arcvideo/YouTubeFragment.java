/*
 * The setters store the video id and thumbnail on the instance and the title in a static field.
 * All three must be set before the view is created, because onCreateView reads them once. The view
 * is built in code: a vertical layout with a title TextView and a 16:9 WebView, which loads
 * playerPage() as an inline HTML document. onDestroyView destroys that WebView.
 */
package com.garnorio.docbao.arcvideo;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.HomeActivity;

/**
 * Plays one YouTube video (VideoListAdapter rows when videoSource is "you"): the video's title
 * above YouTube's embedded player page in a WebView, the thumbnail showing until the player
 * paints.
 */
public class YouTubeFragment extends Fragment {
    /**
     * Static, so every instance shares it: the last setTitle call before a view is created decides
     * that view's title.
     */
    private static String title = "";
    private String videoId = "";
    private String thumbnail = "";
    private WebView webView;

    public YouTubeFragment() {
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public static void setTitle(String title) {
        YouTubeFragment.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view, so a theme change shows on the next view created.
        boolean night = AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1");
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(night ? Color.BLACK : Color.WHITE);
        // The page is added over the list: taps must not reach the rows beneath it.
        rootView.setClickable(true);

        TextView titleView = new TextView(getActivity());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(night ? Color.WHITE : Color.BLACK);
        titleView.setPadding(20, 20, 20, 20);
        // Titles may carry HTML entities; a null title shows as empty.
        titleView.setText(title == null ? "" : Html.fromHtml(title));
        rootView.addView(titleView);

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // The Chrome client gives the page WebView features that need one, such as the full screen
        // the iframe allows.
        webView.setWebChromeClient(new WebChromeClient());
        // 16:9 player across the screen width.
        int width = getResources().getDisplayMetrics().widthPixels;
        rootView.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 9 / 16));
        // The base URL gives the inline page an https YouTube origin instead of none, and the
        // embed iframe loads under that origin.
        webView.loadDataWithBaseURL("https://www.youtube.com", playerPage(), "text/html", "utf-8", null);
        return rootView;
    }

    /**
     * The embedded player page for videoId, with the thumbnail as its background.
     */
    String playerPage() {
        // htmlEncode stops quotes in the thumbnail URL from ending the style attribute. Uri.encode
        // stops the id from adding its own path or query to the embed URL. A null or empty
        // thumbnail gives an empty background URL.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"margin:0;background:#000;\">"
                + "<iframe width=\"100%\" height=\"100%\" frameborder=\"0\" allowfullscreen"
                + " allow=\"autoplay; encrypted-media\""
                + " style=\"background:url('" + TextUtils.htmlEncode(thumbnail == null ? "" : thumbnail) + "') center / cover no-repeat;\""
                + " src=\"https://www.youtube.com/embed/" + Uri.encode(videoId) + "?autoplay=1&playsinline=1\"></iframe>"
                + "</body></html>";
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Releases the page and its player once the view is gone; the field keeps the old
            // reference until the next onCreateView.
            webView.destroy();
        }
        super.onDestroyView();
    }
}
