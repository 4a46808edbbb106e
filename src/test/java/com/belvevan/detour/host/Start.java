package com.belvevan.detour.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: the stand-in servers, then the app under Robolectric (its host here), from
 * DetourApplication and the launcher activity, optionally opening the link given as the argument.
 */
public final class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("start.link", args[0]);
        System.out.println(StartSession.HELP);
        Result result = new JUnitCore().run(StartSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
