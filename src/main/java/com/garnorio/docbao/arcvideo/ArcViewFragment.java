/*
 * Shows one article page and fills the area below it with more article cards. onCreateView binds
 * the views and styles them from the "color" preference, where "1" selects the dark layouts and
 * colours. It then loads url into a WebView with JavaScript off and requests related articles,
 * seeded by a random entry of StartActivity.popularItems. The result callback builds cards on the
 * UI thread in relayLayout: the related articles first, then an ad slot, then up to six popular
 * items. setUrl must be called before the view is created; setArticle must be called before
 * setArticleId or saveArticle.
 */
package com.garnorio.docbao.arcvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.CustomFontTextView;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.ImageViewActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.application;
import com.garnorio.docbao.basemore.AsyncLoader;
import com.garnorio.docbao.basemore.BaseFragment;
import com.garnorio.docbao.loader.ArticleListLoader;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.util.DisplayMetricsHolder;

import java.util.ArrayList;
import java.util.Collections;

public class ArcViewFragment extends BaseFragment {
	/**
	 * These static fields are reassigned by every onCreateView, so while several instances sit on
	 * the back stack they point at the views of the one created last.
	 */
	public static Button sendButton;
	public static LinearLayout gridLayout;
	public static LinearLayout adsLayout;
	public static LinearLayout footerLayout;
	public static ScrollView scrollView;
	public static CustomFontTextView inviteButton;

	View rootView;
	public ImageView bannerImage;
	LinearLayout relayLayout;
	private String url;
	private WebView webView;
	private ArrayList<String> imageUrls;
	private boolean enabled = true;
	private Article article;
	private boolean nightMode = false;

	public void setArticle(Article article) {
		this.article = article;
	}

