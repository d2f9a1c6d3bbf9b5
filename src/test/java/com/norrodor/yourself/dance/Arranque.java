/*
 * Runs the app's main path under Robolectric on the JVM and writes screenshots instead of checking
 * results. The Editor is reached through the same Intent that Menu starts after a pick, so a
 * change in what Menu passes shows up here. Both screens are drawn with Editor.getBitmapFromView.
 */
package com.norrodor.yourself.dance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, not a test: mvn -q test -Dtest=Arranque -Dfoto=PHOTO. Opens Menu, picks PHOTO as a
 * gallery would, opens the Editor that Menu asks for and writes both screens to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
	@Test
	public void arrancar() throws Exception {
		// With no -Dfoto property, getProperty returns null and new File(null) throws a
		// NullPointerException before any screen opens.
		File foto = new File(System.getProperty("foto"));
		Menu menu = Robolectric.setupActivity(Menu.class);
		escribir(menu, "target/menu.png");

		menu.findViewById(R.id.elegir_foto).performClick();
		ShadowActivity pantalla = shadowOf(menu);
		Intent pick = pantalla.getNextStartedActivityForResult().intent;
		// Clears the picker Intent from the started list, so the next getNextStartedActivity
		// returns the Editor Intent that the result makes Menu start.
		pantalla.clearNextStartedActivities();
		pantalla.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));

		Editor editor = Robolectric.buildActivity(Editor.class, pantalla.getNextStartedActivity()).setup().get();
		// Runs the work that is posted to the main thread, so the capture shows the editor after
		// that work is done.
		shadowOf(Looper.getMainLooper()).idle();
		escribir(editor, "target/editor.png");
	}

	private static void escribir(Activity activity, String ruta) throws Exception {
		Bitmap captura = Editor.getBitmapFromView(activity.getWindow().getDecorView());
		File f = new File(ruta);
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality value of 100 has no effect.
		captura.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The path is relative to the working directory, so target/ must already exist there; the
		// absolute path is printed so the caller can find the file.
		System.out.println(f.getAbsolutePath());
	}
}
