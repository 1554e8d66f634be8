/*
 * Confirmation screen built on SmsScreen. When it is dismissed, control goes back to the main
 * menu's access check.
 */
package ru.selletra.gdz;

import unnamed.SmsScreen;

/****************************************************************************
 * Class	: ConfirmScreen
 *--------------------------------------------------------------------------*/

public final class ConfirmScreen extends SmsScreen {
	
	/*--------------------------------------------------------------------------
	 * METHOD:	onDismiss()
	 * OVERRIDE
	 *--------------------------------------------------------------------------*/
	
	public final void onDismiss() {
		// checkAccess decides what shows next: the main menu, or the warning screen when stored
		// times lie after the current time.
		SelleTraRuGdz.mainMenu.checkAccess();
	}
}
