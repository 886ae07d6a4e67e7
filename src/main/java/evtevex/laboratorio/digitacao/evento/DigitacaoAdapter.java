/*
 * Implements every DigitacaoListener callback as an empty method, so a subclass overrides only the
 * actions it handles. The acaoRemover override is marked deprecated here.
 */
package evtevex.laboratorio.digitacao.evento;

public class DigitacaoAdapter implements DigitacaoListener {
	
	@Override
	public void acaoSalvar(DigitacaoEvento evento) {
		
	}
	
	@Override
	public void acaoSalvarParcial(DigitacaoEvento evento) {
		
	}
	
	@Override
	public void acaoFechar(DigitacaoEvento evento) {
		
	}
	
	@Override
	public void acaoImprimir(DigitacaoEvento evento) {
		
	}
	
	@Deprecated
	@Override
	public void acaoRemover(DigitacaoEvento evento) {
		
	}
}
