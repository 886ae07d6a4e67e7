package evtevex.laboratorio.recepcao;

import java.awt.Rectangle;
import java.util.Date;

/**
 * Callbacks from LabelDataAgenda; getBounds matches Component's, so Swing windows already satisfy
 * it.
 */
interface LabelDataAgendaListener {

	// Método que sera chamado após selecionar uma data.
	public void calendarioSelecionado(LabelDataAgenda labelDataAgenda,Date data);

	// Método que sera chamado após clicar na seta anterior.
	public void retrocederData();

	// Método que sera chamado após clicar na seta posterior.
	public void avancarData();
	
	public Rectangle getBounds();
	
}
