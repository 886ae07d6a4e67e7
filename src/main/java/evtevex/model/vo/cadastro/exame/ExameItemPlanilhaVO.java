/*
 * Holds ordered text items for an exam and collection material within a branch, as rows of
 * examematcoletaitemplanilha. Branch, exam, material and ordem together form the key, so each
 * position holds at most one item per exam and material. Accessors assign and return without
 * checks.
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
 * Mapeamento VO da tabela examematcoletaitemplanilha (mesmas colunas de ExameItemPlanilhaBean).
 */
@DataBaseTable(value = "examematcoletaitemplanilha")
public class ExameItemPlanilhaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "exa_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField(value = "mco_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;

    /**
     * Because ordem is in the key, two items at the same position for the same branch, exam and
     * material would collide; this class neither renumbers nor checks for gaps.
     */
    @DataBaseField(value = "eip_ordem")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer ordem;

    /**
     * The item text is optional and is the only non-key column.
     */
    @DataBaseField(value = "eip_item")
    private String item;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

}
