package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.financeiro.BaixaVO;

import java.util.Date;
import java.util.Set;

/**
 * Maps table baixa with a key of filial plus codigo. Fields marked FieldTransient are held only in
 * memory, and their setters record no change.
 */
@DataBaseTable("baixa")
public class BaixaBean extends AbstractThreadBean {

	/*
	 * CAMPOS DE BAIXA
	 */

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("bxa_codigo")
	@DataBasePrimaryKey
	private Integer codigo;
	/**
	 * Marked as a timestamp, so time of day is kept as well as the date.
	 */
	@DataBaseField("bxa_datahora")
	@FieldTimeStamp
	private Date dataHora;
	@DataBaseField("bxa_quantidadetitulos")
	private Integer quantidadeTitulos;
	@DataBaseField("bxa_valortotal")
	private Double valorTotal;
	@DataBaseField("bxa_valorjuros")
	private Double valorJuros;
	@DataBaseField("bxa_valormultas")
	private Double valorMultas;
	@DataBaseField("bxa_valoracrescimo")
	private Double valorAcrescimo;
	@DataBaseField("bxa_valordescontos")
	private Double valorDescontos;
	@DataBaseField("bxa_valortaxas")
	private Double valorTaxas;
	/**
	 * Two separate UsuarioVO foreign keys share one type. usuario maps usr_codigo and
	 * usuarioCancelado maps usr_codcancelado, so do not swap them.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	@DataBaseField("usr_codcancelado")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelado;
	@DataBaseField("bxa_situacao")
	private String situacao;

	/**
	 * Also a timestamp, in its own column apart from dataHora.
	 */
	@DataBaseField("bxa_datacancelado")
	@FieldTimeStamp
	private Date dataCancelado;

	/**
	 * Each tax below comes as a pair: a value and a withheld value, for example irrfValor and
	 * irrfRetidoValor. Each has its own column and its own change record.
	 */
	@DataBaseField("bxa_irrfvalor")
	private Double irrfValor;

	@DataBaseField("bxa_irrfvalorretido")
	private Double irrfRetidoValor;

	@DataBaseField("bxa_issvalor")
	private Double issValor;

	@DataBaseField("bxa_issvalorretido")
	private Double issRetidoValor;

	@DataBaseField("bxa_pisvalor")
	private Double pisValor;

	@DataBaseField("bxa_pisvalorretido")
	private Double pisRetidoValor;

	@DataBaseField("bxa_csllvalor")
	private Double csllValor;

	@DataBaseField("bxa_csllvalorretido")
	private Double csllRetidoValor;

	@DataBaseField("bxa_cofinsvalor")
	private Double cofinsValor;

	@DataBaseField("bxa_cofinsvalorretido")
	private Double cofinsRetidoValor;

	@DataBaseField("bxa_inssvalor")
	private Double inssValor;

	@DataBaseField("bxa_inssvalorretido")
	private Double inssRetidoValor;

	@DataBaseField("bxa_tipo")
	private String tipo;

	@DataBaseField("bxa_descricaocancelamento")
	private String descricaoCancelamento;

	/**
	 * Foreign key to the cancellation reason, stored in mov_codigo beside the free-text
	 * descricaoCancelamento.
	 */
	@DataBaseField("mov_codigo")
	@DataBaseForeignKey
	private MotivoCancelamentoVO motivoCancelamento;
	
	
	/**
	 * subTotal, valorPago and saldoTroco are transient. They are never written to baixa, and their
	 * setters do not call addCampoAlterado.
	 */
	@FieldTransient
	private Double subTotal;

	@FieldTransient
	private Double valorPago;	

	@FieldTransient
	private Double saldoTroco;	
	
	
	/**
	 * This is a raw Set that starts as null. addTitulo takes ReceberPagarBean, but setTitulos
	 * accepts a Set holding any type.
	 */
	@FieldTransient
	private Set titulos;

	/**
	 * Also a raw Set that starts as null. addFormaPagamento takes LancamentoBean.
	 */
	@FieldTransient
	private Set formasPagamento;

	/**
	 * @param descricaoCancelamento
	 *            the descricaoCancelamento to set
	 */
	public void setDescricaoCancelamento(String descricaoCancelamento) {
		this.descricaoCancelamento = descricaoCancelamento;
		addCampoAlterado("descricaoCancelamento");
	}

	/**
	 * @return the descricaoCancelamento
	 */
	public String getDescricaoCancelamento() {
		return descricaoCancelamento;
	}

	/**
	 * @param motivoCancelamento
	 *            the motivoCancelamento to set
	 */
	public void setMotivoCancelamento(MotivoCancelamentoVO motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
		addCampoAlterado("motivoCancelamento");
	}

	/**
	 * @return the motivoCancelamento
	 */
	public MotivoCancelamentoVO getMotivoCancelamento() {
		return motivoCancelamento;
	}

