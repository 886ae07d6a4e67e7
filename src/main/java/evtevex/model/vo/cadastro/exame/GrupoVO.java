/*
 * Holds one row of the grupo table: a String code, unique within a branch, with a required
 * description. Branch and code form the key; accessors only assign and return.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela grupo (mesmas colunas de GrupoBean).
 */
@DataBaseTable(value = "grupo")
public class GrupoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * The group code is a String, so values such as "10" and "010" count as different codes.
     */
    @DataBaseField(value = "grp_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;

    /**
     * The description is required but outside the key, so it can change without changing which row
     * this is.
     */
    @DataBaseField(value = "grp_descricao")
    @DataBaseFieldNotNull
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
