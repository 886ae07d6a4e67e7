/*
 * Maps one row of interfaceexmreqcomplexo with the same six-reference composite key as
 * InterfaceExameRequisicaoVO: filial, interface, exame, material, requisicao and recipiente. Each
 * reference is not-null and a foreign key, and the row has no further columns. The getters and
 * setters only hold the references, and the class declares no equals or hashCode of its own.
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

/**
 * The key columns fil_codigo through rec_codigo match those of interfaceexamerequisicao, so a row
 * here can be filled from the same six objects.
 */
@DataBaseTable("interfaceexmreqcomplexo")
public class InterfaceExmReqComplexoVO extends AbstractThreadVO {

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
	 * Holds the full ExameVO, whose own equals compares codigo and filial only.
	 */
	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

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
