/*
 * Base for the home fragments: on resume and pause it reports page start and end to
 * AnalyticsHelper under PAGE_NAME, which subclasses overwrite.
 */
package com.obterix.move.home;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obterix.move.umeng.AnalyticsHelper;

public class BaseFragment extends Fragment {
	protected String PAGE_NAME = "BaseFragment";
	protected View contentView;
	protected View rootView;
	protected String tag = "BaseFragment";

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.onPageStart(PAGE_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.onPageEnd(PAGE_NAME);
	}

}
