/*
 * Places one marker per staff member on a Baidu map and shows a popup when a marker is tapped.
 * setStaffs replaces the marker options that OverlayManager reads through getOverlayOptions. In
 * the same pass it tracks the bounding box of all positions in degrees times 1e6, which getBound
 * returns as a Rect. A tap reads the Staff back from the marker's Bundle and fills one reused
 * popup with route and detail actions. onDestroy recycles the shared icon and clears the current
 * staff list.
 */
package com.zero.app.oa.bd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.zero.app.oa.R;
import com.zero.app.oa.activity.RoutePlanActivity;
import com.zero.app.oa.activity.StaffInfoActivity;
import com.zero.app.oa.bean.Staff;

import java.util.ArrayList;
import java.util.List;

public class StaffOverlay extends OverlayManager {

    private BaiduMap baiduMap;
    private Context context;
    private View popupView, popNavBtn;
    private TextView popStaffName, popJobName;
    private ArrayList<OverlayOptions> optionses;
    private ArrayList<Staff> staffs;
    /**
     * One icon is created with the overlay and shared by every marker. onDestroy recycles it.
     */
    BitmapDescriptor staffIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.ic_staff);

    /**
     * Bounds are in degrees times 1e6, cast to int. They start at the opposite extremes so the
     * first staff member sets all four.
     */
    private int minLat = Integer.MAX_VALUE;
    private int maxLat = Integer.MIN_VALUE;
    private int minLon = Integer.MAX_VALUE;
    private int maxLon = Integer.MIN_VALUE;

    public StaffOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.context = context;
        this.baiduMap = baiduMap;
        popupView = LayoutInflater.from(context).inflate(R.layout.pop_staff_layout, null);
        popNavBtn = popupView.findViewById(R.id.navBtn);
        popStaffName = (TextView) popupView.findViewById(R.id.staff_name);
        popJobName = (TextView) popupView.findViewById(R.id.job);
        optionses = new ArrayList<>();
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return optionses;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            // Reads the Staff that setStaffs stored under "data". When it is null, no popup is
            // shown, but the tap is still reported as handled.
            final Staff staff = (Staff) marker.getExtraInfo().getSerializable("data");
            if (staff != null) {

                popStaffName.setText(staff.name);
                popJobName.setText(staff.job);

                // Listeners are replaced on every tap so they capture this tap's staff member.
                popNavBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RoutePlanActivity.class);
                        intent.putExtra("lat", staff.lat);
                        intent.putExtra("lng", staff.lng);
                        context.startActivity(intent);
                    }
                });

                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StaffInfoActivity.class);
                        intent.putExtra("data", staff);
                        context.startActivity(intent);
                    }
                });

                LatLng ll = new LatLng(staff.lat, staff.lng);
                InfoWindow mInfoWindow = new InfoWindow(popupView, ll, 0);
                // 显示InfoWindow
                baiduMap.showInfoWindow(mInfoWindow);
            }
        }
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    public ArrayList<Staff> getStaffs() {
        return staffs;
    }

    /**
     * Clears the previous list, unless it is the one given again, before taking the new one.
     * Bounds are reset, so they cover only the staff of this call. A null list throws.
     */
    public synchronized void setStaffs(ArrayList<Staff> staffs) {
        if (this.staffs != null && this.staffs != staffs) {
            this.staffs.clear();
        }
        this.staffs = staffs;
        optionses.clear();
        resetBound();
        for (Staff staff : staffs) {
            LatLng latLng = new LatLng(staff.lat, staff.lng);
            // Each coordinate is scaled by 1e6 and truncated toward zero; 180 degrees becomes
            // 180,000,000, which still fits in an int.
            maxLon = Math.max((int) (staff.lng * 1e6), maxLon);
            maxLat = Math.max((int) (staff.lat * 1e6), maxLat);
            minLon = Math.min((int) (staff.lng * 1e6), minLon);
            minLat = Math.min((int) (staff.lat * 1e6), minLat);
            Bundle data = new Bundle();
            data.putSerializable("data", staff);
            // Anchor (0.5, 1) puts the icon's bottom centre on the position.
            MarkerOptions option = new MarkerOptions().position(latLng).icon(staffIcon).anchor(0.5f, 1).zIndex(0);
            option.extraInfo(data);
            optionses.add(option);
        }
    }

    public void onDestroy() {
        // Also clears the list given to setStaffs, which is the caller's own list object.
        staffIcon.recycle();
        if (staffs != null) {
            staffs.clear();
        }
    }

    public Rect getBound() {
        // Left and right are longitudes, top and bottom are latitudes. For staff at (lat 39.5, lng
        // 116.25) and (lat 40.0, lng 116.5), this gives Rect(116250000, 39500000, 116500000,
        // 40000000). With no staff the reset extremes remain, so left is greater than right.
        return new Rect(minLon, minLat, maxLon, maxLat);
    }

    /**
     * setStaffs calls this before each pass, so the bounds reflect only the latest list.
     */
    private void resetBound() {
        minLat = Integer.MAX_VALUE;
        maxLat = Integer.MIN_VALUE;
        minLon = Integer.MAX_VALUE;
        maxLon = Integer.MIN_VALUE;
    }
}
