/*
 * Builds the about screen under Robolectric, checks its name and version labels, then long-presses
 * the version label and checks that the activity it starts next is the test page.
 */
package com.jaltetix.wifi.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ui.test.ProjectTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsAppNameAndVersionAndLongPressOpensTestPage() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("智连WiFi管家", ((TextView) activity.findViewById(R.id.tvAboutName)).getText().toString());
        TextView version = activity.findViewById(R.id.tvAboutVersion);
        assertEquals("版本号 V1.0.0", version.getText().toString());
        version.performLongClick();
        // getNextStartedActivity takes the oldest intent the shadow recorded, so the long press
        // must have been the first thing to start an activity.
        assertEquals(ProjectTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
