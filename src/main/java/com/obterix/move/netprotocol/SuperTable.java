/*
 * Runtime-visible annotation for server entity classes carrying a version number that defaults to
 * 1.
 */
package com.obterix.move.netprotocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给服务器返回的实体类打上的标签
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SuperTable {
	int version() default 1;
}
