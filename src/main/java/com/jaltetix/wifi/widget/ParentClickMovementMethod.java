/*
 * Lets a TextView with clickable links also pass non-link taps up to its parent.
 * LinkMovementMethod handles each touch first. When no link consumed an ACTION_UP, the parent
 * ViewGroup's performClick runs, so tapping plain text still clicks the enclosing layout.
 */
package com.jaltetix.wifi.widget;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 让父布局也能点击
 */
public class ParentClickMovementMethod extends LinkMovementMethod {


    private static ParentClickMovementMethod instance;

    /**
     * Created lazily on first call and then shared by every caller.
     */
    public static ParentClickMovementMethod getInstance() {
        if (instance == null) {
            instance = new ParentClickMovementMethod();
        }
        return instance;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result = super.onTouchEvent(widget, buffer, event);
        //如果link没有被执行
        if (!result && event.getAction() == MotionEvent.ACTION_UP){
            ViewParent parent = widget.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }

        return result;
    }
}
