/*
 * A plain Fragment whose helpers subclasses call from their load callbacks. It holds no state and
 * looks up the spinner by view id on each call.
 */
package com.garnorio.docbao.basemore;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garnorio.docbao.R;

/**
 * Base of the app's content fragments: short messages as toasts, the load-error message, the
 * list's loading spinner, and logging under the fragment's class name.
 */
public class BaseFragment extends Fragment {

    /** Stops the loading spinner of the fragment's list (its pull-to-refresh layout), if it has one. */
    public void hideProgress() {
        View root = getView();
        // Before onCreateView, or after the view is destroyed, there is nothing to stop.
        if (root == null) {
            return;
        }
        View refresh = root.findViewById(R.id.fragment_main_swipe_refresh_layout);
        // The instanceof check also covers layouts without this id, where findViewById returns
        // null.
        if (refresh instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refresh).setRefreshing(false);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showMessage, but with the long toast duration.
     */
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /** A load could not be started. */
    public void showLoadError() {
        showError(getString(R.string.txtCanNotLoadData));
    }

    public void log(String message) {
        // Tagged by the runtime class, so ArticleFragment logs under "ArticleFragment"; a null
        // message logs as "null".
        Log.d(getClass().getSimpleName(), String.valueOf(message));
    }

    public void logInfo(String message) {
        Log.i(getClass().getSimpleName(), String.valueOf(message));
    }
}
