package cc.ewt.shop.insthub.BeeFramework;

import android.app.Application;

import cc.ewt.shop.external.activeandroid.ActiveAndroid;

/**
 * Application base: the local database is made ready here, before a subclass's onCreate goes on.
 */
public class BeeFrameworkApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}
}
