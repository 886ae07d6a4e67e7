/*
 * Pairs a start and end position, both -1 until assigned, with a style value.
 */
package evtevex.laboratorio.impressao.componente;

public class AtributosFonteTextoEstatico {
    int posicaoInicial = -1;
    int posicaoFinal = -1;
    Object estilo;

    public AtributosFonteTextoEstatico() {
    }
}
