package evtevex.integracaooperadoras.sistemas.simus.models;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

import java.util.ArrayList;

/**
 * Representa o retorno do sistema SIMUS para um requisição de envio de resultado
 */
public class RetornoSimusVO {

    /**
     * Código de retorno
     */
    private int code;

    /**
     * Mensagem de retorno
     */
    private String message;

    /**
     * Documentos da operação
     */
    private ArrayList<RetornoDocSimusVO> docs;

    /**
     * Operaçãoes de exames resgatados/enviados para o Simus
     */
    private OperacaoSimusVO operacaoSimusVO;

    /**
     * Log de Integração com o sistema Simus
     */
    private LogIntegracaoOperadora logIntegracao;

    // getters and setters

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * docs stays null until setDocs is called, so callers must check for null before iterating.
     */
    public ArrayList<RetornoDocSimusVO> getDocs() {
        return docs;
    }

    public void setDocs(ArrayList<RetornoDocSimusVO> docs) {
        this.docs = docs;
    }

    public OperacaoSimusVO getOperacaoSimusVO() {
        return operacaoSimusVO;
    }

    public void setOperacaoSimusVO(OperacaoSimusVO operacaoSimusVO) {
        this.operacaoSimusVO = operacaoSimusVO;
    }

    public String getSituacao() {

        // Only exactly 200 gives "E". Every other code gives "R", including other 2xx values and
        // the default 0 of an unfilled return.
        return code == 200 ? "E" : "R";
    }

    public LogIntegracaoOperadora getLogIntegracao() {
        return logIntegracao;
    }

    public void setLogIntegracao(LogIntegracaoOperadora logIntegracao) {
        this.logIntegracao = logIntegracao;
    }
}
