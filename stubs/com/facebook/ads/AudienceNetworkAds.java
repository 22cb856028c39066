// Stand-in for the Facebook Audience Network SDK: initialisation (the stand-in needs none).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
