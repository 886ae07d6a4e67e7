/*
 * Maps one row of the interfaceexamerequisicaodesm table to a bean whose eight fields are all
 * annotated as not-null foreign keys and parts of the primary key. Two ExameVO fields and two
 * MaterialColetaVO fields sit side by side, bound to the exa_codigo/exa_kodigo and
 * mco_codigo/mco_kodigo columns. Alongside them are filial, interface, requisicao and recipiente
 * references. The class declares no equals or hashCode of its own, and its getters and setters
 * only store and return references.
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

@DataBaseTable("interfaceexamerequisicaodesm")
public class InterfaceExameRequisicaoDesmVO extends AbstractThreadVO{
	
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    
    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;
       
    /**
     * Holds a whole ExameVO rather than a code string. The field name exaCodigo does not change
     * that.
     */
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exaCodigo;
    
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matCodigo;
    
    @DataBaseField("req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RequisicaoVO requisicao;
    
    @DataBaseField("rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;
    
    /**
     * A second exam reference, bound to the exa_kodigo column. It is separate from exaCodigo even
     * though both hold an ExameVO, and nothing here checks whether they differ.
     */
    @DataBaseField("exa_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exakodigo;
    
    /**
     * A second material reference, bound to mco_kodigo. It is set independently of matCodigo.
     */
    @DataBaseField("mco_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matkodigo;

    // getters and setters
    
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

	/**
	 * Accessor names follow the field spellings exakodigo and matkodigo, which differ from the
	 * Codigo pair by letter and case, so callers must pick the pair deliberately.
	 */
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
