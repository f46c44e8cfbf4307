/*
 * A dialog listing a user's visited companies, passed in as CompanyVisitHistory records under
 * "data", each row showing name, level, visit count and a check-in button. Tapping a row builds a
 * Company from the record and opens CompanyInfoActivity, and the navigation button opens
 * RoutePlanActivity with the first record's coordinates. Check-in opens CheckInActivity only when
 * the last known location is within 100 of the company by LatLonUtil.getDistance; otherwise it
 * shows a toast. Rows hide the check-in button for admin tokens. Instances are built with
 * newInstance so the arguments bundle holds the list.
 */
package com.zero.app.oa.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.OaApp;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.CompanyVisitHistory;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.util.LatLonUtil;

import java.util.ArrayList;

public class CompanyVisitListDialog extends DialogFragment {
    private OaApp mApp;
    private ListView listview;
    private ArrayList<CompanyVisitHistory> list;
    private CompanyListAdapter listAdapter;
    private View navBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than while the dialog is built. getView and the check-in handler read
        // it.
        mApp = (OaApp) getActivity().getApplication();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.company_list, null);
        listview = (ListView) view.findViewById(R.id.list);
        listview.setAdapter(listAdapter = new CompanyListAdapter());

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CompanyVisitHistory companyVisitHistory = list.get(i);
                // The Company built here carries only id, name, address and coordinates.
                // CompanyInfoActivity fetches the rest, such as level, through getCompanyInfo once
                // its service is ready.
                Company company = new Company();
                company.id = companyVisitHistory.companyId;
                company.name = companyVisitHistory.companyName;
                company.address = companyVisitHistory.address;
                company.lat = companyVisitHistory.lat;
                company.lng = companyVisitHistory.lng;

                Intent intent = new Intent(getActivity(), CompanyInfoActivity.class);
                intent.putExtra("data", company);
                startActivity(intent);
            }
        });

        navBtn = view.findViewById(R.id.navBtn);
        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RoutePlanActivity.class);
                // Navigation targets the first record in the list, whichever row the user looked
                // at.
                CompanyVisitHistory companyVisitHistory = list.get(0);
                intent.putExtra("lat", companyVisitHistory.lat);
                intent.putExtra("lng", companyVisitHistory.lng);
                startActivity(intent);
            }
        });

        // The list is read after the adapter is attached, so notifyDataSetChanged is needed for
        // the rows to be drawn.
        list = (ArrayList<CompanyVisitHistory>) getArguments().getSerializable("data");
        listAdapter.notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Stores the histories in the fragment arguments, which onCreateDialog reads back under
     * "data".
     */
    public static CompanyVisitListDialog newInstance(ArrayList<CompanyVisitHistory> histories) {
        CompanyVisitListDialog dialog = new CompanyVisitListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", histories);
        dialog.setArguments(bundle);
        return dialog;
    }

    public class CompanyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.company_visit_item, viewGroup, false);
                view.setTag(holder);

                holder.levelIv = (ImageView) view.findViewById(R.id.level);
                holder.checkInBtn = (TextView) view.findViewById(R.id.checkInBtn);
                holder.nameTv = (TextView) view.findViewById(R.id.company_name);
                holder.numTv = (TextView) view.findViewById(R.id.num);
                holder.divider = view.findViewById(R.id.divider);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Held in a final local so that the check-in listener below acts on this row's record
            // even after the row is recycled.
            final CompanyVisitHistory companyVisitHistory = list.get(i);
            holder.nameTv.setText(companyVisitHistory.companyName);

            // Admin users get no check-in button or divider. Both branches set
            // visibility because recycled rows keep the previous row's state.
            if (mApp.getToken().level == Token.ADMIN) {
                holder.checkInBtn.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.checkInBtn.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.checkInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getDistance takes longitude before latitude for both points. A missing last
                    // location refuses check-in the same way as a distance over 100.
                    if (mApp.getLastLocation() != null && LatLonUtil.getDistance(mApp.getLastLocation().getLongitude(), mApp.getLastLocation().getLatitude(),
                                                                                 companyVisitHistory.lng, companyVisitHistory.lat) <= 100) {//签到
                        Intent intent = new Intent(getActivity(), CheckInActivity.class);
                        intent.putExtra("filter", companyVisitHistory.companyName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.cant_checkin, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The level icon comes from the shared Company.getLevel lookup, and the visit count is
            // shown as plain decimal text.
            holder.levelIv.setImageResource(Company.getLevel(companyVisitHistory.level));
            holder.numTv.setText(String.valueOf(companyVisitHistory.count));
            return view;
        }

        public class ViewHolder {
            public TextView checkInBtn;
            public ImageView levelIv;
            public TextView nameTv;
            public View divider;
            public TextView numTv;

        }

    }

}
