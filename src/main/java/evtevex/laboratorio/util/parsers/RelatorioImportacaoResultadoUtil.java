/*
 * Collects one report row per imported requisition and exam, then prints those rows as a report.
 * Callers first build the model with novoModeloGridTable, whose column names equal the SQL aliases
 * in getSql. They then call adicionarAoModeloRelatorio once per imported exam, and finally call
 * imprimirRelatorio. Each add call queries the database once per requisition (or once per member
 * of its multi-guide group) and copies the first result row into the model, unless an equal
 * requisition, exam and filial row already exists. The overload with the extra boolean also
 * updates the situation of rows already present.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JDialog;

/**
 * Classe utilitária para adicionar os dados da requisição que está sendo importada, que será usada posteriormente para
 * gerar o relatório de dados importados
 */
public class RelatorioImportacaoResultadoUtil {

	/**
	 * Model column indexes for codigoRequisicao, codigoExame, codigoFilial and situacaoExame in
	 * the array built by novoModeloGridTable; they must move if that column order changes.
	 */
	private static final int COLUNA_REQUISICAO = 0;
	private static final int COLUNA_EXAME = 8;
	private static final int COLUNA_FILIAL = 21;
	private static final int COLUNA_SITUACAO = 20;
	/**
	 * A row whose situation equals this text, ignoring case, is never overwritten by
	 * verificaSituacaoExameDesmembrado.
	 */
	private static final String LANCADO = "Lançado";

	/**
	 * The names must match the select aliases in getSql, because rows are filled by looking each
	 * name up in the ResultSet.
	 */
	public static ModeloGridTable novoModeloGridTable() {
		return new ModeloGridTable(new String[] { "codigoRequisicao", "idadePaciente", "codigoRequisicaoApoio",
			"codigoFilialCodigoRequisicao", "anoMesPaciente", "observacaoRequisicao", "dataRequisicao", "horaRequisicao", "codigoExame",
			"descricaoExame", "nomePaciente", "dataNascimentoPaciente", "sexoPaciente", "conselhoMedico", "crmMedico", "ufMedico",
			"nomeMedico", "codigoMaterialColetado", "descricaoMaterialColetado", "abreviaturaMaterialColetado", "situacaoExame",
			"codigoFilial", "descricaoFilial", "codigoLote", "dataLote" });
	}

