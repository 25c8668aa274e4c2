/*
 * Holds the ranking search form. Five spinners (gender, category, series, league, date) are backed
 * by array resources or the service's date list, and two text fields take a name or registration
 * id and an association. The search button maps each spinner position to a service code through
 * position-indexed lookups in RankingSearchService. It then starts RankingSearchResultActivity
 * with those codes as intent extras. The options menu opens the about screen or finishes the
 * activity, as does the action bar's up arrow.
 */
package talvonex.squashbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import talvonex.squashbox.core.RankingSearchService;
import talvonex.squashbox.util.LogHelper;

public class RankingSearchActivity extends Activity {

	private static final String TAG = RankingSearchActivity.class.getName();

	/**
	 * These menu item ids count up from Menu.FIRST and are matched in onOptionsItemSelected.
	 */
	public static final int ABOUT_ID = Menu.FIRST;
	public static final int SETTINGS_ID = Menu.FIRST + 1;
	public static final int EXIT_ID = Menu.FIRST + 2;

	public static final int ABOUT_REQUEST_CODE = 1; // Identifies us
	// calling AboutActivity

	public static final int SETTINGS_REQUEST_CODE = 2;

	private ArrayAdapter<CharSequence> genderAdapter = null;

	private ArrayAdapter<CharSequence> categoryAdapter = null;

	private ArrayAdapter<CharSequence> leagueAdapter = null;

	private ArrayAdapter<String> dateAdapter = null;

	private ArrayAdapter<CharSequence> seriesAdapter = null;

	private Spinner gender = null;

	private Spinner category = null;

	private Spinner league = null;

	private Spinner series = null;

	private Spinner dates = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankingsearch);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
		}

		// Each spinner's item order must line up with the matching lookup in RankingSearchService,
		// since processRankingSearch uses the selected position as the index. For example,
		// category position i sends CATEGORYPOS[i].
		gender = (Spinner) findViewById(R.id.ranking_search_gender_id);
		genderAdapter = ArrayAdapter.createFromResource(this, R.array.gender_options, android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gender.setAdapter(genderAdapter);

		category = (Spinner) findViewById(R.id.ranking_search_category_id);
		categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_options, android.R.layout.simple_spinner_item);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(categoryAdapter);

		series = (Spinner) findViewById(R.id.ranking_search_series_id);
		seriesAdapter = ArrayAdapter.createFromResource(this, R.array.series_options, android.R.layout.simple_spinner_item);
		seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		series.setAdapter(seriesAdapter);

		league = (Spinner) findViewById(R.id.ranking_search_league_id);
		leagueAdapter = ArrayAdapter.createFromResource(this, R.array.league_options, android.R.layout.simple_spinner_item);
		leagueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		league.setAdapter(leagueAdapter);

		dates = (Spinner) findViewById(R.id.ranking_search_date_id);

		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.ranking_search_date_format));
		ArrayList<String> dList = new ArrayList<String>();
		// pos ends as the number of past dates minus one. This is the index of the latest past
		// date only when the past dates come first. For example, dates in January, March and
		// September with now in May give pos 1, which selects March. If no date is past, pos stays
		// -1.
		int pos = -1;
		Date currentDate = new Date();
		for (Date d : RankingSearchService.DATES.values()) {
			if (d.before(currentDate)) {
				pos++;
			}
			dList.add(sdf.format(d));
		}
		dateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dList);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dates.setAdapter(dateAdapter);
		dates.setSelection(pos);

		View searchButton = findViewById(R.id.ranking_search_button_id);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processRankingSearch();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, ABOUT_ID, Menu.NONE, R.string.menu_about).setIcon(R.drawable.about);
		menu.add(Menu.NONE, EXIT_ID, Menu.NONE, R.string.menu_exit).setIcon(R.drawable.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The about screen is started with ABOUT_REQUEST_CODE as its request code.
		case ABOUT_ID:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(this, AboutActivity.class);
			startActivityForResult(aboutIntent, ABOUT_REQUEST_CODE);
			break;
		case EXIT_ID:
			closeUI();
			break;
		case android.R.id.home:
			closeUI();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void processRankingSearch() {

		// An out-of-range position makes the lookups below throw inside the try. The catch logs
		// the error and shows its message instead of starting the search.
		int genderPos = gender.getSelectedItemPosition();
		int categoryPos = category.getSelectedItemPosition();
		int leaguePos = league.getSelectedItemPosition();
		int seriesPos = series.getSelectedItemPosition();
		int datesPos = dates.getSelectedItemPosition();

		EditText nameOrRegIDText = (EditText) findViewById(R.id.ranking_search_nameorregid_id);
		String nameOrRegID = nameOrRegIDText.getText().toString();

		EditText associationText = (EditText) findViewById(R.id.ranking_search_association_id);
		String association = associationText.getText().toString();

		try {
			Intent intent = new Intent();
			// Extra keys must match those the receiving screens read; HistorySearchResultActivity,
			// for instance, reads "gender" and "search". GENDERS is read with get, while the other
			// lookups are arrays.
			intent.putExtra("gender", RankingSearchService.GENDERS.get(genderPos));
			intent.putExtra("catage", RankingSearchService.CATEGORYPOS[categoryPos]);
			// The raw text goes through unchecked and may be empty.
			intent.putExtra("search", nameOrRegID);
			intent.putExtra("asso", association);
			intent.putExtra("clt", RankingSearchService.SERIESPOS[seriesPos]);
			intent.putExtra("dateId", RankingSearchService.DATESPOS[datesPos]);
			intent.putExtra("ligue", RankingSearchService.LEAGUEPOS[leaguePos]);
			// Page size, the same one the history lookup uses.
			intent.putExtra("rows", RankingSearchService.DEFAULT_ROWS_PER_PAGE);
			intent.setClass(this, RankingSearchResultActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage(), e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Finishes only this activity, whether reached from the exit item or the up arrow.
	 */
	public void closeUI() {
		finish();
	}

}
