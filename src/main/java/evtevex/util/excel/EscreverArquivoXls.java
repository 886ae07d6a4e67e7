package evtevex.util.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class EscreverArquivoXls {

	private HSSFWorkbook				wb		= new HSSFWorkbook();

	private List<HSSFSheet>				abas	= new ArrayList<HSSFSheet>();

	/**
	 * Cria uma nova aba e retorna o seu indice.
	 * 
	 * @param nome
	 * @return indice da aba criada
	 */
	public int addAba(String nome) {
		// The returned index is the position in abas, which is the planilha argument that addLinha
		// and setLinha expect. Sheets are never removed, so the index stays valid.
		abas.add(wb.createSheet(nome));
		return abas.size() - 1;
	}

	/**
	 * Adiciona uma linha apos a ultima linha da aba.
	 * 
	 * @param planilha
	 * @param celulas
	 * @see setLinha
	 * @see addLinha
	 */
	public void addLinha(int planilha, Object[] celulas) {
		// Appends at the last row number plus one. After a setLinha at a higher index, the next
		// addLinha goes below that row, not below the previous append.
		HSSFRow row = abas.get(planilha).createRow(abas.get(planilha).getLastRowNum() + 1);
		for (int i = 0; i < celulas.length; i++)
			setCelula(row.createCell(i), celulas[i]);
	}

	/**
	 * Cria a linha no indice informado.
	 * 
	 * @param planilha
	 * @param linha
	 * @param celulas
	 * @see setLinha
	 * @see addLinha
	 */
	public void setLinha(int planilha, int linha, Object[] celulas) {
		HSSFRow row = abas.get(planilha).createRow(linha);
		for (int i = 0; i < celulas.length; i++)
			setCelula(row.createCell(i), celulas[i]);
	}

	/**
	 * Define tipo e valor da celula conforme o tipo do objeto; outros tipos sao ignorados.
	 * 
	 * @param celula
	 * @param obj
	 */
	private void setCelula(Cell celula, Object obj) {
		// Any other type, including null, Long or Float, leaves the cell blank, as createCell made
		// it.
		if (obj instanceof Double) {
			celula.setCellType(Excel.NUMERIC);
			celula.setCellValue(((Double) obj).doubleValue());
		} else if (obj instanceof String) {
			celula.setCellType(Excel.STRING);
			celula.setCellValue((String) obj);
		} else if (obj instanceof Boolean) {
			celula.setCellType(Excel.BOOLEAN);
			celula.setCellValue(((Boolean) obj).booleanValue());
		} else if (obj instanceof Date) {
			celula.setCellType(Excel.NUMERIC);
			celula.setCellValue((Date) obj);
		} else if (obj instanceof Integer) {
			celula.setCellType(Excel.NUMERIC);
			// The Integer becomes a double through its text, so 42 is stored as 42.0.
			celula.setCellValue(Double.parseDouble(String.valueOf(obj)));
		}
	}

	/**
	 * @param url
	 * @throws IOException
	 */
	public void escreverArquivo(String url) throws IOException {
		FileOutputStream stream = new FileOutputStream(url);
		wb.write(stream);
		stream.close();
	}

	public void ajustarLarguraColunasAutomaticamente() {
		for (HSSFSheet aba : abas) {
			int colunasPorAba = contarColunasPreenchidasPorAba(aba);
			for (int coluna = 0; coluna < colunasPorAba; coluna++) {
				aba.autoSizeColumn(coluna);
			}
		}
	}
	/**
	 * Retorna o maior numero de colunas de uma linha da aba, desconsiderando as celulas vazias no final
	 * de cada linha.
	 * @param aba
	 * @return
	 */
	private int contarColunasPreenchidasPorAba(HSSFSheet aba) {
		int colunas = 0;
		Iterator<Row> rowIterator = aba.iterator();
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();

			List<Cell> celulas = new ArrayList<>();
			// For each row, iterate through each columns
			Iterator<Cell> celIterator = row.cellIterator();
			while (celIterator.hasNext()) {
				celulas.add(celIterator.next());
			}

			// Walks backwards, dropping trailing cells until one has text, and the remaining count
			// is the row's width. Cells holding only spaces count as blank. The count is of cells
			// present, not of column index, so cells at columns 0 and 5 give 2.
			for (int i = celulas.size(); i > 0; i--) {
				Cell celula = celulas.get(i - 1);
				if (!celula.toString().trim().isEmpty()) {
					colunas = celulas.size() > colunas ? celulas.size() : colunas;
					break;
				} else {
					celulas.remove(i - 1);
				}
			}
		}
		return colunas;
	}

}
