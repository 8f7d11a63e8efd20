package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.zalvovan.n2baduk.Baduk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import nativegame.Game;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host support for the tests and the start (not part of the app): boots Baduk under Robolectric and
 * plays Android's part around it. It installs the app's package (signature, icon), runs the UI
 * thread's and the engine render thread's pending work, launches the app's own activities that the
 * code started, and keeps every other started intent (VIEW, chooser, settings...) for the caller.
 */
public final class Play {

    private static final List<Activity> launched = new ArrayList<>();
    private static final List<Intent> toLaunch = new ArrayList<>();
    private static final List<Intent> kept = new ArrayList<>();
    private static Baduk baduk;
    private static Signature signature;

    private Play() {
    }

    /**
     * Clears the game's recorder, signs the package and gives the package manager its icon as an
     * install does, creates Baduk as Android would, runs its pending work.
     */
    public static Baduk start() {
        Game.take();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {signature()};
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(app.getApplicationInfo().icon));
        collect();
        toLaunch.clear();
        kept.clear();
        launched.clear();
        baduk = Robolectric.buildActivity(Baduk.class).setup().get();
        idle();
        return baduk;
    }

    /**
     * Runs pending UI and render-thread work, and launches started activities of this app, until
     * nothing is left. Tasks posted with a delay stay pending (the clock does not move).
     */
    public static void idle() {
        Looper main = Looper.getMainLooper();
        Looper render = Cocos2dxGLSurfaceView.getRenderLooper();
        for (int round = 0; round < 100; round++) {
            shadowOf(main).idle();
            shadowOf(render).idle();
            collect();
            if (toLaunch.isEmpty() && shadowOf(main).isIdle() && shadowOf(render).isIdle()) {
                return;
            }
            while (!toLaunch.isEmpty()) {
                launch(toLaunch.remove(0));
            }
        }
    }

    /** The started intents that were not launched, since the last call. */
    public static List<Intent> takeStartedIntents() {
        collect();
        List<Intent> taken = new ArrayList<>(kept);
        kept.clear();
        return taken;
    }

    /** The most recently launched activity that is not finished, else Baduk. */
    public static Activity top() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (!launched.get(i).isFinishing()) {
                return launched.get(i);
            }
        }
        return baduk;
    }

    /** The app's signing certificate: a self-signed one, made once by the JDK's keytool. */
    private static Signature signature() {
        if (signature == null) {
            try {
                File store = File.createTempFile("n2baduk", ".p12");
                store.delete();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storepass", "android", "-alias", "app", "-keyalg", "EC",
                        "-dname", "CN=n2baduk", "-validity", "10000")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, "android".toCharArray());
                }
                store.delete();
                signature = new Signature(keys.getCertificate("app").getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException("no signing certificate", e);
            }
        }
        return signature;
    }

    /** Sorts the intents started since the last look: this app's activities are launched. */
    private static void collect() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, intent); // the most recent comes first
        }
        for (Intent intent : started) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                toLaunch.add(intent);
            } else {
                kept.add(intent);
            }
        }
    }

    private static void launch(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            launched.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("declared activity missing: " + info.activityInfo.name, e);
        }
    }
}
