/*
 * Checks, under Robolectric, small rules of the app's helpers: how request URLs get their session
 * parameter, how protocol text fields are parsed, some formatting and hashing results, and how
 * storage paths map to and from the app root. setUp calls AppRun.reset before each test, so a
 * session stored in one test is not assumed by the next.
 */
package com.obterix.move.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterix.move.AppRun;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.util.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void appendParamsDropsSessionVerAndMtAndAppendsTheSession() {
        // With no session stored yet, the sessionid, ver and mt parameters are dropped whatever
        // their letter case, and no sessionid is added back.
        assertEquals("http://h/a.ashx?actionid=1&x=2",
                URLEmender.appendParams(null, "http://h/a.ashx?actionid=1&SessionId=old&ver=9&x=2&mt=4"));
        // Once a session is stored, its id goes last as sessionid after the kept parameters, and a
        // URL with no query gets '?' before it.
        SessionManage.updateUserInfo("s-123", new UserSessionInfo());
        assertEquals("http://h/a.ashx?actionid=1&x=2&sessionid=s-123",
                URLEmender.appendParams(null, "http://h/a.ashx?actionid=1&sessionid=old&x=2&MT=4"));
        assertEquals("http://h/page?sessionid=s-123", URLEmender.appendParams(null, "http://h/page"));
    }

    @Test
    public void ndDataParsesLenientlyAndSplitsOnHash() {
        assertEquals(7, BaseNdData.parseInt("x", 7));
        // 2147483648 is one past Integer.MAX_VALUE, so it does not fit an int and the result is
        // expected to be 0 rather than a wrapped value.
        assertEquals(0, BaseNdData.parseInt("2147483648"));
        assertEquals(12L, BaseNdData.parseLong("12"));
        assertTrue(BaseNdData.parseBoolean("TRUE"));
        assertTrue(BaseNdData.parseBoolean("1"));
        assertFalse(BaseNdData.parseBoolean(null));
        // A trailing '#' gives no empty last element, and an empty string gives null rather than
        // an empty array.
        assertArrayEquals(new String[] {"a", "b"}, BaseNdData.split("a#b#"));
        assertNull(BaseNdData.split(""));
        // With no character set given, the nested single and double quotes around x are all
        // stripped.
        assertEquals("x", BaseNdData.withoutForeAftInterpunction("'\"x\"'", null));
        assertEquals("'a'b'", BaseNdData.withoutForeAftInterpunction("'a'b'", "'"));
    }

    @Test
    public void screensRules() {
        assertTrue(Utils.isEmail("rider.one@move.example"));
        assertFalse(Utils.isEmail("rider@"));
        // 65000 ms is 1 min 5 s, shown as mm:ss; 3605000 ms passes one hour and gains an hour
        // field; the true flag forces the hour field even for 5 s.
        assertEquals("01:05", Utils.stringForTime(65000));
        assertEquals("01:00:05", Utils.stringForTime(3605000));
        assertEquals("00:00:05", Utils.stringForTime(5000, true));
        // The digest is expected as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
    }

    @Test
    public void storagePathsLiveUnderTheAppRoot() {
        // The test checks only that the path ends under a kuqi folder and that getRelativePath
        // strips that root again, while a path outside it comes back unchanged.
        String path = StorageUtils.getAbsolutePath("/download/a.txt", 10);
        assertTrue(path, path.endsWith("/kuqi/download/a.txt"));
        assertEquals("/download/a.txt", StorageUtils.getRelativePath(path));
        assertEquals("/elsewhere/b", StorageUtils.getRelativePath("/elsewhere/b"));

    }
}
