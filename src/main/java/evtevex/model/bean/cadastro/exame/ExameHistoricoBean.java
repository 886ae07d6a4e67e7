/*
 * Maps a row of "examehistorico", which joins an exam to a historico entry within a filial. All
 * three fields are foreign keys and together are marked as the primary key, so a row carries no
 * other data. Each setter assigns its field and then records the field name through
 * addCampoAlterado. toVO copies all three fields into an ExameHistoricoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameHistoricoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.HistoricoVO;

@DataBaseTable("examehistorico")
public class ExameHistoricoBean extends AbstractThreadBean {

    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("his_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private HistoricoVO historico;


    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public HistoricoVO getHistorico() {
        return historico;
    }

    public void setHistorico(HistoricoVO historico) {
        this.historico = historico;
        addCampoAlterado("historico");
    }

    /**
     * Because every field belongs to the key, toVO carries the whole state of the bean into the
     * VO.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameHistoricoVO ehs = new ExameHistoricoVO();
        ehs.setExame(exame);
        ehs.setFilial(filial);
        ehs.setHistorico(historico);
        return ehs;
    }

}
