/*
 * Package-private data holder with no behavior that groups a request row, its tab panel, a code
 * and exam data.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;

class RetornoAba {

	Object[] requisicao;
	PanelAbaAbstrata aba;
	String intCodigo;
	String exames;
	ExameMaterial[] examesMaterial;
	
}
