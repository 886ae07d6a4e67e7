/*
 * Plain data holder for one field of a Mercolab exam mask: exam, method, material, mask version,
 * field limits and reference text, plus two local codes. Identity is the exam code, material,
 * method and mask version. equals and hashCode both use only those four, so two objects for
 * different fields of the same exam version compare equal and collapse to one entry when used as
 * HashSet members or HashMap keys.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import java.util.Objects;

/**
 * DTO que representa um exame do Mercolab
 */
public class ExameImportacaoMercolabWSDTO {

    /**
     * Data for one exam field as described by Mercolab. The two Evtevex codes at the end are kept
     * alongside but take no part in equality.
     */
    private String codExameUnimed;
    private String nomeExame;
    private String metodo;
    private String material;
    /**
     * The mask version is part of identity, so the same exam, material and method under versions 1
     * and 2 give two distinct objects.
     */
    private Integer versaoMascara;
    private String nomeMascara;
    /**
     * codigoCampo, idCampo and nomeCampo identify the field within the mask, but none of them
     * affects equals or hashCode.
     */
    private Integer codigoCampo;
    private String idCampo;
    private String nomeCampo;
    private String unidadeMedida;
    /**
     * Stored as an Integer, so it can be null; nothing in this class orders objects by it.
     */
    private Integer sequencia;
    /**
     * Kept as raw text, exactly as set, with no conversion to a boolean.
     */
    private String obrigatorio;
    private String tipoCampo;
    /**
     * The four limits are nullable Doubles, so a missing bound stays null rather than 0. No check
     * here keeps the minimum below the maximum.
     */
    private Double minimoValido;
    private Double maximoValido;
    private Double minimoCritico;
    private Double maximoCritico;
    /**
     * Reference range kept as free text, separate from the numeric limits above.
     */
    private String valorReferencia;

    private String codExameEvtevex;
    private String codMaterialEvtevex;
    
    
    public String getCodExameUnimed() {
        return codExameUnimed;
    }

    public void setCodExameUnimed(String codExameUnimed) {
        this.codExameUnimed = codExameUnimed;
    }

    public String getNomeExame() {
        return nomeExame;
    }

    public void setNomeExame(String nomeExame) {
        this.nomeExame = nomeExame;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public Integer getVersaoMascara() {
        return versaoMascara;
    }

    public void setVersaoMascara(Integer versaoMascara) {
        this.versaoMascara = versaoMascara;
    }

    public String getNomeMascara() {
        return nomeMascara;
    }

    public void setNomeMascara(String nomeMascara) {
        this.nomeMascara = nomeMascara;
    }

    public Integer getCodigoCampo() {
        return codigoCampo;
    }

    public void setCodigoCampo(Integer codigoCampo) {
        this.codigoCampo = codigoCampo;
    }

    public String getIdCampo() {
        return idCampo;
    }

    public void setIdCampo(String idCampo) {
        this.idCampo = idCampo;
    }

    public String getNomeCampo() {
        return nomeCampo;
    }

    public void setNomeCampo(String nomeCampo) {
        this.nomeCampo = nomeCampo;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public String getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(String obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public String getTipoCampo() {
        return tipoCampo;
    }

    public void setTipoCampo(String tipoCampo) {
        this.tipoCampo = tipoCampo;
    }

    public Double getMinimoValido() {
        return minimoValido;
    }

    public void setMinimoValido(Double minimoValido) {
        this.minimoValido = minimoValido;
    }

    public Double getMaximoValido() {
        return maximoValido;
    }

    public void setMaximoValido(Double maximoValido) {
        this.maximoValido = maximoValido;
    }

    public Double getMinimoCritico() {
        return minimoCritico;
    }

    public void setMinimoCritico(Double minimoCritico) {
        this.minimoCritico = minimoCritico;
    }

    public Double getMaximoCritico() {
        return maximoCritico;
    }

    public void setMaximoCritico(Double maximoCritico) {
        this.maximoCritico = maximoCritico;
    }

    public String getValorReferencia() {
        return valorReferencia;
    }

    public void setValorReferencia(String valorReferencia) {
        this.valorReferencia = valorReferencia;
    }

    public String getCodExameEvtevex() {
        return codExameEvtevex;
    }

    public void setCodExameEvtevex(String codExameEvtevex) {
        this.codExameEvtevex = codExameEvtevex;
    }

    public String getCodMaterialEvtevex() {
        return codMaterialEvtevex;
    }

    public void setCodMaterialEvtevex(String codMaterialEvtevex) {
        this.codMaterialEvtevex = codMaterialEvtevex;
    }
    

    /**
     * Always returns an empty string, whatever the field values are.
     */
    public String getXml() {
        return "";
    }

    /**
     * Hashes the same four fields that equals compares, which keeps equal objects on equal hash
     * codes; null fields are accepted by Objects.hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(codExameUnimed, material, metodo, versaoMascara);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact class is compared rather than using instanceof, so an object of a subclass
        // never equals one of this class.
        if (getClass() != obj.getClass()) return false;
        ExameImportacaoMercolabWSDTO other = (ExameImportacaoMercolabWSDTO) obj;
        // Objects.equals treats two nulls as equal, so two objects with all four fields null
        // compare equal.
        return Objects.equals(codExameUnimed, other.codExameUnimed)
                && Objects.equals(material, other.material)
                && Objects.equals(metodo, other.metodo)
                && Objects.equals(versaoMascara, other.versaoMascara);
    }

}
