/*
 * Starts StubServer from stubs/seed.json, routes the JVM's HTTP traffic to it through the proxy
 * properties, launches LoginActivity, and prints each visible TextView of its window with its id
 * name and text.
 */
package com.example.yidongfa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.yidongfa.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start (see README): the stand-in server seeded from stubs/seed.json, then the launcher
 * under Robolectric pointed at it; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launcher() {
        StubServer server = StubServer.start("stubs/seed.json", 0);
        // The proxy properties send the app's plain http requests to the server's port on
        // localhost.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        print(login.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View v) {
        // A hidden view is skipped together with all its children.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Views with no positive id get an empty name, since looking up the entry name needs a
            // real resource id.
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            // When the text is empty the hint is printed in parentheses so empty input fields
            // still show what they ask for.
            System.out.println(v.getClass().getSimpleName() + " " + name + ": "
                    + (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
