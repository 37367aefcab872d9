/*
 * Builds a video article screen as a fragment. onCreateView inflates the layout and loads the
 * configured url into a HihiWebView90 page. It then adds optional image banners, two banner
 * AdViews and one native ad template, and switches HomeActivity's shared toolbar and tab bars into
 * back mode. It picks day or night colors from the "color" preference and, when url is long
 * enough, starts an asynchronous fetch of related articles. The fetch appends a heading and one
 * clickable row per article, and each row opens ArticleFragment2. Views are kept in public static
 * fields, so each new instance's onCreateView overwrites the ones the previous instance set.
 */
package com.garnorio.docbao.arcvideo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.CustomFontTextView;
import com.garnorio.docbao.HihiWebView90;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.loader.ArticleListLoader;

/**
 * Settings arrive through setters before the view is created; onCreateView reads url to load the
 * player page and to decide whether related articles are fetched.
 */
public class ArcVideoFragment extends BaseFragment {

    private String sourceName;
	private Article newsItem;
    /**
     * Defaults to empty, so a fragment shown without setUrl loads an empty link and skips the
     * related section.
     */
    private String url = "";
    private String category = "";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * configuration comes only from the setters.
     */
    public ArcVideoFragment() {

    }

    LinearLayout relayLayout;
    /**
     * Static fields belong to the class, not to an instance: the most recently created view of
     * this fragment wins, and code without a reference to the fragment can reach these views.
     */
    public static CustomFontTextView inviteButton;
    public static SimpleExoPlayerView playerView;
    public static SimpleExoPlayer player;
    public static WebView webView;
    public static WebView webViewLoad;
    public static ProgressBar progressBar;
    public static LinearLayout footer;
    public static ViewGroup arcParent;
    View rootView;
    public static ScrollView scrollView;
    public static View playerCover;
    public ProgressBar loadingBar;
    public ImageView imageView;

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Must be called before onCreateView, which is the only place url is read.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to its
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_view_arcvideo_vn, container, false);


        relayLayout = rootView.findViewById(R.id.viewrelay);

        arcParent = rootView.findViewById(R.id.viewArcParent);

        webView = rootView.findViewById(R.id.wvan);

        webViewLoad = rootView.findViewById(R.id.wvload24);

        // Lets pages in this WebView run scripts; the plain WebChromeClient supplies the
        // browser-UI callbacks such as JavaScript dialogs and progress.
        webViewLoad.getSettings().setJavaScriptEnabled(true);
        webViewLoad.setWebChromeClient(new WebChromeClient());

        progressBar = rootView.findViewById(R.id.progressbar);
        // Made visible at creation; this class never hides it, but the field is static so other
        // code can.
        progressBar.setVisibility(View.VISIBLE);

        playerCover = rootView.findViewById(R.id.viewche);

        //chequang cao
        try {
            // Optional top image, shown only when topBannerImageUrl is set; tapping it opens
            // topBannerLink in an external viewer. Any error is swallowed so a bad config never
            // stops view creation.
            if ((!StartActivity.topBannerImageUrl.equalsIgnoreCase(""))
                    && (!StartActivity.topBannerImageUrl
                    .equalsIgnoreCase(null))) {
                // This local variable shadows the imageView field of the same name. Picasso loads
                // asynchronously, so the view is added empty and filled once the image arrives.
                ImageView imageView = new ImageView(getActivity());
                Picasso.with(getActivity()).load(StartActivity.topBannerImageUrl)
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(StartActivity.topBannerLink)));

                    }
                });
                // Appended at the end of arcParent, after whatever children the layout already
                // holds at this point.
                arcParent.addView(imageView);
            }

        } catch (Exception e) {
        }

        playerView = rootView.findViewById(R.id.exoplayer);

        // Runs only after webView was found above, since the player page is added as a child of
        // it.
        addWebView(url);


        inviteButton = rootView.findViewById(R.id.ctmoibabe);

        // Changing the layout params before the view is first measured collapses the button to
        // zero height without a separate requestLayout call.
        inviteButton.getLayoutParams().height = 0;

        scrollView = rootView.findViewById(R.id.scrollViewViewArc);

        footer = rootView.findViewById(R.id.footerl);

        try {

            // Hide the footer while scrolling down, show it again while scrolling up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The two checks are independent: equal positions change nothing. For
                        // example, scrollY 300 with oldScrollY 250 hides the footer, and 200 with
                        // 250 shows it again.
                        if(scrollY > oldScrollY) {
                            footer.setVisibility(View.GONE);
                        } if(scrollY < oldScrollY) {
                            footer.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }else{
                // View scroll listeners need API 23, so on older devices the footer simply stays
                // visible.
                footer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        //chequang cao
        try {
            // The ad is only placed in banner_container once it has loaded, so a failed request
            // leaves the container empty; SMART_BANNER sizes the ad to the screen width.
            final AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(StartActivity.bannerAdUnitId);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    // Looked up through the rootView field at callback time, after inflation has
                    // set it.
                    LinearLayout adContainer = rootView.findViewById(R.id.banner_container);
                    adContainer.addView(adView);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(false)
                    .build();

            // Any exception thrown while setting up or requesting the ad is swallowed, so view
            // creation goes on without this banner.
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }

        //chequang cao
        try {
            // A second AdView instance is needed because a view can have only one parent; this one
            // fills native_ad_container4 with the same ad unit.
            final AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(StartActivity.bannerAdUnitId);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    LinearLayout adContainer = rootView.findViewById(R.id.native_ad_container4);
                    adContainer.addView(adView);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(false)
                    .build();

            adView.loadAd(adRequest);
        } catch (Exception e) {
        }

        //chequang cao
        final TemplateView template = rootView.findViewById(R.id.my_template);
        // Loads one native ad into the template view; on failure the template is hidden so no
        // empty ad slot takes space.
        AdLoader adLoader = new AdLoader.Builder(getActivity(), StartActivity.nativeAdUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Called when the ad arrives, which can be after onCreateView has returned.
                template.setNativeAd(unifiedNativeAd);
            }
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        template.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

        // Puts HomeActivity's shared chrome into back mode: menu title and icon mode 1, sliding
        // menu disabled, the horizontal tab bar given the hidden params and the content given its
        // own params. This class does not restore them.
        HomeActivity.menuTitle.setText("Trở về");
        HomeActivity.setMenuIcon(1);
        HomeActivity.slidingMenu.setSlidingEnabled(false);

        HomeActivity.horizontalTabBar.setLayoutParams(HomeActivity.hiddenParams);
        HomeActivity.contentTabBar.setLayoutParams(HomeActivity.contentTabParams);

        // Needs rootView already inflated, since it colors rootView and the viewArcParent
        // container.
        applyBackground();


        // Related items are loaded only when url has more than one character; the default "" skips
        // them. The related list is keyed on an entry of StartActivity.popularItems, not on url
        // itself.
        if (url.length() > 1) {
            showRelated(url);
        } else {
            // Logs "null" for an empty or one-character url, and no related section is built.
            AppUtils.logMessage("null");
        }

        return rootView;
    }

    /**
     * Writes the static currentUrl, which is shared by every instance; it does not touch this
     * instance's url.
     */
    public static void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * The url argument is not passed on; loadRelated builds its own request and puts its heading
     * and banners into arcParent.
     */
    public void showRelated(String url) {

        loadRelated(arcParent);
    }

    /**
     * Needs an attached fragment because it uses getActivity(). Each call adds another page layout
     * into webView rather than replacing the one already there.
     */
    public void addWebView(String link) {
		HihiWebView90 playerPage = new HihiWebView90(getActivity());

		playerPage.loadUrl(link);

		webView.addView(playerPage.getLayout());

    }

    /**
     * Builds the request URL, runs ArticleListLoader, and on success switches to the UI thread to
     * add views. The middle banner and the heading go into layout, while the article rows and the
     * bottom banner go into relayLayout. onError does nothing, so a failed fetch leaves no related
     * section.
     */
    private void loadRelated(final ViewGroup layout) {

        // The post id comes from StartActivity.popularItems at this index, so that array must hold
        // an entry at every index randomIndex can return; limit=4 caps the request at four related
        // items.
        final int index = AppUtils.randomInt(15, 1);

        // For example, a postId of 123 gives a URL ending in post_id=123&limit=4.
        String relatedUrl = "https://news.example/wp-mobile.php?action=related_arc&post_id="
                + StartActivity.popularItems[index].postId
                + "&limit=4";

        try{

        // The surrounding try only covers creating and starting the loader; errors inside the
        // callbacks are handled there.
        new ArticleListLoader("viewArcFragment", relatedUrl,

                new AsyncLoader.Callback() {

                    @Override
                    public void onSuccess(Object result) {

                        // The fetch can finish after the fragment is detached, when getActivity()
                        // returns null, so nothing is built.
                        if (getActivity() == null) {
                            log("activity is null, no action");
                            return;
                        }

                        // Expects the loader to deliver its result as an Article array.
                        final Article[] newsItems = (Article[]) result;
                        // Views may only be changed on the main thread, and this callback is not
                        // assumed to run there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Same pattern as above with middleBannerImageUrl and middleBannerLink,
                                    // placed before the related heading.
                                    if ((!StartActivity.middleBannerImageUrl.equalsIgnoreCase(""))
                                            && (!StartActivity.middleBannerImageUrl
                                            .equalsIgnoreCase(null))) {
                                        ImageView imageView = new ImageView(
                                                getActivity());
                                        Picasso.with(getActivity())
                                                .load(StartActivity.middleBannerImageUrl).into(imageView);
                                        imageView
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        startActivity(new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse(StartActivity.middleBannerLink)));
                                                    }
                                                });
                                        layout.addView(imageView);
                                    }
                                } catch (Exception e) {
                                }

                                try {

                                    // The heading color is set explicitly from the night
                                    // preference: white for "1", black otherwise.
                                    TextView textView = new TextView(getActivity()
                                            .getApplicationContext());
                                    // Sized in sp, so the heading follows the user's font scale
                                    // setting.
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                            18.0f);

                                    if (AppUtils.getPref(
                                            HomeActivity.activity, "color")
                                            .equalsIgnoreCase("1"))
                                        textView.setTextColor(Color.WHITE);
                                    else
                                        textView.setTextColor(Color.BLACK);
                                    textView.setText(getString(R.string.txt_related));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // The margin values are raw pixels, giving a 20 px left inset
                                    // that does not scale with screen density.
                                    params.setMargins(20, 0, 0, 0);
                                    textView.setLayoutParams(params);
                                    layout.addView(textView);

                                    LayoutInflater inflater = LayoutInflater
                                            .from(getActivity()
                                                    .getApplicationContext());
                                    // Builds one row per article; an empty array leaves just the
                                    // heading, followed by the bottom banner if one is set. The
                                    // night or day row layout is chosen again for each row from
                                    // the preference.
                                    for (final Article newsItem : newsItems) {
                                        LinearLayout contentView = null;
                                        if (AppUtils.getPref(
                                                HomeActivity.activity, "color")
                                                .equalsIgnoreCase("1"))
                                            contentView = (LinearLayout) inflater
                                                    .inflate(R.layout.my_grid_night,
                                                            null, false);
                                        else
                                            contentView = (LinearLayout) inflater
                                                    .inflate(R.layout.my_gridss, null,
                                                            false);


                                        TextView txtSource = contentView
                                                .findViewById(R.id.source);
                                        ImageView imageViewThumb = contentView
                                                .findViewById(R.id.imageviewThumb);
                                        TextView txtTitle = contentView
                                                .findViewById(R.id.title);
                                        // Titles may contain HTML markup or entities, which
                                        // fromHtml renders as styled text.
                                        txtTitle.setText(Html.fromHtml(newsItem.title));
                                        // The source field shows the article date, parsed and then
                                        // reformatted for display.
                                        txtSource.setText(AppUtils
                                                .formatTime(AppUtils
                                                        .parseTime(newsItem.date)));

                                        // Without an imageUrl no load is started, and the
                                        // thumbnail keeps whatever the row layout defines.
                                        if (newsItem.imageUrl != null) {
                                            if (AppUtils.getPref(
                                                    HomeActivity.activity, "color")
                                                    .equalsIgnoreCase("1"))
                                                HomeActivity.getImageLoader()
                                                        .displayImage(newsItem.imageUrl,
                                                                imageViewThumb,
                                                                HomeActivity
                                                                        .getOptionsNight(),
                                                                HomeActivity.imageListener);
                                            else
                                                HomeActivity.getImageLoader()
                                                        .displayImage(newsItem.imageUrl,
                                                                imageViewThumb,
                                                                HomeActivity
                                                                        .getOptionsLoading(),
                                                                HomeActivity.imageListener);
                                        }

                                        // The loop variable is final, so each click listener
                                        // captures its own article and opens that one.
                                        contentView
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        // For example, a postId of 42 makes the new
                                                        // fragment's url end in post_id=42.
                                                        final ArticleFragment2 articleFragment = new ArticleFragment2();
                                                        articleFragment
                                                                .setUrl("https://news.example/wp-mobile.php?action=single&post_id="
                                                                        + newsItem.postId);
                                                        articleFragment
                                                                .setArticle(newsItem);

                                                        // add rather than replace keeps this fragment
                                                        // underneath, and addToBackStack lets Back return to
                                                        // it.
                                                        getActivity()
                                                                .getSupportFragmentManager()
                                                                .beginTransaction()
                                                                .add(R.id.content_frame,
                                                                        articleFragment,
                                                                        "viewArcFragment")
                                                                .addToBackStack(null)
                                                                .commit();




                                                        // Incremented on each click; commit() only schedules
                                                        // the transaction, so the counter changes before the
                                                        // article fragment is shown.
                                                        ClickCounter.videoRelatedCount++;


                                                    }
                                                });
                                        // Rows go into relayLayout, not into the layout argument
                                        // that holds the heading.
                                        relayLayout.addView(contentView);
                                    }

                                    // Same pattern with bottomBannerImageUrl and bottomBannerLink, appended
                                    // after the related rows.
                                    if ((!StartActivity.bottomBannerImageUrl.equalsIgnoreCase(""))
                                            && (!StartActivity.bottomBannerImageUrl
                                            .equalsIgnoreCase(null))) {
                                        ImageView imageView = new ImageView(getActivity());
                                        Picasso.with(getActivity())
                                                .load(StartActivity.bottomBannerImageUrl)
                                                .into(imageView);
                                        imageView
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        startActivity(new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse(StartActivity.bottomBannerLink)));

                                                    }
                                                });
                                        relayLayout.addView(imageView);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                    // Errors are ignored, so the screen simply stays without related items.
                    @Override
                    public void onError() {
                    }
                }).execute();
        } catch (Exception e) {
        }

    }

    /**
     * Night mode ("color" preference equal to "1") paints both the container and the root black,
     * otherwise white. Any exception is swallowed so the screen still shows with its layout
     * colors.
     */
    private void applyBackground() {
        try {
            LinearLayout viewGroup = rootView
                    .findViewById(R.id.viewArcParent);

            if (AppUtils.getPref(HomeActivity.activity, "color")
                    .equalsIgnoreCase("1")) {
                viewGroup.setBackgroundColor(Color.BLACK);
                rootView.setBackgroundColor(Color.BLACK);
            } else {
                viewGroup.setBackgroundColor(getResources().getColor(R.color.white));
                rootView.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Errors are swallowed so super.onDestroy always runs even if a WebView was never created.
        // This instance's own WebViews are destroyed: the static fields may already hold a newer
        // instance's.
        try{

        ((WebView) rootView.findViewById(R.id.wvan)).destroy();
        ((WebView) rootView.findViewById(R.id.wvload24)).destroy();
        }catch(Exception e){}
        super.onDestroy();
    }

    /**
     * Shared by all instances and written only through setCurrentUrl; it starts empty.
     */
    public static String currentUrl = "";
}
