/*
 * Imports a reference lab's exam data from files into the database and keeps each exam's Evtevex
 * exam/material mapping in step with it. The inputs are a tagged text catalogue of exams, a
 * semicolon-separated file of requirements, an XML file of result-field layouts, and an XML result
 * file grouped by requisition; validaArquivo checks a result file's name against the lab
 * configuration. The three import methods take a statement from Conexao and write through
 * IntegracaoLabExternoUtil for the default branch Variaveis.filialPadrao. They finish with
 * Conexao.arquivaSQL on success or Conexao.anulaSQL on failure. Most failures are shown through
 * ErrorLogger.mostraMensagem and become an empty or null result, and every progress bar may be
 * null.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JProgressBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only static methods and no fields, so each call works with the Conexao statement it
 * obtains or is given.
 */
public class ParserImportacaoReacao {

	/**
	 * Reads the file as plain text and pulls tag values with StringUtil rather than a DOM parser,
	 * building one ExameReacao per exame block from its four code and name tags. If at least one
	 * exam was read and a statement exists, it rewrites the lab's exams, re-saves the Evtevex
	 * mapping for new exams that match a previously mapped one, and saves mapped exams missing
	 * from the file with a null XML. Returns the exams stored in examesReacao before the import
	 * but absent from the file.
	 */
	public static Set<ExameReacao> importarExamesReacao(final File xml, int codigoLabExterno, JProgressBar progress,
			ImportacaoReacao telaImportacao) {
		HashSet<ExameReacao> examesNovos = new HashSet<>();
		boolean arquivoResultado = false;
		String textoXml = "";

		try {
			// A read failure is only reported; execution continues with textoXml still empty.
			textoXml = StringUtil.lerArquivoTexto(xml);
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(null, "Não foi possível ler o arquivo", e1.getStackTrace());
		}

		// The whole exames block must be non-empty before the individual exame blocks are
		// extracted.
		if (!Funcoes.textoVazio(StringUtil.getValor(textoXml, "exames"))) {
			String[] exames = StringUtil.getValores(textoXml, "exame");

			for (int i = 0; i < exames.length; i++) {
				ExameReacao exaReacao = new ExameReacao();
				exaReacao.setCodigoExame(StringUtil.getValor(exames[i], "codigo_exame"));
				exaReacao.setNomeExame(StringUtil.getValor(exames[i], "nome_exame"));
				exaReacao.setCodigoMaterialPadrao(StringUtil.getValor(exames[i], "codigo_material_padrao"));
				exaReacao.setNomeMaterialPadrao(StringUtil.getValor(exames[i], "nome_material_padrao"));

				// Duplicate blocks collapse according to ExameReacao's equals and hashCode.
				examesNovos.add(exaReacao);
			}

		}
		Set<ExameReacao> examesExcluidos = new HashSet<ExameReacao>();
		Statement st = Conexao.getStatement();

		// With no statement or no parsed exam nothing is written and the empty examesExcluidos set
		// is returned.
		if (st != null && examesNovos.size() > 0) {
			try {

				// Mapped exams are indexed by exam code so that the old entry for each new exam
				// can be found in the copy loops below; getExamesRelacionados uses its own
				// statement.
				Map<String, ExameReacao> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));

				/* exames antigos, usados para calcular os excluídos */
				Set<ExameReacao> examesAntigos = loadExamesReacao(st, codigoLabExterno);

				if (arquivoResultado) {

					for (ExameReacao ex : examesNovos) {
						IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno,
								5, ex.getCodigoExame(), ex.getCodigoMaterialPadrao());
					}

					if (progress != null) {
						progress.setMaximum(examesNovos.size());
						progress.setValue(0);
					}
					String erros = inserirExamesReacao(examesNovos, st, codigoLabExterno, progress);
					if (erros != null) {
						telaImportacao.anexarTextoInformacoes(erros);
					}
					Set<ExameReacao> examesNovosRel = new HashSet<ExameReacao>(examesNovos);

					examesNovosRel.retainAll(examesAntigosRelac.values());
					if (progress != null) {
						progress.setMaximum(examesNovosRel.size());
						progress.setValue(0);
					}
					for (ExameReacao ex : examesNovosRel) {
						if (progress != null) {
							progress.setValue(progress.getValue() + 1);
						}
						ExameReacao exAntigo = examesAntigosRelac.get(ex.getCodigoExame());
						ex.setExameEvtevex(exAntigo.getExameEvtevex());
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao,
								codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()),
								StringUtil.textoDB(ex.getXml()));
					}

				} else {
					// Called before the inserts with no exam or material code; the value 5 is
					// passed to every deletaExame, insertExame and updateExame call in this class.
					IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno,
							5);

					// inserirExamesReacao advances the bar once per exam, skipped ones included,
					// so it ends at this maximum.
					if (progress != null) {
						progress.setMaximum(examesNovos.size());
						progress.setValue(0);
					}
					String erros = inserirExamesReacao(examesNovos, st, codigoLabExterno, progress);

					// Missing-material messages are appended to the screen text and do not stop
					// the import.
					if (erros != null) {
						telaImportacao.anexarTextoInformacoes(erros);
					}
					Set<ExameReacao> examesNovosRel = new HashSet<ExameReacao>(examesNovos);

					// retainAll keeps the new exams equal, by ExameReacao.equals, to some mapped
					// old exam; the loop then fetches that old exam by code.
					examesNovosRel.retainAll(examesAntigosRelac.values());
					if (progress != null) {
						progress.setMaximum(examesNovosRel.size());
						progress.setValue(0);
					}
					for (ExameReacao ex : examesNovosRel) {
						if (progress != null) {
							progress.setValue(progress.getValue() + 1);
						}
						ExameReacao exAntigo = examesAntigosRelac.get(ex.getCodigoExame());
						// New exams carry no Evtevex codes, so they are copied from the old mapped
						// entry; Integer.parseInt throws on a non-numeric material code, which
						// reaches the catch below and calls Conexao.anulaSQL.
						ex.setExameEvtevex(exAntigo.getExameEvtevex());
						ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao,
								codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()),
								StringUtil.textoDB(ex.getXml()));
					}

					/* para o retorno */
					examesExcluidos.addAll(examesAntigos);
					// Example: stored exams A, B, C and file exams B, C, D leave A as the only
					// excluded exam.
					examesExcluidos.removeAll(examesNovos);

					/*
					 * examesExcluidos são os q estavam na base antiga mas não
					 * existem mais na nova
					 */
					Set<ExameReacao> examesExcluidosRel = new HashSet<ExameReacao>(examesAntigosRelac.values());
					// Mapped exams no longer in the file keep their Evtevex exam and material but
					// get a null XML.
					examesExcluidosRel.removeAll(examesNovos);
					for (ExameReacao ex : examesExcluidosRel) {
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao,
								codigoLabExterno, ex.getExameEvtevex(), Integer.parseInt(ex.getMaterialEvtevex()), null);
					}
				}
				// Reached only when every step above succeeded; if a later step fails after
				// examesExcluidos was filled, that set is still returned.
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
	} // end import

	/**
	 * A later exam with the same code replaces an earlier one, and since HashSet iteration order
	 * is unspecified, which one survives is not defined.
	 */
	private static Map<String, ExameReacao> examesMap(Collection<ExameReacao> exames) {
		Map<String, ExameReacao> examesMap = new HashMap<>();

		for (ExameReacao ex : exames) {
			examesMap.put(ex.getCodigoExame(), ex);
		}

		return examesMap;
	}

	private static Hashtable<String, String> getMateriais(List<Element> elements) {
		Hashtable<String, String> hash = new Hashtable<>();

		for (Element e : elements) {
			hash.put(e.getAttribute("codigo_exame"), e.getAttribute("nome_exame"));
		}
		return hash;
	}

	private static HashSet<ExameReacao> getExames(List<Element> elements) {
		HashSet<ExameReacao> exames = new HashSet<>();
		for (Element e : elements) {
			exames.add(new ExameReacao(e));
		}
		return exames;
	}

	/**
	 * Returns this lab's exam/material pairs in the default branch whose external XML is
	 * non-empty; the where clause filters on columns of both left-joined tables, so rows without a
	 * match there are dropped as with inner joins. Returns an empty set when there is no statement
	 * or the query fails.
	 */
	private static Set<ExameReacao> getExamesRelacionados(int codigoLabExterno) {
		String SQL = "";
		Statement st = Conexao.getStatement();

		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  a.exa_codigo, a.mco_codigo, c.ele_xmllabexterno, a.lae_codigo \n");

				bui.append("from examematcoleta a \n");
				bui.append(
						"left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
				bui.append(
						"left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.lae_codigo = c.lae_codigo ");

				bui.append("where \n");
				bui.append(" c.ele_xmllabexterno <> '' and c.ele_xmllabexterno is not null and \n");
				bui.append(" b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append(" b.lae_codigo = ").append(codigoLabExterno);

				return ExameReacao.getExames(Conexao.executeQuery(st, SQL + bui.toString()));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			}
		}
		return new HashSet<ExameReacao>();
	}

	/**
	 * Inserts each exam with its names and XML passed through StringUtil.textoDB. A blank exam
	 * code is skipped silently; an exam without material is not inserted and adds one line, so two
	 * such exams give two lines. Returns null when no line was collected, which is what callers
	 * test for; SQL failures propagate to the caller's catch.
	 */
	private static String inserirExamesReacao(Set<ExameReacao> exames, Statement st, int codigoLabExterno, JProgressBar progress) throws SQLException, SalvaDadosException {
		String erros = "";
		for (ExameReacao ep : exames) {
			if (progress != null) {
				progress.setValue(progress.getValue() + 1);
			}

			if (Funcoes.textoVazio(ep.getCodigoExame())) {
				continue;
			}

			if (ep.getCodigoMaterialPadrao() != null && !Funcoes.textoVazio(ep.getCodigoMaterialPadrao())) {
				IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno,
						5, ep.getCodigoExame(), ep.getCodigoMaterialPadrao(),
						StringUtil.textoDB(ep.getNomeExame()), StringUtil.textoDB(ep.getNomeMaterialPadrao()),
						StringUtil.textoDB(ep.getXml()));
			} else {
				erros += "Faltando material para o exame \"" + ep.getCodigoExame() + "\".\n";
			}

		}
		if (!Funcoes.textoVazio(erros)) {
			return erros;
		}
		return null;
	}

	/**
	 * Each line of the file selects stored exams by exam code and material description; its
	 * requirements are written into the requisitos tag of a copy of each exam's XML, which is then
	 * saved to the lab's exam entry and, when a mapping row is found, to that mapping. Returns the
	 * updated exams, null when the file has no usable line, or null after Conexao.anulaSQL on any
	 * error.
	 */
	public static ArrayList<ExameReacao> importarDadosAdicionais(File fileDadosAdicionais, int codigoLabExterno, JProgressBar progress){
		try {			
			List<DadoAdicional> dadosAdicionais = loadDadosAdicionais(fileDadosAdicionais);
			Statement st = Conexao.getStatement();			
			if(dadosAdicionais.size() <= 0)
				return null;
			
			ArrayList<ExameReacao> examesAtualizados = new ArrayList<>();
			StringBuilder bui = new StringBuilder();

			Set<ExameReacao> examesReacao = null;
			
			for(int i = 0; i < dadosAdicionais.size(); i++){
				DadoAdicional dados = dadosAdicionais.get(i);
				// The file's material is compared with rea_descricaomaterial, the description, not
				// the material code.
				examesReacao = loadExamesReacao(st, dados.getCodigoExame(), dados.getMaterialColeta(), dados);
					
				for (ExameReacao exa : examesReacao) {
					examesAtualizados.add(exa);
				}
			}
			
			if (progress != null) {
				progress.setMaximum(examesAtualizados.size());
				progress.setValue(0);
			}
			
			for(ExameReacao ea : examesAtualizados){
				// Edits a copy of the exam XML, so ea's own XML is unchanged and the copy is what
				// gets saved.
				StringBuilder xml = new StringBuilder(ea.getXml());
				
				StringUtil.setValor(xml, "<requisitos>", ea.getDadosAdicionais().getRequisitos());
				
				bui.setLength(0);
				bui.append(" select exa_codigo, mco_codigo from  examematcoletalabexterno");
				bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao).append(" \n");
				bui.append("    and lae_codigo = '").append(codigoLabExterno).append("' \n");
				// Matches the mapping row whose stored XML contains the same codigo_exame and
				// codigo_material_padrao tags, case-insensitively through ilike; quotes are
				// doubled and String.valueOf turns a null code into the text null.
				bui.append("    and ele_xmllabexterno ilike '%<codigo_exame>").append(String.valueOf(ea.getCodigoExame()).replace("'", "''")).append("</codigo_exame>%'");
				bui.append("    and ele_xmllabexterno ilike '%<codigo_material_padrao>").append(String.valueOf(ea.getCodigoMaterialPadrao()).replace("'", "''")).append("</codigo_material_padrao>%'");
				
				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				
				// Only the first matching row is used.
				if(rs.next()){
					ea.setExameEvtevex(rs.getString("exa_codigo"));
					ea.setMaterialEvtevex(rs.getString("mco_codigo"));
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao,
								codigoLabExterno, ea.getExameEvtevex(), Integer.parseInt(ea.getMaterialEvtevex()),
								xml.toString());					
				}
				
				// Runs whether or not a mapping row was found, passing the edited StringBuilder
				// and no names.
				IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno, 5, ea.getCodigoExame(), ea.getCodigoMaterialPadrao(), null, null, xml);
				if (progress != null) {
					progress.setValue(progress.getValue() + 1);
				}
			}
			Conexao.arquivaSQL();
			
			return examesAtualizados;
		} catch (Exception e) {
			// A failure of the rollback itself is ignored; the original error is shown and null
			// returned.
			try{Conexao.anulaSQL();}
				catch(SQLException ex){}
		
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoReacao: 303");
		}
		return null;
	}
	
	/**
	 * Keeps only lines that split into exactly four ;-separated fields and passes each used field
	 * through StringUtil.removeCaractere with the double-quote character; for a;b;c;d the exam
	 * code is a, the requirements c and the material d, and b is ignored. String.split drops
	 * trailing empty fields, so a line ending in ; has three parts and is skipped.
	 */
	private static List<DadoAdicional> loadDadosAdicionais(File file) throws Exception {
		List<DadoAdicional> dadosAdicionais = new ArrayList<>();
		String dados = StringUtil.lerArquivoTexto(file);
		
		String[] linhas = dados.split("\n");

		for (String s : linhas) {
			String[] linha = s.split(";");
			
			if(linha.length == 4){
				StringUtil.removeCaractere(linha[0], '"');
				
				DadoAdicional dado = new DadoAdicional();
				dado.setRequisitos(StringUtil.removeCaractere(linha[2],'"'));
				dado.setMaterialColeta(StringUtil.removeCaractere(linha[3],'"'));
				dado.setCodigoExame(StringUtil.removeCaractere(linha[0],'"'));

				dadosAdicionais.add(dado);
			}

		}

		return dadosAdicionais;
	}
	
	/**
	 * Loads the reaction exams of the default branch for the given external lab.
	 */
	private static Set<ExameReacao> loadExamesReacao(Statement st, int codigoLabExterno) throws SQLException {
		Set<ExameReacao> exames = new HashSet<>();
		StringBuilder sql = new StringBuilder();

		sql.append(" select fil_codigo, lae_codigo, rea_codexame, rea_codmaterial, rea_descricaoexame, rea_descricaomaterial, rea_xml ");
		sql.append("   from examesReacao ");
		sql.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append("    and lae_codigo = ").append(codigoLabExterno);

		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		while (rs.next()) {
			// The exam is built from the stored XML first, then the column values set its codes
			// and names.
			ExameReacao e = new ExameReacao(rs.getString("rea_xml"));
			e.setCodigoExame(rs.getString("rea_codexame"));
			e.setNomeExame(rs.getString("rea_descricaoexame"));
			e.setCodigoMaterialPadrao(rs.getString("rea_codmaterial"));
			e.setNomeMaterialPadrao(rs.getString("rea_descricaomaterial"));

			exames.add(e);
		}
		return exames;
	}
	
	/**
	 * Maps rows as the lab-wide loader does, but selects by exam code and material description in
	 * the default branch without a lab filter, and attaches the given DadoAdicional to each exam
	 * found.
	 */
	private static Set<ExameReacao> loadExamesReacao(Statement st, String codigoExame, String material, DadoAdicional dadosAdicionais) throws SQLException {
		Set<ExameReacao> exames = new HashSet<>();
		StringBuilder sql = new StringBuilder();

		sql.append(" select fil_codigo, lae_codigo, rea_codexame, rea_codmaterial, rea_descricaoexame, rea_descricaomaterial, rea_xml ");
		sql.append("   from examesReacao ");
		sql.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append("    and rea_codexame = '").append(String.valueOf(codigoExame).replace("'", "''")).append("' ");
		sql.append("    and rea_descricaomaterial = '").append(String.valueOf(material).replace("'", "''")).append("' ");

		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		while (rs.next()) {
			ExameReacao e = new ExameReacao(rs.getString("rea_xml"));
			e.setCodigoExame(rs.getString("rea_codexame"));
			e.setNomeExame(rs.getString("rea_descricaoexame"));
			e.setCodigoMaterialPadrao(rs.getString("rea_codmaterial"));
			e.setNomeMaterialPadrao(rs.getString("rea_descricaomaterial"));
			e.setDadosAdicionais(dadosAdicionais);

			exames.add(e);
		}
		return exames;
	}
	
	/**
	 * For each exam in the layout file that has a material code and is already stored for this
	 * lab, replaces the stored XML with the parsed exam's XML when the file brings at least one
	 * field the stored exam lacks, as judged by containsAll with CampoReacao equality. The stored
	 * material name and additional data are copied over first so the rewrite keeps them. Returns
	 * only the rewritten exams, or null after Conexao.anulaSQL on an SQLException; the statement
	 * is closed in every case.
	 */
	public static ArrayList<ExameReacao> importarCamposDeResultado(File fileDados, int codigoLabExterno, JProgressBar progress) throws SalvaDadosException {
		List<ExameReacao> examesReacao;
		StringBuilder bui = new StringBuilder();
		Statement st = Conexao.getStatement();

		try {
			examesReacao = ParserImportacaoReacao.loadCamposDeResultado(fileDados);
			ArrayList<ExameReacao> examesAtualizado = new ArrayList<>();

			for (ExameReacao exameReacao : examesReacao) {
				/** Sem código de material */
				if (Funcoes.textoVazio(exameReacao.getCodigoMaterialPadrao())) {
					continue;
				}

				// bui is reused for each exam, so it is cleared before each query is built.
				bui.setLength(0);

				bui.append("select rea_xml from examesreacao  ");
				bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao).append(" \n");
				bui.append("    and lae_codigo = ").append(codigoLabExterno);
				bui.append("    and rea_codexame = '").append(String.valueOf(exameReacao.getCodigoExame()).replace("'", "''")).append("' \n");
				bui.append("    and rea_codmaterial = '").append(exameReacao.getCodigoMaterialPadrao().replace("'", "''")).append("' \n");

				ResultSet rs = Conexao.executeQuery(st, bui);

				// Exams not yet stored for this lab, exam code and material are skipped.
				if (rs.next()) {
					ExameReacao exameReacaoAntigo = new ExameReacao(rs.getString("rea_xml"));

					// Exams whose fields are all already stored are left untouched and not
					// returned.
					if (!exameReacaoAntigo.getCampos().containsAll(exameReacao.getCampos())) {
						exameReacao.setNomeMaterialPadrao(exameReacaoAntigo.getNomeMaterialPadrao());
						exameReacao.setDadosAdicionais(exameReacaoAntigo.getDadosAdicionais());

						IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno,
								5, exameReacao.getCodigoExame(),
								exameReacao.getCodigoMaterialPadrao(), null, null, 
								StringUtil.textoDB(exameReacao.getXml()));

						examesAtualizado.add(exameReacao);
					}

				}
			}
			
			Conexao.arquivaSQL();
			
			return examesAtualizado;
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e2) {
				e.printStackTrace();
			}

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoReacao");
		} finally {
			Conexao.fecharStatement(st);
		}
		return null;
	}
	/**
	 * Groups the root's exame children whose CD_POSTO equals codPosto, ignoring case, by
	 * CD_REQUISICAO, keeping file order within a requisition. The TreeMap orders requisitions as
	 * strings, so 10 comes before 9. A file that cannot be parsed yields an empty map.
	 */
	public static TreeMap<String, List<ExameReacao>> loadDadosExame(File file, String codPosto){
		TreeMap<String, List<ExameReacao>> requisicoesReacao = new TreeMap<>();
		Document doc = analisarXML(file);
		
		if (doc == null) return requisicoesReacao;
		
		Element raiz = doc.getDocumentElement();
		
		for (Element e : XMLUtil.getElementosFilhos(raiz)) {
			
			if (e.getNodeName().equalsIgnoreCase("exame")) {
				
				if (e.getAttribute("CD_POSTO").equalsIgnoreCase(codPosto)) {
					
					if (requisicoesReacao.containsKey(e.getAttribute("CD_REQUISICAO"))) {
						requisicoesReacao.get(e.getAttribute("CD_REQUISICAO")).add(parseExameCadastro(e));
					}else {
						List<ExameReacao> resultadosExames = new ArrayList<>();
						resultadosExames.add(parseExameCadastro(e));
						requisicoesReacao.put(e.getAttribute("CD_REQUISICAO"), resultadosExames);
					}
				}
			}
		}
		return requisicoesReacao;
	}
	
	/**
	 * Returns null when parsing fails, after showing the error with the Laboratorio instance as
	 * parent; callers test for null, and the return sits in finally so it runs in every case.
	 */
	private static Document analisarXML(File arquivo) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(arquivo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			return doc;
		}
	}
	
	/**
	 * Builds one ExameReacao per root child named exame in any case, reading child elements whose
	 * names match exactly; other root children are skipped because exameReacao stays null. An
	 * unparsable file yields an empty list.
	 */
	private static List<ExameReacao> loadCamposDeResultado(File file) {
		List<ExameReacao> examesReacao = new ArrayList<>();

		Document doc = analisarXML(file);

		if (doc == null)
			return examesReacao;

		Element raiz = doc.getDocumentElement();

		for (Element e : XMLUtil.getElementosFilhos(raiz)) {
			ExameReacao exameReacao = null;

			if (e.getNodeName().equalsIgnoreCase("exame")) {
				exameReacao = new ExameReacao();

				for (Element exame : XMLUtil.getElementosFilhos(e)) {

					if (exame.getNodeName().equals("codigo_exame")) {
						exameReacao.setCodigoExame(exame.getTextContent());
					} else if (exame.getNodeName().equals("nome_exame")) {
						exameReacao.setNomeExame(exame.getTextContent());
					} else if (exame.getNodeName().equals("codigo_material_padrao")) {
						exameReacao.setCodigoMaterialPadrao(exame.getTextContent());
					} else if (exame.getNodeName().equals("layout_resultado")) {
						exameReacao.setCampos(parseLayoutResultado(exame, exameReacao));
					}

				}

			}

			if (exameReacao != null) {
				examesReacao.add(exameReacao);
			}
		}
		return examesReacao;
	}

	/**
	 * Produces three fields per campo: id_campo with the suffixes _N and _T, each described by
	 * de_campo plus the kind and the layout group code, and _UNIDADE described as the unit of
	 * measure. codigoLayout is set in the same pass, so it only reaches campos that come after
	 * codigo_grupo_layout; earlier ones get an empty code.
	 */
	private static ArrayList<CampoReacao> parseLayoutResultado(Element exame, ExameReacao exameReacao) {
		ArrayList<CampoReacao> camposReacao = new ArrayList<>();

		String codigoLayout = "";

		for (Element ele : XMLUtil.getElementosFilhos(exame)) {

			if (ele.getNodeName().equals("codigo_grupo_layout")) {
				codigoLayout = ele.getTextContent();
			} else if (ele.getNodeName().equals("campos")) {

				for (Element campos : XMLUtil.getElementosFilhos(ele)) {

					if (campos.getNodeName().equals("campo")) {

						StringBuilder comentarioNum = new StringBuilder();
						StringBuilder comentarioText = new StringBuilder();
						String codigo = "";
						String codigoNum = "";
						String codigoText = "";

						for (Element campo : XMLUtil.getElementosFilhos(campos)) {
							if (campo.getNodeName().equals("id_campo")) {
								codigo = campo.getTextContent();
								codigoNum = campo.getTextContent().concat("_N");
								codigoText = campo.getTextContent().concat("_T");
							} else if (campo.getNodeName().equals("de_campo")) {

								//Retirando os carecateres especiais do nome dos campos
								comentarioNum.append(StringUtil.removerAcentos(campo.getTextContent()));
								comentarioText.append(StringUtil.removerAcentos(campo.getTextContent()));
							}
						}

						// Example: de_campo Glicose with group 7 gives "Glicose Resultado numérico
						// Lay. Cod: 7", with two spaces before Lay.
						comentarioNum.append(" Resultado numérico ").append(" Lay. Cod: ").append(codigoLayout);
						comentarioText.append(" Resultado texto ").append(" Lay. Cod: ").append(codigoLayout);
						
						camposReacao.add(new CampoReacao(codigoNum, comentarioNum.toString()));
						camposReacao.add(new CampoReacao(codigoText, comentarioText.toString()));
						camposReacao.add(new CampoReacao(codigo.concat("_UNIDADE"), "Unidade de Medida"));
					}
				}
			}
		}

		return camposReacao;
	}
	
	/**
	 * Reads exam code and user from attributes, then for each RESULTADO child, name compared in
	 * upper case, adds one field per non-empty value: ID_CAMPO with _N for the numeric result, _T
	 * for the text result and _UNIDADE for the unit. Each VALOR_REFERENCIA or
	 * VALOR_REFERENCIA_BLOCO child adds one field named after the element plus its ID attribute,
	 * so ID 2 gives VALOR_REFERENCIA2.
	 */
	private static ExameReacao parseExameCadastro(Element e) {
		ExameReacao exameReacao = new ExameReacao();
		
		//読み取ったxmlから各要素を解析
		exameReacao.setCodigoExame(e.getAttribute("CD_EXAME"));
		exameReacao.setUsuario(e.getAttribute("ID_USUARIO"));
		
		for (Element el : XMLUtil.getElementosFilhos(e)) {
			if (el.getNodeName().toUpperCase().equals("RESULTADO")) {
				if (!Funcoes.textoVazio(el.getAttribute("VL_RESULTADO_NUMERICO"))) {
					exameReacao.setCampo(new CampoReacao(el.getAttribute("ID_CAMPO").concat("_N"),
							el.getAttribute("DE_CAMPO").concat(" - resultado número"),
							el.getAttribute("VL_RESULTADO_NUMERICO")));
				}

				if (!Funcoes.textoVazio(el.getAttribute("VL_RESULTADO_CARACTER"))) {
					exameReacao.setCampo(new CampoReacao(el.getAttribute("ID_CAMPO").concat("_T"),
							el.getAttribute("DE_CAMPO").concat(" - resultado caracter"), el.getAttribute("VL_RESULTADO_CARACTER")));
				}

				if (!Funcoes.textoVazio(el.getAttribute("ID_UNIDADE"))) {
					exameReacao.setCampo(new CampoReacao(el.getAttribute("ID_CAMPO").concat("_UNIDADE"), "Unidade de Medida", el.getAttribute("ID_UNIDADE")));
				}
			} else if (el.getNodeName().toUpperCase().equals("VALOR_REFERENCIA")) {
				exameReacao.setCampo(new CampoReacao("VALOR_REFERENCIA".concat(el.getAttribute("ID")), "Valor de referência ".concat(el.getAttribute("ID")), el.getAttribute("VALOR_REFERENCIA")));
			} else if (el.getNodeName().toUpperCase().equals("VALOR_REFERENCIA_BLOCO")) {
				exameReacao.setCampo(new CampoReacao("VALOR_REFERENCIA_BLOCO".concat(el.getAttribute("ID")), "Valor de referência bloco".concat(el.getAttribute("ID")), el.getAttribute("VALOR_REFERENCIA_BLOCO")));				
			}
		}
		return exameReacao;
	}
	
	/**
	 * The name must start with R and its next three characters must equal the configuration's
	 * laboratorio value after Funcoes.preencheZero with width 3. Returns a one-element array with
	 * a message on failure, or an empty string and the posto value, padded the same way, on
	 * success. An empty name throws before the try; a name shorter than four characters throws
	 * inside it and yields the generic message. With no labexterno row codLabReacao stays empty
	 * and never equals three characters.
	 */
	public static String[] validaArquivo(String arquivoResultados, int codigoLabExterno) {

		String codPosto = "";

		if (!arquivoResultados.substring(0, 1).equals("R")) {
			return new String[] { "Arquivo de resultado sem o prefixo 'R' provavelmente não é um arquivo de resultados!" };
		}
		
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();

		buf.append("Select lae_configuracao from labexterno ");
		buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and lae_codigo = ").append(codigoLabExterno);
		
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			String codLabReacao = "";

			if (rs.next()) {
				codLabReacao = Funcoes
						.preencheZero(StringUtil.getValor(rs.getString("lae_configuracao"), "laboratorio"), 3);
				codPosto = Funcoes.preencheZero(StringUtil.getValor(rs.getString("lae_configuracao"), "posto"), 3);
			}

			if (!arquivoResultados.substring(1, 4).equals(codLabReacao)) {
				return new String[] { "Arquivo de resultado não pertence ao laboratório que está tentando importar!" };
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(),
					"ParserImportacaoReacao");
			return new String[] { "Não foi possível validar o arquivo de resultado!" };
		} finally {
			Conexao.fecharStatement(st);
		}
		
		return new String[] { "",  codPosto};
	}
}
