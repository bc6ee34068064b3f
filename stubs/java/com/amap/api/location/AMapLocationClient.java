// Stand-in for the AMap location SDK (outside code not served by any registry): no positioning device here;
// startLocation reports one fix on the main thread from the system property talsanex.location = "country,city",
// or error code 12 when it is unset; onDestroy ends the client, dropping a fix not yet reported.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        // the options do not change the stand-in's fix
    }

    public void startLocation() {
        String setting = System.getProperty("talsanex.location", "");
        int comma = setting.indexOf(',');
        final AMapLocation fix = comma < 0
                ? new AMapLocation(12, "no location: talsanex.location is unset", null, null)
                : new AMapLocation(0, "success", setting.substring(0, comma).trim(), setting.substring(comma + 1).trim());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(fix);
            }
        });
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
    }
}
