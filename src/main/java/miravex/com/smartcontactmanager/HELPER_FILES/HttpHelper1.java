/*
 * Runs one POST request per instance. The constructor checks connectivity and, if online, starts
 * an AsyncTask that shows a progress dialog and sends the map to the URL through
 * JSONParser.performPostCall off the main thread. It then dismisses the dialog and passes the
 * reply to the activity's setBackApiResponse1. Offline, it shows a no-internet toast after one
 * second and makes no callback. Build it on a thread with a Looper, normally the UI thread, since
 * it uses AsyncTask and a plain Handler.
 */
package miravex.com.smartcontactmanager.HELPER_FILES;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.util.HashMap;

import miravex.com.smartcontactmanager.R;

public class HttpHelper1 {
	
	private String url;
	private HashMap<String, String> map;
	private HelperActivity activity_Main;
	private ProgressDialog dialog = null;
	private String loadingMessage;
    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;
    JSONParser jParser;
	
	public HttpHelper1() {
		
	}
	
	public HttpHelper1(String url, HashMap<String, String> map, HelperActivity activity_Main, String msg) 
	{
		this.url = url;
		this.map = map;
		this.activity_Main = activity_Main;
		this.dialog = new ProgressDialog(activity_Main);
		this.loadingMessage = msg;
		
		if (isConnected(this.activity_Main) == true) 
		{
			new JSONParse().execute();
		} 
		else
		{
			//show no internet message.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					Toast.makeText(activity_Main.getApplicationContext(), activity_Main.getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
							
					if (dialog != null && dialog.isShowing()) 
					{
						if(activity_Main != null && !activity_Main.isFinishing())
							dialog.dismiss();
					}
				}
			}, 1000);
		}
	}
	
	private boolean isConnected(HelperActivity activity)
	{
		boolean ConnectedState = true;
		// With a null activity there is nothing to ask, so the method reports connected and the
		// request is attempted anyway.
		if (activity != null) 
		{
			connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) 
			{
				ConnectedState = true;
			} 
			else 
			{
				ConnectedState = false;
			}
		}
		return ConnectedState;
	}
	
	private class JSONParse extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (dialog != null) {
				dialog.setMessage(loadingMessage);
			        if(dialog.isShowing()){
			            dialog.dismiss();
			        }
			       
				// Requests to Constants.PREVIOUS_BACKUP_URL run without showing the dialog.
				if(!url.equals(Constants.PREVIOUS_BACKUP_URL))
					if(activity_Main != null && !activity_Main.isFinishing())
							dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... args) {

			jParser = new JSONParser();
			
			// Runs on the background thread; the returned string is handed to onPostExecute on the
			// UI thread.
			String jsonArrStr = jParser.performPostCall(url, map, activity_Main);
			return jsonArrStr;
		}

		@Override
		protected void onPostExecute(String jsonArrStr) {
			super.onPostExecute(jsonArrStr);
			if (dialog != null && dialog.isShowing()) {
				if(activity_Main != null && !activity_Main.isFinishing())
					dialog.dismiss();
			}
			// The callback is skipped while the activity is finishing, so a closing screen never
			// receives a late result.
			if (!jsonArrStr.equals("") && activity_Main != null && !activity_Main.isFinishing()) {
				activity_Main.setBackApiResponse1(url, jsonArrStr);
			} else if (activity_Main != null && !activity_Main.isFinishing()) {
				activity_Main.setBackApiResponse1(url, "");
			}
		}
	}
}
