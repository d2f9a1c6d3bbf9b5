/*
 * Shows a user image in the editor as an object that can be rotated and flipped. It keeps two
 * bitmaps: a full-size copy whose sides are capped below 4096 pixels, and a small preview. setLow
 * and setOriginal switch which of the two is displayed. The identifier is taken from the editor
 * when the view is built and is also used as the view id.
 */
package com.norrodor.yourself.dance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class EdImageView extends ImageView implements ObjetoEditorAcciones{

	/**
	 * Full-resolution bitmap shown by setOriginal; voltear replaces it with a mirrored copy.
	 */
	Bitmap original;
	/**
	 * Small preview sized from the screen width, shown by setLow.
	 */
	Bitmap low;
	Editor editor;
	int identificador;
	double angulo=0;
	
	public EdImageView(final Editor ed) {
		super(ed);
		editor=ed;

	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    setScaleType(ScaleType.FIT_START);
	    setAdjustViewBounds(true);
	    setLayoutParams(lp);
	    // A fresh number from the editor becomes both the object identifier and the Android view
	    // id.
	    identificador=ed.getNextId();
	    super.setId(identificador);
	}

	@Override 
	public void setImageBitmap(Bitmap b) {
		// The image is capped first, so the original and the preview both come from the capped
		// version.
		Bitmap bitmap =reescalarBitmap(b);
		original=bitmap;		
		super.setImageBitmap(bitmap);


		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// The preview is a fifth of the screen width, with height from the aspect ratio: on a 1080
		// px screen a 1000x500 image gives 216x108.
		int ancho=metrics.widthPixels/5;
		float proporcion=(float)original.getWidth()/original.getHeight();
		int alto=(int)(ancho/proporcion);

		low=getResizedBitmap(bitmap, ancho,alto);
		
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		original=BitmapFactory.decodeResource(getResources(), resId);

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		float proporcion=(float)original.getWidth()/original.getHeight();

		// Resources skip reescalarBitmap and use a tenth of the screen width, so the preview is
		// 108 px wide on a 1080 px screen.
		int ancho=metrics.widthPixels/10;
		int alto=(int)(ancho/proporcion);

		low=getResizedBitmap(original, ancho,alto);
	}

	

	public void setLow(){		
		// The current size is read before the swap and then fixed as layout params, so the smaller
		// preview bitmap does not shrink the view.
		int w=getWidth();
		int h=getHeight();
		super.setImageBitmap(low);
		setLayoutParams(new FrameLayout.LayoutParams(w,h));
	}


	public void setOriginal(){
		super.setImageBitmap(original);
	}

	@Override
	public int getTipoObjeto() {
		return 1;
	}


	@Override
	public int getIdentificador() {
		return identificador;
	}



	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREA LA MATRIZ PARA EL MANIPULA BITMAP
		Matrix matrix = new Matrix();
		// redimensiona la escala del mapa de bits
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREA" EL NUEVO MAPA DE BITS
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	@Override
	public void rotar(double angulo) {
		this.angulo=angulo;
		setRotation((float)angulo);		
	}

	@Override
	public double getAngulo() {
		return angulo;
	}

	
	public Bitmap reescalarBitmap(Bitmap b){
		// If either side is 4096 or more, the image is scaled so its longer side is 4095, keeping
		// the aspect ratio: 8000x2000 becomes 4095x1023 and 3000x6000 becomes 2047x4095.
		if( b.getHeight()>=4096  ||  b.getWidth()>=4096){
			if(b.getWidth()>b.getHeight()){
				float proporcion=(float)b.getWidth()/b.getHeight();

				b=getResizedBitmap(b,4095, (int)(4095/proporcion));
			}
			else{
				float proporcion=(float)b.getWidth()/b.getHeight();
				b=getResizedBitmap(b,(int)(4095*proporcion), 4095);
			}
		}
		return b;
		}
	
	
	public void voltear(){
		   Matrix matrix = new Matrix();
		    matrix.preScale(-1, 1);
		    // The negative x scale mirrors the image left to right; passing it through
		    // setImageBitmap then rebuilds the preview from the flipped image.
		    original = Bitmap.createBitmap(original, 0, 0, original.getWidth(),original.getHeight(), matrix, true);
		    setImageBitmap(original);
	}
	
}
