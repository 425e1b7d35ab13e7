/*
 * Runs "do" actions, which are user operations sent to the server: saving a route, following,
 * commenting or replying, liking, and deleting a comment or a post. shouldUrlLoading checks the
 * network and the numeric "type" parameter, then waits for UserDoHelper to confirm login before
 * dispatchUserdo picks a request form. Comments go out as a POST through doRequest4Post, and every
 * other type uses a GET through doRequest. Both report to the optional OnDoListener and may show
 * the server's message as a toast. Successful deletes also send a local broadcast. The activity
 * field is saved when the action starts and read later by those asynchronous callbacks.
 */
package com.obterix.move.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.NdActionData;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.NdDataConst.FrameUserDoType;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DataPullover.PullFlag;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.UserDoHelper;
import com.obterix.move.style.StyleBroadcastReceiver;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;

import java.net.URLEncoder;

import lexun.android.support.v4.content.LocalBroadcastManager;

public class DoXAction extends NdAction {

    /**
     * Optional; when null, results are reported only through toasts and broadcasts.
     */
    private OnDoListener mOnDoListener;
    /**
     * Set in shouldUrlLoading and read in doRequest's callback after the request finishes, so it
     * holds the activity from the most recent call.
     */
    private Activity activity;

    @Override
    protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler actionHandler) {
        super.shouldUrlLoading(view, entity, actionHandler);
        shouldUrlLoading(entity, actionHandler, false);
        return ACTION_RESULT_SECCUSS;
    }

    @Override
    protected int shouldUrlLoading(final Entity entity, NdActionHandler actionHandler, boolean useNdl) {
        super.shouldUrlLoading(entity, actionHandler, false);

        // With no connection, nothing is sent: the user sees a toast, the listener gets
        // onFail(null), and the call returns failure.
        if (!DownloadHelper.isConnected()) {
            ToastHelper.toastView(R.string.tip_net_process, Gravity.CENTER, Toast.LENGTH_SHORT);
            if (mOnDoListener != null) {
                mOnDoListener.onFail(null);
            }
            return ACTION_RESULT_FAIL;
        }

        activity = getActivity();
        final String url = entity.getParameter("url");
        final String type = entity.getParameter("type");
        final FrameUserDoType userDoType = FrameUserDoType.toFrameUserDoType(type);

        // The type must be a non-empty numeric string, for example "3"; a value like "abc" fails
        // here before any login check.
        if (TextUtils.isEmpty(type) || !MathUtils.isNumeric(type)) {
            return ACTION_RESULT_FAIL;
        }

        // 为true时跳过登录检查，直接执行操作
        boolean isNotNeedLogin = false;

        if (isNotNeedLogin) {
            dispatchUserdo(activity, entity, url, userDoType);
        } else {
            // In this path the operation runs only when UserDoHelper calls logined().
            UserDoHelper.getInstance().userDo(activity, new UserDoHelper.OnUserDoListener() {
                @Override
                public void logined() {
                    dispatchUserdo(activity, entity, url, userDoType);
                }
            });
        }
        return ACTION_RESULT_SECCUSS;
    }

    @Override
    public String getActionType() {
        return "do";
    }

    /**
     * Unhandled types fall to the default branch and send nothing. The "content" parameter is read
     * only for the two comment types.
     */
    private void dispatchUserdo(Activity activity, Entity entity, String url, FrameUserDoType userDoType) {
        String stateType = entity.getParameter("do_state");
        String id = entity.getParameter("do_id");
        String content = "";
        // Only the exact string "true" turns toasts on; a missing parameter counts as false.
        boolean needToast = "true".equals(entity.getParameter("need_toast"));
        switch (userDoType) {
            case ROAD_COLLECT:// 收藏路线
                // The state is appended as a query parameter; for example, url "x?a=1" with
                // do_state "1" becomes "x?a=1&state=1".
                doRequest(userDoType, url + "&state=" + stateType, id, needToast);
                break;

            case FOLLOW:// 关注
                doRequest(userDoType, url + "&state=" + stateType, id, needToast);
                break;

            case COMMENT:// 评论
            case COMMENT_REPLAY:// 评论回复
                content = entity.getParameter("content");
                doRequest4Post(userDoType, url, content, needToast);
                break;

            case PRAISE:// 点赞
                doRequest(userDoType, url + "&state=" + stateType, id, needToast);
                break;

            // Deletes send the url unchanged; the id is kept so the broadcast after success can
            // name the removed item.
            case COMMENT_DELETE:// 删评论
                doRequest(userDoType, url, id, needToast);
                break;

            case DYNAMIC_DELETE:
                doRequest(userDoType, url, id, needToast);
                break;

            default:
                break;
        }
    }

    public void setOnDoListener(OnDoListener listener) {
        this.mOnDoListener = listener;
    }

    /**
     * Sends the comment text URL-encoded as a "content" form field in a POST body. Unlike
     * doRequest, it sends no broadcast on success.
     */
    private void doRequest4Post(final FrameUserDoType userDoType, final String url, final String content, final boolean needToast) {
        UploadHelper.UploadEntity uploadEntity = null;
        byte[] postData = null;
        try {
            // If building the upload entity or encoding it throws, the trace is printed and
            // postData stays null.
            uploadEntity = new UploadHelper.UploadEntity("content", URLEncoder.encode(content));
            postData = UploadHelper.encode(uploadEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DataPullover mDataPullover = new DataPullover();
        mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, URLEmender.appendParams(url), NdActionData.class, null, null, new OnPullDataListener<NdActionData>() {

            @Override
            public void onPulled(NdActionData ndData, PullFlag pullFlag) {
                String strMsg = "";
                if (ndData != null)
                {
                    // The listener hears about the result only when the transport state is
                    // RESULT_SUCCSSED. It then gets onSuccess when Status parses as true and
                    // onFail otherwise.
                    if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED)
                    {
                        if (mOnDoListener != null)
                        {
                            if (ndData != null && BaseNdData.parseBoolean(ndData.Status))
                                mOnDoListener.onSuccess(ndData);
                            else
                                mOnDoListener.onFail(ndData);
                        }
                        // The toast shows the server's Description on transport success and
                        // stateDescription otherwise.
                        strMsg = ndData.Description;
                    }
                    else
                    {
                        strMsg = ndData.stateDescription;
                    }

                    // Likes never toast, even when need_toast is "true".
                    if(needToast && !TextUtils.isEmpty(strMsg) && userDoType != NdDataConst.FrameUserDoType.PRAISE) {
                        ToastHelper.toastView(strMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(int errorCode, PullFlag pullFlag) {
                // On a transport error the listener gets onFail(null) and no toast is shown.
                if (mOnDoListener != null) {
                    mOnDoListener.onFail(null);
                }
            }
        }, postData);
    }

    /**
     * Sends a GET for every type except comments and, on success, tells other screens about
     * deletes through a local broadcast. The trailing true is passed to pullNdData as is.
     */
    private void doRequest(final FrameUserDoType userDoType, final String url, final String id, final boolean needToast) {
        DataPullover mDataPullover = new DataPullover();
        mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url),
                NdActionData.class, null, null, new OnPullDataListener<NdActionData>() {

                    @Override
                    public void onPulled(NdActionData ndData, PullFlag pullFlag) {
                        String strMsg = "";
                        if (ndData != null)
                        {
                            // When ndData is null, no listener call and no toast happen. When the
                            // transport state is not RESULT_SUCCSSED, only the stateDescription
                            // toast may show.
                            if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED)
                            {
                                if (BaseNdData.parseBoolean(ndData.Status))
                                {
                                    // Deletes broadcast only when Status is true, so a refused
                                    // delete leaves other screens unchanged.
                                    if (userDoType == FrameUserDoType.DYNAMIC_DELETE)
                                    {
                                        if (activity != null)
                                        {
                                            // The broadcast carries a bundle under "bundle" with
                                            // the deleted id and a TYPE_ constant from
                                            // StyleBroadcastReceiver that tells the receiver what
                                            // kind of item was removed.
                                            Intent intent = new Intent("com.obterix.move.style.StyleBroadcastReceiver");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("key_id", id);
                                            bundle.putInt("key_type", StyleBroadcastReceiver.TYPE_DYNAMIC_DELETE);
                                            intent.putExtra("bundle", bundle);
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }
                                    else if (userDoType == FrameUserDoType.COMMENT_DELETE)
                                    {

                                        if (activity != null)
                                        {
                                            Intent intent = new Intent("com.obterix.move.style.StyleBroadcastReceiver");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("key_id", id);
                                            // Comment deletes also carry the response's Form
                                            // object under "key_data".
                                            bundle.putSerializable("key_data", ndData.Form);
                                            bundle.putInt("key_type", StyleBroadcastReceiver.TYPE_DYNAMIC_COMMENT_DELETE);
                                            intent.putExtra("bundle", bundle);
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }

                                    // onSuccess is called after any broadcast has been sent.
                                    if (mOnDoListener != null)
                                        mOnDoListener.onSuccess(ndData);
                                }
                                else if (mOnDoListener != null)
                                    mOnDoListener.onFail(ndData);

                                strMsg = ndData.Description;
                            }
                            else
                            {
                                strMsg = ndData.stateDescription;
                            }

                        if(needToast && !TextUtils.isEmpty(strMsg) && userDoType != NdDataConst.FrameUserDoType.PRAISE) {
                            ToastHelper.toastView(strMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                        }
                    }

                    @Override
                    public void onError(int errorCode, PullFlag pullFlag) {
                        if (mOnDoListener != null) {
                            mOnDoListener.onFail(null);
                        }
                    }
                }, true);
    }

    /**
     * onFail receives null when no response exists, on a transport error or with no network, and
     * receives the response when the server reports failure.
     */
    public interface OnDoListener {
        public void onSuccess(NdActionData ndData);

        public void onFail(NdActionData ndData);
    }

}
