/*
 * Fills the combo with the items shared by all selected Campo components, so only a value valid
 * for every one of them can be chosen.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;

import java.util.ArrayList;
import java.util.List;

public class EditorItemVazioLista extends DefaultEditorComboBox {

    public void setComponentes(Componente[] comps) {
        super.setComponentes(comps);
        // The combo is rebuilt only when the first component is a Campo; otherwise the items
        // already in it stay.
        if (comps != null && comps[0] instanceof Campo) {
            boolean listaIgual = true;
            String[] itens = ((Campo) comps[0]).getItens();
            List<String> listaItens = new ArrayList<String>();
            if (comps.length == 1) {
                for (int i = 0; i < itens.length; i++) {
                    listaItens.add(itens[i]);
                }
            } else {
                // Intersects the first two lists in the first list's order, skipping duplicates: A
                // [x, y, z] and B [y, z, w] give [y, z].
                String[] itensB = ((Campo) comps[1]).getItens();
                listaItens.clear();
                for (int j = 0; j < itens.length; j++) {
                    for (int k = 0; k < itensB.length; k++) {
                        listaIgual = itens[j].equals(itensB[k]);
                        if (listaIgual && !listaItens.contains(itens[j])) {
                            listaItens.add(itens[j]);
                        }
                    }
                }
                // Each further component drops the entries its items lack, so with C [z] the list
                // above becomes [z]. Removals are collected first because removing inside the
                // for-each loop would throw ConcurrentModificationException.
                for (int i = 2; i < comps.length; i++) {
                    itensB = ((Campo) comps[i]).getItens();
                    List<String> remover = new ArrayList<String>();
                    for (String it : listaItens) {
                        for (int k = 0; k < itensB.length; k++) {
                            listaIgual = it.equals(itensB[k]);
                            if (listaIgual) {
                                break;
                            }
                        }
                        if (!listaIgual) {
                            remover.add(it);
                        }
                    }
                    for (String remove : remover) {
                        listaItens.remove(remove);
                    }
                }
            }
            combo.removeAllItems();
            for (String item : listaItens) {
                combo.addItem(item);
            }
        }
    }

}
