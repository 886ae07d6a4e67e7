/*
 * One cancellation history entry as displayed by HistoricoCancelamento: code, guide, cancellation
 * date and time, user, a cancelled flag and the returned text, all as strings, plus the exams
 * involved. Some setters have parameter names that match other concepts (dataHoraExportacao,
 * isValido, retornoValidacao), but each setter writes the field that matches its own name.
 */
package evtevex.integracaooperadoras.sistemas.historicocancelamento;

import java.util.ArrayList;
import java.util.List;

public class HistoricoCancelamentoDTO
{
	private String codigo;
	private String guia;
	private String dataHoraCancelamento;
	private String usuario;
	/**
	 * Stored as a String rather than a boolean and shown as is in the Cancelado? column.
	 */
	private String isCancelado;
	private String retornoCancelamento;
	/**
	 * Starts empty, so the selection listener in HistoricoCancelamento receives a list.
	 * setExames(null) would replace it with null, and that listener skips rows whose list is null.
	 */
	private List<HistoricoCancelamentoExameDTO> exames = new ArrayList<>();
	
	public String getCodigo()
	{
		return codigo;
	}
	
	public void setCodigo(String codigo)
	{
		this.codigo = codigo;
	}
	
	public String getDataHoraCancelamento()
	{
		return dataHoraCancelamento;
	}
	
	public void setDataHoraCancelamento(String dataHoraExportacao)
	{
		this.dataHoraCancelamento = dataHoraExportacao;
	}
	
	public String getUsuario()
	{
		return usuario;
	}
	
	public void setUsuario(String usuario)
	{
		this.usuario = usuario;
	}
	
	public String getIsCancelado()
	{
		return isCancelado;
	}
	
	public void setIsCancelado(String isValido)
	{
		this.isCancelado = isValido;
	}
	
	public String getRetornoCancelamento()
	{
		return retornoCancelamento;
	}
	
	public void setRetornoCancelamento(String retornoValidacao)
	{
		this.retornoCancelamento = retornoValidacao;
	}
	
	public List<HistoricoCancelamentoExameDTO> getExames()
	{
		return exames;
	}

	public void setExames(List<HistoricoCancelamentoExameDTO> exames)
	{
		this.exames = exames;
	}

	public void setGuia(String guia) {
		this.guia = guia;
	}

	public String getGuia() {
		return guia;
	}
}
