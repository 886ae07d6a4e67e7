/*
 * Reads and updates exam records in the exames table and related tables with hand-built SQL over
 * statements from Conexao. Each query method gets a Statement and builds its SQL with filial and
 * code values passed through StringUtil.textoDBEscape. It then reads the ResultSet, closes it and
 * hands the statement back via Conexao.fecharStatement. Keyed lookups go through the inherited
 * loadVO and return one ExameVO or null, while the bean-based getBean, insert, update and delete
 * overrides are deprecated and do nothing. Other methods collect container codes, list AMB
 * price-table matches, read the notification header and move interface request statuses.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExameDao extends AbstractThreadDao
{

	/**
	 * Deprecated and inert: always returns null, so no bean is ever produced here; lookups go
	 * through getVO.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo)
	{
		return null;
	}

	/**
	 * Deprecated overload that likewise always returns null.
	 */
	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo)
	{
		return null;
	}

	/**
	 * Looks up one exam by filial and code through loadVO; a result is returned only when the
	 * loaded set holds exactly one element.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException
	{
		String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and exa_codigo = " + StringUtil.textoDBEscape(codigo);
		Set setores = this.loadVO(ExameVO.class, where);
		// Zero matches and more than one match both yield null, so an ambiguous key looks the same
		// as a missing one.
		if ((setores == null) || (setores.size() == 0) || (setores.size() > 1))
		{
			return null;
		}
		return (AbstractThreadVO) setores.toArray()[0];
	}

	/**
	 * Same single-match lookup as the two-argument form, but the filial comes from
	 * Variaveis.filialPadrao instead of a parameter.
	 */
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException
	{
		String where = " where fil_codigo = " + Variaveis.filialPadrao + " and exa_codigo = " + StringUtil.textoDBEscape(codigo);
		Set setores = this.loadVO(ExameVO.class, where);
		if ((setores == null) || (setores.size() == 0) || (setores.size() > 1))
		{
			return null;
		}
		return (AbstractThreadVO) setores.toArray()[0];
	}

	/**
	 * Deprecated; empty body, so a call deletes nothing.
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, String filial)
	{
	}

	/**
	 * Deprecated; empty body, so nothing is inserted.
	 */
	@Override
	@Deprecated
	public void insert(AbstractThreadBean bean, String filial)
	{
	}

	/**
	 * Deprecated; empty body, so nothing is updated.
	 */
	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, String filial)
	{
	}

	/**
	 * Fetches the full exam row for a filial and code and copies each selected column onto a new
	 * ExameVO; returns null when no row matches, and upper() on both sides makes the code
	 * comparison case-insensitive.
	 */
	public ExameVO buscaDadosExames(String filCodigo, String exaCodigo) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		ExameVO exameVO = null, exa;
		buf.append(" select exa_idademin, exa_idademax, exa_idademintipo, exa_idademaxtipo, exa_sexo, ");
		buf.append(" exa_descricao, exa_horaentrada, exa_horasaida, exa_autorizacao, exa_inmetro, ");
		buf.append(" exa_filtro, exa_diagnostico, exa_interferencia, exa_sinonimo, exa_proibidoweb, ");
		buf.append(" exa_salvaparcial, exa_proibido, exa_qtdeamostras, exa_soa, exa_coa, usr_codassinaweb, exa_tipobpa, ");
		buf.append(" exa_proibidowebpaciente, exa_proibidowebconvenio, exa_proibidowebmedico, exa_proibidowebdestino, exa_proibidowebfiscal, exa_proibidowebresponsavel ");
		buf.append(" , exa_servicotiss, exa_coddespesatiss, exa_undmedidatiss, exa_cabecalhonotificacao, exa_corponotificacao ");
		buf.append(" ,exa_importarpdf ");

		buf.append(" from exames ");
		buf.append(" where fil_codigo= ").append(StringUtil.textoDBEscape(filCodigo));
		buf.append(" and upper(exa_codigo)=upper(").append(StringUtil.textoDBEscape(exaCodigo)).append(") ");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		// Only the first matching row is read; any further rows are ignored.
		if (rs.next())
		{
			exa = new ExameVO();
			exameVO = exa;
			// The code comes from the argument, not the database, so a lookup with "glic" yields a
			// VO coded "glic" even if the stored value is "GLIC".
			exa.setCodigo(exaCodigo);
			exa.setDescricao(rs.getString("exa_descricao"));
			exa.setIdadeMin(rs.getInt("exa_idademin"));
			exa.setIdadeMax(rs.getInt("exa_idademax"));
			exa.setIdadeMinTipo(rs.getString("exa_idademintipo"));
			exa.setIdadeMaxTipo(rs.getString("exa_idademaxtipo"));
			exa.setExaSexo(rs.getString("exa_sexo"));
			exa.setHoraEntrada(rs.getString("exa_horaentrada"));
			exa.setHoraSaida(rs.getString("exa_horasaida"));
			exa.setAutorizacao(rs.getString("exa_autorizacao"));
			exa.setInmetro(rs.getBoolean("exa_inmetro"));
			exa.setFiltro(rs.getString("exa_filtro"));
			exa.setDiagnostico(rs.getString("exa_diagnostico"));
			exa.setInterferencia(rs.getString("exa_interferencia"));
			exa.setSinonimo(rs.getString("exa_sinonimo"));
			exa.setProibidoWeb(rs.getInt("exa_proibidoweb"));
			exa.setSalvarParcial(rs.getBoolean("exa_salvaparcial"));
			exa.setProibido(rs.getBoolean("exa_proibido"));
			exa.setQtdeAmostras(rs.getInt("exa_qtdeamostras"));
			exa.setSoa(rs.getString("exa_soa"));
			exa.setCoa(rs.getString("exa_coa"));
			exa.setCodAssinaWeb(rs.getString("usr_codassinaweb"));
			exa.setTipoBpa(rs.getString("exa_tipobpa"));
			exa.setProibidoWebPaciente(rs.getBoolean("exa_proibidowebpaciente"));
			exa.setProibidoWebConvenio(rs.getBoolean("exa_proibidowebconvenio"));
			exa.setProibidoWebMedico(rs.getBoolean("exa_proibidowebmedico"));
			exa.setProibidoWebDestino(rs.getBoolean("exa_proibidowebdestino"));
			exa.setProibidoWebFiscal(rs.getBoolean("exa_proibidowebfiscal"));
			exa.setProibidoWebResponsavel(rs.getBoolean("exa_proibidowebresponsavel"));
			exa.setCabecalhoNotificacao(rs.getString("exa_cabecalhonotificacao"));
			exa.setCorpoNotificacao(rs.getString("exa_corponotificacao"));
			exa.setServicoTiss(rs.getBoolean("exa_servicotiss"));
			exa.setCodDespesaTiss(rs.getString("exa_coddespesatiss"));
			exa.setUndMedidaTiss(rs.getString("exa_undmedidatiss"));
			exa.setImportarPdf(rs.getBoolean("exa_importarpdf"));
		}
		rs.close();
		Conexao.fecharStatement(st);
		return exameVO;
	}

	/**
	 * Returns the rec_codigo values of the given table for a filial, exam and material, joined
	 * with ", ": rows 3 and 7 give "3, 7", and no rows give an empty string.
	 */
	public String getCodigoRecipiente(String filial, String exame, int mco, String tabela) throws SQLException
	{
		StringBuilder rec = new StringBuilder();
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		// A table name cannot be escaped like a value, so nomeTabela checks it before it is placed
		// in the FROM clause.
		buf.append(" select rec_codigo from  ").append(nomeTabela(tabela));
		buf.append(" where fil_codigo =  ").append(StringUtil.textoDBEscape(filial));
		buf.append("  and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
		buf.append("  and mco_codigo = ").append(mco);
		// With grouping on, the row must have rco_interface set; otherwise rtr_interface is
		// tested, so the table passed must carry the chosen column.
		if (this.isAgruparColeta())
		{
			buf.append("  and rco_interface = true");
		}
		else
		{
			buf.append("  and rtr_interface = true");
		}

		ResultSet rs = Conexao.executeQuery(st, buf);
		while (rs.next())
		{
			// The separator goes in only after the first code, so the list never starts with a
			// comma.
			if (!Funcoes.textoVazio(rec.toString()))
			{
				rec.append(", ");
			}

			rec.append(rs.getInt("rec_codigo"));
		}

		rs.close();
		Conexao.fecharStatement(st);
		return rec.toString();
	}

	/**
	 * True only when ParametrosGerais.getAgruparInterface() returns 0; any other value counts as
	 * not grouping.
	 */
	private boolean isAgruparColeta()
	{
		return ParametrosGerais.getAgruparInterface() == 0;
	}

	/**
	 * Accepts names that start with a letter or underscore followed by letters, digits,
	 * underscores or dots, such as "schema.tabela_1"; null or "1tabela" throw SQLException before
	 * any SQL is built.
	 */
	private static String nomeTabela(String tabela) throws SQLException
	{
		if ((tabela == null) || !tabela.matches("[A-Za-z_][A-Za-z0-9_.]*"))
		{
			throw new SQLException("Tabela inválida: " + tabela);
		}
		return tabela;
	}

	/**
	 * Lists exams whose price-table AMB code matches codigoAMB under the convenio's price table,
	 * each as a Registro of the query row plus the fully loaded ExameVO, ordered by exam code.
	 */
	public List<Registro> buscarExameAMB(String codigoFilial, String codigoConvenio, String codigoAMB) throws Exception
	{
		List<Registro> exames = new ArrayList<>();
		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT a.exa_codigo as codigoExame, ");
		buf.append(" a.exa_descricao, c.mco_codigo as codigoMaterial, mc.mco_descricao ");
		buf.append(" FROM detalhetabelapreco dtp ");
		// The LEFT JOIN keeps only the default material (emc_default), but materialcoleta is then
		// inner-joined on c.mco_codigo, so rows with no default material drop out.
		buf.append(" LEFT JOIN examematcoleta c ON dtp.fil_codigo = c.fil_codigo ");
		buf.append(" AND c.exa_codigo = dtp.exa_codigo and c.mco_codigo = dtp.mco_codigo and c.emc_default ");
		buf.append(" JOIN exames a ON a.fil_codigo = dtp.fil_codigo ");
		buf.append(" AND dtp.exa_codigo = a.exa_codigo ");
		buf.append(" JOIN convenios con ON a.fil_codigo = con.fil_codigo ");
		buf.append(" AND dtp.tpe_codigo = con.tpe_codigo ");
		buf.append(" JOIN materialcoleta mc ON a.fil_codigo = mc.fil_codigo ");
		buf.append(" AND c.mco_codigo = mc.mco_codigo ");
		buf.append(" WHERE a.fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
		buf.append(" AND con.con_codigo = ").append(StringUtil.textoDBEscape(codigoConvenio));
		// Dots and hyphens are stripped from the stored code only: "28.01.012-5" becomes
		// "28010125", so the argument must be given without punctuation to match.
		buf.append(" AND replace(replace(dtp.dtp_codamb, '.', ''), '-', '') = ").append(StringUtil.textoDBEscape(codigoAMB));
		buf.append(" AND dtp.dtp_proibido = false ");
		buf.append(" AND a.exa_proibido = false ");
		buf.append(" ORDER BY codigoExame ");

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		ExameService service;
		if (rs.next())
		{
			do
			{
				// Reusing buf is harmless because the main query text has already been sent.
				buf.setLength(0);
				buf.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial)).append(" and exa_codigo = ").append(StringUtil.textoDBEscape(rs.getString("codigoExame"))).append(" ;");
				service = new ExameService();
				// Each row triggers its own ExameService load with a per-exam where clause, and
				// the first element of the returned collection is taken as the exam.
				ExameVO exameVO = (ExameVO) service.load(buf.toString()).toArray()[0];
				Registro registro = new Registro(rs);
				// Extra keys on the row: objetoExame holds the loaded VO, exame repeats the
				// requested AMB code and descricaoExame is set to an empty string.
				registro.setValor("objetoExame", exameVO);
				registro.setValor("exame", codigoAMB);
				registro.setValor("descricaoExame", "");
				exames.add(registro);
			}
			while (rs.next());
		}

		rs.close();
		Conexao.fecharStatement(st);
		return exames;
	}

	/**
	 * For each interface that has request rows for this filial, exam and material but no matching
	 * examematinterface entry, moves those rows from status 0, 1 and 2 to 100, 101 and 102.
	 */
	public void atualizarInterfaceExameRequisicao(String filialPadrao, String codExame, Integer codMatCol) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		buf.append("select distinct(ier.int_codigo) as intCodigo from interfaceexamerequisicao ier ");
		// The LEFT JOIN with emi.int_codigo is null keeps only request rows whose interface has no
		// link to this exam and material.
		buf.append("left join examematinterface emi on (ier.fil_codigo = emi.fil_codigo and ier.exa_codigo = emi.exa_codigo and ier.mco_codigo = emi.mco_codigo and ier.int_codigo = emi.int_codigo) ");
		buf.append("where ier.fil_codigo = ").append(StringUtil.textoDBEscape(filialPadrao));
		buf.append(" and emi.int_codigo is null and ier.exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
		// codMatCol is appended as text; a null Integer yields "mco_codigo = null", which matches
		// no rows in SQL.
		buf.append(" and ier.mco_codigo = ").append(codMatCol);

		// The select runs on its own statement because running updates on the same JDBC Statement
		// would close the ResultSet being iterated; st carries only the updates.
		Statement stConsulta = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(stConsulta, buf.toString());

		while (rs.next())
		{
			StringBuilder bu = new StringBuilder();

			// Each of the three updates matches a different source status, and the targets 100,
			// 101 and 102 lie outside 0 to 2, so a row moved once is not matched again: a row at 1
			// ends at 101.
			bu.append("update interfaceexamerequisicao set ");
			bu.append(" ier_situacao = ").append(100);
			bu.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(filialPadrao));
			bu.append(" and ier_situacao = ").append(0);
			bu.append(" and int_codigo = ").append(rs.getInt("intCodigo"));
			bu.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
			bu.append(" and mco_codigo = ").append(codMatCol);
			Conexao.executeUpdate(filialPadrao, st, bu.toString());
			bu.delete(0, bu.length());
			bu.append("update interfaceexamerequisicao set ");
			bu.append(" ier_situacao = ").append(101);

			bu.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(filialPadrao));
			bu.append(" and ier_situacao = ").append(1);
			bu.append(" and int_codigo = ").append(rs.getInt("intCodigo"));
			bu.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
			bu.append(" and mco_codigo = ").append(codMatCol);
			Conexao.executeUpdate(filialPadrao, st, bu.toString());
			bu.delete(0, bu.length());
			bu.append("update interfaceexamerequisicao set ");
			bu.append(" ier_situacao = ").append(102);
			bu.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(filialPadrao));
			bu.append(" and ier_situacao = ").append(2);

			bu.append(" and int_codigo = ").append(rs.getInt("intCodigo"));
			bu.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
			bu.append(" and mco_codigo = ").append(codMatCol);
			Conexao.executeUpdate(filialPadrao, st, bu.toString());
		}
		rs.close();
		Conexao.fecharStatement(stConsulta);
		Conexao.fecharStatement(st);
	}

	/**
	 * Returns lay_notificacao for the layout given by ParametrosGerais.getLayCodigo() in the
	 * default filial; an empty string when no layout row exists, or what getString returns,
	 * possibly null, when the column is null.
	 */
	public String getCabecalhoModeloNotificacao() throws SQLException
	{
		String cabecalho = "";
		Statement st = Conexao.getStatement();

		StringBuilder buf = new StringBuilder("select lay_notificacao from layout where fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and lay_codigo = ");
		buf.append(ParametrosGerais.getLayCodigo());

		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if (rs.next())
		{
			cabecalho = rs.getString("lay_notificacao");
		}
		rs.close();
		Conexao.fecharStatement(st);
		return cabecalho;
	}
}
