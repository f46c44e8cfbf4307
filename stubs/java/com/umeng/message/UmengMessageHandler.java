// Stand-in for the Umeng push SDK's UmengMessageHandler: the app overrides it to take custom
// messages; by itself it does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
