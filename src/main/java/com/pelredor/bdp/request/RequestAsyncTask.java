/*
 * Base for background tasks that show a spinner dialog while they run. execute(Activity, ...)
 * stores the activity, builds the default dialog and runs the task on a shared cached thread pool.
 * onPreExecute then shows the dialog and onPostExecute dismisses it.
 */
package com.pelredor.bdp.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestAsyncTask<Params,Progress,Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * One pool is shared by all subclasses, so several tasks can run at the same time.
	 */
	static ExecutorService executorService = Executors.newCachedThreadPool();
	Activity activity;
	ProgressDialog progressDialog;
	
	public void execute(Activity activity,Params... params){
		this.activity = activity;
		initProgressDialog();
		executeOnExecutor(executorService, params);
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}
	
	public void setProgressDialog(ProgressDialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}
	
	private void initProgressDialog(){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在访问服务器...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * This only takes effect once execute has created the dialog or setProgressDialog has set one.
	 * An empty title or message keeps the current value.
	 */
	public RequestAsyncTask<Params,Progress,Result> initProgressDialog(String title,String msg){
		if(progressDialog!=null){
			if (!TextUtils.isEmpty(title)) {
				progressDialog.setTitle(title);
			}
			if (!TextUtils.isEmpty(msg)){
				progressDialog.setMessage(msg);
			}
		}
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		if(progressDialog!=null){
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(Result result) {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
