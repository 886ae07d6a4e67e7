/*
 * Maps one row of the notafiscallanctoestoque table as a plain holder of three object references,
 * each bound to one column and all three marked as parts of one composite key. Nothing is computed
 * or checked here: each setter stores whatever it receives, null included, so the not-null marks
 * are not enforced by this class.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

/**
 * The row's identity is the triple filial, notaFiscal and lancamentoEstoque taken together, not
 * any single field.
 */
@DataBaseTable(value = "notafiscallanctoestoque")
public class NotaFiscalLanctoEstoqueVO extends AbstractThreadVO
{
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField(value = "nfi_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private NotaFiscalVO notaFiscal;
    /**
     * Because lce_codigo is in the key, one notaFiscal can be linked to several
     * LancamentoEstoqueVO objects, one row per pair under the same FilialVO.
     */
    @DataBaseField(value = "lce_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LancamentoEstoqueVO lancamentoEstoque;

    public void setFilial(FilialVO filial)
    {
        this.filial = filial;
    }

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal)
    {
        this.notaFiscal = notaFiscal;
    }

    public NotaFiscalVO getNotaFiscal()
    {
        return notaFiscal;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque)
    {
        this.lancamentoEstoque = lancamentoEstoque;
    }

    public LancamentoEstoqueVO getLancamentoEstoque()
    {
        return lancamentoEstoque;
    }
}
