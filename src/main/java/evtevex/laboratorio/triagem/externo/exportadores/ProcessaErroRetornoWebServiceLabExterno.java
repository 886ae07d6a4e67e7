package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.util.StringUtil;

/**
 * Processa a mensagem de erro proveniente do webservice da integração com o
 * laboratório externo.
 *
 */
public class ProcessaErroRetornoWebServiceLabExterno {

    /**
     * Constantes
     */
    private static final String RegistroRejeitado = "RegistroRejeitado";
    private static final String Erro = "Erro";
    private static final String Descricao = "Descricao";
    /**
     * Atributos
     */
    protected String xmlErro;
    protected String xmlDetalhe;
    protected String xmlRetorno;
    /**
     * Set only through processa, which only the single-argument constructor calls.
     */
    protected boolean registroRejeitado = false;

    /**
     * Construtor da classe ProcessaErroRetornoWebServiceLabExterno
     *
     * @param erro Mensagem de erro dado pelo webService.
     * @param detalhe
     */
    public ProcessaErroRetornoWebServiceLabExterno(String erro, String detalhe) {
        // This constructor does no parsing, so registroRejeitado stays false.
        xmlErro = erro;
        xmlDetalhe = detalhe;
        xmlRetorno = detalhe;
    }

    /**
     * Construtor da classe ProcessaErroRetornoWebServiceLabExterno
     *
     * @param erro Mensagem de erro dado pelo webService
     * @param error
     */
    public ProcessaErroRetornoWebServiceLabExterno(String erro, StackTraceElement[] error) {
        xmlErro = erro;
        // xmlRetorno stays null here.
        xmlDetalhe = getStackTrace(error);
    }

    /**
     * Construtor da classe ProcessaErroRetornoWebServiceLabExterno
     *
     * @param erro XML de retorno do webService
     */
    public ProcessaErroRetornoWebServiceLabExterno(String erro) {        
        // xmlErro stays null unless processa finds a Descricao.
        xmlRetorno = erro;
        xmlDetalhe = erro;
        processa();
    }
    
    /**
     * Método que separa os dados da string XML.
     */
    private void processa() {
        
        // xmlRetorno must be non-null. Tags are matched as plain substrings.
        if (xmlRetorno.indexOf(RegistroRejeitado) > -1) {
            registroRejeitado = true;
            
            if (xmlRetorno.indexOf(Erro) > -1) {
                String registroRejeitado = StringUtil.getValor(xmlRetorno.toString(), RegistroRejeitado);
                String erro = StringUtil.getValor(registroRejeitado.toString(), Erro);
                if (erro.indexOf(Descricao) > -1) {
                    String descricao = StringUtil.getValor(erro.toString(), Descricao);
                    // Keeps only the text after the last colon, without "]" or ">", e.g. "X: campo
                    // inválido]>" becomes "campo inválido".
                    String[] descricaoSplit = descricao.split("\\:");
                    xmlErro = descricaoSplit[descricaoSplit.length - 1].replaceAll("\\]", "").replaceAll("\\>", "").trim();                    
                }
            }
        }
    }

    /**
     * Monta o texto do rastreamento da pilha, uma linha por elemento.
     *
     * @param error
     * @return String, ou null se não houver elementos.
     */
    private String getStackTrace(StackTraceElement[] error) {
        // A null or empty trace leaves xmlDetalhe null.
        if (error == null || error.length == 0) {
            return null;
        }
        StringBuilder texto = new StringBuilder();
        for (StackTraceElement e : error) {
            // Each line is class(line), e.g. "a.B(12)".
            texto.append(e.getClassName());
            texto.append("(");
            texto.append(e.getLineNumber());
            texto.append(")\n");
        }
        return texto.toString();
    }

    /**
     * Obtém o restante da mensagem de erro.
     *
     * @return String.
     */
    public String getXmlDetalhe() {
        return xmlDetalhe;
    }

    /**
     * Obtém o erro para mostra ao usuário final.
     *
     * @return String.
     */
    public String getXmlErro() {
        return xmlErro;
    }
    
    /**
     * Retorna o erro registro rejeitado
     * @return boolean
     */
    public boolean getRegistroRejeitado() {
        return this.registroRejeitado;
    }
    
}
