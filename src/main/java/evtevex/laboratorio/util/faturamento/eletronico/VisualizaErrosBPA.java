/*
 * Builds and shows a read-only dialog that lists the values of an error map in one of two forms,
 * chosen by the cbos flag: exams with no BPA type set up, or doctors with no CBOS code. The
 * factory picks the private constructor that matches the parent window. Each constructor hands
 * straight to montaJanela, which lays out, sizes, centers and shows the window, so callers make no
 * further call.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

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
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class VisualizaErrosBPA extends AbstractDialogoOKCancelar implements ActionListener {

	private JPanel jPanelMensagem = null;

	/**
	 * Returns null and shows nothing unless pai is a Dialog or a JFrame; a Frame that is not a
	 * JFrame also ends in null.
	 */
	public static VisualizaErrosBPA novaInstancia(Object pai, String titulo,
			HashMap<String, String> erros,boolean cbos) {

		if (pai instanceof Dialog) {
			return new VisualizaErrosBPA((Dialog) pai, titulo, erros,cbos);
		} else if (pai instanceof JFrame) {
			return new VisualizaErrosBPA((Frame) pai, titulo, erros,cbos);
		}

		return null;
	}

	private VisualizaErrosBPA(Dialog pai, String titulo,
			HashMap<String, String> erros,boolean cbos) {
		super(pai, titulo);
		montaJanela(erros,cbos);
	}

	private VisualizaErrosBPA(Frame pai, String titulo,
			HashMap<String, String> erros,boolean cbos) {
		super(pai, titulo);
		montaJanela(erros,cbos);
	}

	/**
	 * The cancel button is hidden, so OK is the only button shown; erros must not be null, since
	 * its values are read in every case.
	 */
	private void montaJanela(HashMap<String, String> erros,boolean cbos) {

		super.getBotaoCancelar().setVisible(false);
		
		GridBagConstraints c = new GridBagConstraints();
		JLabel labelMensagemBPA = new JLabel();
		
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
		
		
		
		
		
		
		// With cbos false the panel gets the missing-BPA title and a guidance label; with cbos
		// true the label stays the empty one created above.
		if(!cbos){
			jPanelMensagem = ComponenteFactory.novoJPanelBorderLayout(
				"Exames sem configuração do Tipo BPA.", null, null,
				new JPanel(), null, null);		
			labelMensagemBPA = new JLabel("Verifique a configuração do tipo BPA Individualizado ou Consolidado no cadastro de exames.");
		}else{
			jPanelMensagem = ComponenteFactory.novoJPanelBorderLayout(
					"Médicos sem CBOS informado.", null, null,
					new JPanel(), null, null);
		}
		

		
		// Keys are dropped and only values are joined, one per line, in HashMap iteration order;
		// for example, values "A" and "B" give "A\nB".
		JTextArea textAreaMensagem = new JTextArea(StringUtil.implode(erros.values(), "\n"));

		if(!cbos){
			jPanelMensagem.setPreferredSize(new Dimension(580, 310));
		}else{
			jPanelMensagem.setPreferredSize(new Dimension(380, 230));
		}

		textAreaMensagem.setEditable(false);

		jPanelMensagem.add(new JScrollPane(textAreaMensagem));

		super.getPanelCentral().add(jPanelMensagem);

		JPanel panelBotoes = getPanelBotoesDireita();
		// The button panel is taken off the dialog and re-added in the NORTH of a new wrapper at
		// the content pane's SOUTH, which keeps the buttons below the message panel.
		super.remove(panelBotoes);

		JPanel panelAux = new JPanel(new BorderLayout());
		
		getContentPane().add(panelAux, java.awt.BorderLayout.SOUTH);

		getPanelCentral().add(labelMensagemBPA, java.awt.BorderLayout.SOUTH);
		panelAux.add(panelBotoes, java.awt.BorderLayout.NORTH);
		if(!cbos){
			setSize(new Dimension(600, 400));
		}else{
			setSize(new Dimension(400, 300));
		}
		
		// Centering runs after the final size is set, and showing comes last, once every component
		// is in place.
		ScreenUtil.centralizar(this);
		setResizable(false);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setVisible(true);
	}
}
