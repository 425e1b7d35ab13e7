/*
 * Lazily built singleton that decides once whether test mode is on. Test mode is on only when
 * ConfigureForQA.xml exists in storage and parses to the end of the document without an exception.
 * The parser only walks the events, so its content is never used. ANRcheck forwards to an
 * ANRchecker only in test mode.
 */
package com.obterix.move.test;

import android.util.Xml;

import com.obterix.move.util.Log;
import com.obterix.move.util.storage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public class Test {

	private static Test test;

	private ANRchecker anrChecker = null;

	// whether the test mode is enabled
	private boolean testModeEnable = false;

	private Test() {
	}

	/**
	 * init runs only on the first call. The result is kept in the static field, so later changes
	 * to the file are not seen by this instance.
	 */
	public static Test getTestInstance() {
		if (test != null) {
			return test;
		}
		test = new Test();
		test.init();
		return test;
	}

	private void init() {

		String filePath = StorageUtils.getAbsolutePathIgnoreExist("/ConfigureForQA.xml");
		File file = new File(filePath);
		if (!file.exists()) {
			testModeEnable = false;
			return;
		}
		FileInputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = new FileInputStream(file);
			bis = new BufferedInputStream(is, 80960);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(bis, "UTF-8");
			int eventType;
			eventType = parser.getEventType();
			// Any malformed XML throws here and switches test mode off.
			while (eventType != XmlPullParser.END_DOCUMENT) {// 解析到结束标记
				eventType = parser.next();
			}
		} catch (Exception e) {
			// The finally block still runs after this return and closes both streams.
			testModeEnable = false;
			Log.e(e);
			return;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
		// Reached only after a complete, error-free parse.
		testModeEnable = true;
		return;
	}

	public boolean isTestMode() {
		return testModeEnable;
	}

	/**
	 * Check the ANR . if the main thread has do some thing has cost the user waiting time.
	 * 
	 * @param type check type
	 */
	public void ANRcheck(int type) {
		if (isTestMode()) {
			// Created on the first check in test mode and reused, so its lazily created Handler is
			// kept as well.
			if (anrChecker == null) {
				anrChecker = new ANRchecker();
			}
			anrChecker.checkThread(type);
		}
	}
}
