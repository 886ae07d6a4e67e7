/*
 * Runs a TCP server that exchanges integration files with branch clients: main reads the options,
 * then the constructor accepts sockets and hands each one to a ThreadIntegracao. That thread reads
 * a connection request and then dispatches each later request by its first byte. Message fields
 * are separated by CARAC_ESCAPE, and every step is acknowledged with a three-byte reply built by
 * retornaMensagem and checked by recebeMensagem, while long work runs under a heartbeat timer that
 * pings the peer every five seconds. Files travel in blocks of up to 1024 bytes, each followed by
 * a two-byte check value. Outgoing files are generated from pending log rows, and incoming ones
 * are imported in sequence by processaArquivos, both during a connection and from a one-minute
 * timer for branches that are not connected.
 */
package evtevex.integracao.servidor;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoIntegracaoOffline;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.mensagens.VerificaMensagens;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

import javax.swing.Timer;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The instance only owns timerProcessamento and the accept loop. All protocol routines and shared
 * state are static, so the nested ThreadIntegracao and DadosConexao need this instance only as
 * their enclosing object.
 */
public class Servidor2 {

    /**
     * Milliseconds that enviaArquivo sleeps before resending a block the receiver rejected. The
     * pause applies only when the caller passed a Thread as pai.
     */
    public static final int TEMPO_SLEEP_REENVIO = 3000;
    /**
     * Five minutes in milliseconds, the same limit that the HEARTBEAT_LIMITE_TEMPO text quotes.
     */
    public static final int TEMPO_MAXIMO_HEARTBEAT = 300000;
    /**
     * Read timeout in milliseconds set on every accepted socket. A blocking read that waits this
     * long without data throws, and the exception ends that connection's thread through its catch
     * block.
     */
    public static final int TEMPO_TIMEOUT = 10000;

    /**
     * Period in milliseconds of every heartbeat timer. Each tick reads the peer's echo on a socket
     * that carries the TEMPO_TIMEOUT read limit.
     */
    public static final int TEMPO_HEARTBEAT = 5000;
    /**
     * Minutes a disconnected branch must go without a processing pass before timerProcessamento
     * imports its files again, measured with Funcoes.minutesBetween.
     */
    public static final int TEMPO_VERIFICACAO_ARQUIVOS = 15;

    /**
     * Consecutive bad blocks recebeArquivo asks to have resent. The counter goes 0 to 5 over five
     * rejected blocks, and a sixth consecutive bad block makes it give up. A good block resets the
     * counter to 0.
     */
    public static final int QUANTIDADE_TENTATIVAS_REENVIO = 5;
    /**
     * Byte placed between message fields and after the code in every three-byte reply. It also
     * ends the SQL text in the dependency exchange, so that text must not contain this byte.
     */
    public static final Byte CARAC_ESCAPE = new Byte((byte) 124);
    /**
     * Sent alone by enviaArquivo after the last block. recebeArquivo stops when a read returns
     * exactly this single byte.
     */
    public static final Byte FIM_ARQUIVO = new Byte((byte) 26);

    /**
     * Bytes of check value appended to each file block: the two-byte big-endian form of
     * getValorValidacaoArray.
     */
    public static final int TAM_VALIDACAO = 2;

    /**
     * Width of the file-name field in ENVIA_ARQUIVO. It follows the type, escape, 16-byte MD5 and
     * escape, so 1 + 1 + 16 + 1 + 256 gives the 275 bytes declared for that type.
     */
    public static final int TAM_NOME_ARQUIVO = 256;
    public static final int TAM_ID_TIPO_MENSAGEM = 1;
    public static final int TAM_IP = 15;

    /**
     * A reply has three bytes: one code byte, the escape byte, and one type byte that holds
     * TIPO_RETORNO_SUCESSO or TIPO_RETORNO_ERRO.
     */
    public static final int TAM_ID_TIPO_RETORNO = 1;
    public static final int TAM_TIPO_RETORNO = 1;
    public static final int TAM_RETORNO = 3;

    /**
     * Branch code width in bytes, read as big-endian unsigned, so codes run from 0 to 65535 and
     * zero is rejected.
     */
    public static final int TAM_COD_FILIAL = 2;
    /**
     * Big-endian unsigned widths of the file sequence (4 bytes), the log sequence (5 bytes) and
     * the MD5 digest (16 bytes) fields.
     */
    public static final int TAM_SEQUENCIAL_ARQUIVO = 4;
    public static final int TAM_SEQUENCIAL_LOG = 5;
    public static final int TAM_MD5 = 16;
    /**
     * One byte that selects the connection charset. 'P' or an empty value means the platform
     * default; anything else goes through Tipos.getCharset.
     */
    public static final int TAM_CHARSET = 1;

    /**
     * Value of a reply's third byte. recebeMensagem returns on a success code and throws the
     * matching Erros text on an error code.
     */
    public static final byte TIPO_RETORNO_SUCESSO = 0;
    public static final byte TIPO_RETORNO_ERRO = 1;

    /**
     * Block buffer size: up to 1024 data bytes read from the file, plus the TAM_VALIDACAO check
     * bytes.
     */
    public static final int TAM_BUFFER = 1026;
    public static final int QUANTIDADE_ARQUIVOS_ANTIGOS = 1000;

    /**
     * Subfolders under path. Imported received files go to importados and sent files go to
     * enviados, both renamed from .thw to .thi. The constructor and tratarArgumentos create these
     * folders when they are missing.
     */
    public static final String IMPORTADOS = "importados";
    public static final String ENVIADOS = "enviados";

    /**
     * Byte limit on the text of one generated file. main overwrites this with tamanhoMaximo
     * kilobytes times 1024, so the default "1024" gives 1,048,576 bytes.
     */
    public static int TAMANHO_MAXIMO_ARQUIVO = 2 * 1024 * 1024; // bytes
    /**
     * Most log rows packed into one generated file, checked together with TAMANHO_MAXIMO_ARQUIVO;
     * whichever limit is reached first closes the batch.
     */
    public static final int QUANTIDADE_MAXIMA_LOGS_ARQUIVO = 50;

    public static final String SEPARADOR = System.getProperty("file.separator");
    /**
     * Number of bytes in the big-endian answer to REQUISITA_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ.
     */
    public static final int TAM_NUMERO_ARQUIVO = 8;
    /**
     * At most this many listed files are offered for each REQUISITA_ARQUIVO, and at most this many
     * are later moved to enviados.
     */
    public static final int QTDE_MAXIMA_ARQUIVOS_ENVIADOS_POR_CONEXAO = 10;

    /**
     * Log file written when -log is given. controlaLogs rotates it into .1, .2 and .3 copies.
     */
    private static final String arquivoLog = "/var/log/ServidorIntegracaoEvtevex.log";

    /**
     * Turns on console tracing and debug-only log lines. It is true when a debug.evtevex file
     * exists in the user's home folder, and -debug also sets it.
     */
    public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    /**
     * Folder where received files are written and outgoing files are generated. File names are
     * concatenated directly onto it, which is why -path adds a trailing separator when one is
     * missing.
     */
    private static String path = "./";
    /**
     * Database host used to build the PostgreSQL URL in main; -ip replaces it.
     */
    private static String ipServidor = "127.0.0.1";
    /**
     * TCP port the server listens on; -portaintegracao replaces it.
     */
    private static int portaintegracao = 4446;
    private static String usuarioMensagens = null;
    /**
     * Open log writer, or null when -log was not given or the file could not be opened.
     * mensagemLog writes to the file only while this is set.
     */
    private static BufferedWriter bufferLog = null;
    private static int diaAtual = -1;
    private static boolean isGerandoArquivos = false;
    /**
     * Set by -processar. main then imports the pending files of every branch before opening the
     * socket.
     */
    private static boolean isProcessarArquivosRecebidos = false;

    /**
     * Kilobyte count from -tamanhoMaximo, kept as text and converted once in main.
     */
    private static String tamanhoMaximo = "1024";
    /**
     * Maps a branch code to the moment its files were last processed. timerProcessamento fills it
     * on its first tick, and processaArquivos refreshes an entry after each complete pass.
     */
    private static Map<String, Date> mapaFiliaisProcessamento = new HashMap<String, Date>();
    /**
     * Codes of branches with an open connection, which timerProcessamento skips. Being a list, two
     * connections from one branch add two entries, and each thread removes one.
     */
    private static ArrayList<String> filiaisConectadas = new ArrayList<String>();

    /**
     * Request types a peer may send. codigo is the first byte and tamanhoMensagem is the full
     * length including that byte; for example, REQUISITA_ARQUIVO is type, escape, two-byte branch,
     * escape and four-byte file number, which totals 9.
     */
    public static enum TipoMensagem {
        REQUISITA_CONEXAO((byte) 1, 6),
        ENVIA_ARQUIVO((byte) 2, 275),
        REQUISITA_ARQUIVO((byte) 3, 9),
        ENCERRA_CONEXAO((byte) 4, 1),
        RETORNO_MENSAGEM((byte) 5, 3),
        REQUISITA_FALTANTE((byte) 6, 6),
        REMOVE_ARQUIVOS_ANTIGOS((byte) 7, 12),
        PROCESSA_ARQUIVOS((byte) 8, 1),
        REQUISITA_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ((byte) 9, 1);

        final byte codigo;
        final int tamanhoMensagem;

        private TipoMensagem(byte codigo, int tamanhoMensagem) {
            this.codigo = codigo;
            this.tamanhoMensagem = tamanhoMensagem;
        }

        /**
         * Linear search over the constants; returns null for a code that no type uses.
         */
        static TipoMensagem getTipoMensagem(int codigo) {
            final TipoMensagem[] tipos = TipoMensagem.values();
            for (int i = 0; i < tipos.length; i++) {
                if (tipos[i].codigo == codigo) {
                    return tipos[i];
                }
            }
            return null;
        }

        /**
         * Largest tamanhoMensagem among the constants, which is 275 from ENVIA_ARQUIVO. It sizes
         * the buffers that read a request in a single call.
         */
        static int getTamanhoMaximo() {
            int tamanho = 0;
            final TipoMensagem[] tipos = TipoMensagem.values();
            for (int i = 0; i < tipos.length; i++) {
                if (tipos[i].tamanhoMensagem > tamanho) {
                    tamanho = tipos[i].tamanhoMensagem;
                }
            }
            return tamanho;
        }
    }

    /**
     * Success codes sent in the first byte of a reply whose type byte is TIPO_RETORNO_SUCESSO.
     * Each handshake step expects one specific code, and the other side echoes it back.
     */
    public static enum Sucessos {
        REQUISITA_CONEXAO((byte) 1),
        RECEBENDO_BLOCO_ARQUIVO((byte) 2),
        TODOS_ARQUIVOS_ENVIADOS((byte) 3),
        ENVIA_ARQUIVO((byte) 4),
        FIM_RECEBIMENTO_ARQUIVO((byte) 5),
        INICIA_HEARTBEAT((byte) 6),
        HEARTBEAT((byte) 7),
        FINALIZA_HEARTBEAT((byte) 8),
        REMOVE_ARQUIVOS_ANTIGOS((byte) 9),
        REQUISITA_FALTANTE((byte) 10),
        ARQUIVO_FALTANTE((byte) 11),
        INICIA_AGUARDA_PROCESSAMENTO((byte) 12),
        FINALIZA_AGUARDA_PROCESSAMENTO((byte) 13),
        REQUISITA_DEPENDENCIA_SQL((byte) 14),
        FIM_REQUISITA_DEPENDENCIA_SQL((byte) 15),
        ARQUIVO_JA_EXISTE((byte) 16),
        RECEBENDO_BLOCO_ARQUIVO_REENVIO((byte) 17),
        RECEBENDO_BLOCO_ARQUIVO_TENTATIVAS_ESGOTADAS((byte) 18);
        byte codigo = 0;

        private Sucessos(byte codigo) {
            this.codigo = codigo;
        }

        /**
         * Returns the constant with this code, or null when none matches.
         */
        static Sucessos getSucesso(int codigo) {
            final Sucessos[] tipos = Sucessos.values();
            for (int i = 0; i < tipos.length; i++) {
                if (tipos[i].codigo == codigo) {
                    return tipos[i];
                }
            }
            return null;
        }
    }

    /**
     * Error codes sent in a reply whose type byte is TIPO_RETORNO_ERRO. The text serves two roles:
     * it is the exception message retornaMensagem throws locally, and it is what recebeMensagem
     * throws when the peer reports the code.
     */
    public static enum Erros {
        TIPO_NAO_INFORMADO((byte) 1, "TIPO DA MENSAGEM NÃO INFORMADO"),
        TIPO_DESCONHECIDO((byte) 2, "TIPO DESCONHECIDO"),
        COMUNICACAO((byte) 3, "ERRO DE COMUNICAÇÃO"),
        REQUISITA_CONEXAO_INCORRETA_ESCAPE((byte) 4, "MENSAGEM REQUISITA CONEXÃO INCORRETA - CARACTER DE ESCAPE NÃO LOCALIZADO - VERIFIQUE SE O CLIENTE E O SERVIDOR UTILIZAM O MESMO PROTOCOLO DE COMUNICAÇÃO"),
        REQUISITA_CONEXAO_INCORRETA_FILIAL((byte) 5, "MENSAGEM REQUISITA CONEXÃO INCORRETA - FILIAL INCORRETA OU NÃO INFORMADA"),
        REQUISITA_CONEXAO_INCORRETA_VAZIA((byte) 6, "MENSAGEM REQUISITA_CONEXÃO INCORRETA - MENSAGEM VAZIA"),
        REQUISITA_CONEXAO_INCORRETA_TIPO_NAO_INFORMADO((byte) 7, "MENSAGEM REQUISITA CONEXÃO INCORRETA - TIPO NÃO INFORMADO"),
        REQUISITA_CONEXAO_INCORRETA_MENSAGEM_INESPERADA((byte) 8, "MENSAGEM REQUISITA CONEXÃO INCORRETA - MENSAGEM INESPERADA"),
        REQUISITA_REMOCAO_ARQUIVOS_INCORRETA_ULTIMO_ARQUIVO((byte) 9, "MENSAGEM REQUISITA CONEXÃO INCORRETA - FILIAL INCORRETA OU NÃO INFORMADA"),
        REQUISITA_REMOCAO_ARQUIVOS_INCORRETA_ULTIMO_LOG((byte) 10, "MENSAGEM REQUISITA CONEXÃO INCORRETA - FILIAL INCORRETA OU NÃO INFORMADA"),
        ENVIA_ARQUIVO_INCORRETA_ESCAPE((byte) 11, "MENSAGEM ENVIA ARQUIVO INCORRETA - CARACTER DE ESCAPE NÃO LOCALIZADO OU MAL POSICIONADO"),
        ENVIA_ARQUIVO_INCORRETA_NOME_ARQUIVO((byte) 12, "MENSAGEM ENVIA ARQUIVO INCORRETA - NOME DO ARQUIVO INVÁLIDO"),
        ENVIA_ARQUIVO_INCORRETA_TAMANHO_MENSAGEM((byte) 13, "MENSAGEM ENVIA ARQUIVO INCORRETA - TAMANHO INCORRETO"),
        RECEBENDO_BLOCO_ARQUIVO((byte) 14, "ERRO RECEBENDO ARQUIVO"),
        PROCESSANDO_MENSAGENS_ENTRADA_SAIDA((byte) 15, "ERRO PROCESSANDO MENSAGENS - ERRO DE ENTRADA/SAÍDA - VERIFIQUE A CONEXÃO COM A INTERNET"),
        PROCESSANDO_MENSAGENS_MENSAGEM_VAZIA((byte) 16, "ERRO PROCESSANDO MENSAGENS - MENSAGEM VAZIA"),
        ENCERRA_CONEXAO_INCORRETA_TAMANHO_MENSAGEM((byte) 17, "MENSAGEM ENCERRA CONEXÃO INCORRETA - TAMANHO INCORRETO"),
        REQUISITA_ARQUIVO_INCORRETA_TAMANHO_MENSAGEM((byte) 18, "MENSAGEM REQUISITA ARQUIVO INCORRETA - TAMANHO INCORRETO"),
        REQUISITA_ARQUIVO_INCORRETA_ESCAPE((byte) 19, "MENSAGEM REQUISITA ARQUIVO INCORRETA - CARACTER DE ESCAPE NÃO LOCALIZADO OU MAL POSICIONADO - VERIFIQUE O LAYOUT DO ARQUIVO"),
        REQUISITA_ARQUIVO_INCORRETA_FILIAL((byte) 20, "MENSAGEM REQUISITA ARQUIVO INCORRETA - FILIAL NÃO INFORMADA OU INCORRETA"),
        RETORNA_MENSAGEM((byte) 21, "RETORNO DE MENSAGEM - TIPO NÃO INFORMADO / MENSAGEM VAZIA"),
        FLUXO_ENTRADA_NULO((byte) 22, "FLUXO DE ENTRADA NULO - POSSÍVEL QUEDA DE CONEXÃO"),
        FLUXO_SAIDA_NULO((byte) 23, "FLUXO DE SAÍDA NULO - POSSÍVEL QUEDA DE CONEXÃO"),
        CONEXAO_RECUSADA_SERVIDOR((byte) 24, "CONEXÃO RECUSADA PELO SERVIDOR"),
        TRANSFERENCIA_ARQUIVO_EXCECAO((byte) 25, "TRANSFERÊNCIA DE ARQUIVO CANCELADA - EXCEÇÃO LANÇADA"),
        TRANSFERENCIA_ARQUIVO_TENTATIVAS_EXCEDIDAS((byte) 26, "TRANSFERÊNCIA DE ARQUIVO CANCELADA - QUANTIDADE DE TENTATIVAS DE ENVIO EXCEDIDA"),
        TRANSFERENCIA_ARQUIVO_NAO_LOCALIZADO((byte) 27, "TRANSFERÊNCIA DE ARQUIVO - NÃO FOI POSSÍVEL TRANSFERIR O ARQUIVO - ARQUIVO NÃO LOZALIZADO"),
        RECEBE_MENSAGEM_SERVIDOR_TAMANHO_INCORRETO((byte) 28, "RECEBENDO RETORNO DO SERVIDOR - TAMANHO DA MENSAGEM DE RETORNO INCORRETO"),
        RECEBE_MENSAGEM_SERVIDOR_ESCAPE((byte) 29, "RECEBENDO RETORNO DO SERVIDOR - CARACTER DE ESCAPE NÃO LOCALIZADO OU MAL POSICIONADO"),
        RECEBE_MENSAGEM_SERVIDOR_MENSAGEM_INESPERADA((byte) 30, "RECEBENDO RETORNO DO SERVIDOR - MENSAGEM INESPERADA"),
        RECEBE_MENSAGEM_SERVIDOR_MENSAGEM_CODIGO_DESCONHECIDO((byte) 31, "RECEBENDO RETORNO DO SERVIDOR - CÓDIGO DE ERRO DESCONHECIDO"),
        RECEBE_MENSAGEM_SERVIDOR_TIPO_MENSAGEM_DESCONHECIDO((byte) 32, "RECEBENDO RETORNO DO SERVIDOR - TIPO DE MENSAGEM DESCONHECIDO"),
        ENVIA_ARQUIVO_RECUSADO((byte) 33, "PEDIDO DE ENVIO DE ARQUIVO NEGADO PELA OUTRA PARTE"),
        ENVIA_ARQUIVO_NAO_CONFIRMOU((byte) 34, "ARQUIVO TRANSMITIDO, MAS, OUTRA PARTE NÃO CONFIRMOU FINALIZAÇÃO"),
        FILIAL_NAO_LOCALIZADA((byte) 35, "FILIAL NÃO LOCALIZADA - NÃO FOI POSSÍVEL OBTER OS DADOS"),
        HEARTBEAT_INCORRETO((byte) 36, "HEARTBEAT INESPERADO RECEBIDO"),
        HEARTBEAT_LIMITE_TEMPO((byte) 37, "HEARTBEAT ULTRAPASSOU O LIMITE DE TEMPO MÁXIMO DE 5 MINUTOS"),
        INICIAR_HEARTBEAT_NAO_RECEBIDO((byte) 38, "O PEDIDO DE INÍCIO DE HEARTBEAT NÃO FOI RECEBIDO."),
        ERRO_AO_PROCESSAR_ARQUIVO_SEQUENCIA_INCORRETA((byte) 39, "ERRO AO PROCESSAR ARQUIVOS - SEQUÊNCIA INCORRETA"),
        ERRO_AO_PROCESSAR_ARQUIVO_ARQUIVO_VAZIO((byte) 40, "ERRO AO PROCESSAR ARQUIVOS - ARQUIVO VAZIO (0 KB)"),
        ERRO_AO_PROCESSAR_ARQUIVO_SEM_DADOS((byte) 41, "ERRO AO PROCESSAR ARQUIVOS - ARQUIVO SEM DADOS (TAG DATA VAZIA)"),
        ERRO_AO_PROCESSAR_ARQUIVO_ERRO_CODIFICACAO((byte) 42, "ERRO AO PROCESSAR ARQUIVOS - CARACTER INVÁLIDO (CODIFICAÇÃO INCORRETA)"),
        ERRO_AO_PROCESSAR_ARQUIVO_SQL_OUTRO_LADO((byte) 43, "ERRO DE SQL OCORREU ENQUANTO O OUTRO LADO PROCESSAVA ARQUIVOS"),
        ERRO_AO_REQUISITAR_REMOCAO_ARQUIVOS_ANTIGOS((byte) 44, "O PEDIDO DE REMOÇÃO DE ARQUIVOS ANTIGOS NÃO FOI RESPONDIDO"),
        ERRO_AO_REQUISITAR_REMOCAO_ARQUIVOS_ESCAPE((byte) 45, "PEDIDO DE REMOÇÃO DE ARQUIVOS INCORRETO - CARACTER DE ESCAPE NÃO LOCALIZADO OU MAL POSICIONADO"),
        ERRO_AO_REQUISITAR_ARQUIVO_FALTANTE((byte) 46, "PEDIDO DE REQUISIÇÃO DE ARQUIVO FALTANTE NÃO FOI RESPONDIDO"),
        ERRO_AO_REQUISITAR_ARQUIVO_FALTANTE_ESCAPE((byte) 47, "PEDIDO DE ARQUIVO FALTANTE INCORRETO - CARACTER DE ESCAPE NÃO LOCALIZADO OU MAL POSICIONADO"),
        REQUISITA_ARQUIVO_FALTANTE_INCORRETA_ARQUIVO((byte) 48, "MENSAGEM REQUISITA ARQUIVO FALTANTE INCORRETA - ARQUIVO NÃO INFORMADO"),
        REQUISITA_ARQUIVO_NAO_GERADO_LOCALIZADO((byte) 49, "REQUISIÇÃO ARQUIVO FALHOU - O ARQUIVO NÃO PÔDE SER GERADO NEM LOCALIZADO"),
        ERRO_REMOVER_LOGS_ANTIGOS((byte) 50, "ERRO AO REMOVER LOGS ANTIGOS"),
        ERRO_AO_REQUISITAR_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ((byte) 51, "ERRO AO REQUISITAR O ÚLTIMO ARQUIVO PROCESSADO PELA MATRIZ");
        byte codigo = 0;
        String mensagem = null;

