/*
 * Carries one exam configuration for a partner lab network, built from a Registro row by
 * fromRegistro. It holds text codes for branch, requisition, exam, material and support order,
 * plus the ele_xmllabexterno content in configExameRede. It overrides neither equals, hashCode nor
 * toString, so equality is object identity and the string form is the default Object one.
 */
package evtevex.model.vo.consultas;

import evtevex.util.tabela.Registro;

public class ConfiguracaoExameShiftVO {

    private String codigoFilial;
    private String codigoRequisicao;
    /**
     * Filled from the same ele_xmllabexterno column that the HPardini and Mercolab classes read
     * into their own configuration field.
     */
    private String configExameRede;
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

    public String getConfigExameRede() {
        return configExameRede;
    }

    public void setConfigExameRede(String configExameRede) {
        this.configExameRede = configExameRede;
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
     * Copies the six columns into the fields with Registro.getString, in the same mapping the
     * other lab builders use. It does no checks of its own, so whatever getString returns for a
     * column, including null, is stored unchanged.
     */
    public static ConfiguracaoExameShiftVO fromRegistro(Registro reg){
        ConfiguracaoExameShiftVO confExame = new ConfiguracaoExameShiftVO();
        confExame.setCodigoExame(reg.getString("exa_codigo"));
        confExame.setCodigoFilial(reg.getString("fil_codigo"));
        confExame.setCodigoMaterial(reg.getString("mco_codigo"));
        confExame.setCodigoRequisicao(reg.getString("req_codigo"));
        confExame.setCodPedApoio(reg.getString("leq_codigoreqapoio"));
        confExame.setConfigExameRede(reg.getString("ele_xmllabexterno"));
        return confExame;
    }

}
