/*
 * Swing screen built on ImportacaoAlvaro that lets the user pick an Evtevex WS XML file. It passes
 * the file to ParserImportacaoEvtevexWS and lists the exams that were updated in a text table.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.ImportacaoAlvaro;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

/**
 * Screen that imports exam data from a user-chosen Evtevex WS XML file.
 */
public class ImportadorEvtevexWS extends ImportacaoAlvaro {
	
	public ImportadorEvtevexWS(int codigoLabExterno) {
		super(codigoLabExterno, "Importação de exames do Evtevex WS a partir de arquivo XML", Protocolo.EvtevexWS);
		getButtonImportar().setText("Importar Exames");
	}

	/**
	 * Only the .xml filter is offered, because the "all files" filter is removed. Cancelling
	 * imports nothing. Exceptions are only printed to standard error, and the user then sees no
	 * message.
	 */
	@Override
	public void importarDadosAdicionais() {
		JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Evtevex WS (*.xml)", "xml"));

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = new File(chooser.getSelectedFile().getPath());
			try {
				ArrayList<ExameAlvaro> importarDadosAdicionais = ParserImportacaoEvtevexWS.importarDadosAdicionais(file, codigoLabExterno, progress);
	    		StringBuilder bui = new StringBuilder();
	    		bui.append("\nImportação concluída");
	    		// The completion message is shown before the table, and it is shown again as the
	    		// first line of the later text.
	    		setTextoInformacoes(bui.toString());
	    		
	    		Thread.sleep(50);

	    		// The table is added only when the parser returns a non-null, non-empty list.
	    		if(importarDadosAdicionais != null && importarDadosAdicionais.size() > 0) {
	    			bui.append("\n\nOs seguintes exames abaixo foram atualizados: \n\n");
		            bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
		            bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
		            bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
		            for (ExameAlvaro e : importarDadosAdicionais) {
		                // Each cell is centred in 50 characters, which matches the 50 dashes in
		                // each border segment.
		                bui.append("\n\t|").append(StringUtil.formatarColuna(e.getDescricao(), 50, 'c'));
		                bui.append("|").append(StringUtil.formatarColuna(e.getMaterialDescricao(), 50, 'c')).append("|");
		            }
		            bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");
		            setTextoInformacoes(bui.toString());
	    		}
	    		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        // Buttons are re-enabled whether the user chose a file, cancelled, or the import failed.
        habilitarBotoes(true);
	}

	public static long getModuloAcesso() {
			return 904000101L;
	}
	
}
