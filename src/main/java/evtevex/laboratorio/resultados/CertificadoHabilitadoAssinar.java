package evtevex.laboratorio.resultados;

/**
 * Certificado digital (PKCS12) escolhido para assinar um XML, com o XML original e o assinado.
 * O tipo é "F" (certificado da filial) ou "U" (do usuário).
 */
public class CertificadoHabilitadoAssinar {

    private String tipo;
    private byte[] certificado;
    private String senha;
    private String xmlOriginal;
    private String xmlAssinado;
    private String xmlSaidaArquivo;
    /**
     * A assinatura envelopada leva o certificado X509 no KeyInfo, que é o que a validação do
     * laudo (ValidarXMLAssinado) procura.
     */
    private boolean assinaturaEnvelopada = true;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public byte[] getCertificado() {
        return certificado;
    }

    public void setCertificado(byte[] certificado) {
        this.certificado = certificado;
    }

    /**
     * Senha do certificado, no formato pedido pelo KeyStore.
     */
    public char[] getSenha() {
        return senha == null ? null : senha.toCharArray();
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getXmlOriginal() {
        return xmlOriginal;
    }

    public void setXmlOriginal(String xmlOriginal) {
        this.xmlOriginal = xmlOriginal;
    }

    public String getXmlAssinado() {
        return xmlAssinado;
    }

    public void setXmlAssinado(String xmlAssinado) {
        this.xmlAssinado = xmlAssinado;
    }

    /**
     * O XML assinado é gravado em arquivo quando há o caminho de saída (setXmlSaidaArquivo).
     */
    public boolean isGerarArquivoXmlFisico() {
        return xmlSaidaArquivo != null;
    }

    /**
     * false descarta o caminho de saída; true só grava com o caminho dado em setXmlSaidaArquivo.
     */
    public void setGerarArquivoXmlFisico(boolean gerarArquivoXmlFisico) {
        if (!gerarArquivoXmlFisico) {
            xmlSaidaArquivo = null;
        }
    }

    public String getXmlSaidaArquivo() {
        return xmlSaidaArquivo;
    }

    public void setXmlSaidaArquivo(String xmlSaidaArquivo) {
        this.xmlSaidaArquivo = xmlSaidaArquivo;
    }

    public boolean isAssinaturaEnvelopada() {
        return assinaturaEnvelopada;
    }
}
