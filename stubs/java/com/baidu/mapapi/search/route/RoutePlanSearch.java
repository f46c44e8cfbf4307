// Stand-in for the Baidu map SDK's RoutePlanSearch: there is no route server, so it works a route
// out from the two points (a north/south leg and an east/west leg, with Chinese instructions from
// each leg's bearing and haversine length) and posts the answer to the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {

    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        List<LatLng[]> legs = legs(option.from, option.to, true);
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        if (!legs.isEmpty()) {
            List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
            for (int i = 0; i < legs.size(); i++) {
                LatLng a = legs.get(i)[0];
                LatLng b = legs.get(i)[1];
                int d = distance(a, b);
                String text = "向" + direction(a, b) + "步行" + length(d)
                        + (i == legs.size() - 1 ? "到达终点" : "");
                steps.add(new WalkingRouteLine.WalkingStep(a, b, d, text));
            }
            lines.add(new WalkingRouteLine(steps));
        }
        final WalkingRouteResult result = new WalkingRouteResult(errorFor(lines), lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        List<LatLng[]> legs = legs(option.from, option.to, false);
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        if (!legs.isEmpty()) {
            List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
            for (int i = 0; i < legs.size(); i++) {
                LatLng a = legs.get(i)[0];
                LatLng b = legs.get(i)[1];
                int d = distance(a, b);
                String text = (i == 0 ? "从起点出发，" : "转弯后") + "向" + direction(a, b) + "行驶"
                        + length(d) + (i == legs.size() - 1 ? "，到达终点" : "");
                steps.add(new DrivingRouteLine.DrivingStep(a, b, d, text));
            }
            lines.add(new DrivingRouteLine(steps));
        }
        final DrivingRouteResult result = new DrivingRouteResult(errorFor(lines), lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    /**
     * The first fifth of the first leg is walked to a stop; the rest of each leg is a bus ride.
     */
    public void transitSearch(TransitRoutePlanOption option) {
        // The option's city is never read in this stub, whereas a Baidu transit search uses the
        // city to find the lines to ride.
        List<LatLng[]> legs = legs(option.from, option.to, true);
        List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
        if (!legs.isEmpty()) {
            List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
            LatLng start = legs.get(0)[0];
            LatLng end = legs.get(0)[1];
            LatLng stop = new LatLng(start.latitude + (end.latitude - start.latitude) / 5,
                    start.longitude + (end.longitude - start.longitude) / 5);
            int walk = distance(start, stop);
            steps.add(new TransitRouteLine.TransitStep(start, stop, walk,
                    "步行" + length(walk) + "到公交站"));
            legs.get(0)[0] = stop;
            for (int i = 0; i < legs.size(); i++) {
                LatLng a = legs.get(i)[0];
                LatLng b = legs.get(i)[1];
                int d = distance(a, b);
                String text = (i == 0 ? "乘公交车" : "换乘公交车") + "向" + direction(a, b) + "行驶"
                        + length(d) + (i == legs.size() - 1 ? "，下车即到终点" : "");
                steps.add(new TransitRouteLine.TransitStep(a, b, d, text));
            }
            lines.add(new TransitRouteLine(steps));
        }
        final TransitRouteResult result = new TransitRouteResult(errorFor(lines), lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static SearchResult.ERRORNO errorFor(List<?> lines) {
        return lines.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
    }

    /**
     * Straight legs from start to end through one corner: along the start's meridian first, or
     * along its parallel first. Legs of no length are left out, so equal points give none.
     */
    private static List<LatLng[]> legs(PlanNode from, PlanNode to, boolean northSouthFirst) {
        List<LatLng[]> legs = new ArrayList<LatLng[]>();
        if (from == null || to == null || from.location == null || to.location == null) {
            return legs;
        }
        LatLng a = from.location;
        LatLng b = to.location;
        LatLng corner = northSouthFirst ? new LatLng(b.latitude, a.longitude)
                : new LatLng(a.latitude, b.longitude);
        if (a.latitude != corner.latitude || a.longitude != corner.longitude) {
            legs.add(new LatLng[] {a, corner});
        }
        if (corner.latitude != b.latitude || corner.longitude != b.longitude) {
            legs.add(new LatLng[] {corner, b});
        }
        return legs;
    }

    /** Haversine distance in metres, rounded. */
    private static int distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** One of eight compass points from the initial bearing of a to b. */
    private static String direction(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(bearing / 45) % 8];
    }

    private static String length(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format(Locale.ROOT, "%.1f公里", metres / 1000.0);
    }
}
