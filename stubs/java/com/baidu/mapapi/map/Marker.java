// Stand-in for the Baidu map SDK's Marker: a pin kept on the BaiduMap with its position, icon and
// extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;
    private final float anchorX;
    private final float anchorY;
    private final int zIndex;

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo, float anchorX, float anchorY,
            int zIndex) {
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
