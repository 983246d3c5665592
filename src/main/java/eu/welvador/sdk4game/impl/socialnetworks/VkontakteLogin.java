package eu.welvador.sdk4game.impl.socialnetworks;

import android.app.Activity;
import android.content.Intent;

/**
 * Native VK login through the VK app; its result comes back to the activity under request code
 * 61992 with the extras access_token and user_id.
 */
public final class VkontakteLogin {
    public static final int VK_REQUEST_CODE = 61992;
    private static final String VK_APP_PACKAGE = "com.vkontakte.android";
    private static final String VK_APP_AUTH_ACTION = "com.vkontakte.android.action.SDK_AUTH";
    private static final String VK_API_VERSION = "5.131";

    /**
     * Returns false, starting nothing, when no VK app on the device can take the auth request.
     */
    public static boolean tryNativeLogin(Activity activity, String appId) {
        Intent intent = new Intent(VK_APP_AUTH_ACTION)
                .setPackage(VK_APP_PACKAGE)
                .putExtra("client_id", Integer.parseInt(appId))
                .putExtra("version", VK_API_VERSION)
                .putExtra("scope", "");
        // With no VK app, the page's callback gets error 404 (see SignInActivityTest).
        if (activity.getPackageManager().resolveActivity(intent, 0) == null)
            return false;

        activity.startActivityForResult(intent, VK_REQUEST_CODE);
        return true;
    }
}
