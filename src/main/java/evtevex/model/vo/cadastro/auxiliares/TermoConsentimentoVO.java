/*
 * Holds one row of the termoconsentimento table, keyed by filial plus integer codigo, both marked
 * primary key and not-null. The remaining fields are a description and an inactive flag, and the
 * accessors copy them directly.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Mapeamento VO da tabela termoconsentimento (mesmas colunas de TermoConsentimentoBean).
 */
@DataBaseTable(value = "termoconsentimento")
public class TermoConsentimentoVO extends AbstractThreadVO {

    /**
     * A full FilialVO mapped to the single column fil_codigo and marked foreign key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second key part. It is unique only within its filial.
     */
    @DataBaseField(value = "mtc_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "mtc_descricao")
    private String descricao;

    /**
     * A Boolean wrapper, so a record may hold null here as well as true or false.
     */
    @DataBaseField(value = "mtc_inativo")
    private Boolean inativo;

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

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

}
