package com.sollatix.wolfcoming;

import com.unity3d.player.UnityPlayer;

public class CommonTools {

    // The game object whose script receives every message from the Android side, and its method.
    public static final String RECEIVER = "SDKManager";
    public static final String RECEIVER_METHOD = "OnAndroidMessage";

    // 发送消息给Unity
    public static void SendToUnity(String msg) {
        UnityPlayer.UnitySendMessage(RECEIVER, RECEIVER_METHOD, msg);
    }
}
