/*
 * A settings dialog with fields for the refresh interval in seconds, the look-back range in days,
 * the look-ahead range in hours, the font size, the late-warning minutes and message, and the beep
 * and chart options. Two panels of check boxes pick the visible columns of the requisition and
 * sector tables. Callers preset and read the widgets through the getters. Column choices go in as
 * lists of visible indices and come back the same way from getIndicesColunasReqVisiveis and
 * getIndicesColunasSetVisiveis.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.TTextField;
import evtevex.util.tabela.ObjectTableModelColumn;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DialogConfiguracoes extends AbstractDialogoOKCancelar {
	private static final long serialVersionUID = 1L;
	private TTextField textIntervalo = new TTextField(10, TTextField.INTEIRO);
	private TTextField textAtrasados = new TTextField(2, TTextField.INTEIRO);
	private JCheckBox checkBoxAvisoSonoro = new JCheckBox("Avisar atraso com beep:");

	private TTextField textRetrocesso = new TTextField(10, TTextField.INTEIRO);
	private TTextField textAvanco = new TTextField(10, TTextField.INTEIRO);
	private TTextField textTamanhoFonte = new TTextField(10, TTextField.INTEIRO);
	private TTextField textMsgAviso = new TTextField(80, TTextField.TEXTO);
	private JCheckBox checkBoxGrafico = new JCheckBox("Exibir Gráfico");
	private JComboBox comboBoxLegendaGrafico = new JComboBox(new String[] { "Sem legenda", "Com legenda" });

	/**
	 * Check box i stands for column i of the list passed to the constructor, which keeps the index
	 * lists in the same numbering both ways.
	 */
	private List<JCheckBox> checksColunasReq;
	private List<JCheckBox> checksColunasSet;

	public JComboBox getComboBoxLegendaGrafico() {
		return comboBoxLegendaGrafico;
	}

	/**
	 * Only true changes the selection, to 'Com legenda'; false leaves the current item selected.
	 */
	public void setComboBoxLegendaGrafico(boolean exibirLegenda) {
		if (exibirLegenda)
			comboBoxLegendaGrafico.setSelectedIndex(1);
	}

	/**
	 * The visible-index lists are only queried with contains, so their order and any duplicates
	 * have no effect.
	 */
	public DialogConfiguracoes(Frame owner, List<ObjectTableModelColumn> colunasReq, List<Integer> indicesColunasReqVisiveis,
			List<ObjectTableModelColumn> colunasSet, List<Integer> indicesColunasSetVisiveis) {
		super(owner, "Configurações");
		JPanel panelColunasReq = new JPanel(new GridBagLayout());
		panelColunasReq.setBorder(BorderFactory.createTitledBorder("Colunas Requisições"));
		JPanel panelColunasSet = new JPanel(new GridBagLayout());
		panelColunasSet.setBorder(BorderFactory.createTitledBorder("Colunas Setores"));

		// A single GridBagConstraints object serves every add. GridBagLayout copies it on each
		// add, so later edits don't move components already placed, but any field not reset
		// carries over to the next component.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		checksColunasReq = new ArrayList<>();
		for (int i = 0; i < colunasReq.size(); i++) {
			ObjectTableModelColumn coluna = colunasReq.get(i);
			JCheckBox checkBoxColuna = new JCheckBox(coluna.getColumnName());
			checkBoxColuna.setSelected(indicesColunasReqVisiveis.contains(i));
			checksColunasReq.add(checkBoxColuna);

			panelColunasReq.add(checkBoxColuna, c);
			c.gridy++;
		}

		checksColunasSet = new ArrayList<>();
		// c.gridy continues from the requisition loop, so sector boxes start at row
		// colunasReq.size() of their own panel; rows with no components take no height.
		for (int i = 0; i < colunasSet.size(); i++) {
			ObjectTableModelColumn coluna = colunasSet.get(i);
			JCheckBox checkBoxColuna = new JCheckBox(coluna.getColumnName());
			checkBoxColuna.setSelected(indicesColunasSetVisiveis.contains(i));
			checksColunasSet.add(checkBoxColuna);

			panelColunasSet.add(checkBoxColuna, c);
			c.gridy++;
		}

		// -------------------------------------------------------- Layout

		getPanelCentral().setLayout(new GridBagLayout());
		textIntervalo.setPreferredSize(new Dimension(60, 20));
		textAtrasados.setPreferredSize(new Dimension(60, 20));
		textRetrocesso.setPreferredSize(new Dimension(60, 20));
		textAvanco.setPreferredSize(new Dimension(60, 20));
		textTamanhoFonte.setPreferredSize(new Dimension(60, 20));
		textMsgAviso.setPreferredSize(new Dimension(150, 20));
		checkBoxGrafico.setPreferredSize(new Dimension(160, 20));
		checkBoxGrafico.setHorizontalTextPosition(JCheckBox.LEFT);
		checkBoxGrafico.setBorder(null);
		comboBoxLegendaGrafico.setPreferredSize(new Dimension(130, 20));
		checkBoxAvisoSonoro.setHorizontalTextPosition(JCheckBox.LEFT);
		checkBoxAvisoSonoro.setBorder(null);

		// Each form row resets gridx to 0 and advances gridy. Label, field and unit take the first
		// three columns, with weightx 1 on the last so it absorbs spare width.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		getPanelCentral().add(new JLabel("Atualizar a cada:"), c);
		c.gridx++;
		getPanelCentral().add(textIntervalo, c);
		c.gridx++;
		c.weightx = 1;
		getPanelCentral().add(new JLabel("segundos"), c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		getPanelCentral().add(new JLabel("Retrocesso:"), c);
		c.gridx++;
		getPanelCentral().add(textRetrocesso, c);
		c.gridx++;
		c.weightx = 1;
		getPanelCentral().add(new JLabel("dias"), c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		getPanelCentral().add(new JLabel("Avanço:"), c);
		c.gridx++;
		getPanelCentral().add(textAvanco, c);
		c.gridx++;
		c.weightx = 1;
		getPanelCentral().add(new JLabel("horas"), c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		getPanelCentral().add(new JLabel("Tamanho Fonte:"), c);
		c.gridx++;
		c.weightx = 1;
		getPanelCentral().add(textTamanhoFonte, c);

		// weightx is still 1 from the font-size row, so this label and field are placed with that
		// weight.
		c.gridx = 0;
		c.gridy++;
		getPanelCentral().add(new JLabel("Avisar atraso antes de:  "), c);
		c.gridx++;
		getPanelCentral().add(textAtrasados, c);
		c.gridx++;
		c.weightx = 1;
		getPanelCentral().add(new JLabel("Minutos"), c);

		c.gridx = 0;
		c.gridy++;
		getPanelCentral().add(new JLabel("Mensagem de aviso:"), c);
		c.gridx++;
		c.gridwidth = 3;
		getPanelCentral().add(textMsgAviso, c);

		c.weightx = 1;
		c.gridx = 0;
		c.gridy
		++
		;
		c.gridwidth = 2;
		getPanelCentral().add(checkBoxAvisoSonoro, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		// Replaces the LEFT position set above, so this box shows its text to the right of the
		// tick.
		checkBoxGrafico.setHorizontalTextPosition(JCheckBox.RIGHT);
		getPanelCentral().add(checkBoxGrafico, c);

		c.gridx++;
		c.gridwidth = 3;
		c.weightx = 1;
		getPanelCentral().add(comboBoxLegendaGrafico, c);

		// fill HORIZONTAL stretches each column panel across the full three-column width.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(panelColunasReq, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(panelColunasSet, c);

		pack();
		setLocationRelativeTo(owner);
	}

	public TTextField getTextIntervalo() {
		return textIntervalo;
	}

	public TTextField getTextAtrasados() {
		return textAtrasados;
	}

	public TTextField getTextRetrocesso() {
		return textRetrocesso;
	}

	public TTextField getTextAvanco() {
		return textAvanco;
	}

	public TTextField getTextTamanhoFonte() {
		return textTamanhoFonte;
	}

	public JCheckBox getcheckBoxGrafico() {
		return checkBoxGrafico;
	}

	public JCheckBox getcheckBoxAvisoSonoro() {
		return checkBoxAvisoSonoro;
	}

	public TTextField getTextMsgAviso() {
		return textMsgAviso;
	}

	/**
	 * Compares the item's text, so renaming 'Com legenda' in the combo model makes this false for
	 * every selection.
	 */
	public boolean validaLegenda() {
		return comboBoxLegendaGrafico.getSelectedItem().toString().equals("Com legenda");
	}

	/**
	 * Returns ticked indices in ascending order; an empty list means no column was ticked.
	 */
	public List<Integer> getIndicesColunasReqVisiveis() {
		List<Integer> indicesColunasReqVisiveis = new ArrayList<Integer>();
		for (int i = 0; i < checksColunasReq.size(); i++) {
			JCheckBox check = checksColunasReq.get(i);
			if (check.isSelected())
				indicesColunasReqVisiveis.add(i);
		}
		return indicesColunasReqVisiveis;
	}

	public List<Integer> getIndicesColunasSetVisiveis() {
		List<Integer> indicesColunasReqVisiveis = new ArrayList<Integer>();
		for (int i = 0; i < checksColunasSet.size(); i++) {
			JCheckBox check = checksColunasSet.get(i);
			if (check.isSelected())
				indicesColunasReqVisiveis.add(i);
		}
		return indicesColunasReqVisiveis;
	}

}
