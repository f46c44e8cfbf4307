// Stand-in for the Baidu map SDK's GeoCoder: there is no geocoding server, so addresses are looked
// up in the classpath table /geo-places.txt (UTF-8 lines "address|lat|lng", '#' for comments).
// A known address answers NO_ERROR with its point, any other RESULT_NOT_FOUND; answers are posted
// to the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GeoCoder {

    private static Map<String, LatLng> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        String address = option.address == null ? "" : option.address.trim();
        String city = option.city == null ? "" : option.city.trim();
        // The city is used here only as a prefix for a second exact-match lookup, whereas the
        // Baidu geocoding service takes the city as the area to search the address in.
        LatLng point = places().get(address);
        if (point == null) {
            point = places().get(city + address);
        }
        final GeoCodeResult result = point == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, address)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static synchronized Map<String, LatLng> places() {
        if (places == null) {
            places = new HashMap<String, LatLng>();
            InputStream in = GeoCoder.class.getResourceAsStream("/geo-places.txt");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.trim().split("\\|");
                        if (line.trim().startsWith("#") || parts.length < 3) {
                            continue;
                        }
                        places.put(parts[0].trim(), new LatLng(Double.parseDouble(parts[1].trim()),
                                Double.parseDouble(parts[2].trim())));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read /geo-places.txt", e);
                }
            }
        }
        return places;
    }
}
