package com.garnorio.docbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnorio.docbao.basemore.BaseFragment;

/**
 * Hosts the category layout and publishes the host activity and its assets in statics, which are
 * overwritten on each onCreateView and cleared when the fragment of that activity is destroyed.
 */
public class CategoryPageFragment extends BaseFragment {


    View rootView;
    private String fragmentTag = "mainActivity";

    public static Activity hostActivity;
    public static AssetManager appAssets;

    @SuppressLint("ValidFragment")
    public CategoryPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_activity, container, false);
        super.onCreate(savedInstanceState);
        appAssets = getActivity().getAssets();
        hostActivity = getActivity();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hostActivity == getActivity()) {
            hostActivity = null;
            appAssets = null;
        }
    }


}
