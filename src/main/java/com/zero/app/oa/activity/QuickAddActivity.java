/*
 * Collects a customer's name, company and address, geocodes the address with Baidu's GeoCoder,
 * then sends name, company, address and coordinates to a bound service to create the customer. The
 * OK button checks the fields in order, shows the progress dialog and starts the geocode. The
 * geocoder listener either reports failure or passes the coordinates to the ServiceAdapter. The
 * service reply arrives in callback, which returns the created Company to the caller. The geocoder
 * and the service binding are created in onCreate and released in onDestroy.
 */
package com.zero.app.oa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class QuickAddActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback{
	private ActionBar actionBar;
	private EditText nameEt;
	private EditText companyEt;
	private EditText provinceEt;
	private EditText cityEt;
	private EditText areaEt;
	private EditText roadEt;
	/**
	 * name, company and address are copied from the form when OK is pressed, so the geocoder
	 * listener, which runs later, sends the same values that were checked.
	 */
	private String company;
	private String name;
	private String address;
	private ServiceAdapter serviceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_add_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes at once only when all six fields are blank after trimming; text in
				// any field, even the unchecked province, brings up the confirm dialog.
				if(TextUtils.isEmpty(nameEt.getText().toString().trim()) && TextUtils.isEmpty(companyEt.getText().toString().trim()) &&
						TextUtils.isEmpty(provinceEt.getText().toString().trim()) && TextUtils.isEmpty(cityEt.getText().toString().trim()) && 
						TextUtils.isEmpty(areaEt.getText().toString().trim()) && TextUtils.isEmpty(roadEt.getText().toString().trim())){
					finish();
				}else{
					new AlertDialog.Builder(QuickAddActivity.this)
					.setMessage(R.string.quite_add)
					.setPositiveButton(R.string.continue_edit,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.exist,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
						}
					})
					.create()
					.show();
				}
			}
		}).addRightButton(R.drawable.ok_button , new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				company = companyEt.getText().toString().trim();
				name =  nameEt.getText().toString().trim();
				String province = provinceEt.getText().toString().trim();
				String city = cityEt.getText().toString().trim();
				String area = areaEt.getText().toString().trim();
				String road = roadEt.getText().toString().trim();
				
				// Only the first failing check shows a hint, in the order name, company, city,
				// area, road; province is never checked, so it may be empty. Example: name "A"
				// with company and city blank shows only the company hint.
				if(TextUtils.isEmpty(name)){
					Toast.makeText(QuickAddActivity.this, getString(R.string.add_customer_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(company)){
					Toast.makeText(QuickAddActivity.this, getString(R.string.add_company_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(city)){
					Toast.makeText(QuickAddActivity.this, getString(R.string.add_city_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(area)){
					Toast.makeText(QuickAddActivity.this, getString(R.string.add_area_hint), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(road)){
					Toast.makeText(QuickAddActivity.this, getString(R.string.add_road_hint), Toast.LENGTH_SHORT).show();
				}else{
					// The parts are joined with no separator, e.g. "Jiangsu" + "Nanjing" +
					// "Xuanwu" + "Road 1" gives "JiangsuNanjingXuanwuRoad 1"; this same string is
					// sent to the service.
					address = province + city + area + road;
					// The dialog stays up until the geocode error path or callback dismisses it.
					dialog.show();
					mSearch.geocode(new GeoCodeOption().city("").address(address));
				}
			}
		}).setTitle(getString(R.string.quick_add_title));
		
		//客户名称
		nameEt = (EditText) findViewById(R.id.customer_name);
		//客户公司
		companyEt = (EditText)findViewById(R.id.customer_company);
		//省、直辖市
		provinceEt = (EditText)findViewById(R.id.province);
		//城市
		cityEt = (EditText)findViewById(R.id.city);
		//区
		areaEt = (EditText)findViewById(R.id.area);
		
		//详细地址
		roadEt = (EditText)findViewById(R.id.road);
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// The listener field is set when the object is constructed, so it is already non-null
		// here.
		mSearch.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
		
		// This activity is both the context and the callback, so every service reply comes back
		// through callback below.
		serviceAdapter = new ServiceAdapter(this,this);
		serviceAdapter.doBindService();
	}
	
	@Override
	public void serviceReady() {
		
	}

	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		if (mSearch != null) {
			mSearch.destroy();
		}
		serviceAdapter.doUnbindService();
	}
	
	/**
	 * Coordinates of the last successful geocode, sent with the quick-add request.
	 */
	private double lat;
	private double lng;
	private GeoCoder mSearch;
	private OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener(){
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null result or any error code closes the progress dialog and keeps the form open,
			// so the user can correct the address and press OK again.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				//解析出错
				dialog.dismiss();
				Toast.makeText(QuickAddActivity.this, R.string.cant_parser_address, Toast.LENGTH_SHORT).show();
				return;
			}
			
			lat = result.getLocation().latitude;//纬度
			lng = result.getLocation().longitude;//经度
			
			// The request is asynchronous; the progress dialog stays up until callback handles the
			// reply.
			serviceAdapter.addCustomerQuickly(mApp.getToken().token,name, company, address, lat, lng);
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
				
			}
		}
	};

	@Override
	public void callback(int messageId, Result result) {
		dialog.dismiss();
		// Status -10 is treated as a network failure for any apiCode, and the form stays open.
		if(result.statusCode == -10){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}else{
			// Only quick-add replies are acted on. statusCode 1 finishes with the result;
			// otherwise the server message is shown and the form stays open.
			if(result.apiCode == Constants.APIID_QUICK_ADD_CUSTOMER){
				if(result.statusCode == 1){
					// The reply object is cast to Company and put in the "data" extra with
					// RESULT_OK, so the calling screen receives the new company on return.
					Company com = (Company)result.mResult;
					Intent data = new Intent();
					data.putExtra("data", com);
					setResult(RESULT_OK, data);
					finish();
				}else{
					Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
