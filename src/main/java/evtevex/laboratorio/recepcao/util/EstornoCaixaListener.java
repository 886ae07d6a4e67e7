/*
 * Callback interface that is given either a reversed total amount or the convenio whose repasse
 * was reversed.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.dados.DadosConvenios;

public interface EstornoCaixaListener {
	
	public void valorEstornado(double valorTotal);
	
	public void repasseEstornado(DadosConvenios convenio);
}
