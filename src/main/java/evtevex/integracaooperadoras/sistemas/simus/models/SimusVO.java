package evtevex.integracaooperadoras.sistemas.simus.models;

/**
 * Contém algumas informações a respeito da operadora SIMUS necessárias para realizar o resgaste, e consultar o resultado
 * dos exames resgatados para aquela operadora
 */
public class SimusVO {

    /**
     * Código da Estação de trabalho
     */
    private int codigoEstacao;

    /**
     * Chave de integração
     */
    private String chaveIntegracao;

    /**
     * Endereço para execução do Web Service de resgate de requisições
     */
    private String enderecoWSResgate;

    /**
     * Endereço para execução do Web Service de envio de resultados
     */
    private String enderecoWSResultado;

    // getters and setters

    public int getCodigoEstacao() {
        // codigoEstacao is an int, so it defaults to 0 when the configuration never set it.
        return codigoEstacao;
    }

    public void setCodigoEstacao(int codigoEstacao) {
        this.codigoEstacao = codigoEstacao;
    }

    public String getChaveIntegracao() {
        return chaveIntegracao;
    }

    public void setChaveIntegracao(String chaveIntegracao) {
        this.chaveIntegracao = chaveIntegracao;
    }

    /**
     * Retrieval and result delivery use two separate endpoints. Filling only one of them leaves
     * the other operation with a null address.
     */
    public String getEnderecoWSResgate() {
        return enderecoWSResgate;
    }

    public void setEnderecoWSResgate(String enderecoWSResgate) {
        this.enderecoWSResgate = enderecoWSResgate;
    }

    public String getEnderecoWSResultado() {
        return enderecoWSResultado;
    }

    public void setEnderecoWSResultado(String enderecoWSResultado) {
        this.enderecoWSResultado = enderecoWSResultado;
    }

}
