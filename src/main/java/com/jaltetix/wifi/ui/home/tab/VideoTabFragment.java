/*
 * Shows the video tab of the home screen, which holds a title row. It captures the host activity
 * in onAttach, inflates its layout from that activity in onCreateView, then creates a request
 * helper and applies the immersion bar with the title row marked as the title bar. The remaining
 * lifecycle callbacks only log.
 */
package com.jaltetix.wifi.ui.home.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.RequestManager;

public class VideoTabFragment extends BaseFragment {

    private String TAG = "VideoTabFragment";
    private BaseActivity baseActivity = null;

    private RequestManager helper = null;
    private com.gyf.immersionbar.ImmersionBar immersionBar = null;

    private LinearLayout titleLayout = null;

    private void initHelper() {
        helper = new RequestManager();
    }

    private void initImmersionBar() {
        immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        // titleBar(titleLayout) has the library keep the title row clear of the status bar, so
        // titleLayout must already be found; for that reason onCreateView calls initViews before
        // this method.
        immersionBar.titleBar(titleLayout).init();
    }

    private void initViews(View contentView) {
        titleLayout = contentView.findViewById(R.id.llVideoTabTitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug(TAG, "onAttach()");
        // The host must be a BaseActivity; it also supplies the inflater in onCreateView.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView()");
        LayoutInflater layoutInflater = LayoutInflater.from(baseActivity);
        // Inflated with no parent; the fragment manager attaches the returned view.
        View contentView = layoutInflater.inflate(R.layout.fragment_video_tab, null);
        initViews(contentView);
        initHelper();
        initImmersionBar();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(TAG, "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(TAG, "onDetach()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop()");
    }

}
