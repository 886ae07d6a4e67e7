/*
 * Maps a row of interfaceexmreqsimples to a value object whose six fields are all annotated as
 * not-null, foreign-key and primary-key columns. Each field holds a referenced value object, so
 * the row is nothing more than the combination of FilialVO, InterfaceVO, ExameVO,
 * MaterialColetaVO, RequisicaoVO and RecipienteVO. It has no data column of its own. The accessors
 * only read and write fields and call no change tracking.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

@DataBaseTable("interfaceexmreqsimples")
public class InterfaceExmReqSimplesVO extends AbstractThreadVO {
    /**
     * Every part of the key is marked not-null, so all six references need a value before the
     * object can stand for a row.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    
    @DataBaseField(value = "req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RequisicaoVO requisicao;
    
    /**
     * The columns are the same as in InterfaceExmReqHistoricoVO except that class's ieh_campo.
     * Here a combination can therefore occupy only one row, while the history class can hold
     * several.
     */
    @DataBaseField(value = "rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
    }

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
    }
}
