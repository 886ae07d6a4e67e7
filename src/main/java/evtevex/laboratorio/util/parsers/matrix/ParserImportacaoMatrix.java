/*
 * Reads a semicolon-separated exam list for one external lab, turns each usable row into an
 * ExameMatrix keyed by mnemonic, and rewrites that lab's stored exam rows in one database
 * transaction. importarExamesMatrix parses the file, then loads two views of what is already
 * stored: the linked exams from getExamesRelacionados, re-keyed by numeric code through examesMap,
 * and the lab's exam rows from loadExamesMatrix, keyed by mnemonic. It deletes rows, re-inserts
 * them through inserirExamesMatrix, and saves the linked rows again with the new data. All of this
 * uses the statement from Conexao and ends with arquivaSQL, or with anulaSQL on any exception.
 * calculcaDv is a separate checksum helper.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

public class ParserImportacaoMatrix {

	/**
	 * Column indexes for the regular layout: description, numeric code, mnemonic.
	 */
	private final static int TAG_DESCRICAO_EXAME = 0;
	private final static int TAG_CODIGO_EXAME = 1;
	private final static int TAG_MNEMONICO_EXAME = 2;
	/**
	 * Column indexes for the short layout, where the first column serves as both mnemonic and
	 * numeric code.
	 */
	private final static int TAG_CRIESP_CODIGO_EXAME = 0;
	private final static int TAG_CRIESP_DESCRICAO_EXAME = 1;

	/**
	 * Returns null if the file cannot be read; otherwise returns the stored exams whose mnemonic
	 * is absent from the file, which stays empty when no rows survive parsing or no statement is
	 * available.
	 */
	public static Map<String, ExameMatrix> importarExamesMatrix(File bufCsv, int codigoLabExterno, JProgressBar progress, ImportacaoMatrix telaImportacao) {
		String[] linhas;
		Map<String, ExameMatrix> examesNovos = new HashMap<String, ExameMatrix>();
		ExameMatrix em;
		boolean arquivoResultado = false;

		try {
			// Rows are split on \n with an optional preceding \r, so CRLF files leave no trailing
			// \r in the last field of each row.
			linhas = StringUtil.lerArquivoTexto(bufCsv).split("\r?\n");
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(null, "Não foi possível ler o arquivo", e1.getStackTrace());
			return null;
		}

		for (String s : linhas) {
			String[] exame = s.split(";");
			// Rows with fewer than two fields are skipped, and two-field rows are kept only when
			// their first field is numeric: "123;GLICOSE" is kept, "ABC;GLICOSE" is not.
			if (exame.length < 2 || (exame.length < 3 && !Funcoes.isNumeric(exame[TAG_CRIESP_CODIGO_EXAME]))) continue;
			// "GLICOSE;123;GLI" takes the regular layout (description GLICOSE, mnemonic GLI, code
			// 123); "123;GLICOSE" takes the short layout (description GLICOSE, mnemonic "123",
			// code 123).
			if ((exame.length >= 3 && Funcoes.isNumeric(exame[TAG_CODIGO_EXAME])) || !Funcoes.isNumeric(exame[TAG_CRIESP_CODIGO_EXAME])) {
				em = new ExameMatrix(StringUtil.textoDB(exame[TAG_DESCRICAO_EXAME]), 
						exame[TAG_MNEMONICO_EXAME], 
						Funcoes.isNumeric(exame[TAG_CODIGO_EXAME])?Integer.parseInt(exame[TAG_CODIGO_EXAME]):0);
			} else {
				em = new ExameMatrix(StringUtil.textoDB(exame[TAG_CRIESP_DESCRICAO_EXAME]), 
						exame[TAG_CRIESP_CODIGO_EXAME], 
						Integer.parseInt(exame[TAG_CRIESP_CODIGO_EXAME]));
			}
			
			// A header such as "DESCRICAO;CODIGO;MNEMONICO" uses the regular layout with a
			// non-numeric code, gets code 0 and is dropped here.
			if (em.getCodigoExame() == 0) continue;

			// On a repeated mnemonic the lower code keeps the plain key and the other gets "2"
			// appended: stored GLI code 10 plus new GLI code 20 gives GLI and GLI2; stored code 30
			// plus new code 20 moves the stored one to GLI2. Equal codes take the else branch, so
			// the newer row keeps the plain key.
			if (examesNovos.containsKey(em.getMnemonicoExame())) {
				ExameMatrix emAnt = new ExameMatrix(examesNovos.get(em.getMnemonicoExame()).getXml());
				if (emAnt.getCodigoExame() < em.getCodigoExame()) {
					em.setMnemonicoExame(em.getMnemonicoExame().concat("2"));
					examesNovos.put(em.getMnemonicoExame(), em);
				} else {
					examesNovos.remove(em.getMnemonicoExame());
					emAnt.setMnemonicoExame(em.getMnemonicoExame().concat("2"));
					examesNovos.put(em.getMnemonicoExame(), em);
					examesNovos.put(emAnt.getMnemonicoExame(), emAnt);
				}
			} else {
				examesNovos.put(em.getMnemonicoExame(), em);
			}

		}

		Map<String, ExameMatrix> examesExcluidos = new HashMap();
		Statement st = Conexao.getStatement();
		if (st != null && examesNovos.size() > 0) {
			try {
				// Keyed by numeric code as text, so each new exam found among the linked ones can
				// be looked up below by its code.
				Map<String, ExameMatrix> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));

				// Keyed by mnemonic; feeds material carry-over in inserirExamesMatrix and the list
				// of excluded exams.
				Map<String, ExameMatrix> examesAntigos = loadExamesMatrix(st, codigoLabExterno);

				if (arquivoResultado) {
					//atualiza só os exames
					for (String exame : examesNovos.keySet()) {
						ExameMatrix ex = examesNovos.get(exame);
						// Deletes each new exam's row by mnemonic and code before it is inserted
						// again.
						IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 2, ex.getMnemonicoExame(), ex.getCodigoExame());
					}
					
					if (progress != null) {
						progress.setMaximum(examesNovos.size());
						progress.setValue(0);
					}
					
					inserirExamesMatrix(examesNovos, st, codigoLabExterno, progress, examesAntigos);
					
					//atualizando exames já relacionados
					Set<ExameMatrix> examesNovosRel = new HashSet<ExameMatrix>(examesNovos.values());
					// Keeps only new exams equal to a linked exam under ExameMatrix equality; the
					// lookup below then assumes one exists for the same code.
					examesNovosRel.retainAll(examesAntigosRelac.values());
					
					if (progress != null) {
						progress.setMaximum(examesNovosRel.size());
						progress.setValue(0);
					}
					
					for (ExameMatrix ex : examesNovosRel) {
						if (progress != null) {
							progress.setValue(progress.getValue() + 1);
						}
						ExameMatrix exAntigo = examesAntigosRelac.get(ex.getCodigoExame().toString());
						// Copies the internal exam and material links so the saved row stays
						// attached; a non-numeric material makes parseInt throw, which rolls
						// everything back.
						ex.setExameEvtevex(exAntigo.getExameEvtevex());
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, 
								Variaveis.filialPadrao, 
								codigoLabExterno, 
								ex.getExameEvtevex(), 
								Integer.parseInt(ex.getMaterialEvtevex()),
								ex.getXml());
					}
				} else {
					// Removes all of the lab's rows of this kind at once, so exams missing from
					// the file do not survive the reinsert.
					IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 2);
					
					if (progress != null) {
						progress.setMaximum(examesNovos.size());
						progress.setValue(0);
					}
					
					inserirExamesMatrix(examesNovos, st, codigoLabExterno, progress, examesAntigos);
					
					//atualizando exames já relacionados
					Set<ExameMatrix> examesNovosRel = new HashSet<ExameMatrix>(examesNovos.values());
					examesNovosRel.retainAll(examesAntigosRelac.values());
					
					if (progress != null) {
						progress.setMaximum(examesNovosRel.size());
						progress.setValue(0);
					}
					
					for (ExameMatrix ex : examesNovosRel) {
						if (progress != null) {
							progress.setValue(progress.getValue() + 1);
						}
						
						ExameMatrix exAntigo = examesAntigosRelac.get(ex.getCodigoExame().toString());
						ex.setExameEvtevex(exAntigo.getExameEvtevex());
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
						
						// The material from the linked row wins over the one parsed from the file.
						if (!exAntigo.getMaterial().equals(ex.getMaterial())) {
							ex.setMaterial(exAntigo.getMaterial());
						}
						
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, 
								Variaveis.filialPadrao, 
								codigoLabExterno, 
								ex.getExameEvtevex(), 
								Integer.parseInt(ex.getMaterialEvtevex()),
								ex.getXml().replace("'", ""));
					}
					
					// Stored exams minus the file's mnemonics: stored GLI and URE with a file
					// holding only GLI returns URE.
					examesExcluidos.putAll(examesAntigos);
					for (String ex : examesNovos.keySet()) {
						if (examesExcluidos.containsKey(ex)) {
							examesExcluidos.remove(ex);
						}
					}
					
					// Linked exams with no equal new exam are saved again with their stored XML.
					Set<ExameMatrix> examesExcluidosRel = new HashSet<ExameMatrix>(examesAntigosRelac.values());
					examesExcluidosRel.removeAll(examesNovos.values());
					for (ExameMatrix ex : examesExcluidosRel) {
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, 
								Variaveis.filialPadrao, 
								codigoLabExterno, 
								ex.getExameEvtevex(), 
								Integer.parseInt(ex.getMaterialEvtevex()),
								ex.getXml().replace("'", ""));
					}
				}

				// Commits all deletes, inserts and saves made on the shared statement.
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					// A rollback failure is ignored so the original error is still shown.
					Conexao.anulaSQL();
				} catch (SQLException e1) {}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}

		}

		return examesExcluidos;
	}

	/**
	 * Builds a map keyed by each exam's code as text; when two exams share a code, the later one
	 * replaces the earlier.
	 */
	private static Map<String, ExameMatrix> examesMap(Collection<ExameMatrix> exames) {
		Map<String, ExameMatrix> examesMap = new HashMap<String, ExameMatrix>();

		for (ExameMatrix ex : exames) {
			examesMap.put(ex.getCodigoExame().toString(), ex);
		}

		return examesMap;
	}

	/**
	 * Loads the lab's rows from examesMatrix for the default branch, rebuilding each exam from its
	 * XML and keying it by mar_codexame.
	 */
	private static Map<String, ExameMatrix> loadExamesMatrix(Statement st, int codigoLabExterno) throws SQLException {
		Map<String, ExameMatrix> exames = new HashMap<String, ExameMatrix>();

		StringBuilder sql = new StringBuilder();
		sql.append(" select fil_codigo, lae_codigo, mar_codexame, mar_codexamenumerico, mar_descricaoexame, mar_xml");
		sql.append(" from examesMatrix ");
		sql.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append("  and lae_codigo = ").append(codigoLabExterno);

		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		while (rs.next()) {
			exames.put(rs.getString("mar_codexame"), new ExameMatrix(rs.getString("mar_xml")));
			if (rs.getLong("mar_codexamenumerico") == 187) {
				String mar_xml = rs.getString("mar_xml");
			}
		}

		return exames;
	}

	/**
	 * Inserts each exam; when its material is empty, the non-empty material of the stored exam
	 * with the same mnemonic is reused first.
	 */
	private static void inserirExamesMatrix(Map<String, ExameMatrix> exames, Statement st, int codigoLabExterno, JProgressBar progress, Map<String, ExameMatrix> examesAnt)throws SQLException, SalvaDadosException {
		for (String mnemonico : exames.keySet()) {
			ExameMatrix exame = exames.get(mnemonico);

			if (Funcoes.textoVazio(exame.getMaterial()) && examesAnt.size() > 0 && examesAnt.get(mnemonico)!=null && !Funcoes.textoVazio(examesAnt.get(mnemonico).getMaterial())){
				exame.setMaterial(examesAnt.get(mnemonico).getMaterial());
			}
			IntegracaoLabExternoUtil.insertExame(st, 
					Variaveis.filialPadrao, 
					codigoLabExterno, 
					2,
					exame.getMnemonicoExame(), 
					exame.getCodigoExame(), 
					StringUtil.textoDB(exame.getDescricaoExame()), 
					exame.getXml().replace("'", ""));
		}
	}

	/**
	 * Returns the lab's links that have non-empty XML, or an empty set when no statement is
	 * available or the query fails.
	 */
	private static Set<ExameMatrix> getExamesRelacionados(int codigoLabExterno) {
		String SQL = "";
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
				bui.append("from examematcoletalabexterno a \n");
				bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
				bui.append("where \n");
				bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append("  a.lae_codigo = ").append(codigoLabExterno);
				bui.append("  and a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

				return ExameMatrix.getExames(Conexao.executeQuery(st, SQL + bui.toString()));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL , e.getStackTrace());
			}
		}

		return new HashSet<ExameMatrix>();
	}

	/**
	 * Sums the character codes, keeps the sum modulo 256 and returns it in hex padded to two
	 * digits by Funcoes.preencheZero: "AB" gives 65 + 66 = 131, which is "83".
	 */
	public static String calculcaDv(String linha) {
		int soma = 0;

		for (int i = 0; i < linha.length(); i++) {
			soma += (int) linha.charAt(i);
		}

		return Funcoes.preencheZero(Integer.toHexString(soma % 256), 2);
	}

}
