/*
 * A small Swing window for trying out SMS export by hand. An Enviar/Parar button starts and stops
 * an ExportaSMS thread, and that thread writes its messages to the text area. The constructor
 * points the global database settings at the host in the local "caminhoBanco" parameter and lists
 * the free serial ports. Only the Fechar button ends the program, because the window's close box
 * is turned off.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TesteEnviarSMS extends JFrame implements ActionListener {

	private ExportaSMS exportar;

	private JButton buttonEnviar;
	private JButton buttonFechar;

	private TextArea textMensagens;

	private boolean enviando;





	public static void main(String[] args) {
		new TesteEnviarSMS().setVisible(true);
	}




	/**
	 * Construtor da tela de teste de envio de SMS
	 */
	public TesteEnviarSMS() {
		super("Teste de envio de SMS - Evtevex");
		this.enviando = false;
		this.exportar = new ExportaSMS();
		this.buttonEnviar = new JButton("Enviar");
		this.buttonFechar = new JButton("Fechar");
		this.textMensagens = new TextArea();
		// Closing the window does nothing, so the exit always goes through Fechar, which
		// interrupts the thread and shuts down the connection.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setSize( new Dimension(200, 400) );
		
		this.exportar.setTextMensagens(this.textMensagens);


		// Seta as variavies do banco
		String banco = ParametrosLocais.getParametro("caminhoBanco");
		Variaveis.caminhoBanco = "jdbc:postgresql://" + banco +"/evtevex";
		Variaveis.ipBanco = banco;


		// Coloca na tela o gerenciadorLayout
		this.setLayout( new BorderLayout() );

		// Adiciona a area de mensagens
		this.add( new JScrollPane(this.textMensagens) , BorderLayout.CENTER);


		// Coloca os botoes
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.add( panelBotoes , BorderLayout.SOUTH);
		panelBotoes.add(this.buttonEnviar);
		panelBotoes.add(this.buttonFechar);

		this.buttonEnviar.addActionListener(this);
		this.buttonFechar.addActionListener(this);
		
		PortaCOM port = new PortaCOM();
		
		ArrayList<String> lista = port.getListaPortasSeriaisDisponiveis();
		this.textMensagens.append("Portas disponiveis: \n");
		// Takes ports off the front of the list until it is empty, one per line.
		while( !lista.isEmpty() ) {
			this.textMensagens.append( lista.remove(0) + "\n");
		}



	}



	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == this.buttonFechar) {
			this.setVisible(false);
			// Interrupts the thread only while a send is running. Conexao.shutdown then runs
			// before the process exits.
			if( this.enviando ) {
				this.exportar.interrupt();
			}
			Conexao.shutdown();
			System.exit(0);
		}
		else if( e.getSource() == this.buttonEnviar ) {
			if( this.enviando ) {
				System.out.println("testetstestetet");
				this.buttonEnviar.setText("Enviar");
				this.enviando = false;
				// Sets the stop request first, then interrupts, so a thread that is sleeping or
				// waiting wakes up and sees the flag.
				this.exportar.setParar();
				this.exportar.interrupt();
			}
			else {
				this.buttonEnviar.setText(("Parar"));
				this.enviando = true;
				// A Thread can be started only once. After a stop, a new ExportaSMS is created and
				// linked to the text area again; calling start on the used one would throw
				// IllegalThreadStateException.
				if( this.exportar.getState() != Thread.State.NEW ) {
					this.exportar = new ExportaSMS();
					this.exportar.setTextMensagens(this.textMensagens);
				}
				this.exportar.start();
			}
		}
	}



}
