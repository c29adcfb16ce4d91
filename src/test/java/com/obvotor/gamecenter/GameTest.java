/*
 * Robolectric tests of how the game activity drives HMSAgent: connecting, signing in, the float
 * window, exiting, paying and re-checking open orders. Before each test, an RSA key pair goes into
 * the app's meta-data and every HMSAgent answer is reset, so a test sets only the answers it
 * needs. Results are read back from the GameCenter and UnityPlayer log tags and from the
 * pay_request_ids and pay_request_success_ids preferences.
 */
package com.obvotor.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The log line expected once sign-in succeeds; GameLoginSignUtil.checkLoginSign always answers
     * -1 and false, so this line only proves the sign check was reached.
     */
    private static final String SIGN_CHECKED = "game login check sign: onResult: retCode=-1"
            + "  resultDesc=no game server to check the sign  isCheckSuccess=false";
    /**
     * Static and filled only while null, so later tests in the same class loader reuse the first
     * key pair.
     */
    private static String privateKey;
    private static String publicKey;
    private Context app;

    @Before
    public void setUp() throws Exception {
        if (privateKey == null) {
            KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
            publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        }
        app = RuntimeEnvironment.getApplication();
        // Writes straight into the package info Robolectric holds, so the keys appear as manifest
        // meta-data to code that asks the package manager.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("ga_private_key", privateKey);
        metaData.putString("ga_public_key", publicKey);
        // HMSAgent's answers live in static fields that outlast a test, so each one is reset here:
        // sign-in succeeds, while pay and order look-up answer UNPAID with no result.
        HMSAgent.Game.loginCode = 0;
        HMSAgent.Pay.payCode = HMSAgent.Pay.UNPAID;
        HMSAgent.Pay.payResult = null;
        HMSAgent.Pay.orderCode = HMSAgent.Pay.UNPAID;
        HMSAgent.Pay.orderResult = null;
    }

    private static TestActivity startGame() {
        return Robolectric.setupActivity(TestActivity.class);
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Signs the sorted, non-empty fields other than sign with the private key that matches the
     * public key in the meta-data.
     */
    private static String sign(Object result) {
        return PaySignUtil.rsaSign(PaySignUtil.getStringForSign(result), privateKey);
    }

    @Test
    public void gameStartConnectsAndSignsIn() {
        startGame();
        assertTrue(AppTest.logged("GameCenter", "connect result=0"));
        assertTrue(AppTest.logged("GameCenter", "checkUpdate result=0"));
        assertTrue(AppTest.logged("GameCenter", SIGN_CHECKED));
    }

    @Test
    public void failedSignInLogsCodeAndOnChangeSignsInAgain() {
        // A non-zero loginCode makes HMSAgent.Game.login pass null user data, and the test expects
        // no sign check to follow.
        HMSAgent.Game.loginCode = 7;
        startGame();
        assertTrue(AppTest.logged("GameCenter", "game login: onResult: retCode=7"));
        assertFalse(AppTest.logged("GameCenter", SIGN_CHECKED));

        HMSAgent.Game.loginCode = 0;
        // loginHandler holds the handler the game last passed to login, so calling onChange on it
        // checks that the game signs in again.
        HMSAgent.Game.loginHandler.onChange();
        assertTrue(AppTest.logged("GameCenter", SIGN_CHECKED));
    }

    @Test
    public void floatWindowShownOnResumeHiddenOnPause() {
        ActivityController<TestActivity> game = Robolectric.buildActivity(TestActivity.class).setup();
        assertTrue(HMSAgent.Game.floatWindowShown);
        game.pause();
        assertFalse(HMSAgent.Game.floatWindowShown);
    }

    @Test
    public void logAndToast() {
        TestActivity game = startGame();
        game.log("hello game");
        assertTrue(AppTest.logged("GameCenter", "hello game"));
        GaUtils.toast(game, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitGameFinishesKillsOwnProcessesAndExits() {
        TestActivity game = startGame();
        // Of the two processes, only the one under the app's package name, pid 4321, may be
        // killed.
        RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 4321, null);
        RunningAppProcessInfo other = new RunningAppProcessInfo("other.app", 5432, null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(own, other));
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Records the status and refuses System.exit so that the test JVM keeps running;
        // checkPermission allows everything else, so restoring the previous manager still works.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            game.exitGame();
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4321));
        assertFalse(ShadowProcess.wasKilled(5432));
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void unpaidPayFailsAndForgetsRequest() {
        TestActivity game = startGame();
        // payCode stays UNPAID, so the test expects a signed request, OnPayFail with the same
        // argument, and no stored request id.
        game.pay(1);
        assertTrue(PaySignUtil.checkSign(HMSAgent.Pay.payReq, publicKey));
        assertEquals(Arrays.asList("GameCenter.OnPayFail(1)"), unityMessages());
        assertTrue(prefs("pay_request_ids").getAll().isEmpty());
    }

    @Test
    public void paidPaySucceedsOnlyWithGoodSign() {
        TestActivity game = startGame();
        PayResultInfo paid = new PayResultInfo();
        paid.orderID = "order-1";
        HMSAgent.Pay.payCode = 0;
        paid.sign = sign(paid);
        HMSAgent.Pay.payResult = paid;
        // paid was signed while orderID was order-1, so changing it to order-2 breaks the sign:
        // Unity hears nothing and the request id stays stored with value 2, keyed by the requestId
        // of the last payReq.
        paid.orderID = "order-2";
        game.pay(2);
        assertTrue(unityMessages().isEmpty());
        assertEquals(2, prefs("pay_request_ids").getInt(HMSAgent.Pay.payReq.requestId, -1));

        // Restoring order-1 makes the sign match again, so this second pay must report
        // OnPaySuccess(2) and drop the id.
        paid.orderID = "order-1";
        game.pay(2);
        assertEquals(Arrays.asList("GameCenter.OnPaySuccess(2)"), unityMessages());
        assertFalse(prefs("pay_request_ids").contains(HMSAgent.Pay.payReq.requestId));
    }

    @Test
    public void unknownPayResultKeepsRequest() {
        TestActivity game = startGame();
        // -1005 is neither 0 nor UNPAID; the test expects no message and the request kept for a
        // later check.
        HMSAgent.Pay.payCode = -1005;
        game.pay(3);
        assertTrue(unityMessages().isEmpty());
        assertEquals(3, prefs("pay_request_ids").getInt(HMSAgent.Pay.payReq.requestId, -1));
    }

    @Test
    public void recheckMovesPaidOrderToConfirmed() {
        // A request left open before start-up; with orderCode 0 and a well-signed result, start-up
        // should move it to pay_request_success_ids, keeping its value 1.
        prefs("pay_request_ids").edit().putInt("req-1", 1).commit();
        OrderResult paid = new OrderResult();
        paid.requestId = "req-1";
        HMSAgent.Pay.orderCode = 0;
        paid.sign = sign(paid);
        HMSAgent.Pay.orderResult = paid;
        startGame();
        assertTrue(PaySignUtil.checkSign(HMSAgent.Pay.orderRequest, publicKey));
        assertTrue(prefs("pay_request_ids").getAll().isEmpty());
        assertEquals(1, prefs("pay_request_success_ids").getInt("req-1", -1));
    }

    @Test
    public void recheckKeepsPendingAndForgetsOthers() {
        prefs("pay_request_ids").edit().putInt("req-1", 1).commit();
        OrderResult pending = new OrderResult();
        // 30012 as both code and result keeps the request open; the second start with UNPAID and
        // no result must drop it and confirm nothing.
        pending.returnCode = 30012;
        HMSAgent.Pay.orderCode = 30012;
        HMSAgent.Pay.orderResult = pending;
        startGame();
        assertEquals(1, prefs("pay_request_ids").getInt("req-1", -1));

        HMSAgent.Pay.orderCode = HMSAgent.Pay.UNPAID;
        HMSAgent.Pay.orderResult = null;
        startGame();
        assertTrue(prefs("pay_request_ids").getAll().isEmpty());
        assertTrue(prefs("pay_request_success_ids").getAll().isEmpty());
    }

    @Test
    public void sucPayIdsHandedOverOnce() {
        TestActivity game = startGame();
        game.test();
        GaUtils.addSucRequestIdToCache(game, 2, "req-2");
        game.getSucPayIds();
        List<String> messages = unityMessages();
        // Either order of the two values is accepted; the second getSucPayIds call must add no
        // message, so each id is handed over only once.
        assertTrue(messages.equals(Arrays.asList("GameCenter.AddExMoney(0,2,)"))
                || messages.equals(Arrays.asList("GameCenter.AddExMoney(2,0,)")));
        game.getSucPayIds();
        assertEquals(1, unityMessages().size());
    }
}