	@Override
	public AbstractThreadBean toVO() {
		// Only filial, codigo, dataHora and valorTotal are copied into the BaixaVO. Taxes,
		// situation, users and cancellation data are left unset on it.
		BaixaVO baixa = new BaixaVO();
		baixa.setFilial(this.getFilial());
		baixa.setCodigo(this.getCodigo());
		baixa.setDataHora(this.getDataHora());
		baixa.setValorTotal(this.getValorTotal());
		return baixa;
	}

	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * @param tipo
	 *            the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed is the Java field name, not the column name fil_codigo.
		addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the dataHora
	 */
	public Date getDataHora() {
		return dataHora;
	}

	/**
	 * @param dataHora
	 *            the dataHora to set
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	/**
	 * @return the quantidadeTitulos
	 */
	public Integer getQuantidadeTitulos() {
		return quantidadeTitulos;
	}

	/**
	 * @param quantidadeTitulos
	 *            the quantidadeTitulos to set
	 */
	public void setQuantidadeTitulos(Integer quantidadeTitulos) {
		this.quantidadeTitulos = quantidadeTitulos;
		addCampoAlterado("quantidadeTitulos");
	}

	/**
	 * @return the valorTotal
	 */
	public Double getValorTotal() {
		return valorTotal;
	}

