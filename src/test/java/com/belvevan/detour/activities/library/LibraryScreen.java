package com.belvevan.detour.activities.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvevan.detour.host.AppHost;

/**
 * The Library's tab on screen. Its pager keeps the neighbouring tabs laid out beside the one shown,
 * so the host's screen() lists those too; these read and tap only the tab the user sees.
 */
public final class LibraryScreen {
    private LibraryScreen() {
    }

    /** From the app's start: takes the free tour and saves a trial of the paid one, then opens the Library. */
    public static void ownTheFreeTourAndATrialOfThePaidOne(AppHost host) {
        host.launch(null);
        host.tap("Old Harbour Walk");
        host.tap("Free");
        host.back();
        host.tap("Lighthouse Trail");
        host.tap("Save");
        host.back();
        host.tap("Library");
    }

    /** The texts of the tab shown, one a line. */
    public static String shownTab(AppHost host) {
        StringBuilder out = new StringBuilder();
        texts(tab(host), out);
        return out.toString();
    }

    /** Taps the view with this id name in the cell of the named tour, on the tab shown. */
    public static void tapInCell(AppHost host, String tourName, String idName) {
        View cell = cell(tab(host), tourName);
        if (cell == null) throw new AssertionError("no cell of " + tourName + "\n" + shownTab(host));
        int id = cell.getResources().getIdentifier(idName, "id", cell.getContext().getPackageName());
        cell.findViewById(id).performClick();
        host.settle();
    }

    private static View tab(AppHost host) {
        ViewPager pager = (ViewPager) host.find("@library_viewpager");
        if (pager == null) throw new AssertionError("the Library is not on screen\n" + host.screen());
        Fragment library = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("LIBRARY_FRAGMENT_TAG");
        for (Fragment fragment : library.getChildFragmentManager().getFragments()) {
            if (fragment instanceof LibraryContentsFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("SELECTED_PAGE_KEY") == pager.getCurrentItem()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static View cell(View view, String tourName) {
        if (view instanceof TextView && tourName.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), tourName);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
