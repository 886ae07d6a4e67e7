/*
 * Stores and reads the materials assembled in a kit through a MontagemKitMaterialDao, keyed by
 * branch, assembly code and material code. insert skips a null bean instead of failing, and
 * load(where) and the three-key get reach the DAO. delete and update have empty bodies, and the
 * single-code get returns null. MontagemKitService.insert calls insert once for each assembled
 * material after setting its assembly.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.dao.estoque.MontagemKitMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class MontagemKitMaterialService extends AbstractThreadService {

	public MontagemKitMaterialService() {
		dao = new MontagemKitMaterialDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// Not marked deprecated but still returns null; use the three-key overload to reach the
		// DAO.
		return null;
	}

	public AbstractThreadBean get(String filial, String codigoMontagem, String codigoMaterial) throws Exception {
		// Fetches one assembled material of one assembly in the given branch.
		return ((MontagemKitMaterialDao) dao).getBean(filial, codigoMontagem, codigoMaterial);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A null bean is ignored: nothing is written and the caller gets no error.
		if(bean != null){
			((MontagemKitMaterialDao) dao).insert(bean, filialPadrao);
		}
	}

	@SuppressWarnings("rawtypes")
	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Set load(String where) throws Exception {
		MontagemKitMaterialDao dao = (MontagemKitMaterialDao) this.dao;
		return dao.load(MontagemKitMaterialBean.class, where);
	}

	@SuppressWarnings("rawtypes")
	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}
	
	public ArrayList<MontagemKitMaterialBean> getMateriaisKit(String filial, String codigoMontagem) throws ThreadDaoException {
		return getMateriaisKit(filial, codigoMontagem);
	}

}
