/*
 * An empty subclass of UnityPlayerActivity that adds no behaviour of its own.
 */
package com.obvotor.gamecenter;

import com.unity3d.player.UnityPlayerActivity;

public class GaBaseActivity extends UnityPlayerActivity {
}
