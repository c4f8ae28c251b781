/*
 * Checks the order SenaNeoSenaDeviceVersion.compare gives: a release candidate below its release,
 * an added third part above, a higher major above, and "12" equal to "0.0".
 */
package com.cyteno.neo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SenaNeoSenaDeviceVersionTest {
    @Test
    public void releaseCandidateSortsBeforeReleaseAndPatchAfter() {
        assertTrue(SenaNeoSenaDeviceVersion.compare("1.2rc5", "v1.2") < 0);
        assertTrue(SenaNeoSenaDeviceVersion.compare("1.2.1", "1.2") > 0);
        assertTrue(SenaNeoSenaDeviceVersion.compare("2.0", "1.9.9") > 0);
        assertEquals(0, SenaNeoSenaDeviceVersion.compare("12", "0.0"));
    }
}
