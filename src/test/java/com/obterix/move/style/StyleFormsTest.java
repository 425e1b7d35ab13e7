package com.obterix.move.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.FormEntity;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.style.form.StyleForm7;
import com.obterix.move.style.form.StyleFormDeserializer;
import com.obterix.move.style.view.StyleBannerFormView;
import com.obterix.move.style.view.StyleCommentFormView;
import com.obterix.move.style.view.StyleRidingDynamicFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleFormsTest {

    private static final String PAGE = "{\"ID\":\"p1\",\"Name\":\"社区\",\"Items\":["
            + "{\"ID\":7,\"Name\":\"banner\",\"GroupIndex\":1,\"Interval\":5,\"Rows\":["
            + "{\"AdvName\":\"a\",\"Href\":\"go://1\",\"ImageUrl\":\"http://img/1\"},"
            + "{\"AdvName\":\"b\",\"Href\":\"go://2\",\"ImageUrl\":\"http://img/2\"}]},"
            + "{\"ID\":1,\"Name\":\"dynamic\",\"Rows\":[{\"RDID\":\"r1\",\"NickName\":\"骑友\",\"IsDetail\":1,\"HasPraise\":0,"
            + "\"PraiseNum\":3,\"Commentlist\":{\"ID\":6,\"RDID\":\"r1\",\"Rows\":[{\"CID\":\"c1\",\"Content\":\"好\"}]}}]},"
            + "{\"ID\":99,\"Name\":\"unknown\",\"Rows\":[]},"
            + "{\"ID\":6,\"Name\":\"comments\",\"RDID\":\"r2\",\"Rows\":[{\"CID\":\"c2\",\"Content\":\"赞\"},{\"CID\":\"c3\",\"Content\":\"加油\"}]}]}";

    private static FormEntity parse(String json) {
        return new GsonBuilder().registerTypeAdapter(FormEntity.class, new StyleFormDeserializer())
                .serializeNulls().create().fromJson(json, FormEntity.class);
    }

    @Test
    public void aPageBecomesOneFormPerItemOfItsStyle() {
        FormEntity page = parse(PAGE);
        assertEquals(4, page.Items.size());

        StyleForm7 banner = (StyleForm7) page.Items.get(0);
        assertEquals(2, banner.Rows.size());
        assertEquals("go://2", ((StyleForm7.BannerEntity) banner.Rows.get(1)).Href);
        assertEquals(5, banner.Interval);
        assertEquals("1", banner.GroupIndex);

        StyleForm1.DynamicEntity dynamic = (StyleForm1.DynamicEntity) ((StyleForm1) page.Items.get(1)).Rows.get(0);
        assertEquals("骑友", dynamic.NickName);
        assertTrue(dynamic.IsDetail);
        assertEquals(3, dynamic.PraiseNum);
        assertEquals("好", ((StyleForm6.CommentEntity) dynamic.Commentlist.Rows.get(0)).Content);

        // a style the app does not know stays as a null entry, in its place
        assertNull(page.Items.get(2));

        StyleForm6 comments = (StyleForm6) page.Items.get(3);
        assertEquals("r2", comments.RDID);
        assertEquals(2, comments.Rows.size());
    }

    @Test
    public void eachStyleGetsItsViewClass() {
        StyleViewBuilder builder = new StyleViewBuilder();
        Object entity = new Object();
        assertEquals(StyleBannerFormView.class, builder.obtainStyleView(RuntimeEnvironment.getApplication(), entity,
                NdDataConst.FormStyle.BANNER_LIST).getClass());
        assertEquals(StyleRidingDynamicFormView.class, builder.obtainStyleView(RuntimeEnvironment.getApplication(), entity,
                NdDataConst.FormStyle.RIDING_DYNAMIC).getClass());
        assertEquals(StyleCommentFormView.class, builder.obtainStyleView(RuntimeEnvironment.getApplication(), entity,
                NdDataConst.FormStyle.COMMENT_LIST).getClass());
        assertNull(builder.obtainStyleView(RuntimeEnvironment.getApplication(), entity, NdDataConst.FormStyle.NONE));
    }
}
