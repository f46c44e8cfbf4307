/*
 * Supplies rows for a list of visit histories, one row per VisitHistory showing company, customer,
 * content and time. setHistories replaces the list and addHistories appends to it. getView binds
 * each row through a recycled ViewHolder and shows an edit link only on rows whose author matches
 * the id given to setAutherId. Tapping that link starts EditCheckInActivity from the hosting
 * activity for REQUEST_EDIT_VISIT.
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

public class CheckInHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Resources res;
	private ArrayList<VisitHistory> histories;
	private Context context;
	private String autherId;

	public ArrayList<VisitHistory> getHistories() {
		return histories;
	}

	public void setHistories(ArrayList<VisitHistory> histories) {
		this.histories = histories;
	}

	public void setAutherId(String autherId) {
		this.autherId = autherId;
	}

	public CheckInHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
		// Starts with an empty list so addHistories can append before any setHistories call.
		histories = new ArrayList<VisitHistory>();
		this.context = context;
	}

	public void addHistories(ArrayList<VisitHistory> histories) {
		this.histories.addAll(histories);
	}

	@Override
	public int getCount() {
		// Treats a null list, possible after setHistories(null), as empty.
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so it changes when rows are inserted ahead of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; recycled rows reuse the holder kept
		// in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.checkin_item, parent, false);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content);
			holder.companyTv = (TextView) convertView.findViewById(R.id.company_name);
			holder.customerTv = (TextView) convertView.findViewById(R.id.customer_name);
			holder.editTv = (TextView) convertView.findViewById(R.id.edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VisitHistory history = histories.get(position);
		holder.companyTv.setText(history.company);
		holder.customerTv.setText(history.customerName);
		holder.contentTv.setText(history.content);
		// Multiplying by the long 1000L keeps the product in long arithmetic, so a value such as
		// 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
		holder.dateTv.setText(TimeUtils.format(history.date * 1000L, "MM月dd号 E HH:mm"));

		// Only the author may edit a check-in
		if (history.authorId.equals(autherId)) {
			holder.editTv.setVisibility(View.VISIBLE);
			// The listener is set on every bind because a recycled row would otherwise keep the
			// position and history of the row it last showed.
			holder.editTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EditCheckInActivity.class);
					// The position travels with the intent so the edited row can be found again.
					// REQUEST_EDIT_VISIT reaches the hosting Activity, so context must be an
					// Activity.
					intent.putExtra("POSITION", position);
					intent.putExtra("data", history);
					((Activity) context).startActivityForResult(intent, Constants.REQUEST_EDIT_VISIT);
				}
			});
		} else {
			// Hiding the link explicitly matters because a recycled row may still show it from an
			// earlier author's row.
			holder.editTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView dateTv;
		public TextView contentTv;
		public TextView customerTv;
		public TextView companyTv;
		public TextView editTv;
	}

	public void onDestroy() {
		// Clears the list in place; the adapter stays usable and getCount then returns zero.
		if (histories != null) {
			histories.clear();
		}
	}
}
