/*
 * Small OK-only dialog asking for a description and an attachment type. The type is chosen from a
 * fixed list of names, and each type is represented by the first letter of its name.
 * getTipoOperacao turns the selection into that letter, and the static getDescricaoOperacao maps a
 * letter back to the name.
 */
package evtevex.laboratorio.recepcao.selecionarimagem;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DescricaoImagem extends AbstractDialogoOKCancelar {

	private static final String tituloJanela = "Descrição do anexo";
	/**
	 * The first letters give the type codes G, D, A, P and O; TIPO_AUDITORIO and TIPO_PEDIDO match
	 * "Auditoria" and "Pedido".
	 */
	private static String[] tipoOperacao = { "Guia", "Documento", "Auditoria", "Pedido", "Outros" };
	/**
	 * Index 3 selects "Pedido" by default.
	 */
	private static int indexItemPadraoCombo = 3;
	public static final String TIPO_AUDITORIO = "A";
	public static final String TIPO_PEDIDO = "P";

	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelTipo = new JLabel("Tipo:");
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	private JComboBox comboTipo = new JComboBox(tipoOperacao);

	/**
	 * Dialogo utilizado para informar a descrição e tipo de operacao para o item de imagem
	 */
	public DescricaoImagem(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	public DescricaoImagem(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Anything that is not a Dialog is cast to Frame. A null owner therefore reaches the Frame
	 * constructor, while any other non-Frame object throws ClassCastException.
	 */
	public static DescricaoImagem novaInstancia(Object pai) {
		if (pai instanceof Dialog) {
			return new DescricaoImagem((Dialog) pai, tituloJanela);
		} else {
			return new DescricaoImagem((Frame) pai, tituloJanela);
		}
	}

	private void montaTela() {
		// dimensao e layout
		setResizable(false);
		setSize(new Dimension(230, 130));

		setLocationRelativeTo(getParent()); // centraliza a tela
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());

		// preferencias
		textDescricao.setPreferredSize(new Dimension(30, 20));
		comboTipo.setPreferredSize(new Dimension(30, 20));

		// oculta botao cancelar
		getBotaoCancelar().setVisible(false);
		// The Cancel button is hidden and the base dialog is told the user may not cancel.
		setUsuarioPodeCancelar(false);

		// layout
		getPanelCentral().setLayout(new GridBagLayout());

		// constraints
		GridBagConstraints gbc = new GridBagConstraints();
		// Two-row grid: the labels sit in column 0 at natural width, and the fields sit in column
		// 1 with weightx 1.0 so they take the spare width.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(1, 1, 0, 0); // margens
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// Adicionar o rotulo descricao
		getPanelCentral().add(labelDescricao, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx++;
		gbc.weightx = 1.0;
		getPanelCentral().add(textDescricao, gbc);

		// Adicionar o rotulo tipo
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0.0;
		getPanelCentral().add(labelTipo, gbc);

		// Adicona combo
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx++;
		gbc.weightx = 1.0;
		getPanelCentral().add(comboTipo, gbc);
		comboTipo.setSelectedIndex(indexItemPadraoCombo);

		ScreenUtil.requisitarFoco(textDescricao);
	}

	/**
	 * Expects the full item text, such as "Pedido". A code like "P" matches no item, so the
	 * non-editable combo keeps its current selection; convert it with getDescricaoOperacao first.
	 */
	public void setTipoOperacao(String tipo) {
		comboTipo.setSelectedItem(tipo);
	}

	public String getDescricao() {
		return textDescricao.getText().trim();
	}

	public void setDescricao(String descricao) {
		textDescricao.setText(descricao);
	}

	public String getTipoOperacao() {
		// Returns the first character of the selection, for example "A" for "Auditoria".
		return comboTipo.getSelectedItem().toString().substring(0, 1);
	}

	/**
	 * Linear search on first letters: "D" gives "Documento", while an unknown code or null gives
	 * "".
	 */
	public static String getDescricaoOperacao(String operacao) {
		for (String descricaoOperacao : tipoOperacao) {
			if (descricaoOperacao.substring(0, 1).equals(operacao)) {
				return descricaoOperacao;
			}
		}
		return "";
	}

}
