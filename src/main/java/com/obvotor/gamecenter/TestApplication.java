/*
 * Adds nothing to GaApplication; startup initialization runs through its onCreate.
 */
package com.obvotor.gamecenter;

public class TestApplication extends GaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
