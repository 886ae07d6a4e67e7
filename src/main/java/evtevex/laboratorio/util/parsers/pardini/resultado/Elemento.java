/*
 * Plain holder for one parsed path segment: a name plus an optional ID attribute name and value,
 * any of which may be null.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

class Elemento {
    final String nome;
    final String idNome;
    final String idValor;
    
    Elemento(String nome, String idNome, String idValor) {
        this.nome = nome;
        this.idNome = idNome;
        this.idValor = idValor;
    }
}
