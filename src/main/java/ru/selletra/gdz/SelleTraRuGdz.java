package ru.selletra.gdz;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;

/**
 * MIDlet entry point. The static fields let every screen reach the shared screens and the Display
 * without passing references around.
 */
public class SelleTraRuGdz extends MIDlet {

	public static SelleTraRuGdz			instance			= null;
	private static SplashCanvas			splashCanvas		= null;
	public static MainMenu				mainMenu			= null;
	public static ChapterScreen			navigator			= null;
	public static DownloadScreen		downloadScreen		= null;
	public static ImageViewCanvas		imageScreen			= null;
	private boolean						started				= false;
	public static Display				display;
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	public SelleTraRuGdz() {
		// assign the current midlet instance to 'instance'
		instance = this;
		
		// obtain a reference to the Display instance associated with the current
		// midlet
		display = Display.getDisplay(this);
		
		// Constructed only for its side effects; the reference is not kept.
		new AppConfig();
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	startApp()
	 *		This method starts the application.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public void startApp() {
		// A resume after pauseApp keeps the screen that was showing. Until initApp has run, each
		// call creates a new splash and loader thread; initApp builds the screens only once.
		if (started) return;
		splashCanvas = new SplashCanvas(instance);
		display.setCurrent(splashCanvas);
	}
	
	/**
	 * Synchronized together with the started flag, so screens are built at most once. The flag is
	 * set first, so a failure part-way through is not retried.
	 */
	public final synchronized void initApp() {
		if (!started) {
			try {
				started = true;
				// create and initialise the main menu
				mainMenu = new MainMenu();
				mainMenu.buildMenu();
				
				// create the chapter menu
				navigator = new ChapterScreen();
				
				// create the download screen
				downloadScreen = new DownloadScreen();
				
				// create the image view canvas
				imageScreen = new ImageViewCanvas();
				
				// display the main menu
				mainMenu.checkAccess();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	exitApp()
	 *		This method exits the application.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void exitApp() {
		
		// Save the last used state on exit.
		if (mainMenu != null) {
			// Must run before the reference is dropped, since it persists and closes the record
			// store.
			mainMenu.saveState();
			mainMenu = null;
		}
		if (navigator != null) navigator = null;

		
		// releases resources from DownloadScreen()
		if (downloadScreen != null) {
			downloadScreen.stop();
			downloadScreen = null;
		}
		
		// releases resources from SplashCanvas()
		if (splashCanvas != null) {
			splashCanvas = null;
		}
		
		// releases resources from ImageViewCanvas()
		if (imageScreen != null) {
			imageScreen = null;
		}
		
		instance = null;
		
		System.gc();
		
		// destroyApp is empty, so all cleanup lives in this method. notifyDestroyed has to be the
		// final call.
		destroyApp(true);
		notifyDestroyed();
	}
}
