/*
 * Activity that starts the HMS connect, update, login and payment-recovery chain when created. It
 * shows the HMS game float window only while in the foreground. Its public methods forward to
 * GaUtils.
 */
package com.obvotor.gamecenter;

import android.os.Bundle;

import com.huawei.android.hms.agent.HMSAgent;

public class TestActivity extends GaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GaUtils.connect(this);
    }
    
    public void log(final String msg) {
        LogUtil.i(msg);
    }
    
    public void exitGame() {
        GaUtils.exit(this);
    }

    public void pay(int payId) {
        GaUtils.pay(this, payId);
    }

    public void getSucPayIds() {
        GaUtils.getSucPayIds(this);
    }

    public void test() {
        // Adds a success entry for pay id 0, so the next getSucPayIds call sends "0," to Unity.
        GaUtils.addSucRequestIdToCache(this, GaUtils.PAY_ID_0, "aaa");
    }

    @Override
    protected void onResume() {
        super.onResume();
        HMSAgent.Game.showFloatWindow(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HMSAgent.Game.hideFloatWindow(this);
    }

    
}
