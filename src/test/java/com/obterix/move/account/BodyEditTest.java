/*
 * Edits gender, age, height and weight through the profile edit screen and its picker screens,
 * turning wheel views with synthetic finger drags. It then checks what the server record and the
 * session hold after the profile is saved. A picker closed with back keeps nothing, while a
 * confirmed one leaves its values for the edit screen's save.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gender and age, height and weight chosen on their wheel screens, then saved with the profile (2002). */
@RunWith(RobolectricTestRunner.class)
public class BodyEditTest {

    /**
     * Set in setUp. The test's user record is read here after the save.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /** The saves raise the app's static reload flags, which outlive the test in this process. */
    @After
    public void tearDown() {
        // The save sets both static flags, and they would otherwise stay set for later tests in
        // the same process.
        AccountCenterActivity.needUpdate = false;
        HomeActivity.needUpdateAccountCenter = false;
    }

    /** Turns a wheel by the given rows (positive: to larger values) with a finger drag. */
    static void turn(View wheel, int rows) {
        // The drag starts at the wheel's centre. One row is taken as a fifth of the wheel's
        // height, so on a 500 px wheel a turn of 5 rows is a 500 px upward drag. A negative count
        // drags downward.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves halfway first and then the rest, 50 ms apart, so the wheel sees a two-step drag
        // lasting 150 ms in all.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - rows * row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - rows * row, 0));
    }

    @Test
    public void genderAgeHeightAndWeightAreChosenOnTheWheelsAndSaved() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "body1", "secret1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1000);
        home.findViewById(R.id.head_sign).performClick();
        Activity edit = AppRun.follow(home);
        // The edit screen starts with an age of 20, which the age wheel then turns to 25.
        assertTrue(AppRun.texts(edit).toString(), AppRun.texts(edit).contains("20岁"));

        // leaving the gender screen without confirming keeps nothing
        edit.findViewById(R.id.gender_panel).performClick();
        Activity gender = AppRun.follow(edit);
        assertTrue(gender.getClass().getName(), gender instanceof GenderAgeEditActivity);
        gender.findViewById(R.id.girl).performClick();
        // The girl tap is not confirmed, so the static newGender keeps its value of 1.
        gender.onBackPressed();
        assertTrue(gender.isFinishing());
        assertEquals(1, AccountEditActivity.newGender);
        AppRun.settle(1100);

        // female, age 20 turned up to 25
        edit.findViewById(R.id.age_panel).performClick();
        gender = AppRun.follow(edit);
        gender.findViewById(R.id.girl).performClick();
        assertTrue(gender.findViewById(R.id.girl).isSelected());
        // Five rows up turns the age from 20 to 25.
        turn(gender.findViewById(R.id.age_panel), 5);
        gender.findViewById(R.id.btn_next).performClick();
        assertTrue(gender.isFinishing());

        // height 170 down to 168, weight 65 up to 72
        edit.findViewById(R.id.height_panel).performClick();
        Activity body = AppRun.follow(edit);
        assertTrue(body.getClass().getName(), body instanceof HeightWeightAgeEditActivity);
        // Two rows down takes the height from 170 to 168, and seven rows up takes the weight from
        // 65 to 72.
        turn(body.findViewById(R.id.height_panel), -2);
        turn(body.findViewById(R.id.weight_panel), 7);
        body.findViewById(R.id.btn_next).performClick();
        assertTrue(body.isFinishing());

        // The edit screen's save sends all the chosen values together. The picker screens only
        // hand their values back to this screen.
        edit.findViewById(R.id.right_view).performClick();
        AppRun.settle(1000);
        assertTrue(edit.isFinishing());
        // The confirmed girl pick is saved as sex 2, and the session's gender agrees.
        assertEquals(2, me.sex);
        assertEquals(25, me.age);
        assertEquals(168, me.height);
        assertEquals(72, me.weight);
        assertEquals(72, SessionManage.getSessionUserInfo().getWeight());
        assertEquals(2, SessionManage.getSessionUserInfo().getGender());
    }
}
