// Stand-in for the Facebook Android SDK 3.x com.facebook.model.GraphObject: a Graph API answer.
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's interface also has asMap, getProperty and cast.
 */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
