/*
 * Maps the categoriaprodutoalimentos table, keyed by filial and an integer codigo, and can turn
 * itself into a CategoriaProdutoBean. toString returns descricao, so the category shows by that
 * text wherever it is rendered as a string.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.bean.cadastro.CategoriaProdutoBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

import java.io.Serializable;

@DataBaseTable(value = "categoriaprodutoalimentos")
public class CategoriaProdutoVO extends AbstractThreadVO implements Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Marked as the most important of the two key fields.
     */
    @DataBaseField(value = "cpl_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;
    @DataBaseField(value = "cpl_descricao")
    private String descricao;

    public CategoriaProdutoVO() {
    }

    /**
     * Builds a new bean on each call and sets filial, codigo and descricao straight from the
     * fields, not through the getters.
     */
    public CategoriaProdutoBean toBean() {
        CategoriaProdutoBean bean = new CategoriaProdutoBean();

        bean.setFilial(filial);
        bean.setCodigo(codigo);
        bean.setDescricao(descricao);

        return bean;
    }

    /**
     * Yields null while descricao is unset.
     */
    @Override
    public String toString() {
        return descricao;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
