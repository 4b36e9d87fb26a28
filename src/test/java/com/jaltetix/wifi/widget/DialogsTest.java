/*
 * Shows each of the app's custom dialogs over an about screen and checks their texts. It then
 * drives their buttons, list rows and links. Listeners append to the shared calls list and each
 * test compares the whole list, so the order of the entries is part of what is checked.
 */
package com.jaltetix.wifi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.wifi.PrivacyLinks;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit 4 makes a new instance of the class for each test, so every test gets its own activity
     * and an empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void customAlertDialogBuilderShowsTitleMessageAndThreeButtons() {
        CustomAlertDialog dialog = new CustomAlertDialog.AlertDialogBuilder(activity)
                .setTitle("打开通知提醒").setMessage("随时查看网络变化动态")
                .setPositiveButton("去开启", (d, which) -> calls.add("positive " + which))
                .setNegativeButton("暂不", (d, which) -> calls.add("negative " + which))
                .setNeutralButton("稍后", (d, which) -> calls.add("neutral " + which))
                .setCancelable(false).create();
        dialog.show();
        assertEquals("打开通知提醒", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals("随时查看网络变化动态", text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertEquals("稍后", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // In the expected list, -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE,
        // the which values handed to the listeners. The neutral button is never clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog button clicks reach their listeners through posted messages, so the looper
        // must be idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[positive -1, negative -2]", calls.toString());
        // A builder left at its defaults creates a cancelable dialog, unlike the one above with
        // setCancelable(false).
        assertTrue(shadowOf(new CustomAlertDialog.AlertDialogBuilder(activity).create()).isCancelable());
    }

    @Test
    public void listDialogShowsLabelsAndReportsPositionAndValue() {
        LinkedHashMap<String, Integer> items = new LinkedHashMap<>();
        // The key 移动网络&4G splits at the & into the name and the description shown in its row. A
        // key without an & hides the description, as the WiFi row shows.
        items.put("移动网络&4G", 4);
        items.put("WiFi", 1);
        ListDialog<Integer> dialog = new ListDialog<Integer>(activity)
                .setItems(items, (position, value) -> calls.add(position + "=" + value)).setTitle("选择网络");
        dialog.show();
        assertEquals("选择网络", text(dialog.getWindow().getDecorView(), R.id.tvViewListDialogTitle));
        assertEquals("取消", text(dialog.getWindow().getDecorView(), R.id.tvViewListDialogCancel));
        ListView list = dialog.findViewById(R.id.lvListDialogItems);
        // getView is called straight on the adapter with no convertView, so each row is built
        // fresh without any layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("移动网络", text(first, R.id.listDialogItemTvName));
        assertEquals("4G", text(first, R.id.listDialogItemTvDesc));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("WiFi", text(second, R.id.listDialogItemTvName));
        assertEquals(View.GONE, second.findViewById(R.id.listDialogItemTvDesc).getVisibility());
        // Clicking row 1 reports position 1 and the value 1 mapped to WiFi, then dismisses the
        // dialog.
        list.performItemClick(second, 1, 1);
        assertEquals("[1=1]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyDialogLinksThePrivacyPageAndReportsBothButtons() {
        WebViewDialog dialog = new WebViewDialog.WebViewDialogBuilder<Void>(activity, "home")
                .setTitle("隐私保护").setCancelText("不同意").setConfirmText("同意")
                .setListener(new WebViewDialog.OnDialogButtonListener() {
                    @Override
                    public void onConfirm(WebViewDialog d) {
                        calls.add("confirm");
                    }

                    @Override
                    public void onCancel(WebViewDialog d) {
                        calls.add("cancel");
                    }
                }).create();
        dialog.show();
        TextView content = dialog.findViewById(R.id.tvWebViewDialogContent);
        assertTrue(content.getText().toString().contains("请务必仔细阅读《隐私协议》"));
        // a tap on the plain text before the link clicks the text's parent
        ((View) content.getParent()).setOnClickListener(v -> calls.add("parent"));
        // The event is a lone ACTION_UP at x 1, y 1, which falls on plain text before the link.
        // The movement method passes it on, and the parent's listener adds "parent".
        content.getMovementMethod().onTouchEvent(content, (Spannable) content.getText(),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The first ClickableSpan is the 《隐私协议》 link. Clicking it starts QXWebViewActivity with
        // the privacy title and the PrivacyLinks URL.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(QXWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra(QXWebViewActivity.EXTRA_TITLE_KEY));
        assertEquals(PrivacyLinks.privacyUrl, privacy.getStringExtra(QXWebViewActivity.EXTRA_URL_KEY));
        assertEquals("隐私保护", text(dialog.getWindow().getDecorView(), R.id.tvWebViewDialogTitle));
        // Cancel is clicked before confirm, so after the earlier parent tap the list ends with
        // cancel and then confirm.
        dialog.findViewById(R.id.tvWebViewDialogCancel).performClick();
        dialog.findViewById(R.id.tvWebViewDialogConfirm).performClick();
        assertEquals("[parent, cancel, confirm]", calls.toString());
        // The privacy dialog cannot be cancelled, so the back key or an outside tap does not close
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void emptyViewShowsItsContent() {
        // setContent takes either a String or a string resource id, and both end up in the same
        // TextView.
        QXEmptyView empty = new QXEmptyView(activity);
        empty.setContent("加载中...");
        assertEquals("加载中...", text(empty, R.id.tvEmptyViewContent));
        empty.setContent(R.string.app_name);
        assertEquals(activity.getString(R.string.app_name), text(empty, R.id.tvEmptyViewContent));
    }
}
