/*
 * Small dialog asking for a reference year and month, prefilled from the strings given to
 * novaInstancia. The month combo holds ConstantesGerais.MESES_ANO and maps between its 0-based
 * index and a 1-based month number. montaTela builds the two rows and carregaDados fills them;
 * acaoOk accepts only when a year is typed and a month is selected.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class JanelaConfiguracoes extends AbstractDialogoOKCancelar {

	private TTextField textAno = new TTextField(4, TTextField.INTEIRO);

	private JComboBox comboMes = new JComboBox(ConstantesGerais.MESES_ANO);

	private JLabel labelAno = new JLabel("Ano refer\u00eancia:");
	private JLabel labelMes = new JLabel("M\u00eas refer\u00eancia:");

	private String mes = null;
	private String ano = null;

	/**
	 * Frame and Dialog owners each get their own constructor; any other window yields null.
	 */
	public static JanelaConfiguracoes novaInstancia(Window pai, String ano, String mes) {
		if (pai instanceof Frame) {
			return new JanelaConfiguracoes((Frame) pai, ano, mes);
		} else if (pai instanceof Dialog) {
			return new JanelaConfiguracoes((Dialog) pai, ano, mes);
		} else {
			return null;
		}
	}

	private JanelaConfiguracoes(Dialog pai, String ano, String mes) {
		super(pai, "Configura\u00e7\u00f5es");
		this.mes = mes;
		this.ano = ano;
		this.montaTela();
	}

	private JanelaConfiguracoes(Frame pai, String ano, String mes) {
		super(pai, "Configura\u00e7\u00f5es");
		this.mes = mes;
		this.ano = ano;
		montaTela();
	}

	private void montaTela() {
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0.0;
		c.weighty = 0.0;

		panelCentral.add(labelAno, c);
		c.gridx++;
		textAno.setMinimumSize(new Dimension(90, 20));
		textAno.setPreferredSize(new Dimension(90, 20));
		panelCentral.add(textAno, c);

		c.gridy++;
		c.gridx = 0;
		panelCentral.add(labelMes, c);
		c.gridx++;
		panelCentral.add(comboMes, c);

		c.gridx++;
		c.weightx = 1;
		// The empty label in column 2 has weight 1 and takes the spare width, so the fields stay
		// at the left.
		panelCentral.add(new JLabel(), c);

		setSize(200, 120);
		setResizable(false);
		ScreenUtil.centralizar(this);
		carregaDados();
		ScreenUtil.requisitarFoco(textAno);
	}

	private void carregaDados() {
		if (!Funcoes.textoVazio(mes)) {
			// The month string is 1-based while the combo is 0-based: "03" parses to 3 and selects
			// MESES_ANO[2]. An empty month selects the first entry.
			int mesAux = Integer.parseInt(mes);
			mesAux = mesAux - 1;
			comboMes.setSelectedItem(ConstantesGerais.MESES_ANO[mesAux]);
		} else {
			comboMes.setSelectedIndex(0);
		}
		if (!Funcoes.textoVazio(ano)) {
			textAno.setText(ano);
		}
	}

	public String getAnoReferencia() {
		// An empty year is reported as null rather than as an empty string.
		if (Funcoes.textoVazio(textAno)) {
			return null;
		} else {
			return textAno.getText();
		}
	}

	public String getMesReferencia() {
		// Reverse mapping: index 2 becomes 3 and is formatted by Funcoes.preencheZero with width
		// 2.
		int mesAux = comboMes.getSelectedIndex();
		mesAux++;
		return Funcoes.preencheZero(mesAux, 2);
	}

	private boolean validaCampos() {
		if (Funcoes.textoVazio(textAno)) {
			return false;
		}
		if (comboMes.getSelectedIndex() == -1) {
			return false;
		}
		return true;
	}

	protected boolean acaoOk() {
		return validaCampos();
	}
}
