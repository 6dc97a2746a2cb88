/*
 * Models a 7x7 board game and draws it as a JavaFX pane. The matrix p is the game state: 0 is an
 * empty cell, and 1 or 2 is a piece of that player. Each value indexes COR to colour the matching
 * Circle in pecas. defineMatriz loads a state from 49 space-separated numbers, and getPosicao
 * turns the state back into text. processa applies one move written as "player row column" and
 * then records whether the game has ended. The circles only follow p when defineMatriz or refresca
 * runs, because processa changes p without recolouring anything.
 */
package game;

import javafx.geometry.Insets;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

/* Game: Momentum
 */
//---------------------------------------------------------------------------------------------------------------------------------------
public class Momentum extends Move {
	// margens no jogo
	protected Insets insets = new Insets(0, 0, 0, 0);
	// margens no "molde" a preto
	protected Insets mInsets = new Insets (0, 2, 0, 2);
	
	// numero de colunas e linhas
	private static final int NLINHAS = 7;
	private static final int NCOLUNAS = 7;
 
	// dimensões do tabuleiro
	private static int W = 560;
	private static int H = 560;
	/**
	 * Row-major [linha][coluna]; every value must stay within 0..2 because it is used directly as
	 * an index into COR.
	 */
	private int p[][] = new int[NLINHAS][NCOLUNAS];
	/**
	 * Static, so all instances share it; the constructor refills it each time, with index 0
	 * (empty) drawn white.
	 */
	private static final Color [] COR = new Color [3];
	private boolean terminou = false;
	private Circle [][] pecas = new Circle[NLINHAS][NCOLUNAS];

//---------------------------------------------------------------------------------------------------------------------------------------
	public Momentum () {
		COR [0] = Color.WHITE;
		COR [1] = Color.BLUE;
		COR [2] = Color.RED;
		for (int i = 0; i < NLINHAS; i++)
			for (int j = 0; j < NCOLUNAS; j++ )
				p[i][j] = 0;
		// The preferred size leaves room for the 20-pixel margin that holds the row and column
		// numbers.
		setPrefSize (W + 24, H + 24);
		setWidth (W);
		setHeight (H);
		Rectangle fundo = new Rectangle(0, 0, W + 20, H + 20); // fundo branco
		getChildren().add (fundo);
		fundo.setFill (Color.WHITE);
	
		// With W = H = 560 and 7 cells each way, every cell is 80 pixels, the half-cell offsets
		// are 40 and the piece radius is 80 / 3 = 26.
		int larg = W / NCOLUNAS;
		int alt = H / (NLINHAS);
		int deltaH = alt / 2;
		int deltaW = larg / 2;
		int raio = Math.min(larg, alt) / 3;

		// numeros das linhas do tabuleiro
		for (int i = 0; i < NLINHAS; i++) {
			Text text = new Text("" + (i + 1));
			text.setX (5);
			// Row numbers sit in the left margin near the cell middle: row 0 is drawn at y = 20 +
			// 0 + 40 + 5 = 65.
			text.setY (20 + i * alt + alt / 2 + 5);
			text.setFill (Color.BLACK);
			getChildren().add (text);
		}
		
		// numeros das colunas do tabuleiro
			for (int j = 0; j < NCOLUNAS; j++) {
				Text text = new Text("" + (j + 1));
				text.setX (20 + j * larg + larg / 2 - 5);
				text.setY (15);
				text.setFill (Color.BLACK);
				getChildren().add (text);
			}

		// desenha tabuleiro
		for (int i = 0; i <= NLINHAS; i++)
			getChildren().add (new Line(20 ,20 + i * alt, 20 + W, 20 + i * alt));
		// Using <= gives 8 lines for 7 cells, so both outer edges are drawn.
		for (int j = 0; j <= NCOLUNAS; j++)
			getChildren().add (new Line(20 + j * larg, 20, 20 + j * larg, 20 + H));
		
		//---------------------------------------------------------------------------------------------------

		// adiciona circulos
		for (int i = 0; i < NLINHAS; i++)
			for (int j = 0; j < NCOLUNAS; j++) {
				pecas[i][j] = new Circle();
				pecas[i][j].setRadius (raio);
				// The centre is 20 + 40 * (2j + 1), the middle of column j: column 0 is at 60 and
				// column 6 at 540.
				pecas[i][j].setCenterX (20 + (deltaW) * (j + j + 1));
				pecas[i][j].setCenterY (20 + (deltaH) * (i + i + 1));
				pecas[i][j].setFill (COR [p[i][j]]);
				getChildren().add (pecas[i][j]);
			}
	}
	
//-----------------------------------------------------------------------------------------------------------------------------------		

