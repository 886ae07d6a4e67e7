/*
 * Links one material lot to a non-conformity within a branch. The three references together form
 * the composite key, and each is marked not null and foreign key. Unlike the other beans' setters,
 * these setters only assign the value and do not call addCampoAlterado. toVO copies all three
 * references into a NaoConformidadeLoteVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialLoteVO;

@DataBaseTable(value = "naoconformidadelote")
public class NaoConformidadeLoteBean extends AbstractThreadBean {

    /**
     * All three columns are key parts, so a row stands for one branch, non-conformity and lot. Two
     * links with the same three values would share a key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "nac_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private NaoConformidadeVO naoConformidade;
    @DataBaseField(value = "mll_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialLoteVO materialLote;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public NaoConformidadeVO getNaoConformidade() {
        return naoConformidade;
    }

    public void setNaoConformidade(NaoConformidadeVO naoConformidade) {
        this.naoConformidade = naoConformidade;
    }

    public MaterialLoteVO getMaterialLote() {
        return materialLote;
    }

    public void setMaterialLote(MaterialLoteVO materialLote) {
        this.materialLote = materialLote;
    }

    @Override
    public AbstractThreadBean toVO() {
        // Copies every field, so the VO carries the full key.
        NaoConformidadeLoteVO naoConformidadeLoteVO = new NaoConformidadeLoteVO();
        naoConformidadeLoteVO.setFilial(filial);
        naoConformidadeLoteVO.setMaterialLote(materialLote);
        naoConformidadeLoteVO.setNaoConformidade(naoConformidade);
        return naoConformidadeLoteVO;
    }
}
