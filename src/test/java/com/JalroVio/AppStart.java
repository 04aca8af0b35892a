package com.JalroVio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the app from its launcher, SatRunActivity, against the meter stand-in.
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmeter.session=FILE
 * Each session line is one meter message, sent in order; # starts a comment. A line starting
 * with ">" is what the user does instead: "> click ID", "> type ID TEXT", "> done ID" (the
 * editor's Done key), "> item N" (row N of the open list, such as the settings), "> back" or
 * "> wait MS"; an alert's own OK button is android's button1. After each line the screen is
 * printed, with what the app started for other apps; at the end, the lines the meter received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The path is relative to the directory the test runs in.
        String session = System.getProperty("meter.session", "stubs/meter/satrun.session");
        MeterHarness h = new MeterHarness(true);
        try {
            h.start();
            System.out.println(h.screen());
            for (String line : Files.readAllLines(Paths.get(session))) {
                // Blank lines and lines starting with # are skipped before being echoed.
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                // Meter lines get the same "> " prefix, so the log reads as one sequence of
                // events.
                System.out.println(line.startsWith(">") ? line : "> " + line);
                if (line.startsWith(">"))
                    act(h, line.substring(1).trim().split(" ", 3));
                else
                    h.send(line);
                System.out.println(h.screen());
                for (Intent started : h.external)
                    System.out.println("  started: " + started + " " + started.getExtras());
                // Cleared after each line, so every started intent is printed only once.
                h.external.clear();
            }
            System.out.println("meter received:");
            for (String line : h.meter.received())
                System.out.println("  " + line);
        } finally {
            h.close();
        }
    }

    private static void act(MeterHarness h, String[] words) {
        // Taken before acting, so "back" and "item" go to an open dialog first.
        Dialog d = MeterHarness.dialog();
        switch (words[0]) {
            // wait, back and item take no view id, so they return before the id lookup below.
            case "wait":
                h.run(Long.parseLong(words[1]));
                return;
            case "back":
                if (d != null)
                    d.onBackPressed();
                else
                    h.current().onBackPressed();
                h.run(300);
                return;
            case "item":
                ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView()
                        : (ListView) h.current().findViewById(android.R.id.list);
                // Passes no row view; N is the row's position in the list.
                list.performItemClick(null, Integer.parseInt(words[1]), 0);
                h.run(300);
                return;
        }
        // The app's own ids are tried first; getIdentifier returns 0 when an id is not found, and
        // then android's ids are tried, such as button1.
        int id = h.app.getResources().getIdentifier(words[1], "id", h.app.getPackageName());
        if (id == 0)
            id = h.app.getResources().getIdentifier(words[1], "id", "android");
        View v = h.find(id);
        switch (words[0]) {
            case "click":
                v.performClick();
                break;
            case "type":
                ((TextView) v).setText(words.length > 2 ? words[2] : "");
                break;
            case "done":
                ((TextView) v).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words[0]);
        }
        h.run(300);
    }
}
