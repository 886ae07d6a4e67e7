/*
 * Runs a background loop that turns queued exam-result beans into export rows for the web
 * database. Other threads enqueue beans through addLog. The run loop drains the static queue under
 * its monitor and opens three statements for each bean. For each bean,
 * threadExportaWebRequisicaoHtmlPdf writes one requisicaoexame row. When the bean is not a PDF
 * result, it also writes a delete of the exam's images and then one insert per image. A bean
 * leaves the queue only after its export succeeds, so a failing bean is retried on every later
 * pass.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.recepcao.util.DataColeta;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThreadExportaWebRequisicao extends Thread {

    /**
     * Shared by every instance. Producers add through addLog without taking the monitor, which the
     * concurrent queue allows, so the 100 ms sleeps inside the synchronized block never block
     * them.
     */
    private static ConcurrentLinkedQueue<BeanThreadExportaWebRequisicaoHtmlPdf> logs = new ConcurrentLinkedQueue<BeanThreadExportaWebRequisicaoHtmlPdf>();

    public ThreadExportaWebRequisicao() {
    }

    public void parar() {
    }

    @Override
    public void run() {
        super.setName("Thread Exporta Web Tela de Requisicao");

        while (true) {

            synchronized (ThreadExportaWebRequisicao.logs) {

                // The queue's iterator is weakly consistent, so beans added during this drain may
                // still be reached in the same pass.
                Iterator i = ThreadExportaWebRequisicao.logs.iterator();
                while (i.hasNext()) {
                    BeanThreadExportaWebRequisicaoHtmlPdf beanCriaPdfWeb = (BeanThreadExportaWebRequisicaoHtmlPdf) i.next();

                    // The method below passes all three statements on to
                    // ResultadosUtil.geraResultadoParaWeb. The finally block closes them whether
                    // the export succeeds or throws.
                    Statement statement = Conexao.getStatement();
                    Statement statement2 = Conexao.getStatement();
                    Statement statement3 = Conexao.getStatement();

                    try {
                        threadExportaWebRequisicaoHtmlPdf(
                                statement,
                                statement2,
                                statement3,
                                beanCriaPdfWeb.getRequisicao(),
                                beanCriaPdfWeb.getResultado(), //Resultado
                                beanCriaPdfWeb.getSituacao(),
                                beanCriaPdfWeb.getAssinatura(),
                                beanCriaPdfWeb.getNomeAssinatura(),
                                beanCriaPdfWeb.getOperacao(),
                                beanCriaPdfWeb.getDadosCabecalho(),
                                beanCriaPdfWeb.getDadosExames(), // DadosExames
                                beanCriaPdfWeb.getDadosMaterial(), // DadosMaterial
                                beanCriaPdfWeb.getDataColeta(), // DataColeta
                                beanCriaPdfWeb.isResultadoPdf(), //isResultadoPdf
                                beanCriaPdfWeb.getBaseWeb(),
                                beanCriaPdfWeb.getTipoOperacao(),
                                beanCriaPdfWeb.getFilial(),
                                beanCriaPdfWeb.getPegaAnoIdadeThread(),
                                beanCriaPdfWeb.getVlrIdade(),
                                beanCriaPdfWeb.getTextCodDestinoThread(),
                                beanCriaPdfWeb.getTextCodigoConvenioThread()
                        );
                        // Removal happens only after the whole export succeeds. If it throws, the
                        // bean stays at its place and is tried again on the next outer pass about
                        // 100 ms later, for as long as it keeps failing.
                        i.remove();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Conexao.fecharStatement(statement, statement2, statement3);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a flat array of alternating column names and values, 32 slots in all. Slots 24 to 29
     * are filled after construction: 24/25 hold the result, 26/27 the send time and 28/29 the text
     * result. The last pair, 30/31, stays null. Any exception propagates to run so the bean stays
     * queued.
     */
    private void threadExportaWebRequisicaoHtmlPdf(
            Statement statement,
            Statement statement2,
            Statement statement3,
            String requisicao,
            String resultado,
            String situacao,
            String assinatura,
            String nomeAssinatura,
            String operacao,
            Map<String, Object> dadosCabecalho,
            DadosExames dadosExames,
            DadosMaterial dadosMaterial,
            DataColeta dataColeta,
            boolean resultadoPdf,
            String baseWeb,
            String tipoOperacao,
            String codigoFilial,
            String pegaAnoIdadeThread,
            String vlrIdade,
            String textCodDestinoThread,
            String textCodigoConvenioThread
    ) throws SQLException, Exception {
        // The status slot keeps "A" as it is. Otherwise it becomes "F" when material is missing,
        // "T" when the sample is still to be collected, and else the given status, or "" when that
        // is null. For example, status "L" with FALTA_MATERIAL gives "F", while "A" with
        // FALTA_MATERIAL stays "A". Collection date and hour are blank when material is missing.
        String[] comandoExameRequisicao = new String[]{
            "codigoBase",
            baseWeb,
            "codigoRequisicao",
            IntegracaoUtil.formataCodigoRequisicao(codigoFilial, requisicao, statement),
            "codigoExameRequisicao",
            dadosExames.getCodigo(),
            "materialExameRequisicao",
            String.valueOf(dadosMaterial.getCodigo()),
            "descricaoMaterialExameRequisicao",
            dadosMaterial.getDescricao(),
            "dataColetaExameRequisicao",
            dataColeta.getSituacao() != DataColeta.FALTA_MATERIAL ? dataColeta.getData() : "",
            "horaColetaExameRequisicao",
            dataColeta.getSituacao() != DataColeta.FALTA_MATERIAL ? dataColeta.getHora() : "",
            "paginaExameRequisicao",
            "null",
            "ordemExameRequisicao",
            "null",
            "situacaoExameRequisicao",
            situacao != null && situacao.equals("A") ? situacao : dataColeta.getSituacao() == DataColeta.FALTA_MATERIAL ? "F" : dataColeta.getSituacao() == DataColeta.A_COLETAR ? "T" : situacao == null ? "" : situacao,
            "assinaturaExameRequisicao",
            assinatura,
            "nomeAssinaturaExameRequisicao",
            nomeAssinatura,
            "resultadoExameRequisicao",
            "",
            null,
            null,
            null,
            null,
            null,
            null
        };
        String rst = "";
        Map map = null;

        // For PDF results, both result slots are left empty and no laudo, text result or image
        // command is generated.
        if (resultadoPdf) {
            comandoExameRequisicao[25] = "";
            comandoExameRequisicao[29] = "";
        } else {
            // With a blank result, map stays null and rst stays "". That leaves slot 25 empty and
            // later skips the image inserts.
            if (!Funcoes.textoVazio(resultado)) {
                map = ResultadosUtil.geraResultadoParaWeb(
                        statement,
                        statement2,
                        statement3,
                        codigoFilial,
                        requisicao,
                        dadosExames.getCodigo(),
                        String.valueOf(dadosMaterial.getCodigo()),
                        resultado,
                        false,
                        -1,
                        true,
                        dadosCabecalho
                );
                // The laudo text is taken from the generated map. A missing map or key yields an
                // empty result.
                rst = map != null && map.get("laudo") != null ? (String) map.get("laudo") : "";
            }
            comandoExameRequisicao[25] = rst;
        }

        comandoExameRequisicao[26] = "dataEnvioExameRequisicao";
        comandoExameRequisicao[27] = "current_timestamp";

        comandoExameRequisicao[28] = "resultadoTextoExameRequisicao";
        if (!resultadoPdf) {
            // Integer.valueOf throws on a null or non-numeric age. That happens before the insert
            // at the end of this block, so nothing is written for the bean and it stays queued.
            String resultadoTexto = ResultadosUtil.geraResultadoTextoParaWeb(
                    statement,
                    codigoFilial,
                    textCodigoConvenioThread,
                    textCodDestinoThread,
                    Integer.valueOf(vlrIdade),
                    pegaAnoIdadeThread,
                    dadosExames.getCodigo(),
                    dadosMaterial.getCodigo(),
                    dadosExames.getCodMetodo(),
                    resultado);

            comandoExameRequisicao[29] = resultadoTexto;

        }

        // The exam row uses the bean's own operation type, while the image commands below always
        // use "D" and then "I".
        DBUtil.insereExportaWebSoInsert(statement, codigoFilial, "requisicaoexame", tipoOperacao, "", true, comandoExameRequisicao);

        /**
         * Imagens *
         */
        Map<Integer, String> imagens = null;

        //comandoExcluiImagens
        if (!resultadoPdf) {
            // The delete is keyed by the same four identity pairs as the exam row. Queuing it
            // before the inserts makes the image set replace the previous one instead of adding to
            // it.
            String[] comandoExcluiImagens = new String[]{
                "codigoBase",
                baseWeb,
                "codigoRequisicao",
                IntegracaoUtil.formataCodigoRequisicao(codigoFilial, requisicao, statement),
                "codigoExameRequisicao",
                dadosExames.getCodigo(),
                "materialExameRequisicao",
                String.valueOf(dadosMaterial.getCodigo())
            };

            DBUtil.insereExportaWebSoInsert(
                    statement, codigoFilial, "requisicaoexameimagem", "D", "", true, comandoExcluiImagens);
        }

        //comandoInserirImagens
        if (!resultadoPdf) {
            // Images are inserted only when a laudo map was generated and its "imagens" entry is
            // non-empty.
            if (map != null && !(imagens = (Map<Integer, String>) map.get("imagens")).isEmpty()) {

                String[] comandoInserirImagens = new String[]{
                    "codigoBase",
                    null,
                    "codigoRequisicao",
                    null,
                    "codigoExameRequisicao",
                    null,
                    "materialExameRequisicao",
                    null,
                    "codigoImagemExame",
                    null,
                    "imagemExame",
                    null
                };

                // One array is reused for every image. All identity slots are rewritten on each
                // pass, and the requisition code is formatted again for each image.
                for (Integer i : imagens.keySet()) {
                    comandoInserirImagens[1] = baseWeb;
                    comandoInserirImagens[3] = IntegracaoUtil.formataCodigoRequisicao(codigoFilial, requisicao, statement);
                    comandoInserirImagens[5] = dadosExames.getCodigo();
                    comandoInserirImagens[7] = String.valueOf(dadosMaterial.getCodigo());

                    comandoInserirImagens[9] = i.toString();
                    comandoInserirImagens[11] = imagens.get(i);//imagemExame

                    DBUtil.insereExportaWebSoInsert(
                            statement, codigoFilial, "requisicaoexameimagem", "I", "", false, comandoInserirImagens);
                }
            }
        }
    }

    /**
     * Safe to call from any thread while run is draining, because no lock is needed to add to the
     * queue.
     */
    public static void addLog(BeanThreadExportaWebRequisicaoHtmlPdf log) {
        ThreadExportaWebRequisicao.logs.add(log);
    }

    /**
     * Returns true when nothing is queued.
     */
    public boolean exportando() {
        return ThreadExportaWebRequisicao.logs.isEmpty();
    }

    /**
     * size() walks the whole concurrent queue, so its cost grows with the number of pending beans.
     */
    public int getQuantidadeExportacao() {
        return ThreadExportaWebRequisicao.logs.size();
    }
}
