// Stand-in for the Facebook Android SDK 3.x com.facebook.Request. The Graph API can't be reached
// here: a request of an open Session is answered from the signed-in test user (see
// Session.setTestUser): "me" gives the user, "me/friends" the friend ids as {"data":[{"id":..}]},
// and a photo upload to "me/photos" gives the new photo's id. Anything else answers an error.
// executeAsync hands the Response to the callback on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Request {

	private static final AtomicLong photoIds = new AtomicLong(1000);

	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private final Callback callback;
	private GraphUserCallback userCallback;
	private Bundle parameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.method = method != null ? method : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, "me/photos", null, HttpMethod.POST, callback);
		request.parameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/**
	 * Returns nothing, where the SDK's executeAsync returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				if (userCallback != null)
					userCallback.onCompleted(response.getError() == null ? response.getGraphUser() : null,
							response);
				else if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	private Response execute() {
		Map<String, Object> user = Session.getTestUser();
		if (session == null || !session.isOpened() || user == null)
			return new Response(null, "An open session is required");
		try {
			if (method == HttpMethod.GET && graphPath.equals("me"))
				return new Response(new JSONObject(user), null);
			if (method == HttpMethod.GET && graphPath.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (String id : Session.getTestFriendIds())
					data.put(new JSONObject().put("id", id));
				return new Response(new JSONObject().put("data", data), null);
			}
			if (method == HttpMethod.POST && graphPath.equals("me/photos")) {
				if (!(parameters.getParcelable("picture") instanceof Bitmap))
					return new Response(null, "No picture to upload");
				return new Response(new JSONObject().put("id", String.valueOf(photoIds.incrementAndGet())), null);
			}
		} catch (JSONException e) {
			return new Response(null, e.getMessage());
		}
		return new Response(null, "Unknown path " + method + " " + graphPath);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
