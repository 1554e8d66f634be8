/*
 * Shows a downloaded or cached text as a selectable list. load either takes the cached text for a
 * key or builds a URL and starts two threads. TextDownloader fetches and decodes the text, then
 * calls buildList. ProgressTicker repaints while the state is 1. The static state byte is shared
 * with both runnables and decides what paint and keyPressed do: 1 shows progress, 2 shows the
 * error code and 3 shows the list. The workers reach private fields only through the static
 * accessors at the end. Choosing an entry opens the image screen, or the main menu, depending on
 * MainMenu expiry and attempts.
 */
package ru.selletra.gdz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.AppConfig;
import unnamed.Md5Digest;
import unnamed.ProgressBar;
import unnamed.ScrollMenu;

/****************************************************************************
 * Class	: DownloadScreen
 * Purpose	: Downloads a text list and shows its entries.
 *--------------------------------------------------------------------------*/

public final class DownloadScreen extends ScrollMenu {
	/**
	 * The list text, taken from the cache in load or set by TextDownloader.
	 */
	private String				content					= null;
	/**
	 * Static so that TextDownloader can read it through getUrl without a reference to this screen.
	 */
	private static String		url						= "";
	/**
	 * Declared response length set by TextDownloader; paint divides by it only when it is
	 * positive.
	 */
	private int					contentLength			= 0;
	private int					bytesRead				= 0;
	/**
	 * Static, so it is shared by every instance and by the worker threads.
	 */
	private static byte			state;
	private String				key;
	
	/**
	 * While this is non-null, load starts no second fetch thread; stop clears it.
	 */
	private volatile Thread		fetchThread				= null;
	private volatile Thread		tickThread				= null;
	
