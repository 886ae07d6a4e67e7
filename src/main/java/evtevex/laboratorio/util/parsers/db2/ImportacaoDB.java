/*
 * Swing screen that imports an external lab's exams from an XML file. importarArquivo lets the
 * user pick a .xml file, hands it to ParserImportacaoDB.importarExamesDB together with the lab
 * code and the shared progress bar, and writes status text into the information area. When the
 * parser returns excluded records, a table header is appended to that text.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.util.Map;

import javax.swing.JFileChooser;

/**
 *
 *         Frame da importação de exames do laboratório DB a partir de arquivo XML
 */
public class ImportacaoDB extends AbstractImportadorLabExterno{

	/**Constructor com parametros */
	public ImportacaoDB(int codigoLabExterno, String titulo, String descricao, Protocolo protocolo) {
		super(titulo, descricao, codigoLabExterno,protocolo);
		this.protocolo=protocolo;
		this.getButtonImportar().setText("Importar Exames");
	}
	
	/**
	 * Uses default title and description and the DBV2 protocol.
	 */
	public ImportacaoDB(int codigoLabExterno) {
		super("Importação de Exames","Importação de exames do Lab. DB partir de arquivo XML",codigoLabExterno,Protocolo.DBV2);
		this.getButtonImportar().setText("Importar Exames");
	}
	
	/**
	 * Fixed access-module code for this screen.
	 */
	public static long getModuloAcesso(){
		return 904000101L;
	}
	
	@Override
	protected void habilitarBotoes(boolean habilitar) {
		super.habilitarBotoes(habilitar);		
	}	
		
	@SuppressWarnings("deprecation")
	@Override
	public boolean importarArquivo(){
		// Also stays true when the user cancels the dialog; only an exception sets it to false.
		boolean retorno = true;
		try{
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// Removing the accept-all filter leaves the .xml filter as the only choice offered.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS/XML do Lab. "+protocolo.getCodigo()+" (*.xml)", "xml"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				StringBuilder bui = new StringBuilder();
				bui.append("Importando exames...");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);
				progress.setValue(0);
				progress.setVisible(true);
				// Blocks until the parser finishes, updating the shared progress bar along the
				// way. The returned map is read for excluded records.
				Map<String, Registro> excluidos = new ParserImportacaoDB().importarExamesDB(chooser,codigoLabExterno, progress);
				bui.append("\nImportação concluída");
				setTextoInformacoes(bui.toString());
				Thread.sleep(50);				
				// An empty map leaves the text at "Importação concluída" with no table.
				if (!excluidos.isEmpty()){
					bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
					bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
					bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
					for(Registro registro : excluidos.values()){
					}
					bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");
					setTextoInformacoes(bui.toString());
				}
				retorno = true;
			}
		}catch(Exception e){
			retorno = false;
			ErrorLogger.mostraMensagem(this,e.getMessage(), e.getStackTrace(), "ImportacaoDB: 67");
		}
		// Runs after both success and a caught exception, so the progress bar is hidden again.
		progress.setVisible(false);
		return retorno;
	}
	
}
