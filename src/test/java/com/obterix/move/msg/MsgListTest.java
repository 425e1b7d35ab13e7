/*
 * Drives the message badge and the message list under Robolectric. Tests put messages or posts
 * into the server store, launch home and read the badge. They open MsgListActivity, then read its
 * visible strings with AppRun.texts to check order, the empty state on reopening, the
 * earlier-messages link and delete-all. The second test creates messages through the app itself: a
 * friend praises and comments on a post. It then switches to the author with reset and
 * storeSession and follows a comment row to the post screen.
 */
package com.obterix.move.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.StyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The message badge on the home tab and the message list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MsgListTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    private void message(ServerStore.User to, ServerStore.User from, int type, String content) {
        ServerStore.Message m = new ServerStore.Message();
        m.toUid = to.uid;
        m.fromUid = from.uid;
        m.type = type;
        m.content = content;
        // Only type 0 gets a description. The comment type carries its text in content.
        m.description = type == 0 ? "赞了你的动态" : null;
        // Appended under the store's monitor, the same lock the post setup below takes.
        synchronized (store) {
            store.messages.add(m);
        }
    }

    @Test
    public void theBadgeCountsNewMessagesAndTheListShowsKeepsAndDeletesThem() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "msg1", "secret1");
        ServerStore.User a = store.addUser("msga", "x", "评论的车友");
        ServerStore.User b = store.addUser("msgb", "x", "点赞的车友");
        // The praise from b is added after a's comment, so b's row must come first in the
        // newest-first list.
        message(me, a, 1, "路线不错");
        message(me, b, 0, null);

        HomeActivity home = (HomeActivity) AppRun.launch();
        AppRun.settle(500);
        TextView badge = home.findViewById(R.id.msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Both messages count on the badge.
        assertEquals("2", badge.getText().toString());

        // the entry opens the conversation list through the IM stand-in (after its login)
        home.findViewById(R.id.btn_msg).performClick();
        AppRun.settle(300);
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YWIMKit.ACTION_CONVERSATION_LIST, list.getAction());

        // its header opens the message list
        Activity msgs = AppRun.open(new Intent(home, MsgListActivity.class));
        AppRun.settle(1000);
        List<String> texts = AppRun.texts(msgs);
        assertTrue(texts.toString(), texts.contains("评论的车友") && texts.contains("点赞的车友"));
        assertTrue(texts.contains("路线不错"));
        // Newest first: b, added last, comes before a.
        assertTrue("newest first", texts.indexOf("点赞的车友") < texts.indexOf("评论的车友"));

        // opened again: nothing new, the kept ones come back through "earlier messages"
        msgs.finish();
        msgs = AppRun.open(new Intent(home, MsgListActivity.class));
        AppRun.settle(1000);
        texts = AppRun.texts(msgs);
        // The messages were already fetched on the first opening, so the screen shows its
        // empty-state text.
        assertTrue(texts.toString(), texts.contains("暂无新消息"));
        AppRun.findText(msgs.getWindow().getDecorView(), "查看更早的消息", true).performClick();
        AppRun.settle(300);
        texts = AppRun.texts(msgs);
        // The earlier messages come back from local history, which the last assertion below reads
        // from MsgDB.
        assertTrue(texts.toString(), texts.contains("评论的车友") && texts.contains("点赞的车友"));

        // delete all
        msgs.findViewById(R.id.right_view).performClick();
        AppRun.settle(300);
        texts = AppRun.texts(msgs);
        assertTrue(texts.toString(), texts.contains("暂无新消息"));
        assertFalse(texts.contains("评论的车友"));
        assertFalse(new MsgDB(msgs).hasMoreHistory(0));
    }

    @Test
    public void anotherRidersPraiseAndCommentOnAPostComeAsMessagesThatOpenThePost() throws Exception {
        // The author has no session; the friend's session is the one stored, so the launch below
        // is as the friend.
        ServerStore.User me = store.addUser("msgauthor", "secret3", "发帖的车友");
        AppRun.storeSession(store, "msgfriend", "secret4");
        ServerStore.Post post = new ServerStore.Post();
        synchronized (store) {
            // Posts are cleared so this is the only post, and the praise and comment buttons found
            // by id belong to it.
            store.posts.clear();
            post.id = String.valueOf(store.nextPostId++);
            post.uid = me.uid;
            post.title = "周末爬坡";
            post.time = System.currentTimeMillis();
            store.posts.add(post);
        }

        // the friend praises the post and comments on it in the community tab
        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(2000);
        home.findViewById(R.id.btn_praise).performClick();
        AppRun.settle(1000);
        home.findViewById(R.id.btn_comment).performClick();
        AppRun.settle(500);
        // The comment box opens as a popup, taken as the latest one shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.commentEdit)).setText("一起爬");
        pop.getContentView().findViewById(R.id.sendComment).performClick();
        AppRun.settle(1000);

        // the author: both on the badge and in the list, newest first; the comment opens the post
        AppRun.reset();
        AppRun.storeSession(me, "secret3");
        home = (HomeActivity) AppRun.launch();
        AppRun.settle(500);
        // One praise plus one comment makes 2.
        assertEquals("2", ((TextView) home.findViewById(R.id.msg_count)).getText().toString());
        Activity msgs = AppRun.open(new Intent(home, MsgListActivity.class));
        AppRun.settle(1000);
        List<String> texts = AppRun.texts(msgs);
        int comment = texts.indexOf("一起爬");
        // The friend's name appears before the comment text and again after it. The comment row
        // comes first, then the praise row: newest first.
        assertTrue("the comment's row, then the praise's: " + texts, comment > texts.indexOf("msgfriend") && texts.lastIndexOf("msgfriend") > comment);
        ListView list = msgs.findViewById(R.id.listView);
        int row = list.getPositionForView(AppRun.findText(msgs.getWindow().getDecorView(), "一起爬", true));
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Activity detail = AppRun.follow(msgs);
        // Clicking the comment opens the post screen, which shows the post's title.
        assertTrue(detail.getClass().getName(), detail instanceof StyleActivity);
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("周末爬坡"));
    }
}
