/*
 * Checks the download of a page's answer list over HTTP: its entries, back navigation to the
 * chapter, the cache that serves a reopened page with the server down, and the error codes for an
 * empty list, an absent list, no server and a cut-short body.
 */
package ru.selletra.gdz;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.AppConfig;

/** Job 4: a page's list of answers over HTTP, its errors and its cache. */
public class PageListTest {

    /** Opens the main menu's book, then chapter 1001, then the page at the given position. */
    static DownloadScreen openPage(int position) throws Exception {
        // The first FIRE opens the book from the main menu and the second opens its first chapter,
        // 1001.
        Phone.press(Phone.FIRE, Phone.FIRE);
        for (int i = 0; i < position; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> DownloadScreen.getState() != 1);
        return (DownloadScreen) Phone.waitForScreen(DownloadScreen.class);
    }

    @Test
    public void listDownloadsBackReturnsToChapterAndNextOpenIsCached() throws Exception {
        Phone.start();
        DownloadScreen list = openPage(0);
        assertEquals(3, DownloadScreen.getState());
        assertEquals(asList("8", "9", "10", "11", "12"), AppConfig.chapterList);
        assertEquals("12", list.getItemText(4));

        Phone.press(Phone.RIGHT_SOFT);
        assertSame(SelleTraRuGdz.navigator, Phone.current());
        assertEquals(1001, AppConfig.currentId);
        assertEquals(asList("2101", "2102", "1011"), AppConfig.itemIds);

        // With the server stopped, reopening the same page still reaches state 3 with the same
        // entries, so they come from the cache.
        Phone.stopServer();
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(DownloadScreen.class);
        assertEquals(3, DownloadScreen.getState());
        assertEquals("12", list.getItemText(4));
    }

    @Test
    public void errorsShowTheirCodes() throws Exception {
        Phone.start();
        // The content folder holds only an empty lists/2102 file. The first page gets error code
        // 2, and the next page, whose file is absent, gets error code 1.
        File empty = Files.createTempDirectory("content").toFile();
        new File(empty, "lists").mkdir();
        new File(empty, "lists/2102").createNewFile();
        Phone.startServer(empty);
        DownloadScreen list = openPage(0);
        assertEquals(2, DownloadScreen.getState());
        assertEquals(2, Phone.field(list, "errorCode"));

        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> DownloadScreen.getState() != 1);
        assertEquals(1, Phone.field(list, "errorCode"));

        // With no server listening, the error code is 4.
        Phone.stopServer();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> DownloadScreen.getState() != 1);
        assertEquals(4, Phone.field(list, "errorCode"));

        // A declared length of 20 with only three bytes sent ends in state 2 with the same error
        // code, 4.
        Phone.serveShort(20, new byte[] {41, 109, 42});
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> DownloadScreen.getState() != 1);
        assertEquals(2, DownloadScreen.getState());
        assertEquals(4, Phone.field(list, "errorCode"));
    }
}
