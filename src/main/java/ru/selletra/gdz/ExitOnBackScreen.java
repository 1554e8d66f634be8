/*
 * Shows scrollable text where codes 1000001 and 1000003 end the application through exitApp, and
 * every other mapped action goes to scrollByKey.
 */
package ru.selletra.gdz;

import unnamed.AppConfig;
import unnamed.ScrollableTextPage;

/**
 * Текстовая страница, которая по кнопке «назад» закрывает приложение.
 */
public final class ExitOnBackScreen extends ScrollableTextPage {

	public final void keyPressed(final int keyCode) {
		final int action = AppConfig.mapKey(keyCode);
		switch (action) {
			case 1000001:
			case 1000003:
				SelleTraRuGdz.instance.exitApp();
				break;
			default:
				scrollByKey(action);
				break;
		}
	}
}
