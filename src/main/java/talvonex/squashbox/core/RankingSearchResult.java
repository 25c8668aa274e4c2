/*
 * Describes one page of ranking results: paging figures, the players on that page, and the query
 * parameters that produced them.
 */
package talvonex.squashbox.core;

import java.util.ArrayList;
import java.util.HashMap;

public interface RankingSearchResult {

    public int getFirstRecordId();

    public int getRecordsPerPage();

    public int getPage();

    public long getTotalRecords();
    
    public int getTotalPages();

    public ArrayList<SQPlayer> getSquashPlayers();

    public HashMap<String, Object> getQuery();

}
