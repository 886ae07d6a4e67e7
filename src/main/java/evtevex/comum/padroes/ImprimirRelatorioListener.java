package evtevex.comum.padroes;

/**
 * Interface para reconhecer o evento
 * de imprimir relatório
 */

public interface ImprimirRelatorioListener {

	/**
	 * Método acionado quando o botão imprimir é pressionado
	 */
	
	public abstract void imprimirPressionado();
}
