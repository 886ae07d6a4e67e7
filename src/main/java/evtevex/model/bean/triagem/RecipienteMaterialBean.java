/*
 * Ties a recipiente to a collection material within a filial and stores a fractional quantity.
 * Setters assign their field and then record its Java name through addCampoAlterado. toVO builds a
 * RecipienteMaterialVO from every field the bean holds.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.triagem.RecipienteMaterialVO;
import evtevex.model.vo.triagem.RecipienteVO;

@DataBaseTable(value = "recipmaterial")
public class RecipienteMaterialBean extends AbstractThreadBean {

    /**
     * recipiente, filial and matColeta are the three fields marked DataBasePrimaryKey,
     * DataBaseFieldNotNull and DataBaseForeignKey. Unlike the coleta and triagem beans, there is
     * no exame in this key.
     */
    @DataBaseField(value = "rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    /**
     * quantidade is a Double, so fractional amounts are allowed. It is the only field without key
     * or not-null marks.
     */
    @DataBaseField(value = "rma_qtde")
    private Double quantidade;

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
        this.addCampoAlterado("recipiente");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        this.addCampoAlterado("matColeta");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        this.addCampoAlterado("quantidade");
    }

    @Override
    public AbstractThreadBean toVO() {
        // All four fields, quantidade included, are copied into the VO. The same references are
        // shared rather than cloned.
        RecipienteMaterialVO rem = new RecipienteMaterialVO();
        rem.setFilial(filial);
        rem.setMatColeta(matColeta);
        rem.setQuantidade(quantidade);
        rem.setRecipiente(recipiente);
        return rem;
    }
}
