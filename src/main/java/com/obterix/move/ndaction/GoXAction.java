/*
 * Handles "go" actions by opening in-app screens chosen by the numeric "type" parameter, such as
 * the account center, riding records, a riding record's detail and a challenge's detail. The
 * entity overload validates the type and hands navigation to UserDoHelper, passing the entity URL
 * along. dispatchUserGo runs only once login is confirmed. The WebView overload runs the base
 * handling and then delegates to the entity overload, with useNdl always false.
 */
package com.obterix.move.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obterix.move.ActivityManager;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.challenge.ChallengeDetailActivity;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.NdDataConst.UserGoOptionsType;
import com.obterix.move.riding.RidingRecordDetailActivity;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.sessionmanage.UserDoHelper;
import com.obterix.move.util.MathUtils;

public class GoXAction extends NdAction {

    public static final String PARAMS_URL = "params_url";

    @Override
    protected int shouldUrlLoading(final Entity entity, NdActionHandler actionHandler, boolean useNdl) {
        super.shouldUrlLoading(entity, actionHandler, false);

        if (entity != null) {
            final Activity activity = getActivity();
            final String id = entity.getParameter("id");
            final String type = entity.getParameter("type");
            final UserGoOptionsType userGoType = UserGoOptionsType.toUserGoOptionsType(type);
            // The type must be numeric; an empty or non-numeric type fails before any login
            // prompt.
            if (TextUtils.isEmpty(type) || !MathUtils.isNumeric(type)) {
                return ACTION_RESULT_FAIL;
            }

            // 为true时跳过登录检查，直接跳转
            boolean isNotNeedLogin = false;

            if (isNotNeedLogin) {
                dispatchUserGo(activity, entity, id, userGoType);
            } else {
                // Navigation happens only after login is confirmed, and the entity URL plus false
                // are passed to UserDoHelper unchanged.
                UserDoHelper.getInstance().userDo(activity, new UserDoHelper.OnUserDoListener() {
                    @Override
                    public void logined() {
                        dispatchUserGo(activity, entity, id, userGoType);
                    }
                }, entity.getUrl(), false);
            }
        }

        return ACTION_RESULT_SECCUSS;
    }

    @Override
    protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler actionHandler) {
        super.shouldUrlLoading(view, entity, actionHandler);
        return shouldUrlLoading(entity, actionHandler, false);
    }

    @Override
    public String getActionType() {
        return "go";
    }

    private void dispatchUserGo(final Activity activity, final Entity entity, final String id, UserGoOptionsType userGoType) {
        switch (userGoType) {
            case ACCOUNT_CENTER:// 用户中心
                // The same "id" parameter is read differently per branch: a user id here, a record
                // id or a challenge id below.
                AccountCenterActivity.gotoAccountCenter(activity, id);
                break;
            case RANK:// 车友榜
                // The rank view first finishes every tracked activity through ActivityManager,
                // then asks HomeActivity to show fragment 0.
                ActivityManager.getInstance().finishAllActivity();
                HomeActivity.showFragment(0);
                break;
            case RIDING_RECORD:// 骑行记录
                Intent intentR = new Intent(activity, RidingRecordListActivity.class);
                intentR.putExtra("user_id", id);
                activity.startActivity(intentR);
                break;
            case RIDING_RECORD_DETAIL:// 骑行记录详细
                Intent intentRD = new Intent(activity, RidingRecordDetailActivity.class);
                intentRD.putExtra("need_coordinate", true);
                intentRD.putExtra("need_pull", true);
                // Here id must parse as a long, for example "1024"; Long.parseLong throws
                // NumberFormatException on an empty or non-numeric id.
                intentRD.putExtra("record_id", Long.parseLong(id));
                activity.startActivity(intentRD);
                break;
            case CHALLENGE_DETAIL:// 挑战详细
                Intent intentCD = new Intent(activity, ChallengeDetailActivity.class);
                intentCD.putExtra(ChallengeDetailActivity.PARAMS_CHALLENGE_ID, id);
                activity.startActivity(intentCD);
                break;
            default:
                break;
        }
    }
}
