/*
 * Holds one row of the examerequisicao table as a mutable bean built on AbstractThreadVO. Each
 * annotated field carries its column name. Several fields hold whole value objects (filial, exame,
 * material, metodologia, usuario) under a code column instead of a plain key. The composite key is
 * the set of fields marked @DataBasePrimaryKey: filial, requisicao, codigo, exame and material.
 * Accessors only read and assign, except setExcluido, which also reports its change through the
 * inherited addCampoAlterado.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

import java.util.Date;

/**
 * ExameRequisicaoWebVO names this same table but maps a separate group of erw_ columns, so the two
 * classes see different columns of one row.
 */
@DataBaseTable("examerequisicao")
public class ExameRequisicaoVO extends AbstractThreadVO {

	/**
	 * This is the first key part: a FilialVO object stored under fil_codigo, and it must be
	 * non-null.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * The requisition is held as a plain Integer here, whereas MaterialExameRequisVO holds the
	 * same req_codigo column as a RequisicaoVO object.
	 */
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private Integer requisicao;

	/**
	 * This field carries the same column name, req_codigo, as requisicao. The two are still
	 * separate Java fields, so setCodigo leaves requisicao untouched and the reverse also holds.
	 * Code that fills one must fill the other itself.
	 */
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private MaterialColetaVO material;

	@DataBaseField("exr_situacao")
	private String situacao;

	/**
	 * Boolean wrappers in this class start as null, so a getter can return null as well as true or
	 * false. Callers that unbox without a null check will throw.
	 */
	@DataBaseField("exr_excluido")
	private Boolean excluido;

	@DataBaseField("exr_dataetqcoleta")
	@FieldTimeStamp
	private Date dataEtiquetaColeta;

	@DataBaseField("exr_datamaterial")
	@FieldTimeStamp
	private Date dataMaterial;

	@DataBaseField("exr_datacoletar")
	@FieldTimeStamp
	private Date dataColetar;

	@DataBaseField("exr_dataentregaprev")
	@FieldTimeStamp
	private Date dataEntregaPrevista;

	@DataBaseField("exr_datafatura")
	@FieldTimeStamp
	private Date dataFatura;

	@DataBaseField("exr_dataentreguerst")
	@FieldTimeStamp
	private Date dataEntrega;

	/**
	 * This maps exr_descricaomaterial. In ExameRequisicaoWebVO the matching text is
	 * descricaoMaterial on erw_descricaomaterial, so copying between the two classes must pair
	 * these names by hand.
	 */
	@DataBaseField("exr_descricaomaterial")
	private String materialInformado;

	/**
	 * These user fields are raw String codes, unlike usuario below, which holds a full UsuarioVO
	 * under usr_codigo.
	 */
	@DataBaseField("usr_codcoletar")
	private String usuarioColetar;

	@DataBaseField("usr_codentrega")
	private String usuarioEntrega;

	@DataBaseField("met_codigo")
	@DataBaseForeignKey
	private MetodologiaVO metodologia;

	/**
	 * Monetary and CH values here are Double. ExameRequisicaoWebVO exposes valorExame as a
	 * BigDecimal, so moving the value between them needs a conversion.
	 */
	@DataBaseField("exr_vlrexame")
	private Double valorExame;

	@DataBaseField("exr_resposta")
	private String resposta;

	@DataBaseField("exr_entrpara")
	private String entreguePara;

	@DataBaseField("exr_vlrmaterial")
	private Double valorMaterial;

	@DataBaseField("exr_vlrbalcaoconvenio")
	private Double percentualBalcao;

	@DataBaseField("exr_obs")
	private String observacao;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("exr_data")
	@FieldTimeStamp
	private Date data;

	@DataBaseField("exr_volumediurese")
	private Double volumeDiurese;

	private String codigoApoiado;

	@DataBaseField("exr_interfaciado")
	private Boolean interfaceado;

	@DataBaseField("exr_vlrch")
	private Double valorCh;
	
	@DataBaseField("exr_autorizar")
	private Boolean autorizar;

	@DataBaseField("exr_naofaturar")
	private Boolean naoFaturar;

	@DataBaseField("exr_deveguia")
	private Boolean deveGuia;

	@DataBaseField("exr_avisarentrega")
	private Boolean avisarEntrega;

	@DataBaseField("exr_urgente")
	private Boolean urgente;

	@DataBaseField("exr_vlrchexame")
	private Double valorChExame;

	@DataBaseField("exr_sequencialsalux")
	private String sequencialSalux;

