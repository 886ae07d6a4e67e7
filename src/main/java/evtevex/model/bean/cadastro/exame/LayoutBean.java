/*
 * Keeps one row of the layout table: a filial and an integer codigo as key, a required descricao,
 * and many optional String fields in pairs, each content field such as cabecalhoLaudo next to a
 * tipo field such as tipoCabecalhoLaudo. The getters and setters only read and assign, with no
 * addCampoAlterado call as in the lab beans. toVO passes just codigo and descricao into a
 * LayoutVO, so the other columns never reach the VO through that path.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("layout")
public class LayoutBean extends AbstractThreadBean{

	/**
	 * The key is filial plus codigo. filial is also flagged as a foreign key, as in the lab beans.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	/**
	 * Here codigo is an Integer. In LabExternoLogIntegracaoBean codigo is a String.
	 */
	@DataBaseField("lay_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * descricao is the only non-key field marked DataBaseFieldNotNull. Together with codigo, it is
	 * all that toVO carries over.
	 */
	@DataBaseField("lay_descricao")
	@DataBaseFieldNotNull
	private String descricao;
	
	/**
	 * From here on, the fields come in pairs: a content column and its matching lay_tipo column.
	 * The pairing holds only through naming, since nothing in this class checks one value against
	 * the other.
	 */
	@DataBaseField("lay_cabec")
	private String cabecalhoLaudo;
	
	/**
	 * The column is lay_tipolaudo, not lay_tipocabec, and it pairs with lay_cabec above. When
	 * tracing a column, search by the annotation value, because field and column names often
	 * differ.
	 */
	@DataBaseField("lay_tipolaudo")
	private String tipoCabecalhoLaudo;
	
	@DataBaseField("lay_comprovante")
	private String comprovante;
	
	@DataBaseField("lay_tipocomprovante")
	private String tipoComprovante;
	
	@DataBaseField("lay_carteira")
	private String carteira;
	
	@DataBaseField("lay_tipocarteira")
	private String tipoCarteira;
	
	/**
	 * The column lay_cabecmapa pairs with lay_tipomapa. The Java names add "cabecalho" on both
	 * sides, so they match each other more closely than the columns do.
	 */
	@DataBaseField("lay_cabecmapa")
	private String cabecalhoMapa;
	
	@DataBaseField("lay_tipomapa")
	private String tipoCabecalhoMapa;
	
	@DataBaseField("lay_orcamento")
	private String orcamento;
	
	@DataBaseField("lay_tipoorcamento")
	private String tipoOrcamento;
	
	@DataBaseField("lay_recibo")
	private String recibo;
	
	@DataBaseField("lay_tiporecibo")
	private String tipoRecibo;
	
	/**
	 * Column names shorten etiqueta to "etq". This applies to lay_etqcol, lay_etqtri and
	 * lay_etqapoio and to their lay_tipo partners.
	 */
	@DataBaseField("lay_etqcol")
	private String etiquetaColeta;
	
	@DataBaseField("lay_tipoetqcol")
	private String tipoEtiquetaColeta;
	
	@DataBaseField("lay_etqtri")
	private String etiquetaTriagem;
	
	@DataBaseField("lay_tipoetqtri")
	private String tipoEtiquetaTriagem;
	
	@DataBaseField("lay_capa")
	private String capa;
	
	@DataBaseField("lay_tipocapa")
	private String tipoCapa;
	
	/**
	 * lay_geral is stored in cabecalhoGeral, another field whose Java name carries words its
	 * column name lacks.
	 */
	@DataBaseField("lay_geral")
	private String cabecalhoGeral;
	
	@DataBaseField("lay_tipogeral")
	private String tipoCabecalhoGeral;
	
	@DataBaseField("lay_anexo")
	private String anexo;
	
	@DataBaseField("lay_tipoanexo")
	private String tipoAnexo;
	
	@DataBaseField("lay_anexocobranca")
	private String anexoCobranca;
	
	@DataBaseField("lay_tipoanexocobranca")
	private String tipoAnexoCobranca;
	
	/**
	 * The columns shorten atestado to "at": lay_atacompanha and lay_atpaciente map to
	 * atestadoAcompanhante and atestadoPaciente, each with its own lay_tipo partner.
	 */
	@DataBaseField("lay_atacompanha")
	private String atestadoAcompanhante;
	
	@DataBaseField("lay_tipoatacompanha")
	private String tipoAtestadoAcompanhante;
	
	@DataBaseField("lay_atpaciente")
	private String atestadoPaciente;
	
	@DataBaseField("lay_tipoatpaciente")
	private String tipoAtestadoPaciente;
	
	@DataBaseField("lay_etqapoio")
	private String etiquetaApoio;
	
	@DataBaseField("lay_tipoetqapoio")
	private String tipoEtiquetaApoio;
	
	@DataBaseField("lay_laudoweb")
	private String laudoWeb;
	
	@DataBaseField("lay_tipolaudoweb")
	private String tipoLaudoWeb;
	
	/**
	 * In this pair and the next, the tipo field is declared before its content field.
	 * termoConsentimento returns to content first.
	 */
	@DataBaseField("lay_tipoproposta")
	private String tipoProposta;
	
	@DataBaseField("lay_proposta")
	private String proposta;
	
	@DataBaseField("lay_tipoidentificacaocoleta")
	private String tipoIdentificacaoColeta;
	
	@DataBaseField("lay_identificacaocoleta")
	private String identificacaoColeta;
	
	@DataBaseField("lay_termoconsentimento")
	private String termoConsentimento;
	
	@DataBaseField("lay_tipotermoconsentimento")
	private String tipoTermoConsentimento;



	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * This is plain assignment. Nothing checks for null here, even though filial is marked
	 * DataBaseFieldNotNull.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Because this is an Integer, the bean can hold a null codigo despite the DataBaseFieldNotNull
	 * and DataBasePrimaryKey annotations. This setter enforces neither.
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Null is accepted here even though descricao is marked DataBaseFieldNotNull. toVO then passes
	 * that null on to the VO.
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCabecalhoLaudo() {
		return cabecalhoLaudo;
	}

	public void setCabecalhoLaudo(String cabecalhoLaudo) {
		this.cabecalhoLaudo = cabecalhoLaudo;
	}

	public String getTipoCabecalhoLaudo() {
		return tipoCabecalhoLaudo;
	}

	public void setTipoCabecalhoLaudo(String tipoCabecalhoLaudo) {
		this.tipoCabecalhoLaudo = tipoCabecalhoLaudo;
	}

	public String getComprovante() {
		return comprovante;
	}

	public void setComprovante(String comprovante) {
		this.comprovante = comprovante;
	}

	public String getTipoComprovante() {
		return tipoComprovante;
	}

	public void setTipoComprovante(String tipoComprovante) {
		this.tipoComprovante = tipoComprovante;
	}

	public String getCarteira() {
		return carteira;
	}

	public void setCarteira(String carteira) {
		this.carteira = carteira;
	}

	public String getTipoCarteira() {
		return tipoCarteira;
	}

	public void setTipoCarteira(String tipoCarteira) {
		this.tipoCarteira = tipoCarteira;
	}

	public String getCabecalhoMapa() {
		return cabecalhoMapa;
	}

	public void setCabecalhoMapa(String cabecalhoMapa) {
		this.cabecalhoMapa = cabecalhoMapa;
	}

	public String getTipoCabecalhoMapa() {
		return tipoCabecalhoMapa;
	}

	public void setTipoCabecalhoMapa(String tipoCabecalhoMapa) {
		this.tipoCabecalhoMapa = tipoCabecalhoMapa;
	}

	public String getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(String orcamento) {
		this.orcamento = orcamento;
	}

	public String getTipoOrcamento() {
		return tipoOrcamento;
	}

	public void setTipoOrcamento(String tipoOrcamento) {
		this.tipoOrcamento = tipoOrcamento;
	}

	public String getRecibo() {
		return recibo;
	}

	public void setRecibo(String recibo) {
		this.recibo = recibo;
	}

	public String getTipoRecibo() {
		return tipoRecibo;
	}

	public void setTipoRecibo(String tipoRecibo) {
		this.tipoRecibo = tipoRecibo;
	}

	public String getEtiquetaColeta() {
		return etiquetaColeta;
	}

	public void setEtiquetaColeta(String etiquetaColeta) {
		this.etiquetaColeta = etiquetaColeta;
	}

	public String getTipoEtiquetaColeta() {
		return tipoEtiquetaColeta;
	}

	public void setTipoEtiquetaColeta(String tipoEtiquetaColeta) {
		this.tipoEtiquetaColeta = tipoEtiquetaColeta;
	}

	public String getEtiquetaTriagem() {
		return etiquetaTriagem;
	}

	public void setEtiquetaTriagem(String etiquetaTriagem) {
		this.etiquetaTriagem = etiquetaTriagem;
	}

	public String getTipoEtiquetaTriagem() {
		return tipoEtiquetaTriagem;
	}

	public void setTipoEtiquetaTriagem(String tipoEtiquetaTriagem) {
		this.tipoEtiquetaTriagem = tipoEtiquetaTriagem;
	}

	public String getCapa() {
		return capa;
	}

	public void setCapa(String capa) {
		this.capa = capa;
	}

	public String getTipoCapa() {
		return tipoCapa;
	}

	public void setTipoCapa(String tipoCapa) {
		this.tipoCapa = tipoCapa;
	}

	public String getCabecalhoGeral() {
		return cabecalhoGeral;
	}

	public void setCabecalhoGeral(String cabecalhoGeral) {
		this.cabecalhoGeral = cabecalhoGeral;
	}

	public String getTipoCabecalhoGeral() {
		return tipoCabecalhoGeral;
	}

	public void setTipoCabecalhoGeral(String tipoCabecalhoGeral) {
		this.tipoCabecalhoGeral = tipoCabecalhoGeral;
	}

	public String getAnexo() {
		return anexo;
	}

	public void setAnexo(String anexo) {
		this.anexo = anexo;
	}

	public String getAnexoCobranca() {
		return anexoCobranca;
	}

	public void setAnexoCobranca(String anexoCobranca) {
		this.anexoCobranca = anexoCobranca;
	}

	public String getTipoAnexo() {
		return tipoAnexo;
	}

	public void setTipoAnexo(String tipoAnexo) {
		this.tipoAnexo = tipoAnexo;
	}

	public String getAtestadoAcompanhante() {
		return atestadoAcompanhante;
	}

	public void setAtestadoAcompanhante(String atestadoAcompanhante) {
		this.atestadoAcompanhante = atestadoAcompanhante;
	}

	public String getTipoAtestadoAcompanhante() {
		return tipoAtestadoAcompanhante;
	}

	public void setTipoAtestadoAcompanhante(String tipoAtestadoAcompanhante) {
		this.tipoAtestadoAcompanhante = tipoAtestadoAcompanhante;
	}

	public String getAtestadoPaciente() {
		return atestadoPaciente;
	}

	public void setAtestadoPaciente(String atestadoPaciente) {
		this.atestadoPaciente = atestadoPaciente;
	}

	public String getTipoAtestadoPaciente() {
		return tipoAtestadoPaciente;
	}

	public void setTipoAtestadoPaciente(String tipoAtestadoPaciente) {
		this.tipoAtestadoPaciente = tipoAtestadoPaciente;
	}

	public String getEtiquetaApoio() {
		return etiquetaApoio;
	}

	public void setEtiquetaApoio(String etiquetaApoio) {
		this.etiquetaApoio = etiquetaApoio;
	}

	public String getTipoEtiquetaApoio() {
		return tipoEtiquetaApoio;
	}

	public void setTipoEtiquetaApoio(String tipoEtiquetaApoio) {
		this.tipoEtiquetaApoio = tipoEtiquetaApoio;
	}

	public String getLaudoWeb() {
		return laudoWeb;
	}

	public void setLaudoWeb(String laudoWeb) {
		this.laudoWeb = laudoWeb;
	}

	public String getTipoLaudoWeb() {
		return tipoLaudoWeb;
	}

	public void setTipoLaudoWeb(String tipoLaudoWeb) {
		this.tipoLaudoWeb = tipoLaudoWeb;
	}
	
	public String getTipoProposta() {
		return tipoProposta;
	}

	public void setTipoProposta(String tipoProposta) {
		this.tipoProposta = tipoProposta;
	}

	public String getProposta() {
		return proposta;
	}

	public void setProposta(String proposta) {
		this.proposta = proposta;
	}

	public String getIdentificacaoColeta() {
		return identificacaoColeta;
	}

	public void setIdentificacaoColeta(String identificacaoColeta) {
		this.identificacaoColeta = identificacaoColeta;
	}
		
	public String getTermoConsentimento() {
		return termoConsentimento;
	}
	
	public void setTermoConsentimento(String termoConsentimento) {
		this.termoConsentimento = termoConsentimento;
	}
	
	public String getTipoTermoConsentimento() {
		return tipoTermoConsentimento;
	}
	
	public void setTipoTermoConsentimento(String tipoTermoConsentimento) {
		this.tipoTermoConsentimento = tipoTermoConsentimento;
	}



	/**
	 * This builds a new LayoutVO on each call and sets only codigo and descricao, read through the
	 * getters. filial and every content and tipo field are left unset on the VO, so code that
	 * needs them has to read this bean instead.
	 */
	@Override
	public AbstractThreadBean toVO() {
		LayoutVO vo = new LayoutVO();
		vo.setCodigo(this.getCodigo());
		vo.setDescricao(this.getDescricao());
		return vo;
	}
	
	
	
	
	
}
