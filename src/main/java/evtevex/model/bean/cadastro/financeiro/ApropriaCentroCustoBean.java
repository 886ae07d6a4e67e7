/*
 * Maps one row of apropriacentrocusto, which links a cost centre to a branch with an apportionment
 * code, type and percentage, plus an optional agreement (convenio). No field here carries
 * @DataBasePrimaryKey. convenio is the only field marked @DataBaseMultipleKey. Every setter stores
 * its argument and records the Java property name through addCampoAlterado.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;

@DataBaseTable("apropriacentrocusto")
public class ApropriaCentroCustoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    /**
     * Stored in the ccu_reduzido column and required; the CentroCustoVO itself is the field type.
     */
    @DataBaseField("ccu_reduzido")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private CentroCustoVO centroCusto;
    
    @DataBaseField("acu_codigo")
    @DataBaseFieldNotNull
    private Integer codigoApropriacao;
    
    @DataBaseField("acu_tipo")
    @DataBaseFieldNotNull
    private String tipoApropriacao;
    
    @DataBaseField("acu_percentual")
    private Double percentualApropriacao;
    
    /**
     * Both a foreign key and a multiple-key member, but not required, so a row may have no
     * agreement.
     */
    @DataBaseField("con_codigo")
    @DataBaseMultipleKey
    @DataBaseForeignKey
    private ConvenioVO convenio;

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

    /**
     * No comparison is made with the old value, so even a call that passes the current value
     * records tipoApropriacao as changed.
     */
    public void setTipoApropriacao(String tipoApropriacao) {
        this.tipoApropriacao = tipoApropriacao;
        addCampoAlterado("tipoApropriacao");
    }

    public String getTipoApropriacao() {
        return tipoApropriacao;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setCentroCusto(CentroCustoVO centroCusto) {
        this.centroCusto = centroCusto;
        addCampoAlterado("centroCusto");
    }

    public CentroCustoVO getCentroCusto() {
        return centroCusto;
    }

    public void setCodigoApropriacao(Integer codigoApropriacao) {
        this.codigoApropriacao = codigoApropriacao;
        addCampoAlterado("codigoApropriacao");
    }

    public Integer getCodigoApropriacao() {
        return codigoApropriacao;
    }

    public void setPercentualApropriacao(Double percentualApropriacao) {
        this.percentualApropriacao = percentualApropriacao;
        addCampoAlterado("percentualApropriacao");
    }

    public Double getPercentualApropriacao() {
        return percentualApropriacao;
    }

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
    
    
}
