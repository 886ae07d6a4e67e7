/*
 * Callback that Paginador fires after an arrow click changes the page.
 */
package evtevex.util;

public interface PaginadorListener {
	void paginaAlterada(int novaPagina);
}
