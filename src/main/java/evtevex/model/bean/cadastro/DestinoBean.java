/*
 * Holds one row of the destino table as a mutable bean. Each annotated field maps to a column, and
 * the composite key is the filial plus the string codigo. The VO-typed fields filial, cid and
 * bairro stand for foreign-key columns. Each setter except the one for the taxa set stores the
 * value and then passes the field's own name to addCampoAlterado, so the inherited state collects
 * which fields a caller has touched. toVO reduces the bean to a DestinoVO that carries only the
 * key and the description.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.TaxaDestinoVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.HashSet;
import java.util.Set;

@DataBaseTable(value="destino")
public class DestinoBean extends AbstractThreadBean{
	/**
	 * First half of the composite key and also a foreign key: the fil_codigo column is carried as
	 * a whole FilialVO object, and it must not be null.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	/**
	 * Second half of the key, held as a String; together with filial it identifies one destino
	 * row.
	 */
	@DataBaseField(value = "des_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;
	@DataBaseField(value = "des_descricao")
	private String descricao;
	@DataBaseField(value = "des_impressora")
	private String impressoraDestino;
	@DataBaseField(value = "des_naoimprimir")
	private Boolean naoImprimir;
	/**
	 * The cid_codigo column is carried as a Cid10VO object, and bairro below is carried the same
	 * way, because both are foreign keys.
	 */
	@DataBaseField(value = "cid_codigo")
	@DataBaseForeignKey
	private Cid10VO cid;
	@DataBaseField(value = "des_cep")
	private String cep;
	@DataBaseField(value = "des_complemento")
	private String complemento;
	@DataBaseField(value = "des_endereco")
	private String endereco;
	@DataBaseField(value = "des_fone")
	private String fone;
	@DataBaseField(value = "bai_codigo")
	@DataBaseForeignKey
	private BairroVO bairro;
	@DataBaseField(value = "des_enviarWeb")
	private Boolean enviarWeb;
	@DataBaseField(value = "des_protocolo")
	private String protocolo;
	@DataBaseField(value = "des_conectarweb")
	private Boolean conectarWeb;
	@DataBaseField(value = "des_senhaweb")
	private String senhaWeb;
	@DataBaseField(value = "des_solicitarprp")
	private Boolean solicitarPrp;
	@DataBaseField(value = "des_solicitarcomplemento")
	private Boolean solicitarComplemento;
	@DataBaseField(value = "des_comissao")
	private Double comissaoDestino;
	@DataBaseField(value = "des_descontoproducao")
	private Double descontoProducao;
	/**
	 * The only field with no column mapping. It starts as an empty HashSet, so its getter returns
	 * a usable set until setTaxaDestinoVOsModelo replaces it.
	 */
	@FieldTransient
	private Set<TaxaDestinoVO> taxaDestinoVOsModelo = new HashSet<>();
	@DataBaseField(value = "des_bloquearsmsexamepronto")
	private Boolean bloquearSMSExamePronto;
	@DataBaseField(value = "des_bloquearsmsrecoleta")
	private Boolean bloquearSMSRecoleta;
	@DataBaseField(value = "des_bloquearemailexamepronto")
	private Boolean bloquearEmailExamePronto;
	@DataBaseField(value = "des_bloquearpushrecoleta")
	private Boolean bloquearPushRecoleta;
	@DataBaseField(value = "des_bloquearpushexamepronto")
	private Boolean bloquearPushExamePronto;
	@DataBaseField(value="des_bloquearemailrecoleta")
	private Boolean bloquearEmailRecoleta;
	@DataBaseField("des_bloquearwhatsappexamepronto")
	public Boolean bloquearWhatsAppExamePronto;
	@DataBaseField("des_bloquearwhatsapprecoleta")
	public Boolean bloquearWhatsAppRecoleta;

	/**
	 * Returns the Boolean as stored, so it may be null if no value has been assigned yet.
	 */
	public Boolean getBloquearWhatsAppExamePronto() {
		return bloquearWhatsAppExamePronto;
	}

	/**
	 * Takes a primitive boolean, so after this call the stored Boolean is never null.
	 */
	public void setBloquearWhatsAppExamePronto(boolean bloquearWhatsAppExamePronto) {
		this.bloquearWhatsAppExamePronto = bloquearWhatsAppExamePronto;
		addCampoAlterado("bloquearWhatsAppExamePronto");
	}

	/**
	 * Returns a primitive, so the Boolean field is unboxed; call it only once the field holds a
	 * value, or a NullPointerException results.
	 */
	public boolean getBloquearWhatsAppRecoleta() {
		return bloquearWhatsAppRecoleta;
	}

	public void setBloquearWhatsAppRecoleta(boolean bloquearWhatsAppRecoleta) {
		this.bloquearWhatsAppRecoleta = bloquearWhatsAppRecoleta;
		addCampoAlterado("bloquearWhatsAppRecoleta");
	}
	/**
	 * Like the other is-accessors for the block flags, this unboxes the Boolean field, so the
	 * field must already be set before it is read.
	 */
	public boolean isBloquearSMSExamePronto() {
		return bloquearSMSExamePronto;
	}
	public void setBloquearSMSExamePronto(boolean bloquearSMSExamePronto) {
		this.bloquearSMSExamePronto = bloquearSMSExamePronto;
		addCampoAlterado("bloquearSMSExamePronto");
	}
	public boolean isBloquearSMSRecoleta() {
		return bloquearSMSRecoleta;
	}
	public void setBloquearSMSRecoleta(boolean bloquearSMSRecoleta) {
		this.bloquearSMSRecoleta = bloquearSMSRecoleta;
		addCampoAlterado("bloquearSMSRecoleta");
	}
	public boolean isBloquearEmailExamePronto() {
		return bloquearEmailExamePronto;
	}
	public void setBloquearEmailExamePronto(boolean bloquearEmailExamePronto) {
		this.bloquearEmailExamePronto = bloquearEmailExamePronto;
		addCampoAlterado("bloquearEmailExamePronto");
	}
	public boolean isBloquearEmailRecoleta() {
		return bloquearEmailRecoleta;
	}
	public void setBloquearEmailRecoleta(boolean bloquearEmailRecoleta) {
		this.bloquearEmailRecoleta = bloquearEmailRecoleta;
		addCampoAlterado("bloquearEmailRecoleta");
	}

	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}
	/**
	 * Reads impressoraDestino even though its setter is setImpressoraDestino, so the getter and
	 * setter do not share one property name.
	 */
	public String getImpressora() {
		return impressoraDestino;
	}
	public void setImpressoraDestino(String impressoraDestino) {
		this.impressoraDestino = impressoraDestino;
		addCampoAlterado("impressoraDestino");
	}
	/**
	 * Returns the wrapper type, so null stays distinguishable from false for callers that need a
	 * three-state value.
	 */
	public Boolean isNaoImprimir() {
		return naoImprimir;
	}
	public void setNaoImprimir(Boolean naoImprimir) {
		this.naoImprimir = naoImprimir;
		addCampoAlterado("naoImprimir");
	}
	public Cid10VO getCid() {
		return cid;
	}
	public void setCid(Cid10VO cid) {
		this.cid = cid;
		addCampoAlterado("cid");
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
		addCampoAlterado("cep");
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
		addCampoAlterado("complemento");
	}
	public String getEnderecoDestino() {
		return endereco;
	}
	/**
	 * Records the change under "endereco", the field name, not the accessor name; each setter in
	 * this class that calls addCampoAlterado passes the field name in the same way.
	 */
	public void setEnderecoDestino(String enderecoDestino) {
		this.endereco = enderecoDestino;
		addCampoAlterado("endereco");
	}
	public String getFoneDestino() {
		return fone;
	}
	/**
	 * Stores into fone and records "fone", the field name, even though the accessor says
	 * FoneDestino.
	 */
	public void setFoneDestino(String foneDestino) {
		this.fone = foneDestino;
		addCampoAlterado("fone");
	}
	public BairroVO getBairro() {
		return bairro;
	}
	public void setBairro(BairroVO bairro) {
		this.bairro = bairro;
		addCampoAlterado("bairro");
	}
	public Boolean getEnviarWeb() {
		return enviarWeb;
	}
	public void setEnviarWeb(Boolean enviarWeb) {
		this.enviarWeb = enviarWeb;
		addCampoAlterado("enviarWeb");
	}
	public String getProtocolo() {
		return protocolo;
	}
	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
		addCampoAlterado("protocolo");
	}
	public Boolean getConectarWeb() {
		return conectarWeb;
	}
	public void setConectarWeb(Boolean conectarWeb) {
		this.conectarWeb = conectarWeb;
		addCampoAlterado("conectarWeb");
	}
	public String getSenhaWeb() {
		return senhaWeb;
	}
	public void setSenhaWeb(String senhaWeb) {
		this.senhaWeb = senhaWeb;
		addCampoAlterado("senhaWeb");
	}
	public Boolean isSolicitarPrp() {
		return solicitarPrp;
	}
	public void setSolicitarPrp(Boolean solicitarPrp) {
		this.solicitarPrp = solicitarPrp;
		addCampoAlterado("solicitarPrp");
	}
	public Boolean getSolicitarComplemento() {
		return solicitarComplemento;
	}
	public void setSolicitarComplemento(Boolean solicitarComplemento) {
		this.solicitarComplemento = solicitarComplemento;
		addCampoAlterado("solicitarComplemento");
	}
	public Double getComissaoDestino() {
		return comissaoDestino;
	}
	/**
	 * The setter is named setComissao but writes comissaoDestino and records that field name,
	 * which matches getComissaoDestino.
	 */
	public void setComissao(Double comissao) {
		this.comissaoDestino = comissao;
		addCampoAlterado("comissaoDestino");
	}
	public Double getDescontoProducao() {
		return descontoProducao;
	}
	public void setDescontoProducao(Double descontoProducao) {
		this.descontoProducao = descontoProducao;
		addCampoAlterado("descontoProducao");
	}
	/**
	 * Hands back the live set, not a copy, so elements a caller adds or removes change this bean
	 * directly.
	 */
	public Set<TaxaDestinoVO> getTaxaDestinoVOsModelo() {
		return taxaDestinoVOsModelo;
	}
	/**
	 * Replaces the set reference without calling addCampoAlterado, which fits the field's
	 * transient marking; passing null leaves the getter returning null.
	 */
	public void setTaxaDestinoVOsModelo(Set<TaxaDestinoVO> taxaDestinoVOsModelo) {
		this.taxaDestinoVOsModelo = taxaDestinoVOsModelo;
	}
	/**
	 * Builds a fresh DestinoVO from only codigo, filial and descricao; every other column is left
	 * unset on it.
	 */
	@Override
	public AbstractThreadBean toVO() {
		DestinoVO des = new DestinoVO();
		des.setCodigo(this.codigo);
		des.setFilial(this.filial);
		des.setDescricao(this.descricao);
		return des;
	}
	public Boolean getBloquearPushRecoleta() {
		return bloquearPushRecoleta;
	}
	/**
	 * Uses the same change-recording call as the other setters, written here with an explicit
	 * this.
	 */
	public void setBloquearPushRecoleta(Boolean bloquearPushRecoleta) {
		this.bloquearPushRecoleta = bloquearPushRecoleta;
		this.addCampoAlterado("bloquearPushRecoleta");
	}
	public Boolean getBloquearPushExamePronto() {
		return bloquearPushExamePronto;
	}
	public void setBloquearPushExamePronto(Boolean bloquearPushExamePronto) {
		this.bloquearPushExamePronto = bloquearPushExamePronto;
		this.addCampoAlterado("bloquearPushExamePronto");
	}
}
