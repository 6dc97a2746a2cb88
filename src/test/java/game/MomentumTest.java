package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MomentumTest {

	private static final String VAZIO = "0 0 0 0 0 0 0 ";

	// tabuleiro com as linhas dadas no topo e as restantes vazias
	private static String tabuleiro (String... linhas) {
		String s = "";
		for (int i = 0; i < 7; i++)
			s += i < linhas.length ? linhas[i] : VAZIO;
		return s;
	}

	private static Momentum jogo (String... linhas) {
		Momentum m = new Momentum ();
		m.defineMatriz (tabuleiro (linhas));
		return m;
	}

	private static void assertTabuleiro (Momentum m, String... linhas) {
		assertEquals (" " + tabuleiro (linhas).trim (), m.getPosicao ());
	}

	@Test
	void empurraSoAPecaDaPontaDeUmaLinha () {
		// o exemplo de main: só a peça da ponta da linha se desloca uma casa
		Momentum m = jogo (VAZIO, VAZIO, "0 0 0 1 1 0 0 ");
		m.processa ("2 3 3");
		assertTabuleiro (m, VAZIO, VAZIO, "0 0 2 1 0 1 0 ");
		// em coluna, para cima
		m = jogo (VAZIO, "0 0 1 0 0 0 0 ", "0 0 1 0 0 0 0 ");
		m.processa ("2 4 3");
		assertTabuleiro (m, "0 0 1 0 0 0 0 ", VAZIO, "0 0 1 0 0 0 0 ", "0 0 2 0 0 0 0 ");
	}

	@Test
	void empurraNaDiagonal () {
		Momentum m = jogo (VAZIO, VAZIO, "0 0 1 0 0 0 0 ", VAZIO, "0 0 1 0 0 0 0 ");
		m.processa ("2 4 4");
		assertTabuleiro (m, VAZIO, "0 1 0 0 0 0 0 ", VAZIO, "0 0 0 2 0 0 0 ", VAZIO, "0 1 0 0 0 0 0 ");
	}

	@Test
	void pecaEmpurradaAlemDaBordaSaiDoTabuleiro () {
		// na linha e na diagonal, sem casa livre até à borda
		Momentum m = jogo ("0 0 0 0 0 1 0 ", "0 0 0 0 0 1 1 ");
		m.processa ("2 2 5");
		assertTabuleiro (m, VAZIO, "0 0 0 0 2 1 0 ");
	}

	@Test
	void jogadaInvalidaDeixaOTabuleiro () {
		Momentum m = jogo (VAZIO, VAZIO, "0 0 0 1 0 0 0 ");
		String antes = m.getPosicao ();
		for (String st : new String [] {"2 3 4", "2 3", "a 3 3", "2 3 8", "3 3 3", "0 3 3", null}) {
			m.processa (st);
			assertEquals (antes, m.getPosicao (), "" + st);
		}
	}

	@Test
	void oitoPecasDaMesmaCorTerminamOJogo () {
		Momentum m = jogo ("1 0 1 0 1 0 1 ", VAZIO, "1 0 1 0 1 0 0 ");
		m.processa ("2 7 7");
		assertFalse (m.getFinal ());
		m.processa ("1 7 1");
		assertTrue (m.getFinal ());
	}
}
