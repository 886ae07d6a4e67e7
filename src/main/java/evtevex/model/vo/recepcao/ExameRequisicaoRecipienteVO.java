/*
 * Links one exam and collection material of a requisition to a container in the
 * examerequisicaorecipiente table, plus two text fields. The key spans all five references
 * (branch, exam, material, requisition, container). The same exam can sit in several containers,
 * and a container can hold several exams. The accessors only read and write the fields.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.triagem.RecipienteVO;

@DataBaseTable("examerequisicaorecipiente")
public class ExameRequisicaoRecipienteVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;

	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;

	/**
	 * The container's place in the key lets one exam and material pair appear once per container,
	 * never twice in the same one.
	 */
	@DataBaseField("rec_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private RecipienteVO recipiente;

	/**
	 * Neither text field is in the key or marked not null, so both may be null after loading or
	 * before saving.
	 */
	@DataBaseField("ere_tipo")
	private String tipoEtiqueta;

	@DataBaseField("ere_tipo")
	private String codigoApoiado;
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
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

	public String getTipoEtiqueta() {
		return tipoEtiqueta;
	}

	public void setTipoEtiqueta(String tipoEtiqueta) {
		this.tipoEtiqueta = tipoEtiqueta;
	}

	public String getCodigoApoiado() {
		return codigoApoiado;
	}

	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
	}
	
}
