/*
 * Pairs a branch code and an equipment code with a description and a flag for whether logging is
 * allowed; ConfiguracaoSerial fills all four while parsing.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.util.StringUtil;

public class EquipamentoFilial
{
	private Integer filial;
	private Integer equipamento;
	private String descricao;
	private boolean permitirGravarLog;

	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public Integer getEquipamento() {
		return equipamento;
	}
	public void setEquipamento(Integer equipamento) {
		this.equipamento = equipamento;
	}
	public Integer getFilial() {
		return filial;
	}
	public void setFilial(Integer filial) {
		this.filial = filial;
	}
	public boolean isPermitirGravarLog()
	{
		return permitirGravarLog;
	}
	public void setPermitirGravarLog(boolean permitirGravarLog)
	{
		this.permitirGravarLog = permitirGravarLog;
	}

	/**
	 * Builds the list label from the branch code, passed through preencheString with length 2 and
	 * '0', then " - " and the description. The filial field must be non-null, since it is unboxed.
	 */
	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append( StringUtil.preencheString( Integer.toString( getFilial() ), 2, '0', 1 ) );
		str.append(" - ");
		str.append(getDescricao());
		return str.toString();
	}
}
