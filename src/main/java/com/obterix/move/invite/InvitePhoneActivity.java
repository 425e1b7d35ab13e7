/*
 * Lists the device's contacts and lets the user send each one a fixed invite text by SMS. onCreate
 * attaches an empty adapter, and only the first onResume posts a 100 ms delayed message that
 * starts an AsyncTask to read all contacts off the main thread. The task's result replaces the
 * list field that the inner adapter reads on every call, then hides the loading view and refreshes
 * the rows. Tapping a row that has a number opens an SMS draft to that contact's first number with
 * the text prefilled.
 */
package com.obterix.move.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ContactsHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.SpecialListView;
import com.obterix.move.view.StyleAvatarView;

import java.util.ArrayList;

public class InvitePhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private SpecialListView listView;
	private MetaRefreshGroup refreshGroup;
	private InfoAdapter adapter;
	/**
	 * Stays null until the contacts task finishes, and the adapter treats null as zero rows. It is
	 * replaced as a whole and never edited in place.
	 */
	private ArrayList<ContactsHelper.ContactPerson> list;
	/**
	 * Body of the SMS draft, passed through the "sms_body" extra.
	 */
	private final String msg = "人生说漫长其实也短暂，每一天积极健康的生活就是最大的成功，快骑上单车享受一段自由且健康的骑行吧，用骑行去丈量人生道路，用酷骑app记录骑行的点滴！我在用酷骑app也推荐你使用>>http://link.example/invite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		initData();
		initView();
	}

	/**
	 * getList sets this flag, so later resumes of the same activity do not reload contacts.
	 */
	private boolean hasInit = false;

	@Override
	protected void onResume() {
		if (!hasInit) {
			// The Handler is created in onResume on the main thread, so handleMessage and getList
			// also run there, 100 ms after the first resume.
			new Handler() {

				@Override
				public void handleMessage(Message msg) {
					getList();
				}

			}.sendEmptyMessageDelayed(0, 100);
		}
		super.onResume();
	}

	private void initData() {
		adapter = new InfoAdapter(this);
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.name_label)).setText("邀请通讯录好友");

		refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setBackgroundResource(R.color.common_background);
		refreshGroup.setMode(MetaRefreshGroup.MODE_NONE);
		refreshGroup.hideErrorPage();
		listView = (SpecialListView) findViewById(R.id.listView);
		listView.setRefreshGroup(refreshGroup);
		listView.setBackgroundResource(R.color.common_background);
		listView.setFastScrollEnabled(true);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		// Attaches the adapter only once, even if initView runs on a list that already has one.
		if (listView != null && listView.getAdapter() == null) {
			if (adapter != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	private void getList() {
		hasInit = true;
		// The background step reads the contacts, and onPostExecute on the main thread then
		// replaces list and refreshes the rows. Until then list is null and the list shows no rows.
		AsyncTask<Void, Void, ArrayList<ContactsHelper.ContactPerson>> task = new AsyncTask<Void, Void, ArrayList<ContactsHelper.ContactPerson>>() {
			@Override
			protected ArrayList<ContactsHelper.ContactPerson> doInBackground(Void... params) {
				// Runs on a worker thread, so the contacts query does not block the UI.
				return ContactsHelper.readAllContacts(InvitePhoneActivity.this,
						false);
			}

			@Override
			protected void onPostExecute(ArrayList<ContactsHelper.ContactPerson> result) {
				// onPostExecute runs on the main thread, so list is replaced on the same thread
				// the adapter reads it from.
				list = result;
				refreshGroup.hideLoadingView();
				adapter.notifyDataSetChanged();
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			switch (v.getId()) {
			case R.id.common_back: {
				finish();
				break;
			}
			}
		}
	}

	public class InfoAdapter extends BaseAdapter {
		private Activity mActivity;

		public InfoAdapter(Activity mActivity) {
			this.mActivity = mActivity;
		}

		@Override
		public int getCount() {
			// Row count follows list, and is 0 while contacts are still loading.
			return list != null ? list.size() : 0;
		}

		@Override
		public ContactsHelper.ContactPerson getItem(int position) {
			// Returns null for any position outside 0 to size minus one, or when nothing is loaded
			// yet.
			return list != null && position >= 0 && position < list.size() ? list
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			// A new row is inflated and its child views are looked up once and stored in the tag.
			// A recycled row reuses the holder from its tag, and if that tag is not an
			// ItemViewHolder the row is returned unchanged.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.item_contacts, null);
				convertView.setTag(holder);
				holder.avatar = (StyleAvatarView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.btnInvite = (TextView) convertView
						.findViewById(R.id.btn_invite);
			} else {
				Object o = convertView.getTag();
				if (o != null && o instanceof ItemViewHolder) {
					holder = (ItemViewHolder) o;
				}
			}
			if (holder != null) {
				ContactsHelper.ContactPerson item = getItem(position);
				holder.avatar.setAvatarDrawable(BitmapHelper
						.bitmap2Drawable(item.photo));
				holder.name.setText(item.name);
				// Only the first number is used: a contact with two numbers shows and texts just
				// the first.
				if (item.phoneList != null && !item.phoneList.isEmpty()) {
					final String phoneNumber = item.phoneList.get(0);
					holder.phone.setText(phoneNumber);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The smsto URI with ACTION_SENDTO addresses the system SMS composer
							// to this number.
							Uri uri = Uri.parse("smsto:" + phoneNumber);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.putExtra("sms_body", msg);
							mActivity.startActivity(it);
						}
					});
				} else {
					// Recycled rows may still carry the previous contact's number and click
					// handler, so both are cleared here.
					holder.phone.setText("");
					convertView.setOnClickListener(null);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView does not look them up again on reuse.
	 */
	public static class ItemViewHolder extends ViewHolder {
		public StyleAvatarView avatar;
		public TextView name;
		public TextView phone;
		public TextView btnInvite;
	}

}
