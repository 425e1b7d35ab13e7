/*
 * Drives the chat screens end to end through the app: each test seeds users, follows, tribes or
 * service ids in the shared ServerStore, stores a session, launches HomeActivity, and steps from
 * screen to screen with AppRun.follow, reading what is shown with AppRun.texts. The helpers type
 * into a chat's first EditText and press its send button, and click confirm in the latest dialog.
 * setUp takes the store before AppRun.reset runs. The service-chat test removes the service id it
 * added in a finally block, so later tests see the list without it.
 */
package com.obterix.move.openim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.ui.WxChattingActivity;
import com.alibaba.mobileim.ui.WxConversationActivity;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.home.AccountFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Chat through the IM stand-in: a friend's chat and its settings, the service chat's tip, a tribe. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Adds a one-way follow straight to the server's list, under the store's lock as the other
     * writes to it here are.
     */
    private static void follow(ServerStore store, ServerStore.User from, ServerStore.User to) {
        ServerStore.Follow f = new ServerStore.Follow();
        f.fromUid = from.uid;
        f.toUid = to.uid;
        synchronized (store) {
            store.follows.add(f);
        }
    }

    /**
     * Fills the first EditText found in the chat, clicks the view whose text is the send label,
     * then waits 200 ms, so a following texts or toast check sees the result.
     */
    private static void say(Activity chat, String text) throws Exception {
        EditText input = (EditText) findInput(chat.getWindow().getDecorView());
        input.setText(text);
        AppRun.findText(chat.getWindow().getDecorView(), "发送", true).performClick();
        AppRun.settle(200);
    }

    /**
     * Depth-first search in child order that returns the first EditText or null; say would then
     * throw NullPointerException on setText.
     */
    private static View findInput(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findInput(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Needs a dialog to have been shown: getLatestDialog returns null otherwise and the lookup
     * fails.
     */
    private static void confirm(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.findText(dialog.getWindow().getDecorView(), activity.getString(R.string.common_btn_confirm), true).performClick();
    }

    @Test
    public void aFriendsChatSendsAndItsSettingsClearItWhileAStrangerIsRefused() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "chat1", "secret1");
        ServerStore.User friend = store.addUser("chat2", "x", "老友");
        ServerStore.User stranger = store.addUser("chat3", "x", "路人");
        // Only the friend follows the user at first; the user follows back through the friend's
        // center below, so the app itself records the pair as both-ways.
        follow(store, friend, me);
        HomeActivity home = (HomeActivity) AppRun.launch();

        // followed back on the friend's center (the app learns both-ways follows only from its own
        // follow actions), its chat button opens the chat
        AccountCenterActivity.gotoAccountCenter(home, friend.uid);
        Activity center = AppRun.follow(home);
        center.findViewById(R.id.followBtn).performClick();
        // Gives the follow request a second to finish before the chat button is used, since the
        // chat depends on the both-ways state.
        AppRun.settle(1000);
        center.findViewById(R.id.im_view).performClick();
        Activity chat = AppRun.follow(center);
        assertTrue(chat.getClass().getName(), chat instanceof WxChattingActivity);
        List<String> texts = AppRun.texts(chat);
        // The chat shows the friend's uid together with the settings entry.
        assertTrue(texts.toString(), texts.contains(friend.uid) && texts.contains("设置"));
        say(chat, "明天骑车？");
        say(chat, "老地方见");
        texts = AppRun.texts(chat);
        assertTrue(texts.toString(), texts.contains("明天骑车？") && texts.contains("老地方见"));

        // its settings: no reminders, then the messages cleared
        AppRun.findText(chat.getWindow().getDecorView(), "设置", true).performClick();
        Activity settings = AppRun.follow(chat);
        assertTrue(settings.getClass().getName(), settings instanceof ChattingSettingActivity);
        assertTrue(AppRun.texts(settings).contains("聊天详情"));
        // Reminders start on for this conversation, so one click turns them off.
        assertTrue(settings.findViewById(R.id.check_push).isSelected());
        settings.findViewById(R.id.check_push).performClick();
        AppRun.settle(200);
        assertFalse(settings.findViewById(R.id.check_push).isSelected());
        settings.findViewById(R.id.panel_clean).performClick();
        // Clearing waits on the confirm dialog; the toast and the empty loader appear only after
        // confirm.
        confirm(settings);
        AppRun.settle(200);
        assertEquals("记录已清空", ShadowToast.getTextOfLatestToast());
        // Reads the app's conversation service directly, so the stored messages are checked as
        // well as the screen.
        YWConversation conversation = OpenImUtils.conversationService.getConversationByUserId(friend.uid);
        assertTrue(conversation.getMessageLoader().getMessages().isEmpty());
        assertFalse(AppRun.texts(chat).contains("老地方见"));

        // a chat with someone who is not a both-ways friend takes no message
        OpenImUtils.getChattingActivityIntent(home, stranger.uid);
        Activity strangerChat = AppRun.follow(home);
        say(strangerChat, "你好");
        assertEquals("互粉关注对方后，才能私聊，请先发起互粉请求", ShadowToast.getTextOfLatestToast());
        // The refused message is never added to the stranger's conversation.
        assertTrue(OpenImUtils.conversationService.getConversationByUserId(stranger.uid).getMessageLoader().getMessages().isEmpty());
    }

    @Test
    public void theServiceChatFromTheSettingsShowsItsTipOnlyTheFirstTime() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "chat4", "secret4");
        ServerStore.User service = store.addUser("svc4", "x", "客服");
        synchronized (store) {
            // Put at the head of the list, ahead of any service ids already there.
            store.serviceUids.add(0, service.uid);
        }
        try {
            HomeActivity home = (HomeActivity) AppRun.launch();
            HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
            AppRun.settle(500);
            // The account fragment is found among the home activity's fragments, and its
            // right-side button opens SettingActivity.
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof AccountFragment) {
                    f.getView().findViewById(R.id.right_view).performClick();
                }
            }
            Activity settings = AppRun.follow(home);
            assertTrue(settings instanceof SettingActivity);
            settings.findViewById(R.id.right_view).performClick();
            Activity chat = AppRun.follow(settings);
            assertTrue(chat.getClass().getName(), chat instanceof WxChattingActivity);
            // The tip is read from StyleViewBuilder, so the check follows whatever text it
            // returns.
            String tip = com.obterix.move.style.StyleViewBuilder.getFacebackTip();
            assertTrue(AppRun.texts(chat).contains(tip));
            say(chat, "轨迹不见了");
            chat.finish();

            // After the first chat is finished, the button is clicked, then clicked again 1100 ms
            // later, and only the screen from the second click is followed; it must show the
            // earlier message and the tip just once.
            settings.findViewById(R.id.right_view).performClick();
            AppRun.settle(1100);
            settings.findViewById(R.id.right_view).performClick();
            chat = AppRun.follow(settings);
            List<String> texts = AppRun.texts(chat);
            assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, tip));
            assertTrue(texts.contains("轨迹不见了"));
        } finally {
            synchronized (store) {
                store.serviceUids.remove(service.uid);
            }
        }
    }

    @Test
    public void aTribeFromTheConversationListListsItsMembersAndCanBeLeft() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "tribe1", "secret1");
        ServerStore.User other = store.addUser("tribe2", "x", "群友");
        // The tribe id comes from the user's numeric uid, so uid 12 gives 7012; a non-numeric uid
        // throws NumberFormatException.
        long tribeId = 7000L + Long.parseLong(me.uid);
        // what the IM server holds: both riders are in the tribe, and the tribe's conversation is the user's
        YWIMKit mine = YWAPI.getIMKitInstance(me.uid, OpenImUtils.APP_KEY);
        YWIMKit theirs = YWAPI.getIMKitInstance(other.uid, OpenImUtils.APP_KEY);
        theirs.getTribeService().joinTribe(null, tribeId);
        mine.getTribeService().joinTribe(null, tribeId);
        // Opening the tribe conversation in the user's own kit puts the tribe in the conversation
        // list read below.
        mine.getConversationService().getTribeConversation(tribeId);

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.btn_msg).performClick();
        Activity list = AppRun.follow(home);
        assertTrue(list.getClass().getName(), list instanceof WxConversationActivity);
        // The row is found by its text, the tribe id, and clicked through its ListView, so the
        // list's item listener runs as it would for a tap.
        View item = AppRun.findText(list.getWindow().getDecorView(), String.valueOf(tribeId), true);
        ListView listView = (ListView) item.getParent();
        int position = listView.getPositionForView(item);
        listView.performItemClick(item, position, position);
        Activity chat = AppRun.follow(list);
        assertTrue(chat.getClass().getName(), chat instanceof WxChattingActivity);

        AppRun.findText(chat.getWindow().getDecorView(), "设置", true).performClick();
        Activity settings = AppRun.follow(chat);
        AppRun.settle(300);
        List<String> texts = AppRun.texts(settings);
        // The member count matches the two riders who joined above.
        assertTrue(texts.toString(), texts.contains("2人") && texts.contains("群成员列表") && texts.contains("退出群"));

        // an ordinary member sees the members, with no managing
        settings.findViewById(R.id.panel_tribe_account).performClick();
        Activity members = AppRun.follow(settings);
        assertTrue(members.getClass().getName(), members instanceof TribeMembersActivity);
        AppRun.settle(300);
        texts = AppRun.texts(members);
        assertTrue(texts.toString(), texts.contains(me.uid) && texts.contains(other.uid));
        // The members screen hides its right-side button for a rider who is not a manager.
        assertEquals(View.GONE, members.findViewById(R.id.right_view).getVisibility());
        members.finish();

        // leaving: the other rider's tribe keeps one member, the chat closes
        settings.findViewById(R.id.panel_tribe_out).performClick();
        AppRun.settle(300);
        assertEquals("退出群成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertTrue(chat.isFinishing());
        // The other rider's kit now counts one member, and the user's kit no longer finds the
        // tribe.
        assertEquals(1, theirs.getTribeService().getTribe(tribeId).getMemberCount());
        assertEquals(null, mine.getTribeService().getTribe(tribeId));
    }
}
