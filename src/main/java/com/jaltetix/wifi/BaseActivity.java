/*
 * Ties every activity to app-wide bookkeeping: onCreate registers it with ActivityStackManager,
 * onDestroy removes it before the framework teardown, and onResume and onPause hand the activity
 * to StatisticsManager and AppLogHelper after the superclass call.
 */
package com.jaltetix.wifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.AppLogHelper;
import com.jaltetix.wifi.manager.StatisticsManager;

/**
 * 页面基类:登记到页面栈,并上报页面统计
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // QXWebViewActivity 在 bundle 里放 is_single_page=false,可同时开多个网页;其余页面默认只留一个
        boolean singlePage = savedInstanceState == null || savedInstanceState.getBoolean("is_single_page", true);
        // A fresh launch has a null savedInstanceState, so singlePage is true unless a restored
        // bundle holds is_single_page=false.
        ActivityStackManager.getInstance().addActivityExclusive(singlePage, this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.getInstance().onPause(this);
        AppLogHelper.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onResume(this);
        AppLogHelper.getInstance().onResume(this);
    }
}
