// Stand-in for the Flutter engine's activity binding: it holds the host's activity.
package J2;

import android.app.Activity;

import Q2.ActivityPluginBinding;

public class ActivityHolder implements ActivityPluginBinding {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
