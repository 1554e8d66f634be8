package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import ru.selletra.gdz.SelleTraRuGdz;

/**
 * Shared configuration and state. The constructor loads the text table, the settings, the images
 * and the fonts into the static fields; the navigation lists are shared by the screens.
 */
public final class AppConfig {
    /** Windows-1251 characters 0x80 to 0xBF; 0xC0 to 0xFF are U+0410 to U+044F in order. */
    private static final String CP1251_HIGH =
            "\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F"
            + "\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\uFFFD\u2122\u0459\u203A\u045A\u045C\u045B\u045F"
            + "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407"
            + "\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

    private static Vector texts, settings;
    private static Hashtable cache;

    /** The book's name in the image paths. */
    public static String host;

    /** 0 SMS spinner, 1 chapter icon, 2 list icon, 3 other-books icon, 4 header, 5 splash. */
    public static Image[] images;

    public static Font font, labelFont, bodyFont, largeFont, smallFont, softkeyFont, headerFont,
            itemFont, plainFont, textFont;

    /** Items of the open chapter; itemIds and itemLabels are parallel. */
    public static Vector itemIds, itemLabels;
    /** Main menu titles and their action ids, parallel. */
    public static Vector titles, ids;
    /** Entries of the page list on show. */
    public static Vector chapterList;
    public static String chapterTitle, pendingUrl;
    public static int parentId, currentId;

    public AppConfig() {
        texts = readLines("/texts.txt");
        settings = readLines("/settings.txt");
        host = part(8);
        cache = new Hashtable();
        itemIds = new Vector();
        itemLabels = new Vector();
        titles = new Vector();
        ids = new Vector();
        chapterList = new Vector();
        chapterTitle = "";
        images = new Image[6];
        for (int i = 0; i < images.length; i++) {
            try {
                images[i] = Image.createImage("/img" + i + ".png");
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        softkeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Reads a UTF-8 resource into a Vector of its lines, without the line ends.
     */
    private static Vector readLines(final String name) {
        final Vector lines = new Vector();
        try {
            final InputStream in = AppConfig.class.getResourceAsStream(name);
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            final StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            reader.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /*--------------------------------------------------------------------------
     * texts and settings
     *--------------------------------------------------------------------------*/

    public static String text(final int index) {
        return (String) texts.elementAt(index);
    }

    public static String part(final int index) {
        return (String) settings.elementAt(index);
    }

    public static String getRecordName(final int index) {
        return part(index);
    }

    public static String getSetting(final int index) {
        return part(index);
    }

    /**
     * List 2 holds the other books as title/code pairs, list 3 the tariffs as label/SMS
     * number/days triples.
     */
    public static Vector loadList(final int number) {
        return readLines("/list" + number + ".txt");
    }

    /*--------------------------------------------------------------------------
     * keys
     *--------------------------------------------------------------------------*/

    /**
     * Arrows and fire become their Canvas actions, the left softkey 1000002, the right softkey
     * 1000001 and the clear key 1000003. Other codes, the number keys among them, stay as they are.
     */
    public static int mapKey(final int keyCode) {
        switch (keyCode) {
            case -1:
                return Canvas.UP;
            case -2:
                return Canvas.DOWN;
            case -3:
                return Canvas.LEFT;
            case -4:
                return Canvas.RIGHT;
            case -5:
                return Canvas.FIRE;
            case -6:
                return 1000002;
            case -7:
                return 1000001;
            case -8:
                return 1000003;
            default:
                return keyCode;
        }
    }

    /*--------------------------------------------------------------------------
     * time and purchase codes
     *--------------------------------------------------------------------------*/

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return currentTime();
    }

    /** In seconds, so that the key fits the numeric key box. */
    public static long createTimestamp() {
        return currentTime() / 1000;
    }

    /** dd.mm.yyyy */
    public static String formatTime(final long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int month = calendar.get(Calendar.MONTH) + 1;
        return new StringBuffer().append(day < 10 ? "0" : "").append(day).append('.')
                .append(month < 10 ? "0" : "").append(month).append('.')
                .append(calendar.get(Calendar.YEAR)).toString();
    }

    /**
     * Folds the stamp and the last four digits of the SMS number into one base-36 string.
     */
    public static String makeCode(final long stamp, final int number) {
        return Long.toString(stamp * 10000L + number % 10000, 36);
    }

    /*--------------------------------------------------------------------------
     * content
     *--------------------------------------------------------------------------*/

    /** The shifted byte value, modulo 256, as a Windows-1251 character. */
    public static char decodeChar(int value) {
        value &= 0xff;
        if (value < 0x80) {
            return (char) value;
        }
        if (value >= 0xc0) {
            return (char) (0x0410 + value - 0xc0);
        }
        return CP1251_HIGH.charAt(value - 0x80);
    }

    public static Vector split(String text, final String separator) {
        final Vector parts = new Vector();
        int index;
        while ((index = text.indexOf(separator)) >= 0) {
            parts.addElement(text.substring(0, index));
            text = text.substring(index + separator.length());
        }
        parts.addElement(text);
        return parts;
    }

    public static boolean isCached(final String key) {
        return cache.containsKey(key);
    }

    public static Object cached(final String key) {
        return cache.get(key);
    }

    public static void saveTo(final String key, final String content) {
        cache.put(key, content);
    }

    public static void clearLists() {
        itemIds.removeAllElements();
        itemLabels.removeAllElements();
    }

    /*--------------------------------------------------------------------------
     * the phone
     *--------------------------------------------------------------------------*/

    /** Shows the text over the current screen until the user dismisses it. */
    public static void showMessage(final String message) {
        final Alert alert = new Alert(null, message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        SelleTraRuGdz.display.setCurrent(alert, SelleTraRuGdz.display.getCurrent());
    }

    /** Hands the address to the phone, which opens it outside the application. */
    public static void openPage(final String url) {
        try {
            SelleTraRuGdz.instance.platformRequest(url);
        } catch (final ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
