package ru.selletra.gdz;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.AppConfig;
import unnamed.ScrollMenu;

/****************************************************************************
 * Class	: MenuScreen
 *--------------------------------------------------------------------------*/

public final class MenuScreen extends ScrollMenu {
	/**
	 * Static, so the list is shared by all instances, while the loaded flag is per instance.
	 */
	private static Vector	items;
	private boolean			loaded	= false;
	
	/*--------------------------------------------------------------------------
	 *	METHOD:	show()
	 *		This method displays all the available subjects for viewing.
	 *	ARGS:	None
	 *	RETURNS	void
	 *--------------------------------------------------------------------------*/
	
	public final void show() {
		resetSelection();
		setMargin(16);
		
		// Show the text contents
		if (!loaded) {
			items = AppConfig.loadList(2);
			loaded = true;
			
			// The list holds title/code pairs. Stopping at size-1 skips a trailing unpaired title;
			// with 6 entries, i takes 0, 2 and 4.
			int endIdx = items.size() - 1;
			setHeaderText(AppConfig.text(1));
			// the list holds pairs of title and code
			for (int i = 0; i < endIdx; i += 2) {
				addImageItem((String) items.elementAt(i), AppConfig.images[3]);
			}
			setSoftkeys(AppConfig.text(32), AppConfig.text(5));
		}
		// Display the menu screen
		SelleTraRuGdz.display.setCurrent(this);
		System.gc();
	}
	
	public final void keyPressed(int keyCode) {
		int key = AppConfig.mapKey(keyCode);
		
		// Check the user pressed a valid softkey/button
		switch (key) {
			// These codes build and show a message for the selected entry; 1000001 and 1000003
			// return to the main menu.
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
			case 1000002:
				String msg = new StringBuffer().append(AppConfig.text(29)).append(AppConfig.part(0))
				.append(AppConfig.text(24)).append(AppConfig.text(47))
				.append((String) items.elementAt((selectedIndex << 1) + 1)).append(AppConfig.part(6)).toString();
				AppConfig.showMessage(msg);
				return;
			case 1000001:
			case 1000003:
				SelleTraRuGdz.mainMenu.checkAccess();
				return;
		}
		
		// All other keys go to the base menu for scrolling.
		handleAction(keyCode);
	}
}
