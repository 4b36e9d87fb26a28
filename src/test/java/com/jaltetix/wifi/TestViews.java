/*
 * Helpers that read screens in tests: texts walks a view tree, row finds a list row by its label,
 * and idle moves the main looper's clock.
 */
package com.jaltetix.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reading screens in tests: texts of views, rows of lists, and the main looper's time. */
public final class TestViews {

    private TestViews() {
    }

    public static void idle(long millis) {
        // Runs the tasks due within millis of looper time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so none of its texts are returned.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Depth-first, so a view's own text comes before its children's.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row of list that shows label. */
    public static View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Needs an exact match with one of the row's visible texts. The first such row wins,
            // and no match fails the test with AssertionError.
            if (texts(list.getChildAt(i)).contains(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }
}
