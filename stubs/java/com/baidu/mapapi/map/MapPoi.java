// Stand-in for the Baidu map SDK's MapPoi: the map has no POIs, so it carries nothing.
package com.baidu.mapapi.map;

public class MapPoi {
}
