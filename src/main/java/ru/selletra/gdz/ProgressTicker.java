package ru.selletra.gdz;

/****************************************************************************
 * Class	: ProgressTicker
 *--------------------------------------------------------------------------*/

final class ProgressTicker implements Runnable {
	private final DownloadScreen owner;
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	ProgressTicker(DownloadScreen p) {
		owner = p;
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	run()
	 *		Repaints the download progress until loading ends.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void run() {
		try {
			// Polls every 100 ms until stop() sets the flag or the state leaves 1.
			while (!DownloadScreen.isStopped(owner)) {
				// repaint this screen to reflect the current status
				if (DownloadScreen.getContentLength(owner) >= 0) {
					owner.repaint();
				}
				
				Thread.sleep(100);
				
				// Checked after the sleep, so the loop ends within about 100 ms of the download
				// finishing or failing.
				if (DownloadScreen.getState() != 1) {
					DownloadScreen.setStopped(owner, true);
				}
			}
		} catch (IllegalMonitorStateException illegalMonEx1) {
			illegalMonEx1.printStackTrace();
		} catch (InterruptedException intEx) {
			intEx.printStackTrace();
		}
	}
}
