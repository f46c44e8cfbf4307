/*
 * Opens the app's launcher activity through its full start-up lifecycle, prints the text of every
 * visible TextView on its screen as an indented line, and writes the rendered window to
 * target/start-screen.png. Native graphics mode is needed so that drawing the window into a Bitmap
 * produces real pixels.
 */
package com.zero.app.oa.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) as Android would, against the back-end
 * replacement, prints what the launcher screen shows and saves a picture of it. The plain test
 * run skips it; README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher component is loaded by class name, and asSubclass throws ClassCastException
		// if it is not an Activity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Idling the main looper runs work the activity posted during setup, so the printed text
		// and the picture show its settled state.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + type.getSimpleName());
		print(root);
		// Bitmap.createBitmap rejects a zero width or height, so this needs setup to have laid out
		// the decor view with a size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist; PNG is lossless, so quality 100 has no effect.
		File file = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + file);
	}

	private static void print(View view) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under an invisible or
		// gone group is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Empty text prints the hint instead, or "(hint) null" when there is none; buttons and
			// edit boxes are TextViews and print here too.
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (tv.getText().length() > 0 ? tv.getText() : "(hint) " + tv.getHint()));
		} else if (view instanceof ViewGroup) {
			// Children are visited depth first in index order, and views that are neither TextView
			// nor ViewGroup print nothing.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
