/*
 * Base for Parse implementations that read JSON from a URL. ParseReader opens the connection and
 * sends form as a UTF-8 POST body when it is set. It then wraps the response stream in a
 * JsonReader for the subclass to read. checkStausResponse scans an object for the server's status,
 * and checkConnectivity reports whether an active network exists.
 */
package com.gartarix.zikr.servercomm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class ReadStream<G> implements Parse<G> {
	Context context;
	String url;
	String form;

	public ReadStream(String url,Context context) {
		this.context=context;
		this.url=url;
	}

	/** form holds url-encoded fields sent as a POST body, so a password stays out of the URL. */
	public ReadStream(String url,String form,Context context) {
		this(url,context);
		this.form=form;
	}

	/**
	 * Connection or HTTP failures surface as IOException from getInputStream. The returned reader
	 * is not closed here.
	 */
	public JsonReader ParseReader() throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (form != null) {
			// With output on, an HTTP connection sends a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();
		}
		InputStream is = connection.getInputStream();

		System.out.println(url);
		return new JsonReader(new InputStreamReader(is, "UTF-8"));
	}

	protected boolean checkConnectivity(){
		boolean networkUp=false;
		// getActiveNetworkInfo returns null when there is no default network, which leaves
		// networkUp false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork!=null)
			if(	activeNetwork.isConnectedOrConnecting()) networkUp=true;
		return networkUp;
	}

	/** true only if a "Response" tag follows a "Status" of 1 */
	protected boolean checkStausResponse(JsonReader reader) throws IOException {
		boolean ret=true;
		int status=0;

		// Names are read in order, so Status must come before Response. For example,
		// {"Status":1,"Response":{...}} returns true with the reader at the Response value, while
		// {"Response":{...},"Status":1} skips Response and returns false.
		while (reader.hasNext()) {
			String tag = reader.nextName();
			if (tag.equals("Status")){
				status=reader.nextInt();
				continue;
			}
			if (tag.equals("Response")&& status==1){
				return ret;
			}
			reader.skipValue();	
		}
		ret=false;
		return ret;
	}
	private void SysLog(String string){
	}

}
