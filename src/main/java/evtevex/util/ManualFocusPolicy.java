package evtevex.util;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Ordem de foco definida manualmente para alguns componentes; os demais seguem a ordem da tela
 */
public class ManualFocusPolicy extends LayoutFocusTraversalPolicy {

    private Map<Component, Component> proximos = new HashMap<Component, Component>();
    private Map<Component, Component> anteriores = new HashMap<Component, Component>();
    private Map<Container, Component> primeiros = new HashMap<Container, Component>();

    /**
     * Define o componente que recebe o foco depois de 'atual'
     */
    public void setNextFocusableComponent(Component atual, Component proximo) {
        proximos.put(atual, proximo);
        anteriores.put(proximo, atual);
    }

    /**
     * Define o primeiro componente a receber o foco no container
     */
    public void setFirstComponent(Container container, Component primeiro) {
        primeiros.put(container, primeiro);
    }

    private boolean aceita(Component c) {
        return c != null && c.isShowing() && c.isEnabled() && c.isFocusable();
    }

    @Override
    public Component getComponentAfter(Container container, Component atual) {
        Component proximo = proximos.get(atual);
        // pula os componentes que não podem receber o foco
        while (proximo != null && !aceita(proximo) && proximo != atual) {
            proximo = proximos.containsKey(proximo) ? proximos.get(proximo) : super.getComponentAfter(container, proximo);
        }
        return proximo != null && aceita(proximo) ? proximo : super.getComponentAfter(container, atual);
    }

    @Override
    public Component getComponentBefore(Container container, Component atual) {
        Component anterior = anteriores.get(atual);
        return aceita(anterior) ? anterior : super.getComponentBefore(container, atual);
    }

    @Override
    public Component getFirstComponent(Container container) {
        Component primeiro = primeiros.get(container);
        return aceita(primeiro) ? primeiro : super.getFirstComponent(container);
    }

    @Override
    public Component getDefaultComponent(Container container) {
        return getFirstComponent(container);
    }
}
