/*
 * Maps one instalment of a payment method to the formapagtoparcelas table through annotations.
 * Branch, payment method and instalment number together form the primary key, and each is marked
 * not null. The branch and the payment method are marked as foreign keys and held as their own
 * value objects.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

@DataBaseTable(value = "formapagtoparcelas")
public class FormaPagamentoParcelaVO extends AbstractThreadVO {

    /**
     * Branch part of the key, stored in fil_codigo and held as a FilialVO.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Parent payment method, stored in fpg_codigo.
     */
    @DataBaseField(value = "fpg_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FormaPagamentoVO formaPagamento;
    /**
     * Instalment number; it is the only key column that is a plain value rather than a related
     * object.
     */
    @DataBaseField(value = "fpp_parcela")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer parcela;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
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
}
