/*
 * Drives the invite flow from the home screen to the SMS intent under Robolectric. DeviceContacts
 * is registered under the contacts authority and answers the app's contact and phone queries from
 * the static CONTACTS list. That list is static because Robolectric builds the provider itself, so
 * the provider and each test share it through the class. setUp clears the list and registers the
 * provider before every test. openContacts then walks the screens and returns the contacts screen,
 * and rows() unwraps its list adapter so the tests can read rows and click them.
 */
package com.obterix.move.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.CommunityFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Inviting friends: from the community feed's invite entry to the SMS addressed to a contact. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/**
	 * Its shadow records each activity start, which is how the tests read the intents the app
	 * fires.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ServerStore store;

	/** The device's contacts: id, name, and its phone numbers. */
	private static final List<Object[]> CONTACTS = new ArrayList<Object[]>();

	/** The contacts provider of the device (the host's part): its contacts and their phone rows. */
	public static class DeviceContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The contact-list URI gives one row per contact. Any other URI is answered as the
			// phone query, with rows only for a selection exactly equal to
			// "<Phone.CONTACT_ID>=<id>".
			if (uri.equals(Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID });
				for (Object[] contact : CONTACTS) {
					// Photo id is always 0, so no contact has a photo row.
					c.addRow(new Object[] { contact[0], contact[1], 0 });
				}
				return c;
			}
			// Example: with selection CONTACT_ID=1 and contact {1L, name, "13800000001",
			// "13800000002"}, two rows come back. A contact with no numbers has length 2, so the
			// loop from index 2 adds nothing.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			for (Object[] contact : CONTACTS) {
				if (selection.equals(Phone.CONTACT_ID + "=" + contact[0])) {
					for (int i = 2; i < contact.length; i++) {
						c.addRow(new Object[] { contact[0], contact[i] });
					}
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only reads are served, so any write the app attempts fails the test.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	@Before
	public void setUp() throws Exception {
		store = AppRun.server().getStore();
		AppRun.reset();
		CONTACTS.clear();
		// A fresh provider is registered each test so the app's content resolver reaches
		// DeviceContacts for the contacts authority.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** Home, the community tab, its invite button, then the entry for the phone's contacts. */
	private Activity openContacts(String name) throws Exception {
		AppRun.storeSession(store, name, "pw-" + name);
		HomeActivity home = (HomeActivity) AppRun.launch();
		HomeActivity.showFragment(HomeActivity.INDEX_COMMUNITY);
		AppRun.settle(300);
		// Clicks the invite button of each CommunityFragment found. If none is attached, no invite
		// starts, getNextStartedActivity returns null and the next assertion fails with an
		// exception.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommunityFragment) {
				f.getView().findViewById(R.id.btn_invite).performClick();
			}
		}
		Intent invite = shadowOf(app).getNextStartedActivity();
		// The invite intent's target is checked before it is opened.
		assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
		Activity inviteScreen = AppRun.open(invite);
		inviteScreen.findViewById(R.id.panel_phone).performClick();
		// Clicking the phone panel starts the contacts screen. Its intent is taken from the
		// recorded starts, so getNextStartedActivity no longer returns it.
		Activity contacts = AppRun.open(shadowOf(app).getNextStartedActivity());
		// The tests read the list straight after this returns, so the settle comes before the
		// return.
		AppRun.settle(500);
		return contacts;
	}

	/** The list's rows, without the header and footer views the list adds. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// With headers or footers, getAdapter returns a HeaderViewListAdapter whose positions
		// count them too. Unwrapping makes position 0 the first contact row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void theContactsAreListedByNumberAndARowAddressesTheInvitationSms() throws Exception {
		// One row per number: contact 1 gives two rows, contact 2 gives none, contact 3 gives one.
		CONTACTS.add(new Object[] { 1L, "王小明", "13800000001", "13800000002" });
		CONTACTS.add(new Object[] { 2L, "没有号码" });
		CONTACTS.add(new Object[] { 3L, "李四", "13900000003" });
		Activity contacts = openContacts("inviter1");
		assertEquals("邀请通讯录好友", ((TextView) contacts.findViewById(R.id.name_label)).getText().toString());

		ListView list = contacts.findViewById(R.id.listView);
		ListAdapter adapter = rows(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.phone)).getText());
		}
		// Rows follow the order of CONTACTS and then of each contact's numbers. The contact with
		// no number is absent.
		assertEquals("[王小明 13800000001, 王小明 13800000002, 李四 13900000003]", rows.toString());

		// Position 2 is contact 3's only number, so the SMS is addressed to smsto:13900000003.
		adapter.getView(2, null, list).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13900000003"), sms.getData());
		// Only the end of the body is fixed, so any prefix the app adds is allowed.
		assertTrue(sms.getStringExtra("sms_body").endsWith("我在用酷骑app也推荐你使用>>http://link.example/invite"));
	}

	@Test
	public void withNoContactsTheListIsEmpty() throws Exception {
		Activity contacts = openContacts("inviter2");
		ListView list = contacts.findViewById(R.id.listView);
		assertEquals(0, rows(list).getCount());
		// openContacts already took both expected starts, so null here means the empty list
		// started nothing else.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
