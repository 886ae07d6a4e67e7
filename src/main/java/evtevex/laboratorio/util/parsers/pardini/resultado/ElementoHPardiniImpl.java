/*
 * Mutable tree node that ParserResultadoHPardini builds from an XML document. Each node keeps its
 * element name, an optional text value, a map of attributes, an ordered list of children and a
 * link to its parent. One attribute can be marked as the node's ID: it is stored in the same map
 * as the others, and its key is also kept separately. The collection getters return new
 * collections, so changes to the node go through the setters and addFilho.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementoHPardiniImpl implements ElementoHPardini {
    private ElementoHPardini pai;
    private String nome;
    private String valor;
    /**
     * Key of the ID attribute inside atrs, or null until setAtributoID has been called.
     */
    private String atributoID;
    private Map<String, String> atrs;
    /**
     * Children in insertion order; every lookup by name scans this list from the start.
     */
    private List<ElementoHPardini> filhos;

    /**
     * 
     * @param nome
     *            - nao pode ser null
     * @param valor
     */
    public ElementoHPardiniImpl(ElementoHPardini pai, String nome, String valor) {
        // pai is not checked; the root node built by ParserResultadoHPardini passes null here.
        this.pai = pai;
        Funcoes.validarNaoNull(nome, "nome");
        this.nome = nome;
        this.valor = valor;
        this.atrs = new HashMap<String, String>();
        this.filhos = new ArrayList<ElementoHPardini>();
        this.atributoID = null;
    }

    /**
     * 
     * @param nome
     *            - nao pode ser null
     */
    public ElementoHPardiniImpl(ElementoHPardini pai, String nome) {
        this(pai, nome, null);
    }
    
    @Override
    public ElementoHPardini getPai() {
        return pai;
    }

    /**
     * @param nome
     *            - nao pode ser null
     */
    public void setNome(String nome) {
        Funcoes.validarNaoNull(nome, "nome");
        this.nome = nome;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setAtributo(String atr, String valor) {
        Funcoes.validarNaoNull(atr, "atr");
        Funcoes.validarNaoNull(valor, "valor");
        this.atrs.put(atr, valor);
    }

    public void setAtributoID(String atr, String valor) {
        Funcoes.validarNaoNull(atr, "atr");
        Funcoes.validarNaoNull(valor, "valor");
        // Records atr as the ID key and stores its value in atrs in the same step. A second call
        // moves the ID to the new key, and the earlier ID attribute stays in atrs as an ordinary
        // attribute.
        this.atrs.put(this.atributoID = atr, valor);
    }

    public void addFilho(ElementoHPardini filho) {
        Funcoes.validarNaoNull(filho, "filho");
        this.filhos.add(filho);
    }

    @Override
    public boolean contemAtributo(String atributo) {
        return this.atrs.containsKey(atributo);
    }

    @Override
    public boolean contemAtributoID() {
        // False until setAtributoID has run.
        return this.atributoID != null && this.atrs.containsKey(this.atributoID);
    }

    @Override
    public boolean contemAtributos() {
        return !this.atrs.isEmpty();
    }

    @Override
    public boolean contemFilho(String nome) {
        for (ElementoHPardini filho : this.filhos) {
            if (filho.getNome().equals(nome)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contemFilhos() {
        return !this.filhos.isEmpty();
    }

    @Override
    public Set<String> getAtributos() {
        // The returned set also contains the ID attribute's name, because the ID is kept in atrs.
        return new HashSet<String>(this.atrs.keySet());
    }

    @Override
    public Map<String, String> getMapaAtributos() {
        return new HashMap<String, String>(this.atrs);
    }

    @Override
    public ElementoHPardini getFilho(String nome) {
        // Returns the first direct child with this name in insertion order, or null when none
        // matches; grandchildren are not searched here.
        for (ElementoHPardini filho : this.filhos) {
            if (filho.getNome().equals(nome)) {
                return filho;
            }
        }
        return null;
    }

    @Override
    public List<ElementoHPardini> getFilhos() {
        return new ArrayList<ElementoHPardini>(this.filhos);
    }

    @Override
    public List<ElementoHPardini> getFilhos(String nome) {
        ArrayList<ElementoHPardini> temp = new ArrayList<ElementoHPardini>();
        for (ElementoHPardini filho : this.filhos) {
            if (filho.getNome().equals(nome)) {
                temp.add(filho);
            }
        }
        // Grandchildren are searched only when no direct child matches, and only one level deeper.
        // Example: for root > Pedido > Exame, getFilhos("Exame") on root finds no direct Exame and
        // returns the Exame under Pedido. If root also had a direct Exame child, only that one
        // would be returned.
        if (temp.size() == 0) {
            for (ElementoHPardini filho : this.filhos) {
                for (ElementoHPardini neto : filho.getFilhos()) {
                    if (neto.getNome().equals(nome)) {
                        temp.add(neto);
                    }
                }
            }
        }
        return temp;
    }

    @Override
    public String getNome() {
        return this.nome;
    }

    @Override
    public String getNomeAtributoID() {
        return this.atributoID;
    }

    @Override
    public String getValor() {
        return this.valor;
    }

    @Override
    public String getValorAtributo(String atributo) {
        return this.atrs.get(atributo);
    }

    @Override
    public String getValorAtributoID() {
        // Looks atributoID up in atrs; before setAtributoID has run, the looked-up key is null.
        return this.atrs.get(this.atributoID);
    }

}
