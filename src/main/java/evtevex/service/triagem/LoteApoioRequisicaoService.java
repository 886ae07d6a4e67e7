/*
 * Service for LoteApoioRequisicao records that forwards insert, update, delete and filtered loads
 * to a LoteApoioRequisicaoDao, passing only the bean and the filial. The code lookups, the search
 * screen and both no-argument loads return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteApoioRequisicaoBean;
import evtevex.model.dao.triagem.LoteApoioRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteApoioRequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LoteApoioRequisicaoService extends AbstractThreadService{

	public LoteApoioRequisicaoService(){
		dao = new LoteApoioRequisicaoDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// A bean of another type, or null, is skipped without any error, and codigo is never set
		// on the bean before the insert.
		if(bean instanceof LoteApoioRequisicaoBean)
			dao.insert(bean, filial);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// Same silent skip as insert; codigo and filiais play no part.
		if(bean instanceof LoteApoioRequisicaoBean)
			dao.update(bean, filial);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		if(bean instanceof LoteApoioRequisicaoBean)
			dao.delete(bean, filial);
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(LoteApoioRequisicaoBean.class, where);
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		// Beans or VOs come back depending on the class handed to the dao.
		return dao.loadVO(LoteApoioRequisicaoVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,String titulo, boolean mostrarCadastro) {
		return null;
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
