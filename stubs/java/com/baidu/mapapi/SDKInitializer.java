// Stand-in for the Baidu map SDK's SDKInitializer: there is no engine to start, it only keeps
// the application Context that BitmapDescriptorFactory decodes resources with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
