/*
 * Links a ConferenciaEstoqueVO to a LancamentoEstoqueVO within a filial. All three fields are
 * marked DataBasePrimaryKey, DataBaseFieldNotNull and DataBaseForeignKey, so the record consists
 * only of its key. Each setter assigns the value and then passes the Java field name to
 * addCampoAlterado. toVO returns null.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;

@DataBaseTable("conferenciaestoquelanctoestoque")
public class ConferenciaEstoqueLanctoEstoqueBean extends AbstractThreadBean {
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The column ces_codigo is the same name annotated on ConferenciaEstoqueBean.codigo, which
     * pairs this link with that header's key.
     */
    @DataBaseField("ces_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEstoqueVO conferenciaEstoque;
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
	this.addCampoAlterado("filial");
    }

    public ConferenciaEstoqueVO getConferenciaEstoque() {
        return conferenciaEstoque;
    }

    public void setConferenciaEstoque(ConferenciaEstoqueVO conferenciaEstoque) {
        this.conferenciaEstoque = conferenciaEstoque;
	this.addCampoAlterado("conferenciaEstoque");
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
	this.addCampoAlterado("lancamentoEstoque");
    }

    @Override
    public AbstractThreadBean toVO() {
	return null;
    }
}
