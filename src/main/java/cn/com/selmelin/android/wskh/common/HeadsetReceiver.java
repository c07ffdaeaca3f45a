/*
 * Handles broadcasts that carry an int "state" extra. A value of 0 clears Config.isUseReceiver,
 * turns the speakerphone on and raises music volume to its maximum. A value of 1 sets the flag,
 * turns the speakerphone off and switches audio to in-call mode. Any other value changes nothing.
 */
package cn.com.selmelin.android.wskh.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * 监听耳机接入情况广播
 */
public class HeadsetReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.hasExtra("state")){
            // Because hasExtra has already been checked, the default of 0 is only used when the
            // extra holds a non-int value.
            if(intent.getIntExtra("state",0)==0){
            	Config.isUseReceiver = false;
                //拔出耳机；
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_VIBRATE);
            }else if(1 == intent.getIntExtra("state",0)){
            	Config.isUseReceiver = true;
                //插入有线耳机
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }

        }
	}
}
