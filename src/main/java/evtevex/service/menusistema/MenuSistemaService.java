/*
 * Service for the system menu. Its one working operation passes a branch code and a JDBC Statement
 * supplied by the caller to MenuSistemaDao, and hands back the ResultSet that the DAO produces.
 * The DAO is created once in the constructor and stored in the inherited dao field, which that
 * operation casts back to MenuSistemaDao.
 */
package evtevex.service.menusistema;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.menusistema.MenuSistemaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class MenuSistemaService extends AbstractThreadService {

	public MenuSistemaService() {
		// The cast in carregaLabExternoMontaMenu depends on dao holding a MenuSistemaDao, so
		// storing any other DAO type here would make that call throw ClassCastException.
		this.dao = new MenuSistemaDao();
	}
	
	@Override
	public void insert(AbstractThreadBean newBean, Object codigo, String modoEntrada, String filiais) throws Exception {
	}

	@Override
	public void update(AbstractThreadBean newBean, Object codigo, String modoEntrada, String filiais) throws Exception {
	}

	@Override
	public void delete(AbstractThreadBean newBean, Object codigo, String modoEntrada, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return null;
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
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo,
			boolean podeExecutarADescricao) {
		return null;
	}

	/**
	 * Forwards codFilial and st unchanged and returns the DAO's ResultSet as is; any SQLException
	 * raised by the DAO reaches the caller.
	 */
	public ResultSet carregaLabExternoMontaMenu(String codFilial, Statement st) throws SQLException{
		return ((MenuSistemaDao)dao).carregaLabExternoMontaMenu(codFilial,st);
	}

	
}
