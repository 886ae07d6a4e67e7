/*
 * Holds one row of the especie table, keyed by filial plus integer codigo. Here descricao also
 * carries a not-null marker, while cientifico does not. The accessors set and return fields
 * directly.
 */
package evtevex.model.vo.cadastro.animal;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela especie (mesmas colunas de EspecieBean).
 */
@DataBaseTable(value = "especie")
public class EspecieVO extends AbstractThreadVO {

    /**
     * The filial key part, tagged with the column fil_codigo and marked primary key, not-null and
     * foreign key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "epc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "epc_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    /**
     * Optional text with no not-null marker, so it may be null.
     */
    @DataBaseField(value = "epc_cientifico")
    private String cientifico;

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

    public String getCientifico() {
        return cientifico;
    }

    public void setCientifico(String cientifico) {
        this.cientifico = cientifico;
    }

}
