/*
 * Runs Editor end to end under Robolectric. Each test opens it on a generated image, sends clicks,
 * raw touches or activity results, runs the main looper and then reads Editor's package-visible
 * fields (contenedor, fondo, objetos, objetoSeleccionado, cuadroSeleccion, bmpFoto). The test
 * images are red on the left and blue on the right, so flips and turns can be checked by the
 * colour of one pixel. The save, share and exit cases find the JPEG that Editor writes under
 * external storage, in the folder named by R.string.slug.
 */
package com.norrodor.yourself.dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** A PNG of w x h, red on its left half and blue on its right. */
	File foto(int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// Columns from w / 2 onward are blue; for a 200-wide image that is columns 100 to 199, so
		// a horizontal flip turns pixel (0, y) from red to blue.
		for (int x = w / 2; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.BLUE);
		// A new empty file in the rule's folder, which is deleted after each test.
		File f = carpeta.newFile();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * Runs everything queued on the main looper, so work that Editor posts during setup or after a
	 * click is done before the test reads any sizes or positions.
	 */
	static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Editor abrir(File foto) {
		// The path goes in the "img" extra, the same key that Menu uses.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Editor.class).putExtra("img", foto.getPath());
		// setup takes the activity through create, start, resume and visible, so its views get
		// laid out and have real sizes.
		Editor ed = Robolectric.buildActivity(Editor.class, i).setup().get();
		esperar();
		return ed;
	}

	Editor abrir() throws IOException {
		// The default picture is 200x100, a 2:1 aspect.
		return abrir(foto(200, 100));
	}

	static void clic(Editor ed, int id) {
		ed.findViewById(id).performClick();
		esperar();
	}

	static EdImageView sticker(Editor ed, int mini) {
		clic(ed, R.id.boton_stickers);
		clic(ed, mini);
		// The sticker just picked is the last entry in objetos.
		return (EdImageView) ed.objetos.get(ed.objetos.size() - 1);
	}

	static void tocar(Editor ed, int accion, float x, float y) {
		// The event goes straight to contenedorEventos, without passing through the activity's
		// dispatch; its down and event times are both 0.
		ed.contenedorEventos.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
		esperar();
	}

	static void toque(Editor ed, float x, float y) {
		tocar(ed, MotionEvent.ACTION_DOWN, x, y);
		tocar(ed, MotionEvent.ACTION_UP, x, y);
	}

	static void dosDedos(Editor ed, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] dedos = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] puntos = new MotionEvent.PointerCoords[2];
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < 2; i++) {
			dedos[i] = new MotionEvent.PointerProperties();
			dedos[i].id = i;
			dedos[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			puntos[i] = new MotionEvent.PointerCoords();
			puntos[i].x = xy[i][0];
			puntos[i].y = xy[i][1];
		}
		// A two-pointer ACTION_MOVE with pointer ids 0 and 1. The arguments after the coordinates
		// are metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source and
		// flags.
		ed.contenedorEventos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0));
		esperar();
	}

	@Test
	public void fondoCubreElLienzoConElLadoLargoLimitado() throws IOException {
		Editor ed = abrir(foto(500, 2400));
		int contW = ed.contenedor.getWidth(), contH = ed.contenedor.getHeight();
		// The long side, 2400, is brought down to 2000, and the width follows: 500 × 2000 / 2400 =
		// 416.67, which is stored as 416.
		assertEquals(416, ed.bmpFoto.getWidth());
		assertEquals(2000, ed.bmpFoto.getHeight());
		assertSame(ed.contenedor, ed.fondo.getParent());
		assertEquals(contW, ed.fondo.getWidth());
		// The background fills the width and keeps the 416:2000 aspect, so it is taller than the
		// canvas and sits centred, with a negative Y equal to half the overflow.
		int alto = (int) (contW / (416f / 2000));
		assertEquals(alto, ed.fondo.getHeight());
		assertEquals(-(alto - contH) / 2, (int) ed.fondo.getY());
	}

	@Test
	public void reescalarBitmapLimitaSoloDesde2000() throws IOException {
		Editor ed = abrir();
		Bitmap ancho = ed.reescalarBitmap(Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888));
		// 3000x1500 is scaled by 2000 / 3000, which gives 2000x1000 and keeps the 2:1 aspect.
		assertEquals(2000, ancho.getWidth());
		assertEquals(1000, ancho.getHeight());
		Bitmap menor = Bitmap.createBitmap(1999, 1000, Bitmap.Config.ARGB_8888);
		// An image under the limit comes back as the same Bitmap object, not as a copy.
		assertSame(menor, ed.reescalarBitmap(menor));
	}

	@Test
	public void arranqueCargaElBanner() throws IOException {
		abrir();
		assertTrue(ShadowLog.getLogsForTag("IntelecAds").stream()
				.anyMatch(l -> l.msg.equals("cargarBanner " + Common.tagNuestroBanner)));
	}

	@Test
	public void cadaMiniAnyadeSuStickerYCierraElSubmenu() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.boton_stickers);
		assertEquals(View.VISIBLE, ed.submenu_stickers.getVisibility());
		EdImageView s = sticker(ed, R.id.mini3);
		assertEquals(View.GONE, ed.submenu_stickers.getVisibility());
		assertSame(ed.contenedor, s.getParent());
		// Checks the centre pixel of the sticker's bitmap, to tell mini3's sticker from the
		// others.
		assertEquals(Color.parseColor("#FDD835"), s.original.getPixel(32, 32));
	}

	@Test
	public void toqueSeleccionaElDeArribaYMuestraElRecuadro() throws IOException {
		Editor ed = abrir();
		sticker(ed, R.id.mini1);
		EdImageView arriba = sticker(ed, R.id.mini2);
		// Both stickers start at X 0 and overlap under (32, 32); the one added last is chosen.
		toque(ed, 32, 32);
		assertSame(arriba, ed.objetoSeleccionado);
		assertSame(ed.contenedor, ed.cuadroSeleccion.getParent());
		// The selection frame takes the selected object's width.
		assertEquals(arriba.getWidth(), ed.cuadroSeleccion.getWidth());
	}

	@Test
	public void arrastrarMueveTrasElUmbralYDentroDeLosLimites() throws IOException {
		Editor ed = abrir();
		EdImageView s = sticker(ed, R.id.mini1);
		toque(ed, 32, 32);
		// The drag threshold is one fifteenth of the canvas width. A move of exactly that distance
		// leaves the sticker where it was.
		int umbral = ed.contenedor.getWidth() / 15;
		tocar(ed, MotionEvent.ACTION_DOWN, 32, 32);
		tocar(ed, MotionEvent.ACTION_MOVE, 32 + umbral, 32);
		assertEquals(0f, s.getX(), 0);
		// Once dragging starts, the whole offset from the down point applies: 182 - 32 = 150 and
		// 82 - 32 = 50.
		tocar(ed, MotionEvent.ACTION_MOVE, 182, 82);
		assertEquals(150f, s.getX(), 0);
		assertEquals(50f, s.getY(), 0);
		tocar(ed, MotionEvent.ACTION_MOVE, 2000, -500);
		// Movement is clamped: to the right until the left edge reaches the width of
		// contenedorEventos, and up until the sticker is just wholly above the top.
		assertEquals(ed.contenedorEventos.getWidth(), s.getX(), 0);
		assertEquals(-s.getHeight(), s.getY(), 0);
		tocar(ed, MotionEvent.ACTION_UP, 2000, -500);
		// Releasing after a drag keeps the sticker selected.
		assertSame(s, ed.objetoSeleccionado);
	}

	@Test
	public void pellizcoEscalaGiraYCentra() throws IOException {
		Editor ed = abrir();
		EdImageView s = sticker(ed, R.id.mini1);
		toque(ed, 32, 32);
		// The gesture starts with one finger down, as a real two-finger touch does.
		tocar(ed, MotionEvent.ACTION_DOWN, 20, 32);
		dosDedos(ed, 20, 32, 44, 32);
		// The finger spacing goes from 24 to 48 pixels. The pair turns from pointing right to
		// pointing straight up, which is -90 degrees, and the new midpoint is (100, 100).
		dosDedos(ed, 100, 124, 100, 76);
		tocar(ed, MotionEvent.ACTION_UP, 100, 124);
		assertEquals(88, s.getWidth());
		assertEquals(88, s.getHeight());
		assertEquals(-90, s.getAngulo(), 0.01);
		assertEquals(-90f, s.getRotation(), 0.01);
		assertEquals(100 - 32f, s.getX(), 0);
		assertEquals(100 - 32f, s.getY(), 0);

		tocar(ed, MotionEvent.ACTION_DOWN, 100, 100);
		dosDedos(ed, 50, 100, 150, 100);
		// The spacing shrinks from 100 to 11 pixels. The expected size of 1 shows that the sticker
		// can't shrink below one pixel.
		dosDedos(ed, 95, 100, 106, 100);
		tocar(ed, MotionEvent.ACTION_UP, 95, 100);
		assertEquals(1, s.getWidth());
		assertEquals(1, s.getHeight());
	}

	@Test
	public void botonDelRecuadroBorraElSeleccionado() throws IOException {
		Editor ed = abrir();
		EdImageView s = sticker(ed, R.id.mini1);
		toque(ed, 32, 32);
		// The frame's first child is its delete button.
		ed.cuadroSeleccion.getChildAt(0).performClick();
		assertTrue(ed.objetos.isEmpty());
		assertNull(s.getParent());
		assertNull(ed.objetoSeleccionado);
	}

	@Test
	public void voltearActuaSobreElSeleccionadoOElFondo() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.voltear);
		// With nothing selected, the flip acts on the background bitmap: pixel (0, 50) was red and
		// is now blue.
		assertEquals(Color.BLUE, ed.bmpFoto.getPixel(0, 50));
		// A flip keeps the dimensions, so a 2:1 background is still as tall as the canvas.
		assertEquals(ed.contenedor.getHeight(), ed.fondo.getHeight());

		ed.addFotoLienzo(foto(60, 40).getPath());
		esperar();
		EdImageView f = (EdImageView) ed.objetos.get(0);
		// Touching the centre of the 60x40 picture selects it, so the next flip acts on it alone.
		toque(ed, 30, 20);
		clic(ed, R.id.voltear);
		assertEquals(Color.BLUE, f.original.getPixel(0, 20));
		// The background is not flipped a second time, so it stays blue on the left.
		assertEquals(Color.BLUE, ed.bmpFoto.getPixel(0, 50));
	}

	@Test
	public void girarActuaSobreElSeleccionadoOElFondo() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.girar);
		// Turning 200x100 gives 100x200. The background then fills the width, is 2 × contW tall,
		// and is centred with Y = -(2 × contW - contH) / 2.
		assertEquals(100, ed.bmpFoto.getWidth());
		assertEquals(200, ed.bmpFoto.getHeight());
		int contW = ed.contenedor.getWidth(), contH = ed.contenedor.getHeight();
		assertEquals(contW, ed.fondo.getWidth());
		assertEquals(-(2 * contW - contH) / 2, (int) ed.fondo.getY());

		EdImageView s = sticker(ed, R.id.mini1);
		toque(ed, 32, 32);
		clic(ed, R.id.girar);
		// With a sticker selected, the turn rotates that view by 90 degrees and leaves the
		// background's bitmap as it was.
		assertEquals(90f, s.getRotation(), 0);
		assertEquals(100, ed.bmpFoto.getWidth());
	}

	@Test
	public void papeleraQuitaLosObjetosYSuSeleccion() throws IOException {
		Editor ed = abrir();
		sticker(ed, R.id.mini1);
		toque(ed, 32, 32);
		clic(ed, R.id.papelera);
		// Only the background and contenedorEventos are left, in that order, with the background
		// at the bottom.
		assertEquals(2, ed.contenedor.getChildCount());
		assertSame(ed.fondo, ed.contenedor.getChildAt(0));
		assertSame(ed.contenedorEventos, ed.contenedor.getChildAt(1));
		toque(ed, 32, 32);
		assertNull(ed.objetoSeleccionado);
		assertNull(ed.cuadroSeleccion.getParent());
		// With no objects left, the flip goes back to acting on the background.
		clic(ed, R.id.voltear);
		assertEquals(Color.BLUE, ed.bmpFoto.getPixel(0, 50));
	}

	static File guardada(Activity a) {
		// Saved pictures are named saved_*.jpg. The helper fails unless exactly one is there, so a
		// test that saved twice would fail.
		File[] fotos = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.slug))
				.listFiles((d, n) -> n.startsWith("saved_") && n.endsWith(".jpg"));
		assertEquals(1, fotos.length);
		return fotos[0];
	}

	@Test
	public void guardarEscribeElLienzoEnJpegYLoEscanea() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.guardar);
		File f = guardada(ed);
		Bitmap jpeg = BitmapFactory.decodeFile(f.getPath());
		// The JPEG has the container's size, so the whole canvas is saved, not the source image.
		assertEquals(ed.contenedor.getWidth(), jpeg.getWidth());
		assertEquals(ed.contenedor.getHeight(), jpeg.getHeight());
		int izquierda = jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 2);
		int derecha = jpeg.getPixel(3 * jpeg.getWidth() / 4, jpeg.getHeight() / 2);
		// JPEG is lossy, so the check uses thresholds at the quarter and three-quarter points
		// instead of exact colours.
		assertTrue(Color.red(izquierda) > 200 && Color.blue(izquierda) < 60);
		assertTrue(Color.blue(derecha) > 200 && Color.red(derecha) < 60);
		assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
		// The saved path is passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
	}

	@Test
	public void guardarSinCarpetaAvisaDelError() throws IOException {
		Editor ed = abrir();
		File dir = new File(Environment.getExternalStorageDirectory(), ed.getString(R.string.slug));
		// Replacing the folder with a plain file makes the save fail. guardarContenido then
		// returns an empty string and shows the error toast.
		dir.delete();
		dir.createNewFile();
		assertEquals("", ed.guardarContenido());
		assertEquals("Error saving picutre", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compartirEnviaLaFotoGuardada() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.compartir);
		// Sharing saves first and then wraps an ACTION_SEND Intent in a chooser titled "Share";
		// the stream is the saved file's Uri.
		Intent chooser = shadowOf(ed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals(Uri.fromFile(guardada(ed)), envio.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void atrasCierraElSubmenuYLuegoPreguntaAlSalir() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.boton_stickers);
		// A back press while the stickers submenu is open only closes it; the exit prompt stays
		// hidden.
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, ed.submenu_stickers.getVisibility());
		assertEquals(View.GONE, ed.exit_layout.getVisibility());
		clic(ed, R.id.atras);
		assertEquals(View.VISIBLE, ed.exit_layout.getVisibility());
		// Closing the prompt hides it and the activity keeps running.
		clic(ed, R.id.close_exit_layout);
		assertEquals(View.GONE, ed.exit_layout.getVisibility());
		assertFalse(ed.isFinishing());

		// Leaving without saving goes to Menu, finishes the editor and writes no picture.
		clic(ed, R.id.save_no);
		assertEquals(Menu.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ed.isFinishing());
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), ed.getString(R.string.slug)).list().length);

		Editor otro = abrir();
		// Leaving with saving writes one picture and then goes to Menu.
		clic(otro, R.id.save_yes);
		guardada(otro);
		assertEquals(Menu.class.getName(), shadowOf(otro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(otro.isFinishing());
	}

	@Test
	public void fotoDeLaCamaraSeAjustaALaPantallaYSeAnyade() throws IOException {
		Editor ed = abrir();
		// Registers MenuTest.Galeria under the "media" authority, so the MediaStore calls in the
		// camera flow get answers.
		Robolectric.setupContentProvider(MenuTest.Galeria.class, "media");
		clic(ed, R.id.camara);
		ShadowActivity.IntentForResult pedida = shadowOf(ed).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedida.intent.getAction());
		Uri salida = pedida.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Acts as the camera by moving a 300x600 picture to the output path the Intent asks for.
		foto(300, 600).renameTo(new File(salida.getPath()));
		// The result has no data Intent, so the picture must be read from the output file.
		shadowOf(ed).receiveResult(pedida.intent, Activity.RESULT_OK, null);
		esperar();
		EdImageView f = (EdImageView) ed.objetos.get(0);
		int anchoPantalla = ed.getWindowManager().getDefaultDisplay().getWidth();
		// Scaled to the screen width with its 1:2 aspect kept: 300x600 becomes W by 2W.
		assertEquals(anchoPantalla, f.original.getWidth());
		assertEquals(2 * anchoPantalla, f.original.getHeight());
		// The resized copy is written to the path in Editor.uri_redim.
		assertTrue(new File(Editor.uri_redim).exists());
		assertSame(ed.contenedor, f.getParent());
	}

	@Test
	public void fotoDeLaGaleriaSeAnyadeOAvisaSinSelector() throws IOException {
		Editor ed = abrir();
		clic(ed, R.id.galeria);
		ShadowActivity.IntentForResult pedida = shadowOf(ed).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pedida.intent.getAction());
		assertEquals("image/*", pedida.intent.getType());
		shadowOf(ed).receiveResult(pedida.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto(60, 40))));
		esperar();
		EdImageView f = (EdImageView) ed.objetos.get(0);
		// A picture from the gallery is added at its own size.
		assertEquals(60, f.original.getWidth());
		assertSame(ed.contenedor, f.getParent());

		// With this set, startActivity throws when no activity can handle the Intent, and Editor
		// answers with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clic(ed, R.id.galeria);
		assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
	}
}
