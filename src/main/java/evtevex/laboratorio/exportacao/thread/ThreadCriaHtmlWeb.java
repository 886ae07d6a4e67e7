/*
 * Runs a background worker that drains a static queue of pending web-export entries and, for each
 * one, rebuilds the web copy of one lab requisition's exam results. Producers call addLog from any
 * thread, and run loops until parar is set, handing each queued entry to addCriaHtmlThread. That
 * method opens three statements and delegates to atualizaPaginaOrdemExameHtmlWeb. The delegate
 * derives the requisition status from two counts, loads and sorts the exams, and lays them onto
 * web pages by height. It then writes name/value command rows for the requisicaoexame,
 * requisicaoexameresultadopagina, requisicaoexameimagem and requisicao tables through DBUtil. A
 * failure stops the worker, calls Conexao.anulaSQL instead of Conexao.arquivaSQL, and leaves the
 * failing entry in the queue.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.impressao.ImpressaoUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Extends Thread, so work begins with start(). The queue is static and shared by every instance,
 * while the stop flag and the export counter belong to each instance.
 */
public class ThreadCriaHtmlWeb extends Thread {

    /**
     * Number of exports after which run calls System.gc and resets the counter. For example, the
     * 50th entry processed since the last reset triggers it.
     */
    private static final int QTDE_LOGS_LIMPAR_MEMORIA = 50;
    /**
     * Lock-free queue fed by addLog. run also synchronizes on it while iterating, which does not
     * block addLog, because add on a ConcurrentLinkedQueue never takes that monitor.
     */
    private static ConcurrentLinkedQueue<BeanCriaHtmlWeb> logs = new ConcurrentLinkedQueue<BeanCriaHtmlWeb>();
    /**
     * Set by parar() or by any failure. It is checked only by the outer loop, so the pass over the
     * queue that is already under way finishes before the thread ends.
     */
    private boolean parar = false;
    /**
     * Entries exported since the last System.gc call; it is set back to 0 each time that call
     * fires.
     */
    private int qtdeExportada = 0;
    /**
     * Evaluated once at class load. It is true when a file named debug.evtevex exists in the user's
     * home directory.
     */
    public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    /**
     * Polls the queue in passes separated by 500 ms. An entry is removed only after
     * addCriaHtmlThread returns normally, so an entry whose export threw stays queued and is met
     * again if another pass runs.
     */
    public void run() {
        super.setName("Thread Cria HTML Web");
        BeanCriaHtmlWeb beanCriaHtmlWeb;
        while (!parar) {
            synchronized(logs) {
                // ConcurrentLinkedQueue iterators are weakly consistent: they never throw
                // ConcurrentModificationException, and entries added by addLog during the pass may
                // or may not be reached in this pass.
                Iterator i = logs.iterator();
                while (i.hasNext()) {
                    beanCriaHtmlWeb = (BeanCriaHtmlWeb) i.next();
                    try {
                        addCriaHtmlThread(beanCriaHtmlWeb.getFilial(), beanCriaHtmlWeb.getRequisicao(), beanCriaHtmlWeb.getCodigoExame(),
                                beanCriaHtmlWeb.getCodigoMaterial(), beanCriaHtmlWeb.getCodigoBase());
                        // Removes exactly the node just returned, so an equal entry added later by
                        // addLog is kept and exported on its own.
                        i.remove();

                        // Fires when the counter reaches 50, or earlier when this removal emptied
                        // the queue. For example, with 3 entries queued, the third removal leaves
                        // size 0 and triggers it with qtdeExportada at 3.
                        if ((++qtdeExportada >= QTDE_LOGS_LIMPAR_MEMORIA) || 
                           ((qtdeExportada < QTDE_LOGS_LIMPAR_MEMORIA) && (logs.size() == 0))) {
                            System.gc();
                            qtdeExportada = 0;
                            Thread.sleep(35);
                        }

                    } catch (Exception e) {
                        // Any failure stops the worker once the pass ends. If addCriaHtmlThread
                        // threw, the entry is still queued; if the short sleep after removal
                        // threw, the entry is already gone.
                        e.printStackTrace();
                        parar = true;
                    }
                    try {
                        // 100 ms pause between entries, taken after failures too. The lock on logs
                        // is held meanwhile, but addLog does not wait for it.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            try {
                // Idle wait between passes, taken after the synchronized block has released logs.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Producer side, callable from any thread without extra locking. The entry is picked up on a
     * later pass of run.
     */
    public static void addLog(BeanCriaHtmlWeb log) {
        logs.add(log);
    }

    public boolean exportando() {
        return logs.isEmpty();
    }

    /**
     * Current queue length. ConcurrentLinkedQueue.size walks the whole queue, so its cost grows
     * with the number of pending entries.
     */
    public int getQuantidadeExportacao() {
        return logs.size();
    }

    /**
     * Only requests a stop: run exits after finishing its current pass and its 500 ms wait.
     */
    public void parar() {
        parar = true;
    }

    /**
     * Exports one entry using three statements, all closed in finally. Nothing is done when
     * ExportaWeb2.isGerarPdfResultado is true for the filial. Errors are logged here and passed on
     * to the caller, so the entry stays queued.
     */
    private void addCriaHtmlThread(String filial, String requisicao, String codigoExame, String codigoMaterial, String codigoBase) throws SQLException {
        // Three statements are needed because several result sets must stay open at once.
        // Executing a new query on a JDBC statement closes that statement's previous result set.
        // st drives the main queries, while st2 and st3 serve the header and result helpers.
        Statement statementThread = Conexao.getStatement();
        Statement statementThread2 = Conexao.getStatement();
        Statement statementThread3 = Conexao.getStatement();
        try {
            // When the filial is configured for PDF results, the HTML export is skipped and the
            // method returns normally, so run still removes the entry.
            if (!ExportaWeb2.isGerarPdfResultado(statementThread, filial)) {
            	// Global flag held up for the duration of the export; the finally block clears it
            	// whatever the outcome.
            	Variaveis.exportandoParaWeb = true;
                // The only caller passes true here, so every write below goes through
                // DBUtil.insereExportaWebSoInsert tagged with Variaveis.filialPadrao.
                atualizaPaginaOrdemExameHtmlWeb(statementThread, statementThread2, statementThread3, filial, requisicao, 
                		codigoExame, codigoMaterial, codigoBase, true);
                
                // The exportapdf row is deleted only for a fully identified entry. An entry with
                // any blank key still exports the whole requisition but leaves exportapdf
                // untouched.
                if (!Funcoes.textoVazio(codigoExame) && !Funcoes.textoVazio(codigoMaterial) && !Funcoes.textoVazio(filial) && 
                		!Funcoes.textoVazio(requisicao)) {
	                StringBuilder sqlRemoveLogExportacao = new StringBuilder();
	                sqlRemoveLogExportacao.append("delete from exportapdf where est_codigo = ").append(Variaveis.codigoEstacao);
	                sqlRemoveLogExportacao.append(" and fil_codigo = ").append(filial);
	                sqlRemoveLogExportacao.append(" and req_codigo = ").append(requisicao);
	                // Only the exam code is written as a quoted literal and passed through
	                // StringUtil.textoDB. Station, filial, requisition and material are appended
	                // as bare numeric literals.
	                sqlRemoveLogExportacao.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
	                sqlRemoveLogExportacao.append(" and mco_codigo = ").append(codigoMaterial);
                	statementThread.execute(sqlRemoveLogExportacao.toString());
                }
                
                // Reached only when no exception was thrown, after both the export writes and the
                // exportapdf delete.
                Conexao.arquivaSQL();
            }
        } catch (Exception e) {
            // Stops the worker and calls Conexao.anulaSQL. A failure inside that call only sets
            // the same flag again, so the original exception still reaches the caller.
            parar = true;
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                parar = true;
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível processar thread exporta web html", e.getStackTrace());
            // Non-SQL exceptions are wrapped so the method keeps its throws SQLException
            // signature; run handles both kinds the same way.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            Variaveis.exportandoParaWeb = false;
            Conexao.fecharStatement(statementThread, statementThread2, statementThread3);
        }
    }

    /**
     * Builds all web rows for one requisition and writes them in a fixed order: old result pages
     * deleted per exam during the loop, then exam rows, per-page rows, multi-page rows, image
     * deletions, image inserts, and finally the requisition status. When codigoExame or
     * codigoMaterial is blank, HTML is generated for every exam. Otherwise only the matching exam
     * gets HTML, while the other exams still get page and order rows. insertSemVerificacaoPdf
     * selects which DBUtil entry point is used.
     */
    private static void atualizaPaginaOrdemExameHtmlWeb(Statement st, Statement st2, Statement st3, String filial, String requisicao,
                                                        String codigoExame, String codigoMaterial, String codigoBase, boolean insertSemVerificacaoPdf) throws Exception {
        // Exams of the requisition, each copied into a Registro so the cursor on st can be
        // replaced by later queries.
        ArrayList<Registro> exames = new ArrayList<Registro>();
        // One row per result page of exams whose result spans several pages; these are written
        // after the normal exam rows.
        ArrayList<ArrayList<String>> comandosMultiplasPaginas = new ArrayList<ArrayList<String>>();
        // Blank exam or material means the whole requisition gets HTML, not just one exam.
        boolean isNaoTemExame = Funcoes.textoVazio(codigoExame) || Funcoes.textoVazio(codigoMaterial);

        // Update para capturar status do requisição
        int contagemTotal = 0, contagemProntos = 0;
        // Requisition status is 2 when some but not all exams are ready, and 1 when the counts
        // match. For example, 3 ready of 5 gives 2, 5 of 5 gives 1, and 0 of 5 keeps 0. A
        // requisition with no live exams has 0 of 0 and also gets 1.
        String situacaoRequisicao = "0";
        // First count: every exam of the requisition not flagged as excluded.
        StringBuilder bufC = new StringBuilder("select count(exa_codigo) from examerequisicao ");
        bufC.append("where fil_codigo = ").append(filial);
        bufC.append("  and req_codigo = ").append(requisicao);
        bufC.append("  and not exr_excluido ");
        ResultSet rsConta = Conexao.executeQueryPerformance(st, bufC);
        if (rsConta.next()) {
            contagemTotal = rsConta.getInt(1);
        }
        bufC.setLength(0);
        bufC.append("select count(exa_codigo) from examerequisicao ");
        bufC.append("where fil_codigo = ").append(filial);
        bufC.append("  and req_codigo = ").append(requisicao);
        bufC.append("  and not exr_excluido ");
        // Second count: the same exams limited to the listed situation codes. L joins the list
        // only when conferencia is off in ParametrosGerais. The tabs are only whitespace inside
        // the SQL text.
        bufC.append("  and exr_situacao in ('").append("I").append("', ");
        bufC.append("  \t\t\t\t\t\t\t\t     '").append("E").append("', ");
        bufC.append("  \t\t\t\t\t\t\t\t     '").append("A").append("' ");
        bufC.append("  \t\t\t\t\t\t\t\t     , '").append("C").append("' ");
        if (!ParametrosGerais.getConferencia()) {
            bufC.append("  \t\t\t\t\t\t\t\t     , '").append("L").append("' ");
        }
        bufC.append("  \t\t\t\t\t\t\t\t     )");
        rsConta = Conexao.executeQueryPerformance(st, bufC);
        if (rsConta.next()) {
            contagemProntos = rsConta.getInt(1);
        }
        if (contagemProntos > 0 && contagemProntos != contagemTotal) {
            situacaoRequisicao = "2";
        } else if (contagemProntos == contagemTotal) {
            situacaoRequisicao = "1";
        }

        // Carrega dados das requisições exames
        StringBuilder bui = new StringBuilder("select b.exa_codigo, b.exa_descricao, b.exa_salvaparcial, a.exr_situacao, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
        bui.append("a.exr_datadigita, a.exr_dataassina, a.exr_dataimpresso, a.exr_datamaterial, a.exr_vlrexame, a.exr_vlrmaterial, a.exr_descricaomaterial, a.exr_naofaturar, ");
        bui.append("a.usr_coddigitador, a.usr_codassina, a.usr_codimpressao, usr.usr_nome, ");
        bui.append("c.mco_codigo, c.mco_descricao, c.mco_abreviatura, d.prz_codigo, d.emc_solicitarjejum, d.emc_pagina, ");
        bui.append(" d.emc_ordem, (a.exr_datafatura is not null) as faturado ");
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append(", e.set_codigo ");
        } else {
            bui.append(", 1 as set_codigo");
        }
        bui.append(" from examerequisicao a left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
        bui.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
        bui.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
        bui.append("left join usuario usr on a.usr_codassina = usr.usr_codigo ");
        // With sector sorting, the where filter on e.ese_default also drops any exam with no
        // default sector row, because a null there fails the test.
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo ");
        }
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(requisicao);
        bui.append(" and a.exr_excluido = false ");
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append(" and e.ese_default = true");
        }
        bui.append(" order by ");
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append("e.set_codigo, ");
        }
        // Database order is sector when enabled, then page, position, exam and material; the
        // in-memory sort below reorders on top of this.
        bui.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ");

        // The result set must be scrollable, since it is read to the end and then rewound with
        // first().
        ResultSet rs = Conexao.executeQueryPerformance(st, bui.toString());
        // The header data is loaded on st2 and st3, so the exam result set on st stays open.
        Map<String, Object> dadosCabecalho = ExameUtil.getDadosCabecalhoRequisicao(st2, st3, filial, requisicao, false, false, null);

        int qtdeExames = 0;
        while (rs.next()) {
            qtdeExames++;
        }
        if (rs.first()) {
            do {
                // Each row is snapshotted before st is reused for the requisition query.
                exames.add(new Registro(rs));
            } while (rs.next());
        }

        // Ordena requisições exames por setor e página
        ArrayList<Registro> list = new ArrayList<Registro>(exames);
        // Within one sector, rows sort by emc_pagina. Without sector sorting, page ties fall back
        // to emc_ordem, e.g. page 1/order 5 precedes page 2/order 1. With sector sorting, rows of
        // different sectors order by set_codigo, and rows with equal sector and page compare
        // equal. Collections.sort is stable, so equal rows keep the database order.
        Collections.sort(list, new Comparator<Registro>() {
            public int compare(Registro a, Registro b) {
                boolean setor = !ParametrosGerais.getOrdenarSetor() || (ParametrosGerais.getOrdenarSetor() &&
                        a.getInt("set_codigo") == b.getInt("set_codigo"));
                int i, j;
                if (((i = a.getInt("emc_pagina")) < (j = b.getInt("emc_pagina"))) && setor) {
                    return -1;
                } else if ((i > j) && setor) {
                    return 1;
                } else {
                    if (!ParametrosGerais.getOrdenarSetor()) {
                        if ((i = a.getInt("emc_ordem")) < (j = b.getInt("emc_ordem"))) {
                            return -1;
                        } else if (i > j) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        if (a.getInt("set_codigo") < b.getInt("set_codigo")) {
                            return -1;
                        } else if (a.getInt("set_codigo") > b.getInt("set_codigo")) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        });

        // Carrega dados da requisição
        bui.delete(0, bui.length());
        // Requisition data: patient, doctor and insurer joined. If the requisition is missing or
        // deleted, no exam rows are produced, but the status row at the end is still written.
        bui.append("select a.des_codigo, ");
        bui.append("b.pac_codigo, b.pac_nome, b.pac_datanasc, b.pac_sexo, ");
        bui.append("c.med_conselho, c.med_crm, c.med_nome, ");
        bui.append("d.con_codigo, d.con_razao, a.req_anomes, a.req_idade ");
        bui.append("from requisicao a left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
        // The doctor join compares the state column case-insensitively on both sides.
        bui.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and upper(a.med_uf) = upper(c.med_uf) ");
        bui.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
        bui.append("where a.req_codigo = ").append(requisicao);
        bui.append(" and a.fil_codigo = ").append(filial);
        bui.append(" and a.req_excluida = false ");
        rs = Conexao.executeQueryPerformance(st, bui.toString());
        if (rs.next()) {
            Registro dadosRequisicao = new Registro(rs);

            // Layout do cabeçalho e rodapé
            String codigoLayout = ExameUtil.getCodigoLayout(filial, rs.getString("con_codigo"), rs.getString("des_codigo"));
            String cabecalho = getCabecalhoRodape(st, filial, codigoLayout);
            // distanciaExames is the gap kept between consecutive exams. The exam footer height
            // counts against the page only when exibirRodapeExame is true.
            int distanciaExames = ImpressaoUtil.distanciaEntreExames(cabecalho);
            int alturaRodapeExame = StringUtil.getInt(cabecalho, "alturaRodapeExame");
            boolean exibirRodapeExame = StringUtil.getBoolean(cabecalho, "exibirRodapeExame");

            // Monta sqls
            ArrayList<ArrayList<String>> exms = new ArrayList<ArrayList<String>>();
            // Page rows for requisicaoexameresultadopagina.
            ArrayList<ArrayList<String>> exmesPagina = new ArrayList<ArrayList<String>>();
            // Image insert rows, one per image id returned with the HTML.
            ArrayList<ArrayList<String>> imagens = new ArrayList<ArrayList<String>>();
            // One image delete row per exam whose HTML returned an image map.
            ArrayList<ArrayList<String>> apagarImagens = new ArrayList<ArrayList<String>>();
            // Usable height of one page. alturaLivre starts here and shrinks as results are
            // placed.
            int alturaUtil = ImpressaoUtil.alturaUtilPagina(cabecalho);

            // pagina is the layout page from emc_pagina and ultimaPagina the previous one.
            // webPagina and webOrdem are the page and position written to the web tables.
            int pagina = 0;
            int ultimaPagina = 0;
            int webPagina = 0;
            int webOrdem = 1;
            int alturaLivre = alturaUtil;
            // -1 means no sector seen yet; it takes the first exam's sector so the first
            // comparison does not force a break.
            int ultimoSetor = -1;
            for (Registro reg : list) {
                // Exams never typed in, or in situation P, get no web rows at all.
                if (reg.nulo("exr_datadigita") || reg.getString("exr_situacao").equals("P")) {
                    continue;
                }
                // Situation A exams skip the layout pass, and their page and order are written as
                // -1.
                boolean apenasFaturamento = reg.getString("exr_situacao").equals("A");
                int setor = reg.getInt("set_codigo");
                if (ultimoSetor == -1) {
                    ultimoSetor = setor;
                }
                // Flat name/value lists: each field name is followed by its value, the form DBUtil
                // receives as a String array.
                ArrayList<String> tmp = new ArrayList<String>();
                ArrayList<String> tmpPagina = new ArrayList<String>();
                tmp.add("codigoRequisicao");
                tmp.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
                tmp.add("codigoBase");
                tmp.add(codigoBase);
                tmp.add("codigoExameRequisicao");
                tmp.add(reg.getString("exa_codigo"));
                tmp.add("materialExameRequisicao");
                tmp.add(reg.getString("mco_codigo"));
                tmp.add("situacaoExameRequisicao");
                tmp.add(reg.getString("exr_situacao"));
                
                tmpPagina.add("codigoBase");
                tmpPagina.add(codigoBase);
                tmpPagina.add("codigoRequisicao");
                tmpPagina.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
                tmpPagina.add("codigoExameRequisicaoResultadoPagina");
                tmpPagina.add(reg.getString("exa_codigo"));
                tmpPagina.add("codigoMaterialExameRequisicaoResultadoPagina");
                tmpPagina.add(reg.getString("mco_codigo"));

                // Stays false for billing-only exams, so their tmpPagina row is still written
                // below.
                boolean isVariasPaginas = false;
                if (!apenasFaturamento) {
                    // An emc_pagina of -1 makes every result page of this exam open a new web
                    // page, because the same-page test requires pagina != -1.
                    pagina = reg.getInt("emc_pagina");

                    // Conta páginas do resultado
                    String resultado = reg.getString("exr_resultado");
                    // Version 1.0 results always reposition per page. Newer versions use
                    // reposicionarComponentes when that value is present and not blank.
                    String versaoXML = StringUtil.getValor(resultado, "versao");
                    boolean reposicionarComponentesPorPagina = true;
                    if (!versaoXML.equals("1.0") && StringUtil.getValor(resultado, "reposicionarComponentes").trim().length() != 0) {
                        reposicionarComponentesPorPagina = StringUtil.getBoolean(resultado, "reposicionarComponentes");
                    }
                    // A single-page result is used as is. For N pages, slot p-1 holds the result
                    // with only page p's components; for example, 3 pages give three filtered
                    // copies.
                    String[] resultadosPorPagina = new String[]{resultado};
                    int qtdePaginasResultado = ImpressaoUtil.contaPaginasResultado(resultado);
                    isVariasPaginas = qtdePaginasResultado > 1;
                    if (qtdePaginasResultado > 1) {
                        resultadosPorPagina = new String[qtdePaginasResultado];
                        for (int p = 1; p <= qtdePaginasResultado; p++) {
                            resultadosPorPagina[p - 1] = ImpressaoUtil.removerComponentesOutraPagina(resultado, p);
                        }
                    }
                    
                    // Queues a D command on requisicaoexame keyed by this exam, with the value > 0
                    // for contadorPaginaExameRequisicao. It is issued now, before any row built
                    // below is written.
                    String[] removerPaginas = new String[]{"codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st),
                            "codigoBase", codigoBase, "codigoExameRequisicao", reg.getString("exa_codigo"), "materialExameRequisicao", reg.getString("mco_codigo"),
                            "contadorPaginaExameRequisicao", "> 0", null, null};
                    if (insertSemVerificacaoPdf) {
                        DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicaoexame", "D", "", false, removerPaginas);
                    } else {
                        DBUtil.insereExportaWeb(filial, st, "requisicaoexame", "D", false, removerPaginas);
                    }
                    
                    // Processa cada página do resultado
                    int contadorPaginaExame = 0;
                    for(int i = 0; i < qtdePaginasResultado; i++) {
                        String resultadoPorPagina = resultadosPorPagina[i];

                        // Aqui calcula se vai ter quebra de página
                        int alturaResultado = ImpressaoUtil.alturaResultado(resultadoPorPagina);
                        alturaResultado += exibirRodapeExame ? alturaRodapeExame: 0;

                        // The result stays on the current web page only if the layout page is not
                        // -1, equals the previous one, fits the free height, and keeps the sector.
                        // For example, 500 free and 340 needed stays on the page.
                        if (pagina != -1 && pagina == ultimaPagina && alturaResultado <= alturaLivre && setor == ultimoSetor) {
                            webOrdem++;

                            // Multi-page results get one clone of tmp per result page, carrying
                            // its own counter i. Every clone goes to comandosMultiplasPaginas, and
                            // the last page's clone also goes to exms.
                            if (qtdePaginasResultado > 1) {
                                ArrayList<String> tmp2 = (ArrayList<String>) tmp.clone();
                                ArrayList<String> tmp2Pagina = new ArrayList<String>();
                                tmp2.add("paginaExameRequisicao");
                                tmp2.add(apenasFaturamento ? "-1" : String.valueOf(webPagina));
                                tmp2.add("ordemExameRequisicao");
                                tmp2.add(apenasFaturamento ? "-1" : String.valueOf(webOrdem));
                                tmp2.add("contadorPaginaExameRequisicao");
                                tmp2.add(String.valueOf(i));
                                tmpPagina.addAll(tmp2);
                                // Rereads material, collection date and signature for this exam on
                                // st; the clone only gets these fields when the row is found.
                                StringBuilder buf = new StringBuilder("select b.mco_descricao, a.exr_datamaterial, a.exr_situacao, a.exr_dataassina, a.usr_codassina, c.usr_nome ");
                                buf.append("from examerequisicao a ");
                                buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
                                buf.append("left join usuario c on a.usr_codassina = c.usr_codigo ");
                                buf.append(" where a.fil_codigo = ").append(filial);
                                buf.append(" and a.req_codigo = ").append(requisicao);
                                buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(reg.getString("exa_codigo"))).append("' ");
                                buf.append(" and a.mco_codigo = ").append(reg.getString("mco_codigo"));
                                ResultSet rs2 = Conexao.executeQueryPerformance(st, buf);
                                if (rs2.next()) {
                                    tmp2.add("descricaoMaterialExameRequisicao");
                                    tmp2.add(rs2.getString("mco_descricao"));
                                    tmp2.add("dataColetaExameRequisicao");
                                    // Collection date and hour are blank when exr_datamaterial is
                                    // null.
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_datamaterial")) ? Funcoes.formataData("dd/MM/yyyy", rs2.getDate("exr_datamaterial")) : "");
                                    tmp2.add("horaColetaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_datamaterial")) ? Funcoes.formataHora(rs2.getTimestamp("exr_datamaterial"), false) : "");
                                    tmp2.add("situacaoExameRequisicao");
                                    tmp2.add(rs2.getString("exr_situacao"));
                                    tmp2.add("assinaturaExameRequisicao");
                                    // Signer code and name are sent only once the exam has a
                                    // signature date.
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_dataassina")) ? rs2.getString("usr_codassina") : "");
                                    tmp2.add("nomeAssinaturaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_dataassina")) ? (rs2.getString("usr_nome")) : "");
                                    tmp2.add("dataEnvioExameRequisicao");
                                    // Sent as the literal text current_timestamp, not as a
                                    // formatted date.
                                    tmp2.add("current_timestamp");
                                    tmp2.add("codigoUsuarioConferenciaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_dataassina")) ? rs2.getString("usr_codassina") : "");
                                    
                                    tmp2Pagina.add("codigoBase");
                                    tmp2Pagina.add(codigoBase);
                                    tmp2Pagina.add("codigoRequisicao");
                                    tmp2Pagina.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
                                    tmp2Pagina.add("codigoExameRequisicaoResultadoPagina");
                                    tmp2Pagina.add(reg.getString("exa_codigo"));
                                    tmp2Pagina.add("codigoMaterialExameRequisicaoResultadoPagina");
                                    tmp2Pagina.add(reg.getString("mco_codigo"));
                                    tmp2Pagina.add("contadorPaginaRequisicaoExameResultadoPagina");
                                    tmp2Pagina.add("" + String.valueOf(i));
                                    tmpPagina.addAll(tmp2Pagina);
                                    exmesPagina.add(tmp2Pagina);
                                }

                                // Gera HTML do resultado apenas para exames marcados
                                if (isNaoTemExame || (reg.getString("exa_codigo").equalsIgnoreCase(codigoExame) && reg.getString("mco_codigo").equalsIgnoreCase(codigoMaterial))) {
                                	Map<String, Object> map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, filial, requisicao, reg.getString("exa_codigo"), 
                                		reg.getString("mco_codigo"), resultadoPorPagina, false, contadorPaginaExame, (i + 1) == qtdePaginasResultado, dadosCabecalho);
                                    
                                    if (map != null) {
                                        tmp2Pagina.add("resultadoHtmlRequisicaoExameResultadoPagina");
                                        // The same HTML goes into the page row and into the exam
                                        // clone.
                                        tmp2Pagina.add(map.get("laudo").toString());

                                        tmp2.add("resultadoExameRequisicao");
                                        tmp2.add(map.get("laudo").toString());
                                        
                                        // Gera resultado em texto
                                        tmp2.add("resultadoTextoExameRequisicao");
                                        // Text form of the result, built from the requisition's
                                        // insurer, des_codigo, age and anomes together with this
                                        // page's result.
                                        tmp2.add(ResultadosUtil.geraResultadoTextoParaWeb(st, filial, dadosRequisicao.getString("con_codigo"), dadosRequisicao.getString("des_codigo"),
                                                                                                    dadosRequisicao.getInt("req_idade"), dadosRequisicao.getString("req_anomes"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), 
                                                                                                    reg.getString("met_codigo"), resultadoPorPagina));
                                    }
                                }
                                if (i == (qtdePaginasResultado - 1)) {
                                    exms.add(tmp2);
                                }
                                comandosMultiplasPaginas.add(tmp2);
                            } else {
                                // Single-page results keep filling tmp itself; page and order are
                                // appended after the page loop.
                                tmp.add("situacaoExameRequisicao");
                                tmp.add(reg.getString("exr_situacao"));
                                tmp.add("assinaturaExameRequisicao");
                                tmp.add(!DBUtil.campoNull(reg.getString("exr_dataassina")) ? reg.getString("usr_codassina") : "");
                                tmp.add("nomeAssinaturaExameRequisicao");
                                tmp.add(!DBUtil.campoNull(reg.getString("exr_dataassina")) ? (reg.getString("usr_nome")) : "");
                                tmp.add("dataEnvioExameRequisicao");
                                tmp.add("current_timestamp");
                                tmp.add("codigoUsuarioConferenciaExameRequisicao");
                                tmp.add(!DBUtil.campoNull(reg.getString("exr_dataassina")) ? reg.getString("usr_codassina") : "");
                                tmpPagina.add("contadorPaginaRequisicaoExameResultadoPagina");
                                tmpPagina.add("" + String.valueOf(i));
                                
                                if (isNaoTemExame || (reg.getString("exa_codigo").equalsIgnoreCase(codigoExame) && reg.getString("mco_codigo").equalsIgnoreCase(codigoMaterial))) {
                                    // This overload takes one more false argument than the
                                    // multi-page call, and its HTML lands only in the page row.
                                    Map<String, Object> map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, filial, requisicao, reg.getString("exa_codigo"), 
                                    		reg.getString("mco_codigo"), resultadoPorPagina, false, contadorPaginaExame, (i + 1) == qtdePaginasResultado, dadosCabecalho, false);
                                    
                                    if (map != null) {
                                        tmpPagina.add("resultadoHtmlRequisicaoExameResultadoPagina");
                                        tmpPagina.add(map.get("laudo").toString());
                                    }
                                }
                            }
                            // A newer result that does not reposition per page fills the page, so
                            // the next exam opens a new one. Otherwise its height is consumed,
                            // e.g. 500 free minus 340 leaves 160.
                            if (!versaoXML.equals("1.0") && !reposicionarComponentesPorPagina) {
                                alturaLivre = 0;
                            } else {
                                alturaLivre -= alturaResultado;
                            }

                        } else {
                            // New web page: the position restarts at 1, and this exam's sector
                            // becomes the reference for later comparisons.
                            webPagina++;
                            webOrdem = 1;
                            ultimoSetor = setor;

                            if (qtdePaginasResultado > 1) {
                                ArrayList<String> tmp2 = (ArrayList<String>) tmp.clone();
                                ArrayList<String> tmp2Pagina = new ArrayList<String>();
                                tmp2.add("paginaExameRequisicao");
                                tmp2.add(apenasFaturamento ? "-1" : String.valueOf(webPagina));
                                tmp2.add("ordemExameRequisicao");
                                tmp2.add(apenasFaturamento ? "-1" : String.valueOf(webOrdem));
                                tmp2.add("contadorPaginaExameRequisicao");
                                tmp2.add(String.valueOf(i));
                                StringBuilder buf = new StringBuilder("select b.mco_descricao, a.exr_datamaterial, a.exr_situacao, a.exr_dataassina, a.usr_codassina, c.usr_nome ");
                                buf.append("from examerequisicao a ");
                                buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
                                buf.append("left join usuario c on a.usr_codassina = c.usr_codigo ");
                                buf.append(" where a.fil_codigo = ").append(filial);
                                buf.append(" and a.req_codigo = ").append(requisicao);
                                buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(reg.getString("exa_codigo"))).append("' ");
                                buf.append(" and a.mco_codigo = ").append(reg.getString("mco_codigo"));
                                ResultSet rs2 = Conexao.executeQueryPerformance(st, buf);
                                if (rs2.next()) {
                                    tmp2.add("descricaoMaterialExameRequisicao");
                                    tmp2.add(rs2.getString("mco_descricao"));
                                    tmp2.add("dataColetaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_datamaterial")) ? Funcoes.formataData("dd/MM/yyyy", rs2.getDate("exr_datamaterial")) : "");
                                    tmp2.add("horaColetaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_datamaterial")) ? Funcoes.formataHora(rs2.getTimestamp("exr_datamaterial"), false) : "");
                                    tmp2.add("situacaoExameRequisicao");
                                    tmp2.add(rs2.getString("exr_situacao"));
                                    tmp2.add("assinaturaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_dataassina")) ? rs2.getString("usr_codassina") : "");
                                    tmp2.add("nomeAssinaturaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_dataassina")) ? (rs2.getString("usr_nome")) : "");
                                    tmp2.add("dataEnvioExameRequisicao");
                                    tmp2.add("current_timestamp");
                                    tmp2.add("codigoUsuarioConferenciaExameRequisicao");
                                    tmp2.add(!DBUtil.campoNull(rs2.getString("exr_dataassina")) ? rs2.getString("usr_codassina") : "");
                                    
                                    tmp2Pagina.add("codigoBase");
                                    tmp2Pagina.add(codigoBase);
                                    tmp2Pagina.add("codigoRequisicao");
                                    tmp2Pagina.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
                                    tmp2Pagina.add("codigoExameRequisicaoResultadoPagina");
                                    tmp2Pagina.add(reg.getString("exa_codigo"));
                                    tmp2Pagina.add("codigoMaterialExameRequisicaoResultadoPagina");
                                    tmp2Pagina.add(reg.getString("mco_codigo"));
                                    tmp2Pagina.add("contadorPaginaRequisicaoExameResultadoPagina");
                                    tmp2Pagina.add("" + String.valueOf(i));
                                }
                                exmesPagina.add(tmp2Pagina);

                                // Gera HTML do resultado apenas para exames marcados
                                if (isNaoTemExame || (reg.getString("exa_codigo").equalsIgnoreCase(codigoExame) && reg.getString("mco_codigo").equalsIgnoreCase(codigoMaterial))) {
                                	Map<String, Object> map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, filial, requisicao, reg.getString("exa_codigo"), reg.getString("mco_codigo"),
                                			resultadoPorPagina, false, contadorPaginaExame, (i + 1) == qtdePaginasResultado, dadosCabecalho);
                                    
                                    if (map != null) {
                                        tmp2Pagina.add("resultadoHtmlRequisicaoExameResultadoPagina");
                                        tmp2Pagina.add(map.get("laudo").toString());
                                        // This page's image count becomes the offset passed with
                                        // the next page's HTML.
                                        if (map.get("imagens") != null) contadorPaginaExame = ((Map<Integer, String>) map.get("imagens")).size();

                                        tmp2.add("resultadoExameRequisicao");
                                        tmp2.add(map.get("laudo").toString());
                                        
                                        // Gera resultado em texto
                                        tmp2.add("resultadoTextoExameRequisicao");
                                        tmp2.add(ResultadosUtil.geraResultadoTextoParaWeb(st, filial, dadosRequisicao.getString("con_codigo"), dadosRequisicao.getString("des_codigo"),
                                                                                                    dadosRequisicao.getInt("req_idade"), dadosRequisicao.getString("req_anomes"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), 
                                                                                                    reg.getString("met_codigo"), resultadoPorPagina));

                                        // One delete row per exam clears previously exported
                                        // images, then each image id adds an insert row with its
                                        // content.
                                        if (map.get("imagens") != null) {
                                            Map<Integer, String> tmpImagens = null;
                                            ArrayList<String> comandosImagem = new ArrayList<String>();
                                            comandosImagem.add("codigoBase");
                                            comandosImagem.add(codigoBase);
                                            comandosImagem.add("codigoRequisicao");
                                            comandosImagem.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
                                            comandosImagem.add("codigoExameRequisicao");
                                            comandosImagem.add(reg.getString("exa_codigo"));
                                            comandosImagem.add("materialExameRequisicao");
                                            comandosImagem.add(reg.getString("mco_codigo"));
                                            apagarImagens.add(comandosImagem);
                                            tmpImagens = map != null ? (Map<Integer, String>) map.get("imagens") : null;
                                            if (tmpImagens != null && !tmpImagens.isEmpty()) {
                                                for (Integer idImagem : tmpImagens.keySet()) {
                                                    comandosImagem = new ArrayList<String>();
                                                    comandosImagem.add("codigoBase");
                                                    comandosImagem.add(codigoBase);
                                                    comandosImagem.add("codigoRequisicao");
                                                    comandosImagem.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
                                                    comandosImagem.add("codigoExameRequisicao");
                                                    comandosImagem.add(reg.getString("exa_codigo"));
                                                    comandosImagem.add("materialExameRequisicao");
                                                    comandosImagem.add(reg.getString("mco_codigo"));
                                                    comandosImagem.add("codigoImagemExame");
                                                    comandosImagem.add(idImagem.toString());
                                                    comandosImagem.add("imagemExame");
                                                    comandosImagem.add(tmpImagens.get(idImagem));
                                                    imagens.add(comandosImagem);
                                                }
                                            }
                                        }
                                    }
                                }
                                if (i == (qtdePaginasResultado - 1)) {
                                    exms.add(tmp2);
                                }
                                comandosMultiplasPaginas.add(tmp2);
                            } else {
                                tmp.add("situacaoExameRequisicao");
                                tmp.add(reg.getString("exr_situacao"));
                                tmp.add("assinaturaExameRequisicao");
                                tmp.add(!DBUtil.campoNull(reg.getString("exr_dataassina")) ? reg.getString("usr_codassina") : "");
                                tmp.add("nomeAssinaturaExameRequisicao");
                                tmp.add(!DBUtil.campoNull(reg.getString("exr_dataassina")) ? (reg.getString("usr_nome")) : "");
                                tmp.add("dataEnvioExameRequisicao");
                                tmp.add("current_timestamp");
                                tmp.add("codigoUsuarioConferenciaExameRequisicao");
                                tmp.add(!DBUtil.campoNull(reg.getString("exr_dataassina")) ? reg.getString("usr_codassina") : "");
                                tmpPagina.add("contadorPaginaRequisicaoExameResultadoPagina");
                                tmpPagina.add("" + String.valueOf(i));
                                
                                if (isNaoTemExame || (reg.getString("exa_codigo").equalsIgnoreCase(codigoExame) && reg.getString("mco_codigo").equalsIgnoreCase(codigoMaterial))) {
                                	Map<String, Object> map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, filial, requisicao, reg.getString("exa_codigo"), 
                                			reg.getString("mco_codigo"), resultadoPorPagina, false, contadorPaginaExame, (i + 1) == qtdePaginasResultado, dadosCabecalho, false);
                                    
                                    if (map != null) {
                                        tmpPagina.add("resultadoHtmlRequisicaoExameResultadoPagina");
                                        tmpPagina.add(map.get("laudo").toString());
                                    }
                                }
                            }
                            // On a new page the free height restarts from the full usable height,
                            // e.g. 1000 minus 340 leaves 660.
                            if (!versaoXML.equals("1.0") && !reposicionarComponentesPorPagina) {
                                alturaLivre = 0;
                            } else {
                                alturaLivre = alturaUtil - alturaResultado;
                            }
                        }
                        ultimaPagina = pagina;
                    }
                    // The gap between exams is subtracted only when it leaves positive room: 160
                    // free with a gap of 20 leaves 140, while 15 free stays 15.
                    if ((alturaLivre - distanciaExames) > 0) {
                        alturaLivre -= distanciaExames;
                    }
                    ultimaPagina = pagina;
                }

                // Page and order as they stand after the exam's last result page, with counter 0.
                // tmp is added for every exam, multi-page ones included.
                tmp.add("paginaExameRequisicao");
                tmp.add(apenasFaturamento ? "-1" : String.valueOf(webPagina));
                tmp.add("ordemExameRequisicao");
                tmp.add(apenasFaturamento ? "-1" : String.valueOf(webOrdem));
                tmp.add("contadorPaginaExameRequisicao");
                tmp.add("0");
                exms.add(tmp);
                // Multi-page exams are represented by their per-page rows, so tmpPagina is dropped
                // for them.
                if (!isVariasPaginas) {
                    exmesPagina.add(tmpPagina);
                }
            }

            // Salva requisições exames
            for (ArrayList<String> exame : exms) {
                if (insertSemVerificacaoPdf) {
                    DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicaoexame", "A", "", false,
                            exame.toArray(new String[exame.size()]));
                } else {
                    DBUtil.insereExportaWeb(st, "requisicaoexame", "A", false, exame.toArray(new String[exame.size()]));
                }
            }
            // Salva requisições exames página
            for (ArrayList<String> examePagina : exmesPagina) {
                if (insertSemVerificacaoPdf) {
                    DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicaoexameresultadopagina", "I", "", false,
                            examePagina.toArray(new String[examePagina.size()]));
                } else {
                    DBUtil.insereExportaWeb(st, "requisicaoexameresultadopagina", "I", false,
                            examePagina.toArray(new String[examePagina.size()]));
                }
            }
            for (ArrayList<String> comando : comandosMultiplasPaginas) {
                if (insertSemVerificacaoPdf) {
                    DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicaoexame", "I", "", false,
                            comando.toArray(new String[comando.size()]));
                } else {
                    DBUtil.insereExportaWeb(st, "requisicaoexame", "I", false, comando.toArray(new String[comando.size()]));
                }
            }
            // Remove imagens antigas
            for (ArrayList<String> comando : apagarImagens) {
                if (insertSemVerificacaoPdf) {
                    DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicaoexameimagem", "D", "", false,
                            comando.toArray(new String[comando.size()]));
                } else {
                    DBUtil.insereExportaWeb(st, "requisicaoexameimagem", "D", comando.toArray(new String[comando.size()]));
                }
            }
            // Salva imagens
            for (ArrayList<String> comando : imagens) {
                if (insertSemVerificacaoPdf) {
                    DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicaoexameimagem", "I", "", false,
                            comando.toArray(new String[comando.size()]));
                } else {
                    DBUtil.insereExportaWeb(st, "requisicaoexameimagem", "I", comando.toArray(new String[comando.size()]));
                }
            }
        }

        // Salva requisição
        String[] sitRequisicao = new String[6];
        sitRequisicao[0] = "codigoRequisicao";
        sitRequisicao[1] = IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st);
        sitRequisicao[2] = "codigoBase";
        sitRequisicao[3] = codigoBase;
        sitRequisicao[4] = "situacaoRequisicao";
        sitRequisicao[5] = situacaoRequisicao;
        if (insertSemVerificacaoPdf) {
            DBUtil.insereExportaWebSoInsert(st, Variaveis.filialPadrao, "requisicao", "A", "", false, sitRequisicao);
        } else {
            DBUtil.insereExportaWeb(st, "requisicao", "A", false, sitRequisicao);
        }
    }

    /**
     * Returns lay_laudoweb when it is neither null nor blank, otherwise lay_cabec. It returns an
     * empty string when no layout row matches filial and code.
     */
    private static String getCabecalhoRodape(Statement st, String filial, String codigoLayout) throws Exception {
        StringBuilder bui = new StringBuilder("select lay_cabec, lay_laudoweb from layout where fil_codigo = ");
        bui.append(filial);
        bui.append(" and lay_codigo = ");
        bui.append(codigoLayout);
        ResultSet rs = Conexao.executeQueryPerformance(st, bui.toString());
        if (rs.next()) {
            return !DBUtil.campoNull(rs.getString("lay_laudoweb")) && !Funcoes.textoVazio(rs.getString("lay_laudoweb")) ? 
            		rs.getString("lay_laudoweb") : rs.getString("lay_cabec");
        }
        return "";
    }

}
