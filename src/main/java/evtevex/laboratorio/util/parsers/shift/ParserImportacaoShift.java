/*
 * Turns a spreadsheet of external-lab exams into exam objects and reads matching exam data back
 * from the database. The spreadsheet path checks the header row against a fixed 18-column layout.
 * It then splits each data row into an exam, a version and a field, and nests them: fields under
 * versions, versions under exams, with duplicates and blank codes dropped. The database paths
 * rebuild the same nesting from stored XML text, or list exams already linked to local exam and
 * material codes. getExame flattens one exam XML section into a Registro. All members are static
 * and the private constructor blocks outside instantiation.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ParserImportacaoShift {
	public static final String TAG_EXAME_CODIGO = "codigo";
	public static final String TAG_EXAME_DESCRICAO = "descricao";

	private ParserImportacaoShift() { }

	/**
	 * The result tells callers what happened. Any exception, from opening the file or from
	 * parsing, is logged and gives an empty list. A wrong header gives a list holding a single
	 * null element. A valid sheet with no data rows also gives an empty list.
	 */
	protected static List<ExameShift> carregarExamesShift(File arquivoImportacao, int codigoLabExterno) {
		List<ExameShift> examesShift = new ArrayList<>();
		try (FileInputStream entrada = new FileInputStream(arquivoImportacao)) {
			examesShift = converterXlsxParaExamesShift(entrada, codigoLabExterno);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoShift");
		}
		return examesShift;
	}

	private static List<ExameShift> converterXlsxParaExamesShift(InputStream input, int codigoLabExterno) throws IOException {
		XSSFWorkbook arquivoExcel = new XSSFWorkbook(input);
		// Only the first sheet is read.
		XSSFSheet panilha = arquivoExcel.getSheetAt(0);
		List<ExameShift> listaExamesShift = new ArrayList<>();
		List<VersaoShift> listaVersaoShift = new ArrayList<>();
		List<CampoShift> listaCamposShift = new ArrayList<>();

		// getRow returns null for rows that were never written, so gaps are skipped. Only the
		// physical row 0 is treated as the header.
		for (int i = 0; i <= panilha.getLastRowNum(); i++) {
			Row linha = panilha.getRow(i);
			if (linha != null) {
				if (linha.getRowNum() == 0) {
					if (!cabecalhoValido(linha.getLastCellNum(), linha.cellIterator())) {
						// cabecalho invalido: lista com um unico elemento nulo
						listaExamesShift.add(null);
						return listaExamesShift;
					}
				} else {
					// Each converter consumes the iterator it is given, so every call asks the row
					// for a fresh cellIterator. A row always yields one exam, one version and one
					// field, so an exam spread over several rows appears several times until it is
					// deduplicated.
					ExameShift exameShift = converteLinhaParaExameShift(linha.cellIterator());
					exameShift.setCodLabExterno(codigoLabExterno);
					listaExamesShift.add(exameShift);

					listaVersaoShift.add(converteLinhaParaVersaoShift(linha.cellIterator()));

					listaCamposShift.add(converteLinhaParaCamposShift(linha.cellIterator()));
				}
			}
		}
		return associaVersaoExame(listaExamesShift, listaVersaoShift, listaCamposShift);
	}

	/**
	 * Example: rows (A, version 1, field X), (A, 1, Y) and (A, 2, Z). Deduplication keeps one exam
	 * A and versions A1 and A2. Version 1 then collects X and Y, version 2 collects Z, and exam A
	 * receives both versions in sheet order.
	 */
	private static List<ExameShift> associaVersaoExame(List<ExameShift> listaExamesShift, List<VersaoShift> listaVersaoShift, List<CampoShift> listaCamposShift) {
		// Both deduplications keep the first occurrence, so exam data such as description and
		// material comes from the first row with that code.
		listaExamesShift = removeExamesRepetidos(listaExamesShift);
		listaVersaoShift = associaCampoVersao(listaVersaoShift, listaCamposShift);
		for (ExameShift exame : listaExamesShift) {
			List<VersaoShift> listaVersao = listaVersaoShift.stream().filter(v -> v.getCodExame() != null && v.getCodExame().equals(exame.getCodigo())).collect(Collectors.toList());
			if (!listaVersao.isEmpty()) {
				for (VersaoShift campo : listaVersao) {
					exame.getVersao().add(campo);
				}
			}
		}
		return listaExamesShift;
	}

	private static List<VersaoShift> associaCampoVersao(List<VersaoShift> listaVersaoShift, List<CampoShift> listaCamposShift) {
		listaVersaoShift = removeVersaoRepetidas(listaVersaoShift);
		for (VersaoShift versao : listaVersaoShift) {
			List<CampoShift> listaCampos = listaCamposShift.stream().filter(e -> e.getCodExame() != null && e.getCodExame().equals(versao.getCodExame()) && Objects.equals(e.getVersao(), versao.getVersao())).collect(Collectors.toList());
			if (!listaCampos.isEmpty()) {
				for (CampoShift campo : listaCampos) {
					versao.getCampos().add(campo);
				}
			}
		}
		// A version that gathered no fields is dropped. An exam whose rows all failed field
		// parsing, or were archived parameters, stays in the list but with no versions.
		return listaVersaoShift.stream().filter(versao -> !versao.getCampos().isEmpty()).collect(Collectors.toList());
	}

	private static List<ExameShift> removeExamesRepetidos(List<ExameShift> exameShift) {
		Set<String> setExameShift = new HashSet<>();
		List<ExameShift> listaSemRepeticao = new ArrayList<>();
		for (ExameShift e : exameShift) {
			// Exams with a blank code are discarded here, as are the empty objects the converters
			// return after an exception.
			if (!Funcoes.textoVazio(e.getCodigo())) {
				if (setExameShift.add(e.getCodigo())) {
					listaSemRepeticao.add(e);
				}
			}
		}
		return listaSemRepeticao;
	}

	private static List<VersaoShift> removeVersaoRepetidas(List<VersaoShift> versaoShift) {
		Set<String> setVersaoShift = new HashSet<>();
		List<VersaoShift> listaSemRepeticao = new ArrayList<>();
		for (VersaoShift v : versaoShift) {
			if (!Funcoes.textoVazio(v.getCodExame()) && v.getVersao() != null) {
				// The key is the exam code text followed by the version number, so the same code
				// with a different version counts as distinct.
				if (setVersaoShift.add(v.getCodExame() + v.getVersao())) {
					listaSemRepeticao.add(v);
				}
			}
		}
		return listaSemRepeticao;
	}

	private static ExameShift converteLinhaParaExameShift(Iterator<Cell> colunas) {
		ExameShift exameShift = new ExameShift();
		try {
			while (colunas.hasNext()) {
				Cell coluna = colunas.next();
				// Cells are matched by comparing their column index with the position each
				// CamposShiftImportacao constant returns. Any exception returns an empty
				// ExameShift and discards what was already read from the row.
				if (coluna.getColumnIndex() == CamposShiftImportacao.CODIGO_EXAME.getLinha()) {
					exameShift.setCodigo(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.PROCEDIMENTO.getLinha()) {
					exameShift.setDescricao(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.MATERIAL.getLinha()) {
					exameShift.setMaterial(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.RECIPIENTE.getLinha()) {
					exameShift.setRecipiente(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.DATA.getLinha()) {
					// Excel stores dates as numbers, so only numeric cells are read and formatted
					// as dd/MM/yyyy. A date typed as text leaves the date unset.
					if (coluna.getCellType() == Cell.CELL_TYPE_NUMERIC) {
						exameShift.setData(Funcoes.formataData("dd/MM/yyyy", coluna.getDateCellValue()));
					}
				}
			}
		} catch (Exception e) {
			return (new ExameShift());
		}
		return exameShift;
	}

	private static VersaoShift converteLinhaParaVersaoShift(Iterator<Cell> colunas) {
		VersaoShift versaoShift = new VersaoShift();
		try {
			while (colunas.hasNext()) {
				Cell coluna = colunas.next();
				if (coluna.getColumnIndex() == CamposShiftImportacao.CODIGO_EXAME.getLinha()) {
					versaoShift.setCodExame(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.VERSAO.getLinha()) {
					if (coluna.getCellType() == Cell.CELL_TYPE_NUMERIC) {
						Double versao = coluna.getNumericCellValue();
						// intValue truncates, so a version cell holding 2.7 becomes version 2.
						versaoShift.setVersao(versao.intValue());
					}
				}
			}
		} catch (Exception e) {
			return (new VersaoShift());
		}
		return versaoShift;
	}

	private static CampoShift converteLinhaParaCamposShift(Iterator<Cell> colunas) {
		CampoShift campoShift = new CampoShift();
		try {
			while (colunas.hasNext()) {
				Cell coluna = colunas.next();
				if (coluna.getColumnIndex() == CamposShiftImportacao.CODIGO_EXAME.getLinha()) {
					campoShift.setCodExame(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.VERSAO.getLinha() && coluna.getCellType() == Cell.CELL_TYPE_NUMERIC) {
					Double versao = coluna.getNumericCellValue();
					campoShift.setVersao(versao.intValue());
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.PARAM_APELIDO_EXPOR.getLinha()) {
					// An export-alias parameter equal to RES.ARQUIVADO.TXT, in any letter case,
					// makes the method return a fresh CampoShift instead of this row's values.
					// That field then carries no code or version to match a version by. Because
					// the check runs when this column is reached, values read from earlier columns
					// are discarded too.
					if (getValorCelula(coluna).equalsIgnoreCase("RES.ARQUIVADO.TXT")) {
						return new CampoShift();
					}
					campoShift.setApelido(getValorCelula(coluna));
				} else if (coluna.getColumnIndex() == CamposShiftImportacao.PARAM_DESCRICAO.getLinha()) {
					campoShift.setDescricaoApelido(getValorCelula(coluna));
				}
			}
		} catch (Exception e) {
			return (new CampoShift());
		}
		return campoShift;
	}

	/**
	 * Numeric cells become their truncated integer text, so 12.0 gives "12" and 3.9 gives "3".
	 * Text cells are returned as they are. Blank, formula, boolean and error cells all give an
	 * empty string.
	 */
	private static String getValorCelula(Cell coluna) {
		if (coluna.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			Double versao = coluna.getNumericCellValue();
			return String.valueOf(versao.intValue());
		}
		if (coluna.getCellType() == Cell.CELL_TYPE_STRING) {
			return coluna.getStringCellValue();
		} else {
			return "";
		}
	}

	private static boolean cabecalhoValido(int quantidadeColunas, Iterator<Cell> colunas) {
		Map<Integer, String> cabecalhoPadrao = carregarCabecalhoPadrao();

		// getLastCellNum is one past the last used column index, so a header filled to column 17
		// gives 18 and matches the expected size.
		if (quantidadeColunas != cabecalhoPadrao.size()) {
			return false;
		}

		// The iterator skips cells that do not exist, so a missing header cell shifts every later
		// comparison. Running out of cells throws NoSuchElementException, and a non-text cell
		// makes getStringCellValue throw. Both exceptions reach carregarExamesShift, which logs
		// them and returns an empty list. The match is exact, including case and accents; only the
		// expected text is trimmed.
		for (int i = 0; i < quantidadeColunas; i++) {
			Cell celula = colunas.next();
			if (!celula.getStringCellValue().equals(cabecalhoPadrao.get(i).trim())) {
				return false;
			}
		}
		return true;
	}

	private static Map<Integer, String>  carregarCabecalhoPadrao() {
		// The keys are column positions 0 to 17, so the key count must stay in step with the
		// column count checked above.
		Map<Integer, String> cabecalhoPadrao = new HashMap<Integer, String>();
		cabecalhoPadrao.put(0, "Recipientes");
		cabecalhoPadrao.put(1, "Mnenomico");
		cabecalhoPadrao.put(2, "Procedimento");
		cabecalhoPadrao.put(3, "Material");
		cabecalhoPadrao.put(4, "Status");
		cabecalhoPadrao.put(5, "Versao");
		cabecalhoPadrao.put(6, "Data");
		cabecalhoPadrao.put(7, "Hora");
		cabecalhoPadrao.put(8, "Padrao");
		cabecalhoPadrao.put(9, "Prazo");
		cabecalhoPadrao.put(10, "Máscara Descrição");
		cabecalhoPadrao.put(11, "Parâmetro - Apelido");
		cabecalhoPadrao.put(12, "Parâmetro - Descrição");
		cabecalhoPadrao.put(13, "Parâmetro - Apelido exportacao");
		cabecalhoPadrao.put(14, "Processo - Apelido");
		cabecalhoPadrao.put(15, "Processo - Descrição");
		cabecalhoPadrao.put(16, "Processo - Método");
		cabecalhoPadrao.put(17, "Processo - Unidade de medida");
		return cabecalhoPadrao;
	}

	// CONSULTA AO BANCO SOMENTE DOS EXAMES SHIFT (CONTEUDO DO ARQUIVO DE EXAMES IMPORTADO)
	protected static List<ExameShift> pesquisarExamesNoBancoDeDados(int codigoLabExterno) throws SQLException {
		// The branch comes from Variaveis.filialPadrao and the lab code is appended as a number.
		// When Conexao.getStatement returns null, an empty list is returned without querying. A
		// SQLException propagates to the caller.
		StringBuilder sql = new StringBuilder();
		sql.append(" select shi_codexame, shi_xml, shi_descricaomaterial, shi_descricaoexame ");
		sql.append(" from examesshift ");
		sql.append(" where fil_codigo =  ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo =  ").append(codigoLabExterno);

		Statement st = Conexao.getStatement();
		List<ExameShift> examesShift = new ArrayList<>();

		if (null != st) {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());

			while (rs.next()) {
				ExameShift exame = new ExameShift();
				exame.setCodigo(rs.getString("shi_codexame"));
				exame.setCodLabExterno(codigoLabExterno);
				exame.setDescricao(rs.getString("shi_descricaoexame"));
				exame.setMaterial(rs.getString("shi_descricaomaterial"));
				String xml = rs.getString("shi_xml");
				exame.setXml(xml);
				// The date and recipient are not separate columns: they are read out of the stored
				// XML by tag.
				exame.setData(StringUtil.getValor(xml, XmlShift.DATA.getTag()));
				exame.setRecipiente(StringUtil.getValor(xml, XmlShift.RECIPIENTE.getTag()));
				exame.setVersao(montaVersao(xml, rs.getString("shi_codexame")));
				examesShift.add(exame);
			}
			Conexao.fecharStatement(st);
		}
		return examesShift;
	}

	private static List<VersaoShift> montaVersao(String xml, String codigoExame) {
		// Each version block in the XML becomes one VersaoShift. A version code that is not a
		// plain integer makes Integer.parseInt throw NumberFormatException, and this propagates
		// out of pesquisarExamesNoBancoDeDados.
		String[] versoes = StringUtil.getValores(xml, XmlShift.VERSAO.getTag());
		List<VersaoShift> listaVersao = new ArrayList <>();
		for (String v : versoes) {
			VersaoShift versao = new VersaoShift();
			Integer codigoVersao = Integer.parseInt(StringUtil.getValor(v, XmlShift.CODIGO_VERSAO.getTag()));
			versao.setVersao(codigoVersao);
			versao.setCodExame(codigoExame);
			versao.setCampos(montaCampos(v, codigoExame, codigoVersao));
			listaVersao.add(versao);
		}
		return listaVersao;
	}

	private static List<CampoShift> montaCampos(String v, String codigoExame, Integer codigoVersao) {
		// Each field block inside the version is tagged with the exam code and version number
		// passed in, which matches the nesting the spreadsheet path builds.
		String[] campos = StringUtil.getValores(v, XmlShift.CAMPOS.getTag());
		List<CampoShift> listaCampos = new ArrayList <>();
		for (String c :  campos) {
			CampoShift campo = new CampoShift();
			campo.setApelido(StringUtil.getValor(c, XmlShift.APELIDO.getTag()));
			campo.setCodExame(codigoExame);
			campo.setVersao(codigoVersao);
			campo.setDescricaoApelido(StringUtil.getValor(c, XmlShift.DESCRICAO_APELIDO.getTag()));
			listaCampos.add(campo);
		}
		return listaCampos;
	}

	// CONSULTA AO BANCO SOMENTE DOS EXAMES EVTEVEX RELACIONADOS COM EXAMES SHIFT
	protected static List<ExameShift> getExamesRelacionados(int codigoLabExterno) {
		// Returns exam links for the current branch and lab that have non-empty lab XML. Each
		// ExameShift is built from that XML, then given the local exam, the material and the lab
		// code. Duplicates are dropped through contains, so they follow ExameShift.equals.
		Statement st = Conexao.getStatement();
		List<ExameShift> listaExamesShift = new ArrayList<>();
		StringBuilder bui = new StringBuilder();

		if (st != null) {
			try {
				bui.append(" select a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo ");
				bui.append(" FROM examematcoletalabexterno a ");
				// Because the WHERE clause tests b.fil_codigo, rows with no matching labexterno
				// are excluded, even though this is a left join.
				bui.append(" left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo ");
				bui.append(" where ");
				bui.append(" b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and ");
				bui.append(" a.lae_codigo = ").append(codigoLabExterno);
				bui.append(" and a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");
				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				while (rs.next()) {
					ExameShift exameShift = new ExameShift(rs.getString("ele_xmllabexterno"));
					exameShift.setExameEvtevex(rs.getString("exa_codigo"));
					exameShift.setMaterialEvtevex(rs.getString("mco_codigo"));
					exameShift.setCodLabExterno(rs.getInt("lae_codigo"));
					if (!listaExamesShift.contains(exameShift)) {
						listaExamesShift.add(exameShift);
					}
				}
				rs.close();
				return listaExamesShift;
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + bui.toString(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return new ArrayList <>();
	}

	/**
	 * The Evtevex exam and material are set only when both are non-blank. All other values are read
	 * from the exam section of the XML.
	 */
	public static Registro getExame(String xml, String exameEvtevex, String materialEvtevex) {
		Registro exame = new Registro();
		if (!Funcoes.textoVazio(exameEvtevex) && !Funcoes.textoVazio(materialEvtevex)) {
			exame.setValor(CamposShiftImportacao.TAG_EXAME_EVTEVEX.getTag(), exameEvtevex);
			exame.setValor(CamposShiftImportacao.TAG_MATERIAL_EVTEVEX.getTag(), materialEvtevex);
		}
		// Every value below is read from this extracted exam section rather than from the whole
		// XML, so tags outside the section are ignored.
		String xmlExame = StringUtil.getValor(xml, CamposShiftImportacao.TAG_EXAME.getTag());
		exame.setValor(CamposShiftImportacao.TAG_EXAME_CODIGO.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_EXAME_CODIGO.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_EXAME_DESCRICAO.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_EXAME_DESCRICAO.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_EXAME_DESC_MATERIAL.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_EXAME_DESC_MATERIAL.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_EXAME_RECIPIENTE.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_EXAME_RECIPIENTE.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_EXAME_VERSAO.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_EXAME_VERSAO.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_EXAME_DATA.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_EXAME_DATA.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_DATA.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_DATA.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_DESC_DATA.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_DESC_DATA.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_HORA.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_HORA.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_DESC_HORA.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_DESC_HORA.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_RESPONSAVEL.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_RESPONSAVEL.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_DESC_RESPONSAVEL.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_DESC_RESPONSAVEL.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_APELIDO.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_APELIDO.getTag()));
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_DESC_APELIDO.getTag(), StringUtil.getValor(xmlExame, CamposShiftImportacao.TAG_RESULTADO_DESC_APELIDO.getTag()));

		// Each result field block becomes its own Registro with a code and a description. The list
		// is stored even when it is empty.
		List<String> campos = StringUtil.getListValores(xmlExame, CamposShiftImportacao.TAG_RESULTADO_CAMPO.getTag());
		List<Registro> camp = new ArrayList<>();
		for (String campo : campos) {
			Registro r = new Registro();
			r.setValor(CamposShiftImportacao.TAG_RESULTADO_CAMPO_CODIGO.getTag(), StringUtil.getValor(campo, CamposShiftImportacao.TAG_RESULTADO_CAMPO_CODIGO.getTag()));
			r.setValor(CamposShiftImportacao.TAG_RESULTADO_CAMPO_DESCRICAO.getTag(), StringUtil.getValor(campo, CamposShiftImportacao.TAG_RESULTADO_CAMPO_DESCRICAO.getTag()));
			camp.add(r);
		}
		exame.setValor(CamposShiftImportacao.TAG_RESULTADO_CAMPOS.getTag(), camp);
		return exame;
	}
}
