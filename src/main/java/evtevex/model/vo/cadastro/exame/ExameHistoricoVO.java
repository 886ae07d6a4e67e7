/*
 * Links an exam to a history entry within a branch. All three fields are required foreign keys and
 * all belong to the key, so a row is nothing but the triple of exam, branch and history entry and
 * carries no other data. Changing a link therefore means replacing the whole row.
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
 * Mapeamento VO da tabela examehistorico (mesmas colunas de ExameHistoricoBean).
 */
@DataBaseTable(value = "examehistorico")
public class ExameHistoricoVO extends AbstractThreadVO {

    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * Points to a HistoricoVO, whose own key is a branch plus an Integer code.
     */
    @DataBaseField(value = "his_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private HistoricoVO historico;

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public HistoricoVO getHistorico() {
        return historico;
    }

    public void setHistorico(HistoricoVO historico) {
        this.historico = historico;
    }

}
