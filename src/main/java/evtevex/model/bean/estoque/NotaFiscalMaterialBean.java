/*
 * Maps one item row of notafiscalmaterial, keyed by filial, notaFiscal and material. Quantity,
 * unit value, IPI, ICMS, discount and total columns sit outside the key, with a stock flag and an
 * ordem column. Every setter stores its value and reports the field name to addCampoAlterado. No
 * field is computed from another here, so callers must set totals, taxes and discounts themselves,
 * and nothing checks that they agree.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

@DataBaseTable(value = "notafiscalmaterial")
public class NotaFiscalMaterialBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "nfi_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private NotaFiscalVO notaFiscal;

    /**
     * Since material is part of the key together with filial and notaFiscal, one nota fiscal holds
     * at most one row per material.
     */
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    /**
     * The amount columns are nullable Double wrappers, so an unset value stays null rather than
     * 0.0. Code that unboxes them must check for null first.
     */
    @DataBaseField(value = "nfm_quantidade")
    private Double quantidade;

    @DataBaseField(value = "nfm_valorunitario")
    private Double valorUnitario;

    @DataBaseField(value = "nfm_valoripi")
    private Double valorIpi;

    @DataBaseField(value = "nfm_percentualipi")
    private Double percentualIpi;

    @DataBaseField(value = "nfm_valoricms")
    private Double valorIcms;

    @DataBaseField(value = "nfm_percentualicms")
    private Double percentualIcms;

    @DataBaseField(value = "nfm_valortotal")
    private Double valorTotal;

    @DataBaseField(value = "nfm_valordesconto")
    private Double valorDesconto;

    @DataBaseField(value = "nfm_percentualdesconto")
    private Double percentualDesconto;

    /**
     * A Boolean wrapper with three states: true, false, or null when the setter was never called.
     */
    @DataBaseField(value = "nfm_estoquealterado")
    private Boolean estoqueAlterado;

    /**
     * A nullable Integer. Nothing in this bean assigns or validates it, so any ordering of items
     * relies on values the caller supplies.
     */
    @DataBaseField(value = "nfm_ordem")
    private Integer ordem;

    public Boolean getEstoqueAlterado() {
        return estoqueAlterado;
    }

    public void setEstoqueAlterado(Boolean estoqueAlterado) {
        // The string matches the field name, as it does in every setter of this class. Keep the
        // two equal if a field is renamed.
        this.estoqueAlterado = estoqueAlterado;
        addCampoAlterado("estoqueAlterado");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
        addCampoAlterado("notaFiscal");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
        addCampoAlterado("valorUnitario");
    }

    public Double getValorIpi() {
        return valorIpi;
    }

    public void setValorIpi(Double valorIpi) {
        this.valorIpi = valorIpi;
        addCampoAlterado("valorIpi");
    }

    public Double getPercentualIpi() {
        return percentualIpi;
    }

    public void setPercentualIpi(Double percentualIpi) {
        this.percentualIpi = percentualIpi;
        addCampoAlterado("percentualIpi");
    }

    public Double getValorIcms() {
        return valorIcms;
    }

    public void setValorIcms(Double valorIcms) {
        this.valorIcms = valorIcms;
        addCampoAlterado("valorIcms");
    }

    public Double getPercentualIcms() {
        return percentualIcms;
    }

    public void setPercentualIcms(Double percentualIcms) {
        this.percentualIcms = percentualIcms;
        addCampoAlterado("percentualIcms");
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
        addCampoAlterado("valorTotal");
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
        addCampoAlterado("valorDesconto");
    }

    public Double getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(Double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
        addCampoAlterado("percentualDesconto");
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
        addCampoAlterado("ordem");
    }

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}
