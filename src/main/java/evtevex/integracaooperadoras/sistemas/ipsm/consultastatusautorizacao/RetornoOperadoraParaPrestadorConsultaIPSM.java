/*
 * Body node of the reply, sitting beside the header in RetornoConsultaIPSM and wrapping only the
 * servicosAutorizados node.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoOperadoraParaPrestadorConsultaIPSM {

    private RetornoServicosAutorizadosConsultaIPSM servicosAutorizados;

    public RetornoServicosAutorizadosConsultaIPSM getServicosAutorizados() {
        return servicosAutorizados;
    }

    public void setServicosAutorizados(RetornoServicosAutorizadosConsultaIPSM servicosAutorizados) {
        this.servicosAutorizados = servicosAutorizados;
    }
}
