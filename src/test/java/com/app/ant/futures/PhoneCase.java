package com.app.ant.futures;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The tests' base: for each test a new phone with the app, and a stand-in server of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneCase {
    protected Phone phone;
    protected ApiServer server;

    @Before
    public void startPhone() throws Exception {
        phone = new Phone();
        server = phone.server();
    }

    @After
    public void stopPhone() throws Exception {
        // The phone is closed before its server stops. Both are new for every test, so no state
        // carries from one test to the next.
        phone.close();
        server.stop();
    }
}
