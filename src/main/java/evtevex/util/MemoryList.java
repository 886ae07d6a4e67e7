package evtevex.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extensão de ArrayList, porém, mantém a ultima acao realizada sobre a list
 * possibilitando acessar a ultima posição acessada.
 * 
 * 
 */
public class MemoryList<E> extends ArrayList<E> {

    /**
     * Each index is -1 until the matching operation happens. Only the overridden methods update
     * them.
     */
    int last_read, last_inserted, last_set, last_removed;

    public MemoryList(int initialCapacity) {
        super(initialCapacity);
        last_read = last_inserted = last_set = last_removed = -1;
    }

    public MemoryList() {
        last_read = last_inserted = last_set = last_removed = -1;
    }

    public MemoryList(Collection c) {
        super(c);
        last_read = last_inserted = last_set = last_removed = -1;
    }

    public int getUltimoLido() {
        return last_read;
    }

    public void resetUltimoLido() {
        last_read = -1;
    }

    public int getUltimoInserido() {
        return last_inserted;
    }

    public int getUltimoSubstituido() {
        return last_set;
    }

    public int getUltimoRemovido() {
        return last_removed;
    }

    public E get(int i) {

        // Recorded before the bounds check, so an invalid index is stored even when get throws.
        last_read = i;
        return super.get(i);
    }

    public E set(int i, E o) {

        last_set = i;
        return super.set(i, o);
    }

    public E remove(int i) {

        last_removed = i;
        return super.remove(i);
    }

    /**
     * Remove o objeto(primeira ocorrencia) caso ele exista na lista, guardando o
     * indice do objeto removido.
     * 
     * @param o
     * @return true se o objeto existia e foi removido
     */
    public boolean remove(Object o) {

        // Records the index of the first occurrence, which is the one super.remove(Object)
        // removes.
        if (super.indexOf(o) >= 0) {
            last_removed = super.indexOf(o);
            return super.remove(o);
        }
        return false;
    }

    /**
     * Metodo para remover todos os elementos da lista entre start, end
     * 
     * @param start
     * @param end
     */
    public void removeRange(int start, int end) {

        last_removed = start;
        super.removeRange(start, end);
    }

    public boolean add(E o) {

        // Size before the add is the index the new element receives. For example, a list of 3
        // records 3.
        last_inserted = size();
        return super.add(o);
    }

    public void add(int i, E o) {

        last_inserted = i;
        super.add(i, o);
    }

    /**
     * Add ao final da lista
     * 
     * @param c
     * @return true se a lista foi alterada
     */
    public boolean addAll(Collection<? extends E> c) {

        if (super.addAll(c)) {
            // Size after the add is one past the last new element. For example, 3 elements plus 2
            // records 5.
            last_inserted = size();
            return true;
        }
        return false;
    }

    /**
     * Add apartir do indice i
     * 
     * @param i
     *            - posicao do primeiro objeto a ser inserido.
     * @param c
     * @return - true se a lista foi alterada
     */
    public boolean addAll(int i, Collection<? extends E> c) {

        if (super.addAll(i, c)) {
            // One past the last inserted element. For example, inserting 2 at index 1 records 3.
            last_inserted = i + c.size();
            return true;
        }
        return false;
    }

}
