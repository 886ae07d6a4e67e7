/*
 * Mutable carrier for one record's codes plus an xml text, with every field a String behind a
 * plain getter and setter. There are no checks or conversions, and each field stays null until its
 * setter is called.
 */
package evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.model;

/**
 * No constructor is declared, so callers fill an empty instance field by field. Equality is by
 * identity because equals is not overridden.
 */
public class UnimedBaixaMogianaVO {
    /**
     * Codes are kept as strings, so leading zeros survive and any numeric comparison is left to
     * the caller.
     */
    private String codigoFilial;
    private String codigoRequisicao;
    private String codigoConvenio;
    private String codigoPaciente;
    private String codigoExame;
    private String codigoMaterial;
    private String tipoOperacao;
    private String codigoLayout;
    private String codigoMetodologia;
    /**
     * Stored exactly as given; nothing here parses or validates it, so empty or malformed text
     * passes through unchanged.
     */
    private String xml;

    public String getCodigoMetodologia() {
        return codigoMetodologia;
    }
    public void setCodigoMetodologia(String codigoMetodologia) {
        this.codigoMetodologia = codigoMetodologia;
    }
    public String getCodigoLayout() {
        return codigoLayout;
    }
    public void setCodigoLayout(String codigoLayout) {
        this.codigoLayout = codigoLayout;
    }
    public String getCodigoFilial() {
        return codigoFilial;
    }
    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }
    public String getCodigoRequisicao() {
        return codigoRequisicao;
    }
    public void setCodigoRequisicao(String codigoRequisicao) {
        this.codigoRequisicao = codigoRequisicao;
    }
    public String getCodigoConvenio() {
        return codigoConvenio;
    }
    public void setCodigoConvenio(String codigoConvenio) {
        this.codigoConvenio = codigoConvenio;
    }
    public String getCodigoPaciente() {
        return codigoPaciente;
    }
    public void setCodigoPaciente(String codigoPaciente) {
        this.codigoPaciente = codigoPaciente;
    }
    public String getCodigoExame() {
        return codigoExame;
    }
    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }
    public String getCodigoMaterial() {
        return codigoMaterial;
    }
    public void setCodigoMaterial(String codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }
    public String getTipoOperacao() {
        return tipoOperacao;
    }
    public void setTipoOperacao(String tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }
    public String getXml() {
        return xml;
    }
    public void setXml(String xml) {
        this.xml = xml;
    }
}
