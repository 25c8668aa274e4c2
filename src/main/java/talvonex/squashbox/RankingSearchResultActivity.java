/*
 * Shows one page of ranking search results. loadRankingSearchUI shows a cancellable spinner, runs
 * processRankingSearch on a background thread with the filters from the launching Intent, and
 * posts the result back to the main thread. There, updateRankingResults sets the paging label,
 * enables or disables the previous and next buttons, and installs a PlayerAdapter on the list.
 * currentPage and totalPages are shared by the page button handlers and the search; currentPage is
 * the page used when the Intent carries no page extra. Tapping a player's name opens
 * HistorySearchResultActivity for that registration ID.
 */
package talvonex.squashbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;

import talvonex.squashbox.core.RankingSearchResult;
import talvonex.squashbox.core.RankingSearchService;
import talvonex.squashbox.core.SQPlayer;
import talvonex.squashbox.util.LogHelper;

public class RankingSearchResultActivity extends Activity {
	private static final String TAG = RankingSearchResultActivity.class.getName();
	
	private ListView resultList = null;
	private PlayerAdapter playerAdapter = null;
	
	/**
	 * Page numbers are 1-based. totalPages stays 0 until the first result arrives, so the next
	 * button does nothing before then.
	 */
	private int currentPage = 1;
	private int totalPages = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rankingsearchresult);
        
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        
        //Button button for a new Search
        View searchButton = findViewById(R.id.ranking_search_result_button_id);
        searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RankingSearchResultActivity.this.finish();
			}
        });
        searchButton.setVisibility(View.GONE);	//we should leave this activity if we want to start a new search
        
        //Button for the next page
        View nextButton = findViewById(R.id.ranking_search_result_next_button_id);
        nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//do only when available
				if (currentPage < totalPages) {
					currentPage++;
					loadRankingSearchUI();	//reload all with the same mechanism
				}
			}
        });
        
        //Button for the previous page
        View previousButton = findViewById(R.id.ranking_search_result_previous_button_id);
        previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//do only when available
				if (currentPage > 1) {
					currentPage--;
					loadRankingSearchUI();	//reload all with the same mechanism
				}
			}
        });

        //get the list reference once
        resultList = (ListView) findViewById(R.id.ranking_search_result_list);
        // This runs after resultList is assigned, because both updateRankingResults and the error
        // toast in processRankingSearch use it.
        loadRankingSearchUI();
    }
    
    /**
     * The action bar up arrow finishes this activity. Other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false;
    	
    	switch (item.getItemId()) {
	    	case android.R.id.home:{
	    		finish();
	    		ret = true;
	    		break;
	    	}
			default: ret = super.onOptionsItemSelected(item);
    	}

    	return ret;
    }
    
    /**
     * The search runs on a separate thread so the UI thread is not blocked. The Handler is created
     * on the calling thread, so the posted Runnable updates the views and dismisses the dialog
     * there. The result is null after a failure, and updateRankingResults then ignores it.
     */
    protected void loadRankingSearchUI() {
    	final ProgressDialog dialog = displayLoading(getString(R.string.ranking_search_wait_title), getString(R.string.ranking_search_wait_label));
        final Handler messageHandler = new Handler();
    	new Thread() {
    		public void run() {
    	        final RankingSearchResult results = processRankingSearch();
            	messageHandler.post(new Runnable (){
    				public void run() {
    					updateRankingResults(results);
                        dialog.dismiss();
    				}	
    	    	});
    		}
    	}.start();
    }
    
    /**
     * loads the result
     */
    private void updateRankingResults(RankingSearchResult results){
    	// A null result from a failed search leaves the current list, label and buttons as they
    	// were.
    	if (results != null) {
	        //update the paging
	        long itemFrom = results.getFirstRecordId();
	        // Previous is enabled only when the first record shown is beyond record 1.
	        View previousButton = findViewById(R.id.ranking_search_result_previous_button_id);
	        //first record must be greater than 1
	        if (itemFrom <= 1) 
	        	previousButton.setEnabled(false);
	        else
	        	previousButton.setEnabled(true);
	        // itemTo is the last record number on this page, capped at the total. For example,
	        // page 3 with 20 per page and 45 records gives 60, which is capped to 45.
	        long itemTo = results.getPage() * results.getRecordsPerPage();
	        if (itemTo > results.getTotalRecords())
	        	itemTo = results.getTotalRecords();
	        // Next is disabled once page times page size reaches the total. With the numbers
	        // above, 45 <= 60, so page 3 is the last page.
	        View nextButton = findViewById(R.id.ranking_search_result_next_button_id);
	        //last element is the number of records so only disable it if there is already all shown
	        if (results.getTotalRecords() <= results.getPage() * results.getRecordsPerPage())
	        	nextButton.setEnabled(false);
	        else
	        	nextButton.setEnabled(true);
	        
	        // This is stored for the next button handler, which steps forward only while
	        // currentPage is below this value.
	        totalPages = results.getTotalPages();
	        
	        TextView titleTextView = (TextView) findViewById(R.id.ranking_search_result_paging_id);
	        // With zero records the empty text is shown and both buttons are disabled, overriding
	        // the choices made above.
	        if (results.getTotalRecords() > 0) 
	        	titleTextView.setText(MessageFormat.format(getString(R.string.ranking_search_result_paging), String.valueOf(itemFrom), String.valueOf(itemTo), String.valueOf(results.getTotalRecords())));
	        else {
	        	titleTextView.setText(getString(R.string.ranking_search_result_paging_empty));
	        	previousButton.setEnabled(false);
	        	nextButton.setEnabled(false);
	        }

	    	//wrap the list from results and fill the list
        	playerAdapter = new PlayerAdapter(this, R.layout.playerinfo, results);
        	// A fresh adapter is built for each loaded page rather than refilling the old one.
        	resultList.setAdapter(playerAdapter);
        	
    	}
    }
    
    /**
     * This runs on the worker thread. It reads the search filters from the Intent and calls
     * RankingSearchService.loadRanking. On any exception it logs the error, shows the message as a
     * toast and returns null.
     */
    private RankingSearchResult processRankingSearch() {
    	
    	RankingSearchResult result = null;
    	
    	//get all Parameters from the Intent
    	Intent intent = getIntent();
    	//gender m,f or both
    	int gender = intent.getIntExtra("gender", RankingSearchService.GENDER_MALE);
    	//category and age as string
    	String category = intent.getStringExtra("catage");
    	//search string for last name or first name, registrationId
    	String nameOrRegID = intent.getStringExtra("search");
    	//association
    	String association = intent.getStringExtra("asso");
    	//series
    	String series = intent.getStringExtra("clt");
    	//league
    	String league = intent.getStringExtra("ligue");
    	//date id, 0 by default
    	int date = intent.getIntExtra("dateId", 0);
    	
    	//new navigation
		int page = intent.getIntExtra("page", -1);
		// Without a rows extra, the service's default page size is used.
		int rows = intent.getIntExtra("rows", RankingSearchService.DEFAULT_ROWS_PER_PAGE);
		
		// An absent page extra (-1) means currentPage is used, which is what lets the next and
		// previous buttons change the page. Any other value below 1 is raised to 1.
		if (page == -1) {
			page = this.currentPage;
		}
		//limit the page min to 1
		if (page < 1)
			page = 1;
	
    	RankingSearchService searchService = new RankingSearchService();
    	try {
        	//execute
        	result = searchService.loadRanking(gender, category, nameOrRegID, association, series, league, page, rows, date);
    	} catch (final Exception e) {
    		// The toast cannot be shown from this worker thread, so it is posted to the list
    		// view's UI thread below.
    		LogHelper.e(TAG, e.getMessage(), e);
    		//use main thread to create a toast
    		resultList.post(new Runnable() {
				public void run() {
		    		Toast.makeText(RankingSearchResultActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();				}
			});
    	}
    	// This is null when loadRanking threw.
    	return result;
    }
    
    /**
     * This shows a spinner dialog whose cancel button only dismisses the dialog. The background
     * search keeps running, and its posted Runnable still calls dismiss when it finishes.
     */
    protected ProgressDialog displayLoading(String title, String message){
    	final ProgressDialog waitDialog = createProgressDialog(title, ProgressDialog.STYLE_SPINNER, message);
    	waitDialog.setButton(getString(R.string.ranking_search_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	waitDialog.dismiss();	
            }
    	});
    	waitDialog.show();
	    return waitDialog;
    }    

    
    /**
     * A null message leaves the dialog without a message line.
     */
    private ProgressDialog createProgressDialog(String title, int style, String message){
    	ProgressDialog p = new ProgressDialog(this);
    	p.setTitle(title);
    	if (message != null)
    		p.setMessage(message);
    	p.setProgressStyle(style);
    	return p;    	
    }


  /**
   * This adapter binds each SQPlayer to a playerinfo row and makes the name clickable to open that
   * player's history.
   */
  private class PlayerAdapter extends ArrayAdapter<SQPlayer> {

	/**
	 * Rows alternate between these two backgrounds, chosen by position modulo the array length.
	 */
	private int[] drawableRes = new int[]{R.drawable.even, R.drawable.odd};
      private RankingSearchResult result = null;

      public PlayerAdapter(Context context, int textViewResourceId, RankingSearchResult result) {
          // The superclass gets the same player list so its item count matches the rows drawn. The
          // result is kept for the player list and for getQuery in the click handler.
          super(context, textViewResourceId, result.getSquashPlayers());
          this.result = result;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          View v = convertView;

          // A recycled row is reused when one is supplied. Otherwise a new row is inflated from
          // playerinfo.
          if (v == null) {
              LayoutInflater vi = (LayoutInflater) RankingSearchResultActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              v = vi.inflate(R.layout.playerinfo, null);
          }

          // The player is read from the stored result's list, the same list handed to the
          // superclass.
          final SQPlayer player = result.getSquashPlayers().get(position);

          if (player != null) {
              TextView name = (TextView) v.findViewById(R.id.player_name_id);
              // The first name is appended after a space only when it is non-null. Otherwise the
              // last name is shown alone.
              String playerName = player.getLastname();
              if (player.getFirstname() != null)
            	  playerName = playerName + " " + player.getFirstname();
              name.setText(playerName);
              
              // A new listener is set on every bind so that a recycled row opens the history of
              // the player now shown.
              name.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					String regId = player.getRegistrationId();
					            	        	
		        	// Only registration IDs longer than 4 characters open the history screen. The
		        	// gender comes from the original query and falls back to GENDER_MALE, the same default
		        	// used when reading the intent.
		        	if (regId != null && regId.length() > 4){
			        	int gender = RankingSearchService.GENDER_MALE;
			        	//here we have to get the gender together
			        	Integer queryGender = (Integer) result.getQuery().get("gender");
			        	// The gender in the query map is cast to Integer, so a non-Integer value
			        	// would throw ClassCastException here.
			        	if (queryGender != null) {
			        		gender = queryGender;
			        	}
						// A failure to start the history screen is logged and shown as a toast
						// instead of crashing.
						try {
							Intent intent = new Intent();
							intent.putExtra("gender", gender);
							intent.putExtra("search", regId);
							intent.setClass(RankingSearchResultActivity.this, HistorySearchResultActivity.class);
							startActivity(intent);
						}
						catch(Exception e) {
							LogHelper.e(TAG, e.getMessage(), e);
							Toast.makeText(RankingSearchResultActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						} 							
		        	}
				}
			});

              TextView rank = (TextView) v.findViewById(R.id.player_rank_id);
              // The numeric rank is converted to text explicitly, because setText with an int
              // would be read as a resource ID.
              rank.setText(String.valueOf(player.getRank()));
              
              TextView ranking = (TextView) v.findViewById(R.id.player_ranking_id);
              ranking.setText(player.getRanking());

              TextView associationTextView = (TextView) v.findViewById(R.id.player_association_id);
              associationTextView.setText(player.getAssociationId());

              TextView registrationTextView = (TextView) v.findViewById(R.id.player_registrationid_id);
              registrationTextView.setText(player.getRegistrationId());

              TextView points = (TextView) v.findViewById(R.id.player_points_id);
              points.setText(String.valueOf(player.getPoints()));

              TextView league = (TextView) v.findViewById(R.id.player_league_id);
              league.setText(player.getLeague());

              TextView cat = (TextView) v.findViewById(R.id.player_category_id);
              cat.setText(player.getCategory());

              // For example, position 0 gets the even drawable and position 1 gets the odd one.
              int colorPos = position % drawableRes.length;
              v.setBackgroundResource(drawableRes[colorPos]);

          }

          return v;
      }
  
	}}
