/*
 * Holds the outcome of an asynchronous JSON request and turns it into a value or an exception when
 * a caller asks for it. The success and failure callbacks store the status code, headers, parsed
 * body, error and error body in fields, and the two getters read those fields afterwards. Status
 * 911 runs the application's session-timeout handler and throws. Status 200 with a body of the
 * requested shape returns that body. Any other case may show a message on the current activity,
 * then throws a ResponseException built from the stored error.
 */
package cn.com.selmelin.android.tools.net.response;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.app.util.SessionTimeoutHandler;
import cn.com.selmelin.android.tools.config.ApkConfig;
import cn.com.selmelin.android.tools.net.lang.ResponseException;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.NetworkUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHttpResponse extends JsonHttpResponseHandler {
    /**
     * Only one of jsonArray and jsonObject is set per success, depending on the body's shape, so
     * asking for the other shape throws even on status 200.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private String errorNote;
    /**
     * This stays 0 until a callback sets it. onFailure sets it only for HttpResponseException, so
     * a timeout leaves 0 and the getters take the error branch.
     */
    private int statusCode;
    private Throwable error;
    private Header[] header;

    @Override
    protected void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        this.statusCode = statusCode;
        this.header = headers;
        jsonObject = response;
    }

    @Override
    protected void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        this.statusCode = statusCode;
        this.header = headers;
        jsonArray = response;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public Header[] getHeader() {
        return this.header;
    }

    public JSONObject getJsonObject() throws Exception {
        // 911 is checked before 200, so the timeout handler runs and the call throws whatever body
        // was stored.
        if (statusCode == 911) {
            SessionTimeoutHandler stHandler = InjectApplication.getApplication()
                    .getSessionTimeoutHandler();
            if (stHandler != null) {
                stHandler.handler(InjectApplication.getCurrentActivity(), null);
            }
            // With a null error, ResponseException keeps this text. A network-type error replaces
            // it with a localized message.
            throw new ResponseException("登录会话已过期", error, InjectApplication.getApplication());
        }
        // Both conditions are needed: a 200 whose body was an array fails here and falls through
        // to the error path.
        if (statusCode == 200 && jsonObject != null) {
            LogUtils.d(jsonObject.toString());
            return jsonObject;
        } else {
            // 0: no network available
            if (NetworkUtil.getNetWorkType(InjectApplication.getApplication()) == NetworkUtil.NETWORKTYPE_INVALID) {
                MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), 5, InjectApplication
                        .getApplication().getString(R.string.net_invalid));
            } else if (ApkConfig.error_tip) {
                if (InjectApplication.getCurrentActivity() != null) {
                    if (error != null) {
                        StringWriter info = null;
                        PrintWriter printWriter = null;
                        try {
                            info = new StringWriter();
                            printWriter = new PrintWriter(info);
                            error.printStackTrace(printWriter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (printWriter != null) {
                                // Closing the PrintWriter leaves the StringWriter's buffer
                                // readable, so info.toString() still returns the trace.
                                printWriter.close();
                            }
                        }
                        MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), 5,
                                info.toString());
                    }
                }
            }
            // This fallback text is used when no error was recorded, for example a 200 response
            // with the wrong body shape.
            String errorValue = "未知异常";
            if (this.error != null) {
                errorValue = error.getMessage();
            }
            // ResponseException maps the cause by type, so an UnknownHostException surfaces as the
            // localized unknown-host text rather than errorValue.
            throw new ResponseException(errorValue, error, InjectApplication.getApplication());
        }
    }

    /**
     * Mirrors getJsonObject for array bodies, with the same 911, network and stack-trace handling.
     */
    public JSONArray getJsonArray() throws Exception {
        if (statusCode == 911) {
            SessionTimeoutHandler stHandler = InjectApplication.getApplication()
                    .getSessionTimeoutHandler();
            if (stHandler != null) {
                stHandler.handler(InjectApplication.getCurrentActivity(), null);
            }
            throw new ResponseException("登录会话已过期", error, InjectApplication.getApplication());
        }
        if (statusCode == 200 && jsonArray != null) {
            LogUtils.d(jsonArray.toString());
            return jsonArray;
        } else {
            // 0: no network available
            if (NetworkUtil.getNetWorkType(InjectApplication.getApplication()) == NetworkUtil.NETWORKTYPE_INVALID) {
                MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), 5, InjectApplication
                        .getApplication().getString(R.string.net_invalid));
            } else if (ApkConfig.error_tip) {
                if (InjectApplication.getCurrentActivity() != null) {
                    if (error != null) {
                        StringWriter info = null;
                        PrintWriter printWriter = null;
                        try {
                            info = new StringWriter();
                            printWriter = new PrintWriter(info);
                            error.printStackTrace(printWriter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (printWriter != null) {
                                printWriter.close();
                            }
                        }
                        MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), 5,
                                info.toString());
                    }
                }
            }
            String errorValue = "未知异常";
            if (this.error != null) {
                errorValue = error.getMessage();
            }
            throw new ResponseException(errorValue, error, InjectApplication.getApplication());
        }
    }

    public Throwable getError() {
        return this.error;
    }

    public String getErrorNote() {
        return errorNote;
    }

    @Override
    protected void onFailure(Throwable error, Object errorResponse) {
        // The base handling runs first, then the failure details are recorded for the getters.
        super.onFailure(error, errorResponse);
        if (error instanceof HttpResponseException) {
            // An HTTP error such as 404 arrives here as HttpResponseException, and its code
            // replaces statusCode. A server 911 therefore still reaches the session-timeout path.
            statusCode = ((HttpResponseException) error).getStatusCode();
        }
        this.error = error;
        // A missing error body becomes an empty string, so getErrorNote never returns null after a
        // failure.
        errorNote = errorResponse == null ? "" : errorResponse.toString();
    }
}
