/*
 * Shows a video article: a hidden WebView loads the article page, an injected script reports a
 * video address back through a JavaScript bridge, and the extracted stream plays in a VideoView.
 * onCreateView wires the views, starts that page load, adds optional image banners and banner and
 * native ads, adjusts the host activity's menu and tab bar, and then fetches related articles on a
 * background loader whose callback builds the list on the UI thread. Many views and the player sit
 * in static fields, so the most recently created instance owns them. Other code reaches these
 * through the static setters and releasePlayer. The title must be set before the view is created,
 * and the URL before the view is built.
 */
package com.garnorio.docbao.arcvideo;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.garnorio.docbao.AdHostFilter;
import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.CustomFontTextView;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.loader.ArticleListLoader;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment whose static view fields are overwritten each time a new instance builds its view, so
 * static helpers such as releasePlayer act on the latest instance.
 */
public class ArcVideoFragment2 extends BaseFragment {
	private String tag;
	/**
	 * Defaults to an empty string, so if setUrl is never called, the page load gets an empty
	 * address and related articles are skipped because the length check in onCreateView fails.
	 */
	private String url = "";
	private String category = "";
	private Article articleItem;
	public static SimpleExoPlayerView playerView;
	public VideoView videoView;
	ProgressBar loadingBar=null;


	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * Player built only by playExoVideo and cleared by releasePlayer; null whenever no ExoPlayer
	 * session is active.
	 */
	public static SimpleExoPlayer exoPlayer;
	public static TextView articleText;
	public static CustomFontTextView inviteButton;
    public static WebView webViewAn, webViewLoad;
	public static ScrollView scrollView;
	public static LinearLayout footerLayout;
	public static ViewGroup arcParent;
	View rootView;
	/**
	 * Static so the title can be stored before any instance exists; onCreateView copies it into
	 * articleText near its end.
	 */
	public static String articleTitle = "";
	public ImageView imageView;
	public ProgressBar progressBar;
	public LinearLayout relayLayout;
	/**
	 * Inflates the layout, sets up playback and the hidden page load, adds banners and ads,
	 * changes the host activity's chrome, applies the day or night theme and finally requests
	 * related articles. Most optional steps sit in their own try blocks so one failing step does
	 * not stop the rest of the view from being built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_arcvideo_youtube, container, false);
		ArcVideoFragment2.articleText = rootView
				.findViewById(R.id.webViewArticle);
		relayLayout = rootView.findViewById(R.id.viewrelay);
		arcParent = rootView.findViewById(R.id.viewArcParent);
		webViewAn = rootView.findViewById(R.id.wvan);
		webViewLoad = rootView.findViewById(R.id.wvload24);
		// The second WebView gets JavaScript here, but it only loads something when loadWebPage is
		// called.
		webViewLoad.getSettings().setJavaScriptEnabled(true);
		webViewLoad.setWebChromeClient(new WebChromeClient());

		videoView = rootView.findViewById(R.id.myVideoView);

		// Gives the VideoView on-screen play, pause and seek controls tied to the fragment's
		// context.
		MediaController mediaController= new MediaController(getContext());
		videoView.setMediaController(mediaController);

		//Set the progressBar
		loadingBar = rootView.findViewById(R.id.progressbar);

		//Start the progress bar at the start of video
		loadingBar.setVisibility(View.VISIBLE);

		// The loading bar stays visible from creation until the first video size change, which is
		// the first sign that frames are arriving, not just that the stream was prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mediaPlayer) {
				mediaPlayer.start();
				// Starting again after the size is known resumes playback if it stalled between
				// preparation and the first frame.
				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
						//stop the progressbar when video is loaded
						loadingBar.setVisibility(View.GONE);
						//start video
						mediaPlayer.start();
					}
				});

			}
		});
		try {
			// If the banner URL is null, the first equalsIgnoreCase throws, the catch swallows it
			// and no banner is added; an empty URL also skips the banner.
			if (!StartActivity.topBannerImageUrl.equalsIgnoreCase("") && !StartActivity.topBannerImageUrl.equalsIgnoreCase(null)) {
				ImageView imageBanner=new ImageView(getActivity());
				Picasso.with(getActivity()).load(StartActivity.topBannerImageUrl).into(imageBanner);
				imageBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.topBannerLink));
						startActivity(intent);

					}
				});
				arcParent.addView(imageBanner);
			}
		}catch (Exception ex){

		}
        // Stored in the static field so playExoVideo can attach a player to it later, even though
        // that method does not receive the view.
        playerView = rootView.findViewById(R.id.exoplayer);
		// Failures while setting up the hidden page load are swallowed, so the rest of the screen
		// still builds without video.
		try {
			loadArticleInWebView(url);
		}catch (Exception ex){
		}


		inviteButton = rootView.findViewById(R.id.ctmoibabe);
		// Zero height keeps the button in the layout but makes it take no space; this runs before
		// the first layout pass, so no requestLayout is needed.
		inviteButton.getLayoutParams().height = 0;
		scrollView = rootView.findViewById(R.id.scrollViewViewArc);
		footerLayout = rootView.findViewById(R.id.footerl);



		try {
			// Scroll-change listeners on plain views exist only from API 23 (M); on older devices
			// the footer simply stays visible.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener(){
					@Override
					public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						// Scrolling down hides the footer and scrolling up shows it; an event with
						// equal positions, such as a horizontal-only change, leaves it as it was.
						if (scrollY > oldScrollY) {
							footerLayout.setVisibility(View.GONE);
						}
						if (scrollY < oldScrollY) {
							footerLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}else{
				footerLayout.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){}
		// The banner view is added to its container only in onAdLoaded, so a failed request leaves
		// the container empty instead of showing a blank ad slot.
		try {
			final AdView adView = new AdView(getActivity());
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(StartActivity.bannerAdUnitId);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdLoaded() {
					LinearLayout adContainer = rootView.findViewById(R.id.banner_container);
					adContainer.addView(adView);
				}
			});
			// Sends a request with child-directed treatment explicitly set to false.
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
			adView.loadAd(adRequest);
		}catch (Exception ex){}

		// A second banner with the same ad unit goes into a different container, using the same
		// add-on-load pattern as the first.
		try {
			final AdView adView1 = new AdView(getActivity());
			adView1.setAdSize(AdSize.SMART_BANNER);
			adView1.setAdUnitId(StartActivity.bannerAdUnitId);
			adView1.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdLoaded() {
					LinearLayout adContainer = rootView.findViewById(R.id.native_ad_container4);
					adContainer.addView(adView1);
				}
			});
			AdRequest adRequest1 = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
			adView1.loadAd(adRequest1);
		}catch (Exception e){}

		// A native ad fills the template when it loads; if loading fails, the template is hidden
		// so no empty placeholder remains.
		TemplateView template = rootView.findViewById(R.id.my_template);
		AdLoader adLoader = new AdLoader.Builder(getActivity(), StartActivity.nativeAdUnitId)
				.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					// OnUnifiedNativeAdLoadedListener implementation.
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
						template.setNativeAd(unifiedNativeAd);
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						template.setVisibility(View.GONE);
					}
				})
				.withNativeAdOptions(new NativeAdOptions.Builder()
						.build())
				.build();
		adLoader.loadAd(new AdRequest.Builder().build());

		// Switches the host activity into back-navigation mode: fixed menu text, menu icon mode 1,
		// sliding menu disabled, and the horizontal tab bar collapsed by swapping its layout
		// parameters.
		HomeActivity.menuTitle
				.setText("Trở về");
		HomeActivity.setMenuIcon(1);
		HomeActivity.slidingMenu.setSlidingEnabled(false);

		HomeActivity.horizontalTabBar.setLayoutParams(HomeActivity.hiddenParams);
		HomeActivity.contentTabBar.setLayoutParams(HomeActivity.contentTabParams);

        // The theme is applied after articleText has been looked up, since applyTheme sets its
        // color through the static field.
        applyTheme();
		articleText.setText(articleTitle);
		// Related articles are requested only when the URL has at least two characters, so the
		// default empty URL just logs and skips the request.
		if (url.length()>1){
			showRelated(url);
		}else{
			AppUtils.log("null");
		}

		return rootView;
	}

	// Sets the title shown above the article
	public static void setArticleTitle(String articleTitle) {
        // Static setter, so callers can set the title before creating the fragment; the value is
        // read only in onCreateView.
        ArcVideoFragment2.articleTitle = articleTitle;
    }

	/**
	 * The url argument is not passed on; the related list is chosen inside loadRelatedArticles and
	 * is appended to arcParent and relayLayout.
	 */
	public void showRelated(final String url) {
		loadRelatedArticles(arcParent);
	}

