package evtevex.apoio.servidor;

/**
 *
 * Esta classe contém variáveis utilizadas na conexão entre o Servidor
 * de Apoio e o Cliente de Apoio.
 */
public class Constantes {

    /**
     * Private constructor: the class only holds shared constants and is never instantiated.
     */
    private Constantes() {
    }
    
    /**
     * Batch result codes exchanged between server and client.
     */
    public static final int LOTE_OK = 1;
    public static final int LOTE_REPETIDO = 2;
    public static final int LOTE_NAO_PERMITIDO = 3;
    public static final int LOTE_ERRO = 4;
    /**
     * Operation codes for insert, update and delete.
     */
    public static final String OPERACAO_INSERT = "I";
    public static final String OPERACAO_UPDATE = "U";
    public static final String OPERACAO_DELETE = "D";
    /**
     * Key names for patient and request codes.
     */
    public static final String CHAVE_PACIENTE_APOIO = "ple_codigo";
    public static final String CHAVE_PACIENTE_APOIADO = "pac_codigo";
    public static final String CHAVE_REQUISICAO_APOIO = "rle_codigo";
    public static final String CHAVE_REQUISICAO_APOIADO = "req_codigo";
}
