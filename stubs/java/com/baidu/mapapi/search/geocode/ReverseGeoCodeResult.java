// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the app only names it in its listener;
// this GeoCoder never produces one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    ReverseGeoCodeResult(ERRORNO error) {
        super(error);
    }
}
