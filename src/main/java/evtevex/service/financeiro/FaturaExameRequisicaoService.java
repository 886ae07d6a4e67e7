/*
 * Service for exam-level fatura–requisition records that delegates to a FaturaExameRequisicaoDao
 * set in the constructor. Insert, update and delete reach the dao only for
 * FaturaExameRequisicaoBean instances. The filtered load and loadVO return beans or
 * FaturaExameRequisicaoVO objects, while the unfiltered and single-code lookups and pesquisaVO
 * return null.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.FaturaExameRequisicaoBean;
import evtevex.model.dao.financeiro.FaturaExameRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaExameRequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class FaturaExameRequisicaoService extends AbstractThreadService {

	public FaturaExameRequisicaoService() {
		super();
		// Every method below uses this inherited field, and this constructor is the only place in
		// the class that sets it.
		dao = new FaturaExameRequisicaoDao();
	}
	
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A bean of any other type is ignored without an error, and codigo and filiais are never
		// read; update and delete follow the same rule.
		if(bean instanceof FaturaExameRequisicaoBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if(bean instanceof FaturaExameRequisicaoBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if(bean instanceof FaturaExameRequisicaoBean) {
			dao.delete(bean, filialPadrao);
		}
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(FaturaExameRequisicaoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(FaturaExameRequisicaoVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

}
