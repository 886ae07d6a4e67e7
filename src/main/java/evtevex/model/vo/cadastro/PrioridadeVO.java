/*
 * Holds one row of the prioridade table as a plain bean, with each field tagged by its column name
 * through @DataBaseField. The FilialVO reference and the integer codigo are both marked
 * @DataBasePrimaryKey, so a priority is keyed within a filial. Every accessor reads or writes its
 * field directly, with no checks or conversion.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela prioridade (mesmas colunas de PrioridadeBean).
 */
@DataBaseTable(value = "prioridade")
public class PrioridadeVO extends AbstractThreadVO {

    /**
     * Stored as a whole FilialVO but tagged with the single column fil_codigo. It is the only
     * field here marked both not-null and foreign key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "pri_codigo")
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "pri_descricao")
    private String descricao;

    @DataBaseField(value = "pri_impressora")
    private String impressora;

    /**
     * A Boolean wrapper, so null is a third state next to true and false. Unboxing it without a
     * null check throws NullPointerException.
     */
    @DataBaseField(value = "pri_separar")
    private Boolean separar;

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

    public String getImpressora() {
        return impressora;
    }

    public void setImpressora(String impressora) {
        this.impressora = impressora;
    }

    public Boolean getSeparar() {
        return separar;
    }

    public void setSeparar(Boolean separar) {
        this.separar = separar;
    }

}
