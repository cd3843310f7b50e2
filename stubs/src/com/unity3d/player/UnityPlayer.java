// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which is not served. Unity would
// hand the message to a script method of a GameObject; here each message is printed on its own line.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + " " + message);
    }
}
