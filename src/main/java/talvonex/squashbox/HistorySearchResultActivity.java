/*
 * Draws a bar chart of one player's ranking over past ranking dates. loadUI reads gender and
 * search text from the launching intent, shows a spinner dialog and starts a worker thread. The
 * thread calls processHistorySearch, turns the result into chart data, and posts every view change
 * through a Handler made on the main thread. The dialog is dismissed on both the filled and the
 * empty-result path.
 */
package talvonex.squashbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import talvonex.squashbox.core.PlayerHistorySearchResult;
import talvonex.squashbox.core.RankingSearchResult;
import talvonex.squashbox.core.RankingSearchService;
import talvonex.squashbox.core.SQPlayer;
import talvonex.squashbox.util.LogHelper;

public class HistorySearchResultActivity extends Activity {

	private final static String TAG = HistorySearchResultActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historysearchresult);

		BarChart chart = (BarChart) findViewById(R.id.chart);
		// This text stays visible until the worker thread in loadUI sets chart data, and for good
		// if no lookup runs.
		chart.setNoDataTextDescription(getString(R.string.player_ranking_search_wait_label));

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
		}

		loadUI();

	}

	private void loadUI() {
		final Intent intent = getIntent();
		final int gender = intent.getIntExtra("gender", RankingSearchService.GENDER_MALE);
		final String regId = intent.getStringExtra("search");

		// A missing search value or one of four characters or fewer skips the lookup entirely, so
		// no dialog is shown.
		if (regId == null || regId.length() <= 4) {
			return;
		}

		final ProgressDialog dialog = displayLoading(getString(R.string.player_ranking_search_wait_title), getString(R.string.player_ranking_search_wait_label));

		// Built during onCreate, this Handler is tied to the main thread, and the worker thread
		// uses it for every UI update.
		final Handler handler = new Handler();
		Thread t = new Thread() {
			public void run() {

				final ArrayList<String> labels = new ArrayList<String>();
				final ArrayList<String> dates = new ArrayList<String>();

				BarDataSet set = null;
				String names = null;
				PlayerHistorySearchResult rs = processHistorySearch(gender, regId, handler);

				// If no date matched exactly one player the history is empty, set stays null and
				// the else branch only dismisses the dialog.
				if (rs != null && rs.getHistory().size() > 0) {
					Set<Entry<Integer, SQPlayer>> entrySet = rs.getHistory().entrySet();

					int h = 0;
					names = "";
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.player_ranking_search_date_format));
					ArrayList<BarEntry> valueSet = new ArrayList<BarEntry>();
					// Each history entry becomes one bar, with the rank as its value and the
					// running index h as its x position. For example, three dates give bars at x
					// 0, 1 and 2 in the map's iteration order.
					for (Entry<Integer, SQPlayer> entry : entrySet) {
						int dId = entry.getKey();
						SQPlayer sp = entry.getValue();
						// names is reassigned rather than appended, so the label shown is the name
						// from the last entry.
						names = sp.getLastname();
						if (sp.getFirstname() != null) {
							names += " " + sp.getFirstname();
						}
						long rank = sp.getRank();
						BarEntry v = new BarEntry(rank, h++);
						valueSet.add(v);
						d = RankingSearchService.HISTORYDATES.get(dId);
						// Date labels are formatted, upper-cased with US locale rules and kept in
						// bar order, and only the first and last are used in the description.
						dates.add(sdf.format(d).toUpperCase(Locale.US));
						// The x-axis label for each bar is the player's ranking string at that
						// date, at the same index as the bar.
						labels.add(sp.getRanking());
					}
					set = new BarDataSet(valueSet, getString(R.string.player_ranking_search_wait_title));

				}

				if (set != null) {

					// Copied into final locals so the anonymous Runnable can capture them.
					final String s = names;
					final BarDataSet set2 = set;
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();

							TextView name = (TextView) findViewById(R.id.history_name);
							if (s != null) {
								name.setText(s);
							}
							BarChart chart = (BarChart) findViewById(R.id.chart);
							set2.setColor(Color.rgb(10, 170, 20));

							BarData data = new BarData(labels, set2);
							chart.setData(data);

							// dates is not empty here, because set only exists when the history
							// had at least one entry. The text spans the first to the last
							// collected date.
							String msg = MessageFormat.format(getString(R.string.player_ranking_search_description), dates.get(0), dates.get(dates.size() - 1));
							chart.setDescription(msg);
							chart.setDescriptionColor(Color.WHITE);
							chart.getXAxis().setTextColor(Color.WHITE);
							chart.getAxisLeft().setTextColor(Color.WHITE);
							chart.getAxisRight().setTextColor(Color.WHITE);
							chart.setAlpha(0.96f);
							chart.getLegend().setTextColor(Color.WHITE);
							// Only the vertical axis animates, over 3000 ms; the x duration is 0.
							chart.animateXY(0, 3000);
							chart.invalidate();

						}

					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		};
		t.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Walks HISTORYDATES in iteration order and loads page 1 of the ranking filtered by regId for
	 * each date before now. It stops at the first date that is not in the past. A date is
	 * recorded, keyed by its id, only when exactly one player comes back. Any exception ends the
	 * loop, is logged, is shown as a toast on the main thread, and whatever was collected so far
	 * is returned. The result is never null.
	 */
	private PlayerHistorySearchResult processHistorySearch(final int gender, final String regId, final Handler handler) {
		PlayerHistorySearchResult result = new PlayerHistorySearchResult();

		RankingSearchService searchService = new RankingSearchService();
		try {
			Date currentDate = new Date();
			for (Entry<Integer, Date> entry : RankingSearchService.HISTORYDATES.entrySet()) {
				int dId = entry.getKey();
				Date d = entry.getValue();
				if (d.before(currentDate)) {
					RankingSearchResult rs = searchService.loadRanking(gender, null, regId, null, null, null, 1, RankingSearchService.DEFAULT_ROWS_PER_PAGE, dId);
					if (rs != null && rs.getSquashPlayers() != null) {
						if (rs.getSquashPlayers().size() == 1) {
							SQPlayer sp = rs.getSquashPlayers().get(0);
							result.getHistory().put(dId, sp);
						}
					}
				} else {
					// Later dates have no ranking yet, stop the search
					break;
				}
			}

		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage(), e);
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(HistorySearchResultActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return result;
	}

	/**
	 * The cancel button only dismisses the dialog. The worker thread keeps running and still posts
	 * its chart update when it finishes.
	 */
	protected ProgressDialog displayLoading(String title, String message) {

		final ProgressDialog waitDialog = createProgressDialog(title, ProgressDialog.STYLE_SPINNER, message);

		waitDialog.setButton(this.getString(R.string.ranking_search_cancel_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				waitDialog.dismiss();
			}
		});
		waitDialog.show();
		return waitDialog;
	}

	private ProgressDialog createProgressDialog(String title, int style, String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(title);
		// A null message leaves the dialog with a title only.
		if (message != null) {
			dialog.setMessage(message);
		}
		dialog.setProgressStyle(style);

		return dialog;
	}

}
