/*
 * Reads a chapter's entries from a bundled resource into the shared lists on AppConfig and shows
 * them as a menu. Subchapters open on this same screen, and pages are handed to the download
 * screen. loadChapter fills itemIds, itemLabels, chapterTitle, parentId and currentId, and
 * keyPressed reads the same lists by selected index, so list entry i must match menu row i. Back
 * navigation follows parentId upward until currentId is 0.
 */
package ru.selletra.gdz;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import unnamed.AppConfig;
import unnamed.ScrollMenu;
import unnamed.TextDataInputStream;

/**
 * Экран раздела. Загружает пункты раздела из ресурса и показывает их списком.
 *
 * <p>Первая цифра подписи пункта задаёт его вид:
 * <ul>
 *   <li>{@code 0} — подраздел, открывается на этом же экране;</li>
 *   <li>{@code 1} — страница, открывается в отдельном экране просмотра.</li>
 * </ul>
 */
public final class ChapterScreen extends ScrollMenu {

    /**
     * Загружает список пунктов раздела с идентификатором {@code id} и переключает
     * дисплей на загруженный раздел.
     */
    public final void loadChapter(final int id) {
        try {
            // The lists are emptied first, so a failed read leaves an empty menu rather than the
            // previous chapter's entries.
            AppConfig.clearLists();
            InputStream inputStream = null;
            try {
                inputStream = getClass().getResourceAsStream(
                        AppConfig.text(46) + id);
                // The first byte is the record count, header included. A missing resource gives a
                // null stream, so this read throws the NullPointerException caught below.
                final int total = inputStream.read();
                final TextDataInputStream stream = new TextDataInputStream(inputStream);
                stream.skipSeparator();
                for (int i = 0; i < total; i++) {
                    // Each record starts with a number: the parent id for the header record, and
                    // the target id for every other record.
                    final int nid = stream.readLength();
                    String label = "";
                    try {
                        // Fields are joined with single spaces until TextDataInputStream raises
                        // its static lineEnded or recordEnded flag.
                        while (true) {
                            label += stream.readField(15) + " ";
                            if (TextDataInputStream.lineEnded) {
                                break;
                            }
                            if (TextDataInputStream.recordEnded
                                    && !TextDataInputStream.lineEnded) {
                                break;
                            }
                        }
                    } catch (final NullPointerException e) {
                        // A truncated record keeps the label read so far and forces the line-end
                        // flag.
                        e.printStackTrace();
                        TextDataInputStream.lineEnded = true;
                    } catch (final ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        TextDataInputStream.lineEnded = true;
                    }
                    // recordEnded is cleared so that the next record's loop does not stop after
                    // its first field.
                    TextDataInputStream.recordEnded = false;
                    // Record 0 is the header, so with total 5 the menu gets four entries.
                    if (i > 0) {
                        AppConfig.itemIds.addElement(String.valueOf(nid));
                        AppConfig.itemLabels.addElement(label.trim());
                    } else {
                        // Первая запись — заголовок раздела и номер родителя
                        AppConfig.chapterTitle = label.trim();
                        AppConfig.parentId = nid;
                    }
                }
                try {
                    stream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                System.gc();
            } catch (final NullPointerException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // This runs even after a failed read, so currentId always follows the requested
                // id.
                AppConfig.currentId = id;
                // The root chapter gets parent 0, whatever its header record said.
                if (id == 0) {
                    AppConfig.parentId = 0;
                }
                // A read error skips the close above, so the resource is closed here as well.
                try {
                    if (inputStream != null) inputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            reset();
            setHeaderText(AppConfig.chapterTitle);

            final String label = (id > 0) ? AppConfig.text(5)
                    : AppConfig.text(7);
            setSoftkeys(AppConfig.text(4), label);
            for (int i = 0; i < AppConfig.itemLabels.size(); i++) {
                // substring(1) drops the type digit, so a stored label "0Algebra" is shown as
                // "Algebra".
                addImageItem(((String) AppConfig.itemLabels.elementAt(i)).substring(1),
                        AppConfig.images[1]);
            }
            SelleTraRuGdz.display.setCurrent(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selection codes open the chosen entry. Codes 1000001 and 1000003 go back one level. Any
     * other key is passed unmapped to handleAction.
     */
    public final synchronized void keyPressed(final int keyCode) {
        switch (AppConfig.mapKey(keyCode)) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
            case 1000002:
                final int idx = super.selectedIndex;
                // The id is parsed before the type is checked, so page entries must also hold an
                // integer id.
                final int id = Integer.parseInt((String) AppConfig.itemIds.elementAt(idx));
                final String title = (String) AppConfig.itemLabels.elementAt(idx);
                // The first label character picks the action; a digit other than 0 or 1 does
                // nothing.
                final int type = Integer.parseInt(title.substring(0, 1));
                if (type == 0) {
                    try {
                        // parentId is set before loading, but a successful read of the new header
                        // record overwrites it with the stored parent.
                        AppConfig.parentId = AppConfig.currentId;
                        loadChapter(id);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 1) {
                    AppConfig.pendingUrl = (String) AppConfig.itemIds.elementAt(idx);
                    try {
                        SelleTraRuGdz.downloadScreen.load(AppConfig.pendingUrl);
                        SelleTraRuGdz.display.setCurrent(SelleTraRuGdz.downloadScreen);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1000001:
            case 1000003:
                // At the root, back resets this menu and hands control to the main menu's access
                // check instead of loading a parent.
                if (AppConfig.currentId == 0) {
                    reset();
                    SelleTraRuGdz.mainMenu.checkAccess();
                } else {
                    loadChapter(AppConfig.parentId);
                }
                break;
            default:
                handleAction(keyCode);
                break;
        }
    }
}
