/*
 * Maps one row of apropriaplanoconta, which pairs a chart-of-accounts entry with a branch, an
 * apportionment code, type and percentage, and an optional agreement. filial is the only
 * @DataBasePrimaryKey field. planoConta and convenio are both marked @DataBaseMultipleKey. Each
 * setter stores the value and passes its Java property name to addCampoAlterado.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

@DataBaseTable("apropriaplanoconta")
public class ApropriaPlanoContaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    /**
     * Mapped to plc_reduzido. It is required, a foreign key and a multiple-key member, whereas the
     * nullable convenio holds only the last two roles.
     */
    @DataBaseField("plc_reduzido")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMultipleKey
    private PlanoContaVO planoConta;
    
    /**
     * Required apportionment code in column apl_codigo; unlike filial, it is not marked as a key.
     */
    @DataBaseField("apl_codigo")
    @DataBaseFieldNotNull
    private Integer codigoApropriacao;
    
    @DataBaseField("apl_tipo")
    @DataBaseFieldNotNull
    private String tipoApropriacao;
    
    /**
     * Left nullable, and the setter applies no range check, so any Double, including null, is
     * stored as given.
     */
    @DataBaseField("apl_percentual")
    private Double percentualApropriacao;
    
    @DataBaseField("con_codigo")
    @DataBaseForeignKey
    @DataBaseMultipleKey
    private ConvenioVO convenio;

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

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

    public void setPlanoConta(PlanoContaVO planoConta) {
        this.planoConta = planoConta;
        addCampoAlterado("planoConta");
    }

    public PlanoContaVO getPlanoConta() {
        return planoConta;
    }

    /**
     * Calling this records "codigoApropriacao" every time, whether or not the value actually
     * differs.
     */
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
