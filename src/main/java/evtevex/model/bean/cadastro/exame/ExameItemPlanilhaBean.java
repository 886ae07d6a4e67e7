/*
 * Maps a row of "examematcoletaitemplanilha", an ordered list of text items attached to one exam
 * and collection material within a filial. The key spans filial, exame, matColeta and the Integer
 * ordem, so several items can belong to the same exam and material and are told apart by ordem.
 * Each setter assigns its field and records the field name via addCampoAlterado. toVO copies all
 * five fields.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameItemPlanilhaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("examematcoletaitemplanilha")
public class ExameItemPlanilhaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("exa_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;

    /**
     * ordem is an Integer in the key. Two items for the same filial, exame and matColeta need
     * distinct ordem values, for example 1 and 2, for their keys to differ.
     */
    @DataBaseField("eip_ordem")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer ordem;

    /**
     * item is the only column outside the key and has no not-null marker, so it may be null.
     */
    @DataBaseField("eip_item")
    private String item;


    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        addCampoAlterado("matColeta");
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
        addCampoAlterado("ordem");
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
        addCampoAlterado("item");
    }


    /**
     * Unlike most beans in this package, toVO here copies every field, including the non-key item
     * text.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameItemPlanilhaVO eip = new ExameItemPlanilhaVO();
        eip.setExame(exame);
        eip.setFilial(filial);
        eip.setItem(item);
        eip.setMatColeta(matColeta);
        eip.setOrdem(ordem);

        return eip;
    }

}
