// Stand-in for the 优量汇 (GDT) ad SDK com.qq.e, which can't be had here.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always returns true. The real call can report a failed init with false.
     */
    public boolean initWith(Context context, String appId) {
        Log.i("GDTADManager", "initWith appId = " + appId);
        return true;
    }
}
