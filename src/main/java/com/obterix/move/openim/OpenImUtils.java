package com.obterix.move.openim;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.wxlib.util.SysUtil;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;

import java.util.List;

public class OpenImUtils {
    /**
     * 云旺APP管理平台创建APP之后，平台颁发的APP KEY
     */
    public final static String APP_KEY = "YOUR_APP_KEY";
	/**
	 * 自定义会话的标识
	 */
	public final static String CUSTOM_TYPE = "cutype9999";

    public static YWIMKit mIMKit;
	public static IYWConversationService conversationService;
	public static boolean loginSuccess = false;

    public static String RECIVER_ACTIVITY_FILTER_CLOSE = "com.obterix.move.openim.activity.close";
    /**
     * 初始化相关操作，仅在主进程中初始化sdk
     *
     * @param application
     * @return 是否为TCMS服务进程
     */
    public static boolean init(Application application) {
		// 调用init方法初始化sdk
		SysUtil.setApplication(application);
		boolean result = SysUtil.isTCMSServiceProcess(application.getApplicationContext());
		if (!result && SysUtil.isMainProcess()) {
			YWAPI.init(application, APP_KEY);
			initCustom();
		}
		return result;
	}

	private static void initCustom() {
		// 使用自定义主窗口界面
		AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, ConversationListUICustom.class);
		// 使用自定义主窗口控制器
		AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, ConversationListOperationCustom.class);
		// 使用自定义聊天界面
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustom.class);
		// 使用自定义聊天界面控制器
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustom.class);
		// 使用自定义通知栏
		AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSampleHelper.class);

		AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT,
				YWSDKGlobalConfigSample.class);
	}

	private static void initKit(String userId){
        mIMKit = YWAPI.getIMKitInstance(userId, APP_KEY);
    }

    /**
     * 登录，成功后按bundle中的flag打开对应界面
     *
     * @param ctx      上下文
     * @param userId
     * @param password
     */
    public static void login(final Context ctx, String userId, final String password, final Bundle bundle) {
        loginSuccess = false;
        initKit(userId);
        IYWLoginService loginService = mIMKit.getLoginService();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        /**
         * 调用IM SDK提供的登录方法
         */
        loginService.login(loginParam, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                loginSuccess();
                if (bundle != null) {
                    int flag = bundle.getInt("flag", -1);
					Log.e("====login onSuccess:"+flag);
                    if (flag == 0) {
                        openConversationList(ctx);
                    } else if (flag == 1) {
                        String userId = bundle.getString("userId");
                        getChattingActivityIntent(ctx, userId);
                    } else if (flag == 2) {
                        long tribeId = bundle.getLong("tribeId",0);
                        getTribeChattingActivityIntent(ctx, tribeId, bundle);
                    }
                }
            }

            @Override
            public void onProgress(int arg0) {
            }

            /**
             * 登录失败的时候调用
             */
            @Override
            public void onError(int errCode, String description) {
				Log.e("===errCode:"+errCode+"===description:"+description);
            }
        });
    }
    public static void logOut() {
        /**
         * 第一步获取loginService
         */
        IYWLoginService loginService = mIMKit.getLoginService();
        /**
         * 退出登录
         */
        loginService.logout(new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                Log.e("===登出成功");
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
				Log.e("===errCode:"+errCode+"===description:"+description);
            }
        });
    }
    /**
     * 登陆成功以后调用函数：
     * 1、监听未读消息数变化 {@link OpenImUtils#initConversationServiceAndListener()};
     * 2、创建自定义会话 initCustomConversation();
     * 3、设置消息生命周期监听器，控制消息发送前是否具有发送资格;
     */
    private static void loginSuccess() {
        loginSuccess = true;
        conversationService = mIMKit.getConversationService();
        initConversationServiceAndListener();
        initCustomConversation();
        setMessageLifeCycleListener();
    }
    /**
     *监听器 IYWConversationUnreadChangeListener,未读消息数（无论哪个会话）更新时，会回调该监听器
     */
    private static void initConversationServiceAndListener() {
		conversationService.addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
			@Override
			public void onUnreadChange() {
				// 切到主线程更新UI
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (HomeActivity.mHomePageData != null) {
							HomeActivity.mHomePageData.ImUnReadCount = conversationService.getAllUnreadCount();
						}
						HomeActivity.setMsgCount();
					}
				});
			}
		});
    }
    /**
     * 创建或更新自定义会话
     */
    private static void initCustomConversation() {
        YWCustomConversationUpdateModel updateModel = new YWCustomConversationUpdateModel();
        updateModel.setIdentity(CUSTOM_TYPE);
        updateModel.setContent("");
		conversationService.updateOrCreateCustomConversation(updateModel);
    }

    /**
     * 设置消息在发送之前、发送之后等生存周期内的回调
     */
    private static void setMessageLifeCycleListener() {
		conversationService.setMessageLifeCycleListener(new IYWMessageLifeCycleListener() {

			@Override
			public void onMessageLifeFinishSend(YWMessage arg0, YWMessageType.SendState arg1) {

			}

			/**
			 * 定制消息发送之前的一些处理
			 * @param ywMessage 待发送消息
			 * @return 经过处理之后的消息，null则不发送
			 */
			@Override
			public YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage ywMessage) {
				if (conversation.getConversationType() == YWConversationType.P2P) {
					YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
					String ruid = conversationBody.getContact().getUserId();
					// 未互粉且对方不是K用户时不允许私聊
					if (!BindFollowUtils.checkBind(ruid) && !BindFollowUtils.isKUser(ruid)) {
						ToastHelper.toastView("互粉关注对方后，才能私聊，请先发起互粉请求", Gravity.CENTER, Toast.LENGTH_SHORT);
						ywMessage = null;
					}
				} else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
					long tribeId = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();

				} else if (conversation.getConversationType() == YWConversationType.SHOP) {
					String currentLongIntegerId = AccountUtils.getShortUserID(conversation.getConversationId()); // 获取用户的id
				}
				/**
				 * 返回处理过的ywMessage
				 */
				return ywMessage;
			}
		});
    }

    /**
     * 打开会话列表
     */
    public static void openConversationList(Context ctx) {
        if(loginSuccess) {
            Intent intent = mIMKit.getConversationActivityIntent();
            ctx.startActivity(intent);
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("flag", 0);
            login(ctx, SessionManage.getUserId(), SessionManage.getImp(), bundle);
        }
    }

    /**
     * 获取IM未读消息数
     * @return
     */
    public static int getUnReadCount() {
        try{
            if(conversationService != null) {
                return conversationService.getAllUnreadCount();
            }
        }catch (Exception e){
            Log.e(e);
        }
        return 0;
    }

    public static void  getChattingActivityIntent(Context ctx,String userId){
        try{
            if(loginSuccess) {
                Intent intent = mIMKit.getChattingActivityIntent(userId, APP_KEY);
                ctx.startActivity(intent);
            }else{
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                bundle.putString("userId",userId);
                login(ctx,SessionManage.getUserId(),SessionManage.getImp(),bundle);
            }
        }catch (Exception e){
            Log.e(e);
        }
    }

	/**
	 * 发送系统消息
	 *
	 * @param msg
	 * @param uid
	 */
	public static void sendSysMessage(String msg, String uid) {
		try {
			if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(uid)) {
				YWMessage message = YWMessageChannel.createLocalSystemMessage(msg);
				message.setIsLocal(true);
				YWConversationCreater conversationCreater = conversationService.getConversationCreater();
				YWConversation conversation = conversationCreater.createConversationIfNotExist(uid);
				conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						Log.e("=====onSuccess");
					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String arg1) {
						Log.e("=====onError");
					}
				});
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 发送消息
	 *
	 * @param msg
	 * @param uid
	 */
	public static void sendMessage(String msg, String uid) {
		try {
			if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(uid)) {
				YWMessage message = YWMessageChannel.createTextMessage(msg);
				YWConversationCreater conversationCreater = conversationService.getConversationCreater();
				YWConversation conversation = conversationCreater.createConversationIfNotExist(uid);
				conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						Log.e("=====onSuccess");
					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String arg1) {
						Log.e("=====onError");
					}
				});
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

    public static void topCustomConversation(){
        try {
			conversationService.addConversationListener(new IYWConversationListener() {
				@Override
				public void onItemUpdated() {
					List<YWConversation> mConversationList = conversationService.getConversationList();
					YWConversation mYWConversation;
					int size = mConversationList.size();
					for (int i = 0; i < size; i++) {
						mYWConversation = mConversationList.get(i);
						if (mYWConversation.getConversationType() == YWConversationType.Custom) {
							if (mYWConversation.isTop()) {
								if (i != 0) {
									conversationService.removeTopConversation(mYWConversation);
									conversationService.setTopConversation(mYWConversation);
								}
							} else {
								conversationService.setTopConversation(mYWConversation);
							}
							break;
						}
					}
				}
			});
        }catch (Exception e){
            Log.e(e);
        }
    }

    /**
     * 打开某个群聊界面，未登录时先登录
     *
     * @param tribeId
     */
    public static void getTribeChattingActivityIntent(final Context ctx, final long tribeId, final Bundle bundle){
        try{
            Log.e("====getTribeChattingActivityIntent:"+loginSuccess);
            if(loginSuccess)
            {
                IYWTribeService tribeService = mIMKit.getTribeService();
                tribeService.getTribeFromServer(new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        Intent intent =  mIMKit.getTribeChattingActivityIntent(tribeId);
                        if(bundle != null) {
                            intent.putExtra("bundle", bundle);
                        }
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void onProgress(int arg0) {

                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                    }
                }, tribeId);
            }else {
                Bundle b = new Bundle();
                if(bundle != null){
                    b.putAll(bundle);
                }
                b.putInt("flag", 2);
                b.putLong("tribeId",tribeId);
                login(ctx,SessionManage.getUserId(),SessionManage.getImp(),b);
            }
        }catch (Exception e){
            Log.e(e);
        }
    }

	public static void backToChattingList(Activity mActivity){
		if(mActivity != null) {
			Intent intent = new Intent();
			intent.setAction(OpenImUtils.RECIVER_ACTIVITY_FILTER_CLOSE);
			mActivity.sendBroadcast(intent);
            mActivity.finish();
		}
	}
}
