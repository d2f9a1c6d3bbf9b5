/*
 * Start screen: its button launches the system image picker, and a successful pick opens Editor
 * with the picked image's file path in the "img" extra. Common is set up on every creation of this
 * screen, before the button gets its listener.
 */
package com.norrodor.yourself.dance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

public class Menu extends Activity {
	/**
	 * Request code sent with the picker Intent and checked again in onActivityResult, so results
	 * from any other request are ignored.
	 */
	private static final int GALERIA_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		new Common().inicializar(this);

		findViewById(R.id.elegir_foto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, GALERIA_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or a result for another request, starts nothing and leaves the menu on
		// screen.
		if (requestCode == GALERIA_REQUEST && resultCode == RESULT_OK) {
			Intent i = new Intent(this, Editor.class);
			i.putExtra("img", getPath(this, data.getData()));
			startActivity(i);
		}
	}

	/**
	 * Ruta del fichero de una foto elegida: la de la propia Uri si es file:, si no la columna DATA
	 * de su fila en el MediaStore.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String[] proyeccion = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proyeccion, null, null, null);
		// Only the first row of the result is read.
		cursor.moveToFirst();
		String ruta = cursor.getString(cursor.getColumnIndexOrThrow(proyeccion[0]));
		cursor.close();
		return ruta;
	}
}
