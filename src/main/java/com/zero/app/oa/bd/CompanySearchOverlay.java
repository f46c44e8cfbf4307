/*
 * Shows a single searched company as a Baidu map marker, with the same pop-up as the company
 * overlay. setCompany clears any previous marker, builds one coloured by the company's level,
 * redraws and opens the pop-up at once. A later tap on the marker reads the company back from the
 * marker's Bundle and reopens the pop-up. The pop-up offers route planning, company details and
 * check-in, the last only near the company.
 */
package com.zero.app.oa.bd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.zero.app.oa.OaApp;
import com.zero.app.oa.R;
import com.zero.app.oa.activity.CheckInActivity;
import com.zero.app.oa.activity.CompanyInfoActivity;
import com.zero.app.oa.activity.RoutePlanActivity;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.util.LatLonUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanySearchOverlay extends OverlayManager {

	/**
	 * Icons shared across calls; getLevel chooses one and onDestroy recycles all six.
	 */
	BitmapDescriptor yellowP = BitmapDescriptorFactory
			.fromResource(R.mipmap.yellow_p_1);
	BitmapDescriptor grayP = BitmapDescriptorFactory
			.fromResource(R.mipmap.gray_p_1);
	BitmapDescriptor redP = BitmapDescriptorFactory
			.fromResource(R.mipmap.red_p_1);
	BitmapDescriptor blackP = BitmapDescriptorFactory
			.fromResource(R.mipmap.black_p_1);
	BitmapDescriptor greenP = BitmapDescriptorFactory
			.fromResource(R.mipmap.green_p_1);
	BitmapDescriptor brownP = BitmapDescriptorFactory
			.fromResource(R.mipmap.brown_p_1);

	private Context context;
	private BaiduMap baiduMap;

	private View popupView;
	private TextView popCompanyName;
	private View popNavBtn;
	private View popCheckInBtn;
	private OaApp mApp;

	public CompanySearchOverlay(BaiduMap baiduMap, Context context, OaApp app) {
		super(baiduMap);
		this.context = context;
		this.baiduMap = baiduMap;
		mApp = app;
		popupView = LayoutInflater.from(context).inflate(
				R.layout.pop_company_layout, null);
		popNavBtn = popupView.findViewById(R.id.navBtn);
		popCheckInBtn = popupView.findViewById(R.id.checkInBtn);
		popCompanyName = (TextView) popupView.findViewById(R.id.company_name);
		optionses = new ArrayList<OverlayOptions>();
	}

	/**
	 * Holds at most one marker option, since setCompany clears it before adding.
	 */
	private ArrayList<OverlayOptions> optionses;

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return optionses;
	}

	/**
	 * Here "data" holds one Company rather than a list; the tap is always consumed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null) {
			final Company mapCompany = (Company) marker.getExtraInfo()
					.getSerializable("data");
			showPop(mapCompany);
		}

		return true;
	}

	/**
	 * One popupView is reused, so every call rebinds the name and listeners to the given company.
	 * Unlike the company overlay, this does not move the map to the company.
	 */
	private void showPop(final Company company) {
		popCompanyName.setText(company.name);
		popNavBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goRoutePlan = new Intent(context,
						RoutePlanActivity.class);
				goRoutePlan.putExtra("lat", company.lat);
				goRoutePlan.putExtra("lng", company.lng);
				context.startActivity(goRoutePlan);
			}
		});

		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goCompanyInforActivity = new Intent(context,
						CompanyInfoActivity.class);
				goCompanyInforActivity.putExtra("data", company);
				context.startActivity(goCompanyInforActivity);
			}
		});

		popCheckInBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same rule as the company overlay: a last known location is needed and
				// LatLonUtil.getDistance must be at most 100, otherwise the cant_checkin toast is
				// shown.
				if (mApp.getLastLocation() != null
						&& LatLonUtil.getDistance(mApp.getLastLocation()
								.getLongitude(),
								mApp.getLastLocation().getLatitude(),
								company.lng, company.lat) <= 100) {
					Intent goCheckInActivity = new Intent(
							context, CheckInActivity.class);
					goCheckInActivity.putExtra("filter", company.name);
					context.startActivity(goCheckInActivity);
				} else {
					Toast.makeText(context, R.string.cant_checkin,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		LatLng latlng = new LatLng(company.lat, company.lng);

		InfoWindow mInfoWindow = new InfoWindow(popupView, latlng, 0);
		baiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}

	public void setCompany(Company company) {

		optionses.clear();

		LatLng latLng = new LatLng(company.lat, company.lng);

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", company);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(
				getLevel(company.level));
		option.extraInfo(bundle);
		optionses.add(option);

		// Removing first clears the earlier search's marker, so only the new company is drawn.
		removeFromMap();
		addToMap();

		showPop(company);
	}

	/**
	 * Same bands as the company overlay, applied to one value: 40 and up is yellow, 38 to 39 red,
	 * 36 to 37 green, 34 to 35 brown, 1 to 33 black, and anything else gray. Level 35 gives brown.
	 */
	public BitmapDescriptor getLevel(int level) {

		if (level >= 40) {
			return yellowP;
		} else if (level > 37 && level < 40) {
			return redP;
		} else if (level > 35 && level < 38) {
			return greenP;
		} else if (level < 36 && level > 33) {
			return brownP;
		} else if (level > 0 && level < 34) {
			return blackP;
		} else {
			return grayP;
		}
	}

	/**
	 * Recycled icons cannot be used by later setCompany calls.
	 */
	public void onDestroy() {
		yellowP.recycle();
		grayP.recycle();
		greenP.recycle();
		redP.recycle();
		blackP.recycle();
		brownP.recycle();
	}
}
