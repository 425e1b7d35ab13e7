/*
 * Sorts a file into one of three FileFilterTypes using name lists given at construction, checked
 * in a fixed order where the first hit wins. A missing file, a readme_v*.txt or an exact no-need
 * name gives NoNeed. An exact no-display name gives NoDisplayButInclude, and a directory or a file
 * with a listed ending gives NeedDisplay. Anything else gives NoNeed.
 */
package com.obterix.move.util;

import java.io.File;

public class FileFilter {

	// 不需要的文件列表
	private String[] _NoNeedArray = null;
	// 不显示在列表，但是需要导出的
	private String[] _NoDisplayButIncludeArray = null;
	// 显示文件的扩展名
	private String[] _tagArrays = null;

	public FileFilter(String[] noNeedArray, String[] noDisplayButIncludeArray,
			String[] tagArrays) {
		this._NoNeedArray = noNeedArray;
		this._NoDisplayButIncludeArray = noDisplayButIncludeArray;
		this._tagArrays = tagArrays;
	}

	public static enum FileFilterTypes {

		NoNeed, // 不需要的
		NeedDisplay, // 需要在界面显示
		NoDisplayButInclude; // 不在界面显示，但是需要导出
	}

	public FileFilterTypes filter(File file) {
		FileFilterTypes typeResult = FileFilterTypes.NoNeed;
		if (file == null || !file.exists())
			return typeResult;

		String mName = file.getName();
		String mNameLower = mName.toLowerCase();

		// Both the readme_v*.txt test and the name list run only when this list is non-empty;
		// otherwise such a readme falls through to the later checks.
		if (_NoNeedArray != null && _NoNeedArray.length > 0) {
			// 版本简介
			if (mNameLower.startsWith("readme_v") && mNameLower.endsWith(".txt")) {
				typeResult = FileFilterTypes.NoNeed;// 不需要的
				return typeResult;
			}

			for (int i = 0; i < _NoNeedArray.length; i++) {
				if (mName.equalsIgnoreCase(_NoNeedArray[i])) {
					// 不需要的文件列表
					typeResult = FileFilterTypes.NoNeed;// 不需要的
					return typeResult;
				}
			}

		}

		if (_NoDisplayButIncludeArray != null
				&& _NoDisplayButIncludeArray.length > 0) {
			for (int i = 0; i < _NoDisplayButIncludeArray.length; i++) {
				if (mName.equalsIgnoreCase(_NoDisplayButIncludeArray[i])) {
					// 不显示但需要导出的文件列表
					typeResult = FileFilterTypes.NoDisplayButInclude;// 不在界面显示，但是需要导出
					return typeResult;
				}
			}
		}

		// 判断是不是文件夹
		if (file.isDirectory()) {
			typeResult = FileFilterTypes.NeedDisplay;// 需要在界面显示
			return typeResult;
		} else {
			if (_tagArrays != null && _tagArrays.length > 0) {

				for (String tagItem : _tagArrays) {
					// Only the file name is lower-cased, so endings must be given in lower case:
					// ".jpg" matches "A.JPG", but ".JPG" never matches.
					if (mNameLower.endsWith(tagItem)) {
						typeResult = FileFilterTypes.NeedDisplay;
						return typeResult;
					}
				}
				return typeResult;

			}
		}

		return typeResult;
	}
}
