/*
 * Lists the articles stored as a JSON array under the "savedArc" preference and opens an article
 * when it is tapped. onCreate creates the static adapter over the static savedArticles, then
 * parses the preference into that list with the Gson instance from DisplayMetricsHolder.
 * countSavedArticles parses the same preference to count entries. The static delete dialog removes
 * the preference and empties the list, and it depends on savedAdapter already existing.
 */
package com.garnorio.docbao.arcvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.garnorio.docbao.model.Article;

import java.util.ArrayList;

public class SavedFragment extends Fragment {
    public static ArrayList<Article> savedArticles = new ArrayList<Article>();
    TextView quickReturnHeader;
    public static SavedArticleAdapter savedAdapter;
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
    public SavedFragment(){}
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        getActivity().setTitle("Tin đã lưu");
        DisplayMetricsHolder.update(getActivity().getApplicationContext(), false);
        savedAdapter = new SavedArticleAdapter(getActivity(), R.layout.firt_activity, savedArticles);
        loadSavedArticles();
    }
    /**
     * A missing preference leaves the list empty without notifying the adapter. Dates are cut at
     * the first '-', so "x-y" becomes "x"; if that fails, for example on a null date, the date is
     * set to "Đề xuất" and the article is still listed.
     */
    private void loadSavedArticles(){
        savedArticles.clear();
        String json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
        if(json != null){
            Article[] saved = DisplayMetricsHolder.getGson().fromJson(json, Article[].class);
            for(Article a:saved){
                try{ a.date = a.date.split("-")[0]; savedArticles.add(a);}
                catch(Exception e){ a.date = "Đề xuất"; savedArticles.add(a);}
            }
            savedAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Parses the whole array just to count it: the count is 0 when the preference is absent, and a
     * parse exception reaches the caller.
     */
    public static int countSavedArticles(){
        int count = 0;
        String json = PreferenceManager.getDefaultSharedPreferences(HomeActivity.activity).getString("savedArc", null);
        if(json != null)
            for(Article a:DisplayMetricsHolder.getGson().fromJson(json, Article[].class)) count++;
        return count;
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
    public static class DeleteClickListener implements DialogInterface.OnClickListener {
        DeleteClickListener(){}
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // putString with null removes the key, so loadSavedArticles and countSavedArticles
            // afterwards find no preference and give an empty list and a count of 0. commit writes
            // synchronously, before the list is cleared.
            PreferenceManager.getDefaultSharedPreferences(HomeActivity.activity).edit().putString("savedArc", null).commit();
            savedArticles.clear();
            savedAdapter.notifyDataSetChanged();
            Toast.makeText(HomeActivity.activity, "Đã xóa tin !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the history screen, the article is added on top of this fragment rather than
     * replacing it, so this list stays in the container underneath and back removes only the
     * article.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArticleFragment2 articleFragment = new ArticleFragment2();
            articleFragment.setUrl(MaterialMenuView.contentBaseUrl+"/get_noi_dung_tin_new?arcid="+savedArticles.get(position).arcId);
            articleFragment.setArticle(savedArticles.get(position));
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, articleFragment, "viewSavedArcFragment")
                    .addToBackStack(null)
                    .commit();
            CategoryGridFragment.selectedCatName = "Tin đã lưu";
        }
    }


}
