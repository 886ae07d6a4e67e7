/*
 * Maps one row of table requisicaomedicamento, linking a requisition and its branch to medication
 * records. The three annotated fields together form the key and all are marked not null. The class
 * only stores what callers set and adds no checks of its own.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;

import java.util.List;

@DataBaseTable("requisicaomedicamento")
public class RequisicaoMedicamentoVO extends AbstractThreadVO {

	public RequisicaoMedicamentoVO() {
		super();
	}

	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * This field holds a whole list of MedicoVO-free MedicamentoVO references yet is annotated
	 * with the single column mto_codigo, which is also part of the key.
	 */
	@DataBaseFieldNotNull
	@DataBaseField("mto_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private List<MedicamentoVO> medicamento;

	@DataBaseFieldNotNull
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private RequisicaoVO requisicao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public List<MedicamentoVO> getMedicamento() {
		return medicamento;
	}

	public void setMedicamento(List<MedicamentoVO> medicamento) {
		this.medicamento = medicamento;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

}
