/*
 * Wraps an untyped ArrayList of Exame objects, adding in order and reading back by zero-based
 * index.
 */
package evtevex.laboratorio.financeiro;

import java.util.ArrayList;

class Exames {

    ArrayList exames=new ArrayList();

    public Exames(){
    }

    public void addExame(Exame e){
        exames.add(e);
    }

    public int getExamesCount(){
        return exames.size();
    }

    public Exame getExame(int i){
        return (Exame)exames.get(i);
    }

}
