package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game's MIDlet in MicroEmulator's headless phone (240x320), loaded by its
 * MIDlet class loader from target/classes, and reads the game's statics through that loader.
 */
public final class Phone {

    /**
     * Game classes must come from this loader. The same class loaded by the test's own loader
     * would have its own statics, not the running game's.
     */
    private static ClassLoader loader;

    /**
     * The phone starts once per JVM. Later calls return at once, so every test in a run shares the
     * same game and its state.
     */
    public static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        // The phone runs on its own daemon thread so the test thread goes on and the phone's
        // thread does not keep the JVM alive.
        Thread thread = new Thread(() -> Headless.main(new String[] { "--resizableDevice", "240", "320",
                "--appclasspath", "target/classes", "--appclasspath", "target/test-classes", "game.GameMidlet",
                "--propertiesjad", "stubs/billing/stand-in.jad" }));
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
        // If the MIDlet never appears, waitFor throws and loader stays null, so a later start
        // tries again.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /**
     * Runs a static method of a test class as the phone loads it, so that its code calls the
     * running game directly.
     */
    public static Object inPhone(Class<?> test, String method) throws Exception {
        try {
            // The method must be public, static and take no arguments. Unwrapping lets an
            // assertion failing inside the phone fail the test as itself.
            return type(test.getName()).getMethod(method).invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // Errors such as AssertionError are rethrown as they are; any other cause is rethrown
            // as an Exception.
            throw (Exception) e.getCause();
        }
    }

    public static Class<?> type(String name) throws Exception {
        // Passing true initializes the class, so its static fields are set before they are read.
        return Class.forName(name, true, loader);
    }

    public static Object get(String className, String field) throws Exception {
        return get(type(className), null, field);
    }

    /** A field of the running controller (GameCore.instance), or of one of its objects. */
    public static Object core(String... path) throws Exception {
        Object value = get("game.GameCore", "instance");
        for (String field : path) {
            // Each step looks only at fields declared on the value's own class, not its
            // superclasses. A null along the path throws NullPointerException.
            value = get(value.getClass(), value, field);
        }
        return value;
    }

    public static Object get(Class<?> type, Object target, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    public static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Only public methods are searched. The first with the right name and argument count wins,
        // and argument types are not compared.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static void hold(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    public static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** A figure of a game object through its getter; true and false read as 1 and 0. */
    public static int figure(Object target, String getter, Object... args) throws Exception {
        Object value = call(target, getter, args);
        // Any result that is neither Boolean nor Integer, null included, throws.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Integer) value;
    }

    /** A figure of the player in play. */
    public static int player(String getter, Object... args) throws Exception {
        return figure(core("player"), getter, args);
    }

    /** The mode of the shop or upgrade panel open (5 the upgrade), 0 when none is. */
    public static int panel() throws Exception {
        return (Boolean) core("screen", "subPanelOpen") ? (Integer) core("screen", "subMode") : 0;
    }

    /** Starts the phone, answers the sound prompt with the key, and starts a new game in the first slot. */
    public static void newGame(int soundKey) throws Exception {
        start();
        // Screen 4 is the sound prompt and 2 the title.
        waitForScreen(4, 30000);
        key(soundKey);
        waitForScreen(2, 10000);
        key(-5);
        key(-5);
        key(-5);
        waitForMap(0);
    }

    /** Holds the key until done, answering a scene's text met on the way with select. */
    public static void walk(int code, Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        hold(code);
        while (!done.call()) {
            // When a scene's text shows, the direction is released so select reaches the scene as
            // a key of its own, then it is held again.
            if ((Integer) core("scene", "mode") != 0) {
                release(code);
                key(-5);
                hold(code);
            }
            // The key is released before failing so the shared phone is not left with it held for
            // the next test.
            if (System.currentTimeMillis() > end) {
                release(code);
                throw new AssertionError("timed out after " + millis + " ms");
            }
            Thread.sleep(20);
        }
        release(code);
    }

    /** Presses and releases a key the way the phone's keypad does. */
    public static void key(int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        // The 150 ms after each event give the game time to handle it before the next key.
        Thread.sleep(150);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    public static int screen() throws Exception {
        return (Integer) get("game.GameCore", "screenId");
    }

    /** Waits for each screen of the list to show, in that order. */
    public static void waitForScreens(long millis, int... screens) throws Exception {
        // Each screen gets its own full wait, so the total can reach the count times millis. A
        // screen that comes and goes before its turn is missed.
        for (int screen : screens) {
            waitForScreen(screen, millis);
        }
    }

    /** Waits until play shows a loaded map of stage. */
    public static void waitForMap(int stage) throws Exception {
        // All four must hold at once. Play's screen alone can show before the stage's map and
        // player are ready.
        waitFor(() -> screen() == 6 && (Integer) core("pendingStage") < 0 && core("player") != null
                && (Integer) get("game.GameData", "stageIndex") == stage, 10000);
    }

    public static void waitForScreen(int screen, long millis) throws Exception {
        waitFor(() -> screen() == screen, millis);
    }

    /**
     * The condition is called at least once, even with 0 ms. An exception from it ends the wait at
     * once and is not retried.
     */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + millis + " ms");
            }
            Thread.sleep(5);
        }
    }
}
