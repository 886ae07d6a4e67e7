/*
 * Contracted-provider block sent in an IPSM authorization status query, carrying the provider's
 * code at the operator and its name as plain text properties with no validation.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

/**
 * Dados do contratado (prestador) no pedido de status da autorização.
 */
public class EnvioDadosContratadoConsultaAutorizacaoIPSM {

    private String codigoPrestadorNaOperadora;
    private String nomeContratado;

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }

    public String getNomeContratado() {
        return nomeContratado;
    }

    public void setNomeContratado(String nomeContratado) {
        this.nomeContratado = nomeContratado;
    }

}
