/*
 * Handles "byte" actions by passing the entity to a registered OnReadByteListener when one is set.
 * With no listener, it tries to call the same callback on the current activity by reflection. If
 * that call fails, it opens StyleActivity on the entity's URL instead. Both overloads end in the
 * entity overload with useNdl = false, and the result is always success.
 */
package com.obterix.move.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obterix.move.style.StyleActivity;
import com.obterix.move.util.Log;

import java.lang.reflect.Method;

/**
 * 作用于Byte处理
 */
public class BtyeXAction extends NdAction {

	private OnReadByteListener mReadByteListener;

	@Override
	protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler actionHandler) {
		// Unlike the other actions, this overload does not run the base WebView handling before
		// delegating.
		return shouldUrlLoading(entity, actionHandler, false);
	}

	@Override
	protected int shouldUrlLoading(Entity entity, NdActionHandler actionHandler, boolean useNdl) {
		super.shouldUrlLoading(entity, actionHandler, false);
		
		if (entity != null) {
			if (mReadByteListener != null) {
				mReadByteListener.onByteReading(entity);
			} else {
				try {
					// With no listener set, the handler is looked up by reflection. getMethod
					// throws when no method takes exactly (Entity), and control then lands in
					// the catch below.
					Method rbMethod = OnReadByteListener.class.getMethod("onByteReading", Entity.class);
					if (rbMethod != null) {
						// invoke throws IllegalArgumentException when the activity does not
						// implement OnReadByteListener, which also routes to the fallback below.
						rbMethod.invoke(getActivity(), entity);
					}
				} catch (Exception e) {
					// 回退到默认的宿主页面
					Log.e("$$  invoke default!!!");
					Bundle bundle = new Bundle();
					bundle.putString("code_visit_url", entity.getUrl());
					Intent intent = new Intent(getActivity(), StyleActivity.class);
					intent.putExtras(bundle);
					// FLAG_ACTIVITY_NEW_TASK makes the fallback start StyleActivity in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
			}
		}
		
		return ACTION_RESULT_SECCUSS;
	}

	public void setOnReadByteListener(OnReadByteListener listener) {
		this.mReadByteListener = listener;
	}

	@Override
	public String getActionType() {
		return "byte";
	}

	public interface OnReadByteListener {
		public boolean onByteReading(Entity entity);
	}
}
