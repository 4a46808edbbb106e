/*
 * Exercises the store's search field, opened from the toolbar menu. One test types a query and
 * opens a tour it finds. The other checks when a search runs by reading the texts shown in the
 * results view after each input. results() walks that view's tree and keeps the non-empty
 * TextViews that are shown, in layout order.
 */
package com.belvevan.detour.activities.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5: searching markets and tours from the store's toolbar. */
public class StoreSearchTest extends AppTest {

    @Test
    public void aFoundTourOpensItsPage() {
        host.launch(null);
        // waitFor blocks until the tour and its market appear together, one per line.
        host.menu("market_details_menu_search").type("@search_src_text", "lighthouse").waitFor("Lighthouse Trail\nEastharbour");
        host.tap("Lighthouse Trail");
        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Lighthouse Trail"));
    }

    /** Two letters start a search, 300 ms after the last keystroke; fewer keep what is shown, none shows the markets. */
    @Test
    public void searchWaitsForTwoLettersAndTheLastKeystroke() {
        List<String> markets = Arrays.asList("Eastharbour", "Northfield");
        host.launch(null);
        host.menu("market_details_menu_search");
        assertEquals(markets, results());

        // One letter and a full second of waiting still leave the market list.
        host.type("@search_src_text", "s").waitSeconds(1);
        assertEquals(markets, results());

        host.type("@search_src_text", "so").waitFor("Southcove");
        // Southcove must be the first text in the results.
        assertEquals("Southcove", results().get(0));

        EditText field = (EditText) host.find("@search_src_text");
        // Both texts are set with no wait in between, so results for "harbour" would only show if
        // that search ran before the field was emptied.
        field.setText("harbour");
        field.setText("");
        host.waitSeconds(1);
        assertEquals(markets, results());
    }

    private List<String> results() {
        return texts(host.find("@search_results_view"), new ArrayList<>());
    }

    private static List<String> texts(View view, List<String> found) {
        // isShown checks the view and all of its ancestors, so texts under a hidden parent are
        // left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), found);
        }
        return found;
    }
}
