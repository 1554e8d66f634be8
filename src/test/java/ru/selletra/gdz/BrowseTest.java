/*
 * Walks the book's chapter tree from the bundled resources and checks the navigation state shared
 * in AppConfig: the open chapter's id, its parent and the item ids shown. Back, the right softkey,
 * climbs one level per press, from 1011 to 1001 to 0, and leaves for the main menu from the top.
 * Two tests load chapters 4243 and 4242 directly, to cover a malformed record and a missing one.
 */
package ru.selletra.gdz;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.AppConfig;

/** Job 3: the book's chapters from the bundled resources, down and back. */
public class BrowseTest {

    @Test
    public void chaptersOpenAndBackReturnsToParentThenMainMenu() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        ChapterScreen chapter = (ChapterScreen) Phone.waitForScreen(ChapterScreen.class);
        assertEquals("Алгебра 7 класс", AppConfig.chapterTitle);
        assertEquals(asList("1001", "1002", "2001", "2002"), AppConfig.itemIds);
        assertEquals("Глава 1. Выражения", chapter.getItemText(0));
        assertEquals(AppConfig.text(7), Phone.field(chapter, "rightLabel"));

        Phone.press(Phone.FIRE);
        assertEquals(1001, AppConfig.currentId);
        assertEquals(asList("2101", "2102", "1011"), AppConfig.itemIds);
        assertEquals("§1. Числовые выражения", chapter.getItemText(0));

        // One DOWN moves the highlight down by exactly the first item's height from itemHeights.
        int top = (Integer) Phone.field(chapter, "selectedY");
        Phone.press(Phone.DOWN);
        assertEquals(top + (Integer) ((Vector<?>) Phone.field(chapter, "itemHeights")).elementAt(0), Phone.field(chapter, "selectedY"));
        // The second DOWN reaches the third item, 1011. Opening it records 1001 as its parent.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(1011, AppConfig.currentId);
        assertEquals(1001, AppConfig.parentId);
        assertEquals("Задачи повышенной трудности", chapter.getItemText(0));

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1001, AppConfig.currentId);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, AppConfig.currentId);
        assertEquals(4, AppConfig.itemIds.size());
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(SelleTraRuGdz.mainMenu, Phone.current());
    }

    @Test
    public void malformedRecordEndsTheChapterAndKeepsWhatWasRead() throws Exception {
        Phone.start();
        // loadChapter goes through callSerially, so it runs on the event thread the way a key
        // press does. Only 2101, read before the bad record, is kept.
        SelleTraRuGdz.display.callSerially(() -> SelleTraRuGdz.navigator.loadChapter(4243));
        Phone.waitForScreen(ChapterScreen.class);
        assertEquals("Испорченный раздел", AppConfig.chapterTitle);
        assertEquals(asList("2101"), AppConfig.itemIds);
        assertEquals(4243, AppConfig.currentId);
    }

    @Test
    public void missingChapterShowsEmptyAndBackStillWorks() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        SelleTraRuGdz.display.callSerially(() -> SelleTraRuGdz.navigator.loadChapter(4242));
        Phone.settle();
        assertTrue(AppConfig.itemIds.isEmpty());
        assertEquals(4242, AppConfig.currentId);
        // Back from the missing, empty chapter still lands on the top level with its four items.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, AppConfig.currentId);
        assertEquals(4, AppConfig.itemIds.size());
    }
}