	/**
	 * Pauses the static player and drops the reference, so the next playExoVideo builds a new
	 * instance; any exception is swallowed, and a null player does nothing.
	 */
	public static void releasePlayer() {
		try {
			if (exoPlayer != null) {
				exoPlayer.setPlayWhenReady(false);
				exoPlayer.getPlaybackState();
				exoPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	public void playVideo(final String url) {
		// The bridge calls this on a background thread, possibly after the page was left.
		if (getActivity() == null) return;
		// VideoView calls must run on the main thread, so the URI is set and playback is started
		// inside a posted Runnable.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				videoView.setVideoURI(Uri.parse(url));
				videoView.start();
			}
		});
	}

	/**
	 * Loads the page in a hidden WebView and hands the video URL found by the
	 * injected script to the JavaScript bridge.
	 *
	 * @param url
	 */
	public void loadArticleInWebView(final String url){
		AppUtils.log(url);
		webViewAn.setWebChromeClient(new WebChromeClient());
		webViewAn.getSettings().setLoadsImagesAutomatically(false);
		webViewAn.getSettings().setJavaScriptEnabled(true);
		// Exposes JsBridge to page scripts as window.AndroidApp; the script injected in
		// onPageFinished calls remailcom through this name.
		webViewAn.addJavascriptInterface(new JsBridge(), "AndroidApp");
		webViewAn.setWebViewClient(new WebViewClient() {
			// Each call creates a new client with its own cache, mapping each requested URL to
			// whether the ad filter blocked it. WebView calls shouldInterceptRequest on a
			// background thread, which is why a concurrent map is used.
			private Map<String, Boolean> blockCache = new ConcurrentHashMap<String, Boolean>();

			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				v.loadUrl(url);
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				boolean ad;
				if (!blockCache.containsKey(url)) {
					ad = AdHostFilter.isBlocked(url);
					blockCache.put(url, ad);
				} else {
					ad = blockCache.get(url);
				}
				return ad ? AdHostFilter.emptyWebResponse() : super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page load, so the script can be injected, and remailcom
				// called, more than once per article.
				super.onPageFinished(view, url);
				AppUtils.log(url);
				// The configured script text is placed inside the wrapper function and must define
				// a JavaScript variable named mail, because the wrapper then passes mail to the
				// bridge.
				String mail = StartActivity.videoUrlScript;
				view.loadUrl(
						"javascript:(function(){" + mail + " window.AndroidApp.remailcom(mail);})()");
		}
		});
		webViewAn.loadUrl(url);
	}
	public class JsBridge {
		@JavascriptInterface
		public void revn(String data){
			AppUtils.log("mp----------------------------"+data);
			int dataLength = data.length();
		}

		@JavascriptInterface
		public void remailcom(String url) {
			if (url.length() > 1) {
				// The non-greedy group captures the shortest text between "url_video=" and
				// "&id_div_video", so a later "&id_div_video" in the same string does not widen
				// the match.
				Pattern videoUrlPattern = Pattern.compile("url_video=(.*?)&id_div_video");
				Matcher videoUrlMatcher = videoUrlPattern.matcher(url);

				if (videoUrlMatcher.find()) {
					// Every "mp4" in the captured text becomes "m3u8". For example,
					// "x?url_video=h/v.mp4&id_div_video=1" yields "h/v.m3u8".
					String videoUrl = videoUrlMatcher.group(1).replace("mp4", "m3u8");
					playVideo(videoUrl);
				}
			}
		}
	}

	/**
	 * Loads a page into the second WebView, with the same cached ad filtering as the article
	 * loader. It must be called while the fragment is attached, since it reads getActivity
	 * directly.
	 */
	public void loadWebPage(final String url) {
		// Posted to the UI thread so this can be called from background threads; WebView methods
		// must run on the main thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webViewLoad.setWebViewClient(new WebViewClient() {
					private Map<String, Boolean> blockCache = new ConcurrentHashMap<String, Boolean>();

					@Override
					public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
						boolean ad;
						if (!blockCache.containsKey(url)) {
							ad = AdHostFilter.isBlocked(url);
							blockCache.put(url, ad);
						} else {
							ad = blockCache.get(url);
						}
						return ad ? AdHostFilter.emptyWebResponse() : super.shouldInterceptRequest(view, url);
					}
				});
				webViewLoad.loadUrl(url);
			}
		});
	}

	/**
	 * ExoPlayer implementation:
	 *
	 * @param url
	 */


	private void playExoVideo(final String url) {
		// Player setup runs on the UI thread because the player is attached to playerView; like
		// loadWebPage, it needs an attached activity.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
				AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
				DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
				// The adaptive selector uses the bandwidth meter to choose among video tracks; the
				// new player replaces whatever the static field held.
				exoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
				playerView.setPlayer(exoPlayer);
				DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "CloudinaryExoplayer"));
				DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
				Uri videoURI = Uri.parse(url);
				// Builds a progressive-file source from the URI with the default extractors. The
				// two null arguments leave out an event handler and listener, so load errors are
				// not reported here.
				ExtractorMediaSource mediaSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
				exoPlayer.prepare(mediaSource);
				exoPlayer.setPlayWhenReady(true);

			}
		});
	}

    /*
	 * Load related articles. Use background thread to process this task.
	 * UI will updated when thread task finished.
	 */

	private void loadRelatedArticles(final ViewGroup container) {
        // Picks a random entry of StartActivity.popularItems, whose id becomes the post_id, so
        // each screen can show a different related set; the index bounds come from
        // AppUtils.randomInt.
        int index = AppUtils.randomInt(15, 1);
        // Requests at most four related articles for the chosen post.
        String url = "https://newsportal.example/wp-mobile.php?action=related_arc&post_id=" + StartActivity.popularItems[index].id + "&limit=4";
        try {
            new ArticleListLoader("viewArcFragment", url, new AsyncLoader.Callback() {
                @Override
                public void onSuccess(Object result) {
                    // The loader callback can arrive after the fragment is detached; without an
                    // activity there is no UI thread to post to and no context for new views, so
                    // the result is dropped.
                    if (getActivity() == null) {
                        log("activity is null, no action");
                        return;
                    }

                    // The loader's result is expected to be an Article array; all view work
                    // happens in the posted Runnable.
                    final Article[] articles = (Article[]) result;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Same null and empty handling as the top banner; the middle
                                // banner goes into the passed container, arcParent, above the
                                // related title.
                                if (!StartActivity.middleBannerImageUrl.equalsIgnoreCase("") && !StartActivity.middleBannerImageUrl.equalsIgnoreCase(null)) {
                                    ImageView imageBanner=new ImageView(getActivity());
                                    Picasso.with(getActivity()).load(StartActivity.middleBannerImageUrl).into(imageBanner);
                                    imageBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.middleBannerLink));
                                            startActivity(intent);

                                        }
                                    });
                                    container.addView(imageBanner);
                                }
                            }catch (Exception e){

                            }
                            /*
                             * TextView text title of related articles
                             */
                            try {
                                TextView textTitle = new TextView(getActivity().getApplicationContext());
                                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                // A "color" preference of "1" selects the night theme here and in
                                // applyTheme; any other value uses day colors.
                                if (AppUtils.getPref(HomeActivity.activity,"color").equalsIgnoreCase("1")) {
                                    textTitle.setTextColor(Color.WHITE);
                                } else {
                                    textTitle.setTextColor(Color.BLACK);
                                }
                                textTitle.setText(getString(R.string.txt_related));

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(20, 0, 0, 0);
                                textTitle.setLayoutParams(layoutParams);
                                container.addView(textTitle);

                                LayoutInflater layoutInflater = LayoutInflater.from(getActivity().getApplicationContext());

                                // Each article gets a grid cell inflated without a parent and
                                // appended to relayLayout, so cells appear in the order the loader
                                // returned them.
                                for (final Article related : articles) {
                                    LinearLayout layout;
                                    if (AppUtils.getPref(HomeActivity.activity,"color").equalsIgnoreCase("1")) {
                                        layout = (LinearLayout) layoutInflater.inflate(R.layout.my_grid_night, null, false);
                                    } else {
                                        layout = (LinearLayout) layoutInflater.inflate(R.layout.my_gridss, null, false);
                                    }
                                    TextView sourceText = layout.findViewById(R.id.source);
                                    ImageView image = layout.findViewById(R.id.imageviewThumb);
                                    TextView title = layout.findViewById(R.id.title);
                                    title.setText(Html.fromHtml(related.title));
                                    // The source label is rewritten on the Article object itself.
                                    // A null source gets a fixed label, and otherwise the text
                                    // before the first hyphen is kept, so "Site - Section" becomes
                                    // "Site ".
                                    if (related.source == null) {
                                        related.source = "Đề xuất";
                                    } else {
                                        // A source without a hyphen is kept whole, because split
                                        // then returns the original string as its only element.
                                        related.source = related.source.split("-")[0];
                                    }
                                    sourceText.setText(related.source);

                                    if (related.imageUrl != null) {
                                        if (AppUtils.getPref(HomeActivity.activity,"color").equalsIgnoreCase("1")){
                                            HomeActivity.getImageLoader().displayImage(related.imageUrl, image, HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                                        }else {
                                            HomeActivity.getImageLoader().displayImage(related.imageUrl, image, HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                                        }
                                    }
                                    // Opening a related article adds an ArticleFragment2 on top of
                                    // content_frame with a back-stack entry, so Back returns to
                                    // this video page; each open also increments the shared
                                    // ClickCounter.
                                    layout.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ArticleFragment2 articleFragment = new ArticleFragment2();
                                            articleFragment.setUrl("https://newsportal.example/wp-mobile.php?action=single&post_id=" + related.id);
                                            articleFragment.setArticle(related);
                                            // The fragment is added rather than replaced, so this
                                            // fragment's views and static fields stay in place
                                            // under the new one.
                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .add(R.id.content_frame,
                                                            articleFragment, "viewArcFragment")
                                                    .addToBackStack(null)
                                                    .commit();
                                            ClickCounter.count++;
                                        }
                                    });

                                    // Cells go into relayLayout, while the title and middle banner
                                    // went into the passed container; the relative position of the
                                    // two comes from the layout.
                                    relayLayout.addView(layout);
                                }
                                // The bottom banner is appended after all related cells, and only
                                // when its image URL is non-empty.
                                if (!StartActivity.bottomBannerImageUrl.equalsIgnoreCase("") && !StartActivity.bottomBannerImageUrl.equalsIgnoreCase(null)) {
                                    ImageView imageBanner=new ImageView(getActivity());
                                    Picasso.with(getActivity()).load(StartActivity.bottomBannerImageUrl).into(imageBanner);
                                    imageBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.bottomBannerLink));
                                            startActivity(intent);

                                        }
                                    });
                                    relayLayout.addView(imageBanner);
                                }
                            }catch (Exception ex){}
                        }
                    });
                }

                @Override
                public void onError() {

                }
            }).execute();
        } catch (Exception e) {
        }
    }

    /**
     * Sets background and title colors from the "color" preference; any exception, such as a
     * missing view or preference, leaves the default layout colors.
     */
    private void applyTheme() {
        try {
            LinearLayout arc = rootView.findViewById(R.id.viewArcParent);
            // Night mode uses black backgrounds with white title text, and day mode the reverse.
            if (AppUtils.getPref(HomeActivity.activity,"color").equalsIgnoreCase("1")) {
                arc.setBackgroundColor(Color.BLACK);
                rootView.setBackgroundColor(Color.BLACK);
                ArcVideoFragment2.articleText.setTextColor(getResources().getColor(R.color.white));
            } else {
                arc.setBackgroundColor(getResources().getColor(R.color.white));
                rootView.setBackgroundColor(Color.WHITE);
                ArcVideoFragment2.articleText.setTextColor(getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
        }
    }

	@Override
	public void onDestroy() {
		// Stops the VideoView stream before the fragment is torn down, so playback does not
		// continue once the fragment is gone.
		videoView.stopPlayback();
		super.onDestroy();
	}
	@Override
	public void onResume(){
		// Resumes the VideoView's stream when the fragment comes back into view.
		videoView.resume();
		super.onResume();
	}
}
