/*
 * Checks push handling after a signed-in launch: no registration id is stored, and the Umeng
 * notification click handler turns a message's uact link into an intent for PushDispatchActivity.
 * The dispatcher starts the screen the link names and then finishes. dispatched checks and opens
 * the handler's intent, then returns what the dispatcher started, so each link is followed through
 * both steps.
 */
package com.obterix.move.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obterix.move.AppRun;
import com.obterix.move.PushDispatchActivity;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.search.SearchInputActivity;
import com.obterix.move.server.ServerStore;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Push: registration through the push stand-in fails; a notification's click opens its link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServerStore store;

	@Before
	public void setUp() throws Exception {
		store = AppRun.server().getStore();
		AppRun.reset();
	}

	private static UMessage message(String key, String value) {
		UMessage msg = new UMessage();
		msg.extra = new HashMap<String, String>();
		msg.extra.put(key, value);
		return msg;
	}

	/** The handler's intent, checked and opened as the system would; returns what the dispatcher starts. */
	private Intent dispatched(String url) throws Exception {
		Intent push = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDispatchActivity.class.getName(), push.getComponent().getClassName());
		assertEquals(url, push.getStringExtra(PushDispatchActivity.CODE_VISIT_URL));
		// The handler starts the dispatcher from an application context, where the platform
		// requires the new-task flag.
		assertTrue((push.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Activity dispatch = AppRun.open(push);
		AppRun.settle(200);
		assertTrue(dispatch.isFinishing());
		// The dispatcher must be finishing once it has started its target.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void registrationFailsAndANotificationClickOpensItsLink() throws Exception {
		ServerStore.User user = AppRun.storeSession(store, "pushuser1", "pw1");
		AppRun.launch();
		// Drains every launch the app recorded, so the queue holds only what the handler starts
		// next.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		assertEquals("no registration id is stored", "", PushHelper.getPushBindInfo());

		UmengNotificationClickHandler handler = PushAgent.getInstance(app).getNotificationClickHandler();
		// The go link carries the user's uid, which must reach the riding records list as its
		// user_id extra.
		String records = "xaction:go(" + user.uid + ",3)";
		handler.openActivity(app, message("uact", records));
		Intent opened = dispatched(records);
		assertEquals(RidingRecordListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(user.uid, opened.getStringExtra("user_id"));

		String search = "xaction:search(%E9%AA%91%E8%A1%8C)";
		// dealWithCustomAction handles the same uact key as openActivity; the percent-encoded
		// argument must reach the search screen decoded.
		handler.dealWithCustomAction(app, message("uact", search));
		opened = dispatched(search);
		assertEquals(SearchInputActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("骑行", opened.getStringExtra("keyword"));

		// a message with no link, or an empty one, opens nothing
		handler.openActivity(app, message("title", "你好"));
		handler.dealWithCustomAction(app, message("uact", ""));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
