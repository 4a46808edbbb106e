/*
 * Round-trips a peer through its QR code: PeerInfo draws a bitmap, which is saved as a temporary
 * PNG. The file's path goes into the barcode_capture_image system property, and a
 * Robolectric-built BarcodeCaptureActivity returns a Barcode in its result intent. That Barcode's
 * text is parsed back with fromQRString. The property is cleared after each test so it cannot
 * carry over to another test's scanner.
 */
package com.belvevan.groupkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import com.belvevan.detour.activities.barcodereader.BarcodeCaptureActivity;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

/** A peer's QR code (J19's "Add a friend"): drawn by PeerInfo, read by the scanner, parsed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeerInfoTest {

    @After
    public void forgetThePicture() {
        System.clearProperty("barcode_capture_image");
    }

    /** The scanner, once pointed at this picture. */
    private ShadowActivity scan(Bitmap picture) throws Exception {
        // The file is deleted when the JVM exits, not when the test ends.
        File file = File.createTempFile("scan", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the QR modules reach the scanner exactly as drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property is set before the activity is built; setup() then runs its lifecycle, and
        // the shadow returned gives access to the result intent it set.
        System.setProperty("barcode_capture_image", file.getPath());
        return shadowOf(Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get());
    }

    @Test
    public void aPeersCodeReadsBackAsThePeer() throws Exception {
        Map<String, Object> discoveryInfo = Collections.singletonMap("tid", "tour-old-harbour");
        // A display name with non-ASCII letters checks that the text survives encoding into the
        // code and decoding back.
        ShadowActivity scanner = scan(new PeerInfo("peer-1", "Zoë Ångström", discoveryInfo).createBitmap(500, 500));

        String text = scanner.getResultIntent().<Barcode>getParcelableExtra("Barcode").displayValue;
        PeerInfo peer = PeerInfo.fromQRString(text);
        assertEquals("peer-1", peer.getPeerId());
        assertEquals("Zoë Ångström", peer.getDisplayName());
        // The discovery info must come back equal as a map, key and value.
        assertEquals(discoveryInfo, peer.getDiscoveryInfo());
    }

    @Test
    public void whatIsNotAPeersCodeIsTurnedDown() {
        // Text that is not a peer's code gives null rather than throwing.
        assertNull(PeerInfo.fromQRString("https://www.guidedwalks.example/"));
    }
}
