/*
 * Shows a follow-state button with an icon and a label, hidden until a click action is set.
 * setFollowBtn stores the state, the action, the confirm flag, the uid and the callback, then
 * calls changeFollowBtn. That method picks the icon, text and background for the state, shows the
 * button only when onFollowClick is non-empty, and installs the click handler. A click runs
 * onFollowClick through NdActionExecutor.executeDo, after an optional confirm dialog when
 * unfollowing. A successful result's FollowState becomes the new state, is saved with
 * BindFollowUtils, refreshes the visuals, sets HomeActivity.needUpdateAccountCenter and goes to
 * the UpdateFollowState callback.
 */
package com.obterix.move.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.ndaction.DoXAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.NdActionData;
import com.obterix.move.openim.BindFollowUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Utils;
import com.obterix.move.netprotocol.BaseNdData;

public class FollowButton extends LinearLayout {
	/**
	 * 关注
	 */
	private ImageView icon;
	
	private TextView follow;
	
	/**
	 * 关注状态
	 * 0未关注用户    1已关注用户    2双方关注用户 3未登录或取消登录
	 */
	private int hasFollow;
	
	/**
	 * 是否需要取消关注提醒
	 */
	private boolean isNeedToast;
	
	/**
	 * 点击关注时执行的 nd 行为
	 */
	private String onFollowClick;
	
	private String uid;
	
	/**
	 * Optional callback for the outcome of a follow action; it may be null.
	 */
	private UpdateFollowState updateFollowState;
	
	public interface UpdateFollowState{
		public void onSuccess(int followState);
		public void onFail();
	}
	
	public FollowButton(Context context) {
		this(context,null);
	}
	public FollowButton(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public FollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The button starts hidden and stays so until setFollowBtn supplies a non-empty action.
		super.removeAllViews();
		super.setVisibility(View.GONE);
		super.setBackgroundResource(R.drawable.btn_follow_selector);
		super.setGravity(Gravity.CENTER);
		super.setOrientation(LinearLayout.HORIZONTAL);
		
		initData();
		initView();
	}
	private void initData() {
		// State 0, not followed, which matches the unfollow label that initView sets.
		hasFollow = 0;
		isNeedToast = false;
	}
	private void initView() {
		icon = new ImageView(getContext());
		this.addView(icon,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		follow = FontsOverride.createTextView(getContext());
		follow.setText(R.string.unfollow);
		follow.setTextColor(getContext().getResources().getColor(R.color.common_title_color));
		follow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		follow.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams followParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		followParams.leftMargin = Utils.dipDimensionInteger(5);
		this.addView(follow,followParams);
	}
	
	private void changeFollowBtn(){
		if(icon != null && follow != null){
			// States 0 and 3 share the "add" look. A value outside 0 to 3 leaves the icon, text
			// and background unchanged but still sets visibility and the click handler.
			if(hasFollow == 1){//已关注用户
				icon.setBackgroundResource(R.drawable.icon_ok);
				follow.setText(R.string.followed);
				follow.setTextColor(getContext().getResources().getColor(R.color.common_title_color));
				super.setBackgroundResource(R.drawable.btn_follow_has_selector);
			}else if(hasFollow == 0 || hasFollow == 3){//未关注用户
				icon.setBackgroundResource(R.drawable.icon_add);
				follow.setText(R.string.unfollow);
				follow.setTextColor(getContext().getResources().getColor(R.color.common_title_color));
				super.setBackgroundResource(R.drawable.btn_follow_selector);
			}else if(hasFollow == 2){//双方关注用户
				icon.setBackgroundResource(R.drawable.icon_each);
				follow.setText(R.string.follow_eachother);
				follow.setTextColor(getContext().getResources().getColor(R.color.common_title_color));
				super.setBackgroundResource(R.drawable.btn_follow_each_selector);
			}
		}
		
		super.setVisibility(TextUtils.isEmpty(onFollowClick)?View.GONE:View.VISIBLE);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation is asked only when isNeedToast is set and the current state is 1 or
				// 2, so a follow click always runs directly.
				if(isNeedToast){
					if(hasFollow == 1 || hasFollow == 2){
						buildUnFollowDialog();
					}else{
						doFollowClick();
					}
				}else{
					doFollowClick();
				}
			}
		});
	}
	
	/**
	 * Confirm dismisses the dialog and then runs the action; cancel only dismisses it.
	 */
	private void buildUnFollowDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.check_unfollow);
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null){
					dialog.dismiss();
				}
				doFollowClick();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}
	
	private void doFollowClick(){
		// getContext() must be an Activity for this cast. The third argument is "1" when the state
		// is 1 or 2 (currently following) and "0" when it is 0 or 3.
		NdActionExecutor.executeDo((Activity)getContext(), onFollowClick, (hasFollow != 0 && hasFollow != 3)?"1":"0", null, new DoXAction.OnDoListener() {
			@Override
			public void onSuccess(NdActionData ndData) {
				// Success needs non-null data with stateCode equal to BaseNdData.RESULT_SUCCSSED;
				// any other result goes to onFail, which only notifies the callback.
				if(ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED){
					hasFollow = ndData.FollowState;
					//更新到数据库
					BindFollowUtils.insertOrUpdate(uid, ndData.FollowState);
					changeFollowBtn();
					HomeActivity.needUpdateAccountCenter = true;
					if(updateFollowState != null){
						updateFollowState.onSuccess(ndData.FollowState);
					}
				}else{
					onFail(ndData);
				}
			}

			@Override
			public void onFail(NdActionData ndData) {
				if(updateFollowState != null){
					updateFollowState.onFail();
				}
			}
		});
	}
	
	/**
	 * 设置关注按钮
	 * @param hasFollow 关注状态
	 * 					0未关注用户    1已关注用户    2双方关注用户 3未登录或取消登录
	 * @param onFollowClick 点击行为（为空时隐藏关注按钮）
	 * @param isNeedToast 是否需要取消关注提醒
	 * @param uid 用户id
	 * @param updateFollowState 执行DoAction后更新关注状态
	 */
	public void setFollowBtn(int hasFollow,String onFollowClick, boolean isNeedToast,String uid,UpdateFollowState updateFollowState){
		// Every field is stored before changeFollowBtn runs, because that method reads hasFollow
		// and onFollowClick.
		this.hasFollow = hasFollow;
		this.onFollowClick = onFollowClick;
		this.updateFollowState = updateFollowState;
		this.isNeedToast = isNeedToast;
		this.uid = uid;
		changeFollowBtn();
	}
}
