/*
 * Gets a Communicator's outcome on the main thread: the list or a failure.
 */
package com.gartarix.zikr.servercomm;

import java.util.ArrayList;

public interface ParserListener<G> {
	void onParsingFailed();
	void onParsingComplete(ArrayList<G> result);
}
