/*
 * Lists the articles that ArticleCache returns as saved, under the title "Tin đã đọc", and opens
 * an article when it is tapped. onCreate builds the static adapter over the static savedArticles
 * and fills that list from the cache. The fragment lifecycle calls onCreate before onCreateView,
 * so the adapter exists when the list view receives it. The static confirmDeleteAll dialog clears
 * both the cache and the list, and it depends on onCreate having already created savedAdapter.
 */
package com.garnorio.docbao.arcvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuView;
import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.CategoryGridFragment;
import com.garnorio.docbao.util.DisplayMetricsHolder;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;
import com.garnorio.docbao.adapter.SavedArticleAdapter;
import com.garnorio.docbao.cache.ArticleCache;
import com.garnorio.docbao.model.Article;

import java.util.ArrayList;

public class HistoryFragment extends Fragment{
    /**
     * Static so the static dialog listeners can empty it and then notify savedAdapter.
     */
    public static ArrayList<Article> savedArticles = new ArrayList<Article>();
    public static SavedArticleAdapter savedAdapter;
    static TextView quickReturnHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.baichitiet, container, false);

        quickReturnHeader = mainView.findViewById(R.id.quick_return_header_tv);
        quickReturnHeader.setVisibility(View.GONE);

        ListView lstSaved = mainView.findViewById(R.id.listArticles);
        lstSaved.setAdapter(savedAdapter);

        lstSaved.setOnItemClickListener(new ItemClickListener());
        if (AppUtils.getPref(HomeActivity.activity, "color").equalsIgnoreCase("1")) {
            lstSaved.setBackgroundColor(Color.BLACK);
        } else
            lstSaved.setBackgroundColor(Color.WHITE);
        return mainView;
    }
    public HistoryFragment(){}
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        getActivity().setTitle("Tin đã đọc");
        DisplayMetricsHolder.update(getActivity().getApplicationContext(), false);
        savedAdapter = new SavedArticleAdapter(getActivity(), R.layout.baichitiet, savedArticles);
        loadSavedArticles();
    }
    /**
     * Rebuilds savedArticles from the cache, cutting each date at its first '-', so "x-y" becomes
     * "x"; a null date becomes empty. Any other failure is swallowed, leaving whatever was added
     * before it.
     */
    private void loadSavedArticles(){
        try{
            savedArticles.clear();
            ArrayList<Article> articleList= ArticleCache.getInstance().getSavedArticles();
            for(Article article : articleList){
                try{ article.date = article.date.split("-")[0]; }
                catch(Exception e){ article.date = "";}
                savedArticles.add(article);
            }
            savedAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }
    /**
     * Static so it can be called without a fragment instance; the dialog is built on
     * HomeActivity.activity, and its positive button runs DeleteClickListener.
     */
    public static void confirmDeleteAll(){
        AlertDialog alertDialog = (new AlertDialog.Builder(HomeActivity.activity)).create();
        alertDialog.setMessage("Bạn có thật sự muốn xóa ?");
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Có", new DeleteClickListener());
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Không", new CancelClickListener());
        alertDialog.show();
    }
    public static class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener(){}
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    /**
     * Clears the cache before the in-memory list, so the screen also comes up empty when it is
     * opened again.
     */
    static class DeleteClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ArticleCache.getInstance().clearSavedArticles();
            savedArticles.clear();
            savedAdapter.notifyDataSetChanged();
            Toast.makeText(HomeActivity.activity, "Đã xóa tin !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the tapped article in ArticleFragment2, replacing the content frame and adding the
     * change to the back stack so back returns here; position indexes savedArticles directly.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArticleFragment2 articleFragment = new ArticleFragment2();
            articleFragment.setUrl(MaterialMenuView.contentBaseUrl+"/get_noi_dung_tin_new?arcid="+savedArticles.get(position).arcId);
            articleFragment.setArticle(savedArticles.get(position));
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, articleFragment, "viewSavedArcFragment")
                    .addToBackStack(null)
                    .commit();
            CategoryGridFragment.selectedCatName = "Tin đã đọc";
        }
    }
}
