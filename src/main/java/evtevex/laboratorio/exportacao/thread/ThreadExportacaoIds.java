/*
 * Sends pending IDS Saúde results in a background loop. The constructor preloads up to 20
 * unexported rows from logids. Each pass of run drains the queue under its monitor and sends each
 * item through IntegracaoIDSSaude. Along the way it gathers errors, writes error files and, when
 * isEstacao is set, updates the station's integration icon and hint. It then archives the
 * temporary SQL, waits a minute and merges newly pending rows without duplicates.
 * setInstanciaErrosIntegracaoIds must be called before run reaches a queued item.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.ids.DadosErrosIntegracaoIds;
import evtevex.laboratorio.exportacao.ids.ErrosIntegracaoIds;
import evtevex.laboratorio.resultados.IntegracaoIDSSaude;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThreadExportacaoIds extends Thread {

    private static final int QTDE_LOGS_LIMPAR_MEMORIA = 50;

    private static ConcurrentLinkedQueue<ObjetoIDS> logs = new ConcurrentLinkedQueue<ObjetoIDS>();
    private boolean parar = false;
    /**
     * Counts sent items, wrapping back to 0 when it reaches 50.
     */
    private int qtdeExportada = 0;
    /**
     * Checked once when the class loads: true only if debug.evtevex exists in the user's home
     * directory.
     */
    public static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    /**
     * Static and shared across instances. It is cleared by pausarEnvio and by any send exception,
     * and set again by enviar. When it is false, run idles in 500 ms steps only while the queue is
     * empty. Queued items are still sent, so an item that failed is retried on the next pass.
     */
    private static boolean isEnviar = true;
    /**
     * Stays null until the setter runs. run calls it directly whenever the queue holds items.
     */
    private ErrosIntegracaoIds errosIntegracaoIds = null;
    /**
     * Replaced at the start of every non-empty pass, so the getter reports only the latest pass's
     * errors.
     */
    private DadosErrosIntegracaoIds dadosErrosIntegracaoIds = new DadosErrosIntegracaoIds();
    /**
     * When true, run updates the Laboratorio integration icon and hint. It is static, so every
     * instance follows it.
     */
    private static boolean isEstacao = false;

    public ThreadExportacaoIds() {
        super.setPriority(Thread.MIN_PRIORITY);
        super.setName("Thread-IDS");
        // Queries the database on the thread that constructs the object, before start is called.
        ThreadExportacaoIds.logs.addAll(carregarLogs());
    }

    @Override
    public void run() {
        super.setName("Thread Exportacao IDS");

        // Checked only at the top of each pass, so stopping waits out the current pass, including
        // its one-minute wait.
        while (!parar) {
            if (!logs.isEmpty()) {
                debug("Qtde para enviar: " + logs.size());
            }
            if (!isEnviar && logs.isEmpty()) {
                aguardar(500);
                continue;
            }
            synchronized (ThreadExportacaoIds.logs) {
                Iterator i = ThreadExportacaoIds.logs.iterator();
                // Resets the error data and signals start only when there is something to send.
                if (i.hasNext()) {
                    dadosErrosIntegracaoIds = new DadosErrosIntegracaoIds();
                    errosIntegracaoIds.integracaoIniciada();
                    if (isEstacao) {
                        Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_EXECUTANDO);
                        Laboratorio.setHintIntegracaoHospital("Integrando dados da operadora IDS");
                    }
                }

                while (i.hasNext()) {
                    ObjetoIDS o = (ObjetoIDS) i.next();
                    Statement st = ConexaoTemporaria.getStatement();
                    try {
                        IntegracaoIDSSaude integracaoIDSSaude = new IntegracaoIDSSaude();
                        StringBuilder erro = integracaoIDSSaude.enviaResultadoIdsSaude(
                                st, o.filial, o.codigo, o.registro,
                                ParametrosGerais.getConfiguracaoIntegracaoIDS()
                        );
                        // Errors gathered by the integration object are merged before the returned
                        // text is checked, so haErros reflects both.
                        dadosErrosIntegracaoIds.errosProcesso.addAll(integracaoIDSSaude.getDadosErrosIntegracaoIds().errosProcesso);
                        if (erro != null && erro.length() > 0) {
                            // A non-empty error text is written to a file, but the item is still
                            // removed below, so it is not retried.
                            geraLogErro(null, erro);
                        }
                        i.remove();
                        if (erro != null) {
                            // The buffer is cleared only after its contents have been written to
                            // the error file.
                            erro.setLength(0);
                        }
                        aguardar(80);
                    } catch (Exception e) {
                        e.printStackTrace();
                        geraLogErro(e, null);
                        isEnviar = false;
                        errosIntegracaoIds.integracaoFinalizada();
                        if (isEstacao) {
                            Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
                            Laboratorio.setHintIntegracaoHospital(null);
                        }
                    } finally {
                        DBUtil.fecharStatement(st);
                    }
                    qtdeExportada++;
                    if (qtdeExportada >= QTDE_LOGS_LIMPAR_MEMORIA) {
                        qtdeExportada = 0;
                    }
                }
                // The order matters: the icon is first set to stopped, and then the error icon
                // overrides it when this pass collected errors.
                errosIntegracaoIds.integracaoFinalizada();
                if (isEstacao) {
                    Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
                    Laboratorio.setHintIntegracaoHospital(null);
                }
                if (dadosErrosIntegracaoIds.haErros() && isEstacao) {
                    Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_ERRO);
                    Laboratorio.setHintIntegracaoHospital("Não foi possível integrar os dados da operadora IDS");
                }
                try {
                    // If archiving fails, the temporary SQL is discarded instead, any error from
                    // that is ignored, and a message is shown.
                    ConexaoTemporaria.arquivaSQL();
                } catch (SQLException e) {
                    try {
                        ConexaoTemporaria.anulaSQL();
                    } catch (Exception ex) {
                    }
                    ErrorLogger.mostraMensagem(null, "Falha ao arquivar os dados da Integreação com IDS", e.getStackTrace());
                }
                // The one-minute wait holds the queue's monitor, but adding to the queue does not
                // take it.
                aguardar(60000); //um minuto
                // Reloads up to 20 pending rows and merges them into the queue. Rows already
                // queued are not added twice.
                adicionarLogsNaoEnfileirados(carregarLogs());
            }
        }
    }

    /**
     * Compares each new row against the whole queue by filial and codigo. For example, with (1,5)
     * queued, loading (1,5) and (1,6) adds only (1,6).
     */
    private void adicionarLogsNaoEnfileirados(List<ObjetoIDS> novos) {
        for (ObjetoIDS novo : novos) {
            boolean existe = false;
            for (ObjetoIDS o : ThreadExportacaoIds.logs) {
                if (o.filial == novo.filial && o.codigo == novo.codigo) {
                    existe = true;
                    break;
                }
            }
            if (!existe) {
                ThreadExportacaoIds.logs.add(novo);
            }
        }
    }

    /**
     * Restores the interrupt flag after an interrupt. While that flag stays set, each later
     * Thread.sleep throws at once, so waits return immediately.
     */
    private void aguardar(int tempo) {
        try {
            Thread.sleep(tempo);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public static void enviar() {
        isEnviar = true;
    }

    public static void pausarEnvio() {
        isEnviar = false;
    }

    public boolean exportando() {
        return ThreadExportacaoIds.logs.isEmpty();
    }

    public void parar() {
        this.parar = true;
    }

    /**
     * Selects at most 20 unexported rows whose situation is empty or null, oldest first. Each
     * row's registro is loaded through a second statement. On any exception it returns the rows
     * built so far, and both statements are closed either way.
     */
    private List<ObjetoIDS> carregarLogs() {
        PreparedStatement pst = null;
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();

        List<ObjetoIDS> retorno = new ArrayList<ObjetoIDS>();

        try {

            String sql = "select ids_codigo, fil_codigo, req_codigo, exa_codigo, mco_codigo from logids where ids_exportado = false and (ids_situacao = '' or ids_situacao is null) order by ids_datahora, fil_codigo, req_codigo limit 20 ";
            pst = ConexaoTemporaria.getPreparedStatement(sql);
            rs = pst.executeQuery();

            while (rs.next()) {
                ObjetoIDS o = new ObjetoIDS();
                o.filial = rs.getInt("fil_codigo");
                o.codigo = rs.getInt("ids_codigo");
                o.registro = IntegracaoIDSSaude.carregarDados(st, rs.getString("fil_codigo"), rs.getString("req_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo"),
                        ParametrosGerais.getProtocoloIntegracaoHospital(),
                        ParametrosGerais.getLayCodigo());
                retorno.add(o);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return retorno;
        } finally {
            ConexaoTemporaria.fecharStatement(st);
            ConexaoTemporaria.fecharStatement(pst);
        }

        return retorno;
    }

    /**
     * With an exception, writes one line per stack frame in the form "file class.method(line)".
     * Without one, it writes the given text. A failed write shows an error message.
     */
    private static void geraLogErro(Exception e, StringBuilder erro) {
        StringBuilder erroPilha = erro;
        if (e != null) {
            erroPilha = new StringBuilder();
            StackTraceElement[] arrayErro = e.getStackTrace();
            for (StackTraceElement st : arrayErro) {
                erroPilha.append(String.format("%s %s.%s(%s) ", st.getFileName(), st.getClassName(), st.getMethodName(), st.getLineNumber())).append("\n");
            }
        }

        try {
            StringUtil.escreverArquivoTexto(nomeArquivoErro(), erroPilha.toString());
        } catch (Exception f) {
            Funcoes.mensagem(null, "Não foi possível gravar o log de eventos", Funcoes.MENSAGEM_ERRO);
        }
    }

    /**
     * Builds the file name as user home plus ErroIntegracaoIds_ and a yyyyMMdd_HHmmss timestamp.
     * Two errors within the same second therefore get the same name.
     */
    private static String nomeArquivoErro() {
        Date dt = new Date();

        StringBuilder nome = new StringBuilder();
        nome.append(System.getProperty("user.home"));
        nome.append("/ErroIntegracaoIds_");
        nome.append(Funcoes.formataData("yyyyMMdd_HHmmss", dt));
        nome.append(".log");

        return nome.toString();
    }

    public void setInstanciaErrosIntegracaoIds(ErrosIntegracaoIds errosIntegracaoIds) {
        this.errosIntegracaoIds = errosIntegracaoIds;
    }

    public DadosErrosIntegracaoIds getDadosErrosIntegracaIds() {
        return dadosErrosIntegracaoIds;
    }

    public static Boolean getIsEstacao() {
        return isEstacao;
    }

    /**
     * Must not receive null, because unboxing it into the boolean field throws
     * NullPointerException.
     */
    public static void setIsEstacao(Boolean isEstacao) {
        ThreadExportacaoIds.isEstacao = isEstacao;
    }

    /**
     * Prints only when DEBUG was set at class load.
     */
    private void debug(String mensagem) {
        if (DEBUG) {
            System.out.println(mensagem);
        }
    }

}
