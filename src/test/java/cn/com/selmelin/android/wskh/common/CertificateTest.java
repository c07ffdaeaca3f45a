package cn.com.selmelin.android.wskh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.AppTest;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The certificate store through AndroidSecurity, as the certificate step and the signing use it. */
@RunWith(AppTestRunner.class)
public class CertificateTest extends AppTest {

    /** A phone logged in with its basic information saved, as after step 2. */
    static void loggedInWithBasicInfo(String sj) throws Exception {
        String code = WskhSjyzData.getYzm(sj, "android").getJsonObject().getString("yzm");
        JSONObject login = WskhSjyzData.checkYzm(sj, code).getJsonObject();
        Config.actionId = login.getString("actionid");
        Config.mobileNo = sj;
        Config.systemParam = login.getJSONObject("SystemParam");
        JSONObject jbzl = new JSONObject().put("KHXM", "张三").put("ZJBH", "110101199003074514").put("YYB", "11");
        assertTrue(WskhStepData.saveStepData("jbzl", jbzl, sj).getBoolean("success"));
    }

    @Test
    public void issuedCertificateIsFoundBySerialAndItsSignatureAccepted() throws Exception {
        loggedInWithBasicInfo("13800000401");
        Activity activity = Robolectric.setupActivity(Activity.class);
        AndroidSecurity security = AndroidSecurity.getInstance(activity);
        assertTrue(WskhZssqData.requestCert("13800000401").getBoolean("success"));
        JSONObject cert = WskhZssqData.queryCert("13800000401").getJSONObject("certJson");
        String csr = WskhCertData.getPrivateKey(security, "张三");
        JSONObject download = WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), csr);
        assertTrue(download.optString("note"), download.getBoolean("success"));
        assertTrue(security.importCert(download.getString("ZSSJ")));
        String sn = cert.getString("SN");
        assertNotNull(security.getCertId(sn));
        assertNull(security.getCertId("0" + sn));

        String value = "证券交易委托代理协议20261217";
        String sign = WskhCertData.signMessage(security, sn, value);
        assertTrue(WskhZssqData.detachedSign(sn, download.getString("DN"), value, sign).getBoolean("success"));
        JSONObject forged = WskhZssqData.detachedSign(sn, download.getString("DN"), value + "改", sign);
        assertFalse(forged.getBoolean("success"));
        assertEquals("签名验证失败", forged.getString("note"));
    }
}
