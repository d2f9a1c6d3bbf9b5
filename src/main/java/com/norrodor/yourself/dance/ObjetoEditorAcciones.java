/*
 * Contract for editor objects: a type code, an identifier, a rotation angle, size, position and a
 * horizontal flip.
 */
package com.norrodor.yourself.dance;

public interface ObjetoEditorAcciones {
	public int getTipoObjeto();
	public int getIdentificador();
	public void rotar(double angulo);
	public double getAngulo(); 
	public int getHeight();
	public int getWidth();
	public float getX();
	public float getY();
	public void voltear();
	
}
