/*
 * Holds one row of the notafiscalservico table, tying one NotaFiscalVO to one ServicoVO within a
 * FilialVO. All three fields are object references marked as primary key, foreign key and not
 * null, so the key is the triple itself and the class has no code or amount column of its own. Its
 * getters and setters only read and store the references, and, unlike RequisicaoNotaFiscalVO, none
 * of them calls addCampoAlterado.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;

@DataBaseTable("notafiscalservico")
public class NotaFiscalServicoVO extends AbstractThreadVO{
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    /**
     * The column names fil_codigo and nfi_codigo here are the same as the two key columns declared
     * in NotaFiscalVO.
     */
    @DataBaseField("nfi_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private NotaFiscalVO notaFiscal;
    
    @DataBaseField("svc_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ServicoVO servico;

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the notaFiscal
     */
    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    /**
     * @param notaFiscal the notaFiscal to set
     */
    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    /**
     * @return the servico
     */
    public ServicoVO getServico() {
        return servico;
    }

    /**
     * @param servico the servico to set
     */
    public void setServico(ServicoVO servico) {
        this.servico = servico;
    }
    
    

}
