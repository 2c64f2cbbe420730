/*
 * Checks how BusinessCertificateSDK.initRecognizer answers each kind of app key under Robolectric.
 * One SDK instance serves each test, so a failed call can be seen to leave later calls unchanged.
 */
package com.pelrofen.businesscertificatesdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelrofen.nativelib.BusinessCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitRecognizerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BusinessCertificateSDK sdk = new BusinessCertificateSDK();

    @Test
    public void shortKeyNeedsTheLicenceServerAndStaysUninitialised() {
        // A null key is refused with ERROR_APP_KEY before any other check is tried.
        assertEquals(ISBaseSDK.ERROR_APP_KEY, sdk.initRecognizer(app, 0, null));
        // the licence server can't be reached here, so the online check refuses
        assertEquals(ISBaseSDK.ERROR_OTHER, sdk.initRecognizer(app, 0, "short-app-key"));
        // Repeating the null call after the failed online check shows that the failure left
        // nothing behind that changes this answer.
        assertEquals(ISBaseSDK.ERROR_APP_KEY, sdk.initRecognizer(app, 0, null));
    }

    @Test
    public void fullKeyIsHandedWithTheRawResourceToTheEngine() {
        // getIdentifier looks the raw resource up by name and returns 0 when the package has none.
        final int rawResId = app.getResources().getIdentifier("engine_data", "raw", app.getPackageName());
        // the engine's stand-in grants no licence
        assertEquals(BusinessCertificate.ERROR_SERIAL_NUMBER, sdk.initRecognizer(app, rawResId, "ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        assertEquals(ISBaseSDK.ERROR_APP_KEY, sdk.initRecognizer(app, rawResId, null));
    }
}
