/*
 * Request parameters that start out holding actionid, sj, bdid and zssqLx, each read from Config
 * when the object is built.
 */
package cn.com.selmelin.android.wskh.util;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.wskh.common.Config;

public class RequestParameter extends RequestParams {
    public RequestParameter() {
        super.put("actionid",Config.actionId);
        super.put("sj",Config.mobileNo);
        super.put("bdid",Config.bdid);
        super.put("zssqLx",Config.zssqLx);
    }

}
