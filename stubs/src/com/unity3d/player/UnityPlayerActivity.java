// Stand-in for Unity's player activity (com.unity3d.player.UnityPlayerActivity), which is not
// served. It is a plain Activity: the game's own view is not drawn here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
