/*
 * Five callbacks for save, partial save, close, print and remove actions, each receiving a
 * DigitacaoEvento. DigitacaoAdapter supplies empty versions of all five.
 */
package evtevex.laboratorio.digitacao.evento;

import java.util.EventListener;

public interface DigitacaoListener extends EventListener {
	
	public void acaoSalvar(DigitacaoEvento evento);
	
	public void acaoSalvarParcial(DigitacaoEvento evento);
	
	public void acaoFechar(DigitacaoEvento evento);
	
	public void acaoImprimir(DigitacaoEvento evento);
	
	public void acaoRemover(DigitacaoEvento evento);
	
}
