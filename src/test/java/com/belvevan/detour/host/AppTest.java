package com.belvevan.detour.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Base of the tests that run the app from its start, as the start command does. */
@RunWith(HostRunner.class)
@Config(shadows = HostBitmap.class)
public abstract class AppTest {
    protected AppHost host;

    @Before
    public void startHost() {
        host = new AppHost();
    }

    @After
    public void endProcess() {
        host.endProcess();
    }
}
