/*
 * Tests Menu's path from the picker to the Editor, and its getPath helper. The first test answers
 * the picker Intent twice, once cancelled and once OK, and checks that only the OK result starts
 * Editor with the file's path. It then builds that Editor to see how the 2:1 picture fits the
 * canvas. Galeria is a small ContentProvider registered under the "media" authority, so content:
 * Uris and MediaStore calls get an answer inside Robolectric. EditorTest uses it for the camera
 * flow.
 */
package com.norrodor.yourself.dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void fotoElegidaAbreElEditorConElFondoCubriendoElLienzo() throws IOException {
		File foto = carpeta.newFile("foto.png");
		FileOutputStream out = new FileOutputStream(foto);
		// A blank bitmap, because only its 200x100 size matters here.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Menu menu = Robolectric.setupActivity(Menu.class);
		ShadowActivity pantalla = shadowOf(menu);
		menu.findViewById(R.id.elegir_foto).performClick();
		ShadowActivity.IntentForResult pedida = pantalla.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pedida.intent.getAction());
		assertEquals("image/*", pedida.intent.getType());
		// Clears the picker Intent, so getNextStartedActivity shows only what the result itself
		// starts.
		pantalla.clearNextStartedActivities();
		pantalla.receiveResult(pedida.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result starts nothing.
		assertNull(pantalla.getNextStartedActivity());

		menu.findViewById(R.id.elegir_foto).performClick();
		pedida = pantalla.getNextStartedActivityForResult();
		pantalla.clearNextStartedActivities();
		pantalla.receiveResult(pedida.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		Intent alEditor = pantalla.getNextStartedActivity();
		assertEquals(Editor.class.getName(), alEditor.getComponent().getClassName());
		assertEquals(foto.getPath(), alEditor.getStringExtra("img"));

		Editor ed = Robolectric.buildActivity(Editor.class, alEditor).setup().get();
		EditorTest.esperar();
		int contW = ed.contenedor.getWidth(), contH = ed.contenedor.getHeight();
		assertSame(ed.contenedor, ed.fondo.getParent());
		// A 2:1 picture on the canvas takes the container's height and twice that as width,
		// overhanging both sides equally. For example, with contH 600 and contW 480 it is 1200
		// wide at X -360.
		assertEquals(contH, ed.fondo.getHeight());
		assertEquals(2 * contH, ed.fondo.getWidth());
		assertEquals(-(2 * contH - contW) / 2, (int) ed.fondo.getX());
	}

	/**
	 * The system's media provider, as far as the tests reach it: a query gets one row, the column
	 * asked for holding a path made of the id; a scan (the framework's, for a camera's file: Uri)
	 * hands the file's own Uri back.
	 */
	public static class Galeria extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Bundle call(String metodo, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// The method name and extras are ignored; arg is taken as a file path and returned as
			// a file: Uri under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] columnas, String s, String[] a, String orden) {
			MatrixCursor c = new MatrixCursor(columnas);
			// One row with one value, so the query must ask for exactly one column;
			// MatrixCursor.addRow throws when the row length differs. For example, .../media/42
			// gives /DCIM/42.jpg.
			c.addRow(new Object[] { "/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Nothing is stored: insert gives null, and delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void getPathDaLaRutaDeUrisFileYContent() {
		// A file: Uri is answered without any provider; the content: case below needs Galeria
		// registered first.
		assertEquals("/sdcard/DCIM/a.jpg", Menu.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/DCIM/a.jpg")));
		Robolectric.setupContentProvider(Galeria.class, "media");
		Uri content = Uri.parse("content://media/external/images/media/42");
		assertEquals("/DCIM/42.jpg", Menu.getPath(RuntimeEnvironment.getApplication(), content));
	}
}
