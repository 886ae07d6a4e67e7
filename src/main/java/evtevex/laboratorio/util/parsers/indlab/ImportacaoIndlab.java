/*
 * A Swing importer that reads an IndLab spreadsheet chosen by the user and hands its text to
 * ParserImportacaoIndlab. lerArquivoXls flattens the first sheet into lines of semicolon-separated
 * cell texts. importarArquivo opens the chooser, converts the file, sizes the progress bar by line
 * count and runs the parser. It then reports the exams in the returned map: keys starting with
 * ExameIndlab.EXAME_NAO_ADICIONADO are listed with the reason they were not imported, and any
 * other entries are printed in a fixed-width table of excluded exams.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

public class ImportacaoIndlab extends AbstractImportadorLabExterno {

    private File arquivoExames = null;
    /**
     * Set only by the two-argument constructor and null otherwise; nothing in this class reads it.
     */
    public String configuracoes = null;

    public ImportacaoIndlab(int codigoLabExterno, String configuracoes) {
        super("Importação de Exames",
                "Importação de exames do Lab. IndLab a partir de arquivo XLS", codigoLabExterno, Protocolo.INDLab);
        this.configuracoes = configuracoes;
    }

    public ImportacaoIndlab(int codigoLabExterno) {
        super("Importação de Exames",
                "Importação de exames do Lab. IndLab a partir de arquivo XLS", codigoLabExterno, Protocolo.INDLab);
        // Only this constructor renames the import button.
        getButtonImportar().setText("Importar Exames");
    }

    public static long getModuloAcesso() {
        return 904000101;
    }

    @Override
    protected void habilitarBotoes(boolean habilitar) {
        super.habilitarBotoes(habilitar);
    }

    /**
     * Offers only .xls files, with the accept-all filter removed, and returns null when the dialog
     * is not approved.
     */
    public File lerArquivoExames() {
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS do Lab. IndLab (*.xls)", "xls"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
	public static String lerArquivoXls(InputStream input) {
        StringBuilder buf = new StringBuilder();
        try {
            // lê a primeira planilha do arquivo Excel
            Workbook workbook = WorkbookFactory.create(input);
            Sheet sheet = null;
            sheet = workbook.getSheetAt(0);
            Iterator<Row> rowIterator = sheet.iterator();
            while (rowIterator.hasNext()) {
                Row row = rowIterator.next();
                Iterator<Cell> cellIterator = row.cellIterator();
                int qt = 0;
                // The cell iterator visits only cells that exist in the row, so boolean, error and
                // missing cells leave no separator and the columns after them shift left.
                while (cellIterator.hasNext()) {
                    Cell cell = cellIterator.next();
                    switch (cell.getCellType()) {
                        // Blank cells add an empty text with its separator, which keeps the later
                        // columns in place.
                        case Cell.CELL_TYPE_BLANK:
                            buf.append(cell.getStringCellValue())
                               .append(";");
                            break;
                        case Cell.CELL_TYPE_BOOLEAN:
                            break;
                        case Cell.CELL_TYPE_ERROR:
                            break;
                        case Cell.CELL_TYPE_FORMULA:
                            // Reads the formula's cached result. Text and numbers are kept; other
                            // results are skipped, as for plain cells.
                            if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
                                buf.append(cell.getStringCellValue())
                                   .append(";");
                            } else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC) {
                                // Column 3 uses the spreadsheet-style number text, so 40101010
                                // becomes "40101010" rather than "4.010101E7"; other columns use
                                // Java's double text, such as "12.0".
                                buf.append(cell.getColumnIndex() == 3
                                        ? NumberToTextConverter.toText(cell.getNumericCellValue())
                                        : String.valueOf(cell.getNumericCellValue()))
                                   .append(";");
                            }
                            break;
                        case Cell.CELL_TYPE_STRING:
                            buf.append(cell.getStringCellValue())
                               .append(";");
                            break;
                        case Cell.CELL_TYPE_NUMERIC:
                        	if (cell.getColumnIndex() == 3) {
                                buf.append(NumberToTextConverter.toText(cell.getNumericCellValue()))
                                    .append(";");
                        	} else {
                                buf.append(cell.getNumericCellValue())
                                   .append(";");
                        		
                        	}
                            break;
                    }
                }
                // If a row added nothing, this replaces the previous row's newline with another
                // newline, so the row vanishes; while the buffer is still empty the start index is
                // -1 and the call throws.
                buf.replace(buf.length() - 1, buf.length(), "\n");
            }
        } catch (Exception e) {
        	// Any failure, including an unreadable workbook, is rethrown unchecked, so callers
        	// must catch it.
        	throw new RuntimeException(e);
        }
        return buf.toString();
    }

    @SuppressWarnings("resource")
	@Override
    protected boolean importarArquivo() {
        boolean retorno = false;
        try {
            File file;
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(
                    ComponenteFactory.novoFileFilter("Arquivo XLS do Lab. " + protocolo.name() + " (*.xls, *.xlsx)", "xls", "xlsx"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                file = chooser.getSelectedFile();
            } else {
                return false;
            }
            String arquivo = lerArquivoXls(new FileInputStream(file));
            StringBuilder bui = new StringBuilder();
            setTextoInformacoes("");
            anexarTextoInformacoes("Importando exames...\n");
            // Used only to size the progress bar; String.split drops the trailing empty element
            // after the last newline.
            String[] linhas = arquivo.split("\n");
            progress.setValue(0);
            progress.setMaximum(linhas.length);
            progress.setVisible(true);
            Thread.sleep(50);
            // The parser receives the whole text and returns the exams that were left out, keyed
            // by strings that encode the reason.
            Map<String, ExameIndlab> excluidos = ParserImportacaoIndlab.importarExamesIndLab(arquivo, codigoLabExterno, progress, this);
            int qtd = 0;
            if (excluidos.size() > 0) {
                for (String ex : excluidos.keySet()) {
                	int index = ex.indexOf("-");
                	// Keeps the text up to and including the first dash, so "Exame nao
                	// adicionado-123" matches the marker; a key with no dash yields "" and is
                	// counted as an excluded exam.
                	String key = ex.substring(0, index+1);
                	if (key.equals(ExameIndlab.EXAME_NAO_ADICIONADO)) {
                		
                		// A missing TUSS is reported by exam code; otherwise the TUSS is shown and
                		// the missing mnemonic is given as the reason.
                		if (Funcoes.textoVazio(excluidos.get(ex).getTuss()))
                            bui.append(excluidos.get(ex).getCodigoExame() + " não importado por não constar o TUSS do exame.\n" );
                		else
                            bui.append("TUSS " + excluidos.get(ex).getTuss() + " não importado por não constar o mnemônico do exame.\n" );
                		qtd++;
				    }
                    
                }
                // The table is printed only when at least one key is not a "not added" marker, but
                // its loop then lists every entry, markers included.
                if (excluidos.size() > 0 && excluidos.size() > qtd) {
                	bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                    bui.append("+--------+-------------------------------------------------------------------------+\n");
                    bui.append("| CODIGO | DESCRIÇÃO EXAME                                                         |\n");
                    bui.append("+--------+-------------------------------------------------------------------------+");
                    for (String ex : excluidos.keySet()) {
                        bui.append("\n| ")
                           .append(StringUtil.formatarColuna(Funcoes.preencheZero(excluidos.get(ex).getCodigoExame(), 6), 7, 'e'));
                            bui.append("| ")
                            .append(StringUtil.formatarColuna(excluidos.get(ex).getDescricaoExame(), 73, 'e'))
                            .append("|");
                        
                    }
                    bui.append("\n+--------+-------------------------------------------------------------------------+");
                }
            }
            anexarTextoInformacoes(bui.append("\nImportação concluída.\n\n").toString());
            Thread.sleep(50);
            progress.setVisible(false);
            retorno = true;
        } catch (Exception e) {
            retorno = false;
            ErrorLogger.mostraMensagem(this,
                    String.format("Não foi possivel importar arquivo - Lab. %s %s ", protocolo.name(), e.getMessage()),
                    e.getStackTrace());
        }
        return retorno;
    }
}
