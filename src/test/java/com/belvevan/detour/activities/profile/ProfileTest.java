/*
 * Logs into the test account and checks the profile screen. It covers the name shown, the referral
 * code that copies a link to the clipboard, the share chooser carrying that link, and the QR
 * image. The QR bitmap is decoded with ZXing and parsed back into peer info, whose id must match
 * the sync service's local peer. The last steps check that the Downloads and Account rows open
 * their activities.
 */
package com.belvevan.detour.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.sync.SyncService;
import com.belvevan.groupkit.PeerInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.List;

public class ProfileTest extends AppTest {

    @Test
    public void theProfileShowsTheAccountItsReferralLinkAndQRCode() throws Exception {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        assertTrue(host.screen(), host.screen().contains("Wendy Walker"));

        // Tapping the code shows a toast and also puts a link on the clipboard; the test checks
        // the link's host and query parameters rather than the whole string.
        host.tap("WENDY7");
        assertTrue(host.events().contains("toast: Referral link copied"));
        ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
        Uri link = clipboard.getPrimaryClip().getItemAt(0).getUri();
        assertEquals("links.walkingtours.example", link.getHost());
        assertEquals("WENDY7", link.getQueryParameter("referral_code"));
        assertEquals("Wendy", link.getQueryParameter("referrer_name"));

        host.tap("Share");
        // The shared text must be exactly the copied link, wrapped as a SEND intent inside a
        // chooser.
        assertEquals("outside the app: android.intent.action.CHOOSER (android.intent.action.SEND " + link + ")", last(host.events()));

        Bitmap qr = ((BitmapDrawable) ((ImageView) host.find("@profile_qr_code")).getDrawable()).getBitmap();
        // The bitmap is read as one ARGB int per pixel, row by row, with the bitmap's width as the
        // stride, which is the layout RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // Only the peer id is compared, so other fields of the encoded peer info are not checked.
        assertEquals(SyncService.get().localPeerInfo().getPeerId(), PeerInfo.fromQRString(text).getPeerId());

        host.tap("Downloads");
        assertEquals("TourDownloadActivity", host.top().getClass().getSimpleName());
        host.back().tap("Account");
        assertEquals("AccountActivity", host.top().getClass().getSimpleName());
    }

    private static String last(List<String> events) {
        // Returns the newest event; an empty list makes get(-1) throw.
        return events.get(events.size() - 1);
    }
}
