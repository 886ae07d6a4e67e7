/*
 * Callbacks that CampoDigitacao fires when it gains focus and around its absurd-value check.
 */
package evtevex.laboratorio.digitacao.componente;

public interface AbsurdoListener {
	
	public void absurdoDisparado();
	public void absurdoOcultado();
	public void componenteSelecionado(CampoDigitacao campo);
}
