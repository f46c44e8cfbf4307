/*
 * A dialog listing companies passed in as a serialized ArrayList under "data", where each row
 * shows a name, a level icon and a check-in button. Tapping a row opens CompanyInfoActivity for
 * that company, and the navigation button opens RoutePlanActivity with the first company's
 * coordinates. Check-in opens CheckInActivity only when the app's last known location is within
 * 100 of the company by LatLonUtil.getDistance; otherwise it shows a toast. Instances are built
 * with newInstance so that the arguments bundle holds the list.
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
import com.zero.app.oa.util.LatLonUtil;

import java.util.ArrayList;

public class CompanyListDialog extends DialogFragment {
    private OaApp mApp;
    private ListView listview;
    private ArrayList<Company> companies;
    private CompanyListAdapter listAdapter;
    private View navBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than while the dialog is built. It is read only inside the check-in
        // click handler.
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
                // Row positions index companies directly, since the adapter draws that list in
                // order.
                Company company = companies.get(i);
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
                // Navigation targets the first company in the list, whichever row the user looked
                // at.
                Company company = companies.get(0);
                intent.putExtra("lat", company.lat);
                intent.putExtra("lng", company.lng);
                startActivity(intent);
            }
        });

        // The list is read after the adapter is attached, so notifyDataSetChanged is needed for
        // the rows to be drawn.
        companies = (ArrayList<Company>) getArguments().getSerializable("data");
        listAdapter.notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Stores the list in the fragment arguments, which onCreateDialog reads back under "data".
     */
    public static CompanyListDialog newInstance(ArrayList<Company> companies) {
        CompanyListDialog dialog = new CompanyListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", companies);
        dialog.setArguments(bundle);
        return dialog;
    }

    public class CompanyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return companies == null ? 0 : companies.size();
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
                view = getActivity().getLayoutInflater().inflate(R.layout.pop_company_item, viewGroup, false);
                view.setTag(holder);

                holder.levelIv = (ImageView) view.findViewById(R.id.level);
                holder.checkInBtn = (TextView) view.findViewById(R.id.checkInBtn);
                holder.nameTv = (TextView) view.findViewById(R.id.company_name);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Company company = companies.get(i);
            holder.nameTv.setText(company.name);


            // A new listener is attached on every bind, so a recycled row checks in for the
            // company it now shows, held by the final local.
            holder.checkInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getDistance takes longitude before latitude for both points. A missing last
                    // location refuses check-in the same way as a distance over 100.
                    if (mApp.getLastLocation() != null && LatLonUtil.getDistance(mApp.getLastLocation().getLongitude(),
                                                                                 mApp.getLastLocation().getLatitude(),
                                                                                 company.lng,
                                                                                 company.lat) <= 100) {//签到
                        Intent intent = new Intent(getActivity(), CheckInActivity.class);
                        // The company name is passed to the check-in screen as "filter".
                        intent.putExtra("filter", company.name);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), R.string.cant_checkin, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.levelIv.setImageResource(Company.getLevel(company.level));
            return view;
        }

        public class ViewHolder {
            public TextView checkInBtn;
            public ImageView levelIv;
            public TextView nameTv;
        }

    }

}