	/**
	 * Unlike sequencialSalux above, these three Salux identifiers carry no column annotation and
	 * live only on the object.
	 */
	private String idExameSalux;

	private String idMaterialSalux;

	private String idProcedimentoSalux;

	@DataBaseField("exr_matexterno")
	private Boolean materialExterno;
	
	@DataBaseField("exr_datacortesia")
	private Date dataCortesia;

	@DataBaseField("exr_notificacao")
	private String notificacao;

	@DataBaseField("exr_codautorizacao")
	private String codAutorizacao;

	@DataBaseField("exr_dataautorizacao")
	private Date dataAutorizacao;

	@DataBaseField("exr_guia")
	private String guia;

	@DataBaseField("exr_solicitadotiss")
	private Boolean solicitadoTISS;

	@DataBaseField("exr_datasolicitadotiss")
	private Date dataSolicitadoTISS;	
	
	@DataBaseField("exr_itemexamewareline")
	private Integer itemExameWareline;

	@DataBaseField("exr_dataguia")
	private Date dataGuia;

	/**
	 * The value is an Integer wrapper and stays null until set, so callers that sort by ordem must
	 * handle null.
	 */
	@DataBaseField("exr_ordem")
	private Integer ordem;

	public String getMaterialInformado() {
		return materialInformado;
	}
	public void setMaterialInformado(String materialInformado) {
		this.materialInformado = materialInformado;
	}
	public Date getDataEntregaPrevista() {
		return dataEntregaPrevista;
	}
	public void setDataEntregaPrevista(Date dataEntregaPrevista) {
		this.dataEntregaPrevista = dataEntregaPrevista;
	}
	public Date getDataFatura() {
		return dataFatura;
	}
	public void setDataFatura(Date dataFatura) {
		this.dataFatura = dataFatura;
	}
	public Date getDataEntrega() {
		return dataEntrega;
	}
	public void setDataEntrega(Date dataEntrega) {
		this.dataEntrega = dataEntrega;
	}
	public Double getValorExame() {
		return valorExame;
	}
	public void setValorExame(Double valorExame) {
		this.valorExame = valorExame;
	}
	public MetodologiaVO getMetodologia() {
		return metodologia;
	}
	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
	}
	public Date getDataColetar() {
		return dataColetar;
	}
	public void setDataColetar(Date dataColetar) {
		this.dataColetar = dataColetar;
	}
	public String getUsuarioColetar() {
		return usuarioColetar;
	}
	public void setUsuarioColetar(String usuarioColetar) {
		this.usuarioColetar = usuarioColetar;
	}
	public Boolean getExcluido() {
		return excluido;
	}
	/**
	 * Assigns first, then passes the Java field name "excluido", not the column name exr_excluido,
	 * to addCampoAlterado. No other setter in this class makes that call.
	 */
	public void setExcluido(Boolean excluido) {
		this.excluido = excluido;
		this.addCampoAlterado("excluido");
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	public String getSituacao() {
		return situacao;
	}
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
	public Integer getCodigo() {
		return codigo;
	}
	/**
	 * Plain assignment. It does not copy the value into requisicao, even though both fields name
	 * req_codigo.
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
	public ExameVO getExame() {
		return exame;
	}
	public void setExame(ExameVO exame) {
		this.exame = exame;
	}
	public MaterialColetaVO getMaterial() {
		return material;
	}
	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
	}
	public Date getDataEtiquetaColeta() {
		return dataEtiquetaColeta;
	}
	public void setDataEtiquetaColeta(Date dataEtiquetaColeta) {
		this.dataEtiquetaColeta = dataEtiquetaColeta;
	}
	public Date getDataMaterial() {
		return dataMaterial;
	}
	public void setDataMaterial(Date dataMaterial) {
		this.dataMaterial = dataMaterial;
	}
	public String getResposta() {
		return resposta;
	}
	public void setResposta(String resposta) {
		this.resposta = resposta;
	}
	public Integer getRequisicao() {
		return requisicao;
	}
	/**
	 * Only requisicao changes here; codigo keeps its old value.
	 */
	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
	}
	public String getUsuarioEntrega() {
		return usuarioEntrega;
	}
	public void setUsuarioEntrega(String usuarioEntrega) {
		this.usuarioEntrega = usuarioEntrega;
	}
	public String getEntreguePara() {
		return entreguePara;
	}
	public void setEntreguePara(String entreguePara) {
		this.entreguePara = entreguePara;
	}
	public Double getValorMaterial() {
		return valorMaterial;
	}
	public void setValorMaterial(Double valorMaterial) {
		this.valorMaterial = valorMaterial;
	}
	public Double getPercentualBalcao() {
		return percentualBalcao;
	}
	public void setPercentualBalcao(Double percentualBalcao) {
		this.percentualBalcao = percentualBalcao;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public UsuarioVO getUsuario() {
		return usuario;
	}
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	public Double getVolumeDiurese() {
		return volumeDiurese;
	}
	public void setVolumeDiurese(Double volumeDiurese) {
		this.volumeDiurese = volumeDiurese;
	}
	public String getCodigoApoiado() {
		return codigoApoiado;
	}
	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
	}
	public Boolean getInterfaceado() {
		return interfaceado;
	}
	public void setInterfaceado(Boolean interfaceado) {
		this.interfaceado = interfaceado;
	}
	public Double getValorCh() {
		return valorCh;
	}
	public void setValorCh(Double valorCh) {
		this.valorCh = valorCh;
	}
	public Boolean getAutorizar() {
		return autorizar;
	}
	public void setAutorizar(Boolean autorizar) {
		this.autorizar = autorizar;
	}
	public Boolean getNaoFaturar() {
		return naoFaturar;
	}
	public void setNaoFaturar(Boolean naoFaturar) {
		this.naoFaturar = naoFaturar;
	}
	public Boolean getDeveGuia() {
		return deveGuia;
	}
	public void setDeveGuia(Boolean deveGuia) {
		this.deveGuia = deveGuia;
	}
	public Boolean getAvisarEntrega() {
		return avisarEntrega;
	}
	public void setAvisarEntrega(Boolean avisarEntrega) {
		this.avisarEntrega = avisarEntrega;
	}
	public Boolean getUrgente() {
		return urgente;
	}
	public void setUrgente(Boolean urgente) {
		this.urgente = urgente;
	}
	public Double getValorChExame() {
		return valorChExame;
	}
	public void setValorChExame(Double valorChExame) {
		this.valorChExame = valorChExame;
	}
	public String getSequencialSalux() {
		return sequencialSalux;
	}
	public void setSequencialSalux(String sequencialSalux) {
		this.sequencialSalux = sequencialSalux;
	}
	public String getIdExameSalux() {
		return idExameSalux;
	}
	public void setIdExameSalux(String idExameSalux) {
		this.idExameSalux = idExameSalux;
	}
	public String getIdMaterialSalux() {
		return idMaterialSalux;
	}
	public void setIdMaterialSalux(String idMaterialSalux) {
		this.idMaterialSalux = idMaterialSalux;
	}
	public String getIdProcedimentoSalux() {
		return idProcedimentoSalux;
	}
	public void setIdProcedimentoSalux(String idProcedimentoSalux) {
		this.idProcedimentoSalux = idProcedimentoSalux;
	}
	public String getNotificacao() {
		return notificacao;
	}
	public void setNotificacao(String notificacao) {
		this.notificacao = notificacao;
	}
	public Boolean getMaterialExterno() {
		return materialExterno;
	}
	public void setMaterialExterno(Boolean materialExterno) {
		this.materialExterno = materialExterno;
	}
	public Date getDataCortesia() {
		return dataCortesia;
	}
	public void setDataCortesia(Date dataCortesia) {
		this.dataCortesia = dataCortesia;
	}
	public String getCodAutorizacao() {
		return codAutorizacao;
	}
	public void setCodAutorizacao(String codAutorizacao) {
		this.codAutorizacao = codAutorizacao;
	}
	public Date getDataAutorizacao() {
		return dataAutorizacao;
	}
	public void setDataAutorizacao(Date dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}
	public String getGuia() {
		return guia;
	}
	public void setGuia(String guia) {
		this.guia = guia;
	}
	public Boolean getSolicitadoTISS() {
		return solicitadoTISS;
	}
	public void setSolicitadoTISS(Boolean solicitadoTISS) {
		this.solicitadoTISS = solicitadoTISS;
	}
	public Date getDataSolicitadoTISS() {
		return dataSolicitadoTISS;
	}
	public void setDataSolicitadoTISS(Date dataSolicitadoTISS) {
		this.dataSolicitadoTISS = dataSolicitadoTISS;
	}
	public Integer getItemExameWareline() {
		return itemExameWareline;
	}
	public void setItemExameWareline(Integer itemExameWareline) {
		this.itemExameWareline = itemExameWareline;
	}
	public Date getDataGuia() {
		return dataGuia;
	}
	public void setDataGuia(Date dataGuia) {
		this.dataGuia = dataGuia;
	}
	public Integer getOrdem() {
		return ordem;
	}
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}
	
	
	
}
