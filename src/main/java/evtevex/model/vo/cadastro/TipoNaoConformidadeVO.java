/*
 * Maps the tiponaoconformidade table, keyed by filial plus codigo, with codigo marked as the most
 * important key. toString shows the descricao, and equals compares records by codigo alone.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "tiponaoconformidade")
public class TipoNaoConformidadeVO extends AbstractThreadVO {

    @DataBaseField(value = "tcf_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseMostImportantKey
    private Integer codigo;
    @DataBaseField(value = "tcf_descricao")
    private String descricao;
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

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

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * Returns the descricao as is, so the text is null until setDescricao is called.
     */
    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public boolean equals(Object aux) {
        // Equality needs a non-null codigo on both sides and ignores filial and descricao. Two
        // types with codigo 3 under different filiais compare equal, while an object whose codigo
        // is still null equals nothing, not even itself.
        if ((codigo != null) && (aux != null) && (aux instanceof TipoNaoConformidadeVO)) {
            TipoNaoConformidadeVO tcf = (TipoNaoConformidadeVO) aux;
            return ((tcf.getCodigo() != null) && (tcf.getCodigo().equals(this.codigo)));
        }
        return false;
    }
}
