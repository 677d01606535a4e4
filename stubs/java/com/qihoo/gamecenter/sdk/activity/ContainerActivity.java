// Stand-in for the 360 game SDK's ContainerActivity: the SDK names it as the target of its intents; the Matrix stand-in starts no screen.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
