/*
 * Persists and reads the materials consumed by a kit assembly through a MontagemKitConsumidoDao
 * created in the constructor. Rows are addressed by branch, assembly code, assembled material code
 * and consumed material code, so the single-code get returns null and lookups go through the
 * four-key get or the three-key list. insert and load(where) are the inherited operations that
 * reach the DAO; delete and update do nothing. MontagemKitService.insert calls insert once per
 * consumed item after setting its assembly.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MontagemKitConsumidoBean;
import evtevex.model.dao.estoque.MontagemKitConsumidoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class MontagemKitConsumidoService extends AbstractThreadService {

	public MontagemKitConsumidoService() {
		dao = new MontagemKitConsumidoDao();
	}

	/**
	 * Empty body, so a call succeeds silently without removing anything.
	 */
	@Deprecated
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	public AbstractThreadBean get(String filial, String codigoMontagem, String codigoMaterial, String codigoMaterialConsumido) throws Exception {
		// Returns whatever the DAO's getBean finds for the four keys; the inherited get(codigo)
		// cannot address these rows.
		return ((MontagemKitConsumidoDao) dao).getBean(filial, codigoMontagem, codigoMaterial, codigoMaterialConsumido);
	}

	public ArrayList<MontagemKitConsumidoBean> getConsumidosMaterialKit(String filial, String codigoMontagem, String codigoMaterial)
			throws Exception {
		// Lists every consumed entry recorded under one assembled material of one assembly in one
		// branch.
		return ((MontagemKitConsumidoDao) dao).getConsumidosMaterialKit(filial, codigoMontagem, codigoMaterial);
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((MontagemKitConsumidoDao) dao).insert(bean, filialPadrao);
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
		MontagemKitConsumidoDao dao = (MontagemKitConsumidoDao) this.dao;
		return dao.load(MontagemKitConsumidoBean.class, where);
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

	@Deprecated
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

}
