/*
 * Wraps SearchHistoryDB for one search type, passing searchType with every insert, delete and
 * query so history calls stay tied to the type chosen at construction. Each database call catches
 * and logs its own exceptions, so callers never see a thrown failure, only a null query result. It
 * also opens SearchInputActivity and turns keyword arrays into SearchData lists for SearchAdapter.
 */
package com.obterix.move.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.util.Log;

import java.util.ArrayList;

/**
 * 搜索管理对象
 * 
 */
public class SearchHelper {
	private SearchHistoryDB histroyDB;
	public static int SEARCH_TYPE_USER = 0;
	public static int SEARCH_TYPE_ROAd = 1;
	public int searchType = SEARCH_TYPE_USER;

	/**
	 * <br>
	 * 创建一个新的实例 SearchHelper.
	 */
	public SearchHelper(int searchType) {
		super();
		this.searchType = searchType;
		histroyDB = new SearchHistoryDB();
	}

	public static void toSearchUI(Activity mActivity, Bundle bundle) {
		if (mActivity != null) {

			Intent intent = new Intent(mActivity, SearchInputActivity.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 刷新一个搜索关键字，如果当前没有该关键字，则会添加该关键字
	 * 
	 * @param keyword
	 *            void
	 */
	public void refreshKeyWord(String keyword) {
		try {
			histroyDB.updateOrInsert(keyword, searchType);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 删除指定搜索关键字
	 * 
	 * @param keyword
	 *            void
	 */
	public void deleteKeyWord(String keyword) {
		try {
			histroyDB.delete(keyword, searchType);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 删除所有指定搜索关键字
	 */
	public void deleteAllKeyWord() {
		try {
			histroyDB.deleteAll(searchType);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 查询历史搜索关键字
	 * 
	 * @param keyword
	 * @return
	 */
	public String[] queryKeywordFromHistory(String keyword) {
		// Stays null when the query throws.
		String array[] = null;
		try {
			array = histroyDB.query(keyword, searchType);
		} catch (Exception e) {
			Log.e(e);
		}
		return array;
	}

	/**
	 * Wraps each keyword with the same type, in order. A null or empty array gives null, not an
	 * empty list.
	 */
	public ArrayList<SearchData> transferKeywords(int type, String keywords[]) {
		ArrayList<SearchData> searchDatas = null;
		if (keywords != null && keywords.length > 0) {

			int size = keywords.length;

			searchDatas = new ArrayList<SearchData>(size);

			for (int i = 0; i < size; i++) {
				searchDatas.add(new SearchData(type, keywords[i]));
			}

		}
		return searchDatas;
	}

	/**
	 * Pads only an empty list. With itemCount 3 and a null or empty list, three blank TYPE_UNKNOWN
	 * rows are returned. A non-empty list comes back unchanged, whatever its size.
	 */
	public ArrayList<SearchData> makeUpSearchDataList(
			ArrayList<SearchData> searchDatas, int itemCount) {
		if (searchDatas == null) {
			searchDatas = new ArrayList<SearchData>();
		}

		if (searchDatas.size() == 0) {
			if (searchDatas.size() >= itemCount) {
				// no action
			} else {
				int n = itemCount - searchDatas.size();
				for (int i = 0; i < n; i++) {
					searchDatas.add(getEmptySearchData());
				}
			}

		}
		return searchDatas;
	}

	private SearchData getEmptySearchData() {
		return new SearchData(SearchData.TYPE_UNKNOWN, "");
	}

	private SearchData getDeleteSearchData() {
		return new SearchData(SearchData.TYPE_DELETE,
				ApplicationInit.baseContext
						.getString(R.string.clear_search_history));
	}

}
