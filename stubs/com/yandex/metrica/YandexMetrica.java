// Stand-in for the AppMetrica (YandexMetrica) analytics service (see README: stubs/): it sends
// nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {
    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
