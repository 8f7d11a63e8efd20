package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game libraries (nmsssa, f3render, n2netmarbles, game), which are not
 * in this repository. The Shadow* classes beside this one replace every {@code native} method of
 * the bridge classes, so System.loadLibrary is a no-op, and each call lands here in order with
 * its arguments.
 */
public final class Game {

    /** One native call as the game received it. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        public Object arg(int i) {
            return args.get(i);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) sb.append(", ");
                Object a = args.get(i);
                sb.append(a instanceof String ? "\"" + a + "\"" : String.valueOf(a));
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> CALLS = new ArrayList<>();

    private Game() {
    }

    static void record(String name, Object... args) {
        synchronized (CALLS) {
            CALLS.add(new Call(name, args));
        }
    }

    /** Every call received so far, in order. */
    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    /** The calls received so far under this name, in order. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call c : calls()) {
            if (c.name.equals(name)) found.add(c);
        }
        return found;
    }

    /** Returns and forgets every call received so far. */
    public static List<Call> take() {
        synchronized (CALLS) {
            List<Call> taken = new ArrayList<>(CALLS);
            CALLS.clear();
            return taken;
        }
    }
}
