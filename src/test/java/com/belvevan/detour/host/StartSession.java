/*
 * Drives the app by hand: it reads lines from standard input, sends the first word to the matching
 * AppHost action, and after each command prints the new events and the screen. Friend phones made
 * by "friend" are kept by name for "friend-invites". A failing command prints its message after "!
 * " and the loop goes on. The session ends on "quit" or at the end of input.
 */
package com.belvevan.detour.host;

import android.content.Intent;

import com.belvevan.groupkit.PeerInfo;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * One session of the app under Robolectric, driven by commands read from standard input; Start runs
 * it. Not a test: its name keeps it out of the test run.
 */
@RunWith(HostRunner.class)
@Config(shadows = HostBitmap.class)
public class StartSession {

    /**
     * Start prints this before the session begins, and the loop prints it again for any unknown
     * command.
     */
    static final String HELP = String.join("\n",
            "commands:",
            "  tap <text> | tap @<id>     tap the view showing that text, or with that id",
            "  longtap <text> | @<id>     long-press it",
            "  scroll <text> | @<id>      scroll the lists until it shows",
            "  type @<id> <text>          type into a field",
            "  menu <id>                  choose an item of the toolbar menu (e.g. market_details_menu_map)",
            "  back                       press Back",
            "  location <lat> <lon>       feed a GPS fix",
            "  wait <seconds>             let time pass",
            "  open <link>                open a link (detour://... or https://www.guidedwalks.example/...)",
            "  press <text> <seconds>     hold a finger on it",
            "  touch <text> | @<id>       touch it (views that read touches, not clicks)",
            "  swipe <text>               swipe it to the left",
            "  heading <degrees>          turn the phone to this compass heading",
            "  pin <n>                    tap the map's n-th pin",
            "  scan <image file>          the picture the QR scanner sees",
            "  friend <name>              a friend's phone nearby: the QR scanner sees its code",
            "  friend-invites <name> <tour id> <revision id>",
            "                             the friend reads the QR code on screen and invites you to walk that tour",
            "  push <key>=<value> ...     a push message arrives",
            "  referrer <text>            the Play Store's install referrer broadcast",
            "  screen                     show the screen again",
            "  quit");

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        Map<String, GroupPeer> friends = new HashMap<>();
        // The start.link property is set by Start only when it is given an argument.
        host.launch(System.getProperty("start.link"));
        show(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            // The limit of 2 keeps spaces inside the rest. For example, "tap Start walk" gives
            // "tap" and "Start walk". A blank line gives a single empty word, which the first case
            // skips.
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "": break;
                    case "quit": return;
                    case "tap": host.tap(rest); break;
                    case "longtap": host.longTap(rest); break;
                    case "scroll": host.scrollTo(rest); break;
                    case "type": {
                        // The first word is the field id and everything after it is the text. For
                        // example, "type @name Ann Lee" types "Ann Lee" into @name.
                        String[] parts = rest.split("\\s+", 2);
                        host.type(parts[0], parts.length > 1 ? parts[1] : "");
                        break;
                    }
                    case "menu": host.menu(rest); break;
                    case "back": host.back(); break;
                    case "location": {
                        String[] parts = rest.split("\\s+");
                        // If a number is missing or unreadable, the exception is caught below and
                        // printed.
                        host.location(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        break;
                    }
                    case "wait": host.waitSeconds(Double.parseDouble(rest)); break;
                    case "open": host.launch(rest); break;
                    // This only sets the picture that the scanner reads; no time passes and
                    // nothing settles here.
                    case "scan": System.setProperty("barcode_capture_image", rest); break;
                    case "press": {
                        // The split is at the last space, so the text may itself hold spaces. For
                        // example, "press Hold me 2.5" holds "Hold me" for 2.5 seconds.
                        int space = rest.lastIndexOf(' ');
                        host.press(rest.substring(0, space), Double.parseDouble(rest.substring(space + 1)));
                        break;
                    }
                    case "touch": host.touch(rest); break;
                    case "swipe": host.swipeLeft(rest); break;
                    case "heading": host.heading(Double.parseDouble(rest)); break;
                    case "pin": {
                        GoogleMap map = host.map();
                        // Pins are counted from 1: "pin 1" clicks the first marker in the map's
                        // list.
                        map.clickMarker(map.getMarkers().get(Integer.parseInt(rest) - 1));
                        host.settle();
                        break;
                    }
                    case "friend": {
                        // The peer id is the lowercased name plus "-phone", so "Ann" becomes
                        // "ann-phone". The map key is the name exactly as typed, so
                        // "friend-invites" must use the same case.
                        GroupPeer friend = host.groupPeer(rest.toLowerCase() + "-phone", rest);
                        friends.put(rest, friend);
                        System.setProperty("barcode_capture_image", friend.qrPicture());
                        host.settle();
                        break;
                    }
                    case "friend-invites": {
                        String[] parts = rest.split("\\s+");
                        // The code is read from profile_qr_code when that view is on screen, and
                        // from group_sync_qr_image otherwise.
                        String qr = host.find("@profile_qr_code") != null ? host.qrCode("@profile_qr_code") : host.qrCode("@group_sync_qr_image");
                        // An unknown friend name gives null here, and fewer than three words fail
                        // at the index. Either exception is caught and printed.
                        friends.get(parts[0]).invite(PeerInfo.fromQRString(qr),
                                GroupPeer.json("gid", parts[0] + "-walk", "tid", parts[1], "rid", parts[2], "acc", false, "own", true));
                        host.settle();
                        break;
                    }
                    case "push": {
                        Map<String, String> data = new HashMap<>();
                        // Each pair is split at its first '=', so a value may contain '='. For
                        // example, "a=b=c" gives key "a" and value "b=c".
                        for (String pair : rest.split("\\s+")) data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                        host.push(data);
                        break;
                    }
                    case "referrer": host.broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.belvevan.detour").putExtra("referrer", rest)); break;
                    // This does nothing in the switch, because the screen is shown after every
                    // command anyway.
                    case "screen": break;
                    default: System.out.println(HELP);
                }
                // This runs for every command, including blank lines and unknown words, so pending
                // events are never left unprinted.
                show(host);
            } catch (AssertionError | RuntimeException | java.io.IOException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print("> ");
            System.out.flush();
        }
    }

    private static void show(AppHost host) {
        // Each event is printed once with a "* " prefix, then the screen text is printed as the
        // host renders it.
        for (String event : host.events()) System.out.println("* " + event);
        System.out.print(host.screen());
    }
}
