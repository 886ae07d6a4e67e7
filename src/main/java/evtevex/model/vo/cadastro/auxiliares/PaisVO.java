/*
 * Holds one row of the pais table as a plain bean. The key is the pair codigo plus filial, both
 * marked primary key and not-null, so a country code is scoped to a filial. The accessors apply no
 * checks.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Mapeamento VO da tabela pais (mesmas colunas de PaisBean).
 */
@DataBaseTable(value = "pais")
public class PaisVO extends AbstractThreadVO {

    /**
     * Declared before filial, unlike most of these mappings, but it forms the same two-part key
     * with it.
     */
    @DataBaseField(value = "pai_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "pai_nome")
    private String nome;

    /**
     * The filial key part, tagged with the column fil_codigo and also marked foreign key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

}
