/*
 * Marks the public JsBridge getters with the key getInfo looks up; runtime retention lets
 * getInfoByKey read it by reflection.
 */
package com.jaltetix.wifi.webview;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@interface JsMethod {

    @NonNull String value();

}
