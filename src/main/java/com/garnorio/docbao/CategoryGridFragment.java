/*
 * Shows news categories in a drag-and-drop grid, fills an ad slot with a native ad or a fallback
 * image, and opens a category's article list inside the fragment. onCreateView stores the root
 * view, context and activity in statics and schedules loadAds two seconds later. loadAds also
 * builds the category list and adapter, so the grid stays empty until that delay passes. A tap
 * runs CategoryOpenTask, which shows a loading dialog, swaps in an ArticleFragment for the
 * category URL and adjusts HomeActivity's header; a 1.5 s flag blocks repeated taps. A long press
 * starts a drag, and moveCategory reorders the list and saves every position.
 */
package com.garnorio.docbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.garnorio.docbao.arcvideo.ArticleFragment;
import com.garnorio.docbao.arcvideo.ClickCounter;
import com.garnorio.docbao.dragcat.CategoryGridAdapter;
import com.garnorio.docbao.dragcat.CategoryItem;
import com.garnorio.docbao.dragcat.CoolDragAndDropGridView;
import com.garnorio.docbao.dragcat.DragScrollStrategy;
import com.garnorio.docbao.model.Article;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryGridFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CoolDragAndDropGridView.DragAndDropListener {


    /**
     * Category id of the last tapped item, resolved from its grid position in
     * CategoryOpenTask.onPreExecute.
     */
    public static int currentCatId;
    /**
     * Number of articles in the "savedArc" preference, recounted on each loadAds run.
     */
    public static int savedArcCount = 0;
    static Context context;
    static Activity activity;
    /**
     * Cleared on a tap and set again 1500 ms later. While it is false, taps are ignored.
     */
    static boolean canClick = true;
    public static String selectedCatName = "";

    /**
     * Its order is the grid order: index p is grid position p. moveCategory reorders it in place.
     */
    static List<CategoryItem> categories;

    static CategoryGridAdapter adapter;
    static CoolDragAndDropGridView gridView;
    public static ScrollView scrollView;
    /**
     * Set to 2 when the "list" preference is "1", otherwise 1.
     */
    static int layoutMode = 1;
    public static Gson gson = new Gson();

    public static FrameLayout contentFrame;
    static View rootView;
    public Typeface typeface;
    Dialog loadingDialog;
    /**
     * Set to 2 when the background load finds no connection, and reset to 0 when each open task
     * finishes.
     */
    int loadStatus = 0;

    @SuppressLint("ValidFragment")
    public CategoryGridFragment() {
        super();
    }


    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.catlist_activity, container, false);
        context = this.getContext();
        activity = this.getActivity();

        typeface = Typeface.createFromAsset(HomeActivity.activity.getAssets(), "agency.ttf");
        // The dialog must exist before any tap, because CategoryOpenTask.onPreExecute shows it.
        createLoadingDialog();
        if (AppUtils.getPref(this.getContext(), "list").equalsIgnoreCase("1")) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
        }

        contentFrame = rootView.findViewById(R.id.content_framecate);
        scrollView = rootView.findViewById(R.id.scrollView);
        gridView = rootView.findViewById(R.id.coolDragAndDropGridView);
        gridView.setDragAndDropListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        // The try covers only the scheduling. Anything thrown inside loadAds two seconds later on
        // the main thread is not caught here.
        try {

            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {

                    loadAds();
                }
            };

            handler.postDelayed(r, 2000);
        } catch (Exception e) {
            restartApp();
        }
        applyBackground();
        return rootView;
    }

    public static void loadAds() {

        // Uses the static rootView and activity, so this only works after onCreateView has set
        // them.
        final TemplateView templateView = rootView.findViewById(R.id.my_template);
        AdLoader.Builder builder = new AdLoader.Builder(activity, StartActivity.nativeAdUnitId);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        templateView.setNativeAd(unifiedNativeAd);
                    }

                })


                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On ad failure the slot shows the fallbackImageUrl image, which opens the
                        // store page for fallbackAppPackage. With no image configured, the slot
                        // collapses to zero height.
                        templateView.removeAllViews();
                        // equalsIgnoreCase(null) always returns false, so in practice only a
                        // non-empty URL gets the fallback image.
                        if (!StartActivity.fallbackImageUrl.equalsIgnoreCase("") && !StartActivity.fallbackImageUrl.equalsIgnoreCase(null)) {
                            ImageView imageView = new ImageView(activity);
                            Picasso.with(activity).load(StartActivity.fallbackImageUrl).into(imageView);
                            templateView.addView(imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The market: scheme needs an installed store app. Without
                                        // one, ActivityNotFoundException leads to the web store
                                        // URL instead.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + StartActivity.fallbackAppPackage)));
                                    } catch (ActivityNotFoundException anfe) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + StartActivity.fallbackAppPackage)));
                                    }
                                }
                            });
                        } else {
                            ViewGroup.LayoutParams params = templateView.getLayoutParams();
                            // Collapse the ad slot
                            params.height = 0;
                        }

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build()
                .loadAd(new AdRequest.Builder()
                        .build());

        // itemCount stays 0 when redirectItems is missing or unreadable, and then no remote images are
        // mapped.
        int itemCount = 0;
        try {
            // A null redirectItems throws here; the exception is caught and itemCount stays 0.
            itemCount = StartActivity.redirectItems.length;
            AppUtils.log(itemCount + " chieu day mang");
        } catch (Exception e) {

        }

        categories = new LinkedList<CategoryItem>();
        savedArcCount = countSavedArcs();
       // Index 0 is never read, because the category loop starts at 1. Indexes 1 to 11 take images
       // from redirectItems in a fixed order; for example, grid position 0 is resource index 1,
       // which gets redirectItems[6].
       String[] imgMap = new String[13];
        if (itemCount > 0) {
            // All indexes up to 11 must exist. With only 6 items, the first line reads
            // redirectItems[6] and throws, so every slot from 1 to 11 stays null.
            try {
                imgMap[1] = StartActivity.redirectItems[6].imageUrl;
                imgMap[2] = StartActivity.redirectItems[1].imageUrl;
                imgMap[3] = StartActivity.redirectItems[3].imageUrl;
                imgMap[4] = StartActivity.redirectItems[5].imageUrl;
                imgMap[5] = StartActivity.redirectItems[0].imageUrl;
                imgMap[6] =StartActivity.redirectItems[11].imageUrl;
                imgMap[7] = StartActivity.redirectItems[4].imageUrl;
                imgMap[8] = StartActivity.redirectItems[2].imageUrl;
                imgMap[9] =StartActivity.redirectItems[7].imageUrl;
                imgMap[10] = StartActivity.redirectItems[10].imageUrl;
                imgMap[11] = StartActivity.redirectItems[8].imageUrl;

            } catch (Exception e) {
            }
        }

        // Both arrays come from resources and are matched by index, so the two resource arrays
        // must stay aligned.
        String[] catIds = context.getResources().getStringArray(R.array.arr_action_bar_list_values);
        final String[] catTitles = context.getResources().getStringArray(R.array.arr_action_bar_list);
    try {
        // Slot 12 takes its image from extraCategoryImageUrl and its title from extraCategoryTitle when
        // extraCategoryImageUrl is non-empty. Otherwise it uses a fixed drawable reference. A null
        // extraCategoryImageUrl throws, is caught, and leaves slot 12 null.
        if (StartActivity.extraCategoryImageUrl.equalsIgnoreCase("") || StartActivity.extraCategoryImageUrl.equalsIgnoreCase(null)) {
            imgMap[12]="drawable://" + R.drawable.cate_default;
        } else {
            imgMap[12]=StartActivity.extraCategoryImageUrl;
           // This needs at least 13 titles. If there are fewer, the throw is caught after
           // imgMap[12] is already set, and the title stays unchanged.
           catTitles[12]=StartActivity.extraCategoryTitle;

        }
    }
    catch (Exception e)
    {

    }
        int size = catIds.length;

        AppUtils.randomInt(14, 1);

        // Read once before the loop, so one stored value decides the image source for every
        // category.
        String img1 = AppUtils.getPref(context, "img1");
        // The loop starts at 1, so entry 0 of the resource arrays never becomes a category. Grid
        // position p therefore shows resource index p+1. Every catIds value must parse as an int,
        // and catTitles must be at least as long as catIds. When the stored "img1" has more than one
        // character, all images come from the "img1".."imgN" preferences instead of imgMap.
        for (int i = 1; i < size; i++) {
            if (img1 != null && img1.length() > 1) {
                int catId = Integer.parseInt(catIds[i]);
                categories.add(new CategoryItem(AppUtils.getPref(context, "img" + i), 1, catTitles[i], catTitles[i], catId));
            } else {
                int catId = Integer.parseInt(catIds[i]);
                categories.add(new CategoryItem(imgMap[i], 1, catTitles[i], catTitles[i], catId));
            }
        }


        // The adapter wraps the same categories list, so reorders in moveCategory show up after
        // notifyDataSetChanged.
        adapter = new CategoryGridAdapter(context, categories);
        // Scrolling during a drag is handed to a strategy that wraps the outer ScrollView.
        gridView.setScrollingStrategy(new DragScrollStrategy(scrollView));
        gridView.setAdapter(adapter);
    }

    @Override
    public void onRefreshed(Bundle savedInstanceState) {
        // Redraws the grid from the current categories list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves the long-press event unconsumed after the drag has started.
        gridView.startDragAndDrop();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The counter resets on every tap, including taps ignored while canClick is false.
        ClickCounter.count = 0;
        // For example, a tap at 0 ms opens a category, any tap before 1500 ms is dropped, and the
        // next tap after that opens again.
        if (canClick) {
            canClick = false;
            HomeActivity.resetHeader();
            openCategory(position);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    canClick = true;
                }
            };

            handler.postDelayed(r, 1500);

        }

    }

    @Override
    public boolean canDragItem(int position) {
        return true;
    }

    @Override
    public void onItemSwapped(int oldPosition, int newPosition) {

    }

    @Override
    public void onDragStarted(int position) {

    }

    @Override
    public void moveCategory(int oldPosition, int newPosition) {
        if (oldPosition != newPosition) {
            // Remove-then-insert moves one item. Moving position 0 to 2 in [A,B,C,D] gives
            // [B,C,A,D].
            categories.add(newPosition, categories.remove(oldPosition));
            if (oldPosition != newPosition) {
                // Every category is saved after a move, not only the ones that shifted. Positions
                // go out 1-based, except category 100, which stores its 0-based index in the
                // "poslove" preference. For example, index 3 sends position 4 for another id but
                // stores "3" for id 100.
                for (int i = 0; i < categories.size(); i++) {
                    int catID = categories.get(i).getCatId();
                    AppUtils.log(catID + "--------" + i + "1");
                    if (catID != 100)

                    {
                        saveCategoryPosition(this.getContext(), catID, i + 1);
                    } else {
                        AppUtils.setPref(this.getContext(), "poslove", "" + i);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @SuppressLint("NewApi")
    public void openCategory(int position) {

        // Grid position 11 is resource index 12, the slot overridden by extraCategoryImageUrl/17. It opens
        // extraCategoryLink externally or shows a maintenance toast, then still falls through to the
        // online load below.
        if (position == 11) {
            try {
                if (StartActivity.extraCategoryImageUrl.equalsIgnoreCase("") || StartActivity.extraCategoryImageUrl.equalsIgnoreCase(null))

                {
                    Toast.makeText(activity.getApplicationContext(), "Chuyên mục đang bảo trì ! Mong các bạn quay lại sau", Toast.LENGTH_LONG).show();
                } else {
                    String url = StartActivity.extraCategoryLink;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            } catch (Exception e) {

            }
        }
        // When offline, no task starts, so no dialog and no header change happen.
        if (AppUtils.isOnline(this.getActivity())) {
            // From HONEYCOMB on, the thread pool executor is used so tasks run in parallel rather
            // than on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CategoryOpenTask(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CategoryOpenTask(position).execute();
            }
        }

    }


    /**
     * One task is started per category and only when online, with the category id and its new
     * position.
     */
    @SuppressLint("NewApi")
    public void saveCategoryPosition(Context ctx, int catid, int newPosition) {
        // Offline reorders are dropped; nothing queues them for later.
        if (AppUtils.isOnline(ctx)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CategoryOrderTask(catid, newPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CategoryOrderTask(catid, newPosition).execute();
            }
        }

    }

    private void updateItemOrder(int catID, int newPosition) {

    }

    /**
     * Carries one category id and its new 1-based position to updateItemOrder on a background
     * thread.
     */
    public class CategoryOrderTask extends AsyncTask<Void, Void, Void> {
        int catId;
        int newPosition;

        public CategoryOrderTask(int catId, int newPosition) {
            this.catId = catId;
            this.newPosition = newPosition;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveOrder(params);
        }

        protected Void saveOrder(Void... params) {
            updateItemOrder(catId, newPosition);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            onOrderSaved(result);

        }

        protected void onOrderSaved(Void result) {
            super.onPostExecute(result);
        }
    }

    public void showCategoryHeader(final int position) {
        // Posted to the UI thread because this is called from CategoryOpenTask.doInBackground. It
        // locks the pager and sliding menu, shows the category title and a back label, and hides
        // the tab bar.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    HomeActivity.contentPager.setSwipeable(false);
                    HomeActivity.categoryTitle.setText(categories.get(position).getTitle());
                    HomeActivity.menuTitle.setText("Trở về");
                    HomeActivity.setMenuIcon(1);
                    HomeActivity.slidingMenu.setSlidingEnabled(false);
                    // 0x0 layout params hide the horizontal tab bar while keeping it in the view
                    // hierarchy.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
                    HomeActivity.horizontalTabBar.setLayoutParams(lp);
                } catch (Exception e) {
                    AppUtils.log(e.toString());
                }

            }
        });

    }

    public class CategoryOpenTask extends AsyncTask<Void, Void, Void> {
        int position;

        public CategoryOpenTask(int position) {

            this.position = position;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // currentCatId resolves the grid position to the real
            // category id. No loading dialog is shown for id 23.
            currentCatId = categories.get(position).getCatId();
            if (currentCatId !=23) {
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            return loadCategory(params);
        }

        protected Void loadCategory(Void... params) {
            // Connectivity is checked again on the background thread. Losing it after the tap sets
            // loadStatus to 2 and loads nothing.
            if (AppUtils.isOnline(getContext())) {
                selectedCatName = categories.get(position).getTitle();
                AppUtils.log(currentCatId + "---------------");
                // Ids 100 and 23 open nothing here; for them the task only runs its dialog
                // handling.
                if (currentCatId != 100 && currentCatId != 23) {
                        // For example, catid 5 gives "...catid=5&limit=50", so at most 50 articles
                        // are requested.
                        String categoryUrl = "https://news-portal.example/wp-mobile.php?action=arc_by_catid&catid=" + currentCatId + "&limit=50";
                        AppUtils.log(categoryUrl);
                        showCategoryHeader(position);
                        ArticleFragment newFragment = new ArticleFragment();
                        newFragment.url = categoryUrl;
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Replaces whatever is in content_framecate and tags the new fragment
                        // "mainFragment".
                        transaction.replace(R.id.content_framecate, newFragment, "mainFragment").commit();
                }
            } else {
                loadStatus = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        protected void finishLoading(Void result) {
            super.onPostExecute(result);
            // The dialog closes 300 ms after the task ends. For id 23 it was never shown, and
            // dismiss on a dialog that is not showing does nothing.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 300);
            loadStatus = 0;

        }
    }

    /**
     * The dialog has no title, a transparent window and ignores touches outside it.
     */
    public void createLoadingDialog() {
        loadingDialog = new Dialog(getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.diablog_loading);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Static, so it uses the context and rootView from the latest onCreateView. A "color" of "1"
     * gives black; any other value gives light grey.
     */
    public static void applyBackground() {
        if (AppUtils.getPref(context, "color").equalsIgnoreCase("1")) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Parses the JSON array stored under "savedArc" in the default preferences and returns its
     * length. A missing key gives 0.
     */
    public static int countSavedArcs() {

        int count = 0;
        String savedArcJson = PreferenceManager.getDefaultSharedPreferences(HomeActivity.activity).getString("savedArc", null);

        if (savedArcJson != null) {
            Article[] arcArr = gson.fromJson(savedArcJson, Article[].class);
            for (Article i : arcArr) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Relaunches the app through its launch intent. If that throws, it shows a toast and then ends
     * the process.
     */
    public void restartApp() {
        try {
            startActivity(getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName()));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Tốc độ mạng chậm hoặc đang bảo trì server, xin lỗi vì bất tiện này !", Toast.LENGTH_LONG).show();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
