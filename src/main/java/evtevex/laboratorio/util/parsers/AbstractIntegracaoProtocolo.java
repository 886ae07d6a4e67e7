package evtevex.laboratorio.util.parsers;

import evtevex.model.vo.cadastro.exame.LabExternoVersaoTermoVO;

import java.util.Date;

import javax.swing.JTextArea;

/**
 * Classe de integração. Como comunicar entre laboratórios client e remoto
 */
public abstract class AbstractIntegracaoProtocolo {

    /**
     * Método para retornar a palavra chave da integração.
     */
    protected abstract String getPalavraChave();

    /**
     * Método para retornar o nome do diretório onde exportaremos as solicitações de exame feitas aqui na minha instância para o laboratório remoto
     * 
     * @return (String) Diretório para exportação
     */
    protected abstract String getDiretorioIntegracaoExportar();

    /**
     * Método para retornar o nome do diretório onde importamos as solicitações de exame feitas em outro laboratório onde a integração está sendo parametrizada.
     *
     * @return (String) Diretório de importação
     */
    protected abstract String getDiretorioIntegracaoImportar();

    /**
     *
     * @param diretorio
     * @return <li>TRUE - se o diretório existe;
     * <li>FALSE - se o diretório for null ou não existir
     */
    public abstract boolean validarConfiguracaoParaExportar(String diretorio);

    /**
     *
     * @param diretorio Nome do diretório onde os arquivos dos solicitantes vivem
     * @param sequencialEstacao A combinação do sequencial da requisição com o código da estação. No ponto a_1234_106987
     * @return (boolean) <br>
     * TRUE - se o diretório existe e o sequencial não for null <br>
     * FALSE - se o diretório for null ou não existir, ou o sequencial for inválido
     */
    public abstract boolean validarConfiguracaoParaImportar(String diretorio, String sequencialEstacao);

    /**
     * Obtem os dados do termo de aceite do laboratório
     */
    public abstract LabExternoVersaoTermoVO getTermoDeAceite(int filial, int numero);

    /**
     * Identifica que o termo está aceito ou não para o próprio laboratório. Se aceito não pergunta novamente.
     *
     * @param filial
     * @param numero
     */
    public abstract boolean isTermoAceito(int filial, int numero);

    /**
     * Método para tentar estabelecer conexão com o endereço remoto.
     *
     * @return (boolean) TRUE - conseguiu se comunicar. <br>
     * FALSE - nao foi possivel estabelecer a conexão.
     */
    public abstract boolean pingar();

    /**
     * Método para enviar dados via rede.
     *
     * @param filial
     * @param numero
     * @param dados xml da requisição do exame
     * @return retorno da integração
     */
    public abstract RetornoIntegracaoDePara enviarDados(int filial, int numero, String dados);

    /**
     * Importa XML de dados da requisição e grava no arquivo apropriado
     *
     * @param codigoEmpresa Código da empresa destinária
     * @param codigoLocacional Código da locacional destinatária
     * @param xml Xml de dados da requisição a ser importado
     * @param sequencialEstacao A combinação do sequencial da requisição com o código da estação. No ponto a_1234_106987
     */
    public abstract RetornoIntegracaoDePara importarDados(int codigoEmpresa, int codigoLocacional, String xml, String sequencialEstacao) throws IntegracaoProtocoloException;

    /**
     * Implementar o aceite do Termo no servidor. Ele deverá carregar os dados do LAB numa classe e implementar o arquivo CSV a montar
     *
     * @param codigoEmpresa
     * @param codigoLocacional
     * @param razaoSocial
     * @param cnpj
     * @throws Exception
     */
    public abstract void aceitarTermoAceite(int codigoEmpresa, int codigoLocacional, String razaoSocial, String cnpj) throws Exception;

    /**
     * Importa o termo de aceite de integração assinado pelo representante do laboratório que se conectou
     *
     * @param codigoEmpresa
     * @param codigoLocacional
     * @param conteudoBase64
     * @param usuario
     */
    public abstract void importarTermoAceite(int codigoEmpresa, int codigoLocacional, String conteudoBase64, String usuario);

    /**
     * Contéudo do arquivo CSV de configuração de nomes de modelos. <br>
     * Implementar a leitura do arquivo configNomesModelos.csv
     * @param codigoEmpresa
     * @param codigoLocacional
     */
    public abstract NomeModeloWeb[] importarNomesModelosWeb(int codigoEmpresa, int codigoLocacional);

    /**
     * Verifica se a versão publicada na web é a mesma que está no cliente
     * @param usuario
     * @param senha
     */
    public abstract boolean verificaVersaoModeloNaWeb(String nomeModelo, String codigo, int codigoEmpresa, String usuario, String senha, String strRazaoSocial);

    /**
     * Importa a versão do modelo publicado na web
     * @param usuario
     * @param senha
     */
    public abstract String importarVersaoModeloNaWeb(String nomeModelo, String codigo, int codigoEmpresa, String usuario, String senha, String strRazaoSocial);

    /**
     * Implementar a apresentação da janela com o histórico de exames que foram suspensos no labExterno
     * @param janela
     * @param sequencialEstacao
     */
    public abstract void apresentarHistoricoExamesSuspensos(Object janela, String sequencialEstacao);

    /**
     * Importar os cadastros de exames do evtevex para o labVirtual
     * @param area
     * @param sequencialEstacao
     * @param strRazaoSocial
     * @param imprimir
     * @param dataServidor
     */
    public abstract RetornoImportacaoCadastroModelos importarCadastrosExames(JTextArea area, String sequencialEstacao, String strRazaoSocial, boolean imprimir, Date dataServidor);

    /**
     * Importar os modelos de exames
     * @param area
     * @param sequencialEstacao
     * @param strRazaoSocial
     * @param imprimir
     * @param dataServidor
     * @param pastaImagens
     */
    public abstract RetornoImportacaoCadastroModelos importarModelosExames(JTextArea area, String sequencialEstacao, String strRazaoSocial, boolean imprimir, Date dataServidor, String pastaImagens);

}
