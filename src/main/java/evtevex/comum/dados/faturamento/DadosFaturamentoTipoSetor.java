/*
 * A mutable holder pairing an EnumTipoRateio with one DadosFaturamento. Both fields start null,
 * and the setters store whatever they receive without any validation.
 */
package evtevex.comum.dados.faturamento;

import evtevex.model.enums.EnumTipoRateio;

/**
 * Dados de faturamento associados a um tipo de rateio.
 */
public class DadosFaturamentoTipoSetor {

    private EnumTipoRateio tipoRateio;
    private DadosFaturamento dadosFaturamento;

    public EnumTipoRateio getTipoRateio() {
        return tipoRateio;
    }

    public void setTipoRateio(EnumTipoRateio tipoRateio) {
        this.tipoRateio = tipoRateio;
    }

    public DadosFaturamento getDadosFaturamento() {
        return dadosFaturamento;
    }

    public void setDadosFaturamento(DadosFaturamento dadosFaturamento) {
        this.dadosFaturamento = dadosFaturamento;
    }

}
