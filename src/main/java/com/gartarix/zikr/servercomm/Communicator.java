/*
 * Runs a Parse's Reader on a background AsyncTask and hands the result to a ParserListener on the
 * main thread. When showProgress is true, it posts sticky MainProgressShowAsyncLoader events on
 * EventBus at start, on success and on error, so a subscriber can show or hide a progress dialog
 * of the chosen type. A null result, whether returned by Reader or left by a caught exception,
 * goes to onParsingFailed. Any other list, even an empty one, goes to onParsingComplete.
 */
package com.gartarix.zikr.servercomm;

import android.os.AsyncTask;
import android.os.Build;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Communicator<G>{

	ParserListener<G> listener;
	Parse<G> parse;
	private int progress_dialog_type;
	public boolean showProgress=true;//show progress dialog while parsing
	/**
	 * Codes carried in MainProgressShowAsyncLoader.responseType.
	 */
	public static class Response{
		public static final int RESPONSE_START=1;
		public static final int RESPONSE_SUCCESS=2;
		public static final int RESPONSE_ERROR=3;	
	}
	public static final int PROGRESS_DIALOG_TYPE_BOX=1;
	public static final int PROGRESS_DIALOG_TYPE_ONLY_SPINNER=2;

	/**
	 * Event posted sticky on the default EventBus, so a subscriber that registers later still gets
	 * the latest one of this class.
	 */
	public static class MainProgressShowAsyncLoader{
		public int progress_dialog_type=PROGRESS_DIALOG_TYPE_BOX;
		public int responseType;
		public MainProgressShowAsyncLoader(int responseType,int progressDialogType) {
			this.responseType=responseType;
			progress_dialog_type=progressDialogType;
		}
	}
	
	private void SysLog(String string){
	}

	public Communicator(ParserListener<G> listener, boolean showProgress) {
		this.showProgress=showProgress;
		this.listener=listener;
	}
	public Communicator(ParserListener<G> listener, boolean showProgress,int progress_dialog_type) {
		this.showProgress=showProgress;
		this.listener=listener;
		this.progress_dialog_type=progress_dialog_type;
	}
	/**
	 * This constructor leaves showProgress true and picks the box dialog. In the two-argument
	 * constructor showProgress comes from its argument and progress_dialog_type stays 0.
	 */
	public Communicator(ParserListener<G> listener) {
		this.listener=listener;
		progress_dialog_type=PROGRESS_DIALOG_TYPE_BOX;
	}
	
	public void parse(Parse<G> parse){
		this.parse=parse;
		// On API 11 and below, execute() is used. Above that, executeOnExecutor with the thread
		// pool lets several parses run in parallel instead of one after another.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1){
			new AsyncParse().execute();
		}else{
			new AsyncParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	class AsyncParse extends AsyncTask<String,Void,ArrayList<G>>{
		// Each task keeps the Parse it was started for, so a later parse() call does not replace it.
		private final Parse<G> parse=Communicator.this.parse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgress){
				EventBus.getDefault().postSticky(new MainProgressShowAsyncLoader(Response.RESPONSE_START,progress_dialog_type));
			}
				
		}
		@Override
		protected ArrayList<G> doInBackground(String... param) {
			// Stays null when Reader throws, which onPostExecute treats as a failure.
			ArrayList<G> result=null;
			try {
				result= parse.Reader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(ArrayList<G> result) {
			super.onPostExecute(result);
			if (result==null){
				onResponseParsingFailed();
			}
			else{
				if (showProgress)
					EventBus.getDefault().postSticky(new MainProgressShowAsyncLoader(Response.RESPONSE_SUCCESS,progress_dialog_type));
				
				listener.onParsingComplete(result);
			}
		}
	}
	
	/**
	 * The error event is posted before the listener is told, so the dialog state changes first.
	 */
	private void onResponseParsingFailed() {
		if(showProgress)
				EventBus.getDefault().postSticky(new MainProgressShowAsyncLoader(Response.RESPONSE_ERROR,progress_dialog_type));
		listener.onParsingFailed();
	}
}
