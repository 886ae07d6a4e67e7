/*
 * Service for ExameRequisicaoSoroteca records that forwards insert, update, delete and filtered
 * loads to an ExameRequisicaoSorotecaDao, passing only the bean and the filial. The single-record
 * lookups, the search screen and both no-argument loads return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.ExameRequisicaoSorotecaBean;
import evtevex.model.dao.triagem.ExameRequisicaoSorotecaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.ExameRequisicaoSorotecaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoSorotecaService extends AbstractThreadService {

	public ExameRequisicaoSorotecaService() {
		dao = new ExameRequisicaoSorotecaDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		// A bean of another type, or null, is skipped without any error, and codigo is never
		// applied to the bean before the insert; update and delete follow the same silent skip.
		if(bean instanceof ExameRequisicaoSorotecaBean)
			dao.insert(bean, filial);
	}
	
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if(bean instanceof ExameRequisicaoSorotecaBean)
			dao.update(bean, filial);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if(bean instanceof ExameRequisicaoSorotecaBean)
			dao.delete(bean, filial);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(ExameRequisicaoSorotecaBean.class, where);
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		// The class passed to the dao decides whether beans or VOs come back from the filtered
		// loads.
		return dao.loadVO(ExameRequisicaoSorotecaVO.class, where);
	}

	@Override
	public AbstractThreadBean get(String where) throws Exception {
		return null;
	}
	
	@Override
	public AbstractThreadBean getVO(String where) throws Exception {
		return null;
	}
	
	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO() throws Exception {
		return null;
	}
}
