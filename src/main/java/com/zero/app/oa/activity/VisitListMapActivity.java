/*
 * Shows one user's company visit records on a Baidu map for a date range the user picks. onCreate
 * sets up the action bar, the map and a CompanyVisitOverlay, then binds the service. Only once
 * serviceReady fires does chooseDate open a start-date dialog; its OK opens the end-date dialog,
 * and that OK requests the records. The reply arrives in callback, which hands the grouped
 * histories to the overlay to draw and frame. start and end are shared between the dialogs and the
 * request, and the map view's lifecycle calls are forwarded from the activity's own.
 */
package com.zero.app.oa.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bd.CompanyVisitOverlay;
import com.zero.app.oa.bean.CompanyVisitHistory;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.util.TimeUtils;
import com.zero.app.oa.widget.ActionBar;
import com.zero.app.oa.widget.ClusterView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives service replies through callback and forwards marker taps on the map to the visit
 * overlay.
 */
public class VisitListMapActivity extends NeedLoginBaseActivity implements
	ServiceAdapter.ServiceAdapterCallback ,BaiduMap.OnMarkerClickListener{

	protected MapView mMapView = null; // 百度地图视图
	private BaiduMap baiduMap;
	private ActionBar actionBar;

	private ServiceAdapter serviceAdapter;
	private ClusterView clusterView;
	private CompanyVisitOverlay companyVisitOverlay;
	/**
	 * Range bounds in epoch seconds: start is local midnight at the beginning of the first chosen
	 * day, end is the midnight after the last chosen day.
	 */
	private long start,end;
	/**
	 * Whose visits are shown; read from the "UID" intent extra and passed unchanged with every
	 * request.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitlist_map_activity);

		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		}).addRightButton(R.drawable.search_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VisitListMapActivity.this,
						SearchActivity.class));
			}
		});

		uid = getIntent().getStringExtra("UID");

		// Tapping the title reopens the date range dialogs, so the range can be changed and
		// reloaded at any time.
		actionBar.setTitle("选择时间", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDate();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);

		clusterView = (ClusterView) findViewById(R.id.cluster);

		initBaiduMap();
		// The request sent from chooseDate needs the bound service, so the first dialog waits for
		// serviceReady instead of opening here.
		serviceAdapter = new ServiceAdapter(this,this);
		serviceAdapter.doBindService();
	}

	/**
	 * Chains two date pickers: confirming the start dialog opens the end dialog, and confirming
	 * the end dialog sets the title and sends the query. Cancelling either one stops the chain and
	 * sends nothing.
	 */
	private void chooseDate() {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(startCalendar.getTime());
		// Hour 24 rolls the lenient Calendar to 00:00 of the next day, so the end picker opens on
		// tomorrow's date.
		endCalendar.set(Calendar.HOUR_OF_DAY, 24);

		final DatePickerDialog dialogEnd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Same roll to the next midnight: picking the 5th gives the 6th at 00:00,
						// so the whole last day falls inside the range.
						calendar.set(Calendar.HOUR_OF_DAY, 24);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						// Milliseconds divided by 1000 give the seconds the request expects.
						end = calendar.getTimeInMillis() / 1000;

					}
				}, endCalendar.get(Calendar.YEAR), endCalendar
						.get(Calendar.MONTH), endCalendar
						.get(Calendar.DAY_OF_MONTH));

		dialogEnd.setTitle("选择起终止时间");

		dialogEnd.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogEnd.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {

						d.dismiss();

						// On JELLY_BEAN or newer the picker is read directly, so end reflects the
						// date shown even if onDateSet did not run.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							DatePicker datePicker = dialogEnd.getDatePicker();

							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR,
									datePicker.getYear());
							calendar.set(Calendar.MONTH,
									datePicker.getMonth());
							calendar.set(Calendar.DAY_OF_MONTH,
									datePicker.getDayOfMonth());
							calendar.set(Calendar.HOUR_OF_DAY, 24);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							end = calendar.getTimeInMillis() / 1000;

						}

						// Because end is the midnight after the last day, the second date in the
						// title is one day past the last day picked.
						actionBar.setTitle(
								TimeUtils.format(start * 1000, "yyyy-MM-dd")
										+ "~"
										+ TimeUtils.format(end * 1000,
												"yyyy-MM-dd"));

						// The inherited dialog stays up while the request runs; callback dismisses
						// it.
						dialog.show();

						// Sends the token, the user id and both bounds in seconds; the reply comes
						// back through callback.
						serviceAdapter.getVisitRecordByUidOnMap(
								mApp.getToken().token, uid, start, end);
					}
				});

		final DatePickerDialog dialogStart = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						start = calendar.getTimeInMillis() / 1000;

					}
				},startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
				startCalendar.get(Calendar.DAY_OF_MONTH));

		dialogStart.setTitle("选择起始时间");

		dialogStart.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogStart.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// start becomes 00:00 of the picked day, so the range begins with the
						// whole first day.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							DatePicker datePicker = dialogStart.getDatePicker();

							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR,
									datePicker.getYear());
							calendar.set(Calendar.MONTH,
									datePicker.getMonth());
							calendar.set(Calendar.DAY_OF_MONTH,
									datePicker.getDayOfMonth());
							calendar.set(Calendar.HOUR_OF_DAY, 0);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							start = calendar.getTimeInMillis() / 1000;

						}

						// The end dialog opens only after the start is confirmed, so start is
						// always set before end is chosen.
						dialogEnd.show();
					}
				});

		dialogStart.show();
	}

	/**
	 * Hides the zoom buttons, turns off tilt gestures and centres the map at zoom 17 on the
	 * default point from Constants. It also creates the overlay that draws visits together with
	 * the ClusterView.
	 */
	private void initBaiduMap() {

		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		baiduMap.setBuildingsEnabled(true);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMyLocationEnabled(true);
		baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

		LatLng defaultLatlng = new LatLng(Constants.GL_LAT, Constants.GL_LNG);
		MapStatus mapStatus = new MapStatus.Builder().zoom(17)
				.target(defaultLatlng).build();

		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		baiduMap.setMapStatus(mapStatusUpdate);

		// Marker taps arrive in onMarkerClick below, which defers to the overlay.
		baiduMap.setOnMarkerClickListener(this);

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {

				// Tapping empty map closes any open info window; POI taps return false so the map
				// handles them itself.
				baiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});

		// Needs clusterView, so this must run after the R.id.cluster lookup in onCreate.
		companyVisitOverlay = new CompanyVisitOverlay(baiduMap, this, clusterView , mApp);
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
		// The overlay's icons and the service binding are released after the map view is
		// destroyed.
		companyVisitOverlay.onDestroy();
		serviceAdapter.doUnbindService();
	}

	@Override
	public void serviceReady() {
		// The first range request starts here, once the service is bound.
		chooseDate();
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
		System.out.println("MapActivity onResume()");
	}

	@Override
	public void callback(int messageId, Result result) {
		// Dismissed before any branch, so the progress dialog closes on every reply, including
		// errors and other API ids.
		dialog.dismiss();
		// A statusCode of -10 is treated as a network failure and handling stops here.
		if(result.statusCode == -10){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Replies for any other API id are ignored.
		if(result.apiCode == Constants.APIID_GET_COMPANY_CHECK_IN_LIST_MAP){
			if( result.statusCode == 1){
				// Each inner list is one group of visit records. setHistories, addToMap and
				// zoomToSpan run in this order so the new markers exist before the view is fitted
				// to them.
				ArrayList<ArrayList<CompanyVisitHistory>> histories = (ArrayList<ArrayList<CompanyVisitHistory>>) result.mResult;
				companyVisitOverlay.setHistories(histories);
				companyVisitOverlay.addToMap();
				companyVisitOverlay.zoomToSpan();
			}else{
				Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns the overlay's answer on whether the tap was consumed.
		return companyVisitOverlay.onMarkerClick(marker);
	}


}
