/*
 * Callbacks for page actions: adding, removing, and moving to the next or previous page.
 */
package evtevex.laboratorio.configurador.pagina;

interface AcaoPaginasListener {
    public void paginaAdicionada(int tipoPosicao, int indice);
    public void proximaPagina();
    public void paginaAnterior();
    /**
     * The argument order is the reverse of paginaAdicionada: index first, then position type.
     */
    public void paginaRemovida(int indice, int tipoPosicao);
}
