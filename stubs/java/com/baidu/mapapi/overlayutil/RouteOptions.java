// Part of the stand-in for the Baidu map SDK's route overlays: turns a route's steps into a
// marker at each step's entrance (extra info "index" = step number) and one polyline through them.
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

class RouteOptions {

    static List<OverlayOptions> of(RouteLine<? extends RouteStep> line) {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (line == null || line.getAllStep().isEmpty()) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        List<? extends RouteStep> steps = line.getAllStep();
        for (int i = 0; i < steps.size(); i++) {
            RouteStep step = steps.get(i);
            Bundle extra = new Bundle();
            extra.putInt("index", i);
            options.add(new MarkerOptions().position(step.getEntrance()).extraInfo(extra));
            points.add(step.getEntrance());
        }
        points.add(steps.get(steps.size() - 1).getExit());
        options.add(new PolylineOptions().points(points));
        return options;
    }
}
