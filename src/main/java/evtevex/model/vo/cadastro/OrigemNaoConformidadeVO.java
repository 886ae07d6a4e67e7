/*
 * Holds one row of the origemnaoconformidade table: a code, a description and the owning filial,
 * with filial plus codigo annotated as the key.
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

/**
 * Mapeamento VO da tabela origemnaoconformidade (mesmas colunas de OrigemNaoConformidadeBean).
 */
@DataBaseTable(value = "origemnaoconformidade")
public class OrigemNaoConformidadeVO extends AbstractThreadVO {

    /**
     * Key part also marked as the most important key; both it and filial are annotated not null.
     * The class declares no equals or hashCode of its own, so comparisons use whatever
     * AbstractThreadVO provides, not these key fields.
     */
    @DataBaseField(value = "onc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;

    @DataBaseField(value = "onc_descricao")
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

}
