/*
 * Checks under Robolectric that the application object created from the manifest is a
 * MainApplication instance.
 */
package com.ixnozo.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void manifestApplicationIsMainApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    }
}
