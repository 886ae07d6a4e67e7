/*
 * Holds one row of the especialidades table. A branch and an integer code together form the key,
 * and a description column is tagged not-null. Fields have no defaults, so all three getters
 * return null until set.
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
 * Mapeamento VO da tabela especialidades (mesmas colunas de EspecialidadeBean).
 */
@DataBaseTable(value = "especialidades")
public class EspecialidadeVO extends AbstractThreadVO {

    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * Integer wrapper, so a new instance's code is null, not 0, and unboxing it before setCodigo
     * throws NullPointerException.
     */
    @DataBaseField(value="esp_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value="esp_descricao")
    @DataBaseFieldNotNull
    private Integer descricao;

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

    public Integer getDescricao() {
        return descricao;
    }

    public void setDescricao(Integer descricao) {
        this.descricao = descricao;
    }

}
