/*
 * A title bar that inflates its own toolbar layout, shows a page title, and forwards taps on the
 * navigation icon and the close, reload and share buttons to one TitlebarListener. In a
 * BaseActivity the toolbar becomes the support action bar with the up arrow shown. All three
 * buttons start hidden, and setCloseEnable, setShareEnable and setTitlebarReloadImageView show
 * them.
 */
package com.jaltetix.wifi.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;

public class QXWebViewTitlebar extends LinearLayout {

    private String TAG = "QXWebViewTitlebar";

    private View rootView;

    private Toolbar toolbar;

    private TextView titleView;
    private ImageView closeButton, reloadButton, shareButton;

    // 监听器
    private TitlebarListener titleBarListener;

    public QXWebViewTitlebar(Context context) {
        super(context);

        initViews();
    }

    public QXWebViewTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public QXWebViewTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Passing this as the root attaches the inflated layout directly to this LinearLayout.
        rootView = inflater.inflate(R.layout.view_webview_titlebar, this);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbarWebViewTitle);
        titleView = (TextView) rootView.findViewById(R.id.tvWebViewTitle);

        // An empty, not null, title stops setSupportActionBar from filling in the window title, so
        // only titleView shows text.
        toolbar.setTitle("");

        if (getContext() instanceof BaseActivity) {
            AppCompatActivity activity = ((BaseActivity) getContext());
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The listener is read at click time, so it can be set or replaced after construction.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onNavigationClick(v);
                }
            }
        });

        closeButton = (ImageView) rootView.findViewById(R.id.imgWebViewTitleClose);
        reloadButton = (ImageView) rootView.findViewById(R.id.imgWebViewMidReload);
        shareButton = (ImageView) rootView.findViewById(R.id.imgWebViewTitleShare);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onCloseClick(v);
                }
            }
        });
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onReloadClick(v);
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onShareClick(v);
                }
            }
        });

        // Buttons stay hidden until the host turns them on.
        closeButton.setVisibility(GONE);
        reloadButton.setVisibility(GONE);
        shareButton.setVisibility(GONE);
    }

    public void setCloseEnable(boolean closeEnable) {
        if (closeEnable) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public void setShareEnable(boolean shareEnable) {
        if (shareEnable) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
    }

    public void setTitleBarListener(TitlebarListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }

    /**
     * Always shows the reload button. A non-positive id keeps its current image; a positive id
     * replaces it.
     */
    public void setTitlebarReloadImageView(int imageResId) {
        if (reloadButton.getVisibility() != View.VISIBLE) {
            reloadButton.setVisibility(VISIBLE);
        }

        if (imageResId > 0) {
            Drawable drawable = getResources().getDrawable(imageResId);
            reloadButton.setImageDrawable(drawable);
            reloadButton.setVisibility(VISIBLE);
        }
    }

    public void setTitlebarTitle(String title) {
        // Null and empty titles both clear the text.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }

    public void setTitlebarTitle(int titleResId) {
        // A non-positive id clears the title instead of being looked up.
        if (titleResId > 0) {
            setTitlebarTitle(getContext().getResources().getString(titleResId));
        } else {
            setTitlebarTitle("");
        }
    }

    /**
     * Each callback receives the View that was tapped as sender.
     */
    public interface TitlebarListener {
        void onNavigationClick(Object sender);

        void onReloadClick(Object sender);

        void onCloseClick(Object sender);

        void onShareClick(Object sender);
    }
}
