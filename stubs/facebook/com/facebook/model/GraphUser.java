// Stand-in for the Facebook Android SDK 3.x com.facebook.model.GraphUser: the "me" answer.
package com.facebook.model;

import java.util.Map;

/**
 * Lacks the SDK's getters such as getId and getName.
 */
public interface GraphUser extends GraphObject {
	Map<String, Object> asMap();
}