	public Article getArticle() {
		return article;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Writes into the existing article object, so setArticle must have been called first or this
	 * dereferences null.
	 */
	public void setArticleId(String id) {
		article.id = id;
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_arcnews, container, false);
		// The night-view flag is read here, but the rest of this class picks its styling from the
		// "color" preference instead.
		nightMode = PreferenceManager.getDefaultSharedPreferences(
			getActivity().getApplicationContext()
		).getBoolean("setting_is_night_view", false);

		webView = rootView.findViewById(R.id.webViewArticle);
		// JavaScript stays off for the article page; only the loaded markup is rendered.
		webView.getSettings().setJavaScriptEnabled(false);

		relayLayout = rootView.findViewById(R.id.viewrelay);
		bannerImage = rootView.findViewById(R.id.imbner);
		sendButton = rootView.findViewById(R.id.btnsendfcm);
		inviteButton = rootView.findViewById(R.id.ctmoibabe);
		// When the theme is not dark, the button gets a pill-shaped background in
		// application.accentColor. If that colour string does not parse, the exception is
		// discarded and the layout's own background stays.
		if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
			inviteButton.setBackgroundResource(R.drawable.shape_rounded2);
		} else {
			GradientDrawable gradientDrawable = null;
			try {
				gradientDrawable = new GradientDrawable();
				// A corner radius much larger than half the button's height makes both ends fully
				// round.
				gradientDrawable.setCornerRadius(250);
				gradientDrawable.setColor(Color.parseColor(application.accentColor));
				inviteButton.setBackground(gradientDrawable);
			}catch (Exception e){

			}
		}

		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HomeActivity.shareApp();
			}
		});

		scrollView = rootView.findViewById(R.id.scrollViewViewArc);
		footerLayout = rootView.findViewById(R.id.footerl);
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Scrolling down hides the footer and scrolling up shows it again. For example,
				// oldScrollY 100 to scrollY 140 hides it, and 140 back to 100 restores it. Equal
				// positions leave it as it is.
				if (scrollY > oldScrollY) {
					rootView.findViewById(R.id.footerl).setVisibility(View.GONE);
				}
				if (scrollY < oldScrollY) {
					rootView.findViewById(R.id.footerl).setVisibility(View.VISIBLE);
				}
			}
		});


		// The ad layout is inflated without a parent so the popular-items loop can insert it later
		// as the first card in relayLayout.
		adsLayout = (LinearLayout) inflater.inflate(R.layout.ads3, null, false);
		loadContent();


		// Collapses the banner image to zero height before the first layout pass.
		bannerImage.getLayoutParams().height = 0;
		applyBackground();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Logs a "view" event, then loads. Any exception from loadArticle is dropped so that
	 * onCreateView still returns rootView.
	 */
	private void loadContent() {
		AppUtils.logEvent("view");
		try {
			loadArticle();
		} catch (Exception e) {
		}
	}

	public void loadArticle() {
		webView.loadUrl(url);
		// viewArcParent only receives the heading text; every card goes into relayLayout.
		loadRelatedArticles((LinearLayout) rootView.findViewById(R.id.viewArcParent));
	}

	private void loadRelatedArticles(final ViewGroup parent) {
		// The seed article is picked from StartActivity.popularItems. That array must be long
		// enough for any index randomInt(15, 1) can return.
		int index = AppUtils.randomInt(15, 1);
		// Asks for four articles related to the randomly chosen seed item, not to the article
		// being shown.
		final String urlString = "https://news.example/wp-mobile.php?action=related_arc&post_id=" + StartActivity.popularItems[index].id + "&limit=4";
		try {
			new ArticleListLoader("viewArcFragment", urlString, new AsyncLoader.Callback() {
				@Override
				public void onSuccess(Object value) {
					// The load finishes asynchronously, so the fragment may be detached by then;
					// in that case nothing is built. View work is posted with runOnUiThread
					// because the callback may run off the main thread.
					if (getActivity() == null){
						log("activity is null, no action");
						return;
					}
					final Article[] articles = (Article[]) value;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								TextView txTitle = new TextView(getActivity().getApplicationContext());
								txTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
									txTitle.setTextColor(Color.WHITE);
								} else {
									txTitle.setTextColor(Color.BLACK);
								}
								txTitle.setText("Tin đề xuất");
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								// The heading is indented 20 pixels from the left.
								lp.setMargins(20, 0, 0, 0);
								txTitle.setLayoutParams(lp);
								parent.addView(txTitle);
								LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
								Typeface typeface = Typeface.createFromAsset(HomeActivity.activity.getAssets(), "agency.ttf");
								LinearLayout card;
								// Each card's source label is written back into the shared Article
								// object. A null source becomes a fixed label; otherwise only the
								// text before the first "-" is kept. For example, "Paper - World"
								// becomes "Paper ", and a second pass leaves that value unchanged.
								for (final Article article : articles) {
									if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
										card = (LinearLayout) inflater.inflate(R.layout.my_grid_night, null, false);
									} else {
										card = (LinearLayout) inflater.inflate(R.layout.my_gridss, null, false);
									}
									TextView source = card.findViewById(R.id.source);
									ImageView imageViewThumb = card.findViewById(R.id.imageviewThumb);
									TextView title = card.findViewById(R.id.title);
									title.setText(Html.fromHtml(article.title));
									source.setTypeface(typeface);
									title.setTypeface(typeface);
									if (article.source == null) {
										article.source = "Tin liên quan";
									} else {
										article.source = article.source.split("-")[0];
									}
									source.setText(article.source);
									if (article.imageUrl != null) {
										if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
											HomeActivity.getImageLoader().displayImage(article.imageUrl, imageViewThumb, HomeActivity.getOptionsNight(), HomeActivity.imageListener);
										} else {
											HomeActivity.getImageLoader().displayImage(article.imageUrl, imageViewThumb, HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
										}
									}
									// A tap adds a new ArcViewFragment on top of this one in
									// content_frame and puts it on the back stack. This fragment
									// is not replaced, and ClickCounter.count goes up by one per
									// tap.
									card.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											ArcViewFragment articleFragment = new ArcViewFragment();
											articleFragment.setUrl("https://news.example/wp-mobile.php?action=single&post_id=" + article.id);
											articleFragment.setArticle(article);
											getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, articleFragment, "viewArcFragment").addToBackStack(null).commit();
											ClickCounter.count++;
										}
									});

									relayLayout.addView(card);
								}
								// The first slot holds the ad layout, the following six show latest items
								int count = 0;
								for (final Article latestItem : StartActivity.popularItems) {
									count = count + 1;
									if (count < 8) {
										ImageView imageViewThumb;
										// The first element of popularItems is never displayed,
										// because its slot holds the ad layout. Elements after the
										// seventh are iterated but skipped.
										if (count == 1) {
											relayLayout.addView(adsLayout);
										} else {
											if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
												// gridLayout is static and reassigned for each item.
												// The click listener captures latestItem, not the
												// view, so each card still opens its own item.
												gridLayout = (LinearLayout) inflater.inflate(R.layout.my_grid_night, null, false);
											} else {
												gridLayout = (LinearLayout) inflater.inflate(R.layout.my_gridss, null, false);
											}
											TextView sourceText = gridLayout.findViewById(R.id.source);
											imageViewThumb = gridLayout.findViewById(R.id.imageviewThumb);
											TextView titleText = gridLayout.findViewById(R.id.title);
											titleText.setText(Html.fromHtml(latestItem.title));
											sourceText.setTypeface(typeface);
											titleText.setTypeface(typeface);
											if (latestItem.source == null) {
												// As with the related articles, this rewrites source
												// on the objects inside StartActivity.popularItems,
												// so other screens that read that array see the
												// shortened labels.
												latestItem.source = "Đề Xuất";
											} else {
												latestItem.source = latestItem.source.split("-")[0];
											}
											sourceText.setText(latestItem.source);
											if (latestItem.imageUrl != null) {
												if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
													HomeActivity.getImageLoader().displayImage(latestItem.imageUrl, imageViewThumb, HomeActivity.getOptionsNight(), HomeActivity.imageListener);
												} else {
													HomeActivity.getImageLoader().displayImage(latestItem.imageUrl, imageViewThumb, HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
												}
											}
											gridLayout.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													// Popular items open in ArticleFragment2, while
													// related articles open in another ArcViewFragment.
													ArticleFragment2 articleFragment = new ArticleFragment2();
													articleFragment.setUrl("https://news.example/wp-mobile.php?action=single&post_id=" + latestItem.id);
													articleFragment.setArticle(latestItem);
													getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, articleFragment, "viewArcFragment").addToBackStack(null).commit();
													ClickCounter.count++;
												}
											});

											relayLayout.addView(gridLayout);
										}

									}
								}

							} catch (Exception e) {
								// An exception here stops adding the remaining cards; views
								// already added stay on screen.
								e.printStackTrace();
							}

						}
					});
				}

				@Override
				public void onError() {

				}
			}).load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the current article to the JSON list stored under "savedArc" unless an entry with
	 * the same id is already there. A missing key starts an empty list.
	 */
	public void saveArticle() {
		// Reads the saved list, appends the current article if its id is new, and writes the whole
		// list back.
		ArrayList<Article> articlesList;
		String json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
		articlesList = new ArrayList<>();
		boolean isSaved = false;
		if (json != null) {
			Collections.addAll(articlesList, DisplayMetricsHolder.getGson().fromJson(json, Article[].class));
			for (Article saved : articlesList) {
				// Duplicates are detected by id alone. A stored entry whose id is null makes
				// compareTo throw.
				if (saved.id.compareTo(article.id) == 0) {
					isSaved = true;
					break;
				}
			}
		}
		if (!isSaved) {
			// For example, if the stored ids are [5, 9], saving id 9 rewrites the same list and
			// saving id 7 gives [5, 9, 7].
			articlesList.add(article);
		}
		// commit writes synchronously and runs even when nothing was added; the confirmation toast
		// is shown in both cases.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("savedArc", DisplayMetricsHolder.getGson().toJson(articlesList)).commit();
		Toast.makeText(getContext(), "Tin đã được lưu !", Toast.LENGTH_SHORT).show();
	}

	private void openImageViewer(Context context, String url) {
		// Passes the whole imageUrls list and the tapped URL, so the viewer can open at that
		// image.
		Intent intent = new Intent(context, ImageViewActivity.class);
		intent.putStringArrayListExtra("imagelist", imageUrls);
		intent.putExtra("startlink", url);
		startActivity(intent);
	}

	/**
	 * Colours the parent and root views black or white from the same "color" preference. Any
	 * exception, such as a missing view, leaves the backgrounds unchanged.
	 */
	private void applyBackground() {
		try {
			LinearLayout relatedLayout = rootView.findViewById(R.id.viewArcParent);
			if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
				relatedLayout.setBackgroundColor(Color.BLACK);
				rootView.setBackgroundColor(Color.BLACK);
			} else {
				relatedLayout.setBackgroundColor(getResources().getColor(R.color.white));
				rootView.setBackgroundColor(Color.WHITE);
			}
		} catch (Exception e) {

		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
