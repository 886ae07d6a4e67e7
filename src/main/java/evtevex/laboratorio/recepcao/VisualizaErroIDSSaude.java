/*
 * Builds a dialog that shows a fixed warning text and, on demand, a details panel with the error
 * text after its square brackets are removed. The base class's cancel button is relabelled "Gerar
 * arquivo"; pressing it sets a flag that the caller reads through isGerarArquivo. The button row
 * is moved into a new panel at the bottom of the window, so opening the details grows the window
 * below the buttons. The constructor ends by making the dialog visible, so the caller gets the
 * instance back only after that call returns.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class VisualizaErroIDSSaude extends AbstractDialogoOKCancelar implements ActionListener{
	
	private JPanel jPanelMensagem = null; // @jve:decl-index=0:visual-constraint="143,70"
	private JPanel jPanelDetalhes = null; // @jve:decl-index=0:visual-constraint="345,70"
	private JButton buttonDetalhes = new JButton("Detalhes >>");
	
	private boolean gerarArquivo = false;
	
	/**
	 * Picks a constructor from the runtime type of the parent. Any other parent, including null or
	 * a Frame that is not a JFrame, gives null instead of a dialog.
	 */
	public static VisualizaErroIDSSaude novaInstancia(Object parent, String titulo,String erroRetornoWebServiceLabExterno,boolean ocultaBotaoArquivo) {
		if (parent instanceof Dialog) {
			return new VisualizaErroIDSSaude((Dialog) parent, titulo,erroRetornoWebServiceLabExterno,ocultaBotaoArquivo);
		} else if (parent instanceof JFrame) {
			return new VisualizaErroIDSSaude((Frame) parent, titulo,erroRetornoWebServiceLabExterno,ocultaBotaoArquivo);
		} else {
			return null;
		}
	}
	
	private VisualizaErroIDSSaude(Dialog parent, String titulo,String erro,boolean ocultaBotaoArquivo) {
		super(parent, titulo);
		
		montaJanela(erro,ocultaBotaoArquivo);
	}

	private VisualizaErroIDSSaude(Frame parent, String titulo,String erro,boolean ocultaBotaoArquivo) {
		super(parent, titulo);
		
		montaJanela(erro,ocultaBotaoArquivo);
	}
	
	private void montaJanela(String erroRetornoWebServiceLabExterno,boolean ocultaBotaoArquivo){
		super.getPanelBotoesDireita().add(buttonDetalhes);
		
		super.getBotaoCancelar().setText("Gerar arquivo");	
		// The "Gerar arquivo" button is shown only when ocultaBotaoArquivo is true.
		super.getBotaoCancelar().setVisible(ocultaBotaoArquivo);
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; 
		c.fill = GridBagConstraints.HORIZONTAL; 
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0;
		c.insets = new Insets(1, 1, 1, 0);
		c.fill = GridBagConstraints.WEST;
		jPanelMensagem = ComponenteFactory.novoJPanelBorderLayout("Aviso", null, null, new JPanel(), null, null);
		jPanelDetalhes = ComponenteFactory.novoJPanelBorderLayout("Detalhes", null, null, new JPanel(), null, null);
		
		JTextArea textAreaMensagem = new JTextArea("Verifique a lista de erros encontrados durante a consulta do agendamento.");
		// The error text must not be null, because replaceAll is called on it. Every '[' and ']'
		// is removed, not only those at the ends, and then the text is trimmed. For example,
		// "[Erro A, Erro B] " becomes "Erro A, Erro B".
		erroRetornoWebServiceLabExterno = erroRetornoWebServiceLabExterno.replaceAll("\\[", "").replaceAll("\\]", "").trim();
		JTextArea textAreaDetalhe = new JTextArea(erroRetornoWebServiceLabExterno);
		
		jPanelMensagem.setPreferredSize(new Dimension(595,135));
		jPanelDetalhes.setPreferredSize(new Dimension(595,200));
		
		textAreaMensagem.setEditable(false);
		textAreaDetalhe.setEditable(false);
		
		jPanelMensagem.add(new JScrollPane(textAreaMensagem));
		jPanelDetalhes.add(new JScrollPane(textAreaDetalhe));
		
		super.getPanelCentral().add(jPanelMensagem);
		
		JPanel panelBotoes = getPanelBotoesDireita();
		// Takes the right-hand button panel away from where the base dialog put it, so it can be
		// placed above the details panel in panelAux.
		super.remove(panelBotoes);
		
		JPanel panelAux = new JPanel(new BorderLayout());
		this.getContentPane().add(panelAux,BorderLayout.SOUTH);
		
		panelAux.add(jPanelDetalhes,BorderLayout.SOUTH);
		panelAux.add(panelBotoes,BorderLayout.NORTH);
		
		// Starts collapsed, which matches the "Detalhes >>" label and the 600x200 size set below.
		jPanelDetalhes.setVisible(false);
		buttonDetalhes.addActionListener(this);
		
		buttonDetalhes.setMnemonic('D');
		
		this.buttonCancelar.setMnemonic('G');
		
		setResizable(false);
		setSize(new Dimension(600, 200));
		ScreenUtil.centralizar(this);

		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The "Gerar arquivo" button sets the flag before the base cancel action runs and the
		// dialog is disposed, so isGerarArquivo is already true when the caller resumes.
		if (e.getSource().equals(this.buttonCancelar)) {
			this.gerarArquivo = true;
			this.acaoCancelar();
			dispose();
		} else if (e.getSource().equals(this.buttonDetalhes)) {
			// Toggles the details panel and resizes the window to match: 600x400 when the details
			// are shown, 600x200 when they are hidden.
			jPanelDetalhes.setVisible(!jPanelDetalhes.isVisible());
			if (jPanelDetalhes.isVisible()) {
				buttonDetalhes.setText("Detalhes <<");
				this.setSize(new Dimension(600, 400));
			} else {
				buttonDetalhes.setText("Detalhes >>");
				this.setSize(new Dimension(600, 200));
			}
		}else{
			// Other sources, such as the OK button, keep the base dialog's behaviour.
			super.actionPerformed(e);
		}
	}
	
	/**
	 * This is false unless the "Gerar arquivo" button was pressed, so closing the window any other
	 * way leaves it false.
	 */
	public boolean isGerarArquivo() {
		return gerarArquivo;
	}
}  //  @jve:decl-index=0:visual-constraint="412,128"
