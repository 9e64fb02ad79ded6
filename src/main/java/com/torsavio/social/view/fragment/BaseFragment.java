/*
 * Base fragment that keeps the host activity in mActivity and gives subclasses short toasts and
 * one tracked progress dialog. mActivity is refreshed in both onCreateView and onViewCreated.
 * toastShow and showProgressDialog rely on it, so they belong after the view has been created.
 */
package com.torsavio.social.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * BaseFragment
 */
public class BaseFragment extends Fragment {
    public Activity mActivity;

    /**
     * ProgressDialog
     */
    public ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*Activity*/
        mActivity = getActivity();
        // Returns Fragment's default view, which is null unless a subclass overrides this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*Activity*/
        mActivity = getActivity();
    }

    /**
     * toastShow
     *
     * @param resid
     */
    public void toastShow(int resid) {
        Toast.makeText(mActivity, resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * toastShow
     *
     * @param toast
     */
    public void toastShow(String toast) {
        Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载对话框
     */
    public ProgressDialog showProgressDialog() {
        // Each call creates a new dialog and overwrites progressDialog, so dismissProgressDialog
        // closes only the most recent one.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Same as the no-argument version, but shows the given message instead of the fixed loading
     * text.
     */
    public ProgressDialog showProgressDialog(CharSequence message) {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 关闭对话框
     */
    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever shown or the last one is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
