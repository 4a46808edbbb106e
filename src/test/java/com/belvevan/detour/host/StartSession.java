package com.belvevan.detour.host;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * One session of the app under Robolectric, driven by commands read from standard input; Start runs
 * it. Not a test: its name keeps it out of the test run.
 */
@RunWith(HostRunner.class)
public class StartSession {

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
            "  scan <image file>          the picture the QR scanner sees",
            "  screen                     show the screen again",
            "  quit");

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch(System.getProperty("start.link"));
        show(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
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
                        String[] parts = rest.split("\\s+", 2);
                        host.type(parts[0], parts.length > 1 ? parts[1] : "");
                        break;
                    }
                    case "menu": host.menu(rest); break;
                    case "back": host.back(); break;
                    case "location": {
                        String[] parts = rest.split("\\s+");
                        host.location(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        break;
                    }
                    case "wait": host.waitSeconds(Double.parseDouble(rest)); break;
                    case "open": host.launch(rest); break;
                    case "scan": System.setProperty("barcode_capture_image", rest); break;
                    case "screen": break;
                    default: System.out.println(HELP);
                }
                show(host);
            } catch (AssertionError | RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print("> ");
            System.out.flush();
        }
    }

    private static void show(AppHost host) {
        for (String event : host.events()) System.out.println("* " + event);
        System.out.print(host.screen());
    }
}
