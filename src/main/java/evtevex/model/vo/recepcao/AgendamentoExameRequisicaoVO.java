/*
 * Links one scheduling record to an exam, a collection material and optionally a requisition,
 * mapped to agendamentoexamerequisicao. Its two key columns, fil_codigo and agd_codigo, are the
 * same pair that AgendamentoVO uses as its key.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("agendamentoexamerequisicao")
public class AgendamentoExameRequisicaoVO extends AbstractThreadVO{
	
	/**
	 * Typed as the FilialVO object even though the column holds the branch code; the class keeps
	 * the referenced VO rather than the raw number.
	 */
	@DataBaseField(value="fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value="agd_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField(value="req_codigo")
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private Integer requisicao;
	
	/**
	 * exame and material are kept as a raw String and Integer with no key or foreign-key marker.
	 * ContrasSenhaRequisicaoExameVO, by contrast, holds these columns as ExameVO and
	 * MaterialColetaVO.
	 */
	@DataBaseField(value="exa_codigo")
	private String exame;
	
	@DataBaseField(value="mco_codigo ")
	private Integer material;

	///////// GETTERS ///////

	public FilialVO getFilial() {
		return filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public Integer getRequisicao() {
		return requisicao;
	}

	public String getExame() {
		return exame;
	}

	public Integer getMaterial() {
		return material;
	}
	
	////////// SETTERS ////////

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
	}

	public void setExame(String exame) {
		this.exame = exame;
	}

	public void setMaterial(Integer material) {
		this.material = material;
	}

}