	// control variable to stop the tickThread in a safe manner
	private boolean				stopped					= false;
	private ProgressBar			progressBar;
	private MainMenuScreen		menu;
	private int					errorCode;
	/**
	 * Created once and reused for each new fetch thread.
	 */
	private Runnable			fetchTask				= new TextDownloader(this);
	private Runnable			tickTask				= new ProgressTicker(this);
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	public DownloadScreen() {
		// The screen that openMenu shows.
		menu = new MainMenuScreen();
		
		// Centres the bar vertically with a 10 px margin on each side; for example, screenHeight
		// 320 and font height 16 give height 18 and y = 160 - 9 = 151.
		int height = AppConfig.font.getHeight() + 2;
		progressBar = new ProgressBar(10, screenHeight / 2 - height / 2, screenWidth - 20, height);
		System.gc();
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	load()
	 *	ARGS:	String key
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void load(String key) {
		this.key = key;
		progressBar.reset();
		
		// Clears the previous list before new entries are added.
		super.reset();
		
		// Must be set before the fetch thread starts, because TextDownloader acts only when it
		// reads state 1.
		state = 1;
		
		// A cached key skips the network and builds the list at once.
		if (!AppConfig.isCached(key)) {
			// start from the first item
			selectedIndex = 0;
			
			// Download the text contents
			url = new StringBuffer().append(AppConfig.text(29)).append(AppConfig.part(0))
			.append(AppConfig.text(24)).append(AppConfig.part(1)).append(key).toString();
			
			// create a new thread to fetch the file
			if (fetchThread == null) {
				progressBar.setProgress(0);
				fetchThread = new Thread(fetchTask);
				fetchThread.start();
			}
			
			// create a new background thread
			if (tickThread == null) {
				// stop sets stopped to true, so it must be cleared again or the new ticker loop
				// would end at once.
				stopped = false;
				tickThread = new Thread(tickTask);
				tickThread.start();
			}
		} else {
			// The cache returns an Object, so the content is cast to String.
			content = (String) AppConfig.cached(key);
			buildList(content);
		}
		
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	buildList()
	 *		Splits the content into entries and shows them as a list.
	 *	ARGS:	String text
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	private void buildList(String text) {
		// State 3 switches paint and keyPressed to list mode.
		state = 3;
		// Replaces the shared chapterList; openImage later uses the text of the selected item.
		AppConfig.chapterList = AppConfig.split(text, "|");
		setHeaderText(AppConfig.text(23));
		
		int endIdx = AppConfig.chapterList.size();
		for (int i = 0; i < endIdx; i++) {
			addImageItem((String) AppConfig.chapterList.elementAt(i), AppConfig.images[2]);
		}
		
		setSoftkeys(AppConfig.text(4), AppConfig.text(5));
		repaint();
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	stop()
	 *		Cleans up the resources previously allocated in the run() method.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final synchronized void stop() {
		progressBar.hide();
		
		if (fetchThread != null) {
			// Dropping the reference does not end a running fetch; it only lets the next load
			// start a new thread.
			fetchThread = null;
		}
		
		if (tickThread != null) {
			// set stopped to true so that the tickThread loop will end
			stopped = true;
			tickThread = null;
		}
		System.gc();
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	paint()
	 *	ARGS:	Graphics g
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch (state) {
			case 3:
				super.paint(g);
				break;
			case 1:
				setSoftkeys("", AppConfig.text(12));
				
				int count = 0;
				if (contentLength > 0) {
					// Percentage read; for example, 512 of 2048 bytes gives 25. Integer division
					// rounds down.
					count = (100 * bytesRead) / contentLength;
				}
				// A finished read is drawn as 0 rather than 100.
				if (count >= 100) count = 0;
				
				progressBar.setProgress(count);
				progressBar.setLabel(new StringBuffer().append(AppConfig.text(13)).append(String.valueOf(count)).append(AppConfig.text(14)).toString());
				progressBar.draw(g);
				drawSoftkeys(g);
				break;
			case 2:
				g.setColor(0, 0, 0);
				setSoftkeys("", AppConfig.text(5));
				// The error text, followed by the numeric code set by TextDownloader, is drawn
				// from the screen centre downward.
				g.drawString(new StringBuffer().append(AppConfig.text(11)).append(errorCode).toString(), getWidth() >> 1, getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
				drawSoftkeys(g);
				break;
			default:
		}
	}
	
	public final void keyPressed(int keyCode) {
		int key = AppConfig.mapKey(keyCode);
		
		switch (state) {
			case 3:
				switch (key) {
					case Canvas.FIRE:
					case Canvas.KEY_NUM5:
					case 1000002:
						// When isExpired is true the image opens directly. Otherwise it opens only
						// while attempts remain, and the main menu is shown when none remain.
						if (MainMenu.isExpired()) {
							openImage();
						} else {
							if (MainMenu.getAttempts() > 0) {
								openImage();
							} else {
								openMenu();
							}
						}
						break;
					// Both back keys stop the download threads and return to the chapter screen.
					case 1000001:
					case 1000003:
						stop();
						SelleTraRuGdz.navigator.loadChapter(AppConfig.currentId);
						break;
					default:
						handleAction(keyCode);
				}
				break;
			// During progress or error, only the back keys are handled.
			case 1:
			case 2:
				switch (key) {
					case 1000001:
					case 1000003:
						stop();
						SelleTraRuGdz.navigator.loadChapter(AppConfig.currentId);
						break;
					default:
				}
				break;
			default:
		}
		
	}
	
	public final void keyRepeated(int keyCode) {
		// Repeats are passed on only while the list is shown.
		if (state == 3) {
			handleAction(keyCode);
		}
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	openMenu()
	 *--------------------------------------------------------------------------*/
	
	public final void openMenu() {
		MainMenuScreen.resetState();
		menu.refresh();
		SelleTraRuGdz.display.setCurrent(menu);
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	openImage()
	 *--------------------------------------------------------------------------*/
	
	private void openImage() {
		// Releases any download threads before leaving this screen.
		stop();
		// The signature is the MD5 hex digest of text 25 followed by the selected entry's text.
		Md5Digest md5 = new Md5Digest();
		md5.reset();
		md5.update(new StringBuffer().append(AppConfig.text(25)).append(getItemText(super.selectedIndex)).toString());
		String sign = md5.hexDigest();
		String imageUrl = new StringBuffer().append(AppConfig.text(29)).append(AppConfig.part(0))
		.append(AppConfig.text(24)).append(AppConfig.part(2)).append(AppConfig.host).append(AppConfig.text(43)).append(sign)
		.append(AppConfig.text(31)).toString();
		// The URL is given to the image screen before it becomes current.
		SelleTraRuGdz.imageScreen.open(imageUrl);
		SelleTraRuGdz.display.setCurrent(SelleTraRuGdz.imageScreen);
	}

	/*--------------------------------------------------------------------------
	 * ACCESSORS
	 *--------------------------------------------------------------------------*/
	
	static byte getState() { return state; }
	
	static String getUrl() { return url; }
	
	/**
	 * The setters return the value just assigned; incrementBytesRead returns the count from before
	 * the increment.
	 */
	static int setContentLength(DownloadScreen screen, int length) { return screen.contentLength = length; }
	
	static int getContentLength(DownloadScreen screen) { return screen.contentLength; }
	
	static int resetBytesRead(DownloadScreen screen, int value) { return screen.bytesRead = value; }
	
	static int getBytesRead(DownloadScreen screen) { return screen.bytesRead; }
	
	static int incrementBytesRead(DownloadScreen screen) { return screen.bytesRead++; }
	
	static String setContent(DownloadScreen screen, String data) { return screen.content = data; }

	static String getKey(DownloadScreen screen) { return screen.key; }

	static String getContent(DownloadScreen screen) { return screen.content; }

	static void parseContent(DownloadScreen screen, String data) { screen.buildList(data); }

	static int setErrorCode(DownloadScreen screen, int code) { return screen.errorCode = code; }

	static byte setState(byte code) { return state = code; }

	static boolean isStopped(DownloadScreen screen) { return screen.stopped; }

	static boolean setStopped(DownloadScreen screen, boolean value) { return screen.stopped = value; }

}
