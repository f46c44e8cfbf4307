/*
 * Turns groups of company visit records into Baidu map markers and handles taps on them.
 * setHistories builds one marker option per group, drawing its icon from the shared ClusterView
 * and storing the whole group in the marker's Bundle under "data". The OverlayManager base class
 * reads those options through getOverlayOptions. A tap on a one-record group fills a single reused
 * popup with route, detail and check-in actions, while any other group size opens a list dialog.
 * onDestroy recycles every icon made since the last onDestroy.
 */
package com.zero.app.oa.bd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.zero.app.oa.activity.CompanyVisitListDialog;
import com.zero.app.oa.activity.RoutePlanActivity;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.CompanyVisitHistory;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.util.LatLonUtil;
import com.zero.app.oa.widget.ClusterView;

import java.util.ArrayList;
import java.util.List;

public class CompanyVisitOverlay extends OverlayManager {

    private BaiduMap baiduMap;
    private Context context;
    private View popupView, popNavBtn, popCheckInBtn;
    private TextView popCompanyName;
    /**
     * Marker options the base class draws; setHistories empties and refills this list.
     */
    private ArrayList<OverlayOptions> optionses;
    /**
     * Each icon made by setHistories, kept so onDestroy can recycle it. setHistories never clears
     * this list, so icons from earlier calls stay here until onDestroy.
     */
    private ArrayList<BitmapDescriptor> clusterIcons = new ArrayList<>();

    /**
     * One view reused as a drawing template. Each marker icon is a snapshot taken right after its
     * number and level are set on this view.
     */
    private ClusterView clusterView;
    /**
     * Each inner list is one marker's group; its first record gives the marker position, count and
     * level.
     */
    private ArrayList<ArrayList<CompanyVisitHistory>> histories;
    private OaApp mApp;


    public CompanyVisitOverlay(BaiduMap baiduMap, Context context, ClusterView clusterView, OaApp app) {
        super(baiduMap);
        mApp = app;
        this.context = context;
        this.baiduMap = baiduMap;
        this.clusterView = clusterView;
        // The popup is inflated once and shared by every tapped marker, so onMarkerClick replaces
        // its text and listeners on each tap.
        popupView = LayoutInflater.from(context).inflate(R.layout.pop_company_layout, null);
        popNavBtn = popupView.findViewById(R.id.navBtn);
        popCheckInBtn = popupView.findViewById(R.id.checkInBtn);
        // The check-in button's visibility is fixed once, here: an ADMIN token hides it, and any
        // other level, including 0 from a missing key, shows it.
        if (mApp.getToken().level == Token.ADMIN) {
            popCheckInBtn.setVisibility(View.GONE);
        } else {
            popCheckInBtn.setVisibility(View.VISIBLE);
        }
        popCompanyName = (TextView) popupView.findViewById(R.id.company_name);
        optionses = new ArrayList<>();
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return optionses;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker != null) {
            // Reads back the group that setHistories stored under "data". The cast assumes the
            // marker came from this overlay.
            final ArrayList<CompanyVisitHistory> list = (ArrayList<CompanyVisitHistory>) marker.getExtraInfo().getSerializable("data");
            //只有一个
            if (list.size() == 1) {
                CompanyVisitHistory history = list.get(0);
                // A Company is rebuilt from the visit fields so the route, detail and check-in
                // actions share one object. Fields the visit does not carry keep their Company
                // defaults, such as type "" and the int scores 0.
                final Company company = new Company();
                company.id = history.companyId;
                company.name = history.companyName;
                company.address = history.address;
                company.lat = history.lat;
                company.lng = history.lng;
                popCompanyName.setText(company.name);
                // Listeners are set again on every tap so each one captures this tap's company and
                // not the one from an earlier tap.
                popNavBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RoutePlanActivity.class);
                        intent.putExtra("lat", company.lat);
                        intent.putExtra("lng", company.lng);
                        context.startActivity(intent);
                    }
                });

                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CompanyInfoActivity.class);
                        intent.putExtra("data", company);
                        context.startActivity(intent);
                    }
                });
                popCheckInBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check-in opens only when a last location exists and
                        // LatLonUtil.getDistance returns at most 100, with longitude passed before
                        // latitude. For example, a distance of 80 opens CheckInActivity with the
                        // company name as "filter", while 150 or no location shows the
                        // cant_checkin toast.
                        if (mApp.getLastLocation() != null) {
                            double curDistance = LatLonUtil.getDistance(mApp.getLastLocation().getLongitude(), mApp.getLastLocation().getLatitude(),
                                    company.lng, company.lat);
                            if (curDistance <= 100) {
                                Intent intent = new Intent(context, CheckInActivity.class);
                                intent.putExtra("filter", company.name);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        Toast.makeText(context, R.string.cant_checkin, Toast.LENGTH_SHORT).show();
                    }
                });

                LatLng ll = new LatLng(history.lat, history.lng);
                // The popup is anchored at the record's position with a vertical offset of 0.
                InfoWindow mInfoWindow = new InfoWindow(popupView, ll, 0);
                // 显示InfoWindow
                baiduMap.showInfoWindow(mInfoWindow);
            } else {//多公店
                // Every size other than one reaches here, including an empty list. The context
                // must be a FragmentActivity for the cast below, and the popup from an earlier tap
                // is hidden so it does not stay open under the dialog.
                CompanyVisitListDialog newFragment = CompanyVisitListDialog.newInstance(list);
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                newFragment.show(fragmentActivity.getSupportFragmentManager(), "missiles");
                baiduMap.hideInfoWindow();
            }
        }
        // Returns true for every tap, including a null marker, so the tap counts as handled.
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        // Polyline taps are not handled here.
        return false;
    }

    public ArrayList<ArrayList<CompanyVisitHistory>> getHistories() {
        return histories;
    }

    public void setHistories(ArrayList<ArrayList<CompanyVisitHistory>> histories) {
        this.histories = histories;
        // Old options are dropped so the markers match only the new groups.
        optionses.clear();
        int size = histories.size();
        for (int i = 0; i < size; i++) {
            ArrayList<CompanyVisitHistory> list = histories.get(i);
            // The first record stands for the whole group, so an empty inner list throws here.
            CompanyVisitHistory history = list.get(0);
            LatLng latLng = new LatLng(history.lat, history.lng);
            Bundle data = new Bundle();
            data.putSerializable("data", list);
            clusterView.setNum(history.count);
            clusterView.setLevel(history.level);
            // fromView captures the view as it is now, so setNum and setLevel must run before this
            // line.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(clusterView);
            clusterIcons.add(icon);
            MarkerOptions option = new MarkerOptions().position(latLng).icon(icon);
            option.extraInfo(data);
            optionses.add(option);
        }
    }

    /**
     * Recycles each stored icon and empties the list, so a second call does nothing.
     */
    public void onDestroy() {
        for (BitmapDescriptor bitmapDescriptor : clusterIcons) {
            if (bitmapDescriptor != null) {
                bitmapDescriptor.recycle();
            }
        }
        clusterIcons.clear();
    }
}
