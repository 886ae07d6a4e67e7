/*
 * Top of an authorization status reply: the list of authorized services and the request status
 * string. Both fields start null. The setter stores the given list reference itself and the getter
 * returns that same reference, so changes made through either side are shared.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import java.util.List;

public class RetornoServicosAutorizadosConsultaIPSM {
    private List<RetornoServicoAutorizadoConsultaIPSM> listaServicoAutorizado;
    private String statusSolicitacao;

    public List<RetornoServicoAutorizadoConsultaIPSM> getListaServicoAutorizado() {
        return listaServicoAutorizado;
    }

    public void setListaServicoAutorizado(List<RetornoServicoAutorizadoConsultaIPSM> listaServicoAutorizado) {
        this.listaServicoAutorizado = listaServicoAutorizado;
    }

    public String getStatusSolicitacao() {
        return statusSolicitacao;
    }

    public void setStatusSolicitacao(String statusSolicitacao) {
        this.statusSolicitacao = statusSolicitacao;
    }

}
