/*
 * Draws a selection frame for an editor object. The frame is a FrameLayout rotated to the object's
 * angle, holding a half-transparent delete button and a gray border that fills it. The three
 * constructors differ only in which super-constructor they call; each then runs iniciar and
 * applies the rotation.
 */
package com.norrodor.yourself.dance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SeleccionView extends FrameLayout {

	Editor ed;
	public SeleccionView(Context context, AttributeSet attrs, int defStyle, double angulo, Editor ed) {
		super(context, attrs, defStyle);
		this.ed=ed;
		iniciar(context);
		 setRotation((float)angulo);

	}

	public SeleccionView(Context context, AttributeSet attrs, double angulo, Editor ed) {
		super(context, attrs);
		this.ed=ed;
		iniciar(context);
		 setRotation((float)angulo);

	}

	public SeleccionView(Context context, double angulo, Editor ed) {
		super(context);
		this.ed=ed;
		iniciar(context);
		 setRotation((float)angulo);

	}
	
	/**
	 * Child view that draws four lines along its own edges; because it is sized MATCH_PARENT, it
	 * outlines the whole selection.
	 */
	private class Recuadro extends View{
		private Paint paint = new Paint();
		
		public Recuadro(Context context) {
			super(context);
			init(context);
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawLine(0,0,getWidth(),0,paint);
			canvas.drawLine(getWidth(),0,getWidth(),getHeight(),paint);
			canvas.drawLine(0,getHeight(),getWidth(),getHeight(),paint);
			canvas.drawLine(0, 0,0, getHeight(),paint);
		}
	
		/**
		 * Sets up the paint used to draw the selection border
		 * 
		 * @param context The current application context
		 */
		private void init(Context context){
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// The stroke is 1% of the screen width, truncated, so 10 px on a 1080 px screen.
			int widthStroke = (int)(metrics.widthPixels * 0.01);
	        paint.setStrokeWidth(widthStroke);

		}
			
			
	}

	
	private void iniciar(Context c){    

	    ImageView cerrar=new ImageView(c);
	    cerrar.setImageResource(R.drawable.boton_borrar_full);
	    cerrar.setAlpha(0.5f);
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
	    // The delete button is a square one twelfth of the screen width, placed top-left by
	    // default FrameLayout gravity.
	    cerrar.setLayoutParams(new LayoutParams(metrics.widthPixels/12,metrics.widthPixels/12));
	    addView(cerrar);
	    
	    cerrar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed.borrarSeleccionado();
				
			}
		});
	    
	    Recuadro r=new Recuadro(c);
	    
	    r.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	    // It is added after the button, so the border is drawn over it.
	    addView(r);

	}
}
