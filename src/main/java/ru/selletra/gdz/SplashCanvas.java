package ru.selletra.gdz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.AppConfig;

/****************************************************************************
 * Class	: SplashCanvas
 * Purpose	: Shows the splash image while the application is initialised
 *			  in background.
 *--------------------------------------------------------------------------*/

public final class SplashCanvas extends Canvas implements Runnable {
	private SelleTraRuGdz	app			= null;
	private Thread			loaderThread;
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	public SplashCanvas(SelleTraRuGdz midlet) {
		setFullScreenMode(true);
		app = midlet;
		
		// Loading runs on its own thread, so the splash stays painted during the wait and the
		// screen building.
		loaderThread = new Thread(this);
		loaderThread.start();
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	run()
	 *		This is the entry point for the loading thread; it initialises
	 *		'app' in background.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void run() {
		synchronized (this) {
			// wait for a while so that the user sees the splash screen
			try {
				// Fixed 2 second pause before initialisation starts.
				Thread.sleep(2000);
				
				// initApp ends by setting another screen as current, which replaces this canvas.
				app.initApp();
				
				// unload the splash image to minimise memory use
				AppConfig.images[5] = null;
				
				System.gc();
			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			
			// Cleared while still holding the lock taken above.
			loaderThread = null;
		}
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	paint()
	 *		This method draws the splash screen.
	 *	ARGS:	Graphics g
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void paint(Graphics g) {
		// fill the screen with the given background color
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Drawn centred on a white full-screen background.
		g.drawImage(AppConfig.images[5], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
