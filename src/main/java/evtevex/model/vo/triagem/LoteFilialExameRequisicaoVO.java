/*
 * Row of lotefilialexamerequisicao placing one exam of a request, with its collection material, in
 * a filial batch. All five fields are key columns marked not null, so the row holds no data beyond
 * its identity. The batch is given by the raw Integer codigo together with filial rather than by a
 * LoteFilialVO object.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

/**
 * Exame de requisicao em lote de filial; mesmas colunas do LoteFilialExameRequisicaoBean.
 */
@DataBaseTable("lotefilialexamerequisicao")
public class LoteFilialExameRequisicaoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Same lfi_codigo column as LoteFilialVO.codigo; nothing here checks that such a batch exists,
	 * so callers must keep the two in step.
	 */
	@DataBaseField("lfi_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private RequisicaoVO requisicao;

	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ExameVO exame;

	/**
	 * The material is part of the key, so one exam of a request may appear once per material in
	 * the same batch.
	 */
	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialColetaVO material;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		this.addCampoAlterado("requisicao");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	public MaterialColetaVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
		this.addCampoAlterado("material");
	}

}
