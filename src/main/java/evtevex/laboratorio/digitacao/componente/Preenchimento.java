/*
 * Immutable pair of float values, the amount to fill and a difference, visible only inside this
 * package.
 */
package evtevex.laboratorio.digitacao.componente;

/**
 *
 * guarda o valor a preencher e a diferença
 */
class Preenchimento {

    private float preencher;

    private float diferenca;

    public Preenchimento(float preencher, float diferenca) {
        this.preencher = preencher;
        this.diferenca = diferenca;
    }

    public float getPreencher() {
        return preencher;
    }

    public float getDiferenca() {
        return diferenca;
    }

}
