/*
 * Checks that StyleViewBuilder.obtainStyleView maps each form style constant to its view: banner
 * list, riding dynamic and comment list each give their own view class. The NONE style gives null.
 * The entity passed is a bare Object, so building each view must not depend on the entity's type.
 */
package com.obterix.move.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.view.StyleBannerFormView;
import com.obterix.move.style.view.StyleCommentFormView;
import com.obterix.move.style.view.StyleRidingDynamicFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleFormsTest {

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
        // NONE is the one style here with no view, and callers get null instead of an exception.
        assertNull(builder.obtainStyleView(RuntimeEnvironment.getApplication(), entity, NdDataConst.FormStyle.NONE));
    }
}
