/*
 * Backs an ExpandableListView with customers held as a list of groups, one outer entry per
 * heading. The owner pushes data in with setContacts, which copies the groups into the adapter's
 * own list, and then calls notifyDataSetChanged; the view methods read that list on demand. Group
 * headings come from the py field of each group's first customer, and getPositionForSection
 * applies the same rule, so a side-bar letter finds the heading it matches.
 */
package com.zero.app.oa.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;

import java.util.ArrayList;

public class ContactListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Created in the constructor and never replaced; setContacts and onDestroy only change what it
	 * holds.
	 */
	private ArrayList<ArrayList<Customer>> contacts;
	private LayoutInflater inflater;

	public ContactListAdapter(Context context){
		inflater=LayoutInflater.from(context);
		contacts=new ArrayList<ArrayList<Customer>>();
	}
	@Override
	public int getGroupCount() {
		return contacts==null?0:contacts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return contacts.get(groupPosition).size();
	}

	@Override
	public ArrayList<Customer> getGroup(int groupPosition) {
		return contacts.get(groupPosition);
	}

	@Override
	public Customer getChild(int groupPosition, int childPosition) {
		return contacts.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.group_item, parent,false);
		}
		TextView groupTv=(TextView)convertView;
		// The heading is the first customer's py, upper-cased in full: "b" shows "B", and an empty
		// or null py shows "#". Each group must hold at least one customer.
		String py=contacts.get(groupPosition).get(0).py;
		if(!TextUtils.isEmpty(py)){
			groupTv.setText(py.toUpperCase());
		}else{
			groupTv.setText("#");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row reuses the TextViews kept in its tag instead of looking them up again.
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.customer_item, parent,false);
			holder=new ViewHolder();
			holder.companyTv=(TextView)convertView.findViewById(R.id.company_name);
			holder.nameTv=(TextView)convertView.findViewById(R.id.customer_name);
			holder.jobTv=(TextView)convertView.findViewById(R.id.customer_job);
			holder.unFinishTv=(TextView)convertView.findViewById(R.id.unfinish);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Customer customer=contacts.get(groupPosition).get(childPosition);
		holder.companyTv.setText(customer.company);
		holder.jobTv.setText(customer.job);
		holder.nameTv.setText(customer.name);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// customer's state.
		if(customer.unFinish){
			holder.unFinishTv.setVisibility(View.GONE);
		}else{
			holder.unFinishTv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public ArrayList<ArrayList<Customer>> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ArrayList<Customer>> contacts) {
		// Copies the groups into the owned list instead of keeping the caller's list, so clearing
		// this one in onDestroy leaves lists such as the one cached in mApp intact.
		this.contacts.clear();
		this.contacts.addAll(contacts);
	}
	
	/**
	 * section is a character code compared with the upper-cased first character of each group's
	 * py, or '#' when there is none. Example: groups with py "a" and "b" and section 'B' return 1;
	 * no match returns -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < contacts.size(); i++) {
			String sortStr = contacts.get(i).get(0).py;
			// groups without pinyin are shown under "#"
			char firstChar = TextUtils.isEmpty(sortStr) ? '#' : sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Only empties the owned list; the inflater is kept.
	 */
	public void onDestroy(){
		if(contacts!=null){
			contacts.clear();
		}
	}
	
	public static class ViewHolder{
		public TextView companyTv;
		public TextView nameTv;
		public TextView jobTv;
		public TextView unFinishTv;
	}

}
