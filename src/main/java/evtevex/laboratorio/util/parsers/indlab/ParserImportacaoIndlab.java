/*
 * Parses a semicolon-separated exam layout export and rebuilds the stored exam definitions of one
 * external lab from it. importarExamesIndLab drives the work: it turns each data line into a field
 * of an ExameIndlab grouped by mnemonic and sets invalid lines aside. Then, on one statement, it
 * reads the old definitions and relations, calls deletaExame, inserts the new exams and passes
 * relations on to salvaExameMatColetaLabExterno before calling arquivaSQL. The private helpers do
 * row validation, header detection, field cleanup and the queries. The returned map holds stored
 * exams missing from the file plus the lines that could not be added.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

public class ParserImportacaoIndlab {

	/**
	 * Column positions in each line. TAMANHO_LINHA is both the column count and the split limit,
	 * so anything after the ninth semicolon stays inside the fixed-observations column.
	 */
	private static final int TAG_MNEMONICO_EXAME = 0;
	private static final int TAG_FORMATACAO = 1;
	private static final int TAG_DESCRICAO_EXAME = 2;
	private static final int TAG_TUSS = 3;
	private static final int TAG_ITEM = 4;
	private static final int TAG_NOME_ITEM = 5;
	private static final int TAG_UNIDADE_MEDIDA = 6;
	private static final int TAG_VALOR_REFERENCIA = 7;
	private static final int TAG_METODOLOGIA = 8;
	private static final int TAG_OBSERVACOES_FIXA = 9;
	private static final int TAMANHO_LINHA = 10;

	/**
	 * Advances progress once per input line, starting at 0, with header and blank lines included.
	 * Non-numeric text before the dot in format or item makes Integer.valueOf throw
	 * NumberFormatException, which happens before any database work and is not caught here.
	 */
	public static Map<String, ExameIndlab> importarExamesIndLab(String file, int codigoLabExterno,
			JProgressBar progress, ImportacaoIndlab telaImportacao) {
		Map<String, ExameIndlab> examesNovos = new HashMap<String, ExameIndlab>();
		Map<String, ExameIndlab> examesNaoAdicionados = new HashMap<String, ExameIndlab>();
		String[] linhas = file.split("\n");
		ExameIndlab eind = null;
		// Rejected lines are numbered from 1, giving keys such as "Exame nao adicionado-1", so
		// rejected rows with the same mnemonic do not overwrite each other.
		int qtdNaoAdicionados = 1;
		int c = 0;
		for (String s : linhas) {
			progress.setValue(c++);
			// The limit keeps trailing empty fields and leaves any further semicolons in the last
			// column.
			String[] exame = s.split(";", TAMANHO_LINHA);
			// Shorter lines, blank ones included, are padded with empty fields.
			if (exame.length < TAMANHO_LINHA) {
				String[] completo = new String[TAMANHO_LINHA];
				Arrays.fill(completo, "");
				System.arraycopy(exame, 0, completo, 0, exame.length);
				exame = completo;
			}
			// A line is skipped as a header only if every header label matches, wherever it
			// appears in the file.
			if (!verificaPrimeiraLinha(exame)) {
				if (exameValido(exame)) {
					// A dot and what follows it are dropped from formatting and item. For
					// example, "3.0" and "1.0" give format 3, item 1 and chaveRegistro "3-1".
					int index = exame[TAG_FORMATACAO].indexOf(".");
					String numFormato = index >= 0 ? exame[TAG_FORMATACAO].substring(0, index) : exame[TAG_FORMATACAO];

					index = exame[TAG_ITEM].indexOf(".");
					String numItem = index >= 0 ? exame[TAG_ITEM].substring(0, index) : exame[TAG_ITEM];

					// Grouping uses the trimmed mnemonic, while the ExameIndlab itself is built
					// from the untrimmed text.
					String chave = exame[TAG_MNEMONICO_EXAME].trim();
					String chaveRegistro = numFormato + "-" + numItem;

					String metodologia = "";
					if (exame.length > TAG_METODOLOGIA) {
						metodologia = exame[TAG_METODOLOGIA];
					}
					String observacaoFixa = "";
					if (exame.length > TAG_OBSERVACOES_FIXA) {
						// A pipe marks a line break, so "Jejum|8h" becomes two lines.
						observacaoFixa = exame[TAG_OBSERVACOES_FIXA].replace("|", "\n");

					}

					String valorRef = exame.length > TAG_VALOR_REFERENCIA ? exame[TAG_VALOR_REFERENCIA] : "";
					String unidadeMedida = exame.length > TAG_UNIDADE_MEDIDA ? exame[TAG_UNIDADE_MEDIDA] : "";
					String nomeItem = exame.length > TAG_NOME_ITEM ? exame[TAG_NOME_ITEM] : "";

					CampoIndlab campo = new CampoIndlab();
					campo.setFormato(Integer.valueOf(numFormato));
					campo.setItemNome(nomeItem.trim());
					campo.setItemNumero(Integer.valueOf(numItem));
					campo.setUnidadeMedida(validaConteudoTag(unidadeMedida));
					campo.setVlrReferencia(validaConteudoTag(valorRef));
					campo.setMetodologia(validaConteudoTag(metodologia));

					if (!examesNovos.containsKey(chave)) {
						eind = new ExameIndlab(exame[TAG_MNEMONICO_EXAME], exame[TAG_DESCRICAO_EXAME],
								exame[TAG_TUSS]);
						eind.setObservacoesFixas(observacaoFixa);
						eind.setObservacoesVariaveis("observacoesVariaveis");
						eind.addCamposRelacionamento(chaveRegistro, campo);
						examesNovos.put(chave, eind);
					} else {
						// Each further row of the same mnemonic replaces the fixed observations,
						// so the last row's text is kept, and adds its field under its own
						// format-item key.
						examesNovos.get(chave).setObservacoesFixas(observacaoFixa);
						examesNovos.get(chave).setObservacoesVariaveis("observacoesVariaveis");
						examesNovos.get(chave).addCamposRelacionamento(chaveRegistro, campo);
					}
				} else {
					examesNaoAdicionados.put("Exame nao adicionado-" + qtdNaoAdicionados,
							new ExameIndlab(exame[TAG_MNEMONICO_EXAME], exame[TAG_DESCRICAO_EXAME], exame[TAG_TUSS]));
					qtdNaoAdicionados++;
				}
			}
		}
		Map<String, ExameIndlab> examesExcluidos = new HashMap<String, ExameIndlab>();

		Statement st = Conexao.getStatement();
		// With no statement or no valid exam nothing is written, examesExcluidos stays empty and
		// only rejected lines are returned.
		if ((st != null) && (examesNovos.size() > 0)) {
			try {
				// Both snapshots are read before deletaExame, so they hold the stored state that
				// the new exams are compared with; the relations come through a separate statement
				// in getExamesRelacionados.
				Map<String, ExameIndlab> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));
				Map<String, ExameIndlab> examesAntigos = loadExamesIndLab(st, codigoLabExterno);

				IntegracaoLabExternoUtil
						.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 14);

				inserirExamesIndLab(examesNovos, st, codigoLabExterno, examesAntigos);
				// Relacionar examesIndlab com os exames e materiais existentes
				Set<ExameIndlab> examesNovosRel = new HashSet<>(examesNovos.values());
				// retainAll keeps the new exams that ExameIndlab.equals matches to a related old
				// one; each then takes the old exam and material codes, looked up by exam code.
				examesNovosRel.retainAll(examesAntigosRelac.values());

				for (ExameIndlab ex : examesNovosRel) {
					ExameIndlab exAntigo = examesAntigosRelac.get(ex.getCodigoExame().toString());
					if (exAntigo == null) {
						continue;
					}
					ex.setExameEvtevex(exAntigo.getExameEvtevex());
					ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
					if (!exAntigo.getMaterialEvtevex().equals(ex.getMaterialEvtevex())) {
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
					}

					// A non-numeric material makes parseInt throw, which sends the whole import to
					// the catch below.
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
							ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()),
							ex.getXml().replace("'", ""));
				}

				// Excluir exames que estavam relacionados, mas não existem mais
				examesExcluidos.putAll(examesAntigos);
				// Removing every new key leaves the stored exams no longer in the file; stored
				// keys come from inl_codigoexame and new ones are trimmed mnemonics, so they match
				// only when equal.
				for (String ex : examesNovos.keySet()) {
					if (examesExcluidos.containsKey(ex)) {
						examesExcluidos.remove(ex);
					}
				}

				Set<ExameIndlab> examesExcluidosRel = new HashSet<ExameIndlab>(examesAntigosRelac.values());
				examesExcluidosRel.removeAll(examesNovos.values());

				// Relations whose exam is not among the new exams are saved again with their
				// stored exam, material and XML.
				for (ExameIndlab ex : examesExcluidosRel) {
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
							ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()),
							ex.getXml().replace("'", ""));
				}

				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e2) {
					e.printStackTrace();
				}

				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		// A stored exam gone from the file that equals a rejected line is reported once, under its
		// rejected key. For example, old exam X that is absent from the valid set and also
		// rejected as the first bad line appears only as "Exame nao adicionado-1".
		Set<ExameIndlab> duplicados = new LinkedHashSet<>();
		for (String excluido : examesExcluidos.keySet()) {
			for (String naoAdicionado : examesNaoAdicionados.keySet()) {
				if (examesExcluidos.get(excluido).equals(examesNaoAdicionados.get(naoAdicionado))) {
					duplicados.add(examesExcluidos.get(excluido));
				}
			}
		}
		Map<String, ExameIndlab> examesSemDuplicados = new HashMap<String, ExameIndlab>();
		for (Map.Entry<String, ExameIndlab> excluido : examesExcluidos.entrySet()) {
			if (!duplicados.contains(excluido.getValue())) {
				examesSemDuplicados.put(excluido.getKey(), excluido.getValue());
			}
		}
		examesSemDuplicados.putAll(examesNaoAdicionados);
		return examesSemDuplicados;

	}

	/**
	 * Verifica se o exame foi preenchido corretamente.
	 *
	 * @param exameIndLab
	 * @return false se o mnemonico tiver mais de 8 caracteres ou se mnemonico, formatacao, item ou TUSS estiverem vazios.
	 */
	private static boolean exameValido(String[] exameIndLab) {
		// Length is taken on the untrimmed field, so surrounding spaces count toward the limit of
		// 8.
		return (exameIndLab[TAG_MNEMONICO_EXAME].length() <= 8)
				&& (!Funcoes.textoVazio(exameIndLab[TAG_MNEMONICO_EXAME]))
				&& (!Funcoes.textoVazio(exameIndLab[TAG_FORMATACAO]))
				&& (!Funcoes.textoVazio(exameIndLab[TAG_ITEM]))
				&& (!Funcoes.textoVazio(exameIndLab[TAG_TUSS]));
	}

	private static boolean verificaPrimeiraLinha(String[] exame) {
		// Reads fields 0 to 8 with no length check; the caller pads shorter lines to ten fields.
		return exame[TAG_MNEMONICO_EXAME].contains("Mnemonico")
				&& (exame[TAG_FORMATACAO].contains("Formatação") || exame[TAG_FORMATACAO].contains("Formatacao"))
				&& exame[TAG_DESCRICAO_EXAME].contains("Exame") && exame[TAG_TUSS].contains("TUSS")
				&& exame[TAG_ITEM].contains("Item") && exame[TAG_NOME_ITEM].contains("Nome Item")
				&& exame[TAG_UNIDADE_MEDIDA].contains("Unidade Medida")
				&& exame[TAG_VALOR_REFERENCIA].contains("Valor Ref.")
				&& exame[TAG_METODOLOGIA].contains("Metodologia");
	}

	/**
	 * A blank value becomes empty; otherwise semicolons are removed and the rest trimmed, so "
	 * mg/dL " gives "mg/dL".
	 */
	private static String validaConteudoTag(String conteudo) {
		if (conteudo.trim().length() == 0) {
			return "";
		}

		return conteudo.replace(";", "").trim();
	}

	/**
	 * If no statement is available or the query fails, the error is shown with the query text and
	 * an empty set is returned, so the import goes on with no old relations.
	 */
	private static Set<ExameIndlab> getExamesRelacionados(int codigoLabExterno) {
		Statement st = Conexao.getStatement();
		StringBuilder bui = new StringBuilder();
		if (st != null) {
			try {
				bui.append(
						"  SELECT a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
				bui.append("\tFROM examematcoletalabexterno a \n");
				bui.append(
						"\tLEFT JOIN labexterno b ON a.fil_codigo = b.fil_codigo AND a.lae_codigo = b.lae_codigo \n");
				bui.append("\tWHERE \n");
				bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" AND \n");
				bui.append("  a.lae_codigo = ").append(codigoLabExterno);
				// Only relations with a non-empty XML are read.
				bui.append("  AND a.ele_xmllabexterno IS NOT NULL AND a.ele_xmllabexterno <> '' ");

				return ExameIndlab.getExames(Conexao.executeQuery(st, bui.toString()));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null,
						e.getMessage() + "\nSQL: " + bui.toString(), e.getStackTrace());
			}
		}

		return new HashSet<>();
	}

	/**
	 * Exceptions propagate to the import's catch. Each value is rebuilt from inl_xml alone, and a
	 * repeated code keeps the last row.
	 */
	private static Map<String, ExameIndlab> loadExamesIndLab(Statement st, int codigoLabExterno) throws SQLException {
		Map<String, ExameIndlab> exames = new HashMap<>();
		StringBuilder sql = new StringBuilder();

		sql.append(" SELECT distinct fil_codigo, lae_codigo, inl_codigoexame, inl_descricaoexame, inl_xml");
		sql.append(" FROM examesindlab ");
		sql.append(" WHERE fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" AND lae_codigo = ").append(codigoLabExterno);

		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		while (rs.next()) {
			exames.put(rs.getString("inl_codigoexame"), new ExameIndlab(rs.getString("inl_xml")));
		}

		return exames;
	}

	/**
	 * Each exam is inserted with the same constant 14 given to deletaExame; its description goes
	 * through StringUtil.textoDB and single quotes are stripped from its XML.
	 */
	private static void inserirExamesIndLab(Map<String, ExameIndlab> exames, Statement st, int codigoLabExterno,
			Map<String, ExameIndlab> examesAnt) throws SQLException, SalvaDadosException {
		for (String mnemonico : exames.keySet()) {
			ExameIndlab exame = exames.get(mnemonico);
			IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno,
					14, exame.getCodigoExame(),
					StringUtil.textoDB(exame.getDescricaoExame()),
					exame.getXml().replace("'", ""));
		}
	}

	/**
	 * Keys are exam codes as strings; if two exams share a code, the later one in iteration order
	 * replaces the earlier.
	 */
	private static Map<String, ExameIndlab> examesMap(Collection<ExameIndlab> exames) {
		Map<String, ExameIndlab> examesMap = new HashMap<>();
		for (ExameIndlab ex : exames) {
			examesMap.put(ex.getCodigoExame().toString(), ex);
		}
		return examesMap;
	}

}
