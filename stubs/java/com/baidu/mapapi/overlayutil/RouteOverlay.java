// Part of the stand-in for the Baidu map SDK's route overlays: draws a route as a marker at each
// step's entrance (extra info "index" = step number) and one polyline through the steps.
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay<L extends RouteLine<? extends RouteStep>> extends OverlayManager {

    private L route;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(L line) {
        route = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route == null || route.getAllStep().isEmpty()) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        List<? extends RouteStep> steps = route.getAllStep();
        for (int i = 0; i < steps.size(); i++) {
            RouteStep step = steps.get(i);
            Bundle extra = new Bundle();
            extra.putInt("index", i);
            // This version adds no icon and no start or end pins, unlike the Baidu overlay, which
            // adds both.
            options.add(new MarkerOptions().position(step.getEntrance()).extraInfo(extra));
            points.add(step.getEntrance());
        }
        // Only step entrances and the last exit are joined; the Baidu overlay traces each step's
        // way points.
        points.add(steps.get(steps.size() - 1).getExit());
        options.add(new PolylineOptions().points(points));
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
