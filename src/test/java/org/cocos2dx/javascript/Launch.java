/*
 * Manual entry point run as a test: after a full activity setup it prints the screen size and
 * OAID, then reflectively invokes each named static TActivity method, idling the looper after each
 * call and printing what it returned.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app as the engine does, then makes the TActivity calls named in -Dcalls=name[:arg],...
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("AppActivity started, screen " + TActivity.screenWidth + "x" + TActivity.screenHeight + ", OAID " + TActivity.getOAID());
        // With -Dcalls unset, split yields a single empty string, which is skipped below, as are
        // empty entries from doubled commas.
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.isEmpty()) {
                continue;
            }
            // A limit of 2 keeps later colons inside the argument, so "name:a:b" passes "a:b";
            // only methods taking no argument or one String can be reached.
            String[] parts = call.split(":", 2);
            Object result = parts.length == 1
                    ? TActivity.class.getMethod(parts[0]).invoke(null)
                    : TActivity.class.getMethod(parts[0], String.class).invoke(null, parts[1]);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(call + " returned " + result);
        }
    }
}
