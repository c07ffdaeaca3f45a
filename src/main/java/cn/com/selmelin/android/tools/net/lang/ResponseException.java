package cn.com.selmelin.android.tools.net.lang;

import android.content.Context;
import android.text.TextUtils;

import cn.com.selmelin.android.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class ResponseException extends Exception {
    private String detailMessage;

    /**
     * Maps the cause to a localized message. The first matching type wins, so subclasses must be
     * tested before their parents. UnknownHostException, SocketTimeoutException and the client's
     * ConnectTimeoutException are all IOExceptions and would otherwise get the generic IO text.
     */
    public ResponseException(String detailMessage, Throwable throwable, Context mContext) {
        super(detailMessage, throwable);
        if (throwable instanceof UnknownHostException) {
            this.detailMessage = mContext.getString(R.string.unknown_host_exception);
        } else if (throwable instanceof SocketException) {
            this.detailMessage = mContext.getString(R.string.socket_exception);
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {
            this.detailMessage = mContext.getString(R.string.socket_timeout_exception);
        } else if (throwable instanceof IOException) {
            this.detailMessage = mContext.getString(R.string.io_exception);
        } else if (throwable instanceof IllegalArgumentException) {
            this.detailMessage = mContext.getString(R.string.illegal_argument_exception);
        } else if (!TextUtils.isEmpty(detailMessage)) {
            this.detailMessage = detailMessage;
        } else {
            this.detailMessage = detailMessage;
        }
    }

    private static final long serialVersionUID = 5484014835506538842L;

    /**
     * Returns the mapped text rather than the one passed to super, so it differs from the
     * constructor argument whenever the cause was recognized.
     */
    @Override
    public String getMessage() {
        return detailMessage;
    }
}
