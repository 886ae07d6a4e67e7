/*
 * Carries one exam configuration for the Hermes Pardini lab, built from a Registro row by
 * fromRegistro. It holds branch, requisition, exam, material and support-order codes as text, plus
 * the content of the ele_xmllabexterno column. It does not override equals or hashCode, so two
 * instances are equal only when they are the same object.
 */
package evtevex.model.vo.consultas;

import evtevex.util.tabela.Registro;

public class ConfiguracaoExameHPardiniVO {

    private String codigoFilial;
    private String codigoRequisicao;
    private String configExameHPardini;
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

    public String getConfigExameHPardini() {
        return configExameHPardini;
    }

    public void setConfigExameHPardini(String configExameHPardini) {
        this.configExameHPardini = configExameHPardini;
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
     * Reads every field with Registro.getString using the listed column names. ele_xmllabexterno
     * goes into configExameHPardini, and leq_codigoreqapoio goes into codPedApoio. Only these six
     * columns are read.
     */
    public static ConfiguracaoExameHPardiniVO fromRegistro(Registro reg){
        ConfiguracaoExameHPardiniVO confExame = new ConfiguracaoExameHPardiniVO();
        confExame.setCodigoExame(reg.getString("exa_codigo"));
        confExame.setCodigoFilial(reg.getString("fil_codigo"));
        confExame.setCodigoMaterial(reg.getString("mco_codigo"));
        confExame.setCodigoRequisicao(reg.getString("req_codigo"));
        confExame.setCodPedApoio(reg.getString("leq_codigoreqapoio"));
        confExame.setConfigExameHPardini(reg.getString("ele_xmllabexterno"));
        return confExame;
    }

    /**
     * String.concat throws NullPointerException when given null. codigoFilial, codigoRequisicao
     * and configExameHPardini must therefore all be non-null before this is called. A null
     * codigoFilial also fails, because concat is then called with null as its argument.
     */
    @Override
    public String toString(){
        return "Filial: ".concat(this.codigoFilial).concat(" Req.: ")
                .concat(this.codigoRequisicao).concat(" ConfHPardini: ")
                .concat(this.configExameHPardini);
    }
}
