/*
 * Holds the filter choices for a status-of-authorization query: six CheckItemFiltro entries
 * (itemRequisicao, itemPaciente, itemColeta, itemConvenio, itemMedico, itemExame) plus a status
 * string. The constructor sets every field at once, and each setter later replaces one of them. No
 * value is validated or copied, so a getter returns the same reference the caller passed in.
 */
package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

import evtevex.util.CheckItemFiltro;

public class FiltrosConsultaStatusAutorizacao
{
	private CheckItemFiltro itemRequisicao;
	private CheckItemFiltro itemPaciente;
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemMedico;
	private CheckItemFiltro itemExame;
	/**
	 * Plain String with no check against any set of codes; null is accepted.
	 */
	private String status;

	/**
	 * Every argument is stored as given, null included. There is no no-argument constructor, so
	 * all seven values must be supplied at creation and changed afterwards only through the
	 * setters.
	 */
	public FiltrosConsultaStatusAutorizacao(CheckItemFiltro itemRequisicao, CheckItemFiltro itemPaciente, CheckItemFiltro itemColeta, CheckItemFiltro itemConvenio, CheckItemFiltro itemMedico, CheckItemFiltro itemExame, String status)
	{
		this.itemRequisicao = itemRequisicao;
		this.itemPaciente = itemPaciente;
		this.itemColeta = itemColeta;
		this.itemConvenio = itemConvenio;
		this.itemMedico = itemMedico;
		this.itemExame = itemExame;
		this.status = status;
	}

	public CheckItemFiltro getItemRequisicao()
	{
		return itemRequisicao;
	}

	public void setItemRequisicao(CheckItemFiltro itemRequisicao)
	{
		this.itemRequisicao = itemRequisicao;
	}

	public CheckItemFiltro getItemPaciente()
	{
		return itemPaciente;
	}

	public void setItemPaciente(CheckItemFiltro itemPaciente)
	{
		this.itemPaciente = itemPaciente;
	}

	public CheckItemFiltro getItemColeta()
	{
		return itemColeta;
	}

	public void setItemColeta(CheckItemFiltro itemColeta)
	{
		this.itemColeta = itemColeta;
	}

	public CheckItemFiltro getItemConvenio()
	{
		return itemConvenio;
	}

	public void setItemConvenio(CheckItemFiltro itemConvenio)
	{
		this.itemConvenio = itemConvenio;
	}

	public CheckItemFiltro getItemMedico()
	{
		return itemMedico;
	}

	public void setItemMedico(CheckItemFiltro itemMedico)
	{
		this.itemMedico = itemMedico;
	}

	public CheckItemFiltro getItemExame()
	{
		return itemExame;
	}

	public void setItemExame(CheckItemFiltro itemExame)
	{
		this.itemExame = itemExame;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
