package com.torsavio.social.view.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * Toolbar set-up shared by the tab screens of MainActivity.
 */
public class ToolbarUtil {

    /**
     * Makes the Toolbar with the given id, looked up in the activity's view tree, the activity's
     * action bar, without its default title (screens show their own title TextView). A fragment
     * calling this from onCreateView has not attached its view yet; when the toolbar is not
     * found, nothing is changed.
     */
    public static void initToolBar(AppCompatActivity activity, int toolbarId) {
        View view = activity.findViewById(toolbarId);
        if (view instanceof Toolbar) {
            activity.setSupportActionBar((Toolbar) view);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Shows the title in the TextView with the given id inside root (the screen's own view).
     */
    public static void setToolBarTitle(AppCompatActivity activity, View root, int titleViewId, String title) {
        TextView titleView = root.findViewById(titleViewId);
        titleView.setText(title);
    }
}
