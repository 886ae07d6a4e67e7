/*
 * Holds one row of the cid10 table as a mutable bean, with a String key, a description and no
 * other state or logic.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Mapeamento VO da tabela cid10 (mesmas colunas de Cid10Bean).
 */
@DataBaseTable(value = "cid10")
public class Cid10VO extends AbstractThreadVO {

    /**
     * This is the only field with the primary key marker, so codigo alone forms the key and no
     * filial is part of it.
     */
    @DataBaseField(value = "c10_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    @DataBaseField(value = "c10_descricao")
    private String descricao;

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