	/**
	 * @param valorTotal
	 *            the valorTotal to set
	 */
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}

	/**
	 * @return the valorJuros
	 */
	public Double getValorJuros() {
		return valorJuros;
	}

	/**
	 * @param valorJuros
	 *            the valorJuros to set
	 */
	public void setValorJuros(Double valorJuros) {
		this.valorJuros = valorJuros;
		addCampoAlterado("valorJuros");
	}

	/**
	 * @return the valorAcrescimo
	 */
	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	/**
	 * @param valorAcrescimo
	 *            the valorAcrescimo to set
	 */
	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
		addCampoAlterado("valorAcrescimo");
	}

	/**
	 * @return the valorDescontos
	 */
	public Double getValorDescontos() {
		return valorDescontos;
	}

	/**
	 * @param valorDescontos
	 *            the valorDescontos to set
	 */
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
		addCampoAlterado("valorDescontos");
	}

	/**
	 * @return the valorTaxas
	 */
	public Double getValorTaxas() {
		return valorTaxas;
	}

	/**
	 * @param valorTaxas
	 *            the valorTaxas to set
	 */
	public void setValorTaxas(Double valorTaxas) {
		this.valorTaxas = valorTaxas;
		addCampoAlterado("valorTaxas");
	}

	/**
	 * @return the usuario
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario
	 *            the usuario to set
	 */
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	/**
	 * @return the usuarioCancelado
	 */
	public UsuarioVO getUsuarioCancelado() {
		return usuarioCancelado;
	}

	/**
	 * @param usuarioCancelado
	 *            the usuarioCancelado to set
	 */
	public void setUsuarioCancelado(UsuarioVO usuarioCancelado) {
		this.usuarioCancelado = usuarioCancelado;
		addCampoAlterado("usuarioCancelado");
	}

	/**
	 * @return the situacao
	 */
	public String getSituacao() {
		return situacao;
	}

	/**
	 * @param situacao
	 *            the situacao to set
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	/**
	 * @return the dataCancelado
	 */
	public Date getDataCancelado() {
		return dataCancelado;
	}

	/**
	 * @param dataCancelado
	 *            the dataCancelado to set
	 */
	public void setDataCancelado(Date dataCancelado) {
		this.dataCancelado = dataCancelado;
		addCampoAlterado("dataCancelado");
	}

	/**
	 * @return the titulos
	 */
	public Set getTitulos() {
		return titulos;
	}

	/**
	 * @param titulos
	 *            the titulos to set
	 */
	public void setTitulos(Set titulos) {
		this.titulos = titulos;
	}

	public void addTitulo(ReceberPagarBean titulo) {
		// There is no null check here, unlike AgrupamentoBean. This throws NullPointerException
		// unless setTitulos was called first with a non-null Set.
		titulos.add(titulo);
	}

	public void removeTitulo(ReceberPagarBean titulo) {
		titulos.remove(titulo);
	}	

	/**
	 * @return the irrfValor
	 */
	public Double getIrrfValor() {
		return irrfValor;
	}

	/**
	 * @return the irrfRetidoValor
	 */
	public Double getIrrfRetidoValor() {
		return irrfRetidoValor;
	}

	/**
	 * @param irrfValor
	 *            the irrfValor to set
	 */
	public void setIrrfValor(Double irrfValor) {
		this.irrfValor = irrfValor;
		addCampoAlterado("irrfValor");
	}

	/**
	 * @param irrfRetidoValor
	 *            the irrfRetidoValor to set
	 */
	public void setIrrfRetidoValor(Double irrfRetidoValor) {
		this.irrfRetidoValor = irrfRetidoValor;
		addCampoAlterado("irrfRetidoValor");
	}

	/**
	 * @return the issValor
	 */
	public Double getIssValor() {
		return issValor;
	}

	/**
	 * @return the issRetidoValor
	 */
	public Double getIssRetidoValor() {
		return issRetidoValor;
	}

	/**
	 * @param issValor
	 *            the issValor to set
	 */
	public void setIssValor(Double issValor) {
		this.issValor = issValor;
		addCampoAlterado("issValor");
	}

	/**
	 * @param issRetidoValor
	 *            the issRetidoValor to set
	 */
	public void setIssRetidoValor(Double issRetidoValor) {
		this.issRetidoValor = issRetidoValor;
		addCampoAlterado("issRetidoValor");
	}

	/**
	 * @return the pisValor
	 */
	public Double getPisValor() {
		return pisValor;
	}

	/**
	 * @return the pisRetidoValor
	 */
	public Double getPisRetidoValor() {
		return pisRetidoValor;
	}

	/**
	 * @param pisValor
	 *            the pisValor to set
	 */
	public void setPisValor(Double pisValor) {
		this.pisValor = pisValor;
		addCampoAlterado("pisValor");
	}

	/**
	 * @param pisRetidoValor
	 *            the pisRetidoValor to set
	 */
	public void setPisRetidoValor(Double pisRetidoValor) {
		this.pisRetidoValor = pisRetidoValor;
		addCampoAlterado("pisRetidoValor");
	}

	/**
	 * @return the csllValor
	 */
	public Double getCsllValor() {
		return csllValor;
	}

	/**
	 * @return the csllRetidoValor
	 */
	public Double getCsllRetidoValor() {
		return csllRetidoValor;
	}

	/**
	 * @param csllValor
	 *            the csllValor to set
	 */
	public void setCsllValor(Double csllValor) {
		this.csllValor = csllValor;
		addCampoAlterado("csllValor");
	}

	/**
	 * @param csllRetidoValor
	 *            the csllRetidoValor to set
	 */
	public void setCsllRetidoValor(Double csllRetidoValor) {
		this.csllRetidoValor = csllRetidoValor;
		addCampoAlterado("csllRetidoValor");
	}

	/**
	 * @return the cofinsValor
	 */
	public Double getCofinsValor() {
		return cofinsValor;
	}

	/**
	 * @return the cofinsRetidoValor
	 */
	public Double getCofinsRetidoValor() {
		return cofinsRetidoValor;
	}

	/**
	 * @param cofinsValor
	 *            the cofinsValor to set
	 */
	public void setCofinsValor(Double cofinsValor) {
		this.cofinsValor = cofinsValor;
		addCampoAlterado("cofinsValor");
	}

	/**
	 * @param cofinsRetidoValor
	 *            the cofinsRetidoValor to set
	 */
	public void setCofinsRetidoValor(Double cofinsRetidoValor) {
		this.cofinsRetidoValor = cofinsRetidoValor;
		addCampoAlterado("cofinsRetidoValor");
	}

	/**
	 * @return the inssValor
	 */
	public Double getInssValor() {
		return inssValor;
	}

	/**
	 * @return the inssRetidoValor
	 */
	public Double getInssRetidoValor() {
		return inssRetidoValor;
	}

	/**
	 * @param inssValor
	 *            the inssValor to set
	 */
	public void setInssValor(Double inssValor) {
		this.inssValor = inssValor;
		addCampoAlterado("inssValor");
	}

	/**
	 * @param inssRetidoValor
	 *            the inssRetidoValor to set
	 */
	public void setInssRetidoValor(Double inssRetidoValor) {
		this.inssRetidoValor = inssRetidoValor;
		addCampoAlterado("inssRetidoValor");
	}

	/**
	 * @return the formasPagamento
	 */
	public Set getFormasPagamento() {
		return formasPagamento;
	}

	/**
	 * @param formasPagamento
	 *            the formasPagamento to set
	 */
	public void setFormasPagamento(Set formasPagamento) {
		// setFormasPagamento must be called with a non-null Set before addFormaPagamento or
		// removeFormaPagamento are used.
		this.formasPagamento = formasPagamento;
	}

	public void addFormaPagamento(LancamentoBean formaPagamento) {
		// Throws NullPointerException if formasPagamento was never set.
		formasPagamento.add(formaPagamento);
	}

	public void removeFormaPagamento(LancamentoBean formaPagamento) {
		formasPagamento.remove(formaPagamento);
	}

	/**
	 * @return the valorMultas
	 */
	public Double getValorMultas() {
		return valorMultas;
	}

	/**
	 * @param valorMultas the valorMultas to set
	 */
	public void setValorMultas(Double valorMultas) {
		this.valorMultas = valorMultas;
		addCampoAlterado("valorMultas");
	}

	/**
	 * @return the subTotal
	 */
	public Double getSubTotal() {
		return subTotal;
	}

	/**
	 * @param subTotal the subTotal to set
	 */
	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * @return the valorPago
	 */
	public Double getValorPago() {
		return valorPago;
	}

	/**
	 * @param valorPago the valorPago to set
	 */
	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	/**
	 * @return the saldoTroco
	 */
	public Double getSaldoTroco() {
		return saldoTroco;
	}

	/**
	 * @param saldoTroco the saldoTroco to set
	 */
	public void setSaldoTroco(Double saldoTroco) {
		this.saldoTroco = saldoTroco;
	}

}
