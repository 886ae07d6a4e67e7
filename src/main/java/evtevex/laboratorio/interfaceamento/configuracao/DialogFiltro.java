/*
 * An OK/Cancel dialog that stacks three filter check items for collection sites, destinations and
 * request situations, each restricted by a branch condition. Callers take each item from its
 * getter after the dialog closes.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.CheckItemFiltro;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class DialogFiltro extends AbstractDialogoOKCancelar
{

	private static final long serialVersionUID = 1L;
	/**
	 * The branch condition is built once, when the dialog is created, from the value of
	 * Variaveis.filialPadrao at that moment.
	 */
	private CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando locais de coleta", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destino", "fil_codigo = " + Variaveis.filialPadrao);
	private CheckItemFiltro itemSituacaoReq = new CheckItemFiltro("Situação da Requisição", "Filtrar", "Filtrando por situação da requisição", "fil_codigo = " + Variaveis.filialPadrao);

	public DialogFiltro(Frame owner)
	{
		super(owner, "Filtro");

		getPanelCentral().setLayout(new GridBagLayout());

		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Coleta" }, new int[] { 70, 0 });
		itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Destino" }, new int[] { 70, 0 });
		itemSituacaoReq.setDados("situacao", new String[] { "sit_codigo", "sit_descricao" }, new String[] { "Código", "Situação" }, new int[] { 70, 0 });

		// Index 1 points at the second column listed in each setDados call, the description field.
		itemColeta.setColunaHint(1);
		itemDestino.setColunaHint(1);
		itemSituacaoReq.setColunaHint(1);

		// One constraints object is reused and only gridy advances, so each item sits on its own
		// row spanning three columns and stretches horizontally.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTHWEST;

		getPanelCentral().add(itemColeta, c);
		c.gridy++;

		getPanelCentral().add(itemDestino, c);
		c.gridy++;

		getPanelCentral().add(itemSituacaoReq, c);

		// pack runs first so the dialog has its final size before it is centred on the owner.
		pack();
		setLocationRelativeTo(owner);
	}

	public CheckItemFiltro getItemColeta()
	{
		return itemColeta;
	}

	public CheckItemFiltro getItemDestino()
	{
		return itemDestino;
	}

	public CheckItemFiltro getItemSituacaoReq()
	{
		return itemSituacaoReq;
	}
}
