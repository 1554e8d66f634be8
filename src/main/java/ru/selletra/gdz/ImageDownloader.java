package ru.selletra.gdz;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import unnamed.AppConfig;

/****************************************************************************
 * Class	: ImageDownloader
 *--------------------------------------------------------------------------*/

final class ImageDownloader implements Runnable {
	private final ImageViewCanvas owner;

	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	ImageDownloader(ImageViewCanvas c) {
		owner = c;
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	run()
	 *		This method loads the selected image.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void run() {
		byte curState = ImageViewCanvas.getState();
		HttpConnection httpConn = null;
		InputStream inStream = null;
		
		// Only acts in PROGRESS, which the canvas sets before starting this thread.
		if (curState == ImageViewCanvas.PROGRESS) {
			// download has not started
			try {
				// open an http connection
				httpConn = (HttpConnection) Connector.open(ImageViewCanvas.getPagePath());
				
				// initialise the http connection
				httpConn.setRequestMethod(HttpConnection.GET);
				httpConn.setRequestProperty(AppConfig.text(48), AppConfig.text(22));
				
				// test for a successful connection
				int rc = httpConn.getResponseCode();
				if (rc != HttpConnection.HTTP_OK) {
					// something went wrong
					ImageViewCanvas.setState(ImageViewCanvas.ERROR);
					// The error state shows the code (1 to 4) set here.
					ImageViewCanvas.setErrorCode(owner, 2);
				} else {
					inStream = httpConn.openInputStream();
					
					// set the content length
					ImageViewCanvas.setTotalCount(owner, (int) httpConn.getLength());
					
					// display progress
					owner.repaint();
					
					// create a byte array of the appropriate size
					if (ImageViewCanvas.getTotalCount(owner) > 0) {
						byte[] data = new byte[ImageViewCanvas.getTotalCount(owner)];
						synchronized (this) {
							// A stream that ends before the declared length throws EOFException, an I/O
							// error (code 4), so the partial image is not shown.
							ImageViewCanvas.resetLoadedCount(owner, 0);
							while (ImageViewCanvas.getLoadedCount(owner) < ImageViewCanvas.getTotalCount(owner)) {
								int b = inStream.read();
								if (b < 0) throw new EOFException();
								data[ImageViewCanvas.getLoadedCount(owner)] = (byte) b;
								ImageViewCanvas.incrementLoadedCount(owner);
							}
						}
						try {
							// A decode failure falls back to ERROR without setting a code.
							ImageViewCanvas.setSourceImage(owner, Image.createImage(data, 0, ImageViewCanvas.getTotalCount(owner)));
							
							ImageViewCanvas.setPageImage(owner, ImageViewCanvas.getSourceImage(owner));
							
							// IMAGE_SHOWN marks a displayed image and makes the ticker stop.
							ImageViewCanvas.setState(ImageViewCanvas.IMAGE_SHOWN);
							
							// One attempt is used per successfully decoded image, and only while
							// isExpired() is false and attempts remain.
							if (!MainMenu.isExpired()) {
								if (MainMenu.getAttempts() > 0) {
									SelleTraRuGdz.mainMenu.setAttempts(-1);
								}
							}
						} catch (Exception ex) {
							ImageViewCanvas.setState(ImageViewCanvas.ERROR);
							ex.printStackTrace();
						}
						System.gc();
						// clean up the resources previously
						// allocated in the run() method
						owner.stop();
					} else {
						// no data downloaded
						ImageViewCanvas.setState(ImageViewCanvas.ERROR);
						ImageViewCanvas.setErrorCode(owner, 1);
					}
				}
			} catch (OutOfMemoryError memEx) {
				// not enough memory for the downloaded image
				ImageViewCanvas.setState(ImageViewCanvas.TOO_BIG);
				memEx.printStackTrace();
			} catch (SecurityException secEx) {
				// access was denied
				ImageViewCanvas.setState(ImageViewCanvas.ERROR);
				ImageViewCanvas.setErrorCode(owner, 3);
				secEx.printStackTrace();
			} catch (IOException ioEx) {
				// something went wrong
				ImageViewCanvas.setState(ImageViewCanvas.ERROR);
				ImageViewCanvas.setErrorCode(owner, 4);
				ioEx.printStackTrace();
			} finally {
				// clean up the input stream
				if (inStream != null) {
					// The stream is closed before its connection, and close failures are only
					// logged.
					try {
						inStream.close();
					} catch (IOException ioEx1) {
						ioEx1.printStackTrace();
					}
				}
				
				// clean up the HttpConnection object
				if (httpConn != null) {
					try {
						httpConn.close();
					} catch (IOException ioEx2) {
						ioEx2.printStackTrace();
					}
				}
				
				// screen has to be repainted regardless of the result
				owner.repaint();
			}
		}
	}
}
