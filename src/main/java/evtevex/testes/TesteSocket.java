/*
 * Swing test console that exchanges control characters and fixed text messages with a peer over
 * TCP and logs both directions in a text pane. The constructor builds the window and wires each
 * button to one of the escrever overloads. It then connects as a client to port 5001 on the local
 * host and starts a Recebimento thread on that input. Sent data is logged with the EQUIPAMENTO
 * prefix and received data with EVTEVEX. Buttons always write to whatever connection the socket
 * field holds last.
 */
package evtevex.testes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public class TesteSocket extends JFrame {
	
	ServerSocket server = null;
	ArrayList<Socket> sockets = new ArrayList<Socket>();
	
	JTextPane pane = new JTextPane();
	JButton buttonACK = new JButton("ACK");
	JButton buttonENQ = new JButton("ENQ");
	JButton buttonNULL = new JButton("NULL");
	JButton buttonSTX = new JButton("STX");
	JButton buttonETX = new JButton("ETX");
	JButton buttonEOT = new JButton("EOT");
	JButton buttonBlocoQuery = new JButton("Query");
	JButton buttonResultado = new JButton("Resultado");
	JButton buttonLimpar = new JButton("Limpar");
	
	/**
	 * Target of every button; the constructor sets it to the client connection and then replaces
	 * it with each accepted one. A press while it is still null fails inside the handler, and the
	 * error is only printed.
	 */
	private Socket socket;
	
	public static void main(String[] args) {
		TesteSocket janela = new TesteSocket();
	}

	public TesteSocket() {
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		setSize(new Dimension(200, 200));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JPanel panelBotoes = new JPanel(new FlowLayout());
		panelBotoes.add(buttonACK);
		panelBotoes.add(buttonENQ);
		panelBotoes.add(buttonNULL);
		panelBotoes.add(buttonSTX);
		panelBotoes.add(buttonETX);
		panelBotoes.add(buttonEOT);
		panelBotoes.add(buttonBlocoQuery);
		panelBotoes.add(buttonResultado);
		panelBotoes.add(buttonLimpar);
		
		add(panelBotoes, BorderLayout.SOUTH);
		
		// Each control button sends the one code on its label. The Character argument unboxes to
		// escrever(PrintWriter, char), so the log shows a tag such as [ACK].
		buttonACK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// A new auto-flushing PrintWriter is made per click, but auto-flush does not
					// cover write, which is why escrever flushes itself.
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					escrever(printer, new Character((char) 6));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonENQ.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					escrever(printer, new Character((char) 5));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonNULL.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					escrever(printer, new Character((char) 0));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonSTX.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					escrever(printer, new Character((char) 2));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonETX.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					escrever(printer, new Character((char) 3));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonEOT.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					escrever(printer, new Character((char) 4));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		buttonBlocoQuery.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					// One framed message: STX and frame number 1, then header, query and
					// terminator records each ended by CR, then ETX, two trailing characters and
					// CR LF.
					String ms = ((char)2) + "1H|\\^&|||UIW_LIS|||||LIS_ID||P||20230207111610"+ (char) 13 +
							"Q|1|^010051572604|^010007813204|ALL||||||||O" + (char) 13 +
							"L|1|N" + (char) 13 + ((char)3)+"EE" + (char) 13 + (char) 10;
					escrever(printer, ms);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonResultado.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PrintWriter printer = new PrintWriter(socket.getOutputStream(), true);
					// Same framing as the query message, carrying patient, order and three result
					// records, sent in a single write.
					String ms = ((char)2) + "1H|\\^&|||UIW_LIS|||||LIS_ID||P||20230215094827"+ (char) 13 +
							"P|1||||PACIENTE[SP]TESTE[SP]FULANO|||F" + (char) 13 +
							"O|1|010006680719^045822^A7||^^^HCY^^^1|R|20230313095740|||||||||Serum^^^1||||||||||F" + (char) 13 +
							"R|1|^^^HCY^^^1^RLU^22897#0|43540|||||F\\R||Demolab^System||20230313100908|SP00649^IH00739" + (char) 13 +
							"R|2|^^^HCY^^^1^COFF^22897#0|1.00|pg/mL||||F\\R||Demolab^System||20230313100908|SP00649^IH00739" + (char) 13 +
							"R|3|^^^HCY^^^1^DOSE^22897#0|49.0|pg/mL||||F\\R||Demolab^System||20230313100908|SP00649^IH00739" + (char) 13 +
							"L|1|N" + (char) 13 + ((char)3)+"A1" + (char) 13 + (char) 10;
					escrever(printer, ms);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		buttonLimpar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pane.setText("");
			}
		});
		
		// The window is shown before the blocking network setup below, then enlarged to 800x500.
		setVisible(true);
		setSize(new Dimension(800, 500));
		try {
			escreverPane("iniciando servidor");
			
			socket = new Socket("localhost", 5001);
			InputStream input = socket.getInputStream();
			Recebimento r = new Recebimento(new BufferedInputStream(input));
			r.start();
		
			// This accept loop runs on the constructor's thread. Each accepted connection gets its
			// own receiver thread, while earlier receivers keep running.
			while(true) {
				Socket s = server.accept();
				escreverPane("Conectando com "+ s.getRemoteSocketAddress().toString());
				
				socket = s;
				input = s.getInputStream();
				r = new Recebimento(new BufferedInputStream(input));
				r.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		
	}

	/**
	 * Appends one line at the end of the document. Codes above 31 are copied unchanged, while
	 * codes 0 to 31 go through converterChar, so "A"+STX+"B" becomes A[STX]B and a tab becomes
	 * (9).
	 */
	private void escreverPane(String mensagem) throws BadLocationException {
		
		char[] caracteres = mensagem.toCharArray();
		String tmp = "";
		for (char c:caracteres) {
			if (c>31) {
				tmp += "" + c;
			} else {
				tmp += converterChar(c);
			}
		}
		
		StyledDocument d = pane.getStyledDocument();
		d.insertString(d.getLength(), tmp+"\n", null);
	}
	
	/**
	 * Any code without a named case falls to the default and shows as its number, e.g. 7 gives
	 * (7).
	 */
	private String converterChar(char c) {
		String tmp = "";
		switch (c) {
		case (char) 0:tmp ="[NULL]";break;
		case (char) 2:tmp ="[STX]";break;
		case (char) 3:tmp ="[ETX]";break;
		case (char) 4:tmp ="[EOT]";break;
		case (char) 5:tmp ="[ENQ]";break;
		case (char) 6:tmp ="[ACK]";break;
		case (char) 10:tmp ="[LF]";break;
		case (char) 13:tmp ="[CR]";break;
		case (char) 1:tmp ="[SOH]";break;
		case (char) 23:tmp ="[LINE]";break;
		default: tmp = "("+(int)c+")"; break;
		}
		
		return tmp;
	}
	
	/**
	 * Logs first, then writes; a BadLocationException from the log stops the send.
	 */
	private void escrever(PrintWriter printer, char mensagem) throws BadLocationException {
		escreverPane("EQUIPAMENTO:" + converterChar(mensagem));
		
		printer.write(mensagem);
		printer.flush();
	}
	
	/**
	 * Logs the raw string, whose control characters escreverPane tags, then sends it unchanged.
	 */
	private void escrever(PrintWriter printer, String mensagem) throws BadLocationException {
		escreverPane("EQUIPAMENTO:" + mensagem);
		
		printer.write(mensagem);
		printer.flush();
	}
	
	class Recebimento extends Thread {
		
		BufferedInputStream stream;
		
		public Recebimento(BufferedInputStream stream) {
			super("Thread-recebimento");
			this.stream = stream;
			System.out.println("Agurdando mensagem do cliente");
		}

		@Override
		public void run() {
			boolean executar = true;
			while(executar) {
				try {
					// The buffer is sized to what is available now. With nothing waiting it is
					// empty, read returns 0 and nothing is logged, so the loop polls instead of
					// blocking.
					byte[] readBuffer = new byte[stream.available()];
					String tempString = "";
					int numBytes = stream.read( readBuffer );
					tempString += new String( readBuffer, 0, numBytes );
					if (tempString.length()>0) {
						// The EVTEVEX prefix marks received data, and the EQUIPAMENTO prefix marks
						// data sent from here.
						escreverPane("EVTEVEX:" + tempString);
					}
					
					// The 100 ms pause keeps the polling from spinning; exceptions are printed and
					// the loop carries on.
					esperar();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		private void esperar() {
			try {
				sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
