/*
 * Lets the user pick a Cerba XML file and imports its exams, showing progress and the outcome in
 * the information area. importarArquivo opens a chooser, resets the shared progress bar and hands
 * the parsing to ParserImportacaoCerba.importarExamesCerba. It then builds a status text that ends
 * with a table of the exams the parser reports as excluded. ParserImportacaoCerba.isArquivoValido
 * is read right after the import to tell an empty file from an invalid one.
 */
package evtevex.laboratorio.util.parsers.cerba;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.util.Map;

import javax.swing.JFileChooser;

public class ImportacaoCerba extends AbstractImportadorLabExterno {

	public ImportacaoCerba(int codigoLabExterno){
		super("Importação de Exames", "Importação de exames do Lab. Cerba partir de arquivo XML", codigoLabExterno, Protocolo.Cerba);
		this.getButtonImportar().setText("Importar Exames");
	}
	
	public static long getModuloAcesso(){
		return 904000101L;
	}
	
	@Override
	protected void habilitarBotoes(boolean habilitar) {
		super.habilitarBotoes(habilitar);
	}
	
	@Override
    protected boolean importarArquivo() {
        boolean retorno = true;
        try{
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
           
            // Removing the accept-all filter leaves the xml-extension filter as the only choice.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS/XML do Lab. Cerba (*.xml)", "xml"));	   
            
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            	StringBuilder bui = new StringBuilder();
            	bui.append("Importando exames...");
            	setTextoInformacoes(bui.toString());
            	Thread.sleep(50);
            	
            	progress.setValue(0);
            	progress.setVisible(true);
            	
				// A null map means nothing was imported; a non-null map, even an empty one, means
				// success and holds the excluded exam records.
				Map<String, Registro> excluidos = ParserImportacaoCerba.importarExamesCerba(chooser, codigoLabExterno, progress);
				
				if (excluidos == null){
					retorno = false;
					// Queried only after the import call, to choose between the two messages for a
					// null result.
					if (ParserImportacaoCerba.isArquivoValido()){
						bui.append("\nNenhum registro para ser importado.\n");
					} else {
						bui.append("\nArquivo inválido.");
					}
				} else{
					bui.append("\nImportação concluída");
				}
				
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				
				if (excluidos != null && !excluidos.isEmpty()){
					bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
					bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
					// Each excluded record becomes one row, with the exam and the material
					// centered in 50-character columns to line up with the 50-dash borders.
					for(Registro e:excluidos.values()){
						bui.append("\n\t|").append(StringUtil.formatarColuna(e.getString("ds_exame"), 50, 'c'));
						bui.append("|").append(StringUtil.formatarColuna(e.getString("material").trim(), 50, 'c')).append("|");
					}
					bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");
					setTextoInformacoes(bui.toString());
				}
				retorno = excluidos != null;
			}
		}catch(Exception e){
			retorno = false;
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoDB: 67");
		}
        // Runs on every path, including after an exception, because the catch does not rethrow.
        progress.setVisible(false);
		return retorno;
	}
}
