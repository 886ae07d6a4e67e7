/*
 * Lowers a value by a percentage: 100 with 10 gives 100 × 0.9 = 90.
 */
package evtevex.laboratorio.cadastro.exame.preco.calculo.regra;

public class DiminuirValor implements RegraDePercentual {
    @Override
    public Double executar(Double valor, Double percentual) {
        return valor *= (1 - (percentual / 100));
    }
}
