// Stand-in for the ad service's banner loader, which is not served to this build.
// No banner ever loads: the frame is left as it is.
package ads.client.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdBannerLoader {

    public static void loadBanner(FrameLayout frame, Activity activity) {
    }
}
