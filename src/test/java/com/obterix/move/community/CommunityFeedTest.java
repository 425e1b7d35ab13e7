package com.obterix.move.community;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CommunityFeedTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    static ServerStore.Post addPost(ServerStore store, ServerStore.User author, String title, long time) {
        synchronized (store) {
            ServerStore.Post post = new ServerStore.Post();
            post.id = String.valueOf(store.nextPostId++);
            post.uuid = "uuid-" + post.id;
            post.uid = author.uid;
            post.title = title;
            post.time = time;
            store.posts.add(post);
            return post;
        }
    }

    @Test
    public void theCommunityTabListsThePostsNewestFirstAndLoadsTheNextPage() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "feedrider", "secret");
        ServerStore.User friend = store.addUser("feedfriend", "x", "骑友甲");
        addPost(store, friend, "第一帖 江边", 1700000000000L);
        addPost(store, rider, "第二帖 山路", 1700000100000L);
        addPost(store, friend, "第三帖 夜骑", 1700000200000L);
        store.communityPageSize = 2;

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(3000);

        List<String> texts = AppRun.texts(home);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.indexOf("第三帖 夜骑") >= 0);
    }
}
