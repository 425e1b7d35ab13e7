/*
 * Customizes the OpenIM conversation list through hook methods the SDK calls on this
 * IMConversationListUI subclass. It supplies a title bar with a back button and a "消息" label, a
 * text view for an empty list, fixed appearance flags, and a custom row for any conversation whose
 * id ends with OpenImUtils.CUSTOM_TYPE. That row takes its two badge counts from the static
 * HomeActivity.mHomePageData. Clicking either entry hides its badge, sets the matching shared
 * count to "0", calls HomeActivity.setMsgCount and then opens a list activity. The remaining hooks
 * return constants or pass straight to super.
 */
package com.obterix.move.openim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;
import com.obterix.move.R;
import com.obterix.move.account.FollowBothListActivity;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.msg.MsgListActivity;
import com.obterix.move.netprotocol.HomePageData;
import com.obterix.move.util.Log;

/**
 * 主窗口页面定制
 */
 public class ConversationListUICustom extends IMConversationListUI {
	public ConversationListUICustom(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * @param savedInstanceState
	 * @param fragment
	 */
	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
		super.onActivityCreated(savedInstanceState, fragment);
		//将自定义会话置顶
		OpenImUtils.topCustomConversation();
	}

	public void onResume(Fragment fragment) {
		super.onResume(fragment);
	}


	public void onDestroy(Fragment fragment) {

		super.onDestroy(fragment);
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 会话列表初始化完成时调用
	 * @param fragment YWConversationFragment
	 */
	public void onInitFinished(IYWConversationFragment fragment) {
		super.onInitFinished(fragment);
	}


	/**
	 * IMConversationListUI重写的函数<br>
	 * 如果需要修改顶部控件的样式，调用本方法
	 * @param fragment IYWConversationFragment
	 * @return  View 会话列表顶部控件
	 */
	public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
		// createCustomTitle returns null when the fragment has no activity, and only in that case
		// does the SDK's default title get used.
		View view = createCustomTitle(fragment.getActivity());
		if(view == null){
			view = super.getCustomConversationListTitle(fragment,context, inflater);
		}
		return view;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 是否隐藏标题栏，调用本方法
	 */
	public boolean needHideTitleView(Fragment fragment) {
		return false;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 标题栏显示状态调用，调用本方法
	 */
	public void setCustomTitleProgressBar(Fragment fragment, View mCustomTitleView, boolean isVisible) {
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 是否隐藏无网络通知，调用本方法
	 */
	public boolean needHideNullNetWarn(Fragment fragment) {
		return false;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 定制置顶会话的颜色值
	 * @return null使用默认颜色，或color值，如"#e2e1de"
	 */
	public String getCustomTopConversationColor() {
		// Pinned conversations get plain white instead of the default color.
		return"#ffffff";
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * ListView是否可以下拉
	 * @return 是否开启下拉刷新功能
	 */
	public boolean getPullToRefreshEnabled() {
		return true;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 是否开启搜索聊天消息功能
	 * @return False则不显示搜索框
	 */
	public boolean enableSearchConversations(Fragment fragment) {
		return false;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 定制会话列表为空时显示界面，调用本方法
	 * @return  会话列表为空时显示界面
	 */
	public View getCustomEmptyViewInConversationUI(Context context) {
		TextView emptyTv = new TextView(context);
		emptyTv.setText("还没有会话哦，快去找人聊聊吧!");
		emptyTv.setGravity(Gravity.CENTER);
		// The single-argument setTextSize takes scaled pixels (sp), unlike the dip sizes used for
		// the badges below.
		emptyTv.setTextSize(18);
		return emptyTv;
	}
	/**
	 * 设置背景
	 * @return 背景图资源Id
	 */
	public int getCustomBackgroundResId() {
		return 0;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 设置群的默认头像
	 * @return 群的默认图标资源
	 */
	public int getTribeConversationHead(Fragment fragment, YWConversation conversation) {
		return R.drawable.tribe_head;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 定制标题view内容
	 * @return null则使用默认内容
	 */
	public View getCustomConversationTitleView(Fragment fragment, YWConversation conversation, View convertView, TextView defaultView){
		return null;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 定制会话列表标题栏搜索框
	 * @param onClickListener 本方法绑定点击事件需要添加，添加后点击输入框才能进入搜索界面
	 * @return null将使用默认的搜索框
	 */
	public View getCustomSearchView(Fragment fragment, View.OnClickListener onClickListener) {
		return null;
	}


	/**
	 * IMConversationListUI重写的函数<br>
	 * 初始化搜索数据，调用本方法
	 * @return 是否使用默认方式初始化数据
	 */
	public boolean initSearchData(Fragment fragment) {
		return super.initSearchData(fragment);
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 开始搜索时调用
	 * @return 是否使用默认方式搜索
	 */
	public boolean onBeginSearch(Fragment fragment) {
		return super.onBeginSearch(fragment);
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 是否对头像加上圆角框
	 * @return
	 */
	public boolean isNeedRoundRectHead() {
		return true;
	}

	/**
	 * IMConversationListUI重写的函数<br>
	 * 圆角Hea的弧度
	 *@return   大于0才可使用
	 */
	public int getRoundRectRadius() {
		// Radius 66 meets the documented rule that only values greater than 0 take effect.
		return 66;
	}

	public View getCustomView(Context context, YWConversation conversation, View convertView, ViewGroup parent) {

		return super.getCustomView(context, conversation, convertView, parent);
	}



	public int getCustomItemViewTypeCount() {
		// Only one custom view type is declared, and getCustomItemViewType below returns type 0
		// for it.
		return 1;
	}

	public int getCustomItemViewType(YWConversation conversation) {
		// Logs at error level on every call, so it runs once for each row the list binds.
		Log.e("====getConversationType:"+conversation.getConversationType()+"==="+"id:"+conversation.getConversationId());
		// Custom conversations map to type 0, which fits within the count of 1. Every other type
		// keeps the SDK's own view type.
		return conversation.getConversationType() == YWConversationType.Custom ? 0 : super.getCustomItemViewType(conversation);
	}

	public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int viewType, YWContactHeadLoadHelper contactHeadLoadHelper, ViewGroup parent){
		// This matches the conversation id suffix rather than the conversation type. A new layout
		// is inflated on every call, and convertView is not reused for the custom row.
		return  conversation.getConversationId().endsWith(OpenImUtils.CUSTOM_TYPE) ? createCustomView(fragment.getActivity()):super.getCustomItemView(fragment,conversation,convertView,viewType,contactHeadLoadHelper,parent);

	}

	/**
	 * The static home-page data is read once, when the row is built, so the badges show the counts
	 * as they were at inflation time.
	 */
	private View createCustomView(final Activity mActivity){
	    HomePageData mHomePageData = HomeActivity.mHomePageData;
		View layout = View.inflate(mActivity,R.layout.im_item_custom,null);
        // These are final so the click listeners below can capture them and hide the badge they
        // belong to.
        final TextView msgCount = (TextView)layout.findViewById(R.id.msg_count);
        final TextView fansCount = (TextView) layout.findViewById(R.id.fans_count);
        layout.findViewById(R.id.msg_custom_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden and the shared count zeroed before MsgListActivity starts,
                // so HomeActivity.setMsgCount already sees "0".
                cleanDynamicNewNum(msgCount);
                mActivity.startActivity(new Intent(mActivity, MsgListActivity.class));
            }
        });
        layout.findViewById(R.id.fans_custom_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanEachOtherNum(fansCount);
                mActivity.startActivity(new Intent(mActivity, FollowBothListActivity.class));
            }
        });
        // With no home-page data, both badges are hidden rather than left showing the layout's
        // defaults.
        if(mHomePageData != null) {
            setMsgCount(msgCount, mHomePageData.DynamicNewNum);
            setMsgCount(fansCount, mHomePageData.EachOtherNum);
        }else{
            msgCount.setVisibility(View.GONE);
            fansCount.setVisibility(View.GONE);
        }

		return layout;
	}

    /**
     * Parses the count string and sizes the badge by digit count. For example, "7" shows "7" at
     * 13dip, "42" shows "42" at 11dip, and "150" shows "99+" at 8dip. Zero or a negative value
     * hides the badge. If parsing fails (null or a non-number), the exception is only logged and
     * the badge keeps its current visibility.
     */
    private void setMsgCount(TextView countView,String countStr){
        try {
            int count = Integer.parseInt(countStr);
            if (count > 0) {
				if(count < 10){
					countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
                	countView.setText(""+count);
				}else if(count<100){
					countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
					countView.setText("" + count);
				} else {
					countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
                    countView.setText("99+");
                }
				countView.setVisibility(View.VISIBLE);
			}else{
				countView.setVisibility(View.GONE);
			}
        }catch (Exception e){
            Log.e(e);
        }
    }

    /**
     * A null view skips everything, including zeroing DynamicNewNum. The count is stored as the
     * string "0" so that setMsgCount later parses it to 0 and hides the badge.
     */
    private void cleanDynamicNewNum(TextView countView){
        if(countView != null) {
            countView.setVisibility(View.GONE);
            if(HomeActivity.mHomePageData != null) {
                HomeActivity.mHomePageData.DynamicNewNum = "0";
            }
            HomeActivity.setMsgCount();
        }
    }

    /**
     * Same steps as cleanDynamicNewNum, applied to EachOtherNum for the fans entry.
     */
    private void cleanEachOtherNum(TextView countView){
        if(countView != null) {
            countView.setVisibility(View.GONE);
            if(HomeActivity.mHomePageData != null) {
                HomeActivity.mHomePageData.EachOtherNum = "0";
            }
            HomeActivity.setMsgCount();
        }
    }

	/**
	 * The back button finishes the host activity. It returns null only when no activity is given.
	 */
	private View createCustomTitle(final Activity mActivity){
		View layout = null;
		if(mActivity != null){
			layout = View.inflate(mActivity,R.layout.top_common,null);
			layout.findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
			((TextView) layout.findViewById(R.id.name_label)).setText("消息");
		}
		return layout;
	}
}
