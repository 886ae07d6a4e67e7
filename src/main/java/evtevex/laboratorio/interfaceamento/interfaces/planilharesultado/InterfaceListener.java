/*
 * Imports saliva element results from an .xlsx spreadsheet. buscarResultados lets the user choose
 * a file, and parse reads the "resultado" sheet through lerXlsx and getCelulaValorXlsx. For each
 * row it splits the sample code into fil_codigo, req_codigo and rec_codigo, looks up the SALIVA
 * exam and writes the row's values, keyed by header label, through atualizarDadosExame. Rows whose
 * code has the wrong length or matches no exam are reported through fireExcecaoEncontrada and
 * skipped. enviarRequisicao talks to no device: it only sets each listed exam to situation 1 and
 * refreshes the table.
 */
package evtevex.laboratorio.interfaceamento.interfaces.planilharesultado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class InterfaceListener extends InterfaceArquivoListener {

	/**
	 * Sheet name that lerXlsx looks up; if the workbook has no such sheet, the null sheet makes
	 * lerXlsx throw and parse reports it with the file name.
	 */
	public static final String ABA_EXCEL_RESULTADO = "resultado";
	/**
	 * Exam name used to find the int_codigo, to fetch the exam and in the not-found message.
	 */
	public static final String NOME_EXAME = "SALIVA";

	/**
	 * Labels expected in the header row; resultadoMap checks each against one fixed column and
	 * uses it as the key for the value beside it.
	 */
	private static final String NA = "Na";
	private static final String MG = "Mg";
	private static final String AL = "Al";
	private static final String P = "P";
	private static final String S = "S";
	private static final String K = "K";
	private static final String CA = "Ca";
	private static final String TI = "Ti";
	private static final String FE = "Fe";
	private static final String NI = "Ni";
	private static final String CU = "Cu";
	private static final String ZN = "Zn";
	private static final String SR = "Sr";
	private static final String SN = "Sn";
	private static final String BA = "Ba";
	private static final String PB = "Pb";
	private static final String BI = "Bi";
	private static final String U = "U";
	private static final String LI = "Li";
	private static final String BE = "Be";
	private static final String B = "B";
	private static final String CR = "Cr";
	private static final String MN = "Mn";
	private static final String CO = "Co";
	private static final String GE = "Ge";
	private static final String AS = "As";
	private static final String SE = "Se";
	private static final String ZR = "Zr";
	private static final String AG = "Ag";
	private static final String CD = "Cd";
	private static final String SB = "Sb";
	private static final String TL = "Tl";
	private static final String HG = "Hg";
	private static final String TE = "Te";
	private static final String W = "W";
	private static final String V = "V";
	private static final String MO = "Mo";
	private static final String RB = "Rb";
	private static final String FLUORETO = "Fluoreto";
	private static final String SI = "Si";
	private static final String DUREZA = "Dureza";
	private static final String SULFATO = "Sulfato";
	private static final String CLORETO = "Cloreto";
	private static final String PRAL = "PRAL";




	/**
	 * Starting folder for the file chooser, read from the first configured equipment when the
	 * listener is built.
	 */
	private String diretorioImportacao="";
	ConfiguracaoSerial c = Variaveis.equipamentos.get(0);


	public InterfaceListener() {
		super();
		// Requires Variaveis.equipamentos to hold at least one entry; only the first one is used.
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		diretorioImportacao = c.getDiretorioImportacao();
	}

	@Override
	public void buscarResultados(Date inicio, Date termino) {
		try {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação",diretorioImportacao );
			// Without the accept-all filter the dialog offers only the xlsx filter set next.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Planilha de resultado", "xlsx"));
			// Cancelling the dialog imports nothing.
			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
				parse(chooser.getSelectedFile().getPath());

			}
		} catch (Exception ex) {
			// Failures in building or showing the chooser land here; parse catches its own
			// exceptions.
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public String parse(String path) {
		File file = new File(path);
		// Both statements serve every row of the file and are closed together in finally, whatever
		// happens.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			// Passing true makes formula cells yield their computed number instead of the formula
			// text.
			List<List<Object>> planilhaResultado = lerXlsx(file, ABA_EXCEL_RESULTADO,
					true);

			// List index 0 is the header row and index 1 is skipped, so data starts at index 2;
			// because lerXlsx drops missing sheet rows, these indexes count only rows present in
			// the file.
			for (int i = 2; i < planilhaResultado.size(); i++) {
				List<Object> cabecalho = planilhaResultado.get(0);
				List<Object> retorno = planilhaResultado.get(i);

				// Hyphens are removed, so "01-123456-01" becomes "0112345601".
				String amostra = retorno.get(0).toString().replaceAll("-", "").trim();
				if (amostra.isEmpty()) continue;
				// The cleaned code must be exactly as long as the three ParametrosGerais digit
				// counts added together; with counts of 2, 6 and 2, only 10-character codes pass.
				if (amostra.trim().length()!=ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo()){
					fireExcecaoEncontrada(String.format("Amostra não localizada %s.", amostra));
					continue;
				}

				// Fixed-width split: with counts of 2, 6 and 2, "0112345601" gives fil_codigo
				// "01", req_codigo "123456" and rec_codigo "01".
				String fil_codigo = amostra.substring(0,ParametrosGerais.getDigitosTuboFilial());
				String req_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial(),(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()));
				String rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao());

				// A null int_codigo is reported with the three codes and the row is skipped.
				String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
				if (int_codigo == null){
					fireExcecaoEncontrada(String.format("Amostra não localizada %s %s %s.",fil_codigo, req_codigo, rec_codigo));
					continue;
				}
				// The header and each data row must reach index 88; a shorter list throws
				// IndexOutOfBoundsException here, which leaves the loop through the general catch,
				// so later rows are not imported.
				Map<String, Object> resultadosMap = resultadoMap(retorno, cabecalho);

				ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
				if (exame != null) {
					atualizarDadosExame(st, st2, fil_codigo,req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, resultadosMap);
					Conexao.arquivaSQL();
				}else {
					fireExcecaoEncontrada(String.format("Amostra não localizada para o exame SALIVA %s %s %s.",fil_codigo, req_codigo, rec_codigo));
				}
			}
		} catch (IOException e) {
			// I/O and SQL failures end the import and only print a stack trace; no listener is
			// told.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			// Other failures, such as a missing sheet or a short row, are reported with the file
			// name; rows after the failing one are not read.
			fireExcecaoEncontrada("Resultado não encontrado no arquivo "+file.getName()+ e.getMessage());
		}finally{
			Conexao.fecharStatement(st,st2);
		}

		// Always null; results reach the system only through atualizarDadosExame.
		return null;
	}
	/**
	 * Header labels sit at odd indexes 1 to 87, with each value one column to the right in the
	 * data row. A pair is kept only when its header equals the expected label, so a moved or
	 * renamed column is left out of the map. Example: header[1] "Na" with row[2] "0.25000000"
	 * gives Na -> "0,25000000".
	 */
	private Map<String, Object> resultadoMap(List<Object> retorno, List<Object> cabecalho) {
		Map<String, Object> resultadosMap = new HashMap<String, Object>();

		if (cabecalho.get(1).toString().equals(NA)) {
			resultadosMap.put(NA, converteResultado(retorno.get(2)));
			;
		}
		if (cabecalho.get(3).toString().equals(MG)) {
			resultadosMap.put(MG, converteResultado(retorno.get(4)));
			;
		}
		if (cabecalho.get(5).toString().equals(AL)) {
			resultadosMap.put(AL, converteResultado(retorno.get(6)));
			;
		}
		if (cabecalho.get(7).equals(P)) {
			resultadosMap.put(P, converteResultado(retorno.get(8)));
			;
		}
		if (cabecalho.get(9).equals(S)) {
			resultadosMap.put(S,converteResultado(retorno.get(10)));
			;
		}
		if (cabecalho.get(11).equals(K)) {
			resultadosMap.put(K,converteResultado(retorno.get(12)));
			;
		}
		if (cabecalho.get(13).equals(CA)) {
			resultadosMap.put(CA,converteResultado(retorno.get(14)));
			;
		}
		if (cabecalho.get(15).equals(TI)) {
			resultadosMap.put(TI,converteResultado(retorno.get(16)));
			;
		}
		if (cabecalho.get(17).equals(FE)) {
			resultadosMap.put(FE,converteResultado(retorno.get(18)));
			;
		}
		if (cabecalho.get(19).equals(NI)) {
			resultadosMap.put(NI,converteResultado(retorno.get(20)));
			;
		}
		if (cabecalho.get(21).equals(CU)) {
			resultadosMap.put(CU,converteResultado(retorno.get(22)));
			;
		}
		if (cabecalho.get(23).equals(ZN)) {
			resultadosMap.put(ZN, converteResultado(retorno.get(24)));
			;
		}
		if (cabecalho.get(25).equals(SR)) {
			resultadosMap.put(SR,converteResultado(retorno.get(26)));
			;
		}
		if (cabecalho.get(27).equals(SN)) {
			resultadosMap.put(SN,converteResultado(retorno.get(28)));
			;
		}
		if (cabecalho.get(29).equals(BA)) {
			resultadosMap.put(BA, converteResultado(retorno.get(30)));
			;
		}
		if (cabecalho.get(31).equals(PB)) {
			resultadosMap.put(PB, converteResultado(retorno.get(32)));
			;
		}
		if (cabecalho.get(33).equals(BI)) {
			resultadosMap.put(BI,converteResultado(retorno.get(34)));
			;
		}
		if (cabecalho.get(35).equals(U)) {
			resultadosMap.put(U,converteResultado(retorno.get(36)));
			;
		}
		if (cabecalho.get(37).equals(LI)) {
			resultadosMap.put(LI,converteResultado(retorno.get(38)));
			;
		}
		if (cabecalho.get(39).equals(BE)) {
			resultadosMap.put(BE, converteResultado(retorno.get(40)));
			;
		}
		if (cabecalho.get(41).equals(B)) {
			resultadosMap.put(B, converteResultado(retorno.get(42)));
			;
		}
		if (cabecalho.get(43).equals(CR)) {
			resultadosMap.put(CR,converteResultado(retorno.get(44)));
			;
		}
		if (cabecalho.get(45).equals(MN)) {
			resultadosMap.put(MN, converteResultado(retorno.get(46)));
			;
		}
		if (cabecalho.get(47).equals(CO)) {
			resultadosMap.put(CO, converteResultado(retorno.get(48)));
			;
		}
		if (cabecalho.get(49).equals(GE)) {
			resultadosMap.put(GE, converteResultado(retorno.get(50)));
			;
		}
		if (cabecalho.get(51).equals(AS)) {
			resultadosMap.put(AS,converteResultado(retorno.get(52)));
			;
		}
		if (cabecalho.get(53).equals(SE)) {
			resultadosMap.put(SE, converteResultado(retorno.get(54)));
			;
		}
		if (cabecalho.get(55).equals(ZR)) {
			resultadosMap.put(ZR, converteResultado(retorno.get(56)));
			;
		}
		if (cabecalho.get(57).equals(AG)) {
			resultadosMap.put(AG, converteResultado(retorno.get(58)));
			;
		}
		if (cabecalho.get(59).equals(CD)) {
			resultadosMap.put(CD, converteResultado(retorno.get(60)));
			;
		}
		if (cabecalho.get(61).equals(SB)) {
			resultadosMap.put(SB, converteResultado(retorno.get(62)));
			;
		}
		if (cabecalho.get(63).equals(TL)) {
			resultadosMap.put(TL, converteResultado(retorno.get(64)));
			;
		}
		if (cabecalho.get(65).equals(HG)) {
			resultadosMap.put(HG, converteResultado(retorno.get(66)));
			;
		}
		if (cabecalho.get(67).equals(TE)) {
			resultadosMap.put(TE, converteResultado(retorno.get(68)));
			;
		}
		if (cabecalho.get(69).equals(W)) {
			resultadosMap.put(W, converteResultado(retorno.get(70)));
			;
		}
		if (cabecalho.get(71).equals(V)) {
			resultadosMap.put(V, converteResultado(retorno.get(72)));
			;
		}
		if (cabecalho.get(73).equals(MO)) {
			resultadosMap.put(MO, converteResultado(retorno.get(74)));
			;
		}
		if (cabecalho.get(75).equals(RB)) {
			resultadosMap.put(RB, converteResultado(retorno.get(76)));
			;
		}
		if (cabecalho.get(77).equals(SI)) {
			resultadosMap.put(SI, converteResultado(retorno.get(78)));
			;
		}
		// The last five pairs hold non-element measures in the same layout, ending with PRAL at
		// indexes 87 and 88.
		if (cabecalho.get(79).equals(FLUORETO)) {
			resultadosMap.put(FLUORETO,converteResultado(retorno.get(80)));
			;
		}


		if (cabecalho.get(81).equals(DUREZA)) {
			resultadosMap.put(DUREZA,converteResultado(retorno.get(82)));
			;
		}

		if (cabecalho.get(83).equals(SULFATO)) {
			resultadosMap.put(SULFATO,converteResultado(retorno.get(84)));
			;
		}

		if (cabecalho.get(85).equals(CLORETO)) {
			resultadosMap.put(CLORETO,converteResultado(retorno.get(86)));
			;
		}


		if (cabecalho.get(87).equals(PRAL)) {
			resultadosMap.put(PRAL,converteResultado(retorno.get(88)));
			;
		}

		return resultadosMap;
	}

	private Object converteResultado(Object resultado) {
		// Dots become commas, so "1.50000000" turns into "1,50000000" and a Double 1.5 from a
		// formula cell turns into "1,5"; null input, or text Funcoes.textoVazio treats as empty,
		// gives "".
		return resultado != null && !Funcoes.textoVazio(resultado.toString())?resultado.toString().replaceAll("\\.", ","):"";
	}


	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String exames, String acao) {
		// Each exam in the space-separated list is set to situation 1 through one shared
		// statement; then success is announced and table 0 is refreshed.
		try {
			Statement st = Conexao.getStatement();
			ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
			String [] exms = exames.split(" ");

			for (String s : exms) {
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo,null, 1);
			}
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " +pac_nome, 0, 10000);
			equipamento.atualizarTabela(0);
			return "Enviando requisição de " + pac_nome;
		} catch (SQLException ex) {
			// An SQL failure shows the error dialog and returns an empty string instead of the
			// sending message.
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
			return "";
		}

	}
	/**
	 * Reads rows 0 through getLastRowNum, inclusive, of the named sheet, skipping rows that do not
	 * exist in the file, and converts each one with getCelulaValorXlsx.
	 */
	public List<List<Object>> lerXlsx(File file, final String planilha, boolean retornaValor) throws Exception {
		List<List<Object>> linhas = new ArrayList<>();

		XSSFWorkbook rb = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet plan1 = rb.getSheet(planilha);
		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			if (plan1.getRow(i) != null) {
				linhas.add(getCelulaValorXlsx(plan1.getRow(i), retornaValor));
			}
		}
		return linhas;
	}
	/**
	 * Cells that do not exist are read as blank, so every value keeps its column position.
	 */
	public List<Object> getCelulaValorXlsx(XSSFRow xssfRow, boolean retornaValor) {
		List<Object> colunas = new ArrayList<>();
		// getLastCellNum is one past the last defined cell, so cells after the row's last filled
		// one are not listed and a row can be shorter than the header; an empty row gives -1 and
		// no columns.
		for (int j = 0; j < xssfRow.getLastCellNum(); j++) {
			Cell cell = xssfRow.getCell(j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
			try {
				switch (cell.getCellType()) {
					case Cell.CELL_TYPE_NUMERIC:
						Double valor = cell.getNumericCellValue();
						// Numbers are fixed to 8 decimals, so 1.5
						// becomes "1.50000000".
						String valorFormatado = new BigDecimal(valor).setScale(8, BigDecimal.ROUND_HALF_UP).toPlainString();
						colunas.add(valorFormatado);
						break;
					case Cell.CELL_TYPE_STRING:
						colunas.add(cell.getStringCellValue());
						break;
					case Cell.CELL_TYPE_FORMULA:
						// With retornaValor set, a formula whose result is text makes
						// getNumericCellValue throw, and the catch below stores an empty string.
						colunas.add(retornaValor ? cell.getNumericCellValue() : cell.getCellFormula());
						break;
					case Cell.CELL_TYPE_BLANK:
						colunas.add("");
						break;
					case Cell.CELL_TYPE_BOOLEAN:
						colunas.add(new Boolean(cell.getBooleanCellValue()));
						break;
					case Cell.CELL_TYPE_ERROR:
						// Error cells are stored as the raw error code byte that POI returns.
						colunas.add(cell.getErrorCellValue());
						break;
					default:
						colunas.add(cell.getStringCellValue());
				}
			} catch (Exception e) {
				// Any cell that cannot be read as its reported type becomes an empty string, so
				// the column count is kept.
				colunas.add("");
			}
		}
		return colunas;
	}
}
