/*
 * Builds and shows a fixed-size dialog that presents a returned message as read-only, scrollable
 * text, with the cancel button hidden so only the confirm action remains. The static factory picks
 * a constructor by the owner's type. Both constructors hand the lines to montaJanela, which lays
 * out the panel, rearranges the button row and ends by making the dialog visible, so creating an
 * instance is what displays it.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.protheus;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class VisualizarRetornoProtheus extends AbstractDialogoOKCancelar implements ActionListener {

	private JPanel jPanelMensagem = null;

	/**
	 * Returns null when the owner is neither a Dialog nor a JFrame, for example a null owner or a
	 * plain Frame, so callers must check the result.
	 */
	public static VisualizarRetornoProtheus novaInstancia(Object pai, String titulo, String[] descricao) {
		if (pai instanceof Dialog) {
			return new VisualizarRetornoProtheus((Dialog) pai, titulo, descricao);
		} else if (pai instanceof JFrame) {
			return new VisualizarRetornoProtheus((Frame) pai, titulo, descricao);
		} else {
			return null;
		}
	}

	private VisualizarRetornoProtheus(Dialog pai, String titulo, String[] descricao) {
		super(pai, titulo);

		montaJanela(descricao);
	}

	private VisualizarRetornoProtheus(Frame pai, String titulo, String[] descricao) {
		super(pai, titulo);

		montaJanela(descricao);
	}

	private void montaJanela(String[] descricao) {
		super.getBotaoCancelar().setVisible(false);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(1, 1, 1, 0);
		c.fill = GridBagConstraints.WEST;
		

			
		jPanelMensagem = ComponenteFactory.novoJPanelBorderLayout("Retorno Protheus", null, null, new JPanel(), null, null);
		
		
		
		JTextArea textAreaMensagem = new JTextArea(StringUtil.implode(descricao, "\n"));
		jPanelMensagem.setPreferredSize(new Dimension(580, 320));
		
		
		textAreaMensagem.setEditable(false);
		jPanelMensagem.add(new JScrollPane(textAreaMensagem));
		
		super.getPanelCentral().add(jPanelMensagem);

		JPanel panelBotoes = getPanelBotoesDireita();
		// The right-hand button row is taken out and re-added at the top of a BorderLayout wrapper
		// in the south of the content pane, which keeps it at its preferred height below the
		// message panel.
		super.remove(panelBotoes);
		JPanel panelAux = new JPanel(new BorderLayout());
		this.getContentPane().add(panelAux, BorderLayout.SOUTH);
		panelAux.add(panelBotoes, BorderLayout.NORTH);

		setSize(new Dimension(600, 400));
		ScreenUtil.centralizar(this);
		this.setResizable(false);

		// Closing the window only hides it, so the instance is not disposed.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		setVisible(true);
	}

}
