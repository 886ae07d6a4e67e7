/*
 * Service layer for the links between a stock count and the stock movements it produced. The
 * constructor puts a ConferenciaEstoqueLanctoEstoqueDao in the inherited dao field, and every
 * working method casts that field back to this type and delegates to it. insert, update,
 * load(where), getBean and getBeans pass their input straight through.
 * getConferenciaEstoqueLanctoEstoque adds an in-memory filter by material code on top of a key
 * lookup. The overrides marked @Deprecated do nothing or return null without reaching the DAO.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueLanctoEstoqueBean;
import evtevex.model.dao.estoque.ConferenciaEstoqueLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConferenciaEstoqueLanctoEstoqueService extends AbstractThreadService {

	/**
	 * The casts in insert, update, load and the key lookups all depend on this being the DAO
	 * assigned here.
	 */
	public ConferenciaEstoqueLanctoEstoqueService() {
		dao = new ConferenciaEstoqueLanctoEstoqueDao();
	}

	/**
	 * Deletes nothing, so links written through insert are not removed through this service.
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception {

	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/**
	 * Only the bean and the branch code reach the DAO, so id and the autocopy path have no effect
	 * here.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception {
		((ConferenciaEstoqueLanctoEstoqueDao) dao).insert(bean, filial);
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		ConferenciaEstoqueLanctoEstoqueDao dao = (ConferenciaEstoqueLanctoEstoqueDao) this.dao;
		return dao.load(ConferenciaEstoqueLanctoEstoqueBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean modelo) {
		return null;
	}

	/**
	 * As with insert, id and the autocopy path are ignored and only the bean and branch code are
	 * passed on.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception {
		((ConferenciaEstoqueLanctoEstoqueDao) dao).update(bean, filial);
	}

	/**
	 * Looks up by branch and count code only, because the material is not part of the key map, and
	 * then scans the returned list for the first link whose movement's material code matches. It
	 * returns null when the DAO returns null or no entry matches. Each entry must carry a movement
	 * with a material and a code, or the chained getters throw NullPointerException.
	 */
	public ConferenciaEstoqueLanctoEstoqueBean getConferenciaEstoqueLanctoEstoque(String codigoFilial, String codigoConferencia, String codigoMaterial) throws ThreadDaoException {
		Map<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", codigoFilial);
		chaves.put("ces_codigo", codigoConferencia);
		ArrayList<ConferenciaEstoqueLanctoEstoqueBean> lista = ((ConferenciaEstoqueLanctoEstoqueDao) dao).getBeans(chaves);
		if (lista != null) {
			for (int i = 0; i < lista.size(); i++) {
				ConferenciaEstoqueLanctoEstoqueBean aux = lista.get(i);
				// The code is compared as text, ignoring case, so a material code 12 matches "12"
				// but not "012".
				if (aux.getLancamentoEstoque().getMaterial().getCodigo().toString().equalsIgnoreCase(codigoMaterial)) {
					return aux;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the single bean the DAO finds for the given column-to-value map.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return ((ConferenciaEstoqueLanctoEstoqueDao) dao).getBean(chaves);
	}

	/**
	 * Same key map as getBean, but the DAO's whole list is returned, as
	 * getConferenciaEstoqueLanctoEstoque uses it.
	 */
	public ArrayList<ConferenciaEstoqueLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
		return ((ConferenciaEstoqueLanctoEstoqueDao) dao).getBeans(chaves);
	}
}
