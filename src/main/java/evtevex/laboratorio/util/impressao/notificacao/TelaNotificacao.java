/*
 * Modal dialog that lays out a notification as a header followed by an editable or read-only body,
 * and reports whether the user saved it. montaNotificacao must run first: it builds two Resultado
 * objects from the templates and the data map, stacks the body's components under the header's in
 * a scrolling absolute-layout panel, and hides Cancelar in read-only mode. After setVisible
 * returns, getSalvarNotificacao tells which button closed it and getNotificacao reads the current
 * text back from the components.
 */
package evtevex.laboratorio.util.impressao.notificacao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.CampoListaDigitacao;
import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JOptionPane;

public class TelaNotificacao extends JDialog implements DisposeListener{
	
	/**
	 * Absolute layout, so component positions come from the Resultado components and the panel's
	 * preferred size must be set by hand for the scroll pane to scroll.
	 */
	public JPanel panelArea = new JPanel(null);
	
	private JScrollPane scroll = new JScrollPane(panelArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
	private String notificacao;
	private String notificacaoCabecalho;
	private JPanel panelBotao = new JPanel(null);
	private JButton buttonFechar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	private Resultado resultado;
	
	/**
	 * Set true by Salvar (or Fechar in read-only mode) and false by a confirmed Cancelar; starts
	 * false.
	 */
	private Boolean salvarNotificacao = false; 

	public TelaNotificacao(Frame owner) {
		super(owner);

		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public TelaNotificacao(Dialog owner) {
		super(owner);
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public void jbInit() throws Exception {
		
		// Closing through the window frame is ignored, so the dialog can only be left through the
		// two buttons. Modality makes setVisible(true) block the caller until dispose.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setModal(true);
		this.setLayout(new BorderLayout());
		this.setTitle("Notificação");
		
		this.setPreferredSize(new Dimension(543, 540));
		this.setSize(new Dimension(543, 540));		
		this.setLocationRelativeTo(null);
		
		this.add(this.scroll, BorderLayout.CENTER);
		this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		
		this.panelBotao.setPreferredSize(new Dimension(543, 30));
		this.panelBotao.setSize(new Dimension(543, 30));
		
		buttonFechar.setBounds(340, 5, 80, 20);
		panelBotao.add(buttonFechar);
		
		buttonCancelar.setBounds(425, 5, 95, 20);
		panelBotao.add(buttonCancelar);
		this.add(this.panelBotao, BorderLayout.SOUTH);
		
		montaListener();
	
	}
	
	private void montaListener(){
	
		buttonFechar.addActionListener(new java.awt.event.ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				TelaNotificacao.this.dispose();
				salvarNotificacao = true;
			}
		});
		
		buttonCancelar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Cancelling asks for confirmation; any answer but yes keeps the dialog open and
				// the flag unchanged.
				if ( Funcoes.mensagem(TelaNotificacao.this,"As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					TelaNotificacao.this.dispose();
					salvarNotificacao = false;
				}
			}
		});
		
	}


	/**
	 * Clears the stored strings only; the Resultado and its components stay in place.
	 */
	public void limparCampos() {

		notificacao		 = "";
		notificacaoCabecalho = "";
		
	}

	/**
	 * @return Returns the notificacao.
	 */
	public String getNotificacao() {
		
		// Pushes what the user typed back into the Resultado before reading it; throws a
		// NullPointerException if montaNotificacao has not run, since resultado is only assigned
		// there.
		resultado.atualizarComponentes();
		
		notificacao = resultado.getResultado();

		return notificacao;
		
	}
	
	public Boolean getSalvarNotificacao() {
		return salvarNotificacao;
	}
	
	public String getNotificacaoCabecalho() {
		return notificacaoCabecalho;
	}

	/**
	 * @param notificacaoCabecalho
	 *            The notificacaoCabecalho to set.
	 */
	public void setNotificacaoCabecalho(String notificacaoCabecalho) {
		this.notificacaoCabecalho = notificacaoCabecalho;
	}

	/**
	 * Monta o conteúdo do painel de notificações.
	 * 
	 * @param layout corpo da notificação
	 * @param hash dados do banco
	 * @param cabecalho layout do cabeçalho
	 * @param visualizar somente leitura
	 */
	public void montaNotificacao(String layout, HashMap<String, Object> hash, String cabecalho, boolean visualizar) {
		
		// Read-only mode shows a single button, renamed Fechar and moved to the right edge.
		if(visualizar){
			buttonCancelar.setVisible(false);
			buttonFechar.setText("Fechar");
			buttonFechar.setBounds(440, 5, 80, 20);
		}
		
		Integer alturaMaxima = 0;
		Resultado cab = new Resultado(cabecalho, hash);
		// Only the body gets the editable flag; the header is built with the two-argument
		// constructor.
		resultado = new Resultado(layout, hash, !visualizar);
		
		alturaMaxima = adicionarComponente(cab, visualizar);
		// The body offset uses the header's declared height rather than the bottom edge its
		// components reach, so the value just returned is replaced.
		alturaMaxima = cab.getAlturaResultado();
		// Example: with a header height of 120, a body component at y 10 and 20 high moves to y
		// 130, giving a panel 150 tall if it is the lowest one.
		Integer altura = adicionarComponente(resultado, alturaMaxima, visualizar);
		panelArea.setSize(new Dimension(panelArea.getWidth(), altura));
		panelArea.setPreferredSize(new Dimension(panelArea.getWidth(), altura));
		
	}
	
	private Integer adicionarComponente(Resultado resultado, boolean visualizar){
		
		return adicionarComponente(resultado, 0, visualizar);
		
	}
	
	
	/**
	 * Adds each component to the panel, locking it in read-only mode and shifting it down by
	 * alturaMaxima when that is positive. Returns the lowest bottom edge reached, or 0 for an
	 * empty list.
	 */
	private Integer adicionarComponente(Resultado resultado, Integer alturaMaxima, boolean visualizar){
		
		List<Component> cc = resultado.getComponentes();
		
		Integer altura = 0;

		for (Component comp : cc) {
			
			if(visualizar){
				
				if (comp instanceof TextoDigitacao) {
					((TextoDigitacao)comp).setEditable(false);
				} else if (comp instanceof CampoListaDigitacao) {
					((CampoListaDigitacao)comp).setEnabled(false);
				} else if (comp instanceof ImagemDigitacao) {
					((ImagemDigitacao)comp).setEnabled(false);
				}
				
			}
			
			// desloca o componente para baixo do cabeçalho
			if(alturaMaxima > 0){
				comp.setBounds(comp.getX(), (comp.getY() + alturaMaxima), comp.getWidth(), comp.getHeight());
			}
			
			if (altura < comp.getY() + comp.getHeight()) {
				altura = comp.getY() + comp.getHeight();
			}
			panelArea.add(comp);
		}
		
		return altura;
		
	}

	/**
	 * @param notificacao
	 *            The notificacao to set.
	 */
	public void setNotificacao(String notificacao) {
		this.notificacao = notificacao;
	}

	
	/**
	 * Define o título da tela
	 * @param codigoExame
	 * @param descricaoExame
	 */
	public void definirTitulo( String codigoExame, String descricaoExame){
		
		// Produces titles such as "Notificação 10 - Glicose" from the code and description.
		StringBuilder buf = new StringBuilder("Notificação ");
		buf.append(codigoExame).append(" - ")
		   .append(descricaoExame);
		
		setTitle(buf.toString());
	
	
	}
}
