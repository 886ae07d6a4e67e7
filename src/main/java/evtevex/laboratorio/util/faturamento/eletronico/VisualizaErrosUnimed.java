/*
 * Builds and shows a warning dialog with a message area and a details panel that the "Detalhes"
 * button opens or closes. The details hold either an error string or a list of exam names, one per
 * line. Every constructor ends in montaJanela, which builds, sizes and shows the window, so the
 * public constructors must set mensagem and tituloPainelGeral before calling it. The cancel button
 * is relabeled "Gerar arquivo", and clicking it sets a flag that callers read through
 * isGerarArquivo.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class VisualizaErrosUnimed extends AbstractDialogoOKCancelar implements
		ActionListener {

	/**
	 * Titled panel that holds the text from mensagem.
	 */
	private JPanel jPanelMensagem = null;
	/**
	 * Starts hidden and is toggled by buttonDetalhes; it holds the error text or the exam list.
	 */
	private JPanel jPanelDetalhes = null;
	private JButton buttonDetalhes = new JButton("Detalhes >>");
	private boolean gerarArquivo = false;

	private String mensagem = "Verifique a lista de exames sem código A.M.B configurado durante a consulta de procedimentos.";
	private String tituloPainelGeral = "Aviso";
	
	/**
	 * Returns null and shows nothing unless pai is a Dialog or a JFrame; passing true for
	 * ocultaBotaoArquivo makes the file button visible rather than hiding it.
	 */
	public static VisualizaErrosUnimed novaInstancia(Object pai,
			String titulo, String erroRetornoWebServiceLabExterno,
			boolean ocultaBotaoArquivo) {

		if (pai instanceof Dialog) {
			return new VisualizaErrosUnimed((Dialog) pai, titulo, erroRetornoWebServiceLabExterno, ocultaBotaoArquivo);
		} else if (pai instanceof JFrame) {
			return new VisualizaErrosUnimed((Frame) pai, titulo, erroRetornoWebServiceLabExterno, ocultaBotaoArquivo);
		}

		return null;
	}

	private VisualizaErrosUnimed(Dialog pai, String titulo,
			String erro, boolean ocultaBotaoArquivo) {
		super(pai, titulo);
		montaJanela(erro, ocultaBotaoArquivo, null);
	}

	private VisualizaErrosUnimed(Frame pai, String titulo,
			String erro, boolean ocultaBotaoArquivo) {
		super(pai, titulo);
		montaJanela(erro,ocultaBotaoArquivo, null);
	}
	
	/**
	 * Uses the same parent dispatch as the other factory; these constructors pass an empty error
	 * string, so the details come from the list.
	 */
	public static VisualizaErrosUnimed novaInstancia(Object pai, String titulo, ArrayList<String> listaExamesNaoEncontrados,
	boolean ocultaBotaoArquivo) {

		if (pai instanceof Dialog) {
			return new VisualizaErrosUnimed((Dialog) pai, titulo, listaExamesNaoEncontrados, ocultaBotaoArquivo);
		} else if (pai instanceof JFrame) {
			return new VisualizaErrosUnimed((Frame) pai, titulo, listaExamesNaoEncontrados, ocultaBotaoArquivo);
		}

		return null;
	}

	private VisualizaErrosUnimed(Dialog pai, String titulo,
			ArrayList<String> listaExamesNaoEncontrados, boolean ocultaBotaoArquivo) {
		super(pai, titulo);
		montaJanela("",ocultaBotaoArquivo, listaExamesNaoEncontrados);
	}

	private VisualizaErrosUnimed(Frame pai, String titulo,
			ArrayList<String> listaExamesNaoEncontrados, boolean ocultaBotaoArquivo) {
		super(pai, titulo);
		montaJanela("", ocultaBotaoArquivo, listaExamesNaoEncontrados);
	}
	
	/**
	 * Both public constructors cast pai straight to Frame, so pai must be a Frame or null; they
	 * pass false, which leaves the file button hidden.
	 */
	public VisualizaErrosUnimed(Object pai, String titulo,
			ArrayList<String> listaExamesNaoEncontrados, String mensagem) {
		super((Frame) pai, titulo);
		// This must be assigned before montaJanela, because montaJanela reads the field when it
		// creates the message area.
		this.mensagem = mensagem;
		montaJanela("", false, listaExamesNaoEncontrados);
	}

	public VisualizaErrosUnimed(Object pai, String titulo,
			ArrayList<String> listaExamesNaoEncontrados, String mensagem, String tituloPainelGeral) {
		super((Frame) pai, titulo);
		this.mensagem = mensagem;
		this.tituloPainelGeral = tituloPainelGeral;
		montaJanela("", false, listaExamesNaoEncontrados);
	}

	private void montaJanela(String erroRetornoWebServiceLabExterno,
			boolean ocultaBotaoArquivo, ArrayList<String> listaExamesNaoEncontrados) {
		
		JTextArea textAreaDetalhe = new JTextArea();


		// The details button joins the right-hand button panel before that panel is moved below
		// the message area.
		super.getPanelBotoesDireita().add(buttonDetalhes);
		
		super.getBotaoCancelar().setText("Gerar arquivo");
		super.getBotaoCancelar().setVisible(ocultaBotaoArquivo);
		
	    GridBagConstraints c = new GridBagConstraints();

	    c.anchor = GridBagConstraints.WEST; // alinhamento
        c.fill = GridBagConstraints.HORIZONTAL; // preenche o espaço na horizontal
        c.gridheight = 1; // Altura do componente nas linhas da celula
        c.gridwidth = 1; // Largura do componente nas linhas da celula

        c.gridx = 0; // posicao x (coluna)
        c.gridy = 0; // posicao y (linha)

        c.weightx = 1; // Expansão horizontal
        c.weighty = 0; // Expansão vertical

        c.insets = new Insets(1, 1, 1, 0);
        c.fill = GridBagConstraints.WEST;
		
		
		//Mensagens personalizadas pelo chamador
		jPanelMensagem = ComponenteFactory.novoJPanelBorderLayout(
				tituloPainelGeral, null, null,
				new JPanel(), null, null);

		jPanelDetalhes = ComponenteFactory.novoJPanelBorderLayout(
				"Detalhes", null, null, new JPanel(), null, null);


		JTextArea textAreaMensagem = new JTextArea(mensagem);
		// A non-empty error string takes priority over the list. Every '[' and ']' is removed and
		// the ends are trimmed, so "[exame X, exame Y]" becomes "exame X, exame Y". If there is
		// neither an error string nor a non-empty list, the details stay blank.
		if(!Funcoes.textoVazio(erroRetornoWebServiceLabExterno)){
			erroRetornoWebServiceLabExterno = erroRetornoWebServiceLabExterno.replaceAll("\\[","").replaceAll("\\]","").trim();
			textAreaDetalhe.setText(erroRetornoWebServiceLabExterno);
		
		}else if(listaExamesNaoEncontrados != null && listaExamesNaoEncontrados.size() > 0){	

			// Puts each exam name on its own line; for example, the list ["A","B"] gives "A\nB".
			textAreaDetalhe.setText(StringUtil.implode(listaExamesNaoEncontrados, "\n"));
		}
		
		jPanelMensagem.setPreferredSize(new Dimension(578, 110));
		jPanelDetalhes.setPreferredSize(new Dimension(595, 200));
		
		textAreaMensagem.setEditable(false);
		textAreaDetalhe.setEditable(false);

		jPanelMensagem.add(new JScrollPane(textAreaMensagem));

		jPanelDetalhes.add(new JScrollPane(textAreaDetalhe));

		super.getPanelCentral().add(jPanelMensagem);

		JPanel panelBotoes = getPanelBotoesDireita();
		// The button panel is moved into the NORTH of a wrapper at the content pane's SOUTH, with
		// the hidden details panel beneath it, so opening the details grows the window below the
		// buttons.
		super.remove(panelBotoes);

		JPanel panelAux = new JPanel(new BorderLayout());

		getContentPane().add(panelAux, java.awt.BorderLayout.SOUTH);

		panelAux.add(jPanelDetalhes, java.awt.BorderLayout.SOUTH);
		panelAux.add(panelBotoes, java.awt.BorderLayout.NORTH);
		jPanelDetalhes.setVisible(false);
		buttonDetalhes.addActionListener(this);
		buttonDetalhes.setMnemonic('D');
		buttonCancelar.setMnemonic('G');
		setResizable(false);
		// The window starts at the collapsed height of 200, and actionPerformed switches it
		// between 200 and 400.
		setSize(new Dimension(600, 200));
		ScreenUtil.centralizar(this);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Only the file button sets gerarArquivo, and it sets it before acaoCancelar and dispose,
		// so a caller sees true once the window closes this way.
		if (e.getSource().equals(buttonCancelar)) {
			gerarArquivo = true;
			acaoCancelar();
			this.dispose();
		} else if (e.getSource().equals(buttonDetalhes)) {

			// Visibility is flipped first and then read back, so the label and size follow the new
			// state; going from hidden to shown gives "Detalhes <<" and 600x400.
			jPanelDetalhes.setVisible(!jPanelDetalhes.isVisible());

			if (jPanelDetalhes.isVisible()) {
				buttonDetalhes.setText("Detalhes <<");

				setSize(new Dimension(600, 400));

			} else {
				buttonDetalhes.setText("Detalhes >>");

				setSize(new Dimension(600, 200));
			}
		} else {
			// Any other source, such as OK, falls through to the base dialog's handling.
			super.actionPerformed(e);
		}
	}

	/**
	 * Stays false unless the file button was clicked; OK and the details toggle never change it.
	 */
	public boolean isGerarArquivo() {
		return gerarArquivo;
	}

}
