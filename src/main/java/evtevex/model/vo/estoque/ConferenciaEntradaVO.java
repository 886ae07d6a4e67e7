/*
 * Maps the header of an entry conference to the "conferenciaentrada" table. It is keyed by branch
 * and conference code and may point to an invoice. It also holds the list of checked materials,
 * which is not mapped to a column.
 */
package evtevex.model.vo.estoque;

import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

import java.util.ArrayList;

@DataBaseTable("conferenciaentrada")
public class ConferenciaEntradaVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Marked as the most important key, alongside the branch that completes the composite key.
     */
    @DataBaseField("cen_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;

    /**
     * Optional invoice reference: a foreign key without a not-null mark.
     */
    @DataBaseField("nfi_codigo")
    @DataBaseForeignKey
    private NotaFiscalVO notaFiscal;

    /**
     * Marked FieldTransient and given no column name. The list is null until setMateriais is
     * called, and the getter returns the stored list itself.
     */
    @FieldTransient
    private ArrayList<ConferenciaEntradaMaterialBean> materiais;

    public ConferenciaEntradaVO() {
    }

    public ArrayList<ConferenciaEntradaMaterialBean> getMateriais() {
        return materiais;
    }

    public void setMateriais(ArrayList<ConferenciaEntradaMaterialBean> materiais) {
        this.materiais = materiais;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
    }
}
