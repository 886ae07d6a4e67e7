/*
 * Maps a row of montagemkitlanctoestoque, which ties one MontagemKitVO to one LancamentoEstoqueVO
 * within a FilialVO. All three fields form the key and are required, and there are no other
 * columns. Each setter stores the value and reports the field name to addCampoAlterado. Without a
 * compareTo, the bean has no natural ordering.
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
import evtevex.model.vo.estoque.MontagemKitVO;

@DataBaseTable(value = "montagemkitlanctoestoque")
public class MontagemKitLanctoEstoqueBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "mnt_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MontagemKitVO montagemKit;

    /**
     * Because this code is part of the three-column key, one montagemKit can be tied to several
     * lancamentoEstoque values in the same filial, each as a separate row.
     */
    @DataBaseField(value = "lce_codigo")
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

    public MontagemKitVO getMontagemKit() {
        return montagemKit;
    }

    public void setMontagemKit(MontagemKitVO montagemKit) {
        this.montagemKit = montagemKit;
        addCampoAlterado("montagemKit");
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
        addCampoAlterado("lancamentoEstoque");
    }

    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

}
