/*
 * Reads the image URLs from the launching intent and gives the pager an adapter that builds one
 * full-screen ImageView per URL. The gallery opens at the page whose URL equals the "startlink"
 * extra. ViewPager creates and drops pages as the user swipes, so only the pages near the current
 * one hold images, each loaded by Picasso.
 */
package com.garnorio.docbao;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Image gallery of an article: pages through the "imagelist" extra, starting at "startlink".
 */
public class ImageViewActivity extends AppCompatActivity {

    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);
        imageList = getIntent().getStringArrayListExtra("imagelist");
        if (imageList == null) {
            // Without the extra the gallery shows no pages rather than failing on a null list.
            imageList = new ArrayList<String>();
        }
        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        // indexOf returns -1 when the link is missing or not in the list. The pager starts at page
        // 0 anyway, so only a later page needs a move.
        int start = imageList.indexOf(getIntent().getStringExtra("startlink"));
        if (start > 0) {
            pager.setCurrentItem(start);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a key matches only its
            // own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(ImageViewActivity.this).load(imageList.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
