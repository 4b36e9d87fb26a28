/*
 * Empty-state view that inflates its image and text children into itself when constructed. Every
 * constructor routes through the three-argument one, so initView always runs. Its setters change
 * only the text.
 */
package com.jaltetix.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.wifi.R;

/**
 * 带有imageView和TextView的layout空视图
 */

public class QXEmptyView extends LinearLayout {
    private ImageView imageView;
    private TextView contentText;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public QXEmptyView(Context context) {
        this(context, null, 0);
    }

    public QXEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QXEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        // The returned view is this, so the lookups find those children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_view, this);
        imageView = view.findViewById(R.id.imgEmptyView);
        contentText = view.findViewById(R.id.tvEmptyViewContent);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * The string is resolved through this view's resources before being set.
     */
    public void setContent(int stringRes) {
        contentText.setText(getResources().getString(stringRes));
    }
}
