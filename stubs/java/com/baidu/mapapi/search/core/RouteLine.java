// Stand-in for the Baidu map SDK's RouteLine: a planned route as its list of steps.
package com.baidu.mapapi.search.core;

import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {

    private final List<T> steps;

    protected RouteLine(List<T> steps) {
        this.steps = Collections.unmodifiableList(steps);
    }

    public List<T> getAllStep() {
        return steps;
    }
}
