/*
 * Receives the Unity Ads initialization outcome. Both callbacks have empty bodies, so completion
 * or failure changes no state anywhere.
 */
package dalnerex.ads;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public final class UnityInitListener implements IUnityAdsInitializationListener {
    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
    }

    @Override
    public void onInitializationComplete() {
    }
}
