package com.jaltetix.wifi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简单地使用注解，然后给它赋值，最后通过反射类
 * 对注解的方法字段进行判断，这就是注解的工作原理。
 */
@Retention(RetentionPolicy.RUNTIME) //运行时注解，存活的时间会一直保持到类运行结束，可以用反射获取这个类的注解信息
@Target({ElementType.METHOD}) // 该注解只能修饰方法
public @interface MethodAlias {

  /**
   * 返回方法的别名
   */
  String value();
}
