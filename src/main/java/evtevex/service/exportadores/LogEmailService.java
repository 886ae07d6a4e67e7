/*
 * Stores and looks up e-mail log records through a LogEmailDao, created in the constructor and
 * kept in the inherited dao field. Write methods first check that the bean is a LogEmailBean, then
 * pass it to the DAO with the single branch code. Lookups build a map from column name to value
 * and hand it to the DAO. insert needs the new record's code from the caller and sets it on the
 * bean before the DAO sees it.
 */
package evtevex.service.exportadores;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.exportadores.LogEmailBean;
import evtevex.model.dao.exportadores.LogEmailDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogEmailService extends AbstractThreadService {

	/**
	 * Every method casts the inherited dao to LogEmailDao, so assigning any other DAO here would
	 * make those casts throw ClassCastException.
	 */
	public LogEmailService() {
		dao = new LogEmailDao();
	}

	/**
	 * The code goes through toString and Long.parseLong, so an Integer 15 becomes 15L. A null code
	 * throws NullPointerException and non-numeric text throws NumberFormatException, both before
	 * anything is written.
	 */
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof LogEmailBean)) {
			throw new Exception("Tipo é inválido.");
		}
		((LogEmailBean) bean).setCodigo(Long.parseLong(codigo.toString()));
		((LogEmailDao) dao).insert(bean, filialPadrao);
	}

	/**
	 * codigo and filiais are ignored here, so the bean must already carry its own code.
	 */
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof LogEmailBean)) {
			throw new Exception("Tipo é inválido.");
		}
		((LogEmailDao) dao).update(bean, filialPadrao);
	}

	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof LogEmailBean)) {
			throw new Exception("Tipo é inválido.");
		}

		((LogEmailDao) dao).delete(bean, filialPadrao);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// The branch always comes from the global Variaveis.filialPadrao, never from the caller,
		// and the e-mail code stays a string.
		HashMap<String, Object> chaves = new HashMap<String, Object>();

		chaves.put("fil_codigo", Variaveis.filialPadrao);
		chaves.put("ema_codigo", codigo);

		return ((LogEmailDao) dao).getBean(chaves);
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return ((LogEmailDao) dao).getBean(chaves);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set load(String where) throws Exception {
		// The where text reaches the static AbstractThreadDao.load unchanged, and the results are
		// typed as LogEmailBean.
		return AbstractThreadDao.load(LogEmailBean.class, where);
	}

	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * The branch is parsed to Integer, so "01" becomes 1 and "x" throws NumberFormatException
	 * before the DAO runs. The fixed ema_situacao "O" limits results to records in that situation.
	 */
	public List<LogEmailBean> getByPacCodigo(String codigoFilial, String codigoPaciente) throws Exception {
		HashMap<String, Object> chaves = new HashMap<String, Object>();

		chaves.put("fil_codigo", Integer.parseInt(codigoFilial));
		chaves.put("pac_codigo", codigoPaciente);
		chaves.put("ema_situacao", "O");

		return ((LogEmailDao) dao).getBeanByPacCodigo(chaves);
	}

	public List<LogEmailBean> getByPacReqCodigo(String codigoFilial, String codigoPaciente, String requisicao) throws Exception {
		HashMap<String, Object> chaves = new HashMap<String, Object>();

		// Both the branch and the requisition are parsed to Integer, while the patient code stays
		// text.
		chaves.put("fil_codigo", Integer.parseInt(codigoFilial));
		chaves.put("pac_codigo", codigoPaciente);
		chaves.put("req_codigo", Integer.parseInt(requisicao));
		chaves.put("ema_situacao", "O");

		return ((LogEmailDao) dao).getBeanByPacReqCodigo(chaves);
	}

}
