/*
 * Builds a standard dialog from stored settings, then recolors its buttons when it is shown.
 * AlertDialogBuilder collects the title, message, button labels with listeners, cancelability and
 * message gravity. create() copies only the non-empty texts into a new CustomAlertDialog, creates
 * the dialog so its message view exists, and then applies the gravity. show() then sets the
 * positive and neutral button text to one fixed color and the negative one to black.
 */
package com.jaltetix.wifi.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * The buttons are looked up only after super.show(), because the dialog's views are built by
     * then. Each null check stops a missing button from throwing.
     */
    @Override
    public void show() {
        super.show();

        if (getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF5E00"));
        }
        if (getButton(BUTTON_NEUTRAL) != null) {
            getButton(BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FF5E00"));
        }
        if (getButton(BUTTON_NEGATIVE) != null) {
            getButton(BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Fluent builder: every setter returns this. Nothing reaches a dialog until create() is
     * called.
     */
    public static class AlertDialogBuilder {

        private Context context;
        private OnClickListener positiveListener, negativeListener, neutralListener;
        private String title, positiveText, negativeText, neutralText, message;
        /**
         * Left at 0 by the one-argument constructor, which lets the AppCompat dialog fall back to
         * its default alert theme.
         */
        private int themeResId = 0;
        private boolean cancelable = true;
        /**
         * Message alignment used by create() unless a gravity overload of setMessage changes it.
         */
        private int gravity = Gravity.CENTER;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        //创建AlertDialog
        public CustomAlertDialog create() {
            // Each call builds a new dialog instance, so one builder can produce several dialogs
            // with the same settings.
            CustomAlertDialog dialog = new CustomAlertDialog(context, themeResId);

            //标题
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            //设置消息
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
            }

            //确定按钮
            if (!TextUtils.isEmpty(positiveText)) {
                // A null or empty label skips the button entirely, and its stored listener is then
                // ignored. The same holds for the negative and neutral buttons below.
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }

            //否定按钮
            if (!TextUtils.isEmpty(negativeText)) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }

            //中立按钮
            if (!TextUtils.isEmpty(neutralText)) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }

            // Defaults to true, so back presses cancel the dialog unless setCancelable(false) was
            // called.
            dialog.setCancelable(cancelable);
            // The message view exists once the dialog is created, so its gravity is set after that.
            dialog.create();
            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(gravity);

            // The dialog is created but not shown. The caller's show() is what applies the button
            // colors.
            return dialog;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        /**
         * The text is resolved from the resource at call time through the builder's context.
         * Gravity keeps its previous value, or CENTER by default.
         */
        public AlertDialogBuilder setMessage(int stringRes) {
            this.message = (String) context.getText(stringRes);
            return this;
        }

        /**
         * The gravity is stored here and only applied to the message TextView inside create().
         */
        public AlertDialogBuilder setMessage(int stringRes, int gravity) {
            this.message = (String) context.getText(stringRes);
            this.gravity = gravity;
            return this;
        }

        public AlertDialogBuilder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public AlertDialogBuilder setMessage(String msg, int gravity) {
            this.message = msg;
            this.gravity = gravity;
            return this;
        }

        /**
         * Setting a negative button again replaces both the label and the listener. Its text is
         * drawn black by show().
         */
        public AlertDialogBuilder setNegativeButton(int stringRes, OnClickListener listener) {
            this.negativeText = (String) context.getText(stringRes);
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int stringRes, OnClickListener listener) {
            this.neutralText = (String) context.getText(stringRes);
            this.neutralListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(String text, OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int stringRes, OnClickListener listener) {
            this.positiveText = (String) context.getText(stringRes);
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Title only; an empty or null title leaves the dialog without one.
         */
        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
