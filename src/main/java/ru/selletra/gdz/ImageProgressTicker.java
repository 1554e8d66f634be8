package ru.selletra.gdz;

/****************************************************************************
 * Class	: ImageProgressTicker
 *--------------------------------------------------------------------------*/

final class ImageProgressTicker implements Runnable {
	private final ImageViewCanvas owner;

	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	ImageProgressTicker(ImageViewCanvas p) {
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
			// Polls every 150 ms until a stop is requested or the state leaves PROGRESS.
			while (!ImageViewCanvas.isStopRequested(owner)) {
				// repaint this screen to reflect the current status
				if (ImageViewCanvas.getTotalCount(owner) > 0) {
					owner.repaint();
				}
				Thread.sleep(150);
				if (ImageViewCanvas.getState() != ImageViewCanvas.PROGRESS) {
					ImageViewCanvas.requestStop(owner, true);
				}
			}
		} catch (InterruptedException intEx) {
			intEx.printStackTrace();
		}
	}
}
