/*
 * Holds one row of the layout table, keyed by branch plus an integer code, with a required
 * description. The remaining columns come in pairs: each document kind has one String for its
 * content and a second String, prefixed tipo, beside it. For example, cabecalhoLaudo maps
 * lay_cabec and tipoCabecalhoLaudo maps lay_tipolaudo. The pairs cover report headers, receipts,
 * labels, certificates, attachments, proposals and consent terms. Each half is read and written
 * through its own getter and setter, with no link between the two. No field has a default, so
 * every getter returns null until set.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela layout (mesmas colunas de LayoutBean).
 */
@DataBaseTable(value = "layout")
public class LayoutVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * Integer wrapper that forms the key together with filial, so the same code may repeat across
     * branches.
     */
    @DataBaseField(value = "lay_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    /**
     * The only non-key column tagged not-null; every other column here may stay null.
     */
    @DataBaseField(value = "lay_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    /**
     * Column names do not always echo the field name. lay_cabec feeds cabecalhoLaudo and lay_geral
     * feeds cabecalhoGeral, so map by the annotation value, not the field name.
     */
    @DataBaseField(value = "lay_cabec")
    private String cabecalhoLaudo;

    /**
     * Each tipo field is a free String with no allowed-value check here, so any text set is kept
     * as given.
     */
    @DataBaseField(value = "lay_tipolaudo")
    private String tipoCabecalhoLaudo;

    @DataBaseField(value = "lay_comprovante")
    private String comprovante;

    @DataBaseField(value = "lay_tipocomprovante")
    private String tipoComprovante;

    @DataBaseField(value = "lay_carteira")
    private String carteira;

    @DataBaseField(value = "lay_tipocarteira")
    private String tipoCarteira;

    @DataBaseField(value = "lay_cabecmapa")
    private String cabecalhoMapa;

    @DataBaseField(value = "lay_tipomapa")
    private String tipoCabecalhoMapa;

    @DataBaseField(value = "lay_orcamento")
    private String orcamento;

    @DataBaseField(value = "lay_tipoorcamento")
    private String tipoOrcamento;

    /**
     * Receipt pair. Like every content field, it accepts text of any length, with no limit checked
     * here.
     */
    @DataBaseField(value = "lay_recibo")
    private String recibo;

    @DataBaseField(value = "lay_tiporecibo")
    private String tipoRecibo;

    @DataBaseField(value = "lay_etqcol")
    private String etiquetaColeta;

    @DataBaseField(value = "lay_tipoetqcol")
    private String tipoEtiquetaColeta;

    @DataBaseField(value = "lay_etqtri")
    private String etiquetaTriagem;

    @DataBaseField(value = "lay_tipoetqtri")
    private String tipoEtiquetaTriagem;

    @DataBaseField(value = "lay_capa")
    private String capa;

    @DataBaseField(value = "lay_tipocapa")
    private String tipoCapa;

    @DataBaseField(value = "lay_geral")
    private String cabecalhoGeral;

    @DataBaseField(value = "lay_tipogeral")
    private String tipoCabecalhoGeral;

    /**
     * anexo and anexoCobranca are two distinct pairs whose names share a prefix. anexoCobranca is
     * not a variant stored inside anexo.
     */
    @DataBaseField(value = "lay_anexo")
    private String anexo;

    @DataBaseField(value = "lay_tipoanexo")
    private String tipoAnexo;

    @DataBaseField(value = "lay_anexocobranca")
    private String anexoCobranca;

    @DataBaseField(value = "lay_tipoanexocobranca")
    private String tipoAnexoCobranca;

    /**
     * The two certificate pairs follow the same content-then-tipo order as the pairs above.
     */
    @DataBaseField(value = "lay_atacompanha")
    private String atestadoAcompanhante;

    @DataBaseField(value = "lay_tipoatacompanha")
    private String tipoAtestadoAcompanhante;

    @DataBaseField(value = "lay_atpaciente")
    private String atestadoPaciente;

    @DataBaseField(value = "lay_tipoatpaciente")
    private String tipoAtestadoPaciente;

    /**
     * etiquetaApoio and tipoEtiquetaApoio form another label pair beside the collection and triage
     * labels above.
     */
    @DataBaseField(value = "lay_etqapoio")
    private String etiquetaApoio;

    @DataBaseField(value = "lay_tipoetqapoio")
    private String tipoEtiquetaApoio;

    /**
     * Column names are lowercase throughout, such as lay_laudoweb for laudoWeb, while field names
     * use camel case.
     */
    @DataBaseField(value = "lay_laudoweb")
    private String laudoWeb;

    @DataBaseField(value = "lay_tipolaudoweb")
    private String tipoLaudoWeb;

    /**
     * Here the tipo field is declared before its content field, the reverse of the pairs above,
     * and the same holds for identificacaoColeta. The pairing is by name, not by position.
     */
    @DataBaseField(value = "lay_tipoproposta")
    private String tipoProposta;

    @DataBaseField(value = "lay_proposta")
    private String proposta;

    @DataBaseField(value = "lay_tipoidentificacaocoleta")
    private String tipoIdentificacaoColeta;

    @DataBaseField(value = "lay_identificacaocoleta")
    private String identificacaoColeta;

    /**
     * The last pair returns to content-then-tipo order.
     */
    @DataBaseField(value = "lay_termoconsentimento")
    private String termoConsentimento;

    @DataBaseField(value = "lay_tipotermoconsentimento")
    private String tipoTermoConsentimento;

    /**
     * Returns the same FilialVO instance that was set, not a copy, so changes made through either
     * reference show in both.
     */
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
     * Accepts null, which leaves half of the key empty until set again.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Passing null leaves the not-null-tagged description empty in memory; nothing here rejects
     * it.
     */
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Content getters like this one return the stored String unchanged, so callers can still tell
     * an empty string from null.
     */
    public String getCabecalhoLaudo() {
        return cabecalhoLaudo;
    }

    public void setCabecalhoLaudo(String cabecalhoLaudo) {
        this.cabecalhoLaudo = cabecalhoLaudo;
    }

    /**
     * Tipo getters never derive a value from their content partner. getTipoCabecalhoLaudo stays
     * null even when getCabecalhoLaudo holds text.
     */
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

    /**
     * capa and tipoCapa follow the same independent pairing: setting tipoCapa to null does not
     * clear capa.
     */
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

    public String getTipoAnexo() {
        return tipoAnexo;
    }

    public void setTipoAnexo(String tipoAnexo) {
        this.tipoAnexo = tipoAnexo;
    }

    /**
     * Getter for the billing-attachment content. It returns null on a new layout even when anexo
     * has been set.
     */
    public String getAnexoCobranca() {
        return anexoCobranca;
    }

    public void setAnexoCobranca(String anexoCobranca) {
        this.anexoCobranca = anexoCobranca;
    }

    public String getTipoAnexoCobranca() {
        return tipoAnexoCobranca;
    }

    /**
     * Strings are immutable, so unlike filial the stored value cannot change afterwards through
     * the caller's reference.
     */
    public void setTipoAnexoCobranca(String tipoAnexoCobranca) {
        this.tipoAnexoCobranca = tipoAnexoCobranca;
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

    /**
     * laudoWeb is its own pair, independent of cabecalhoLaudo, so setting one does not change the
     * other.
     */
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

    /**
     * The accessors follow the field order, so getTipoProposta comes before getProposta.
     */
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

    /**
     * getTipoIdentificacaoColeta comes before getIdentificacaoColeta, matching the declaration
     * order.
     */
    public String getTipoIdentificacaoColeta() {
        return tipoIdentificacaoColeta;
    }

    public void setTipoIdentificacaoColeta(String tipoIdentificacaoColeta) {
        this.tipoIdentificacaoColeta = tipoIdentificacaoColeta;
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

    /**
     * Stores the consent-term content without touching tipoTermoConsentimento.
     */
    public void setTermoConsentimento(String termoConsentimento) {
        this.termoConsentimento = termoConsentimento;
    }

    public String getTipoTermoConsentimento() {
        return tipoTermoConsentimento;
    }

    /**
     * Last setter. Like all the others it accepts null, which returns the field to the unset state
     * of a new instance.
     */
    public void setTipoTermoConsentimento(String tipoTermoConsentimento) {
        this.tipoTermoConsentimento = tipoTermoConsentimento;
    }

}
