/*
 * Shows the app's label and version name under a toolbar whose back arrow closes the screen, and a
 * long press on the version text opens the project test page through ActivityStackManager.
 */
package com.jaltetix.wifi.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.ActivityStackManager;

/**
 * 关于我们:应用名称与版本号,长按版本号进入测试页
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate()");
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        toolbar.setTitle("关于我们");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView nameView = findViewById(R.id.tvAboutName);
        // The name comes from the manifest's application label as resolved by the package manager,
        // not from a string in this class.
        nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView versionView = findViewById(R.id.tvAboutVersion);
        versionView.setText("版本号 V" + QXApplication.getInstance().getVersionName());
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityStackManager.openProjectTestPage(AboutActivity.this);
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }
}
