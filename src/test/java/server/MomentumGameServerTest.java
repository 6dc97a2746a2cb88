package server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MomentumGameServerTest {

	// o servidor sai com System.exit quando um socket fecha: ficam abertos até a JVM dos testes terminar
	private static Socket s1, s2;

	@Test
	void doisJogadoresJogamAteDoisPasses () throws Exception {
		CompletableFuture<Stage> janela = new CompletableFuture<> ();
		Platform.startup (() -> {
			Stage stage = new Stage ();
			new MomentumGameServer ().start (stage);
			janela.complete (stage);
		});
		Stage stage = janela.get (10, TimeUnit.SECONDS);
		assertTrue (stage.isShowing ());

		s1 = ligar ();
		Thread.sleep (200);
		s2 = ligar ();
		BufferedReader in1 = leitor (s1), in2 = leitor (s2);
		PrintWriter out1 = new PrintWriter (s1.getOutputStream (), true), out2 = new PrintWriter (s2.getOutputStream (), true);

		Platform.runLater (() -> stage.getScene ().getRoot ().lookupAll (".button").stream ()
				.map (n -> (Button) n).filter (b -> b.getText ().contains ("Start")).findFirst ().get ().fire ());

		assertEquals ("1", in1.readLine ());
		assertEquals ("2", in2.readLine ());
		assertEquals (" 0".repeat (49), in1.readLine ());

		out1.println ("1 4 4");
		String [] board = in2.readLine ().trim ().split (" ");
		assertEquals ("1", board [3 * 7 + 3]);

		out2.println ("pass");
		in1.readLine ();
		out1.println ("pass");
		assertThrows (SocketTimeoutException.class, in2::readLine);
	}

	private static Socket ligar () throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket ("localhost", 47808);
				s.setSoTimeout (5000);
				return s;
			}
			catch (java.net.ConnectException ex) {
				if (i > 50) throw ex;
				Thread.sleep (100);
			}
		}
	}

	private static BufferedReader leitor (Socket s) throws Exception {
		return new BufferedReader (new InputStreamReader (s.getInputStream ()));
	}
}
