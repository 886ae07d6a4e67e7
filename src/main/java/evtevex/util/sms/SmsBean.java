package evtevex.util.sms;

/**
 * SMS a enviar: filial e código do log (logsms), número do celular e mensagem.
 * id é o identificador devolvido pelo modem depois do envio.
 */
public class SmsBean implements Cloneable {

    private Integer filial;
    private Long codigo;
    private String numero;
    private String mensagem;
    private Integer id;

    public SmsBean(int filial, long codigo, String numero, String mensagem) {
        this.filial = filial;
        this.codigo = codigo;
        this.numero = numero;
        this.mensagem = mensagem;
    }

    public Integer getFilial() {
        return filial;
    }

    public Long getCodigo() {
        return codigo;
    }

    public String getNumero() {
        return numero;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Cópia usada para dividir mensagens longas em duas partes
     */
    @Override
    public SmsBean clone() {
        try {
            return (SmsBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return filial + " - " + codigo + " - " + numero + " - " + mensagem;
    }
}
