/*
 * Reads the device contact list through ContentResolver and returns each contact that has phone
 * rows, with its display name, photo and numbers. For every contact row a second query loads its
 * phone rows. phoneMerge decides whether a contact's numbers are grouped into one ContactPerson or
 * split into one ContactPerson per number. The result is null when the contacts query returns
 * nothing or fails before the list is made.
 */
package com.obterix.move.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.obterix.move.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactsHelper {

	public static ArrayList<ContactPerson> readAllContacts(Activity activity, boolean phoneMerge) {
		ArrayList<ContactPerson> list = null;
		// Decoded once and shared by every person without a stored photo.
		Bitmap photoDefault = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_avatar);
		Cursor contactsCursor = null;
		Cursor phonesCursor = null;
		try {
			ContentResolver resolver = activity.getContentResolver();

			// 获取手机联系人
			contactsCursor = resolver.query(Contacts.CONTENT_URI, null, null, null, null);

			if (contactsCursor != null && contactsCursor.getCount() > 0) {
				int contact_index = contactsCursor.getColumnIndex(Contacts._ID);
				int name_index = contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME);
				int photo_index = contactsCursor.getColumnIndex(Contacts.PHOTO_ID);

				list = new ArrayList<ContactPerson>();

				while (contactsCursor.moveToNext()) {

					Long contactid = contactsCursor.getLong(contact_index);

					// 根据contactid查询该联系人的手机号
					phonesCursor = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactid, null, null);

					if (phonesCursor != null && phonesCursor.getCount() > 0) {
						String name = contactsCursor.getString(name_index);

						Bitmap bitmap = photoDefault;

						// 获取头像
						Long photoid = contactsCursor.getLong(photo_index);
						// A PHOTO_ID above 0 means a photo is stored; it is read from the
						// contact's URI, and the stream is closed even if decoding throws.
						if (photoid > 0) {
							Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
							InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
							try {
								bitmap = BitmapFactory.decodeStream(input);
							} finally {
								if (input != null) {
									try {
										input.close();
									} catch (IOException ignored) {
									}
								}
							}
						}

						ContactPerson person = null;

						// Merge mode builds the person up front so every number of this contact
						// goes into the same list.
						if (phoneMerge) {
							person = new ContactPerson();
							person.name = name;
							person.photo = bitmap;
						}

						int phone_index = phonesCursor.getColumnIndex(Phone.NUMBER);

						while (phonesCursor.moveToNext()) {
							String phoneNumber = phonesCursor.getString(phone_index);

							if (!TextUtils.isEmpty(phoneNumber)) {
								// 获取手机联系人中一个人的各个号码
								if (phoneMerge && person != null) {
									person.phoneList.add(phoneNumber);
								}
								// 不合并号码到同一个联系人
								else {
									// In split mode each non-empty number becomes its own entry,
									// sharing the name and photo.
									person = new ContactPerson();
									person.name = name;
									person.photo = bitmap;
									person.phoneList.add(phoneNumber);
									list.add(person);
								}
							}
						}

						// 将一个联系人的多个号码统一加入
						if (phoneMerge && person != null) {
							list.add(person);
						}
					}
					// Closed per contact because a new cursor is opened on each pass; the finally
					// block closes the remaining cursors, including after an exception.
					if (phonesCursor != null) {
						phonesCursor.close();
					}
				}
				contactsCursor.close();
			}
		} catch (Exception e) {
			// Errors are logged, and whatever list was built so far is returned.
			Log.e(e);
		} finally {
			if (phonesCursor != null) {
				phonesCursor.close();
			}
			if (contactsCursor != null) {
				contactsCursor.close();
			}
		}
		return list;
	}

	public static class ContactPerson {
		public String name = "";
		public ArrayList<String> phoneList = new ArrayList<String>();
		public Bitmap photo;
	}
}
