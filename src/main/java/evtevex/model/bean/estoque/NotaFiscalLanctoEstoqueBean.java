/*
 * Maps a row of notafiscallanctoestoque, which ties a NotaFiscalVO to a LancamentoEstoqueVO within
 * a FilialVO. The three fields form the key and are all required. Setters store the value and
 * report the field name to addCampoAlterado. toVO builds a NotaFiscalLanctoEstoqueVO from the
 * three current fields.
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
import evtevex.model.vo.estoque.NotaFiscalLanctoEstoqueVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

@DataBaseTable(value = "notafiscallanctoestoque")
public class NotaFiscalLanctoEstoqueBean extends AbstractThreadBean {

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
     * With all three columns in the key, one nota fiscal can link to many lancamentoEstoque values
     * in a filial, one row each.
     */
    @DataBaseField(value = "lce_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey    
    private LancamentoEstoqueVO lancamentoEstoque;    
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
        addCampoAlterado("notaFiscal");
    }

    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }
    
    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
        addCampoAlterado("lancamentoEstoque");
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }    

    @Override
    public AbstractThreadBean toVO() {

        // Hands the VO the same three object references the bean holds, including nulls for any
        // field never set.
        NotaFiscalLanctoEstoqueVO vo = new NotaFiscalLanctoEstoqueVO();

        vo.setFilial(filial);
        vo.setNotaFiscal(notaFiscal);
        vo.setLancamentoEstoque(lancamentoEstoque);
        
        return vo;
    }

}
