package com.zero.app.oa.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zero.app.oa.R;

import java.util.ArrayList;

/**
 * Rows of SortModel sorted by letter; the first row of each letter shows the letter above the name.
 */
public class SortAdapter extends BaseAdapter {

	private ArrayList<SortModel> list = new ArrayList<SortModel>();
	private LayoutInflater inflater;

	public SortAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void updateListView(ArrayList<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_item, parent, false);
		}
		SortModel model = list.get(position);
		TextView letterTv = (TextView) convertView.findViewById(R.id.catalog);
		if (position == getPositionForSection(model.sortLetters.charAt(0))) {
			letterTv.setVisibility(View.VISIBLE);
			letterTv.setText(model.sortLetters);
		} else {
			letterTv.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(model.customer.name);
		return convertView;
	}

	/**
	 * The first row whose letter has the char code section, or -1 when no row has it.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).sortLetters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
