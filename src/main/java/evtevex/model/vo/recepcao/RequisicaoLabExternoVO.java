/*
 * Holds a branch, an external lab and a request as the three primary-key references of a
 * requisicaolabexterno record, plus an optional numeric code; it offers getters and setters only,
 * with no checks.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

@DataBaseTable("requisicaolabexterno")
public class RequisicaoLabExternoVO extends AbstractThreadVO {

	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	private FilialVO filial;

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("lae_codigo")
	private LabExternoVO labExterno;

	/**
	 * A boxed Double with no key or not-null mark, so it may stay null.
	 */
	@DataBaseField("rle_codigo")
	private Double codigo;

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("req_codigo")
	private RequisicaoVO requisicao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
	}

	public Double getCodigo() {
		return codigo;
	}

	public void setCodigo(Double codigo) {
		this.codigo = codigo;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}
}
