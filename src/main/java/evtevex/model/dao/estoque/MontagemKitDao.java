/*
 * Loads kit assemblies by branch and code. getBean reads the MontagemKitBean, attaches its
 * materials from MontagemKitMaterialDao and, for each material, the consumed materials from
 * MontagemKitConsumidoDao. getVO returns only the flat MontagemKitVO, and both single-code
 * overloads always return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.MontagemKitBean;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.MontagemKitVO;

import java.util.ArrayList;
import java.util.Set;

/**
 * Montagens de kit (tabela montagemkit).
 */
public class MontagemKitDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Montagem com seus materiais e, de cada material, os materiais consumidos.
	 */
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		Set lista = loadParametros(MontagemKitBean.class, " where fil_codigo = ? and mnt_codigo = ? ", filial, codigo);
		// Anything other than exactly one row, none included, yields null before any child query
		// runs.
		if (lista == null || lista.size() != 1)
			return null;

		MontagemKitBean bean = (MontagemKitBean) lista.toArray()[0];
		// When the material lookup returns null, the consumed-material loop is skipped and the
		// bean is given a null list.
		ArrayList<MontagemKitMaterialBean> materiais = new MontagemKitMaterialDao().getMateriaisKit(filial, codigo);
		if (materiais != null) {
			MontagemKitConsumidoDao consumidoDao = new MontagemKitConsumidoDao();
			// Runs one query per material, keyed by the material's code converted to a string.
			for (MontagemKitMaterialBean material : materiais)
				material.setMateriaisConsumidos(consumidoDao.getConsumidosMaterialKit(filial, codigo, material.getMaterial().getCodigo().toString()));
		}
		bean.setMateriais(materiais);
		return bean;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		Set lista = loadParametros(MontagemKitVO.class, " where fil_codigo = ? and mnt_codigo = ? ", filial, codigo);
		if (lista == null || lista.size() != 1)
			return null;
		return (AbstractThreadVO) lista.toArray()[0];
	}
}
