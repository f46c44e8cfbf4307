// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server, so checking for
// an update does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
