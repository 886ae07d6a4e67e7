/*
 * Describes a container record that belongs to a filial, with a description, a type, a capacity
 * and a unit of measure. Every setter assigns its field and then records the field name through
 * the inherited addCampoAlterado.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.UnidadeMedidaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "recipientes")
public class RecipienteBean extends AbstractThreadBean {

    /**
     * filial and codigo are the two fields marked DataBasePrimaryKey and DataBaseFieldNotNull. The
     * other four columns carry neither mark and may be left null.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "rec_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField(value = "rec_descricao")
    private String descricao;
    @DataBaseField(value = "rec_tipo")
    private String tipo;
    /**
     * capacidade is a Double with no unit of its own; the unidade field next to it carries the
     * UnidadeMedidaBean it is expressed in.
     */
    @DataBaseField(value = "rec_capacidade")
    private Double capacidade;
    @DataBaseField(value = "unm_codigo")
    @DataBaseForeignKey
    private UnidadeMedidaBean unidade;

    /**
     * The filial accessors are protected, unlike the public ones on the other fields. Only
     * subclasses and classes in this package can read or set the filial.
     */
    protected FilialVO getFilial() {
        return filial;
    }

    protected void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
        this.addCampoAlterado("tipo");
    }

    public Double getCapacidade() {
        return capacidade;
    }

    public void setCapacidade(Double capacidade) {
        this.capacidade = capacidade;
        this.addCampoAlterado("capacidade");
    }

    public UnidadeMedidaBean getUnidade() {
        return unidade;
    }

    public void setUnidade(UnidadeMedidaBean unidade) {
        this.unidade = unidade;
        this.addCampoAlterado("unidade");
    }

    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        // Metodo não implementado
        return null;
    }
}
