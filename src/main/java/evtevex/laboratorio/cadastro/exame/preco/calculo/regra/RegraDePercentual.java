package evtevex.laboratorio.cadastro.exame.preco.calculo.regra;

/**
 * Interface com responsabilidade de definir as regras usadas no calculo do percentual.
 */
public interface RegraDePercentual {
    /**
     * percentual is in percent units, so 10 means ten percent, not 0.1.
     */
    Double executar(Double valor, Double percentual);
}
