/*
 * Maps a row of interfaceexmreqsimplesdesm to a value object with eight fields, all annotated as
 * not-null, foreign-key and primary-key columns. It repeats the six references of
 * InterfaceExmReqSimplesVO. It then adds a second ExameVO and MaterialColetaVO pair on the
 * exa_kodigo and mco_kodigo columns, so the whole key spans both exam and material pairs. The
 * accessors only read and write fields.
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

@DataBaseTable("interfaceexmreqsimplesdesm")
public class InterfaceExmReqSimplesDesmVO extends AbstractThreadVO {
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
    
    /**
     * The field and accessor names here (exaCodigo, matCodigo) differ from exame and matColeta,
     * which the sibling classes use for the same columns. Code that copies between these classes
     * must map the names by hand.
     */
    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exaCodigo;
    
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matCodigo;
    
    @DataBaseField(value = "req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RequisicaoVO requisicao;
    
    @DataBaseField(value = "rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;
    
    /**
     * This second exam reference is kept apart from exaCodigo only by its column exa_kodigo. Both
     * are key columns, so the same two exams with the same materials can be stored once per
     * requisition, recipient, InterfaceVO and FilialVO.
     */
    @DataBaseField(value = "exa_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exakodigo;
    
    /**
     * This field pairs with exakodigo in the same way matCodigo pairs with exaCodigo. Swapping the
     * two pairs in a caller would store a different key rather than the same row.
     */
    @DataBaseField(value = "mco_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matkodigo;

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

    public ExameVO getExaCodigo() {
        return exaCodigo;
    }

    public void setExaCodigo(ExameVO exaCodigo) {
        this.exaCodigo = exaCodigo;
    }

    public MaterialColetaVO getMatCodigo() {
        return matCodigo;
    }

    public void setMatCodigo(MaterialColetaVO matCodigo) {
        this.matCodigo = matCodigo;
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

    public ExameVO getExakodigo() {
        return exakodigo;
    }

    public void setExakodigo(ExameVO exakodigo) {
        this.exakodigo = exakodigo;
    }

    public MaterialColetaVO getMatkodigo() {
        return matkodigo;
    }

    public void setMatkodigo(MaterialColetaVO matkodigo) {
        this.matkodigo = matkodigo;
    }
}
