/*
 * Fills the news list from ArticleGroup items, using only the first article of each group, and
 * routes a tap to a video player, another app, or an article reader. getView picks a row layout
 * from the "color" and "list" preferences and the current category title. bindViews fills in the
 * title, a play marker, a source or date line, and a thumbnail. Rows without a thumbnail write a
 * derived image URL, an html body and the displayed source back into the Article. Later binds of
 * that article therefore take the simpler thumbnail path and keep the same image.
 * NewsItemClickListener opens video fragments through HomeActivity's pager fragment manager and
 * article fragments through the adapter's own fragment manager.
 */
package com.garnorio.docbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.arcvideo.ArcVideoFragment2;
import com.garnorio.docbao.arcvideo.ArticleFragment2;
import com.garnorio.docbao.arcvideo.ClickCounter;
import com.garnorio.docbao.model.Article;
import com.garnorio.docbao.model.ArticleGroup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsListAdapter extends ArrayAdapter<ArticleGroup> {
    public boolean nightMode = false;
    private ArrayList<ArticleGroup> items;
    private FragmentManager fragmentManager;
    private Context context;
    public String listMode;

    public NewsListAdapter(Context context, FragmentManager fragmentManager, int resource, ArrayList<ArticleGroup> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ArticleGroup articleGroup = items.get(position);
        // The layout is decided only when a row is inflated, so recycled rows keep their earlier
        // choice. The first layout style is used only when "list" is "1" and the category title
        // differs from the fixed title in the condition; otherwise the second style is used.
        // "color" equal to "1" swaps in the night variants.
        if (convertView == null) {
            listMode =  AppUtils.getPref(context,"list").toString();
            if (AppUtils.getPref(context,"color").equalsIgnoreCase("1")){
               if (listMode.equalsIgnoreCase("1")&&HomeActivity.categoryTitle.getText()!="Tin tổng hợp HD"){
                   view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layoutnight,
                           parent, false);
               }else{
                   view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout2night,
                           parent, false);
               }
            }else{
                if (listMode.equalsIgnoreCase("1")&&HomeActivity.categoryTitle.getText()!="Tin tổng hợp HD"){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout,
                            parent, false);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_layout2,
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
        ImageView imgplay = view.findViewById(R.id.imgplay);
        // An empty group throws here, outside any try block.
        Article article = articleGroup.articles.get(0);
        //view listener
        try{
            View articleRowView = view.findViewById(R.id.parentLeft);
            articleRowView.setOnClickListener(new NewsItemClickListener(article));
            articleRowView = view.findViewById(R.id.parentLeft2);
            articleRowView.setOnClickListener(new NewsItemClickListener(article));
        }catch(Exception e){

        }
        //loading resource
        try {
            if (!TextUtils.isEmpty(article.title)) {
                titleView.setText(Html.fromHtml(article.title));
            } else {
                titleView.setText("");
            }
            // The play marker shows for any non-null videoId, including an empty one, matching the
            // check that the click listener uses.
            if (article.videoId == null) {
                imgplay.setVisibility(View.GONE);
            } else {
                imgplay.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtils.log(e.toString());
        }
        String sourcetext ;
        // When content is present, source is shown even if it is empty or null. The date-based
        // line is built only when both content and source are empty.
        if (!TextUtils.isEmpty(article.content)) {
            sourcetext = article.source;
            sourceView.setText(sourcetext);
        } else {
            if (!TextUtils.isEmpty(article.source)) {
                sourcetext = article.source;
                sourceView.setText(sourcetext);
            } else {
                    long pstTime;
                // If the date fails to parse, the line is left empty.
                try {
                    pstTime = AppUtils.parseTime( article.date);
                    // With category title "Sport", the line reads "Sport - " followed by the
                    // formatted time. With an empty title, only the time is shown.
                    if (HomeActivity.categoryTitle.getText() != "") {
                        sourcetext = HomeActivity.categoryTitle.getText() + " - " + AppUtils.formatTime(pstTime);
                    } else {
                        sourcetext = AppUtils.formatTime(pstTime);
                    }
                    sourceView.setText(sourcetext);
                }catch (Exception e)
                {
                    AppUtils.log(e.toString());
                    sourceView.setText("");
                }
            }
        }
        // A non-null thumbnail, including one written back by an earlier bind, goes straight to
        // the image loader with day or night options.
        if (article.thumbnail != null) {
            try {

                if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
                    HomeActivity.getImageLoader().displayImage(article.thumbnail, thumbView,
                            HomeActivity.getOptionsNight(), HomeActivity.imageListener);
                } else {
                    HomeActivity.getImageLoader().displayImage(article.thumbnail, thumbView,
                            HomeActivity.getOptionsLoading(), HomeActivity.imageListener);
                }

            } catch (Exception e) {

            }
        } else {
            String imgurl = "";
            Matcher matcher;
            // take the first image of the content, else a random placeholder
            Pattern linkPattern = Pattern.compile("src=\"(.*?)\"");
            // a row without content (e.g. the config header article) has no image to take
            matcher = linkPattern.matcher(article.content != null ? article.content : "");
            if (matcher.find()) {
                imgurl = matcher.group(1);
            }else {
                // Each value from 1 to 5 picks one fixed image. Any other value leaves imgurl
                // empty, and that empty string is stored as the thumbnail.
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

            }
            // Storing the thumbnail makes every later bind of this article take the non-null
            // branch above, so the random pick happens once per article.
            article.thumbnail =imgurl;
            // The html body is built only on this first bind. It is built before source is
            // overwritten, so it still carries the original source value.
            article.html = "<h2 style=\"text-align:center;\">" + article.title + "</h2>"
                    + "Nguồn : " + article.source
                    + article.content;
            // A later bind with empty content now finds a non-empty source and shows this same
            // text without parsing the date again.
            article.source = sourceView.getText().toString();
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
     * Picks one of three targets for the tapped article: a video by videoId, another app by
     * packageName, or the article reader by postId.
     */
    class NewsItemClickListener implements View.OnClickListener {
        private Article article;
        public NewsItemClickListener(Article item) {
            this.article = item;
        }
        @Override
        public void onClick(View view) {
            String id = article.videoId;
            AppUtils.log("id:---" + id);
            // A non-null videoId always means video, even when packageName is also set.
            if (id != null) {
                HomeActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.hideProgress();
                        final ArcVideoFragment2 videoFragment = new ArcVideoFragment2();
                        HomeActivity.categoryTitle.setText("");
                        videoFragment.setUrl(id);
                        ArcVideoFragment2.setArticleTitle(article.title);

                        android.support.v4.app.FragmentTransaction transaction = HomeActivity.pagerFragmentManager.beginTransaction();
                        transaction.add(R.id.content_frame, videoFragment, "viewArcFragment").addToBackStack(null).commit();
                    }
                });
            } else {
                if(!TextUtils.isEmpty(article.packageName)){
                        try{
                            // If the app is not installed, or launching it throws, the catch opens
                            // the store details page for the same package name instead.
                            Intent launch = HomeActivity.activity.getPackageManager().getLaunchIntentForPackage(article.packageName);
                            HomeActivity.activity.startActivity(launch);
                        }catch(Exception e){
                            HomeActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + article.packageName)));
                        }
                }
                else{
                     ArticleFragment2 articleFragment = new ArticleFragment2();
                    try{
                        Pattern p = Pattern.compile("Đề Xuất(.*?)");
                        Matcher m = p.matcher(article.source);
                        if(m.find()){
                            // The reader URL carries the article's postId, and the setArticle call
                            // passes the whole Article to the fragment.
                            articleFragment.setUrl("https://reader.example/wp-mobile.php?action=single&post_id="+article.postId);
                        }
                        else{
                            articleFragment.setUrl("https://reader.example/wp-mobile.php?action=single&post_id="+article.postId);
                        }
                    }catch(Exception e){
                        articleFragment.setUrl("https://reader.example/wp-mobile.php?action=single&post_id="+article.postId);
                    }
                    articleFragment.setArticle(article);
                    HomeActivity.categoryTitle.setText("");
                    // This branch commits through the adapter's fragmentManager, not
                    // HomeActivity.pagerFragmentManager. It adds over content_frame with a
                    // back-stack entry, so Back returns to the list.
                    fragmentManager.beginTransaction()
                            .add(R.id.content_frame, articleFragment, "viewArcFragment").addToBackStack(null).commit();
                    // The counter goes up only when the article reader opens, never for videos or
                    // app launches.
                    ClickCounter.count += 1;
                }
            }
        }

    }
}
