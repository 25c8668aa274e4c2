/*
 * Shows a static about screen: it loads the about layout, hides its back button, and fills a
 * WebView with an HTML string resource formatted with the product name, version and two web
 * addresses. The action bar's up arrow calls closeUI, which finishes the activity.
 */
package talvonex.squashbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.text.MessageFormat;

public class AboutActivity extends Activity {

	public static final String PRODUCT = "SquashBox";
	public static final String VERSION = "1.6";
	public static final String HOMEPAGE = "http://appmaker.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
		}

		View aboutView = findViewById(R.id.about);
		View backButton = aboutView.findViewById(R.id.about_button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeUI();
			}
		});

		// The Back button is not used.
		backButton.setVisibility(View.GONE);

		WebView helpText = (WebView) aboutView.findViewById(R.id.about_help);
		// MessageFormat fills placeholders {0}, {1} and {2} of the about_help_html resource in
		// this order: PRODUCT and VERSION joined by a space, then the two addresses, so the
		// resource must use those indices.
		String html = MessageFormat.format(getResources().getString(R.string.about_help_html), PRODUCT + " " + VERSION, "https://www.squashnet.fr", HOMEPAGE);
		helpText.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		helpText.setClickable(true);
		helpText.setBackgroundColor(Color.TRANSPARENT);
		helpText.requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The up arrow, enabled at onCreate, ends the screen the same way the hidden back button
		// would.
		case android.R.id.home:
			closeUI();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * In order to return data to the calling Intent call :
	 * 
	 * <pre>
	 * setResult(RESULT_OK, i);
	 * finish();
	 * </pre>
	 */
	public void closeUI() {
		finish();
	}

}
