// Stand-in for Huawei's HMS agent and the HMS services behind it, which no registry serves:
// it connects, finds no update and signs in an authenticated player; its billing answers unpaid.
// Only a test's own call sets another answer.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {

    public static void init(Application application) {
        Log.i("HMSAgent", "init " + application.getPackageName());
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(0);
    }

    public static final class Game {
        public static int loginCode = 0;
        public static LoginHandler loginHandler;
        public static boolean floatWindowShown;

        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            handler.onResult(loginCode, loginCode == 0 ? new GameUserData(1) : null);
        }

        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
        }
    }

    public static final class Pay {
        public static final int UNPAID = -1;
        public static int payCode = UNPAID;
        public static PayResultInfo payResult;
        public static PayReq payReq;
        public static int orderCode = UNPAID;
        public static OrderResult orderResult;
        public static OrderRequest orderRequest;

        public static void pay(PayReq request, PayHandler handler) {
            payReq = request;
            handler.onResult(payCode, payResult);
        }

        public static void getOrderDetail(OrderRequest request, GetOrderHandler handler) {
            orderRequest = request;
            OrderResult result = orderResult;
            if (result == null) {
                result = new OrderResult();
                result.returnCode = orderCode;
            }
            handler.onResult(orderCode, result);
        }
    }
}
