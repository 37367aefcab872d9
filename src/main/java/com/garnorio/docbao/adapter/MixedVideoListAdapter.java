/*
 * Fills video list rows from ArticleGroup items, using only the first article of each group, and
 * sends a tapped row to a video fragment or to an external URL. getView picks one of four row
 * layouts from the "color" and "list" preferences, then bindViews sets the title, a date line and
 * the thumbnail, and attaches a MixedVideoClickListener. The date format and the click target both
 * depend on the shared ArticleListFragment2.currentSource. Opened fragments are added to
 * HomeActivity's pager fragment manager on top of the list, with a back-stack entry.
 */
package com.garnorio.docbao.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.ArticleListFragment2;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.arcvideo.ArcVideoFragment;
import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.util.ArrayList;

public class MixedVideoListAdapter extends ArrayAdapter<ArticleGroup> {
    public boolean nightMode = false;
    private ArrayList<ArticleGroup> items;
    private FragmentManager fragmentManager;
    private Context context;
    public String listMode;

    public MixedVideoListAdapter(Context context, FragmentManager fragmentManager, int resource, ArrayList<ArticleGroup> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ArticleGroup articleGroup = items.get(position);
        // The layout is chosen only when a new row is inflated. A recycled row keeps the layout it
        // was built with, so a change to either preference affects only rows created after it.
        // "color" equal to "1" selects the night layouts, and "list" equal to "1" selects the
        // first layout style.
        if (convertView == null) {
            listMode =  AppUtils.getPref(context,"list").toString();
            if (AppUtils.getPref(context,"color").equalsIgnoreCase("1")){
                if (listMode.equalsIgnoreCase("1")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layoutnightvideos,
                            parent, false);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout2nightvideos,
                            parent, false);
                }
            }else{
                if (listMode.equalsIgnoreCase("1")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layoutvideos,
                            parent, false);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout2videos,
                            parent, false);
                }
            }
        }
        bindRow(articleGroup, view, position);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * The position argument is passed through but never read by bindViews.
     */
    private void bindRow(ArticleGroup articleGroup, View rowView, final int position) {
        bindViews(rowView, articleGroup,position);
    }


    private void bindViews(View view, ArticleGroup articleGroup,final int position) {
        //article info
        TextView titleView = view.findViewById(R.id.titleLeft);
        TextView sourceView = view.findViewById(R.id.sourceLeft);
        ImageView thumbView = view.findViewById(R.id.thumbLeft);

        // Only the first article of the group is shown. An empty group throws here, outside any
        // try block.
        Article video = articleGroup.articles.get(0);
        //view listener
        try{
            View articleRowView = view.findViewById(R.id.parentLeft);
            articleRowView.setOnClickListener(new MixedVideoClickListener(video));
            articleRowView = view.findViewById(R.id.parentLeft2);
            articleRowView.setOnClickListener(new MixedVideoClickListener(video));
        }catch(Exception e){

        }
        try {
            if (TextUtils.isEmpty(video.title)) {
                titleView.setText("...");
            }else{
                titleView.setText(Html.fromHtml(video.title));
            }
        } catch (Exception e) {
            AppUtils.log(e.toString());
        }

        // shorten the date for the "vn" and "tonghop" sources; on failure strip the time zone instead
        try{
            if (ArticleListFragment2.currentSource.equalsIgnoreCase(
                    "vn")|| ArticleListFragment2.currentSource.equalsIgnoreCase(
                    "tonghop" )){
                // For a date such as "Tue, 05 Mar 2019 10:30:00 +0700", characters 5 to 21 are
                // kept, giving "05 Mar 2019 10:30". The result is written back into the article.
                // On a later bind of the same row, the 17-character string makes substring throw,
                // and the fallback below runs instead.
                video.date= video.date.substring(5, 22);
            }
                sourceView.setText(video.date);
        }catch(Exception e)
        {
            // The fallback runs for dates shorter than 22 characters. It removes the zone text,
            // whole seconds first and then a bare offset, so "10:30:00 +0700" becomes "10:30".
            try{
                if (ArticleListFragment2.currentSource.equalsIgnoreCase(
                        "vn")|| ArticleListFragment2.currentSource.equalsIgnoreCase(
                        "tonghop" )){
                    video.date= video.date.replace(":00 +0700","");
                    video.date= video.date.replace("+0700","");
                }
                sourceView.setText(video.date);
            }catch(Exception f)
            {
                if (video != null) sourceView.setText(video.date);
            }
        }
        try {
            // A null image shows the empty-image picture, as an empty one does.
            if (video.imageUrl != null) {
                // The night preference is read through HomeActivity.activity rather than the
                // adapter's context, and it selects the night display options.
                if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                    HomeActivity.getImageLoader().displayImage(video.imageUrl, thumbView,
                            HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                } else {
                    HomeActivity.getImageLoader().displayImage(video.imageUrl, thumbView,
                            HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                }
            } else {
                HomeActivity.getImageLoader().displayImage(null, thumbView, HomeActivity.getOptionsLoading());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Holds the tapped article so the click can pick its target from the article's url, date and
     * title.
     */
    class MixedVideoClickListener implements View.OnClickListener {
        private Article video;
        public MixedVideoClickListener(Article item) {
            this.video = item;
        }
        @Override
        public void onClick(View view) {
            try {
                final String id = video.url;
                // A url of zero or one character shows the toast instead of opening anything. A
                // null url throws at length() and reaches the same toast through the catch.
                if (id.length() > 1) {

                    // onClick already runs on the UI thread, so runOnUiThread executes the
                    // Runnable immediately. This means exceptions from inside it reach the catch
                    // below.
                    HomeActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideProgress();
                            if (ArticleListFragment2.currentSource.equalsIgnoreCase(
                                    "vn") || ArticleListFragment2.currentSource.equalsIgnoreCase(
                                    "bongda")) {
                                // For the "vn" and "bongda" sources, a date containing "Ads" marks
                                // the row as an ad, which opens its url externally instead of in a
                                // player.
                                if (video.date.contains("Ads")){
                                    HomeActivity.openUrl(video.url);
                                }else{
                                    final ArcVideoFragment videoFragment = new ArcVideoFragment();
                                    HomeActivity.categoryTitle.setText("");
                                    videoFragment.setUrl(id);
                                    android.support.v4.app.FragmentTransaction transaction = HomeActivity.pagerFragmentManager.beginTransaction();
                                    // The fragment is added over the list rather than replacing
                                    // it, and the back-stack entry lets Back return to the list.
                                    transaction.add(R.id.content_frame, videoFragment, "viewArcFragment").addToBackStack(null).commit();
                                }
                            } else {
                                final ArcVideoFragment2 videoFragment = new ArcVideoFragment2();
                                HomeActivity.categoryTitle.setText("");
                                videoFragment.setUrl(id);
                                // The title is passed through Html.fromHtml and then toString, so
                                // any markup in the title becomes plain text.
                                ArcVideoFragment2.setArticleTitle(Html.fromHtml(video.title).toString());
                                android.support.v4.app.FragmentTransaction transaction = HomeActivity.pagerFragmentManager.beginTransaction();
                                transaction.add(R.id.content_frame, videoFragment, "viewArcFragment").addToBackStack(null).commit();
                            }
                        }
                    });
                } else {
                    HomeActivity.hideProgress();
                    Toast.makeText(HomeActivity.activity , "Videos hiện đang điều chỉnh, vui lòng quay lại sau !",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppUtils.log("loi load videos ---");
                HomeActivity.hideProgress();
                Toast.makeText(HomeActivity.activity , "Videos hiện đang điều chỉnh, vui lòng quay lại sau !",
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
