/*
 * Carries the content of a dialog: a title, a message, a cancel flag kept as text, and up to three
 * buttons, each with a title and a url. isCancelable and each button's isEffective turn the raw
 * values into yes/no answers.
 */
package com.jaltetix.wifi.bean.common;

import android.text.TextUtils;

import java.io.Serializable;

public class DialogEntity implements Serializable {

    private String title;
    private String message;
    /**
     * Stored as text and defaults to "1", which makes a freshly built dialog cancelable.
     */
    private String cancelable = "1";
    private ButtonBean negativeButton;
    private ButtonBean neutralButton;
    private ButtonBean positiveButton;

    public String getMessage() {
        return message;
    }

    public ButtonBean getNegativeButton() {
        return negativeButton;
    }

    public ButtonBean getNeutralButton() {
        return neutralButton;
    }

    public ButtonBean getPositiveButton() {
        return positiveButton;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only for "1". Any other text, including null, gives false, because equalsIgnoreCase
     * returns false for null.
     */
    public boolean isCancelable() {
        return "1".equalsIgnoreCase(cancelable);
    }

    public void setCancelable(String cancelable) {
        this.cancelable = cancelable;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeButton(ButtonBean negativeButton) {
        this.negativeButton = negativeButton;
    }

    public void setNeutralButton(ButtonBean neutralButton) {
        this.neutralButton = neutralButton;
    }

    public void setPositiveButton(ButtonBean positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "DialogEntity{" + "title='" + title + '\'' + ", message='" + message + '\'' + ", cancelable='" + cancelable + '\'' + ", negativeButton=" + negativeButton + ", neutralButton=" + neutralButton + ", positiveButton=" + positiveButton + '}';
    }

    /**
     * One dialog button. The url travels with the title, and this class does not act on it.
     */
    public static class ButtonBean implements Serializable {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * A button counts only when its title is non-empty. TextUtils.isEmpty treats null and ""
         * alike, so a button with a url but no title is not effective.
         */
        public boolean isEffective() {
            return !TextUtils.isEmpty(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "ButtonBean{" + "title='" + title + '\'' + ", url='" + url + '\'' + '}';
        }
    }

}
