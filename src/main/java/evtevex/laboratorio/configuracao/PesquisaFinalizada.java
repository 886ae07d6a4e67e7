/*
 * The callback Pesquisar uses: examePesquisado fires once per loaded row, and pesquisaFinalizada
 * fires once at the end, even after an error.
 */
package evtevex.laboratorio.configuracao;

interface PesquisaFinalizada {

	void pesquisaFinalizada();

	void examePesquisado(ExameImpressao exame);

}
