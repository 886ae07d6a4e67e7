/*
 * Listener contract with two ChangeEvent callbacks, one for selection and one for data changes.
 */
package evtevex.relatorio.editor;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface SelecaoListener extends EventListener 
{
    
    public void itemSelecionado(ChangeEvent evento);
    public void dadosAlterados(ChangeEvent evento);

}
