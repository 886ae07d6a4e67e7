/*
 * Imports an external laboratory's exam catalogue from a text file already split into named
 * sections, and stores each exam together with an XML description. importarExamesSaoMarcos parses
 * the ExamesAmostras, DadosAdicionais and ParametroResultado sections, builds one XML per exam
 * through getXml, deletes the lab's stored exams, reinserts the new set and returns the old ones
 * that disappeared. importarDadosAdicionais and importarCamposResultado instead patch one section
 * of the XML of exams already stored, and refuse to run when none are stored. Every section is
 * read as newline-separated lines of '='-separated fields, with a header line skipped by
 * linhaValida.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.model.vo.cadastro.exame.ExameSaoMarcosVO;
import evtevex.service.integracaolaboratorioexterno.ExameSaoMarcosService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

public class ParserImportacaoSaoMarcos {

	/**
	 * Returns the previously stored exams whose codes are missing from the new file, keyed by exam
	 * code; when the ExamesAmostras section is empty nothing is written and the returned map is
	 * empty. Repeated codes in the file keep only their last line, since examesNovos is keyed by
	 * code.
	 */
	public static Map<String, ExameSaoMarcosVO> importarExamesSaoMarcos(HashMap<String, String> arquivo,
			int codigoLabExterno, JProgressBar progress, ImportacaoSaoMarcos telaImportacao) throws Exception {

		Map<String, ExameSaoMarcosVO> examesNovos = new HashMap<>();

		boolean arquivoResultado = false;

		// Loaded before the delete below; afterwards the snapshot used for the removed-exams
		// result would already be gone.
		Map<String, ExameSaoMarcosVO> examesAntigos = loadExamesSaoMarcos(codigoLabExterno);

		Map<String, ExameSaoMarcosVO> examesExcluidos = new HashMap<>();

		String dadosAdicionais = arquivo.get("DadosAdicionais");
		String camposResultado = arquivo.get("ParametroResultado");
		String exames = arquivo.get("ExamesAmostras");

		HashMap<String, String> mapAdicionais = extrairDadosAdicionais(dadosAdicionais);

		HashMap<String, List<CamposResultadosSaoMarcos>> mapResultados = extrairResultados(camposResultado);

		if (!Funcoes.textoVazio(exames)) {

			String[] linhas = exames.split("\n");

			for (String s : linhas) {

				String[] exame = s.split("=");

				// String.split drops trailing empty strings, so a line ending in '=' has fewer
				// than four fields and is skipped like any other line without exactly four fields.
				if (validaExame(exame, 4)) {

					// The header line is recognised by its second field reading 'exame' in any
					// case.
					if (linhaValida(exame[1], "exame".toUpperCase())) {

						ExameSaoMarcosVO exameSaoMarcosVO = new ExameSaoMarcosVO();

						exameSaoMarcosVO.setFilCodigo(Integer.valueOf(Variaveis.filialPadrao));
						exameSaoMarcosVO.setSmaCodExame(exame[0]);
						exameSaoMarcosVO.setDescricaoExame(exame[1]);
						exameSaoMarcosVO.setSmaCodMaterial(exame[2]);
						exameSaoMarcosVO.setSmaDescricaoMaterial(exame[3]);
						exameSaoMarcosVO.setLaeCodigo(codigoLabExterno);

						exameSaoMarcosVO.setSmaxml(getXml(exameSaoMarcosVO, mapResultados, mapAdicionais));

						examesNovos.put(exameSaoMarcosVO.getSmaCodExame(), exameSaoMarcosVO);
					}
				}
			}

			// Removes the lab's stored exams before the inserts, so the new set replaces the old
			// one instead of being merged with it.
			deletaExames(codigoLabExterno, progress);

			inserirExamesSaoMarcos(examesNovos, codigoLabExterno, progress);

			// Starts from all old exams and drops those re-imported; e.g. old {A,B,C} and new
			// {B,D} leaves {A,C}.
			examesExcluidos.putAll(examesAntigos);

			for (String ex : examesNovos.keySet()) {

				if (contemExameLista(examesExcluidos, ex)) {
					examesExcluidos.remove(ex);
				}
			}

			// Runs once, after the delete and all inserts have been issued.
			Conexao.arquivaSQL();
		}

		return examesExcluidos;
	}

	/**
	 * Builds the exam's XML in a fixed order: identity fields, an optional dados_adicionais block,
	 * then a resultados block whose two fixed label children come before one campo element per
	 * result parameter.
	 */
	private static String getXml(ExameSaoMarcosVO exameSaoMarcos,
			HashMap<String, List<CamposResultadosSaoMarcos>> mapResultados, HashMap<String, String> mapAdicionais)
			throws XMLStringBuilderException {

		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir("saomarcos");
		xml.escrever("codigo", exameSaoMarcos.getSmaCodExame().toString());
		xml.escrever("descricao", exameSaoMarcos.getDescricaoExame());
		xml.escrever("material", exameSaoMarcos.getSmaDescricaoMaterial());
		xml.escrever("desc_material", exameSaoMarcos.getSmaDescricaoMaterial());

		// false asks for the dados_adicionais wrapper; nothing is written when the code has no
		// matching entry in mapAdicionais.
		xml = importarDadosAdicionais(xml, mapAdicionais, exameSaoMarcos.getSmaCodExame(), false);

		xml.abrir("resultados");
		xml.escrever("observacao", "Observação do exame");
		xml.escrever("dataresultado", "Data do resultado");

		xml = importarResultados(xml, exameSaoMarcos.getSmaCodExame(), mapResultados);

		xml.fechar("resultados");

		xml.fechar("saomarcos");

		return xml.getXML();
	}

	/**
	 * Writes one campo element per parameter of the first map key equal to the exam code ignoring
	 * case, then stops because of the break; a code with no matching key adds nothing. Returns the
	 * same builder it received.
	 */
	private static XMLStringBuilder importarResultados(XMLStringBuilder xml, String smaCodExame,
			HashMap<String, List<CamposResultadosSaoMarcos>> mapResultados) throws XMLStringBuilderException {
		for (String key : mapResultados.keySet()) {

			if (!keySetValido(key, smaCodExame)) {
				continue;
			}

			List<CamposResultadosSaoMarcos> camposResultados = mapResultados.get(key);

			for (CamposResultadosSaoMarcos camposResultadosSaoMarcos : camposResultados) {

				xml.abrir("campo");
				xml.escrever("atributo", camposResultadosSaoMarcos.getNomeParametro());
				xml.escrever("nome-parametro", camposResultadosSaoMarcos.getDescricaoParametro());
				xml.escrever("linharesultado", camposResultadosSaoMarcos.getLinhaResultado());
				xml.escrever("metodo", camposResultadosSaoMarcos.getMetodo());
				xml.escrever("conclusao", camposResultadosSaoMarcos.getConclusao());
				xml.escrever("vlr_referencia", camposResultadosSaoMarcos.getValorReferencia());
				xml.escrever("observacao", camposResultadosSaoMarcos.getObservacao());
				xml.escrever("resultado", camposResultadosSaoMarcos.getResultado());
				xml.fechar("campo");
			}
			break;
		}
		return xml;
	}

	/**
	 * Writes one dado/descricao element per ';'-separated value of every key matching the code
	 * ignoring case. When dadosAdicionais is true the dados_adicionais wrapper is left out, which
	 * the public importarDadosAdicionais relies on when it hands the fragment to
	 * StringUtil.setValor under that tag name.
	 */
	private static XMLStringBuilder importarDadosAdicionais(XMLStringBuilder xml, HashMap<String, String> mapAdicionais,
			String smaCodExame, boolean dadosAdicionais) throws XMLStringBuilderException {

		for (String key : mapAdicionais.keySet()) {

			if (keySetValido(key, smaCodExame)) {

				String[] keyAdds = mapAdicionais.get(key).split(";");

				StringUtil.getValor(xml.toString(), "dados_adicionais");

				if (!dadosAdicionais) {
					xml.abrir("dados_adicionais");
				}
				
				for (String adicional : keyAdds) {

					xml.abrir("dado");
					xml.abrir("descricao");
					xml.escrever(adicional);
					xml.fechar("descricao");
					xml.fechar("dado");
				}
				
				if (!dadosAdicionais) {
					xml.fechar("dados_adicionais");
				}
			}
		}

		return xml;
	}

	/**
	 * Groups result lines by their first field into lists of parameters, while the code stays the
	 * same on consecutive lines: a list is stored when the code changes and once more after the
	 * loop. E.g. lines A,A,B give A with 2 entries and B with 1; if A reappears after B, its new
	 * list replaces the earlier one. Field 1 is not read; fields 2, 3 and 4 become description,
	 * parameter name and result line, and the other properties get fixed label texts.
	 */
	private static HashMap<String, List<CamposResultadosSaoMarcos>> extrairResultados(String resultados)
			throws Exception {

		HashMap<String, List<CamposResultadosSaoMarcos>> mapResultados = new HashMap<>();

		if (!Funcoes.textoVazio(resultados)) {

			String[] linhas = resultados.split("\n");

			String codigoExame = "";

			List<CamposResultadosSaoMarcos> listaResultados = new ArrayList<>();

			for (String s : linhas) {

				// The header is a whole line equal to 'codigo' in any case; validaExame then needs
				// exactly five fields.
				if (linhaValida(s, "codigo".toUpperCase())) {

					String[] aCamposResultados = s.split("=");

					if (validaExame(aCamposResultados, 5)) {

						// True on the first data line (codigoExame still empty) or when the code
						// differs from the previous line's.
						if (validaCodigoExame(codigoExame, aCamposResultados[0])) {

							// Skipped on the very first code, so no entry is stored under the
							// empty string.
							if (!Funcoes.textoVazio(codigoExame)) {
								mapResultados.put(codigoExame, listaResultados);
							}

							codigoExame = aCamposResultados[0];
							listaResultados = new ArrayList<>();
						}

						String descricaoResultado = aCamposResultados[2];
						String parametroResultado = aCamposResultados[3];
						String linha = aCamposResultados[4];

						CamposResultadosSaoMarcos camposResultados = new CamposResultadosSaoMarcos();

						camposResultados.setCodigoExame(codigoExame);
						camposResultados.setNomeParametro(parametroResultado);
						camposResultados.setDescricaoParametro(descricaoResultado);
						camposResultados.setLinhaResultado(linha);
						camposResultados.setMetodo("Método");
						camposResultados.setConclusao("Conclusão");
						camposResultados.setValorReferencia("Valor referência");
						camposResultados.setObservacao("Observação");
						camposResultados.setResultado("Resultado");

						listaResultados.add(camposResultados);
					}
				}
			}

			if (!Funcoes.textoVazio(codigoExame)) {
				mapResultados.put(codigoExame, listaResultados);
			}
		}

		return mapResultados;
	}

	/**
	 * Maps exam code to its additional data, taken from the fourth of exactly four '='-separated
	 * fields. Repeated codes are joined newest first: lines X=..=..=a then X=..=..=b yield 'b;a'.
	 * A repeat equal to the whole stored string is not appended, so a then a stays 'a'; the check
	 * compares the entire accumulated string, not each item.
	 */
	private static HashMap<String, String> extrairDadosAdicionais(String dadosAdicionais) {

		HashMap<String, String> mapDadosAdicionais = new HashMap<>();

		if (!Funcoes.textoVazio(dadosAdicionais)) {

			String[] linhas = dadosAdicionais.split("\n");

			for (String s : linhas) {

				if (linhaValida(s.toUpperCase(), "codigo".toUpperCase())) {

					String[] aDadosAdicionais = s.split("=");

					if (validaExame(aDadosAdicionais, 4)) {

						String codigoExame = aDadosAdicionais[0];
						String dados = aDadosAdicionais[3];

						if (contemExame(mapDadosAdicionais, codigoExame)) {

							String add = mapDadosAdicionais.get(codigoExame);

							if (!contemAdicional(dados, add)) {
								dados += ";" + add;
							}
						}

						mapDadosAdicionais.put(codigoExame, dados);

					}
				}
			}
		}

		return mapDadosAdicionais;
	}

	private static boolean contemExame(HashMap<String, String> mapDadosAdicionais, String codigoExame) {
		return mapDadosAdicionais.containsKey(codigoExame);
	}

	private static boolean contemAdicional(String dados, String add) {
		return add.contentEquals(dados);
	}

	/**
	 * True only for exactly posicao fields, so longer lines, e.g. a value that itself contains
	 * '=', are rejected as well.
	 */
	private static Boolean validaExame(String[] aDadosAdicionais, int posicao) {
		return aDadosAdicionais.length == posicao;
	}

	private static Map<String, ExameSaoMarcosVO> loadExamesSaoMarcos(int codigoLabExterno) throws SQLException {

		ExameSaoMarcosService serviceExameSaoMarcos = new ExameSaoMarcosService();

		return serviceExameSaoMarcos.loadExamesSaoMarcos(codigoLabExterno, Variaveis.filialPadrao);
	}

	private static void deletaExames(int codigoLabExterno, JProgressBar progress)
			throws SQLException, SalvaDadosException {
		IntegracaoLabExternoUtil.deletaExame(Conexao.getStatement(), Variaveis.filialPadrao, codigoLabExterno, 12);
	}

	private static void inserirExamesSaoMarcos(Map<String, ExameSaoMarcosVO> exames, int codigoLabExterno,
			JProgressBar progress) throws SQLException, SalvaDadosException {

		// Advances the progress bar once per inserted exam.
		for (String mnemonico : exames.keySet()) {
			ExameSaoMarcosVO exame = exames.get(mnemonico);

			IntegracaoLabExternoUtil.insertExame(Conexao.getStatement(), Variaveis.filialPadrao, codigoLabExterno,
					12, exame.getSmaCodExame(),
					StringUtil.textoDB(exame.getDescricaoExame()), exame.getSmaCodMaterial(),
					exame.getSmaDescricaoMaterial(), exame.getSmaxml());

			incrementarBarra(progress);
		}
	}

	/**
	 * Rewrites only the dados_adicionais part of each stored exam's XML from the DadosAdicionais
	 * section and saves it via atualizarXml. Returns the codes found in the file but not stored;
	 * throws SQLException when the lab has no stored exams, so the exam list import must run
	 * first.
	 */
	public static List<String> importarDadosAdicionais(HashMap<String, String> arquivo, int codigoLabExterno,
			JProgressBar progress, ImportacaoSaoMarcos importacaoSaoMarcos) throws Exception {

		ExameSaoMarcosService serviceExameSaoMarcos = new ExameSaoMarcosService();

		String dadosAdicionais = arquivo.get("DadosAdicionais");
		List<String> listaDadosAdicionais = new ArrayList<>();

		HashMap<String, String> mapAdicionais = extrairDadosAdicionais(dadosAdicionais);

		Map<String, ExameSaoMarcosVO> mapExames = serviceExameSaoMarcos.loadExamesSaoMarcos(codigoLabExterno,
				Variaveis.filialPadrao);

		if (mapExames.isEmpty()) {
			throw new SQLException("É necessário fazer primeiro a importação da lista de exames.");
		}

		for (String keyAdicional : mapAdicionais.keySet()) {

			if (!possuiExames(mapExames, keyAdicional)) {

				listaDadosAdicionais.add(keyAdicional);

				continue;
			}

			// Advanced only for codes that are actually updated, not for those returned as
			// missing.
			incrementarBarra(progress);

			ExameSaoMarcosVO exameSaoMarcos = mapExames.get(keyAdicional);

			StringBuilder buf = new StringBuilder();

			String xml = exameSaoMarcos.getSmaxml();

			buf.append(xml);

			XMLStringBuilder novoXML = new XMLStringBuilder();

			// true omits the wrapper, since setValor receives the dados_adicionais tag name and
			// places the fragment for it in the stored XML.
			StringUtil.setValor(buf, "dados_adicionais",
					importarDadosAdicionais(novoXML, mapAdicionais, exameSaoMarcos.getSmaCodExame(), true).getXML());

			exameSaoMarcos.setSmaxml(buf.toString());

			serviceExameSaoMarcos.atualizarXml(exameSaoMarcos.getFilCodigo().toString(), codigoLabExterno,
					keyAdicional, exameSaoMarcos.getSmaxml().toString());
		}

		Conexao.arquivaSQL();

		return listaDadosAdicionais;

	}

	/**
	 * Same flow as the additional-data update, but replaces the resultados section with campo
	 * elements built from ParametroResultado; returns codes that have results but no stored exam.
	 */
	public static List<String> importarCamposResultado(HashMap<String, String> arquivo, int codigoLabExterno,
			JProgressBar progress, ImportacaoSaoMarcos importacaoSaoMarcos) throws Exception {

		ExameSaoMarcosService serviceExameSaoMarcos = new ExameSaoMarcosService();

		String camposResultado = arquivo.get("ParametroResultado");

		HashMap<String, List<CamposResultadosSaoMarcos>> mapResultados = extrairResultados(camposResultado);

		List<String> examesNaoImportados = new ArrayList<>();

		String codigoExame = "";

		Map<String, ExameSaoMarcosVO> mapExames = serviceExameSaoMarcos.loadExamesSaoMarcos(codigoLabExterno,
				Variaveis.filialPadrao);

		if (listaVazia(mapExames)) {
			throw new SQLException("É necessário fazer primeiro a importação da lista de exames.");
		}

		for (String keyResultados : mapResultados.keySet()) {
			if (validaCodigoExame(codigoExame, keyResultados)) {

				if (!possuiExames(mapExames, keyResultados)) {
					examesNaoImportados.add(keyResultados);
				} else {
					incrementarBarra(progress);

					ExameSaoMarcosVO exameSaoMarcos = mapExames.get(keyResultados);

					StringBuilder buf = new StringBuilder();

					String xml = exameSaoMarcos.getSmaxml();

					buf.append(xml);
					StringUtil.setValor(buf, "resultados",
							importarResultados(new XMLStringBuilder(), exameSaoMarcos.getSmaCodExame(), mapResultados).getXML());

					exameSaoMarcos.setSmaxml(buf.toString());

					serviceExameSaoMarcos.atualizarXml(exameSaoMarcos.getFilCodigo().toString(), codigoLabExterno,
							exameSaoMarcos.getSmaCodExame(), exameSaoMarcos.getSmaxml().toString());
				}
			}
			codigoExame = keyResultados;
		}

		Conexao.arquivaSQL();

		return examesNaoImportados;
	}

	private static boolean possuiExames(Map<String, ExameSaoMarcosVO> mapExames, String key) {
		return mapExames.get(key) != null;
	}

	/**
	 * Treats a null map as empty, so the caller's guard throws its explanatory SQLException in
	 * both cases.
	 */
	private static boolean listaVazia(Map<String, ExameSaoMarcosVO> mapExames) {
		return mapExames == null || mapExames.isEmpty();
	}

	private static boolean contemExameLista(Map<String, ExameSaoMarcosVO> examesExcluidos, String ex) {
		return examesExcluidos.containsKey(ex);
	}

	// Descarta a linha de cabeçalho do arquivo
	private static boolean linhaValida(String s, String tag) {
		return !s.equalsIgnoreCase(tag);
	}

	private static boolean validaCodigoExame(String codigoExame, String codigoResultado) {
		return Funcoes.textoVazio(codigoExame) || !codigoExame.equals(codigoResultado);
	}

	/**
	 * A null bar is allowed; the call then does nothing.
	 */
	private static void incrementarBarra(JProgressBar progress) {
		if (existeBarra(progress)) {
			progress.setValue(progress.getValue() + 1);
		}
	}

	private static boolean existeBarra(JProgressBar progress) {
		return progress != null;
	}

	/**
	 * Case-insensitive, so a section key 'abc' matches exam code 'ABC'.
	 */
	private static boolean keySetValido(String key, String smaCodExame) {
		return key.equalsIgnoreCase(smaCodExame);
	}

}
