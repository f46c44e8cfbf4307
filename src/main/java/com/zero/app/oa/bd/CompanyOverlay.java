/*
 * Draws companies as Baidu map markers, one per address group, coloured by the sum of four score
 * fields, and shows a pop-up for a tapped company. setCompanies replaces all markers and
 * recomputes a bounding box. addCompany either adds a company to an existing group or creates a
 * new marker that is drawn and opened at once. Each marker's Bundle carries its group list under
 * "data", which onMarkerClick reads. The pop-up's buttons open route planning, company details or
 * check-in, and check-in is allowed only near the company.
 */
package com.zero.app.oa.bd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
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
import com.zero.app.oa.activity.CompanyListDialog;
import com.zero.app.oa.activity.RoutePlanActivity;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.util.LatLonUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyOverlay extends OverlayManager {

	/**
	 * Created once per overlay and shared by every marker; getLevel picks among them and onDestroy
	 * recycles all six.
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
	private View popNavBtn;
	private View popCheckInBtn;
	private TextView popCompanyName;
	/**
	 * Groups keyed by the address hash code; the first company in each list gives the marker's
	 * position and colour. setCompanies must set this before addCompany is called.
	 */
	private SparseArray<ArrayList<Company>> companies;
	/**
	 * Bounds in degrees times 1E6, truncated to int: latitude 39.915 becomes 39915000. They start
	 * at opposite extremes so the first company sets both min and max.
	 */
	private int minLat = Integer.MAX_VALUE;
	private int maxLat = Integer.MIN_VALUE;
	private int minLon = Integer.MAX_VALUE;
	private int maxLon = Integer.MIN_VALUE;
	private OaApp mApp;

	public CompanyOverlay(BaiduMap baiduMap, Context context, OaApp app) {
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
	 * Marker options that OverlayManager's addToMap draws and removeFromMap clears; setCompanies
	 * rebuilds them and addCompany appends to them.
	 */
	private ArrayList<OverlayOptions> optionses;

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return optionses;
	}

	/**
	 * The "data" list decides the action: two or more companies open a CompanyListDialog and close
	 * any pop-up, while exactly one opens its pop-up. Always returns true, so the tap is consumed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null) {

			ArrayList<Company> mapCompanies = (ArrayList<Company>) marker
					.getExtraInfo().getSerializable("data");
			if (mapCompanies != null) {

				if (mapCompanies.size() > 1) {

					CompanyListDialog newFragment = CompanyListDialog
							.newInstance(mapCompanies);
					// The context must be a FragmentActivity for the dialog to be shown.
					FragmentActivity activity = (FragmentActivity) context;
					newFragment.show(activity.getSupportFragmentManager(),
							"missiles");

					baiduMap.hideInfoWindow();
				} else {

					final Company company = mapCompanies.get(0);
					showPop(company);
				}
			}
		}

		return true;
	}

	/**
	 * The single popupView is reused, so each call rebinds its text and all three listeners to the
	 * new company before showing it.
	 */
	public void showPop(final Company company) {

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

				// Check-in requires a last location, and LatLonUtil.getDistance from there to the
				// company must be at most 100; otherwise the cant_checkin toast is shown.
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
					Toast.makeText(CompanyOverlay.this.context, R.string.cant_checkin,
							Toast.LENGTH_SHORT).show();
				}
				

			}
		});

		LatLng latlng = new LatLng(company.lat, company.lng);
		InfoWindow mInfoWindow = new InfoWindow(popupView, latlng, 0);
		baiduMap.showInfoWindow(mInfoWindow);

		// Only the target is set, so the map pans to the company and keeps the current zoom.
		MapStatus mapStatus = new MapStatus.Builder().target(latlng).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		baiduMap.animateMapStatus(mapStatusUpdate);
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}

	public SparseArray<ArrayList<Company>> getCompanies() {
		return companies;
	}

	/**
	 * Companies with equal address hash codes share one marker. The first company for a key
	 * creates the group and its marker, redraws the map and opens the pop-up. A later company is
	 * only appended to the group list and gets no new marker. The bounding box is not updated
	 * here.
	 */
	public void addCompany(Company company) {
		ArrayList<Company> markerCompanies = companies
				.get(company.address.hashCode());
		if (markerCompanies == null) {
			markerCompanies = new ArrayList<Company>();
			markerCompanies.add(company);
			companies.put(company.address.hashCode(), markerCompanies);
			LatLng latLng = new LatLng(company.lat, company.lng);

			Bundle bundle = new Bundle();
			bundle.putSerializable("data", markerCompanies);
			MarkerOptions option = new MarkerOptions().position(latLng).icon(
					getLevel(company));
			option.extraInfo(bundle);
			optionses.add(option);


			// Removing before adding redraws every marker from optionses, so existing markers are
			// not drawn twice.
			removeFromMap();
			addToMap();
			
			showPop(company);
		} else {
			markerCompanies.add(company);
		}
	}

	/**
	 * Replaces all markers. For each group only the first company sets position, colour and
	 * bounds, and an empty SparseArray leaves the bounds at their extremes. Drawing is left to
	 * addToMap.
	 */
	public void setCompanies(SparseArray<ArrayList<Company>> companies) {
		this.companies = companies;

		optionses.clear();

		resetBound();

		int length = companies.size();
		for (int i = 0; i < length; i++) {

			ArrayList<Company> markerCompanies = companies.valueAt(i);
			Company company = markerCompanies.get(0);
			LatLng latLng = new LatLng(company.lat, company.lng);

			maxLon = Math.max((int) (company.lng * 1E6), maxLon);
			maxLat = Math.max((int) (company.lat * 1E6), maxLat);

			minLon = Math.min((int) (company.lng * 1E6), minLon);
			minLat = Math.min((int) (company.lat * 1E6), minLat);

			Bundle bundle = new Bundle();
			bundle.putSerializable("data", markerCompanies);
			MarkerOptions option = new MarkerOptions().position(latLng).icon(
					getLevel(company));
			option.extraInfo(bundle);
			optionses.add(option);
		}
	}

	public Rect getBound() {
		// Left, top, right and bottom are min longitude, min latitude, max longitude and max
		// latitude in micro-degrees.
		return new Rect(minLon, minLat, maxLon, maxLat);
	}

	private void resetBound() {
		minLat = Integer.MAX_VALUE;
		maxLat = Integer.MIN_VALUE;

		minLon = Integer.MAX_VALUE;
		maxLon = Integer.MIN_VALUE;
	}

	/**
	 * Colour bands for the sum of the four score fields: 40 or more is yellow, 38 to 39 red, 36 to
	 * 37 green, 34 to 35 brown, 1 to 33 black, and 0 or below gray. For example, 10 + 9 + 10 + 8 =
	 * 37 gives green.
	 */
	public BitmapDescriptor getLevel(Company company) {

		int point = company.business + company.compare + company.credit
				+ company.pay;

		if (point >= 40) {
			return yellowP;
		} else if (point > 37 && point < 40) {
			return redP;
		} else if (point > 35 && point < 38) {
			return greenP;
		} else if (point < 36 && point > 33) {
			return brownP;
		} else if (point > 0 && point < 34) {
			return blackP;
		} else {
			return grayP;
		}
	}

	/**
	 * Once recycled, the icons must not be used for new markers.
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
