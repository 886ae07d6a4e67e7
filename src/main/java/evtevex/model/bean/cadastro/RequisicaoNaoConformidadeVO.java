/*
 * Value-object counterpart of RequisicaoNaoConformidadeBean, with the same table, the same three
 * key fields and the same annotations, so the link between a branch, a non-conformity and a
 * requisition has one shape on both sides. It extends AbstractThreadVO instead of the bean base
 * and declares no conversion method of its own.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable("requisicaonaoconformidade")
public class RequisicaoNaoConformidadeVO extends AbstractThreadVO {

	/**
	 * The key is composite: a row is identified only when filial, naoConformidade and requisicao
	 * are all set, and each is marked not-null.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("nac_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private NaoConformidadeVO naoConformidade;

	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private RequisicaoVO requisicao;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	/**
	 * @return the naoConformidade
	 */
	public NaoConformidadeVO getNaoConformidade() {
		return naoConformidade;
	}

	/**
	 * @param naoConformidade
	 *            the naoConformidade to set
	 */
	public void setNaoConformidade(NaoConformidadeVO naoConformidade) {
		this.naoConformidade = naoConformidade;
	}

	/**
	 * @return the requisicao
	 */
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	/**
	 * @param requisicao
	 *            the requisicao to set
	 */
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}
}
