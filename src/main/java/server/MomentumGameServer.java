/*
 * Runs a match between two networked clients and shows a JavaFX control panel. start builds the
 * window around a Momentum board and then calls inicia. inicia launches a background thread
 * running run, which accepts two connections on port 47808 and waits until the Start button sets
 * go. It then sends each client its number and alternates turns: it reads one line from the player
 * whose turn it is, applies it to the board, and sends the updated position to the other player. A
 * Relogio thread counts seconds per turn, and time beyond TEMPO_MAX is summed per player. The
 * panel changes only through updateDisplay, which posts its work to the JavaFX thread.
 */
package server;

import game.Momentum;
import game.Move;

import java.awt.event.WindowAdapter;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/* Game Server for Momentum game
 */
public class MomentumGameServer extends Application implements Runnable {

	// jogo
	private Move jogo;
	// porto para o servidor abrir o socket de atendimento
	private final int porto = 47808;
	// tempo para jogar
	private final int TEMPO_MAX = 20;
	/**
	 * Thread that runs the game loop in run.
	 */
	private Thread t = null;
	/**
	 * The loop continues while this is true; it is cleared at game end or by stop.
	 */
	private boolean run = false;
	// utilizado para avisar que terminou a configuracao inicial
	private boolean go = false;
	private ServerSocket ss;
	// sockets para a interacao com os 2 clientes
	private Socket s1, s2;
	// interface
	private Label estado1, estado2, ip1, ip2, mensagem1, mensagem2, lJogadas1, lJogadas2, lVez;
	private TextField dispTempo;
	private Label penal1, penal2;
	/**
	 * Player to move, 1 or 2, and 0 before play starts; it also indexes tempoExcesso.
	 */
	private int vez = 0;
	// numero de jogadas feitas
	private int nJogadas1, nJogadas2;
	// para verificar bloqueio dos 2 jogadores
	private boolean ultimoBloqueado;
	// tempo em excesso dos 2 jogadores
	private int [] tempoExcesso = new int [3];
	/**
	 * Null until play begins, which updateDisplay checks before reading the time.
	 */
	private Relogio rel;
	// indica se o jogo ainda não começou ou está à espera de conexão
	private boolean aEspera1, aEspera2, emJogo;

	//------------------------------------------------------------------------------------------------
    public void inicia() {
    	// Counters are reset before the thread starts, and the thread calls updateDisplay, so this
    	// must run after start has created the labels.
    	t = new Thread(this);
    	run = true;
       	ultimoBloqueado = false;
    	tempoExcesso [1] = tempoExcesso [2] = 0;
    	nJogadas1 = nJogadas2 = 0;
    	aEspera1 = aEspera2 = true;
    	emJogo = false;
    	t.start();
    }
    //-----------------------------------------------------------------------------------------------
    @Override
    public void run() {
    	try {
    		// Every I/O failure in this thread prints the trace and ends the whole process with
    		// System.exit(0).
    		ss = new ServerSocket(porto);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
    	}
    	
    	BufferedReader in1 = null, in2 = null;
    	BufferedWriter out1 = null, out2 = null;

    	try {
    		// accept blocks; the first client to connect becomes player 1.
    		s1 = ss.accept ();
    	}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
    	}
    	aEspera1 = false;
    	aEspera2 = true;
    	updateDisplay ();
       	try {
    		s2 = ss.accept ();
    	}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
    	}
    	aEspera2 = false;
    	emJogo = true;
    	updateDisplay ();
		try {
    		in1 = new BufferedReader(new InputStreamReader(s1.getInputStream()));
			out1 = new BufferedWriter (new OutputStreamWriter (s1.getOutputStream()));
    	}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
		}
       	try {
    		in2 = new BufferedReader (new InputStreamReader(s2.getInputStream()));
			out2 = new BufferedWriter (new OutputStreamWriter (s2.getOutputStream()));
    	}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
		}

       	updateDisplay ();
		
		// espera que a configuração do tabuleiro seja feita
		while (! go) {
			// Spins until the Start handler on the JavaFX thread has reset the board and set go,
			// so the first position sent is the fresh board.
			try {
				Thread.yield ();
			}
			catch (Exception e) {}
		}

		updateDisplay ();
       	String tabuleiro = "";
		try {
			// Each client first gets its player number on a line of its own.
			out1.write ("1\n");
			out1.flush ();
		}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
		}
		try {
			out2.write ("2\n");
			out2.flush ();
		}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
		}

		// posições iniciais
		tabuleiro = jogo.getPosicao () + "\n";
		
		// inicia contagem de tempo
        rel = new Relogio ();

        // começa o jogador 1
        vez = 1;
		// Only player 1 gets the opening board; player 2 first receives the board after player 1's
		// move.
		try {
			out1.write (tabuleiro);
			out1.flush ();
		}
    	catch (Exception ex) {
    		ex.printStackTrace ();
    		System.exit (0);
		}
    	rel.start ();
    	nJogadas1 = 0;
       	nJogadas2 = 0;
		// inicia o jogo
		while (run) {
			String st = null;
				try {
					if (vez == 1) {
						st = in1.readLine ();
						// The counters grow with every line read, including passes and rejected
						// moves.
						nJogadas1++;
					}
					else {
						st = in2.readLine ();
						nJogadas2++;
					}
				}
		    	catch (Exception ex) {
		    		ex.printStackTrace ();
		    		System.exit (0);
				}
				// The clock stops as soon as a line arrives; a reply after 23 seconds adds 23 - 20
				// = 3 to that player's excess.
				rel.stop ();
	            if (rel.getTempo () > TEMPO_MAX) {
	                tempoExcesso [vez] += rel.getTempo () - TEMPO_MAX;
	            }
				// A null line means the client closed its stream, and the server exits.
				if (st == null) System.exit (0);
				// "pass", "passo" or a blank line count as a pass. Two passes in a row, from the
				// two players in turn, end the game, and any other line resets the flag.
				if (st.trim ().equals ("pass") || st.trim ().equals ("passo") || st.trim ().equals ("")) {
					if (ultimoBloqueado)
						jogo.setFinal (true);
					else {
						ultimoBloqueado = true;
					}
				}
				else {
					ultimoBloqueado = false;
				}
				// Passes and lines starting with the opponent's number and a space are skipped. A
				// blank line reaches processa, which rejects it for missing fields. The turn
				// changes either way.
				if (! st.trim ().equals ("passo") && ! st.trim ().equals ("pass") && ! st.trim ().startsWith ((3 - vez) + " "))
					jogo.processa (st);
				// The game ends on a double pass or when processa finds 8 pieces. The loop then
				// stops without sending a final board.
				if (jogo.getFinal ()) {
					run = false;
					rel.termina ();
					updateDisplay ();
					continue;
				}
		
				updateDisplay ();

				// 3 - vez swaps 1 and 2.
				vez = 3 - vez;
				tabuleiro = jogo.getPosicao () + "\n";
				if (vez == 1) {
					try {
						out1.write (tabuleiro);
						out1.flush ();
					}
					catch (Exception ex) {
						ex.printStackTrace ();
						System.exit (0);
					}
				}
				else {
					try {
						out2.write (tabuleiro);
						out2.flush ();
					}
					catch (Exception ex) {
						ex.printStackTrace ();
						System.exit (0);
					}
				}
				// The clock restarts after the board is sent, so it times the next player from
				// receipt of the position.
				rel.start ();
				try {
					Thread.sleep (50);
				} catch (Exception e) {}
			}
		try {
			ss.close ();
			s1.close ();
			s2.close ();
		}
		catch (Exception ex) {}
    }
