/*
 * Holds one exam string and a list of recipientes strings; the list starts as an empty ArrayList
 * and setRecipientes replaces the reference.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import java.util.ArrayList;
import java.util.List;

public class ExameCobasMP {
    private String exame;
    private List<String> recipientes = new ArrayList<String>();

    public String getExame() {
        return exame;
    }

    public List<String> getRecipientes() {
        return recipientes;
    }

    public void setRecipientes(List<String> recipientes) {
        this.recipientes = recipientes;
    }

    public void setExame(String exame) {
        this.exame = exame;
    }
}
