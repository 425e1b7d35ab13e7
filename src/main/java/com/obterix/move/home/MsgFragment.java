/*
 * A home tab fragment that inflates its layout, adjusts the top line's height, and reports page
 * start and end under its tag. Its view setup, data loading and click handling are empty.
 */
package com.obterix.move.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.AnalyticsHelper;

public class MsgFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * Sets the tag the analytics calls use. The activity field set here is overwritten in
	 * onCreateView.
	 */
	public void setActivity(HomeActivity activity)
	{
		this.activity = activity;
		this.tag = "MsgFragment";
	}

	public HomeActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@android.support.annotation.Nullable ViewGroup container,
			@android.support.annotation.Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.activity_aaaaaa_test, container, false);
		SystemBarHelper.adjustTopHeight(rootView.findViewById(R.id.top_line));
		// Replaces any activity passed to setActivity with HomeActivity.mHomeActivity.
		activity = HomeActivity.mHomeActivity;
		initViews();
		initListeners();
		loadData();
		return rootView;
	}

	private void initViews()
	{
	}

	private void initListeners()
	{
	}

	public void loadData()
	{
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AnalyticsHelper.onPageStart(tag);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the page session opened in onResume under the same tag.
		AnalyticsHelper.onPageEnd(tag);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
