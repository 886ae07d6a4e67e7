/*
 * Reads and updates budget records stored in the orcamento table and its child tables for
 * convenios, exams and fees, for one branch at a time. There are two loading paths. getBean uses
 * the inherited generic load plus OrcamentoConvenioDao and OrcamentoTaxaDao. getBeanManual runs
 * its own joined SQL and then fills convenios (each with its exams) and fees through the *Manual
 * loaders. Every query is a SQL string run on a statement from Conexao that is closed in a finally
 * block. Other methods count uses in requisicao and changes in orcamentolog, check outsourcing of
 * an exam, and filter approved budgets.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.relatorio.bean.ExameTerceirizadoBean;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * Relies on the inherited load and loadVO, which take a bean or VO class plus a where clause and
 * return a Set of matches.
 */
public class OrcamentoDao extends AbstractThreadDao {

	/**
	 * Turns a value into a SQL string literal by doubling each single quote and wrapping it in
	 * quotes, so O'Neil becomes 'O''Neil'. A null value becomes the unquoted keyword null rather
	 * than the text 'null'.
	 */
	private static String literal(String valor) {
		return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
	}

	/**
	 * Rebuilds a comma-separated list as quoted literals, so "12, '34'" becomes "'12', '34'". Both
	 * quoted and bare items come out the same. Every comma splits, including one inside quotes.
	 * Callers only pass non-empty text.
	 */
	private static String listaLiterais(String valores) {
		StringBuilder lista = new StringBuilder();
		for (String valor : valores.split(",")) {
			String item = valor.trim();
			// The length check keeps a lone quote character from reaching substring(1, 0), which
			// would throw. Un-doubling quotes here undoes earlier escaping before literal escapes
			// the item again.
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'"))
				item = item.substring(1, item.length() - 1).replace("''", "'");
			if (lista.length() > 0) lista.append(", ");
			lista.append(literal(item));
		}
		return lista.toString();
	}

	/**
	 * Looks the budget up by branch and code through the inherited load, then fills its convenio
	 * and fee lists and the utilizado flag. These steps need the filial and codigo that load has
	 * already set on the bean.
	 */
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = "+literal(filial)+
				   	   " and orc_codigo = "+literal(codigo);
		
		Set orcamentos = load(OrcamentoBean.class, where);
		// Zero matches and more than one match both give null, so an ambiguous key never yields an
		// arbitrary row.
		if(orcamentos == null || orcamentos.size() == 0 || orcamentos.size() > 1) return null;
		OrcamentoBean orcamento = (OrcamentoBean) orcamentos.toArray()[0];
		loadConvenios(orcamento);
		loadTaxas(orcamento);
		orcamento.setUtilizado(verificaOrcamentoUtilizado(orcamento));
		
