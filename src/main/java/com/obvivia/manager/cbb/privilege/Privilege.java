/*
 * Method annotation kept at runtime so it can be read reflectively; it marks write operations that
 * need a data-ownership check.
 */
package com.obvivia.manager.cbb.privilege;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记该方法执行增删改操作时需要进行数据创建归属检测。
 * 
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Privilege {
	String[] value();
}
