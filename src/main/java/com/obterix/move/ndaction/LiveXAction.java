/*
 * Handles "live" actions by looking up the chat tribe for a live id and passing it to the OpenIM
 * helper. The entity overload needs a non-empty "id" and an attached activity. requestTribe then
 * builds the query from RequestConst.URL_LIVE_TRIBE with the live id and the signed-in user's id.
 * On a successful response, the callback passes the whole response in a bundle together with the
 * tribe id parsed as a long. The WebView overload runs the base handling first, then delegates.
 */
package com.obterix.move.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obterix.move.RequestConst;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.LiveTribeData;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DataPullover.PullFlag;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;

/**
 * 直播相关
 */
public class LiveXAction extends NdAction
{
    @Override
    protected int shouldUrlLoading(final Entity entity, NdActionHandler actionHandler, boolean useNdl)
    {
        super.shouldUrlLoading(entity, actionHandler, false);
        final Activity activity = getActivity();
        // With a null entity or no activity, nothing is requested, but the call still reports
        // success.
        if (entity != null && activity != null)
        {
            final String id = entity.getParameter("id");
            if (TextUtils.isEmpty(id))
            {
                return ACTION_RESULT_FAIL;
            }
            gotoLive(activity, id);
        }
        return ACTION_RESULT_SECCUSS;
    }

    @Override
    protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler actionHandler)
    {
        super.shouldUrlLoading(view, entity, actionHandler);
        return shouldUrlLoading(entity, actionHandler, false);
    }

    @Override
    public String getActionType()
    {
        return "live";
    }

    private void gotoLive(final Activity activity, final String id)
    {
        requestTribe(activity, id);
    }

    private void requestTribe(final Activity activity, final String liveId)
    {
        DataPullover mDataPullover = new DataPullover();
        // For live id "42" the query becomes URL_LIVE_TRIBE + "&liveid=42&ruid=" + the session
        // user id, before URLEmender.appendParams adds its parameters.
        StringBuffer url = new StringBuffer(RequestConst.URL_LIVE_TRIBE);
        url.append("&liveid=").append(liveId);
        url.append("&ruid=").append(SessionManage.getUserId());
        mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), LiveTribeData.class, null, null,
                new OnPullDataListener<LiveTribeData>()
                {

                    @Override
                    public void onPulled(LiveTribeData ndData, PullFlag pullFlag)
                    {
                        // Only a non-null response with RESULT_SUCCSSED goes on; anything else is
                        // dropped without notice.
                        if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED)
                        {
                            try
                            {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("LiveTribeData", ndData);
                                // Long.valueOf throws on a non-numeric TribeId. That exception,
                                // and any thrown by OpenImUtils, is caught and logged.
                                OpenImUtils.getTribeChattingActivityIntent(activity,
                                        Long.valueOf(ndData.TribeId), bundle);
                            }
                            catch (Exception e)
                            {
                                Log.e(e);
                            }

                        }
                    }

                    @Override
                    public void onError(int errorCode, PullFlag pullFlag)
                    {

                    }
                }, true);
    }

}
