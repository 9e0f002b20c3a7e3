// The README's start command: `mvn -B -q test -Dtest=RunApp` runs the app under Robolectric as its user does
// (splash, permissions granted, AppActivity), then opens the book home screen as the game does, with data from the
// backend stand-in, and prints what started and what it shows.
package com.velvitix.starcatbook.host;

import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.velvitix.starcatbook.AppActivity;
import com.velvitix.starcatbook.R;
import com.velvitix.starcatbook.SplashActivity;
import com.velvitix.starcatbook.bean.BookCategoryBean;
import com.velvitix.starcatbook.videobook.VideoBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppHost {
	@Test
	public void run() throws Exception {
		SplashActivity splash = launchSplash(true);
		System.out.println("started SplashActivity; it asked for " + String.join(", ",
				shadowOf(splash).getLastRequestedPermission().requestedPermissions) + ": granted");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppActivity app = startNext(splash, AppActivity.class);
		System.out.println("started " + app.getClass().getSimpleName() + " (" + app.getWidth() + "x" + app.getHeight() + ")");
		app.videoBooksActivity("device-1", "token-1", "cn", "1", "3");
		final VideoBookActivity books = startNext(app, VideoBookActivity.class);
		final GridView grid = (GridView) books.findViewById(R.id.grid_view);
		idleUntil(() -> grid.getAdapter().getCount() > 0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.append(' ').append(((BookCategoryBean) grid.getAdapter().getItem(i)).getName());
		System.out.println("started VideoBookActivity: categories" + names + "; asked the backend " + server.requests());
	}
}
