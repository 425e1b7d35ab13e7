/*
 * Drives the top tab's ranking page against riders seeded in the shared ServerStore. rider() adds
 * a user in a city and, if given a distance, one ride whose time is then rewritten. Each test
 * makes its city name unique with nanoTime, so riders left in the store by other tests stay out of
 * its ranking. The page shows three head riders in named views and the rest in a ListView behind a
 * HeaderViewListAdapter. The tests switch between the total and month periods, scroll to load a
 * second page, and change the area to the whole country.
 */
package com.obterix.move.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.netprotocol.RankListData;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopRankTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    private ServerStore.User rider(String name, String city, double meters, long time) {
        ServerStore.User u = store.addUser(name, "pw", name);
        u.city = city;
        if (meters > 0) {
            AppRun.addRide(store, u, meters, 3600);
            // The ride just added is the last one in store.rides, and its time is overwritten to
            // place it in the chosen period.
            store.rides.get(store.rides.size() - 1).time = time;
        }
        return u;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListAdapter rows(ListView list) {
        // The rows adapter sits inside the HeaderViewListAdapter, which also holds the list's
        // header views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The ranked names the list holds (the header's three first). */
    private static List<String> names(ListView list) {
        ListAdapter adapter = rows(list);
        List<String> out = new ArrayList<String>();
        // The wrapped adapter's count leaves out the three head riders, but getItem still reaches
        // them, so count + 3 items are read. Items that are not RankItem are skipped.
        for (int i = 0; i < adapter.getCount() + 3; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RankListData.RankItem) {
                out.add(((RankListData.RankItem) item).NickName);
            }
        }
        return out;
    }

    @Test
    public void theRankingsListTheCitysRidersByDistanceAndPageAndPeriodReload() throws Exception {
        String city = "榜城" + System.nanoTime();
        long now = System.currentTimeMillis();
        // 400 days before now falls outside this month, so such a ride counts only in the total.
        long lastYear = now - 400L * 24 * 3600 * 1000;
        // twelve riders of the city; "老将" rode the most, but all of it long ago
        rider("老将", city, 200000, lastYear);
        for (int i = 1; i <= 11; i++) {
            // Worked example: i=1 rides 59000 m, and each later rider 1000 m less, down to i=11 at
            // 49000 m.
            rider("骑手" + i, city, 1000 * (60 - i), now);
        }
        rider("外地人", "别城" + System.nanoTime(), 500000, now);
        ServerStore.User me = AppRun.storeSession(store, "topme", "pw");
        me.city = city;
        AppRun.addRide(store, me, 55500, 1800);

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.toptab).performClick();
        AppRun.settle(300);
        // The root view holds both the head texts and the list, and text() reads from it.
        View page = home.findViewById(R.id.time_total_param).getRootView();
        home.findViewById(R.id.time_total_param).performClick();
        AppRun.settle(1500);

        assertEquals(city + "排行", text(page, R.id.top_tv));
        assertEquals("老将", text(page, R.id.rank_first_name));
        assertEquals("骑手1", text(page, R.id.rank_second_name));
        assertEquals("骑手2", text(page, R.id.rank_third_name));
        // my place: 老将, 骑手1..4 (59..56 km), then me (55.5 km)
        assertEquals("6", text(page, R.id.head_rank));
        assertEquals("55.5", text(page, R.id.head_distance));
        ListView list = (ListView) home.findViewById(R.id.listView);
        List<String> shown = names(list);
        // Page one holds 10 riders: the 3 head riders plus 7 list rows.
        assertEquals(7, rows(list).getCount());
        assertEquals(10, shown.size());
        // The order runs 老将, 骑手1, 骑手2, 骑手3, 骑手4, topme, so 骑手3 is at index 3 and topme at index 5.
        assertEquals("骑手3", shown.get(3));
        assertEquals("topme", shown.get(5));
        assertTrue(shown.toString(), !shown.contains("外地人"));

        // paging: scrolling to the end asks for page 2 (13 riders of the city)
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRun.settle(1500);
        assertEquals(10, rows(list).getCount());
        // Index 12 is the last of the 13 riders: 骑手11, at 49 km.
        assertEquals("骑手11", names(list).get(12));

        // this month: the old rides drop out
        home.findViewById(R.id.time_month_param).performClick();
        AppRun.settle(1500);
        // For this month 老将 drops out, so 骑手1 leads, and only 骑手1 to 骑手4 are ahead of me at 55.5
        // km, placing me 5th.
        assertEquals("骑手1", text(page, R.id.rank_first_name));
        assertEquals("5", text(page, R.id.head_rank));

        // the whole country, from the area panel
        home.findViewById(R.id.top_param).performClick();
        View country = AppRun.findText(home.findViewById(R.id.top_selecte_panel), "全国排行", true);
        country.performClick();
        AppRun.settle(1500);
        assertEquals("全国排行", text(page, R.id.top_tv));
        // 外地人, with 500 km, leads once every city is counted.
        assertEquals("外地人", text(page, R.id.rank_first_name));
    }

    @Test
    public void aPeriodWithFewerThanThreeRidersShowsThemAtTheHead() throws Exception {
        String city = "短榜" + System.nanoTime();
        long now = System.currentTimeMillis();
        // 前辈's only ride is 400 days old, so it counts only in the total.
        rider("前辈", city, 200000, now - 400L * 24 * 3600 * 1000);
        rider("新手", city, 60000, now);
        ServerStore.User me = AppRun.storeSession(store, "shortme", "pw");
        me.city = city;
        AppRun.addRide(store, me, 55500, 1800);

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.toptab).performClick();
        AppRun.settle(300);
        View page = home.findViewById(R.id.time_total_param).getRootView();
        home.findViewById(R.id.time_total_param).performClick();
        AppRun.settle(1500);
        assertEquals("前辈", text(page, R.id.rank_first_name));

        // this month only two riders rode: they lead, the earlier head is gone
        home.findViewById(R.id.time_month_param).performClick();
        AppRun.settle(1500);
        assertEquals("新手", text(page, R.id.rank_first_name));
        // This month only 新手 (60 km) and I (55.5 km) rode, in that order.
        assertEquals("shortme", text(page, R.id.rank_second_name));
    }
}
