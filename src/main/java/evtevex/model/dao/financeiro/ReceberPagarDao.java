/*
 * Loads receber/pagar títulos by filial and código and completes each bean with its planos de
 * contas, centros de custo and nota fiscal. Each public getter builds a where clause, calls the
 * inherited load or loadVO, and returns null unless exactly one row matches; bean getters then run
 * the three private loaders on the result. Single-key lookups fall back to Variaveis.filialPadrao
 * as the filial. cancelarReceberPagar writes the cancellation date, user and situação 'C' straight
 * to the table.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Set;

/**
 * Data Object ReceberPagar.
 */
public class ReceberPagarDao extends AbstractThreadDao {
	
	/**
	 * Retorna um conjunto de beans conforme o filtro informado.
	 */
	public Set<ReceberPagarBean> getBeans(String where) throws ThreadDaoException {
		// The filter is passed to load as given, so it must include its own "where" keyword.
		Set<ReceberPagarBean> recpags = load(ReceberPagarBean.class, where);
		// An empty result comes back as null rather than as an empty set.
		if(recpags == null || recpags.size() == 0) return null;
		// Each título costs three more queries, for planos, centros and nota fiscal, so large
		// filters multiply database round trips.
		for(ReceberPagarBean aux : recpags) {
			loadPlanosContas(aux);
			loadCentrosCusto(aux);
			loadNotaFiscal(aux);
		}
		return recpags;
	}
	
