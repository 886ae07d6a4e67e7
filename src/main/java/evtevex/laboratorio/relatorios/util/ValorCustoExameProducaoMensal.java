/*
 * Holds two integer cost totals, one historical and one current. The no-argument constructor
 * starts both at zero, and getters and setters read or replace them.
 */
package evtevex.laboratorio.relatorios.util;

public class ValorCustoExameProducaoMensal {
    /**
     * Neither field is checked: the setters accept any int, including negative values.
     */
    private int somaTotalCustoSimplesExameHistorico;
    private int somaTotalCustoSimplesExameAtual;

    public ValorCustoExameProducaoMensal(){
        this.somaTotalCustoSimplesExameHistorico = 0;
        this.somaTotalCustoSimplesExameAtual = 0;
    }

    public ValorCustoExameProducaoMensal(int somaTotalCustoSimplesExameHistorico, int somaTotalCustoSimplesExameAtual) {
        this.somaTotalCustoSimplesExameHistorico = somaTotalCustoSimplesExameHistorico;
        this.somaTotalCustoSimplesExameAtual = somaTotalCustoSimplesExameAtual;
    }

    public int getSomaTotalCustoSimplesExameAtual() {
        return this.somaTotalCustoSimplesExameAtual;
    }

    public int getSomaTotalCustoSimplesExameHistorico() {
        return this.somaTotalCustoSimplesExameHistorico;
    }

    public void setSomaTotalCustoSimplesExameAtual(int somaTotalCustoSimplesExameAtual) {
        this.somaTotalCustoSimplesExameAtual = somaTotalCustoSimplesExameAtual;
    }

    public void setSomaTotalCustoSimplesExameHistorico(int somaTotalCustoSimplesExameHistorico) {
        this.somaTotalCustoSimplesExameHistorico = somaTotalCustoSimplesExameHistorico;
    }
}
