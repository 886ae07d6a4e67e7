/*
 * Maps the tipousuario table with a single integer key and a description. It has no filial field,
 * so its codes are not scoped to a filial.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Mapeamento VO da tabela tipousuario (mesmas colunas de TipoUsuarioBean).
 */
@DataBaseTable(value = "tipousuario")
public class TipoUsuarioVO extends AbstractThreadVO {

    /**
     * The only key, marked primary key and not-null.
     */
    @DataBaseField(value = "tpu_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "tpu_descricao")
    private String descricao;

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
