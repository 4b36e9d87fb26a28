/*
 * Runtime field annotation pairing a required class with a clear-on-logout flag, both readable by
 * reflection; the flag defaults to false.
 */
package com.jaltetix.wifi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于字段的运行时注解
 */
@Retention(RetentionPolicy.RUNTIME) //运行时注解，存活的时间会一直保持到类运行结束，可以用反射获取这个类的注解信息
@Target(ElementType.FIELD) //这个注解允许在FIELD上用
public @interface ClearOnLogoutField {
    Class value();
    boolean isClearOnLogout() default false;
}
