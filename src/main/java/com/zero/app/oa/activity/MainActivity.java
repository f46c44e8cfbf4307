/*
 * Main map screen for a logged-in user. It shows either a company layer or a staff-location layer
 * on a Baidu map, plus a one-company layer for search results. Company and staff data come from
 * the bound ServiceAdapter once serviceReady() fires; callback() then fills the overlays. The
 * selected state of customerStaffBtn decides which layer is drawn. A Handler loop uploads the last
 * location stored on the application object every minute. onReceiveLocation keeps that location
 * current between onStart and onStop.
 */
package com.zero.app.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bd.CompanyOverlay;
import com.zero.app.oa.bd.CompanySearchOverlay;
import com.zero.app.oa.bd.StaffOverlay;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.bean.Staff;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.util.BDLocationHelper;
import com.zero.app.oa.util.LatLonUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class MainActivity extends NeedLoginBaseActivity implements View.OnClickListener,ServiceAdapter.ServiceAdapterCallback, BaiduMap.OnMarkerClickListener,BDLocationListener{
	/**
	 * While true, the next onRestart reloads the company list and resets this flag to false.
	 */
	public static boolean refresh = false;
	protected MapView mMapView=null;
	private BaiduMap baiduMap;
	private View searchBtn;
	private View contactBtn;
	private View customerStaffBtn;
	
	private Handler handler;
	
	private ServiceAdapter serviceAdapter;
	/**
	 * The latest company data from callback(), in the structure the service returns, passed
	 * straight to companyOverlay.
	 */
	private SparseArray<ArrayList<Company>> companies;
	
	private CompanyOverlay companyOverlay;
	private StaffOverlay staffOverlay;
	private CompanySearchOverlay companySearchOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initViews();
		initBaiduMap();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// Only tokens whose level is Token.ADMIN get the button that switches between the company
		// and staff layers.
		if(mApp.getToken().level == Token.ADMIN){
			customerStaffBtn.setVisibility(View.VISIBLE);
		}else{
			customerStaffBtn.setVisibility(View.GONE);
		}
		
		serviceAdapter = new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
		
		// uploads the last location every minute
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					if(mApp.getLastLocation() !=null){
						// Uploads are skipped for a token whose uid equals this fixed value. The
						// staff positions are also requested each minute, so the staff layer
						// refreshes at the same rate.
						if(!mApp.getToken().uid.equals("13900000000")){
							serviceAdapter.uploadMyLocation(mApp.getToken().token, mApp.getLastLocation().getLatitude(), mApp.getLastLocation().getLongitude());
							serviceAdapter.getUserGpsPoint(mApp.getToken().token);
						}
					}
					sendEmptyMessageDelayed(1, 60 * 1000);
				}
			};
		};
		handler.sendEmptyMessage(1);  
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading here means callback() redraws the company layer when the user comes back to
		// this screen.
		if(refresh){
			serviceAdapter.getCompanyList(mApp.getToken().token);
			refresh = false;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent!=null){
			String action = intent.getStringExtra("ACTION");
			// Only the "show_pop_company" action is handled. Its "data" extra must be a Company,
			// which companyOverlay opens as a popup.
			if("show_pop_company".equals(action)){
				Company company = (Company) intent.getSerializableExtra("data");
				companyOverlay.showPop(company);
			}
		}
		
	}
	
	private void initViews(){
		mMapView=(MapView) findViewById(R.id.bmapView);
		contactBtn = findViewById(R.id.contactBtn);
		contactBtn.setOnClickListener(this);
		customerStaffBtn = findViewById(R.id.customer_staff);
		customerStaffBtn.setOnClickListener(this);
		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
	}
	
	private void initBaiduMap(){
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		baiduMap.setBuildingsEnabled(true);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMyLocationEnabled(true);
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		
		// The map starts at zoom 17 on the fixed Constants position. The first valid location fix
		// in onReceiveLocation then moves it to the user.
		LatLng defaultLatlng = new LatLng(Constants.GL_LAT, Constants.GL_LNG);
		MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(defaultLatlng).build();
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(update);
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on empty map closes any info window and clears the single search-result
				// marker.
				baiduMap.hideInfoWindow();
				companySearchOverlay.removeFromMap();
			}
		});
		// The overlays are created after the listeners are registered. This still works, because
		// listeners only run after onCreate returns.
		companyOverlay = new CompanyOverlay(baiduMap, this, mApp);
		staffOverlay = new StaffOverlay(baiduMap, this);
		companySearchOverlay = new CompanySearchOverlay(baiduMap, this, mApp);
	}
	
	@Override
	protected void onPause() {
		// MapView must be paused and resumed along with the activity, so these calls forward the
		// lifecycle to it.
		if(mMapView!=null){
			mMapView.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The location listener is registered only between onStart and onStop. Fixes that arrive
		// while the screen is stopped are not received.
		BDLocationHelper.getInstance(this).unRegisterLocationListener(this);
	}
	
	@Override
	protected void onResume() {
		if(mMapView!=null){
			mMapView.onResume();
		}
		super.onResume();
		System.out.println("MapActivity onResume()");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		BDLocationHelper.getInstance(this).registerLocationListener(this);
	}
	
	@Override
	protected void onDestroy() {
        if (mMapView != null) {
        	mMapView.onDestroy();
        }
		super.onDestroy();
		// Removing all messages stops the one-minute upload loop. Otherwise it would keep calling
		// an unbound serviceAdapter.
		handler.removeCallbacksAndMessages(null);
		BDLocationHelper.getInstance(this).destroy();
		serviceAdapter.doUnbindService();
		companyOverlay.onDestroy();
		staffOverlay.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After ContactActivity returns RESULT_OK, a Company passed in "data" gets its popup, and
		// the company list is reloaded either way.
		if(requestCode == Constants.REQUEST_ADD){
			if(resultCode == RESULT_OK && data!=null){
				Company company = (Company) data.getSerializableExtra("data");
				if(company!=null){
					companyOverlay.showPop(company);
				}
				serviceAdapter.getCompanyList(mApp.getToken().token);
			}
		}else if(requestCode == Constants.REQUEST_SEARCH){
			if(resultCode == RESULT_OK){
				// The chosen Customer is copied field by field into a new Company. It is shown
				// alone on the search layer, and the map zooms to it.
				Customer customer = (Customer) data.getSerializableExtra("data");
				Company company = new Company();
				company.id = customer.companyId;
				company.name = customer.company;
				company.address = customer.address;
				company.level = customer.companyLevel;
				company.lat = customer.lat;
				company.lng = customer.lng;
				companySearchOverlay.setCompany(company);
				companySearchOverlay.addToMap();
				companySearchOverlay.zoomToSpan();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Selected means the staff layer is showing. A tap on a selected button switches to
		// companies, otherwise to staff, and then flips the selected state. Any search marker and
		// info window are cleared on every tap.
		if(v==customerStaffBtn){
			MapStatus mapStatus = new MapStatus.Builder().zoom(18).build();
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
			baiduMap.setMapStatus(update);
			if(v.isSelected()){
				staffOverlay.removeFromMap();
				companyOverlay.addToMap();
				companyOverlay.zoomToSpan();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Bounds are integers scaled by one million. For example, centerY 31230416
						// becomes latitude 31.230416. The recentre waits 500 ms, after zoomToSpan
						// has been applied.
						LatLng latLng = new LatLng(companyOverlay.getBound().centerY()/1000000.0, companyOverlay.getBound().centerX()/1000000.0);
						MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
						baiduMap.setMapStatus(msu);
					}
				}, 500);
			}else{
				companyOverlay.removeFromMap();
				staffOverlay.addToMap();
				staffOverlay.zoomToSpan();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LatLng latLng = new LatLng(staffOverlay.getBound().centerY()/1000000.0, staffOverlay.getBound().centerX()/1000000.0);
						MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
						baiduMap.setMapStatus(msu);
					}
				}, 500);
			}
			companySearchOverlay.removeFromMap();
			baiduMap.hideInfoWindow();
			v.setSelected(!v.isSelected());
		}else if(v==contactBtn){
			startActivityForResult(new Intent(this, ContactActivity.class), Constants.REQUEST_ADD);
		}else if(v==searchBtn){
			Intent mIntent=new Intent(this, SearchActivity.class);
			mIntent.putExtra("mode", SearchActivity.MODE_CHOOSE);
			startActivityForResult(mIntent, Constants.REQUEST_SEARCH);
		}
	}
	
	@Override
	public void serviceReady() {
		// Both lists are requested only once the service is bound, because the ServiceAdapter
		// calls need it.
		serviceAdapter.getCompanyList(mApp.getToken().token);
		serviceAdapter.getUserGpsPoint(mApp.getToken().token);
	}
	@Override
	public void callback(int messageId, Result result) {
		// Companies are drawn only in company mode (button not selected), and staff only in staff
		// mode. Data that arrives for the hidden layer is kept in its overlay until the user
		// switches.
		dialog.dismiss();
		// statusCode 1: success
		if(result.apiCode==Constants.APIID_GET_COMPANIES){
			if(result.statusCode==1){
				companies = (SparseArray<ArrayList<Company>>) result.mResult;
				companyOverlay.setCompanies(companies);
				if(!customerStaffBtn.isSelected()){
					companyOverlay.addToMap();
					companyOverlay.zoomToSpan();
				}
			}
		}else if(result.apiCode == Constants.APIID_GET_STAFF_GPS){
			if(result.statusCode == 1){
				ArrayList<Staff> staffs = (ArrayList<Staff>) result.mResult;
				staffOverlay.setStaffs(staffs);
				if(customerStaffBtn.isSelected()){
					staffOverlay.addToMap();
				}
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers are routed by the type of their "data" extra. An ArrayList goes to the company
		// layer, a Staff to the staff layer and a single Company to the search layer. Any other
		// type is not consumed.
		Serializable serializable = marker.getExtraInfo().getSerializable("data");
		if(serializable instanceof ArrayList){
			return companyOverlay.onMarkerClick(marker);
		}else if(serializable instanceof Staff){
			return staffOverlay.onMarkerClick(marker);
		}else if(serializable instanceof Company){
			return companySearchOverlay.onMarkerClick(marker);
		}
		return false;
	}
	@Override
	public void onReceiveLocation(BDLocation location) {
		try{
	    	// Null fixes and coordinates that fail LatLonUtil.isLocationValid are ignored, so they
	    	// never reach the stored last location that the upload loop sends.
	    	if (location != null
					&& LatLonUtil.isLocationValid(location.getLatitude(), location.getLongitude())){
	    		if (mMapView != null) {
	    			MyLocationData locData = new MyLocationData.Builder()
	    					.accuracy(location.getRadius())
	    					// 此处设置开发者获取到的方向信息，顺时针0-360  
	    					.direction(location.getDirection()).latitude(location.getLatitude())
	    					.longitude(location.getLongitude()).build();
	    			baiduMap.setMyLocationData(locData);
	    			// The camera moves only on the first accepted fix, while no last location is
	    			// stored. Later fixes just update the location marker, so the user's panning
	    			// is kept.
	    			if(mApp.getLastLocation()==null){
	    				LatLng ll = new LatLng(location.getLatitude(),
	    						location.getLongitude());
	    				MapStatusUpdate u = MapStatusUpdateFactory
	    						.newLatLng(ll);
	    				baiduMap.animateMapStatus(u);
	    			}
	    			mApp.setLastLocation(location);
	    		}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The time of the previous Back press, used for double-press exit.
	 */
	private long clickTimestamp=0;
	@Override
	public void onBackPressed() {
		try {
			long currClickTime = System.currentTimeMillis();
			// Two presses less than 2000 ms apart exit the process. The timestamp is updated after
			// every press, so presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only
			// show the toast again.
			if (currClickTime - clickTimestamp < 2000) {
				super.onBackPressed();
			    mApp.onTerminate();
				MobclickAgent.onKillProcess(this); // 友盟结束统计
				System.exit(0);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
			}
			clickTimestamp = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
