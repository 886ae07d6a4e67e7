/*
 * A filter dialog with one CheckItemFiltro row each for branch, exam, insurer, sector, collection
 * place, destination and requisition status. It also has a CheckItemFiltroArray of exam statuses
 * built from fixed values, and a check box for showing typed and partially saved results. Callers
 * read and preset every filter through the getters. The dialog listens to the exam-status item. On
 * its 'abrirJanela' command it can preselect two statuses, and on any other command it enables the
 * check box only while no exam status is chosen.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.CheckItemFiltro;
import evtevex.util.CheckItemFiltroArray;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

/** Diálogo para definição dos filtros. */
class DialogFiltro extends AbstractDialogoOKCancelar {
	private static final long serialVersionUID = 1L;

	/**
	 * Twelve entries, each the text that Tipos.tipoSituacaoExame returns for one code.
	 * actionPerformed builds its preselection through the same call, so both use the same
	 * conversion.
	 */
	private final String[] ARRAY_SITUACAO_EXAME = new String[] { Tipos.tipoSituacaoExame(""), Tipos.tipoSituacaoExame("T"), Tipos.tipoSituacaoExame("F"),
			Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P"), Tipos.tipoSituacaoExame("L"),
			Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"), Tipos.tipoSituacaoExame("E"),
			Tipos.tipoSituacaoExame("N") };

	private CheckItemFiltro itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
	/**
	 * The last argument joins 'fil_codigo = ' with Variaveis.filialPadrao once, when the dialog is
	 * created; itemFilial gets an empty string instead.
	 */
	private CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando locais de coleta", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destino", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemSituacaoReq = new CheckItemFiltro("Situação da Requisição", "Filtrar", "Filtrando por situação da requisição",
			"fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltroArray itemSituacaoExame = new CheckItemFiltroArray("Situação do Exame", "Filtrar", "Filtrando por situação do exame");
	private JCheckBox checkApresentarDigitadosParcial = new JCheckBox("Apresentar Digitados e Salvo Parcial");

	public DialogFiltro(Frame owner) {
		super(owner, "Filtro");
		getPanelCentral().setLayout(new GridBagLayout());
		Dimension dim = new Dimension(100, 20);
		itemFilial.setPreferredSize(dim);
		itemExame.setPreferredSize(dim);
		itemConvenio.setPreferredSize(dim);
		itemSetor.setPreferredSize(dim);
		// In each setDados call the arrays line up by position: the first field goes with header
		// 'Código' and 70, the second with the description header and 0.
		itemFilial.setDados("filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Filial" }, new int[] { 70, 0 });
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Exame" }, new int[] { 70, 0 });
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_razao" }, new String[] { "Código", "Convênio" }, new int[] { 70, 0 });
		itemSetor.setDados("setores", new String[] { "set_codigo", "set_descricao" }, new String[] { "Código", "Setor" }, new int[] { 70, 0 });
		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Coleta" }, new int[] { 70, 0 });
		itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Destino" }, new int[] { 70, 0 });
		itemSituacaoReq.setDados("situacao", new String[] { "sit_codigo", "sit_descricao" }, new String[] { "Código", "Situação" }, new int[] { 70, 0 });
		// Registers the dialog so its own actionPerformed receives this item's events.
		itemSituacaoExame.addActionListener(this);
		itemSituacaoExame.setDados(ARRAY_SITUACAO_EXAME, new String[] { "Descrição" });
		// Index 1 picks the second entry of those arrays, the description field.
		itemFilial.setColunaHint(1);
		itemExame.setColunaHint(1);
		itemConvenio.setColunaHint(1);
		itemSetor.setColunaHint(1);
		itemColeta.setColunaHint(1);
		itemDestino.setColunaHint(1);
		itemSituacaoReq.setColunaHint(1);

		GridBagConstraints c = new GridBagConstraints();
		// Every filter row spans three grid columns and fills horizontally; only gridy changes
		// between rows.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTHWEST;
		getPanelCentral().add(itemFilial, c);

		c.gridy++;
		getPanelCentral().add(itemExame, c);
		c.gridy++;
		getPanelCentral().add(itemConvenio, c);
		c.gridy++;
		getPanelCentral().add(itemSetor, c);
		c.gridy++;
		getPanelCentral().add(itemColeta, c);
		c.gridy++;
		getPanelCentral().add(itemDestino, c);
		c.gridy++;
		getPanelCentral().add(itemSituacaoReq, c);
		c.gridy++;
		getPanelCentral().add(itemSituacaoExame, c);
		c.gridy++;
		getPanelCentral().add(checkApresentarDigitadosParcial, c);

		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	public CheckItemFiltro getItemFilial() {
		return itemFilial;
	}

	public CheckItemFiltro getItemExame() {
		return itemExame;
	}

	public CheckItemFiltro getItemConvenio() {
		return itemConvenio;
	}

	public CheckItemFiltro getItemSetor() {
		return itemSetor;
	}

	public CheckItemFiltro getItemColeta() {
		return itemColeta;
	}

	public CheckItemFiltro getItemDestino() {
		return itemDestino;
	}

	public CheckItemFiltro getItemSituacaoReq() {
		return itemSituacaoReq;
	}

	public CheckItemFiltroArray getItemSituacaoExame() {
		return itemSituacaoExame;
	}

	public boolean getApresentarDigitadoParcial() {
		return checkApresentarDigitadosParcial.isSelected();
	}

	public void setApresentarDigitadoParcial(boolean b) {
		checkApresentarDigitadosParcial.setSelected(b);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base dialog handles its own events first; only events whose source is the
		// exam-status item are checked after that.
		super.actionPerformed(e);
		if (e.getSource() == itemSituacaoExame) {
			if (e.getActionCommand().equalsIgnoreCase("abrirJanela")) {
				// Runs when the check box is ticked and no status is chosen, whether null or
				// empty; the L and P status texts are then preselected.
				if (checkApresentarDigitadosParcial.isSelected() && (itemSituacaoExame.getSelecionados() == null || itemSituacaoExame.getSelecionados().length == 0)) {
					String[] situacoes = new String[] { Tipos.tipoSituacaoExame("L"), Tipos.tipoSituacaoExame("P") };
					itemSituacaoExame.setSelecionados(situacoes);
				}
			} else {
				// Any other command from this item rechecks whether the check box stays enabled.
				validaCheckDigitadoParcial();
			}
		}
	}

	public void validaCheckDigitadoParcial() {
		// A null or empty selection enables the check box. Choosing, say, two statuses disables
		// it, and clearing them enables it again. Its ticked state is left unchanged.
		checkApresentarDigitadosParcial.setEnabled(itemSituacaoExame.getSelecionados() == null || itemSituacaoExame.getSelecionados().length <= 0);
	}

}
