/*
 * Reads and writes tracking rows for exams sent to external labs, mostly in table
 * loteexternoexamereqrastreio, by building SQL text and running it through the shared Conexao
 * statement. Text values pass through escaparTexto, which only doubles single quotes, while
 * numeric values and several String parameters are appended unquoted, so those must hold numeric
 * text. inserirLogs writes one row per branch, lot, lab, requisition, exam and material key, and
 * inserirLogsPendentes always inserts; getMaiorCodigo supplies the next lrr_codigo. When multiguia
 * grouping is on, getExameEMaterialEvtevex widens the requisition filter to every guide and
 * buscaRastreabilidadeIndLab swaps in one chosen guide.
 */
package evtevex.model.dao.integracaolaboratorioexterno;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.loteexterno.LoteExternoRequisicaoRastreioBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; each method that queries takes its statement from Conexao, so results depend on
 * that connection's current state.
 */
public class LoteExternoRequisicaoRastreioDao {

	/**
	 * Checks whether the tracking's exam and material belong to requisition guia, used instead of
	 * the tracking's own requisition code, for the same branch and lab. When nothing matches, it
	 * returns a new ExameMatColetaVO without exam or material set, so callers must test those
	 * before use.
	 */
	public ExameMatColetaVO pesquisarCodigoExameValidoNaMultiguia(LoteExternoRequisicaoRastreioBean rastreio, Integer guia) throws SQLException {
		StringBuilder sql = new StringBuilder(" select leer.exa_codigo, leer.mco_codigo ");
		sql.append(" from loteexternorequisicao ler ");
		sql.append(" join loteexternoexamerequisicao leer on ler.fil_codigo = leer.fil_codigo and ler.lex_codigo = leer.lex_codigo and ler.lae_codigo = leer.lae_codigo and ler.req_codigo = leer.req_codigo ");
		sql.append(" where ler.fil_codigo = ").append(rastreio.getCodigoFilial());
		sql.append(" and ler.req_codigo = ").append(guia);
		sql.append(" and ler.lae_codigo = ").append(rastreio.getCodigoLabExterno());
		sql.append(" and leer.exa_codigo = '").append(escaparTexto(rastreio.getCodigoExame())).append("'");
		sql.append(" and leer.mco_codigo = ").append(rastreio.getCodigoMaterial());
		// Keeps only lot requisitions with no reversal date or user and with leq_retornows filled;
		// a guide whose lot entry was reversed yields the empty result.
		sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno is null and ler.leq_retornows is not null");
		ResultSet rs = Conexao.getStatement().executeQuery(sql.toString());
		ExameMatColetaVO vo = new ExameMatColetaVO();
		if (rs.next()) {
			ExameVO exame = new ExameVO();
			exame.setCodigo(rs.getString("exa_codigo"));
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(rs.getInt("mco_codigo"));
			vo.setExame(exame);
			vo.setMaterial(material);
		}
		if(rs != null)
			rs.close();
		return vo;
	}

