/*
 * Holds one installment row of a payment method, keyed by filial, formaPagamento and parcela, with
 * intervalo as its second required column. The setters only assign fields and never call
 * addCampoAlterado, unlike the other beans in this package. The three boolean flags are marked
 * @FieldTransient and are kept beside the mapped columns. A list of these beans can be sorted by
 * installment number through compareTo.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

@DataBaseTable("formapagtoparcelas")
public class FormaPagamentoParcelaBean extends AbstractThreadBean
        implements Comparable<FormaPagamentoParcelaBean> {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("fpg_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMultipleKey
    private FormaPagamentoVO formaPagamento;

    @DataBaseField("fpp_parcela")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer parcela;

    @DataBaseField("fpp_intervalo")
    @DataBaseFieldNotNull
    private Integer intervalo;

    @FieldTransient
    private boolean remover;

    @FieldTransient
    private boolean inserir;

    @FieldTransient
    private boolean alterar;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilialVO(FilialVO filial) {
        this.filial = filial;
    }

    public FormaPagamentoVO getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public Integer getParcela() {
        return parcela;
    }

    public void setParcela(Integer parcela) {
        this.parcela = parcela;
    }

    public Integer getIntervalo() {
        return intervalo;
    }

    public void setIntervalo(Integer intervalo) {
        this.intervalo = intervalo;
    }

    public void setRemover(boolean remover) {
        this.remover = remover;
    }

    public boolean isRemover() {
        return remover;
    }

    public void setInserir(boolean inserir) {
        this.inserir = inserir;
    }

    public boolean isInserir() {
        return inserir;
    }

    public void setAlterar(boolean alterar) {
        this.alterar = alterar;
    }

    public boolean isAlterar() {
        return alterar;
    }

    /**
     * Object é instancia do proprio object
     */
    @Deprecated
    public AbstractThreadBean toVO() {
        // Returns the bean itself, not a separate VO, so changes made through the result also
        // change this bean.
        return this;
    }

    /**
     * Orders by installment number; for parcelas 3 and 1 this returns a positive value, so a sort
     * puts 1 first. A null parcela on either side throws NullPointerException, because
     * Integer.compareTo cannot take or be called on null.
     */
    public int compareTo(FormaPagamentoParcelaBean o) {
        return getParcela().compareTo(o.getParcela());
    }

}
