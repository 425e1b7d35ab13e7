/*
 * Settings screen for a single chat, either a one-to-one conversation or a tribe, chosen by the
 * PARAMS_IS_TRIBE extra. initData reads the intent extras and sets up the matching SDK services.
 * initView then shows only the matching panel and sends all its clicks to one listener. The
 * one-to-one branch toggles the contact's message receive flag and clears the conversation. The
 * tribe branch loads members locally and then from the server, registers a change listener that
 * onDestroy removes, and lets the user pick one of three receive modes, clear messages, open the
 * member list, or leave or disband the tribe. Most view changes made from SDK callbacks are posted
 * to a main-looper Handler.
 */
package com.obterix.move.openim;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ChattingSettingActivity extends BaseActivity {
    /**
     * Intent extra keys. A tribe screen needs PARAMS_IS_TRIBE with PARAMS_TRIBE_ID and optionally
     * PARAMS_TRIBE_TITLE; a one-to-one screen needs PARAMS_UID.
     */
    public static final String PARAMS_IS_TRIBE = "params_is_tribe";
    public static final String PARAMS_TRIBE_ID = "params_tribe_id";
    public static final String PARAMS_TRIBE_TITLE = "params_tribe_title";
    public static final String PARAMS_UID = "params_uid";

    private boolean isTribe;
    private long tribeId;
    private String tribeTitle;
    private String uid;

    private IYWContact contact;
    private YWContactManager contactManager;
    private YWConversation conversation;

    /**
     * Receive flag for the one-to-one contact. The push switch shows as selected for any value
     * except 1, so the default 2 shows it selected until the contact manager reports otherwise.
     */
    private int msgRecFlag = 2;
    /**
     * Tribe receive mode, with the meanings given in setMsgRecType: 2 receive and alert, 1 receive
     * without alert, 0 do not receive. It starts at 0, so until a tribe is loaded the label and
     * the check mark show the third option.
     */
    private int mMsgRecFlag = 0;

    /**
     * Main-looper handler that SettingsCallback and getTribeMsgRecSettings use to run view updates
     * on the UI thread; mHandler does the same for member and tribe-info updates.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private TextView nameLabel;
    private View checkPush;

    private YWTribe tribe;
    private IYWTribeService tribeService;
    private YWTribeMember mLoginUser;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IYWTribeChangeListener mTribeChangedListener;
    /**
     * Member list shared by the local and server loads. Each load clears and refills it, so
     * whichever callback arrives last decides its contents and mTribeMemberCount.
     */
    private List<YWTribeMember> mList = new ArrayList<YWTribeMember>();
    private int mTribeMemberCount;
    private TextView tribeAccountLabel;
    private TextView tribeAccountCount;
    private TextView tribeOutLabel;
    private TextView tribePushStatus;
    /**
     * Labels picked by getTribeMsgStatusIndex: index 0 for mode 2, 1 for mode 1 and 2 for mode 0.
     */
    private String[] tribeMsgStatus = new String[]{"接收并提醒", "接收不提醒", "不接收"};
    private YWConversation tribeConversation;

    /**
     * The order matters. initData must set isTribe and the services before initView picks panels,
     * and getTribeMsgRecSettings runs last so tribePushStatus already exists when its callback
     * writes the label.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_settings);
        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
        initData();
        initView();
        if (isTribe) {
            getTribeMsgRecSettings();
        }
    }

    private void initData() {
        // Missing extras fall back to false and 0, so an intent without PARAMS_IS_TRIBE opens the
        // one-to-one layout.
        isTribe = getIntent().getBooleanExtra(PARAMS_IS_TRIBE, false);
        tribeId = getIntent().getLongExtra(PARAMS_TRIBE_ID, 0);
        tribeTitle = getIntent().getStringExtra(PARAMS_TRIBE_TITLE);
        uid = getIntent().getStringExtra(PARAMS_UID);
        contactManager = (YWContactManager) OpenImUtils.mIMKit.getContactService();
        if (isTribe) {
            initTribeData();
        } else {
            initP2PData();
        }
    }

    /**
     * Gets the tribe conversation used for clearing. initTribeChangedListener must run before
     * initTribeInfo, because initTribeInfo registers mTribeChangedListener, which is null until
     * the listener is built.
     */
    private void initTribeData() {
        tribeConversation = OpenImUtils.mIMKit.getConversationService().getTribeConversation(tribeId);
        tribeService = OpenImUtils.mIMKit.getTribeService();
        initTribeChangedListener();
        initTribeInfo();
    }

    /**
     * Reads the contact profile, its current receive flag and the conversation used by doClean. If
     * the conversation is null, clearing does nothing.
     */
    private void initP2PData() {
        contact = contactManager.getContactProfileInfo(uid, "YOUR_OPENIM_APP_KEY");
        if (contactManager != null) {
            msgRecFlag = contactManager.getMsgRecFlagForContact(uid, "YOUR_OPENIM_APP_KEY");
        }
        conversation = OpenImUtils.mIMKit.getConversationService().getConversationByUserId(this.uid);
    }

    private void initView() {
        findViewById(R.id.common_back).setOnClickListener(onClickListener);
        nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setText(isTribe ? (TextUtils.isEmpty(tribeTitle) ? "群详情" : tribeTitle) : "聊天详情");
        findViewById(R.id.panel_p2p).setVisibility(isTribe ? View.GONE : View.VISIBLE);
        findViewById(R.id.panel_tribe).setVisibility(isTribe ? View.VISIBLE : View.GONE);
        if (isTribe) {
            findViewById(R.id.panel_tribe_account).setOnClickListener(onClickListener);
            this.tribeAccountLabel = (TextView) findViewById(R.id.tribe_account_label);
            this.tribeAccountCount = (TextView) findViewById(R.id.tribe_account_count);

            findViewById(R.id.panel_tribe_push).setOnClickListener(onClickListener);
            tribePushStatus = (TextView) findViewById(R.id.tribe_push_status);
            findViewById(R.id.panel_tribe_clean).setOnClickListener(onClickListener);
            findViewById(R.id.panel_tribe_out).setOnClickListener(onClickListener);
            tribeOutLabel = (TextView) findViewById(R.id.tribe_out_label);
        } else {
            findViewById(R.id.panel_account).setOnClickListener(onClickListener);
            findViewById(R.id.panel_push).setOnClickListener(onClickListener);
            checkPush = findViewById(R.id.check_push);
            // The selected state comes from the msgRecFlag read in initP2PData; SettingsCallback
            // redraws it after each successful change.
            checkPush.setSelected(msgRecFlag != 1);
            checkPush.setOnClickListener(onClickListener);
            findViewById(R.id.panel_clean).setOnClickListener(onClickListener);
        }
    }

    /**
     * One listener serves both layouts. Ids from the hidden panel get no clicks, because initView
     * attaches the listener only in the branch that matches isTribe.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.panel_account:
                    AccountCenterActivity.gotoAccountCenter(ChattingSettingActivity.this, uid);
                    break;
                case R.id.panel_push:
                case R.id.check_push:
                    checkPush();
                    break;
                case R.id.panel_clean:
                    doClean();
                    break;
                case R.id.panel_tribe_account:
                    // Passes only the tribe id to the member screen, under the same
                    // PARAMS_TRIBE_ID key.
                    Intent intent = new Intent(ChattingSettingActivity.this, TribeMembersActivity.class);
                    intent.putExtra(PARAMS_TRIBE_ID, tribeId);
                    startActivity(intent);
                    break;
                case R.id.panel_tribe_push:
                    showTribeDialog();
                    break;
                case R.id.panel_tribe_clean:
                    clearTribeMsg();
                    break;
                case R.id.panel_tribe_out:
                    outTribe();
                    break;
                case R.id.common_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a receive-mode dialog that is still open so it does not outlive the activity,
        // and unregisters the tribe listener so its callbacks stop reaching a finished screen.
        // Both are null in one-to-one mode, so the checks skip them.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (tribeService != null && mTribeChangedListener != null) {
            tribeService.removeTribeListener(mTribeChangedListener);
        }
        super.onDestroy();
    }

    /**
     * Asks for confirmation before deleting every message of the one-to-one conversation; cancel
     * only closes the dialog.
     */
    private void doClean() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？");
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (conversation != null) {
                    conversation.getMessageLoader().deleteAllMessage();
                    ToastHelper.toastView("记录已清空", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Toggles between flag 1 and flag 2: any current value other than 1 becomes 1, and 1 becomes
     * 2. The switch is not changed here; SettingsCallback redraws it from the stored flag on
     * success, so a failed call leaves it as it was. Nothing happens if no contact profile was
     * found.
     */
    private void checkPush() {
        if((contact != null) && (contactManager != null)) {
            if (msgRecFlag != 1) {
                contactManager.setContactMsgRecType(contact, 1, 10, new SettingsCallback());
            } else {
                contactManager.setContactMsgRecType(contact, 2, 10, new SettingsCallback());
            }
        }
    }

    /**
     * After a successful change it reads the flag back from the contact manager instead of using
     * the requested value, then posts the switch update to the main thread.
     */
    class SettingsCallback implements IWxCallback {

        @Override
        public void onSuccess(Object... result) {
            if(contact != null) {
                msgRecFlag = contactManager.getMsgRecFlagForContact(contact);
            } else {
                msgRecFlag = contactManager.getMsgRecFlagForContact(uid, "YOUR_OPENIM_APP_KEY");
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    checkPush.setSelected(msgRecFlag != 1);
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int code, String info) {
            // Failures are only logged, so msgRecFlag and the switch keep their previous state.
            Log.e("===error code:" + code + "===info:" + info);
        }

    }

    /**
     * Shows the cached tribe first and registers the listener. It then starts the member loads and
     * the tribe-info load, all of which finish later through callbacks.
     */
    private void initTribeInfo() {
        tribe = tribeService.getTribe(tribeId);
        tribeService.addTribeListener(mTribeChangedListener);
        initTribeMemberList();
        getTribeInfoFromServer();
    }

    /**
     * The local load runs first to fill the list quickly, and the server load runs second to
     * refresh it; both write the same list.
     */
    private void initTribeMemberList() {
        getTribeMembersFromLocal();
        getTribeMembersFromServer();
    }

    /**
     * 获取群成员信息
     */
    private void getTribeMembersFromLocal() {
        tribeService.getMembers(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // Clears before adding so that a second load replaces the list instead of
                // appending to it. The view is only refreshed when a tribe is held and the list is
                // not empty, because updateTribeView reads tribe.
                mList.clear();
                mList.addAll((List<YWTribeMember>) result[0]);
                if (tribe != null && mList.size() > 0) {
                    mTribeMemberCount = mList.size();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            initLoginUser();
                            updateTribeView();
                        }
                    });

                }
            }

            @Override
            public void onError(int code, String info) {

            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId);
    }

    /**
     * 从服务器获取群成员列表
     */
    private void getTribeMembersFromServer() {
        tribeService.getMembersFromServer(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // Same replace-and-refresh as the local load; whichever of the two arrives later
                // overwrites the other's list.
                mList.clear();
                mList.addAll((List<YWTribeMember>) result[0]);
                if (tribe != null && mList.size() > 0) {
                    mTribeMemberCount = mList.size();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            initLoginUser();
                            updateTribeView();
                        }
                    });

                }
            }

            @Override
            public void onError(int code, String info) {
                // A failed server member load shows the code and info in a toast, while a failed
                // local load is ignored.
                IMNotificationUtils.getInstance().showToast(ChattingSettingActivity.this,
                        "error, code = " + code + ", info = " + info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId);
    }

    /**
     * Finds the login user's member entry by user id. The first match wins, and if none matches,
     * mLoginUser keeps its previous value.
     */
    private void initLoginUser() {
        String loginUser = OpenImUtils.mIMKit.getIMCore().getLoginUserId();
        for (YWTribeMember member : mList) {
            if (member.getUserId().equals(loginUser)) {
                mLoginUser = member;
                break;
            }
        }
    }

    /**
     * Asks the server for this tribe's receive setting only. On success the label is refreshed
     * only when the first returned model belongs to this tribe; on failure it is refreshed from
     * the tribe held locally. In both cases initMsgRecFlags reads the mode from tribe, not from
     * the returned model. Nothing is requested when no tribe was cached at start.
     */
    private void getTribeMsgRecSettings() {
        if (tribe != null && tribeService != null) {
            List<Long> list = new ArrayList<Long>();
            list.add(tribe.getTribeId());
            tribeService.getTribesMsgRecSettingsFromServer(list, 10, new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    if (result != null && result.length > 0) {
                        ArrayList<YWTribeSettingsModel> modelList = (ArrayList<YWTribeSettingsModel>) result[0];
                        YWTribeSettingsModel model = modelList.get(0);
                        if (model.getTribeId() == tribe.getTribeId()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initMsgRecFlags();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int code, String info) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initMsgRecFlags();
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    /**
     * Loads the tribe from the service if none is held yet. If there is still no tribe, the
     * previous mMsgRecFlag is kept. Example: getMsgRecType returns 1, which gives label index 1.
     */
    private void initMsgRecFlags() {
        if (tribe == null) {
            tribe = tribeService.getTribe(tribeId);
        }
        if (tribe != null) {
            mMsgRecFlag = tribe.getMsgRecType();
        }
        setMsgRecTypeLabel(mMsgRecFlag);
    }

    /**
     * The parameter shadows the field of the same name. The null check covers calls made before
     * initView has bound the label.
     */
    private void setMsgRecTypeLabel(int mMsgRecFlag) {
        if (tribePushStatus != null) {
            tribePushStatus.setText(tribeMsgStatus[getTribeMsgStatusIndex(mMsgRecFlag)]);
        }
    }

    /**
     * onUserJoin, onUserQuit, onUserRemoved and onTribeDestroyed ignore events whose tribe id
     * differs from tribeId; the manager and role handlers match on the login user's id instead.
     */
    private void initTribeChangedListener() {
        mTribeChangedListener = new IYWTribeChangeListener() {

            @Override
            public void onInvite(YWTribe changedTribe, YWTribeMember user) {
            }

            @Override
            public void onUserJoin(YWTribe changedTribe, YWTribeMember user) {
                if (changedTribe.getTribeId() != tribeId) {
                    return;
                }
                // The count comes from the event's tribe. When the login user is the one who
                // joined, the whole tribe is fetched again so the role labels refresh too;
                // otherwise only the count label changes.
                mTribeMemberCount = changedTribe.getMemberCount();
                if (OpenImUtils.mIMKit.getIMCore().getLoginUserId().equals(user.getUserId())) {
                    getTribeInfoFromServer();
                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateTribeMemberCount();
                        }
                    });
                }
            }

            @Override
            public void onUserQuit(YWTribe changedTribe, YWTribeMember user) {
                if (changedTribe.getTribeId() != tribeId) {
                    return;
                }
                // A quit only updates the count label.
                mTribeMemberCount = changedTribe.getMemberCount();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateTribeMemberCount();
                    }
                });

            }

            @Override
            public void onUserRemoved(YWTribe changedTribe, YWTribeMember user) {
                if (changedTribe.getTribeId() != tribeId) {
                    return;
                }
                // 我被踢了
                OpenImUtils.backToChattingList(ChattingSettingActivity.this);
            }

            @Override
            public void onTribeDestroyed(YWTribe changedTribe) {
                if (changedTribe.getTribeId() != tribeId) {
                    return;
                }
                // 群被销毁了
                OpenImUtils.backToChattingList(ChattingSettingActivity.this);
            }

            // Replaces the held tribe with the event's object, then redraws the title, count,
            // receive mode and role labels on the main thread.
            @Override
            public void onTribeInfoUpdated(YWTribe updatedTribe) {
                // 群信息被更新
                tribe = updatedTribe;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateTribeView();
                    }
                });

            }

            @Override
            public void onTribeManagerChanged(YWTribe changedTribe, YWTribeMember user) {
                // 群管理员发生变化
                String loginUser = OpenImUtils.mIMKit.getIMCore().getLoginUserId();
                if (loginUser.equals(user.getUserId())) {
                    for (YWTribeMember member : mList) {
                        if (member.getUserId().equals(loginUser)) {
                            // Swaps the login user's entry in mList for the updated member. The
                            // break after remove and add is required, because continuing the
                            // for-each loop over the modified ArrayList would throw
                            // ConcurrentModificationException.
                            mList.remove(member);
                            mList.add(user);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    updateTribeView();
                                }
                            });
                            break;
                        }
                    }

                }
            }

            @Override
            public void onTribeRoleChanged(YWTribe changedTribe, YWTribeMember user) {
                // 群内角色发生变化
                String loginUser = OpenImUtils.mIMKit.getIMCore().getLoginUserId();
                if (loginUser.equals(user.getUserId())) {
                    for (YWTribeMember member : mList) {
                        if (member.getUserId().equals(loginUser)) {
                            // Same swap as the manager handler; again the break stops the loop
                            // once the list has been modified.
                            mList.remove(member);
                            mList.add(user);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    updateTribeView();
                                }
                            });
                            break;
                        }
                    }

                }
            }
        };
    }

    /**
     * 获取最新群信息
     */
    private void getTribeInfoFromServer() {
        // Fetches the current tribe. The result is read on the main thread, where it replaces
        // tribe and the member count before the view is redrawn. Errors are ignored, so the cached
        // values stay.
        tribeService.getTribeFromServer(new IWxCallback() {

            @Override
            public void onSuccess(final Object... result) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        tribe = (YWTribe) result[0];
                        mTribeMemberCount = tribe.getMemberCount();
                        updateTribeView();
                    }
                });

            }

            @Override
            public void onError(int code, String info) {

            }

            @Override
            public void onProgress(int progress) {

            }
        }, tribeId);
    }

    /**
     * tribe must not be null here; every caller checks or assigns it first. A host sees the
     * manage-members and disband labels and everyone else sees the member-list and quit labels,
     * matching the two branches of outTribe.
     */
    private void updateTribeView() {
        nameLabel.setText(tribe.getTribeName());
        updateTribeMemberCount();
        initMsgRecFlags();
        if (getLoginUserRole() == YWTribeRole.TRIBE_HOST.type) {
            tribeAccountLabel.setText("群成员管理");
            tribeOutLabel.setText("解散群");
        } else {
            tribeAccountLabel.setText("群成员列表");
            tribeOutLabel.setText("退出群");
        }
    }

    /**
     * A host disbands the tribe and anyone else leaves it. Either path returns to the chat list
     * only on success and shows a toast on failure.
     */
    private void outTribe() {
        if (getLoginUserRole() == YWTribeRole.TRIBE_HOST.type) {
            tribeService.disbandTribe(new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    ToastHelper.toastView("解散群成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    OpenImUtils.backToChattingList(ChattingSettingActivity.this);

                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int code, String info) {
                    Log.e("解散群失败，" +
                            " code = " + code + ", info = " + info);
                    ToastHelper.toastView("解散群失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }, tribeId);
        } else {
            tribeService.exitFromTribe(new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    ToastHelper.toastView("退出群成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
                    OpenImUtils.backToChattingList(ChattingSettingActivity.this);

                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int code, String info) {
                    Log.e("退出群失败，" +
                            " code = " + code + ", info = " + info);
                    ToastHelper.toastView("退出群失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }, tribeId);
        }
    }

    /**
     * Joins this tribe. Only a result code of 0 shows the success toast and redraws the view; any
     * other code does nothing.
     */
    private void addTribe() {
        tribeService.joinTribe(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // 0表示加入群成功
                if (result != null && result.length > 0) {
                    Integer retCode = (Integer) result[0];
                    if (retCode == 0) {
                        ToastHelper.toastView("加入群成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                updateTribeView();
                            }
                        });

                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                Log.e("加入群失败，" + " code = " + code + ", info = " + info);
                ToastHelper.toastView("加入群失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }, tribeId);
    }

    private int getLoginUserRole() {
        // A null role counts as an ordinary member, so only an explicit host role leads to
        // disbanding.
        return (tribe.getTribeRole() == null ? YWTribeRole.TRIBE_MEMBER.type : tribe.getTribeRole().type);
    }

    private void updateTribeMemberCount() {
        // A count of zero or less leaves the previous label, so an empty load or event does not
        // blank it.
        if (mTribeMemberCount > 0) {
            tribeAccountCount.setText(mTribeMemberCount + "人");
        }

    }



    /**
     * Same confirmation flow as doClean, applied to the tribe conversation.
     */
    private void clearTribeMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？");
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (tribeConversation != null) {
                    tribeConversation.getMessageLoader().deleteAllMessage();
                    ToastHelper.toastView("记录已清空", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();

    }

    /**
     * Kept so the option handlers and onDestroy can dismiss the receive-mode dialog; each
     * dismissal sets it back to null.
     */
    private AlertDialog dialog;

    private void showTribeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(createTribeMsgRecView());
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
        dialog.show();
    }

    /**
     * Builds the three-option view, with the check mark matching mMsgRecFlag at build time. Each
     * option closes the dialog, sets the label right away and then calls the server. On success
     * TribeMsgRecSetCallback redraws the label from tribe; on failure only a toast appears and the
     * label keeps the chosen text.
     */
    private View createTribeMsgRecView() {
        View view = View.inflate(this, R.layout.dialog_tribe_msg_rec, null);
        view.findViewById(R.id.tribe_msg_rec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (tribePushStatus != null) {
                    tribePushStatus.setText(tribeMsgStatus[0]);
                }
                setMsgRecType(2);
            }
        });
        view.findViewById(R.id.tribe_msg_rec_checked).setVisibility(mMsgRecFlag == 2 ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.tribe_msg_rec_not_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (tribePushStatus != null) {
                    tribePushStatus.setText(tribeMsgStatus[1]);
                }
                setMsgRecType(1);
            }
        });
        view.findViewById(R.id.tribe_msg_rec_not_remind_checked).setVisibility(mMsgRecFlag == 1 ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.tribe_msg_rej).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (tribePushStatus != null) {
                    tribePushStatus.setText(tribeMsgStatus[2]);
                }
                setMsgRecType(0);
            }
        });
        view.findViewById(R.id.tribe_msg_rej_checked).setVisibility(mMsgRecFlag == 0 ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Maps a mode to its label index: 2 to 0, 1 to 1 and 0 to 2. Any other value falls through to
     * index 0.
     */
    private int getTribeMsgStatusIndex(int msgRecType) {
        int index = 0;
        if (msgRecType == 2) {
            index = 0;
        } else if (msgRecType == 1) {
            index = 1;
        } else if (msgRecType == 0) {
            index = 2;
        }
        return index;
    }

    /**
     * Values other than 0, 1 and 2 send no request.
     */
    private void setMsgRecType(int msgRecType) {
        switch (msgRecType) {
            // 拒绝，对应的是不接收
            case 0:
                tribeService.blockTribe(tribe, new TribeMsgRecSetCallback());
                break;
            // 接受，对应的是接收但是不提醒
            case 1:
                tribeService.receiveNotAlertTribeMsg(tribe, new TribeMsgRecSetCallback());
                break;
            // 正常，对应的是接收并且提醒
            case 2:
                tribeService.unblockTribe(tribe, new TribeMsgRecSetCallback());
                break;
        }
    }
    /**
     * Has its own main-looper Handler, which shadows the activity's uiHandler. On success the mode
     * is read from tribe and read again in initMsgRecFlags on the main thread, and then a toast
     * confirms it.
     */
    class TribeMsgRecSetCallback implements IWxCallback {
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onSuccess(Object... result) {
            mMsgRecFlag = tribe.getMsgRecType();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    initMsgRecFlags();
                    ToastHelper.toastView("设置成功", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int code, String info) {
            // Failure only shows a toast; mMsgRecFlag and the label are left as they were.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.toastView("设置失败", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            });
        }
    }

}
