/*
 * Read-only view of a node in the tree built from a result XML document. It gives parent, element
 * name, text value, attributes (one of which may be marked as the ID) and children looked up by
 * position or name.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ElementoHPardini {
    public ElementoHPardini getPai();
    public boolean contemAtributoID();
    public boolean contemAtributos();
    public boolean contemAtributo(String atributo);
    public boolean contemFilhos();
    public boolean contemFilho(String nome);
    
    public String getNome();
    public String getNomeAtributoID();
    public Set<String> getAtributos();
    public Map<String, String> getMapaAtributos();
    public List<ElementoHPardini> getFilhos();
    /**
     * In ElementoHPardiniImpl, this falls back to grandchildren when no direct child has the given
     * name.
     */
    public List<ElementoHPardini> getFilhos(String nome);
    public ElementoHPardini getFilho(String nome);
    public String getValor();
    public String getValorAtributo(String atributo);
    public String getValorAtributoID();

}
