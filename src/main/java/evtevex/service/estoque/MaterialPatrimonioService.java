/*
 * Wraps a MaterialPatrimonioDao created in the constructor, and each working method casts the
 * inherited dao field to that type and forwards its arguments. insert first asks patrimonioJaUsado
 * whether the patrimony code is already used for the default branch, and if so throws an Exception
 * naming that code, so a reused code never reaches the DAO insert. delete and update pass only the
 * bean and the default branch, dropping codigo and filiais. get, load() and the VO reads other
 * than getVO return null without touching the DAO.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.dao.estoque.MaterialPatrimonioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class MaterialPatrimonioService extends AbstractThreadService {

	public MaterialPatrimonioService() {
		// Every method below casts dao to MaterialPatrimonioDao, so assigning any other DAO type
		// here would make them throw ClassCastException.
		dao = new MaterialPatrimonioDao();
	}

	public void removerPatrimoniosMaterial(String filial, String material) throws SQLException {
		((MaterialPatrimonioDao) dao).removerPatrimoniosMaterial(filial, material);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((MaterialPatrimonioDao) dao).delete(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		// getVO is the only single-code lookup that reaches the DAO; get(codigo) above returns
		// null.
		return ((MaterialPatrimonioDao) dao).getVO(codigo);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// The lookup uses the same filialPadrao that the DAO insert receives, and it runs before
		// the insert so that a duplicate fails with a readable message instead of writing a row.
		if (patrimonioJaUsado(filialPadrao, ((MaterialPatrimonioBean) bean).getPatrimonio())) {
			throw new Exception("O código do patrimônio: \"" + ((MaterialPatrimonioBean) bean).getPatrimonio() + "\" já foi utilizado.");
		}

		((MaterialPatrimonioDao) dao).insert(bean, filialPadrao);
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Set load(String where) throws Exception {
		MaterialPatrimonioDao dao = (MaterialPatrimonioDao) this.dao;
		return dao.load(MaterialPatrimonioBean.class, where);
	}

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

	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((MaterialPatrimonioDao) dao).update(bean, filialPadrao);
	}

	/**
	 * The decision is made entirely by the DAO from branch, material code and patrimony code.
	 */
	public boolean podeAlterarPatrimonioMaterial(String filial, String codigoMaterial, String patrimonio) throws SQLException {
		return ((MaterialPatrimonioDao) dao).podeAlterarPatrimonioMaterial(filial, codigoMaterial, patrimonio);
	}

	public boolean patrimonioJaUsado(String filial, String patrimonio) throws SQLException {
		return ((MaterialPatrimonioDao) dao).patrimonioJaUsado(filial, patrimonio);
	}

}