	public void defineMatriz (String s) {
		// Needs at least 49 tokens separated by single spaces. A trailing space is harmless
		// because split drops trailing empty strings, but a leading or doubled space yields an
		// empty token and a NumberFormatException. A value outside 0..2 fails when indexing COR.
		String [] ps = s.split (" ");
		for (int i = 0; i < NLINHAS; i++)
			for (int j = 0; j < NCOLUNAS; j++) {
				// Token i * 7 + j holds row i, column j.
				p[i][j] = Integer.parseInt (ps[i * NLINHAS + j]);
				pecas[i][j].setFill (COR [p[i][j]]);
			}
			
	}
	
//-------------------------------------------------------------------------------------------------------------------------------------

	public void inicializaTabuleiro () {
		String s = 
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 ";
			// All 49 cells empty.
			this.defineMatriz (s);	
	}

//-------------------------------------------------------------------------------------------------------------------------------------
	public void refresca () {
		for (int i = 0; i < NLINHAS; i++)
			for (int j = 0; j < NCOLUNAS; j++) {
				pecas[i][j].setFill (COR [p[i][j]]);
			}
	}

//-------------------------------------------------------------------------------------------------------------------------------------
	public String getPosicao () {
		// Each value is preceded by a space, so the result starts with a space, holds 49 numbers
		// and has no line break.
		String st = "";
		for (int i = 0; i < NLINHAS; i++)
			for (int j = 0; j < NCOLUNAS; j++) 
				st += " " + p[i][j];
		return st;
	}
//	
// ----------------------------------------------------------------------------------------------------------------------------------
	public int getLargura () {return W;}
	public int getAltura   () {return H;}
//-------------------------------------------------------------------------------------------------------------------------------------		
	// processa jogada
	// o jogador informa (enviando String): jogador linha coluna
	public void processa (String st) {
		if (st == null) {
			System.out.println ("String null");
			return;
		}
		String [] s = st.trim ().split (" ");
		
		if (s.length < 3) {
			System.out.println ("Faltam campos: " + st);
			return;
		}

		int jog, lf, cf;
		try {
			jog = Integer.parseInt (s[0]);
			// Rows and columns arrive 1-based and are stored 0-based: "2 3 3" means player 2, row
			// index 2, column index 2.
			lf = Integer.parseInt (s[1]) - 1;
			cf = Integer.parseInt (s[2]) - 1;
		}
		catch (NumberFormatException ex) {
			System.out.println ("Valores errados: " + st);
			return;
		}
		System.out.println ("  jogador " + jog + "   linha " + lf + "  coluna " + cf);

		// COR has 3 entries, so only players 1 and 2 pass.
		if (jog < 1 || jog >= COR.length) {
			System.out.println ("Valores errados");
			return;
		}

		if (cf < 0 || cf >= NCOLUNAS || lf < 0 || lf >= NLINHAS) {
			System.out.println ("Valores errados");
			return;
		}
		
		if (p[lf][cf] > 0) {
			System.out.println ("Casa de destino est\u00ef\u00bf\u00bd ocupada!!!");
			return;
		}
		
		// Each push sets these to the first empty cell beyond the neighbour, or to a position one
		// step past the edge when there is none.
		int fiml = -1;
		int fimc = -1;

		// empurra para cima
		if (lf > 0 && p[lf - 1][cf] > 0) {
			// In each of the eight directions with an occupied neighbour, the scan finds the first
			// empty cell on that line. The piece just before that cell moves into it and its old
			// cell is cleared, so only the far end of a contiguous run moves. With no empty cell,
			// the move is skipped and the clear removes the edge piece: with pieces on rows lf-1
			// down to 0, fiml stays -1 and p[0][cf] becomes 0.
			fiml = -1;
			for (int l = lf - 1; l >= 0; l--)
				if (p[l][cf] == 0) {
					fiml = l;
					break;
				}
			// sem casa livre, a peça da ponta sai do tabuleiro
			if (fiml >= 0)
				p[fiml][cf] = p[fiml + 1][cf];
			p[fiml + 1][cf] = 0;
		}

		// empurra para baixo
		if (lf < NLINHAS - 1 && p[lf + 1][cf] > 0) {
			// Here the edge position is NLINHAS, one row below the board.
			fiml = NLINHAS;
			for (int l = lf + 1; l <= NLINHAS - 1; l++)
				if (p[l][cf] == 0) {
					fiml = l;
					break;
				}
			if (fiml < NLINHAS)
				p[fiml][cf] = p[fiml - 1][cf];
			p[fiml - 1][cf] = 0;
		}

		// desloca para a esquerda
		if (cf > 0 && p[lf][cf - 1] > 0) {
			// Same scheme along the row, with -1 as the position past the left edge.
			fimc = -1;
			for (int c = cf - 1; c >= 0; c--)
				if (p[lf][c] == 0) {
					fimc = c;
					break;
				}
			if (fimc >= 0)
				p[lf][fimc] = p[lf][fimc + 1];
			p[lf][fimc + 1] = 0;
		}

		// desloca para a direita
		if (cf < NCOLUNAS - 1 && p[lf][cf + 1] > 0) {
			// NCOLUNAS is the position past the right edge.
			fimc = NCOLUNAS;
			for (int c = cf + 1; c <= NCOLUNAS - 1; c++)
				if (p[lf][c] == 0) {
					fimc = c;
					break;
				}
			if (fimc < NCOLUNAS)
				p[lf][fimc] = p[lf][fimc - 1];
			p[lf][fimc - 1] = 0;
		}

		int dif = 0;
		int c;
		// diagonais
		// cima esquerda
		if (lf > 0 && cf > 0 && p[lf - 1][cf - 1] > 0) {
			// dif counts the diagonal cells between the placed cell and the edge, so the position
			// past the edge is one step further. For lf = 2, cf = 3: dif = 2, the edge position is
			// (-1, 0), and if (1, 2) and (0, 1) are both full, (0, 1) is cleared.
			dif = lf > cf ? cf : lf;
			fiml = lf - dif - 1;
			fimc = cf - dif - 1;
			c = cf - 1;
			for (int l = lf - 1; l >= 0 && c >= 0; l--, c--)
				if (p[l][c] == 0) {
					fiml = l;
					fimc = c;
					break;
				}
			if (fiml >= 0 && fimc >= 0)
				p[fiml][fimc] = p[fiml + 1][fimc + 1];
			p[fiml + 1][fimc + 1] = 0;
		}

		// cima direita
		if (lf > 0 && cf < NCOLUNAS - 1 && p[lf - 1][cf + 1] > 0) {
			// For lf = 2, cf = 3: dif = min(3, 2) = 2, the edge position is (-1, 6), and the piece
			// at (0, 5) is cleared when no gap exists.
			dif = NCOLUNAS - 1 - cf > lf ? lf : NCOLUNAS - 1 - cf;
			fiml = lf - dif - 1;
			fimc = cf + dif + 1;
			c = cf + 1;
			for (int l = lf - 1; l >= 0 && c <= NCOLUNAS - 1; l--, c++)
				if (p[l][c] == 0) {
					fiml = l;
					fimc = c;
					break;
				}
			if (fiml >= 0 && fimc < NCOLUNAS)
				p[fiml][fimc] = p[fiml + 1][fimc - 1];
			p[fiml + 1][fimc - 1] = 0;
		}

		// baixo esquerda
		if (lf < NLINHAS - 1 && cf > 0 && p[lf + 1][cf - 1] > 0) {
			// dif is the smaller of cf and the rows left below, 6 - lf.
			dif = cf > NLINHAS - 1 - lf ? NLINHAS - 1 - lf : cf;
			fiml = lf + dif + 1;
			fimc = cf - dif - 1;
			c = cf - 1;
			for (int l = lf + 1; l <= NLINHAS - 1 && c >= 0; l++, c--)
				if (p[l][c] == 0) {
					fiml = l;
					fimc = c;
					break;
				}
			if (fiml < NLINHAS && fimc >= 0)
				p[fiml][fimc] = p[fiml - 1][fimc + 1];
			p[fiml - 1][fimc + 1] = 0;
		}

		// baixo direita
		if (lf < NLINHAS - 1 && cf < NCOLUNAS - 1 && p[lf + 1][cf + 1] > 0) {
			// dif is the smaller of the rows left below and the columns left to the right.
			dif  = NCOLUNAS - 1 - cf > NLINHAS - 1 - lf ? NLINHAS - 1 - lf : NCOLUNAS - 1 - cf;
			fiml = lf + dif + 1;
			fimc = cf + dif + 1;
			c = cf + 1;
			for (int l = lf + 1; l <= NLINHAS - 1 && c <= NCOLUNAS - 1; l++, c++)
				if (p[l][c] == 0) {
					fiml = l;
					fimc = c;
					break;
				}
			if (fiml < NLINHAS && fimc < NCOLUNAS)
				p[fiml][fimc] = p[fiml - 1][fimc - 1];
			p[fiml - 1][fimc - 1] = 0;
		}		

		// The eight lines share no cells, so the order of the pushes does not change the result;
		// the placed cell stays 0 while they run.
		p[lf][cf] = jog;
		// Recomputed only after an accepted move; the early returns leave the flag as it was.
		setFinal(testaFim());
	}
//-------------------------------------------------------------------------------------------------

