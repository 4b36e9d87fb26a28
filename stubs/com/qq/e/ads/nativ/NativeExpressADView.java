// Stand-in for the 优量汇 (GDT) ad SDK com.qq.e, which can't be had here.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 一条普通模板广告：浅灰底上写着“广告”
 */
public class NativeExpressADView extends FrameLayout {

    /**
     * Unlike the GDT view, this one has no render or destroy method. The placeholder is complete
     * once built.
     */
    NativeExpressADView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText("广告");
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 24, 24, 24);
        text.setBackgroundColor(Color.LTGRAY);
        addView(text);
    }
}
