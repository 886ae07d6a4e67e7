/*
 * Reply to sending one exam to Unimed Vale dos Sinos. It holds status, message, guide and protocol
 * number as text, and none of them is interpreted here.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos.models;

/**
 * Resposta do envio de um exame à Unimed Vale dos Sinos.
 */
public class RetornoValeDosSinos {

    private String status;
    private String mensagem;
    private String guia;
    /**
     * The field is spelled protoclo, and its accessors follow that spelling.
     */
    private String protoclo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getProtoclo() {
        return protoclo;
    }

    public void setProtoclo(String protoclo) {
        this.protoclo = protoclo;
    }

}
