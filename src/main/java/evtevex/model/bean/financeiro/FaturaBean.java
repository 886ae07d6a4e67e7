/*
 * Holds one invoice row of the fatura table as a bean whose fields are bound to columns by
 * annotations, with branch and code together forming the primary key. Each persisted field has a
 * setter that also passes the field's name to addCampoAlterado, so the inherited change record can
 * name which columns were touched. Fields marked transient (the note and requisition lists, the
 * remaining amount and the commission flag) carry working data that has no column. getValorTotal
 * derives the invoice total from the stored amounts and percentages, and toVO reduces the bean to
 * a FaturaVO holding only its key.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("fatura")
public class FaturaBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("fat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	/**
	 * Required foreign key to the agreement being billed, held as a ConvenioVO.
	 */
	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ConvenioVO convenio;
	@DataBaseField("fat_dtvenc")
	@DataBaseFieldNotNull
	@FieldDate
	private Date vencimento;
	@DataBaseField("fat_dtemis")
	@DataBaseFieldNotNull
	@FieldDate
	private Date dataEmissao;
	@DataBaseField("fat_dtinicio")
	@DataBaseFieldNotNull
	@FieldDate
	private Date dataInicio;
	@DataBaseField("fat_dtfim")
	@DataBaseFieldNotNull
	@FieldDate
	private Date dataFim;
	@DataBaseField("fat_mensagem")
	private String mensagem;
	/**
	 * None of the amount and percentage fields below is marked not-null, yet getValorTotal unboxes
	 * six of them, so they must be set before the total is read.
	 */
	@DataBaseField("fat_totalexames")
	private Double valorTotalExames;
	@DataBaseField("fat_totalmateriais")
	private Double valorTotalMateriais;
	@DataBaseField("fat_adicional")
	private Double valorAdicional;
	@DataBaseField("fat_despcobranca")
	private Double valorDespCobranca;
	@DataBaseField("fat_percdesconto")
	private Double percentualDesconto;
	/**
	 * Four separate UsuarioVO foreign keys map four different user columns: commission, creation,
	 * conference and cancellation.
	 */
	@DataBaseField("usr_codcomissao")
	@DataBaseForeignKey
	private UsuarioVO codigoUsuarioComissao;
	@DataBaseField("fat_datacomissao")
	@FieldTimeStamp
	private Date dataComissao;
	@DataBaseField("fat_nota")
	private Integer nota;
	@DataBaseField("fat_totalexamesch")
	private Double valorTotalExamesCH;
	@DataBaseField("fat_qtdeexames")
	private Integer quantidadeExames;
	@DataBaseField("fat_qtderequisicao")
	private Integer quantidadeRequisicoes;
	@DataBaseField("fat_percacrescimo")
	private Double percentualAcrescimo;
	@DataBaseField("fat_datacancelamento")
	@FieldTimeStamp
	private Date dataCancelamento;
	@DataBaseField("fat_dtconferencia")
	private Date dataConferencia;
	@DataBaseField("fat_datahora")
	@FieldTimeStamp
	private Date dataHora;
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	@DataBaseField("usr_codconferencia")
	@DataBaseForeignKey
	private UsuarioVO usuarioConferencia;
	@DataBaseField("usr_codcancelamento")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelamento;
	/**
	 * Transient lists are created empty by the constructor, so they are non-null unless a setter
	 * later replaces them with null.
	 */
	@FieldTransient
	private ArrayList<NotaFiscalVO> notaFiscal;
	@FieldTransient
	private ArrayList<FaturaRequisicaoBean> requisicoes;
	/**
	 * Starts at 0.0 and is never written to the table; its setter does not record a change.
	 */
	@FieldTransient
	private Double valorRestanteFaturar = 0.;
	@FieldTransient
	private boolean isComissaoGerada = false;
	@DataBaseField("fat_dataarquivo")
	@FieldTimeStamp
	private Date dataArquivo;

	/**
	 * Only the two transient lists are initialised; every mapped field starts as null.
	 */
	public FaturaBean() {
		this.notaFiscal = new ArrayList<>();
		this.requisicoes = new ArrayList<>();
	}

	/**
	 * Percentages apply only to exams plus materials, not to the additional or collection amounts.
	 * Example: exams 100, materials 50, additional 10, collection 5, increase 10, discount 5 gives
	 * 150 + 10 + 5 + 15 - 7.5 = 172.5. If any of the six Doubles is null, unboxing throws
	 * NullPointerException.
	 */
	public Double getValorTotal() {
		Double valorExamesMateriais = this.valorTotalExames + this.valorTotalMateriais;
		return valorExamesMateriais + this.valorAdicional + this.valorDespCobranca
				+ valorExamesMateriais * this.percentualAcrescimo / 100. - valorExamesMateriais * this.percentualDesconto / 100.;
	}

	public Double getValorRestanteFaturar() {
		return valorRestanteFaturar;
	}

	/**
	 * Unlike the mapped setters, this one does not call addCampoAlterado, matching the field's
	 * transient marker.
	 */
	public void setValorRestanteFaturar(Double valorRestanteFaturar) {
		this.valorRestanteFaturar = valorRestanteFaturar;
	}

	public Double getValorTotalMateriais() {
		return valorTotalMateriais;
	}

	public void setValorTotalMateriais(Double valorTotalMateriais) {
		this.valorTotalMateriais = valorTotalMateriais;
		addCampoAlterado("valorTotalMateriais");
	}

	public Double getValorAdicional() {
		return valorAdicional;
	}

	public void setValorAdicional(Double valorAdicional) {
		this.valorAdicional = valorAdicional;
		addCampoAlterado("valorAdicional");
	}

	public Double getValorDespCobranca() {
		return valorDespCobranca;
	}

	public void setValorDespCobranca(Double valorDespCobranca) {
		this.valorDespCobranca = valorDespCobranca;
		addCampoAlterado("valorDespCobranca");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	public boolean getComissaoGerada() {
		return isComissaoGerada;
	}

	/**
	 * The change record receives "isComissaoGerada", the field name, not the getter-style name
	 * used by getComissaoGerada.
	 */
	public void setComissaoGerada(boolean isComissaoGerada) {
		this.isComissaoGerada = isComissaoGerada;
		addCampoAlterado("isComissaoGerada");
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
		addCampoAlterado("dataEmissao");
	}

	public UsuarioVO getCodigoUsuarioComissao() {
		return codigoUsuarioComissao;
	}

	public void setCodigoUsuarioComissao(UsuarioVO codigoUsuarioComissao) {
		this.codigoUsuarioComissao = codigoUsuarioComissao;
		addCampoAlterado("codigoUsuarioComissao");
	}

	public Date getDataComissao() {
		return dataComissao;
	}

	public void setDataComissao(Date dataComissao) {
		this.dataComissao = dataComissao;
		addCampoAlterado("dataComissao");
	}

	/**
	 * Copies only filial and codigo, the two primary-key fields, into the FaturaVO; amounts, dates
	 * and users are left out.
	 */
	@Override
	public AbstractThreadBean toVO() {
		FaturaVO vo = new FaturaVO();
		vo.setFilial(getFilial());
		vo.setCodigo(getCodigo());
		return vo;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public Date getVencimento() {
		return vencimento;
	}

	public void setVencimento(Date vencimento) {
		this.vencimento = vencimento;
		addCampoAlterado("vencimento");
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
		addCampoAlterado("dataInicio");
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
		addCampoAlterado("dataFim");
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
		addCampoAlterado("mensagem");
	}

	public Double getValorTotalExames() {
		return valorTotalExames;
	}

	public void setValorTotalExames(Double valorTotalExames) {
		this.valorTotalExames = valorTotalExames;
		addCampoAlterado("valorTotalExames");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	public Integer getNota() {
		return nota;
	}

	public void setNota(Integer nota) {
		this.nota = nota;
		addCampoAlterado("nota");
	}

	public Double getValorTotalExamesCH() {
		return valorTotalExamesCH;
	}

	public void setValorTotalExamesCH(Double valorTotalExamesCH) {
		this.valorTotalExamesCH = valorTotalExamesCH;
		addCampoAlterado("valorTotalExamesCH");
	}

	public Integer getQuantidadeExames() {
		return quantidadeExames;
	}

	public void setQuantidadeExames(Integer quantidadeExames) {
		this.quantidadeExames = quantidadeExames;
		addCampoAlterado("quantidadeExames");
	}

	public Integer getQuantidadeRequisicoes() {
		return quantidadeRequisicoes;
	}

	public void setQuantidadeRequisicoes(Integer quantidadeRequisicoes) {
		this.quantidadeRequisicoes = quantidadeRequisicoes;
		addCampoAlterado("quantidadeRequisicoes");
	}

	public Double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	public void setPercentualAcrescimo(Double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
		addCampoAlterado("percentualAcrescimo");
	}

	public Date getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
		addCampoAlterado("dataCancelamento");
	}

	public Date getDataArquivo() {
		return dataArquivo;
	}

	public void setDataArquivo(Date dataArquivo) {
		this.dataArquivo = dataArquivo;
		addCampoAlterado("dataArquivo");
	}

	public Date getDataConferencia() {
		return dataConferencia;
	}

	public void setDataConferencia(Date dataConferencia) {
		this.dataConferencia = dataConferencia;
		addCampoAlterado("dataConferencia");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	public UsuarioVO getUsuarioConferencia() {
		return usuarioConferencia;
	}

	public void setUsuarioConferencia(UsuarioVO usuarioConferencia) {
		this.usuarioConferencia = usuarioConferencia;
		addCampoAlterado("usuarioConferencia");
	}

	public UsuarioVO getUsuarioCancelamento() {
		return usuarioCancelamento;
	}

	public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
		addCampoAlterado("usuarioCancelamento");
	}

	public ArrayList<FaturaRequisicaoBean> getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Replaces the list reference itself and records no change, since the field is transient.
	 */
	public void setRequisicoes(ArrayList<FaturaRequisicaoBean> requisicoes) {
		this.requisicoes = requisicoes;
	}

	public ArrayList<NotaFiscalVO> getNotaFiscal() {
		return notaFiscal;
	}

	/**
	 * Same as setRequisicoes: the transient note list is swapped by reference without a change
	 * record.
	 */
	public void setNotaFiscal(ArrayList<NotaFiscalVO> notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
}