	/**
	 * Retorna um bean conforme a filial e o código informado.
	 */
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		// Filial and código are spliced in as raw text, so both must be numeric strings, e.g. "1"
		// and "250" give " where fil_codigo = 1 and rpg_codigo = 250".
		String where = " where fil_codigo = " + filial
					 + " and rpg_codigo = " + codigo;
		Set recpags = load(ReceberPagarBean.class, where);
		if(recpags == null || recpags.size() == 0) return null;
		// More than one match is treated like no match, so the caller gets null rather than an
		// arbitrary row.
		if(recpags.size() > 1) return null;
		ReceberPagarBean recpag = (ReceberPagarBean) recpags.toArray()[0];
		loadPlanosContas(recpag);
		loadCentrosCusto(recpag);
		loadNotaFiscal(recpag);
		return recpag;
	}
	
	/**
	 * Retorna um bean conforme a filial e o código informado.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, String paramWhere) throws ThreadDaoException {
		// paramWhere is appended right after the código condition, so it must begin with its own
		// connector, e.g. " and rpg_situacao = 'A'".
		String where = " where fil_codigo = " + filial
					 + " and rpg_codigo = " + codigo
					 + paramWhere;
		Set recpags = load(ReceberPagarBean.class, where);
		if (recpags == null || recpags.size() == 0) {
			return null;
		}
		if (recpags.size() > 1) {
			return null;
		}
		ReceberPagarBean recpag = (ReceberPagarBean) recpags.toArray()[0];
		loadPlanosContas(recpag);
		loadCentrosCusto(recpag);
		loadNotaFiscal(recpag);
		return recpag;
	}
	
	/**
	 * Reads nfi_codigo from the título's own row and, when it is not blank, attaches the matching
	 * NotaFiscalVO of the same filial.
	 */
	private void loadNotaFiscal(ReceberPagarBean recpag) throws ThreadDaoException {
		NotaFiscalDao dao = new NotaFiscalDao();
		Statement st = null;
		StringBuilder sql = new StringBuilder();
		sql.append(" select nfi_codigo ");
		sql.append("   from receberpagar ");
		// intValue() unboxes the filial code, so a bean without a filial code throws before any
		// query runs.
		sql.append(" where fil_codigo = ").append(recpag.getFilial().getCodigo().intValue());
		sql.append("   and rpg_codigo = ").append(recpag.getCodigo());
		try {
			st = Conexao.getStatement();
			ResultSet rs = st.executeQuery(sql.toString());
			String codigoNota = null;
			// With no row, or with a blank nfi_codigo, the bean keeps whatever nota fiscal it
			// already had.
			if (rs.next()) {
				codigoNota = rs.getString("nfi_codigo");
				if (!Funcoes.textoVazio(codigoNota)) {
					// The lookup is done by filial and nota code through
					// NotaFiscalDao.getVOCodigo; a null result leaves the bean unchanged.
					NotaFiscalVO aux = (NotaFiscalVO) dao.getVOCodigo(String.valueOf(recpag.getFilial().getCodigo()), codigoNota);
					if (aux != null) {
						recpag.setNotaFiscal(aux);
					}
				}
			}
		} catch (SQLException e) {
			
		} finally {
			// A SQLException from the query is not propagated; the statement is still closed here,
			// and an error while closing is ignored too.
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Retorna um bean conforme a filial principal de trabalho do usuário e o código informado.
	 */
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Delegates to the two-key getBean, so the título also gets its planos, centros and nota
		// fiscal loaded.
		return getBean(Variaveis.filialPadrao, codigo);
	}

	/**
	 * Retorna uma VO conforme a filial e o código informado.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + filial
					 + " and rpg_codigo = " + codigo;
		// loadVO returns VOs only, so none of the plano, centro or nota fiscal loaders run for
		// this path.
		Set recpags = loadVO(ReceberPagarVO.class, where);
		if(recpags == null || recpags.size() == 0) return null;
		if(recpags.size() > 1) return null;
		return (AbstractThreadVO) recpags.toArray()[0];
	}
	
	/**
	 * Retorna uma VO conforme a filial principal de trabalho do usuário  e o código informado.
	 */
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo);
	}

	/**
	 * Replaces the bean's planos de contas with all rows of the same filial and título, ordered by
	 * plc_reduzido.
	 */
	private void loadPlanosContas(ReceberPagarBean recpag) throws ThreadDaoException {
		new ReceberPagarPlanoContaDao();
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(recpag.getFilial().getCodigo().intValue());
		where.append("   and rpg_codigo = ").append(recpag.getCodigo());
		where.append(" order by fil_codigo, rpg_codigo, plc_reduzido ");
		// load is called on the class, not on the instance made just above, so the instance does
		// not affect the query.
		recpag.setPlanosContas(ReceberPagarPlanoContaDao.load(ReceberPagarPlanoContaBean.class, where.toString()));
	}

	/**
	 * Same pattern as loadPlanosContas, but for centros de custo, ordered by ccu_reduzido.
	 */
	private void loadCentrosCusto(ReceberPagarBean recpag) throws ThreadDaoException {
		new ReceberPagarCentroCustoDao();
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(recpag.getFilial().getCodigo().intValue());
		where.append("   and rpg_codigo = ").append(recpag.getCodigo());
		where.append(" order by fil_codigo, rpg_codigo, ccu_reduzido ");
		recpag.setCentrosCusto(ReceberPagarCentroCustoDao.load(ReceberPagarCentroCustoBean.class, where.toString()));
	}
	
	@Override
	public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
		AbstractThreadBean bean;
		// The parent converts the VO into a bean of classeBean; the cast below assumes that class
		// is ReceberPagarBean.
		bean = super.voToBean(vo, classeBean);
		// Only planos and centros are reloaded here; the nota fiscal is not, unlike the getBean
		// paths.
		loadPlanosContas((ReceberPagarBean) bean);
		loadCentrosCusto((ReceberPagarBean) bean);
		return bean;
	}
	
	public boolean cancelarReceberPagar(String codigoFilial, String codigoReceberPagar, Date dataCancelamento, String usuarioCancelamento) throws SQLException {
		StringBuilder buf = new StringBuilder();

		buf.append(" update receberpagar ");
		// The date is written as a quoted literal with milliseconds, e.g. "2020-01-31
		// 14:05:00.000".
		buf.append("    set rpg_datacancelado = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataCancelamento)).append("' ");
		buf.append("       ,usr_codcancelado = '").append(usuarioCancelamento).append("' ");
		// Situação 'C' is the value that ReceberPagarRPDao treats as cancelled when it filters
		// destination títulos.
		buf.append("       ,rpg_situacao = '").append("C").append("' ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and rpg_codigo = ").append(codigoReceberPagar);
		
		//  Executar a atualização
		Statement st = Conexao.getStatement();
		try {
			// Returns true only when at least one row was updated, so an unknown filial or código
			// gives false.
			int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
			return qtde > 0;
		} finally {
			// The statement is closed even when the update throws, and the exception still reaches
			// the caller.
			Conexao.fecharStatement(st);
		}
	}

}
