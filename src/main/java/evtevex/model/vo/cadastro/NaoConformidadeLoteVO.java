/*
 * Link record for table naoconformidadelote that pairs a NaoConformidadeVO with a MaterialLoteVO
 * within one filial. All three fields are primary key, foreign key and not null, so the whole
 * triple identifies a row. One non-conformity can therefore be linked to several lots by varying
 * only the lot.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialLoteVO;

@DataBaseTable("naoconformidadelote")
public class NaoConformidadeLoteVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * References the parent by nac_codigo, the same column name NaoConformidadeVO uses for its own
     * code.
     */
    @DataBaseField("nac_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private NaoConformidadeVO naoConformidade;

    @DataBaseField("mll_codigo")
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

}
