package com.sollemex.www.sollemex;

import android.os.Environment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part that a device does before the app starts: it has mounted external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSetup {

    @Before
    public void mountStorage() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
