package ru.selletra.gdz;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;
import unnamed.AppConfig;

/**
 * Runs the MIDlet in headless MicroEmulator, in this JVM, with the content stand-in on the port
 * that the settings name. Keys go to the current Displayable as the default device sends them.
 */
final class Phone {
    static final int DOWN = -2, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    static HttpServer server;
    static final File outbox = new File("target/sms-outbox.txt");

    /** Starts the MIDlet; it stays on its 2 s splash, so a test can write records first. */
    static void launch() throws Exception {
        System.setProperty("sms.outbox", outbox.getPath());
        outbox.delete();
        SelleTraRuGdz.display = null;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", SelleTraRuGdz.class.getName()});
        waitFor(() -> SelleTraRuGdz.display != null && current() instanceof SplashCanvas);
        startServer(new File("stubs/content"));
    }

    /** Starts the MIDlet and waits for the main menu. */
    static MainMenu start() throws Exception {
        launch();
        return menu();
    }

    static MainMenu menu() throws Exception {
        return (MainMenu) waitForScreen(MainMenu.class);
    }

    static void startServer(File folder) throws IOException {
        stopServer();
        server = ContentServer.start(port(), folder);
    }

    /** The content server's port, as the settings name it. */
    static int port() {
        return Integer.parseInt(AppConfig.part(0).substring(AppConfig.part(0).indexOf(':') + 1));
    }

    static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Replaces the content server with one that declares the given length, sends the body and hangs up. */
    static void serveShort(int declaredLength, byte[] body) throws IOException {
        stopServer();
        server = HttpServer.create(new InetSocketAddress("localhost", port()), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, declaredLength);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
    }

    /** Writes the launch record the MIDlet reads at start: launch times, paid-until time, attempts. */
    static void writeProgress(long firstLaunch, long lastLaunch, long expiry, int attempts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(firstLaunch);
        out.writeLong(lastLaunch);
        out.writeLong(expiry);
        out.writeByte(attempts);
        addRecord(AppConfig.part(3), bytes.toByteArray());
    }

    static void addRecord(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(SelleTraRuGdz.instance).getDisplayAccess();
    }

    static Displayable current() {
        return SelleTraRuGdz.display.getCurrent();
    }

    /** Presses and releases each key, waiting until the MIDlet has handled it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayAccess display = display();
            display.keyPressed(key);
            display.keyReleased(key);
            settle();
        }
    }

    /** Waits until the events queued so far, and a repaint, have run, or the MIDlet has ended. */
    static void settle() throws Exception {
        if (SelleTraRuGdz.instance != null) {
            display().repaint();
        }
        final boolean[] done = {false};
        SelleTraRuGdz.display.callSerially(() -> done[0] = true);
        waitFor(() -> done[0] || SelleTraRuGdz.instance == null);
    }

    /** Types into the open text box and chooses the command that its listener keeps in the field. */
    static void answer(String text, Object listener, String commandField) throws Exception {
        TextBox box = (TextBox) current();
        box.setString(text);
        display().commandAction((Command) field(listener, commandField), box);
        settle();
    }

    static Displayable waitForScreen(Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(current()));
        settle();
        return current();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static String outbox() throws IOException {
        return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A private field, looked up through the class and its superclasses. */
    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
