/*
 * A simple element tree in which each node has a required name, an optional text value, named
 * attributes, ordered children and a link to its parent. One attribute can be marked as the ID,
 * and its name is kept apart so its value can be fetched directly. Child lookups by name compare
 * exactly and case-sensitively. Getters return copies of the attribute map, key set and child
 * list.
 */
package evtevex.laboratorio.util.parsers.alvaro.resultado;

import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public  class ElementoAlvaro
{
    /**
     * Set only by the constructor, and addFilho does not change a child's parent, so parent links
     * hold only when the same node is passed to both.
     */
    private ElementoAlvaro pai;
    /**
     * atributoID holds only the attribute name, while its value lives in atrs.
     */
    private String nome, valor, atributoID;
    private Map<String, String> atrs;
    private List<ElementoAlvaro> filhos;

    public ElementoAlvaro(ElementoAlvaro pai, String nome, String valor)
    {
        this.pai = pai;
        Funcoes.validarNaoNull(nome, "nome");
        this.nome = nome;
        this.valor = valor;

        atrs = new HashMap<String, String>();
        filhos = new ArrayList<ElementoAlvaro>();

        atributoID = null;
    }

    public ElementoAlvaro(ElementoAlvaro pai, String nome)
    {
        this(pai, nome, null);
    }

    public ElementoAlvaro getPai()
    {
        return pai;
    }

    public void setNome(String nome)
    {
        Funcoes.validarNaoNull(nome, "nome");
        this.nome = nome;
    }

    public void setValor(String valor)
    {
        this.valor = valor;
    }

    public void setAtributo(String atr, String valor)
    {
        Funcoes.validarNaoNull(atr, "atr");
        Funcoes.validarNaoNull(valor, "valor");
        atrs.put(atr, valor);
    }

    public void setAtributoID(String atr, String valor)
    {
        Funcoes.validarNaoNull(atr, "atr");
        Funcoes.validarNaoNull(valor, "valor");
        // A later call moves the ID to the new name but leaves the earlier attribute in atrs.
        atributoID = atr;
        atrs.put(atr, valor);
    }

    public void addFilho(ElementoAlvaro filho)
    {
        Funcoes.validarNaoNull(filho, "filho");
        filhos.add(filho);
    }

    public boolean contemAtributo(String atributo)
    {
        return atrs.containsKey(atributo);
    }

    public boolean contemAtributoID()
    {
        // False until setAtributoID has been called.
        return atributoID != null && atrs.containsKey(atributoID);
    }

    public boolean contemAtributos()
    {
        return !atrs.isEmpty();
    }

    public boolean contemFilho(String nome)
    {
        for(ElementoAlvaro filho : filhos)
            if(filho.getNome().equals(nome))
                return true;

        return false;
    }

    public boolean contemFilhos()
    {
        return !filhos.isEmpty();
    }

    public Set<String> getAtributos()
    {
        return new HashSet<String>(atrs.keySet());
    }

    public Map<String, String> getMapaAtributos()
    {
        return new HashMap<String, String>(atrs);
    }

    /**
     * Returns the first child with that name in insertion order, or null if there is none.
     */
    public ElementoAlvaro getFilho(String nome)
    {
        for(ElementoAlvaro filho : filhos)
            if(filho.getNome().equals(nome))
                return filho;

        return null;
    }

    public List<ElementoAlvaro> getFilhos()
    {
        // Only the list is copied; the children are shared, so changes to them affect this tree.
        return new ArrayList<ElementoAlvaro>(filhos);
    }

    public List<ElementoAlvaro> getFilhos(String nome)
    {
        ArrayList<ElementoAlvaro> temp = new ArrayList<ElementoAlvaro>();

        for(ElementoAlvaro filho : filhos)
            if(filho.getNome().equals(nome))
                temp.add(filho);

        return temp;
    }

    public String getNome()
    {
        return nome;
    }

    public String getNomeAtributoID()
    {
        return atributoID;
    }

    public String getValor()
    {
        return valor;
    }

    public String getValorAtributo(String atributo)
    {
        return atrs.get(atributo);
    }

    public String getValorAtributoID()
    {
        // With no ID set this looks up a null key, which HashMap answers with null.
        return atrs.get(atributoID);
    }
}
