/*
 * Per-entity totals kept by ListaConvenioEntidade, keyed by codigoEntidade. Both totals start at
 * zero so amounts can be added without a null check.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import java.math.BigDecimal;

class Entidade {
    int codigoEntidade;

    public BigDecimal somatorioValorBase;
    public BigDecimal somatorioValorComissao;

    public Entidade(int codigoEntidade) {
        this.codigoEntidade = codigoEntidade;
        this.somatorioValorBase = BigDecimal.ZERO;
        this.somatorioValorComissao = BigDecimal.ZERO;
    }
}
