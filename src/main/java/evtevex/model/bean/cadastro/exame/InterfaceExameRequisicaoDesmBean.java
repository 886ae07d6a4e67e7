/*
 * Maps one row of the interfaceexamerequisicaodesm table to a mutable bean, with the DataBase
 * annotations naming each field's column. Eight object references are each annotated not null,
 * foreign key and primary key, so a row is identified by all eight together. situacao is the one
 * plain column. Every setter stores its value and then reports the Java field name to
 * addCampoAlterado from AbstractThreadBean, and toVO copies the key references into a new
 * InterfaceExameRequisicaoDesmVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoDesmVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

/** Implementação Bean para InterfaceExameRequisicaoDesm
 */
@DataBaseTable("interfaceexamerequisicaodesm")
public class InterfaceExameRequisicaoDesmBean extends AbstractThreadBean {
	
	/**
	 * Leaves every field null, so the setters must fill the key before the bean is useful, because
	 * each key column is annotated not null.
	 */
	public InterfaceExameRequisicaoDesmBean () {
	}
	
	@DataBaseField(value="fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string given to addCampoAlterado is the Java field name, not the column fil_codigo;
		// every setter here follows that rule, so renaming a field means changing its literal too.
		addCampoAlterado("filial");
	}
	
	@DataBaseField(value="int_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private InterfaceVO interfaceamento;
	
	public InterfaceVO getInterfaceamento() {
		return interfaceamento;
	}
	public void setInterfaceamento(InterfaceVO interfaceamento) {
		this.interfaceamento = interfaceamento;
		addCampoAlterado("interfaceamento");
	}
	
	@DataBaseField(value="exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exaCodigo;
	
	public ExameVO getExaCodigo() {
		return exaCodigo;
	}
	public void setExaCodigo(ExameVO exaCodigo) {
		this.exaCodigo = exaCodigo;
		addCampoAlterado("exaCodigo");
	}
	
	@DataBaseField(value="mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matCodigo;
	
	public MaterialColetaVO getMatCodigo() {
		return matCodigo;
	}
	public void setMatCodigo(MaterialColetaVO matCodigo) {
		this.matCodigo = matCodigo;
		addCampoAlterado("matCodigo");
	}
	
	@DataBaseField(value="req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;
	
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}
	
	@DataBaseField(value="rec_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RecipienteVO recipiente;
	
	public RecipienteVO getRecipiente() {
		return recipiente;
	}
	public void setRecipiente(RecipienteVO recipiente) {
		this.recipiente = recipiente;
		addCampoAlterado("recipiente");
	}
	
	/**
	 * exa_kodigo is a second ExameVO column, separate from exa_codigo above, and it is also
	 * annotated as key, so two exam references take part in identifying a row.
	 */
	@DataBaseField(value="exa_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exakodigo;
	
	public ExameVO getExakodigo() {
		return exakodigo;
	}
	public void setExakodigo(ExameVO exakodigo) {
		this.exakodigo = exakodigo;
		addCampoAlterado("exakodigo");
	}
	
	/**
	 * mco_kodigo follows the same pattern: it is a second MaterialColetaVO key column next to
	 * mco_codigo.
	 */
	@DataBaseField(value="mco_kodigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matkodigo;
	
	public MaterialColetaVO getMatkodigo() {
		return matkodigo;
	}
	public void setMatkodigo(MaterialColetaVO matkodigo) {
		this.matkodigo = matkodigo;
		addCampoAlterado("matkodigo");
	}
	
	/**
	 * This is the only field outside the key and without the not-null mark; as an Integer it may
	 * stay null.
	 */
	@DataBaseField(value="erd_situacao")
	private Integer situacao;
	
	public Integer getSituacao() {
		return situacao;
	}
	public void setSituacao(Integer situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}
	
	@Override
	public AbstractThreadBean toVO() {
		// Builds a fresh VO and sets the eight key references on it one by one; situacao is not
		// among them, and the result is returned typed as AbstractThreadBean.
		InterfaceExameRequisicaoDesmVO erd = new InterfaceExameRequisicaoDesmVO();
		erd.setExaCodigo(this.exaCodigo);
		erd.setExakodigo(this.exakodigo);
		erd.setFilial(this.filial);
		erd.setInterfaceamento(this.interfaceamento);
		erd.setMatCodigo(this.matCodigo);
		erd.setMatkodigo(this.matkodigo);
		erd.setRecipiente(this.recipiente);
		erd.setRequisicao(this.requisicao);
		
		return erd;
	}

}
