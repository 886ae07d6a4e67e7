/*
 * Holds one exam's result values, keyed by sub-exam code in a TreeMap, so codes iterate in
 * ascending string order. Two results are equal when their exam codes match, ignoring case.
 */
package evtevex.laboratorio.util.parsers.sf.resultado;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Resultado de um exame, com os valores dos subexames
 */
public class ExameResultado {

    private String codigo;
    /**
     * The only setter stores Strings even though the map's value type is Object. A second value
     * set for the same sub-exam code replaces the first.
     */
    private Map<String, Object> subexames = new TreeMap<>();
    private Date dataLayout;

    public ExameResultado(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public Date getDataLayout() {
        return dataLayout;
    }

    public void setDataLayout(Date dataLayout) {
        this.dataLayout = dataLayout;
    }

    public void setValorSubexame(String codigoSubexame, String valor){
        subexames.put(codigoSubexame, valor);
    }

    public Object getValorSubexame(String codigoSubexame){
        return subexames.get(codigoSubexame);
    }

    public Set<String> getCodigosSubexames(){
        // Returns the map's live key set, so removing a code from it also removes that sub-exam's
        // value.
        return subexames.keySet();
    }

    public Map<String, Object> getSubexames() {
        return subexames;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ExameResultado){
            ExameResultado outroExame = (ExameResultado)obj;
            // Case is ignored, so results coded "GLI" and "gli" compare equal.
            return outroExame.getCodigo().equalsIgnoreCase(this.codigo);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.codigo.hashCode();
    }

}