//-----------------------------------------------------------------------------------------
    private void updateDisplay () {
        // Called from the game thread and from each Relogio tick. The body runs later on the
        // JavaFX thread and reads the fields at that moment, not when it was scheduled.
        Platform.runLater(new Runnable() {
        	@Override
        	public void run () {
        		if (aEspera1) {
        			estado1.setText ("Waiting");
        			ip1.setText ("");
        		}
        		else {
        			estado1.setText ("Connected to ");
        			ip1.setText (getIp (s1.getRemoteSocketAddress () + ""));
        		}

        		if (aEspera2) {
        			estado2.setText ("Waiting");
        			ip2.setText ("");
        		}
        		else {
        			estado2.setText ("Connected to ");
        			ip2.setText (getIp (s2.getRemoteSocketAddress () + ""));
        		}
        		
        		if (emJogo) {
        			mensagem2.setText ("Em jogo");
        		}
	            penal1.setText ("Excess time 1: " + tempoExcesso [1]);
	            penal2.setText ("Excess time 2: " + tempoExcesso [2]);
				if (rel != null) {
					// 75 seconds shows as "1 : 15", and 65 as "1 : 05".
					int min = rel.getTempo () / 60;
					int seg = rel.getTempo () % 60;
	        		dispTempo.setText (min + " : " + (seg <= 9 ? "0" + seg : seg));
				}
        		lJogadas1.setText (" No. of moves 1: " + nJogadas1);
       			lJogadas2.setText (" No. of moves 2: " + nJogadas2);
     			lVez.setText ("Vez: " + (vez > 0 ? vez : ""));

     			if (jogo.getFinal ()) {
	        		mensagem1.setText ("End of game.");
	        		mensagem2.setText ("");
	        	}
	        	// Recolours the circles from the matrix, which is how moves applied by processa
	        	// become visible.
	        	jogo.refresca ();
        	}
        });
    }
//-----------------------------------------------------------------------------------------------------------
    public void stop() {
    	// JavaFX calls this on shutdown. The loop checks the flag only between turns, so a thread
    	// blocked in readLine notices it only after a line arrives.
    	run = false;
    }
//-----------------------------------------------------------------------------------------------------------
    public void finalize () {
    	t.interrupt ();
    }
//-----------------------------------------------------------------------------------------------------------
    private String getIp (String ad) {
    	// Returns the text between the first '/' and the first ':'. Without ':' the whole string
    	// comes back, and without '/' posi is -1, so the text starts at index 0.
    	int pos = ad.indexOf (":");
    	if (pos < 0) return ad;
    	int posi = ad.indexOf ("/");
    	return ad.substring (posi + 1, pos);
    }
