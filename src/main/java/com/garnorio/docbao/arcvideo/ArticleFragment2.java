/*
 * Shows one article inside the home activity. onCreateView wires the invite button, footer hiding
 * and three ad slots, then calls loadArticle. loadArticle renders the article's own content or its
 * cached loadedContent, or fetches the page through PageFetchTask, whose ArticleListener hands the
 * HTML back to renderContent. renderContent splits the HTML into alternating text and image views
 * inside viewArcParent, adds optional promo banners and starts loadRelatedArticles, which fills
 * relayLayout. Several views sit in static fields, so the most recently created instance owns
 * them. The bottom banner ad stored in adLayout is shared with the related list.
 */
package com.garnorio.docbao.arcvideo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.CustomFontTextView;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.ImageViewActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.application;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.cache.ArticleCache;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.mycustom.ContentImageView;
import com.garnorio.docbao.mycustom.ContentTextView;
import com.garnorio.docbao.loader.ArticleListLoader;
import com.garnorio.docbao.task.PageFetchTask;
import com.garnorio.docbao.util.DisplayMetricsHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Callers set article and url before the view is created, because onCreateView reads both through
 * loadArticle.
 */
public class ArticleFragment2 extends BaseFragment {

    /**
     * Static, so it points at the button of whichever instance ran onCreateView last;
     * renderContent gives it a click listener that does nothing.
     */
    public static Button sendButton;

    /**
     * Shows the loading placeholder and, if the fetch fails, the error text; the rendered article
     * goes into viewArcParent instead.
     */
    private TextView articleText;

    private boolean pendingLoad = true;
    private boolean nightMode = false;

    /**
     * Supplies title and content; after rendering it gets loadedContent filled and is added to
     * ArticleCache.
     */
    private Article article;
    /**
     * Page address fetched by PageFetchTask when the article has neither content nor
     * loadedContent, or when reading them throws.
     */
    private String url;

    /**
     * Receives the related rows and the home-item rows built in loadRelatedArticles.
     */
    LinearLayout relayLayout;


    /**
     * Set only when the bottom banner ad finishes loading; loadRelatedArticles attaches it at slot
     * 1 if it is non-null by then, so whether it shows depends on which async call finishes first.
     */
    public static LinearLayout adLayout;
    View rootView;

    public static LinearLayout footerLayout;
    public static ScrollView scrollView;

    public void setArticle(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return this.article;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Tapping it calls HomeActivity.shareApp.
     */
    public static CustomFontTextView inviteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_view_arc, container, false);


        // Read from the default shared preferences; the theme branches in this class test the
        // "color" preference instead.
        nightMode = PreferenceManager.
                getDefaultSharedPreferences(getActivity().getApplicationContext()).
                getBoolean("setting_is_night_view", false);

        articleText = rootView.findViewById(R.id.webViewArticle);

        relayLayout = rootView.findViewById(R.id.viewrelay);

        bannerImage = rootView.findViewById(R.id.imbner);

        sendButton = rootView.findViewById(R.id.btnsendfcm);

        inviteButton = rootView.findViewById(R.id.ctmoibabe);

        // A value of "1" selects the same branch that applyTheme uses for a black background with
        // white text.
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1"))
        {
            inviteButton.setBackgroundResource (R.drawable.shape_rounded2);
        }
        else
        {

            // Color.parseColor throws on a null or malformed accent colour; the empty catch then
            // leaves the button's layout background as it is.
            try {
                GradientDrawable drawable = new GradientDrawable();
                // A 250 px radius gives fully rounded ends on any button up to 500 px tall, e.g. a
                // 120 px button becomes a pill.
                drawable.setCornerRadius(250);
                drawable.setColor(Color.parseColor(application.accentColor));
                inviteButton.setBackground(drawable);
            }
                catch (Exception e)
                {

                }
        }

        inviteButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                HomeActivity.shareApp();
            }
        });

        scrollView = rootView.findViewById(R.id.scrollViewViewArc);
        footerLayout = rootView.findViewById(R.id.footerl);

        try {
            // View.setOnScrollChangeListener exists only from API 23 (M); older devices get a
            // footer that always stays visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Hide the footer while scrolling down, show it again while scrolling up
                scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (scrollY > oldScrollY) {
                            // Looking the footer up through rootView targets this fragment's own
                            // footer even after another instance has reassigned the static
                            // footerLayout; equal positions leave it unchanged.
                            rootView.findViewById(R.id.footerl).setVisibility(View.GONE);
                        }
                        if (scrollY < oldScrollY) {
                            rootView.findViewById(R.id.footerl).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
           else
            {
                footerLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {

        }

        try {

            // The top banner is attached to native_ad_container2 only in onAdLoaded, so on failure
            // that container stays empty.
            final AdView topAdView = new AdView(getActivity());
            topAdView.setAdSize(AdSize.SMART_BANNER);
            topAdView.setAdUnitId(StartActivity.bannerAdUnitId);
            topAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {

                    final LinearLayout adContainer = rootView.findViewById(R.id.native_ad_container2);
                    adContainer.addView(topAdView);

                }
                public void onAdFailedToLoad(int errorCode) {
                }
            });

            AdRequest adRequest2 = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
            topAdView.loadAd(adRequest2);

        } catch (Exception e)
        {

        }

       try {
            // This banner is not attached here; once loaded it is wrapped in the ads3 layout and
            // parked in adLayout for the related list.
            final AdView bottomAdView = new AdView(getActivity());
            bottomAdView.setAdSize(AdSize.SMART_BANNER);
            bottomAdView.setAdUnitId(StartActivity.bannerAdUnitId);
            bottomAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {

                     // Uses the inflater passed to onCreateView, captured by the listener; each
                     // successful load replaces the static adLayout.
                     adLayout = (LinearLayout) inflater.inflate(R.layout.ads3, null,false);

                    adLayout.addView(bottomAdView);
                }
                public void onAdFailedToLoad(int errorCode) {
                }
            });

            AdRequest adRequest1 = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
            bottomAdView.loadAd(adRequest1);

        } catch (Exception ex)
        {

        }
        // Runs before the header changes and applyTheme, and may render synchronously when the
        // article already has content.
        loadArticle();


        // Switches the home header into its back mode: fixed title text, icon 1, sliding menu
        // disabled and the tab bar given the hidden layout params.
        HomeActivity.menuTitle.setText("Trở về");
        HomeActivity.setMenuIcon(1);
        HomeActivity.slidingMenu.setSlidingEnabled(false);
        HomeActivity.horizontalTabBar.setLayoutParams(HomeActivity.hiddenParams);
        HomeActivity.contentTabBar.setLayoutParams(HomeActivity.contentTabParams);

        // Colours viewArcParent, the root and articleText according to the "color" preference.
        applyTheme();

        final TemplateView templateView = rootView.findViewById(R.id.my_template);

        // Native ad for the TemplateView; on success the template shows the ad, on failure the
        // listener below takes over.
        AdLoader adLoader = new AdLoader.Builder(getActivity(), StartActivity.nativeAdUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        templateView.setNativeAd(unifiedNativeAd);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Clears the template's own children so the fallback image is the only
                        // content.
                        templateView.removeAllViews();

                        // Without a native ad, show the fallback image linking to the store, or collapse the slot
                        if (StartActivity.fallbackImageUrl.equalsIgnoreCase("") || StartActivity.fallbackImageUrl.equalsIgnoreCase(null))

                        {
                            // Height 0 collapses the slot when no fallback image URL is
                            // configured.
                            templateView.getLayoutParams().height = 0;
                        }
                        else
                        {

                            final ImageView fallbackImage = new ImageView(getActivity());
                            // Picasso loads asynchronously; the ImageView is added empty and fills
                            // in when the download completes.
                            Picasso.with(getActivity()).load(StartActivity.fallbackImageUrl).into(fallbackImage);
                            templateView.addView(fallbackImage);

                            fallbackImage.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    // The market scheme opens the store app; where no activity
                                    // handles it, ActivityNotFoundException drops to the web
                                    // address of the same listing.
                                    try {
                                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + StartActivity.fallbackAppPackage)));
                                    } catch (ActivityNotFoundException anfe) {
                                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + StartActivity.fallbackAppPackage)));
                                    }

                                }
                            });
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Plain request without the child-directed tag used by the banners.
        adLoader.loadAd(new AdRequest.Builder().build());

        return rootView;
    }





    /**
     * Only delegates to the superclass; the static views keep their references after this.
     */
    @Override
    public void onDestroyView()
    {
      super.onDestroyView();
    }


    /**
     * Chooses the source in this order: article.content with the title prepended as a centred
     * heading, then article.loadedContent as it stands, then a network fetch of url. For example,
     * an article with content "<p>x</p>" renders its title heading followed by that paragraph. Any
     * exception, such as a null article, also falls back to the fetch.
     */
    private void loadArticle()
    {

            // Placeholder stays until renderContent builds the body or ErrorRunnable replaces it.
            articleText.setText(getString(R.string.txtDataLoading));

                try {
                    if (article.content != null) {

                         String html;
                        html = "<h2 style=\"text-align:center;\">" + article.title + "</h2>";
                        html = html +  article.content;

                        renderContent(html);
                    } else
                    {

                        if (article.loadedContent != null)
                        {

                            // Cached HTML is rendered as stored, without adding a title heading
                            // here.
                            renderContent(article.loadedContent);

                        }
                        else
                        {
                            AppUtils.log(url);
                            // Asynchronous; ArticleListener renders the result or shows the error
                            // text on the UI thread.
                            new PageFetchTask("viewArcFragment", url, new ArticleListener()).load();
                        }

                    }
                }
                catch (Exception e)
                {
                    // The catch path fetches as well, then logs the exception.
                    new PageFetchTask("viewArcFragment", url, new ArticleListener()).load();
                    AppUtils.log("loi --"+e);

                }

    }

    /**
     * Gallery list handed to ImageViewActivity. Each renderContent call replaces it, and entries
     * are added only as large images finish loading, so a tap sees only images downloaded by then.
     */
    private  ArrayList<String> imageUrls;

    /**
     * Builds the article body. It turns the HTML into a Spanned, orders its spans by start offset
     * and cuts the text at each ImageSpan into text parts and image parts. Each part becomes a
     * ContentTextView or ContentImageView in viewArcParent, framed by optional promo banners,
     * followed by the related list request. Afterwards it caches the content on the article,
     * registers the article in ArticleCache and sets the send button listener.
     */
    public void renderContent(String htmlText)
    {

        try
        {
            imageUrls = new ArrayList<>();
            List<Object> entries = new ArrayList<Object>();

            int lastStart = 0;
            // Html.fromHtml turns each img tag into an ImageSpan whose getSource holds the tag's
            // src.
            final Spanned spanned = Html.fromHtml(htmlText);
            // Object.class returns spans of every type; only ImageSpans are acted on below.
            Object[] allSpans = spanned.getSpans(0, Integer.MAX_VALUE, Object.class);

            // Order the spans by their position in the text
            try {
                // Sorts a clone; if sorting throws, the stack trace is printed and the unsorted
                // array is used.
                Object[] sortedSpans = allSpans.clone();
                Arrays.sort(sortedSpans, new Comparator<Object>() {
                    public int compare(Object o1, Object o2) {
                        // Span starts lie between 0 and the text length, so the difference cannot
                        // overflow.
                        return spanned.getSpanStart(o1) - spanned.getSpanStart(o2);
                    }
                });
                allSpans = sortedSpans;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Split the text into text parts and image parts
            for (Object span : allSpans) {
                if (span instanceof ImageSpan) {
                    // Text from the end of the previous image to the start of this one, which may
                    // be empty. For "A[img1]B[img2]" the list becomes "A", img1, "B", img2 and
                    // then a final trailing part.
                    entries.add(new SpannableStringBuilder(spanned.subSequence(lastStart, spanned.getSpanStart(span))));
                    String link = ((ImageSpan) span).getSource();

                    if (link != null && !link.startsWith("http")) {
                        link = "http:" + link;
                    }

                    if (link != null) {
                        // The ImageSpan has no drawable and only carries the source string to the
                        // view loop.
                        entries.add(new ImageSpan(null, link));
                    }

                    // The next text part starts after the image's replacement character.
                    lastStart = spanned.getSpanEnd(span);
                }
            }


            // The last character (the closing paragraph's newline) is left out; after a closing
            // image there is none left.
            entries.add(new SpannableStringBuilder(spanned.subSequence(lastStart, Math.max(lastStart, spanned.length() - 1))));

            LinearLayout layout = rootView.findViewById(R.id.viewArcParent);


            // Removing the old children lets a second call, e.g. after a fetch, replace the
            // previous body.
            layout.removeAllViews();

            try {
                // equalsIgnoreCase(null) is false, and a null URL makes the first call throw into
                // the empty catch, so no banner is added in either case.
                if (StartActivity.topBannerImageUrl.equalsIgnoreCase("") || StartActivity.topBannerImageUrl.equalsIgnoreCase(null)) {

                } else {
                    final ImageView topBanner = new ImageView(getActivity());
                    Picasso.with(getActivity()).load(StartActivity.topBannerImageUrl).into(topBanner);
                    topBanner.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.topBannerLink)));
                        }
                    });

                    layout.addView(topBanner);
                }
            } catch (Exception ex) {

            }

            // Views are added in the same order as the entries, keeping text and images in
            // document order.
            for (Object part : entries) {
                View view;
                if (part instanceof ImageSpan) {
                    final ContentImageView imageView = new ContentImageView(getActivity());

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the viewer with the gallery list as it stands at tap time and
                            // this image as the start.
                            openImage(getActivity(), ((ImageSpan) part).getSource());
                        }
                    });

                    imageView.setAdjustViewBounds(true);

                    view = imageView;

                    // Loads asynchronously, so the view is added before its bitmap arrives.
                    Picasso.with(getActivity().getApplicationContext()).load(Uri.parse(((ImageSpan) part).getSource())).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            // Small images are not added to the gallery list
                            if (imageView.getDrawable().getIntrinsicWidth() < 100 )
                            {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                final String srcLink = ((ImageSpan) part).getSource();
                                // The indexOf check keeps an image that appears twice in the
                                // article from entering the gallery twice.
                                if ((imageUrls.indexOf(srcLink)) < 0) {
                                    imageUrls.add(srcLink);
                                }
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    view = new ContentTextView(getActivity());
                    ContentTextView textView = (ContentTextView) view;

                    // Default 20; any value of 20 or less becomes 18, so 20 gives 18 and 24 stays
                    // 24, in sp.
                    int zoom = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                            getInt("setting_textsize", 20);

                    if (zoom <= 20) {
                        zoom = 18;
                    }

                    textView.setTextSize(zoom);
                    textView.setText(((CharSequence) part));

                    // The "1" theme gets white text, any other value black.
                    if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1"))
                    {
                        textView.setTextColor(Color.WHITE);
                    }
                    else
                    {
                        textView.setTextColor(Color.BLACK);
                    }
                }
                layout.addView(view);
            }

            // Asynchronous: the related rows go into relayLayout, while its extra banner is
            // appended to this layout once loaded, after the bottom promo banner added next.
            loadRelatedArticles(layout);

            try {
                if (StartActivity.bottomBannerImageUrl.equalsIgnoreCase("") || StartActivity.bottomBannerImageUrl.equalsIgnoreCase(null)) {

                } else {
                    final ImageView bottomBanner = new ImageView(getActivity());
                    Picasso.with(getActivity()).load(StartActivity.bottomBannerImageUrl).into(bottomBanner);
                    bottomBanner.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.bottomBannerLink)));
                        }
                    });

                    layout.addView(bottomBanner);
                }
            } catch (Exception ex) {

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Copies content longer than 10 characters into loadedContent; a null content throws
            // and the catch skips the copy.
            if (article.content.length() > 10)
                article.loadedContent = article.content;
        } catch (Exception ex) {

        }

        // Runs even when building the views failed, since that catch is above.
        ArticleCache.getInstance().add(article);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Requests up to 4 related articles, appends a banner ad to the given container and fills
     * relayLayout with one row per related article, then the ad slot and up to six home items.
     * Each row opens a new ArticleFragment2 for its article.
     */
    private void loadRelatedArticles(final ViewGroup container) {


        // Related items are requested for the id of popularItems[index], not for this article, and
        // limited to 4.
        int index = AppUtils.randomInt(15, 1);
        String link = "https://news-portal.example/wp-mobile.php?action=related_arc&post_id="+StartActivity.popularItems[index].id+"&limit=4";

        try {
            // The loader works asynchronously; onSuccess moves all view work onto the UI thread
            // through runOnUiThread.
            new ArticleListLoader("viewArcFragment", link, new AsyncLoader.Callback() {

                @Override
                public void onError() {

                }

                @Override
                public void onSuccess(Object result) {
                    // A detached fragment has no activity, so the result is dropped.
                    if (getActivity() == null) {
                        logInfo("activity is null, no action");
                        return;
                    }

                    // The loader's result is expected to be an Article array.
                    final Article[] articles = (Article[]) result;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {


                                final LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

                                try {
                                    // The banner is wrapped in ads3 and appended to the article
                                    // container only after it loads.
                                    final AdView adView = new AdView(getActivity());
                                    adView.setAdSize(AdSize.SMART_BANNER);
                                    adView.setAdUnitId(StartActivity.bannerAdUnitId);
                                    adView.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            final LinearLayout bannerLayout = (LinearLayout) inflater.inflate(R.layout.ads3, null,false);

                                            bannerLayout.addView(adView);

                                            container.addView(bannerLayout);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                        }
                                    });

                                    AdRequest adRequest1 = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
                                    adView.loadAd(adRequest1);

                                } catch (Exception ex) {

                                }

                                // Each related article gets a night or day row layout chosen by
                                // the "color" preference.
                                for (Article article : articles)
                                {
                                    if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1"))
                                    {
                                        gridItemView = (LinearLayout) inflater.inflate(R.layout.my_grid_night, null,false);
                                    }
                                    else
                                    {
                                        gridItemView = (LinearLayout) inflater.inflate(R.layout.my_gridss, null,false);
                                    }
                                    final TextView sourceText = gridItemView.findViewById(R.id.source);
                                    final ImageView thumbnail = gridItemView.findViewById(R.id.imageviewThumb);
                                    final TextView title = gridItemView.findViewById(R.id.title);
                                    title.setText(Html.fromHtml(article.title));
                                    // The article date is parsed and reformatted by AppUtils for
                                    // the source line.
                                    sourceText.setText(AppUtils.formatTime(AppUtils.parseTime(article.date)));

                                    if (article.thumbnailUrl != null) {

                                        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1"))
                                        {
                                            HomeActivity.getImageLoader()
                                                    .displayImage(article.thumbnailUrl, thumbnail, HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                                        }
                                        else
                                        {
                                            HomeActivity.getImageLoader()
                                                    .displayImage(article.thumbnailUrl, thumbnail, HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                                        }

                                    }

                                    // Adds, rather than replaces, a new fragment on content_frame
                                    // with a back-stack entry, so Back returns here;
                                    // ClickCounter.count goes up by one per tap.
                                    gridItemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArticleFragment2 fragment = new ArticleFragment2();
                                            fragment.setUrl("https://news-portal.example/wp-mobile.php?action=single&post_id=" + article.id);
                                            fragment.setArticle(article);
                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .add(R.id.content_frame, fragment, "viewArcFragment")
                                                    .addToBackStack(null)
                                                    .commit();
                                            ClickCounter.count = ClickCounter.count + 1;
                                        }
                                    });

                                    // gridItemView is reassigned per row, and each listener
                                    // captures its own loop article, not the field.
                                    relayLayout.addView(gridItemView);
                                }


                                // The first slot shows the ad, then up to six home items follow
                                int slot = 0;

                                for(Article article : StartActivity.homeItems)
                                {
                                    // slot starts at 1. Slot 1 adds the shared adLayout (once an ad
                                    // has loaded) and slots 2 to 7 add up to six items. With 10 home items you get the ad
                                    // plus six items, and the loop still runs over the rest
                                    // without adding them.
                                    slot++;

                                    // Slots 8 and above skip all view work.
                                    if (slot < 8) {
                                        if (slot == 1) {
                                            // Added only if the bottom banner ad already loaded;
                                            // otherwise slot 1 adds nothing.
                                            if (adLayout != null) relayLayout.addView(adLayout);
                                        } else {
                                            {
                                                if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1"))
                                                {
                                                    gridItemView = (LinearLayout) inflater.inflate(R.layout.my_grid_night, null,false);
                                                }
                                                else
                                                {
                                                    gridItemView = (LinearLayout) inflater.inflate(R.layout.my_gridss, null,false);
                                                }

                                                final TextView sourceText = gridItemView.findViewById(R.id.source);
                                                final ImageView thumbnail = gridItemView.findViewById(R.id.imageviewThumb);
                                                final TextView title = gridItemView.findViewById(R.id.title);
                                                title.setText(Html.fromHtml(article.title));

                                                if (article.thumbnailUrl != null) {

                                                    if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1"))
                                                    {
                                                        HomeActivity.getImageLoader()
                                                                .displayImage(article.thumbnailUrl, thumbnail, HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                                                    }
                                                    else
                                                    {
                                                        HomeActivity.getImageLoader()
                                                                .displayImage(article.thumbnailUrl, thumbnail, HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                                                    }
                                                }

                                                gridItemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        ArticleFragment2 fragment = new ArticleFragment2();
                                                        fragment.setUrl("https://news-portal.example/wp-mobile.php?action=single&post_id=" + article.id);
                                                        fragment.setArticle(article);
                                                        getActivity().getSupportFragmentManager()
                                                                .beginTransaction()
                                                                .add(R.id.content_frame, fragment, "viewArcFragment")
                                                                .addToBackStack(null)
                                                                .commit();
                                                        ClickCounter.count = ClickCounter.count + 1;
                                                    }
                                                });

                                                relayLayout.addView(gridItemView);
                                            }
                                        }
                                    }

                                }

                            }
                            catch (Exception ex)
                            {

                            }

                        }
                    });


                }
            }).load();
        } catch (Exception ex)
        {

        }


    }

    /**
     * Callback for PageFetchTask; both paths return early when the fragment has no activity and
     * otherwise post to the UI thread.
     */
    class ArticleListener implements AsyncLoader.Callback {

        @Override
        public void onSuccess(Object result) {

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String html = (String) result;

                    // Removes the inline ad script's push call text from the fetched HTML before
                    // it is rendered.
                    html = html.replace("(adsbygoogle = window.adsbygoogle || []).push({});", "");

                    if (html == null) {
                        html = getString(R.string.txtCanNotLoadData);
                    }

                    try {
                        // Caches the fetched HTML so a later loadArticle for this article renders
                        // it without a fetch; a null article throws into the empty catch.
                        article.loadedContent = html;
                    }
                    catch (Exception e)
                    {

                    }

                    // Fetched HTML is rendered without the title heading that loadArticle adds for
                    // article.content.
                    renderContent(html);
                }
            });
        }

        @Override
        public void onError() {
            if (getActivity() == null) {
                return;
            }

            // Replaces the loading placeholder with the error text.
            getActivity().runOnUiThread(new ErrorRunnable());
        }

        class ErrorRunnable implements Runnable {
            @Override
            public void run() {
                articleText.setText(getString(R.string.txtCanNotLoadData));
            }
        }
    }

    /**
     * Reads the JSON array stored under "savedArc", appends this article unless one with the same
     * id is already there, writes the whole list back and shows a short toast. A missing
     * preference starts an empty list. commit writes synchronously before the toast appears.
     */
    public void saveArticle() {
        String jsonArray = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
        List<Article> articleList = new ArrayList<Article>();

        if (jsonArray != null) {
            Collections.addAll(articleList, DisplayMetricsHolder.getGson().fromJson(jsonArray, Article[].class));
        }

        boolean exist = false;

        for (Article article : articleList) {
            // Ids are matched with compareTo, so equal ids count as a duplicate and the stored
            // entry is kept unchanged.
            if (article.id.compareTo(this.article.id) == 0) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            articleList.add(article);
        }

        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("savedArc", DisplayMetricsHolder.getGson().toJson(articleList)).commit();
        Toast.makeText(getContext(), "Tin đã được lưu !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the current gallery list and the tapped link to ImageViewActivity.
     */
    private void openImage(Context context, String imageLink) {

        Intent intent = new Intent(context, ImageViewActivity.class);

        intent.putStringArrayListExtra("imagelist",imageUrls);
        intent.putExtra("startlink", imageLink);

        startActivity(intent);
    }

    /**
     * With "color" equal to "1" the body and root turn black with white articleText; otherwise
     * white with black text. Exceptions, such as a missing view, are swallowed.
     */
    private void applyTheme() {

        try {

            LinearLayout layout = rootView.findViewById(R.id.viewArcParent);

            if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                layout.setBackgroundColor(Color.BLACK);
                rootView.setBackgroundColor(Color.BLACK);
                articleText.setTextColor(getResources().getColor(R.color.white));

                return;

            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.white));
                rootView.setBackgroundColor(Color.WHITE);
                articleText.setTextColor(getResources().getColor(R.color.black));
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Static and reused by every row inflation in loadRelatedArticles; it ends up holding the last
     * row built.
     */
    public static LinearLayout gridItemView;

    /**
     * Looked up in onCreateView from the imbner id.
     */
    public ImageView bannerImage;

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
