/*
 * Shows a full-screen, four-page image guide in a ViewPager whose pages the inner adapter builds
 * on demand, with a start button only on the last page. The canFinish flag, read once from the
 * launching intent, controls two things: whether Back can close the screen, and whether the start
 * button opens the home or login screen before closing. The start button's size and position are
 * fractions of the display height stored in onCreate.
 */
package com.obterix.move.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.login.LoginActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.FontsOverride;

import lexun.android.support.v4.view.PagerAdapter;
import lexun.android.support.v4.view.ViewPager;

public class VersionGuideActivity extends BaseActivity
{
	private ViewPager viewFlow;
	private int count = 4;
	private boolean canFinish;
	public static final String TAG_CAN_FINISH = "can_finish";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title and fullscreen window settings come before super.onCreate and
		// setContentView, because a window feature must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		disableFlingExit();
		// When the extra is absent this is false, so Back is blocked and the start button routes
		// on to another screen.
		canFinish = getIntent().getBooleanExtra(TAG_CAN_FINISH, false);
		setContentView(R.layout.activity_version_guide);
		viewFlow = (ViewPager) findViewById(R.id.guid_view_flow);
		ViewPagerAdapter adapter = new ViewPagerAdapter(this);
		viewFlow.setAdapter(adapter);
		
		// Starts with one page kept on each side of the current page; onResume raises this to
		// count.
		viewFlow.updateOffscreenPageLimit(1);
		viewFlow.setDampingSupport(false);
		// Read here rather than in the adapter, so every page built later sizes its button from
		// the same display height.
		height = getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	protected void onResume() {
		// With count (4) as the limit, the pager keeps all guide pages built around the current
		// one after resume.
		viewFlow.updateOffscreenPageLimit(count);
		super.onResume();
	}

	private void createCircle(FrameLayout flCircle, int position) {
	}

	private int height;

	public class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;

		public ViewPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE tells the pager on any data change that every page is stale,
			// so pages are destroyed and rebuilt rather than reused.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Only View objects are removed, which matches what instantiateItem returns.
			if (object != null) {
				if (object instanceof View) {
					View view = (View) object;
					container.removeView(view);
				}

			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout view = new FrameLayout(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			// The pager asks for positions 0 to count-1 only, so cases 0–3 cover every page; any
			// other position would get an empty frame.
			switch (position) {
			case 0:
				ImageView image = new ImageView(mContext);
				image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.upgrade_0));
				view.addView(image);
				break;
			case 1:
				ImageView image1 = new ImageView(mContext);
				image1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.upgrade_1));
				view.addView(image1);
				break;
			case 2:
				ImageView image2 = new ImageView(mContext);
				image2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.upgrade_2));
				view.addView(image2);
				break;
			case 3:
				ImageView image3 = new ImageView(mContext);
				image3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.upgrade_3));
				view.addView(image3);
				TextView txtStarup = FontsOverride.createTextView(mContext);
				txtStarup.setBackgroundResource(R.drawable.upgrade_start_selector);
				txtStarup.setOnClickListener(startBtnOnClickListener);
				txtStarup.setTextColor(mContext.getResources().getColor(R.color.upgrade_start_text));
				txtStarup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txtStarup.setText("开始酷骑");
				txtStarup.setGravity(Gravity.CENTER);
				LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				// For example, a height of 1280 gives a bottom margin of 136, a button height of
				// 94 and a width of 428 pixels.
				params3.bottomMargin = (int) (0.10625f*height) ;
				params3.height = (int) (0.0734375f*height);
				params3.width = (int) (0.334375f*height);
				view.addView(txtStarup, params3);
				break;
			}
			container.addView(view);
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consuming Back here keeps the guide open until the start button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !canFinish)
		{
			return true;// 阻止按下后退后该页面消失
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}


	private OnClickListener startBtnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When canFinish is true, no new screen is opened and the button only closes the
			// guide, returning to whatever launched it.
			if (!canFinish)
			{
				if(SessionManage.isLogined())
				{
					Intent toHome = new Intent(VersionGuideActivity.this,HomeActivity.class);
					startActivity(toHome);
				}else {
					Intent loginI = new Intent(VersionGuideActivity.this,LoginActivity.class);
					// Passes a flag that LoginActivity reads under the key is_home_page.
					loginI.putExtra("is_home_page", true);
					startActivity(loginI);
				}
			}
			finish();
			
		}
	};
	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so this close uses R.anim.none for both the enter and the exit
		// transition.
		overridePendingTransition(R.anim.none, R.anim.none);
	}
}
