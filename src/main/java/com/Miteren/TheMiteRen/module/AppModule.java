/*
 * Dagger module that lends the App instance given to its constructor to the graph, both as the
 * Application and as that app's application Context.
 */
package com.Miteren.TheMiteRen.module;

import android.app.Application;
import android.content.Context;

import com.Miteren.TheMiteRen.App;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
	private final App app;

	public AppModule(App app) {
		this.app = app;
	}

	@Provides Application provideApplication() {
		return app;
	}

	@Provides Context provideContext() {
		return app.getApplicationContext();
	}

}