        private Erros(byte codigo, String mensagem) {
            this.codigo = codigo;
            this.mensagem = mensagem;
        }

        /**
         * The text doubles as the exception message, so callers build their messages by
         * concatenating toString().
         */
        public String toString() {
            return mensagem;
        }

        /**
         * Maps a received error code back to its constant, or returns null when the code is
         * unknown. recebeMensagem reports the null case as
         * RECEBE_MENSAGEM_SERVIDOR_MENSAGEM_CODIGO_DESCONHECIDO.
         */
        static Erros getErro(int codigo) {
            final Erros[] tipos = Erros.values();
            for (int i = 0; i < tipos.length; i++) {
                if (tipos[i].codigo == codigo) {
                    return tipos[i];
                }
            }
            return null;
        }
    }
    // filiais cuja conexão é recusada
    private static HashMap<Integer, Integer> bloqueadas = new HashMap<Integer, Integer>();

    /**
     * Branch codes from -ignorarexportaweb. For these branches, generated files carry an empty
     * off_operacao wherever the row's value contained exportaweb.
     */
    private static ArrayList<String> listaIgnorarFiliais = new ArrayList<String>();
    /**
     * Cache of one ConexaoIntegracaoOffline per branch code string. Only the synchronized
     * getConexaoIntegracao and shutdown read or change it.
     */
    private static HashMap<String, ConexaoIntegracaoOffline> listaConexoes = new HashMap<>();

