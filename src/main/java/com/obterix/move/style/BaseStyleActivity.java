/*
 * Base activity for style-driven screens that keeps their data in step with login changes and with
 * community broadcasts. It records the session ID when created. On each resume it compares that ID
 * with the current one and, if the session changed or a reload was requested, calls the doReload
 * hook (empty here, for subclasses) and clears the request. A StyleReceiverHelper is registered in
 * onCreate and unregistered in onDestroy. Its callbacks pass each broadcast Bundle to updateData,
 * which edits the form model inside mStyleLayout, and to updateView, which refreshes matching
 * views or closes the screen. Both read the bundle keys "key_type", "key_id", "key_data" and
 * "key_tag".
 */
package com.obterix.move.style;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obterix.move.BaseActivity;
import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.home.AccountFragment;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.form.FormEntity;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.style.view.FormView;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.style.view.StyleListView;
import com.obterix.move.style.view.StyleRidingDynamicFormView;
import com.obterix.move.style.view.StyleView;

/**
 * styleActivity基类
 * 
 *
 */
public class BaseStyleActivity extends BaseActivity {
	/**
	 * 上下文环境
	 */
	private Activity mActivity;
	/**
	 * 是否需要重新加载
	 */
	private boolean reload = false;
	/**
	 * 是否需要重新定位
	 */
	private boolean needToPosition = false;
	/**
	 * 记录session
	 */
	private String mLastSessionId = null;
	/**
	 * style布局
	 */
	protected StyleLayout mStyleLayout;
	/**
	 * 注册广播
	 */
	private StyleReceiverHelper mStyleReceiverHelper;
	/**
	 * 注册广播回调 
	 */
	private StyleReceiverHelper.OnStyleUpdateListener mOnStyleUpdateListener = new StyleReceiverHelper.OnStyleUpdateListener() {
		@Override
		public void onUpdateData(Bundle bundle) throws Exception {
			updateData(mActivity,bundle,mStyleLayout);
		}

		@Override
		public void onUpdateView(Bundle bundle) throws Exception {
			updateView(mActivity,bundle,mStyleLayout);
		}
	};

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		// Set before the receiver is registered, so callbacks pass this activity. Until then the
		// static updaters would return early on null.
		mActivity = this;
		// 注册广播
		mStyleReceiverHelper = new StyleReceiverHelper(this,mOnStyleUpdateListener);
		mStyleReceiverHelper.registerReceiver();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 当前sessionId
		mLastSessionId = SessionManage.getSessionId();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		
	}
	
	/**
	 * 查找控件
	 * @param id
	 */
	@Override
	public View findViewById(int id){
		return super.findViewById(id);
	}
	
	/**
	 * 返回当前activity的根布局
	 */
	public View getRootView(){
		return null;
	}

	/**
	 * activity开始时
	 */
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 如果当前Activity不是爱动态主页面 则在session变化时需要重新加载
	 * 
	 * @return
	 */
	protected final boolean isReload(boolean isChange) {
		// A reload happens when the session changed or setReload asked for one.
		return isChange || reload ;
	}

	/**
	 * These flags are read by the next onResume, and reloadByParams clears both after reloading.
	 */
	public final void setReload(boolean bReload, boolean bToPosition) {
		reload = bReload;
		needToPosition = bToPosition;
	}
	
	/**
	 * 重新加载
	 * @param isSessionChanged
	 * @param isShowLoading 是否显示loading
	 * @param isScrollTop 是顾定位
	 */
	public void doReload(boolean isSessionChanged,boolean isShowLoading,boolean isScrollTop) {
	}

	/**
	 * 如果需要处理activity的返回结果，请重写这个方法，并在里面处理
	 * onActivityResult(int,int,android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * session是否有变化，在登录或者退出操作时，sessionId就会有变化
	 * @return
	 */
	protected final boolean isSessionChanged() {
		// Example: stored "A", current "B" gives true and stores "B"; stored "A", current null
		// gives true and stores null; both null gives false. Because the new ID is stored, a
		// second call returns false until the session changes again.
		boolean bSessionChange = false;
		String newSessionId = SessionManage.getSessionId();
		if (newSessionId != null) {
			if (!newSessionId.equals(mLastSessionId)) {
				bSessionChange = true;
			}
		} else if (mLastSessionId != null){
			bSessionChange = true;
		}
		if (bSessionChange) {
			mLastSessionId = newSessionId;
		}
		return bSessionChange;
	}

	/**
	 * 再次进入activity时，判断是否有变化，如果有变化，则重做数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Computed once, because the call updates the stored ID and a second call would report no
		// change.
		boolean isSessionChanged = isSessionChanged();
		if (isReload(isSessionChanged)) {
			reloadByParams(isSessionChanged);
		}
	}

	/**
	 * 判断是否有变化，如果有变化，则重做数据
	 */
	protected final void reloadByParams(boolean isSessionChanged) {
		// Loading is always shown here; scrolling to top follows the needToPosition flag from
		// setReload.
		doReload(isSessionChanged, true, needToPosition);
		setReload(false, false);
		// Re-read after doReload, so a session change made during the reload is not reported again
		// at the next resume.
		mLastSessionId = SessionManage.getSessionId();
	}

	/**
	 * activity stop时
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * activity destroy时
	 */
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the base teardown, so no callback reaches a
		// destroyed activity.
		if(mStyleReceiverHelper != null){
			mStyleReceiverHelper.unregisterReceiver();
		}
		super.onDestroy();
	}
	
	/**
	 * 更新数据(根据不同类型更新数据)
	 * @param mActivity
	 * @param bundle
	 * @param mStyleLayout
	 */
	public static void updateData(Activity mActivity,Bundle bundle,StyleLayout mStyleLayout) throws Exception{
		if(mActivity == null){
			return;
		}
		if(bundle == null){
			return;
		}
		if(mStyleLayout == null){
			return;
		}
		// A missing type gives -1, which matches no branch, so the loop changes nothing.
		int type = bundle.getInt("key_type", -1);
		StyleFormData data = mStyleLayout.getStyleFormData();
		if(data == null || data.Form == null ||  data.Form.Items == null || data.Form.Items.isEmpty()){
			return;
		}
		// 由于有的布局包含比较复杂，特地遍历所有Item
		int count = data.Form.Items.size();
		for (int i = 0; i < count; i++) {
			StyleForm entity = data.Form.Items.get(i);
			if(entity == null){
				continue;
			}
			if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_DELETE){// 删除数据
				if(entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC){
					// The default "" keeps equals from meeting a null ID.
					String id = bundle.getString("key_id","");
					StyleForm1 styleForm1 = (StyleForm1) entity;
					if(styleForm1.Rows != null && !styleForm1.Rows.isEmpty()){
						int size = styleForm1.Rows.size();
						for (int j = 0; j < size; j++) {
							StyleForm.ItemEntity tempEntity = styleForm1.Rows.get(j);
							if(tempEntity == null || (tempEntity instanceof StyleForm1.DynamicEntity == false)){
								continue;
							}
							StyleForm1.DynamicEntity mDynamicEntity = (StyleForm1.DynamicEntity) tempEntity;
							if(id.equals(mDynamicEntity.RDID)){
								// The first matching row is removed only on a list screen, and
								// removing it before the break avoids index shifts. On a detail
								// screen the whole method returns with the data untouched, and
								// updateView then closes the screen.
								if(mDynamicEntity.IsDetail == false){// 不是详情界面，才直接删除数据
									styleForm1.Rows.remove(j);
									break;
								}else{
									return;
								}
							}
						}
					}
				}
			} else if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_COMMENT_ADD) {// 添加评论
				// Each RIDING_DYNAMIC or COMMENT_LIST item gets the new comment form and its tag
				// through StyleHelper.
				if((entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC || entity.getFormStyle() == NdDataConst.FormStyle.COMMENT_LIST)){
					StyleForm6 mStyleForm6 = (StyleForm6) bundle.getSerializable("key_data");
					String tag = bundle.getString("key_tag"); 
					StyleHelper.addCommentSuccessDate(tag, mStyleForm6,entity);
				}
			}else if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_COMMENT_DELETE){ //删除评论
				if(entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC || entity.getFormStyle() == NdDataConst.FormStyle.COMMENT_LIST){
					// Here "key_data" is a FormEntity, and only its first COMMENT_LIST form is
					// used to delete the comment with "key_id".
					FormEntity form = (FormEntity) bundle.getSerializable("key_data");
					String id = bundle.getString("key_id", "");
					if(form == null || form.Items == null || form.Items.isEmpty() ){
						continue;
					}
					for(StyleForm styleForm : form.Items){
						if(styleForm == null){
							continue;
						}
						if(styleForm.getFormStyle() == NdDataConst.FormStyle.COMMENT_LIST){
							StyleForm6 mStyleForm6 = (StyleForm6) styleForm;
							StyleHelper.deleteComment(id,mStyleForm6,entity);
							break;
						}
					}
				}
			} else if (type == StyleBroadcastReceiver.TYPE_DYNAMIC_UPDATE) {
				// Only one item qualifies: the RIDING_DYNAMIC form at position
				// ReleaseCommunityHelper.guanzhuIndex whose Name equals guanzhuName. If
				// guanzhuIndex is 2, only item 2 can be updated.
				if(!(entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC
						&& i == ReleaseCommunityHelper.guanzhuIndex
						&& ReleaseCommunityHelper.guanzhuName.equals(entity.Name))){
					continue;
				}
				FormEntity form = (FormEntity) bundle.getSerializable("key_data");
				if(form == null || form.Items == null || form.Items.isEmpty() ){
					continue;
				}
				for(StyleForm styleForm : form.Items){
					if(styleForm == null){
						continue;
					}
					// The first RIDING_DYNAMIC form in the broadcast data replaces or merges the
					// community data through StyleHelper.
					if(styleForm.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC){
						StyleForm1 mStyleForm1 = (StyleForm1) styleForm;
						StyleHelper.updateCommunityData(mActivity,mStyleForm1,entity);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 更新主界面视图(根据情况处理)
	 * @param mActivity 上下文环境
	 * @param bundle 数据
	 * @param mStyleLayout style布局
	 */
	public static void updateView(Activity mActivity,Bundle bundle,StyleLayout mStyleLayout) throws Exception{
		if(mActivity == null){
			return;
		}
		if(bundle == null){
			return;
		}
		if(mStyleLayout == null){
			return;
		}
		int type = bundle.getInt("key_type", -1);
		StyleListView mStyleListView = mStyleLayout.getStyleListView();
		if(mStyleListView == null){
			return;
		}
		// 由于有的布局包含比较复杂，特地遍历所有View(formView)
		int count = mStyleListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mStyleListView.getChildAt(i);
			if(child == null || child instanceof StyleView == false){
				continue;
			}
			StyleView styleView = (StyleView) child;
			if(styleView == null){
				continue;
			}
			FormView mFormView = styleView.getFormView();
			if(mFormView == null){
				continue;
			}
			if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_DELETE){// 删除数据（是否详情）
				String id = bundle.getString("key_id","");
				if(mFormView instanceof StyleRidingDynamicFormView){
					StyleRidingDynamicFormView mStyleRidingDynamicFormView = (StyleRidingDynamicFormView) mFormView;
					// On a detail screen the activity is finished when it is a BaseActivity;
					// otherwise the list is refreshed. Both list and non-BaseActivity paths also
					// mark AccountFragment for refresh and stop after the first view that held the
					// item.
					if(mStyleRidingDynamicFormView.hasDeleteItem(id)){
						if(mStyleRidingDynamicFormView.isDetail){// 是详情界面，就关闭详情界面
							if(mActivity instanceof BaseActivity){
								mActivity.finish();
								return;
							}
						}else{// 不是详情界面，直接刷新动态
							mStyleLayout.notifyDataSetChanged(true);
						}
						AccountFragment.needRefresh();
						return;
					}
				}
			} else if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_COMMENT_ADD) {// 添加评论
				StyleForm6 mStyleForm6 = (StyleForm6) bundle.getSerializable("key_data");
				String tag = bundle.getString("key_tag");  
				// updateCommentView returns true once a view has handled the comment, which ends
				// the scan.
				if(StyleHelper.updateCommentView(tag,mStyleForm6,mFormView, false,mStyleLayout)){
					return;
				}
			}else if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_COMMENT_DELETE){ // 删除评论
				FormEntity form = (FormEntity) bundle.getSerializable("key_data");
				String id = bundle.getString("key_id", "");  
				if(form == null || form.Items == null || form.Items.isEmpty() ){
					continue;
				}
				for(StyleForm styleForm : form.Items){
					if(styleForm == null){
						continue;
					}
					if(styleForm.getFormStyle() == NdDataConst.FormStyle.COMMENT_LIST){
						StyleForm6 mStyleForm6 = (StyleForm6) styleForm;
						// The same update with the delete flag set, using the first COMMENT_LIST
						// forms from the broadcast.
						if(StyleHelper.updateCommentView(id,mStyleForm6,mFormView, true,mStyleLayout)){
							return;
						}
					}
				}
			} else if(type == StyleBroadcastReceiver.TYPE_DYNAMIC_UPDATE){ //社区数据重新加载
				if(!(mFormView instanceof StyleRidingDynamicFormView)){
					//只针对 放在首页的社区数据
					continue;
				}
				FormEntity form = (FormEntity) bundle.getSerializable("key_data");
				// The UUID comes from row 0 of the first non-empty RIDING_DYNAMIC form. It stays
				// null when there is none, and is still passed to hasTempItem.
				String uuid= null;
				if(form != null && form.Items != null && !form.Items.isEmpty()){
					for(StyleForm styleForm : form.Items){
						if(styleForm == null){
							continue;
						}
						if(styleForm.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC){
							StyleForm1 mStyleForm1 = (StyleForm1) styleForm;
							if(mStyleForm1 == null || mStyleForm1.Rows == null || mStyleForm1.Rows.isEmpty()){
								continue;
							}
							StyleForm1.DynamicEntity mDynamicEntity = (StyleForm1.DynamicEntity)mStyleForm1.Rows.get(0);
							uuid = mDynamicEntity.UUID;
							break;
						}
					}
				}
				// The first dynamic view holding a temporary item with this UUID triggers a full
				// refresh and ends the scan.
				if(((StyleRidingDynamicFormView)mFormView).hasTempItem(uuid)){
					mStyleLayout.notifyDataSetChanged(true);
					return;
				}
			}
		}
	}
}
