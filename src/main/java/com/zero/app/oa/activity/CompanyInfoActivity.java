/*
 * Shows a company header (name, address, level) and a paged list of the company's visit records,
 * with a button that opens CompanyDetailActivity for the full record. The company comes from the
 * intent under "data". Once the ServiceAdapter is bound, serviceReady asks for the first visit
 * page and fresh company info, and both replies arrive through callback. The load-more wrapper
 * fetches further pages while the loading footer is shown, and callback removes the footer and
 * ends the load-more round after every reply. Results from the detail screen and from visit
 * editing are merged back in onActivityResult.
 */
package com.zero.app.oa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.VisitHistory;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;
import com.zero.app.oa.widget.LoadMoreListViewWrapper;

import java.util.ArrayList;

public class CompanyInfoActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {
    /**
     * Records asked for per page. A page shorter than this stops further loading.
     */
    private static final int PAGE_SIZE = 20;
    private TextView companyTv;
    private TextView addressTv;
    private TextView moreBtn;
    private ImageView levelIv;
    private ListView listView;
    private Company company;
    private ServiceAdapter serviceAdapter;
    /**
     * The next page to request. It is post-incremented on each request, so the first request asks
     * for page 0, the next for page 1, and so on; a failed request gives its page back.
     */
    private int page = 0;
    private LoadMoreListViewWrapper<ListView> mLoadMoreListViewWrapper;
    private View footerView;
    private VisitHistoryAdapter visitHistoryAdapter;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_info_activity);
        company = (Company) getIntent().getSerializableExtra("data");
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.company_info_title));

        moreBtn = (TextView) findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyInfoActivity.this,CompanyDetailActivity.class);
                intent.putExtra("data",company);
                // REQUEST_EDIT is also handled below, where CompanyDetailActivity returns the updated
                // company under "data".
                startActivityForResult(intent,Constants.REQUEST_EDIT);
            }
        });
        companyTv = (TextView) findViewById(R.id.company_name);
        addressTv = (TextView) findViewById(R.id.address);
        levelIv = (ImageView) findViewById(R.id.company_level);
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.item_loading_footer, null, false);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        listView.addFooterView(footerView);

        mLoadMoreListViewWrapper = new LoadMoreListViewWrapper<ListView>(new LoadMoreListViewWrapper.LoadMoreListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScrollDistanceChanged(int currentFirstVisibleItem, int totalItemCount) {

            }

            @Override
            public void onLoadMore() {
                // callback removes the footer after each reply, so it is added back for every new
                // page.
                listView.addFooterView(footerView);
                // Shares the page counter with serviceReady, so the first scroll-triggered load
                // asks for page 1.
                serviceAdapter.getVisitRecordByCompany(mApp.getToken().token, company.id, page++, PAGE_SIZE);
            }
        });
        // The wrapper watches this list's scrolling and calls onLoadMore.
        mLoadMoreListViewWrapper.setDelegateView(listView);

        listView.setAdapter(visitHistoryAdapter = new VisitHistoryAdapter(CompanyInfoActivity.this));
        // Gives the adapter the logged-in user's uid taken from the token.
        visitHistoryAdapter.setAutherId(mApp.getToken().uid);
        serviceAdapter = new ServiceAdapter(CompanyInfoActivity.this, this);
        serviceAdapter.doBindService();

        fillData(company);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case Constants.REQUEST_EDIT:
                if(resultCode == RESULT_OK){
                    company = (Company) data.getSerializableExtra("data");
                    fillData(company);
                }
                break;
            case Constants.REQUEST_EDIT_VISIT:
                if(resultCode == RESULT_OK){
                    // The edited visit's position comes back as POSITION. A value of -1, the
                    // default when the extra is missing, leaves the list unchanged.
                    int pos = data.getIntExtra("POSITION",-1);
                    if(pos != -1){
                        VisitHistory history = (VisitHistory) data.getSerializableExtra("data");
                        VisitHistory old_history = (VisitHistory) visitHistoryAdapter.getItem(pos);
                        // Only the content is copied onto the row's existing object, so the other
                        // fields of the listed visit keep their loaded values.
                        old_history.content = history.content;
                        visitHistoryAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the detail screen, a missing name or address is shown as it is, and the address is
     * prefixed by the localized label and a colon.
     */
    private void fillData(Company company) {
        companyTv.setText(company.name);
        addressTv.setText(getString(R.string.address) + ":" + company.address);
        levelIv.setImageResource(Company.getLevel(company.level));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        serviceAdapter.doUnbindService();
        // Releases the visit adapter along with the service binding.
        visitHistoryAdapter.onDestroy();
    }

    @Override
    public void serviceReady() {
        // Two requests share one dialog, and the first reply to arrive dismisses it.
        dialog.show();
        // page++ asks for page 0 and leaves page at 1.
        serviceAdapter.getVisitRecordByCompany(mApp.getToken().token, company.id, page++, PAGE_SIZE);
        serviceAdapter.getCompanyInfo(mApp.getToken().token, company.id);
    }

    @Override
    public void callback(int messageId, Result result) {
        dialog.dismiss();
        // Every reply ends the current load-more round and removes the footer, whichever request
        // it answers.
        mLoadMoreListViewWrapper.completeLoadMore();
        listView.removeFooterView(footerView);
        // A failed page is asked for again on the next load-more.
        if (result.apiCode == Constants.APIID_GET_COMPANY_CHECK_IN_LIST && result.statusCode != 1) {
            // A network failure with status -10 also gives its page back here, because this check
            // runs before the network-error return.
            page--;
        }
        if (result.statusCode == -10) {
            Toast.makeText(CompanyInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (result.apiCode == Constants.APIID_GET_COMPANY_CHECK_IN_LIST) {
            if (result.statusCode == 1) {
                ArrayList<VisitHistory> temp = (ArrayList<VisitHistory>) result.mResult;
                visitHistoryAdapter.addHistories(temp);
                visitHistoryAdapter.notifyDataSetChanged();
                // A short page means there are no more pages. For example, 13 records against a
                // page size of 20 stops further loading, while exactly 20 keeps it on.
                if (temp.size() < PAGE_SIZE) {
                    mLoadMoreListViewWrapper.ignoreLoadMore(true);
                }
            } else {
                Toast.makeText(CompanyInfoActivity.this, result.errorMessage, Toast.LENGTH_SHORT).show();
            }
        } else if (result.apiCode == Constants.APIID_GET_COMPANY_INFO) {
            if (result.statusCode == 1) {
                company = (Company) result.mResult;
                fillData(company);
            } else {
                Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
