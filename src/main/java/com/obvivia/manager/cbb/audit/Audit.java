/*
 * Declares a method annotation, kept at run time for reflection, carrying an audit severity
 * (default MINOR), operation, source, target and a user-name index (default 0).
 */
package com.obvivia.manager.cbb.audit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Audit {
	public LogSeverity serverity() default LogSeverity.MINOR;
	public String operation() default "";
	public String source();
	public String target();
	public int userNameIndex() default 0;
}
