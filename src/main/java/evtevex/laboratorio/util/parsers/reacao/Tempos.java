/*
 * Keeps a growable list of Integer times, filled one by one or copied from another list, and turns
 * it into text with StringUtil.implode using a comma-and-space separator.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

class Tempos {
    private List<Integer> tempos;

    public Tempos() {
        this.tempos = new ArrayList<Integer>();
    }

    /**
     * Copies each element into a new list, so later changes to the given list do not affect this
     * object. A null list throws.
     */
    public Tempos(List<Integer> tempos) {
        this();
        for (Integer tempo : tempos) {
            this.tempos.add(tempo);
        }
    }

    public void add(Integer tempo) {
        tempos.add(tempo);
    }

    public List<Integer> getTempos() {
        return tempos;
    }

    @Override
    public String toString() {
        return StringUtil.implode(tempos, ", ");
    }

    public void clear() {
        tempos.clear();
    }
}
