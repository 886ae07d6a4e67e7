package evtevex.integracaohospitais.sistemas;

import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;

import java.awt.Window;

/**
 * Contract each hospital integration implements: run the exchange, hold its XML configuration and
 * manage its database connections.
 */
public interface IntegracaoHospital {
    public static final String TEMPO_INTEGRACAO = "TempoIntegracao";
    /**
     * Same text as TAG_EXPORTACAO_NOME_INTEGRACAO in AbstractIntegracaoHospital; changing one
     * without the other makes them diverge.
     */
    public static final String NOME_INTEGRACAO_HOSPITAL = "NomeIntegracaoHospital";
    public static final String IP_DB = "IpBD";
    public static final String PORTA_DB = "PortaBD";
    public static final String NOME_DB = "NomeBD";
    public static final String USUARIO_CONEXAO = "UsuarioConexao";
    public static final String SENHA_CONEXAO = "SenhaConexao";
    public static final String API_STATUS = "API_Status";
    
    /**
     * Executa a integração com o hospital.
     * @return os erros ocorridos na integração
     */
    public DadosErrosIntegracaoHospital integrarHospital();
    
    public void setXML(String xml);
    public String getXML();
        
    public boolean getConectarBanco();
    
    /**
     * Método utilizado para configurar qualquer coisa específica que o hospital necessite...
     * @param janela
     * @param codigoFilial
     * @param arquivoINI
     */
    public void configurar(Window janela, String codigoFilial, boolean arquivoINI);
    
    public boolean isConexaoOK();
    
    public void fecharConexoes();
}
