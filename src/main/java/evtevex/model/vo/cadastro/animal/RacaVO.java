/*
 * Maps the raca table. Each raca is keyed by filial, especie and its own codigo, and codigo is
 * flagged as the most important of the three key fields. The class holds only fields and plain
 * accessors.
 */
package evtevex.model.vo.cadastro.animal;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "raca")
public class RacaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The especie column is both part of the key and a foreign key, so a raca codigo is paired
     * with one especie in one filial.
     */
    @DataBaseField(value = "epc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private EspecieVO especie;
    /**
     * Unlike filial and especie, codigo carries no DataBaseFieldNotNull marker, though it is part
     * of the primary key.
     */
    @DataBaseField(value = "rac_codigo")
    @DataBasePrimaryKey
    @DataBaseMostImportantKey
    private Integer codigo;
    @DataBaseField(value = "rac_descricao")
    private String descricao;

    public RacaVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public EspecieVO getEspecie() {
        return especie;
    }

    public void setEspecie(EspecieVO especie) {
        this.especie = especie;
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
