/*
 * Immutable path segment: a name, an ID attribute name and an ID value, each null when absent.
 */
package evtevex.laboratorio.util.parsers.solucao.resultado;

class Elemento{
    final String nome;
    final String idNome;
    final String idValor;
    Elemento(String nome, String idNome, String idValor){
        this.nome = nome;
        this.idNome = idNome;
        this.idValor = idValor;
    }
}
