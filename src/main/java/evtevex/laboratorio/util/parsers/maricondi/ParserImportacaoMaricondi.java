/*
 * Imports a lab's exam catalogue from semicolon-separated text and merges it into the database,
 * and stores result-field layouts read from a parsed XML tree. For the catalogue,
 * importarExamesMaricondi builds a map of exams from the lines, replaces the stored exams through
 * inserirExamesMaricondi, and re-saves or removes the links to local exams read by
 * getExamesRelacionados. It returns the exams that were stored before but are missing from the new
 * file. For results, importarCamposResultadoMaricondi passes each SuperExame element to
 * salvarSuperExame, which matches it to a stored exam and rewrites that exam's XML. Both entry
 * points commit with Conexao.arquivaSQL only after all writes, and roll back with Conexao.anulaSQL
 * on failure.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JProgressBar;

public class ParserImportacaoMaricondi {
	
	private static final int TAG_CODIGO_EXAME    = 0;
	private static final int TAG_DESCRICAO_EXAME = 1;
	private static final int TAG_MATERIAL        = 2;
	
	/**
	 * Returns null when the first line is not the expected header. Returns an empty map when there
	 * is no statement or no exam was read. Otherwise it returns the previously stored exams, keyed
	 * by code, whose code no longer appears in the file.
	 */
	public static Map<String, ExameMaricondi> importarExamesMaricondi(String bufCsv, int codigoLabExterno, JProgressBar progress, ImportacaoMaricondi telaImportacao) {
	
		Map<String, ExameMaricondi> examesNovos       = new HashMap<String, ExameMaricondi>();
		boolean arquivoResultado = false;
		
		boolean ignorarPrimeira = false;
		String[] linhas = bufCsv.split("\n");
		ExameMaricondi em = null;
		// Checks the header on each line that equals the first one, then turns every line into an
		// exam keyed by its mnemonic.
		for (String s : linhas) { // Primeira posição será o código, segunda o nome e terceira o material
			List<String> exame = Arrays.stream(s.split(";")).collect(Collectors.toList());
			
			// A header with four fields (one extra leading column) sets ignorarPrimeira, so the
			// first column is dropped from every line, the header included. The header row itself
			// becomes an exam with mnemonic "Codigo", which inserirExamesMaricondi later skips.
			if (linhas[0].equals(s) && s.endsWith("Codigo;Nome;Material") && exame.size() <= 4) {
				if(exame.size() == 4) {
					ignorarPrimeira = true;
				}
			} else if (linhas[0].equals(s)) {
				return null;
			}
			
			if(ignorarPrimeira) {
				exame.remove(0);
			}
			
			// A line with fewer than three filled fields builds no new exam, so em still holds the
			// previous line's exam, which is then handled again below.
			if (exame.size() >= 3 && !Funcoes.textoVazio(exame.get(0)) && !Funcoes.textoVazio(exame.get(1)) && !Funcoes.textoVazio(exame.get(2))) {
				String descricaoExame = exame.get(1).replace(String.valueOf('\u2019'), "'");
				String material       = exame.get(2);
				// Codes with a dot lose trailing zeros and then a trailing dot, so "12.500"
				// becomes "12.5" and "12.0" becomes "12". Codes without a dot, such as "100", stay
				// as they are.
				String mnemonicoExame = (exame.get(0).indexOf(".") < 0) ? exame.get(0) : exame.get(0).replaceAll("0*$","").replaceAll("\\.$", "");
				em = new ExameMaricondi(mnemonicoExame, descricaoExame, material);
			}
			
			if (Funcoes.textoVazio(em.getMnemonicoExame()) || em.getMnemonicoExame().equalsIgnoreCase("exame")) continue;
			
				// On a duplicate mnemonic, the earlier entry is rebuilt from its XML and put back
				// last, so it overwrites em. The first occurrence in the file wins.
				if (examesNovos.containsKey(em.getMnemonicoExame())) {
					ExameMaricondi emAnt = new ExameMaricondi(examesNovos.get(em.getMnemonicoExame()).getXml());
					examesNovos.remove(em.getMnemonicoExame());
					emAnt.setMnemonicoExame(em.getMnemonicoExame());
			
					examesNovos.put(em.getMnemonicoExame(), em);
					examesNovos.put(emAnt.getMnemonicoExame(), emAnt);
				} else {
					examesNovos.put(em.getMnemonicoExame(), em);
				}
		}
		
		Map<String, ExameMaricondi> examesExcluidos   = new HashMap<String, ExameMaricondi>();
		Statement st = Conexao.getStatement();
		if (st != null && examesNovos.size() > 0) {
			try {
				Map<String, ExameMaricondi> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));
				Map<String, ExameMaricondi> examesAntigos      = loadExamesMaricondi(st, codigoLabExterno);
				if (arquivoResultado) {
					for (String exame : examesNovos.keySet()) {
						ExameMaricondi ex = examesNovos.get(exame);
						IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 2, ex.getMnemonicoExame(), ex.getCodigoExame());
					}
					if (progress != null) {
						progress.setMaximum(examesNovos.size());
						progress.setValue(0);
					}
					inserirExamesMaricondi(examesNovos, st,codigoLabExterno, progress, examesAntigos);
					
					Set<ExameMaricondi> examesNovosRel = new HashSet<ExameMaricondi>(examesNovos.values());
					examesNovosRel.retainAll(examesAntigosRelac.values());
					
					if (progress != null) {
						progress.setMaximum(examesNovosRel.size());
						progress.setValue(0);
					}
					for (ExameMaricondi ex : examesNovosRel) {
						if (progress != null) {
							progress.setValue(progress.getValue() +1);
						}
						ExameMaricondi exAntigo = examesAntigosRelac.get(ex.getCodigoExame());
						ex.setExameEvtevex(exAntigo.getExameEvtevex());
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), ex.getXml());
					}					
				} else {
					// Deletes the stored exams of this lab before re-inserting the whole file, so
					// the catalogue ends up matching the file.
					IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 2);
					if (progress != null) {
						progress.setMaximum(examesNovos.size());
						progress.setValue(0);
					}
					inserirExamesMaricondi(examesNovos, st, codigoLabExterno, progress, examesAntigos);
					
					
					
					// Keeps only new exams that equal an exam already linked to a local exam;
					// equality is whatever ExameMaricondi defines.
					Set<ExameMaricondi> examesNovosRel = new HashSet<ExameMaricondi>(examesNovos.values());
					examesNovosRel.retainAll(examesAntigosRelac.values());
					if (progress != null) {
						progress.setMaximum(examesNovosRel.size());
						progress.setValue(0);
					}
					for (ExameMaricondi ex : examesNovosRel) {
						if (progress != null) {
							progress.setValue(progress.getValue() +1);
						}
						// examesAntigosRelac is keyed by the code's string form (see examesMap),
						// so the lookup uses toString.
						ExameMaricondi exAntigo = examesAntigosRelac.get(ex.getCodigoExame().toString());
						ex.setExameEvtevex(exAntigo.getExameEvtevex());
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
						// The material from the existing link replaces the file's material, so an
						// existing mapping is not changed by the import.
						if (!exAntigo.getMaterial().equals(ex.getMaterial())) {
							ex.setMaterial(exAntigo.getMaterial());
						}
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), ex.getXml().replace("'", ""));
					}
			
					// Builds the returned map: every previously stored exam whose code is not a
					// key of the new map.
					examesExcluidos.putAll(examesAntigos);
					for (String ex : examesNovos.keySet()) {
						if (examesExcluidos.containsKey(ex)) {
							examesExcluidos.remove(ex);
						}
					}
					
					// Links whose exam no longer equals any new exam. Those whose code is still a
					// key of the new map are saved again, using the configured XML when it is
					// present. All others are unlinked from the local exam.
					Set<ExameMaricondi> examesExcluidosRel = new HashSet<ExameMaricondi>(examesAntigosRelac.values());
					examesExcluidosRel.removeAll(examesNovos.values());
					
					for (ExameMaricondi ex : examesExcluidosRel) {
						if (examesNovos.containsKey(ex.getCodigoExame())) {
							String xml = Funcoes.textoVazio(ex.getXMLConfiguradoExame()) ? ex.getXml() : ex.getXMLConfiguradoExame();
							IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), xml.replace("'", ""));
						} else {
							IntegracaoLabExternoUtil.removeLigacaoExameLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), ex.getMaterialEvtevex());
						}
					}
				}
				
				// Commits only after every delete, insert and link update, so a failure at any
				// point rolls back the whole import.
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e2) {
					e.printStackTrace();
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}
		return examesExcluidos;
	}
	
	/**
	 * Keys by the code's string form; when two exams share a code, the later one in iteration
	 * order replaces the earlier one.
	 */
	private static Map<String, ExameMaricondi> examesMap(Collection<ExameMaricondi> exames) {
		Map<String, ExameMaricondi> examesMap = new HashMap<String, ExameMaricondi>();
		for (ExameMaricondi ex : exames) {
			examesMap.put(ex.getCodigoExame().toString(), ex);
		}
		return examesMap;
	}
	
	/**
	 * Reads the exams stored for the default branch and this lab, keyed by mar_codexame and
	 * rebuilt from mar_xml. The caller uses them to recover materials and to find removed exams.
	 */
	private static Map<String, ExameMaricondi> loadExamesMaricondi(Statement st, int codigoLabExterno) throws SQLException {
		Map<String, ExameMaricondi> exames = new HashMap<String, ExameMaricondi>();
		StringBuilder sql = new StringBuilder();
		sql.append(" select fil_codigo, lae_codigo, mar_codexame, mar_codexamenumerico, mar_descricaoexame, mar_xml");
		sql.append(" from examesmatrix ");
		sql.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append("  and lae_codigo = ").append(codigoLabExterno);
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		while (rs.next()) {
			exames.put(rs.getString("mar_codexame"), new ExameMaricondi(rs.getString("mar_xml")));
		}
		return exames;
	}
	
	/**
	 * The progress bar is accepted but not updated here.
	 */
	private static void inserirExamesMaricondi(Map<String, ExameMaricondi> exames, Statement st, int codigoLabExterno, JProgressBar progress, Map<String, ExameMaricondi> examesAnt) throws SQLException, SalvaDadosException {
		for (String mnemonico : exames.keySet()) {
			ExameMaricondi exame = exames.get(mnemonico);
			// When the file leaves a material blank, the material from the previous import of the
			// same mnemonic is reused.
			if (Funcoes.textoVazio(exame.getMaterial()) && examesAnt.size() > 0 &&
					examesAnt.get(mnemonico) != null &&
					!Funcoes.textoVazio(examesAnt.get(mnemonico).getMaterial())) {
				exame.setMaterial(examesAnt.get(mnemonico).getMaterial());
			}
			// Skips the header row, which was read as an exam named "Codigo"/"Nome"/"Material".
			if (!exame.getMnemonicoExame().equals("Codigo") && !exame.getDescricaoExame().equals("Nome") && !exame.getMaterial().equals("Material")) {
				// Chooses between the two insert forms depending on whether the mnemonic equals
				// the code, ignoring case. Apostrophes are stripped from the XML before it is
				// stored.
				if (exame.getMnemonicoExame().equalsIgnoreCase(exame.getCodigoExame())) {
					IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 18, exame.getCodigoExame(), StringUtil.textoDB(exame.getDescricaoExame()),exame.getXml().replace("'", ""));
				} else {
					IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 2, exame.getMnemonicoExame(), exame.getCodigoExame(), StringUtil.textoDB(exame.getDescricaoExame()),exame.getXml().replace("'", ""));
				}
			}
		}
	}
	
	/**
	 * Loads this lab's links to local exams that carry non-empty lab XML. Returns an empty set
	 * when no statement is available or the query fails.
	 */
	private static Set<ExameMaricondi> getExamesRelacionados(int codigoLabExterno) {
		String SQL = "";
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder ("select \n");
				bui.append(" a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
				bui.append(" from examematcoletalabexterno a \n");
				bui.append(" left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
				bui.append(" where \n");
				bui.append(" b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append(" a.lae_codigo = ").append(codigoLabExterno);
				bui.append(" and a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");
				
				return ExameMaricondi.getExames(
						Conexao.executeQuery(st, SQL+bui.toString()));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			}
		}
		return new HashSet<ExameMaricondi>();
	}
	
	@SuppressWarnings("deprecation")
	public static List<ElementoHPardini> importarCamposResultadoMaricondi(ElementoHPardini resultados, int codigoLabExterno, JProgressBar progress) {
		ArrayList<ElementoHPardini> rejeitados = new ArrayList<>();
		Funcoes.validarNaoNull(resultados, "resultados");
		List<ElementoHPardini> superExames = resultados.getFilhos("SuperExame");
		if (progress != null) {
			progress.setMaximum(superExames.size());
		}
		try {
			for (ElementoHPardini superExame : superExames) {
				if (progress != null) {
					progress.setValue(progress.getValue() +1);
				}
				salvarSuperExame(superExame, codigoLabExterno, rejeitados);
			}
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoMaricondi: 168");
		} catch (SalvaDadosException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoMaricondi");
		}
		return rejeitados;
	}
	
	/**
	 * Rejects the element when no statement is available or it has no CodExmApoio child. Otherwise
	 * it looks the code up in examesmatrix, doubling single quotes so the literal stays intact.
	 */
	protected static void salvarSuperExame(ElementoHPardini superExame, int codigoLabExterno,List<ElementoHPardini> rejeitados) throws SQLException, SalvaDadosException {
		Statement st = Conexao.getStatement();
		if (st != null && superExame.contemFilho("CodExmApoio")) {
			String codExmApoio = superExame.getFilho("CodExmApoio").getValor();
			String exameNome = superExame.getFilho("ExameNome").getValor();
			
			
			
			StringBuilder sql = new StringBuilder("select mar_xml, mar_codexame, mar_codexamenumerico \n");
			sql.append("from examesmatrix \n");
			sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
			sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
			sql.append("  mar_codexame = '").append(String.valueOf(codExmApoio).replace("'", "''")).append("'\n");
			
			ResultSet res = Conexao.executeQuery(st, sql);
			
			if (!res.next()) {
				rejeitados.add(superExame);
			} else {
				// Keeps the stored code and numeric code, and replaces the name and the XML with
				// the result-field layout.
				IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno, 2, res.getString("mar_codexame"), res.getString("mar_codexamenumerico"), exameNome,montarXMLCamposResultados(res.getString("mar_xml"), superExame));
			}
		} else {
			rejeitados.add(superExame);
		}
	}
	
	/**
	 * Keeps only the <maricondi>...</maricondi> block of the stored XML and appends the serialized
	 * SuperExame tree after it, so fields from an earlier import are replaced rather than
	 * accumulated. If serialization fails, the error is shown and whatever the builder already
	 * holds is still appended.
	 */
	private static String montarXMLCamposResultados(String ehpXML, ElementoHPardini superExame) {
		int beginIndex = ehpXML.indexOf("<maricondi>");
		int endIndex   = ehpXML.indexOf("</maricondi>") + "</maricondi>".length();
		StringBuilder bui = new StringBuilder(StringUtil.textoDB(ehpXML.substring(beginIndex, endIndex)));
		
		bui.append('\n');
		XMLStringBuilder xml = new XMLStringBuilder();
		
		try {
			carregarXMLBuilder(xml, superExame);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage() +"\nExame: "+ superExame.getFilho("CodExmApoio").getValor(), e.getStackTrace(), "ParserImportacaoHPardini: 220");
		}
		
		bui.append(StringUtil.textoDB(xml.getXML()));
		
		return bui.toString();
	}
	
	/**
	 * Walks the tree depth-first. Leaves are written with their attributes, and free-text fields
	 * (description, notes, method, unit and similar) are wrapped in CDATA. Inner elements are
	 * opened before their children and closed after them, so the output nesting follows the input.
	 */
	protected static void carregarXMLBuilder(XMLStringBuilder xml, ElementoHPardini ele) throws XMLStringBuilderException {
		if (!ele.contemFilhos()) {
			String valor = ele.getValor();
			
			if (ele.getNome().equalsIgnoreCase("descricao") ||ele.getNome().equalsIgnoreCase("nota") || ele.getNome().equalsIgnoreCase("observacao")
					|| ele.getNome().equalsIgnoreCase("comentariodopatologista")
					|| ele.getNome().equalsIgnoreCase("metodo")
					|| ele.getNome().equalsIgnoreCase("examenome")
					|| ele.getNome().equalsIgnoreCase("UnidadeDeMedida")
					|| ele.getNome().equalsIgnoreCase("valorReferenciaBloxoTexto")
					|| ele.getNome().equalsIgnoreCase("interpretacao")) {
				valor = "<![CDATA["+valor+"]]>";
			}
			
			xml.escrever(ele.getNome(), valor, ele.getMapaAtributos());
		} else {
			xml.abrir(ele.getNome(), ele.getMapaAtributos());
			for (ElementoHPardini filho : ele.getFilhos()) {
				carregarXMLBuilder(xml, filho);
			}
			xml.fechar(ele.getNome());
		}
	}
	
}
