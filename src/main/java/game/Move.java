/*
 * Pane contract the server drives: moves go in as text through processa, and the board comes back
 * as text through getPosicao, along with the end flag and size.
 */
package game;

import javafx.scene.layout.Pane;

//---------------------------------------------------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------------------------
public abstract class Move extends Pane {
	public abstract void processa (String st);
	public abstract void refresca ();
	/**
	 * Text form of the whole board that is sent to clients.
	 */
	public abstract String getPosicao ();
	public abstract boolean getFinal ();
	public abstract void setFinal (boolean terminou);
	public abstract void defineMatriz (String s);
	public abstract int getAltura ();
	public abstract int getLargura ();
	public abstract void inicializaTabuleiro ();
}
