// Stand-in for the TalkingData analytics SDK: plain no-op stand-in, nothing is recorded or sent.
package com.tendcloud.tenddata;

import android.app.Activity;

public class TCAgent {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
