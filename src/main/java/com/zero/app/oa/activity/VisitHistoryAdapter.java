/*
 * Binds a list of visit records to rows of the visit_item layout, showing author, customer,
 * content and a formatted time. Rows whose author id matches the id given to setAutherId get an
 * edit link. That link starts EditCheckInActivity for a result, passing the row position and the
 * record. The owning screen can replace, append to or clear the list; none of these methods calls
 * notifyDataSetChanged.
 */
package com.zero.app.oa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.VisitHistory;
import com.zero.app.oa.util.TimeUtils;

import java.util.ArrayList;

public class VisitHistoryAdapter extends BaseAdapter {

	private ArrayList<VisitHistory> histories;
	private LayoutInflater inflater;
	private Resources res;
	private Context context;
	/**
	 * Id of the viewer, compared with each record's authorId. While it is unset, the comparison in
	 * getView is false for every row whose authorId is non-null.
	 */
	private String autherId;
	
	public ArrayList<VisitHistory> getHistories() {
		return histories;
	}

	/**
	 * Replaces the list reference; passing null makes getCount report 0.
	 */
	public void setHistories(ArrayList<VisitHistory> histories) {
		this.histories = histories;
	}
	
	public void setAutherId(String id) {
		this.autherId = id;
	}

	public VisitHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
		histories = new ArrayList<VisitHistory>();
		this.context = context;
	}
	
	/**
	 * Appends to the current list, so the list must not have been set to null before this call.
	 */
	public void addHistories(ArrayList<VisitHistory> histories) {
		this.histories.addAll(histories);
	}

	@Override
	public int getCount() {
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.visit_item, parent, false);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content);
			holder.authorTv = (TextView) convertView.findViewById(R.id.author);
			holder.customerTv = (TextView) convertView.findViewById(R.id.customer_name);
			holder.editTv = (TextView) convertView.findViewById(R.id.edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VisitHistory history = histories.get(position);
		holder.authorTv.setText(res.getString(R.string.who_visit, history.author));
		holder.customerTv.setText(res.getString(R.string.visit_who, history.customerName));
		holder.contentTv.setText(history.content);
		// date is in seconds and is scaled to milliseconds for formatting; for example, 1000
		// becomes 1000000.
		holder.dateTv.setText(TimeUtils.format(history.date * 1000L, "MM月dd号 E HH:mm"));
		// only the author of a visit may edit it
		if (history.authorId.equals(autherId)) {
			// Visibility and the listener are set on both branches because a recycled row may
			// still show another record's edit link.
			holder.editTv.setVisibility(View.VISIBLE);
			holder.editTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// context must be an Activity for this cast. REQUEST_EDIT_VISIT and POSITION let
					// the caller match the result to this row.
					Intent it = new Intent(context, EditCheckInActivity.class);
					it.putExtra("POSITION", position);
					it.putExtra("data", history);
					((Activity)context).startActivityForResult(it, Constants.REQUEST_EDIT_VISIT);
				}
			});
		} else {
			holder.editTv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Empties the list in place; the adapter itself stays usable afterwards.
	 */
	public void onDestroy() {
		if (histories != null) {
			histories.clear();
		}
	}

	public static class ViewHolder {
		public TextView dateTv;
		public TextView contentTv;
		public TextView authorTv;
		public TextView customerTv;
		public TextView editTv;
	}
}
