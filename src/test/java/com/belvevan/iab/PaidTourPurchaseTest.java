package com.belvevan.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/**
 * J8 with a store that charges: only a test may make the billing stand-in's buyer pay. The API
 * stand-in cannot verify a store receipt, so it refuses the ownership, and the app must say so.
 */
public class PaidTourPurchaseTest extends AppTest {

    @Test
    public void aStorePurchaseTheServerRefusesMakesNoOwnership() {
        PlayStore.buyerPays = true;
        host.launch(null);
        host.tap("Lighthouse Trail");
        assertEquals("€3.99", ((TextView) host.find("@primary_button")).getText().toString());

        host.tap("€3.99");
        String screen = host.screen();
        assertTrue(screen, screen.contains("The purchase could not be completed."));
        assertEquals("€3.99", ((TextView) host.find("@primary_button")).getText().toString());
        assertEquals("Save", ((TextView) host.find("@secondary_button")).getText().toString());
    }
}
