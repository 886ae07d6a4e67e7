/*
 * Focus traversal policy whose order is exactly the order of the given array. Every query goes
 * through procura, which walks the array from a start index in either direction and wraps around.
 * It returns the first component that is showing, enabled and focusable, or null when none is. The
 * container argument is ignored.
 */
package evtevex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Ordem de foco dada pela ordem dos componentes no array; os que não podem receber o foco são pulados
 */
public class FocusTraversalOnArray extends FocusTraversalPolicy {

    private final Component[] componentes;

    public FocusTraversalOnArray(Component[] componentes) {
        this.componentes = componentes;
    }

    private int indice(Component componente) {
        for (int i = 0; i < componentes.length; i++) {
            if (componentes[i] == componente) {
                return i;
            }
        }
        return -1;
    }

    private boolean aceita(Component c) {
        return c.isShowing() && c.isEnabled() && c.isFocusable();
    }

    /**
     * Procura a partir de 'inicio' no sentido 'passo' (1 ou -1), dando a volta no array
     */
    private Component procura(int inicio, int passo) {
        if (componentes.length == 0) {
            return null;
        }
        for (int n = 0; n < componentes.length; n++) {
            // floorMod keeps the index inside the array when stepping backwards; with 3
            // components, inicio 0 and step -1, the second probe lands on index 2.
            int i = Math.floorMod(inicio + n * passo, componentes.length);
            if (aceita(componentes[i])) {
                return componentes[i];
            }
        }
        return null;
    }

    @Override
    public Component getComponentAfter(Container container, Component componente) {
        // A component that is not in the array gives index -1, so the search starts from the first
        // element.
        return procura(indice(componente) + 1, 1);
    }

    @Override
    public Component getComponentBefore(Container container, Component componente) {
        int i = indice(componente);
        // An unknown component starts the backward search from the last element.
        return procura(i < 0 ? componentes.length - 1 : i - 1, -1);
    }

    @Override
    public Component getFirstComponent(Container container) {
        return procura(0, 1);
    }

    @Override
    public Component getLastComponent(Container container) {
        return procura(componentes.length - 1, -1);
    }

    @Override
    public Component getDefaultComponent(Container container) {
        return getFirstComponent(container);
    }
}
