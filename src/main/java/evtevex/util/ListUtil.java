package evtevex.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Fornece métodos utilitários para listas
 * 
 *
 */
public class ListUtil {

    /**
     * Apaga itens iguais da lista passada
     * 
     * @param lista da qual deve ser removidos os itens repetidos
     * @return lista sem itens repetidos
     */
    public static ArrayList removeItemIgual(ArrayList lista) {
        for (int i=0; i < lista.size()-1; i++) {
            for (int j=i+1; j < lista.size(); j++) {
                Object item1 = lista.get(i);
                Object item2 = lista.get(j);

                if (item1.equals(item2)) {
                    lista.remove(j);
                    // After a removal the next element shifts into j, so j is stepped back to
                    // compare it too.
                    j--;
                }
            }
        }
        return lista;
    }

    /**
     * Apaga itens iguais da lista passada, criterio de comparação é o valor da coluna da lista passada como parâmetro
     *
     * @param lista da qual deve ser removidos os itens repetidos
     * @param indice_coluna do criterio de comparação
     *
     * @return lista sem itens repetidos
     */
    public static ArrayList removeArrayIgual(ArrayList lista, int indice_coluna) {
        for (int i=0; i < lista.size()-1; i++) {
            for (int j=i+1; j < lista.size(); j++) {
                Object campo1 = ((Object[]) lista.get(i))[indice_coluna];
                Object campo2 = ((Object[]) lista.get(j))[indice_coluna];

                if (campo1.equals(campo2)) {
                    lista.remove(j);
                    j--;
                }
            }
        }
        return lista;
    }
    
    /**
     * Converte o objeto DefaultListModel para um ArrayList. <b>Remove todos
     * os itens do DefaultListModel, mantendo a ordem.<b/>
     * 
     * @param modelo
     *            DefaultListModel com os objetos.
     * @return ArrayList com os itens do DefaultListModel
     */
    public static ArrayList converteParaArrayList(DefaultListModel modelo) {
        ArrayList<Object> lista = new ArrayList<>();
        // The model is left empty, because each item is taken from position 0 until none remain.
        while(!modelo.isEmpty()){
    	    lista.add(modelo.remove(0));	
        }
        return lista;
    }
    
    /**
     * Returns a mutable ArrayList. A null array argument throws NullPointerException.
     */
    public static <T> List<T> novaLista(T... itens) {
        ArrayList<T> lista = new ArrayList<>();
        for (T t:itens) lista.add(t);
        return lista;
    }

}
