/*
 * Robolectric tests of the ranking search form. They check the spinner sizes and the intent that a
 * search click starts. They also open the About screen from the options menu, close it with Up,
 * and close the form with the exit item.
 */
package talvonex.squashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RankingSearchActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own form, taken through its
	 * whole start-up by setup().
	 */
	private final RankingSearchActivity activity = Robolectric.buildActivity(RankingSearchActivity.class).setup().get();

	/**
	 * Fills an empty menu through the activity's own onCreateOptionsMenu, so the tests find items
	 * by the ids the activity itself adds.
	 */
	private RoboMenu optionsMenu() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void searchStartsResultsWithTheChosenValues() {
		Spinner gender = activity.findViewById(R.id.ranking_search_gender_id);
		Spinner category = activity.findViewById(R.id.ranking_search_category_id);
		Spinner dates = activity.findViewById(R.id.ranking_search_date_id);
		assertEquals(2, gender.getCount());
		assertEquals(17, category.getCount());
		assertEquals(19, ((Spinner) activity.findViewById(R.id.ranking_search_series_id)).getCount());
		assertEquals(19, ((Spinner) activity.findViewById(R.id.ranking_search_league_id)).getCount());
		assertEquals(5, dates.getCount());
		assertEquals(4, dates.getSelectedItemPosition());

		// Gender position 1 and category position 2 must come out as the extras 7 and "SEN". The
		// untouched date spinner, on its last position 4, must give dateId 49, and rows is 25 with
		// no input for it.
		gender.setSelection(1);
		category.setSelection(2);
		((EditText) activity.findViewById(R.id.ranking_search_nameorregid_id)).setText("Lemaire");
		activity.findViewById(R.id.ranking_search_button_id).performClick();

		// getNextStartedActivity hands back the intent the click asked for without launching it,
		// so the results screen is never built here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RankingSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("gender", 0));
		assertEquals("SEN", intent.getStringExtra("catage"));
		assertEquals("Lemaire", intent.getStringExtra("search"));
		assertEquals(49, intent.getIntExtra("dateId", 0));
		assertEquals(25, intent.getIntExtra("rows", 0));
	}

	@Test
	public void aboutOpensFromTheMenuAndUpClosesIt() {
		activity.onOptionsItemSelected(optionsMenu().findItem(RankingSearchActivity.ABOUT_ID));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

		String html = shadowOf((WebView) about.findViewById(R.id.about_help)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>SquashBox 1.6</h2>"));
		assertTrue(html, html.contains("federation's"));
		about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitFromTheMenuClosesTheSearchForm() {
		activity.onOptionsItemSelected(optionsMenu().findItem(RankingSearchActivity.EXIT_ID));
		assertTrue(activity.isFinishing());
	}
}
