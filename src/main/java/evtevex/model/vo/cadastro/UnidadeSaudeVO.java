/*
 * Holds one row of the unidadesaude table, keyed by filial plus a text codigo. Only codigo carries
 * @DataBaseMostImportantKey, which sets it apart from the filial key part. The accessors copy
 * values with no trimming or validation.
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
 * Unidade de saude, chave filial mais codigo (texto).
 */
@DataBaseTable(value = "unidadesaude")
public class UnidadeSaudeVO extends AbstractThreadVO {

    /**
     * The filial key part, tagged with the column fil_codigo and marked foreign key and not-null.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * A String key, unlike the Integer codes of the other records, so values such as "0012" and
     * "12" stay distinct.
     */
    @DataBaseField(value = "uns_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private String codigo;

    @DataBaseField(value = "uns_descricao")
    private String descricao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

}
