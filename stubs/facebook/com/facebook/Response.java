// Stand-in for the Facebook Android SDK 3.x com.facebook.Response: the answer a Request hands to
// its callback, either a graph object or an error message.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {

	private final JsonGraphObject graphObject;
	private final String error;

	Response(JSONObject json, String error) {
		this.graphObject = json != null ? new JsonGraphObject(json) : null;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	/** The error message, or null when the request succeeded. */
	public String getError() {
		// The SDK's getError returns a FacebookRequestError, not a String.
		return error;
	}

	GraphUser getGraphUser() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? "error: " + error : graphObject.json) + "}";
	}

	private static class JsonGraphObject implements GraphUser {
		private final JSONObject json;

		JsonGraphObject(JSONObject json) {
			this.json = json;
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public Map<String, Object> asMap() {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.opt(key));
			}
			return map;
		}
	}
}
