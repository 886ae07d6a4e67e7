/*
 * Holds the procedimento code of one service in an authorization status reply;
 * RetornoServicoAutorizadoConsultaIPSM nests it as its procedimento field.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoProcedimentoConsultaIPSM {
    private String codigoProcedimento;

    public String getCodigoProcedimento() {
        return codigoProcedimento;
    }

    public void setCodigoProcedimento(String codigoProcedimento) {
        this.codigoProcedimento = codigoProcedimento;
    }

}