		return orcamento;
	}
	/**
	 * Returns true only when at least one requisicao row refers to this budget, counting excluded
	 * requisitions too. It returns false for a null bean, an empty result, a zero count or any
	 * SQLException.
	 */
	public boolean verificaOrcamentoUtilizado(OrcamentoBean bean) {
		if(bean == null) return false; 
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(orc_codigo) as qtde ");
		buf.append("   from requisicao ");
		buf.append("  where fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("    and orc_codigo = ").append(bean.getCodigo());
		// The finally block closes this statement on every path, including the early returns
		// inside the try.
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			if(!rs.next()) return false;
			if(rs.getInt("qtde") <= 0)
				return false;
			return true;
		} catch (SQLException sqle) {
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/* Lista as requisições não excluídas que utilizaram o orçamento */
	public ArrayList<String> verificaOrcamentoUtilizadoLista(OrcamentoBean bean) {
		// The bean must not be null, since its filial is read at once. Callers must tell a null
		// result, which comes from an SQL failure, apart from an empty list, which means no
		// requisition uses the budget.
		ArrayList<String> listaRequisicoes = new ArrayList<String>();
		StringBuilder buf = new StringBuilder();
		buf.append("select req_codigo from requisicao ");
		buf.append(" where fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("	and	 not req_excluida ");
		buf.append(" 	and	 orc_codigo = ").append(bean.getCodigo());
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = st.executeQuery(buf.toString());
			while (rs.next()) {
				listaRequisicoes.add(rs.getString("req_codigo"));
			}
			st.close();
			rs.close();
			return listaRequisicoes;
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Same single-match lookup as getBean, but it goes through loadVO and fills no child
	 * collections and no utilizado flag.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = "+literal(filial)+
			   	   " and orc_codigo = "+literal(codigo);
		
		Set orcamentos = loadVO(OrcamentoVO.class, where);
		if(orcamentos == null || orcamentos.size() == 0 || orcamentos.size() > 1) return null;
		return (OrcamentoVO) orcamentos.toArray()[0];
	}
	
	/**
	 * Copies the convenios returned by OrcamentoConvenioDao into a list sorted by convenio code
	 * and sets it on the bean. A null result from the child DAO leaves the bean with an empty list
	 * rather than null.
	 */
	public void loadConvenios(OrcamentoBean bean) throws ThreadDaoException {
		OrcamentoConvenioDao dao = new OrcamentoConvenioDao();
		ArrayList<OrcamentoConvenioBean> lista = new ArrayList<OrcamentoConvenioBean>();
		// The filial code and the budget code must both be non-null, because toString is called on
		// them to key the child query.
		Set convenios = dao.getBeans(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString());
		if(convenios != null) {
			Iterator<OrcamentoConvenioBean> it = convenios.iterator();
			while(it.hasNext())
				lista.add(it.next());
		}
		// Sorting is done here because the Set contract defines no iteration order. A null element
		// compares as equal to any other.
		Collections.sort(lista, new Comparator() {
			public int compare(Object o1, Object o2) {
				return o1 != null && o2 != null ? ((OrcamentoConvenioBean)o1).getConvenio().getCodigo().compareTo(((OrcamentoConvenioBean)o2).getConvenio().getCodigo()) : 0;
			}			
		});
		bean.setConvenios(lista);
	}
	
	/**
	 * Same pattern as loadConvenios for fees: they are ordered by taxa code, and a null or empty
	 * Set gives an empty list on the bean.
	 */
	public void loadTaxas(OrcamentoBean bean) throws ThreadDaoException {
		OrcamentoTaxaDao dao = new OrcamentoTaxaDao();
		ArrayList<OrcamentoTaxaBean> lista = new ArrayList<OrcamentoTaxaBean>();
		Set taxas = dao.getBeans(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString());
		if(null != taxas && !taxas.isEmpty()) {
			Iterator<OrcamentoTaxaBean> it = taxas.iterator();
			while(it.hasNext())
				lista.add(it.next());
		}
		Collections.sort(lista, new Comparator() {
			public int compare(Object o1, Object o2) {
				return o1 != null && o2 != null ? ((OrcamentoTaxaBean)o1).getTaxa().getCodigo().compareTo(((OrcamentoTaxaBean)o2).getTaxa().getCodigo()) : 0;
			}			
		});
		bean.setTaxas(lista);
	}
	

	/**
	 * Uses the default branch from Variaveis.filialPadrao.
	 */
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return getBean(Variaveis.filialPadrao, codigo);
	}

    /**
     * Uses the default branch from Variaveis.filialPadrao, like getBean(String).
     */
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException{
        return getVO(Variaveis.filialPadrao, codigo);
    }

	/**
	 * Returns 'Terceirizado' when at least one unblocked row in examematcoletalabexterno matches
	 * the given filters, and an empty string otherwise. On PostgreSQL, array_agg over zero rows
	 * yields NULL, so the CASE falls to ELSE. Any exception, or a missing result row, returns
	 * null.
	 */
	public String consultaTerceirizazao(ExameTerceirizadoBean exameTerceirizadoBean) {
		StringBuilder sql = new StringBuilder();
		ResultSet resultSetTerceirizado = null;
		String mensagem = null;
		sql.append(" select CASE WHEN "
					  + "(SELECT array_to_string(array_agg(exa_codigo ), ', ') FROM examematcoletalabexterno WHERE ");
		
		// A filter that is empty is left out, so it matches any value. Each filter that is present
		// ends with AND, which the blocked condition below completes. For example, with only an
		// exam code given, the clause reads exa_codigo = '...' AND (ele_bloqueado ...).
		if (!Funcoes.textoVazio(exameTerceirizadoBean.getFilialCodigo())) {
			sql.append(" fil_codigo = ").append(literal(exameTerceirizadoBean.getFilialCodigo())).append(" AND ");
		}

		if (!Funcoes.textoVazio(exameTerceirizadoBean.getExameCodigo())) {
			sql.append(" exa_codigo = '").append(exameTerceirizadoBean.getExameCodigo().replace("'", "''")).append("' AND ");
		}

		if (!Funcoes.textoVazio(exameTerceirizadoBean.getMaterialColetado())) {
			sql.append(" mco_codigo = ").append(literal(exameTerceirizadoBean.getMaterialColetado())).append(" AND ");
		}

		if (!Funcoes.textoVazio(exameTerceirizadoBean.getMetodologia())) {
			sql.append(" met_codigo = ").append(literal(exameTerceirizadoBean.getMetodologia())).append(" AND ");
		}

		// A NULL ele_bloqueado counts as unblocked, the same as FALSE.
		sql.append(" (ele_bloqueado IS NULL OR ele_bloqueado = FALSE)) IS NOT NULL THEN 'Terceirizado' ELSE ''  END AS terceirizado ");

		Statement st = Conexao.getStatement();
		try {
			resultSetTerceirizado = Conexao.executeQuery(st, sql.toString());
			if (!resultSetTerceirizado.next()){
				return mensagem;
			}
			mensagem = resultSetTerceirizado.getString("terceirizado");
			return mensagem;
		}catch (Exception e){
			return mensagem;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Busca os orçamentos que foram aprovados conforme os filtros informados.
	 * @param textFieldDataFinal
	 * @param textFieldDataFinalAprovacao
	 * @param textFieldDataInicial
	 * @param textFieldDataInicialAprovacao
	 * @param textFieldSolicitante
	 * @param usuariosSelecionados
	 * @param solicitante
	 * @param clientes
	 * @return Set<OrcamentoBean>
	 * @throws ThreadDaoException
	 */
	public Set<OrcamentoBean> loadAprovados(String textFieldDataFinal, String textFieldDataFinalAprovacao,
			String textFieldDataInicial, String textFieldDataInicialAprovacao, String textFieldSolicitante,
			String usuariosSelecionados, String solicitante, String clientes) throws ThreadDaoException {
				// The branch is always Variaveis.filialPadrao, appended without quotes. Every
				// String parameter must be non-null, because trim() is called on each one. Each
				// pair of date fields gives an inclusive range when both are filled, or a single
				// lower or upper bound when only one is. Every date passes through
				// Funcoes.formataData into yyyy-MM-dd.
				StringBuilder where = new StringBuilder();
				where.append(" where  fil_codigo = ").append(Variaveis.filialPadrao);
				// Dates are compared after casting orc_datahora to date, so the time of day never
				// excludes a row on a boundary day.
				if (!Funcoes.textoVazio(textFieldDataFinal.trim()) && !Funcoes.textoVazio(textFieldDataInicial.trim())){
					where.append(" and cast(orc_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataInicial.trim())).append("'");
					where.append(" and cast(orc_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataFinal.trim())).append("'");
				}else if (!Funcoes.textoVazio(textFieldDataInicial.trim())){
					where.append(" and  cast(orc_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataInicial.trim())).append("'");
				}else if (!Funcoes.textoVazio(textFieldDataFinal.trim())){
					where.append(" and  cast(orc_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataFinal.trim())).append("'");
				}

				// Same three cases as above, applied to the approval date orc_dataaprovado.
				if (!Funcoes.textoVazio(textFieldDataFinalAprovacao.trim()) && !Funcoes.textoVazio(textFieldDataInicialAprovacao.trim())){
					where.append(" and cast(orc_dataaprovado as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataInicialAprovacao.trim())).append("'");
					where.append(" and cast(orc_dataaprovado as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataFinalAprovacao.trim())).append("'");
				}else if (!Funcoes.textoVazio(textFieldDataInicialAprovacao.trim())){
					where.append(" and cast(orc_dataaprovado as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataInicialAprovacao.trim())).append("'");
				}else if (!Funcoes.textoVazio(textFieldDataFinalAprovacao.trim())){
					where.append(" and cast(orc_dataaprovado as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", textFieldDataFinalAprovacao.trim())).append("'");
				}

				// The comma-separated user codes become an IN list of quoted literals through
				// listaLiterais.
				if (!Funcoes.textoVazio(usuariosSelecionados.trim())) {
					where.append(" and usr_codaprovado in (").append(listaLiterais(usuariosSelecionados.trim())).append(") ");
				}

				// The patient codes are filtered the same way, as an IN list of quoted literals on
				// pac_codigo.
				if (!Funcoes.textoVazio(clientes.trim())) {
					where.append(" and pac_codigo in (").append(listaLiterais(clientes.trim())).append(") ");
				}

				// Case-insensitive substring match with quotes doubled. A % or _ typed by the user
				// still acts as a LIKE wildcard.
				if (!Funcoes.textoVazio(solicitante.trim())){
					where.append(" and upper(orc_solicitante) like upper('%").append(solicitante.trim().replace("'", "''")).append("%')");
				}
				where.append(" and orc_dataaprovado is not null and usr_codaprovado is not null ");

				// The fixed condition appended just above keeps only budgets with both an approval
				// date and an approving user. Each result gets its convenios and fees loaded, but
				// unlike getBean, the utilizado flag is not set.
				Set<OrcamentoBean> orcamentoBeans = load(OrcamentoBean.class, where.toString());
				for( OrcamentoBean orcamentoBean : orcamentoBeans) {
					loadConvenios(orcamentoBean);
					loadTaxas(orcamentoBean);
				}

				return orcamentoBeans;
    }

	// Carrega a forma de pagamento, caso a coluna exista na tabela de orçamento
	private void carregarFormaPagamento(OrcamentoBean orcamento) {
		// Checks first that fpg_codigo exists in orcamento, using the same statement. The left
		// join returns the code even when no formapagto row matches; the description is then null.
		// When there is no column or no row, formaPagamento stays as it was. Errors are printed,
		// not thrown.
		Statement st = Conexao.getStatement();
		try {
			if(DBUtil.campoExiste(st, "orcamento", "fpg_codigo")) {
				StringBuilder buf = new StringBuilder();
				buf.append(" select a.fpg_codigo ");
				buf.append("       ,b.fpg_descricao ");
				buf.append("   from orcamento a "); 
				buf.append("   left join formapagto b on a.fil_codigo = b.fil_codigo and a.fpg_codigo = b.fpg_codigo ");
				buf.append("  where a.fil_codigo = ").append(orcamento.getFilial().getCodigo());
				buf.append("    and a.orc_codigo = ").append(orcamento.getCodigo());
				ResultSet rs = Conexao.executeQuery(st, buf);
				if(rs.next()){
					FormaPagamentoVO vo = new FormaPagamentoVO();
					vo.setFilial(orcamento.getFilial());
					vo.setCodigo(rs.getInt("fpg_codigo"));
					vo.setDescricao(rs.getString("fpg_descricao"));
					orcamento.setFormaPagamento(vo);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	// Grava a forma de pagamento, caso a coluna exista na tabela de orçamento
	public void atualizarFormaPagamento(OrcamentoBean orcamento) {
		// Writes the budget's payment code only when the fpg_codigo column exists. Errors are
		// printed and swallowed, so callers get no signal that the update failed.
		Statement st = Conexao.getStatement();
		try {
			if(DBUtil.campoExiste(st, "orcamento", "fpg_codigo")) {
				StringBuilder buf = new StringBuilder();
				buf.append(" update orcamento ");
				// Appending a null Object writes the text null, so a budget without a payment form
				// sets the column to SQL NULL.
				buf.append("    set fpg_codigo = ").append(orcamento.getFormaPagamento() != null ? orcamento.getFormaPagamento().getCodigo() : null);
				buf.append("  where fil_codigo = ").append(orcamento.getFilial().getCodigo());
				buf.append("    and orc_codigo = ").append(orcamento.getCodigo());
				Conexao.executeUpdate(orcamento.getFilial().getCodigo().toString(), st, buf.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	/**
	 * Counts the orcamentolog rows for this budget. The result is 0 for a null bean, an empty
	 * result or an SQLException, which is printed.
	 */
	public int contadorAlteracoes(OrcamentoBean bean) {
		if(bean == null) return 0;
		int retorno = 0;
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(orc_codigo) as qtde ");
		buf.append("   from orcamentolog ");
		buf.append("  where fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("    and orc_codigo = ").append(bean.getCodigo());
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			if(rs.next())
				retorno = rs.getInt(1);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}
	
	/**
	 * Builds the budget from one joined query. The left joins keep the budget row even when a
	 * related patient, doctor, payment form, situation or user is missing. Returns null when no
	 * row matches. Any failure is rethrown as ThreadDaoException carrying only the original
	 * message.
	 */
	public AbstractThreadBean getBeanManual(String filial, String codigo) throws ThreadDaoException {
		StringBuilder buf = new StringBuilder("select ")
										.append("a.fil_codigo, a.orc_codigo, a.orc_datahora, a.orc_observacao, ")
										.append("a.orc_percentualdesconto, a.orc_valordesconto, ")
										.append("a.orc_validade, a.orc_solicitante, ")
										.append("a.orc_contato, a.orc_email, ")
										.append("a.usr_codigo, a.orc_proprietario, ")
										.append("a.pac_codigo, a.orc_percentualacrescimo, ")
										.append("a.orc_valoracrescimo, a.usr_codaprovado, ")
										.append("a.orc_dataaprovado, a.orc_aprovadopor, ")
										.append("a.orc_fone, a.orc_fonecontato, ")
										.append("a.fpg_codigo, a.sit_codigo, ")
										.append("a.med_conselho, a.med_crm, ")
										.append("a.med_uf, ")
										.append("b.pac_nome, b.pac_nomesocial, b.pac_celular, b.pac_fone, ")
										.append("c.med_nome, ")
										.append("d.fpg_descricao, e.sit_descricao, ")
										.append("f.usr_nome, g.usr_nome as usr_nomeaprovado ")
								   .append(" from orcamento a ")
								   .append(" left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ")
								   .append(" left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ")
								   .append(" left join formapagto d on a.fil_codigo = d.fil_codigo and a.fpg_codigo = d.fpg_codigo ")
								   .append(" left join situacao e on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo ")
								   .append(" left join usuario f on a.usr_codigo = f.usr_codigo ")
								   .append(" left join usuario g on a.usr_codaprovado = g.usr_codigo ")
								   .append(" where a.fil_codigo = "+ literal(filial))
								   .append("   and a.orc_codigo = "+ literal(codigo));
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		OrcamentoBean bean = null;
		try {
			rs = Conexao.executeQuery(st, buf.toString());
			if(rs.next()) {
				FilialVO f = new FilialVO();
				f.setCodigo(rs.getInt("fil_codigo"));
				FormaPagamentoVO fpg = new FormaPagamentoVO();
				fpg.setCodigo(rs.getInt("fpg_codigo"));
				fpg.setDescricao(rs.getString("fpg_descricao"));
				SituacaoVO sit = new SituacaoVO();
				sit.setCodigo(rs.getInt("sit_codigo"));
				sit.setDescricao(rs.getString("sit_descricao"));
				PacienteVO pac = new PacienteVO();
				pac.setCodigo(rs.getInt("pac_codigo"));
				pac.setNome(rs.getString("pac_nome"));
				pac.setNomeSocial(rs.getString("pac_nomesocial"));
				pac.setCelular(rs.getString("pac_celular"));
				pac.setFone(rs.getString("pac_fone"));
				UsuarioVO usr = new UsuarioVO();
				usr.setCodigo(rs.getString("usr_codigo"));
				usr.setNome(rs.getString("usr_nome"));
				UsuarioVO usrAprovado = new UsuarioVO();
				usrAprovado.setCodigo(rs.getString("usr_codaprovado"));
				usrAprovado.setNome(rs.getString("usr_nomeaprovado"));
				
				bean = new OrcamentoBean();
				bean.setFilial(f);
				// getInt returns 0 for SQL NULL, so each optional key is tested with campoNull on
				// its string value. This sets null instead of a VO whose code is 0. The creating
				// user is always set, even when usr_codigo is NULL.
				bean.setFormaPagamento(DBUtil.campoNull(rs.getString("fpg_codigo")) ? null : fpg);
				bean.setPaciente(DBUtil.campoNull(rs.getString("pac_codigo")) ? null : pac);
				bean.setSituacao(DBUtil.campoNull(rs.getString("sit_codigo")) ? null : sit);
				bean.setUsuario(usr);
				bean.setUsuarioAprovacao(DBUtil.campoNull(rs.getString("usr_codaprovado")) ? null : usrAprovado);
				bean.setAprovadorPor(rs.getString("orc_aprovadopor"));
				bean.setCodigo(rs.getInt("orc_codigo"));
				bean.setContato(rs.getString("orc_contato"));
				bean.setDataHora(rs.getTimestamp("orc_datahora"));
				bean.setDataHoraAprovacao(rs.getTimestamp("orc_dataaprovado"));
				bean.setEmail(rs.getString("orc_email"));
				bean.setFone(rs.getString("orc_fone"));
				bean.setFoneContato(rs.getString("orc_fonecontato"));
				bean.setMedicoConselho(rs.getString("med_conselho"));
				bean.setMedicoCRM(rs.getString("med_crm"));
				bean.setMedicoUF(rs.getString("med_uf"));
				bean.setObservacao(rs.getString("orc_observacao"));
				bean.setPercentualAcrescimo(rs.getDouble("orc_percentualacrescimo"));
				bean.setPercentualDesconto(rs.getDouble("orc_percentualdesconto"));
				bean.setProprietario(rs.getString("orc_proprietario"));
				bean.setSolicitante(rs.getString("orc_solicitante"));
				bean.setValidade(rs.getString("orc_validade"));
				bean.setValorAcrescimo(rs.getDouble("orc_valoracrescimo"));
				bean.setValorDesconto(rs.getDouble("orc_valordesconto"));
				// These three calls read the bean's filial and codigo, so they must stay after
				// both are set. Each one runs its own statement while this result set is still
				// open.
				bean.setUtilizado(verificaOrcamentoUtilizado(bean));
				bean.setConvenios(loadConveniosManual(bean));
				bean.setTaxas(loadTaxasManual(bean));
			}
		} catch(Exception e) {
			throw new ThreadDaoException(e.getMessage());
		} finally {
			// The result set and then the statement are closed whether the read succeeded or
			// threw.
			if(null != rs)
				try {
					rs.close();
				} catch(SQLException sqle) {}
			Conexao.fecharStatement(st);
		}
		return bean;
	}
	/**
	 * Returns null for a null budget. Otherwise it returns convenios in con_codigo order, each
	 * with its exams loaded. An empty list means the budget has no convenio rows.
	 */
	public ArrayList<OrcamentoConvenioBean> loadConveniosManual(OrcamentoBean orcamento) throws ThreadDaoException {
		if(null == orcamento)
			return null;
		ArrayList<OrcamentoConvenioBean> lista = new ArrayList<OrcamentoConvenioBean>();
		StringBuilder buf = new StringBuilder("select ")
												.append("a.fil_codigo, a.orc_codigo, a.con_codigo, ")
												.append("a.oco_valortotal, a.oco_descontoautorizado, ")
												.append("a.usr_coddesconto, ")
												.append("b.con_fantasia, b.con_razao, ")
												.append("f.usr_nome ")
										   .append(" from orcamentoconvenio a ")
										   .append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ")
										   .append(" left join usuario f on a.usr_coddesconto = f.usr_codigo ")
										   .append(" where a.fil_codigo = "+ orcamento.getFilial().getCodigo())
										   .append("   and a.orc_codigo = "+ orcamento.getCodigo())
										   .append(" order by a.con_codigo ");
		
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				FilialVO f = new FilialVO();
				f.setCodigo(rs.getInt("fil_codigo"));
				ConvenioVO con = new ConvenioVO();
				con.setCodigo(rs.getInt("con_codigo"));
				con.setFantasia(rs.getString("con_fantasia"));
				con.setRazaoSocial(rs.getString("con_razao"));
				UsuarioVO usr = new UsuarioVO();
				usr.setCodigo(rs.getString("usr_coddesconto"));
				usr.setNome(rs.getString("usr_nome"));
				OrcamentoVO orc = new OrcamentoVO();
				orc.setCodigo(rs.getInt("orc_codigo"));
				
				OrcamentoConvenioBean bean = new OrcamentoConvenioBean();
				bean.setFilial(f);
				bean.setOrcamento(orc);
				bean.setConvenio(con);
				// This replaces the VO set from orc_codigo above. loadExamesManual therefore reads
				// the parent budget's code from this VO, and it needs filial, orcamento and
				// convenio to be set before the call below.
				bean.setOrcamento((OrcamentoVO) orcamento.toVO());
				// When no user authorised the discount, usr_coddesconto is NULL and
				// usuarioDesconto is left null.
				bean.setUsuarioDesconto(DBUtil.campoNull(rs.getString("usr_coddesconto")) ? null : usr);
				bean.setValorTotal(rs.getDouble("oco_valortotal"));
				bean.setDescontoAutorizado(rs.getDouble("oco_descontoautorizado"));
				bean.setExames(loadExamesManual(bean));
				lista.add(bean);
			}
		} catch(Exception e) {
			throw new ThreadDaoException(e.getMessage());
		} finally {
			if(null != rs)
				try {
					rs.close();
				} catch(SQLException sqle) {}
			Conexao.fecharStatement(st);
		}
		return lista;
	}
	/**
	 * Returns null for a null convenio. Otherwise it loads the exams for one branch, budget and
	 * convenio in oce_ordemadicao order.
	 */
	public ArrayList<OrcamentoConvenioExameBean> loadExamesManual(OrcamentoConvenioBean convenio) throws ThreadDaoException {
		if(null == convenio)
			return null;
		ArrayList<OrcamentoConvenioExameBean> lista = new ArrayList<OrcamentoConvenioExameBean>();
		StringBuilder buf = new StringBuilder("select ")
												.append("a.fil_codigo, a.orc_codigo, a.con_codigo, a.exa_codigo, a.mco_codigo, ")
												.append("a.oce_valor, a.oce_naopermitido, a.oce_valordesconto, ")
												.append("a.oce_ordemadicao, a.oce_valoracrescimo, a.oce_quantidade, ")
												.append("a.met_codigo, b.exa_descricao, c.mco_descricao, c.mco_abreviatura, ")
												.append("d.met_descricao ")
										   .append(" from orcamentoconvenioexame a ")
										   .append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ")
										   .append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ")
										   .append(" left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo = d.met_codigo ")
										   .append(" where a.fil_codigo = "+ convenio.getFilial().getCodigo())
										   .append("   and a.orc_codigo = "+ convenio.getOrcamento().getCodigo())
										   .append("   and a.con_codigo = "+ convenio.getConvenio().getCodigo())
										   .append(" order by a.oce_ordemadicao ");
		
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				FilialVO f = new FilialVO();
				f.setCodigo(rs.getInt("fil_codigo"));
				ConvenioVO con = new ConvenioVO();
				con.setCodigo(rs.getInt("con_codigo"));
				MetodologiaVO met = new MetodologiaVO();
				met.setCodigo(rs.getInt("met_codigo"));
				ExameVO exm = new ExameVO();
				exm.setCodigo(rs.getString("exa_codigo"));
				exm.setDescricao(rs.getString("exa_descricao"));
				MaterialColetaVO mat = new MaterialColetaVO();
				mat.setCodigo(rs.getInt("mco_codigo"));
				mat.setDescricao(rs.getString("mco_descricao"));
				mat.setAbreviatura(rs.getString("mco_abreviatura"));
				
				OrcamentoConvenioExameBean bean = new OrcamentoConvenioExameBean();
				bean.setFilial(f);
				bean.setConvenio(con);
				bean.setExame(exm);
				bean.setMaterial(mat);
				// Only the methodology becomes null on a NULL code. The material VO is always set,
				// with code 0 when mco_codigo is NULL.
				bean.setMetodologia(DBUtil.campoNull(rs.getString("met_codigo")) ? null : met);
				bean.setNaoPermitido(rs.getBoolean("oce_naopermitido"));
				bean.setOrdemAdicao(rs.getInt("oce_ordemadicao"));
				bean.setQuantidadeExame(rs.getInt("oce_quantidade"));
				bean.setValor(rs.getDouble("oce_valor"));
				bean.setValorAcrescimo(rs.getDouble("oce_valoracrescimo"));
				bean.setValorDesconto(rs.getDouble("oce_valordesconto"));
				lista.add(bean);
			}
		} catch(Exception e) {
			throw new ThreadDaoException(e.getMessage());
		} finally {
			if(null != rs)
				try {
					rs.close();
				} catch(SQLException sqle) {}
			Conexao.fecharStatement(st);
		}
		return lista;
	}
	/**
	 * Returns null for a null budget. Otherwise it loads the fee lines in tax_codigo order. Two
	 * values are kept apart: tax_valor goes onto the TaxaVO, while ota_valor and the fractional
	 * quantity ota_quantidade go onto the line bean. Unlike the convenio beans, no budget
	 * reference is set on each fee line.
	 */
	public ArrayList<OrcamentoTaxaBean> loadTaxasManual(OrcamentoBean orcamento) throws ThreadDaoException {
		if(null == orcamento)
			return null;
		ArrayList<OrcamentoTaxaBean> lista = new ArrayList<OrcamentoTaxaBean>();
		StringBuilder buf = new StringBuilder("select ")
												.append("a.fil_codigo, a.orc_codigo, a.tax_codigo, ")
												.append("a.ota_valor, a.ota_quantidade, ")
												.append("b.tax_descricao, b.tax_valor ")
										   .append(" from orcamentotaxa a ")
										   .append(" left join taxa b on a.fil_codigo = b.fil_codigo and a.tax_codigo = b.tax_codigo ")
										   .append(" where a.fil_codigo = "+ orcamento.getFilial().getCodigo())
										   .append("   and a.orc_codigo = "+ orcamento.getCodigo())
										   .append(" order by a.tax_codigo ");
		
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				FilialVO f = new FilialVO();
				f.setCodigo(rs.getInt("fil_codigo"));
				TaxaVO tax = new TaxaVO();
				tax.setCodigo(rs.getInt("tax_codigo"));
				tax.setDescricao(rs.getString("tax_descricao"));
				tax.setValor(rs.getDouble("tax_valor"));
				
				OrcamentoTaxaBean bean = new OrcamentoTaxaBean();
				bean.setFilial(f);
				bean.setTaxa(tax);
				bean.setValor(rs.getDouble("ota_valor"));
				bean.setQuantidade(rs.getDouble("ota_quantidade"));
				lista.add(bean);
			}
		} catch(Exception e) {
			throw new ThreadDaoException(e.getMessage());
		} finally {
			if(null != rs)
				try {
					rs.close();
				} catch(SQLException sqle) {}
			Conexao.fecharStatement(st);
		}
		return lista;
	}

}
