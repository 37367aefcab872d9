/*
 * Fills video list rows from ArticleGroup items, using the first article of each group, and opens
 * a tapped video in one of two player fragments. getView picks one of four row layouts from the
 * "color" and "list" preferences. bindViews sets the title, source and thumbnail, and attaches a
 * VideoItemClickListener. Rows without a thumbnail get a random placeholder, which is written back
 * into the Article along with an html body. The click handler shows a progress message and then,
 * based on StartActivity.videoSource, adds a player fragment over content_frame through
 * HomeActivity's pager fragment manager.
 */
package com.garnorio.docbao.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.StartActivity;
import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.arcvideo.YouTubeFragment;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<ArticleGroup> {

    public boolean nightMode = false;
    private ArrayList<ArticleGroup> items;
    private FragmentManager fragmentManager;
    private Context context;
    public String listMode;

    /**
     * Set on every tap to the tapped video's title, before any check on the video id, so it holds
     * the title even when opening fails.
     */
    public static String currentTitle = "";

    public VideoListAdapter(Context context, FragmentManager fragmentManager, int resource, ArrayList<ArticleGroup> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ArticleGroup articleGroup = items.get(position);
        // Layouts are chosen only when a row is inflated, so recycled rows keep the style they
        // were built with after a preference change.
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


    private void bindRow(ArticleGroup articleGroup, View rowView, final int position) {
        bindViews(rowView, articleGroup,position);
    }

    private void bindViews(View view, ArticleGroup articleGroup,final int position) {
        //article info
        TextView titleView = view.findViewById(R.id.titleLeft);
        TextView sourceView = view.findViewById(R.id.sourceLeft);
        ImageView thumbView = view.findViewById(R.id.thumbLeft);

        // An empty group throws here, outside any try block.
        Article video = articleGroup.articles.get(0);
        //view listener
        try{
            View articleRowView = view.findViewById(R.id.parentLeft);
            articleRowView.setOnClickListener(new VideoItemClickListener(video));
            articleRowView = view.findViewById(R.id.parentLeft2);
            articleRowView.setOnClickListener(new VideoItemClickListener(video));
        }catch(Exception e){

        }

        //loading resource
        if (!TextUtils.isEmpty(video.title)) {
            titleView.setText(Html.fromHtml(video.title));
        }
        sourceView.setText(video.source);
        // Unlike the news adapter, this checks for empty as well as null, so an empty thumbnail
        // string also gets a placeholder.
        if (!TextUtils.isEmpty(video.thumbnail)) {
            try {
                if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                    HomeActivity.getImageLoader().displayImage(video.thumbnail, thumbView,
                            HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                } else {
                    HomeActivity.getImageLoader().displayImage(video.thumbnail, thumbView,
                            HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                }
            } catch (Exception e) {
            }
        } else {
            // no thumbnail: pick a random placeholder image
            String imgurl = "";
            // Values 1 to 5 each select one fixed image URL. Any other value leaves imgurl empty.
            int placeholder = AppUtils.randomInt(5,1);
            if(placeholder == 1) {
                imgurl = "https://www.nflfullhd.com/wp-content/themes/watchzaa/images/no-image-landscape.png";
            }
            if(placeholder == 2) {
                imgurl = "http://tutaki.org.nz/wp-content/uploads/2016/04/no-image-available.png";
            }
            if(placeholder == 3) {
                imgurl = "http://thcsvanyen.pgdhadong.edu.vn/uploads/thcsvanyen/noimage.png";
            }
            if(placeholder == 4) {
                imgurl = "http://www.clker.com/cliparts/d/L/P/X/z/i/no-image-icon-md.png";
            }
            if(placeholder == 5) {
                imgurl = "http://saigonporthiepphuoc.com/data/upload/no.png";
            }
            // Writing the placeholder back means later binds of this video take the thumbnail
            // branch and keep the same image.
            video.thumbnail =imgurl;
            // Built from the original source before the line below replaces it with the text shown
            // in the row.
            video.html = "<h2 style=\"text-align:center;\">" + video.title + "</h2>"
                    + "Nguồn : " + video.source
                    + video.content;
            video.source = sourceView.getText().toString();
            try {
                if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                    HomeActivity.getImageLoader().displayImage(imgurl, thumbView,
                            HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                } else {
                    HomeActivity.getImageLoader().displayImage(imgurl, thumbView,
                            HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Keeps the tapped video so the click can read its id, title and thumbnail.
     */
    class VideoItemClickListener implements View.OnClickListener {
        private Article video;
        public VideoItemClickListener(Article item) {
            this.video = item;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onClick(View view) {
            currentTitle = video.title;
            // The progress message is shown before any check. Every path below hides it: the
            // Runnable on success, the short-id branch, and the outer catch.
            HomeActivity.showProgress("Đang tải dữ liệu Videos ! Vui lòng chờ ...");
            try {
                final String id = video.videoId;
                // An id of zero or one character gets the toast. A null videoId throws at length()
                // and reaches the outer catch, which shows the same toast.
                if (id.length() > 1) {

                    // onClick runs on the UI thread, so runOnUiThread executes the Runnable at
                    // once, before onClick returns.
                    HomeActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideProgress();
                            // Errors while building the player end in the same toast as below.
                            try {
                                // A videoSource of "you", ignoring case, selects YouTubeFragment
                                // with the thumbnail and id. Any other value uses
                                // ArcVideoFragment2 with the id as its URL.
                                if (StartActivity.videoSource.equalsIgnoreCase("you")) {

                                    final YouTubeFragment youTubeFragment = new YouTubeFragment();
                                    HomeActivity.categoryTitle.setText("");
                                    youTubeFragment.setThumbnail(video.thumbnail);
                                    youTubeFragment.setVideoId(id);
                                    YouTubeFragment.setTitle(video.title);
                                    android.support.v4.app.FragmentTransaction transaction = HomeActivity.pagerFragmentManager.beginTransaction();
                                    // Both players are added over content_frame under the same
                                    // tag, with a back-stack entry, so Back returns to the list.
                                    transaction.add(R.id.content_frame, youTubeFragment, "viewArcFragment").addToBackStack(null).commit();

                                } else {
                                    final ArcVideoFragment2 videoFragment = new ArcVideoFragment2();
                                    HomeActivity.categoryTitle.setText("");
                                    videoFragment.setUrl(id);
                                    ArcVideoFragment2.setArticleTitle(video.title);
                                    android.support.v4.app.FragmentTransaction transaction = HomeActivity.pagerFragmentManager.beginTransaction();
                                    transaction.add(R.id.content_frame, videoFragment, "viewArcFragment").addToBackStack(null).commit();
                                }
                            } catch (Exception e) {
                                AppUtils.log("loi load videos ---");
                                Toast.makeText(HomeActivity.activity , "Videos hiện đang điều chỉnh, vui lòng quay lại sau !",
                                        Toast.LENGTH_LONG).show();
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
