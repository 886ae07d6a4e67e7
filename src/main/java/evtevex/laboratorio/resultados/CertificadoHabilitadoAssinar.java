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
    private boolean gerarArquivoXmlFisico = false;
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

    public boolean isGerarArquivoXmlFisico() {
        return gerarArquivoXmlFisico;
    }

    public void setGerarArquivoXmlFisico(boolean gerarArquivoXmlFisico) {
        this.gerarArquivoXmlFisico = gerarArquivoXmlFisico;
    }

    /**
     * Caminho do arquivo gravado quando isGerarArquivoXmlFisico() é verdadeiro.
     */
    public String getXmlSaidaArquivo() {
        return xmlSaidaArquivo;
    }

    public boolean isAssinaturaEnvelopada() {
        return assinaturaEnvelopada;
    }
}
