/*
 * Inflates its own row and binds the title and date of the Article at that position. It colors the
 * row from the night-mode preference on every call. Rows are recycled through convertView, so each
 * call sets every text and color again instead of relying on what the reused row last showed.
 */
package com.garnorio.docbao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.R;
import com.garnorio.docbao.model.Article;

import java.util.List;

/**
 * Rows of the read (HistoryFragment) and saved (SavedFragment) lists: each article's title and
 * date. The layout the callers pass is their own screen layout, so rows use saved_article_row.
 */
public class SavedArticleAdapter extends ArrayAdapter<Article> {
    /**
     * Kept for the preference lookup in getView.
     */
    private Context context;

    public SavedArticleAdapter(Context context, int resource, List<Article> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_article_row, parent, false);
        }
        Article article = getItem(position);
        TextView titleView = view.findViewById(R.id.savedTitle);
        TextView dateView = view.findViewById(R.id.savedDate);
        // Titles may hold HTML entities or tags, so they go through Html.fromHtml; a null title
        // shows as empty instead of failing.
        titleView.setText(article.title == null ? "" : Html.fromHtml(article.title));
        dateView.setText(article.date);
        // The lists turn black in night mode ("color" = "1"), so the text turns white there.
        if (AppUtils.getPref(context, "color").equalsIgnoreCase("1")) {
            titleView.setTextColor(Color.WHITE);
            dateView.setTextColor(Color.LTGRAY);
        } else {
            titleView.setTextColor(Color.BLACK);
            dateView.setTextColor(Color.DKGRAY);
        }
        return view;
    }
}
