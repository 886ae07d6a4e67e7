/*
 * Holds the running figures of a billing run as plain state: counts per category, BigDecimal
 * totals, bonus and surcharge percentages, texts, agreement and invoice codes and a due date.
 * Callers fill it through setters and read it back. The only logic is the zero fallback in some
 * getters and reprocessaAdicional, which changes the stored adicional and total together. The
 * rounding scale and mode are copied from ParametrosGerais when the object is built.
 */
package evtevex.comum.dados.faturamento;

import evtevex.comum.ParametrosGerais;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class DadosTotalGeral {
	/**
	 * Counts start at zero and are only stored here; nothing in this class derives one from
	 * another or from the totals.
	 */
	private int qtdeRequisicoes=0;
	private int qtdeGuias=0;
	private int qtdeExames=0;
	private int qtdeMicrobiologia=0; 
	private int qtdeFiscoQuimico=0;
	private int qtdeOutros=0;
	private int qtdeCromatografia = 0;
	
	/**
	 * Totals start at zero. The getters of these four, and of totalExamesCH, total and
	 * totalExames, return the field as stored, so a null passed to their setter reaches callers.
	 */
	private BigDecimal totalMicrobiologia = new BigDecimal(0);
	private BigDecimal totalFisicoQuimico = new BigDecimal(0);
	private BigDecimal totalOutros = new BigDecimal(0);
	private BigDecimal totalCromatografia = new BigDecimal(0);
	private BigDecimal totalExamesCH=new BigDecimal(0);
	private BigDecimal total=new BigDecimal(0);
	private BigDecimal totalExames=new BigDecimal(0);
	private BigDecimal totalMateriais=new BigDecimal(0);
	private BigDecimal adicional = new BigDecimal(0);
	private BigDecimal cobranca = new BigDecimal(0);
	private BigDecimal percentualBonus=new BigDecimal(0);
	private BigDecimal percentualAcrescimo=new BigDecimal(0);
	private String mensagem="";
	private Integer codigoConvenio=null;
	private Integer codigoFatura=null;
	private String descricaoAcrescimo = "";
	private String descricaoDesconto = "";
	private Date vencimento=null;
	/**
	 * Copied from ParametrosGerais once per instance, so a later change to those parameters does
	 * not reach an existing object. setCasasDecimais and setTipoArredondamento override them per
	 * instance, and no code in this class applies them to any value.
	 */
	private int casasDecimais=ParametrosGerais.getCasasPrecoExame();
	private RoundingMode tipoArredondamento=ParametrosGerais.getArredondamentoPrecoExame();

	
	
	public void setVencimento(Date vencimento) {
		this.vencimento = vencimento;
	}
	public Date getVencimento() {
		return vencimento;
	}
	public void setDescricaoAcrescimo(String descricaoAcrescimo) {
		this.descricaoAcrescimo = descricaoAcrescimo;
	}
	public String getDescricaoAcrescimo() {
		return descricaoAcrescimo;
	}
	public void setDescricaoDesconto(String descricaoDesconto) {
		this.descricaoDesconto = descricaoDesconto;
	}
	public String getDescricaoDesconto() {
		return descricaoDesconto;
	}
	public Integer getCodigoFatura() {
		return codigoFatura;
	}
	public void setCodigoFatura(Integer codigoFatura) {
		this.codigoFatura = codigoFatura;
	}
	public Integer getCodigoConvenio() {
		return codigoConvenio;
	}
	public void setCodigoConvenio(Integer codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}
	
	public void setQtdeRequisicoes(int qtde) {
		this.qtdeRequisicoes=qtde;
	}
	
	public void setQtdeExames(int qtde) {
		this.qtdeExames=qtde;
	}
	
	public void setTotalExamesCH(BigDecimal valor) {
		this.totalExamesCH=valor;
	}
	
	public void setTotal(BigDecimal valor) {
		this.total=valor;
	}
	
	public void setTotalExames(BigDecimal valor) {
		this.totalExames=valor;
	}
	
	public void setTotalMateriais(BigDecimal valor) {
		this.totalMateriais=valor;
	}
	
	public void setAdicional(BigDecimal valor) {
		this.adicional=valor;
	}
	
	public void setCobranca(BigDecimal valor) {
		this.cobranca=valor;
	}
	
	public void setPercentualBonus(BigDecimal valor) {
		this.percentualBonus=valor;
	}
	
	public void setPercentualAcrescimo(BigDecimal valor) {
		this.percentualAcrescimo=valor;
	}
	
	public void setMensagem(String msg) {
		this.mensagem=msg;
	}
	
	public int getQtdeRequisicoes() {
		return qtdeRequisicoes;
	}

	public int getQtdeGuias() {
		return qtdeGuias;
	}

	public void setQtdeGuias(int qtdeGuias) {
		this.qtdeGuias = qtdeGuias;
	}
	
	public int getQtdeExames() {
		return qtdeExames;
	}

	public BigDecimal getTotalExamesCH() {
		return totalExamesCH;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public BigDecimal getTotalExames() {
		return totalExames;
	}

	/**
	 * Unlike getTotal, these getters turn a stored null into BigDecimal.ZERO, so
	 * setTotalMateriais(null) followed by getTotalMateriais() yields 0 and callers can add the
	 * result without a null check.
	 */
	public BigDecimal getTotalMateriais() {
		return totalMateriais==null?BigDecimal.ZERO:totalMateriais;
	}

	public BigDecimal getAdicional() {
		return adicional==null?BigDecimal.ZERO:adicional;
	}

	public BigDecimal getCobranca() {
		return cobranca==null?BigDecimal.ZERO:cobranca;
	}

	public BigDecimal getPercentualBonus() {
		return percentualBonus==null?BigDecimal.ZERO:percentualBonus;
	}

	public BigDecimal getPercentualAcrescimo() {
		return percentualAcrescimo==null?BigDecimal.ZERO:percentualAcrescimo;
	}

	public int getQtdeMicrobiologia() {
		return qtdeMicrobiologia;
	}

	public void setQtdeMicrobiologia(int qtdeMicrobiologia) {
		this.qtdeMicrobiologia = qtdeMicrobiologia;
	}

	public int getQtdeFiscoQuimico() {
		return qtdeFiscoQuimico;
	}

	public void setQtdeFiscoQuimico(int qtdeFiscoQuimico) {
		this.qtdeFiscoQuimico = qtdeFiscoQuimico;
	}

	public int getQtdeOutros() {
		return qtdeOutros;
	}

	public void setQtdeOutros(int qtdeOutros) {
		this.qtdeOutros = qtdeOutros;
	}

	public int getQtdeCromatografia() {
		return qtdeCromatografia;
	}

	public void setQtdeCromatografia(int qtdeCromatografia) {
		this.qtdeCromatografia = qtdeCromatografia;
	}

	public BigDecimal getTotalMicrobiologia() {
		return totalMicrobiologia;
	}

	public void setTotalMicrobiologia(BigDecimal totalMicrobiologia) {
		this.totalMicrobiologia = totalMicrobiologia;
	}

	public BigDecimal getTotalFisicoQuimico() {
		return totalFisicoQuimico;
	}

	public void setTotalFisicoQuimico(BigDecimal totalFisicoQuimico) {
		this.totalFisicoQuimico = totalFisicoQuimico;
	}

	public BigDecimal getTotalOutros() {
		return totalOutros;
	}

	public void setTotalOutros(BigDecimal totalOutros) {
		this.totalOutros = totalOutros;
	}

	public BigDecimal getTotalCromatografia() {
		return totalCromatografia;
	}

	public void setTotalCromatografia(BigDecimal totalCromatografia) {
		this.totalCromatografia = totalCromatografia;
	}

	public String getMensagem() {
		return mensagem;
	}
	
	/**
	 * Replaces adicional but adds the value to total instead of replacing the earlier addition.
	 * With total 100, reprocessaAdicional(10) leaves total 110, and a second call with 10 leaves
	 * 120 while adicional stays 10.
	 */
	public void reprocessaAdicional(BigDecimal valorAdicional) {
		setAdicional(valorAdicional);
    	// Runs after setAdicional, so a null argument is already stored in adicional when
    	// BigDecimal.add throws NullPointerException; a null total also throws here because
    	// getTotal has no fallback.
    	setTotal(getTotal().add(valorAdicional));
	}
	public int getCasasDecimais() {
		return casasDecimais;
	}
	public void setCasasDecimais(int casasDecimais) {
		this.casasDecimais = casasDecimais;
	}
	public RoundingMode getTipoArredondamento() {
		return tipoArredondamento;
	}
	public void setTipoArredondamento(RoundingMode tipoArredondamento) {
		this.tipoArredondamento = tipoArredondamento;
	}
	
}
