package com.obterix.move.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ui.WxChattingActivity;
import com.obterix.move.AppRun;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.login.LoginActivity;
import com.obterix.move.netprotocol.LiveTribeData;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.search.SearchInputActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.style.StyleActivity;
import com.obterix.move.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The xaction kinds the style forms hand to Utils.hrefTurnActivity, each where its code sends it. */
@RunWith(RobolectricTestRunner.class)
public class XActionsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServerStore store;

	@Before
	public void setUp() throws Exception {
		store = AppRun.server().getStore();
		AppRun.reset();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void searchByteAjaxRechargeAndDoLinksFromHome() throws Exception {
		AppRun.storeSession(store, "xuser1", "pw1");
		HomeActivity home = (HomeActivity) AppRun.launch();
		while (next() != null) {
		}

		// search: the search screen with the decoded keyword
		Utils.hrefTurnActivity(home, "xaction:search(%E5%B1%B1%E5%9C%B0%E9%AA%91%E8%A1%8C)");
		Intent search = next();
		assertEquals(SearchInputActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("山地骑行", search.getStringExtra("keyword"));

		// byte: a style page for the href, with the item state the form passes
		String page = "xaction:byte(http://aa.moveapp.example/Api.ashx?actionid=4001&rdid=7)";
		android.os.Bundle state = new android.os.Bundle();
		state.putInt("position", 3);
		Utils.hrefTurnActivity(home, page, state);
		Intent style = next();
		assertEquals(StyleActivity.class.getName(), style.getComponent().getClassName());
		assertEquals(page, style.getStringExtra("code_visit_url"));
		assertEquals(3, style.getIntExtra("position", 0));

		// ajax with no reader and recharge open nothing: no purchase is made from a link
		Utils.hrefTurnActivity(home, "xaction:ajax(http://aa.moveapp.example/Api.ashx?actionid=4001)");
		Utils.hrefTurnActivity(home, "xaction:recharge(100)");
		AppRun.settle(300);
		assertNull(next());

		// do, once logged out (the session kept as not logged in): the login screen first, and no request
		SessionManage.updateUserInfo(null, new UserSessionInfo());
		Utils.hrefTurnActivity(home, "xaction:do(http://aa.moveapp.example/Api.ashx?actionid=4011&rdid=7,4)");
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	private ServerStore.Live live(ServerStore.User owner, String id, long tribeId) {
		ServerStore.Live live = new ServerStore.Live();
		live.id = id;
		live.ownerUid = owner.uid;
		live.tribeId = tribeId;
		live.url = "rtmp://live.moveapp.example/" + id;
		synchronized (store) {
			store.lives.add(live);
		}
		return live;
	}

	@Test
	public void liveLinkOpensTheLivesTribeChatAndAnUnknownLiveNothing() throws Exception {
		ServerStore.User me = AppRun.storeSession(store, "xlive1", "pw1");
		ServerStore.User owner = store.addUser("xlive2", "x", "主播");
		owner.sex = 0;
		ServerStore.Live other = live(owner, "8" + owner.uid, 8000L + Long.parseLong(owner.uid));
		ServerStore.Live live = live(owner, "9" + owner.uid, 9000L + Long.parseLong(owner.uid));
		// what the IM server holds: the owner's tribe for the live, the rider in it
		YWAPI.getIMKitInstance(owner.uid, OpenImUtils.APP_KEY).getTribeService().joinTribe(null, live.tribeId);
		YWAPI.getIMKitInstance(me.uid, OpenImUtils.APP_KEY).getTribeService().joinTribe(null, live.tribeId);
		HomeActivity home = (HomeActivity) AppRun.launch();
		while (next() != null) {
		}

		// an unknown live: the stand-in refuses it and nothing opens
		Utils.hrefTurnActivity(home, "xaction:live(7" + owner.uid + ")");
		AppRun.settle(1000);
		assertNull(next());

		Utils.hrefTurnActivity(home, "xaction:live(" + live.id + ")");
		Activity chat = AppRun.follow(home);
		assertTrue(chat.getClass().getName(), chat instanceof WxChattingActivity);
		assertEquals(live.tribeId, chat.getIntent().getLongExtra(YWIMKit.EXTRA_TRIBE_ID, 0));
		LiveTribeData data = (LiveTribeData) chat.getIntent().getBundleExtra("bundle").getSerializable("LiveTribeData");
		assertEquals(live.id, data.LiveID);
		assertEquals(owner.uid, data.LiveUID);
		assertEquals("主播", data.NickName);
		assertEquals(live.url, data.LiveUrl);
		assertEquals(0, data.USex);
		assertEquals(java.util.Collections.singletonList(me.uid), live.viewers);
		assertTrue(other.viewers.isEmpty());
	}
}
