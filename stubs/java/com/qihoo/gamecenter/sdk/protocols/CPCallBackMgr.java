// Stand-in for the 360 game SDK's CPCallBackMgr: only the callback type that the floating window calls (258: switch account).
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String extraData);
    }
}
