package com.obvotor.um;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

public class UmUtil {

    // the app key and channel come from the meta-data UMENG_APPKEY and UMENG_CHANNEL
    public static void init(Application application) {
        // AppTest checks that init succeeds and picks up the manifest app key.
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