	/**
	 * Upserts the tracking row for the key in the where clause below. A select finds an existing
	 * row. If one exists, its status fields are overwritten, so the row keeps only the last status
	 * written. Otherwise a full row is inserted. For example, two calls for the same requisition,
	 * exam and material with different statuses leave one row holding the second status.
	 */
	public void inserirLogs(LoteExternoRequisicaoRastreioBean rastreio) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select lex_codigo from loteexternoexamereqrastreio ");
		// Built once and reused for both the lookup and the update, so both statements target the
		// same six-column key.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(rastreio.getCodigoFilial());
		where.append(" and lex_codigo = ").append(rastreio.getCodigoLoteExterno());
		where.append(" and lae_codigo = ").append(rastreio.getCodigoLabExterno());
		where.append(" and req_codigo = ").append(rastreio.getCodigoRequisicao());
		where.append(" and exa_codigo = '").append(escaparTexto(rastreio.getCodigoExame())).append("'");
		where.append(" and mco_codigo = ").append(rastreio.getCodigoMaterial());
		buf.append(where.toString());
		Statement st = Conexao.getStatement();
		ResultSet resultado = st.executeQuery(buf.toString());
		buf.delete(0, buf.length());
		// resultado.next() is read before st is reused for the write; running another statement on
		// the same JDBC Statement closes the ResultSet it had open.
		if (resultado.next()) {
			buf.append(" update loteexternoexamereqrastreio set ");
			// The update also replaces lrr_codigo with the code carried by the bean, so an
			// existing row takes the new tracking code.
			buf.append(" lrr_codigo = ").append(rastreio.getCodigoRastreio()).append(", ");
			buf.append(" lrr_idtubo = '").append(escaparTexto(rastreio.getCodigoTubo())).append("', ");
			buf.append(" lrr_origempedido = '").append(escaparTexto(rastreio.getOrigemPedido())).append("', ");
			buf.append(" lrr_datahorastatus = '").append(escaparTexto(rastreio.getDataHoraStatus())).append("', ");
			buf.append(" lrr_codigostatus = ").append(rastreio.getCodigoStatus()).append(", ");
			buf.append(" lrr_descricaostatus = '").append(escaparTexto(rastreio.getDescricaoStatus())).append("', ");
			buf.append(" lrr_datahorapedido = '").append(escaparTexto(rastreio.getDataHoraPedido())).append("', ");
			buf.append(" lrr_sequencialexame = ").append(rastreio.getSequencialExame()).append(", ");
			buf.append(" lrr_codigostatustexto = '").append(escaparTexto(rastreio.getCodigoStatusTexto())).append("' ");
			buf.append(where.toString());
		} else {
			buf.append("insert into loteexternoexamereqrastreio ");
			buf.append("(fil_codigo, fil_kodigo, lex_codigo, lae_codigo, req_codigo, lrr_codigo, ");
			buf.append("lrr_idtubo, lrr_origempedido, lrr_datahorastatus, lrr_codigostatus, lrr_descricaostatus, exa_codigo, mco_codigo, ");
			buf.append("lrr_datahorapedido, lrr_sequencialexame, lrr_codigostatustexto )");
			buf.append("values (");
			buf.append(rastreio.getCodigoFilial()).append(", ");
			buf.append(rastreio.getKodigoFilial()).append(", ");
			buf.append(rastreio.getCodigoLoteExterno()).append(", ");
			buf.append(rastreio.getCodigoLabExterno()).append(", ");
			buf.append(rastreio.getCodigoRequisicao()).append(", ");
			buf.append(rastreio.getCodigoRastreio()).append(", ");
			buf.append("'").append(escaparTexto(rastreio.getCodigoTubo())).append("', ");
			buf.append("'").append(escaparTexto(rastreio.getOrigemPedido())).append("', ");
			buf.append("'").append(escaparTexto(rastreio.getDataHoraStatus())).append("', ");
			buf.append(rastreio.getCodigoStatus()).append(", ");
			buf.append("'").append(escaparTexto(rastreio.getDescricaoStatus())).append("', ");
			buf.append("'").append(escaparTexto(rastreio.getCodigoExame())).append("', ");
			buf.append(rastreio.getCodigoMaterial()).append(",");
			buf.append("'").append(escaparTexto(rastreio.getDataHoraPedido())).append("',");
			buf.append(rastreio.getSequencialExame()).append(",");
			buf.append("'").append(escaparTexto(rastreio.getCodigoStatusTexto())).append("'");
			buf.append(")");
		}
		// getCodigoFilial() is dereferenced with toString(), so the bean must carry a non-null
		// branch code for either path.
		Conexao.executeUpdate(rastreio.getCodigoFilial().toString(), st, buf);
		Conexao.arquivaSQL();
	}


	/**
	 * Computes the next tracking code as max(lrr_codigo) + 1 for Variaveis.filialPadrao, not for
	 * any branch passed in. An aggregate returns one row even with no data; a NULL max reads as 0
	 * through getInt, giving 1. With a max of 41 it returns 42.
	 */
	public Integer getMaiorCodigo() throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select max(lrr_codigo) as codigo from loteexternoexamereqrastreio where fil_codigo = ").append(Variaveis.filialPadrao);
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return rs.getInt("codigo") + 1;
		}
		return 0;
	}

	/**
	 * Finds the exams of lot requisitions whose recipient has the given supporting-lab tube code
	 * in the given branch. It returns one bean per matching row with branch, lab, lot,
	 * requisition, tube, kodigo, exam and material filled, and leaves status fields unset. The
	 * list is empty when nothing matches.
	 */
	public List<LoteExternoRequisicaoRastreioBean> buscarDados(String idtuboLab, String codigoFilial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select err.fil_codigo,");
		buf.append("err.exa_codigo, ");
		buf.append("err.mco_codigo, ");
		buf.append("err.req_codigo,  ");
		buf.append("err.rec_codigo, ");
		buf.append("err.rec_kodigo, ");
		buf.append("err.ere_codigoapoiado, ");
		buf.append("leer.lex_codigo, ");
		buf.append("leer.lae_codigo, ");
		buf.append("leer.fil_kodigo ");
		buf.append("from examerequisicaorecipiente err ");
		buf.append(" inner join loteexternoexamerequisicao leer on  ");
		buf.append(" (err.fil_codigo = leer.fil_codigo and err.req_codigo = leer.req_codigo  and err.exa_codigo = leer.exa_codigo and err.mco_codigo = leer.mco_codigo)");
		buf.append("where leer.fil_codigo =");
		buf.append(codigoFilial);
		// Parsing as Long strips leading zeros before the text comparison: "00123" is compared as
		// '123'. Non-numeric text throws NumberFormatException before any query runs.
		Long codigoLab = Long.parseLong(idtuboLab);
		buf.append(" and ere_codigoapoiado = '").append(codigoLab).append("'");

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

		List<LoteExternoRequisicaoRastreioBean> lista = new ArrayList<>();

		while (rs.next()) {

			LoteExternoRequisicaoRastreioBean rastreio = new LoteExternoRequisicaoRastreioBean();
			rastreio.setCodigoFilial(rs.getInt("fil_codigo"));
			rastreio.setCodigoLabExterno(rs.getInt("lae_codigo"));
			rastreio.setCodigoLoteExterno(rs.getLong("lex_codigo"));
			rastreio.setCodigoRequisicao(rs.getInt("req_codigo"));
			rastreio.setCodigoTubo(rs.getString("ere_codigoapoiado"));
			rastreio.setKodigoFilial(rs.getInt("fil_kodigo"));
			rastreio.setCodigoExame(rs.getString("exa_codigo"));
			rastreio.setCodigoMaterial(rs.getInt("mco_codigo"));

			lista.add(rastreio);
		}
		
		return lista;
	}
	
	
	/**
	 * Returns the full tracking history of one exam and material in a requisition across all lots
	 * and labs, with every stored column copied into a bean and ordered by lrr_datahorastatus
	 * descending. codigoFilial and codigoRequisicao go into the SQL unquoted, so they must be
	 * numeric text. An empty list means no history.
	 */
	public List<LoteExternoRequisicaoRastreioBean> getRastreabilidade(String codigoFilial, String codigoRequisicao, String codigoExame, Integer codigoMaterial)
			throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select lerr.fil_codigo,");
		buf.append("lerr.fil_kodigo, ");
		buf.append("lerr.lex_codigo, ");
		buf.append("lerr.lae_codigo, ");
		buf.append("lerr.req_codigo, ");
		buf.append("lerr.lrr_codigo, ");
		buf.append("lerr.lrr_idtubo, ");
		buf.append("lerr.lrr_origempedido, ");
		buf.append("lerr.lrr_datahorastatus, ");
		buf.append("lerr.lrr_codigostatus, ");
		buf.append("lerr.lrr_codigostatustexto, ");
		buf.append("lerr.lrr_descricaostatus, ");
		buf.append("lerr.exa_codigo, ");
		buf.append("lerr.mco_codigo, ");
		buf.append("lerr.lrr_datahorapedido, ");
		buf.append("lerr.lrr_sequencialexame ");
		buf.append("from loteexternoexamereqrastreio lerr ");
		buf.append("where lerr.fil_codigo = ").append(codigoFilial);
		buf.append(" and lerr.req_codigo = ").append(codigoRequisicao);
		buf.append(" and lerr.exa_codigo = '").append(escaparTexto(codigoExame)).append("'");
		buf.append(" and lerr.mco_codigo = ").append(codigoMaterial);
		buf.append(" order by lrr_datahorastatus desc ");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		List<LoteExternoRequisicaoRastreioBean> lista = new ArrayList<>();
		while (rs.next()) {
			LoteExternoRequisicaoRastreioBean rastreio = new LoteExternoRequisicaoRastreioBean();
			rastreio.setCodigoFilial(rs.getInt("fil_codigo"));
			rastreio.setCodigoLabExterno(rs.getInt("lae_codigo"));
			rastreio.setCodigoLoteExterno(rs.getLong("lex_codigo"));
			rastreio.setCodigoRequisicao(rs.getInt("req_codigo"));
			rastreio.setKodigoFilial(rs.getInt("fil_kodigo"));
			rastreio.setCodigoStatus(rs.getInt("lrr_codigostatus"));
			rastreio.setCodigoStatusTexto(rs.getString("lrr_codigostatustexto"));
			rastreio.setCodigoTubo(rs.getString("lrr_idtubo"));
			rastreio.setCodigoRastreio(rs.getInt("lrr_codigo"));
			rastreio.setOrigemPedido(rs.getString("lrr_origempedido"));
			rastreio.setDataHoraStatus(rs.getString("lrr_datahorastatus"));
			rastreio.setDescricaoStatus(rs.getString("lrr_descricaostatus"));
			rastreio.setCodigoExame(rs.getString("exa_codigo"));
			rastreio.setCodigoMaterial(rs.getInt("mco_codigo"));
			rastreio.setDataHoraPedido(rs.getString("lrr_datahorapedido"));
			rastreio.setSequencialExame(rs.getInt("lrr_sequencialexame"));

			lista.add(rastreio);
		}
		return lista;
	}

	/**
	 * Reports whether any tracking row exists for branch, requisition, exam and material. Lot and
	 * lab are not part of this key, unlike in inserirLogs. When dataHoraStatus is empty by
	 * Funcoes.textoVazio, the status-time filter is left out and any row counts; otherwise only a
	 * row with that exact text matches.
	 */
	public boolean possuiLogs(String codigoFilial, String codigoRequisicao, String codigoExame, Integer codigoMaterial, String dataHoraStatus) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		buf.append("lrr_codigo as codigo ");
		buf.append("from loteexternoexamereqrastreio where fil_codigo = ").append(codigoFilial);
		buf.append(" and req_codigo = ").append(codigoRequisicao);
		buf.append(" and exa_codigo = '").append(escaparTexto(codigoExame)).append("' ");
		buf.append(" and mco_codigo = ").append(codigoMaterial);
		buf.append(!Funcoes.textoVazio(dataHoraStatus) ? " and lrr_datahorastatus = '".concat(escaparTexto(dataHoraStatus)).concat("'") : "");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return true;
		}
		return false;

	}
	

	/**
	 * Inserts without checking for an existing row, so calling it twice with the same key adds a
	 * second row unless the table rejects it. It runs directly on the statement instead of through
	 * Conexao.executeUpdate, which inserirLogs uses, and so needs no branch code.
	 */
	public void inserirLogsPendentes(LoteExternoRequisicaoRastreioBean rastreio) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("insert into loteexternoexamereqrastreio ");
		buf.append("(fil_codigo, fil_kodigo, lex_codigo, lae_codigo, req_codigo, lrr_codigo,");
		buf.append("lrr_idtubo, lrr_origempedido, lrr_datahorastatus, lrr_codigostatus,");
		buf.append("lrr_descricaostatus, exa_codigo, mco_codigo, lrr_datahorapedido, lrr_sequencialexame, lrr_codigostatustexto)");
		buf.append("values (");
		buf.append(rastreio.getCodigoFilial()).append(", ");
		buf.append(rastreio.getKodigoFilial()).append(", ");
		buf.append(rastreio.getCodigoLoteExterno()).append(", ");
		buf.append(rastreio.getCodigoLabExterno()).append(", ");
		buf.append(rastreio.getCodigoRequisicao()).append(", ");
		buf.append(rastreio.getCodigoRastreio()).append(", ");
		buf.append("'").append(escaparTexto(rastreio.getCodigoTubo())).append("', ");
		buf.append("'").append(escaparTexto(rastreio.getOrigemPedido())).append("', ");
		buf.append("'").append(escaparTexto(rastreio.getDataHoraStatus())).append("', ");
		buf.append(rastreio.getCodigoStatus()).append(", ");
		buf.append("'").append(escaparTexto(rastreio.getDescricaoStatus())).append("', ");
		buf.append("'").append(escaparTexto(rastreio.getCodigoExame())).append("', ");
		buf.append(rastreio.getCodigoMaterial()).append(", ");
		buf.append("'").append(escaparTexto(rastreio.getDataHoraPedido())).append("', ");
		buf.append(rastreio.getSequencialExame()).append(", ");
		buf.append("'").append(escaparTexto(rastreio.getCodigoStatusTexto())).append("'");
		buf.append(")");
		Conexao.getStatement().executeUpdate(buf.toString());
		Conexao.arquivaSQL();
	}

	/**
	 * Maps an external lab exam code to the local exam and material by searching ele_xmllabexterno
	 * for the code inside a cd_db element, case-insensitively via ilike. The match must also be
	 * linked to an exam of the requisition, or of any grouped guide, in the same branch and lab.
	 * Without an order by, which of several matches limit 1 returns is not fixed. An empty VO
	 * means no match.
	 */
	public ExameMatColetaVO getExameEMaterialEvtevex(String codigoExame, String codigoFilial, String requisicaoCodigo, int codigoLabExterno) throws SQLException {
		// The global parameter short-circuits the per-requisition database check, so that query
		// runs only when the parameter is off.
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExternoLote(Conexao.getStatement(), codigoFilial, requisicaoCodigo);
		StringBuilder codigoRequisicao = new StringBuilder(requisicaoCodigo);
		if(agruparMultiguias){
			// Guide codes are appended to a comma list for the in clause: requisition 100 with
			// guides {101, 102} gives in (100, 101, 102 ). A null array leaves only the original
			// code.
			Integer[] guias = RecepcaoUtil.verificaMultiGuias(codigoFilial, requisicaoCodigo);
			if(guias != null){
				for (Integer guia : guias) {
					codigoRequisicao.append(", ").append(guia);
				}
			}
		}
		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		buf.append(" r.exa_codigo as exame, r.mco_codigo as material ");
		buf.append(" from examematcoletalabexterno r ");
		buf.append(" inner join examerequisicao e on e.fil_codigo = r.fil_codigo and r.exa_codigo = e.exa_codigo  and r.mco_codigo = e.mco_codigo ");
		// Quotes are doubled, but % and _ in the code still act as ilike wildcards inside the
		// pattern.
		buf.append(" where r.ele_xmllabexterno ilike '%<cd_db>").append(escaparTexto(codigoExame)).append("</cd_db>%'");
		buf.append(" and r.fil_codigo = ").append(codigoFilial);
		buf.append(" and r.lae_codigo = ").append(codigoLabExterno);
		buf.append(" and e.req_codigo in (").append(codigoRequisicao.toString()).append(" )");
		buf.append(" limit 1 ");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		ExameMatColetaVO vo = new ExameMatColetaVO();
		if (rs.next()) {
			ExameVO exame = new ExameVO();
			exame.setCodigo(rs.getString("exame"));
			MaterialColetaVO material = new MaterialColetaVO();
			material.setCodigo(rs.getInt("material"));
			vo.setExame(exame);
			vo.setMaterial(material);
		}
		if(rs != null)
			rs.close();
		return vo;
	}

	/**
	 * Looks up the patient-facing description for a status code. It returns "" when no row exists,
	 * and null when the row's column is SQL NULL, as ResultSet.getString does.
	 */
	public String getDescricaoStatusDB(String codigoStatusDB) throws SQLException {

		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		buf.append("mpp_descricaopaciente as descricao ");
		buf.append("from motivoprocedimentosdb where mpp_codigostatus = ").append("'").append(escaparTexto(codigoStatusDB)).append("'");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return rs.getString("descricao");
		}
		return "";
	}
	
	/**
	 * Reads whether a status code allows recollection. It is false both when the code has no row
	 * and when mpp_recoleta is SQL NULL, since getBoolean maps NULL to false.
	 */
	public boolean podeAlterarParaRecoleta(String codigoStatusDB) throws SQLException {

		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		buf.append("mpp_recoleta as recoleta ");
		buf.append("from motivoprocedimentosdb where mpp_codigostatus = ").append("'").append(escaparTexto(codigoStatusDB)).append("'");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			return rs.getBoolean("recoleta");
		}
		return false;
	}

	/**
	 * Returns the code of the lot holding the requisition for the lab, where neither the lot nor
	 * the lot-requisition link is reversed. The branch is matched on ler.fil_kodigo, not
	 * fil_codigo. It returns "" when none is active, and only the first row when several are.
	 */
	public String pesquisarCodigoLoteAtivo(String codFilial, String codRequisicao, int codigoLabExterno) throws SQLException {
		String codLote = "";
		StringBuilder sql = new StringBuilder(" select l.lex_codigo ");
		sql.append(" from loteexterno l  ");
		sql.append(" join loteexternorequisicao ler on l.fil_codigo = ler.fil_codigo and l.lex_codigo = ler.lex_codigo and l.lae_codigo = ler.lae_codigo ");
		sql.append(" where ");
		sql.append(" ler.fil_kodigo = ").append(codFilial);
		sql.append(" and l.lae_codigo = ").append(codigoLabExterno); 
		sql.append(" and ler.req_codigo = ").append(codRequisicao); 
		sql.append(" and (l.lex_dataestorno is null and l.usr_codestorno is null) "); 
		sql.append(" and (ler.leq_dataestorno is null and ler.usr_codestorno is null) ");

		ResultSet rs = Conexao.getStatement().executeQuery(sql.toString());
		codLote = rs.next() ? rs.getString("lex_codigo") : "";
		if(rs != null)
			rs.close();
		return codLote;
	}
	
	/**
	 * Returns the stored web-service return for an exam and material of a requisition, or "" when
	 * no unreversed row matches. SQLException is caught and printed, so a failed query also yields
	 * "" and callers cannot tell it from an absent row.
	 */
	public String buscaRastreabilidadeIndLab(String codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial){
		String retorno = "";
		try {
			
			boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExternoLote(Conexao.getStatement(), codigoFilial, codigoRequisicao);
			if (agruparMultiguias) {
				// Recuperar o código da multiguia por sequência
				Integer[] guias = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao, true);
				// With grouping on, the lookup uses the single guide chosen by
				// getCodigoRequisicaoPai instead of the requisition passed in.
				codigoRequisicao = String.valueOf(getCodigoRequisicaoPai(guias));
			}
			
			StringBuilder buf = new StringBuilder();
			buf.append("select ler.leq_retornows from loteexternoexamerequisicao a");
			buf.append(" inner join labexterno lbex on a.lae_codigo = lbex.lae_codigo ");
			buf.append(" inner join loteexternorequisicao ler on a.fil_codigo = ler.fil_codigo and a.lex_codigo = ler.lex_codigo ");
			buf.append(" where a.fil_kodigo = ").append(codigoFilial);
			buf.append(" and ler.req_codigo =").append(codigoRequisicao);
			buf.append(" and exa_codigo = '").append(escaparTexto(codigoExame)).append("'");
			buf.append(" and mco_codigo = ").append(codigoMaterial);
			// Only leq_dataestorno is checked here; usr_codestorno is not part of the reversal
			// filter, unlike in the other lot queries.
			buf.append(" and ler.leq_dataestorno is null");
			ResultSet rs = Conexao.getStatement().executeQuery(buf.toString());
			if(rs.next()){
				retorno = rs.getString("leq_retornows");
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		return retorno;
	}
	
	/**
	 * Doubles single quotes so the value stays inside its SQL literal: O'Neil becomes O''Neil.
	 * String.valueOf turns a null value into the text null between quotes, not SQL NULL.
	 */
	private static String escaparTexto(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}

	/**
	 * Returns the last element that is not greater than the first. For {5, 3, 7}: i=0 gives 5, i=1
	 * gives 3, 7 is skipped, so the result is 3. This is not always the minimum: {5, 3, 1, 4}
	 * returns 4. A null or empty array returns null, and elements must be non-null because the
	 * comparison unboxes them.
	 */
	private Integer getCodigoRequisicaoPai(Integer[] requisicoes) {
		Integer retorno = null;
		if (requisicoes != null) {
			for (int i = 0; i < requisicoes.length; i++) {
				if (requisicoes[i] <= requisicoes[0]) {
					retorno = requisicoes[i];
				}
			}
		}
		return retorno;
	}
}
