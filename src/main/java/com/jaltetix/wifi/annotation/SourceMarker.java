package com.jaltetix.wifi.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 源码级标记注解，编译时丢弃
@Retention(RetentionPolicy.SOURCE)
public @interface SourceMarker { }
