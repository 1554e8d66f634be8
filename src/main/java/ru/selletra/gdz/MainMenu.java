/*
 * Main menu of the application. The constructor loads stored times and an attempts count from a
 * StoredProgress record into static fields, which other screens read through isExpired and
 * getAttempts. Menu items come from the parallel AppConfig titles and ids lists, and selecting one
 * dispatches on its id. One id opens a phone-number TextBox, whose OK sends a message through a
 * shared ConfirmScreen. checkAccess shows the menu only when the stored first and last launch
 * times are not after the current time. saveState writes the record back when the app exits.
 */
package ru.selletra.gdz;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.AppConfig;
import unnamed.ScrollMenu;
import unnamed.StoredProgress;
import unnamed.TextPage;

/****************************************************************************
 * Class	: MainMenu
 *--------------------------------------------------------------------------*/

public final class MainMenu extends ScrollMenu implements CommandListener {
	/**
	 * Set when the entered number is too short, so that showInputBox uses the error title once.
	 */
	private boolean					inputError;
	private TextBox					inputBox;
	private final Command			backCommand, okCommand;
	/**
	 * Created on first use and reused for every send.
	 */
	private static ConfirmScreen	infoScreen	= null;
	private static MenuScreen		listScreen	= null;
	private StoredProgress			recordStore;
	/**
	 * now is captured once in the constructor; isExpired and checkAccess compare against it, not
	 * against the live clock.
	 */
	private static long				now, firstLaunch, lastLaunch, expiry;
	private static byte				attempts;
	
	/*--------------------------------------------------------------------------
	 *	CONSTRUCTOR
	 *--------------------------------------------------------------------------*/
	
