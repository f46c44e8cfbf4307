/*
 * Customer search screen: each edit of the query box sends a search through the bound
 * ServiceAdapter, and the answer arrives in callback, which fills the result list. While there are
 * no results, the block of past queries is shown instead. Past queries are read from storage in
 * onCreate, grow when a result is picked, and are written back when cleared or in onDestroy.
 * Picking a result either returns the Customer to the caller (MODE_CHOOSE) or opens its detail
 * screen. The isSearch flag, set by the text watcher, decides both what the cancel button does and
 * whether a search answer is used.
 */
package com.zero.app.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.util.SerializableUtil;

import java.util.ArrayList;

public class SearchActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {

    /**
     * Value of the "mode" extra that makes a picked result go back to the caller through setResult
     * instead of opening CustomerInfoActivity.
     */
    public static final int MODE_CHOOSE = 1;
    private EditText inputEt;
    private TextView cancelBtn;
    private View delBtn;
    private View delHisView;
    /**
     * Past queries, oldest first, capped at ten by the result click handler and stored under
     * Constants.SEARCH_HISTORY.
     */
    private ArrayList<String> historys;
    private ListView historyListView;
    private HistoryAdapter historyAdapter;
    /**
     * Customer list from the last successful search; null until the first answer, and replaced as
     * a whole by each answer rather than appended to.
     */
    private ArrayList<Customer> results;
    private ListView listView;
    private SearchResultAdapter searchResultAdapter;
    private ServiceAdapter serviceAdapter;
    private View history_empty;
    /**
     * True while the query box holds text; only the text watcher sets it.
     */
    private boolean isSearch = false;
    /**
     * Read from the "mode" extra with a default of 0, so only an explicit MODE_CHOOSE returns a
     * result.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With text in the box the button is labelled search and repeats the query; with
                // an empty box it is labelled cancel and closes the screen.
                if (isSearch) {
                    serviceAdapter.search(mApp.getToken().token, inputEt
                            .getText().toString().trim());
                } else {
                    finish();
                }
            }
        });

        mode = getIntent().getIntExtra("mode", 0);

        inputEt = (EditText) findViewById(R.id.searchbox_input);
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText from a history tap or the reset button, lands
                // here, so one search request goes out per change with no delay or batching, and
                // each answer overwrites results.
                if (inputEt.getText().length() > 0) {
                    delBtn.setVisibility(View.VISIBLE);
                    serviceAdapter.search(mApp.getToken().token, inputEt
                            .getText().toString().trim());
                    cancelBtn.setText(R.string.search);
                    isSearch = true;

                } else {
                    // results is still null if no answer has come back yet, hence the check;
                    // emptying it lets the result list's empty view, the history block, show
                    // again.
                    if (results != null)
                        results.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    delBtn.setVisibility(View.GONE);
                    cancelBtn.setText(R.string.cancle);
                    isSearch = false;
                }
            }
        });

        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    serviceAdapter.search(mApp.getToken().token, inputEt
                            .getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        history_empty = findViewById(R.id.history_empty);
        delHisView = history_empty.findViewById(R.id.del_history);
        delHisView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties the list in memory and writes the empty list to storage at once, instead
                // of waiting for onDestroy.
                historys.clear();
                SerializableUtil.saveSerializableData(SearchActivity.this,
                        historys, Constants.SEARCH_HISTORY);
                historyAdapter.notifyDataSetChanged();
            }
        });

        historyListView = (ListView) findViewById(R.id.history_list);
        historyListView.setAdapter(historyAdapter = new HistoryAdapter());
        // The history list has its own empty view inside the history block, while the whole block
        // is the empty view of the result list.
        historyListView.setEmptyView(history_empty.findViewById(R.id.empty));
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String key = historys.get(position);
                // Setting the text fires afterTextChanged, which sends the search, so no search
                // call is needed here.
                inputEt.setText(key);
            }
        });

        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(history_empty);
        listView.setAdapter(searchResultAdapter = new SearchResultAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position maps straight into results, because the adapter shows results in
                // order and the list has no header.
                Customer customer = results.get(position);

                boolean find = false;
                // The query text is what gets stored in history, not the picked customer's name;
                // an equal entry already present is left where it is.
                String inputText = inputEt.getText().toString().trim();
                for (String key : historys) {
                    if (key.equals(inputText)) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    // Keeps at most ten entries: with ten stored, index 0, the oldest, is dropped
                    // before appending, so the eleventh distinct query removes the first.
                    if (historys.size() >= 10) {
                        historys.remove(0);
                    }
                    historys.add(inputText);
                    historyAdapter.notifyDataSetChanged();
                }

                // In MODE_CHOOSE the customer goes back to the caller as the "data" extra and this
                // screen closes; otherwise the detail screen opens on top and this one is not
                // finished.
                if (mode == MODE_CHOOSE) {
                    Intent intent = new Intent();
                    intent.putExtra("data", customer);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(SearchActivity.this,
                            CustomerInfoActivity.class);
                    intent.putExtra("data", customer);
                    startActivity(intent);
                }

            }
        });

        delBtn = findViewById(R.id.search_reset);
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher's empty branch, which also resets the button
                // label and isSearch.
                inputEt.setText("");
                if (results != null)
                    results.clear();
                searchResultAdapter.notifyDataSetChanged();
            }
        });

        // Loads stored history; a null read means nothing was saved yet, so an empty list is used.
        // Until this runs, historys is null, and getCount in HistoryAdapter guards against that.
        historys = (ArrayList<String>) SerializableUtil
                .getSerializableData(this, Constants.SEARCH_HISTORY);
        if (historys == null) {
            historys = new ArrayList<String>();
        } else {
            historyAdapter.notifyDataSetChanged();
        }

        // Search calls go through this adapter once it is bound; answers come back through
        // callback, and serviceReady needs no action here.
        serviceAdapter = new ServiceAdapter(this, this);
        serviceAdapter.doBindService();
    }

    @Override
    public void serviceReady() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is saved on every destroy, so queries added by picking results persist; both
        // lists are then cleared.
        serviceAdapter.doUnbindService();
        if (historys != null) {
            SerializableUtil.saveSerializableData(this, historys,
                    Constants.SEARCH_HISTORY);
            historys.clear();
        }
        if (results != null)
            results.clear();
    }

    @Override
    public void callback(int messageId, Result result) {
        dialog.dismiss();
        // Status -10 is treated as a network error: only a toast is shown and results keep their
        // previous contents.
        if (result.statusCode == -10) {
            Toast.makeText(this, this.getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // customer search response
        // An answer that arrives after the box was cleared is dropped, so history stays shown.
        if (result.apiCode == Constants.APIID_SEARCH_CUSTOMER && isSearch) {
            // Status 1 is success, so the list is swapped in and the result adapter redrawn; any
            // other status shows the server's error message.
            if (result.statusCode == 1) {
                results = (ArrayList<Customer>) result.mResult;
                searchResultAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the enclosing activity's results field, so replacing that list and calling
     * notifyDataSetChanged is enough to redraw.
     */
    public class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; click handlers read rows from results by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row looks up its views once and keeps them in its tag, and a
            // recycled row reuses them from the tag.
            ViewHolder mHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.customer_item, parent, false);
                mHolder = new ViewHolder();
                mHolder.companyTv = (TextView) convertView
                        .findViewById(R.id.company_name);
                mHolder.nameTv = (TextView) convertView
                        .findViewById(R.id.customer_name);
                mHolder.jobTv = (TextView) convertView
                        .findViewById(R.id.customer_job);
                mHolder.unFinishTv = (TextView) convertView
                        .findViewById(R.id.unfinish);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Customer customer = results.get(position);

            mHolder.companyTv.setText(customer.company);
            mHolder.jobTv.setText(customer.job);
            mHolder.nameTv.setText(customer.name);

            return convertView;
        }

        public class ViewHolder {
            public TextView nameTv;
            public TextView companyTv;
            public TextView jobTv;
            public TextView unFinishTv;
        }
    }

    /**
     * Shows each stored query as a single-row TextView; the row layout's root is cast to TextView,
     * so it must be one.
     */
    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historys == null ? 0 : historys.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = (getLayoutInflater().inflate(R.layout.hitsory_item,
                        parent, false));
            }
            String key = historys.get(position);
            TextView tv = (TextView) convertView;
            tv.setText(key);
            return convertView;
        }
    }

}
