/*
 * Builds a centered consent dialog from a custom layout: a fixed introduction text followed by a
 * tappable privacy-policy link. WebViewDialogBuilder stores the title, button labels,
 * cancelability and a button listener. create() inflates the layout, shows or hides each view
 * depending on whether its text is empty, wires both buttons to the listener, and sizes the window
 * to 70% of the screen width. Button taps only call the listener and never dismiss the dialog
 * themselves.
 */
package com.jaltetix.wifi.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaltetix.wifi.PrivacyLinks;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.manager.ActivityStackManager;

public class WebViewDialog extends AlertDialog {

    /**
     * The public constructor always uses the list_dialog_style theme.
     */
    public WebViewDialog(Context context) {
        super(context, R.style.list_dialog_style);
    }

    protected WebViewDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public interface OnDialogButtonListener {
        void onConfirm(WebViewDialog dialog);
        void onCancel(WebViewDialog dialog);
    }

    public static class WebViewDialogBuilder<T> {
        private Context context;
        private TextView titleView, contentView;
        private TextView cancelView, confirmView;

        private String sourceTitle;
        private String cancelText, confirmText, title;
        /**
         * Defaults to false, so back presses and outside taps leave the dialog open unless
         * setCancelable(true) is called.
         */
        private boolean cancelable;
        /**
         * Created on the first create() and reused afterwards. Each later call inflates a new
         * layout and sets it as the dialog's view again.
         */
        private WebViewDialog dialog;
        private OnDialogButtonListener listener;

        public WebViewDialogBuilder(Context context, String sourceTitle) {
            this.context = context;
            this.sourceTitle = sourceTitle;

        }

        public WebViewDialog create() {
            if (dialog == null) {
                dialog = new WebViewDialog(context);
            }

            View view = LayoutInflater.from(context)
                    .inflate(R.layout.view_webview_dialog, null);
            dialog.setView(view);

            titleView = view.findViewById(R.id.tvWebViewDialogTitle);
            contentView = view.findViewById(R.id.tvWebViewDialogContent);
            cancelView = view.findViewById(R.id.tvWebViewDialogCancel);
            confirmView = view.findViewById(R.id.tvWebViewDialogConfirm);

            // A null or empty title hides the title view entirely.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            contentView.setText("感谢您使用智连WiFi管家App！我们非常重视您的个人信息和隐私保护。" +
                    "为了更好地保障您的个人权益，在您使用我们产品前，请务必仔细阅读");

            // The span runs from 0 to length(), so the two trailing spaces are clickable as well.
            // A tap opens the privacy URL in a web page through ActivityStackManager.
            SpannableString privacyText = new SpannableString("《隐私协议》  ");
            //显示《隐私协议》
            privacyText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    ActivityStackManager.openWebViewPage(context, "隐私政策", PrivacyLinks.privacyUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#507DAF"));
                    ds.setUnderlineText(false);
                }
            }, 0, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The link is appended after setText, so the introduction stays plain text. A movement
            // method is needed for ClickableSpan to receive taps; this one also forwards other
            // taps to the parent.
            contentView.append(privacyText);
            //设置可以使用点击事件
            contentView.setMovementMethod(ParentClickMovementMethod.getInstance());


            // An empty label hides that button, and the confirm button below follows the same
            // rule.
            if (!TextUtils.isEmpty(cancelText)) {
                cancelView.setText(cancelText);
                cancelView.setVisibility(View.VISIBLE);
            } else {
                cancelView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(confirmText)) {
                confirmView.setVisibility(View.VISIBLE);
                confirmView.setText(confirmText);
            } else {
                confirmView.setVisibility(View.GONE);
            }


            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time, so setListener still takes effect
                    // if it is called after create(). With no listener, the tap does nothing.
                    if (listener != null) {
                        listener.onCancel(dialog);
                    }
                }
            });


            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onConfirm(dialog);
                    }
                }
            });

            // The window size is set before showing. For a 1080px-wide screen, the width becomes
            // (int)(1080*0.7) = 756px and the height wraps the content.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams layoutParams = window.getAttributes();

                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                //屏幕宽度占70%
                layoutParams.width = (int) (CommonUtils.getScreenWidth(context)*0.7);

                window.setAttributes(layoutParams);

            }

            // A single flag controls both back-press cancelling and cancelling by touching outside
            // the dialog.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            // Returned unshown; the caller is expected to call show().
            return dialog;
        }


        /**
         * An empty or null text hides the cancel button in create().
         */
        public WebViewDialogBuilder<T> setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public WebViewDialogBuilder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public WebViewDialogBuilder<T> setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public WebViewDialogBuilder<T> setListener(OnDialogButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public WebViewDialogBuilder<T> setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
