/*
 * Drives BusinessCertificateSDK.recognizeCard from both byte arrays and files, recording every
 * listener callback in one shared list. Background work runs inline and the result is delivered on
 * the main looper. outcome() drains that looper, checks that the start event came first, and
 * clears the list so that one test can run several recognitions in turn.
 */
package com.pelrofen.businesscertificatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrofen.nativelib.BusinessCertificate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RecognizeCardTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final BusinessCertificateSDK sdk = new BusinessCertificateSDK();
    /**
     * Callbacks arrive here in order: the string "started", then either the CardInfo on success or
     * the Integer result code on error.
     */
    private final List<Object> events = new ArrayList<>();
    private final IRecogStatusListener listener = new IRecogStatusListener() {
        @Override
        public void onRecognizeStarted() {
            events.add("started");
        }

        @Override
        public void onRecognizeSuccess(CardInfo cardInfo) {
            events.add(cardInfo);
        }

        @Override
        public void onRecognizeError(int resultCode) {
            events.add(resultCode);
        }
    };

    @Before
    public void runTasksInPlace() {
        // Runs each AsyncTask's background work on the calling thread, so only the main-looper
        // delivery is left pending until idle() is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets the task's result reach the main looper, checks that it started, and gives its outcome. */
    private Object outcome() {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one start and one outcome are expected, so a missing or repeated callback fails
        // here.
        assertEquals(2, events.size());
        assertEquals("started", events.get(0));
        final Object outcome = events.get(1);
        // Clearing the list lets the next recognition in the same test start from empty.
        events.clear();
        return outcome;
    }

    private Object recognize(String card, int type) {
        sdk.recognizeCard(card.getBytes(StandardCharsets.UTF_8), listener, type);
        return outcome();
    }

    /**
     * Writes the same UTF-8 text to a fresh temporary file so that the path overload reads exactly
     * what the byte overload would receive.
     */
    private Object recognizeFile(String card, int type) throws Exception {
        final File file = folder.newFile();
        Files.write(file.toPath(), card.getBytes(StandardCharsets.UTF_8));
        sdk.recognizeCard(file.getPath(), listener, type);
        return outcome();
    }

    @Test
    public void bytesOfABusinessLicenceFillTheCardInfo() {
        // The trailing text of each line, including the Chinese company name, must come back
        // unchanged in CardInfo, so the UTF-8 bytes have to survive the round trip.
        final CardInfo info = (CardInfo) recognize("23\n"
                + "51 10 20 300 40 北京星河科技有限公司\n"
                + "52 10 60 120 40 张三\n"
                + "90 10 100 400 40 91110000MA01ABCD2X\n", BusinessCertificate.CARD_BIZ_LICENSE);
        assertEquals("北京星河科技有限公司", info.getName());
        assertEquals("张三", info.getOwner());
        assertEquals("91110000MA01ABCD2X", info.getCreditCode());
    }

    @Test
    public void fileOfATaxCertificateFillsTheCardInfo() throws Exception {
        // Zeros in the numeric columns do not stop the text from reaching getTaxpayerNum and
        // getDocNum.
        final CardInfo info = (CardInfo) recognizeFile("24\n"
                + "70 0 0 0 0 110108000000001\n"
                + "73 0 40 0 0 No.2024-0001\n", BusinessCertificate.CARD_TAX_CERTIFICATE);
        assertEquals("110108000000001", info.getTaxpayerNum());
        assertEquals("No.2024-0001", info.getDocNum());
    }

    @Test
    public void failuresMapToTheSdkErrors() throws Exception {
        // When the first line is 24 and type 23 is requested, the card is refused as unsupported.
        // A matching 26 is refused as well.
        assertEquals(ISBaseSDK.ERROR_UNSUPPORT_CARD, recognize("24\n51 0 0 0 0 A", 23));
        assertEquals(ISBaseSDK.ERROR_UNSUPPORT_CARD, recognize("26\n51 0 0 0 0 A", 26));
        // Item lines that carry no text, and data with no usable first line, both end in
        // ERROR_NOT_RECOGNIZABLE.
        assertEquals(ISBaseSDK.ERROR_NOT_RECOGNIZABLE, recognize("25\n51 0 0 0 0\n52 0 0 0 0 ", 25));
        assertEquals(ISBaseSDK.ERROR_NOT_RECOGNIZABLE, recognize("no card here", 23));
        // A first line with no item lines after it gives ERROR_NO_TEXT instead.
        assertEquals(ISBaseSDK.ERROR_NO_TEXT, recognizeFile("23\n", 23));

        // A path to a file that does not exist is reported through the listener as ERROR_OTHER
        // rather than thrown.
        sdk.recognizeCard(new File(folder.getRoot(), "missing.jpg").getPath(), listener, 23);
        assertEquals(ISBaseSDK.ERROR_OTHER, outcome());

        // With a null listener the call must neither throw nor deliver anything, even after the
        // looper runs.
        sdk.recognizeCard("23\n51 0 0 0 0 A".getBytes(StandardCharsets.UTF_8), null, 23);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }
}
