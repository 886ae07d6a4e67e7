/*
 * Holds one row of the identificadorlamina table, keyed by branch plus an integer code, with
 * descricao, sigla and sequence as further columns. All five fields are tagged not-null, yet none
 * has a default, so a new instance returns null from each getter until all are set.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela identificadorlamina (mesmas colunas de IdentificadorLaminaBean).
 */
@DataBaseTable(value = "identificadorlamina")
public class IdentificadorLaminaVO extends AbstractThreadVO {

    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;

    @DataBasePrimaryKey
    @DataBaseMostImportantKey
    @DataBaseFieldNotNull
    @DataBaseField(value = "ide_codigo")
    private Integer codigo;

    @DataBaseFieldNotNull
    @DataBaseField(value = "ide_descricao")
    private String descricao;

    @DataBaseFieldNotNull
    @DataBaseField(value = "ide_sigla")
    private String sigla;

    /**
     * Stored as a String, not a number, so values compare as text: String.compareTo puts "10"
     * before "9".
     */
    @DataBaseFieldNotNull
    @DataBaseField(value = "ide_sequence")
    private String sequence;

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

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

}
