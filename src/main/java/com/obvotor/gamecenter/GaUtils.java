/*
 * Wraps the HMS agent for a Unity game: connecting, update check, login with signature
 * verification, paying for fixed products, recovering payments whose result was unknown, reporting
 * confirmed payments to Unity, and exiting. connect starts a chain in which each callback triggers
 * the next step: connect, then checkUpdate, then login together with checkUnSucPay. Payments are
 * tracked by request id in two private SharedPreferences files. pay adds an entry to the unchecked
 * file, an order lookup moves verified entries into the success file, and getSucPayIds drains that
 * file to Unity. Merchant ids, keys and the Unity receiver name all come from the manifest
 * metadata.
 */
package com.obvotor.gamecenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.unity3d.player.UnityPlayer;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GaUtils {
    
    /**
     * Product ids that are passed to pay and echoed back to Unity as text; pay has a request
     * branch only for ids 0 to 3.
     */
    public static final int PAY_ID_0              = 0;
    public static final int PAY_ID_1              = 1;
    public static final int PAY_ID_2              = 2;
    public static final int PAY_ID_3              = 3;
    public static final int PAY_ID_4              = 4;
    public static final int PAY_ID_5              = 5;
    public static final int PAY_ID_6              = 6;
    public static final int PAY_ID_7              = 7;
    public static final int PAY_ID_8              = 8;
    public static final int PAY_ID_9              = 9;
    public static final int PAY_ID_10              = 10;
    public static final int PAY_ID_11              = 11;
    public static final int PAY_ID_12              = 12;
    public static final int PAY_ID_13              = 13;
    public static final int PAY_ID_14              = 14;
    public static final int PAY_ID_15              = 15;
    public static final int PAY_ID_16              = 16;
    public static final int PAY_ID_17              = 17;
    public static final int PAY_ID_18              = 18;
    public static final int PAY_ID_19              = 19;
    /**
     * Maps request id to pay id for payments confirmed by an order lookup but not yet reported to
     * Unity through getSucPayIds.
     */
    private static final String CHECK_PAYREQUESTID_FILE = "pay_request_success_ids";
    /**
     * Maps request id to pay id for started payments whose outcome is not settled; an entry is
     * written before the pay call and removed once the result is final.
     */
    private static final String UNCHECK_PAYREQUESTID_FILE = "pay_request_ids";

    /**
     * Finishes the activity and ends the app's processes through localExit.
     */
    public static void exit(Activity activity) {
        localExit(activity);
    }

    public static void initGame(Application application) {
        HMSAgent.init(application);
    }

    /**
     * Entry point of the startup chain; whatever result code arrives, the connect callback moves
     * on to checkUpdate.
     */
    public static void connect(final Activity activity) {
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                LogUtil.i("connect result=" + rst);
                GaUtils.checkUpdate(activity);
            } });
    }
    
    /**
     * The update result is only logged; login and the retry of unsettled payments run after it
     * whatever the outcome.
     */
    public static void checkUpdate(final Activity activity) {
        HMSAgent.checkUpdate(activity, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
                LogUtil.i("checkUpdate result=" + rst);
                GaUtils.login(activity);
                GaUtils.checkUnSucPay(activity);
            }
        });
    }
    
    public static void login(final Activity activity) {
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int retCode, GameUserData userData) {
                if (retCode == 0 && userData != null) {
                    // Only an authenticated user (getIsAuth equal to 1) gets its login signature
                    // checked with the app id, cp id and both keys. The check result is only
                    // logged, so nothing here depends on it.
                    if(userData.getIsAuth() == 1){
                        GameLoginSignUtil.checkLoginSign(getAppId(activity), getCpId(activity), getPrivateKey(activity),
                                getPublicKey(activity), userData, new ICheckLoginSignHandler() {
                            @Override
                            public void onCheckResult(String retCode, String resultDesc,
                                                      boolean isCheckSuccess) {
                                LogUtil.i("game login check sign: onResult: " + "retCode=" + retCode + "  resultDesc=" + resultDesc
                                        + "  isCheckSuccess=" + isCheckSuccess);
                            }
                        });
                    }
                } else {
                    LogUtil.i("game login: onResult: " + "retCode=" + retCode);
                }
            }

            @Override
            public void onChange() {
                // When the HMS agent reports an account change, login simply restarts with the
                // same activity.
                GaUtils.login(activity);
            }
        }, 1);
    }

    /**
     * Builds and signs a request for the chosen product, records it in the unchecked file, then
     * hands it to HMS. Unity receives OnPaySuccess or OnPayFail with the pay id as text, e.g. "2".
     */
    public static void pay(final Activity mActivity, final int payId) {
        PayReq payReq = null;
        // Prices are 30 for id 0, and 15, 50 and 200 for ids 1 to 3; createPayReq formats them
        // with two decimals, e.g. "30.00".
        if(payId == PAY_ID_0) {
            payReq = createPayReq(mActivity,30,"扩展仓库","扩展仓库");
        }else if(payId == PAY_ID_1) {
            payReq = createPayReq(mActivity,15,"300个红玉","获得300个红玉");
        }else if(payId == PAY_ID_2) {
            payReq = createPayReq(mActivity,50,"1100个红玉","获得1100个红玉");
        }else if(payId == PAY_ID_3) {
            payReq = createPayReq(mActivity,200,"6000个红玉","获得6000个红玉");
        }

        final String requestId = payReq.requestId;
        // The entry is cached before paying, so if the app dies mid-payment, checkUnSucPay on the
        // next startup still finds this request id and queries it.
        addRequestIdToCache(mActivity, payId, requestId);

        HMSAgent.Pay.pay(payReq, new PayHandler() {
            @Override
            public void onResult(int retCode,
                                 PayResultInfo payInfo) {
                // Success needs both code 0 and a payment result whose signature verifies with the
                // public key. If the signature does not verify, the entry stays cached and Unity
                // receives no message.
                if (retCode == 0
                        && payInfo != null) {
                        boolean checkRst = PaySignUtil.checkSign(
                                payInfo, getPublicKey(mActivity));
                        if (checkRst) {
                            LogUtil.i("支付成功");
                            GaUtils.removeCacheRequestId(mActivity, requestId);
                            UnityPlayer.UnitySendMessage(getUnityCallbackClassName(mActivity),"OnPaySuccess",""+payId);
                        }
                } else if(retCode == -1005 ||
                        retCode == 30002 ||
                        retCode == 30005) {
                    // result unknown: the request stays cached and is checked again later
                }else {
                    // Any other code counts as a definite failure: the cache entry is dropped so
                    // this order is never queried again.
                    LogUtil.i("支付失败=" + retCode);
                    GaUtils.removeCacheRequestId(mActivity, requestId);
                    UnityPlayer.UnitySendMessage(getUnityCallbackClassName(mActivity), "OnPayFail", ""+payId);
                }
            }
        });
    }

    /**
     * Starts an order lookup for every request still in the unchecked file. Results arrive
     * asynchronously through getPayDetail, so entries move or disappear after this method returns.
     */
    private static void checkUnSucPay(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        Map<String, ?> allUnCheckedPays = sp.getAll();
        Set<? extends Entry<String, ?>> setAllUnChecked = allUnCheckedPays.entrySet();
        for (Entry<String, ?> ele : setAllUnChecked) {
            if (ele == null) {
                continue;
            }
            Object valueObj = ele.getValue();
            // Only Integer values are pay ids written by addRequestIdToCache; any other value is
            // skipped and stays in the file.
            if (valueObj!= null && valueObj instanceof Integer) {
                int payId = ((Integer)valueObj).intValue();
                String reqId = ele.getKey();
                getPayDetail(activity,payId,reqId);
            }
        }
    }

    /**
     * Sends the confirmed pay ids to Unity's AddExMoney as a comma-terminated list. For example,
     * success entries with pay ids 1 and 3 give "1,3," in map iteration order.
     */
    public static void getSucPayIds(final Activity activity) {
        String ret = "";
        SharedPreferences sp = activity.getSharedPreferences(CHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        Map<String, ?> allSucPays = sp.getAll();
        Set<? extends Entry<String, ?>> setAllSuc = allSucPays.entrySet();
        for (Entry<String, ?> ele : setAllSuc) {
            if(ele == null) {
                continue;
            }
            Object valueObj = ele.getValue();
            if (valueObj!= null && valueObj instanceof Integer) {
                int payId = ((Integer)valueObj).intValue();
                ret = ret + payId + ",";
            }
        }
        
        LogUtil.i("suc pay ids=" + ret);
        // The file is cleared before the message is sent, and whether or not any ids were found.
        // Each confirmed payment is therefore reported by at most one call.
        sp.edit().clear().commit();
        
        // With no confirmed payments, ret stays empty and Unity gets no message.
        if(!TextUtils.isEmpty(ret)) {
            
            UnityPlayer.UnitySendMessage(getUnityCallbackClassName(activity),"AddExMoney",ret);
        }
    }
    
    private static void addRequestIdToCache(final Activity activity, final int payId, final String requestId) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        // The request id is the key, so each request has one entry; commit writes synchronously
        // before the pay call is made.
        sp.edit().putInt(requestId,payId).commit();
    }

    private static void removeCacheRequestId(final Activity activity, final String requestId) {
        SharedPreferences sp = activity.getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        sp.edit().remove(requestId).commit();
    }

    /**
     * Public, so that callers other than getPayDetail can also add success entries.
     */
    public static void addSucRequestIdToCache(final Activity activity, final int payId, final String requestId) {
        SharedPreferences sp = activity.getSharedPreferences(CHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
        sp.edit().putInt(requestId,payId).commit();
    }
    
    /**
     * Asks HMS for the status of order reqId, signs the query with the private key, and settles
     * the cache entry according to the answer.
     */
    public static void getPayDetail(final Activity mActivity,final int payId,final String reqId) {
        LogUtil.i("dealFailOrder");
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setRequestId(reqId);
        // The time is the current epoch milliseconds as text and is part of the signed string.
        orderRequest.setTime(String.valueOf(System.currentTimeMillis()));
        orderRequest.setKeyType("1");
        orderRequest.setMerchantId(getCpId(mActivity));
        orderRequest.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(orderRequest), getPrivateKey(mActivity));
        HMSAgent.Pay.getOrderDetail(orderRequest, new GetOrderHandler() {
            @Override
            public void onResult(int retCode,
                                 OrderResult checkPayResult) {
                // A null result, or one whose own return code differs from retCode, is ignored;
                // the request stays cached for the next startup.
                if (checkPayResult != null && checkPayResult.getReturnCode() == retCode) {
                    // Code 0 with a valid signature moves the entry from the unchecked file to the
                    // success file, for getSucPayIds to report. An invalid signature only drops
                    // the entry.
                    if (retCode == 0) {
                        boolean checkRst = PaySignUtil.checkSign(checkPayResult, getPublicKey(mActivity));
                        if (checkRst) {
                            GaUtils.removeCacheRequestId(mActivity, reqId);
                            GaUtils.addSucRequestIdToCache(mActivity, payId, reqId);
                        } else {
                            GaUtils.removeCacheRequestId(mActivity, reqId);
                        }
                    } else if (retCode == 30012
                            || retCode == 30013
                            || retCode == 30002
                            || retCode == 30005) {
                        // keep the request cached for a later check
                    } else {
                        // Any other code ends tracking without adding a success entry.
                        GaUtils.removeCacheRequestId(mActivity, reqId);
                    }
                }
            }
        });
    }



    /**
     * Builds a signed payment request. The request id is the local time formatted as
     * yyyyMMddhhmmssSSS followed by a five-digit random suffix. The amount is the price with two
     * decimals.
     */
    private static PayReq createPayReq(Context context,float totalAmount,String productName,String productDesc) {
        PayReq payReq = new PayReq();
        DateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom sr = new SecureRandom();
        // The remainder of a signed int lies in -99999..99999, so flipping the sign gives
        // 0..99999. For example, -1234567 gives -34567 and then 34567, and 42 is later padded to
        // 00042.
        int randNum = sr.nextInt() % 100000;
        if (randNum < 0) {
            randNum = -randNum;
        }
        String requestId = format.format(new Date());
        // 17 timestamp digits plus 5 random digits make a 22-character id.
        requestId = String.format("%s%05d", requestId, randNum);
        String amount = String.format("%.2f", totalAmount);
        payReq.productName = productName;
        payReq.productDesc = productDesc;
        payReq.merchantId = getCpId(context);
        payReq.applicationID = getAppId(context);
        payReq.amount = amount;
        payReq.requestId = requestId;
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";
        payReq.merchantName = getMerchantName(context);
        payReq.serviceCatalog = "X6";
        payReq.extReserved = "null";
        // The sign is computed over the string built from the fields set above, so every field
        // must be set before this line.
        payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), getPrivateKey(context));
        return payReq;
    }

    private static String getMerchantName(Context context) {
        // Every occurrence of GA_ID_ is removed. Manifest metadata that looks numeric is stored as
        // a number, which Bundle.getString does not return, so a prefix lets such ids be read as
        // strings.
        return getMetaDataByName(context, "ga_merchant_name").replace("GA_ID_", "");
    }

    private static String getCpId(Context context) {
        return getMetaDataByName(context, "ga_cp_id").replace("GA_ID_", "");
    }

    private static String getAppId(Context context) {
        return getMetaDataByName(context, "ga_app_id").replace("GA_ID_", "");
    }

    private static String getPrivateKey(Context context) {
        return getMetaDataByName(context, "ga_private_key").replace("GA_ID_", "");
    }

    private static String getPublicKey(Context context) {
        return getMetaDataByName(context, "ga_public_key").replace("GA_ID_", "");
    }

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call here.
     */
    public static String getUnityCallbackClassName(Context context) {
        return getMetaDataByName(context, "unity_callback_class_name");
    }

    /**
     * Never returns null: a missing key, a missing metadata bundle or a lookup failure all give an
     * empty string. Only the private key is masked in the log; every other value, including the
     * public key, is logged as is.
     */
    public static String getMetaDataByName(Context context, String metaDataName) {
        String name = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            name = appInfo.metaData.getString(metaDataName);
        } catch (Exception e) {
            LogUtil.e("get metadata fail=" + metaDataName);
        }

        if (name == null) {
            name = "";
        }
        
        LogUtil.i(metaDataName + "=" + ("ga_private_key".equals(metaDataName) ? "***" : name));
        return name;
    }

    public static void toast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects the pids of running processes whose name is exactly the package name. It then
     * finishes the activity if it is one and not already finishing, kills those pids, and calls
     * System.exit(0). Any exception stops the sequence without a log.
     */
    public static void localExit(Context context) {
        List<Integer> pids;
        try {
            pids = new ArrayList<>();
            Iterator<RunningAppProcessInfo> processIterator;
            if ((processIterator = getRunningAppProcessInfo(context)) != null) {
                String packageName = context.getPackageName();

                while (processIterator.hasNext()) {
                    RunningAppProcessInfo processInfo;
                    // Exact name match only, so processes whose names add a suffix after the
                    // package name are not collected.
                    if ((processInfo = processIterator.next()).processName.equals(packageName)) {
                        pids.add(processInfo.pid);
                    }
                }
            }
            
            if (context instanceof Activity) {
                Activity activity;
                if (!(activity = (Activity) context).isFinishing()) {
                    activity.finish();
                }
            }
            
            int pid;
            for (Iterator<Integer> pidIterator = pids.iterator(); pidIterator.hasNext();)
                if ((pid = pidIterator.next()) != 0) {
                    Process.killProcess(pid);
                        
                }

            System.exit(0);
        } catch (Exception e) {
        }

    }

    /**
     * Returns null instead of an empty iterator when the process list is null or empty; localExit
     * checks for that.
     */
    private static Iterator<RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        Iterator<RunningAppProcessInfo> iterator = null;
        List<RunningAppProcessInfo> processes;
        if ((processes = ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE))
                .getRunningAppProcesses()) != null) {
            
            if (!processes.isEmpty()) {
                iterator = processes.iterator();
            
            }
        }
        
        return iterator;
    }
}
