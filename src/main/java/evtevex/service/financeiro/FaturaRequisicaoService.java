/*
 * Service that persists and loads fatura–requisition records through a FaturaRequisicaoDao set in
 * the constructor. Insert, update and delete act only on FaturaRequisicaoBean instances. load and
 * loadVO with a where clause return beans or value objects, and the other generic lookups return
 * null.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.FaturaRequisicaoBean;
import evtevex.model.dao.financeiro.FaturaRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaRequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class FaturaRequisicaoService extends AbstractThreadService {

	public FaturaRequisicaoService() {
		super();
		// Every call below goes through this inherited dao field, so this assignment must happen
		// before any of them.
		dao = new FaturaRequisicaoDao();
	}
	
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Other bean types are skipped without an error, and codigo and filiais are never read.
		if(bean instanceof FaturaRequisicaoBean){
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if(bean instanceof FaturaRequisicaoBean){
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if(bean instanceof FaturaRequisicaoBean){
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

	/**
	 * The where text goes to the dao unchanged; loadVO(where) does the same but asks for
	 * FaturaRequisicaoVO objects.
	 */
	@Override
	public Set load(String where) throws Exception {
		return dao.load(FaturaRequisicaoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(FaturaRequisicaoVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

}
