/*
 * Launches MainActivity under Robolectric, prints each visible text of its content view, then lays
 * that view out at a fixed width and renders it into a PNG under target. The native graphics mode
 * is what makes the drawing produce real pixels.
 */
package com.brivodex.wyx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.brivodex.wyx.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as the phone does, prints the texts of the screen and saves a
 * picture of it to target/start.png. Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The condition is already true, so this only lets the main looper run one 20 ms slice
		// before the screen is read.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
		View root = activity.findViewById(android.R.id.content);
		System.out.println(texts(root));
		int w = 480, h = 1600;
		// The width is fixed at 480 and the height may grow to 1600; the bitmap then takes the
		// measured height, so a view measured 0 high would make createBitmap fail.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, w, root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White is painted first so that transparent areas come out white in the PNG.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to " + png.getAbsolutePath());
	}
}
