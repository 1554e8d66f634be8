package ru.selletra.gdz;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.AppConfig;

/****************************************************************************
 * Class	: TextDownloader
 *--------------------------------------------------------------------------*/

final class TextDownloader implements Runnable {
	/**
	 * Runs on the DownloadScreen fetch thread and writes progress into the owner through its
	 * static accessors.
	 */
	private final DownloadScreen owner;
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	TextDownloader(DownloadScreen p) {
		owner = p;
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	run()
	 *		This method downloads the selected text.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void run() {
		byte curState = DownloadScreen.getState();
		HttpConnection httpConn = null;
		DataInputStream inStream = null;
		
		// Only acts when load() has set state 1; otherwise the run does nothing.
		if (curState == 1) {
			// download has not started
			try {
				// open an http connection
				httpConn = (HttpConnection) Connector.open(DownloadScreen.getUrl());
				
				// initialise the http connection
				httpConn.setRequestMethod(HttpConnection.GET);
				httpConn.setRequestProperty(AppConfig.text(48), AppConfig.text(22));
				
				// test for a successful connection
				int rc = httpConn.getResponseCode();
				// Any non-200 reply becomes error 2, and state 2 makes paint show the error text
				// with that code.
				if (rc != HttpConnection.HTTP_OK) {
					// something went wrong
					DownloadScreen.setErrorCode(owner, 2);
					DownloadScreen.setState((byte) 2);
				} else {
					inStream = httpConn.openDataInputStream();
					
					// set the content length
					DownloadScreen.setContentLength(owner, (int) httpConn.getLength());
					
					// display progress
					owner.repaint();
					
					// getLength gives -1 when the server sends no length. That case, like an empty
					// body, is reported as error 1.
					if (DownloadScreen.getContentLength(owner) > 0) {
						// create a char array of the appropriate size
						char[] rtnData = new char[DownloadScreen.getContentLength(owner)];
						synchronized (this) {
							// A stream that ends before the declared length throws EOFException, an I/O
							// error (code 4), so nothing is cached.
							DownloadScreen.resetBytesRead(owner, 0);
							while (DownloadScreen.getBytesRead(owner) < DownloadScreen.getContentLength(owner)) {
								// Each byte is shifted by 15 and mapped to exactly one char,
								// so the array length equals the content length.
								rtnData[DownloadScreen.getBytesRead(owner)] = AppConfig.decodeChar(inStream.readUnsignedByte() + 15);
								DownloadScreen.incrementBytesRead(owner);
							}
						}
						
						DownloadScreen.setContent(owner, new String(rtnData));
						
						System.gc();
						
						// Stored under the key so that the next load() with this key is served
						// from the cache.
						AppConfig.saveTo(DownloadScreen.getKey(owner), DownloadScreen.getContent(owner));
						
						// build the list from the downloaded content
						DownloadScreen.parseContent(owner, DownloadScreen.getContent(owner));
						
						// clean up the resources previously
						// allocated in the run() method
						owner.stop();
					} else {
						// no data downloaded
						DownloadScreen.setErrorCode(owner, 1);
						DownloadScreen.setState((byte) 2);
					}
				}
			} catch (SecurityException secEx) {
				// access was denied
				DownloadScreen.setErrorCode(owner, 3);
				DownloadScreen.setState((byte) 2);
				secEx.printStackTrace();
			} catch (IOException ioEx) {
				// something went wrong
				DownloadScreen.setErrorCode(owner, 4);
				DownloadScreen.setState((byte) 2);
				ioEx.printStackTrace();
			} catch (OutOfMemoryError memEx) {
				// not enough memory for the downloaded content
				DownloadScreen.setErrorCode(owner, 5);
				DownloadScreen.setState((byte) 2);
				memEx.printStackTrace();
			} catch (NullPointerException nullEx) {
				// something went wrong
				DownloadScreen.setErrorCode(owner, 6);
				DownloadScreen.setState((byte) 2);
				nullEx.printStackTrace();
			} catch (Exception ex) {
				// something went wrong
				DownloadScreen.setErrorCode(owner, 7);
				DownloadScreen.setState((byte) 2);
				ex.printStackTrace();
			} finally {
				// clean up the DataInputStream object
				if (inStream != null) {
					// The stream is closed before its connection, and each close failure is only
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
