/*
 * Declares the application-wide Dagger graph built from four modules. It exposes the API service,
 * preferences, storage repository and scanner, so that dependent components such as the view-model
 * component can pull them.
 */
package com.Miteren.TheMiteRen.component;

import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.api.ClientModule;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.module.AppModule;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.inject.PreferencesModule;
import com.Miteren.TheMiteRen.inject.RealmModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, PreferencesModule.class, ClientModule.class, RealmModule.class})
public interface AppComponent {
	MiterenApiService getDeviceRepository();
	AppPreferences getPreferences();
	MiterenRepository getStorage();
	MiterenScanner getScanner();
}
