/*
 * Holds one row of table notafiscalcomposicao, keyed by a filial and a notaFiscal. It also carries
 * a list of further NotaFiscalVO objects that is not one of the row's columns. Both key fields are
 * marked primary key, not-null and foreign key.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.ArrayList;

@DataBaseTable("notafiscalcomposicao")
public class NotaFiscalComposicaoVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("nfi_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private NotaFiscalVO notaFiscal;
    /**
     * Marked transient and given no initializer, so the list is null until
     * setNotasFiscaisComposicao is called. The setter stores the caller's own list, so later
     * changes to that list show through the getter.
     */
    @FieldTransient
    private ArrayList<NotaFiscalVO> notasFiscaisComposicao;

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
     * @return the notasFiscaisComposicao
     */
    public ArrayList<NotaFiscalVO> getNotasFiscaisComposicao() {
        return notasFiscaisComposicao;
    }

    /**
     * @param notasFiscaisComposicao the notasFiscaisComposicao to set
     */
    public void setNotasFiscaisComposicao(ArrayList<NotaFiscalVO> notasFiscaisComposicao) {
        this.notasFiscaisComposicao = notasFiscaisComposicao;
    }
}
