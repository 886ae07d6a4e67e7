/*
 * Provides a Swing screen that updates the lab's Syslab exam table from an XLS spreadsheet.
 * importarArquivo lets the user pick the file and flattens its single sheet into
 * semicolon-separated text with lerArquivoXls. It then passes that text, the lab code and the
 * progress bar to ParserImportacaoSyslab.importarExamesSyslab, and lists the exams that call
 * reports as deleted in a fixed-width text table. Errors are shown to the user, and the method
 * returns false.
 */
package evtevex.laboratorio.util.parsers.syslab;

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

/**
 * Classe Responsável pela importação/atualização dos exames da Tabela SYS
 *
 */
public class ImportacaoSyslab extends AbstractImportadorLabExterno {

    /**
     * The picker result is used as a local value, so this field keeps its initial null.
     */
    private File arquivoExames = null;
    public String configuracoes = null;
    
    /**
     * Keeps the lab configuration string in a public field. Unlike the other constructor, this one
     * leaves the import button caption unchanged.
     */
    public ImportacaoSyslab(int codigoLabExterno,String configuracoes) {
    	super("Importação de Exames", "Importação de exames do Lab. Syslab a partir de arquivo XLS", codigoLabExterno, Protocolo.Syslab);
    	this.configuracoes = configuracoes;
    }

    public ImportacaoSyslab(int codigoLabExterno) {
        super("Importação de Exames", "Importação de exames do Lab. Syslab a partir de arquivo XLS", codigoLabExterno, Protocolo.Syslab);
        getButtonImportar().setText("Importar Exames");   
    }
    
    /**
     * Fixed access module code used to check whether this screen may be opened.
     */
    public static long getModuloAcesso() {
    	return 904000101L;
    }
    
    @Override
    protected void habilitarBotoes(boolean habilitar) {
    	super.habilitarBotoes(habilitar);
    };

    /**
     * Localiza o arquivo de exames há ser lido
     */
    public File lerArquivoExames() {
        // Only .xls files can be chosen because the accept-all filter is removed. Cancelling
        // returns null.
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS do Lab. Syslab (*.xls)", "xls"));
        int i = chooser.showOpenDialog(this);
        if (i == JFileChooser.APPROVE_OPTION)
            return chooser.getSelectedFile();
        return null;
    }
    @Override
	public boolean importarArquivo() {
    	 boolean retorno = false;
         try {
        	 JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        	 chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        	 // The filter label is built from protocolo.name(), so it follows the protocol passed
        	 // to the superclass.
        	 chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS do Lab. ".concat(protocolo.name()).concat(" (*.xls)"), "xls"));
        	 
             int i = chooser.showOpenDialog(this);
               
             if (i == JFileChooser.APPROVE_OPTION) {
            	 File arquivo = chooser.getSelectedFile();
           	     String arquivoString = lerArquivoXls(new FileInputStream(arquivo));
                 
                 StringBuilder bui = new StringBuilder();   
                 setTextoInformacoes("");
                 anexarTextoInformacoes("Importando exames...\n");
                 Thread.sleep(50);
                 progress.setValue(0);
                 progress.setVisible(true);
                 // The parser drives the progress bar passed here. The returned map holds the
                 // exams removed by the import, keyed by a string.
                 Map<String, ExameSyslab> excluidos = ParserImportacaoSyslab.importarExamesSyslab(arquivoString, codigoLabExterno, progress, this);
                 // bui already holds "\nImportação concluída" when the table is appended below.
                 // The later setTextoInformacoes therefore replaces the panel text with that line
                 // plus the table.
                 anexarTextoInformacoes(bui.append("\nImportação concluída").toString());
                 Thread.sleep(50);
                         
                     if (excluidos.size() > 0) {
                         bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                         bui.append("+--------+-------------------------------------------------------------------------+\n");
                         bui.append("| CODIGO | DESCRIÇÃO EXAME                                                         |\n");
                         bui.append("+--------+-------------------------------------------------------------------------+");
                         for (String ex : excluidos.keySet()) {
                             // Each row pads the exam code by preencheZero to 6 and fits it into a
                             // 7-wide column. The description fits into 73, matching the dashed
                             // header widths.
                             bui.append("\n| ").append(StringUtil.formatarColuna(Funcoes.preencheZero(excluidos.get(ex).getCodigoExame(), 6), 7, 'e'));
                             bui.append("| ").append(StringUtil.formatarColuna(excluidos.get(ex).getDescricaoExame(), 73, 'e')).append("|");
                         }
                         bui.append("\n+--------+-------------------------------------------------------------------------+");
                         setTextoInformacoes(bui.toString());
                     }
                 progress.setVisible(false);   
                 retorno = true;
                 }
         }catch (Exception e) {
       	  retorno= false;
       	  String mensagem = e.getMessage() == null ? "" : e.getMessage();
       	  ErrorLogger.mostraMensagem(this, "Não foi possivel importar arquivo - Lab. ".concat(protocolo.name()).concat("\n").concat(mensagem), e.getStackTrace());
         }
		return retorno;
    }
    
    /**
     * Accepts only a workbook with exactly one sheet whose name starts with "TabelaCompleta";
     * anything else throws with a message. Each row becomes one line with cells joined by ';'.
     * Numeric cells go through the double value, so a row holding 10 and "GLI" yields
     * "10.0;GLI\n".
     */
    public static String lerArquivoXls(InputStream input) throws Exception{
    	StringBuilder buf = new StringBuilder();
    	  
    	Workbook workbook = WorkbookFactory.create(input);
    	Sheet sheet = null;  
    	if(workbook.getNumberOfSheets() == 1 &&
    	   workbook.getSheetAt(0).getSheetName().startsWith("TabelaCompleta")) {
    	  sheet  = workbook.getSheetAt(0);
    	}else {
    	  throw new Exception("Nome da aba incorreto, verifique o arquivo XLS.");
    	}

    	Iterator<Row> rowIterator = sheet.iterator();
    	while (rowIterator.hasNext()) {
    	  Row row = rowIterator.next();
    	  Iterator<Cell> cellIterator = row.cellIterator();
    	  while (cellIterator.hasNext()) {
    	     Cell cell = cellIterator.next();
    	     switch (cell.getCellType()) {
	         case Cell.CELL_TYPE_NUMERIC:
	           buf.append(cell.getNumericCellValue()).append(";");
	           break;
	         case Cell.CELL_TYPE_STRING:
	           buf.append(cell.getStringCellValue()).append(";");
	           break;
	         // Blank, boolean and formula cells add only the separator, so the values
	         // after them keep their position.
	         default:
	            buf.append(";");
	            break;
    	     }
    	  }
    	  // Replaces the row's trailing ';' with the line break.
    	  buf.replace(buf.length()-1, buf.length(), "\n");
    	}

        return buf.toString();
    }

     

}
