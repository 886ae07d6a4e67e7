/*
 * Maps a row of table requisicaonaoconformidade, which links a requisition to a non-conformity
 * within a branch, and turns it into the RequisicaoNaoConformidadeVO declared in the same package.
 * All three fields are not-null foreign keys that together form the primary key, so the row holds
 * nothing beyond the link itself. Setters only assign and getters only return.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable("requisicaonaoconformidade")
public class RequisicaoNaoConformidadeBean extends AbstractThreadBean {

	/**
	 * Each key field holds a whole VO object, mapped to its own code column: fil_codigo,
	 * nac_codigo and req_codigo.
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

	@Override
	public AbstractThreadBean toVO() {
		// The unqualified name resolves to RequisicaoNaoConformidadeVO in this package, since no
		// import names another. The three key objects are handed to it as they are.
		RequisicaoNaoConformidadeVO requisicaoNaoConformidadeVO = new RequisicaoNaoConformidadeVO();
		requisicaoNaoConformidadeVO.setFilial(this.filial);
		requisicaoNaoConformidadeVO.setNaoConformidade(this.naoConformidade);
		requisicaoNaoConformidadeVO.setRequisicao(this.requisicao);
		return requisicaoNaoConformidadeVO;
	}
}
