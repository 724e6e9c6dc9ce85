package br.com.daltanor.mobyslite;

import android.app.Application;

/**
 * The application, named in the manifest. Keeps itself where the DAOs and the printer reach it
 * without a context of their own.
 */
public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
