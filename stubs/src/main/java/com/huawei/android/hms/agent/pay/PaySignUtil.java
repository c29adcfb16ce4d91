// Replacement for the HMS agent's local signing code, which no registry serves, written from GaUtils' calls:
// the text to sign is an object's non-empty fields but its sign, as sorted key=value pairs joined by &;
// it is signed with SHA256WithRSA, keys and signs in base64 (PKCS#8 private, X.509 public).
package com.huawei.android.hms.agent.pay;

import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {

    private static final String TAG = "PaySignUtil";
    private static final String ALGORITHM = "SHA256WithRSA";

    public static String getStringForSign(Object object) {
        Map<String, String> values = new TreeMap<>();
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(object);
                if (!Modifier.isStatic(field.getModifiers()) && !"sign".equals(field.getName())
                        && value != null && !value.toString().isEmpty()) {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return content.toString();
    }

    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "rsaSign failed: " + e);
            return null;
        }
    }

    public static boolean checkSign(Object result, String publicKey) {
        try {
            Field sign = result.getClass().getDeclaredField("sign");
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(getStringForSign(result).getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode((String) sign.get(result), Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "checkSign failed: " + e);
            return false;
        }
    }
}
