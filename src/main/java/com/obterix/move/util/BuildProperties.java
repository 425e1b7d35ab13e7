/*
 * Looks up system properties: the constructor loads build.prop from the system root directory into
 * a Properties table, and getProperty checks that table first, then asks
 * android.os.SystemProperties through reflection. Failures are logged, not thrown.
 */
package com.obterix.move.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 读取系统属性：先读/system/build.prop，文件里没有的再查android.os.SystemProperties
 */
public class BuildProperties {

	private final Properties properties = new Properties();

	private BuildProperties() {
		File file = new File(Environment.getRootDirectory(), "build.prop");
		// Without read permission the table stays empty, and every lookup falls through to
		// SystemProperties.
		if (file.canRead()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.load(in);
			} catch (Exception e) {
				Log.e(e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
		}
	}

	public static BuildProperties newInstance() {
		return new BuildProperties();
	}

	/** 没有该属性时返回null */
	public String getProperty(String name) {
		String value = properties.getProperty(name);
		if (value == null) {
			try {
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				Method get = clazz.getMethod("get", String.class);
				value = (String) get.invoke(null, name);
				// An empty result is treated as missing, so callers only need to test for null.
				if (value != null && value.length() == 0) {
					value = null;
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return value;
	}
}
