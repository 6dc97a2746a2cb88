/*
 * Drives a Momentum server end to end: each test opens its window on the JavaFX thread, connects
 * two clients to port 47808, fires Start, then exchanges moves over the sockets and checks the
 * board lines and the closing of both streams. comecar must run first, since it fills the shared
 * static sockets and streams.
 */
package server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MomentumGameServerTest {

	// o servidor sai com System.exit quando um socket fecha a meio do jogo: ficam abertos até a JVM dos testes terminar
	private static Socket s1, s2;
	private static BufferedReader in1, in2;
	private static PrintWriter out1, out2;
	private static boolean iniciada = false;

	@Test
	void doisJogadoresJogamAteDoisPasses () throws Exception {
		comecar ();
		out1.println ("1 4 4");
		String [] board = in2.readLine ().trim ().split (" ");
		// Cell (4,4) is index 3*7+3 = 24 in the row-major, space-separated board line, so moves
		// use 1-based row and column.
		assertEquals ("1", board [3 * 7 + 3]);
		// jogada com o número do adversário não conta
		out2.println ("1 1 1");
		// The rejected move still sends a board, and cell (1,1) stays 0.
		assertEquals ("0", in1.readLine ().trim ().split (" ") [0]);

		out1.println ("pass");
		in2.readLine ();
		out2.println ("pass");
		assertNull (in1.readLine ());
		assertNull (in2.readLine ());
	}

	@Test
	void aOitavaPecaTerminaOJogoLogo () throws Exception {
		comecar ();
		for (int i = 0; i < 8; i++) {
			out1.println ("1 " + (i / 4 * 2 + 1) + " " + (i % 4 * 2 + 1));
			// On the eighth move the server ends the game, so the reply board is not read and
			// player 2 gets end of stream.
			if (i == 7) break;
			in2.readLine ();
			out2.println ("pass");
			in1.readLine ();
		}
		assertNull (in2.readLine ());
	}

	// abre a janela do servidor, liga os 2 jogadores, carrega em Start e lê os números e o primeiro tabuleiro
	private static void comecar () throws Exception {
		CompletableFuture<Stage> janela = new CompletableFuture<> ();
		Runnable abre = () -> {
			Stage stage = new Stage ();
			new MomentumGameServer ().start (stage);
			janela.complete (stage);
		};
		// Platform.startup can only be called once per JVM, so later tests queue the window on the
		// running FX thread instead.
		if (iniciada) Platform.runLater (abre);
		else Platform.startup (abre);
		iniciada = true;
		Stage stage = janela.get (10, TimeUnit.SECONDS);
		assertTrue (stage.isShowing ());

		s1 = ligar ();
		Thread.sleep (200);
		s2 = ligar ();
		in1 = new BufferedReader (new InputStreamReader (s1.getInputStream ()));
		in2 = new BufferedReader (new InputStreamReader (s2.getInputStream ()));
		out1 = new PrintWriter (s1.getOutputStream (), true);
		out2 = new PrintWriter (s2.getOutputStream (), true);

		Platform.runLater (() -> stage.getScene ().getRoot ().lookupAll (".button").stream ()
				.map (n -> (Button) n).filter (b -> b.getText ().contains ("Start")).findFirst ().get ().fire ());

		assertEquals ("1", in1.readLine ());
		assertEquals ("2", in2.readLine ());
		assertEquals (" 0".repeat (49), in1.readLine ());
	}

	private static Socket ligar () throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket ("localhost", 47808);
				// The timeout makes a missing reply fail readLine instead of hanging the test.
				s.setSoTimeout (5000);
				return s;
			}
			catch (java.net.ConnectException ex) {
				// About 52 tries, 100 ms apart, give the server time to start listening.
				if (i > 50) throw ex;
				Thread.sleep (100);
			}
		}
	}
}
