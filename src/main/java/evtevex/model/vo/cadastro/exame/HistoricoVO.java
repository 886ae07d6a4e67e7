/*
 * Holds one row of the historicos table, identified by branch and an Integer code, with an
 * optional description and mnemonic. ExameHistoricoVO refers to rows of this class to attach them
 * to exams. Accessors only assign and return.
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
 * Mapeamento VO da tabela historicos (mesmas colunas de HistoricoBean).
 */
@DataBaseTable(value = "historicos")
public class HistoricoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * Unlike GrupoVO's String code, this code is an Integer, so a key lookup needs a numeric
     * value; it stays null until a caller assigns one.
     */
    @DataBaseField(value = "his_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "his_descricao")
    private String descricao;

    /**
     * The mnemonic is optional and outside the key, so nothing here makes it unique.
     */
    @DataBaseField(value = "his_mnemonico")
    private String mnemonico;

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

    public String getMnemonico() {
        return mnemonico;
    }

    public void setMnemonico(String mnemonico) {
        this.mnemonico = mnemonico;
    }

}