//-----------------------------------------------------------------------------------------------------------
    @Override
	public void start (Stage primaryStage) {
		// Created before inicia so that the game thread and the Start handler both find it.
		jogo = new Momentum ();
		try {
			BorderPane root = new BorderPane ();
			
			int ALTURA = jogo.getAltura () + 80;
			int LARGURA = jogo.getLargura () + 200;
			if (ALTURA < 400) ALTURA = 400;
			if (LARGURA < 400) LARGURA = 400;
			
			// Takes the JavaFX WindowEvent so it can serve as the stage's close-request handler,
			// ending the process.
			var wA = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			};

			// botão e respectiva ação de começar o jogo
			VBox controlo = new VBox ();
			controlo.setAlignment (Pos.CENTER);
			Button comecar = new Button (" Start ");
			controlo.getChildren ().add (comecar);
			// Resets the board, releases the game thread waiting on go, and disables the button so
			// this happens once.
			comecar.setOnAction(e -> {
				jogo.inicializaTabuleiro ();
				go = true;
				comecar.setDisable (true);
			});
			
			controlo.getChildren ().add (new Label (""));
			// labels indicando o estado dos 2 jogadores
			HBox hb = new HBox (); hb.setAlignment (Pos.CENTER);
        	estado1 = new Label ("");
        	hb.getChildren ().add (estado1);
        	ip1 = new Label ("");
        	hb.getChildren ().add (ip1);
        	controlo.getChildren ().add (hb);
	
	        hb = new HBox (); hb.setAlignment (Pos.CENTER);
			estado2 = new Label ("");
			hb.getChildren ().add (estado2);
			ip2 = new Label ("");
			hb.getChildren ().add (ip2);
	        controlo.getChildren ().add (hb);

			controlo.getChildren ().add (new Label (""));
			penal1 = new Label ("Excess time 1: 0");
			controlo.getChildren ().add (penal1);
			penal2 = new Label ("Excess time 2: 0");
			controlo.getChildren ().add (penal2);
			
			controlo.getChildren ().add (new Label (""));
			lJogadas1 = new Label ("");
			controlo.getChildren ().add (lJogadas1);
			lJogadas2 = new Label ("");
			controlo.getChildren ().add (lJogadas2);
	
			controlo.getChildren ().add (new Label (""));
			mensagem1 = new Label ("");
			controlo.getChildren ().add (mensagem1);
			mensagem2 = new Label ("");
			controlo.getChildren ().add (mensagem2);
		
			controlo.getChildren ().add (new Label (""));
			lVez = new Label ("");
			controlo.getChildren ().add (lVez);
		
			dispTempo = new TextField ("   ");
			dispTempo.setAlignment (Pos.CENTER_RIGHT);
			controlo.getChildren ().add (new Label (""));
			controlo.getChildren ().add (dispTempo);
		
			controlo.getChildren ().add (new Label (""));
			Button jfim = new Button ("  Exit  ");
			controlo.getChildren ().add (jfim);
			jfim.setOnAction (e -> System.exit(0));
			
			root.setLeft(controlo);
			root.setCenter (jogo);
			root.setTop (new Label ("    "));
			root.setRight (new Label ("    "));
			root.setBottom (new Label ("    "));

			Scene scene = new Scene(root);
			// Resolved relative to this class's package. If the resource is missing, the exception
			// is caught and printed, the window is not shown, and inicia still runs.
			scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
			primaryStage.setTitle("UPT - IA - Momentum Game Server");
			primaryStage.setScene(scene);
			primaryStage.setOnCloseRequest (wA::windowClosing);
			primaryStage.show();

		} catch(Exception e) {
			e.printStackTrace ();
		}
		
		// Called after the labels exist, because the game thread updates them.
		inicia ();
	}
//-----------------------------------------------------------------------------------------------------------
    public static void main(String[] args) {
        launch(args);
    }
//-----------------------------------------------------------------------------------------------------------
    private class Relogio implements Runnable {
    	/**
    	 * fim ends the ticking thread for good; conta says whether the current turn is being
    	 * timed.
    	 */
    	private boolean fim = false;
    	private int tempo = 0;
    	private boolean conta = false;
    	
    	/**
    	 * The ticking thread starts at construction and runs until termina.
    	 */
    	public Relogio () {
    		Thread t = new Thread (this);
    		t.start ();
    	}
    	public void stop () { conta = false;}
    	/**
    	 * Each turn starts counting from 0.
    	 */
    	public void start () { tempo = 0; conta = true; }
    	public int getTempo () { return tempo; }
    	public void termina () { fim = true; }
    	
		public void run () {
			// Wakes every 100 ms, and every 10 counted ticks adds one second. While stopped, c is
			// reset, so a partial second is dropped. The display is refreshed on every counted
			// tick, about ten times a second.
			int c = 0;
			while (! fim) {
				try {Thread.sleep (100);} catch (Exception e) {}
				if (! conta) {
					c = 0;
					continue;
				}
				c++;
				if (c > 9) {
					c = 0;
					tempo++;
				}
				updateDisplay ();
			}
		}
    }
}
