// Stand-in for outside code that can't be had here: the LanviZa session recorder is not served by
// any registry. Same calls as the app makes; it records and sends nothing.
package com.lanviza;

import android.content.Context;

public class LanviZa {

    public static void begin(Context context, String appToken) {
    }

    public static void stop() {
    }
}
