/*
 * Forwards patient medication records to a PacienteMedicamentoDao, which the constructor assigns
 * to the inherited dao. Insert, update and delete reach the DAO only for a PacienteMedicamentoBean
 * and are otherwise ignored without error. Only the where-based load and loadVO return data; the
 * search, get and parameterless load overrides return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.PacienteMedicamentoBean;
import evtevex.model.dao.cadastro.PacienteMedicamentoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteMedicamentoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PacienteMedicamentoService extends AbstractThreadService {

	public PacienteMedicamentoService() {
		super();
		dao = new PacienteMedicamentoDao();
	}

	public void insert(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao, String tableName) throws Exception {
		// A null bean or a bean of any other type skips the DAO, and the method returns normally.
		if (bean instanceof PacienteMedicamentoBean) {
			dao.insert(bean, codFilialPadrao);
		}
	}

	public void update(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao, String tableName) throws Exception {
		if (bean instanceof PacienteMedicamentoBean) {
			dao.update(bean, codFilialPadrao);
		}
	}

	public void delete(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao, String tableName) throws Exception {
		if (bean instanceof PacienteMedicamentoBean) {
			dao.delete(bean, codFilialPadrao);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set load(String where) throws Exception {
		// Builds PacienteMedicamentoBean objects from rows matching the where text.
		return dao.load(PacienteMedicamentoBean.class, where);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set loadVO(String where) throws Exception {
		// Uses the DAO's loadVO path to build PacienteMedicamentoVO objects.
		return dao.loadVO(PacienteMedicamentoVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object pai, AbstractThreadVO registro, String titulo, boolean mostraCadastro) {
		// Medication has no search dialog here, so the result is always null.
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
