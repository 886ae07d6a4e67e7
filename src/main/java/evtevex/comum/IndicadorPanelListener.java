/*
 * Callbacks that IndicadorPanel sends after a refresh (atualizar) and on an arrow click (clique).
 */
package evtevex.comum;

public interface IndicadorPanelListener {

    void atualizar(IndicadorPanel p);

    void clique(IndicadorPanel p);
}
