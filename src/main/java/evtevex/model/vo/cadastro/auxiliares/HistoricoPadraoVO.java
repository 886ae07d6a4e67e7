/*
 * Holds one row of the historicopadrao table, keyed by filial plus integer codigo, both marked
 * primary key and not-null. The accessors copy values directly.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Mapeamento VO da tabela historicopadrao (mesmas colunas de HistoricoPadraoBean).
 */
@DataBaseTable(value = "historicopadrao")
public class HistoricoPadraoVO extends AbstractThreadVO {

    /**
     * The filial key part, stored as a FilialVO but tagged with the single column fil_codigo and
     * marked foreign key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Unique only within one filial, since the key is the pair of filial and codigo.
     */
    @DataBaseField(value = "hpa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "hpa_descricao")
    private String descricao;

    /**
     * A wrapper Boolean, so null is possible besides true and false. Callers must check for null
     * before unboxing.
     */
    @DataBaseField(value = "hpa_permitedescrever")
    private Boolean permiteDescrever;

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

    public Boolean getPermiteDescrever() {
        return permiteDescrever;
    }

    public void setPermiteDescrever(Boolean permiteDescrever) {
        this.permiteDescrever = permiteDescrever;
    }

}
