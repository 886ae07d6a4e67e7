/*
 * Holds application-wide constants: the version string read once from a classpath resource when
 * the class loads, lists of Brazilian state codes, council abbreviations, accident indicators and
 * month names, user-facing message texts, editor status codes, colours, print-server settings and
 * font names. The private constructor keeps the class from being instantiated, so every member is
 * reached statically. NRVERSAO is computed in the static block before any caller can read it. It
 * falls back to a fixed string when the resource cannot be read.
 */
package evtevex.comum;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.InputStream;

public class ConstantesGerais {

    /**
     * Private so the class is never instantiated.
     */
    private ConstantesGerais() {
    }
    
    /**
     * A numeração da versão do sistema, lida de /evtevex/versaojalis.txt
     */
    public static final String NRVERSAO;

    static {
        // Runs once when the class is initialized; because NRVERSAO is final, its value is fixed
        // for as long as the class stays loaded.
        NRVERSAO = pegaVersaoArquivo();
    }

    /**
     * Builds the version text byte by byte, casting each byte straight to a char, so any trailing
     * newline in the file is kept in the result.
     */
    private static String pegaVersaoArquivo() {
        try {
            final StringBuilder versao = new StringBuilder();
            // getResourceAsStream returns null when the resource is absent; the buffered wrapper
            // around null then throws on the first availability check, and the catch below
            // supplies the fallback.
            final InputStream in = ConstantesGerais.class.getResourceAsStream("/evtevex/versaojalis.txt");
            final BufferedInputStream buf = new BufferedInputStream(in);
            // Keeps reading while available() reports bytes that can be read without blocking.
            while (buf.available() > 0) {
                versao.append((char) buf.read());
            }
            return versao.toString();
        } catch (Exception e) {
            // Any exception, including a missing resource, yields "0.0.0" instead of escaping the
            // static initializer, where it would surface as ExceptionInInitializerError and make
            // the class unusable.
            return "0.0.0";
        }
    }
    public static final String NOME_SISTEMA = "evtevex";
    /**
     * 27 two-letter codes, sorted alphabetically.
     */
    public static final String[] ESTADOS = {"AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA", "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"};
    public static final String[] CONSELHOS = {"CRM", "CRV", "CRN", "CRO", "CRF", "CRQ", "CRAS", "COREN", "CRP", "CRFA", "CRBM", "CRBIO", "CREFITO", "RMS", "CRT", "CRMV", "ABQ", "CREF", "CRTR", "CRTH"};
    public static final String[] INDICADOR_ACIDENTE = {"Trabalho", "Trânsito", "Outros Acidentes", "Não Acidente"};
    /**
     * Index 0 is Janeiro, so the array lines up with zero-based month numbers such as
     * Calendar.MONTH; a one-based month m maps to MESES_ANO[m - 1].
     */
    public static final String[] MESES_ANO = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    //TEXTOS DE MENSAGEM
    public static final String TEXTO_CANCELAR = "As informações adicionadas serão perdidas.";
    public static final String TEXTO_EXCLUIR = "Deseja excluir o registro selecionado?";
    public static final String SEM_DADOS_IMPRIMIR = "Não há dados para imprimir.";
    public static final String DEFAULT_JDBC = "jdbc:postgresql://";
    public static final String NOME_BANCO_DADOS = "/evtevex";
    //Texto Erros
    public static final String ERRO_UNKNOW = "Situação inesperada.\nMensagem apresentada:";
    public static final String ERRO_BANCO = "Ocorreu uma situação inesperada ao efetuar a operação no banco de dados";
    public static final String ERRO_BANCO_PK = "O registro não pode ser excluído pois está sendo utilizado em outra tabela";
    public static final String ERRO_EDITAR = "Código não localizado, edição não permitida";
    
    public static final String TEXTO_PREPARO_INCORRETO = "Deseja registrar os outros exames com o mesmo material como preparo incorreto ?";
    public static final String NAO_LOCALIZADO = "Não cadastrado";
    public static final String TELA_ABERTA = "Já existe uma tela em execução, feche-a antes de continuar";
    //Status do editor de cadastro
    public static final int STATUS_BROWSE = 1;  //--não está editando
    public static final int STATUS_INSERT = 2;  //--incluindo novo registro
    public static final int STATUS_UPDATE = 3;  //--editando um ja existente
    public static final int STATUS_DELETE = 4;  //--excluindo
    public static final int STATUS_PROIBIDO_ALTERAR = 5;
    //Versões do XML do configurador
    public static final String VERSAO_XML_CONFIGURADOR_1_0 = "1.0";
    public static final String VERSAO_XML_CONFIGURADOR_2_0 = "2.0";
    public static final String VERSAO_XML_CONFIGURADOR_3_0 = "3.0";
    //---ACOES DO PACIENTE---------------------------------------------
    public final static String ACAO_PACIENTE_PESQUISA = "Pesquisar";
    public final static String ACAO_PACIENTE_NOVO = "Novo cadastro";
    public final static String IMPRESSORA_LOCAL = "Impressora local";
    //--------------------------------------------------   
    public final static int SEQUENCIA_PRI_DES_EST = 0;
    public final static int SEQUENCIA_DES_PRI_EST = 1;
    public final static int SEQUENCIA_PRI_EST = 2;
    public final static int SEQUENCIA_DES_EST = 3;
    public final static int SEQUENCIA_EST = 4;
    public final static String TEXTO_USUARIO = "  Usuário: ";
    public final static int EXPORTARINTERFACE_REQUISICAO = 0;
    public final static int EXPORTARINTERFACE_ETQCOLETA = 1;
    public final static int EXPORTARINTERFACE_ETQTRIAGEM = 2;
    public final static int AGRUPARINTERFACE_COLETA = 0;
    public final static int AGRUPARINTERFACE_TRIAGEM = 1;
    public final static String SEM_CAMERA_CAPTURA = "Sem câmera";
    public final static String SEM_SCANNER_CAPTURA = "Sem scanner";
    public final static String CHAVE_XML_AUTOCOPIA = "filiais";
    //--------------Interfaces-------------------------------
    public final static Color COR_FUNDO = new Color(255, 234, 191);
    public final static String INFOREQUISICAO = "INFOREQUISICAO";
    //servidor de impressão
    public final static int PORTA_RMI = 4445;
    public final static String NOME_SERVIDOR_IMPRESSAO = "servidorImpressaoEvtevex";
    public final static String IMPRESSORA_MAPA_SETOR = "Impressora setor";
    public static final Color COR_FUNDO_CREME = new Color(252, 252, 231);
    public static final String SEM_BIOMETRIA = "Sem biometria";
    public static final String SEM_MODEM = "Sem modem";
    public static final String VISUALIZACAO_NAO_PERMITIDA = "Visualização não permitida";
    //---fontes
    public static final String PATH_FONTES_PADRAO_WINDOWS = "c:/windows/fonts";
    public static final String NOME_FONTE_TELAS = "Arial";
}
