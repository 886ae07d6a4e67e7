/*
 * Holds one material line for a conferenciaestoque record: quantidadeAtual and quantidadeNova
 * under a key of filial, conferenciaEstoque and material. Tracked setters assign and then pass the
 * Java field name to addCampoAlterado. The FieldTransient valorUnitario has a plain setter without
 * that call. ConferenciaEstoqueBean keeps a list of these beans in its materiais field.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("conferenciaestoquematerial")
public class ConferenciaEstoqueMaterialBean extends AbstractThreadBean {
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("ces_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEstoqueVO conferenciaEstoque;
    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    /**
     * Both quantities are boxed Double without DataBaseFieldNotNull, so either may be null. A
     * difference such as quantidadeNova 12.0 minus quantidadeAtual 10.0 giving 2.0 needs both set
     * first.
     */
    @DataBaseField("cma_quantidadeatual")
    private Double quantidadeAtual;
    @DataBaseField("cma_quantidadenova")
    private Double quantidadeNova;

    /**
     * Unlike the field of the same name in ConferenciaEntradaMaterialBean, this one has no
     * initializer, so getValorUnitario returns null until set.
     */
    @FieldTransient
    private Double valorUnitario;

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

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

    public ConferenciaEstoqueVO getConferenciaEstoque() {
        return conferenciaEstoque;
    }

    public void setConferenciaEstoque(ConferenciaEstoqueVO conferenciaEstoque) {
        this.conferenciaEstoque = conferenciaEstoque;
	this.addCampoAlterado("conferenciaEstoque");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
	this.addCampoAlterado("material");
    }

    public Double getQuantidadeAtual() {
        return quantidadeAtual;
    }

    public void setQuantidadeAtual(Double quantidadeAtual) {
        this.quantidadeAtual = quantidadeAtual;
	this.addCampoAlterado("quantidadeAtual");
    }

    public Double getQuantidadeNova() {
        return quantidadeNova;
    }

    public void setQuantidadeNova(Double quantidadeNova) {
        this.quantidadeNova = quantidadeNova;
	this.addCampoAlterado("quantidadeNova");
    }
}
