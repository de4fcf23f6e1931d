package com.pelroria.main;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app's Application: Fresco must be initialised before the first SimpleDraweeView inflates.
 */
public class ParentEyeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
