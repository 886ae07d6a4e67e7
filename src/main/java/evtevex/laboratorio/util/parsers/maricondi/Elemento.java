/*
 * Holds an element name with an identifier name and its value, all fixed at construction.
 */
package evtevex.laboratorio.util.parsers.maricondi;

class Elemento
{
    final String nome;
    final String idNome;
    final String idValor;

    Elemento(String nome, String idNome, String idValor)
    {
        this.nome = nome;
        this.idNome = idNome;
        this.idValor = idValor;
    }
}
