/*
 * Holds SQPlayer entries keyed by integer in ascending order; getHistory creates the map lazily on
 * first access.
 */
package talvonex.squashbox.core;

import java.util.TreeMap;

public class PlayerHistorySearchResult{

	public TreeMap<Integer, SQPlayer> history = null;
	
	public TreeMap<Integer, SQPlayer> getHistory() {
		if (this.history == null) {
			this.history = new TreeMap<Integer, SQPlayer>();
		}
		return history;
	}
}