	private boolean testaFim () {
		// Returns true when either player has exactly 8 pieces on the board; the test is exact
		// equality, so 7 or 9 pieces give false.
		int n = 0;
		for (int l = 0; l < NLINHAS; l++)
			for (int c = 0; c < NCOLUNAS; c++)
				if (p[l][c] == 1)
					n++;
		if (n == 8)
			return true;
		n = 0;
		for (int l = 0; l < NLINHAS; l++)
			for (int c = 0; c < NCOLUNAS; c++)
				if (p[l][c] == 2)
					n++;
		if (n == 8)
			return true;
		return false;
	}

//-------------------------------------------------------------------------------------------------
	public void setFinal (boolean terminou) { this.terminou = terminou;}
	public boolean getFinal ()              { return terminou;}

	/**
	 * Prints p to the console as 7 rows of numbers.
	 */
	private void imprime () {
		for (int l = 0; l < NLINHAS; l++) {
			for (int c = 0; c < NCOLUNAS; c++)
				System.out.print (" " + p[l][c]);
			System.out.println ();
		}
		System.out.println ();
	}
	
//-------------------------------------------------------------------------------------------------
	public static void main (String[] args) {
		// Player 1 has pieces at row index 2, columns 3 and 4. Placing player 2 at (2, 2) pushes
		// right: the first empty cell is column 5, so the piece at column 4 moves there and row 2
		// prints 0 0 2 1 0 1 0.
		Momentum m = new Momentum ();
		m.defineMatriz ("0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 1 1 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 " +
				"0 0 0 0 0 0 0 ");
		m.processa ("2 3 3");
		m.imprime ();
	}
}
