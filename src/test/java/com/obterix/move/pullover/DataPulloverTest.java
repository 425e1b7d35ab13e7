/*
 * Exercises DataPullover against the test MoveServer: GET pulls parsed into data classes, failed
 * and expired-session replies, a multipart POST, and the byte format NetReader parses. Each pull
 * hands a Result listener to DataPullover and then waits through await, which keeps settling
 * AppRun until a callback has filled data or error. The listener also records whether that
 * callback ran on the main looper. Server state is prepared through its ServerStore and
 * SessionManage before each pull, since the reply depends on the session.
 */
package com.obterix.move.pullover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obterix.move.AppRun;
import com.obterix.move.RequestConst;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.HomePageData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.netprotocol.ZoneConfigData;
import com.obterix.move.netprotocol.netreader.NetReader;
import com.obterix.move.server.MoveServer;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.util.URLEmender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataPulloverTest {

    private MoveServer server;

    /** What a pull delivered, and on which thread. */
    private static class Result<T> implements OnPullDataListener<T> {
        /**
         * Only one of data and error is expected to be set; await stops as soon as either is.
         */
        T data;
        Integer error;
        boolean onMainThread;

        @Override
        public void onPulled(T ndData, DataPullover.PullFlag flag) {
            data = ndData;
            // Taken inside the callback, so it reflects the thread DataPullover delivers on, not
            // the test's own.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(int errorCode, DataPullover.PullFlag flag) {
            error = errorCode;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        Result<T> await() throws Exception {
            // At most 100 rounds of settle(50), so a pull that never answers leaves both fields
            // null and the assertions after it fail rather than hang.
            for (int i = 0; i < 100 && data == null && error == null; i++) {
                AppRun.settle(50);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.reset();
    }

    private static <T> Result<T> pull(String url, Class<T> clazz) throws Exception {
        Result<T> result = new Result<T>();
        new DataPullover().pullNdData(DataPullover.Protocol.ACT, url, clazz, null, null, result, true);
        // Returns only after the listener has an answer or the waiting rounds have run out.
        return result.await();
    }

    @Test
    public void pullsADataClassFromTheServerOntoTheMainLooper() throws Exception {
        ServerStore.User user = AppRun.storeSession(server.getStore(), "puller", "pw1");
        AppRun.addRide(server.getStore(), user, 3000, 600);
        AppRun.addRide(server.getStore(), user, 2000, 400);
        // Sets the client's session to one the server issued for this user, so the home page reply
        // covers both rides: 3000 + 2000 = 5000 metres over 2 movements.
        SessionManage.setSessionId(server.getStore().newSession(user));

        Result<HomePageData> home = pull(URLEmender.appendParams(RequestConst.URL_HOME_PAGE), HomePageData.class);

        assertNotNull(home.data);
        assertTrue(home.onMainThread);
        assertEquals(BaseNdData.RESULT_SUCCSSED, home.data.stateCode);
        assertEquals(5000, Double.parseDouble(home.data.TotalMeters), 0.001);
        assertEquals(2, (int) Double.parseDouble(home.data.TotalMovementTimes));

        // A path with no appended params still yields parsed data.
        Result<ZoneConfigData> zone = pull(RequestConst.URL_PATH_ZONE, ZoneConfigData.class);
        assertNotNull(zone.data);
    }

    @Test
    public void anAnswerOtherThan10000ReachesOnErrorAnd10006LogsTheSessionOut() throws Exception {
        Result<ResultData> missing = pull(RequestConst.URL_LOGIN_REGISTER, ResultData.class);
        // The login path pulled without parameters is refused; onError gets -101 and, like a
        // success, runs on the main looper.
        assertEquals(Integer.valueOf(-101), missing.error);
        assertTrue(missing.onMainThread);

        UserSessionInfo stored = new UserSessionInfo();
        stored.setUserId("gone");
        stored.setLogined(true);
        // A session id the server never issued, with the local info marked as logged in; after the
        // refused pull SessionManage no longer reports a login.
        SessionManage.updateUserInfo("no-such-session", stored);
        Result<HomePageData> overdue = pull(URLEmender.appendParams(RequestConst.URL_HOME_PAGE), HomePageData.class);
        assertEquals(Integer.valueOf(-101), overdue.error);
        assertFalse(SessionManage.isLogined());
    }

    @Test
    public void aMultipartPostReachesTheServerWithItsParts() throws Exception {
        final List<Map<String, String>> seen = new ArrayList<Map<String, String>>();
        server.register(99001, new MoveServer.Action() {
            @Override
            public MoveServer.Reply handle(MoveServer.Request request, ServerStore store) {
                // Each call records its params here; the size check below then proves the action
                // ran exactly once.
                seen.add(new LinkedHashMap<String, String>(request.params));
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("Status", 1);
                return MoveServer.Reply.ok(body);
            }
        });
        // Two text parts, one holding a newline and non-ASCII characters, which must reach the
        // server unchanged.
        byte[] body = UploadHelper.encode(new UploadHelper.UploadEntity("mailaddress", "a@b.example"),
                new UploadHelper.UploadEntity("content", "第一行\n第二行"));
        Result<ResultData> result = new Result<ResultData>();
        new DataPullover().pullNdData4Post(DataPullover.Protocol.ACT,
                "http://aa.moveapp.example/Api.ashx?actionid=99001&x=1", ResultData.class, null, null, result, body);
        result.await();

        assertNotNull(result.data);
        assertEquals(1, result.data.Status);
        assertEquals(1, seen.size());
        assertEquals("a@b.example", seen.get(0).get("mailaddress"));
        assertEquals("第一行\n第二行", seen.get(0).get("content"));
        // The query string's x=1 ends up in the same params map as the multipart fields.
        assertEquals("1", seen.get(0).get("x"));
    }

    @Test
    public void theWireFormatRoundTripsThroughNetReader() {
        // Builds a reply with MoveServer's encoder and reads each field back, so both sides agree
        // on the byte layout.
        byte[] bytes = MoveServer.encode("ok", 10000, "描述", "{\"Status\":1}");
        NetReader reader = new NetReader(bytes);
        assertTrue(reader.headCheck());
        assertEquals(10000, reader.getStateCode());
        assertEquals("描述", reader.getStateDescription());
        assertEquals("{\"Status\":1}", reader.getJsonStr());

        // Dropping just the last byte is enough for headCheck to reject the buffer.
        byte[] truncated = java.util.Arrays.copyOf(bytes, bytes.length - 1);
        assertFalse(new NetReader(truncated).headCheck());
    }
}
