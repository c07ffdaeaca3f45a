/*
 * Startup screen that checks for a newer app version before moving on to KhlcActivity. On Android
 * 4.0 and later, onCreate starts VersionTask, which waits one second and asks AppVersionData about
 * the installed package and version. It then either opens KhlcActivity or shows an update dialog.
 * On older systems a message dialog appears instead, and its button closes the activity.
 */
package cn.com.selmelin.android.wskh.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.version.data.AppVersionData;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	TextView welTipView;//欢迎语
	String versionName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wskh_welcome);
		welTipView =(TextView)findViewById(R.id.wel_tip);
		// ICE_CREAM_SANDWICH is API 14. Below it the check is skipped and the app cannot proceed
		// past this screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {	
			new VersionTask().execute();
		} else {
			String msg = String.format(
					getResources().getString(R.string.txt_tip_sdk), Build.VERSION.RELEASE);
			AlertDialogv2.Builder builder = new AlertDialogv2.Builder(this);
			Dialog dialog = builder.setMessage(msg)
					.setPositiveButton(R.string.txt_zzkhsq_s, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

	}

	/**
	 * Finishing after the start keeps the welcome screen off the back stack.
	 */
	public void toNextPage(){
		Intent intent=new Intent(this, KhlcActivity.class);
		AnimationsUtil.startAnimActivity(this, intent);
		finish();
	}


	public class VersionTask extends AsyncTask<Void, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(getString(R.string.txt_welcom_tip));
			try {
				// Delays the version check by one second. An interrupt is only logged and the
				// check goes on.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Starts as an empty object, so if the package lookup fails, onPostExecute finds no
			// success flag and proceeds to the next page.
			JSONObject result = new JSONObject();
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                String appName = pi.packageName;
                // versionName is an activity field written here on the background thread.
                versionName = pi.versionName;
                result = AppVersionData.checkVersion(appName,versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();    
            }
            return result;

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
            // The user left during the wait: no prompt and no next page.
            if (isFinishing()) return;
            // A failed or missing check still lets the user in. Only a successful check that
            // reports a new version stops at the update dialog.
            if(result.optBoolean("success")){
                boolean allowUse = result.optBoolean("allowUse");
                boolean hasNewVersion= result.optBoolean("hasNewVersion");
                if(hasNewVersion){
                	showUpdateDailog(allowUse, hasNewVersion);
                }else{
                	toNextPage();
                }
            }else{
            	toNextPage();
            }
		}
		 /**
		  * The positive button opens the download address in a viewer and does not advance. The
		  * negative button is added only when allowUse is true; it dismisses and continues to
		  * KhlcActivity. So with allowUse false, the dialog offers only the download.
		  */
		 public void showUpdateDailog(boolean allowUse,boolean hasNewVersion){
		       if(hasNewVersion){
		                 AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
		                 builder.setMessage(R.string.txt_xbbsj)
		                        .setPositiveButton(R.string.txt_xbbsj_s,
		                         new DialogInterface.OnClickListener() {
		                             public void onClick(DialogInterface dialog, int id) {
		                                 dialog.dismiss();
		                                 Intent intent = new Intent(Intent.ACTION_VIEW);
		                                 intent.setData(Uri.parse(AppVersionData.getDownLoadUrl()));
		                                 startActivity(intent);
		                             }
		                         });

		                 if(allowUse){
		                	 builder.setNegativeButton(R.string.txt_xbbsj_f,
				                          new DialogInterface.OnClickListener() {
				                              public void onClick(DialogInterface dialog, int id) {
				                                  dialog.dismiss();
				                                  toNextPage();
				                              }
				                          });
		                 }
		                 builder.create().show();
		             }
		     }
	}

}