    /**
     * Fires every 60 seconds, starting immediately once the constructor starts it. Like every
     * javax.swing.Timer action, it runs on the event-dispatch thread rather than on a connection
     * thread.
     */
    Timer timerProcessamento = new Timer(60000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The first tick only seeds the map with every branch stamped with the current time.
            // As a result, this timer first processes a branch 15 minutes later at the earliest.
            if (mapaFiliaisProcessamento.size() == 0) {
                inicializaMapaFiliais();
            } else {
                Set<String> filiais = mapaFiliaisProcessamento.keySet();
                Statement st = null;
                try {
                    st = ConexaoTemporaria.getStatement();
                    // An exception from one branch ends the whole tick, so the branches after it
                    // wait for the next minute. processaArquivos leaves the timestamp unchanged
                    // when it throws or reports a missing file, so that branch is tried again on
                    // the next tick.
                    Iterator<String> it = filiais.iterator();
                    while (it.hasNext()) {
                        String filial = it.next();
                        if (filial != null) {
                            if (!filiaisConectadas.contains(filial)) {
                                Date ultimoProcessamento = mapaFiliaisProcessamento.get(filial);
                                // Runs with no heartbeat and no streams because no peer is
                                // connected. The charset comes from the local
                                // codificacaoIntegracaoOffline parameter.
                                if (Funcoes.minutesBetween(ultimoProcessamento, null) >= TEMPO_VERIFICACAO_ARQUIVOS) {
                                    processaArquivos(st, filial, path, true, null, null, null, StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (st != null) {
                            st.close();
                        }
                    } catch (SQLException ex) {
                    }
                }
            }
        }

        // Loads every branch code from filiais_postocoleta, stamped with the current time. A null
        // result set leaves the map empty, so the next tick tries again.
        private void inicializaMapaFiliais() {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fil_codigo ");
            buf.append("   from filiais_postocoleta ");
            buf.append("  order by fil_codigo ");

            ResultSet rs = null;
            Statement st = ConexaoTemporaria.getStatement();

            try {
                rs = ConexaoTemporaria.executeQuery(st, buf.toString());

                if (rs != null) {
                    while (rs.next()) {
                        mapaFiliaisProcessamento.put(rs.getString("fil_codigo"), new Date());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    st.close();
                } catch (SQLException ex) {
                }
            }

        }
    });

    /**
     * Returns without starting when argument handling fails or --socorro asked for help. Otherwise
     * it sets the database URL and integration folder used by the shared connection classes, and
     * converts tamanhoMaximo from kilobytes (for example, "2048" gives 2,097,152 bytes). It then
     * optionally imports pending files and finally builds the instance, whose constructor blocks
     * in the accept loop.
     */
    public static void main(String[] args) {
        if (tratarArgumentos(args)) {
            Variaveis.caminhoBanco = "jdbc:postgresql://" + ipServidor + "/evtevex";
            Variaveis.estacaoPathIntegracao = path;
            // A non-numeric -tamanhoMaximo value makes this conversion throw out of main.
            TAMANHO_MAXIMO_ARQUIVO = new Integer(tamanhoMaximo) * 1024;
            if (isProcessarArquivosRecebidos) {
                processaArquivosRecebidos(args, true,StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
            }
            new Servidor2();
        }
    }

    /**
     * Walks every branch in filiais_postocoleta and imports its pending files through that
     * branch's cached connection. It runs tratarArgumentos a second time and exits the JVM if that
     * fails; with -log, this also rotates and reopens the log again. An exception from any branch
     * stops the walk and is logged, and main still starts the server afterwards.
     */
    private static void processaArquivosRecebidos(String[] args, boolean isServidor,String charset) {

        if (!tratarArgumentos(args)) {
            System.exit(0);
        }

        mensagemLog("Iniciando processamento de arquivos recebidos", false, null);

        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo ");
        buf.append("   from filiais_postocoleta ");
        buf.append("  order by fil_codigo ");

        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        Statement stProcessamento = null;

        try {
            rs = ConexaoTemporaria.executeQuery(st, buf.toString());

            if (rs != null) {
                while (rs.next()) {
                    // Each branch gets its statement from its own cached connection, so imports
                    // use per-branch connections rather than ConexaoTemporaria.
                    stProcessamento = getConexaoIntegracao(rs.getString("fil_codigo")).getStatement();
                    mensagemLog("Processando filial = " + rs.getString("fil_codigo"), false, null);
                    processaArquivos(stProcessamento, rs.getString("fil_codigo"), path, isServidor, null, null, null, charset);
                }
            }
        } catch (Exception e) {
            mensagemLog("Erro ao processar arquivos das filiais.\n" + e.getMessage(), false, null);
        } finally {
            mensagemLog("Processamento de arquivos finalizado.", false, null);
            try {
                if (stProcessamento != null) {
                    stProcessamento.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Binds the port first, so a port already in use ends startup through the IOException handler
     * before any other work. It then starts timerProcessamento, loads the general parameters,
     * makes sure the importados and enviados folders exist, and accepts sockets forever. The
     * finally block shuts down ConexaoTemporaria whenever the constructor is left, whether by a
     * folder failure or an IOException.
     */
    public Servidor2() {
        try {
            ServerSocket ss = new ServerSocket(portaintegracao);

            timerProcessamento.setInitialDelay(0);
            timerProcessamento.start();
            ParametrosGerais.carregaParametros();
            try {
                // Opening and closing one connection here reports a database connection problem as
                // a printed stack trace without stopping the server.
                Conexao.getConnection().close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (!Funcoes.diretorioExiste(path + IMPORTADOS)) {
                File f = new File(path + IMPORTADOS);
                if (!f.mkdir()) {
                    mensagemLog("Erro ao criar o diretório de arquivos importados", false, null);
                    return;
                }
            }
            if (!Funcoes.diretorioExiste(path + ENVIADOS)) {
                File f = new File(path + ENVIADOS);
                if (!f.mkdir()) {
                    mensagemLog("Erro ao criar o diretório de arquivos enviados", false, null);
                    return;
                }
            }

            mensagemLog("Novo Servidor iniciado (" + ConstantesGerais.NRVERSAO + ")", false, null);

            while (true) {
                if (debug) {
                    System.out.println("aguardando conexao...");
                }
                Socket socket = ss.accept();
                if (debug) {
                    System.out.println("conexao aceita de alguem...");
                }
                // Keep-alive plus the TEMPO_TIMEOUT read limit make a thread whose peer stays
                // silent end after ten seconds of waiting on a read.
                socket.setKeepAlive(true);
                socket.setSoTimeout(TEMPO_TIMEOUT);
                if (debug) {
                    System.out.println("gravando no log...");
                }
                mensagemLog("Socket conectado.", false, null);
                if (debug) {
                    System.out.println("log gravado...");
                }
                // Each connection runs on its own thread. All threads share the static bloqueadas
                // map and the other static state of the class.
                ThreadIntegracao trans = new ThreadIntegracao(socket, bloqueadas);
                if (debug) {
                    System.out.println("thread criada...");
                }
                trans.start();
                if (debug) {
                    System.out.println("thread iniciada...");
                }
            }
        } catch (java.io.IOException e) {
            mensagemLog("ERRO = " + e.getMessage(), false, null);
        } finally {
            if (ConexaoTemporaria.getConnected()) {
                ConexaoTemporaria.shutdown();
            }
        }
    }

    /**
     * Serves one socket. It reads the connection request and closes the socket for blocked
     * branches; for other branches it loops over processaMensagens until ENCERRA_CONEXAO, an error
     * or a timeout. Files offered during the connection are moved to enviados only when the loop
     * ends normally.
     */
    class ThreadIntegracao extends Thread {

        private Socket socket = null;
        /**
         * Statement from the branch's cached connection, used by processaMensagemRequisitaArquivo
         * for selecting and updating log rows.
         */
        private Statement statement = null;
        /**
         * Branch code and charset from the connection request; null until ouveRequisitaConexao
         * returns.
         */
        private DadosConexao dadosConexao = null;
        /**
         * Names returned by the last REQUISITA_ARQUIVO; run moves them to enviados after the
         * message loop. It is null when no file was requested or when generation was already
         * running in another thread.
         */
        private ArrayList<String> listaArquivosEnviados = null;
        private HashMap<Integer, Integer> bloqueadas = null;

        private static final int POS_ULTIMO_ARQUIVO = 0;
        private static final int POS_ULTIMO_LOG = 1;

        private int qtde = 0;

        /**
         * Names the thread after the remote address, or no_ip when the address is unknown, so
         * thread names identify the peer.
         */
        public ThreadIntegracao(Socket socket, HashMap<Integer, Integer> bloqueadas) {
            this.socket = socket;
            this.setName("tin-" + (socket != null && socket.getRemoteSocketAddress() != null
                    ? socket.getRemoteSocketAddress().toString() : "no_ip"));

            this.bloqueadas = bloqueadas;
        }

        public void run() {
            try {
                if (qtde >= 100) {
                    controlaLogs();
                    qtde = 0;
                } else {
                    qtde++;
                }

                this.setPriority(Thread.NORM_PRIORITY);
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();

                if (input == null) {
                    throw new Exception(Erros.FLUXO_ENTRADA_NULO.toString() + ".");
                }
                if (output == null) {
                    throw new Exception(Erros.FLUXO_SAIDA_NULO.toString() + ".");
                }

                // One buffered stream is kept for the whole connection, so bytes read ahead by one
                // step remain available to the next step.
                BufferedInputStream sis = new BufferedInputStream(input);

                // retornaMensagem throws after sending any error reply, so a normal return here
                // always carries a DadosConexao with a positive branch code.
                dadosConexao = ouveRequisitaConexao(sis, output);

                // A branch listed by -block has its socket closed without any reply. The code is
                // trimmed and must be numeric before it is looked up as an integer.
                if (bloqueadas != null && Funcoes.isNumeric(dadosConexao.filial.trim()) && bloqueadas.containsKey(Integer.parseInt(dadosConexao.filial.trim()))) {
                    try {
                        if (socket != null) {
                            mensagemLog("Filial bloqueada para testes: " + dadosConexao.filial, true, dadosConexao.filial);
                            socket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Gets or creates the branch's cached connection. run's finally block closes
                    // it through shutdown when the connection ends.
                    statement = getConexaoIntegracao(dadosConexao.filial).getStatement();

                    // Registered before any message is processed, so timerProcessamento does not
                    // import this branch's files while the peer is connected.
                    filiaisConectadas.add(dadosConexao.filial);
                    mensagemLog("Requisição de conexão permitida", true, dadosConexao.filial);
                    mensagemLog("Processando mensagens...", true, dadosConexao.filial);

                    // processaMensagens returns false only for a valid ENCERRA_CONEXAO. Every
                    // other way out is an exception, which the catch below handles.
                    while (processaMensagens(sis, output, dadosConexao.filial)) {
                    }

                    mensagemLog("Encerrando comunicado, sem mensagens.", false, dadosConexao.filial);

                    // Runs only after a normal close, so files offered on a connection that ended
                    // in error stay in path.
                    moveRenomeiaArquivosEnviados(path, listaArquivosEnviados);

                    mensagemLog("Fim das mensagens", true, dadosConexao.filial);
                }
            } catch (Exception e) {
                mensagemLog(Erros.COMUNICACAO.toString() + ": \"" + e.getMessage() + "\".", false, dadosConexao == null ? null : dadosConexao.filial);
            } finally {
                mensagemLog("Fim da execucao", false, dadosConexao == null ? null : dadosConexao.filial);
                // shutdown removes the branch's cached connection and closes it; a later
                // getConexaoIntegracao call creates a new one.
                if (dadosConexao != null && dadosConexao.filial != null) {
                    filiaisConectadas.remove(dadosConexao.filial);
                    shutdown(dadosConexao.filial);
                }

                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the first request into a 275-byte buffer in one read call and accepts only
         * REQUISITA_CONEXAO. Any other first byte throws, which ends the connection without a
         * reply.
         */
        private DadosConexao ouveRequisitaConexao(BufferedInputStream input, OutputStream output) throws Exception {
            byte[] mensagem = new byte[TipoMensagem.getTamanhoMaximo()];
            mensagemLog("Aguardando mensagem", true, null);
            input.read(mensagem, 0, TipoMensagem.getTamanhoMaximo());
            mensagemLog("Tamanho - " + mensagem.length, true, null);

            if (mensagem.length == 0) {
                throw new Exception(Erros.REQUISITA_CONEXAO_INCORRETA_VAZIA.toString());
            }
            if (mensagem.length < 1) {
                throw new Exception(Erros.REQUISITA_CONEXAO_INCORRETA_TIPO_NAO_INFORMADO.toString());
            }

            byte codigoTipoMensagem = mensagem[0];
            if (codigoTipoMensagem == TipoMensagem.REQUISITA_CONEXAO.codigo) {
                return processaMensagemRequisitaConexao(mensagem, mensagem.length, output);
            } else {
                throw new Exception(Erros.REQUISITA_CONEXAO_INCORRETA_MENSAGEM_INESPERADA.toString() + ". Tipo recebido = " + codigoTipoMensagem + ".");
            }
        }

        /**
         * Layout: type, escape, two-byte branch, escape, charset byte. For example, the bytes 1,
         * ESC, 0x00, 0x05, ESC, 'P' give branch 5 with the platform charset, and REQUISITA_CONEXAO
         * is echoed back.
         */
        private DadosConexao processaMensagemRequisitaConexao(byte[] mensagem, int bytesLidos, OutputStream output) throws Exception {
            byte[] escape1 = subArrayByte(mensagem, 1, 1);
            byte[] filial = subArrayByte(mensagem, 2, 2);
            byte[] escape2 = subArrayByte(mensagem, 4, 1);
            byte[] charsetAux = subArrayByte(mensagem, 5, 1);

            DadosConexao dados = null;
            if (CARAC_ESCAPE.compareTo(escape1[0]) != 0) {
                retornaMensagem(Erros.REQUISITA_CONEXAO_INCORRETA_ESCAPE, null, output, null);
            } else {
                Long auxFilial = converteArrayByteNumero(filial, TAM_COD_FILIAL);
                String charset = converteArrayByteString(charsetAux);
                // 'P' or an empty field maps to null, which later makes the file writers and
                // encoders use the platform default.
                if (!Funcoes.textoVazio(charset) && !charset.equalsIgnoreCase("P")) {
                    charset = Tipos.getCharset(charset);
                } else {
                    charset = null;
                }

                // The two bytes are read unsigned, so zero is the only value refused here.
                if (auxFilial != null && auxFilial > 0) {
                    mensagemLog("Filial \"" + auxFilial + "\" conectada no IP \"" + socket.getRemoteSocketAddress().toString() + "\"", false, null);
                    retornaMensagem(null, Sucessos.REQUISITA_CONEXAO, output, null);
                    dados = new DadosConexao(auxFilial, charset);
                } else {
                    mensagemLog(Erros.REQUISITA_CONEXAO_INCORRETA_FILIAL.toString() + " - Filial = " + auxFilial, false, null);
                    retornaMensagem(Erros.REQUISITA_CONEXAO_INCORRETA_FILIAL, null, output, null);
                }
            }
            return dados;
        }

        /**
         * Reads one request of up to 275 bytes and dispatches it by its first byte. It returns
         * true to keep the loop going and false only after ENCERRA_CONEXAO. Any failure, including
         * a read timeout, is rethrown wrapped in PROCESSANDO_MENSAGENS_ENTRADA_SAIDA together with
         * the received length.
         */
        private boolean processaMensagens(BufferedInputStream input, OutputStream output, String codigoFilial) throws Exception {
            byte[] mensagem = new byte[TipoMensagem.getTamanhoMaximo()];

            try {
                mensagemLog("Aguardando mensagem do cliente", true, this.dadosConexao.filial);
                // Each request must arrive alone in this single read. The ENCERRA_CONEXAO and
                // REQUISITA_ARQUIVO handlers check the request's length, which is the count this
                // call returns.
                int controle = input.read(mensagem);

                // A count of zero makes subArrayByte return null, and the null check below then
                // asks for another read. At end of stream the count is -1, so the buffer stays
                // zero-filled and its zero type byte falls through to the unknown-type exception.
                if (controle >= 0) {
                    mensagem = subArrayByte(mensagem, 0, controle);
                }

                if (debug) {
                    System.out.println("Mensagem recebida: " + mensagem);
                }

                if (mensagem != null && mensagem.length < 1) {
                    mensagemLog("MENSAGEM COM TAMANHO INCORRETO.", true, this.dadosConexao.filial);
                    throw new Exception(Erros.TIPO_NAO_INFORMADO.toString());
                }

                if (mensagem == null) {
                    return true;
                }

                byte codigoTipoMensagem = mensagem[0];
                
                if (debug) {
                    System.out.println("Código mensagem recebida: " + codigoTipoMensagem);
                }

                // For an incoming file, a fresh statement from the branch connection serves the
                // receive step and is released through fecharStatement whether or not the step
                // succeeds.
                if (codigoTipoMensagem == TipoMensagem.ENVIA_ARQUIVO.codigo) {
                	Statement st = null;
                    try {
                    	st = getConexaoIntegracao(codigoFilial).getStatement();
                    	mensagemLog("Mensagem ENVIA_ARQUIVO recebida.", true, this.dadosConexao.filial);
                        processaMensagemEnviaArquivo(mensagem, input, output, st, this.dadosConexao.charset);
                    } finally {
                    	if (st != null) {
                    		getConexaoIntegracao(codigoFilial).fecharStatement(st);
                    	}
                    }
                    return true;
                } else if (codigoTipoMensagem == TipoMensagem.REQUISITA_ARQUIVO.codigo) {
                    try {
                        mensagemLog("Mensagem REQUISITA_ARQUIVO recebida.", true, this.dadosConexao.filial);
                        listaArquivosEnviados = processaMensagemRequisitaArquivo(mensagem, mensagem.length, input, output);
                    } finally {
                        isGerandoArquivos = false;
                    }
                    return true;
                } else if (codigoTipoMensagem == TipoMensagem.REMOVE_ARQUIVOS_ANTIGOS.codigo) {
                    mensagemLog("Mensagem REMOVE_ARQUIVOS_ANTIGOS recebida.", true, this.dadosConexao.filial);
                    // Removal is a two-way exchange: the peer's request is served first, and then
                    // this side sends its own request.
                    processaMensagemRemoveArquivosAntigos(mensagem, input, output);
                    return true;
                } else if (codigoTipoMensagem == TipoMensagem.PROCESSA_ARQUIVOS.codigo) {
                	Statement st = null;
                    try {
                    	st = getConexaoIntegracao(codigoFilial).getStatement();
                    	mensagemLog("Mensagem PROCESSA_ARQUIVOS recebida.", true, this.dadosConexao.filial);
                        integraArquivosRecebidos(st, input, output, this.dadosConexao.filial, path, true, this.dadosConexao.charset);
                    } finally {
                    	if (st != null) {
                    		getConexaoIntegracao(codigoFilial).fecharStatement(st);
                    	}
                    }
                    return true;
                } else if (codigoTipoMensagem == TipoMensagem.ENCERRA_CONEXAO.codigo) {
                    mensagemLog("Mensagem ENCERRA_CONEXAO recebida.", false, this.dadosConexao.filial);
                    if (!processaMensagemEncerraConexao(mensagem, mensagem.length)) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (codigoTipoMensagem == TipoMensagem.REQUISITA_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ.codigo) {
                    mensagemLog("Mensagem REQUISITA_ULTIMO_ARQUIVO_PROCESSADO_MATRIZ recebida.", false, this.dadosConexao.filial);
                    processaMensagemRequisitaUltimoArquivoProcessadoMatriz(output, codigoFilial);
                    return true;
                } else {
                    throw new Exception(Erros.TIPO_DESCONHECIDO.toString() + " - Tipo recebido = " + codigoTipoMensagem);
                }
            } catch (Exception e) {
                throw new Exception(Erros.PROCESSANDO_MENSAGENS_ENTRADA_SAIDA.toString() + ".\n" + e.getMessage() + "\nTamanho da mensagem = " + mensagem.length + ".");
            }
        }

        /**
         * Looks up all branches through IntegracaoUtil.buscaFiliais and writes the matching
         * branch's last received file number as eight big-endian bytes; for example, 42 becomes
         * 0,0,0,0,0,0,0,42. It throws when the list has no entry for the branch, and it closes the
         * statement in every case. codigoFilial must be numeric, or parseInt throws.
         */
        private boolean processaMensagemRequisitaUltimoArquivoProcessadoMatriz(OutputStream output, String codigoFilial) throws Exception {
        	Statement st = getConexaoIntegracao(codigoFilial).getStatement();
            
            try {
                mensagemLog("Buscando último arquivo processado pela matriz - Filial: " + codigoFilial, false, codigoFilial);
                DadosIntegracaoFilial[] dadosFiliais = IntegracaoUtil.buscaFiliais(st, false);

                if (dadosFiliais == null || dadosFiliais.length == 0) {
                    mensagemLog("Dados das filiais não localizados.", false, codigoFilial);
                } else {
                    mensagemLog("Dados das filiais localizados - Qtde = " + dadosFiliais.length, false, codigoFilial);
                }

                if (dadosFiliais != null) {
                    for (DadosIntegracaoFilial filial : dadosFiliais) {
                        if (filial.getCodigo() != Integer.parseInt(codigoFilial)) {
                            continue;
                        }

                        mensagemLog("Filial localizada = " + filial.getCodigo(), false, codigoFilial);
                        mensagemLog("Último arquivo processado: " + filial.getUltimaIntegracaoRecebida(), false, codigoFilial);
                        byte[] retorno = converteNumeroArrayByte(filial.getUltimaIntegracaoRecebida(), TAM_NUMERO_ARQUIVO);
                        
                        output.write(retorno);
                        output.flush();
                        
                        return true;
                    }
                }

                throw new Exception("Os dados da filial não foram localizados. Não foi possível retornar o último arquivo processado.");
            } finally {
            	getConexaoIntegracao(codigoFilial).fecharStatement(st);
            }
        }

        /**
         * Serves the peer's removal request using this server's last received file number. It then
         * sends the reverse request, carrying this server's last received file and log numbers,
         * and waits for the peer's handshake.
         */
        private void processaMensagemRemoveArquivosAntigos(byte[] mensagem, BufferedInputStream bis, OutputStream output) throws Exception {
            if (debug) {
                System.out.println("FILIAL = " + this.dadosConexao.filial);
            }

            DadosIntegracaoFilial dadosFilial = IntegracaoUtil.buscaDadosFilial(getConexaoIntegracao(this.dadosConexao.filial).getStatement(), this.dadosConexao.filial);

            if (debug) {
                System.out.println("ULTIMA GERADA = " + dadosFilial.getUltimaIntegracaoGerada());
            }

            processaRemocaoArquivo(mensagem, bis, output, path, this.dadosConexao.filial, dadosFilial.getUltimaIntegracaoRecebida(), true);

            if (debug) {
                System.out.println("ULTIMA INTEGRADA = " + dadosFilial.getUltimaIntegracaoRecebida());
            }

            enviaPedidoRemocaoArquivo(bis, output, dadosFilial.getUltimaIntegracaoRecebida(), dadosFilial.getUltimoLogIntegracaoRecebido());
        }

        /**
         * Layout: type, escape, 16-byte MD5, escape, then a name of up to 256 bytes in which each
         * byte becomes the char of the same unsigned value. If the name resolves inside path and
         * the local copy already has the sent digest, the reply is ARQUIVO_JA_EXISTE and nothing
         * is transferred. Otherwise the reply is ENVIA_ARQUIVO and recebeArquivo overwrites the
         * file.
         */
        private void processaMensagemEnviaArquivo(byte[] mensagem, BufferedInputStream input, OutputStream output, Statement st, String charset) throws Exception {
            mensagemLog("Imprimindo mensagem de envio de arquivo:", false, null);
            imprimeArrayBytes(mensagem);

            byte[] escape1 = subArrayByte(mensagem, 1, 1);
            byte[] md5 = subArrayByte(mensagem, 2, TAM_MD5);
            byte[] escape2 = subArrayByte(mensagem, 2 + TAM_MD5, 1);
            byte[] nomeArquivoAux = subArrayByte(mensagem, 2 + 1 + TAM_MD5, TAM_NOME_ARQUIVO);

            mensagemLog("CARACTER DE VALIDACAO = " + CARAC_ESCAPE, false, null);
            mensagemLog("ESCAPE1:", false, null);
            imprimeArrayBytes(escape1);
            mensagemLog("ESCAPE2:", false, null);
            imprimeArrayBytes(escape2);

            // An escape mismatch sends ENVIA_ARQUIVO_INCORRETA_ESCAPE, which retornaMensagem also
            // throws, so the connection ends.
            if (CARAC_ESCAPE.compareTo(escape1[0]) != 0) {
                mensagemLog("Caracter de escape 1 incorreto.", false, null);
                retornaMensagem(Erros.ENVIA_ARQUIVO_INCORRETA_ESCAPE, null, output, this.dadosConexao.filial);
            } else if (CARAC_ESCAPE.compareTo(escape2[0]) != 0) {
                mensagemLog("Caracter de escape 2 incorreto.", false, null);
                retornaMensagem(Erros.ENVIA_ARQUIVO_INCORRETA_ESCAPE, null, output, this.dadosConexao.filial);
            } else {
                mensagemLog("Convertendo o nome do arquivo.", false, null);
                String nomeArquivo = converteArrayByteString(nomeArquivoAux);

                mensagemLog("Nome do arquivo = ." + nomeArquivo, false, null);
                
                // verificaNomeArquivo creates an empty file when none existed, so a true result
                // means a file is present. That new empty file matches the sent digest only when
                // the sent file is empty too.
                if (verificaNomeArquivo(path, nomeArquivo)) {
                    mensagemLog("Abrindo arquivo.", false, null);
                    
                    File arquivoAux = null;
                    try {
                        arquivoAux = new File(path + nomeArquivo);
                        
                        if (arquivoAux.exists()) {
                            mensagemLog("Arquivo já existe. Gerando MD5.", false, null);
                            byte[] md5Aux = getMD5Arquivo(arquivoAux);
                            
                            mensagemLog("MD5 gerado:", false, null);
                            imprimeArrayBytes(md5Aux);
                            
                            if (comparaMD5(md5, md5Aux)) {
                                mensagemLog("Os MD5s são iguais.", false, null);
                                retornaMensagem(null, Sucessos.ARQUIVO_JA_EXISTE, output, this.dadosConexao.filial);
                                return;
                            } else {
                                mensagemLog("Os MD5 não são iguais.", false, null);
                            }
                        } else {
                            mensagemLog("Arquivo não existe.", false, null);
                        }
                    } finally {
                        arquivoAux = null;
                    }
                    retornaMensagem(null, Sucessos.ENVIA_ARQUIVO, output, this.dadosConexao.filial);

                    recebeArquivo(input, output, path, nomeArquivo, this.dadosConexao.filial, st, charset);
                } else {
                    mensagemLog("Nome do arquivo inválido.", false, null);

                    mensagemLog(Erros.ENVIA_ARQUIVO_INCORRETA_NOME_ARQUIVO.toString() + " - \"" + path + nomeArquivo + "\".", false, this.dadosConexao.filial);
                    retornaMensagem(Erros.ENVIA_ARQUIVO_INCORRETA_NOME_ARQUIVO, null, output, this.dadosConexao.filial);
                }
            }
        }

        /**
         * bytesLidos is the count the read returned, and ENCERRA_CONEXAO must arrive as exactly
         * one byte; any other count throws the size error. Returning true tells processaMensagens
         * to stop.
         */
        private boolean processaMensagemEncerraConexao(byte[] mensagem, int bytesLidos) throws Exception {
            mensagemLog("Esvaziando memoria da conexao.", false, this.dadosConexao.filial);
            System.gc();

            mensagemLog("Encerrando conexão", true, this.dadosConexao.filial);
            if (bytesLidos != TipoMensagem.ENCERRA_CONEXAO.tamanhoMensagem) {
                throw new Exception(Erros.ENCERRA_CONEXAO_INCORRETA_TAMANHO_MENSAGEM.toString() + ". Tam. esperado = " + TipoMensagem.ENCERRA_CONEXAO.tamanhoMensagem + ", recebido = " + bytesLidos + ".");
            } else {
                return true;
            }
        }

        private ArrayList<String> processaMensagemRequisitaArquivo(byte[] mensagem, int bytesLidos, BufferedInputStream input, OutputStream output) throws Exception {
            ArrayList<String> listaArquivos = null;
            String tipo = ParametrosGerais.getTipoIntegracao().equals("W")
                    ? "F"
                    : ParametrosGerais.getTipoIntegracao();

            String tipoIntegracao = ParametrosGerais.getTipoIntegracao().equals("W")
                    ? "F"
                    : ParametrosGerais.getTipoIntegracao();

            // The length is the read count, so the request must arrive alone and whole.
            if (bytesLidos != TipoMensagem.REQUISITA_ARQUIVO.tamanhoMensagem) {
                throw new Exception(Erros.REQUISITA_ARQUIVO_INCORRETA_TAMANHO_MENSAGEM.toString() + ". Tam. esperado = " + TipoMensagem.REQUISITA_ARQUIVO.tamanhoMensagem + ", recebido = " + bytesLidos + ".");
            } else {
                byte[] escape1 = subArrayByte(mensagem, 1, 1);
                byte[] filial = subArrayByte(mensagem, 2, TAM_COD_FILIAL);
                byte[] escape2 = subArrayByte(mensagem, 4, 1);
                byte[] ultimoArquivoAux = subArrayByte(mensagem, 5, TAM_SEQUENCIAL_ARQUIVO);

                if (CARAC_ESCAPE.compareTo(escape1[0]) != 0) {
                    throw new Exception(Erros.REQUISITA_ARQUIVO_INCORRETA_ESCAPE.toString());
                } else if (CARAC_ESCAPE.compareTo(escape2[0]) != 0) {
                    throw new Exception(Erros.REQUISITA_ARQUIVO_INCORRETA_ESCAPE.toString());
                }

                // converteArrayByteNumero reads the two bytes unsigned, so only zero reaches the
                // error below.
                String codigoFilial = converteArrayByteNumero(filial, TAM_COD_FILIAL).toString();
                if (Integer.parseInt(codigoFilial) <= 0) {
                    throw new Exception(Erros.REQUISITA_ARQUIVO_INCORRETA_FILIAL.toString() + ". Cód. filial recebido = " + codigoFilial + ".");
                }

                // Number of the last file the peer already holds. Only files numbered above it are
                // offered later.
                long ultimoArquivo = (converteArrayByteNumero(ultimoArquivoAux, TAM_SEQUENCIAL_ARQUIVO));

                // Another thread is already generating, so this request replies that everything
                // was sent and returns null. Generation, the offers and the import exchange are
                // all skipped.
                if (isGerandoArquivos) {
                    if (debug) {
                        System.out.println("Enviando TODOS_ARQUIVOS_ENVIADOS - arquivos já estavam sendo gerados...");
                    }
                    retornaMensagem(null, Sucessos.TODOS_ARQUIVOS_ENVIADOS, output, this.dadosConexao.filial);
                    return null;
                }

                // Set before the heartbeat starts, so concurrent requests see it for the whole
                // generation.
                isGerandoArquivos = true;

                mensagemLog("Enviando início de heartbeat.", true, this.dadosConexao.filial);
                if (debug) {
                    System.out.println("Enviando INICIA_HEARTBEAT");
                }
                // Handshake: send INICIA_HEARTBEAT and wait for the peer to echo it before the
                // timer begins writing on the same stream.
                retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, this.dadosConexao.filial);
                recebeMensagem(input, Sucessos.INICIA_HEARTBEAT, null, null, dadosConexao.filial);
                if (debug) {
                    System.out.println("INICIA_HEARTBEAT confirmado");
                }

                // Swing timers run on the event-dispatch thread, so each tick writes HEARTBEAT and
                // reads the echo while generation continues on this thread. Any failure stops the
                // timer without interrupting that work.
                Timer heartbeat = new Timer(TEMPO_HEARTBEAT, new ActionListener() {

                    long tempoInicio = System.currentTimeMillis();

                    public void actionPerformed(ActionEvent e) {
                        try {
                            mensagemLog("**Heartbeat**", true, dadosConexao.filial);
                            retornaMensagem(null, Sucessos.HEARTBEAT, output, dadosConexao.filial);

                            if (recebeMensagem(input, Sucessos.HEARTBEAT, null, null, dadosConexao.filial) != 0) {
                                retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                                throw new Exception(Erros.HEARTBEAT_INCORRETO.toString());
                            }

                            tempoInicio = System.currentTimeMillis();

                            if (System.currentTimeMillis() - tempoInicio > TEMPO_MAXIMO_HEARTBEAT) {
                                retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                                throw new Exception(Erros.HEARTBEAT_LIMITE_TEMPO.toString());
                            }
                        } catch (Exception e1) {
                            mensagemLog("Erro ao enviar heartbeat (1). - " + e1.getMessage(), false, dadosConexao.filial);
                            ((Timer) e.getSource()).stop();
                        }
                    }
                });

                heartbeat.start();

                listaArquivos = new ArrayList<String>();

                // Files already in path that were never sent are listed first. Generated files are
                // appended unless their name is already in the list.
                IntegracaoUtil.pesquisaArquivosNaoEnviadosAutomatico(ParametrosGerais.getTipoIntegracao(), codigoFilial, path, listaArquivos);
                DadosIntegracaoFilial dados = IntegracaoUtil.buscaDadosFilial(statement, codigoFilial);

                if (dados == null) {
                    throw new Exception(Erros.FILIAL_NAO_LOCALIZADA.toString());
                }

                Registro[] registros = IntegracaoUtil.getLogParaEnviar(statement, codigoFilial, null, 500);

                // Generation, the heartbeat close and the file offers all sit inside this non-null
                // branch.
                if (registros != null) {
                    mensagemLog(String.valueOf(registros.length) + " registros selecionados para enviar, gerando arquivo...", false, this.dadosConexao.filial);

                    // Each batch takes the next number after the last generated one; for example,
                    // a last generated 41 gives file 42, and the next batch gives 43.
                    long novoEnvio = dados.getUltimaIntegracaoGerada();
                    for (int i = 0; i < registros.length; i++) {
                        mensagemLog("Processando registro " + i + " de " + registros.length + " da filial " + this.dadosConexao.filial, false, this.dadosConexao.filial);
                        
                        novoEnvio++;
                        
                        String novoXML = "";
                        try {
                            // The new XML for fil_integracaogerada is prepared before the file is
                            // written. If it cannot be built, generation stops, and the files
                            // already made are still offered.
                            novoXML = IntegracaoUtil.atualizarXMLUltimaIntegracao(dados.getXmlUltimaIntegracaoGerada(), String.valueOf(dados.getCodigo()), String.valueOf(novoEnvio));
                        } catch (Exception e) {
                            mensagemLog("Erro ao gerar o xml para o novo envio: " + e.getMessage(), false, this.dadosConexao.filial);
                            break;
                        }

                        // primeiroLog becomes one past the highest row below the batch's first
                        // row, so the file's starting log covers any gap. First row 120 with
                        // highest lower row 115 gives 116; a highest lower row of 119 keeps 120.
                        // With no lower row, SQL returns NULL, getLong gives 0, and primeiroLog
                        // becomes 1.
                        long primeiroLog = registros[i].getInt("off_codigo");

                        StringBuilder buf = new StringBuilder();
                        buf.append(" select max(off_codigo) as maximo ");
                        buf.append("   from logoffline ");
                        buf.append("  where fil_coddestino = ").append(codigoFilial);
                        buf.append("    and off_codigo < ").append(primeiroLog);

                        ResultSet rs = getConexaoIntegracao(codigoFilial).executeQuery(statement, buf);

                        if (rs.next()) {
                            if (rs.getLong("maximo") + 1 != primeiroLog) {
                                primeiroLog = rs.getLong("maximo") + 1;
                            }
                        }

                        // Packs rows into corpo until its length reaches TAMANHO_MAXIMO_ARQUIVO or
                        // 50 rows are in. When either limit stops the loop, i points at the last
                        // packed row.
                        boolean isTamanhoExcedido = false;
                        String corpo = new String();
                        int iInicial = i;
                        int qtdeLogs = 1;
                        while (i < registros.length) {
                        	
                        	// For branches listed by -ignorarexportaweb, exportaweb operations are
                        	// blanked in the row before it is packed.
                        	if(listaIgnorarFiliais.contains(codigoFilial) && registros[i].getString("off_operacao").contains("exportaweb")){
                        		registros[i].substituirValor("off_operacao", "");
                        	}
                            String aux = IntegracaoUtil.registroParaTexto(registros[i]);

                            // Rows are joined with commas in the order the query returned them.
                            if (corpo.length() > 0) {
                                corpo += ",";
                            }
                            corpo += aux;

                            if (corpo.length() >= new Integer(TAMANHO_MAXIMO_ARQUIVO)) {
                                mensagemLog("O log excedeu o tamanho máximo permitido, gerando arquivo com " + corpo.length() + "." , false, this.dadosConexao.filial);
                                isTamanhoExcedido = true;
                                break;
                            }
                            if (qtdeLogs >= QUANTIDADE_MAXIMA_LOGS_ARQUIVO) {
                                mensagemLog("A quantidade de logs excedeu o tamanho máximo permitido. Gerando arquivo com " + QUANTIDADE_MAXIMA_LOGS_ARQUIVO + "logs.", false, this.dadosConexao.filial);
                                isTamanhoExcedido = true;
                                break;
                            }
                            i++;
                            qtdeLogs++;
                        }
                        
                        // When the rows ran out, i equals registros.length, and stepping back
                        // makes i the last packed row in both cases. The outer i++ then starts the
                        // next batch right after it; for example, 120 small rows give batches
                        // 0-49, 50-99 and 100-119.
                        if(!isTamanhoExcedido){
                        	i--;
                        }

                        // File XML: format version, file number, branch, first log number, and the
                        // data compressed from corpo.
                        XMLStringBuilder xml = new XMLStringBuilder();
                        xml.abrir("integracao");
                        xml.escrever("versao", IntegracaoUtil.VERSAO_ARQUIVO.toString());
                        xml.escrever("arquivo", String.valueOf(novoEnvio));
                        xml.escrever("filial", String.valueOf(codigoFilial));
                        xml.escrever("log", String.valueOf(primeiroLog));
                        
                        String texto = StringUtil.tratarEntidadesHTML(corpo, false);
                        texto = StringUtil.tratarUnicode(texto);
                        texto = StringUtil.compactar(corpo, Deflater.BEST_COMPRESSION, this.dadosConexao.charset);

                        xml.escrever("data", texto);
                        xml.fechar("integracao");

                        corpo = null;

                        xml.trimToSize();
                        System.gc();

                        // For example, integration type M, branch 7 and number 42 give
                        // M00700000042.thw. Characters 4-11 hold the number, which the offer loop
                        // below parses back.
                        String arquivo = ParametrosGerais.getTipoIntegracao() + Funcoes.preencheZero(String.valueOf(dados.getCodigo()), 3) + Funcoes.preencheZero(novoEnvio, 8) + ".thw";

                        // Empty compressed data stops generation. Files written before this batch
                        // are still offered.
                        if (texto == null || Funcoes.textoVazio(texto)) {
                            System.out.println("Não há dados para gerar o arquivo: \"" + arquivo + "\". O processo de geração será abortado.");
                            break;
                        }
                        // The file is written before the database records it, and a write failure
                        // shows an error and ends the connection.
                        if (!StringUtil.escreverArquivoTexto(path + arquivo, xml.getXML(), this.dadosConexao.charset)) {
                            VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Erro ao criar o arquivo para envio da integração, comunicação interrompida");
                            throw new Exception("Erro ao criar o arquivo para envio da integração, comunicação interrompida");
                        } 
                        mensagemLog(path + arquivo + " criado", false, this.dadosConexao.filial);
                        if (!listaArquivos.contains(arquivo)) {
                            mensagemLog(arquivo + " adicionado para ser enviado", false, this.dadosConexao.filial);
                            listaArquivos.add(arquivo);
                        }

                        // Stops when the stored sequence has already reached this number (for
                        // example, stored 42 while writing 42) before the stored XML is replaced.
                        if (!verificaSequenciaCorretaGeracao(dados.getCodigo(), novoEnvio)) {
                            throw new Exception("Erro ao atualizar a última integração gerada da filial. A integração gerada é maior que a numeração a ser atualizada.");
                        }

                        buf.setLength(0);
                        buf.append(" update filiais_postocoleta ");
                        buf.append("    set fil_integracaogerada = '").append(novoXML).append("' ");
                        buf.append("  where fil_codigo = ").append(dados.getCodigo());

                        // Stores the new generated number for the branch, then calls arquivaSQL on
                        // the statement through the branch connection.
                        getConexaoIntegracao(String.valueOf(dados.getCodigo())).executeUpdate(null, statement, buf.toString(), true);
                        getConexaoIntegracao(String.valueOf(dados.getCodigo())).arquivaSQL(statement);

                        mensagemLog("Ultima integracao gerada: " + novoEnvio, true, this.dadosConexao.filial);

                        // Keeps the in-memory counter in step, so the next batch continues from
                        // this number.
                        dados.setUtimaIntegracaoGerada(novoEnvio);

                        mensagemLog("Atualizando logs como enviados", true, this.dadosConexao.filial);
                        
                        // Marks every row of the batch, from iInicial through i, as exported into
                        // this file number.
                        for (int j = iInicial; j <= i; j++) {
                            buf.delete(0, buf.length());
                            buf.append(" update logoffline ");
                            buf.append("    set off_exportado = true ");
                            buf.append("       ,off_codigoarquivo = ").append(novoEnvio);
                            buf.append("  where fil_codigo = ").append(registros[j].getInt("fil_codigo"));
                            buf.append("    and fil_coddestino = ").append(registros[j].getInt("fil_coddestino"));
                            buf.append("    and off_codigo = ").append(registros[j].getInt("off_codigo"));
                            getConexaoIntegracao(registros[j].getString("fil_codigo")).executeUpdate(null, statement, buf.toString(), true);
                            getConexaoIntegracao(registros[j].getString("fil_codigo")).arquivaSQL(statement);
                        }
                        
                        mensagemLog("Logs atualizados", true, this.dadosConexao.filial);
                    }

                    // Cleared as soon as generation ends, before the files are offered.
                    isGerandoArquivos = false;

                    if (debug) {
                        System.out.println("Enviando FINALIZA_HEARTBEAT");
                    }
                    // The timer is stopped before FINALIZA_HEARTBEAT, so its ticks cannot
                    // interleave with the closing handshake.
                    heartbeat.stop();
                    retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, this.dadosConexao.filial);
                    recebeMensagem(input, Sucessos.FINALIZA_HEARTBEAT, null, null, dadosConexao.filial);
                    if (debug) {
                        System.out.println("FINALIZA_HEARTBEAT confirmado");
                    }

                    mensagemLog("Enviando finalização de heartbeat.", true, this.dadosConexao.filial);

                    // Offers at most the first 10 listed names. Characters 4-11 of each name are
                    // its number (M00700000042.thw gives 42), and only numbers above the peer's
                    // last file are sent.
                    for (int i = 0; i < listaArquivos.size() && i < QTDE_MAXIMA_ARQUIVOS_ENVIADOS_POR_CONEXAO; i++) {
                        long numeroArquivoAtual = Long.parseLong(listaArquivos.get(i).substring(4, 12));

                        if (numeroArquivoAtual > ultimoArquivo) {
                            File auxArquivo = new File(path + listaArquivos.get(i));

                            // A listed file missing from disk sends
                            // TRANSFERENCIA_ARQUIVO_NAO_LOCALIZADO, which retornaMensagem also
                            // throws.
                            if (!auxArquivo.exists()) {
                                retornaMensagem(Erros.TRANSFERENCIA_ARQUIVO_NAO_LOCALIZADO, null, output, this.dadosConexao.filial);
                                throw new Exception(Erros.TRANSFERENCIA_ARQUIVO_NAO_LOCALIZADO.toString() + ". Arquivo = \"" + path + listaArquivos.get(i) + "\".");
                            }
                            if (debug) {
                                System.out.println("Enviando ENVIA_ARQUIVO");
                            }
                            // The ENVIA_ARQUIVO success code announces the offer. The message that
                            // follows uses the layout processaMensagemEnviaArquivo parses (type,
                            // escape, MD5, escape, name), with the name left unpadded.
                            retornaMensagem(null, Sucessos.ENVIA_ARQUIVO, output, this.dadosConexao.filial);
                            if (debug) {
                                System.out.println("Enviando **MENSAGEM** ENVIA_ARQUIVO");
                            }
                            // a mensagem leva o md5 seguido do nome do arquivo
                            byte[] md5 = getMD5Arquivo(auxArquivo);
                            byte[] mensagemNomeArquivo = concatenarVariosArraysByte(
                                    new byte[]{TipoMensagem.ENVIA_ARQUIVO.codigo},
                                    new byte[]{CARAC_ESCAPE},
                                    md5,
                                    new byte[]{CARAC_ESCAPE},
                                    listaArquivos.get(i).getBytes());
                            output.write(mensagemNomeArquivo);
                            output.flush();

                            // 0 means the file should be sent, and 2 (ARQUIVO_JA_EXISTE) means the
                            // peer already holds an identical copy. Any other answer from the peer
                            // makes recebeMensagem throw.
                            int resposta = recebeMensagem(input, Sucessos.ENVIA_ARQUIVO, null, Sucessos.ARQUIVO_JA_EXISTE, this.dadosConexao.filial);

                            if (resposta == 0) {
                                // this is a Thread, so enviaArquivo pauses TEMPO_SLEEP_REENVIO
                                // before each resend.
                                enviaArquivo(this, auxArquivo, input, output, this.dadosConexao.filial);

                                // aguarda a confirmação do recebimento pelo outro lado
                                if (recebeMensagem(input, Sucessos.FIM_RECEBIMENTO_ARQUIVO, null, null, this.dadosConexao.filial) != 0) {
                                    throw new Exception(Erros.ENVIA_ARQUIVO_NAO_CONFIRMOU.toString());
                                }
                            } else if (resposta == 2) {
                                if (debug) {
                                    System.out.println("O arquivo já existe no outro lado.");
                                }
                            } else {
                                throw new Exception(Erros.ENVIA_ARQUIVO_RECUSADO.toString());
                            }
                        }
                    }
                }
            }

            if (debug) {
                System.out.println("Enviando TODOS_ARQUIVOS_ENVIADOS");
            }
            retornaMensagem(null, Sucessos.TODOS_ARQUIVOS_ENVIADOS, output, this.dadosConexao.filial);

            Statement st = null;
            try {
            	st = getConexaoIntegracao(this.dadosConexao.filial).getStatement();
                enviaIntegraArquivosRecebidos(this, input, output, this.dadosConexao.filial, path, st, this.dadosConexao.charset);
            } finally {
            	if (st != null) {
            		getConexaoIntegracao(this.dadosConexao.filial).fecharStatement(st);
            	}
            }
            
            return listaArquivos;
        }

        /**
         * Reads fil_integracaogerada for the branch and returns false only when its XML has a
         * filial entry with this code whose sequencia is at or above the new number. Stored 41
         * with new 42 gives true; stored 42 gives false. Empty XML, no entries, no matching entry
         * or no row all give true. A non-numeric codigo or sequencia makes parseInt throw.
         */
        private boolean verificaSequenciaCorretaGeracao(int filial, long sequencia) throws Exception {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fil_integracaogerada as xml ");
            buf.append("   from filiais_postocoleta ");
            buf.append("  where fil_codigo = ").append(filial);

            Statement st = getConexaoIntegracao(String.valueOf(filial)).getStatement();

            try {
                ResultSet rs = getConexaoIntegracao(String.valueOf(filial)).executeQuery(st, buf.toString());

                if (rs.next()) {
                    String xml = rs.getString("xml");

                    if (Funcoes.textoVazio(xml)) {
                        return true;
                    }

                    String[] xmlFiliais = StringUtil.getValores(xml, "filial");

                    if (xmlFiliais != null) {
                        for (String xmlFilial : xmlFiliais) {
                            Integer filialAux = Integer.parseInt(StringUtil.getValor(xmlFilial, "codigo"));
                            Integer sequenciaAux = Integer.parseInt(StringUtil.getValor(xmlFilial, "sequencia"));

                            if (filialAux.intValue() == filial) {
                                if (sequenciaAux >= sequencia) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }
                    } else {
                        return true;
                    }
                }

                return true;
            } finally {
            	getConexaoIntegracao(String.valueOf(filial)).fecharStatement(st);
            }
        }
    }

    /**
     * Per-connection data from REQUISITA_CONEXAO: the branch code as decimal text (5 becomes "5")
     * and the charset name, which is null for the platform default.
     */
    class DadosConexao {

        String filial = null;
        String charset = null;

        public DadosConexao(Long filial, String charset) {
            this.filial = filial != null ? filial.toString() : null;
            this.charset = charset;
        }
    }

    /**
     * Logs both digests and then compares them byte by byte. A null digest, different lengths or
     * any differing byte give false.
     */
    public static boolean comparaMD5(byte[] valor1, byte[] valor2) {
        mensagemLog("Comparando MD5:", false, null);
        mensagemLog("MD5 recebido", false, null);
        imprimeArrayBytes(valor1);
        mensagemLog("MD5 local:", false, null);
        imprimeArrayBytes(valor2);

        if (valor1 == null || valor2 == null) {
            return false;
        }

        if (valor1.length != valor2.length) {
            return false;
        }

        for (int i = 0; i < valor1.length; i++) {
            if (valor1[i] != valor2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the cached connection for this branch code, creating and caching one on first use.
     * Keys are the strings as given, so "5" and "05" would get separate connections. An empty or
     * null code returns null. Synchronization makes two threads that ask for a new branch at the
     * same moment share one connection.
     */
    public static synchronized ConexaoIntegracaoOffline getConexaoIntegracao(String filial) {
    	ConexaoIntegracaoOffline conIntegracao = null;
    	
        if (!Funcoes.textoVazio(filial)) {
        	if (listaConexoes.containsKey(filial)) {
        		conIntegracao = listaConexoes.get(filial);
        	} else {
        		conIntegracao = new ConexaoIntegracaoOffline(filial);
        		listaConexoes.put(filial, conIntegracao);
        	}
        }

        return conIntegracao;
    }

    /**
     * Removes the branch's connection from the cache and shuts it down. An unknown or empty code
     * does nothing.
     */
    public static synchronized void shutdown(String filial) {
    	ConexaoIntegracaoOffline conexao = null;
        if (!Funcoes.textoVazio(filial) && listaConexoes.containsKey(filial)) {
        	conexao = listaConexoes.remove(filial);
        	
        	if (conexao != null) {
        		conexao.shutdown();
        	}
        }
    }

    /**
     * Returns the index of the first argument that equals the option, ignoring case, or -1.
     * Callers take the option's value from the next index.
     */
    private static int achaArgumento(String argumento, String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase(argumento)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Prints the option list to standard output. It is called for --socorro and whenever
     * tratarArgumentos ends with a false result.
     */
    private static void mostraAjuda() {
        System.out.println("Servidor de arquivos de integracao para o Evtevex");
        System.out.println("Opcoes:");
        System.out.println("\t-ip numero_ip\n\t  Especifica o numero de IP do banco de dados do Evtevex");
        System.out.println("\t  em que o servidor sera conectado.\n");
        System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
        System.out.println("\t  numero de IP 127.0.0.1 por default.\n");
        System.out.println("\t-path caminho_arquivos\n\t  Especifica o caminho onde os arquivos recebidos");
        System.out.println("\t  serao gravados para uma posterior importacao.\n");
        System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
        System.out.println("\t  caminho \"./\" por default.\n");
        System.out.println("\t-verao\n\tInforma ao servidor que o TimeZone padrao sera alterado para contemplar o horario de verao");
        System.out.println("\t-log\n\t  Especifica que o sistema vai criar um log das operacoes realizadas,");
        System.out.println("\t  sendo o arquivo gravado em /var/log/ServidorIntegracaoEvtevex.log ");
        System.out.println("\t-usuario codigoUsuario\n\t  Especifica o usuario que vai receber mensagens de erro do servidor de integracao");
        System.out.println("\t-processar\n\t Processa os arquivos ainda não integrados (.thi) de todas as filiais antes de executar o servidor");
        System.out.println("\t-debug\n\t Ativa o modo debug");
        System.out.println("\t-ignorarexportaweb \n\t Filiais que serão informadas para não enviar log exportaweb na integracao offline (-ignorarexportaweb  1,2,3)");
        System.out.println("\t-tamanhoMaximo \n\t Define o tamanho máximo dos arquivos para integração");
    }

    /**
     * Parses the command-line options into the static settings and makes sure the importados and
     * enviados folders exist under path. Each option is looked up on its own in a fixed order, and
     * its value is the argument right after it. Returns false for --socorro, or when retorno ends
     * false, which also prints help.
     */
    private static boolean tratarArgumentos(String[] args) {
        boolean retorno = true;
        // --socorro only prints help, and main then does nothing.
        if (Funcoes.procuraArg(args, "--socorro") >= 0) {
            mostraAjuda();
            return false;
        }

        String[] argumentos = args;

        if (argumentos == null) {
            mensagemLog("Sem argumentos para imprimir.", false, null);
        } else {
            mensagemLog("Imprimindo argumentos:", false, null);

            for (String arg : argumentos) {
                mensagemLog(arg, false, null);
            }

            mensagemLog("-----", false, null);
        }

        if (args != null && args.length == 1 && args[0].split("-").length > 1) {
            argumentos = args[0].split(" ");
        }

        Integer pos = achaArgumento("-ip", argumentos);

        if (pos > -1) {
            // Funcoes.verificaIP validates the value. A missing or rejected value sets retorno to
            // false.
            if (pos + 1 > argumentos.length - 1 || !Funcoes.verificaIP(argumentos[pos + 1])) {
                System.out.println("Endereço IP incorreto");
                retorno = false;
            } else {
                ipServidor = argumentos[pos + 1];
                retorno = true;
            }
        }

        pos = achaArgumento("-portaintegracao", argumentos);

        if (pos > -1) {
            // No checks are made here: a missing or non-numeric port makes the array access or
            // parseInt throw out of the caller.
            portaintegracao = Integer.parseInt(argumentos[pos + 1]);
            retorno = true;
        }

        if (debug) {
            System.out.println(Funcoes.formataData("dd/mm/yyyy kk:mm:ss", new Date()) + ">>Verificando 4,1...");
        }

        // filiais que nao entram na integracao (ex.: -block 1,2,3)
        pos = achaArgumento("-block", argumentos);
        if (pos > -1) {
            if (pos + 1 > argumentos.length - 1 || argumentos[pos + 1].startsWith("-")) {
                System.out.println("Valor incorreto para filiais bloqueadas");
                retorno = false;
            } else {
                String t = argumentos[pos + 1];
                // Comma-separated codes; non-numeric entries are skipped, so "1,x,3" blocks
                // branches 1 and 3.
                String[] x = t.split(",");
                for (String s : x) {
                    if (Funcoes.isNumeric(s)) {
                        bloqueadas.put(Integer.parseInt(s), 1);
                    }
                }
                retorno = true;
            }
        }

        pos = achaArgumento("-path", argumentos);
        if (pos > -1) {
            mensagemLog("Argumento path passado.", false, null);
            // The value is read for logging before the bounds check, so -path given as the last
            // argument throws here.
            mensagemLog("Valor de POS + 1 = " + argumentos[pos + 1], false, null);
            if (pos + 1 > argumentos.length - 1 || Funcoes.textoVazio(argumentos[pos + 1]) || !Funcoes.diretorioExiste(argumentos[pos + 1])) {
                System.out.println("Caminho (path) dos arquivos recebidos incorreto");
                retorno = false;
            } else {
                path = argumentos[pos + 1];
                mensagemLog("PATH = " + path, false, null);
                // File names are appended directly to path, so a separator is added when missing;
                // for example, /dados becomes /dados/.
                if (!path.endsWith(SEPARADOR)) {
                    mensagemLog("Adicionando separador.", false, null);
                    path += SEPARADOR;
                    mensagemLog("PATH = " + path, false, null);
                }
                retorno = true;
            }
        }

        pos = achaArgumento("-tamanhoMaximo", argumentos);
        if (pos > -1) {
            mensagemLog("Argumento tamanhoMaximo passado.", false, null);
            mensagemLog("Valor de POS + 1 = " + argumentos[pos + 1], false, null);
            if (pos + 1 > argumentos.length - 1 || Funcoes.textoVazio(argumentos[pos + 1])) {
                System.out.println("Tamanho máximo incorreto");
                retorno = false;
            } else {
                // The value is in kilobytes, and main converts it to bytes.
                tamanhoMaximo = argumentos[pos + 1];
                mensagemLog("tamanhoMaximo = " + tamanhoMaximo, false, null);
                if (!path.endsWith(SEPARADOR)) {
                    mensagemLog("Adicionando separador.", false, null);
                    path += SEPARADOR;
                    mensagemLog("tamanhoMaximo" + tamanhoMaximo, false, null);
                }
                retorno = true;
            }
        }

        pos = achaArgumento("-log", argumentos);

        if (pos > -1) {
            try {
                // Rotates the old log files first, because this FileWriter starts the log file
                // empty. If opening fails, logging stays off.
                controlaLogs();
                bufferLog = new BufferedWriter(new FileWriter(arquivoLog));
                bufferLog.write("Servidor iniciado em " + Funcoes.formataData(new Date()) + " as " + Funcoes.formataHora(new Date(), true) + "\n");
                bufferLog.flush();
            } catch (IOException e) {
                bufferLog = null;
            }
        }

        pos = achaArgumento("-usuario", argumentos);

        if (pos > -1) {
            if (pos + 1 > argumentos.length - 1 || Funcoes.textoVazio(argumentos[pos + 1])) {
                System.out.println("Usuario informado incorreto");
                retorno = false;
            } else {
                usuarioMensagens = argumentos[pos + 1];
                retorno = true;
            }
        }

        pos = achaArgumento("-ignorarexportaweb", argumentos);
        if (pos > -1) {
            if (pos + 1 > argumentos.length - 1 || Funcoes.textoVazio(argumentos[pos + 1])) {
            	System.out.println("Filiais informadas incorretas");
                retorno = false;
            } else {
            	// Replaces the whole ignore list with the comma-separated codes.
            	listaIgnorarFiliais = StringUtil.explode(argumentos[pos + 1], ",");
                retorno = true;
            }
        }
        
        // These three flags are searched in the original args, not in the split list built above.
        if (Funcoes.procuraArg(args, "-verao") >= 0) {
            Funcoes.configurarHorarioVerao(true);
        }
        if (Funcoes.procuraArg(args, "-processar") >= 0) {
            isProcessarArquivosRecebidos = true;
        }
        if (Funcoes.procuraArg(args, "-debug") >= 0) {
            debug = true;
        }

        if (!Funcoes.diretorioExiste(path + IMPORTADOS)) {
            File f = new File(path + IMPORTADOS);
            if (!f.mkdir()) {
                System.out.println("Erro ao criar o diretorio de arquivos importados");
                retorno = false;
            }
        }
        if (!Funcoes.diretorioExiste(path + ENVIADOS)) {
            File f = new File(path + ENVIADOS);
            if (!f.mkdir()) {
                System.out.println("Erro ao criar o diretorio de arquivos enviados");
                retorno = false;
            }
        }

        if (!retorno) {
            mostraAjuda();
        }

        return retorno;
    }

    /**
     * Returns true only when both arrays are non-null, of the same length and identical byte for
     * byte. recebeArquivo uses it to compare check values.
     */
    public static boolean arraysIguais(byte[] array1, byte[] array2) {
        if (array1 == null || array2 == null) {
            return false;
        }

        if (array1.length != array2.length) {
            return false;
        }

        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sums the unsigned bytes at indices 0, 256, 512 and 768 that lie below posFinal; only every
     * 256th byte is counted. For example, byte 10 at index 0 and -1 (255) at index 256 with
     * posFinal 300 give 265, which is sent as 1, 9. A block of at most 1024 bytes sums at most
     * four bytes, at most 1020, so the total fits the two check bytes.
     */
    public static int getValorValidacaoArray(byte[] array, int posFinal) {
        int inteiro = 0;

        for (int i = 0; i < array.length && i < posFinal; i = i + 256) {
            inteiro = inteiro + ((array[i] < 0) ? 256 + array[i] : (int) array[i]);
        }
        return inteiro;
    }

    /**
     * Big-endian encoding of the low casas bytes: 300 with 2 gives 1, 44. Higher bytes are
     * dropped, so 65,836 with 2 also gives 1, 44.
     */
    public static byte[] converteNumeroArrayByte(long numero, int casas) {
        byte[] data = new byte[casas];
        for (int i = 0; i < casas; i++) {
            data[casas - 1 - i] = (byte) ((numero >> 8 * i) & 0xff);
        }

        return data;
    }

    /**
     * Reads the last length ints as big-endian base-256 digits, so {1, 44} gives 300. A null array
     * gives 0.
     */
    public static Long converteArrayIntNumero(int[] array, int length) {
        Long aux = 0l;
        if (array != null) {
            for (int i = 0; i < array.length && i < length; i++) {
                aux += (long) (array[array.length - 1 - i]) * (long) (Math.pow(256, i));
            }
        }

        return aux;
    }

    /**
     * Widens each byte to its unsigned value, so -1 becomes 255. A null array stays null.
     */
    public static int[] converteArrayByteArrayInt(byte[] array) {
        if (array != null) {
            int[] novo = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                novo[i] = (array[i] < 0 ? 256 + array[i] : (int) array[i]);
            }
            return novo;
        }
        return null;
    }

    /**
     * Applies the same unsigned widening into chars, so recebeArquivo can write bytes through a
     * Writer; -23 becomes char 233.
     */
    public static char[] converteArrayByteArrayChar(byte[] array) {
        if (array != null) {
            char[] novo = new char[array.length];

            for (int i = 0; i < array.length; i++) {
                novo[i] = (char) (array[i] < 0 ? 256 + array[i] : (int) array[i]);
            }
            return novo;
        }
        return null;
    }

    /**
     * Big-endian unsigned value of the last length bytes: {0x01, 0x2C} gives 300 and {0x00, 0xFF}
     * gives 255. A null array gives 0, so the result is never null and never negative.
     */
    public static Long converteArrayByteNumero(byte[] array, int length) {
        Long retorno = 0l;

        if (array != null) {
            for (int i = 0; i < array.length && i < length; i++) {
                int aux = (array[array.length - 1 - i] < 0 ? 256 + array[array.length - 1 - i] : (int) array[array.length - 1 - i]);
                retorno += (long) aux * (long) (Math.pow(256, i));
            }
        }
        return retorno;
    }

    /**
     * Joins the arrays in order into one new array. It throws when no array is given or the first
     * is null, and a later null array raises a NullPointerException.
     */
    public static byte[] concatenarVariosArraysByte(byte[]... a) throws Exception {
        if (a.length > 0 && a[0] != null) {
            int tamanhoNovo = 0;
            for (byte[] t : a) {
                tamanhoNovo += t.length;
            }
            byte[] res = new byte[tamanhoNovo];
            int i = 0;
            for (byte[] t : a) {
                for (int j = 0; j < t.length; j++) {
                    res[i++] = t[j];
                }
            }

            return res;
        } else {
            throw new Exception("Erro na conversão do tipo do array");
        }
    }

    /**
     * Copies qtde bytes starting at posIni, shortening qtde to what the array holds. It returns
     * null for a null array, a negative start, or when nothing is left to copy. For example,
     * length 6, start 5 and qtde 4 give one byte, while start 6 gives null.
     */
    public static byte[] subArrayByte(byte[] a, int posIni, int qtde) {
        if (debug) {
            System.out.println("ARRAY = " + (a == null ? "null" : a.toString()));
            System.out.println("POS_INI = " + posIni);
            System.out.println("QTDE = " + qtde);
        }

        if (a != null && (posIni + qtde) > a.length) {
            qtde = a.length - posIni;
        }

        if ((a == null) || (posIni < 0) || (qtde <= 0)) {
            return null;
        } else {
            byte[] sub = new byte[qtde];

            for (int i = posIni, j = 0; i < posIni + qtde; i++, j++) {
                sub[j] = a[i];
            }

            return sub;
        }
    }

    public static boolean verificaIP(String ip) {
        mensagemLog("IP recebido = \"" + ip + "\"", true, null);

        if (ip == null) {
            return false;
        } else if (ip.trim().length() <= 0) {
            return false;
        } else if (ip.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return true;
        }

        return false;
    }

    /**
     * Each byte becomes the char of its unsigned value, without any charset, so the bytes 0x41,
     * 0xE9 give "Aé". A null array gives null.
     */
    public static String converteArrayByteString(byte[] array) {
        String retorno = "";

        if (array == null) {
            return null;
        }

        int[] aux = converteArrayByteArrayInt(array);

        for (int i = 0; i < array.length; i++) {
            retorno += (char) aux[i];
        }

        return retorno;
    }

    /**
     * Resolves path + name canonically and accepts only a file strictly inside path, so names like
     * ../x, or ones that resolve to path itself, return false. On acceptance it creates the file
     * if absent and returns whether it exists. An I/O error while resolving or creating
     * propagates.
     */
    public static boolean verificaNomeArquivo(String path, String nomeArquivo) throws IOException {
        mensagemLog("Verificando o nome do arquivo -> PATH = " + path + ", NOME = " + nomeArquivo, false, null);

        File base = new File(path).getCanonicalFile();
        File arquivo = new File(path + nomeArquivo);
        File canonico = arquivo.getCanonicalFile();

        if (canonico.equals(base) || !canonico.toPath().startsWith(base.toPath())) {
            return false;
        }

        arquivo.createNewFile();

        return arquivo.exists();
    }

    /**
     * Sends one three-byte reply: code, escape, type. An error sends its code with type 1 and then
     * throws its text, so the caller's step always ends. A success sends type 0 and returns. With
     * neither set, RETORNA_MENSAGEM is sent as an error and thrown.
     */
    public static void retornaMensagem(Erros erro, Sucessos mensagem, OutputStream output, String filial) throws Exception {
        mensagemLog("Retornando -> " + (erro != null ? erro.codigo : "null") + " - " + (mensagem != null ? mensagem.codigo : "null"), true, filial);
        
        if (debug) {
            System.out.println("Retornando -> " + (erro != null ? erro.codigo : "null") + " - " + (mensagem != null ? mensagem.codigo : "null"));
        }

        if (erro != null) {
            output.write(concatenarVariosArraysByte(new byte[]{erro.codigo}, new byte[]{CARAC_ESCAPE}, new byte[]{1}));
            output.flush();
            throw new Exception(erro.toString());
        } else if (mensagem != null) {
            output.write(concatenarVariosArraysByte(new byte[]{mensagem.codigo}, new byte[]{CARAC_ESCAPE}, new byte[]{0}));
            output.flush();
            mensagemLog("Retorno enviado", true, filial);
        } else {
            output.write(concatenarVariosArraysByte(new byte[]{Erros.RETORNA_MENSAGEM.codigo}, new byte[]{CARAC_ESCAPE}, new byte[]{1}));
            output.flush();
            throw new Exception(Erros.RETORNA_MENSAGEM.toString());
        }

    }

    /**
     * Sends this side's removal request: type, escape, 4-byte last file, escape, 5-byte last log;
     * file 42 with log 1000 gives 7, ESC, 0, 0, 0, 42, ESC, 0, 0, 0, 3, 0xE8. It then waits for
     * the acknowledgement and echoes the peer's heartbeats until the peer ends its removal with
     * FINALIZA_HEARTBEAT.
     */
    public static void enviaPedidoRemocaoArquivo(BufferedInputStream bis, OutputStream output, long ultimoArquivo, long ultimoLog) throws Exception {
        byte[] mensagem = concatenarVariosArraysByte(new byte[]{TipoMensagem.REMOVE_ARQUIVOS_ANTIGOS.codigo},
                new byte[]{CARAC_ESCAPE},
                converteNumeroArrayByte(ultimoArquivo, TAM_SEQUENCIAL_ARQUIVO),
                new byte[]{CARAC_ESCAPE},
                converteNumeroArrayByte(ultimoLog, TAM_SEQUENCIAL_LOG));

        if (debug) {
            System.out.println("Enviando pedido de remoção de arquivos antigos.");
        }

        output.write(mensagem);
        output.flush();

        // With only a continue code given, recebeMensagem returns 0 or throws, so any other reply
        // surfaces as an exception.
        if (recebeMensagem(bis, Sucessos.REMOVE_ARQUIVOS_ANTIGOS, null, null, null) == 0) {
            if (debug) {
                System.out.println("Pedido de remoção de arquivos antigos confirmado.");
            }
        } else {
            if (debug) {
                System.out.println("O pedido de remoção de arquivos não foi confirmado.");
            }
            throw new Exception(Erros.ERRO_AO_REQUISITAR_REMOCAO_ARQUIVOS_ANTIGOS.toString());
        }

        if (debug) {
            System.out.println("Aguardando INICIA_HEARTBEAT");
        }

        if (recebeMensagem(bis, Sucessos.INICIA_HEARTBEAT, null, null, null) == 0) {
            retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, null);
            if (debug) {
                System.out.println("INICIA_HEARTBEAT recebido e confirmado");
            }

            // Returns 0 for HEARTBEAT, which is echoed, and 1 for FINALIZA_HEARTBEAT, which ends
            // the loop and is confirmed below.
            while (recebeMensagem(bis, Sucessos.HEARTBEAT, Sucessos.FINALIZA_HEARTBEAT, null, null) == 0) {
                if (debug) {
                    System.out.println("**HEARTBEAT RECEBIDO**");
                }
                retornaMensagem(null, Sucessos.HEARTBEAT, output, null);
            }

            if (debug) {
                System.out.println("Heartbeat finalizado -> confirmando FINALIZA_HEARTBEAT");
            }

            retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, null);
        }
    }

    /**
     * Serves a received removal request whose bytes are type, escape, 4-byte last file at index 2,
     * escape at 6, and 5-byte last log at 7. After acknowledging, it keeps a heartbeat running
     * while IntegracaoUtil removes old integrated files and logs, then closes the heartbeat. A
     * log-removal failure is rethrown as ERRO_REMOVER_LOGS_ANTIGOS with the original message
     * appended.
     */
    public static void processaRemocaoArquivo(byte[] mensagem, BufferedInputStream bis, OutputStream output, String path, String filial, long ultimoArquivoRecebido, boolean isServidor) throws Exception {
        byte[] escape1 = subArrayByte(mensagem, 1, 1);
        byte[] ultimoArquivo = subArrayByte(mensagem, 2, TAM_SEQUENCIAL_ARQUIVO);
        byte[] escape2 = subArrayByte(mensagem, 6, 1);
        byte[] ultimoLog = subArrayByte(mensagem, 7, TAM_SEQUENCIAL_LOG);

        Long auxUltimoArquivoEnviado = converteArrayByteNumero(ultimoArquivo, TAM_SEQUENCIAL_ARQUIVO);
        Long auxUltimoLogEnviado = converteArrayByteNumero(ultimoLog, TAM_SEQUENCIAL_LOG);

        if (debug) {
            System.out.println("Pedido de remoção de arquivos recebido. Último arquivo: " + auxUltimoArquivoEnviado + ", último log: " + auxUltimoLogEnviado);
        }

        // Each escape is checked only when its byte was present in the message.
        if ((escape1 != null && CARAC_ESCAPE.compareTo(escape1[0]) != 0) || (escape2 != null && CARAC_ESCAPE.compareTo(escape2[0]) != 0)) {
            if (debug) {
                System.out.println(Erros.ERRO_AO_REQUISITAR_REMOCAO_ARQUIVOS_ESCAPE.toString());
            }
            throw new Exception(Erros.ERRO_AO_REQUISITAR_REMOCAO_ARQUIVOS_ESCAPE.toString());
        }

        auxUltimoArquivoEnviado = converteArrayByteNumero(ultimoArquivo, TAM_SEQUENCIAL_ARQUIVO);
        auxUltimoLogEnviado = converteArrayByteNumero(ultimoLog, TAM_SEQUENCIAL_LOG);

        if (auxUltimoArquivoEnviado == null || auxUltimoArquivoEnviado < 0) {
            String aux = Erros.REQUISITA_REMOCAO_ARQUIVOS_INCORRETA_ULTIMO_ARQUIVO.toString() + " - Último arquivo = " + auxUltimoArquivoEnviado;

            if (debug) {
                System.out.println(aux);
            }

            mensagemLog(aux, false, filial);
            throw new Exception(Erros.REQUISITA_REMOCAO_ARQUIVOS_INCORRETA_ULTIMO_ARQUIVO.toString());
        } else if (auxUltimoLogEnviado == null || auxUltimoLogEnviado < 0) {
            String aux = Erros.REQUISITA_REMOCAO_ARQUIVOS_INCORRETA_ULTIMO_LOG.toString() + " - Último log = " + auxUltimoLogEnviado;

            if (debug) {
                System.out.println(aux);
            }

            mensagemLog(aux, false, filial);
            retornaMensagem(Erros.REQUISITA_REMOCAO_ARQUIVOS_INCORRETA_ULTIMO_LOG, null, output, filial);
            return;
        }

        if (debug) {
            System.out.println("Enviando REMOVE_ARQUIVOS_ANTIGOS");
        }
        // Acknowledges the request and then opens the heartbeat. On the peer's side, the matching
        // steps are the loop in enviaPedidoRemocaoArquivo.
        retornaMensagem(null, Sucessos.REMOVE_ARQUIVOS_ANTIGOS, output, filial);

        if (debug) {
            System.out.println("Enviado INICIA_HEARTBEAT");
        }
        retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, filial);
        recebeMensagem(bis, Sucessos.INICIA_HEARTBEAT, null, null, filial);

        if (debug) {
            System.out.println("INICIA_HEARTBEAT confirmado");
        }

        // Uses the same heartbeat pattern as processaMensagemRequisitaArquivo: every five seconds,
        // on the event-dispatch thread, it sends HEARTBEAT and reads the echo while the removal
        // runs. A failure stops only the timer.
        Timer heartbeat = new Timer(TEMPO_HEARTBEAT, new ActionListener() {

            long tempoInicio = System.currentTimeMillis();

            public void actionPerformed(ActionEvent e) {
                try {
                    mensagemLog("**Heartbeat**", true, filial);
                    retornaMensagem(null, Sucessos.HEARTBEAT, output, filial);

                    if (recebeMensagem(bis, Sucessos.HEARTBEAT, null, null, filial) != 0) {
                        retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                        throw new Exception(Erros.HEARTBEAT_INCORRETO.toString());
                    }

                    tempoInicio = System.currentTimeMillis();

                    if (System.currentTimeMillis() - tempoInicio > TEMPO_MAXIMO_HEARTBEAT) {
                        retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                        throw new Exception(Erros.HEARTBEAT_LIMITE_TEMPO.toString());
                    }
                } catch (Exception e1) {
                    mensagemLog("Erro ao enviar heartbeat. - " + e1.getMessage(), false, filial);
                    ((Timer) e.getSource()).stop();
                }
            }
        });

        heartbeat.start();

        if (debug) {
            System.out.println("Invocando procedimento de remoção de arquivos.");
        }

        // File removal receives both this side's last received number and the peer's reported last
        // file.
        IntegracaoUtil.removeArquivosAntigosIntegrados(filial, path, ultimoArquivoRecebido, auxUltimoArquivoEnviado, isServidor);

        try {
            if (debug) {
                System.out.println("Invocando procedimento de remoção de logs. Filial = " + filial + " Últ. arq = " + auxUltimoArquivoEnviado + " Servidor = " + isServidor);
            }

            IntegracaoUtil.removeLogsAntigosIntegrados(filial, auxUltimoArquivoEnviado, isServidor);
        } catch (Exception e) {
            throw new Exception(Erros.ERRO_REMOVER_LOGS_ANTIGOS.toString() + e.getMessage());
        }

        if (debug) {
            System.out.println("Procedimento de remoção de arquivos finalizado.");
        }

        if (debug) {
            System.out.println("Enviando FINALIZA_HEARTBEAT");
        }

        // Stopped before the closing handshake, so no tick writes between FINALIZA_HEARTBEAT and
        // its echo.
        heartbeat.stop();
        retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, filial);
        recebeMensagem(bis, Sucessos.FINALIZA_HEARTBEAT, null, null, filial);

        if (debug) {
            System.out.println("FINALIZA_HEARTBEAT confirmado");
        }
    }

    /**
     * Asks the peer for one missing file by sending type, escape and the 4-byte number, then waits
     * for the acknowledgement. It echoes heartbeats while the peer rebuilds or locates the file,
     * and on ARQUIVO_FALTANTE receives the file under the peer's naming. If the peer cannot
     * provide it, the peer's error reply makes recebeMensagem throw.
     */
    public static void requisitaArquivoFaltante(BufferedInputStream bis, OutputStream output, String path, String filial, long arquivo, Statement st, String charset) throws Exception {
        byte[] mensagem = concatenarVariosArraysByte(new byte[]{TipoMensagem.REQUISITA_FALTANTE.codigo}, new byte[]{CARAC_ESCAPE}, converteNumeroArrayByte(arquivo, TAM_SEQUENCIAL_ARQUIVO));

        if (debug) {
            System.out.println("Requisitando arquivo faltante - código arquivo: " + arquivo);
        }

        output.write(mensagem);
        output.flush();

        if (recebeMensagem(bis, Sucessos.REQUISITA_FALTANTE, null, null, null) == 0) {
            if (debug) {
                System.out.println("Requisição de arquivo faltante confirmada.");
            }
        } else {
            if (debug) {
                System.out.println("Requisição de arquivo faltante não foi confirmada.");
            }
            throw new Exception(Erros.ERRO_AO_REQUISITAR_ARQUIVO_FALTANTE.toString());
        }

        if (debug) {
            System.out.println("Aguardando INICIA_HEARTBEAT.");
        }

        if (recebeMensagem(bis, Sucessos.INICIA_HEARTBEAT, null, null, null) == 0) {
            retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, null);
            if (debug) {
                System.out.println("INICIA_HEARTBEAT recebido e confirmado.");
            }

            while (recebeMensagem(bis, Sucessos.HEARTBEAT, Sucessos.FINALIZA_HEARTBEAT, null, null) == 0) {
                if (debug) {
                    System.out.println("**HEARTBEAT RECEBIDO**");
                }
                retornaMensagem(null, Sucessos.HEARTBEAT, output, null);
            }

            retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, null);
            if (debug) {
                System.out.println("FINALIZA_HEARTBEAT recebido -> confirmando FINALIZA_HEARTBEAT.");
            }

            if (recebeMensagem(bis, Sucessos.ARQUIVO_FALTANTE, null, null, filial) == 0) {
                // The file comes from the other side, so its type letter is the opposite one: F,
                // unless this side's type is F or W, in which case M. For example, type M, branch
                // 3 and file 57 give F00300000057.thw.
                String nomeArquivo = !ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F") && !ParametrosGerais.getTipoIntegracao().equals("W") ? "F" : "M";
                nomeArquivo += Funcoes.preencheZero(Integer.parseInt(filial), 3);
                nomeArquivo += Funcoes.preencheZero(arquivo, 8);
                nomeArquivo += ".thw";

                File testeArquivo = new File(path + nomeArquivo);

                // An earlier copy under the same name is deleted before receiving.
                if (testeArquivo.exists()) {
                    if (testeArquivo.delete() && debug) {
                        System.out.println("O arquivo já existente: \"" + nomeArquivo + "\" no caminho " + path + " foi removido.");
                    } else {
                        System.out.println("O arquivo já existente: \"" + nomeArquivo + "\" no caminho " + path + " não pôde ser removido.");
                    }
                }

                recebeArquivo(bis, output, path, nomeArquivo, filial, st, charset);                
            }
        }
    }

    /**
     * Serves a missing-file request. The caller has already removed the type byte, so the escape
     * is at index 0 and the 4-byte number at index 1. It runs a heartbeat while
     * IntegracaoUtil.geraArquivoFaltante rebuilds or finds the file. It then either sends the file
     * from the enviados folder or replies REQUISITA_ARQUIVO_NAO_GERADO_LOCALIZADO, which also
     * throws here.
     */
    public static void processaArquivoFaltante(Object pai, byte[] mensagem, BufferedInputStream sis, OutputStream output, String path, String filial) throws Exception {
        byte[] escape = subArrayByte(mensagem, 0, 1);
        byte[] arquivo = subArrayByte(mensagem, 1, TAM_SEQUENCIAL_ARQUIVO);

        Long auxArquivo = converteArrayByteNumero(arquivo, TAM_SEQUENCIAL_ARQUIVO);

        if (debug) {
            System.out.println("Pedido de arquivo faltante recebido. Arquivo: " + auxArquivo);
        }

        if (CARAC_ESCAPE.compareTo(escape[0]) != 0) {
            if (debug) {
                System.out.println(Erros.ERRO_AO_REQUISITAR_ARQUIVO_FALTANTE_ESCAPE.toString());
            }
            throw new Exception(Erros.ERRO_AO_REQUISITAR_ARQUIVO_FALTANTE_ESCAPE.toString());
        }

        auxArquivo = converteArrayByteNumero(arquivo, TAM_SEQUENCIAL_ARQUIVO);

        if (auxArquivo == null || auxArquivo < 0) {
            String aux = Erros.REQUISITA_ARQUIVO_FALTANTE_INCORRETA_ARQUIVO.toString() + " - Arquivo = " + auxArquivo;
            if (debug) {
                System.out.println(aux);
            }
            mensagemLog(aux, false, filial);
            throw new Exception(Erros.REQUISITA_ARQUIVO_FALTANTE_INCORRETA_ARQUIVO.toString());
        }

        retornaMensagem(null, Sucessos.REQUISITA_FALTANTE, output, filial);

        if (debug) {
            System.out.println("Enviando INICIA_HEARTBEAT.");
        }

        retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, filial);
        recebeMensagem(sis, Sucessos.INICIA_HEARTBEAT, null, null, filial);

        if (debug) {
            System.out.println("INICIA_HEARTBEAT confirmado.");
        }

        // Same heartbeat pattern as the other handshakes: it pings every five seconds and stops
        // itself on the first failure while the file is regenerated.
        Timer heartbeat = new Timer(TEMPO_HEARTBEAT, new ActionListener() {

            long tempoInicio = System.currentTimeMillis();

            public void actionPerformed(ActionEvent e) {
                try {
                    mensagemLog("**Heartbeat**", true, filial);
                    retornaMensagem(null, Sucessos.HEARTBEAT, output, filial);

                    if (recebeMensagem(sis, Sucessos.HEARTBEAT, null, null, filial) != 0) {
                        retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                        throw new Exception(Erros.HEARTBEAT_INCORRETO.toString());
                    }

                    tempoInicio = System.currentTimeMillis();

                    if (System.currentTimeMillis() - tempoInicio > TEMPO_MAXIMO_HEARTBEAT) {
                        retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                        throw new Exception(Erros.HEARTBEAT_LIMITE_TEMPO.toString());
                    }
                } catch (Exception e1) {
                    mensagemLog("Erro ao enviar heartbeat. - " + e1.getMessage(), false, filial);
                    ((Timer) e.getSource()).stop();
                }
            }
        });

        heartbeat.start();

        if (debug) {
            System.out.println("Gerando arquivo novamente.");
        }

        String retorno = IntegracaoUtil.geraArquivoFaltante(path, filial, auxArquivo);

        if (debug) {
            System.out.println("Procedimento de geração finalizado.");
        }

        heartbeat.stop();
        if (debug) {
            System.out.println("Enviando FINALIZA_HEARTBEAT.");
        }

        retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, filial);
        recebeMensagem(sis, Sucessos.FINALIZA_HEARTBEAT, null, null, filial);

        if (debug) {
            System.out.println("FINALIZA_HEARTBEAT confirmado.");
        }

        if (retorno != null) {
            if (debug) {
                System.out.println("Arquivo gerado/localizado com sucesso.");
            }

            retornaMensagem(null, Sucessos.ARQUIVO_FALTANTE, output, filial);
            // The returned name is looked up under path/enviados.
            File fileFaltante = new File(path + ENVIADOS + SEPARADOR + retorno);
            enviaArquivo(pai, fileFaltante, sis, output, filial);

            if (debug) {
                System.out.println("Aguardando FIM_RECEBIMENTO_ARQUIVO");
            }

            // The confirmation result only drives a debug message; an unexpected reply still
            // throws inside recebeMensagem.
            boolean aux = recebeMensagem(sis, Sucessos.FIM_RECEBIMENTO_ARQUIVO, null, null, filial) == 0;

            if (debug && aux) {
                System.out.println("FIM_RECEBIMENTO_ARQUIVO recebida");
            }
        } else {
            if (debug) {
                System.out.println("O arquivo não está mais disponível, nem seus logs para criação de novo arquivo.");
            }

            retornaMensagem(Erros.REQUISITA_ARQUIVO_NAO_GERADO_LOCALIZADO, null, output, filial);
        }
    }

    /**
     * Receives a file sent by enviaArquivo into path + name, overwriting any existing file. Each
     * read must hold one whole block of up to 1024 data bytes followed by the two check bytes. A
     * matching block is acknowledged with RECEBENDO_BLOCO_ARQUIVO, and a mismatch asks for it
     * again with RECEBENDO_BLOCO_ARQUIVO_REENVIO. A read of the lone FIM_ARQUIVO byte, or end of
     * stream, ends the file. On an error the partial file is deleted. Returns characters 1-3 of
     * names longer than 12; F00100000042.thw gives 001.
     */
    public static String recebeArquivo(BufferedInputStream input, OutputStream output, String path, String nomeArquivo, String filial, Statement st, String charset) throws Exception {
        byte[] buffer = new byte[Servidor2.TAM_BUFFER];
        File arquivo = new File(path + nomeArquivo);        
        FileOutputStream fos = new FileOutputStream(arquivo);
        OutputStreamWriter osw = null;
        
        // Data bytes are widened to chars of the same unsigned value and then encoded by this
        // writer, using the connection charset or the platform default when none is set.
        if (!Funcoes.textoVazio(charset)) {
            osw = new OutputStreamWriter(fos,charset);
        } else {
            osw = new OutputStreamWriter(fos);
        }

        mensagemLog("Iniciando recepção de arquivo", false, filial);

        int controle = -1;
        int total = 0;
        int tentativa = 0;

        try {
            while (true) {
                controle = input.read(buffer, 0, TAM_BUFFER);
                if (controle == -1 || (controle == 1 && FIM_ARQUIVO.equals(buffer[0]))) {
                    mensagemLog("Fim de arquivo recebido", true, filial);
                    break;
                }

                // The last two bytes of each read are the check value, not file data.
                total += (controle - TAM_VALIDACAO);
                mensagemLog("\rRecebidos: " + (controle - TAM_VALIDACAO) + " bytes. Total recebido: " + total + " bytes.", true, filial);

                byte[] validacao = new byte[TAM_VALIDACAO];
                validacao[0] = buffer[controle - TAM_VALIDACAO];
                validacao[1] = buffer[controle - TAM_VALIDACAO + 1];

                // Recomputed over the received data only, leaving out the two check bytes.
                byte[] valAux = converteNumeroArrayByte(getValorValidacaoArray(buffer, controle - TAM_VALIDACAO), 2);

                mensagemLog(validacao[0] + ", " + validacao[1] + "  ** " + valAux[0] + ", " + valAux[1], true, filial);

                if (arraysIguais(validacao, valAux)) {
                    tentativa = 0;
                    osw.write(converteArrayByteArrayChar(buffer), 0, controle - TAM_VALIDACAO);
                    retornaMensagem(null, Sucessos.RECEBENDO_BLOCO_ARQUIVO, output, filial);
                } else {
                    // A rejected block leaves total at what was accepted before it, so the running
                    // count covers written data only.
                    if (tentativa < QUANTIDADE_TENTATIVAS_REENVIO) {
                        tentativa++;
                        total = total - (controle - TAM_VALIDACAO);
                        retornaMensagem(null, Sucessos.RECEBENDO_BLOCO_ARQUIVO_REENVIO, output, filial);
                    } else {
                        String msg1 = "ERRO AO RECEBER ARQUIVO.";
                        String msg2 = "DADOS RECEBIDOS: [";
                        for (int i = 0; i < buffer.length; i++) {
                            if (i > 0) {
                                msg2 += ", ";
                            }
                            msg2 += buffer[i];
                        }
                        msg2 += "].";
                        String msg3 = "VALIDACAO RECEBIDA: [" + validacao[0] + ", " + validacao[1] + "], CALCULADA: [" + valAux[0] + ", " + valAux[1] + "].";

                        mensagemLog(msg1, false, filial);
                        mensagemLog(msg2, false, filial);
                        mensagemLog(msg3, false, filial);

                        // The peer is told first so its enviaArquivo stops; the received bytes are
                        // then mailed through ErrorLogger.
                        retornaMensagem(null, Sucessos.RECEBENDO_BLOCO_ARQUIVO_TENTATIVAS_ESGOTADAS, output, filial);

                        ErrorLogger.enviaEmailErro((msg1 + "\n" + msg2 + "\n" + msg3), "<integracao>", st);

                        throw new Exception("Tentativas de recebimento do arquivo esgotadas.");
                    }
                }
            }
        } catch (Exception e) {
            mensagemLog("Erro ao receber arquivo: " + e.getMessage(), false, filial);
            mensagemLog("Excluindo arquivo", false, filial);
            
            if (arquivo.delete()) {
                mensagemLog("Arquivo excluído com sucesso", false, filial);
            } else {
                mensagemLog("Não foi possível excluir o arquivo", false, filial);
            }

            throw e;
        } finally {
            // Closing flushes the writer, so the data is fully on disk only from this point.
            osw.close();
            fos.close();
        }

        mensagemLog("Recepção de arquivo finalizada", false, filial);
        // Sent only after the file is complete and closed. The sending side waits for this reply
        // before moving on.
        retornaMensagem(null, Sucessos.FIM_RECEBIMENTO_ARQUIVO, output, filial);

        return (nomeArquivo.length() > 12 ? nomeArquivo.substring(1, 4) : "");
    }

    /**
     * Sends a file in blocks of up to 1024 bytes, each followed by its two check bytes, and waits
     * for the receiver's verdict after every block. RECEBENDO_BLOCO_ARQUIVO moves on,
     * RECEBENDO_BLOCO_ARQUIVO_REENVIO resends the same block, and
     * RECEBENDO_BLOCO_ARQUIVO_TENTATIVAS_ESGOTADAS aborts. A lone FIM_ARQUIVO byte marks the end.
     * A failure mails the buffer through ErrorLogger and is rethrown as
     * TRANSFERENCIA_ARQUIVO_EXCECAO.
     */
    public static void enviaArquivo(Object pai, File arquivo, BufferedInputStream input, OutputStream output, String filial) throws Exception {
        byte[] mybytearray = new byte[Servidor2.TAM_BUFFER];

        FileInputStream fis = new FileInputStream(arquivo);
        BufferedInputStream bis = new BufferedInputStream(fis);

        // Wraps the socket stream without closing it. Every write is flushed, so a block has left
        // before its reply is read.
        BufferedOutputStream bos = new BufferedOutputStream(output);

        mensagemLog("Iniciando envio de arquivo: " + arquivo.getName(), false, filial);

        try {
            int posAtual = 0;
            int total = 0;
            int controle = 1;
            boolean reenvio = false;

            // On a resend the previous count is reused and the buffer is not refilled, so the
            // identical block goes out again.
            while ((controle = (reenvio ? controle : bis.read(mybytearray, 0, TAM_BUFFER - TAM_VALIDACAO))) != -1) {
                try {
                    if (!reenvio) {
                        total += controle;
                    }
                    mensagemLog("\rEnviando: " + controle + " bytes. Total enviado: " + total + " bytes.", true, filial);

                    // The check bytes are placed right after the data, which is why reads are
                    // limited to TAM_BUFFER minus TAM_VALIDACAO.
                    byte[] validacao = converteNumeroArrayByte(getValorValidacaoArray(mybytearray, controle), 2);
                    mybytearray[controle] = validacao[0];
                    mybytearray[controle + 1] = validacao[1];
                    bos.write(mybytearray, 0, controle + TAM_VALIDACAO);
                    bos.flush();

                    int resposta = recebeMensagem(input, Sucessos.RECEBENDO_BLOCO_ARQUIVO, Sucessos.RECEBENDO_BLOCO_ARQUIVO_TENTATIVAS_ESGOTADAS, Sucessos.RECEBENDO_BLOCO_ARQUIVO_REENVIO, filial);

                    if (resposta == 0) {
                        reenvio = false;
                        posAtual += controle;
                    } else if (resposta == 1) {
                        throw new Exception("Tentativas de envio do arquivo esgotadas.");
                    } else if (resposta == 2) {
                        reenvio = true;
                    }

                    if (reenvio) {
                        mensagemLog(Erros.RECEBENDO_BLOCO_ARQUIVO.toString(), true, filial);

                        if (pai instanceof Thread) {
                            Thread.sleep(Servidor2.TEMPO_SLEEP_REENVIO);
                        }
                    }
                } catch (Exception e) {
                    String msg1 = "ERRO AO ENVIAR ARQUIVO.";
                    String msg2 = "DADOS TRANSMITIDOS: [";

                    for (int i = 0; i < mybytearray.length; i++) {
                        if (i > 0) {
                            msg2 += ", ";
                        }
                        msg2 += mybytearray[i];
                    }

                    msg2 += "].";

                    mensagemLog(msg1 + "\n" + msg2, false, filial);

                    bis.close();

                    ErrorLogger.enviaEmailErro((msg1 + "\n" + msg2), "<integracao>");

                    throw new Exception(Erros.TRANSFERENCIA_ARQUIVO_EXCECAO.toString() + "\n" + e.getMessage());
                }
            }

            mensagemLog("Envio finalizado", false, filial);
            mensagemLog("Enviando caracteres finalizadores", true, filial);
            // Written alone and flushed, so the receiver can see a read holding exactly this byte.
            bos.write(FIM_ARQUIVO.byteValue());
            bos.flush();
            mensagemLog("Caracteres enviados", true, filial);
        } catch (Exception ex) {
            throw ex;
        } finally {
            fis.close();
            System.gc();

            if (debug) {
                System.out.println("fechando recursos dos arquivos");
            }
        }
    }

    /**
     * Answers PROCESSA_ARQUIVOS. Each round confirms INICIA_AGUARDA_PROCESSAMENTO and
     * INICIA_HEARTBEAT with the peer, imports pending files under a heartbeat, and closes the
     * heartbeat. If processaArquivos reports no missing file, it sends
     * FINALIZA_AGUARDA_PROCESSAMENTO and stops. Otherwise it sends ARQUIVO_FALTANTE, fetches that
     * file through requisitaArquivoFaltante, and starts another round. The peer's side of the
     * exchange is enviaIntegraArquivosRecebidos.
     */
    public static void integraArquivosRecebidos(Statement statement, BufferedInputStream sis, OutputStream output, String filial, String path, boolean isServidor, String charset) throws Exception {
        Long arquivoFaltante = null;

        while (true) {
            if (debug) {
                System.out.println("Enviando mensagem INICIA_AGUARDA_PROCESSAMENTO");
            }

            retornaMensagem(null, Sucessos.INICIA_AGUARDA_PROCESSAMENTO, output, filial);
            recebeMensagem(sis, Sucessos.INICIA_AGUARDA_PROCESSAMENTO, null, null, filial);

            if (debug) {
                System.out.println("Enviado INICIA_HEARTBEAT");
            }

            retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, filial);
            recebeMensagem(sis, Sucessos.INICIA_HEARTBEAT, null, null, filial);

            if (debug) {
                System.out.println("INICIA_HEARTBEAT confirmado");
            }

            // A heartbeat for the import round, with a running counter shown in the debug lines.
            // It stops itself on the first failed exchange.
            Timer heartbeat = new Timer(TEMPO_HEARTBEAT, new ActionListener() {

                long tempoInicio = System.currentTimeMillis();
                int contador = 0;

                public void actionPerformed(ActionEvent e) {
                    try {
                        mensagemLog("**Heartbeat**" + contador++, true, filial);
                        retornaMensagem(null, Sucessos.HEARTBEAT, output, filial);

                        if (recebeMensagem(sis, Sucessos.HEARTBEAT, null, null, filial) != 0) {
                            retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                            throw new Exception(Erros.HEARTBEAT_INCORRETO.toString());
                        }

                        tempoInicio = System.currentTimeMillis();

                        if (System.currentTimeMillis() - tempoInicio > TEMPO_MAXIMO_HEARTBEAT) {
                            retornaMensagem(Erros.HEARTBEAT_LIMITE_TEMPO, null, output, null);
                            throw new Exception(Erros.HEARTBEAT_LIMITE_TEMPO.toString());
                        }
                    } catch (Exception e1) {
                        mensagemLog("Erro ao enviar heartbeat (3). - " + e1.getMessage(), false, filial);
                        ((Timer) e.getSource()).stop();
                    }
                }
            });

            heartbeat.start();

            if (debug) {
                System.out.println("Invocando procedimento de processamento de arquivos.");
            }

            // The streams are passed so that SQL dependencies can be requested from the peer
            // during the import.
            arquivoFaltante = processaArquivos(statement, filial, path, isServidor, null, output, sis, charset);

            if (debug) {
                System.out.println("Procedimento de processamento de arquivos finalizado.");
            }

            if (debug) {
                System.out.println("Enviando FINALIZA_HEARTBEAT");
            }

            // Stopped before the closing handshake, so no tick writes between FINALIZA_HEARTBEAT
            // and its echo.
            heartbeat.stop();
            retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, filial);
            recebeMensagem(sis, Sucessos.FINALIZA_HEARTBEAT, null, null, filial);

            if (debug) {
                System.out.println("FINALIZA_HEARTBEAT confirmado");
            }

            if (debug) {
                if (arquivoFaltante != null) {
                    System.out.println("FALTANDO ARQUIVO: " + arquivoFaltante);
                } else {
                    System.out.println("ARQUIVO OK");
                }
            }

            // A null result means no missing file was reported, so the exchange ends after this
            // reply.
            if (arquivoFaltante == null) {
                if (debug) {
                    System.out.println("Enviando finalização do processamento.");
                }

                retornaMensagem(null, Sucessos.FINALIZA_AGUARDA_PROCESSAMENTO, output, filial);
                break;
            } else {
                if (debug) {
                    System.out.println("Arquivo faltante. O arquivo \"" + arquivoFaltante + "\" será requisitado.");
                }
                retornaMensagem(null, Sucessos.ARQUIVO_FALTANTE, output, filial);
                requisitaArquivoFaltante(sis, output, path, filial, arquivoFaltante, statement, charset);

            }
        }
    }

    /**
     * Asks the peer to import what it received by sending the one-byte PROCESSA_ARQUIVOS, then
     * plays the waiting side of integraArquivosRecebidos. It echoes each round's handshakes and
     * heartbeats and serves REQUISITA_DEPENDENCIA_SQL through processaDependenciaSql. On
     * ARQUIVO_FALTANTE it serves the following REQUISITA_FALTANTE with processaArquivoFaltante. It
     * returns on FINALIZA_AGUARDA_PROCESSAMENTO.
     */
    public static void enviaIntegraArquivosRecebidos(Object pai, BufferedInputStream sis, OutputStream output, String filial, String path, Statement st, String charset) throws Exception {
        byte[] mensagem = new byte[]{TipoMensagem.PROCESSA_ARQUIVOS.codigo};

        if (debug) {
            System.out.println("Enviando pedido de processamento de arquivos.");
        }

        output.write(mensagem);
        output.flush();

        while (true) {
            if (debug) {
                System.out.println("Aguardando INICIA_AGUARDA_PROCESSAMENTO");
            }

            // With only a continue code given, recebeMensagem returns 0 or throws.
            if (recebeMensagem(sis, Sucessos.INICIA_AGUARDA_PROCESSAMENTO, null, null, null) != 0) {
                break;
            }

            retornaMensagem(null, Sucessos.INICIA_AGUARDA_PROCESSAMENTO, output, filial);

            if (debug) {
                System.out.println("INICIA_AGUARDA_PROCESSAMENTO confirmado");
            }

            if (debug) {
                System.out.println("Aguardando heartbeat");
            }

            if (recebeMensagem(sis, Sucessos.INICIA_HEARTBEAT, null, null, null) == 0) {
                retornaMensagem(null, Sucessos.INICIA_HEARTBEAT, output, null);

                if (debug) {
                    System.out.println("Confirmando heartbeat");
                }

                try {
                    int aux = -1;

                    int contador = 0;
                    // 0 is a heartbeat to echo, 2 is a dependency request, and 1
                    // (FINALIZA_HEARTBEAT) ends the loop. Any exception inside, including one from
                    // serving SQL, is reported as ERRO_AO_PROCESSAR_ARQUIVO_SQL_OUTRO_LADO.
                    while ((aux = recebeMensagem(sis, Sucessos.HEARTBEAT, Sucessos.FINALIZA_HEARTBEAT, Sucessos.REQUISITA_DEPENDENCIA_SQL, null)) == 0 || aux == 2) {
                        if (aux == 0) {
                            if (debug) {
                                System.out.println("**HEARTBEAT RECEBIDO**" + contador++);
                            }
                            retornaMensagem(null, Sucessos.HEARTBEAT, output, null);
                        } else if (aux == 2) {
                            if (debug) {
                                System.out.println("REQUISITA_DEPENDENCIA_SQL");
                            }
                            processaDependenciaSql(output, sis, filial, st, charset);
                        }
                    }
                } catch (Exception e) {
                    throw new Exception(Erros.ERRO_AO_PROCESSAR_ARQUIVO_SQL_OUTRO_LADO.toString());
                }

                if (debug) {
                    System.out.println("Heartbeat finalizado -> confirmando FINALIZA_HEARTBEAT.");
                }

                retornaMensagem(null, Sucessos.FINALIZA_HEARTBEAT, output, null);

                if (debug) {
                    System.out.println("FINALIZA_HEARTBEAT confirmado.");
                }

                if (debug) {
                    System.out.println("Aguardando ARQUIVO_FALTANTE ou FINALIZA_AGUARDA_PROCESSAMENTO");
                }

                // 0 for ARQUIVO_FALTANTE, after which a missing-file request follows, and 1 for
                // FINALIZA_AGUARDA_PROCESSAMENTO, which ends the exchange.
                if (recebeMensagem(sis, Sucessos.ARQUIVO_FALTANTE, Sucessos.FINALIZA_AGUARDA_PROCESSAMENTO, null, filial) == 0) {
                    if (debug) {
                        System.out.println("Mensagem ARQUIVO_FALTANTE recebida");
                    }

                    mensagem = new byte[TipoMensagem.getTamanhoMaximo()];
                    // The missing-file request is a separate message read in one call. Its type
                    // byte is checked and then stripped, as processaArquivoFaltante expects.
                    int controle2 = sis.read(mensagem);

                    if (controle2 >= 0) {
                        mensagem = subArrayByte(mensagem, 0, controle2);
                    }

                    if (mensagem.length < 1) {
                        throw new Exception(Erros.TIPO_NAO_INFORMADO.toString());
                    }

                    byte codigoTipoMensagem = mensagem[0];

                    if (codigoTipoMensagem == TipoMensagem.REQUISITA_FALTANTE.codigo) {
                        mensagem = subArrayByte(mensagem, 1, controle2);

                        if (debug) {
                            System.out.println("Invocando processaArquivoFaltante");
                        }

                        processaArquivoFaltante(pai, mensagem, sis, output, path, filial);
                    } else {
                        throw new Exception("Requisição de arquivo faltante esperada.");
                    }
                } else {
                    if (debug) {
                        System.out.println("Mensagem FINALIZA_AGUARDA_PROCESSAMENTO recebida");
                    }

                    return;
                }
            }
        }

        if (debug) {
            System.out.println("Requisição de arquivo faltante não foi confirmada.");
        }
        throw new Exception(Erros.ERRO_AO_REQUISITAR_ARQUIVO_FALTANTE.toString());
    }

    /**
     * Imports the received files of one branch in the order IntegracaoUtil selects them: F files
     * on the server side, M otherwise. .rdw and .rdi files hold SQL commands. Other files must
     * carry the next sequence number; they are parsed into a Registro and applied by
     * processaVersao100, with foreign-key errors resolved through the peer. Each imported file
     * moves to importados. Returns a missing file's number, or null when none is missing.
     */
    protected static Long processaArquivos(Statement statement, String filial, String path, boolean isServidor, Timer heartbeat, OutputStream output, BufferedInputStream bis, String charset) throws Exception {
        mensagemLog("Processando os arquivos integrados - Filial: " + filial, false, null);

        String importarTipo = isServidor ? "F" : "M";
        DadosIntegracaoFilial d = null;

        try {
            d = IntegracaoUtil.buscaDadosFilial(statement, filial);
        } catch (Exception e) {
            mensagemLog("Erro ao buscar dados da filial de integração", false, null);
            throw new Exception("Erro ao buscar dados da filial de integração\n" + e.getMessage());
        }

        // A branch with no integration data cannot be imported, so this throws
        // FILIAL_NAO_LOCALIZADA.
        if (d == null) {
            throw new Exception(Erros.FILIAL_NAO_LOCALIZADA.toString());
        }

        mensagemLog("Selecionando arquivos na pasta - Tipo: " + importarTipo + " Cód. Conv.: " + d.getCodigo() + " Path: " + path + " Últ. Int: " + d.getUltimaIntegracaoRecebida(), false, null);

        // The selection is made relative to the branch's last received number, and the open log
        // writer is passed along.
        ArrayList<String> importar = IntegracaoUtil.selecionarArquivosParaImportar(importarTipo, String.valueOf(d.getCodigo()), path, d.getUltimaIntegracaoRecebida(), false, Servidor2.bufferLog,charset);
        mensagemLog(importar.size() + " arquivos selecionados.", true, null);

        // Finding nothing to import still counts as a completed pass for timerProcessamento.
        if (importar.isEmpty()) {
            mensagemLog("Nenhum arquivo foi localizado para integrar em " + path, false, null);
            mapaFiliaisProcessamento.put(filial, new Date());
            return null;
        }
        
        boolean sucesso = true;

        for (String s : importar) {
            mensagemLog("Validando sequencial do arquivo.", true, null);

            Registro registroArquivo = null;
            Object aux = null;
            
            try {
				if (s.endsWith(".rdw") || s.endsWith(".rdi")) {
					String dir = path;

					if (!dir.endsWith(SEPARADOR)) {
						dir += SEPARADOR;
					}

					// Commands are separated by ';', so no single command may contain one.
					String[] comando = StringUtil.lerArquivoTexto(dir + s).split(";");

					Statement st = getConexaoIntegracao(filial).getStatement();

					for (int i = 0; i < comando.length; i++) {
						if (!Funcoes.textoVazio(comando[i].trim())) {
							// Each insert is turned into a select for the same row. The insert
							// runs only when that select returns nothing, so rows already present
							// are skipped.
							String select = IntegracaoUtil.converteInsertParaSelect(statement, comando[i].trim(), null);
							if (!Funcoes.textoVazio(select)) {
								ResultSet rs = null;
								rs = getConexaoIntegracao(String.valueOf(filial)).executeQuery(st, select);
								if (!rs.next()) {									
									st.execute(comando[i].trim());
								}
							}
						}
					}
					
					// After arquivaSQL the statement is closed and the file moves to importados.
					// The loop then continues without a sequence check for this kind of file.
					getConexaoIntegracao(filial).arquivaSQL(st);
					
					st.close();
					moveArquivo(s, path);
					continue;
				} else if (!s.endsWith(".rdw") && !s.endsWith(".rdi")) {
					// Returns a Registro for the expected file, a Long holding the expected number
					// when the sequence skips, or null when conversion failed.
					aux = validaSequencialArquivo(s, d, path, charset);
				}
            } catch (GZipException e) {
            	// Characters 5-11 of the name are read as its number; F00100000042.thw gives 42,
            	// which is returned as the missing file.
            	return Long.parseLong(s.substring(5, 12));
            }

            // A Long here is the number that should come next, so the import stops and reports it.
            if (!(aux instanceof Registro)) {
                return (Long) aux;
            }

            registroArquivo = (Registro) aux;
            sucesso = (registroArquivo != null);
            
            
            mensagemLog("Sequencial validado", true, null);

            boolean arquivoMovido = false;
            try {
                if (sucesso) {
                    mensagemLog("Integrando arquivo " + s + " da filial " + filial, true, null);

                    Calendar c = Calendar.getInstance();
                    long inicio = c.getTimeInMillis();

                    String versao = registroArquivo.getString("versao");

                    // Only data that parsed into rows is applied; in either case the file is then
                    // moved and arquivaSQL runs.
                    if (registroArquivo.getValor("data") instanceof Registro[]) {
                        boolean processando = true;
                        Integer logAtual = null;
                        
                        // The whole file is applied again after each dependency is resolved, until
                        // it goes through or a non-SQL error escapes.
                        while (processando) {
                            try {
                                IntegracaoUtil.processaVersao100((Registro[]) registroArquivo.getValor("data"), statement, d, registroArquivo.getString("arquivo"), null, logAtual);
                                processando = false;
                            } catch (IntegracaoException e) {
                                // An SQL error triggers a request to the peer for the missing
                                // referenced row. Any other integration error stops the heartbeat
                                // when one was given, calls anulaSQL on the statement, and
                                // propagates.
                                if (e.getErroSql()) {
                                    processaDependencia(statement, filial, e, output, bis, charset);
                                } else {
                                    if (heartbeat != null) {
                                        heartbeat.stop();
                                    }
                                    getConexaoIntegracao(filial).anulaSQL(statement);
                                    
                                    throw e;
                                }
                            }
                        }
                        
                        c = Calendar.getInstance();
                        long fim = c.getTimeInMillis();

                        // Elapsed time formatted as minutes and seconds, so 83,000 ms gives 01:23.
                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                        String formatado = sdf.format(fim - inicio);
                        mensagemLog("Arquivo " + s + " integrado da filial " + filial + " com sucesso em " + formatado, false, null);
                    }

                    mensagemLog("Movendo arquivo \"" + s + "\".", false, null);

                    try {
                        moveArquivo(s, path);
                    } catch (Exception e) {
                        mensagemLog("Erro ao renomear e mover o arquivo já importado: " + s + " (" + e.getMessage() + ")", false, null);
                        throw e;
                    }
                    	
                    // Set right after the move, so the error path can bring the file back if
                    // arquivaSQL then fails.
                    arquivoMovido = true;

                    getConexaoIntegracao(filial).arquivaSQL(statement);
                    continue;
                }
            } catch (Exception ex) {
                // Any failure calls anulaSQL, moves the file back if it had been moved, shows the
                // error through VerificaMensagens, and throws. The throw stops processing of the
                // remaining files.
                sucesso = false;

                try {
                	getConexaoIntegracao(filial).anulaSQL(statement);
                } catch (Exception e) {
                }

                if (arquivoMovido) {
                    retornaArquivo(s, path);
                }

                // The parsed file's erroImportacao field, when present, is preferred over the
                // exception text in the message.
                String x = registroArquivo != null && registroArquivo.possuiCampo("erroImportacao")
                            ? registroArquivo.getString("erroImportacao")
                            : "";

                mensagemLog("Erro ao processar o arquivo: " + s + ">>" + x, false, null);
                mensagemLog(ex.getMessage(), false, null);

                String mensagem = "Erro ao processar o arquivo de integração \"" + s + "\", motivo " + (!Funcoes.textoVazio(x) ? x : ex.getMessage());

                VerificaMensagens.mostraErro(Laboratorio.getInstancia(), mensagem);
                System.out.println(mensagem);
                throw new Exception(mensagem);
            }
            break;
        }

        // Reached after every selected file was imported. The new timestamp delays the next
        // background pass for this branch by TEMPO_VERIFICACAO_ARQUIVOS.
        mapaFiliaisProcessamento.put(filial, new Date());
        return null;
    }

    /**
     * Resolves an SQL error raised while applying a file. Only the codes IFKNE and UFKNE are
     * handled: the missing row's insert is requested from the peer, then anulaSQL, the insert and
     * arquivaSQL run on the statement. If the insert itself fails, the method recurses with the
     * SQL state as the new code, which ends in an exception once that state is not one of the two.
     * Any other code throws.
     */
    private static void processaDependencia(Statement statement, String filial, IntegracaoException e, OutputStream output, BufferedInputStream bis, String charset) throws Exception {
        if (debug) {
            System.out.println("CÓDIGO ERRO = " + e.getCodigoErroSql());
            System.out.println("MENSAGEM ERRO = " + e.getMessage());
        }

        final String erroSql = e.getCodigoErroSql();

        if (erroSql != null && (erroSql.equals("IFKNE") || erroSql.equals("UFKNE"))) {
            String comando = requisitaDependenciaSql(e.getMessage(), output, bis, filial, charset);

            if (Funcoes.textoVazio(comando)) {
                throw new Exception("O comando de resolução de dependência não pôde ser gerado.\n" + e.getMessage());
            }

            try {
            	getConexaoIntegracao(filial).anulaSQL(statement);

                if (comando != null) {
                	getConexaoIntegracao(filial).executeUpdate(null, statement, comando, true);
                	getConexaoIntegracao(filial).arquivaSQL(statement);
                }
            } catch (SQLException ex) {
            	processaDependencia(statement, filial, new IntegracaoException(0l, ex.getMessage(), ex.getSQLState(), true), output, bis, charset);
            }
        } else {
            throw new Exception("O erro de sql não pode ser resolvido. Cód. Erro = '" + (erroSql == null ? "" : erroSql) + "'. " + e.getMessage());
        }
    }

    /**
     * Serves a dependency request. It acknowledges it, reads the select text up to the escape byte
     * or end of stream, and builds the matching insert with DBUtil.getInsertDeSelect. The insert
     * is sent in the connection charset, followed by the escape byte; a lone escape byte means no
     * insert could be built. anulaSQL runs on the statement whatever the outcome.
     */
    private static void processaDependenciaSql(OutputStream output, BufferedInputStream sis, String filial, Statement st, String charset) throws Exception {
        String select = null;
        String insert = null;
        
        if (debug) {
            System.out.println("Retornando REQUISITA_DEPENDENCIA_SQL");
        }
        
        retornaMensagem(null, Sucessos.REQUISITA_DEPENDENCIA_SQL, output, filial);

        if (debug) {
            System.out.println("Recebendo select...");
        }
        int carac;
        ArrayList<Byte> comandoRecebido = new ArrayList<Byte>();
        
        // Bytes become chars by their unsigned value here, not through the connection charset.
        while ((carac = sis.read()) != -1 && carac != CARAC_ESCAPE.byteValue()) {
            comandoRecebido.add((byte) carac);
        }

        if (debug) {
            System.out.println("Select recebido");
            System.out.println("Convertendo para array");
        }
        
        byte[] comandoRecebidoBytes = new byte[comandoRecebido.size()];
        
        for (int i = 0; i < comandoRecebido.size(); i++) {
            comandoRecebidoBytes[i] = comandoRecebido.get(i);
        }

        if (debug) {
            System.out.println("Convertendo para String");
        }
        
        select = converteArrayByteString(comandoRecebidoBytes);

        if (debug) {
            System.out.println("Convertido: ");
            System.out.println("Gerando insert...");
        }

        try {
            insert = DBUtil.getInsertDeSelect(st, select);
        } catch (Exception e) {
            insert = null;
        } finally {
            getConexaoIntegracao(filial).anulaSQL(st);
        }

        if (insert == null) {
            if (debug) {
                System.out.println("Insert não disponível");
            }
            output.write(new byte[]{CARAC_ESCAPE});
            output.flush();
        } else {

            if (debug) {
                System.out.println("Enviando insert... - " + insert);
            }

            if (Funcoes.textoVazio(charset)) {
                output.write(concatenarVariosArraysByte(insert.getBytes(), new byte[]{CARAC_ESCAPE}));
            } else {
                output.write(concatenarVariosArraysByte(insert.getBytes(charset), new byte[]{CARAC_ESCAPE}));
            }
            output.flush();
        }

        if (debug) {
            System.out.println("Insert enviado");
        }
    }

    /**
     * Requesting side of the dependency exchange. It extracts the table and where clause from the
     * exception text, announces the request and waits for its echo. It then sends "select *" from
     * that table with that clause, ended by the escape byte, and reads the insert up to the next
     * escape byte. Returns null when the peer answered with only the escape byte.
     */
    private static String requisitaDependenciaSql(String excecao, OutputStream output, BufferedInputStream sis, String filial, String charset) throws Exception {
        String tabela = DBUtil.getTabelaExcecao(excecao);
        String comandoRecebido = "";

        String where = DBUtil.getWhereExcecao(excecao, tabela);

        if (Funcoes.textoVazio(tabela)) {
            throw new Exception("A tabela da dependência não pôde ser extraída.\n" + excecao);
        }

        if (debug) {
            System.out.println("Tabela da depedência = \"" + tabela + "\".");
        }
        
        if (Funcoes.textoVazio(where)) {
            throw new Exception("A cláusula where da dependência não pôde ser extraída.\n" + excecao);
        }

        if (debug) {
            System.out.println("Cláusula where da dependência = \"" + where + "\".");
        }

        // The peer acknowledges with the same code before the select is sent.
        retornaMensagem(null, Sucessos.REQUISITA_DEPENDENCIA_SQL, output, filial);
        recebeMensagem(sis, Sucessos.REQUISITA_DEPENDENCIA_SQL, null, null, filial);

        StringBuilder buf = new StringBuilder();
        buf.append(" select * ");
        buf.append("   from ").append(tabela);
        buf.append("  where ").append(where);

        if (debug) {
            if (Funcoes.textoVazio(charset)) {
                System.out.println("Enviando select... - " + buf.toString() + " ***  " + buf.toString().getBytes());    
            } else {
                System.out.println("Enviando select... - " + buf.toString() + " ***  " + buf.toString().getBytes(charset));    
            }
            
        }

        if (Funcoes.textoVazio(charset)) {
            output.write(concatenarVariosArraysByte(buf.toString().getBytes(), new byte[]{CARAC_ESCAPE}));
        } else {
            output.write(concatenarVariosArraysByte(buf.toString().getBytes(charset), new byte[]{CARAC_ESCAPE}));
        }
        
        output.flush();

        if (debug) {
            System.out.println("Select enviado");
            System.out.println("Recebendo insert...");
        }
        int carac;
        ArrayList<Byte> comandoRecebido2 = new ArrayList<Byte>();
        
        while ((carac = sis.read()) != -1 && carac != CARAC_ESCAPE.byteValue()) {
            comandoRecebido2.add((byte) carac);
        }

        if (comandoRecebido2.size() == 0) {
            if (debug) {
                System.out.println("Insert não disponível no outro lado.");
            }
            return null;
        } else {
            if (debug) {
                System.out.println("Insert recebido");
                System.out.println("Convertendo para array");
            }

            byte[] comandoRecebidoBytes2 = new byte[comandoRecebido2.size()];
            for (int i = 0; i < comandoRecebido2.size(); i++) {
                comandoRecebidoBytes2[i] = comandoRecebido2.get(i);
            }

            if (debug) {
                System.out.println("Convertendo para String");
            }

            comandoRecebido = converteArrayByteString(comandoRecebidoBytes2);
            
            if (debug) {
                System.out.println(comandoRecebido);
            }

            return comandoRecebido;
        }
    }

    /**
     * Characters 5-11 of the name are the file number. The file is accepted only when its number
     * is exactly one past the branch's last received number; a last received 41 accepts
     * ...00000042, and a skip returns the expected number as a Long. An accepted file is read and
     * converted with the charset, and a conversion failure is logged and yields null.
     */
    public static Object validaSequencialArquivo(String arquivo, DadosIntegracaoFilial filial, String caminho, String charset) throws GZipException {
        mensagemLog("Contador do arquivo: " + arquivo.substring(5, 12) + ".", true, null);

        long proximaIntegracao = Long.parseLong(arquivo.substring(5, 12));

        if (filial.getUltimaIntegracaoRecebida() != (proximaIntegracao - 1)) {
            if (debug) {
                System.out.println("Arquivo sequencial incorreto. Esperado: " + (filial.getUltimaIntegracaoRecebida() + 1));
            }

            return new Long(filial.getUltimaIntegracaoRecebida() + 1);
        }

        String dir = caminho;

        if (!dir.endsWith(SEPARADOR)) {
            dir += SEPARADOR;
        }

        mensagemLog("Convertendo arquivo para registro...", true, null);

        Object retorno = null;
        
        try {
        	retorno = IntegracaoUtil.arquivoRecebidoParaRegistro(StringUtil.lerArquivoTexto(dir + arquivo), charset);
        } catch (Exception e) {
        	mensagemLog("Falha ao processar o sequencial do arquivo " + arquivo, false, null);
		}

        return retorno;
    }

    /**
     * Moves a processed file into importados with its last character replaced by i, so
     * F00100000042.thw becomes F00100000042.thi, replacing any file already there. On non-Linux
     * systems the separator is doubled and then collapsed by the loops below. The rename result is
     * printed only in debug mode.
     */
    public static void moveArquivo(String arquivo, String path) throws Exception {
        if (debug) {
            System.out.println("***RENOMEANDO E MOVENDO PARA A PASTA IMPORTADOS***");
        }
        String pathOriginal = path + arquivo;
        String pathNovo = path + IMPORTADOS + (Funcoes.isLinux() ? SEPARADOR : SEPARADOR + SEPARADOR) + arquivo.substring(0, arquivo.length() - 1) + "i";

        while (pathOriginal.indexOf("\\\\") > -1) {
            pathOriginal = pathOriginal.replace("\\\\", "\\");
        }

        while (pathNovo.indexOf("\\\\") > -1) {
            pathNovo = pathNovo.replace("\\\\", "\\");
        }

        if (debug) {
            System.out.println("CAMINHO DO ORIGINAL: " + pathOriginal);
            System.out.println("CAMINHO NOVO: " + pathNovo);
        }

        File f = new File(pathOriginal);
        File f2 = new File(pathNovo);

        if (f2.exists()) {
            f2.delete();
            f2 = new File(pathNovo);
        }
        
        System.gc();

        boolean aux = f.renameTo(f2);
        
        if (debug) {
            System.out.println("RETORNO MOVENDO ARQUIVO --> " + aux);
        }
    }
    
    /**
     * Moves importados/name back to the folder, deleting any file already at the target. The
     * rename result is printed only in debug mode.
     */
    public static void retornaArquivo(String arquivo, String path) throws Exception {
        File f = new File(path + Servidor2.IMPORTADOS + Servidor2.SEPARADOR + arquivo);
        File f2 = new File(path + Servidor2.SEPARADOR + arquivo);

        if (f2.exists()) {
            if (f2.delete() && debug) {
                System.out.println("O arquivo já existente: \"" + arquivo + "\" no caminho " + path + " foi removido.");
            } else {
                System.out.println("O arquivo já existente: \"" + arquivo + "\" no caminho " + path + " não pôde ser removido.");
            }
        }

        System.gc();

        boolean aux = f.renameTo(f2);
        
        if (debug) {
            System.out.println("RETORNO MOVENDO ARQUIVO --> " + aux);
        }
    }

    /**
     * Reads one three-byte reply and maps it to what the caller expects: 0 for sucessoContinua, 1
     * for sucessoFinaliza, 2 for sucessoAlternativo. A success code outside these, an error reply,
     * an unknown type or a missing escape all throw; an error reply throws the text of the peer's
     * Erros code. For example, 7, ESC, 0 with HEARTBEAT and FINALIZA_HEARTBEAT expected gives 0,
     * 8, ESC, 0 gives 1, and 37, ESC, 1 throws the heartbeat time-limit text.
     */
    public static int recebeMensagem(BufferedInputStream input, Sucessos sucessoContinua, Sucessos sucessoFinaliza, Sucessos sucessoAlternativo, String filial) throws Exception {
        byte[] mensagem = new byte[TAM_RETORNO];
        
        mensagemLog("Aguardando resposta", true, filial);
        input.read(mensagem, 0, mensagem.length);
        mensagemLog("Retorno recebido", true, filial);
        mensagemLog("SUCESSO CONTINUA - " + (sucessoContinua == null ? "NULL" : sucessoContinua.codigo), true, filial);
        mensagemLog("SUCESSO FINALIZA - " + (sucessoFinaliza == null ? "NULL" : sucessoFinaliza.codigo), true, filial);
        mensagemLog("SUCESSO ALTERNATIVO - " + (sucessoAlternativo == null ? "NULL" : sucessoAlternativo.codigo), true, filial);

        if (mensagem.length != TAM_RETORNO) {
            throw new Exception(Erros.RECEBE_MENSAGEM_SERVIDOR_TAMANHO_INCORRETO.toString());
        }

        byte[] codigo = subArrayByte(mensagem, 0, TAM_ID_TIPO_RETORNO);
        byte[] escape = subArrayByte(mensagem, 1, 1);
        byte[] tipo = subArrayByte(mensagem, 2, TAM_TIPO_RETORNO);

        if (codigo != null && tipo != null) {
            mensagemLog("Dados retorno: Cód. = " + codigo[0] + ", Tipo = " + tipo[0] + ".", true, filial);
        }
        
        if (debug && codigo != null) {
            System.out.println("MENSAGEM RECEBIDA: " + codigo[0]);
        }
        
        if ((escape != null) && (CARAC_ESCAPE.equals(escape[0]))) {
            if ((tipo != null) && (tipo[0] == TIPO_RETORNO_SUCESSO)) {
                mensagemLog("Tipo sucesso", true, filial);
                if (sucessoContinua != null && sucessoContinua.codigo == codigo[0]) {
                    mensagemLog("Sucesso esperado (continua)", true, filial);
                    return 0;
                } else if (sucessoFinaliza != null && sucessoFinaliza.codigo == codigo[0]) {
                    mensagemLog("Sucesso esperado (finaliza)", true, filial);
                    return 1;
                } else if (sucessoAlternativo != null && sucessoAlternativo.codigo == codigo[0]) {
                    mensagemLog("Sucesso alternativo", true, filial);
                    return 2;
                } else {
                    mensagemLog("Sucesso incorreto.", true, filial);
                    throw new Exception(Erros.RECEBE_MENSAGEM_SERVIDOR_MENSAGEM_INESPERADA.toString() + " - RECEBIDO = " + codigo[0]);
                }
            } else if (tipo[0] == TIPO_RETORNO_ERRO) {
                mensagemLog("Tipo erro", true, filial);
                Erros erro = Erros.getErro(codigo[0]);
                if (erro == null) {
                    throw new Exception(Erros.RECEBE_MENSAGEM_SERVIDOR_MENSAGEM_CODIGO_DESCONHECIDO.toString());
                } else {
                    throw new Exception(erro.toString());
                }
            } else {
                throw new Exception(Erros.RECEBE_MENSAGEM_SERVIDOR_TIPO_MENSAGEM_DESCONHECIDO.toString());
            }
        } else {
            throw new Exception(Erros.RECEBE_MENSAGEM_SERVIDOR_ESCAPE.toString());
        }
    }

    /**
     * Debug-only messages are dropped unless debug is on, and debug also echoes every message to
     * standard output. While a log writer is open, each line gets the time as dd/MM/yyyy HH:mm, an
     * optional " - FILIAL: " part and " >> " before the text, and is flushed at once. Write errors
     * are printed, not thrown.
     */
    public static void mensagemLog(String mensagem, boolean somenteDebug, String filial) {
        if (somenteDebug && !debug) {
            return;
        }

        if (debug) {
            System.out.println(mensagem);
        }

        if (bufferLog != null) {
            try {
                bufferLog.write(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));

                if (filial != null) {
                    bufferLog.write(" - FILIAL: " + filial);
                }

                bufferLog.write(" >> ");
                bufferLog.write(mensagem);
                bufferLog.write("\n");
                bufferLog.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Works from the oldest copy forward, so no file is replaced before it has moved on. Each
     * target is deleted first, since File.renameTo may fail when the target exists. Rename results
     * are not checked.
     */
    private static void controlaLogs() {
        // Rotaciona o log atual, mantendo até 3 arquivos anteriores (.1, .2 e .3)
        File log3 = new File(arquivoLog + ".3");
        File log2 = new File(arquivoLog + ".2");

        if (log2.exists()) {
            if (log3.exists()) {
                log3.delete();
            }
            System.gc();
            log2.renameTo(log3);
        }

        System.gc();
        log2 = new File(arquivoLog + ".2");
        File log1 = new File(arquivoLog + ".1");

        if (log1.exists()) {
            if (log2.exists()) {
                log2.delete();
            }
            System.gc();
            log1.renameTo(log2);
        }

        System.gc();
        log1 = new File(arquivoLog + ".1");
        File logAtual = new File(arquivoLog);

        if (logAtual.exists()) {
            if (log1.exists()) {
                log1.delete();
            }
            System.gc();
            logAtual.renameTo(log1);
        }

        System.gc();
    }

    /**
     * Moves the first 10 listed files from the folder into enviados, turning a trailing w into i
     * (M00700000042.thw becomes M00700000042.thi) and replacing any file already there. Rename
     * results appear only in debug output, and a null list does nothing.
     */
    public static void moveRenomeiaArquivosEnviados(String caminho, ArrayList<String> listaArquivosEnviados) {
        if (listaArquivosEnviados != null) {
            for (int i = 0; i < listaArquivosEnviados.size() && i < QTDE_MAXIMA_ARQUIVOS_ENVIADOS_POR_CONEXAO; i++) {
                File auxArquivo = new File(caminho + listaArquivosEnviados.get(i));

                String novoArquivo = listaArquivosEnviados.get(i);

                if (novoArquivo.endsWith("w")) {
                    novoArquivo = listaArquivosEnviados.get(i).substring(0, listaArquivosEnviados.get(i).length() - 1) + "i";
                }

                File arquivoExistente = new File(caminho + ENVIADOS + SEPARADOR + novoArquivo);

                if (arquivoExistente.exists()) {
                    if (arquivoExistente.delete() && debug) {
                        System.out.println("O arquivo \"" + novoArquivo + "\" foi removido do caminho " + caminho + ENVIADOS);
                    } else if (debug) {
                        System.out.println("O arquivo \"" + novoArquivo + "\" não foi removido do caminho " + caminho + ENVIADOS);
                    }
                }

                File arquivoRenomeado = new File(caminho + ENVIADOS + SEPARADOR + novoArquivo);
                
                System.gc();

                boolean aux = auxArquivo.renameTo(arquivoRenomeado);
                if (debug) {
                    System.out.println("RETORNO MOVENDO ARQUIVO --> " + aux);
                }
            }
        }
    }
    
    /**
     * Computes the 16-byte MD5 of the whole file through Commons Codec DigestUtils. The stream is
     * closed in every case, and a digest failure is logged by both handlers before it propagates.
     */
    public static byte[] getMD5Arquivo(File arquivo) throws Exception {
    	FileInputStream fis = null;
        
        try {
        	fis = new FileInputStream(arquivo);

        	try {
        		return DigestUtils.md5(fis);	
        	} catch (Exception e) {
        		mensagemLog("Erro ao gerar MD5:", false, null);
        		mensagemLog(e.getMessage(), false, null);
        		throw e;
			}
		} catch (Exception e1) {
			mensagemLog("Erro ao abrir arquivo.", false, null);
    		mensagemLog(e1.getMessage(), false, null);
    		throw e1;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
    }

    /**
     * Logs the bytes as signed values joined by " * ", so 1, -2 gives "1 * -2". The line is always
     * written, not only in debug mode.
     */
    public static final void imprimeArrayBytes(byte[] array) {
        if (array != null) {
            String impressao = "";

            for (int i = 0; i < array.length; i++) {
                if (!Funcoes.textoVazio(impressao)) {
                    impressao += " * ";
                }
                impressao += array[i];
            }

            mensagemLog((Funcoes.textoVazio(impressao) ? "Mensagem vazia" : impressao), false, null);
        } else {
            mensagemLog("Mensagem NULL", false, null);
        }
    }

    /**
     * Kilobyte text from -tamanhoMaximo. main converts it once, so setting it later does not
     * change TAMANHO_MAXIMO_ARQUIVO.
     */
    public static String getTamanhoMaximo() {
        return tamanhoMaximo;
    }

    public static void setTamanhoMaximo(String tamanhoMaximo) {
        Servidor2.tamanhoMaximo = tamanhoMaximo;
    }
    
    /**
     * Returns the live list itself, the same one processaMensagemRequisitaArquivo checks for each
     * branch.
     */
    public static ArrayList<String> getListaIgnorarFiliais() {
		return listaIgnorarFiliais;
	}
}
