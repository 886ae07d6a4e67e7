/*
 * Holds the name of one table that is to be copied.
 */
package evtevex.laboratorio.util;

class Tabela {
    
    String nome;
    
    public Tabela(String nome) {
        
        this.nome = nome;
    }
}
