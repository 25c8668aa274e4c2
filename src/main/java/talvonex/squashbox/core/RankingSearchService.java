/*
 * Queries a remote ranking endpoint for one page of squash players and turns the JSON reply into a
 * RankingSearchResultImpl holding SQPlayerImpl rows. loadRanking builds a POST request. Its URL
 * carries the date id, and its form body carries the paging, sort and filter fields.
 * executeHttpRequest sends it and buffers the status and body into a CachedHttpResponse. The body
 * is then parsed on status 200, or handleError raises on any other status. One HttpClient, created
 * in the constructor, is shared by every call on an instance, while the static tables map small
 * integer keys to gender codes and dates and list filter codes whose first entries serve as
 * defaults.
 */
package talvonex.squashbox.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import talvonex.squashbox.util.LogHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RankingSearchService {

	private static final String TAG = RankingSearchService.class.getName();

	/**
	 * The host is read once, at class load, from the ranking.host system property, so it must be
	 * set before this class is first used; every request URL and the Referer and Origin headers
	 * derive from it.
	 */
	public static final String JSON_HOST = System.getProperty("ranking.host", "https://www.squashnet.fr");
	public static final String JSON_REFERER = JSON_HOST + "/Src/";
	public static final String JSON_URI_SEARCH_PREFIX = "/Src/";
	public static final String JSON_URI_SEARCH = "index.php?ajax=1&bnAction=132361";
	
    public static final String ENCODING = "UTF-8";
    /**
     * Chunk size in bytes for both body readers; it bounds each read, not the total body length.
     */
    public static int BUFFERSIZE = 4096;

	public static final int GENDER_MALE = 6;
	public static final int GENDER_FEMALE = 7;
	/**
	 * Maps a list position to the code sent in the gender form field: key 0 gives 6 (GENDER_MALE)
	 * and key 1 gives 7 (GENDER_FEMALE).
	 */
	public static Map<Integer,Integer> GENDERS = new HashMap<Integer,Integer>();
	public static int[] GENDERPOS = new int[] {};
	static {
		GENDERPOS = new int[]{0,1};
		GENDERS.put(GENDERPOS[0], GENDER_MALE);
		GENDERS.put(GENDERPOS[1], GENDER_FEMALE);
	}
	
	
	public static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Keyed by the integers in DATESPOS and kept in ascending key order by the TreeMap. Each
	 * dd-MM-yyyy string is parsed with sdf, which its earlier declaration makes ready here. If one
	 * parse fails, the exception is only logged and the entries after it are not added.
	 */
	public static Map<Integer,Date> DATES = new TreeMap<Integer,Date>();
	public static int[] DATESPOS = new int[] {};
	static {
		DATESPOS = new int[]{45,46,47,48,49};
		try {
			DATES.put(DATESPOS[0], sdf.parse("02-01-2017"));
			DATES.put(DATESPOS[1], sdf.parse("02-05-2017"));
			DATES.put(DATESPOS[2], sdf.parse("05-09-2017"));
			DATES.put(DATESPOS[3], sdf.parse("03-01-2018"));
			DATES.put(DATESPOS[4], sdf.parse("02-05-2018"));
		}catch(ParseException pe) {LogHelper.e(TAG, pe.getMessage(), pe);}
	}
	
	/**
	 * Same scheme as DATES with a longer key list; its last five keys and dates repeat those of
	 * DATES.
	 */
	public static Map<Integer,Date> HISTORYDATES = new TreeMap<Integer,Date>();
	public static int[] HISTORYDATESPOS = new int[] {};
	static {
		HISTORYDATESPOS = new int[]{18,19,20,44,45,46,47,48,49};
		try {
			HISTORYDATES.put(HISTORYDATESPOS[0], sdf.parse("02-09-2015"));
			HISTORYDATES.put(HISTORYDATESPOS[1], sdf.parse("04-01-2016"));
			HISTORYDATES.put(HISTORYDATESPOS[2], sdf.parse("02-05-2016"));
			HISTORYDATES.put(HISTORYDATESPOS[3], sdf.parse("05-09-2016"));
			HISTORYDATES.put(HISTORYDATESPOS[4], sdf.parse("02-01-2017"));
			HISTORYDATES.put(HISTORYDATESPOS[5], sdf.parse("02-05-2017"));
			HISTORYDATES.put(HISTORYDATESPOS[6], sdf.parse("05-09-2017"));
			HISTORYDATES.put(HISTORYDATESPOS[7], sdf.parse("03-01-2018"));
			HISTORYDATES.put(HISTORYDATESPOS[8], sdf.parse("02-05-2018"));
		}catch(ParseException pe) {LogHelper.e(TAG, pe.getMessage(), pe);}
	}
	
	/**
	 * Entry 0 of CATEGORYPOS and LEAGUEPOS ("-1") is what loadRanking sends when the matching
	 * filter is null; SERIESPOS starts with an empty code.
	 */
	public static String[] CATEGORYPOS = new String[] {"-1", "VET", "SEN", "19", "17", "15", "13", "11", "9", "7", "19S", "17S", "15S", "13S", "11S", "09S", "07S"};
	public static String[] SERIESPOS = new String[] {"", "1I", "1N", "2A", "2B", "2C", "2D", "3A", "3B", "3C", "3D", "4A", "4B", "4C", "4D", "5A", "5B", "5C", "5D"};
	public static String[] LEAGUEPOS = new String[] {"-1", "01-AUV-RA", "02-BOUR-FC", "03-BRE", "04-CEN", "05-CO", "06-GRD-EST", "07-HT-FRA", "08-IDF", "09-NORM", "10-N-AQUI", "11-OCCT", "12-PDL", "13-PACA", "14-GUA", "15-GUY", "16-MAR", "17-NCAL", "18-REU"};	
	
	public static final int DEFAULT_ROWS_PER_PAGE = 25;
	/**
	 * Sent as the sidx field on every request, together with sord=asc.
	 */
	public static final int DEFAULT_SIDX = 4;
	
	/**
	 * Form field names of the POST body built in loadRanking; the DEFAULT_ values are sent
	 * unchanged on every call.
	 */
	public static final String UNDERSCORE_SEARCH = "_search";
	public static final String DEFAULT_UNDERSCORE_SEARCH = "false";
	public static final String ND_SEARCH = "nd";
	public static final String ROWS_SEARCH = "rows";
	public static final String DEFAULT_SORTING = "asc";
	public static final String PAGE_SEARCH = "page";
	public static final String SIDX_SEARCH = "sidx";
	public static final String SORT_SEARCH = "sord";
	public static final String GENDER_SEARCH = "gender";
	public static final String CATEGORY_SEARCH = "catage";
	public static final String SERIES_SEARCH = "clt";
	public static final String ASSIMILE_SEARCH = "assimile";
	public static final String DEFAULT_ASSIMILE = "2";
	public static final String NAMEREG_SEARCH = "search";
	public static final String ASSO_SEARCH = "asso";
	public static final String LEAGUE_SEARCH = "ligue";
	public static final String DATE_SEARCH = "dateId";
	
	
	/**
	 * Keys read from the JSON reply: records is read first, and page, total, nb, first and rows
	 * are read only when records is above zero.
	 */
	public static final String JSON_ERROR_KEY = "error";
	public static final String JSON_RECORDS_KEY = "records";
	public static final String JSON_PAGE_KEY ="page";
	public static final String JSON_TOTAL_KEY = "total";
	public static final String JSON_NB_KEY =  "nb";
	public static final String JSON_FIRST_KEY =  "first";
	public static final String JSON_ROWS_KEY = "rows";
	public static final String JSON_ID_KEY = "id";
	public static final String JSON_CELL_KEY = "cell";
	
	// httpClient
	private HttpClient client = null;

	/**
	 * Creates one client for the lifetime of this instance; executeHttpRequest is synchronized, so
	 * requests through this client run one at a time.
	 */
	public RankingSearchService() {
		client =  new DefaultHttpClient();
	}
	
	/**
	 * Fetches one page of the ranking and returns it with its paging data and players. On a
	 * non-200 status, a missing JSON key or an I/O failure, the request is aborted and the
	 * exception propagates, so a result is returned only after a 200 reply. With records equal to
	 * 0, the result carries that count and an empty player list.
	 */
	public RankingSearchResult loadRanking(int gender, String category, String nameOrRegId, String asso, String series, String league, int page, int recordsPerPage, int date) throws Exception {
		
		RankingSearchResultImpl rsr = new RankingSearchResultImpl();
		
		rsr.getQuery().put("gender", gender);
		
		// The date id and the fixed first* filters travel in the query string, while the real
		// filters go in the form body; for date 49 the path is
		// /Src/index.php?ajax=1&bnAction=132361&dateId=49&firstGender=6&..., and getHttpPost
		// prepends JSON_HOST.
		String suri = JSON_URI_SEARCH_PREFIX + JSON_URI_SEARCH + 
		"&dateId=" + date + 
		"&firstGender=6&firstCatage=-1&firstClt=&firstSearch=&firstAsso=&firstLigue=-1&firstAssimile=" + DEFAULT_ASSIMILE;
		
		HttpPost p = this.getHttpPost(suri);
		p.setHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
		p.setHeader("Accept","application/json, text/javascript, */*; q=0.01");
		p.setHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(UNDERSCORE_SEARCH, DEFAULT_UNDERSCORE_SEARCH));
		// A fresh millisecond timestamp, so the body differs on every call.
		nvps.add(new BasicNameValuePair(ND_SEARCH, String.valueOf(System.currentTimeMillis())));
		// Example: page=2 and recordsPerPage=25 send rows=25 and page=2; the server's own page,
		// total and nb values are read back from the reply rather than copied from these
		// arguments.
		nvps.add(new BasicNameValuePair(ROWS_SEARCH, String.valueOf(recordsPerPage)));
		nvps.add(new BasicNameValuePair(PAGE_SEARCH,String.valueOf(page)));
		nvps.add(new BasicNameValuePair(SIDX_SEARCH, String.valueOf(DEFAULT_SIDX)));
		nvps.add(new BasicNameValuePair(SORT_SEARCH, DEFAULT_SORTING));
		nvps.add(new BasicNameValuePair(GENDER_SEARCH, String.valueOf(gender)));
		nvps.add(new BasicNameValuePair(ASSIMILE_SEARCH, DEFAULT_ASSIMILE));
		if(null != nameOrRegId) {
			nvps.add(new BasicNameValuePair(NAMEREG_SEARCH, nameOrRegId));
		}else {
			nvps.add(new BasicNameValuePair(NAMEREG_SEARCH, nameOrRegId));
		}
		// Null filters are replaced by defaults: asso and series by an empty string, league and
		// category by "-1".
		if(null != asso) {
			nvps.add(new BasicNameValuePair(ASSO_SEARCH, asso));
		}else {
			nvps.add(new BasicNameValuePair(ASSO_SEARCH, ""));
		}
		if(null != series) {
			nvps.add(new BasicNameValuePair(SERIES_SEARCH, series));
		}else {
			nvps.add(new BasicNameValuePair(SERIES_SEARCH, ""));
		}
		if(null != league) {
			nvps.add(new BasicNameValuePair(LEAGUE_SEARCH, league));
		}else {
			nvps.add(new BasicNameValuePair(LEAGUE_SEARCH, LEAGUEPOS[0]));
		}
		if(null != category) {
			nvps.add(new BasicNameValuePair(CATEGORY_SEARCH, category));
		}else {
			nvps.add(new BasicNameValuePair(CATEGORY_SEARCH, CATEGORYPOS[0]));
		}
		// execute request 
		try {
			// The entity is built inside the try, so an encoding failure also aborts the request
			// and is rethrown.
			p.setEntity(new UrlEncodedFormEntity(nvps, ENCODING));
			CachedHttpResponse chr = this.executeHttpRequest(p);
			int sc = chr.getStatus();
			String rb = chr.getStream();
			LogHelper.d(TAG, rb);
			if(sc == 200) {
				JSONObject json = new JSONObject(rb);
				ArrayList<SQPlayer> plist = rsr.getSquashPlayers();
				// getLong throws if records is absent or not numeric, and that exception lands in
				// the catch below.
				long records = json.getLong(JSON_RECORDS_KEY);
				rsr.setTotalRecords(records);
				LogHelper.d(TAG, "Records: " + records);
				if(records > 0L) {
					rsr.setPage(json.getInt(JSON_PAGE_KEY));
					rsr.setTotalPages(json.getInt(JSON_TOTAL_KEY));
					rsr.setRecordsPerPage(json.getInt(JSON_NB_KEY));
					rsr.setFirstRecordId(json.getInt(JSON_FIRST_KEY));
					LogHelper.d(TAG, "Page: " + rsr.getPage() + "/" + rsr.getTotalPages() + 
							" First:" + rsr.getFirstRecordId() +
							" RPP: " + rsr.getRecordsPerPage());
					Object rows = json.get(JSON_ROWS_KEY);
					// If rows is not an array, the player list stays empty while the paging fields
					// are still set.
					if(rows instanceof JSONArray) {
						JSONArray ja = (JSONArray)rows;
						LogHelper.d(TAG, "Rows: " + ja.length());
						for(int l=0; l<ja.length(); l++) {
							SQPlayerImpl impl = new SQPlayerImpl();
							// Each row must be an object with a numeric id and a cell array, or a
							// ClassCastException or JSONException aborts the whole page.
							JSONObject object = (JSONObject)ja.get(l);
							long id =  object.getLong(JSON_ID_KEY);
							impl.setInternalId(id);
							JSONArray cells = (JSONArray)object.get(JSON_CELL_KEY);
							// idx 1: ranking
							if(!cells.isNull(1)) {		
								String ranking = cells.getString(1);
								impl.setRanking(ranking);
							}
							// idx 2: rank
							if(!cells.isNull(2)) {
								long rank = cells.getLong(2);
								impl.setRank(rank);
							}
							// idx 3: rankm
							if(!cells.isNull(3)) {
								long rankm = cells.getLong(3);
								impl.setRankM(rankm);
							}
							// idx 4: points
							if(!cells.isNull(4)) {
								double points = cells.getDouble(4);
								impl.setPoints(points);
							}
							// idx 5: lastname
							if(!cells.isNull(5)) {
							    String ln = cells.getString(5);
							    impl.setLastname(ln);
							}
							// registration id, read from idx 7
							if(!cells.isNull(7)) {	
 							    String regId = cells.getString(7);
							    impl.setRegistrationId(regId);
							}
							// league, read from idx 8
							if(!cells.isNull(8)) {
							    String lea = cells.getString(8);
							    impl.setLeague(lea);
							}
							// association id, read from idx 9
							if(!cells.isNull(9)) {
							    String assoId = cells.getString(9);
							    impl.setAssociationId(assoId);
							}
							// category, read from idx 10
							if(!cells.isNull(10)) {
							    String cat = cells.getString(10);
							    impl.setCategory(cat);
							}
							plist.add(impl);
						}
					}
				}
			}else {
				// handleError always throws; the catch just below logs that exception, aborts the
				// request and rethrows it.
				this.handleError(rb, chr.getStatusLine());
			}
		}catch(Exception e) {
			LogHelper.e(TAG, e.getMessage(), e);
			if(p != null) p.abort();
			throw e;
		}
		// return result ranking
		return rsr;
	}
	
	/**
	 * Sends the request and buffers the status code, status line and body into a
	 * CachedHttpResponse, so callers work on a completed reply. Being synchronized, it serializes
	 * use of the shared client across threads.
	 */
	protected synchronized CachedHttpResponse executeHttpRequest(HttpRequestBase request) throws Exception {
	    HttpResponse resp = null;
	    HttpEntity entity = null;
	    String url = request.getURI().toString();
	    LogHelper.d(TAG,"[" + Thread.currentThread().getName() + "] Request: " + url);
		// Execute request
	    resp = client.execute(request);
		// Response code
		final int statusCode = resp.getStatusLine().getStatusCode();
		// Response status line
		final String statusLine = resp.getStatusLine().toString();
	    // Response body
		entity = resp.getEntity();
	    // The body is read to its end here, so the caller never holds an open response stream;
	    // body is null if the entity is missing or reading fails.
	    String body = this.getResponseBodyAsString(entity, ENCODING);
	    return new CachedHttpResponse(statusCode, statusLine, body);
	}
	
	/**
	 * Always throws an Exception whose message is the status line, for example "HTTP/1.1 500
	 * Internal Server Error", after logging it.
	 */
	protected void handleError(String stream, String status) throws Exception {
		LogHelper.d(TAG, status);
		throw new Exception(status);
	}

	/**
	 * Reads the whole entity into memory and decodes it with the given charset, falling back to
	 * US-ASCII when encoding is null. It returns null for a null entity, a null content stream or
	 * any read or decode failure; failures are logged rather than thrown. The stream is closed
	 * whenever it was opened.
	 */
	protected String getResponseBodyAsString(HttpEntity entity, String encoding) {

		String responseBody = null;
		if (entity != null) {
			InputStream is = null;
			try {
				if (encoding == null) {
					encoding = "US-ASCII";
				}
				is = entity.getContent();
				if (is != null) {
					byte[] buffer = new byte[BUFFERSIZE];
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					// Writes only the i bytes read each time, so a short final read does not
					// append stale bytes left in the buffer.
					for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
						bas.write(buffer, 0, i);
					}
					responseBody = new String(bas.toByteArray(), encoding);
				}

			} catch (Exception e) {
				LogHelper.e(TAG, e.getMessage(), e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioe) {
						LogHelper.e(TAG, ioe.getMessage(), ioe);
					}
				}
			}
		}
		return responseBody;
	}

	/**
	 * Same read loop as getResponseBodyAsString, but returns the raw bytes without decoding; it
	 * returns null for a null entity, a null stream or a logged failure.
	 */
	protected byte[] getResponseBodyAsByteArray(HttpEntity entity) {
		byte[] responseStream = null;
		if (entity != null) {
			InputStream is = null;
			try {
				is = entity.getContent();
				if (is != null) {
					byte[] buffer = new byte[BUFFERSIZE];
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
						bas.write(buffer, 0, i);
					}
					responseStream = bas.toByteArray();
				}
			} catch (Exception e) {
				LogHelper.e(TAG, e.getMessage(), e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioe) {
						LogHelper.e(TAG, ioe.getMessage(), ioe);
					}
				}
			}
		}
		return responseStream;
	}

	/**
	 * Discards whatever body remains in the entity; an IOException is logged, not thrown, and a
	 * null entity is ignored.
	 */
	protected void dropContent(HttpEntity entity) {
		if (entity != null) {
			try {
				// Consume the content to release the underlying resources
				entity.consumeContent();
			} catch (IOException ioe) {
				LogHelper.e(TAG, ioe.getMessage(), ioe);
			}
		}
	}

	/**
	 * HTTP POST.
	 */
	private HttpPost getHttpPost(final String uri) {
		// Every request carries the XMLHttpRequest marker plus Referer and Origin headers built
		// from JSON_HOST; uri is appended directly, so it must start with a slash.
		HttpPost httpPost = new HttpPost(JSON_HOST + uri);
		httpPost.setHeader("X-Requested-With","XMLHttpRequest");
		httpPost.setHeader("Referer", JSON_REFERER);
		httpPost.setHeader("Origin", JSON_HOST);
		return httpPost;
	}
	
	/**
	 * HTTP GET.
	 */
	private HttpGet getHttpGet(final String uri) {
		// Same headers as getHttpPost, for GET requests.
		HttpGet httpGet = new HttpGet(JSON_HOST + uri);
		httpGet.setHeader("X-Requested-With","XMLHttpRequest");
		httpGet.setHeader("Referer", JSON_REFERER);
		httpGet.setHeader("Origin", JSON_HOST);
		return httpGet;
	}
	
}
