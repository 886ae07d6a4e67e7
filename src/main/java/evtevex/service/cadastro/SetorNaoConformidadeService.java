/*
 * Forwards persistence for sector non-conformity records to SetorNaoConformidadeDao, held in the
 * inherited dao field. Insert accepts only the bean and first stores codigo into it. Update and
 * both delete overloads accept either the bean or the VO. Any other type returns without error.
 * Lookups come in two styles: string keys go to the generic getBean and getVO, and parameter maps
 * go to the concrete DAO's getBean, getVO, getVOs and getBeans.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.dao.cadastro.SetorNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SetorNaoConformidadeService extends AbstractThreadService {
	
	public SetorNaoConformidadeService() {
		this.dao = new SetorNaoConformidadeDao();
	}

	@Override
	public void insert(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		
		if (obj instanceof SetorNaoConformidadeBean) {
			SetorNaoConformidadeBean bean = (SetorNaoConformidadeBean) obj;
			// Casting codigo to Integer throws ClassCastException for any other type; null is
			// stored as the code.
			bean.setCodigo((Integer) codigo);
			dao.insert(obj, filialPadrao);
		}
		
	}

	@Override
	public void update(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		// Update accepts the VO as well as the bean, unlike insert, which requires the bean.
		if (obj instanceof SetorNaoConformidadeBean || obj instanceof SetorNaoConformidadeVO) {
			dao.update(obj, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if (obj instanceof SetorNaoConformidadeBean || obj instanceof SetorNaoConformidadeVO) {
			dao.delete(obj, filialPadrao);
		}

	}
	
	/**
	 * Overload for callers without a code or branch list; it applies the same type rule as the
	 * four-argument delete.
	 */
	public void delete(AbstractThreadBean obj,
			 String filialPadrao) throws Exception {
		if (obj instanceof SetorNaoConformidadeBean || obj instanceof SetorNaoConformidadeVO) {
			dao.delete(obj, filialPadrao);
		}

	}
	
	/**
	 * Instancia o bean de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getBean(Map<String, Object> parametros) throws ThreadDaoException{

		return ((SetorNaoConformidadeDao) this.dao).getBean(parametros);
	}
	
	/**
	 * Instancia o VO de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public AbstractThreadVO getVO(Map<String, Object> parametros) throws ThreadDaoException {
		return ((SetorNaoConformidadeDao) this.dao).getVO(parametros);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		
		// The key string goes straight to the generic DAO lookup, which returns a bean.
		return dao.getBean(codigo);
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return dao.getVO(codigo);
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// Goes through loadVO with the VO class, so this filtered bean load returns a Set of
		// SetorNaoConformidadeVO objects.
		return dao.loadVO(SetorNaoConformidadeVO.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo,
			String tituloTela, boolean idInicial) {
		return null;
	}
	
	/**
	 * Carrega os VOs de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public Collection<? extends SetorNaoConformidadeVO> getVOs(
			Map<String, Object> parametros) throws ThreadDaoException {
		// The wildcard return type lets the DAO return a collection of any VO subtype; callers can
		// read from it but cannot add to it.
		return ((SetorNaoConformidadeDao) this.dao).getVOs(parametros);
	}
	
	/**
	 * Carrega os beans de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws Exception
	 */
	public Collection<? extends SetorNaoConformidadeBean> getBeans(Map<String, Object> parametros) throws Exception {
		// Declares the broader Exception, unlike the other map lookups, so callers must catch more
		// than ThreadDaoException.
		return ((SetorNaoConformidadeDao) this.dao).getBeans(parametros);
	}


}
