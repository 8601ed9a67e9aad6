/*
 * Produces the parsed list; Communicator calls Reader on a background thread.
 */
package com.gartarix.zikr.servercomm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public interface Parse<G> {
	ArrayList<G> Reader() throws MalformedURLException, IOException;
}
