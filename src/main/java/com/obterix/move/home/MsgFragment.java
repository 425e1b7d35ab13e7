package com.obterix.move.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.statistics.PageStatistics;
import com.obterix.move.systembar.SystemBarHelper;

public class MsgFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * tag is set only here, and onResume/onPause report it. Without this call, whatever tag
	 * BaseFragment holds is reported.
	 */
	public void setActivity(HomeActivity activity)
	{
		this.activity = activity;
		this.tag = "MsgFragment";
	}

	public HomeActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@android.support.a.z ViewGroup container,
			@android.support.a.z Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.activity_aaaaaa_test, container, false);
		SystemBarHelper.apply(rootView.findViewById(R.id.top_line));
		// Replaces any activity passed to setActivity with HomeActivity.instance.
		activity = HomeActivity.instance;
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
		PageStatistics.onPageStart(tag);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		PageStatistics.onPageEnd(tag);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
