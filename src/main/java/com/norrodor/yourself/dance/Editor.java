package com.norrodor.yourself.dance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Editor extends Activity {
	private static final int CAMERA_REQUEST = 1344;

	Common c;
	private String RUTA_FOTOS;

	FrameLayout contenedor;
	View contenedorEventos;
	LinearLayout submenu_stickers;
	LinearLayout exit_layout;
	TextView close_exit_layout, yes_save, no_save;
	ObjetoEditorAcciones objetoSeleccionado;
	public Typeface fuenteSeleccionada; // TODO: Lo pongo en public para acceso
																			// rápido desde la tarea generica
	ArrayList<ObjetoEditorAcciones> objetos;

	SeleccionView cuadroSeleccion = null;

	public ImageView fondo; // TODO: Lo pongo en public para acceso rápido desde la tarea
													// generica
	int contador_identificadores = 125;

	// CONTROLADORES DE GESTOS:
	float widthOriginal;
	float mover_xini, mover_yini, mover_objeto_xini, mover_objeto_yini;
	double separacion_dedos = 0, angulo_dedos = 0, rotacionOriginal;
	float proporcionOriginal;
	int accion_iniciada = 0; // 0 es ninguna, 1 es mover, 2 escalar
	private boolean ignorarEvento; // Se ignorarán todos los eventos
																	// superpuestos
																	// si se hace click fuera
																	// del objeto
																	// seleccionado.
	static String uri_redim, fullFilename;

	ImageView boton_compartir, boton_guardar, boton_atras, boton_voltear,
			boton_girarfondo, boton_papelera, boton_camara, boton_galeria;

	ImageView boton_stickers, boton_stickers2, boton_stickers3, boton_stickers4;
	ImageView[] stickers; // Los stickers o imagenes (transparencias de emojis,
													// etc).
	final int NUM_STICKERS = 25,
			NUM_STICKERS2 = 34, NUM_STICKERS3 = 27, NUM_STICKERS4 = 42;
	int angulo = 0;
	float tamanyoInicial = 10;
	String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // ocultamos título
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // ocultamos la barra
																										// de
																										// estado
		setContentView(R.layout.editor);

		// Banner:
		c = new Common();
		c.cargarBannerOp(this);

		// The folder sits directly under external storage. mkdir creates only this one level.
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getString(R.string.slug);
		File carpeta = new File(RUTA_FOTOS);
		if (!carpeta.exists()) {
			carpeta.mkdir();
		}

		// ---- INICIALIZACIONES:
		objetos = new ArrayList<ObjetoEditorAcciones>();
		contenedor = (FrameLayout) findViewById(R.id.contenedor);
		contenedorEventos = findViewById(R.id.eventos);
		submenu_stickers = (LinearLayout) findViewById(R.id.stickers_submenu);
		exit_layout = (LinearLayout) findViewById(R.id.exit_layout);
		close_exit_layout = (TextView) findViewById(R.id.close_exit_layout);
		yes_save = (TextView) findViewById(R.id.save_yes);
		no_save = (TextView) findViewById(R.id.save_no);

		// ---- Stickers:
		// TODO: Hacer scrolleo infinito y transparencias (por encima de las
		// imágenes usadas)

		boton_stickers = (ImageView) findViewById(R.id.boton_stickers);
		boton_stickers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubvistas();
				submenu_stickers.setVisibility(View.VISIBLE);
				herramienta_seleccionada = 0;
			}
		});

		// Botones de stickers del menú:
		stickers = new ImageView[10];
		stickers[0] = (ImageView) findViewById(R.id.mini1);
		stickers[1] = (ImageView) findViewById(R.id.mini2);
		stickers[2] = (ImageView) findViewById(R.id.mini3);
		stickers[3] = (ImageView) findViewById(R.id.mini4);
		stickers[4] = (ImageView) findViewById(R.id.mini5);
		stickers[5] = (ImageView) findViewById(R.id.mini6);
		stickers[6] = (ImageView) findViewById(R.id.mini7);
		stickers[7] = (ImageView) findViewById(R.id.mini8);
		stickers[8] = (ImageView) findViewById(R.id.mini9);
		stickers[9] = (ImageView) findViewById(R.id.mini10);
		stickers[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_1);
			}
		});
		stickers[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_2);
			}
		});
		stickers[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_3);
			}
		});
		stickers[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_4);
			}
		});
		stickers[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_5);
			}
		});
		stickers[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_6);
			}
		});
		stickers[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_7);
			}
		});
		stickers[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_8);
			}
		});
		stickers[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_9);
			}
		});
		stickers[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStickerLienzo(R.drawable.sticker1_10);
			}
		});

		// ---- Botones exit_layout:
		close_exit_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit_layout.setVisibility(View.GONE);
			}
		});
		// "Yes" saves and then leaves to Menu; "no" leaves without saving.
		yes_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarContenido();
				salirapp();
			}
		});
		no_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salirapp();
			}
		});

		// ---- Herramientas de edición / Botones barra
		// inferior------------------------------------------
		boton_compartir = (ImageView) findViewById(R.id.compartir);
		boton_compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// guardarContenido returns "" when saving fails, and then nothing is shared.
				String imgCompartir = guardarContenido();
				if (!imgCompartir.equals(""))
					compartir(imgCompartir);
			}
		});
		boton_guardar = (ImageView) findViewById(R.id.guardar);
		boton_guardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarContenido();
			}
		});
		boton_voltear = (ImageView) findViewById(R.id.voltear);
		boton_voltear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When an object is selected, flip and rotate act on it; otherwise they act on the
				// background photo.
				if (objetoSeleccionado != null){
					objetoSeleccionado.voltear();
					contenedorEventos.performClick();
				}
				else if (bmpFoto != null)
					voltearFondo();
			}
		});
		boton_girarfondo = (ImageView) findViewById(R.id.girar);
		boton_girarfondo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (objetoSeleccionado != null){
					objetoSeleccionado.rotar(objetoSeleccionado.getAngulo() + 90);
					contenedorEventos.performClick();
				}
				else if (bmpFoto != null)
					girarFondo();
			}
		});
		boton_papelera = (ImageView) findViewById(R.id.papelera);
		boton_papelera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views are re-added in this order so that contenedorEventos ends up above the
				// background and keeps getting touches.
				herramientaSeleccionar();
				objetos.clear();
				contenedor.removeAllViews();
				contenedor.invalidate();
				contenedor.addView(fondo);
				contenedor.addView(contenedorEventos);
			}
		});
		boton_atras = (ImageView) findViewById(R.id.atras);
		boton_atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		boton_camara = (ImageView) findViewById(R.id.camara);
		boton_camara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCameraPhoto();
			}
		});
		boton_galeria = (ImageView) findViewById(R.id.galeria);
		boton_galeria.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGalleryPhoto();
			}
		});

		// ----Fondo de pantalla:
		contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// onGlobalLayout fires on every layout pass. The flag makes the background load
				// once, and only at that point does the container have a real width and height.
				if (!fondoCargado) {
					fondoCargado = true; // Desactivar listener
					int contW = contenedor.getWidth();
					int contH = contenedor.getHeight();
					float contProp = (float) contW / (float) contH;

					// The launching intent must carry "img", a file path. getExtras() gives null
					// when the intent has no extras.
					img = getIntent().getExtras().getString("img");
					fondo = new ImageView(Editor.this);
					Uri uriFoto = Uri.fromFile(new File(img));
					try {
						bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
						if (bmpFoto == null)
							throw new IOException("No se pudo decodificar la foto");
						bmpFoto = reescalarBitmap(bmpFoto);
						fondo.setImageBitmap(bmpFoto);

						// Obtenemos las dimensiones de la foto cargada:
						int fotoW = bmpFoto.getWidth();
						int fotoH = bmpFoto.getHeight();
						float fotoProp = (float) fotoW / (float) fotoH;

						Matrix matrix = new Matrix();
						matrix.preScale(-1, 1);
						// The background covers the container and is centred, with the excess
						// cropped. For a 1080x1920 container and a 2000x1500 photo: width 1920 *
						// 1.333 = 2560, x = -(2560 - 1080) / 2 = -740.
						if (fotoProp > contProp) {
							// Ajustar a la altura del contenedor y centrar horizontalmente
							int nuevoAncho = (int) (contH * fotoProp);
							FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(nuevoAncho, contH);
							fondo.setLayoutParams(flp);
							int nuevoX = -(nuevoAncho - contW) / 2; // Diferencia entre el tamaño del
																											// contenedor y
																											// el
																											// ImageView
							fondo.setX(nuevoX);
							fondo.setY(0);
							fondo.setScaleType(ImageView.ScaleType.FIT_CENTER);
							contenedor.addView(fondo);
						}
						else{
							// Caso incluido el igual: ajustar a la anchura y centrar verticalmente.
							int nuevoAlto = (int) (contW / fotoProp);
							FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(contW, nuevoAlto);
							fondo.setLayoutParams(flp);
							int nuevoY = -(nuevoAlto - contH) / 2; // Diferencia entre el tamaño del
																											// contenedor y
																											// el
																											// ImageView

							fondo.setY(nuevoY);
							fondo.setX(0);

							fondo.setScaleType(ImageView.ScaleType.FIT_CENTER);
							contenedor.addView(fondo);
						}
					} catch (IOException e) {
						Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" +img+" \". " + e.toString());
					}
				}
			}
		});

		// Controlador de todos los eventos:
		contenedorEventos.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return transformarImagen(v, event);
			}
		});
	}
	Bitmap bmpFoto;
	public boolean fondoCargado = false;

	/**
	 * Método para reescalar las fotos demasiado grandes.
	 *
	 * @param b BitMap a reescalar.
	 * @return El bitmap ya reescalado.
	 */
	public Bitmap reescalarBitmap(Bitmap b) {
		// The longer side is capped at 2000 while keeping the aspect ratio. 4000x3000 becomes
		// 2000x1500. A side of exactly 2000 also goes through the resize, and square images take
		// the else branch.
		if (b.getHeight() >= 2000 || b.getWidth() >= 2000) {
			if (b.getWidth() > b.getHeight()) {
				float proporcion = (float) b.getWidth() / b.getHeight();
				b = getResizedBitmap(b, 2000, (int) (2000 / proporcion));
			} else  {
				float proporcion = (float) b.getWidth() / b.getHeight();
				b = getResizedBitmap(b, (int) (2000 * proporcion), 2000);
			}
		}
		return b;
	}

	private void ocultarSubvistas() {
		submenu_stickers.setVisibility(View.GONE);
		exit_layout.setVisibility(View.GONE);

	}

	int herramienta_seleccionada = 0;
	public String colorSeleccionado = "000000";

	/**
	 * Touch state machine for the selected object. accion_iniciada goes 0 (undecided) to 1 (drag)
	 * or 2 (two-finger scale, rotate and centre), and finalizarAccion on ACTION_UP resets it. Only
	 * pointer 0 is read here, and getAction() is compared unmasked, so secondary-pointer down and
	 * up events match no case and return false.
	 */
	public boolean transformarImagen(View v, MotionEvent event) {
		float pointX = event.getX(0);
		float pointY = event.getY(0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on ACTION_DOWN, even with nothing selected, keeps the following MOVE
			// and UP events coming to this listener.
			if (objetoSeleccionado == null)
				return true;
			// Guardamos posiciones para el movimiento:
			mover_xini = pointX;
			mover_yini = pointY;
			// Si se ha pulsado fuera del objeto, ignoramos todos los eventos hasta
			// terminar (a no ser que empiece otro)
			View comprobaciones = (View) objetoSeleccionado;
			// The hit test uses the unrotated bounds from getX/getY/getWidth/getHeight. A down
			// outside them sets ignorarEvento, and the next MOVE then clears the selection.
			if (pointX < comprobaciones.getX() || pointY < comprobaciones.getY()
					|| pointX > comprobaciones.getX() + comprobaciones.getWidth()
					|| pointY > comprobaciones.getY() + comprobaciones.getHeight()) {
				ignorarEvento = true;
				return true;
			}
			ignorarEvento = false; // Procesar eventos
			// Paired with restaurarImgs in finalizarAccion. Both apply to every EdImageView child,
			// not only the selected one.
			if (objetoSeleccionado instanceof EdImageView)
				imgsToLow();

			View objeto = (View) objetoSeleccionado;
			mover_objeto_xini = objeto.getX();
			mover_objeto_yini = objeto.getY();
			// The selection box is hidden while the gesture runs. finalizarAccion calls
			// seleccionarObjeto, which draws it again at the object's new position.
			contenedor.removeView(cuadroSeleccion);
			return true;
		case MotionEvent.ACTION_UP:
			if (accion_iniciada == 0) {
				// Comprobación de click sobre algún objeto (se selecciona el de arriba en
				// caso de solapamiento):
				for (int i = objetos.size() - 1; i >= 0; i--) {
					ObjetoEditorAcciones otemp = objetos.get(i);
					float tx = otemp.getX();
					float ty = otemp.getY();
					int tw = otemp.getWidth();
					int th = otemp.getHeight();
					if (tx < pointX && ty < pointY && tw + tx > pointX && th + ty > pointY) {
						seleccionarObjeto(otemp);
						finalizarAccion();
						return false;
					}
				}
			}
			finalizarAccion(); // Termina la modificación
			return false;
		case MotionEvent.ACTION_MOVE:
			if (objetoSeleccionado == null || ignorarEvento) {
				herramientaSeleccionar();
				return true;
			}
			Log.d("", "aaa: Acción en curso: " + accion_iniciada);
			// Durante el escalado se ignoran los eventos con un solo dedo.
			if (accion_iniciada == 2 && event.getPointerCount() < 2) {
				return false;
			}

			if (accion_iniciada == 0) { // Si aún no hay acción seleccionada miramos
																	// si hay que seleccionar
				if (event.getPointerCount() == 2) {
					accion_iniciada = 2;

					float x1 = event.getX(0) - event.getX(1);
					float y1 = event.getY(0) - event.getY(1);
					separacion_dedos = Math.sqrt(x1 * x1 + y1 * y1); // Phitagoras
					double inRads = Math.atan2(x1, y1); // Devuelve el ángulo de la
																							// tangente en radianes
					angulo_dedos = Math.toDegrees(inRads); // Paso a grados
					rotacionOriginal = objetoSeleccionado.getAngulo();
					View viewSeleccionado = (View) objetoSeleccionado;
					widthOriginal = viewSeleccionado.getWidth();
					proporcionOriginal = widthOriginal / viewSeleccionado.getHeight();
				} else {
					float despx = pointX - mover_xini;
					float despy = pointY - mover_yini;
					// The drag starts only after the finger moves more than a fifteenth of the
					// container width. This is integer division, so a 1080 px container gives a 72
					// px threshold.
					if (Math.sqrt(despx * despx + despy * despy) > (contenedor.getWidth() / 15)) {
						accion_iniciada = 1;
					}
				}
			}

			// Los if's permiten combinar ambas acciones:
			if (accion_iniciada == 1 || accion_iniciada == 2) {
				// Arrastrar a la posición correcta:
				View objeto2 = (View) objetoSeleccionado;
				int posFinalx, posFinaly;
				// With two fingers the object is centred on their midpoint. Fingers at (100,100)
				// and (300,300) with a 200x100 object give x = 100, y = 150.
				if (event.getPointerCount() == 2) {
					float pointX2 = event.getX(1);
					float pointY2 = event.getY(1);
					float puntoX = pointX + (pointX2 - pointX) / 2 - objeto2.getWidth() / 2;
					float puntoY = pointY + (pointY2 - pointY) / 2 - objeto2.getHeight() / 2;
					objeto2.setX(puntoX);
					objeto2.setY(puntoY);
				} else {
					float despx = pointX - mover_xini;
					float despy = pointY - mover_yini;
					// The object may leave the left and top edges by at most its own size, and its
					// origin may go no further right or down than the event view's size. For a 300
					// px wide object in a 1080 px view, x stays within -300..1080.
					posFinalx = Math.max(-objeto2.getWidth(), (int) (mover_objeto_xini + despx));
					posFinaly = Math.max(-objeto2.getHeight(), (int) (mover_objeto_yini + despy));
					posFinalx = Math.min(v.getWidth(), posFinalx);
					posFinaly = Math.min(v.getHeight(), posFinaly);
					objeto2.setX(posFinalx);
					objeto2.setY(posFinaly);
				}
			}

			if (accion_iniciada == 2) {
				if (event.getPointerCount() == 1) {
					return false;
				}
				// Escalamos según lo que ha cambiado la separación de los dedos
				float tmpx = event.getX(0) - event.getX(1);
				float tmpy = event.getY(0) - event.getY(1);
				double tmp_separacion = Math.sqrt(tmpx * tmpx + tmpy * tmpy); // Phitagoras
				double dif_separacion = (tmp_separacion - separacion_dedos);

				View viewSeleccionado = (View) objetoSeleccionado;
				// The width changes by the raw pixel change in finger separation, not by a ratio,
				// and the height follows the original aspect ratio. Width 400 with ratio 2, and
				// separation going from 200 to 300, gives 500x250. Neither side goes below 1 px.
				double nuevoWidth = Math.max(widthOriginal + dif_separacion, Math.max(1, proporcionOriginal));
				viewSeleccionado.setLayoutParams(new FrameLayout.LayoutParams((int) nuevoWidth, (int) (nuevoWidth / proporcionOriginal)));

				// Ángulo entre la línea desde el primer hasta el segundo punto de
				// interacción y el eje y:
				float x1 = event.getX(0) - event.getX(1);
				float y1 = event.getY(0) - event.getY(1);
				double inRads = Math.atan2(x1, y1); // Devuelve el ángulo de la
																						// tangente en radianes
				double tempAnguloActual = Math.toDegrees(inRads); // Paso a grados

				// The new rotation is the starting rotation plus how far the finger line has
				// turned since the pinch began.
				double difAngulo = (angulo_dedos - tempAnguloActual);
				double anguloActual = (rotacionOriginal + difAngulo);
				double diferencia = angulo_dedos + tempAnguloActual;
				Log.d("", "aaa: diferencia angulo: " + diferencia);

				objetoSeleccionado.rotar(anguloActual);
				Log.d("", "aaa: redimensionando la imagen");
			}

			return true;
		}
		return false;
	}

	/**
	 * Resets the gesture state and reselects the same object so its selection box is redrawn at
	 * the final position and size.
	 */
	public void finalizarAccion() {
		// TODO: Cuando no se haya casi tocado el objeto activar las opciones.
		accion_iniciada = 0;
		separacion_dedos = 0;
		if (objetoSeleccionado instanceof EdImageView)
			restaurarImgs();
		seleccionarObjeto(objetoSeleccionado);
	}

	public void herramientaSeleccionar() {
		objetoSeleccionado = null;
		if (cuadroSeleccion != null) {
			contenedor.removeView(cuadroSeleccion);
		}
	}

	public void seleccionarObjeto(ObjetoEditorAcciones oea) {
		/*
		 * TODO: Cuando sea el último elemento
		 * seleccionado.getParent().bringChildToFront(s).
		 */
		if (cuadroSeleccion != null) {
			contenedor.removeView(cuadroSeleccion);
		}
		if (oea != null) {
			objetoSeleccionado = oea;
			redibujarCuadroSeleccion();
			contenedor.invalidate();
		}
	}

	/**
	 * The box copies the object's current size and position (as margins) and its angle.
	 * bringToFront keeps it drawn above the objects.
	 */
	public void redibujarCuadroSeleccion() {

		if (cuadroSeleccion != null) {
			contenedor.removeView(cuadroSeleccion);
		}
		View v = (View) objetoSeleccionado;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
		lp.leftMargin = (int) v.getX();
		lp.topMargin = (int) v.getY();

		cuadroSeleccion = new SeleccionView(this, objetoSeleccionado.getAngulo(), this);
		cuadroSeleccion.setLayoutParams(lp);
		contenedor.addView(cuadroSeleccion);
		cuadroSeleccion.bringToFront();
		cuadroSeleccion.postInvalidate();
	}

	/**
	 * Requires a selected object. Its view is found through getIdentificador, then it is removed
	 * from both objetos and the container.
	 */
	public void borrarSeleccionado() {
		int idObjetoBorrar = objetoSeleccionado.getIdentificador();
		View objetoAborrar = contenedor.findViewById(idObjetoBorrar);
		objetos.remove(objetoSeleccionado);
		contenedor.removeView(objetoAborrar);
		herramientaSeleccionar();
	}

	/**
	 * Pre-increment, so the first id handed out is 126.
	 */
	public int getNextId() {
		contador_identificadores++;
		return contador_identificadores;
	}

	/**
	 * The photo path is kept in the static fullFilename. onActivityResult reads it back through
	 * redimensionarFoto.
	 */
	public void addCameraPhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filename = System.currentTimeMillis() + ".jpg";
		fullFilename = RUTA_FOTOS + "/" + filename;
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFilename)));
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	public void addGalleryPhoto() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try {
			startActivityForResult(photoPickerIntent, 0);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results use CAMERA_REQUEST (1344) and gallery results use 0. The two codes must
		// stay distinct.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			uri_redim = redimensionarFoto();
			addFotoLienzo(uri_redim);

		}
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// Any exception while resolving or loading the picked image is swallowed, and the
			// canvas is left unchanged.
			try {
				fullFilename = Menu.getPath(this, selectedImage);
				addFotoLienzo(fullFilename);
			} catch (Exception e) {
			}
		}
	}

	// Añade nueva imagen al contenedor y la pone en el array de
	// objetos:
	public void addFotoLienzo(String img) {
		EdImageView foto = new EdImageView(this);
		Uri uriFoto = Uri.fromFile(new File(img));
		Bitmap bmpFoto;
		try {
			bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
			foto.setImageBitmap(bmpFoto);
		} catch (IOException e) {
			Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" +img+" \". " + e.toString());
			return;
		}

		contenedor.addView(foto);
		objetos.add(foto);
		// contenedorEventos is brought back to the front after each add, so it stays above every
		// object and keeps receiving all touches.
		contenedorEventos.bringToFront();
		contenedor.postInvalidate();

	}

	// Añade el sticker indicado al lienzo:
	public void addStickerLienzo(int drawable) {
		ocultarSubmenus();

		EdImageView sticker = new EdImageView(this);
		sticker.setImageResource(drawable);
		contenedor.addView(sticker);
		objetos.add(sticker);
		contenedorEventos.bringToFront();
	}

	/**
	 * A portrait photo is scaled to the screen width, anything else to the screen height.
	 * 3000x4000 on a 1080 px wide screen becomes 1080x1440, and 4000x3000 on a 1920 px high screen
	 * becomes 2560x1920. The new path is returned whether or not the read and write succeeded.
	 */
	public String redimensionarFoto() {
		Uri imageUri = Uri.fromFile(new File(fullFilename));

		// Cogemos la anchura y altura de la pantalla:
		Display display = getWindowManager().getDefaultDisplay();
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();

		// Definimos la ruta destino de la imagen redimensionada:
		String nueva_ruta = RUTA_FOTOS + "/" + System.currentTimeMillis() + "_redim.jpg";

		try {
			Bitmap foto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

			// REDIMENSIONAR
			float proporcion = (float) foto.getWidth() / (float) foto.getHeight();
			// Si es mayor la altura se reescala con el ancho de pantalla y el alto
			// proporcional; si no, con el alto de pantalla
			int ancho, alto;
			if (proporcion < 1) {
				ancho = widthScreen;
				alto = (int) (ancho / proporcion);
			} else {
				alto = heightScreen;
				ancho = (int) (alto * proporcion);
			}
			Bitmap redimensionada = getResizedBitmap(foto, ancho, alto);

			FileOutputStream out = null;

			try { // Se guarda la imagen resultante:
				out = new FileOutputStream(nueva_ruta);
				// El ultimo numero indica el % del 0 al 100 de la calidad real.
				redimensionada.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			Log.e("", "aaa: Error obteniendo imagen desde URI");
		}
		return nueva_ruta;
	}

	/**
	 * Each axis is scaled on its own, so the aspect ratio is kept only if the caller passes
	 * matching dimensions.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// RECREATE THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	// Guarda el contenido del lienzo como imagen y devuelve su ruta ("" si falla):
	public String guardarContenido() {
		herramientaSeleccionar(); // Deseleccionamos el objetoSeleccionado para que no aparezca en la captura.
		Bitmap bm = getBitmapFromView(contenedor);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		String rutaFoto = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + ".jpg";
		String res = "";
		File f = new File(rutaFoto);
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
			res = rutaFoto;
			Toast.makeText(this, "Picture saved!", Toast.LENGTH_LONG).show();

			// Aquí solo se ejecuta si la imagen se ha guardado correctamente:
			MediaScannerConnection.scanFile(this, new String[]{res}, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {

				}
			});
		} catch (IOException e1) {
			Toast.makeText(this, "Error saving picutre", Toast.LENGTH_LONG).show();
		}
		return res;
	}

	/**
	 * The view must already be laid out. Bitmap.createBitmap throws when the width or height is 0.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// Get the view's background
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			// has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		else
			// does not have background drawable, then draw white background
			// on
			// the canvas
			canvas.drawColor(Color.WHITE);
		// draw the view on the canvas
		view.draw(canvas);
		// return the bitmap
		return returnedBitmap;
	}

	public void ocultarSubmenus() {
		submenu_stickers.setVisibility(View.GONE);
		exit_layout.setVisibility(View.GONE);
	}

	public void imgsToLow() {
		int numChilds = contenedor.getChildCount();
		for (int i = 0; i < numChilds; i++) {
			if (contenedor.getChildAt(i) instanceof EdImageView)
				((EdImageView) contenedor.getChildAt(i)).setLow();
		}
	}

	public void restaurarImgs() {
		int numChilds = contenedor.getChildCount();
		for (int i = 0; i < numChilds; i++) {
			if (contenedor.getChildAt(i) instanceof EdImageView)
				((EdImageView) contenedor.getChildAt(i)).setOriginal();
		}
	}

	public void compartir(String nImg) {
		// TODO: Borrar imagen temporal tras terminar.
		Uri imagen = Uri.parse("file://" + nImg);

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, imagen);
		startActivity(Intent.createChooser(intent, "Share"));

	}
	/**
	 * The bitmap itself is mirrored, so flips accumulate in bmpFoto and show up in the saved
	 * image. The size does not change, and the re-fit below is the same as in onCreate.
	 */
	public void voltearFondo(){
		// Volteo horizontal del bitmap
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		bmpFoto=Bitmap.createBitmap(bmpFoto, 0, 0, bmpFoto.getWidth(), bmpFoto.getHeight(), matrix, true);
		// Obtenemos las dimensiones del contenedor
		int contW = contenedor.getWidth();  // width of the view
		int contH = contenedor.getHeight(); // heightof the view
		float contProp = (float) contW / (float) contH;

		fondo.setImageBitmap(bmpFoto);
		// Obtenemos las dimensiones de la foto cargada:
		int fotoW = bmpFoto.getWidth();
		int fotoH = bmpFoto.getHeight();
		float fotoProp = (float) fotoW / (float) fotoH;

		matrix = new Matrix();
		matrix.preScale(-1, 1);
		if (fotoProp > contProp) {
			int nuevoAncho = (int) (contH * fotoProp);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(nuevoAncho, contH);
			fondo.setLayoutParams(flp);
			int nuevoX = -(nuevoAncho - contW) / 2; // Diferencia entre el
			// tamaño del contenedor y
			// el ImageView
			fondo.setX(nuevoX);
			fondo.setY(0);
			fondo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else {
			int nuevoAlto = (int) (contW / fotoProp);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(contW, nuevoAlto);
			fondo.setLayoutParams(flp);
			int nuevoY = -(nuevoAlto - contH) / 2; // Diferencia entre el
			// tamaño del contenedor y
			// el ImageView

			fondo.setY(nuevoY);
			fondo.setX(0);
			fondo.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}
	}
	/**
	 * Each press rotates bmpFoto another 90 degrees and adds 90 to angulo. Width and height swap,
	 * so the cover fit is recomputed. A 2000x1500 photo becomes 1500x2000 and moves to the
	 * fit-to-width branch.
	 */
	public void girarFondo(){
		Matrix matrix = new Matrix();
		// bmpFoto ya contiene los giros anteriores: se gira solo 90 grados más
		matrix.postRotate(90);
		angulo = angulo+90;
		bmpFoto = Bitmap.createBitmap(bmpFoto, 0, 0, bmpFoto.getWidth(), bmpFoto.getHeight(), matrix, true);
		fondo.setImageBitmap(bmpFoto);
		// Obtenemos las dimensiones de la foto cargada:
		int fotoW = bmpFoto.getWidth();
		int fotoH = bmpFoto.getHeight();
		float fotoProp = (float) fotoW / (float) fotoH;

		matrix = new Matrix();
		matrix.preScale(-1, 1);
		int contW = contenedor.getWidth();
		int contH = contenedor.getHeight();
		float contProp = (float) contW / (float) contH;
		if (fotoProp > contProp) {
			int nuevoAncho = (int) (contH * fotoProp);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(nuevoAncho, contH);
			fondo.setLayoutParams(flp);
			int nuevoX = -(nuevoAncho - contW) / 2; // Diferencia entre el
			// tamaño del contenedor y
			// el ImageView
			fondo.setX(nuevoX);
			fondo.setY(0);
			fondo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else {
			int nuevoAlto = (int) (contW / fotoProp);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(contW, nuevoAlto);
			fondo.setLayoutParams(flp);
			int nuevoY = -(nuevoAlto - contH) / 2; // Diferencia entre el
			// tamaño del contenedor y
			// el ImageView

			fondo.setY(nuevoY);
			fondo.setX(0);
			fondo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	private void salirapp() {
		Intent i = new Intent(this, Menu.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the sticker submenu. Otherwise it shows the exit dialog instead of
		// finishing the activity.
		if (submenu_stickers.getVisibility() == View.VISIBLE) {
			ocultarSubmenus();
		} else {
			exit_layout.setVisibility(View.VISIBLE);
		}
	}
}
