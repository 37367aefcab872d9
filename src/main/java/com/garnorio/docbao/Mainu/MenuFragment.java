/*
 * Inflates the side menu, labels its rows and wires each row to a static HomeActivity action. The
 * saved and history rows only open their lists. The two switch rows first flip a "1"/"0"
 * preference and then call HomeActivity, so the new value is stored before anything reads it. The
 * saved-count TextView is kept in a static field for HomeActivity to write.
 */
package com.garnorio.docbao.Mainu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.HomeActivity;
import com.garnorio.docbao.R;

/**
 * Side menu behind the home screen: saved articles (their count is refreshed by HomeActivity each
 * time the menu opens), history, night mode and list layout.
 */
public class MenuFragment extends Fragment {
    /**
     * Set again each time the view is inflated, so it points at the latest menu view; it is null
     * before the first one.
     */
    public static TextView countView;

    public MenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.side_menu, container, false);
        countView = rootView.findViewById(R.id.menu_saved_count);
        ((TextView) rootView.findViewById(R.id.menu_saved)).setText("Tin đã lưu");
        ((TextView) rootView.findViewById(R.id.menu_history)).setText("Tin đã xem");
        ((TextView) rootView.findViewById(R.id.menu_night)).setText("Chế độ ban đêm");
        ((TextView) rootView.findViewById(R.id.menu_list)).setText("Đổi kiểu danh sách");

        rootView.findViewById(R.id.menu_saved_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.openSaved();
            }
        });
        rootView.findViewById(R.id.menu_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.openHistory();
            }
        });
        rootView.findViewById(R.id.menu_night).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "color" = "1" is night mode everywhere in the app.
                togglePref("color");
                // togglePref has already committed the new value, so both calls read it.
                HomeActivity.applyTheme();
                HomeActivity.resetPager();
            }
        });
        rootView.findViewById(R.id.menu_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "list" = "1" is the first row layout, the one HomeActivity sets on a first start.
                togglePref("list");
                // The pager is rebuilt after the stored layout value has changed.
                HomeActivity.resetPager();
            }
        });
        return rootView;
    }

    /**
     * Any value other than "1", including the "" of a missing key, becomes "1". The first tap on
     * an unset key therefore turns it on, and later taps alternate between "1" and "0".
     */
    private void togglePref(String key) {
        if (AppUtils.getPref(getActivity(), key).equalsIgnoreCase("1")) {
            AppUtils.setPref(getActivity(), key, "0");
        } else {
            AppUtils.setPref(getActivity(), key, "1");
        }
    }
}
