package com.belvitec.fiberhome;

import com.belvitec.fiberhome.base.MyApplication;

/**
 * MyApplication as the tests start it (robolectric.properties): the backend stand-in is running and the setting
 * yq.server points at it before the app's own start-up reads its server addresses.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        System.setProperty("yq.server", AppTestCase.server.url());
        super.onCreate();
    }
}
