/*
 * Carries one exam configuration for the Mercolab lab, built from a Registro row by fromRegistro.
 * It holds branch, requisition, exam, material and support-order codes as text, plus the content
 * of the ele_xmllabexterno column. Identity comes from four code fields shared by equals and
 * hashCode, so duplicate configurations collapse in hash-based collections.
 */
package evtevex.model.vo.consultas;

import evtevex.util.tabela.Registro;

import java.util.Objects;

public class ConfiguracaoExameMercolabVO {

    private String codigoFilial;
    private String codigoRequisicao;
    private String configExameMercolab;
    private String codigoExame;
    private String codigoMaterial;
    private String codPedApoio;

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

    public String getConfigExameMercolab() {
        return configExameMercolab;
    }

    public void setConfigExameMercolab(String configExameMercolab) {
        this.configExameMercolab = configExameMercolab;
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

    public String getCodPedApoio() {
        return codPedApoio;
    }

    public void setCodPedApoio(String codPedApoio) {
        this.codPedApoio = codPedApoio;
    }

    /**
     * Reads the same six columns as the other lab builders with Registro.getString.
     * ele_xmllabexterno goes into configExameMercolab and leq_codigoreqapoio goes into
     * codPedApoio.
     */
    public static ConfiguracaoExameMercolabVO fromRegistro(Registro reg){
        ConfiguracaoExameMercolabVO confExame = new ConfiguracaoExameMercolabVO();
        confExame.setCodigoExame(reg.getString("exa_codigo"));
        confExame.setCodigoFilial(reg.getString("fil_codigo"));
        confExame.setCodigoMaterial(reg.getString("mco_codigo"));
        confExame.setCodigoRequisicao(reg.getString("req_codigo"));
        confExame.setCodPedApoio(reg.getString("leq_codigoreqapoio"));
        confExame.setConfigExameMercolab(reg.getString("ele_xmllabexterno"));
        return confExame;
    }

    /**
     * Every value is passed through String.concat, which throws NullPointerException on null. A
     * null codigoFilial, codigoRequisicao or configExameMercolab therefore makes this method
     * throw.
     */
    @Override
    public String toString(){
        return "Filial: ".concat(this.codigoFilial).concat(" Req.: ")
                .concat(this.codigoRequisicao).concat(" ConfMercolab: ")
                .concat(this.configExameMercolab);
    }

    /**
     * Uses the same four fields as equals: exam, branch, material and requisition. codPedApoio and
     * configExameMercolab are left out, so two objects differing only in those fields hash alike
     * and compare equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(codigoExame,codigoFilial,codigoMaterial,codigoRequisicao);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact runtime classes, so a subclass instance is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;
        ConfiguracaoExameMercolabVO other = (ConfiguracaoExameMercolabVO) obj;
        return Objects.equals(codigoExame,other.codigoExame) && Objects.equals(codigoFilial,other.codigoFilial) && Objects.equals(codigoMaterial,other.codigoMaterial)
                        && Objects.equals(codigoRequisicao,other.codigoRequisicao);
    }
}
