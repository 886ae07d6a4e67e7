/*
 * Configures the generic DB result importer for the Cerba lab by passing a Cerba title and
 * description, the Cerba protocol and a right-aligned FlowLayout panel to ImportacaoResultadoDB.
 */
package evtevex.laboratorio.util.parsers.cerba;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.db2.ImportacaoResultadoDB;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ImportacaoResultadoCerba extends ImportacaoResultadoDB {
      
	public ImportacaoResultadoCerba(int codigoLabExterno){
		super("Importação de resultados", 
			  "Importação de resultados do Laboratório Cerba a partir de arquivo XML", 
			  codigoLabExterno,
			  Protocolo.Cerba, 
			  new JPanel(new FlowLayout(FlowLayout.RIGHT)));
	}
}
