/*
 * Callback contract for the two action items of the ButtonConfiguracao popup menu.
 */
package evtevex.laboratorio.cadastro.layout;

public interface AcaoButtonConfiguracaoListener {

	public void novoAlterarPressionado( ButtonConfiguracao buttonConfiguracao);

	public void copiarPressionado( ButtonConfiguracao buttonConfiguracao);

}
