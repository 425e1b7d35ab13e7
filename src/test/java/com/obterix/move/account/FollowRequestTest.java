/*
 * Sends a follow request with a message from one rider's view of another's center, then answers
 * the requests as that other rider. One request is ignored and one is accepted. Both the server
 * store and the local follow table are checked. A second test seeds twelve requests and checks
 * that the list loads them in two pages. Server records are created or changed while locking on
 * the store.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ui.WxConversationActivity;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.openim.BindFollowDB;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.server.ServerStore;
import com.obterix.move.view.SpecialListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Follow requests: one rider asks another from the chat button of the other's center (3051); the
 * other answers them in the list the conversation list's follow-request entry opens (3053, 3052).
 */
@RunWith(RobolectricTestRunner.class)
public class FollowRequestTest {

    /**
     * Set in setUp. Users, follows and follow requests are seeded here before launching.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Finds the row holding the name text and returns the view with the given id among that row's
     * views. The button must therefore share a direct parent with the name text.
     */
    private static View buttonOfRow(View root, String name, int id) {
        View nameView = AppRun.findText(root, name, true);
        assertNotNull(name, nameView);
        return ((View) nameView.getParent()).findViewById(id);
    }

    @Test
    public void aRequestWithAMessageIsSentThenIgnoredOrAcceptedFromTheConversationList() throws Exception {
        ServerStore.User asker = AppRun.storeSession(store, "freq1", "secret1");
        asker.nickName = "周末车友";
        ServerStore.User other = store.addUser("freq2", "secret2", "山路车友");
        ServerStore.User third = store.addUser("freq3", "x", "环湖车友");
        // The third rider already follows the other rider. The request seeded below carries a
        // message from that third rider.
        AccountTabTest.follow(store, third, other);
        ServerStore.FollowRequest waiting = new ServerStore.FollowRequest();
        synchronized (store) {
            // Takes the next request id from the store's counter while the store is locked, so the
            // app cannot read a half-built request.
            waiting.id = store.nextFollowRequestId++;
            waiting.fromUid = third.uid;
            waiting.toUid = other.uid;
            waiting.msg = "环湖约吗";
            store.followRequests.add(waiting);
        }

        // the asker: the chat button of the other's center asks for a message first
        HomeActivity home = (HomeActivity) AppRun.launch();
        // Opens the other rider's center, where the chat button asks for a message before it sends
        // the request.
        AccountCenterActivity.gotoAccountCenter(home, other.uid);
        Activity center = AppRun.follow(home);
        center.findViewById(R.id.im_view).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText("周末一起骑？");
        ask.findViewById(R.id.confirmBtn).performClick();
        AppRun.settle(1000);
        assertEquals("已发出互粉请求给TA！", ShadowToast.getTextOfLatestToast());
        // The local follow table records state 1 for the one-way request just sent.
        assertEquals(1, new BindFollowDB(center).getFollowState(asker.uid, other.uid));

        // the other rider: the new follower's message and the two requests on the message badge
        AppRun.reset();
        // Switches to the other rider, so the next launch shows the requests addressed to them.
        AppRun.storeSession(other, "secret2");
        home = (HomeActivity) AppRun.launch();
        AppRun.settle(500);
        assertEquals("3", ((android.widget.TextView) home.findViewById(R.id.msg_count)).getText().toString());
        home.findViewById(R.id.btn_msg).performClick();
        Activity conversations = AppRun.follow(home);
        assertTrue(conversations.getClass().getName(), conversations instanceof WxConversationActivity);
        AppRun.findText(conversations.getWindow().getDecorView(), "互粉请求", true).performClick();
        Activity requests = AppRun.follow(conversations);
        assertTrue(requests.getClass().getName(), requests instanceof FollowBothListActivity);
        View root = requests.getWindow().getDecorView();
        List<String> texts = AppRun.texts(requests);
        assertTrue(texts.toString(), texts.contains("周末车友") && texts.contains("周末一起骑？"));
        assertTrue(texts.contains("环湖车友") && texts.contains("环湖约吗"));

        // ignoring one leaves it unanswered by a follow; accepting the other follows back and opens the chat
        buttonOfRow(root, "环湖车友", R.id.cancelBtn).performClick();
        AppRun.settle(1000);
        texts = AppRun.texts(requests);
        assertFalse(texts.toString(), texts.contains("环湖车友"));
        assertEquals(2, waiting.status);
        buttonOfRow(root, "周末车友", R.id.confirmBtn).performClick();
        AppRun.settle(1000);
        // Accepting the last request empties the list, which then shows its no-records text.
        assertTrue(AppRun.texts(requests).contains("暂无互粉请求记录"));
        synchronized (store) {
            // Accepting made the other rider follow the asker. The ignored third rider is still
            // not followed back.
            assertTrue(AccountTabTest.follows(store, other, asker));
            assertFalse(AccountTabTest.follows(store, other, third));
        }
        // The local follow table now records state 2 for the pair.
        assertEquals(2, new BindFollowDB(requests).getFollowState(other.uid, asker.uid));
        // Accepting also starts a chat with the asker, and the test checks its action and user id.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YWIMKit.ACTION_CHATTING, chat.getAction());
        assertEquals(asker.uid, chat.getStringExtra(YWIMKit.EXTRA_USER_ID));
        assertNotNull("the accepting message went into the chat", OpenImUtils.conversationService.getConversationByUserId(asker.uid));
    }

    @Test
    public void aFullFirstPageOfRequestsGoesOnWithTheSecondPageAtTheBottom() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "freq4", "secret4");
        // Twelve requests to one user, each from a new sender numbered 1 to 12.
        for (int i = 1; i <= 12; i++) {
            ServerStore.FollowRequest request = new ServerStore.FollowRequest();
            synchronized (store) {
                request.id = store.nextFollowRequestId++;
                request.fromUid = store.addUser("freqm" + i, "x", "车友" + i).uid;
                request.toUid = user.uid;
                store.followRequests.add(request);
            }
        }

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.btn_msg).performClick();
        Activity conversations = AppRun.follow(home);
        AppRun.findText(conversations.getWindow().getDecorView(), "互粉请求", true).performClick();
        Activity requests = AppRun.follow(conversations);
        SpecialListView listView = requests.findViewById(R.id.listView);
        // The adapter also counts footer rows, so they are subtracted. The first page shows 10
        // requests.
        assertEquals(10, listView.getAdapter().getCount() - listView.getFooterViewsCount());
        // Selecting the last row reaches the bottom of the list, which loads the next page.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        AppRun.settle(1500);

        // The second page adds the remaining 2 requests, for 12 in all.
        assertEquals(12, listView.getAdapter().getCount() - listView.getFooterViewsCount());
        assertTrue(AppRun.texts(requests).toString(), AppRun.texts(requests).contains("车友1"));
        assertFalse("the second page was the last", listView.needLoadMore);
    }
}
