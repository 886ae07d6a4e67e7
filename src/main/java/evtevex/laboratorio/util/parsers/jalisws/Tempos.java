/*
 * Keeps an ordered list of time strings. The list constructor copies the given entries one by one,
 * and toString joins them with ", ".
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

class Tempos {
    
    private List<String> listaTempos;
    
    public Tempos() { 
        listaTempos = new ArrayList<String>();
    }
    
    public Tempos(List<String> tempos) {
        this();
        for (String tempo : tempos) {
            listaTempos.add(tempo);
        }
    }
    
    public void add(String tempo) {
        listaTempos.add(tempo);
    }
    
    /**
     * Returns the internal list itself, so changes made through it also change this object.
     */
    public List<String> getTempos() {
        return listaTempos;
    }
    
    @Override
    public String toString() {
        return StringUtil.implode(listaTempos, ", ");
    }
    
    public void clear() {
        listaTempos.clear();
    }
}
