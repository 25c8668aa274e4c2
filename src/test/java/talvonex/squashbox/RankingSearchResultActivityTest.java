/*
 * End-to-end tests of the results screen against RankingServer, started once from a CSV data file
 * on the port the app itself calls. Each test builds its intent by clicking the real search form
 * and starts the results activity. It then pumps the main looper until the wait dialog closes, so
 * the server's answer has been applied before the paging text, rows, buttons, toasts or history
 * screen are checked.
 */
package talvonex.squashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rankingserver.RankingServer;
import talvonex.squashbox.core.RankingSearchService;

/**
 * Searches from the search form against the ranking server stand-in, as ranking.host names it.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingSearchResultActivityTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is taken from the host address the app uses, so the app under test reaches this
		// server unchanged.
		server = RankingServer.start(URI.create(RankingSearchService.JSON_HOST).getPort(), Path.of("stubs/server/rankings.csv"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** The intent that the search form starts for all men on the latest date and this text. */
	private static Intent searchIntent(String text) {
		// Going through the real form keeps the extras (gender, category, date, rows) as a user's
		// search would send them.
		RankingSearchActivity form = Robolectric.buildActivity(RankingSearchActivity.class).setup().get();
		((EditText) form.findViewById(R.id.ranking_search_nameorregid_id)).setText(text);
		form.findViewById(R.id.ranking_search_button_id).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	/** Lets the worker threads answer, then runs what they posted, until the wait dialog closes. */
	private static void awaitLoaded() throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 seconds, then it returns quietly and leaves the
		// asserts to fail. A dialog must have been shown first, since getLatestDialog is null
		// otherwise.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			// The sleep lets the background request finish; idle() then runs what it posted to the
			// main thread, which closes the dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static RankingSearchResultActivity results(Intent intent) throws InterruptedException {
		RankingSearchResultActivity activity = Robolectric.buildActivity(RankingSearchResultActivity.class, intent).setup().get();
		awaitLoaded();
		return activity;
	}

	private static View row(RankingSearchResultActivity activity, int position) {
		ListView list = activity.findViewById(R.id.ranking_search_result_list);
		// Asks the adapter for a new row view rather than reading laid-out children, so any
		// position can be checked.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsListThePlayersOnAlternatingRows() throws Exception {
		RankingSearchResultActivity activity = results(searchIntent(""));

		// 28 matches at 25 rows a page make page 1 show players 1 to 25.
		assertEquals("Players 1 to 25 of 28", text(activity.getWindow().getDecorView(), R.id.ranking_search_result_paging_id));
		assertEquals(25, ((ListView) activity.findViewById(R.id.ranking_search_result_list)).getAdapter().getCount());
		View first = row(activity, 0);
		assertEquals("Marchand", text(first, R.id.player_name_id));
		assertEquals("1", text(first, R.id.player_rank_id));
		assertEquals("1N", text(first, R.id.player_ranking_id));
		assertEquals("8100001", text(first, R.id.player_registrationid_id));
		assertEquals("08012", text(first, R.id.player_association_id));
		assertEquals(R.drawable.even, shadowOf(first.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.odd, shadowOf(row(activity, 1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void nullCellsLeaveTheirFieldEmptyAndKeepTheLicence() throws Exception {
		// Garnier has no first name, Vidal no league, club or category.
		View garnier = row(results(searchIntent("garnier")), 0);
		assertEquals("8100003", text(garnier, R.id.player_registrationid_id));
		RankingSearchResultActivity activity = results(searchIntent("Vidal"));
		View vidal = row(activity, 0);
		// An empty cell travels as JSON null and must show as an empty field, not the word null.
		assertEquals("", text(vidal, R.id.player_category_id));
		assertEquals("", text(vidal, R.id.player_league_id));
		assertEquals("8100027", text(vidal, R.id.player_registrationid_id));
	}

	@Test
	public void anAccentedNameFindsThatPlayer() throws Exception {
		// The server decodes the form as UTF-8, so the accented name matches only if the app
		// encodes it that way.
		assertEquals("Gu\u00e9rin", text(row(results(searchIntent("Gu\u00e9rin")), 0), R.id.player_name_id));
	}

	@Test
	public void nextAndPreviousLoadTheOtherPage() throws Exception {
		RankingSearchResultActivity activity = results(searchIntent(""));
		View previous = activity.findViewById(R.id.ranking_search_result_previous_button_id);
		View next = activity.findViewById(R.id.ranking_search_result_next_button_id);
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());

		next.performClick();
		awaitLoaded();
		// Page 2 holds the remaining 3 of 28 players, so next turns off and previous on.
		assertEquals("Players 26 to 28 of 28", text(activity.getWindow().getDecorView(), R.id.ranking_search_result_paging_id));
		assertEquals("Nicolas", text(row(activity, 0), R.id.player_name_id));
		assertTrue(previous.isEnabled());
		assertFalse(next.isEnabled());

		previous.performClick();
		awaitLoaded();
		assertEquals("Players 1 to 25 of 28", text(activity.getWindow().getDecorView(), R.id.ranking_search_result_paging_id));
	}

	@Test
	public void aTapOnANameOpensThatPlayersHistory() throws Exception {
		RankingSearchResultActivity activity = results(searchIntent("garnier"));
		row(activity, 0).findViewById(R.id.player_name_id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistorySearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("8100003", intent.getStringExtra("search"));

		HistorySearchResultActivity history = Robolectric.buildActivity(HistorySearchResultActivity.class, intent).setup().get();
		awaitLoaded();
		assertEquals("Garnier", text(history.getWindow().getDecorView(), R.id.history_name));

		// A licence of 4 characters or fewer opens nothing.
		activity = results(searchIntent("caron"));
		row(activity, 0).findViewById(R.id.player_name_id).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aServerErrorShowsItsStatusLine() throws Exception {
		// No player has points for date 3, so the server answers 404; the app toasts the status
		// line and leaves the paging text empty.
		RankingSearchResultActivity activity = results(searchIntent("").putExtra("dateId", 3));
		assertEquals("HTTP/1.1 404 Not Found", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity.getWindow().getDecorView(), R.id.ranking_search_result_paging_id));
	}

	@Test
	public void aSearchThatMatchesNothingSaysSo() throws Exception {
		RankingSearchResultActivity activity = results(searchIntent("nobody"));
		// The server's answer here is only {"records":0}, with no page fields.
		assertEquals("No player found", text(activity.getWindow().getDecorView(), R.id.ranking_search_result_paging_id));
		assertFalse(activity.findViewById(R.id.ranking_search_result_next_button_id).isEnabled());
	}
}
