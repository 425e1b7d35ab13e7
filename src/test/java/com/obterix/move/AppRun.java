package com.obterix.move;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterix.move.home.VersionGuideActivity;
import com.obterix.move.server.MoveServer;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.sessionmanage.UserSessionInfoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the app as its host would: the backend stand-in behind the JVM proxy, the manifest's launcher
 * intent, and every screen the app starts opened in turn, while the main looper and the app's own
 * background threads run, until no new screen opens.
 */
public final class AppRun {

    private static MoveServer server;

    /** When set, each screen opened is printed. */
    public static boolean trace;

    private AppRun() {
    }

    /** The backend stand-in, started once for the JVM, with the proxy pointed at it. */
    public static synchronized MoveServer server() throws Exception {
        if (server == null) {
            server = MoveServer.start();
        }
        server.setJvmProxy();
        return server;
    }

    /**
     * A device as after a fresh install, with a mounted SD card (the host's part: Robolectric's
     * card has no size until one is registered): no session in memory, and the app's folders (the
     * session backup, the data cache) gone, since the app keeps them in static paths that outlive
     * one test.
     */
    public static void reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StorageUtils.SDCARD_BASEPATH, 1 << 20, 1 << 19, 1 << 19);
        SessionManage.updateUserInfo(null, null);
        delete(new File(StorageUtils.SDCARD_BASEPATH + StorageUtils.getShelfRootPath()));
        delete(new File(StorageUtils.MEMORY_BASEPATH + StorageUtils.getMemoryRootPath()));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * An account the stand-in holds, and its session stored on the device the way the app stores
     * one after a login (user id, password, token, logged in).
     */
    public static ServerStore.User storeSession(ServerStore store, String name, String password) {
        ServerStore.User user = store.addUser(name, password, name);
        storeSession(user, password);
        return user;
    }

    /** The session of an account the stand-in already holds, stored as the app stores one. */
    public static void storeSession(ServerStore.User user, String password) {
        UserSessionInfo info = new UserSessionInfo();
        info.setUserId(user.uid);
        info.setUserName(user.userName);
        info.setPassword(password);
        info.setToken(user.token);
        info.setNickname(user.nickName);
        info.setLogined(true);
        UserSessionInfoService.saveUserSessionInfo(info, RuntimeEnvironment.getApplication());
    }

    /** A ride the stand-in holds for the user. */
    public static void addRide(ServerStore store, ServerStore.User user, double meters, long seconds) {
        ServerStore.Ride ride = new ServerStore.Ride();
        ride.uid = user.uid;
        ride.meters = meters;
        ride.seconds = seconds;
        synchronized (store) {
            store.rides.add(ride);
        }
    }

    /** Starts the launcher activity the manifest names and follows the app until it rests. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(open(launcher));
    }

    /** Opens the screen an intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (trace) {
            System.out.println("-> " + cls.getName());
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets the app run, opening each screen it starts; on the version guide it pages to the end
     * and presses the start button, as a user does. Returns the screen on top once two seconds of
     * app time pass with no new screen.
     */
    public static Activity follow(Activity top) throws Exception {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 20; i++) {
            settle(100);
            // the host hands out the screen started last first: open them in the order started
            LinkedList<Intent> started = new LinkedList<Intent>();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                if (next.getComponent() != null) {
                    started.addFirst(next);
                }
            }
            if (!started.isEmpty()) {
                for (Intent next : started) {
                    top = open(next);
                }
                quiet = 0;
            } else if (top instanceof VersionGuideActivity && !top.isFinishing()) {
                View start = findText(top.getWindow().getDecorView(), "开始酷骑", true);
                if (start == null) {
                    android.support.v4.view.ViewPager pager = top.findViewById(R.id.guid_view_flow);
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                } else {
                    start.performClick();
                }
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return top;
    }

    /** Runs the main looper for the given app time, giving the app's threads real time to answer. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first view showing the text (or, with whole false, containing it). */
    public static View findText(View view, String text, boolean whole) {
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText());
            if (whole ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
