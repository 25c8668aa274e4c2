/*
 * Holds one page of a ranking search. The four int counters and the long total start at zero until
 * a setter runs. The player list and the query map have no setters and are returned as the same
 * live objects, so callers fill them in place.
 */
package talvonex.squashbox.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mutable bean filled by RankingSearchService.loadRanking. The player list and the query map are
 * never null.
 */
public class RankingSearchResultImpl implements RankingSearchResult {

	private int firstRecordId = 0;
	private int recordsPerPage = 0;
	private int page = 0;
	private long totalRecords = 0;
	private int totalPages = 0;
	/**
	 * This is the only player list this result holds; whatever a caller adds through
	 * getSquashPlayers lands here directly.
	 */
	private ArrayList<SQPlayer> squashPlayers = new ArrayList<SQPlayer>();
	/**
	 * Keys are strings and values are untyped, so a reader must cast each value back to the type
	 * that was stored.
	 */
	private HashMap<String, Object> query = new HashMap<String, Object>();

	@Override
	public int getFirstRecordId() {
		return firstRecordId;
	}

	public void setFirstRecordId(int firstRecordId) {
		this.firstRecordId = firstRecordId;
	}

	@Override
	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

	@Override
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public long getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(long totalRecords) {
		this.totalRecords = totalRecords;
	}

	@Override
	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	@Override
	public ArrayList<SQPlayer> getSquashPlayers() {
		return squashPlayers;
	}

	@Override
	public HashMap<String, Object> getQuery() {
		return query;
	}

}
