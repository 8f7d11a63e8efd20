package nmss.app;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the device-security SDK's NmssSa (native library nmsssa): a singleton that is
 * initialised with the activity, started for a user by run(userId), and then derives a
 * certificate value from a token and that user (a SHA-256 hex digest). Before run, and after a
 * new init, there is no value. The APK integrity check finds nothing to report here.
 */
public class NmssSa {

    private static final NmssSa instance = new NmssSa();

    private Activity activity;
    private String userId;

    private NmssSa() {
    }

    public static NmssSa getInstObj() {
        return instance;
    }

    /** A new init starts over: no user until run is called. */
    public synchronized void init(Activity activity, Object listener) {
        this.activity = activity;
        this.userId = null;
    }

    public synchronized void run(String userId) {
        this.userId = userId;
    }

    /** The value for this token and the running user, or null before run. */
    public synchronized String getCertValue(String token) {
        if (userId == null || token == null)
            return null;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((userId + ":" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The installed package is this build itself, so there is nothing to show or exit for. */
    public void detectApkIntgError(boolean showMsgbox, boolean exit) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
