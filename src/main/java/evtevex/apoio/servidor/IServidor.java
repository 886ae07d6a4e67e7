package evtevex.apoio.servidor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Esta interface prescreve  o comportamento do
 * servidor nas interações com o cliente.
 */
public interface IServidor extends Remote {

    /** Valida os dados do usuário*/
    public boolean validaCliente(String codigoCliente, String senha) throws RemoteException, SQLException;

    /** Obtém a lista de filiais do cliente*/
    public String getFiliais(String codigoCliente) throws RemoteException, SQLException;

    /** Obtém o código do cliente*/
    public String getCodigoCliente() throws RemoteException, SQLException;

    /** Obtém os parâmetros gerais do laboratório,
     * como dados de endereço e empresa*/
    public String getParametrosGerais() throws RemoteException, SQLException;

    /** Informa se o convênio informado é válido */
    public boolean validaConvenio(String codigoCliente, String codigoConvenio) throws RemoteException, SQLException;

    /** Obtém a descrição de um convênio através do seu código*/
    public String getNomeConvenio(String codigoCliente, String codigo) throws RemoteException, SQLException;

    /** Obtém a listagem de exames */
    public String getListagemExames(String codigoCliente, String filtros, boolean linksExamesAcima) throws RemoteException, SQLException;

    /** Obtém a lista de exames*/
    public String getExames(String codigoCliente, String filtro, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém a lista de exames que o laboratório de apoio realiza*/
    public String getExames(String codigoCliente, String exame, String[] setoresAditivo) throws RemoteException, SQLException;

    /** Obtém a lista de médicos*/
    public String getMedicos(String codigoCliente, String filtro, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém a lista de cidades*/
    public String getCidades(String codigoCliente, String filtro, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém a lista de bairros da cidade informada*/
    public String getBairros(String codigoCliente, String cidade, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém a lista de medicamentos utilizados pelo paciente*/
    public String getMedicamentos(String codigoCliente, String filtro, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém a lista de mensagens*/
    public String getMensagens(String codigoCliente, String filtro) throws RemoteException, SQLException;

    /** Envia o código do paciente para o laboratório de apoio*/
    public String enviarPaciente(String codigoCliente, String dadosPaciente, String operacao) throws RemoteException, SQLException;

    /** Obtém o código do paciente no laboratório de apoio*/
    public String getPaciente(String codigoCliente, String codigo) throws RemoteException, SQLException;

    /** Obtém o código da requisição no laboratório de apoio*/
    public String getRequisicao(String codigoCliente, String codigo) throws RemoteException, SQLException;

    /** Obtém uma lista de itens em aberto de uma requisição*/
    public String getExameRequisicao(String codigoCliente, String codigoRequisicao) throws RemoteException, SQLException;

    /** Obtém uma lista de recipientes*/
    public String getRecipientes(String codigoCliente, String numero, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Cria um lote no laboratório de apoio
     * para ser incluído um novo exame*/
    public String criarLote(String codigoCliente, String dadosLote, String operacao) throws RemoteException, SQLException;

    /** Obtém uma lista de feriados*/
    public String getFeriados(String codigoCliente, String codigo, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém a lista de materiais de coleta disponíveis*/
    public String getMaterialColeta(String codigoCliente, String filtro, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém lista de Métodos*/
    public String getMetodos(String codigoCliente, String codigo, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém lista de Prazos*/
    public String getPrazoEntrega(String codigoCliente, String nome, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém lista de Setores*/
    public String getSetores(String codigoCliente, String codigo, boolean apenasAtivos) throws RemoteException, SQLException;

    /** Obtém lista de resultados de determinado paciente/requisição/lote*/
    public String getResultados(String codigoCliente, String codigoPacienteApoio, String codigoRequisicaoApoio, String codigoLoteApoio) throws RemoteException, SQLException;

    /** Obtém o layout dos exames*/
    public String getLayout(String codigoCliente, String codigoExame) throws RemoteException, SQLException;

    /** Obtém a lista de usuários existente no Evtevex Jornada com as respectivas assinaturas
     * e carimbos (todos convertidos para um padrão decimal)*/
    public String getUsuarios() throws RemoteException, SQLException;

    /** Obtém uma lista de assinaturas
     * @param sigla SOMENTE uma sigla ou uma lista de siglas separadas por / (Exemplo: 'FJT', 'F/J/T')*/
    public String getAssinatura(String sigla) throws RemoteException, SQLException;

    /** Obtém uma lista de etiquetas*/
    public String getEtiquetas(String codigoCliente, String tipoAtendimento, String codigo) throws RemoteException, SQLException;

    /** Obtém o modelo do relatório*/
    public String getModeloRelatorio() throws RemoteException, SQLException;

    /** Obtém o maior código de requisição do lab apoiado, verificando a série*/
    public String getMaiorCodigoRequisicao(String codigoCliente, String serie, boolean manterAberto) throws RemoteException, SQLException;

    /** Obtém o maior código do lote do lab apoiado*/
    public String getMaiorCodigoLote(String codigoCliente, String codigo) throws RemoteException, SQLException;

    /**
     * Unlike the other methods, this one declares no SQLException, so callers only handle
     * RemoteException. As in any interface extending Remote, RemoteException must stay in every
     * throws clause, or RMI refuses to export the implementation. Returns raw bytes rather than
     * the String used by the other calls.
     */
    public byte[] getImagemSuporte() throws RemoteException;

}
