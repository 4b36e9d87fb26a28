/*
 * Lets the user switch the API host the app talks to, then restarts the app so the change takes
 * effect. onCreate sets up the toolbar, looks up the views and then fills them. Two check boxes
 * offer a test host and a production host. They act as exclusive choices that copy their label
 * into the host field, and the field itself stays editable. Saving passes whatever the field holds
 * to HostManager and, on success, stops any running services and restarts the app after a delay.
 * The field starts from the "host" value in SpManager, falling back to the production address.
 */
package com.jaltetix.wifi.ui.test;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.HostManager;
import com.jaltetix.wifi.manager.ServiceManager;
import com.jaltetix.wifi.manager.SpManager;

public class ProjectTestActivity extends BaseActivity {


    private static final String TAG = "ProjectTestActivity";
    private Toolbar toolbar;
    private CheckBox testCheckBox;
    private CheckBox proCheckBox;
    private EditText hostEditText;
    private Button saveButton;

    /**
     * Both boxes are unchecked before their listeners are attached, so this reset cannot run the
     * copy logic and overwrite the stored host loaded below.
     */
    private void setupContent() {
        testCheckBox.setChecked(false);
        proCheckBox.setChecked(false);
        // The labels double as the host values: the change handlers copy the checked box's
        // getText() into the field, so changing a label here changes what gets saved.
        testCheckBox.setText("http://test-api.example");
        proCheckBox.setText("http://prod-api.example");
        // Clearing first makes the following append act as a replace of the field's whole content.
        if (hostEditText.getText() != null) {
            hostEditText.getText().clear();
        }
        hostEditText.append(SpManager.getInstance().getString("host", "http://prod-api.example"));
        testCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onTestCheckedChanged(isChecked);
            }
        });
        proCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onProCheckedChanged(isChecked);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
    }

    /**
     * The up arrow only finishes this screen; whatever was typed is not saved.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarTest);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        testCheckBox = (CheckBox) findViewById(R.id.testCbTest);
        proCheckBox = (CheckBox) findViewById(R.id.testCbPro);
        hostEditText = (EditText) findViewById(R.id.testEtHost);
        saveButton = (Button) findViewById(R.id.testBtnSave);
    }

    /**
     * Checking this box unchecks the other one, which re-enters that box's handler with isChecked
     * false. That branch does nothing, so the field ends up holding only this box's label.
     * Unchecking a box leaves the field unchanged.
     */
    private void onProCheckedChanged(boolean isChecked) {
        if (isChecked) {
            testCheckBox.setChecked(false);

            if (hostEditText.getText() != null) {
                hostEditText.getText().clear();
            }
            hostEditText.append(proCheckBox.getText());
        }
    }

    /**
     * Same steps as onProCheckedChanged with the two boxes swapped.
     */
    private void onTestCheckedChanged(boolean isChecked) {
        if (isChecked) {
            proCheckBox.setChecked(false);
            if (hostEditText.getText() != null) {
                hostEditText.getText().clear();
            }
            hostEditText.append(testCheckBox.getText());
        }
    }

    /**
     * Blank input is rejected with a toast. The restart is scheduled only when updateHost reports
     * success. The 3000 ms delay matches the three seconds announced in the toast.
     */
    private void onSaveClick() {
        if (hostEditText.getText() == null || TextUtils.isEmpty(hostEditText.getText().toString())) {
            ToastUtils.showToast(this, "输入不能为空");
            return;
        }

        // When updateHost returns false, no toast is shown and the app keeps running with the old
        // host.
        if (HostManager.getInstance().updateHost(hostEditText.getText().toString())) {
            ToastUtils.showToast(this, "重置成功,3秒后重启APP");
            // The Handler is created inside a click callback on the main thread, so the restart
            // runs on the UI thread. It is not tied to this screen, so it still fires if the
            // screen is closed within the 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Services are stopped only when ServiceManager reports them running, and
                    // always before the restart is requested.
                    if (ServiceManager.getInstance().isRunning()) {
                        QXApplication.getInstance().stopServices();
                    }
                    ActivityStackManager.getInstance().restartApp(ProjectTestActivity.this);
                }
            }, 3000);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this request has to stay
        // above that call.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.debug(TAG, "onCreate()");
        setContentView(R.layout.activity_test);
        // initToolbar and findViews must run before setupContent, which dereferences the views
        // they assign.
        initToolbar();
        findViews();
        setupContent();
    }
}
