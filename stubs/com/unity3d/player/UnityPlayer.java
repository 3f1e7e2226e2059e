// Stand-in for the Unity engine's player, which can't be had here and is not rebuilt. It only
// gives the view that hosts the game and logs each message that Java sends to the game's scripts.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    // Calls method on the script of gameObject with message; here the call is only logged.
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
