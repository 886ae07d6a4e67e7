/*
 * Reads worksheets from xls (HSSF) and xlsx (XSSF) workbooks with Apache POI and returns them as
 * lists of rows, where each row is a list of cell values converted according to the cell type.
 * Each reader opens the file and picks a sheet by name or by zero-based position. It then walks
 * row indexes from 0 through getLastRowNum and hands each row to one of the getCelulaValor
 * helpers. Optional column indexes in columDate make numeric cells in those columns come back as
 * Date. The public type constants let the xls writer set cell types.
 */
package evtevex.util.excel;

import evtevex.util.ArraysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel {

	/**
	 * These copy POI's cell-type codes. They are public and not final, so assigning one changes it
	 * for every caller, including the writer's setCelula.
	 */
	public static int	NUMERIC	= Cell.CELL_TYPE_NUMERIC;
	public static int	STRING	= Cell.CELL_TYPE_STRING;
	public static int	FORMULA	= Cell.CELL_TYPE_FORMULA;
	public static int	BLANK	= Cell.CELL_TYPE_BLANK;
	public static int	BOOLEAN	= Cell.CELL_TYPE_BOOLEAN;
	public static int	ERROR	= Cell.CELL_TYPE_ERROR;

	/**
	 * Uses the sheet named "Plan1". If the workbook has no sheet with that name, getSheet returns
	 * null and the read fails with a NullPointerException.
	 */
	public static List<List<Object>> ler(String url) throws IOException {
		return ler(url, "Plan1");
	}

	public static List<List<Object>> ler(String url, String planilha) throws IOException {
		return ler(new File(url), planilha);
	}

	public static List<List<Object>> ler(File file) throws IOException {
		return ler(file, "Plan1");
	}

	public static void escrever(String url) throws IOException {

	}

	/**
	 * Le todas as linhas da planilha informada de um arquivo xls.
	 * 
	 * @param file
	 * @param planilha
	 * @return
	 * @throws IOException
	 */
	public static List<List<Object>> ler(File file, String planilha) throws IOException {
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		HSSFWorkbook rb = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet plan1 = rb.getSheet(planilha);

		// The bound is inclusive because getLastRowNum is the zero-based index of the last row. A
		// row that was never created comes back null from getRow and becomes an empty list, so
		// result positions match sheet row indexes. For example, a sheet with only rows 0 and 2
		// gives three entries, and the middle one is empty.
		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			// No columDate is passed here, so the varargs array is empty and no numeric cell is
			// turned into a Date.
			linhas.add(getCelulaValorXls(plan1.getRow(i)));
		}
		return linhas;
	}

	/**
	 * Works the same as ler(File, String) but selects the sheet by zero-based position. getSheetAt
	 * throws when the index is outside the workbook's sheet count.
	 */
	public static List<List<Object>> lerAt(File file, int planilha) throws IOException {
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		HSSFWorkbook rb = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet plan1 = rb.getSheetAt(planilha);

		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			linhas.add(getCelulaValorXls(plan1.getRow(i)));
		}
		return linhas;
	}

	public static List<List<Object>> ler(File file, int planilha, Integer... columDate) throws IOException {
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		// The name is lowercased first, so "Dados.XLSX" becomes "dados.xlsx". That name fails the
		// "xls" test and passes only the "xlsx" test, so at most one branch runs. Any other
		// extension returns an empty list.
		if (file.getName().toLowerCase().endsWith("xls")) {
			linhas = lerArquivoXls(file, planilha, columDate);
		}
		if (file.getName().toLowerCase().endsWith("xlsx")) {
			linhas = lerArquivoXlsx(file, planilha, columDate);
		}
		return linhas;
	}

	/**
	 * Le todas as planilhas do arquivo em um HSSFWorkbook
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static HSSFWorkbook lerAllPlans(File file) throws IOException {
		// Returns the whole workbook so the caller can walk the sheets itself. Only xls content
		// can be parsed this way.
		return new HSSFWorkbook(new FileInputStream(file));
	}

	private static List<List<Object>> lerArquivoXlsx(File file, int planilha, Integer... columDate) throws IOException {
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet plan1 = wb.getSheetAt(planilha);

		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			linhas.add(getCelulaValorXlsx(plan1.getRow(i), columDate));
		}
		return linhas;
	}

	private static List<List<Object>> lerArquivoXls(File file, int planilha, Integer... columDate) throws IOException {
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		HSSFWorkbook rb = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet plan1 = rb.getSheetAt(planilha);

		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			linhas.add(getCelulaValorXls(plan1.getRow(i), columDate));
		}
		return linhas;
	}

	/**
	 * The loop visits only cells that exist in the row, so values are packed left to right. A list
	 * position need not equal the column index: cells in columns A and C give a two-element list.
	 * Formula cells yield the formula text, not its result.
	 */
	public static List<Object> getCelulaValorXls(HSSFRow row, Integer... columDate) {
		List<Object> colunas = new ArrayList<Object>();
		if (row == null) return colunas;
		for (Cell cell : row) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				// A column is treated as a date when ArraysUtil.indice returns a value above -1
				// for it. For example, with columDate {2}, a numeric cell in column 2 becomes a
				// Date, while one in column 1 stays a Double.
				colunas.add(ArraysUtil.indice(columDate, cell.getColumnIndex()) > -1 ? cell.getDateCellValue() : new Double(cell.getNumericCellValue()));
				break;
			case Cell.CELL_TYPE_STRING:
				colunas.add(cell.getStringCellValue());
				break;
			case Cell.CELL_TYPE_BLANK:
				colunas.add("");
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				colunas.add(new Boolean(cell.getBooleanCellValue()));
				break;
			case Cell.CELL_TYPE_ERROR:
				colunas.add(cell.getErrorCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				colunas.add(cell.getCellFormula());
				break;
			default:
				colunas.add(cell.getStringCellValue());
				break;
			}
		}
		return colunas;
	}

	/**
	 * Applies the same conversion rules to xlsx rows.
	 */
	public static List<Object> getCelulaValorXlsx(XSSFRow row, Integer... columDate) {
		List<Object> colunas = new ArrayList<Object>();
		if (row == null) return colunas;
		for (Cell cell : row) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				colunas.add(ArraysUtil.indice(columDate, cell.getColumnIndex()) > -1 ? cell.getDateCellValue() : new Double(cell.getNumericCellValue()));
				break;
			case Cell.CELL_TYPE_STRING:
				colunas.add(cell.getStringCellValue());
				break;
			case Cell.CELL_TYPE_BLANK:
				colunas.add("");
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				colunas.add(new Boolean(cell.getBooleanCellValue()));
				break;
			case Cell.CELL_TYPE_ERROR:
				colunas.add(cell.getErrorCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				colunas.add(cell.getCellFormula());
				break;
			default:
				colunas.add(cell.getStringCellValue());
				break;
			}
		}
		return colunas;
	}

	/**
	 * celula em A1.
	 * 
	 * @param file
	 * @param planilha
	 * @param celula
	 *            ex:A6
	 * @return
	 * @throws IOException
	 */
	public static Object lerCelulaXlsx(File file, String planilha, String celula) throws IOException {
		XSSFWorkbook rb = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet plan1 = rb.getSheet(planilha);
		// CellReference parses A1-style text into zero-based indexes, so "A6" gives row 5 and
		// column 0. A missing row or cell comes back null and the next call fails.
		CellReference cellReference = new CellReference(celula);
		Row row = plan1.getRow(cellReference.getRow());
		Cell cell = row.getCell(cellReference.getCol());

		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			// Numbers are rounded to the nearest integer and returned as Integer: 2.5 gives 3 and
			// 2.4 gives 2. Math.round yields a long, which is cast to int, so the fractional part
			// is lost.
			return (int) Math.round(cell.getNumericCellValue());
		case Cell.CELL_TYPE_STRING:
			return cell.getStringCellValue();
		case Cell.CELL_TYPE_BLANK:
			// For a blank cell this returns the Cell object itself, not an empty string as the row
			// readers do.
			return cell;
		case Cell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue();
		case Cell.CELL_TYPE_ERROR:
			return cell.getErrorCellValue();
		case Cell.CELL_TYPE_FORMULA:
			return cell.getCellFormula();
		default:
			return cell.getStringCellValue();
		}
	}

	/**
	 * Le todas as linhas da planilha informada de um arquivo xlsx; numeros viram double.
	 * 
	 * @param file
	 * @param planilha
	 * @param retornaValor
	 *            se true, formulas retornam o resultado numerico; senao, o texto da formula.
	 * @return
	 * @throws Exception
	 */
	public static List<List<Object>> lerXlsx(File file, String planilha, boolean retornaValor) throws Exception {
		// Uses the boolean overload of getCelulaValorXlsx, so no column is read as a date and
		// every numeric cell becomes a Double.
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		XSSFWorkbook rb = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet plan1 = rb.getSheet(planilha);
		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			linhas.add(getCelulaValorXlsx(plan1.getRow(i), retornaValor));
		}
		return linhas;
	}

	public static List<List<Object>> lerXlsxAt(File file, int planilha, boolean retornaValor) throws Exception {
		List<List<Object>> linhas = new ArrayList<List<Object>>();
		XSSFWorkbook rb = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet plan1 = rb.getSheetAt(planilha);
		for (int i = 0; i <= plan1.getLastRowNum(); i++) {
			linhas.add(getCelulaValorXlsx(plan1.getRow(i), retornaValor));
		}
		return linhas;
	}

	/**
	 * Differs from the public getCelulaValorXlsx only in how it handles numeric and formula cells.
	 */
	private static List<Object> getCelulaValorXlsx(XSSFRow xssfRow, boolean retornaValor) throws Exception {
		List<Object> colunas = new ArrayList<Object>();
		if (xssfRow == null) return colunas;
		for (Cell cell : xssfRow) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				colunas.add(new Double(cell.getNumericCellValue()));
				break;
			case Cell.CELL_TYPE_STRING:
				colunas.add(cell.getStringCellValue());
				break;
			case Cell.CELL_TYPE_BLANK:
				colunas.add("");
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				colunas.add(new Boolean(cell.getBooleanCellValue()));
				break;
			case Cell.CELL_TYPE_ERROR:
				colunas.add(cell.getErrorCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				// When retornaValor is true, the cached result of the formula is read as a number.
				// A formula whose result is not numeric makes POI throw here.
				colunas.add(retornaValor ? (Double) cell.getNumericCellValue() : cell.getCellFormula());
				break;
			default:
				colunas.add(cell.getStringCellValue());
				break;
			}
		}
		return colunas;
	}

	public static int getNumeroDePlanilhas(File file) throws FileNotFoundException, IOException {
		// The file is opened as HSSF, so this counts sheets only in xls workbooks.
		int num = new HSSFWorkbook(new FileInputStream(file)).getNumberOfSheets();
		return num;
	}
}
