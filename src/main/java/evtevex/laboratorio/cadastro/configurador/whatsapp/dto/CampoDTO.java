package evtevex.laboratorio.cadastro.configurador.whatsapp.dto;

/**
 * One template placeholder and the value expression configured for it.
 */
public class CampoDTO {
    private String campo;
    private String valor;

    public String getCampo() {
        return this.campo;
    }

    public void setCampo(final String campo) {
        this.campo = campo;
    }

    public String getValor() {
        return this.valor;
    }

    public void setValor(final String valor) {
        this.valor = valor;
    }
}
