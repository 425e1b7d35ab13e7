/*
 * Customises the chat page of the IM library by overriding its hooks. When a one-to-one chat opens
 * with a contact accepted by isKuid, it returns a local system tip message once per current user
 * and contact, storing the time in shared preferences so later openings fall through to the
 * default. It also returns a fixed placeholder view for custom messages, and adjusts reply-bar
 * items by id. Item 6003 is hidden when a class lookup shows the short-video activity is missing
 * from the build, and the lookup result is cached in static fields.
 */
package com.obterix.move.openim;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChattingOperationCustom extends IMChattingPageOperateion {

	private static int ITEM_ID_1 = 1;
	private static int ITEM_ID_2 = 2;
	private static int ITEM_ID_3 = 3;

	public ChattingOperationCustom(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isConversationFirstCreated) {
		if (fragment != null && conversation != null) {
		  
			Log.e("===============ywMessageToSendWhenOpenChatting:" + isConversationFirstCreated);

			if (conversation.getConversationType() == YWConversationType.P2P) {
				YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
				String id =  conversationBody.getContact().getUserId();
				if (StyleViewBuilder.isKuid(id) ) {
					SharedPreferences settings = fragment.getActivity().getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
					// Combining the current user id and the contact id means each account sees the
					// tip once per contact.
					String key = "lastAddFacebackTime_" + SessionManage.getUserId() +"_" + id;
					// 首次打开客服会话时插入一条本地提示消息
					if (settings.getLong(key, -1) < 0) {
						String msg = StyleViewBuilder.getFacebackTip();
						YWMessage message = YWMessageChannel.createLocalSystemMessage(msg);
						message.setIsLocal(true);
						SharedPreferences.Editor edControl = settings.edit();
						// Storing a timestamp makes the next read non-negative, so the tip is not
						// inserted again; the default of -1 means never shown.
						edControl.putLong(key, System.currentTimeMillis());
						edControl.commit();
						return message;
					}
 				}
			} else if ((conversation.getConversationBody() instanceof YWTribeConversationBody)) {
				String key = "" + ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
			}else if(conversation.getConversationType() == YWConversationType.SHOP){
			  String aliID = conversation.getConversationId();
			  String userID =  AccountUtils.getShortUserID(aliID);
			}
		}
		// Every case that did not return a tip defers to the superclass default.
		return super.ywMessageToSendWhenOpenChatting(fragment, conversation, isConversationFirstCreated);
	}

	@Override
	public View getCustomMessageView(Fragment fragment,
			YWMessage message) {
		// The same placeholder text is returned whatever the message holds.
		TextView textView = new TextView(fragment.getActivity());
		textView.setText("还没有会话哦，快去找人聊聊吧!");
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		return textView;
	}

	@Override
	public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, 
			YWConversation conversation, List<ReplyBarItem> replyBarItemList) {
		List<ReplyBarItem> customReplyBarItemList = new ArrayList<ReplyBarItem>();

		// Every incoming item is kept in its original order; only the visibility and listener of
		// the matched ids change, and 6001 and 6002 are forced visible with their listener
		// cleared.
		for (ReplyBarItem replyBarItem : replyBarItemList) {

			if (replyBarItem.getItemId() == 6001) {
				replyBarItem.setNeedHide(false);
				replyBarItem.setOnClicklistener(null);
			} else if (replyBarItem.getItemId() == 6002) {
				replyBarItem.setNeedHide(false);
				replyBarItem.setOnClicklistener(null);
			} else if (replyBarItem.getItemId() == 6003) {
				  // Without the short-video class, 6003 is hidden; with it, 6003 is only
				  // explicitly shown in Tribe conversations and otherwise keeps its incoming hide
				  // flag.
				  if(!haveShortVideoLibrary()){
			      replyBarItem.setNeedHide(true);
				  }else {
					  if (conversation.getConversationType() == YWConversationType.Tribe ) {
						  replyBarItem.setNeedHide(false);
					  } 
				  }
			}
			customReplyBarItemList.add(replyBarItem); 
		}

		if (conversation.getConversationType() == YWConversationType.P2P) {// 单聊

		} else if (conversation.getConversationType() == YWConversationType.Tribe) {// 群聊

		}

		return customReplyBarItemList;
	}

 

	public static void sendGeoMessage(YWConversation conversation) {
	}
	  
  /**
   * Static, so the class lookup result is shared across instances and reused after the first
   * check.
   */
  private static boolean haveCheckedShortVideoLibrary;
  private static boolean compiledShortVideoLibrary;
   
	private boolean haveShortVideoLibrary(){
	  if(!haveCheckedShortVideoLibrary){
  	  try{
  	    // Only whether the class exists matters; the returned Class object is not used.
  	    Class<?> videoSetingClass = Class.forName("com.im.IMRecordVideoActivity");
  	    compiledShortVideoLibrary = true; 
  	    haveCheckedShortVideoLibrary = true;
  	  }catch (ClassNotFoundException e) {
    	   // A failed lookup is cached as well, so the lookup is not repeated on later calls.
    	   compiledShortVideoLibrary = false; 
    	   haveCheckedShortVideoLibrary = true;
    	  e.printStackTrace();
         }
	  }
 	 return compiledShortVideoLibrary; 
	}
}
