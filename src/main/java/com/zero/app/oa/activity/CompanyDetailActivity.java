/*
 * Shows one company's details: name, type, summary, level icon, a four-part evaluation line and a
 * grid of its customers. The company arrives in the launching intent under "data" and is drawn at
 * once. It is refreshed when the bound ServiceAdapter reports ready and the getCompanyInfo reply
 * comes back through callback. The edit button sends the company through
 * UpdateCompanyInfoActivity, and the edited copy is redrawn and also handed back to the caller as
 * this screen's result. Every redraw goes through fillData, and the customer grid reads the
 * company field directly, so that field must be assigned before fillData runs.
 */
package com.zero.app.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class CompanyDetailActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {
    /**
     * Label tables shared by all instances. onCreate reloads them from resources each time, and
     * the get* lookups below index into them, with index 0 as the fallback label.
     */
    private static String[] BUSINESS;
    private static String[] PAY;
    private static String[] COMPARE;
    private static String[] CREDIT;
    private ActionBar actionBar;
    /**
     * The company currently on screen. Edit results and server refreshes replace it, and the
     * customer adapter reads it.
     */
    private Company company;
    private ServiceAdapter serviceAdapter;
    private TextView companyNameTv;
    private TextView companyTypeTv;
    private TextView companyInfoTv;
    private TextView companyPjTv;
    private GridView gridView;
    private CustomerListAdapter customerListAdapter;
    private ImageView levelIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_detail_activity);
        company = (Company) getIntent().getSerializableExtra("data");
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).addRightButton(R.drawable.edit_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyDetailActivity.this,UpdateCompanyInfoActivity.class);
                intent.putExtra("data",company);
                // REQUEST_EDIT is handled in onActivityResult, where the edit screen returns the
                // updated company under "data".
                startActivityForResult(intent,Constants.REQUEST_EDIT);
            }
        }).setTitle(getString(R.string.company_info_title));

        // These arrays must be loaded before fillData runs, because getBusiness and the other
        // lookups index into them.
        BUSINESS = getResources().getStringArray(R.array.business);
        PAY = getResources().getStringArray(R.array.pay);
        COMPARE = getResources().getStringArray(R.array.compare);
        CREDIT = getResources().getStringArray(R.array.credit);

        initViews();

        // The service binds asynchronously and the server refresh starts only in serviceReady, so
        // the user first sees the copy from the intent.
        serviceAdapter = new ServiceAdapter(CompanyDetailActivity.this, this);
        serviceAdapter.doBindService();

        // The adapter is assigned before fillData, which calls notifyDataSetChanged on it.
        gridView.setAdapter(customerListAdapter = new CustomerListAdapter());

        fillData(company);
    }

    private void initViews() {
        companyNameTv = (TextView) findViewById(R.id.company_name);
        companyTypeTv = (TextView) findViewById(R.id.company_type);
        companyInfoTv = (TextView) findViewById(R.id.company_info);
        companyPjTv = (TextView) findViewById(R.id.company_evaluate);
        gridView = (GridView) findViewById(R.id.gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes company.customers through the adapter, the same list the
                // grid draws.
                Customer customer = (Customer) customerListAdapter.getItem(i);
                Intent intent = new Intent(CompanyDetailActivity.this,CustomerInfoActivity.class);
                intent.putExtra("HIDE",true);
                intent.putExtra("data", customer);
                startActivity(intent);
            }
        });
        levelIv = (ImageView) findViewById(R.id.level);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the doBindService call made in onCreate.
        serviceAdapter.doUnbindService();
    }

    /**
     * Null or empty text fields fall back to the unfill string. The parameter shadows the field,
     * but the grid adapter reads the field, which every caller sets to the same object first.
     */
    private void fillData(Company company) {
        companyNameTv.setText(TextUtils.isEmpty(company.name) ? getString(R.string.unfill) : company.name);
        companyTypeTv.setText(TextUtils.isEmpty(company.type) ? getString(R.string.unfill) : company.type);
        companyInfoTv.setText(TextUtils.isEmpty(company.summary) ? getString(R.string.unfill) : company.summary);
        levelIv.setImageResource(Company.getLevel(company.level));
        // The format string receives four labels in a fixed order: business, pay, credit, compare.
        companyPjTv.setText(getString(R.string.company_evaluate_format, getBusiness(company), getPay(company), getCredit(company), getCompare(company)));
        customerListAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case Constants.REQUEST_EDIT:
                if(resultCode == RESULT_OK){
                    company = (Company) data.getSerializableExtra("data");
                    fillData(company);
                    // Pass the edited company back. CompanyInfoActivity opens this screen with
                    // REQUEST_EDIT and refreshes from "data".
                    setResult(RESULT_OK,data);
                }

                break;
        }
    }

    /**
     * Maps the business code to a label: 12 gives BUSINESS[1], 11 gives [2], 10 gives [3], and any
     * other value, including 0, gives [0]. For example, a code of 11 yields the third entry of the
     * business array.
     */
    public String getBusiness(Company company) {
        String business = "";
        if (company.business == 12) {
            business = BUSINESS[1];
        } else if (company.business == 11) {
            business = BUSINESS[2];
        } else if (company.business == 10) {
            business = BUSINESS[3];
        } else {
            business = BUSINESS[0];
        }
        return business;
    }

    /**
     * Pay codes 1, 6, 9, 10 and 12 map to PAY[1] through PAY[5] in that order, and anything else
     * maps to PAY[0]. For example, a code of 9 yields PAY[3].
     */
    public String getPay(Company company) {
        String pay = "";
        if (company.pay == 1) {
            pay = PAY[1];
        } else if (company.pay == 6) {
            pay = PAY[2];
        } else if (company.pay == 9) {
            pay = PAY[3];
        } else if (company.pay == 10) {
            pay = PAY[4];
        } else if (company.pay == 12) {
            pay = PAY[5];
        } else {
            pay = PAY[0];
        }
        return pay;
    }

    /**
     * Credit codes 1, 9 and 12 select CREDIT[1], [2] and [3], and any other code selects
     * CREDIT[0].
     */
    public String getCredit(Company company) {
        String credit = "";
        if (company.credit == 1) {
            credit = CREDIT[1];
        } else if (company.credit == 9) {
            credit = CREDIT[2];
        } else if (company.credit == 12) {
            credit = CREDIT[3];
        } else {
            credit = CREDIT[0];
        }
        return credit;
    }

    /**
     * Compare codes 6 and 9 select COMPARE[1] and [2], and any other code selects COMPARE[0].
     */
    public String getCompare(Company company) {
        String compare = "";
        if (company.compare == 6) {
            compare = COMPARE[1];
        } else if (company.compare == 9) {
            compare = COMPARE[2];
        } else {
            compare = COMPARE[0];
        }
        return compare;
    }


    @Override
    public void serviceReady() {
        dialog.show();
        serviceAdapter.getCompanyInfo(mApp.getToken().token, company.id);
    }

    @Override
    public void callback(int messageId, Result result) {
        dialog.dismiss();
        // A status of -10 marks a network failure. The screen keeps the data it already shows.
        if (result.statusCode == -10) {
            Toast.makeText(CompanyDetailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the company-info reply is handled here. A successful reply replaces the field and
        // redraws.
        if (result.apiCode == Constants.APIID_GET_COMPANY_INFO) {
            if (result.statusCode == 1) {
                company = (Company) result.mResult;
                fillData(company);
            } else {
                Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public class CustomerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no company the grid is empty. Otherwise the count follows the customers list,
            // which is expected to be non-null.
            return company == null ? 0 : company.customers.size();
        }

        @Override
        public Object getItem(int i) {
            return company.customers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new row is inflated and its holder stored as the tag, while a
            // reused row takes its holder back from the tag. In both cases name and job are bound
            // again.
            ViewHolder holder = null;
            if(view == null){
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.staff_item,viewGroup,false);
                holder.jobTv = (TextView) view.findViewById(R.id.job);
                holder.nameTv = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            Customer customer = company.customers.get(i);
            holder.nameTv.setText(customer.name);
            holder.jobTv.setText(customer.job);
            return view;
        }

        public class ViewHolder{
            public TextView nameTv;
            public TextView jobTv;
        }
    }


}
