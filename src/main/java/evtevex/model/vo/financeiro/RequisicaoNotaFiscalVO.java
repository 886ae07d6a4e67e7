/*
 * Holds one row of requisicaonotafiscal, linking a RequisicaoVO to a NotaFiscalVO within a
 * FilialVO together with a BigDecimal amount, and can convert itself into a
 * RequisicaoNotaFiscalBean. Each setter first reports its field name to addCampoAlterado and then
 * stores the value. toBean reads the current values through the getters and hands them to the
 * bean.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.RequisicaoNotaFiscalBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.math.BigDecimal;

@DataBaseTable("requisicaonotafiscal")
public class RequisicaoNotaFiscalVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("req_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private RequisicaoVO requisicao;
    @DataBaseField("nfi_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private NotaFiscalVO notaFiscal;
    /**
     * Starts at BigDecimal.ZERO, so a new instance already holds a value for this not-null column;
     * setValorRequisicao can still replace it with any value passed, including null.
     */
    @DataBaseField("rnf_valorrequisicao")
    @DataBaseFieldNotNull
    private BigDecimal valorRequisicao = BigDecimal.ZERO;

    public RequisicaoNotaFiscalVO() {
    }

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        // The name passed is the Java field name, not the column name fil_codigo, and the other
        // three setters follow the same pattern with their own field names.
        addCampoAlterado("filial");
        this.filial = filial;
    }

    /**
     * @return the requisicao
     */
    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    /**
     * @param requisicao the requisicao to set
     */
    public void setRequisicao(RequisicaoVO requisicao) {
        addCampoAlterado("requisicao");
        this.requisicao = requisicao;
    }

    /**
     * @return the notaFiscal
     */
    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    /**
     * @param notaFiscal the notaFiscal to set
     */
    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        addCampoAlterado("notaFiscal");
        this.notaFiscal = notaFiscal;
    }

    /**
     * @return the valorRequisicao
     */
    public BigDecimal getValorRequisicao() {
        return valorRequisicao;
    }

    /**
     * @param valorRequisicao the valorRequisicao to set
     */
    public void setValorRequisicao(BigDecimal valorRequisicao) {
        addCampoAlterado("valorRequisicao");
        this.valorRequisicao = valorRequisicao;
    }

    /**
     * Builds a new bean from the four current values through its setters and returns it typed as
     * AbstractThreadBean. The VO itself is left unchanged, and this method makes no
     * addCampoAlterado call.
     */
    public AbstractThreadBean toBean() {
        RequisicaoNotaFiscalBean requisicaoNotaFiscalBean = new RequisicaoNotaFiscalBean();
        requisicaoNotaFiscalBean.setFilial(this.getFilial());
        requisicaoNotaFiscalBean.setNotaFiscal(this.getNotaFiscal());
        requisicaoNotaFiscalBean.setRequisicao(this.getRequisicao());
        requisicaoNotaFiscalBean.setValorRequisicao(this.getValorRequisicao());

        return requisicaoNotaFiscalBean;
    }
}
