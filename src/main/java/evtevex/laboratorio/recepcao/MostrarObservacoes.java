/*
 * Shows a read-only general observation in a text area above a tab pane that gets one tab per exam
 * observation. The tab pane starts hidden and is shown by the first adicionarObservacaoExame,
 * while clear empties the text, removes every tab and hides the pane again. temObs uses the pane's
 * visibility as the sign that at least one exam tab exists.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

class MostrarObservacoes extends AbstractDialogoOKCancelar {
	private JTextArea textObs = new JTextArea();
	private JScrollPane scrollObs = new JScrollPane(textObs);
	private JTabbedPane tabbedExames = new JTabbedPane();
	
	/**
	 * An owner that is not a Frame is cast to Dialog, so the owner must be one of the two or a
	 * ClassCastException follows.
	 */
	public static MostrarObservacoes novaInstancia(Object pai) {
		if (pai instanceof Frame)
			return new MostrarObservacoes((Frame)pai, "Observações");
		
		return new MostrarObservacoes((Dialog)pai, "Observações");
	}
	
	public MostrarObservacoes(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	public MostrarObservacoes(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Adiciona uma aba com a observação do exame
	 * 
	 * @param exame
	 * @param obs
	 */
	public void adicionarObservacaoExame(String exame, String obs) {
		JTextArea text = new JTextArea();
		JScrollPane scroll = new JScrollPane(text);
		text.setText(obs);
		
		tabbedExames.addTab(exame, scroll);
		
		// The visibility set here is what temObs reads, so a tab added without showing the pane
		// would not count as an observation.
		if (!tabbedExames.isVisible())
			tabbedExames.setVisible(true);
	}
	
	private void montaTela() {

		getBotaoCancelar().setVisible(false);
		this.setSize(new Dimension(400, 300));
		textObs.setEditable(false);
		// Both cells get weighty 1.0 and split the height, but GridBagLayout skips invisible
		// components, so while no exam tab exists the general text fills the panel.
		tabbedExames.setVisible(false);
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// Define as coordenadas iniciais em X e Y
		c.gridx = 0;
		c.gridy = 0;
		
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		panel.add(scrollObs, c);
		c.gridy = 1;
		panel.add(tabbedExames, c);
	}
	
	public void setObservacao(String texto) {
		textObs.setText(texto);
	}
	
	public void clear() {
		textObs.setText("");
		// Hiding the pane again resets temObs to depend only on the general text.
		tabbedExames.removeAll();
		tabbedExames.setVisible(false);
	}
	
	/**
	 * Verifica se tem alguma observação ou observação de algum exame
	 * 
	 * @return boolean
	 */
	public boolean temObs() {
		return !Funcoes.textoVazio(textObs.getText()) || tabbedExames.isVisible();
	}
}
