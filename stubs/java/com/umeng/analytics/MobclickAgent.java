// Stand-in for the Umeng analytics SDK's MobclickAgent: no statistics are kept, so nothing to end.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onKillProcess(Context context) {
    }
}
