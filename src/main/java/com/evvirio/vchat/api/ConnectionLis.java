/*
 * Receives Smack connection lifecycle callbacks: connect and normal close events are only logged,
 * while a close caused by an error is also reported to the app as a 1018 JSON notification through
 * the listener of the AxIMAndroidAPI passed in at construction. The authentication and
 * reconnection callbacks do nothing.
 */
package com.evvirio.vchat.api;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * @category 连接异常时的提示信息
 */
public class ConnectionLis implements ConnectionListener {
    private AxIMAndroidAPI axIMAndroidAPI;
    public ConnectionLis(AxIMAndroidAPI axIMAndroidAPI)
    {
        this.axIMAndroidAPI=axIMAndroidAPI;
    }
    @Override
    public void connected(XMPPConnection xmppConnection) {
        LogUtils.d("connectionID"+xmppConnection.getStreamId());
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {

    }

    @Override
    public void connectionClosed() {
        LogUtils.d("connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Of all these callbacks, only this one notifies the app. A normal close in
        // connectionClosed is only logged.
        LogUtils.d("connectionClosedOnError");
        // 1018: 连接异常关闭
        axIMAndroidAPI.listener.OnMessageNotify(1018,new JsonMessage(1018,"连接异常关闭，请重新起视频",null).toJson(),0,0);
    }

    @Override
    public void reconnectingIn(int i) {

    }

    @Override
    public void reconnectionSuccessful() {

    }

    @Override
    public void reconnectionFailed(Exception e) {

    }
}
