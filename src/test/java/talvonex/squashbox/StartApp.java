/*
 * Runs as a test but only launches the app. It starts RankingServer on the port the app calls and
 * builds the manifest's launcher activity with native graphics, so real pixels are drawn. It then
 * saves the screen as a PNG and prints where.
 */
package talvonex.squashbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rankingserver.RankingServer;
import talvonex.squashbox.core.RankingSearchService;

/**
 * Starts the app in its host: the ranking server stand-in on the address that ranking.host names,
 * then the manifest's launcher activity under Robolectric, and writes a PNG of its screen.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = RankingServer.start(URI.create(RankingSearchService.JSON_HOST).getPort(), Path.of("stubs/server/rankings.csv"));
		Context context = RuntimeEnvironment.getApplication();
		// The launcher is read from the manifest, so renaming it needs no edit here; this intent
		// is null if none is declared.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size only after setup() laid it out; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + launch.getComponent().getShortClassName() + ": " + png.getAbsolutePath());
		server.stop(0);
	}
}
