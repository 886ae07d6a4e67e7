/*
 * Collects the names of fields whose values are empty, one name per failed check.
 */
package evtevex.laboratorio.util;

import evtevex.util.Funcoes;

import java.util.ArrayList;

public class ListaErros{
    
    ArrayList<String> lista = new ArrayList<String>();
    
    /**
     * Returns the value unchanged, so a call can be placed around an assignment. Each call with an
     * empty value adds the field name again, so the list can hold duplicates.
     */
    public String addValor(String valor, String campo) {
        
        if (Funcoes.textoVazio(valor)) {
            lista.add(campo);
        }

        return valor;
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller show up here.
     */
    public ArrayList<String> getLista() {
        return lista;
    }
    
}
