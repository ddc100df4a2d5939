/*
 * Reads the settings that the Flutter app stored through its shared-preferences plugin, which
 * writes into the FlutterSharedPreferences file under keys prefixed "flutter.". Both the token and
 * the base URL are looked up from that file on every call.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主 app（Flutter）写在 FlutterSharedPreferences 里、键盘也要读的设置：登录 token 与接口地址。
 */
public final class AppContextHelper {
    public static final String PREFS = "FlutterSharedPreferences";
    public static final String TOKEN_KEY = "flutter.dmm_auth_token_v1";
    public static final String API_BASE_URL_KEY = "flutter.dmm_api_base_url_v1";
    public static final String DEFAULT_API_BASE_URL = "https://type.voiceinput.example";

    private AppContextHelper() {
    }

    /** The token that the signed-in main app stored, or null for a guest. */
    public static String storedToken(Context context) {
        // Null when the key is absent, as it is for a guest.
        return prefs(context).getString(TOKEN_KEY, null);
    }

    /** The speech API's base URL, from which the request paths are built. */
    public static String apiBaseUrl(Context context) {
        // Falls back to DEFAULT_API_BASE_URL when the app never stored a URL.
        return prefs(context).getString(API_BASE_URL_KEY, DEFAULT_API_BASE_URL);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
