/*
 * Holds one orcamentotaxa row keyed by filial, orcamento and taxa, with a valor and a quantidade
 * both kept as Double. Each setter stores its argument, then passes its property name to
 * addCampoAlterado. No equals or hashCode is declared here, unlike OrcamentoConvenioBean.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.OrcamentoVO;

import java.io.Serializable;

@DataBaseTable("orcamentotaxa")
public class OrcamentoTaxaBean extends AbstractThreadBean implements Serializable {

    @FieldTransient
    private static final long serialVersionUID = -8535683670293695078L;

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("orc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private OrcamentoVO orcamento;

    @DataBaseField("tax_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private TaxaVO taxa;

    @DataBaseField("ota_valor")
    private Double valor;

    /**
     * A Double rather than the Integer used by quantidadeExame, so fractional quantities such as
     * 1.5 can be stored; null is allowed, as there is no not-null tag.
     */
    @DataBaseField("ota_quantidade")
    private Double quantidade;

    /**
     * Returns null, so callers of toVO get no value object from this bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public OrcamentoVO getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(OrcamentoVO orcamento) {
        this.orcamento = orcamento;
        this.addCampoAlterado("orcamento");
    }

    public TaxaVO getTaxa() {
        return taxa;
    }

    public void setTaxa(TaxaVO taxa) {
        this.taxa = taxa;
        this.addCampoAlterado("taxa");
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
        this.addCampoAlterado("valor");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        this.addCampoAlterado("quantidade");
    }
}
