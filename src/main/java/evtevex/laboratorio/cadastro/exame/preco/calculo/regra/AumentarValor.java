/*
 * Raises a value by a percentage: 100 with 10 gives 100 × 1.1 = 110.
 */
package evtevex.laboratorio.cadastro.exame.preco.calculo.regra;

public class AumentarValor implements RegraDePercentual {
    @Override
    public Double executar(Double valor, Double percentual) {
        return valor *= (1 + (percentual / 100));
    }
}