	public MainMenu() {
		recordStore = new StoredProgress(AppConfig.part(3));
		
		// If opening or reading fails, the exception is only printed and the static fields keep
		// their previous values, which are zero on first construction.
		try {
			recordStore.open();
			now = AppConfig.currentTime();
			firstLaunch = recordStore.getSessionStart();
			lastLaunch = recordStore.getLastPlayed();
			expiry = recordStore.getElapsed();
			attempts = recordStore.getStage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Filled only when empty, so a second construction adds no duplicates. Index i in titles
		// pairs with index i in ids, and keyPressed relies on that pairing.
		if (AppConfig.titles.size() <= 0) {
			AppConfig.titles.addElement(AppConfig.text(0));
			AppConfig.ids.addElement(new Integer(10));
			AppConfig.titles.addElement(AppConfig.text(1));
			AppConfig.ids.addElement(new Integer(11));
			AppConfig.titles.addElement(AppConfig.text(2));
			AppConfig.ids.addElement(new Integer(12));
			AppConfig.titles.addElement(AppConfig.text(3));
			AppConfig.ids.addElement(new Integer(13));
		}
		okCommand = new Command(AppConfig.text(6), Command.OK, 1);
		backCommand = new Command(AppConfig.text(5), Command.BACK, 0);
		new TextPage();
		listScreen = new MenuScreen();
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	saveState()
	 *--------------------------------------------------------------------------*/
	
	public final void saveState() {
		try {
			// The played time is marked first so that save writes it; the store is closed last.
			recordStore.markPlayed();
			recordStore.save();
			recordStore.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	setExpiry()
	 * ARGS:	long value
	 *--------------------------------------------------------------------------*/
	
	public final void setExpiry(long value) {
		try {
			recordStore.setElapsed(value);
			// The value is read back from the store, and the menu is rebuilt so that the header
			// matches.
			expiry = recordStore.getElapsed();
			buildMenu();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	setAttempts()
	 * ARGS:	int value
	 *--------------------------------------------------------------------------*/
	
	public final void setAttempts(int value) {
		try {
			// addStage applies the value as a change; the image downloader passes -1 after an
			// image is shown.
			recordStore.addStage(value);
			attempts = recordStore.getStage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	checkAccess()
	 *--------------------------------------------------------------------------*/
	
	public final void checkAccess() {
		// Both stored times must be at or before now; otherwise a warning screen with texts 33 and
		// 34 is shown instead of the menu.
		if ((firstLaunch <= now) && (lastLaunch <= now)) {
			SelleTraRuGdz.display.setCurrent(this);
		} else {
			// stored times lie in the future
			ExitOnBackScreen screen = new ExitOnBackScreen();
			screen.setHeaderImage(AppConfig.images[4]);
			screen.setTitle(AppConfig.text(33));
			screen.setBody(AppConfig.text(34));
			screen.setSoftkeys("", AppConfig.text(3));
			SelleTraRuGdz.display.setCurrent(screen);
		}
	}
	
	/*----------------------------------------------------------------------
	 * METHOD: isExpired()
	 *----------------------------------------------------------------------*/
	
	public static boolean isExpired() {
		// True when expiry lies after now; for example, expiry 1000 and now 900 give true.
		if (expiry > now) {
			return true;
		} else {
			return false;
		}
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD: getAttempts()
	 *--------------------------------------------------------------------------*/
	
	public static byte getAttempts() {
		return attempts;
	}
	
	/*--------------------------------------------------------------------------
	 * METHOD:	buildMenu()
	 *--------------------------------------------------------------------------*/
	
	public final void buildMenu() {
		reset();
		
		setHeaderImage(AppConfig.images[4]);
		
		// The expiry time appears in the header only when isExpired is true and no attempts
		// remain.
		if (isExpired() && (attempts <= 0)) {
			setHeaderText(new StringBuffer().append(AppConfig.text(42)).append(" ").append(AppConfig.formatTime(expiry)).toString());
		}
		if (AppConfig.titles.size() > 0) {
			Enumeration e = AppConfig.titles.elements();
			while (e.hasMoreElements()) {
				addItem((String) e.nextElement());
			}
		}
		
		setSoftkeys(AppConfig.text(4), AppConfig.text(3));
	}
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	showInputBox()
	 *		This method is used to get input from the user.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	private void showInputBox() {
		String title;
		// The error flag is consumed here, so the next box uses the normal title.
		if (inputError) {
			inputError = false;
			title = AppConfig.text(8);
		} else {
			title = AppConfig.text(9);
		}
		// Input is limited to 12 characters, with the phone-number constraint.
		inputBox = new TextBox(title, "", 12, TextField.PHONENUMBER);
		inputBox.addCommand(backCommand);
		inputBox.addCommand(okCommand);
		inputBox.setCommandListener(this);
		
		SelleTraRuGdz.display.setCurrent(inputBox);
	}
	
	public final void keyPressed(int keyCode) {
		final int mappedKey = AppConfig.mapKey(keyCode);
		switch (mappedKey) {
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
			case 1000002:
				// Dispatches on the id paired with the selected title; an id outside 10 to 13 does
				// nothing.
				switch (((Integer) AppConfig.ids.elementAt(selectedIndex)).intValue()) {
					case 10:
						SelleTraRuGdz.navigator.loadChapter(0);
						break;
					case 11:
						listScreen.show();
						break;
					case 12:
						showInputBox();
						break;
					case 13:
						SelleTraRuGdz.instance.exitApp();
						break;
				}
				break;
			// Both back keys leave the application from this menu.
			case 1000001:
			case 1000003:
				SelleTraRuGdz.instance.exitApp();
				break;
			default:
				handleAction(keyCode);
		}
	}
	
	// check selection
	public final void commandAction(Command command, Displayable screen) {
		// Only commands from the phone-number box are handled.
		if (screen == inputBox) {
			if (command == okCommand) {
				String phoneNumber = inputBox.getString();
				String msg = new StringBuffer().append(AppConfig.text(10)).append(" ")
				.append(AppConfig.text(29)).append(AppConfig.part(0))
				.append(AppConfig.text(24)).append(AppConfig.text(47))
				.append(AppConfig.text(44)).append(AppConfig.part(6)).toString();
				// With the 12-character limit, only numbers of length 11 or 12 are accepted; a
				// shorter one reopens the box with the error title.
				if (phoneNumber.length() < 11) {
					inputError = true;
					showInputBox();
				} else {
					if (infoScreen == null) {
						infoScreen = new ConfirmScreen();
					}
					// The send starts before the screen is made current.
					infoScreen.startSend(phoneNumber, msg);
					SelleTraRuGdz.display.setCurrent(infoScreen);
				}
			} else {
				if (command == backCommand) {
					SelleTraRuGdz.mainMenu.checkAccess();
				}
			}
		}
	}
}
