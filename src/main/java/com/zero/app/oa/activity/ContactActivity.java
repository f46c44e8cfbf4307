/*
 * Shows the customer list grouped by heading letter in an expandable list. It runs either for
 * browsing (MODE_VIEW) or for picking one customer to return to the caller (MODE_CHOOSE). onCreate
 * reads the mode and an optional company filter from the intent, builds the action bar and binds a
 * ServiceAdapter. When the service connects, serviceReady shows any contacts cached in mApp and
 * requests a fresh list; callback caches that list in mApp and redraws. Every list shown goes
 * through filter, and results from the search and add screens are passed up to this screen's
 * caller through onActivityResult.
 */
package com.zero.app.oa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;
import com.zero.app.oa.widget.SideBar;

import java.util.ArrayList;

public class ContactActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {
	
	/**
	 * Values of the "mode" intent extra; a caller that leaves the extra out gets MODE_VIEW.
	 */
	public static final int MODE_VIEW=0;
	public static final int MODE_CHOOSE=1;
	private ServiceAdapter serviceAdapter;
	private ActionBar actionBar;
	private ContactListAdapter contactListAdapter;
	private ExpandableListView listView;
	private SideBar sideBar;
	/**
	 * Read once in onCreate; decides whether tapping a customer opens its details or returns it as
	 * this screen's result and closes.
	 */
	private int mode;
	/**
	 * Company name from the "filter" extra; null or empty shows every customer.
	 */
	private String filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		actionBar=(ActionBar)findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}).addMiddleButton(R.drawable.search_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In choose mode the search screen is started in choose mode too, so its pick can
				// be forwarded; in view mode search is simply opened.
				if(mode==MODE_CHOOSE){
					Intent intent=new Intent(ContactActivity.this,SearchActivity.class);
					intent.putExtra("mode", MODE_CHOOSE);
					// REQUEST_CHOOSE: a customer picked in search is passed up to our caller in
					// onActivityResult, and this screen closes.
					startActivityForResult(intent, Constants.REQUEST_CHOOSE);
				}else{
					startActivity(new Intent(ContactActivity.this,SearchActivity.class));
				}
			}
		}).setTitle(getString(R.string.contact_title));
		
		// Read after the action bar listeners are attached, but those listeners only read mode
		// when clicked, so they see this value.
		mode=getIntent().getIntExtra("mode", MODE_VIEW);
		filter=getIntent().getStringExtra("filter");
		
		// Choose mode gets a different title and no add button.
		if(mode==MODE_CHOOSE){
			actionBar.setTitle(getString(R.string.visit_customer));
		}else{
			actionBar.addRightButton(R.drawable.add_button2, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(ContactActivity.this);
					builder.setItems(R.array.add_contact, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface d, int which) {
							// Item 0 is quick add (REQUEST_ADD2, closes this screen on success). The
							// other items use REQUEST_ADD, which passes the result up but keeps this
							// screen open.
							if(which==0){
								startActivityForResult(new Intent(ContactActivity.this,QuickAddActivity.class), Constants.REQUEST_ADD2);
							}else if(which==1){
								startActivityForResult(new Intent(ContactActivity.this,AddCustomerActivity.class), Constants.REQUEST_ADD);
							}else{
								startActivityForResult(new Intent(ContactActivity.this,SystemContactActivity.class), Constants.REQUEST_ADD);
							}
							d.dismiss();
						}
					});
					builder.create().show();
					
				}
			});
		}
		listView=(ExpandableListView)findViewById(R.id.list);
		// The empty view shows whenever the adapter has no groups, such as before data arrives or
		// when the filter matches nothing.
		listView.setEmptyView(findViewById(R.id.empty));
		// The adapter starts empty; rows appear only after setContacts and notifyDataSetChanged in
		// serviceReady or callback.
		listView.setAdapter(contactListAdapter=new ContactListAdapter(this));
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				Customer contact=contactListAdapter.getChild(groupPosition, childPosition);
				if(mode==MODE_VIEW){
					Intent intent=new Intent(ContactActivity.this,CustomerInfoActivity.class);
					intent.putExtra("data", contact);
					startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.putExtra("data", contact);
					setResult(RESULT_OK, intent);
					finish();
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		sideBar=(SideBar)findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is matched against the group
				// headings; -1 means no group has that heading, and the list stays where it is.
				int position = contactListAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelectedGroup(position);
				}
			}
		});
		// Binding is asynchronous: requests are sent only from serviceReady, once the service is
		// connected.
		serviceAdapter=new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Added customers are passed up without closing, so more can be added; the list itself is
		// refreshed by onRestart when this screen comes back.
		if(requestCode==Constants.REQUEST_ADD){
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
			}
		}else if(requestCode==Constants.REQUEST_CHOOSE){
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
		}else if(requestCode==Constants.REQUEST_ADD2){
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches each time the screen returns after being stopped, so changes made on other
		// screens show up; the reply arrives in callback.
		serviceAdapter.getCustomerList(mApp.getToken().token);
	}

	@Override
	public void serviceReady() {
		// A cached list from an earlier load is shown at once with all groups expanded; with no
		// cache, the progress dialog stays up until the reply arrives.
		if(mApp.getContacts()!=null){
			contactListAdapter.setContacts(filter(mApp.getContacts(), filter));
			contactListAdapter.notifyDataSetChanged();
			for(int i=0;i<contactListAdapter.getGroupCount();i++){
				listView.expandGroup(i);
			}
		}else{
			dialog.show();
		}
		// A fresh list is requested in both cases, and callback replaces whatever is shown.
		serviceAdapter.getCustomerList(mApp.getToken().token);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds so no more replies are delivered, then empties the adapter's own list; the list
		// cached in mApp is a separate list and keeps its contents.
		serviceAdapter.doUnbindService();
		contactListAdapter.onDestroy();
		contactListAdapter = null;
	}

	@Override
	public void callback(int messageId, Result result) {
		// Dismissed for every reply, whatever its outcome.
		dialog.dismiss();
		// Status -10 is shown as the network error message; replies for other API ids are ignored.
		if(result.statusCode==-10){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}else if(result.apiCode==Constants.APIID_GET_CONTACTS){
			if(result.statusCode==1){
				// An unchecked cast to a list of groups; the unfiltered list is cached in mApp so
				// serviceReady can show it on a later visit, and only the adapter gets the
				// filtered result.
				ArrayList<ArrayList<Customer>> contacts=(ArrayList<ArrayList<Customer>>)result.mResult;
				mApp.setContacts(contacts);
				contactListAdapter.setContacts(filter(contacts, filter));
				contactListAdapter.notifyDataSetChanged();
				// Groups are expanded after every reload, so all customers show without tapping
				// headings.
				for(int i=0;i<contactListAdapter.getGroupCount();i++){
					listView.expandGroup(i);
				}
			}else{
				Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// With a company given, keeps only that company's customers, gathered in a single group.
	public ArrayList<ArrayList<Customer>> filter(ArrayList<ArrayList<Customer>> customers,String company){
		// A null or empty company returns the input list itself, not a copy. Example: company "A"
		// with groups [[a1(A), b1(B)], [a2(A)]] gives [[a1, a2]]; a company nobody has gives an
		// empty list, and the empty view shows.
		if(!TextUtils.isEmpty(company)){
			ArrayList<Customer> temp=new ArrayList<Customer>();
			for(ArrayList<Customer> list:customers){
				for(Customer customer:list){
					// Calling equals on the argument keeps customers whose company is null from
					// throwing.
					if(company.equals(customer.company)){
						temp.add(customer);
					}
				}
			}
			ArrayList<ArrayList<Customer>> result=new ArrayList<ArrayList<Customer>>();
			if(temp.size()>0){
				result.add(temp);
			}
			System.out.println("size:"+result.size());
			return result;
		}else{
			return customers;
		}
	}

}
