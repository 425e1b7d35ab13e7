/*
 * Checks that Gson, with StyleFormDeserializer registered for FormEntity, turns action 4001
 * responses into typed form classes. setUp seeds the shared ServerStore with an author, a fan who
 * praises and comments on a new post, and a banner if the store has none. body fetches one 4001
 * response by opening its URL and unwraps the JSON through BaseNdData, and parse builds the Gson
 * that reads it. The tests cast each item by its position, so they depend on the order in which
 * the server lists each page's forms.
 */
package com.obterix.move.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterix.move.AppRun;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.form.FormEntity;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm5;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.style.form.StyleForm7;
import com.obterix.move.style.form.StyleFormDeserializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** StyleFormDeserializer on the forms the stand-in sends for 4001. */
@RunWith(RobolectricTestRunner.class)
public class StyleFormDeserializerTest {

    private ServerStore store;
    private ServerStore.Post post;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        ServerStore.User author = store.addUser("formauthor", "x", "作者");
        ServerStore.User fan = store.addUser("formfan", "x", "粉丝");
        // The post time lies 100 seconds ahead of now, and the first test expects this post as the
        // first row of the hot list.
        post = CommunityFeedTest.addPost(store, author, "表单帖", System.currentTimeMillis() + 100000);
        // The store's lists are changed while its monitor is held.
        synchronized (store) {
            post.praiseUids.add(fan.uid);
            ServerStore.Comment c = new ServerStore.Comment();
            // The id is read and the counter advanced in one step, so each comment gets a new id.
            c.cid = String.valueOf(store.nextCommentId++);
            c.uid = fan.uid;
            c.content = "赞一个";
            c.time = 1;
            post.comments.add(c);
            // At most one banner is added, however many times setUp runs against the same store,
            // so the banner row checked later is this one only if the store held none before.
            if (store.banners.isEmpty()) {
                ServerStore.Banner banner = new ServerStore.Banner();
                banner.name = "春季骑行";
                banner.href = "http://aa.moveapp.example/spring";
                banner.imageUrl = "http://oss.moveapp.example/adv/spring.jpg";
                store.banners.add(banner);
            }
        }
    }

    private static String body(String query) throws Exception {
        // The query picks the page: sid for a style page, rdid for the detail of one post.
        InputStream in = new URL("http://aa.moveapp.example/Api.ashx?actionid=4001&" + query).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which fails the test and ends the loop.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        // jsonStr is the JSON text carried in the response bytes.
        return new BaseNdData(out.toByteArray()).jsonStr;
    }

    private static StyleFormData parse(String json) {
        // A new Gson is built on each call, and the registered adapter picks the concrete
        // FormEntity subclass for each item.
        return new GsonBuilder().registerTypeAdapter(FormEntity.class, new StyleFormDeserializer()).create()
                .fromJson(json, StyleFormData.class);
    }

    @Test
    public void theHotPageGivesABannerAndEntriesWithTheirCommentsAndPraise() throws Exception {
        StyleFormData data = parse(body("sid=14"));
        // On page sid=14, Items[0] is the banner form (StyleForm7) and Items[1] is the hot list
        // (StyleForm1).
        StyleForm7 banner = (StyleForm7) data.Form.Items.get(0);
        assertEquals("春季骑行", ((StyleForm7.BannerEntity) banner.Rows.get(0)).AdvName);
        StyleForm1 hot = (StyleForm1) data.Form.Items.get(1);
        StyleForm1.DynamicEntity entry = (StyleForm1.DynamicEntity) hot.Rows.get(0);
        assertEquals(post.id, entry.RDID);
        // The count is 1 because of the single praise the fan added in setUp.
        assertEquals(1, entry.PraiseNum);
        assertEquals("粉丝", entry.PraiseList.get(0).NickName);
        assertFalse(entry.IsDetail);
        // the nested comment list gets its own common fields from the same object
        assertEquals("6", entry.Commentlist.ID);
        assertEquals(post.id, entry.Commentlist.RDID);
        assertEquals("赞一个", ((StyleForm6.CommentEntity) entry.Commentlist.Rows.get(0)).Content);
        // The post has no images, so ImgUrls comes back as an empty list, while RecordInfo stays
        // null.
        assertEquals(0, entry.ImgUrls.size());
        assertNull(entry.RecordInfo);
    }

    @Test
    public void theDetailGivesPraiseUsersAndCommentsAsFormsOfTheirOwn() throws Exception {
        // With rdid the response is the detail of a single post: the entry first, then a praise
        // form, then the comments.
        StyleFormData data = parse(body("rdid=" + post.id));
        assertTrue(((StyleForm1.DynamicEntity) data.Form.Items.get(0).Rows.get(0)).IsDetail);
        StyleForm5 praise = (StyleForm5) data.Form.Items.get(1);
        // The praise form carries its own count and one row per praising user.
        assertEquals(1, praise.PraiseNum);
        assertEquals(1, praise.Rows.size());
        // getStyle6Data finds the comment form in the data itself, not by its position.
        StyleForm6 comments = StyleHelper.getStyle6Data(data);
        assertEquals(1, comments.RecordCount);
        assertTrue(comments.OnCommentClick.startsWith("xaction:do("));
    }

    @Test
    public void anUnknownStyleLeavesANullItemThatTheListSkips() throws Exception {
        // The JSON is edited before it is parsed, so that an item the deserializer does not
        // recognise can be added.
        JsonObject root = JsonParser.parseString(body("sid=1")).getAsJsonObject();
        JsonArray items = root.getAsJsonObject("Form").getAsJsonArray("Items");
        JsonObject unknown = new JsonObject();
        // The added item carries only an ID and a Name.
        unknown.addProperty("ID", 14);
        unknown.addProperty("Name", "未知");
        items.add(unknown);
        StyleFormData data = parse(root.toString());
        // Page sid=1 gives three items, and the added one is the fourth; it comes back as null and
        // the parse does not fail.
        assertEquals(4, data.Form.Items.size());
        assertNull(data.Form.Items.get(3));
        // the three tabs of the dynamic page stay one group; the null item adds nothing
        assertEquals(1, StyleHelper.parseStyleFromData(data).size());
        assertEquals(3, StyleHelper.parseStyleFromData(data).get(0).groupTabList.size());
        // The third tab, at index 2, is named 关注.
        assertEquals("关注", data.Form.Items.get(2).Name);
    }
}
