/*
 * Reads and updates the rows of the examerequisicao table, each keyed by filial, requisition, exam
 * and material. Most lookups turn a map of column names to values into a where clause joined with
 * "and". They pass it to the inherited load, load2 or loadVO helpers and then narrow the result:
 * single-object getters return null unless exactly one row matches. The bean getters also attach
 * sectors from ExameSetorService and identifiers from ExameRequisicaoLaminasService. The other
 * methods use hand-built SQL: an appointment listing, a transport-arrival update that writes a
 * situation log before changing the row, and a prepared query that counts situation rows.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.cadastro.exame.ExameSetorService;
import evtevex.service.recepcao.ExameRequisicaoLaminasService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the multi-key DAO contract; the single-string getters it must provide return null
 * here, so callers have to use the map-based methods.
 */
public class ExameRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@SuppressWarnings("unchecked")
	public ArrayList<ExameRequisicaoVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet()) {
			// Each map entry becomes column=value, with getValorParaBanco producing the SQL form
			// of the value; keys are inserted as written, so they must be real column names.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		// Entries are joined with "and" in the map's iteration order, e.g. {fil_codigo,
		// req_codigo} gives " where fil_codigo=<v1> and req_codigo=<v2>".
		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = load(ExameRequisicaoVO.class, where);

		// No match yields null, not an empty list.
		if (aux == null || aux.size() == 0)
			return null;

		return new ArrayList<ExameRequisicaoVO>(aux);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ExameRequisicaoVO> getVOsIn(Map<String, Object> chaves, Statement st, String filialPadrao, boolean isColetaWeb) throws ThreadDaoException, SQLException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet()) {
			// The map value is inserted verbatim between the parentheses, so it must already be a
			// comma-separated list of SQL literals, e.g. "10,11" gives req_codigo in (10,11).
			wheres.add(chave + " in (" + chaves.get(chave) + ")");
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		// The SQL is built up front, but only the coleta-web branch executes it.
		String sql = getSql(ExameRequisicaoVO.class, where);

		Set aux = null;

		if (isColetaWeb) {
			ResultSet rs = st.executeQuery(sql);

			return preencheVO(rs);
		} else {
			aux = load2(ExameRequisicaoVO.class, where, st, filialPadrao);

			// Unlike getVOs, an empty result here yields an empty list, not null.
			if (aux == null || aux.isEmpty())
				return new ArrayList<ExameRequisicaoVO>();
		}
		return new ArrayList<ExameRequisicaoVO>(aux);
	}

	/**
	 * Copies every remaining row of rs into a new VO, consuming the cursor; the result set must
	 * contain every column read here, or the getter throws SQLException, and by JDBC rules a SQL
	 * NULL in numeric or boolean columns becomes 0 or false.
	 */
	public ArrayList<ExameRequisicaoVO> preencheVO(ResultSet rs) throws SQLException {
		ArrayList<ExameRequisicaoVO> retorno = new ArrayList<ExameRequisicaoVO>();
		while (rs.next()) {
			ExameRequisicaoVO vo = new ExameRequisicaoVO();
			vo.setVolumeDiurese(rs.getDouble("exr_volumediurese"));
			vo.setValorExame(rs.getDouble("exr_vlrexame"));
			vo.setItemExameWareline(rs.getInt("exr_itemexamewareline"));
			vo.setRequisicao(rs.getInt("req_codigo"));
			vo.setCodigo(rs.getInt("req_codigo"));
			vo.setValorCh(rs.getDouble("exr_vlrch"));
			vo.setOrdem(rs.getInt("exr_ordem"));
			vo.setValorChExame(rs.getDouble("exr_vlrchexame"));
			vo.setSequencialSalux(rs.getString("exr_sequencialsalux"));
			// Related records (filial, material, user, exam) are created holding only their codes.
			FilialVO filVO = new FilialVO();
			filVO.setCodigo(rs.getInt("fil_codigo"));
			vo.setFilial(filVO);
			MaterialColetaVO matVO = new MaterialColetaVO();
			matVO.setCodigo(rs.getInt("mco_codigo"));
			vo.setMaterial(matVO);
			vo.setValorMaterial(rs.getDouble("exr_vlrmaterial"));
			vo.setMaterialExterno(rs.getBoolean("exr_matexterno"));
			vo.setSolicitadoTISS(rs.getBoolean("exr_solicitadotiss"));
			vo.setAvisarEntrega(rs.getBoolean("exr_avisarentrega"));
			vo.setDeveGuia(rs.getBoolean("exr_deveguia"));
			vo.setExcluido(rs.getBoolean("exr_excluido"));
			vo.setUrgente(rs.getBoolean("exr_urgente"));
			vo.setInterfaceado(rs.getBoolean("exr_interfaciado"));
			vo.setNaoFaturar(rs.getBoolean("exr_naofaturar"));
			vo.setAutorizar(rs.getBoolean("exr_autorizar"));
			vo.setDataEntrega(rs.getDate("exr_dataentreguerst"));
			vo.setDataColetar(rs.getDate("exr_datacoletar"));
			vo.setDataFatura(rs.getDate("exr_datafatura"));
			vo.setDataAutorizacao(rs.getDate("exr_dataautorizacao"));
			vo.setDataGuia(rs.getDate("exr_dataguia"));
			vo.setDataEntregaPrevista(rs.getDate("exr_dataentregaprev"));
			vo.setDataEtiquetaColeta(rs.getDate("exr_dataetqcoleta"));
			vo.setDataSolicitadoTISS(rs.getDate("exr_datasolicitadotiss"));
			vo.setDataMaterial(rs.getDate("exr_datamaterial"));
			vo.setDataCortesia(rs.getDate("exr_datacortesia"));
			vo.setData(rs.getDate("exr_data"));
			vo.setSituacao(rs.getString("exr_situacao"));
			vo.setGuia(rs.getString("exr_guia"));
			vo.setUsuarioEntrega(rs.getString("usr_codentrega"));
			vo.setResposta(rs.getString("exr_resposta"));
			UsuarioVO usrVO = new UsuarioVO();
			usrVO.setCodigo(rs.getString("usr_codigo"));
			vo.setUsuario(usrVO);
			ExameVO exaVO = new ExameVO();
			exaVO.setCodigo(rs.getString("exa_codigo"));
			vo.setExame(exaVO);
			vo.setNotificacao(rs.getString("exr_notificacao"));
			vo.setObservacao(rs.getString("exr_obs"));
			vo.setCodAutorizacao(rs.getString("exr_codautorizacao"));
			vo.setEntreguePara(rs.getString("exr_entrpara"));
			vo.setUsuarioColetar(rs.getString("usr_codcoletar"));
			vo.setPercentualBalcao(rs.getDouble("exr_vlrbalcaoconvenio"));
			vo.setMaterialInformado(rs.getString("exr_descricaomaterial"));
			retorno.add(vo);
		}
		return retorno;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ExameRequisicaoVO> getVOsAgendameto(Map<String, Object> chaves, String codigo) throws Exception {
		List<String> wheres = new ArrayList<String>();
		ArrayList<ExameRequisicaoVO> retorno = new ArrayList<ExameRequisicaoVO>();

		for (String chave : chaves.keySet()) {
			// Keys get the exr. prefix because the joined tables share column names such as
			// fil_codigo and req_codigo.
			wheres.add("exr." + chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");

		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT exr.fil_codigo, ");
		sql.append("  \t\t\t exr.exr_excluido, ");
		sql.append("  \t\t\t exr.exr_situacao, ");
		sql.append("  \t\t\t exr.exr_datamaterial, ");
		sql.append("  \t\t\t exa.exa_codigo, ");
		sql.append("  \t\t\t exa.exa_descricao, ");
		sql.append(" \t\t\t\t mco.mco_codigo, ");
		sql.append(" \t\t\t\t mco.mco_descricao, ");
		sql.append(" \t\t\t\t exr.exr_matexterno, ");
		sql.append(" \t\t\t\t exr.exr_datacortesia, ");
		sql.append(" \t\t\t\t exr.exr_naofaturar, ");
		sql.append(" \t\t\t\t exr.exr_urgente, ");
		sql.append("         agx.req_codigo, ");
		// contemregistros has the same value on every row: true when agendamentoexamerequisicao
		// holds any row for this filial and appointment; it reads fil_codigo from chaves, so that
		// key is required.
		sql.append("         (select case when count(*) >0 then true else false end from agendamentoexamerequisicao where fil_codigo = " + getValorParaBanco(chaves.get("fil_codigo")) + " and agd_codigo = " + getValorParaBanco(codigo)
				+ ") as contemregistros");
		sql.append("    from examerequisicao  exr ");
		sql.append("  left join requisicao a on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo ");
		sql.append("  left JOIN exames exa ON exr.fil_codigo = exa.fil_codigo AND exr.exa_codigo = exa.exa_codigo ");
		sql.append("  left JOIN examematcoleta emc ON exr.fil_codigo = emc.fil_codigo AND exr.exa_codigo = emc.exa_codigo AND exr.mco_codigo = emc.mco_codigo ");
		sql.append("  left JOIN materialcoleta mco ON emc.fil_codigo = mco.fil_codigo AND emc.mco_codigo = mco.mco_codigo ");
		// The appointment code is part of the join condition, so links to other appointments never
		// match and leave the agx columns null.
		sql.append("  left Join agendamentoexamerequisicao agx ON agx.fil_codigo = exa.fil_codigo AND exr.req_codigo = agx.req_codigo AND agx.exa_codigo = emc.exa_codigo and agx.mco_codigo = emc.mco_codigo AND agx.agd_codigo = " + getValorParaBanco(codigo) + " ");
		sql.append(where);
		// With a non-empty codigo, this filter keeps only rows that found a link, because
		// unmatched rows have a null agd_codigo.
		if (!Funcoes.textoVazio(codigo)) {
			sql.append(" and agx.agd_codigo= " + getValorParaBanco(codigo));
		}

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		try {

			if (rs.next()) {
				do {
					// When links exist, a row is kept only if its agx.req_codigo equals the
					// requested one, so unlinked rows (null req_codigo) are dropped; chaves must
					// hold req_codigo, or toString throws.
					if (!rs.getBoolean("contemregistros") || chaves.get("req_codigo").toString().equals(rs.getString("req_codigo"))) {

						FilialVO filialVO = new FilialVO();
						filialVO.setCodigo(rs.getInt("fil_codigo"));

						ExameVO exameVO = new ExameVO();
						exameVO.setFilial(filialVO);
						exameVO.setCodigo(rs.getString("exa_codigo"));
						exameVO.setDescricao(rs.getString("exa_descricao"));

						MaterialColetaVO materialColetaVO = new MaterialColetaVO();
						materialColetaVO.setFilial(filialVO);
						materialColetaVO.setCodigo(rs.getInt("mco_codigo"));
						materialColetaVO.setDescricao(rs.getString("mco_descricao"));

						ExameRequisicaoVO exameRequisicaoVO = new ExameRequisicaoVO();
						exameRequisicaoVO.setFilial(filialVO);
						// getInt gives 0 when no link was joined.
						exameRequisicaoVO.setRequisicao(rs.getInt("req_codigo"));
						// When the appointment has no links and this row has none either, the
						// requested req_codigo is used instead; the cast requires it to be stored
						// as an Integer.
						if (!rs.getBoolean("contemregistros") && Funcoes.textoVazio(rs.getString("req_codigo"))) {
							exameRequisicaoVO.setRequisicao((Integer) chaves.get("req_codigo"));
						}
						exameRequisicaoVO.setSituacao(rs.getString("exr_situacao"));
						exameRequisicaoVO.setExame(exameVO);
						exameRequisicaoVO.setMaterial(materialColetaVO);
						// The material date, with its time part, is copied only for situations
						// other than F, T, R and the empty string.
						if (!rs.getString("exr_situacao").equals("F") && !rs.getString("exr_situacao").equals("T") && !rs.getString("exr_situacao").equals("") && !rs.getString("exr_situacao").equals("R")) {
							exameRequisicaoVO.setDataMaterial(rs.getTimestamp("exr_datamaterial"));
						}
						exameRequisicaoVO.setExcluido(rs.getBoolean("exr_excluido"));
						exameRequisicaoVO.setMaterialExterno(rs.getBoolean("exr_matexterno"));
						exameRequisicaoVO.setDataCortesia(rs.getDate("exr_datacortesia"));
						exameRequisicaoVO.setNaoFaturar(rs.getBoolean("exr_naofaturar"));
						exameRequisicaoVO.setUrgente(rs.getBoolean("exr_urgente"));

						retorno.add(exameRequisicaoVO);
					}

				} while (rs.next());
			}
		} finally {
			st.close();
			if (rs != null) {
				rs.close();
			}
		}
		return retorno;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		// Exactly one match is required; none or several return null.
		Set aux = load(ExameRequisicaoBean.class, where);

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		((ExameRequisicaoBean) aux.toArray()[0]).setIdentificadores(new ExameRequisicaoLaminasService().getBeans(chaves));
		// Identifiers are loaded with the full keys first; req_codigo is then removed from the
		// caller's own map, which stays changed after the call, so sectors are looked up by the
		// remaining keys.
		chaves.remove("req_codigo");
		((ExameRequisicaoBean) aux.toArray()[0]).setSetores((new ExameSetorService().getSetoresExameVO(chaves)));

		return (ExameRequisicaoBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		@SuppressWarnings("unchecked")
		Set aux = loadVO(ExameRequisicaoVO.class, where);

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (ExameRequisicaoVO) aux.toArray()[0];
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ExameRequisicaoBean> getBeans(Map<String, Object> chaves, Statement st) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet())
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));

		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = load2(ExameRequisicaoBean.class, where, st, Variaveis.filialPadrao);

		if (aux == null || aux.size() == 0)
			return null;

		Object[] lista = aux.toArray();

		for (int i = 0; i < lista.length; i++) {
			// A fresh key map is built for each bean; fil_codigo always comes from the caller's
			// keys, not from the bean.
			HashMap<String, Object> chave = new HashMap<String, Object>();
			chave.put("fil_codigo", chaves.get("fil_codigo"));
			chave.put("exa_codigo", ((ExameRequisicaoBean) lista[i]).getExame().getCodigo());
			((ExameRequisicaoBean) lista[i]).setSetores((new ExameSetorService().getSetoresExameVO(chave)));

			// req_codigo and mco_codigo are added only after the sector lookup, so sectors are
			// found by filial and exam alone, while identifiers use all four keys.
			chave.put("req_codigo", ((ExameRequisicaoBean) lista[i]).getRequisicao());
			chave.put("mco_codigo", ((ExameRequisicaoBean) lista[i]).getMaterialColeta().getCodigo());

			((ExameRequisicaoBean) lista[i]).setIdentificadores(new ExameRequisicaoLaminasService().getBeans(chave));
		}

		return new ArrayList<ExameRequisicaoBean>(aux);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Always returns null; use the map-based getters.
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Marks one exam as arrived from transport: it first writes a situation log through DBUtil,
	 * then stamps the arrival time and user and clears exr_situacao.
	 */
	public void marcarExameComoRecebidoTransporte(Registro registro) throws SQLException {

		DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(), registro.getString("fil_codigo"), registro.getString("req_codigo"), registro.getString("exa_codigo"), registro.getString("mco_codigo"),
				Variaveis.login, "", false);

		StringBuilder sql = new StringBuilder();
		// The arrival time comes from this process's clock, formatted as yyyy-MM-dd HH:mm:ss
		// inside quotes.
		sql.append(" update examerequisicao set exr_datatransportechegada = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime())).append("' ");
		sql.append(" ,usr_codtransportechegada = '").append(escapaTexto(Variaveis.login)).append("' ");
		sql.append(" ,exr_situacao = '' ");
		// Numeric keys are read with getInt and written bare; the text exam code is escaped and
		// quoted.
		sql.append(" where req_codigo = ").append(registro.getInt("req_codigo"));
		sql.append("   and fil_codigo = ").append(registro.getInt("fil_codigo"));
		sql.append("   and exa_codigo = '").append(escapaTexto(registro.getString("exa_codigo"))).append("'");
		sql.append("   and mco_codigo = ").append(registro.getInt("mco_codigo"));

		// The record's filial code is passed along to Conexao.executeUpdate together with the SQL.
		Conexao.executeUpdate(registro.getString("fil_codigo"), Conexao.getStatement(), sql);
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. d'agua
	 * becomes d''agua; null returns null.
	 */
	private static String escapaTexto(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Verifica se o exame foi modificado mais de uma vez.
	 * 
	 * @param codigoFilial
	 *          codigo da filial
	 * @param codigoRequisicao
	 *          codigo da requisicao
	 * @param codigoExame
	 *          codigo do exame
	 * @param codigoMaterial
	 *          codigo do material de coleta
	 * @return TRUE se o exame foi modificado mais de uma vez.
	 * @throws SQLException
	 */
	public boolean getExameModificadoRetificado(Integer codigoFilial, Integer codigoRequisicao, String codigoExame, Integer codigoMaterial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		// Counts this exam's situation rows with code C; the comparison is true only for two or
		// more, e.g. 2 gives true and 1 gives false, and with no rows SUM is NULL, which
		// getBoolean reads as false.
		buf.append(" select SUM(case when ers_situacao = '").append("C").append("' then 1 else 0 end) > 1 as modificado ");
		buf.append("   from examerequisicaosituacoes ");
		buf.append("  where fil_codigo = ? ");
		buf.append("    and req_codigo = ? ");
		buf.append("    and exa_codigo = ? ");
		buf.append("    and mco_codigo = ? ");

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		try {
			ps = st.getConnection().prepareStatement(buf.toString());
			// Values are bound as parameters, so only the prepared text above reaches the parser.
			ps.setObject(1, codigoFilial, Types.INTEGER);
			ps.setObject(2, codigoRequisicao, Types.INTEGER);
			ps.setString(3, codigoExame);
			ps.setObject(4, codigoMaterial, Types.INTEGER);
			ResultSet rs = ps.executeQuery();
			// An aggregate without group by returns one row, so this branch acts as a guard.
			if (!rs.next()) {
				return false;
			}
			return rs.getBoolean("modificado");
		} finally {
			// The prepared statement and the source statement are both closed in finally, even
			// when the query throws.
			if (ps != null) {
				ps.close();
			}
			Conexao.fecharStatement(st);
		}
	}
}
