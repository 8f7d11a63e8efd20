/*
 * Drives the app under Robolectric from standard input: main runs the session test through JUnit
 * and exits with its result, and session starts BillingServer and Play, then reads one command per
 * line. Each command is sent by its first word to a user, page, keyboard, clock or broadcast
 * action, or else resolved by reflection to a public method of a class looked up through PACKAGES.
 * Before each command the top window's name and its text fields are captured. Afterwards, report
 * idles the looper and prints started intents, native calls, alarm and notification changes, a new
 * top window and changed fields. The static alarms map and posted set carry what was already
 * reported from one command to the next.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvovan.n2baduk.Baduk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nativegame.Game;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not part of the app): boots Baduk under Robolectric and plays the native game's part
 * from standard input, one command a line:
 * <pre>
 *   Class.method args...   call a static entry point (Baduk's instance methods run on Baduk)
 *   back | click TEXT | type TEXT | screen               the user
 *   link URL | keyboard PIXELS | wait SECONDS | broadcast ACTION   the page, keyboard, clock, system
 * </pre>
 * Arguments are strings (double quotes keep spaces), ints, booleans, floats or null, converted by
 * the parameter types. After each command it runs the pending work and prints the started intents,
 * the native calls the game received, alarms set or cancelled, posted notifications, a change of
 * screen and changed text fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageShadow.class)
public class Start {

    private static final String[] PACKAGES = {
            "com.zalvovan.n2baduk.", "kr.co.seltetro.utils.", "kr.co.seltetro.utils.netmarbles.", ""};

    /** The web views in the order they were first shown. */
    private static final List<WebView> webViews = new ArrayList<>();
    private static Map<PendingIntent, ScheduledAlarm> alarms = new LinkedHashMap<>();
    private static final Set<Notification> posted = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The visible frame's height with no keyboard, once known. */
    private static int frameHeight;

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: without this the JVM would not end
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Cocos2dxGLSurfaceView.getRenderLooper().getThread().setUncaughtExceptionHandler((thread, e) ->
                System.out.println("exception on the render thread: " + describe(e)));
        BillingServer.start();
        Play.start();
        System.out.println("Baduk is up. Commands: Class.method args | back | click TEXT | type TEXT | screen"
                + " | link URL | keyboard PIXELS | wait SECONDS | broadcast ACTION");
        String shown = topName();
        Map<String, String> fields = fields();
        report(shown, fields);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            shown = topName();
            fields = fields();
            try {
                command(line);
            } catch (InvocationTargetException e) {
                System.out.println("exception: " + describe(e.getCause()));
            } catch (Exception e) {
                System.out.println("error: " + describe(e));
            }
            report(shown, fields);
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("process ended");
                return;
            }
        }
    }

    private static void command(String line) throws Exception {
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        switch (word) {
            case "back":
                back();
                break;
            case "click":
                click(unquote(rest));
                break;
            case "type":
                type(unquote(rest));
                break;
            case "screen":
                screen();
                break;
            case "link":
                link(unquote(rest));
                break;
            case "keyboard":
                keyboard(Integer.parseInt(rest));
                break;
            case "wait":
                waitFor(Integer.parseInt(rest));
                break;
            case "broadcast":
                broadcast(new Intent(rest));
                break;
            default:
                call(word, words(rest));
        }
    }

    /** Runs the pending work, waits briefly for background threads, then prints what happened. */
    private static void report(String shownBefore, Map<String, String> fieldsBefore) throws InterruptedException {
        int seen = -1;
        // The loop ends once the size of Game.calls() has stayed the same for four rounds in a
        // row, or after 40 rounds (about two seconds of 50 ms sleeps), so work posted from other
        // threads has time to show up before printing.
        for (int quiet = 0, round = 0; quiet < 4 && round < 40; round++) {
            try {
                Play.idle();
            } catch (RuntimeException | Error e) {
                System.out.println("exception: " + describe(e));
            }
            int now = Game.calls().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(50);
        }
        for (Intent intent : Play.takeStartedIntents()) {
            System.out.println("intent: " + describe(intent));
        }
        for (Game.Call call : Game.take()) {
            System.out.println("native: " + call);
        }
        reportAlarmsAndNotifications();
        if (!topName().equals(shownBefore)) {
            System.out.println("showing: " + topName());
            fieldsBefore = fields(); // another window: its fields did not change
        }
        for (Map.Entry<String, String> field : fields().entrySet()) {
            String before = fieldsBefore.get(field.getKey());
            if (!field.getValue().equals(before == null ? "" : before)) {
                System.out.println("field " + field.getKey() + " = \"" + field.getValue() + "\"");
            }
        }
        for (View view : views(topRoot())) {
            if (view instanceof WebView && view.isShown() && !webViews.contains(view)) {
                webViews.add((WebView) view);
            }
        }
    }

    /** Alarms set or cancelled since the last look (one that went off is not cancelled); new notifications. */
    private static void reportAlarmsAndNotifications() {
        Map<PendingIntent, ScheduledAlarm> now = new LinkedHashMap<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            now.put(alarm.operation, alarm);
        }
        for (ScheduledAlarm alarm : now.values()) {
            if (alarms.get(alarm.operation) != alarm) {
                System.out.println("alarm: in " + (alarm.getTriggerAtMs() - clock(alarm)) / 1000 + " s: "
                        + describe(shadowOf(alarm.operation).getSavedIntent()));
            }
        }
        for (ScheduledAlarm alarm : alarms.values()) {
            // An alarm that is gone from the list after its trigger time has passed counts as
            // fired, not cancelled, so only alarms removed before they came due are printed here.
            if (!now.containsKey(alarm.operation) && alarm.getTriggerAtMs() > clock(alarm)) {
                System.out.println("alarm: cancelled: " + describe(shadowOf(alarm.operation).getSavedIntent()));
            }
        }
        alarms = now;
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : shadowOf(manager).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            if (posted.add(notification)) {
                System.out.println("notification: " + shown.getId()
                        + " " + show(notification.extras.getString(Notification.EXTRA_TITLE))
                        + " " + show(notification.extras.getString(Notification.EXTRA_TEXT)));
            }
        }
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Now, on the clock the alarm is set by. */
    private static long clock(ScheduledAlarm alarm) {
        boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
        return wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    // ---- calls into the app ----

    private static void call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("unknown command " + target);
        }
        Class<?> cls = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : cls.getMethods()) {
            // The first method in getMethods order with this name whose parameters accept every
            // argument is invoked; with overloads such as f(int) and f(String), the argument 3
            // fits both, so either may be chosen.
            Object[] values = method.getName().equals(name) ? convert(method.getParameterTypes(), args) : null;
            if (values == null) {
                continue;
            }
            Object self = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                self = cls.isInstance(Play.top()) ? Play.top() : Baduk.m_Baduk;
            }
            Object result = method.invoke(self, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + show(result));
            }
            return;
        }
        throw new IllegalArgumentException("no method " + name + " with " + args.size() + " such arguments in " + cls.getName());
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** The arguments converted to the parameter types, or null when they do not fit. */
    private static Object[] convert(Class<?>[] types, List<String> args) {
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                String a = args.get(i);
                Class<?> t = types[i];
                if (a == null && !t.isPrimitive()) {
                    values[i] = null;
                } else if (t == String.class || t == Object.class) {
                    values[i] = a;
                } else if (t == int.class || t == Integer.class) {
                    values[i] = Integer.parseInt(a);
                } else if (t == long.class || t == Long.class) {
                    values[i] = Long.parseLong(a);
                } else if (t == float.class || t == Float.class) {
                    values[i] = Float.parseFloat(a);
                } else if (t == double.class || t == Double.class) {
                    values[i] = Double.parseDouble(a);
                } else if ((t == boolean.class || t == Boolean.class) && (a.equals("true") || a.equals("false"))) {
                    values[i] = Boolean.parseBoolean(a);
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        return values;
    }

    private static String unquote(String text) {
        return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    /**
     * Splits at spaces. Double quotes keep spaces ("" is an empty string, \" a quote inside them);
     * a bare null is null.
     */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (i == text.length() || c == ' ' && !quoted) {
                if (word != null) {
                    // Only a bare null becomes null; a quoted "null" stays the four-letter string.
                    words.add(!wasQuoted && word.toString().equals("null") ? null : word.toString());
                    word = null;
                }
                continue;
            }
            if (word == null) {
                word = new StringBuilder();
                wasQuoted = false;
            }
            if (c == '"') {
                quoted = !quoted;
                wasQuoted = true;
            } else if (c == '\\' && quoted && i + 1 < text.length()) {
                word.append(text.charAt(++i));
            } else {
                word.append(c);
            }
        }
        return words;
    }

    // ---- the user's part ----

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static View topRoot() {
        Dialog dialog = topDialog();
        return (dialog != null ? dialog.getWindow() : Play.top().getWindow()).getDecorView();
    }

    private static String topName() {
        Dialog dialog = topDialog();
        String activity = Play.top().getClass().getName();
        return dialog == null ? activity : dialog.getClass().getName() + " over " + activity;
    }

    /** The back key as Android delivers it: first to the focused view before the keyboard, then to the window. */
    private static void back() {
        Dialog dialog = topDialog();
        Activity activity = Play.top();
        View root = topRoot();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!root.dispatchKeyEventPreIme(event)) {
                if (dialog != null) {
                    dialog.dispatchKeyEvent(event);
                } else {
                    activity.dispatchKeyEvent(event);
                }
            }
        }
    }

    private static void click(String text) {
        for (View view : views(topRoot())) {
            if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button \"" + text + "\" shown");
    }

    /** A tap on a link in the shown web view: its client may take the link over, else the view loads it. */
    @SuppressWarnings("deprecation")
    private static void link(String url) {
        List<View> shown = views(topRoot());
        for (int i = webViews.size() - 1; i >= 0; i--) {
            WebView view = webViews.get(i);
            if (view.isShown() && shown.contains(view)) {
                if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no web view shown");
    }

    /**
     * The on-screen keyboard opens with that height (the visible frame shrinks by it) or closes
     * with 0; then a layout pass runs.
     */
    private static void keyboard(int pixels) {
        View root = Play.top().getWindow().getDecorView();
        // The full height is read only on the first call, so later calls always subtract from the
        // frame with no keyboard: keyboard 300 shrinks the display by 300 pixels, and keyboard 0
        // restores it.
        if (frameHeight == 0) {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            frameHeight = frame.bottom;
        }
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(frameHeight - pixels);
        root.requestLayout();
    }

    /** Sends the broadcast to the app, as the system or the store would, and tells which receivers take it. */
    private static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            System.out.println("broadcast: to " + receiver.getClass().getName());
        }
        app.sendBroadcast(intent);
    }

    /** Moves the clock on by that much and delivers the alarms that came due. */
    private static void waitFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= clock(alarm)) {
                alarmManager().fireAlarm(alarm);
            }
        }
    }

    private static void type(String text) {
        View root = topRoot();
        View focus = root.findFocus();
        if (!(focus instanceof EditText)) {
            focus = null;
            for (View view : views(root)) {
                if (view instanceof EditText && view.isShown()) {
                    focus = view;
                    focus.requestFocus();
                    break;
                }
            }
        }
        if (focus == null) {
            throw new IllegalArgumentException("no text field shown");
        }
        ((EditText) focus).append(text);
    }

    private static void screen() {
        System.out.println("screen: " + topName());
        for (View view : views(topRoot())) {
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof WebView) {
                System.out.println("  " + kindAndLabel(view) + " " + ((WebView) view).getUrl());
            } else if (view instanceof TextView && (view instanceof EditText || ((TextView) view).length() > 0)) {
                System.out.println("  " + kindAndLabel(view) + " \"" + ((TextView) view).getText() + "\"");
            }
        }
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            System.out.println("  clipboard \"" + clipboard.getPrimaryClip().getItemAt(0).getText() + "\"");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** The texts of the top window's text fields, by label. */
    private static Map<String, String> fields() {
        Map<String, String> fields = new LinkedHashMap<>();
        for (View view : views(topRoot())) {
            if (view instanceof EditText) {
                fields.put(label(view), ((EditText) view).getText().toString());
            }
        }
        return fields;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    all.add(group.getChildAt(c));
                }
            }
        }
        return all;
    }

    /** The view's id name, else its class name. */
    private static String label(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        return view.getClass().getSimpleName();
    }

    private static String kindAndLabel(View view) {
        String kind = view.getClass().getSimpleName();
        String label = label(view);
        return label.equals(kind) ? kind : kind + " " + label;
    }

    // ---- printing ----

    private static String describe(Throwable e) {
        StackTraceElement[] at = e.getStackTrace();
        return e + (at.length > 0 ? " (at " + at[0] + ")" : "");
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(intent.toShortString(false, true, false, false));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                sb.append(' ').append(key).append('=')
                        .append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : show(value));
            }
        }
        return sb.toString();
    }

    private static String show(Object value) {
        if (value instanceof byte[]) {
            return "byte[" + ((byte[]) value).length + "]";
        } else if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        } else if (value instanceof String) {
            return "\"" + value + "\"";
        }
        return String.valueOf(value);
    }
}
