/*
 * Hosts the app's main screen, which is built from a four-page swipeable pager driven by a bottom
 * tab bar, a sliding side menu, and a second four-button tab bar of article actions. The article
 * action bar stays hidden behind zero-size layout params until something else shows it. Views and
 * screen state live in public static fields, so fragments and other screens can call the static
 * helpers to switch pages, open history or saved lists, recolour the bars, or show progress.
 * onCreate has to run first, because every one of those helpers dereferences the views and the
 * activity reference it assigns. onBackPressed unwinds navigation based on the current pager page
 * and the text of the menu and category titles. While articleInfo is set, onStart and onStop
 * report a view action to Firebase App Indexing.
 */
package com.garnorio.docbao;

import io.fabric.sdk.android.Fabric;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.AndroidAppUri;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garnorio.docbao.Mainu.MenuFragment;
import com.garnorio.docbao.Mainu.extMenu;
import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.arcvideo.ChatFragment;
import com.garnorio.docbao.arcvideo.EmptyFragment;
import com.garnorio.docbao.arcvideo.HistoryFragment;
import com.garnorio.docbao.arcvideo.ListArticleFragment;
import com.garnorio.docbao.arcvideo.SavedFragment;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeActivity extends extMenu {
	/**
	 * Allocated in onCreate as 13 entries, each set to an empty string.
	 */
	public static String pageTitles[];
	public static View mainTabView;
	public static WebView loadingWebView;
	/**
	 * When non-null, onStart pushes this article to the app index and starts a view action, and
	 * onStop ends that same action.
	 */
	public static Recipe articleInfo;
	public static ProgressDialog progressDialog;
	public static HomePagerAdapter pagerAdapter;
	public static LockableViewPager contentPager;
	/**
	 * The most recently created instance; every static helper uses it for context, resources and
	 * the UI thread.
	 */
	public static Activity activity;
	static Toolbar toolbar;
	public static NavigationTabBar horizontalTabBar,contentTabBar;
	public static Fragment currentFragment;
	/**
	 * horizontalTabParams and contentTabParams are the bars' own layout params, captured during
	 * setup so a bar hidden with the 0x0 hiddenParams can be shown again at its layout size.
	 */
	public static FrameLayout.LayoutParams horizontalTabParams, contentTabParams,hiddenParams;
	public static RelativeLayout.LayoutParams relativeParams;
	static com.balysv.materialmenu.MaterialMenuDrawable menuIcon;
	public static FragmentManager pagerFragmentManager;
	public static FrameLayout contentFrame;

	public static SlidingMenu slidingMenu;
	public static ImageView iconHome;
	public static TextView menuTitle, refreshIcon, refreshText, categoryTitle;
	public static TextView logoText;
	public static ImageLoadingListener imageListener;

	/**
	 * Read once at class load from the system display metrics, not from this activity's
	 * configuration.
	 */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	public static DisplayImageOptions optionsLoading, optionsDefault;
	public static DisplayImageOptions optionsNight, optionsRounded;
	public static Typeface iconFont;
	/**
	 * Holds the "config" preference read in onCreate; defaults for "config" and "list" are written
	 * when it is empty.
	 */
	public static String configValue = "";
	public static RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(0, 0);
	public static String savedUrl = "", fileName = "";
	/**
	 * Set by openHistory and openSaved; the last back-press branch reads it to return to page 0
	 * instead of page 1, then clears it.
	 */
	public static boolean historyOpen = false;
	public static int themeMode = 0;
	
	/**
	 * Cleared each time back navigation returns to the top-level pager view.
	 */
	private boolean isSubPage = false;

	/**
	 * Process-wide singleton; it only becomes usable after initImageOptions has called init on it.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	private String logTag = "mainActivity";
	/**
	 * Returns the platform referrer on API 22 and above, even when that is null. Below API 22 it
	 * reads a Uri from the EXTRA_REFERRER extra. If that is missing or any exception is thrown (no
	 * extras bundle, or an extra of the wrong type), it falls back to parsing the
	 * EXTRA_REFERRER_NAME string. When neither source gives a value it returns null.
	 */
	@Override
	public Uri getReferrer() {
		Intent intent = getIntent();
		// Try to extract a referrer from the intent.
		try {
			// From API level 22 the platform provides the referrer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				return super.getReferrer();
			} else {
				// Try to extract the referrer from the intent's extras.
				Uri referrer = (Uri) intent.getExtras().get(Intent.EXTRA_REFERRER);
				if (null != referrer) {
					return referrer;
				}
			}
		} catch (Exception e) {
		
		}
		String intentReferrer = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
		if (null != intentReferrer) {
			try {
				return Uri.parse(intentReferrer);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Startup order matters here. The layout is inflated and activity is assigned before any
	 * AppUtils call or view lookup, the image loader is configured before fragments load images,
	 * and both tab bars are built before applyTheme recolours their four models each.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Any exception while inspecting the referrer is swallowed so startup continues. One
			// example is a Uri with no scheme, where getScheme() returns null.
			Uri referrerUri = getReferrer();
			if (null != referrerUri) {
				if (referrerUri.getScheme().equals("http") || referrerUri.getScheme().equals("https")) {
				} else if (referrerUri.getScheme().equals("android-application")) {
					// Extract the component that initiated the intent.
					AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(referrerUri);
					String packageName = appUri.getPackageName();
					if ("com.google.android.googlequicksearchbox".equals(packageName)) {
						appUri.getDeepLinkUri().getHost();
					} else if ("com.google.appcrawler".equals(packageName)) {
					}
				}
			}
		} catch (Exception ex) {

		}
		setContentView(R.layout.firt_activity);
		// Must be set before the AppUtils preference calls and the static helpers below, which all
		// go through this field.
		activity = this;

		themeMode =AppUtils.getThemeMode(activity);

		// A failure in ad or crash-reporting initialisation is ignored so the screen still loads.
		try {
			MobileAds.initialize(this,StartActivity.adMobAppId);
			Fabric.with(this, new com.crashlytics.android.Crashlytics());
		} catch (Exception ex) {

		}
		try {
			configValue = AppUtils.getPref(activity, "config");
		} catch (Exception ex) {
		}
		
		pageTitles = new String[13];
		for (int i = 0; i < pageTitles.length; i++) {
			pageTitles[i] = "";
		}

		iconHome = findViewById(R.id.iconhome);
		loadingWebView = findViewById(R.id.wvloadhinh);
		// JavaScript is enabled on this WebView, and it requests focus in the downward direction.
		loadingWebView.getSettings().setJavaScriptEnabled(true);
		loadingWebView.requestFocus(View.FOCUS_DOWN);

		if (configValue == "") {
			AppUtils.setPref(activity, "config", "false");
			AppUtils.setPref(activity, "list", "1");
		}

		// Overwritten with "100" on every launch, whatever was stored before.
		AppUtils.setPref(activity, "poslove", "100");

		// The icon font is later applied to refreshIcon by clearHeaderNoIcon, so that view can
		// render glyphs.
		iconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

		// A policy that permits everything means main-thread disk or network calls are not flagged
		// for the rest of this thread's life.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		initImageOptions();

		mainTabView = findViewById(R.id.maintapview);
		hiddenParams = new FrameLayout.LayoutParams(0, 0);

		contentTabBar = findViewById(R.id.ntb_content);

		categoryTitle = findViewById(R.id.txtcatetit);
		logoText = findViewById(R.id.txtlogohome);

		refreshIcon = findViewById(R.id.iconrefresh);
		refreshText = findViewById(R.id.txtrefresh);

		// Safe only after refreshText, refreshIcon, logoText and iconHome have been looked up just
		// above; with any of them unset it would throw.
		resetToolbarState();


		iconHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (categoryTitle.getText() == "") {
					HomeActivity.showRewardDialog();
				} else {
					if (categoryTitle.getText() == "") {
						HistoryFragment.confirmDeleteAll();
					}
					if (categoryTitle.getText() == "") {
						SavedFragment.confirmDeleteAll();
					}
				}

			}
		});

		// One listener instance is shared through getImageListener, so the record of faded-in URLs
		// is app-wide.
		imageListener = new FadeInImageListener();

		contentFrame = findViewById(R.id.content_frame);

		menuIcon = new com.balysv.materialmenu.MaterialMenuDrawable(this, Color.WHITE, com.balysv.materialmenu.MaterialMenuDrawable.Stroke.THIN);

		// Provided by the extMenu superclass; the pager and toolbar listeners enable, disable and
		// toggle it.
		slidingMenu = getSlidingMenu();
		menuTitle = findViewById(R.id.txtmenu);


		// Adds a coloured view under the translucent status bar; relies on activity having been
		// set above.
		tintStatusBar();


		// setupHorizontalTabs also assigns pagerFragmentManager, toolbar and the menu listeners
		// used later in this method. If either setup throws, the app relaunches itself through its
		// launch intent.
		try {
			setupHorizontalTabs();
			setupContentTabs();
		} catch (Exception ex) {
			restartApp();
		}
		// Hidden only after setupContentTabs has captured the bar's real params into
		// contentTabParams; doing this earlier would make the later restore use the 0x0 params.
		contentTabBar.setLayoutParams(hiddenParams);

		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(categoryTitle.getText()=="") {
					HistoryFragment.confirmDeleteAll();
				}
				if(categoryTitle.getText()=="") {
					SavedFragment.confirmDeleteAll();
				}
			}
		});
		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(categoryTitle.getText()=="") {
					HistoryFragment.confirmDeleteAll();
				}
				if(categoryTitle.getText()=="") {
					SavedFragment.confirmDeleteAll();
				}
			}
		});
		// Recolours both bars and indexes models 0 to 3 on each, so it depends on both setup
		// methods having built four models.
		applyTheme();


		// historyOpen starts false for each new instance; only openHistory and openSaved set it.
		fileName = AppUtils.getPref(HomeActivity.activity, "fname");
		historyOpen = false;

		// Opens a specific item passed in by StartActivity. The id "1111" opens the video fragment
		// with the intent's HTML and title. Any other id is appended as post_id to the article
		// endpoint. Both cases add the fragment over content_frame under the tag "viewArcFragment"
		// and push it on the back stack, so back removes it.
		if (!StartActivity.intentId.equalsIgnoreCase("")) {
			try {

				if (StartActivity.intentId.equalsIgnoreCase("1111")) {
					ArcVideoFragment2 myFragment = new ArcVideoFragment2();
					categoryTitle.setText("");
					myFragment.setUrl(StartActivity.intentHtml);
					ArcVideoFragment2.setArticleTitle(StartActivity.intentTitle);
					pagerFragmentManager.beginTransaction().add(R.id.content_frame, myFragment, "viewArcFragment").addToBackStack(null).commit();
				} else {
					ArticleFragment2 myFragment = new ArticleFragment2();
					myFragment.setUrl(
							"https://baonet.org/wp-mobile.php?action=single&post_id=" + StartActivity.intentId);
					categoryTitle.setText("");
					pagerFragmentManager.beginTransaction().add(R.id.content_frame, myFragment, "viewArcFragment").addToBackStack(null).commit();
				}
			} catch (Exception ex) {
				restartApp();
			}
		}

	}


	@Override
	protected void onStart() {
		// Indexing runs before super.onStart, and only when an article is set.
		if (articleInfo != null) {
			updateAppIndex();
			FirebaseUserActions.getInstance().start(buildAppAction());
		}
		super.onStart();
	}

	/**
	 * onStart and onStop build the action from the same title and URL, so the end call matches the
	 * start call.
	 */
	private Action buildAppAction() {
		return Actions.newView(articleInfo.getTitle(), articleInfo.getRecipeUrl());


	}

	@Override
	protected void onStop() {
		if (articleInfo != null) {
			FirebaseUserActions.getInstance().end(buildAppAction());
		}
		super.onStop();
	}

	/**
	 * Builds an Indexable from articleInfo's title, URL, photo and description, then submits it
	 * asynchronously. The success and failure listeners only log, and they read articleInfo again
	 * when they fire.
	 */
	private void updateAppIndex() {


		Indexable recipeToIndex = new Indexable.Builder()

				.setName(articleInfo.getTitle())
				.setUrl(articleInfo.getRecipeUrl())
				.setImage(articleInfo.getPhoto())
				.setDescription(articleInfo.getDescription())
				.build();


		Task<Void> task = FirebaseAppIndex.getInstance().update(recipeToIndex);
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				Log.d(logTag, "App Indexing API: Successfully added " + articleInfo.getTitle() + " to index");
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception exception) {
				Log.e(logTag, "App Indexing API: Failed to add " + articleInfo.getTitle() + " to index. " + exception.getMessage());
			}
		});
	}

	/**
	 * Builds the four article-action buttons; the listener dispatches on their index. Index 1
	 * opens the share chooser. Index 0 saves the article. Index 2 stores text size 30 and index 3
	 * stores text size 20, and both then re-render the open article's body.
	 */
	private void setupContentTabs() {
		contentTabBar.setBehaviorEnabled(true);

		final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.ic_favorite),
						Color.parseColor("#446261"))
								.title("")
								.build()
		);
		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.ic_share),
						Color.parseColor("#446261"))
						.title("Chia s\u1ebd")
						.badgeTitle("1")
						.build()
		);
		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.ic_add),
						Color.parseColor("#446261"))
						.title("")
						.build()
		);
		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.ic_remove),
						Color.parseColor("#446261"))
						.title("")
						.build()
		);


		contentTabBar.setModels(models);
		contentTabBar.setBgColor(Color.parseColor("#446261"));
		contentTabBar.setInactiveColor(Color.WHITE);
		contentTabBar.setActiveColor(Color.WHITE);

		// Captured while the bar still has its layout params; onCreate replaces them with
		// hiddenParams right after this method returns.
		contentTabParams = (FrameLayout.LayoutParams) contentTabBar.getLayoutParams();

		contentTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
			@Override
			public void onStartTabSelected(NavigationTabBar.Model model, int index) {
				try {

					if (index == 1) {
						shareApp();
					} else {
						// Looks up whichever fragment holds the "viewArcFragment" tag. Any
						// exception here, including a failed cast, is swallowed by the catch
						// below, so nothing happens for that tap.
						ArticleFragment2 myFragment= (ArticleFragment2) getSupportFragmentManager().findFragmentByTag("viewArcFragment");

						if (index == 0 && myFragment != null) {
							myFragment.saveArticle();
						}

						// commit() writes the preference synchronously, so it is already stored
						// when the article is re-rendered on the next line.
						if (index == 2) {
							PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext()).edit()
									.putInt("setting_textsize", 30)
									.commit();
							if (myFragment != null) {
								myFragment.renderContent(myFragment.getArticle().body);
							}
						}

						if (index == 3) {
							PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext()).edit()
									.putInt("setting_textsize", 20)
									.commit();
							if (myFragment != null) {
								myFragment.renderContent(myFragment.getArticle().body);
							}
						}
					}

				} catch (Exception ex) {

				}
			}

			@Override
			public void onEndTabSelected(NavigationTabBar.Model model, int index) {
			}
		});
	}

	/**
	 * Binds the pager to the bottom tab bar and wires the toolbar's navigation icon and the side
	 * menu's open and close callbacks. The pager has four pages, and an offscreen limit of 4 is at
	 * least 4 - 1 = 3, so all pages stay alive once created.
	 */
	private void setupHorizontalTabs() {
		contentPager = findViewById(R.id.vp_horizontal_ntb);
		horizontalTabBar = findViewById(R.id.ntb_horizontal);
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		pagerFragmentManager = getSupportFragmentManager();
		contentPager.setAdapter(pagerAdapter);
		contentPager.setOffscreenPageLimit(4);

		horizontalTabBar.setBehaviorEnabled(true);

		final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.clock),
						Color.parseColor("#446261"))
								.title("")

								.build()
		);

		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.chuyenmuc),
						Color.parseColor("#446261"))
						.title("Chuy\u00ean M\u1ee5c")
						.build()
		);

		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.ic_hot),
						Color.parseColor("#446261"))
						.title("")
						.build()
		);

		models.add(
				new NavigationTabBar.Model.Builder(
						getResources().getDrawable(R.drawable.videos),
						Color.parseColor("#446261"))
						.title("Videos")
						.build()

		);

		horizontalTabBar.setModels(models);
		horizontalTabBar.setBgColor(Color.parseColor("#446261"));
		horizontalTabBar.setInactiveColor(Color.parseColor("#dadedd"));
		horizontalTabBar.setActiveColor(Color.WHITE);

		// Binds the bar to the pager and selects page 0; the other navigation code calls this
		// again with 0 or 1 to jump between pages.
		horizontalTabBar.setViewPager(contentPager, 0);
		horizontalTabParams = (FrameLayout.LayoutParams) horizontalTabBar.getLayoutParams();

		horizontalTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
			@Override
			public void onStartTabSelected(NavigationTabBar.Model model, int index) {
				model.hideBadge();
			}

			@Override
			public void onEndTabSelected(NavigationTabBar.Model model, int index) {
				model.hideBadge();
			}
		});

		// The listener goes on the tab bar rather than the pager because the bar has already
		// attached itself to the pager and forwards page events.
		horizontalTabBar
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// The side menu can only be swiped open on the first page.
						if (position == 0) {
							slidingMenu.setSlidingEnabled(true);
						} else {
							slidingMenu.setSlidingEnabled(false);
						}
					}

				});

		toolbar = findViewById(R.id.toolbutton);
		toolbar.setNavigationIcon(menuIcon);
		// Depending on the menu title, a tap acts like the back button or opens the side menu. Off
		// page 0, it first jumps to page 0 and then toggles the menu.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuTitle.getText() == "") {
					onBackPressed();
				} else {
					if (contentPager.getCurrentItem() == 0) {
						slidingMenu.toggle();
					} else {
						horizontalTabBar.setViewPager(contentPager, 0);
						slidingMenu.toggle();
					}
				}
			}
		});

		setMenuIcon(0);

		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Shows the saved-article count in the menu each time it opens, so the number is
				// fresh without a separate refresh.
				MenuFragment.countView.setText(CategoryGridFragment.countSavedArcs() + "");
				setMenuIcon(1);
			}
		});

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				setMenuIcon(0);
			}

		});

	}

	/**
	 * Clears the header texts and restores the home icon background.
	 */
	public static void resetHeader() {

		refreshText.setText("");
		refreshIcon.setText("");
		logoText.setText("");
		iconHome.setBackground(activity.getResources().getDrawable(R.drawable.a));
	}

	/**
	 * Clears logoText, refreshText and refreshIcon and restores the home icon background; onCreate
	 * and the back-navigation paths call it when returning to the top level.
	 */
	public static void resetToolbarState() {

		refreshText.setText("");
		logoText.setText("");
		refreshText.setText("");
		refreshIcon.setText("");
		iconHome.setBackground(activity.getResources().getDrawable(R.drawable.a));
	}

	/**
	 * Header state for the history and saved lists: the home icon background is removed and
	 * refreshIcon switches to the icon font.
	 */
	public static void clearHeaderNoIcon() {
		logoText.setText("");
		refreshText.setText("");
		refreshIcon.setText("");

		refreshIcon.setTypeface(iconFont);
		iconHome.setBackground(null);
	}

	/**
	 * Every back press first hides the article action bar and re-enables pager swiping, then
	 * unwinds by the current page. Page 2 closes any content over the pager or returns to page 0.
	 * Page 1 steps from an open item back to its category, then to the top level. Page 3 returns
	 * to page 0. Page 0 closes open content, or asks whether to exit when nothing is open.
	 */
	@Override
	public void onBackPressed() {
		contentTabBar.setLayoutParams(hiddenParams);
		contentPager.setSwipeable(true);

		if ((categoryTitle.getText() != "" && categoryTitle.getText() != "")) {

			// A stored value of 1 calls onSidebarClosed.
			String result = AppUtils.getPref(activity, "");

			if (result != null && result.length() > 0) {
				if (Integer.parseInt(result) == 1) {
					onSidebarClosed();
				}
			}
			if (contentPager.getCurrentItem() == 2) {
				if (menuTitle.getText() == "") {
					// Back on page 2: content_frame is emptied, the menu title and icon reset, and
					// the bottom tab bar gets its captured params back.
					isSubPage=false;
					contentFrame.removeAllViews();
					menuTitle.setText("Menu");
					setMenuIcon(0);
					horizontalTabBar.setLayoutParams(horizontalTabParams);

					resetToolbarState();
				} else {
					horizontalTabBar.setViewPager(contentPager, 0);
				}
			} else if (contentPager.getCurrentItem() == 1) {
				if (menuTitle.getText() == "") {
					if (categoryTitle.getText() == "") {
						contentFrame.removeAllViews();

						// Removes the opened item and restores the selected category name as the
						// title, keeping swiping off while the category grid is shown.
						categoryTitle.setText(CategoryGridFragment.selectedCatName);
						contentPager.setSwipeable(false);
					} else {
						categoryTitle.setText("");
						// Leaving the category: the selected id is reset to 0, its container is
						// emptied, and the top-level header and tab bar are restored.
						CategoryGridFragment.currentCatId = 0;

						CategoryGridFragment.contentFrame.removeAllViews();


						isSubPage = false;
						menuTitle.setText("Menu");
						setMenuIcon(0);
						horizontalTabBar.setLayoutParams(horizontalTabParams);

						resetToolbarState();

					}

				} else {
					horizontalTabBar.setViewPager(contentPager, 0);
				}
			} else {
				if (menuTitle.getText() == "") {

					categoryTitle.setText("");

					contentPager.setSwipeable(true);
					isSubPage = false;
					contentFrame.removeAllViews();
					menuTitle.setText("Menu");
					setMenuIcon(0);
					slidingMenu.setSlidingEnabled(true);
					horizontalTabBar.setLayoutParams(horizontalTabParams);

					resetToolbarState();
					// Releases the video player when the content over pages 0 or 3 is closed.
					ArcVideoFragment2.releasePlayer();
					// Applies the page rule after the unconditional enable two lines up: the side
					// menu stays swipeable only on page 0.
					slidingMenu.setSlidingEnabled(contentPager.getCurrentItem() == 0);

				} else {
					// Page 3 returns to page 0; only page 0 at top level reaches the exit prompt.
					if (contentPager.getCurrentItem() > 2) {
						horizontalTabBar.setViewPager(contentPager, 0);
					} else {
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
								.setTitle("B\u1ea1n mu\u1ed1n tho\u00e1t ?")
								.setMessage("")
								.setPositiveButton("Tho\u00e1t",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {

													// Finishes the activity and then ends the process
													// outright.
													finish();
													System.exit(0);
													System.exit(1);

												} catch (Exception ex) {

												}


											}
										}).setNegativeButton("Vote 5*",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												final String appPackageName = activity.getPackageName();
												try {
													// Tries the store app's details URI for this package
													// first; if no activity handles it, the web listing
													// for the same package is opened instead.
													startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
												} catch (ActivityNotFoundException anfe) {
													startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
												}
											}
										})
								.show();
					}


				}
			}
		} else {
			if (CategoryGridFragment.selectedCatName == "") {
				AppUtils.logMessage("dung");
				contentFrame.removeAllViews();
				categoryTitle.setText("");
				CategoryGridFragment.selectedCatName = "";
				contentPager.setSwipeable(false);
			} else if (CategoryGridFragment.selectedCatName == "") {
				AppUtils.logMessage("dung1");
				contentFrame.removeAllViews();
				categoryTitle.setText("");
				CategoryGridFragment.selectedCatName = "";
				contentPager.setSwipeable(false);
			} else {
				AppUtils.logMessage("");
				categoryTitle.setText("");
				CategoryGridFragment.currentCatId = 0;

				CategoryGridFragment.contentFrame.removeAllViews();


				isSubPage = false;
				menuTitle.setText("Menu");
				setMenuIcon(0);
				horizontalTabBar.setLayoutParams(horizontalTabParams);

				resetToolbarState();
				// History and saved lists return to page 0, because openHistory and openSaved set
				// historyOpen. A category return goes back to page 1. The flag is cleared so the
				// next back press behaves normally.
				if (historyOpen) {
					horizontalTabBar.setViewPager(contentPager, 0);
					historyOpen = false;
				} else {
					horizontalTabBar.setViewPager(contentPager, 1);
				}
			}

		}
	}

	/**
	 * Maps a position through AppUtils to a menu icon state. Any failure, such as a toolbar that
	 * has not been assigned yet, is ignored and the icon is left unchanged.
	 */
	public static void setMenuIcon(int position) {
		try {
			AppUtils.getToolbarController(toolbar).setIconState(AppUtils.getMenuIconState(position));
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On API 19 and above, makes the status bar translucent and adds a full-width view as tall as
	 * the status bar to the decor view. The view gets the fixed colour when the "color" preference
	 * is "1". Otherwise it gets application.accentColor, falling back to the fixed colour if that
	 * value fails to parse. Each call adds another such view.
	 */
	public static void tintStatusBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// A coloured view drawn behind the translucent status bar.
			int statusBarHeight = AppUtils.getStatusBarHeight(activity.getApplicationContext());
			View statusBarView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			statusBarView.setLayoutParams(params);
			statusBarView.getLayoutParams().height = statusBarHeight;
			((ViewGroup) window.getDecorView()).addView(statusBarView);

			if (AppUtils.getPref(activity, "color").equalsIgnoreCase("1")) {

				statusBarView.setBackgroundColor(Color.parseColor("#446261"));
			}
			else
			{
				try {
					statusBarView.setBackgroundColor(Color.parseColor(application.accentColor));
				} catch ( Exception ex) {
					statusBarView.setBackgroundColor(Color.parseColor("#446261"));
				}
			}
		}
	}

	/**
	 * Builds four option sets that all cache in memory and on disk, honour EXIF orientation and
	 * use RGB_565 (2 bytes per pixel instead of 4). They differ only in the loading placeholder
	 * and in whether a rounded displayer is used. The loader configuration is set last and must be
	 * in place before any image is requested.
	 */
	private void initImageOptions() {
		// UIL
		optionsDefault = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnFail(R.drawable.loadingblack)
				.showImageForEmptyUri(R.drawable.loadingblack)
				.bitmapConfig(Bitmap.Config.RGB_565).build();


		optionsLoading = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)

				.showImageOnFail(R.drawable.loadingblack)
				.showImageForEmptyUri(R.drawable.loadingblack)
				.cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsNight = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder_night)

				.showImageOnFail(R.drawable.loadingblack)
				.showImageForEmptyUri(R.drawable.loadingblack)
				.cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// A corner radius of 1000 px with a 0 margin rounds thumbnails much smaller than that
		// radius into circles or ovals.
		optionsRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder_night)

				.showImageOnFail(R.drawable.loadingblack)
				.showImageForEmptyUri(R.drawable.loadingblack)
				.cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(1000, 0))

				.build();

		// Loader threads run two steps below normal priority. LIFO ordering loads the most
		// recently requested images first. Disk cache file names are MD5 hashes of the URI. Only
		// one decoded size per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static DisplayImageOptions getOptionsLoading() {
		return optionsLoading;
	}

	public static DisplayImageOptions getOptionsNight() {
		return optionsNight;
	}

	public static DisplayImageOptions getOptionsRounded() {
		return optionsRounded;
	}

	public static ImageLoadingListener getImageListener() {
		return imageListener;
	}

	public void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Fades an image in only the first time its URI finishes loading in this process; later loads
	 * of the same URI, for example from cache, appear without animation.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every instance and synchronized for concurrent access. In this class it only
		 * grows, by one entry per distinct URI, and contains() scans it linearly.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				// The target view must be an ImageView, or the cast throws.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					try {
						// A 500 ms fade; a failure here is ignored and the URI is still recorded,
						// so the fade is not retried.
						FadeInBitmapDisplayer.animate(imageView, 500);
					} catch (Exception ex) {

					}
					loadedUrls.add(imageUri);
				}
			}
		}
	}

	/**
	 * Removing the pager's views and setting the same adapter again makes the pager lay out its
	 * pages again from the adapter.
	 */
	public static void resetPager() {
		contentPager.removeAllViews();

		contentPager.setAdapter(pagerAdapter);
	}

	/**
	 * Colours the main tab view, both tab bars and every one of their four models. The fixed
	 * colour is used when the "color" preference is "1"; otherwise application.accentColor is
	 * used. If the accent colour fails to parse, the main view falls back to the fixed colour and
	 * accentColor is set to an empty string before the bars are coloured.
	 */
	public static void applyTheme() {
		if (AppUtils.getPref(activity, "color").equalsIgnoreCase("1")) {

			mainTabView.setBackgroundColor(Color.parseColor("#446261"));

			horizontalTabBar.setBgColor(Color.parseColor("#446261"));
			horizontalTabBar.setActiveColor(Color.WHITE);
			horizontalTabBar.setInactiveColor(Color.parseColor("#dadedd"));

			horizontalTabBar.getModels().get(0).setColor(Color.parseColor("#446261"));
			horizontalTabBar.getModels().get(1).setColor(Color.parseColor("#446261"));
			horizontalTabBar.getModels().get(2).setColor(Color.parseColor("#446261"));
			horizontalTabBar.getModels().get(3).setColor(Color.parseColor("#446261"));

			contentTabBar.setBgColor(Color.parseColor("#446261"));
			contentTabBar.getModels().get(0).setColor(Color.parseColor("#446261"));
			contentTabBar.getModels().get(1).setColor(Color.parseColor("#446261"));
			contentTabBar.getModels().get(2).setColor(Color.parseColor("#446261"));
			contentTabBar.getModels().get(3).setColor(Color.parseColor("#446261"));
		} else {
			try {
				mainTabView.setBackgroundColor(Color.parseColor(application.accentColor));

			} catch (Exception ex) {
				mainTabView.setBackgroundColor(Color.parseColor("#446261"));
				application.accentColor = "";
			}
			horizontalTabBar.setBgColor(Color.parseColor(application.accentColor));
			horizontalTabBar.setActiveColor(Color.WHITE);
			horizontalTabBar.setInactiveColor(Color.parseColor("#dadedd"));

			horizontalTabBar.getModels().get(0).setColor(Color.parseColor(application.accentColor));
			horizontalTabBar.getModels().get(1).setColor(Color.parseColor(application.accentColor));
			horizontalTabBar.getModels().get(2).setColor(Color.parseColor(application.accentColor));
			horizontalTabBar.getModels().get(3).setColor(Color.parseColor(application.accentColor));

			contentTabBar.setBgColor(Color.parseColor(application.accentColor));
			contentTabBar.getModels().get(0).setColor(Color.parseColor(application.accentColor));
			contentTabBar.getModels().get(1).setColor(Color.parseColor(application.accentColor));
			contentTabBar.getModels().get(2).setColor(Color.parseColor(application.accentColor));
			contentTabBar.getModels().get(3).setColor(Color.parseColor(application.accentColor));
		}

	}

	/**
	 * Opens history on page 1. Swiping is locked, the bottom tab bar is hidden, the side menu is
	 * toggled and then disabled, and HistoryFragment replaces the contents of content_framecate on
	 * the back stack. Setting historyOpen makes the next top-level back press land on page 0.
	 */
	public static void openHistory() {
		horizontalTabBar.setViewPager(contentPager, 1);

		contentPager.setSwipeable(false);

		categoryTitle.setText("");
		menuTitle.setText("");
		slidingMenu.toggle();
		horizontalTabBar.setLayoutParams(hiddenParams);
		contentFrame.removeAllViews();
		HistoryFragment historyFragment = new HistoryFragment();
		pagerFragmentManager.beginTransaction().replace(R.id.content_framecate, historyFragment, "listHistoryArcFragment").addToBackStack(null).commit();
		clearHeaderNoIcon();
		slidingMenu.setSlidingEnabled(false);
		setMenuIcon(1);
		historyOpen = true;
	}

	/**
	 * Opens the saved list only when at least one article is saved; otherwise only a short toast
	 * appears. Any exception is swallowed, so a failure leaves the screen as it was.
	 */
	public static void openSaved() {
		try {
			SavedFragment savedFragment = new SavedFragment();
			if (SavedFragment.countSavedArticles() > 0) {

			    horizontalTabBar.setViewPager(contentPager, 1);
				historyOpen = true;
				contentPager.setSwipeable(false);

				categoryTitle.setText("");
				menuTitle.setText("");
				slidingMenu.toggle();
				slidingMenu.setSlidingEnabled(false);
				// A new 0x0 params object local to this method, not the shared hiddenParams field.
				FrameLayout.LayoutParams hiddenParams = new FrameLayout.LayoutParams(0, 0);
				horizontalTabBar.setLayoutParams(hiddenParams);
				pagerFragmentManager.beginTransaction().replace(R.id.content_framecate, savedFragment, "listSavedArcFragment").addToBackStack(null).commit();
				clearHeaderNoIcon();
				setMenuIcon(1);
			} else {
				Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Starts this package's launch intent but does not finish the current activity. If that fails,
	 * it shows a toast and kills its own process.
	 */
	public static void restartApp() {
		try {
			Intent launchIntent = activity.getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
			activity.startActivity(launchIntent);

		} catch (Exception ex) {


			Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * Runs on the UI thread and replaces progressDialog with a new dialog without dismissing any
	 * earlier one, so hideProgress can only close the latest. Does nothing before onCreate has set
	 * activity.
	 */
	public static void showProgress(final String message) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setMessage(message);
						progressDialog.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}


	/**
	 * Dismissal is posted to the UI thread through ProgressDismisser, so it can be called from any
	 * thread.
	 */
	public static void hideProgress() {
		if (activity != null) {
			activity.runOnUiThread(new ProgressDismisser());
		}
	}

	/**
	 * Opens a plain-text share chooser whose text is the store listing link for this package;
	 * errors are only printed.
	 */
	public static void shareApp() {
		try {
			ShareCompat.IntentBuilder.from(activity)
					.setType("text/plain")
					.setChooserTitle("")
					.setText("http://play.google.com/store/apps/details?id=" + activity.getPackageName())
					.startChooser();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * When no activity can handle the URL, the call silently does nothing.
	 */
	public static void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);

		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Does nothing for a null postId. Otherwise it shows a confirmation dialog on the UI thread.
	 * Confirming opens the item the same way onCreate does for an incoming id: "1111" opens the
	 * video fragment with the given URL and title, and any other id loads that post into an
	 * article fragment on the back stack.
	 */
	public static void showArticleChoice(final String title, final String postId, final String dialogTitle, final String url) {
		if (postId != null) {
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new com.gc.materialdesign.widgets.Dialog(
								activity,
								dialogTitle,
								"",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (postId.equalsIgnoreCase("1111")) {
											ArcVideoFragment2 myFragment = new ArcVideoFragment2();
											categoryTitle.setText("");
											myFragment.setUrl(url);
											ArcVideoFragment2.setArticleTitle(title);
											pagerFragmentManager.beginTransaction().add(R.id.content_frame, myFragment, "viewArcFragment").addToBackStack(null).commit();
										} else {
											ArticleFragment2 myFragment = new ArticleFragment2();
											myFragment.setUrl(
													"https://baonet.org/wp-mobile.php?action=single&post_id=" + postId);
											categoryTitle.setText("");
											pagerFragmentManager.beginTransaction().add(R.id.content_frame, myFragment, "viewArcFragment").addToBackStack(null).commit();
										}

									}
								}
						).show();


					}
				});
			} catch (Exception ex) {

			}
		}
	}

	public static void onSidebarOpened() {

	}

	public static void onSidebarClosed() {

	}

	/**
	 * Shown through pagerFragmentManager, so it works only after setupHorizontalTabs has assigned
	 * it.
	 */
	public static void showRewardDialog() {
		RewardDialogFragment rewardDialogFragment = RewardDialogFragment.newInstance();
		rewardDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		rewardDialogFragment.show(pagerFragmentManager, "");
	}

	/**
	 * Maps pager positions 0 to 3 to their fragments; getCount returns 4 to match the four
	 * bottom-tab models. The result goes through the shared static currentFragment, so it also
	 * records the last fragment created.
	 */
	public static class HomePagerAdapter extends FragmentPagerAdapter {
		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 1) {
				currentFragment = new CategoryGridFragment();

			} else if (position == 0) {

				currentFragment = new ListArticleFragment();


			}

			if (position == 2) {
				currentFragment = new ChatFragment();
			}
			// Position 3 shows an empty fragment when StartActivity.videoSource is empty and the
			// article list otherwise. If reading videoSource throws, the fragment last stored in
			// currentFragment is returned instead.
			if (position == 3) {
				try {
					if (StartActivity.videoSource.equalsIgnoreCase("")) {
						currentFragment = new EmptyFragment();
					} else {
						currentFragment = new ArticleListFragment2();
					}
				} catch (Exception ex) {

				}
			}
			return currentFragment;

		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	/**
	 * Closes progressDialog only if it exists and is showing; any error is printed and does not
	 * propagate.
	 */
	static class ProgressDismisser implements Runnable {
		@Override
		public void run() {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
