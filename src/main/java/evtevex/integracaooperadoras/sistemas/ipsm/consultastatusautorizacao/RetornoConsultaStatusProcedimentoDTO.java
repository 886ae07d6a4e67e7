/*
 * Flat result of a status query: statusSolicitacao, authorised exams, mensagem, guia, senha, and
 * the authorisation and validity dates, all held as text.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import java.util.ArrayList;
import java.util.List;

public class RetornoConsultaStatusProcedimentoDTO {

    private String statusSolicitacao;
    /**
     * The list is created with the object and has no setter. Callers add exams through
     * getExamesAutorizados, which returns the live list itself, so an object that is never filled
     * reports an empty list, not null.
     */
    private List<String> examesAutorizados = new ArrayList<>();
    private String mensagem;
    private String guia;
    private String senha;
    /**
     * Both dates are free strings, with no format applied or checked here.
     */
    private String dataAut;
    private String dataValidade;

    public String getStatusSolicitacao() {
        return statusSolicitacao;
    }

    public void setStatusSolicitacao(String statusSolicitacao) {
        this.statusSolicitacao = statusSolicitacao;
    }

    public List<String> getExamesAutorizados() {
        return examesAutorizados;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getGuia() {
        return guia;
    }

    public void setGuia(String guia) {
        this.guia = guia;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getDataAut() {
        return dataAut;
    }

    public void setDataAut(String dataAut) {
        this.dataAut = dataAut;
    }

    public String getDataValidade() {
        return dataValidade;
    }

    public void setDataValidade(String dataValidade) {
        this.dataValidade = dataValidade;
    }
}
