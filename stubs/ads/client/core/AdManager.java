// Stand-in for the ad service's interstitial manager, which is not served to this build.
// No ad is ever ready, so the app's "show an ad if one is ready" paths never show one.
package ads.client.core;

import android.app.Application;

public class AdManager {

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
