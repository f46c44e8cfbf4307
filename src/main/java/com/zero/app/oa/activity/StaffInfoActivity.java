/*
 * Shows one staff member's visit records as a paged list, with the Staff taken from the "data"
 * extra. Once the service binds, serviceReady asks for the first page, and each scroll to the end
 * asks for the next one through the load-more wrapper. Answers arrive in callback, which appends a
 * page or steps the page counter back on failure, and switches loading off once a page is shorter
 * than PAGE_SIZE. Records edited on another screen are patched in place by position in
 * onActivityResult.
 */
package com.zero.app.oa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Staff;
import com.zero.app.oa.bean.VisitHistory;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;
import com.zero.app.oa.widget.LoadMoreListViewWrapper;

import java.util.ArrayList;

public class StaffInfoActivity extends NeedLoginBaseActivity implements
        ServiceAdapter.ServiceAdapterCallback {

    private Staff staff;
    private ActionBar actionBar;
    private TextView nameTv;
    private ListView listView;
    private CheckInHistoryAdapter checkinAdapter;
    private ServiceAdapter serviceAdapter;
    private View footerView;
    /**
     * Records per request; a page with fewer records than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Index of the next page to request. Each request sends the current value and then increments
     * it, and a failed answer decrements it so the same page is asked for again.
     */
    private int page = 0;
    private LoadMoreListViewWrapper<ListView> mLoadMoreListViewWrapper;

    private View mapMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_info_activity);
        staff = (Staff) getIntent().getSerializableExtra("data");
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.staff_info_title));

        mapMode = findViewById(R.id.mapMode);
        mapMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StaffInfoActivity.this, VisitListMapActivity.class);
                // The map screen gets only the staff id, under the "UID" key.
                intent.putExtra("UID", staff.id);
                startActivity(intent);
            }
        });

        nameTv = (TextView) findViewById(R.id.staff_name);
        nameTv.setText(staff.name);
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        LayoutInflater inflater = (LayoutInflater) this
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The loading footer is attached before any data arrives, removed on each answer, and
        // attached again on each load-more.
        footerView = inflater.inflate(R.layout.item_loading_footer, null,
                false);

        listView.addFooterView(footerView);
        mLoadMoreListViewWrapper = new LoadMoreListViewWrapper<ListView>(
                new LoadMoreListViewWrapper.LoadMoreListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                    }

                    @Override
                    public void onScrollDistanceChanged(int scrollYDistance, int dis) {

                    }

                    @Override
                    public void onLoadMore() {
                        // Shows the footer again while the next page loads; page++ sends the
                        // current value and then moves on to the next page.
                        listView.addFooterView(footerView);
                        serviceAdapter.getVisitRecordByUid(
                                mApp.getToken().token, staff.id, page++,
                                PAGE_SIZE);
                    }
                });
        mLoadMoreListViewWrapper.setDelegateView(listView);
        listView.setAdapter(checkinAdapter = new CheckInHistoryAdapter(this));
        // The signed-in user's uid goes to the adapter through setAutherId.
        checkinAdapter.setAutherId(mApp.getToken().uid);
        serviceAdapter = new ServiceAdapter(this, this);
        serviceAdapter.doBindService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_EDIT_VISIT returns an edited record. A missing POSITION reads as -1, which means
        // there is nothing to apply. Only content is copied, in place, into the existing list
        // item.
        if (requestCode == Constants.REQUEST_EDIT_VISIT) {
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra("POSITION", -1);
                if (position == -1) {
                    return;
                }
                VisitHistory vh = (VisitHistory) data
                        .getSerializableExtra("data");
                VisitHistory checkIn = (VisitHistory) checkinAdapter
                        .getItem(position);
                checkIn.content = vh.content;
                checkinAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        serviceAdapter.doUnbindService();
        // The adapter's own cleanup runs after the service is unbound.
        checkinAdapter.onDestroy();
    }

    @Override
    public void serviceReady() {
        // First load: page is 0 here, so page 0 is requested and page becomes 1. The dialog stays
        // up until callback dismisses it.
        dialog.show();
        serviceAdapter.getVisitRecordByUid(mApp.getToken().token, staff.id,
                page++, PAGE_SIZE);
    }

    @Override
    public void callback(int messageId, Result result) {
        dialog.dismiss();
        // Ends the wrapper's loading state and hides the footer on every answer, success or not,
        // before the status is checked.
        mLoadMoreListViewWrapper.completeLoadMore();
        listView.removeFooterView(footerView);
        // A failed page is asked for again on the next load-more.
        if (result.statusCode != 1) {
            page--;
        }
        if (result.statusCode == -10) {
            Toast.makeText(this, this.getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.apiCode == Constants.APIID_GET_STAFF_CHECK_IN_LIST) {
            if (result.statusCode == 1) {
                ArrayList<VisitHistory> list = (ArrayList<VisitHistory>) result.mResult;
                checkinAdapter.addHistories(list);
                checkinAdapter.notifyDataSetChanged();
                // A short page, for example 7 records out of 20, means there are no more records,
                // so load-more is switched off.
                if (list.size() < PAGE_SIZE) {
                    mLoadMoreListViewWrapper.ignoreLoadMore(true);
                }
            } else {
                Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

}
