// Stand-in for Unity's UnityPlayer: UnitySendMessage prints each message to stdout and records it
// in a list that a test or the start harness can read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent so far, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("Unity <- " + obj + "." + method + ": " + msg);
        messages.add(new String[]{obj, method, msg});
    }
}
