/*
 * Loads the next page of a tab and merges it into that tab's StyleForm. queryMore skips a tab
 * whose earlier request is still running and resolves the tab's nextHref as a byte action.
 * onReading then deletes the stored file for that request, pulls the page, appends its rows
 * through StyleDataHelper and reports to the Listener. Running requests are kept by tab index in
 * queryMap so clearQuery can cancel them together.
 */
package com.obterix.move.style;

import android.content.ContentValues;
import android.text.TextUtils;

import com.obterix.move.ndaction.BtyeXAction;
import com.obterix.move.ndaction.NdAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.style.form.StyleForm;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

public class StyleMoreObserver {
	/**
	 * Keyed by the tab index as a string; an entry is removed when its pull finishes or fails.
	 */
	private HashMap<String, Future<?>> queryMap = new HashMap<String, Future<?>>();

	public static interface Listener {
		public abstract void onUpdate(StylePagination data);

		public abstract void onError(StylePagination data);
	}

	public static StyleMoreObserver newInstance() {
		return new StyleMoreObserver();
	}
	private StyleMoreObserver(){
		
	}
	private String getKey(int value) {
		return String.valueOf(value);
	}

	/**
	 * pageInfo must be non-null; its tabIndex keys the request, so a second call for the same tab
	 * is ignored while the first is still running.
	 */
	synchronized public void queryMore(final DataPullover mDataPullover, final StylePagination pageInfo, final Listener listener) {
		boolean hasDone = false;
		final String key = getKey(pageInfo.tabIndex);
		// 若当前在下载模块则直接退出
		if (queryMap != null && queryMap.containsKey(key)) {
			Future<?> future = queryMap.get(key);
			// A cancelled future blocks a new request just as an unfinished one does; only a
			// finished, uncancelled one lets a new query start.
			if (future != null && (future.isCancelled() || !future.isDone())) {
				hasDone = true;
			} else {
				hasDone = false;
			}
		}
		if (!hasDone) {
			final String url = pageInfo.nextHref;
			// Asks for page pageIndex + 1, e.g. page 2 after the first, with the tag of the last
			// loaded row.
			final ContentValues values = StyleHelper.getContentValues(pageInfo.pageIndex + 1, pageInfo.pageSize, pageInfo.getTag());
			final NdAction.Entity entity = NdAction.Entity.parse(url);
			// Only a link whose action is "byte" is followed; any other link makes the call do
			// nothing.
			if ((entity != null) && ("byte".equals(entity.getAction()))){
				//这里采用返回后再组装数据
				NdActionExecutor.executeReadByte(url, new BtyeXAction.OnReadByteListener() {
					
					@Override
					public boolean onByteReading(NdAction.Entity entity) {
						onReading(mDataPullover, url, values, pageInfo, listener, key, entity);
						return true;
					}
				});
			}
		}
	}
	
	private void onReading(DataPullover mDataPullover, String url, final ContentValues values, final StylePagination pageInfo, 
			final Listener listener, final String key, NdAction.Entity entity){
		if (mDataPullover != null) {
			
			// The file path comes from the original url and the entity's values, and deleting the
			// file keeps the pull from reusing a result stored there earlier.
			String dataFilePath = mDataPullover.getNdDataPath(DataPullover.Protocol.ACT, url, null, entity.getContentValues(), StyleFormData.class);
			// 先把老数据删除
			if (!TextUtils.isEmpty(dataFilePath)) {
				File dataFile = new File(dataFilePath);
				if (dataFile != null && dataFile.exists() && dataFile.isFile()) {
					dataFile.delete();
				}
			}
			// The request url is rebuilt from the entity's url with the page values added by
			// StyleHelper.
			url = StyleHelper.getUrl(entity.getUrl(),values);
			Future<?> future = mDataPullover.pullNdData(DataPullover.Protocol.ACT, url, StyleFormData.class, null, dataFilePath, new OnPullDataListener<StyleFormData>() {
				@Override
				public void onPulled(StyleFormData ndData, DataPullover.PullFlag flag) {
					if (ndData != null) {
						StyleForm mStyleForm = null;
						if (ndData.Form != null && ndData.Form.Items != null && !ndData.Form.Items.isEmpty()) {
							//每次只返回一条数据
							mStyleForm = ndData.Form.Items.get(0);
						}
						if (pageInfo != null) {
							// nextHref always takes the new page's link and becomes null when no
							// form came back, which makes hasNext false.
							pageInfo.nextHref = mStyleForm != null ? mStyleForm.NextHref : null;
							// 需要更新更多的链接
							if (mStyleForm != null && mStyleForm.Rows != null && !mStyleForm.Rows.isEmpty()) {
								pageInfo.pageIndex++;
								//合并数据到list中
								StyleForm styleForm = pageInfo.styleForm;
								if (styleForm != null) {
									StyleDataHelper.getInstance().append(styleForm, mStyleForm, StyleDataHelper.AppendTo.END);
								}
							} else {
								// An empty page sets recordNum to pages loaded times pageSize,
								// e.g. pageIndex 3 and pageSize 20 give 60.
								pageInfo.recordNum = pageInfo.pageIndex * pageInfo.pageSize;
							}
							if (listener != null) {
								listener.onUpdate(pageInfo);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(pageInfo);
						}
					}
					// Removing the key lets a later queryMore for this tab start again.
					if (queryMap != null && queryMap.containsKey(key)) {
						queryMap.remove(key);
					}
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					if (listener != null) {
						listener.onError(pageInfo);
					}
					if (queryMap != null && queryMap.containsKey(key)) {
						queryMap.remove(key);
					}
				}
			}, true);
			// The future is stored after pullNdData returns; if the callback already ran, this
			// re-adds a finished future, which queryMore treats as done.
			if (queryMap != null) {
				queryMap.put(key, future);
			}
		}
	}

	public void clearQuery() {
		if (queryMap != null && !queryMap.isEmpty()) {
			for (Iterator<Map.Entry<String, Future<?>>> iterator = queryMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Future<?>> entry = iterator.next();
				if (entry != null) {
					Future<?> future = entry.getValue();
					if (future == null) {
						continue;
					}
					// A cancelled future also counts as done, so this skips futures already
					// cancelled; the rest are cancelled with interruption before the map is
					// emptied.
					if (future.isCancelled() && future.isDone()) {
						continue;
					}
					future.cancel(true);
				}
			}
			queryMap.clear();
		}

	}

}
