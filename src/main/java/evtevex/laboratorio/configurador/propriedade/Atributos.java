/*
 * Pairs a style object with start and end positions, both initially -1.
 */
package evtevex.laboratorio.configurador.propriedade;

class Atributos {
    int posicaoInicial;
    int posicaoFinal;
    Object estilo;

    public Atributos() {
        posicaoInicial = -1;
        posicaoFinal = -1;
    }
}
