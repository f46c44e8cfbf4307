// Stand-in for the Baidu map SDK's RouteStep: one straight leg of a planned route, with where it
// starts and ends, its length in metres and its spoken instruction.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteStep {

    private final LatLng entrance;
    private final LatLng exit;
    private final int distance;
    private final String instructions;

    protected RouteStep(LatLng entrance, LatLng exit, int distance, String instructions) {
        this.entrance = entrance;
        this.exit = exit;
        this.distance = distance;
        this.instructions = instructions;
    }

    public LatLng getEntrance() {
        return entrance;
    }

    public LatLng getExit() {
        return exit;
    }

    public int getDistance() {
        return distance;
    }

    public String getInstructions() {
        return instructions;
    }
}
