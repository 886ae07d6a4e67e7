/*
 * Maps a link row of transfestoquelanctoestoque that ties a TransfEstoqueVO to a
 * LancamentoEstoqueVO within a filial. All three fields are key columns and foreign keys, so the
 * row carries no other data. Setters assign and then pass the property name to addCampoAlterado.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;

/**
 * Since every column is part of the key, a given transfer and lancamento pair can appear only once
 * per filial.
 */
@DataBaseTable("transfestoquelanctoestoque")
public class TransfEstoqueLanctoEstoqueBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("tra_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private TransfEstoqueVO transfEstoque;

    @DataBaseField("lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoEstoque;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public TransfEstoqueVO getTransfEstoque() {
        return transfEstoque;
    }

    public void setTransfEstoque(TransfEstoqueVO transfEstoque) {
        this.transfEstoque = transfEstoque;
        addCampoAlterado("transfEstoque");
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
        addCampoAlterado("lancamentoEstoque");
    }

    /**
     * Deprecated and returns null; no value object is built for this link row.
     */
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

}
