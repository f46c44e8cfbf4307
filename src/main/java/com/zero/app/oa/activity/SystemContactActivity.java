/*
 * Lists the phone's contacts, sorted by pinyin and grouped by first letter, and turns a picked
 * contact into a Customer for AddCustomerActivity. A background task builds the list with
 * getContact, or reuses the list already cached on the application object, then hands it to the
 * sort adapter and stores it back in that cache. A picked row gets its address and up to four
 * phone numbers from readDetail before it is sent on. If the add screen returns OK, its data is
 * passed back to this screen's caller and this screen closes.
 */
package com.zero.app.oa.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.widget.ActionBar;
import com.zero.app.oa.widget.CharacterParser;
import com.zero.app.oa.widget.PinyinComparator;
import com.zero.app.oa.widget.SideBar;
import com.zero.app.oa.widget.SortAdapter;
import com.zero.app.oa.widget.SortModel;

import java.util.ArrayList;
import java.util.Collections;

public class SystemContactActivity extends NeedLoginBaseActivity {

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SortAdapter contactListAdapter;
	private ActionBar actionBar;
	private ListView listView;
	private SideBar sideBar;
	private int mode;
	/**
	 * Default used when the caller passes no "data" mode extra.
	 */
	public static final int MODE_VIEW = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_contact_activity);
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setTitle(getString(R.string.phone_contact_title));
		mode = getIntent().getIntExtra("data", MODE_VIEW);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setAdapter(contactListAdapter = new SortAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// readDetail runs on the UI thread here and queries the contacts provider before
				// the add screen starts.
				SortModel m = (SortModel) contactListAdapter.getItem(position);
				Intent intent = new Intent(SystemContactActivity.this,
						AddCustomerActivity.class);
				intent.putExtra("data", readDetail(m));
				// REQUEST_ADD is matched in onActivityResult.
				SystemContactActivity.this.startActivityForResult(intent, Constants.REQUEST_ADD);
			}
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar reports the touched letter, and getPositionForSection finds that
				// section's index; -1, meaning no contact under that letter, leaves the list where
				// it is.
				int position = contactListAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});
		new ReadContactTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.REQUEST_ADD) {
			if (resultCode == Activity.RESULT_OK) {
				// Forwards the add screen's result intent unchanged to whoever started this
				// screen.
				this.setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	public class ReadContactTask extends
			AsyncTask<Void, Void, ArrayList<SortModel>> {

		@Override
		protected void onPostExecute(ArrayList<SortModel> result) {
			contactListAdapter.updateListView(result);
			// Stores the list on the application object, so later opens can skip the provider
			// query.
			mApp.setSystemContacts(result);
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected ArrayList<SortModel> doInBackground(Void... params) {
			ArrayList<SortModel> sortlist;
			// The cache on mApp is used only when it holds at least one entry; a missing or empty
			// cache triggers a fresh read, so a phone with no contacts is read again on every
			// open.
			if (mApp.getSystemContacts() == null
					|| mApp.getSystemContacts().size() <= 0) {
				sortlist = getContact();
			} else {
				sortlist = mApp.getSystemContacts();
			}
			return sortlist;
		}

	}

	/**
	 * Builds one SortModel per contact row holding only the name and contact id; details are read
	 * later, one contact at a time, by readDetail.
	 */
	public ArrayList<SortModel> getContact() {
		ArrayList<SortModel> mSortList = new ArrayList<SortModel>();
		ContentResolver resolver = getContentResolver();

		Cursor phoneCursor = null;
		// If anything throws while reading, the stack trace is printed and the list built so far
		// is returned as is.
		try {
			phoneCursor = resolver.query(Contacts.CONTENT_URI, null, null,
					null, null);
			if (phoneCursor.moveToFirst()) {
				do {
					SortModel m = new SortModel();
					Customer mCustomer = new Customer();
					String name = phoneCursor.getString(phoneCursor
							.getColumnIndex(Contacts.DISPLAY_NAME));

					String contactId = phoneCursor.getString(phoneCursor
							.getColumnIndex(Contacts._ID));

					Log.i("Contact", "id" + contactId + "  name:" + name);

					mCustomer.name = name;
					String pinyin = name == null ? "" : characterParser.getSpelling(name);
					// The first pinyin letter picks the section. Anything outside A-Z, or no name,
					// is grouped under "#".
					String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
					m.customer = mCustomer;
					m.contactId = contactId;
					// Example: a spelling starting with "z" gives "Z", while a digit or symbol
					// first gives "#".
					if (sortString.matches("[A-Z]")) {
						m.sortLetters = sortString.toUpperCase();
					} else {
						m.sortLetters = "#";
					}
					mSortList.add(m);
				} while (phoneCursor.moveToNext());
			}

			// Sorted with PinyinComparator before return, so the adapter receives contacts already
			// in order.
			Collections.sort(mSortList, pinyinComparator);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released even when the query or a read throws.
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}

		return mSortList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills in the SortModel's existing Customer in place and returns that same object, so the
	 * picked model keeps the added fields as well.
	 */
	private Customer readDetail(SortModel m) {
		Cursor phoneCursor = null;
		ContentResolver resolver = getContentResolver();

		try {
			// The selection is built by appending the stored contact id to the column name, with
			// no selection arguments.
			phoneCursor = resolver.query(Contacts.CONTENT_URI, null,
					Contacts._ID + " = " + m.contactId, null, null);
			if (phoneCursor.moveToFirst()) {
				Cursor addrCur = resolver
						.query(CommonDataKinds.StructuredPostal.CONTENT_URI,
								null,
								CommonDataKinds.StructuredPostal.CONTACT_ID
										+ " = " + m.contactId, null, null);
				// Only the first postal address row is used.
				if (addrCur.moveToFirst()) {
					String address = addrCur.getString(addrCur
							.getColumnIndex(CommonDataKinds.StructuredPostal.DATA));
					m.customer.address = address;
				}
				addrCur.close();
				String hasPhone = phoneCursor.getString(phoneCursor
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER is read as a string and parsed; a value above zero means phone
				// rows exist for this contact.
				int ret = Integer.parseInt(hasPhone);
				if (ret > 0) {
					Cursor numCur = resolver.query(
							CommonDataKinds.Phone.CONTENT_URI, null,
							CommonDataKinds.Phone.CONTACT_ID + "="
									+ m.contactId, null, null);
					// i counts filled slots: the first number goes to phone, then phone2, phone3
					// and phone4, and a fifth number ends the loop.
					int i = 0;
					while (numCur.moveToNext()) {
						// 取得电话号码(可能存在多个号码)
						String number = numCur
								.getString(numCur
										.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						Log.i("Contact", "number" + number);
						if (i == 0) {
							m.customer.phone = number;
							i++;
						} else if (i == 1) {
							m.customer.phone2 = number;
							i++;
						} else if (i == 2) {
							m.customer.phone3 = number;
							i++;
						} else if (i == 3) {
							m.customer.phone4 = number;
							i++;
						} else {
							break;
						}
					}
					numCur.close();
				}
			}
		} catch (Exception e) {
			// On failure the customer is still returned, holding whatever fields were already set.
			e.printStackTrace();
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return m.customer;
	}
}
