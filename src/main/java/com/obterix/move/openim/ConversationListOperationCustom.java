/*
 * Changes how the conversation list reacts to taps and long presses. For a Custom-type
 * conversation, both are reported as handled, so the SDK neither opens a chat nor shows its menu.
 * Every other conversation gets the SDK default.
 */
package com.obterix.move.openim;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;

/**
 * 主窗口控制器定制：自定义会话（消息、互粉入口）的点击由其条目内的按钮处理，
 * 且不弹出取消置顶/删除菜单，保证它一直置顶；其余会话按默认处理
 */
public class ConversationListOperationCustom extends IMConversationListOperation {

	public ConversationListOperationCustom(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 会话条目点击
	 * @return true表示已处理，不再打开聊天界面
	 */
	@Override
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		if (isCustomConversation(conversation)) {
			// 自定义条目内的消息、互粉按钮各自打开对应界面
			return true;
		}
		return super.onItemClick(fragment, conversation);
	}

	/**
	 * 会话条目长按
	 * @return true表示已处理，不再弹出默认菜单
	 */
	@Override
	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		if (isCustomConversation(conversation)) {
			// 自定义会话须一直置顶（见OpenImUtils.topCustomConversation），不可取消置顶或删除
			return true;
		}
		return super.onConversationItemLongClick(fragment, conversation);
	}

	/**
	 * A null conversation counts as not custom, so it falls through to the SDK default.
	 */
	private boolean isCustomConversation(YWConversation conversation) {
		return conversation != null && conversation.getConversationType() == YWConversationType.Custom;
	}
}