	public static void adicionarAoModeloRelatorio(Component owner, int labexterno, ModeloGridTable modeloRelatorio, String filial,
		String requisicao, String exame, Integer codigoMaterial, String situacao) {

		Statement st = Conexao.getStatement();

		if (requisicao != null && exame != null) {
			try {
				ArrayList<String> requisicoes = new ArrayList<String>();
				requisicoes.add(requisicao);

				// Grouping applies if the global parameter is on, or if the database check for
				// this filial and requisition is true.
				boolean agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() ||
					DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial, requisicao);
				if (agruparMultiguia) {
					// Replaces the single requisition with the list BDUtil returns for it, so
					// every requisition in that list is queried and may add its own row.
					requisicoes = BDUtil.getReqMultiGuias(filial, requisicao);
				}

				for (String req : requisicoes) {

					StringBuilder sql = getSql(filial, labexterno, req, exame, codigoMaterial);
					// Only the first result row is used, so one requisition, exam and material
					// pair yields at most one report line.
					ResultSet rs = Conexao.executeQuery(st, sql);
					if (rs.next()) {
						int colunas = modeloRelatorio.getColumnCount();
						Object[] linha = new Object[colunas];

						for (int i = 0; i < colunas; i++) {
							// findColumn is 1-based, so subtracting one gives a 0-based slot. That
							// slot equals i because getSql selects its aliases in the same order
							// as the model columns.
							int pos = rs.findColumn(modeloRelatorio.getColumnName(i)) - 1;

							if (pos > -1) {
								linha[pos] = rs.getObject(modeloRelatorio.getColumnName(i));
								if (validaColuna(modeloRelatorio.getColumnName(i), "codigoFilialCodigoRequisicao")) {
									// Replaces the empty placeholder selected by the SQL with the
									// filial code followed by the requisition code, each passed
									// through preencheZero with its configured digit count.
									linha[pos] =
										Funcoes.preencheZero(rs.getInt("codigoFilial"),
											ParametrosGerais.getDigitosTuboFilial())
											+ Funcoes.preencheZero(rs.getInt("codigoRequisicao"),
												ParametrosGerais.getDigitosTuboRequisicao());
								} else if (validaColuna(modeloRelatorio.getColumnName(i), "situacaoExame")) {
									// The SQL only selects an empty placeholder for situation, so
									// the caller's value is used.
									linha[pos] = situacao;
								}
							}
						}

						// Skips the line when the model already holds this requisition, exam and
						// filial, for example when the same exam is reported twice.
						if (!possuiExameRequisicao(filial, req, exame, modeloRelatorio)) {
							modeloRelatorio.addLine(linha);
						}
					}
				}

			} catch (SQLException sqlex) {
				// Any SQL failure is shown to the user through owner, and the requisitions left in
				// the loop are not processed.
				ErrorLogger.mostraMensagem(owner, sqlex.getMessage(), sqlex.getStackTrace(), "RelatorioImportacaoResultadoUtil 99");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * For every row with the same requisition, exam and filial, takes the new situation unless the
	 * row's current situation is "Lançado". For example, "Pendente" followed by "Lançado" becomes
	 * "Lançado", but a later "Pendente" leaves it "Lançado". The filial must be given in the same
	 * preencheZero form built from the row's codigoFilial. The requisition must be numeric, or
	 * Integer.parseInt throws NumberFormatException, which is not an SQLException.
	 */
	private static void verificaSituacaoExameDesmembrado(String filial, String requisicao, String exame, String situacao,
		ModeloGridTable modeloRelatorio) {

		for (int i = 0; i < modeloRelatorio.getRowCount(); i++) {
			Integer req = (Integer)modeloRelatorio.getValueAt(i, COLUNA_REQUISICAO);
			String exa = (String)modeloRelatorio.getValueAt(i, COLUNA_EXAME);
			Integer filAux = (Integer)modeloRelatorio.getValueAt(i, COLUNA_FILIAL);
			String fil = Funcoes.preencheZero(filAux.intValue(), ParametrosGerais.getDigitosTuboFilial());
			String sit = (String)modeloRelatorio.getValueAt(i, COLUNA_SITUACAO);
			if (req.intValue() == Integer.parseInt(requisicao) && exa.equalsIgnoreCase(exame) && fil.equals(filial)) {
				if (!sit.equals(situacao) && !sit.equalsIgnoreCase(LANCADO)) {
					modeloRelatorio.setValueAt(situacao, i, COLUNA_SITUACAO);
				}
			}
		}
	}

	/**
	 * Case-insensitive match of a model column name against a field name.
	 */
	private static boolean validaColuna(String columnName, String nomeCampo) {
		return (columnName.equalsIgnoreCase(nomeCampo));
	}

	/**
	 * Returns true on the first row matching requisition (as an integer), exam (ignoring case) and
	 * zero-filled filial. The casts rely on the model holding Integer and String values as
	 * returned by rs.getObject.
	 */
	private static boolean possuiExameRequisicao(String filial, String requisicao, String exame, ModeloGridTable modeloRelatorio) {

		for (int i = 0; i < modeloRelatorio.getRowCount(); i++) {
			Integer req = (Integer)modeloRelatorio.getValueAt(i, COLUNA_REQUISICAO);
			String exa = (String)modeloRelatorio.getValueAt(i, COLUNA_EXAME);
			Integer filAux = (Integer)modeloRelatorio.getValueAt(i, COLUNA_FILIAL);
			String fil = Funcoes.preencheZero(filAux.intValue(), ParametrosGerais.getDigitosTuboFilial());
			if (req.intValue() == Integer.parseInt(requisicao) && exa.equalsIgnoreCase(exame) && fil.equals(filial)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adiciona a uma tabela para gerar relatório sobre os dados que estão sendo importados. Para este caso, o
	 * objetivo é adicionar a situação do exame no relatório juntamente com todos os outros dados da requisição.
	 */
	public static void adicionarAoModeloRelatorio(Component owner, int labexterno, ModeloGridTable modeloRelatorio, String filial,
		String requisicao, String exame, Integer codigoMaterial, String situacao, boolean labAlvaro) {

		Statement st = Conexao.getStatement();
		if (requisicao != null && exame != null) {
			try {

				ArrayList<String> requisicoes = new ArrayList<String>();
				requisicoes.add(requisicao);

				boolean agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() ||
					DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial, requisicao);
				if (agruparMultiguia) {
					requisicoes = BDUtil.getReqMultiGuias(filial, requisicao);
				}

				for (String req : requisicoes) {
					StringBuilder sql = getSql(filial, labexterno, req, exame, codigoMaterial);
					ResultSet rs = Conexao.executeQuery(st, sql);

					if (rs.next()) {

						int colunas = modeloRelatorio.getColumnCount();
						Object[] linha = new Object[colunas];

						for (int i = 0; i < colunas; i++) {
							int pos = rs.findColumn(modeloRelatorio.getColumnName(i)) - 1;

							if (pos > -1) {
								linha[pos] = rs.getObject(modeloRelatorio.getColumnName(i));
								if (validaColuna(modeloRelatorio.getColumnName(i), "codigoFilialCodigoRequisicao")) {
									linha[pos] = Funcoes.preencheZero(rs.getInt("codigoFilial"),
										ParametrosGerais.getDigitosTuboFilial())
										+ Funcoes.preencheZero(rs.getInt("codigoRequisicao"),
											ParametrosGerais.getDigitosTuboRequisicao());
								} else if (validaColuna(modeloRelatorio.getColumnName(i), "situacaoExame")) {
									linha[pos] = situacao;
								}
							}
						}

						if (!possuiExameRequisicao(filial, req, exame, modeloRelatorio)) {
							modeloRelatorio.addLine(linha);
						}
						// Runs even when the line was just added or already existed, so a repeated
						// import of the same exam can change its situation on the existing row.
						verificaSituacaoExameDesmembrado(filial, req, exame, situacao, modeloRelatorio);
					}
				}

			} catch (SQLException sqlex) {
				ErrorLogger.mostraMensagem(owner, sqlex.getMessage(), sqlex.getStackTrace(), "RelatorioImportacaoResultadoUtil 99");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * Although every join is a left join, the where clause filters on columns of examerequisicao
	 * and requisicaolabexterno. So only requisitions with that exam, that material and a link to
	 * the given external lab return rows, and deleted requisitions and exams are excluded.
	 */
	private static StringBuilder getSql(String filial, int labexterno, String requisicao, String exame, Integer codigoMaterial) {
		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  a.req_codigo as codigoRequisicao, a.req_idade as idadePaciente, \n");
		sql.append("	rle.rle_codigo as codigoRequisicaoApoio, '' as codigoFilialCodigoRequisicao, \n");
		sql.append("  a.req_anomes as anoMesPaciente, a.req_obs as observacaoRequisicao, \n");
		sql.append("  a.req_data as dataRequisicao, a.req_hora as horaRequisicao, \n");
		sql.append("  c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame, \n");
		sql.append("  d.pac_nome as nomePaciente, d.pac_datanasc as dataNascimentoPaciente, d.pac_sexo as sexoPaciente, \n");
		sql.append(
			"  e.med_conselho as conselhoMedico, e.med_crm as crmMedico, e.med_uf as ufMedico, e.med_nome as nomeMedico, \n");
		sql.append(
			"  f.mco_codigo as codigoMaterialColetado, f.mco_descricao as descricaoMaterialColetado, \n");
		sql.append(
			"  f.mco_abreviatura as abreviaturaMaterialColetado, '' as situacaoExame, a.fil_codigo as codigoFilial, fil.fil_descricao as descricaoFilial, \n");
		sql.append("	lex.lex_codigo as codigoLote, lex.lex_datahora as dataLote ");

		sql.append("from requisicao a \n");
		sql.append("left join examerequisicao b \n");
		sql.append("  on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append("left join exames c \n");
		sql.append("  on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo \n");
		sql.append("left join paciente d \n");
		sql.append("  on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo \n");
		sql.append("left join medico e \n");
		sql.append(
			"  on a.fil_codigo = e.fil_codigo and a.med_conselho = e.med_conselho and a.med_crm = e.med_crm and a.med_uf = e.med_uf \n");
		sql.append("left join materialcoleta f \n");
		sql.append("  on a.fil_codigo = f.fil_codigo and b.mco_codigo = f.mco_codigo \n");
		sql.append("left join loteexternorequisicao lexreq \n");
		sql.append("	on a.fil_codigo = lexreq.fil_kodigo and a.req_codigo = lexreq.req_codigo \n");
		sql.append("left join loteexterno lex \n");
		sql.append(
			"	on lexreq.fil_codigo = lex.fil_codigo and lexreq.lex_codigo = lex.lex_codigo and lexreq.lae_codigo = lex.lae_codigo \n");
		sql.append("left join requisicaolabexterno rle \n");
		sql.append("	on a.fil_codigo = rle.fil_codigo ");
		sql.append("		and lexreq.lae_codigo = rle.lae_codigo ");
		sql.append("		and lexreq.req_codigo = rle.req_codigo ");
		sql.append("left join filiais_postocoleta fil on a.fil_codigo = fil.fil_codigo ");

		sql.append("where \n");
		// A null filial or requisition becomes "= null", which SQL never evaluates as true, so the
		// query returns no rows.
		sql.append("  a.fil_codigo = ").append(literal(filial)).append(" and \n");
		sql.append("  a.req_codigo = ").append(literal(requisicao)).append(" and \n");
		// Aspas simples duplicadas para não quebrar o literal SQL
		sql.append("  b.exa_codigo = '").append(exame.replace("'", "''")).append("' and \n");
		// codigoMaterial is appended as a number without quotes; a null value appends the text
		// null.
		sql.append("  b.mco_codigo = ").append(codigoMaterial).append(" and \n");
		sql.append("	rle.lae_codigo = ").append(labexterno);
		sql.append(" and a.req_excluida = false and b.exr_excluido = false ");
		return sql;
	}

	/**
	 * Wraps the value in single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String literal(String valor) {
		if (valor == null) {
			return "null";
		}
		return "'" + valor.replace("'", "''") + "'";
	}

	/**
	 * Does nothing on an empty model. Otherwise it loads the report layout XML from
	 * relatoriosistema using the code from RelatorioSituacaoLote.getModuloAcesso(). If no layout
	 * row exists, nothing is shown and the model is left unsorted.
	 */
	public static void imprimirRelatorio(Component owner, ModeloGridTable modeloRelatorio) {
		if (modeloRelatorio.getRowCount() <= 0) {
			return;
		}

		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();

		buf.delete(0, buf.length());
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(RelatorioSituacaoLote.getModuloAcesso());

		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				// Sorting happens in place, so the caller's model keeps the sorted order after
				// printing.
				ordernaRelatorio(modeloRelatorio);

				final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
				dialogo.setSize(new Dimension(750, 600));
				dialogo.getContentPane().setLayout(new BorderLayout());
				// The dialog is modal, so setVisible below blocks until the user closes the
				// preview.
				dialogo.setModal(true);

				Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

				gerador.setPai(dialogo.getContentPane());
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(0.5f);

				// Closing the preview disposes the dialog, which releases the blocked setVisible
				// call.
				gerador.setAcaoFechar(new Runnable() {
					public void run() {
						dialogo.dispose();
					}
				});

				// Generation must happen before setVisible, because the modal call does not return
				// until the dialog is closed.
				gerador.executar(rs.getString("rel_xml"), modeloRelatorio);
				ScreenUtil.centralizar(dialogo);
				dialogo.setVisible(true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception is printed and shown to the user; the statement is closed in finally
			// either way.
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "RelatorioImportacaoResultadoUtil 187");
		} finally {
			Conexao.fecharStatement(st);
		}

	}

	/**
	 * Copies every row into a map through getLine, sorts the list, clears the model, and rebuilds
	 * each row by column name. Clearing must come after the copy, or the rows would be lost.
	 */
	private static void ordernaRelatorio (ModeloGridTable modeloRelatorio) {
		ArrayList<HashMap<String, Object>> mod = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < modeloRelatorio.getRowCount(); i++) {
			final HashMap<String, Object> line = modeloRelatorio.getLine(i);
			mod.add(line);
		}

		// Ordena
		Collections.sort(mod, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
				// Keys are compared as text built from filial followed by requisition. For
				// example, filial 1 with requisition 40 gives "140", which sorts before "15"
				// (filial 1, requisition 5). A pair with any non-Integer key compares as equal.
				if (o1.get("codigoFilial") instanceof Integer && o1.get("codigoRequisicao") instanceof Integer && o2.get("codigoFilial") instanceof Integer && o2.get("codigoRequisicao") instanceof Integer) {
					return (String.valueOf(o1.get("codigoFilial")) + String.valueOf(o1.get("codigoRequisicao"))).compareTo((String.valueOf(o2.get("codigoFilial")) + String.valueOf(o2.get("codigoRequisicao"))));
				}
				return 0;
			}
		});

		modeloRelatorio.clear();

		// Adiciona o resultado ordenado ao modelo do relatório.
		for (HashMap<String, Object> hashMap : mod) {
			int colunas = modeloRelatorio.getColumnCount();
			Object[] linha = new Object[colunas];

			for (int i = 0; i < colunas; i++) {
				linha[i] = hashMap.get(modeloRelatorio.getColumnName(i));
			}

			modeloRelatorio.addLine(linha);

		}
	}

}
