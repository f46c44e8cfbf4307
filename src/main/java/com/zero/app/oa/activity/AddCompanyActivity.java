/*
 * Screen that completes a company record passed in under the "data" extra with a type, a summary
 * and four ratings (business, pay, compare, credit) chosen from paired label and value resource
 * arrays. The OK button checks the two text fields, then sends everything through
 * ServiceAdapter.updateCompanyInfo while a dialog is shown. callback dismisses the dialog and, on
 * success, sums the four ratings into company.level and starts AddCompanyFinishActivity for
 * result. When that screen returns, this one returns the updated company with RESULT_OK and
 * finishes. The back button leaves at once only when both text fields are blank; otherwise it asks
 * to confirm.
 */
package com.zero.app.oa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

/**
 * Acts as the click listener for the four rating rows and as the callback target for service
 * results.
 */
public class AddCompanyActivity extends NeedLoginBaseActivity implements
        View.OnClickListener, ServiceAdapter.ServiceAdapterCallback {
    private ActionBar actionBar;

    private EditText typeEt;
    private EditText remarkEt;

    /**
     * Read from the Intent; the rating pickers write into it and it is returned to the caller at
     * the end.
     */
    private Company company;

    private ServiceAdapter serviceAdapter;

    /**
     * Trimmed text captured when OK is tapped, then sent to the server.
     */
    private String type;
    private String remark;
    /**
     * Each holds the chosen entry of the matching *_VALUE array and keeps the int default until an
     * item is picked in that row's dialog.
     */
    private int business;  //0
    private int pay;  //0
    private int compare;   //0
    private int credit;   //0

    private View businessBtn;
    private View compareBtn;
    private View payBtn;
    private View creditBtn;

    /**
     * Refilled from resources in every onCreate; entry i of each *_VALUE array belongs to label i
     * of the matching string array. Being static, they are shared by all instances.
     */
    private static int[] BUSINESS_VALUE;
    private static int[] PAY_VALUE;
    private static int[] COMPARE_VALUE;
    private static int[] CREDIT_VALUE;

    private static String[] BUSINESS;
    private static String[] PAY;
    private static String[] COMPARE;
    private static String[] CREDIT;

    private TextView businessTv;
    private TextView payTv;
    private TextView creditTv;
    private TextView compareTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company_activity);

        // Keeps the keyboard hidden when the screen opens and resizes the window when it appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        typeEt = (EditText) findViewById(R.id.company_type);
        remarkEt = (EditText) findViewById(R.id.company_info);
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        // Both fields are trimmed, so text made only of spaces counts as empty and the screen
        // closes without asking.
        actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(typeEt.getText().toString().trim()) &&
                            TextUtils.isEmpty(remarkEt.getText().toString().trim())) {
                            AddCompanyActivity.this.finish();
                        } else {
                            // The positive button only closes the dialog so editing goes on; the
                            // negative button closes it and finishes the screen, dropping the
                            // input.
                            new AlertDialog.Builder(AddCompanyActivity.this)
                                    .setMessage(R.string.quite_add)
                                    .setPositiveButton(R.string.continue_edit,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                            }).setNegativeButton(R.string.exist,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            AddCompanyActivity.this
                                                    .finish();
                                        }
                                    }).create().show();
                        }
                    }
                })
                .addRightButton(R.drawable.ok_button,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Both values are stored in fields so they can be sent in the
                                // request below.
                                type = typeEt.getText().toString().trim();

                                remark = remarkEt.getText().toString().trim();

                                // The type is checked before the summary, so at most one hint
                                // toast is shown per tap.
                                if (TextUtils.isEmpty(type)) {
                                    Toast.makeText(
                                            AddCompanyActivity.this,
                                            getString(R.string.add_type_hint),
                                            Toast.LENGTH_SHORT).show();
                                } else if (TextUtils.isEmpty(remark)) {
                                    Toast.makeText(AddCompanyActivity.this,
                                            getString(R.string.add_summary_hint),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The dialog stays up until callback dismisses it, whatever
                                    // the result.
                                    dialog.show();

                                    // Name, address and coordinates are sent unchanged from the
                                    // passed-in company. Note the argument order: credit comes
                                    // before compare. The token must already be set on the
                                    // application object.
                                    serviceAdapter
                                            .updateCompanyInfo(
                                                    mApp.getToken().token,
                                                    company.id,
                                                    company.name,
                                                    company.address,
                                                    company.lat,
                                                    company.lng,
                                                    type,
                                                    remark,
                                                    business,
                                                    pay,
                                                    credit,
                                                    compare);
                                }
                            }
                        }).setTitle(getString(R.string.add_company_title));

        // The listeners above read company only when tapped, so loading it after setting them up
        // still works.
        company = (Company) getIntent().getSerializableExtra("data");

        creditBtn = findViewById(R.id.credit_item);
        creditBtn.setOnClickListener(this);

        compareBtn = findViewById(R.id.compare_item);
        compareBtn.setOnClickListener(this);

        payBtn = findViewById(R.id.pay_item);
        payBtn.setOnClickListener(this);

        businessBtn = findViewById(R.id.business_item);
        businessBtn.setOnClickListener(this);

        // Labels load before the TextViews below show entry 0, so each of these arrays must hold
        // at least one item.
        BUSINESS = getResources().getStringArray(R.array.business);
        PAY = getResources().getStringArray(R.array.pay);
        COMPARE = getResources().getStringArray(R.array.compare);
        CREDIT = getResources().getStringArray(R.array.credit);

        // Loaded in the same order as the labels so a dialog index selects matching label and
        // value.
        BUSINESS_VALUE = getResources().getIntArray(R.array.business_value);
        PAY_VALUE = getResources().getIntArray(R.array.pay_value);
        COMPARE_VALUE = getResources().getIntArray(R.array.compare_value);
        CREDIT_VALUE = getResources().getIntArray(R.array.credit_value);

        businessTv = (TextView) findViewById(R.id.company_business);
        businessTv.setText(BUSINESS[0]);

        creditTv = (TextView) findViewById(R.id.company_credit);
        creditTv.setText(CREDIT[0]);

        payTv = (TextView) findViewById(R.id.company_pay);
        payTv.setText(PAY[0]);

        compareTv = (TextView) findViewById(R.id.company_compare);
        compareTv.setText(COMPARE[0]);

        // Bound here and unbound in onDestroy; results come back through callback.
        serviceAdapter = new ServiceAdapter(this, this);
        serviceAdapter.doBindService();
    }

    @Override
    public void onClick(View v) {
        // Each row opens a list built from its own label array; the tapped index sets the label,
        // the field and the company copy. For example, picking index 2 for credit shows CREDIT[2]
        // and stores CREDIT_VALUE[2] in credit and company.credit.
        if (v == creditBtn) {
            new AlertDialog.Builder(this).setItems(R.array.credit,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            creditTv.setText(CREDIT[which]);
                            credit = CREDIT_VALUE[which];
                            company.credit = credit;
                            dialog.dismiss();
                        }
                    }).create().show();
        } else if (v == payBtn) {
            new AlertDialog.Builder(this).setItems(R.array.pay,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            payTv.setText(PAY[which]);
                            pay = PAY_VALUE[which];
                            company.pay = pay;
                            dialog.dismiss();
                        }
                    }).create().show();
        } else if (v == businessBtn) {
            new AlertDialog.Builder(this).setItems(R.array.business,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            businessTv.setText(BUSINESS[which]);
                            business = BUSINESS_VALUE[which];
                            company.business = business;
                            dialog.dismiss();
                        }
                    }).create().show();
        } else if (v == compareBtn) {
            new AlertDialog.Builder(this).setItems(R.array.compare,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            compareTv.setText(COMPARE[which]);
                            compare = COMPARE_VALUE[which];
                            company.compare = compare;
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the doBindService call in onCreate.
        serviceAdapter.doUnbindService();
    }

    /**
     * No action is needed when the service connects.
     */
    @Override
    public void serviceReady() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, not resultCode. The finish screen always reports
        // RESULT_OK, so leaving it by any route closes this screen with the company as the result.
        if (requestCode == Constants.REQUEST_ADD) {
            Intent intent = new Intent();
            intent.putExtra("data", company);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

	@Override
	public void callback(int messageId, Result result) {
        // Dismissed first so the dialog closes whatever the outcome.
        dialog.dismiss();

        // A status of -10 is tested before the API id and reported as a network error.
        if (result.statusCode == -10) {
            Toast.makeText(this, getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
        } else if (result.apiCode == Constants.APIID_UPDATE_COMPANY) {
            // Status 1 means the update succeeded; any other status shows the server's
            // errorMessage.
            if (result.statusCode == 1) {
                Intent intent = new Intent(this,
                        AddCompanyFinishActivity.class);

                // The level is the sum of the four ratings kept on company. A row never picked
                // keeps the value the passed-in company already had. For example, business 2, pay
                // 1, compare 0 and credit 3 give level 6.
                company.level = company.business +
                                company.pay +
                                company.compare +
                                company.credit;

                intent.putExtra("data", company);

                // Uses REQUEST_ADD so that onActivityResult can return the company once the finish
                // screen closes.
                startActivityForResult(intent,
                                       Constants.REQUEST_ADD);
            } else {
                Toast.makeText(this, result.errorMessage,
                        Toast.LENGTH_SHORT).show();
            }
        }

	}
}
