/*
 * Exports one request's pending exams to the interface tables. criaInterface selects the exams not
 * yet interfaced and collects one TuboInterface per qualifying row. For each entry it then creates
 * an interfaceexamerequisicao row, or clears that row's interfaceexamerequisicaodesm rows if it
 * already exists, and rebuilds the split rows from examematintdesmembrar. Finally it flags the
 * exam as interfaced. The two short overloads supply statements and settings from Conexao and
 * ParametrosGerais, and updateInterfaceExameRequisicao separately resets an existing entry.
 */
package evtevex.laboratorio.util.interfaceamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ExportarInterface {

	public static void criaInterface(String filial, String requisicao, String tela) throws SQLException {
		// Asks Conexao for a statement once for each of the two statement roles of the full
		// overload.
		criaInterface(filial, requisicao, tela, Conexao.getStatement(), Conexao.getStatement());
	}

	public static void criaInterface(String filial, String requisicao, String tela, Statement statement, Statement stDesmembrar) throws SQLException {
		// Defaults to no web collection and no extra 'F' situation, and reads the export type and
		// the grouping mode from ParametrosGerais.
		criaInterface(false, filial, requisicao, tela, statement, stDesmembrar, false, ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getAgruparInterface());
	}

	/**
	 * Responsavel por criar as entradas nas tabelas interfaceexamerequisicao, interfaceexamerequisicaodesm
	 * 
	 * @param isColetaWeb
	 * @param filial
	 * @param requisicao
	 * @param tela
	 * @param statement
	 * @param stDesmembrar
	 * @param gerarInterfaceApoio
	 * @param tipoExportacaoInterface
	 * @throws SQLException
	 */
	public static void criaInterface(boolean isColetaWeb, String filial, String requisicao, String tela, Statement statement, Statement stDesmembrar,
			Boolean gerarInterfaceApoio, String tipoExportacaoInterface, int agruparInterface) throws SQLException {
		// Export type "N" writes nothing at all. "P" (added below) limits the join to default
		// interface mappings, and any other value uses every mapping.
		if (tipoExportacaoInterface.equals("N"))
			return;
		StringBuilder buf = new StringBuilder("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, interface.int_codigo, interface.emi_curva, ");
		buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, c.rec_capacidade, c.unm_codigo, ");
		buf.append("s.set_codigo, s.set_descricao, s.set_sigla, a.fil_codigo, filial.fil_descricao, e.con_codigo, e.des_codigo, coalesce(interface.emi_bloqueado, false) as emi_bloqueado ");
		buf.append("from examerequisicao a ");
		buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
		buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
		// When agruparInterface is 0, tubes come from recipcoleta, and any other value uses
		// reciptriagem. The child-tube lookup further down repeats the same choice.
		if (agruparInterface == 0)
			buf.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo and b.rco_interface = true ");
		else
			buf.append("left join reciptriagem b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo and b.rtr_interface = true ");
		// This is an inner join on the left-joined tube table, so exams with no interface-flagged
		// tube drop out of the result.
		buf.append("join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
		buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
		buf.append("left join examesetor es on a.fil_codigo = es.fil_codigo and a.exa_codigo = es.exa_codigo and es.ese_default = true ");
		buf.append("left join setores s on es.fil_codigo = s.fil_codigo and es.set_codigo = s.set_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
		buf.append("left join examematinterface interface on a.fil_codigo = interface.fil_codigo and a.exa_codigo = interface.exa_codigo and a.mco_codigo = interface.mco_codigo ");
		// The filter is appended to the join condition rather than the where clause. Exams without
		// a default mapping therefore still return, with null interface columns, and the
		// int_codigo check in the loop skips them.
		if (tipoExportacaoInterface.equals("P"))
			buf.append(" and interface.emi_padrao = true ");
		buf.append("where a.fil_codigo = '");
		buf.append(StringUtil.textoDB(filial));
		buf.append("' and a.req_codigo = '");
		buf.append(StringUtil.textoDB(requisicao));
		buf.append("'");
		buf.append(" and a.exr_excluido = false and e.req_excluida = false ");
		// Only exams with a blank or null situation qualify, and gerarInterfaceApoio also admits
		// situation 'F'.
		buf.append(" and (a.exr_situacao = '' or a.exr_situacao = ' ' or a.exr_situacao is null ");
		if (gerarInterfaceApoio)
			buf.append(" or a.exr_situacao = '").append("F").append("' ");
		buf.append(") ");
		// The update at the end of each entry sets this flag, so calling again for the same
		// request skips exams that were already exported.
		buf.append(" and (a.exr_interfaciado = false or a.exr_interfaciado is null)");
		// The list keeps this order (sector, tube, material, exam), so the writes below follow it
		// too.
		buf.append(" order by s.set_codigo, b.rec_codigo, a.mco_codigo, a.exa_codigo");
		ResultSet rsColeta = null;
		ArrayList<TuboInterface> lista = new ArrayList<TuboInterface>();
		try {
			rsColeta = statement.executeQuery(buf.toString());
			while (rsColeta.next()) {
				// qtde is fixed at 1, so the inner loop body runs once per row.
				int qtde = 1;
				int pos = -1;
				for (int i = 0; i < qtde; i++) {
					// Rows with a blocked mapping, or with a tube or interface code that
					// DBUtil.campoNull rejects, produce no entry.
					if (!rsColeta.getBoolean("emi_bloqueado") && !DBUtil.campoNull(rsColeta.getString("rec_codigo")) && !DBUtil.campoNull(rsColeta.getString("int_codigo"))) {
						// Both branches append exactly one entry at the end of the list. Even when
						// a match exists, adicionaTubo walks the later matches and then appends,
						// so the list holds one element per qualifying row.
						pos = localizar(0, rsColeta.getString("set_codigo"), rsColeta.getString("rec_codigo"), rsColeta.getString("int_codigo"), lista);
						if (pos > -1) {
							adicionaTubo(lista, pos, rsColeta.getString("rec_codigo"), rsColeta.getString("exa_codigo"), rsColeta.getString("mco_codigo"),
									rsColeta.getString("req_codigo"), rsColeta.getString("fil_codigo"), rsColeta.getString("set_codigo"), rsColeta.getString("int_codigo"),
									rsColeta.getBoolean("emi_curva"));
						} else {
							lista.add(new TuboInterface(rsColeta.getString("rec_codigo"), rsColeta.getString("exa_codigo"), rsColeta.getString("mco_codigo"), rsColeta
									.getString("req_codigo"), rsColeta.getString("fil_codigo"), rsColeta.getString("set_codigo"), rsColeta.getString("int_codigo"), rsColeta
									.getBoolean("emi_curva")));
						}
					}
				}
			}
		}
		finally {
			// The selection result set is closed before the second phase reuses statement for
			// queries on each entry.
			if (rsColeta != null)
				rsColeta.close();
		}
		if (!lista.isEmpty()) {
			for (int i = 0; i < lista.size(); i++) {
				TuboInterface dados = lista.get(i);
				buf.delete(0, buf.length());
				buf.append("select req_codigo from interfaceexamerequisicao ");
				buf.append(" where fil_codigo = ");
				buf.append(dados.codigoFilial);
				buf.append(" and int_codigo =  ");
				buf.append(dados.codigoInterface);
				buf.append(" and req_codigo = ");
				buf.append(dados.codigoRequisicaoTubo);
				buf.append(" and exa_codigo = '");
				buf.append(StringUtil.textoDB(dados.exame));
				buf.append("' and mco_codigo = ");
				buf.append(dados.codigoMaterial);
				buf.append(" and rec_codigo = ");
				buf.append(dados.tubo);
				// A match on branch, interface, request, exam, material and tube means the entry
				// was exported before. Its header row is kept and its split rows are deleted so
				// they can be regenerated below.
				ResultSet rs = statement.executeQuery(buf.toString());
				if (rs.next()) {
					buf.setLength(0);
					buf.delete(0, buf.length());
					buf.append("delete from interfaceexamerequisicaodesm where fil_codigo = ");
					buf.append(dados.codigoFilial);
					buf.append(" and exa_codigo = '");
					buf.append(StringUtil.textoDB(dados.exame));
					buf.append("' and mco_codigo = ");
					buf.append(dados.codigoMaterial);
					buf.append(" and int_codigo = ");
					buf.append(dados.codigoInterface);
					buf.append(" and req_codigo = ");
					buf.append(dados.codigoRequisicaoTubo);
					buf.append(" and rec_codigo = ");
					buf.append(dados.tubo);
					// For web collection the SQL runs directly on stDesmembrar; otherwise it goes
					// through Conexao.execute with the entry's branch code.
					if (isColetaWeb)
						stDesmembrar.execute(buf.toString());
					else
						Conexao.execute(dados.codigoFilial, stDesmembrar, buf.toString());
				} else {
					buf.delete(0, buf.length());
					// New entries start with ier_situacao 0.
					buf.append("insert into interfaceexamerequisicao (fil_codigo, int_codigo, req_codigo, ");
					buf.append(" exa_codigo, mco_codigo, rec_codigo, ier_situacao) values (");
					buf.append(dados.codigoFilial);
					buf.append(", ");
					buf.append(dados.codigoInterface);
					buf.append(", ");
					buf.append(dados.codigoRequisicaoTubo);
					buf.append(", '");
					buf.append(StringUtil.textoDB(dados.exame));
					buf.append("', ");
					buf.append(dados.codigoMaterial);
					buf.append(", ");
					buf.append(dados.tubo);
					buf.append(", 0)");
					if (isColetaWeb)
						stDesmembrar.execute(buf.toString());
					else
						Conexao.execute(dados.codigoFilial, stDesmembrar, buf.toString());
				}
				buf.delete(0, buf.length());
				// Each row gives a child exam/material pair (exa_kodigo, mco_kodigo) that becomes
				// a split row. The branch filter uses the method's filial argument, not the
				// entry's.
				buf.append("select exa_kodigo, mco_kodigo from examematintdesmembrar where fil_codigo = '");
				buf.append(StringUtil.textoDB(filial));
				buf.append("' and exa_codigo = '");
				buf.append(StringUtil.textoDB(dados.exame));
				buf.append("' and mco_codigo = ");
				buf.append(dados.codigoMaterial);
				buf.append(" and int_codigo = ");
				buf.append(dados.codigoInterface);
				try {
					// rs stays open on stDesmembrar while the tube lookup and the inserts below
					// run on statement. Under JDBC, a new query on stDesmembrar would close rs.
					rs = stDesmembrar.executeQuery(buf.toString());
					while (rs.next()) {
						ArrayList<String> codigosTuboFilho = new ArrayList<String>();
						// For curve mappings, the child's own interface-flagged tubes are read
						// from the table that agruparInterface chose.
						if (dados.curva) {
							buf.setLength(0);
							buf.append("select a.rec_codigo ");
							buf.append("from ");
							if (agruparInterface == 0) {
								buf.append("recipcoleta a ");
								buf.append("where a.fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
								buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_kodigo"))).append("'");
								buf.append(" and a.mco_codigo = ").append(rs.getString("mco_kodigo"));
								buf.append(" and a.rco_interface = true ");
							} else {
								buf.append("reciptriagem a ");
								buf.append("where a.fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
								buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_kodigo"))).append("'");
								buf.append(" and a.mco_codigo = ").append(rs.getString("mco_kodigo"));
								buf.append(" and a.rtr_interface = true ");
							}
							ResultSet rsTubos = null;
							try {
								rsTubos = statement.executeQuery(buf.toString());
								while (rsTubos.next())
									codigosTuboFilho.add(rsTubos.getString("rec_codigo"));
							}
							finally {
								if (rsTubos != null)
									rsTubos.close();
							}
						}
						// Without a curve, or when no child tube exists, the entry's own tube is
						// used, so each child pair yields at least one row. For example, if the
						// child has tubes 5 and 7 there are two rows with rec_kodigo 5 and 7;
						// otherwise there is one row with rec_kodigo equal to rec_codigo.
						if (codigosTuboFilho.isEmpty())
							codigosTuboFilho.add(dados.tubo);
						for (String codigoTuboFilho : codigosTuboFilho) {
							buf.delete(0, buf.length());
							buf.append("insert into interfaceexamerequisicaodesm (fil_codigo, int_codigo, exa_codigo, mco_codigo,");
							buf.append("req_codigo, rec_codigo, exa_kodigo, mco_kodigo, erd_situacao, rec_kodigo) values (");
							buf.append(dados.codigoFilial);
							buf.append(", ");
							buf.append(dados.codigoInterface);
							buf.append(", '");
							buf.append(StringUtil.textoDB(dados.exame));
							buf.append("', ");
							buf.append(dados.codigoMaterial);
							buf.append(", ");
							buf.append(dados.codigoRequisicaoTubo);
							buf.append(", ");
							buf.append(dados.tubo);
							buf.append(", '");
							buf.append(StringUtil.textoDB(rs.getString("exa_kodigo")));
							buf.append("', ");
							buf.append(rs.getString("mco_kodigo"));
							// Split rows start with erd_situacao 0, and rec_kodigo carries the
							// child tube.
							buf.append(", 0 ");
							buf.append(",").append(codigoTuboFilho);
							buf.append(")");
							if (isColetaWeb)
								statement.execute(buf.toString());
							else
								Conexao.execute(dados.codigoFilial, statement, buf.toString());
						}
					}
				}
				finally {
					if (rs != null)
						rs.close();
				}
				buf.delete(0, buf.length());
				// Runs after the split rows are written. Because the where clause has no tube,
				// every examerequisicao row for this request, exam and material gets the flag that
				// the selection query filters on.
				buf.append("update examerequisicao set exr_interfaciado = true where fil_codigo = ");
				buf.append(dados.codigoFilial);
				buf.append(" and req_codigo = ");
				buf.append(dados.codigoRequisicaoTubo);
				buf.append(" and exa_codigo = '");
				buf.append(StringUtil.textoDB(dados.exame));
				buf.append("' and mco_codigo = ");
				buf.append(dados.codigoMaterial);
				if (isColetaWeb)
					statement.execute(buf.toString());
				else
					Conexao.execute(dados.codigoFilial, statement, buf.toString());
			}
		}
	}

	/**
	 * Reinicia a situacao e os valores XML da entrada de interface do exame/material da requisicao.
	 * @param codigoFilial
	 * @param requisicao
	 * @param codigoExame
	 * @param codigoMaterial
	 */
	public static void updateInterfaceExameRequisicao(String codigoFilial, String requisicao, String codigoExame, int codigoMaterial) {
		// The where clause has no int_codigo or rec_codigo, so every interface and tube entry of
		// this exam/material in the request is reset.
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		buf.append("update interfaceexamerequisicao set ");
		buf.append("ier_situacao = ").append(0);
		buf.append(", ier_xmlvalores = ''");
		buf.append(" where fil_codigo = '").append(StringUtil.textoDB(codigoFilial)).append("'");
		buf.append(" and req_codigo = '").append(StringUtil.textoDB(requisicao)).append("'");
		buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
		buf.append(" and mco_codigo = ").append(codigoMaterial);

		try {
			Conexao.executeUpdate(codigoFilial, st, buf.toString());
		}
		catch (SQLException e) {
			// On failure Conexao.anulaSQL is called, and ErrorLogger shows the update error only
			// if that call also fails.
			try {
				Conexao.anulaSQL();
			}
			catch (SQLException e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "DigitacaoConferencia: 724");
			}
		}
	}

	/**
	 * Scans linearly from posini and returns the index of the first entry with the same tube,
	 * sector and interface, or -1. A posini at or past the end, which includes an empty list,
	 * returns -1 at once.
	 */
	private static int localizar(int posini, String setor, String tubo, String codinterface, ArrayList<TuboInterface> lista) {
		int retorno = -1;
		if (posini < lista.size() && lista.size() > 0) {
			for (int i = posini; i < lista.size(); i++) {
				TuboInterface o = lista.get(i);
				if (o.tubo.equals(tubo) && o.codigoSetor.equals(setor) && o.codigoInterface.equals(codinterface)) {
					retorno = i;
					return retorno;
				}
			}
		}
		return retorno;
	}

	/**
	 * Follows the chain of matching entries after pos and, once no further match exists, appends a
	 * new entry at the list end. For example, with matches at 0 and 3, the call from 0 finds 3,
	 * and the call from 3 finds none and appends. Recursion depth grows with the number of
	 * matches.
	 */
	private static void adicionaTubo(ArrayList<TuboInterface> lista, int pos, String tubo, String exame, String codigoMaterial, String codigoRequisicaoTubo,
			String codigoFilial, String codigoSetor, String codinterface, boolean curva) {
		TuboInterface s = lista.get(pos);
		pos = localizar(pos + 1, codigoSetor, tubo, codinterface, lista);
		if (pos < 0)
			lista.add(new TuboInterface(tubo, exame, codigoMaterial, codigoRequisicaoTubo, codigoFilial, codigoSetor, codinterface, curva));
		else
			adicionaTubo(lista, pos, tubo, exame, codigoMaterial, codigoRequisicaoTubo, codigoFilial, codigoSetor, codinterface, curva);
	}

}
