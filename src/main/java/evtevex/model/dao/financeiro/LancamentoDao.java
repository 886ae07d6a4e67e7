/*
 * Reads lanctocaixa rows keyed by filial, lancamento code and station (est_codigo). Most lookups
 * build a WHERE clause by concatenation and pass it to the inherited load or loadVO; the cheque
 * check, the requisition lookup and the nota fiscal lookup run their own SQL through Conexao. Bean
 * lookups that find exactly one row then fill the bean's plans of accounts, cost centers and nota
 * fiscal by calling the three private loaders in that order. voToBean does the same after the
 * superclass conversion. Each single-row lookup returns null both when no row matches and when
 * several rows match.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LancamentoDao extends AbstractThreadDao implements
        ThreadBeanDaoMultiplasChaves {
	/**
	 * Finds lanctocaixa rows of the default filial (Variaveis.filialPadrao) that match bank,
	 * agency, account and cheque number. It returns light VOs that carry only filial, codigo and
	 * estacao, or an empty set when nothing matches. filialPadrao is concatenated into the SQL,
	 * while the four cheque fields are bound as parameters.
	 */
	public Set<LancamentoVO> validaCheque(String banco, String agencia,
			String conta, String numeroCheque) throws SQLException {
		StringBuilder buf = new StringBuilder();
		Statement st = null;
		st = Conexao.getStatement();
		buf.append(" select fil_codigo ");
		buf.append("       ,lcx_codigo ");
		buf.append("       ,est_codigo ");
		buf.append("   from lanctocaixa ");
		buf.append("  where fil_codigo  = ").append(Variaveis.filialPadrao);
		buf.append("    and lcx_banco   = ? ");
		buf.append("    and lcx_agencia = ? ");
		buf.append("    and lcx_conta   = ? ");
		buf.append("    and lcx_nrcheque = ? ");
		// Prepares the query on the same connection that the Conexao statement belongs to.
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			ps.setString(1, banco);
			ps.setString(2, agencia);
			ps.setString(3, conta);
			ps.setString(4, numeroCheque);
			ResultSet rs = ps.executeQuery();
			HashSet<LancamentoVO> setLanctos = new HashSet<LancamentoVO>();
			FilialVO filial = new FilialVO();
			// filialPadrao must parse as an integer, or a NumberFormatException is thrown after
			// the query has run. This single FilialVO is shared by every VO in the result.
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			while (rs.next()) {
				EstacaoVO estacao = new EstacaoVO();
				estacao.setCodigo(rs.getInt("est_codigo"));
				
				LancamentoVO lancto = new LancamentoVO();
				lancto.setFilial(filial);
				lancto.setCodigo(rs.getInt("lcx_codigo"));
				lancto.setEstacao(estacao);
				setLanctos.add(lancto);
			}
			return setLanctos;
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Returns req_codigo from requisicaolanctocaixa for the bean's filial, codigo and estacao, or
	 * null when no row is linked. If several rows match, only the first one the database returns
	 * is used. getFilial() and getEstacao() must be non-null, because they are read while the SQL
	 * is built.
	 */
	public Integer getRequisicaoOrigem(LancamentoBean bean) throws SQLException  {
		Statement st = null;
		st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append(" select req_codigo as codigoRequisicao ");
		buf.append("   from requisicaolanctocaixa ");		
		buf.append("  where fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("    and lcx_codigo = ").append(bean.getCodigo());
		buf.append("    and est_codigo = ").append(bean.getEstacao().getCodigo());
		try  {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {				
				return rs.getInt("codigoRequisicao");
			}
			return null;
		} finally {			
			Conexao.fecharStatement(st);
		}	
	}

	/**
	 * Carrega o lançamento aberto completo ao buscar o lancamento pelo codigo
	 * 
	 * @param filial
	 * @param codigoLancamento
	 * @param codigoEstacao
	 * @return <code>AbstractThreadBean</code> - o bean do lançamento
	 */
	public AbstractThreadBean getLancamentoAberto(String filial, String codigoLancamento,	String codigoEstacao) throws Exception {
		// Besides the key, this requires lcx_situacao 'A'. For example, filial "1", code "25" and
		// station "3" give " where fil_codigo = 1 and lcx_codigo = 25 and est_codigo = 3 and
		// lcx_situacao = upper('A') ".
		final String where = new StringBuilder()
				.append(" where fil_codigo = ").append(filial)
				.append(" and lcx_codigo = ")	.append(codigoLancamento)
				.append(" and est_codigo = ")	.append(codigoEstacao)
				.append(" and lcx_situacao = upper('")	.append("A")
				.append("') ")
				.toString();
		final Set lancamentos = load(LancamentoBean.class, where);
		// A missing key and an ambiguous key both yield null, so the caller cannot tell the two
		// cases apart.
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		LancamentoBean lancamento = (LancamentoBean) lancamentos.toArray()[0];
		// The loaders read filial, codigo and estacao from the loaded bean, so they can only run
		// after load has returned it.
		loadPlanosContas(lancamento);
		loadCentrosCusto(lancamento);
		loadNotaFiscal(lancamento);
		return lancamento;
	}
	
	/**
	 * Uses the same three-column key as getBean, but through loadVO. The VO returned has no plans,
	 * cost centers or nota fiscal filled.
	 */
	public AbstractThreadVO getVO(String filial, String codigoLancamento,
			String codigoEstacao) throws ThreadDaoException {
		final String where = new StringBuilder()
				.append(" where fil_codigo = ").append(filial)
				.append(" and lcx_codigo = ")
				.append(codigoLancamento)
				.append(" and est_codigo = ")
				.append(codigoEstacao).toString();
		final Set lancamentos = loadVO(LancamentoVO.class, where);
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		return (AbstractThreadVO) lancamentos.toArray()[0];
	}

	/**
	 * The key leaves out est_codigo, so one lancamento code can match one row per station. All
	 * matches are returned, or null instead of an empty set.
	 */
	@SuppressWarnings("unchecked")
	public Set<AbstractThreadVO> getVOs(String filial, String codigoLancamento) throws ThreadDaoException {
		final String where = new StringBuilder().
			append(" where fil_codigo = ").append(filial).		
			append(" and lcx_codigo = ").append(codigoLancamento).toString();
		final Set lancamentos = loadVO(LancamentoVO.class, where);
		if (lancamentos == null || lancamentos.size() == 0 ) {
			return null;
		}
		return lancamentos;
	}

	/**
	 * Loads LancamentoPlanoContaBean rows that share the lancamento's three-column key and stores
	 * the set on the bean. The filial code is unboxed with intValue, so a null code throws
	 * NullPointerException.
	 */
	private void loadPlanosContas(LancamentoBean lancamento)
			throws ThreadDaoException {
		@SuppressWarnings("unused")
		final LancamentoPlanoContaDao planoDao = new LancamentoPlanoContaDao();
		String where = " where fil_codigo = "
				+ lancamento.getFilial().getCodigo().intValue()
				+ " and lcx_codigo = " + lancamento.getCodigo()
				+ " and est_codigo = " + lancamento.getEstacao().getCodigo();
		lancamento.setPlanosContas(LancamentoPlanoContaDao.load(
				LancamentoPlanoContaBean.class, where));
	}

	/**
	 * Does the same as loadPlanosContas, but loads LancamentoCentroCustoBean rows into
	 * setCentrosCusto.
	 */
	private void loadCentrosCusto(final LancamentoBean lancamento)
			throws ThreadDaoException {
		@SuppressWarnings("unused")
		final LancamentoCentroCustoDao planoDao = new LancamentoCentroCustoDao();
		final String where = " where fil_codigo = "
				+ lancamento.getFilial().getCodigo().intValue()
				+ " and lcx_codigo = " + lancamento.getCodigo()
				+ " and est_codigo = " + lancamento.getEstacao().getCodigo();
		lancamento.setCentrosCusto(LancamentoCentroCustoDao.load(
				LancamentoCentroCustoBean.class, where));
	}
	
	/**
	 * Walks baixalanctocaixa, then baixa, baixareceberpagar and receberpagar, to reach notafiscal.
	 * It skips baixa rows with bxa_datacancelado set, and receberpagar or notafiscal rows with a
	 * cancellation user or date set. Only the first row found is used, and NotaFiscalService loads
	 * the full VO from it. When no row is found, the bean's nota fiscal is left as it was.
	 */
	private void loadNotaFiscal(final LancamentoBean lancamento) throws Exception {
		
		StringBuilder buf = new StringBuilder();
		buf.append(" select nfi.fil_codigo as filial ");
		buf.append("       ,nfi.nfi_codigo as codigo ");
		buf.append("   from baixalanctocaixa blc ");
		buf.append("   join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
		buf.append("   join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
		buf.append("   join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
		buf.append("   join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and (nfi.usr_codcancelada IS NULL and nfi.nfi_datahoracancelada IS NULL) ");
		buf.append("  where blc.fil_codigo = ").append(lancamento.getFilial().getCodigo().toString());
		buf.append("    and blc.lcx_codigo = ").append(lancamento.getCodigo().toString());
		buf.append("    and blc.est_codigo = ").append(lancamento.getEstacao().getCodigo().toString());
		
		final Statement st = Conexao.getStatement();
		 try {
			ResultSet rs  = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				lancamento
						.setNotaFiscal((NotaFiscalVO) new NotaFiscalService()
								.getVO(rs.getString("filial"), rs.getString("codigo")));
			}
		} finally {	
			Conexao.fecharStatement(st);
		}
	}


	/**
	 * Completes the converted bean the same way getBean does. The checked exceptions from
	 * loadNotaFiscal are rethrown as ThreadDaoException carrying only their message.
	 */
	@Override
	public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean)
			throws ThreadDaoException, IllegalArgumentException,
			IllegalAccessException {
		final AbstractThreadBean bean = super.voToBean(vo, classeBean);
		// The casts require classeBean to produce a LancamentoBean; any other class throws
		// ClassCastException here.
		loadPlanosContas((LancamentoBean) bean);
		loadCentrosCusto((LancamentoBean) bean);
		try {
			loadNotaFiscal((LancamentoBean) bean);
		} catch (Exception e) {
			throw new ThreadDaoException(e.getMessage());
		}
		return bean;
	}

	/**
	 * Carrega o lançamento complementar completo
	 * 
	 * @param filialComplementar
	 * @param codigoComplementar
	 * @param codigoEstacaoComplementar
	 * @return <code>AbstractThreadBean</code> - o bean do lançamento que possui
	 *         o tipo origem = 'E'
	 */
	public AbstractThreadBean getComplementarBean(String filialComplementar,
			String codigoComplementar, String codigoEstacaoComplementar)
			throws Exception {
		// Matches on the lcx_kodigo and est_kodigo columns rather than lcx_codigo and est_codigo,
		// and adds lcx_tipoorigem = 'E'.
		final String where = new StringBuilder()
				.append(" where fil_codigo = ").append(filialComplementar)
				.append(" and lcx_kodigo = ").append(codigoComplementar)
				.append(" and est_kodigo = ").append(codigoEstacaoComplementar)
				.append(" and lcx_tipoorigem = '")
				.append("E")
				.append("' ").toString();
		final Set lancamentos = load(LancamentoBean.class, where);
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		// preenche os planos de conta, o centro de custo e a nota fiscal do lançamento
		LancamentoBean lancamento = (LancamentoBean) lancamentos.toArray()[0];
		loadPlanosContas(lancamento);
		loadCentrosCusto(lancamento);
		loadNotaFiscal(lancamento);
		return (AbstractThreadBean) lancamento;
	}

	/**
	 * Carrega o lançamento completo ao buscar o lancamento pelo codigo
	 * 
	 * @param filial
	 * @param codigoLancamento
	 * @param codigoEstacao
	 * @return <code>AbstractThreadBean</code> - o bean do lançamento
	 */
	public AbstractThreadBean getBean(String filial, String codigoLancamento,
			String codigoEstacao) throws Exception {
		// Has no lcx_situacao filter, so a row matches whatever its situacao.
		final String where = " where fil_codigo = "
				+ filial
				+ " and lcx_codigo = " + codigoLancamento + " and est_codigo = "
				+ codigoEstacao;
		final Set lancamentos = load(LancamentoBean.class, where);
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		LancamentoBean lancamento = (LancamentoBean) lancamentos.toArray()[0];
		loadPlanosContas(lancamento);
		loadCentrosCusto(lancamento);
		loadNotaFiscal(lancamento);
		return lancamento;
	}
	
	/**
	 * Carrega o lançamento complementar completo ao buscar o lancamento
	 * pelo codigo
	 * 
	 * @param filialComplementar
	 * @param codigoLancamentoComplementar
	 * @param codigoEstacaoComplementar
	 * @param trazerCancelados
	 * @return <code>AbstractThreadBean</code> - o bean do lançamento
	 */
	public AbstractThreadBean getBeanComplementar(String filialComplementar,
			String codigoLancamentoComplementar, 
			String codigoEstacaoComplementar, boolean trazerCancelados) throws Exception {
		// Matches on lcx_kodigo and est_kodigo, like getComplementarBean, but without the
		// lcx_tipoorigem filter.
		String where = " where fil_codigo = "
				+  filialComplementar
				+ " and lcx_kodigo = " + codigoLancamentoComplementar
				+ " and est_kodigo = " + codigoEstacaoComplementar;
		
		// When trazerCancelados is false, rows with lcx_situacao 'C' are left out; when true,
		// every situacao matches.
		if(!trazerCancelados)
			where += " and lcx_situacao <> 'C' ";
			
		final Set lancamentos = load(LancamentoBean.class, where);
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		LancamentoBean lancamento = (LancamentoBean) lancamentos.toArray()[0];
		loadPlanosContas(lancamento);
		loadCentrosCusto(lancamento);
		loadNotaFiscal(lancamento);
		return lancamento;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// The map must hold exactly the keys "fil_codigo", "lcx_codigo" and "est_codigo". A
		// missing key puts the text null into the condition. For example, {fil_codigo=1,
		// lcx_codigo=25, est_codigo=3} gives " where fil_codigo = 1 and lcx_codigo = 25 and
		// est_codigo = 3".
		String where = " where fil_codigo = " + chaves.get("fil_codigo")+
						" and lcx_codigo = " + chaves.get("lcx_codigo")+
						" and est_codigo = " + chaves.get("est_codigo");
		
		final Set lancamentos = load(LancamentoBean.class, where);
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		LancamentoBean lancamento = (LancamentoBean) lancamentos.toArray()[0];
		loadPlanosContas(lancamento);
		loadCentrosCusto(lancamento);
		// This override may only throw ThreadDaoException, so exceptions from loadNotaFiscal are
		// wrapped, keeping just their message.
		try {
			loadNotaFiscal(lancamento);
		} catch (Exception e) {
			throw new ThreadDaoException(e.getMessage());
		}
		return lancamento;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		// Uses the same map keys as getBean(Map), but returns a VO without its child collections.
		String where = " where fil_codigo = " + chaves.get("fil_codigo")+
						" and lcx_codigo = " + chaves.get("lcx_codigo")+
						" and est_codigo = " + chaves.get("est_codigo");
		
		final Set lancamentos = loadVO(LancamentoVO.class, where);
		if (lancamentos == null || lancamentos.size() == 0
				|| lancamentos.size() > 1) {
			return null;
		}
		return (AbstractThreadVO) lancamentos.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}

}
