/*
 * Cancels exams already sent to the Mercolab reference lab through a SOAP web service, and can
 * also post whole batches to it. For a cancellation, estornarExame first finds each requisition's
 * Mercolab order id from the stored web-service reply, using obterCodigoMercolabRetornadoNovo and
 * getCodigoMercolab. It tags every exam and grouped sub-exam with that id and its Mercolab exam
 * code, then posts one cancel request per exam through estornaExame.
 * processaRetornoWebServiceExclusao reads each reply and narrows the requisitions' exam lists in
 * place. Rejection texts collect in one shared StringBuilder, and the caller's anular callback
 * runs when a rejection is collected or a reply's cancel result is not 1.
 */
package evtevex.laboratorio.triagem.externo.exportadores.mercolab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.triagem.externo.exportadores.ProcessaErroRetornoWebServiceLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.VisualizaErroRetornoWebService;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.mercolabws.ExameMercolab;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Holds no fields; each request builds its own HTTP client and SSL context.
 */
public class MercolabService {

    /**
     * The returned result comes from the last exam processed, because each reply replaces
     * retornoEstorno. When the enviarLoteWebService flag is off, it reports success without
     * contacting the service. The caller's requisicoes records are changed: their exam lists are
     * swapped for clones that carry idMercolab and exameMercolab values.
     */
    public RetornoEstornarLote estornarExame(String codigoLote, List<Registro> requisicoes, LaboratorioExterno labExterno, boolean agruparMultiguias,
            Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
            int agruparInterface, String login, int digitosTuboFilial,
            int digitosTuboRequisicao, String filialPadrao) throws Exception {

        RetornoEstornarLote retornoEstorno = new RetornoEstornarLote();
        HttpURLConnection urlConnection = null;
        String retornoWebService = "";
        StringBuilder erros = new StringBuilder();
        try {
            if (StringUtil.getBoolean(StringUtil.getValor(labExterno.configuracao, "enviarLoteWebService"))) {

                String enderecoWebService = StringUtil.getValor(labExterno.configuracao, "enderecoWebService");

                // When the reachability check fails, no request is sent, no error text is added,
                // and retornoEstorno is returned as constructed.
                if (UtilExportadores.comunicacaoOk(enderecoWebService, false, Protocolo.MercolabWS.getDescricao()).isImprimiu()) {
                    String idLaboratorio = StringUtil.getValor(labExterno.configuracao, "idLaboratorio");
                    String senha = StringUtil.getValor(labExterno.configuracao, "senha");
                    // One builder is shared by all cancel requests of this call.
                    ExclusaoLoteMercolabWS xmlExclusao = new ExclusaoLoteMercolabWS(idLaboratorio, "Evtevex", login, senha);
                    ArrayList<Registro> listaExamesExclusao = new ArrayList<>();
                    String idMercolab = "";

                    for (int i = 0; i < requisicoes.size(); i++) {

                        Registro req = requisicoes.get(i);
                        idMercolab = obterCodigoMercolabRetornadoNovo(req, labExterno.codigoLab,
                                codigoLote, st, digitosTuboFilial,
                                digitosTuboRequisicao, filialPadrao);
                        // An empty id stops the scan, so later requisitions are neither tagged nor
                        // cancelled; exams already collected from earlier requisitions are still
                        // sent.
                        if (Funcoes.textoVazio(idMercolab)) {
                            break;
                        }

                        ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
                        ArrayList<Registro> examesRequisicao = new ArrayList<>();
                        req.setValor("idMercolab", idMercolab);

                        for (Registro exame : exames) {

                            exame.setValor("idMercolab", idMercolab);
                            List<Registro> desm = (List<Registro>) exame.getValor("listaexames");

                            //VALIDAR SE O EXAME É AGRUPADOR
                            if (desm == null || desm.isEmpty()) {
                                // For a leaf exam the Mercolab code comes from the XML in
                                // ele_xmllabexterno. Grouped exams get codes on each child
                                // instead, because their cancel requests are sent per child.
                                ExameMercolab exMercolab = ExameMercolab.novaInstancia(exame.getString("ele_xmllabexterno"));
                                exMercolab.setExameEvtevex(exame.getString("exa_codigo"));
                                exame.setValor("exameMercolab", exMercolab.getCodigoExame());
                            } else {
                                for (Registro exaDesm : desm) {
                                    exaDesm.setValor("idMercolab", idMercolab);
                                    ExameMercolab exMercolab = ExameMercolab.novaInstancia(exaDesm.getString("ele_xmllabexterno"));
                                    exMercolab.setExameEvtevex(exaDesm.getString("exa_codigo"));
                                    exaDesm.setValor("exameMercolab", exMercolab.getCodigoExame());
                                }
                            }

                            // The same clone goes into both lists, so the cancel loop and the
                            // requisition's new exam list share one object.
                            Registro exameClone = exame.clone();
                            listaExamesExclusao.add(exameClone);
                            examesRequisicao.add(exameClone);

                        }
                        // A requisition with no exams keeps its original list.
                        if (!examesRequisicao.isEmpty()) {
                            requisicoes.get(i).substituirValor("listaexames", examesRequisicao);
                        }

                    }

                    for (Registro exameExclusao : listaExamesExclusao) {

                        List<Registro> desm = (List<Registro>) exameExclusao.getValor("listaexames");

                        if (desm == null || desm.isEmpty()) {

                            // A child of a grouped exam is refused here with a warning. No request
                            // is sent, and retornoWebService keeps the previous exam's reply, so
                            // that reply is processed again. On the first exam the empty value
                            // ends the call instead.
                            if (validaExamesDesmembrados(exameExclusao.getString("fil_codigo"), exameExclusao.getString("exa_codigo"), exameExclusao.getString("req_codigo"), labExterno.codigoLab, st)) {
                                retornoWebService = estornaExame(retornoWebService, erros, enderecoWebService, xmlExclusao, exameExclusao);
                            }

                            // Returning from inside the try skips the message block below, so an
                            // empty reply reports failure without any user message.
                            if (Funcoes.textoVazio(retornoWebService)) {
                                retornoEstorno.setSucesso(false);
                                return retornoEstorno;
                            }

                            retornoEstorno = processaRetornoWebServiceExclusao(st, retornoWebService, erros, requisicoes, codigoLote,
                                    labExterno, exameExclusao, isColetaWeb, arquivar, anular, agruparInterface,
                                    agruparMultiguias, login, digitosTuboFilial, digitosTuboRequisicao);

                        } else {

                            for (Registro exaDesm : desm) {

                                // Each child of a grouped exam is cancelled separately, but its
                                // reply is processed against the parent record exameExclusao.
                                retornoWebService = estornaExame(retornoWebService, erros, enderecoWebService, xmlExclusao, exaDesm);

                                // Unlike the leaf branch, an empty reply here is skipped rather
                                // than ending the call.
                                if (!Funcoes.textoVazio(retornoWebService)) {
                                    retornoEstorno = processaRetornoWebServiceExclusao(st, retornoWebService, erros, requisicoes, codigoLote,
                                            labExterno, exameExclusao, isColetaWeb, arquivar, anular, agruparInterface,
                                            agruparMultiguias, login, digitosTuboFilial, digitosTuboRequisicao);
                                }

                            }

                            continue;
                        }

                    }

                }

            } else {
                retornoEstorno.setSucesso(true);
            }

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Any collected rejection text overrides a successful last result: anular runs and the
        // result is forced to failure. Web-collection callers get the text in the result, while
        // desktop callers see an error window that also shows the last raw reply.
        if (!Funcoes.textoVazio(erros.toString())) {
            anular.call();
            String msg = "Não foi possível remover os exame/solicitações do lote, pois o Mercolab retornou a seguinte mensagem: \n " + erros.toString();
            erros = new StringBuilder();
            erros.append(msg);
            retornoEstorno.setSucesso(false);
            if (isColetaWeb) {
                retornoEstorno.setMensagem(erros.toString());
            } else {
                ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(erros.toString(), retornoWebService);
                VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), "Exames que não foram excluídos: ", erroRetornoWebServiceLabExterno, false, "Mercolab");
            }
        } else if (retornoEstorno.isSucesso()) {
            String texto = "Solicitação de exclusão atendida com sucesso pelo Apoio.";
            if (isColetaWeb) {
                retornoEstorno.setMensagem(texto);
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_AVISO);
            }
        }

        return retornoEstorno;
    }

    /**
     * Returns true when no row in loteexternoexamerequisicaodesm lists this exam under the given
     * branch, lab and requisition, meaning it is not the child of a grouped exam. A matching row
     * shows a warning naming the parent's exa_codigo and returns false. A SQL error also yields
     * false, after its stack trace is printed.
     */
    private boolean validaExamesDesmembrados(String codigoFilial, String codigoExame, String codigoRequisicao, String codigoLabExterno, Statement st) {
        boolean retorno = false;
        StringBuilder sql = new StringBuilder();
        // Branch, lab and requisition codes are inserted without quotes; only the exam code is
        // quoted, with each single quote doubled.
        sql.append("select * from loteexternoexamerequisicaodesm l where fil_codigo = ").append(codigoFilial);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        sql.append(" and exa_kodigo = ").append("'").append(String.valueOf(codigoExame).replace("'", "''")).append("'");

        try {
            ResultSet rs = st.executeQuery(sql.toString());
            if (!rs.next()) {
                return true;
            } else {
                String mensagem = "Exame " + codigoExame + " faz parte de um agrupamento. Para estorna-lo, estorne o exame pai: " + rs.getString("exa_codigo");
                Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * When the XML is empty, the incoming answer is returned unchanged. When the status is not
     * 200, an empty answer is returned. Rejection texts are appended to erros
     * with no separator.
     */
    private String estornaExame(String retornoWebService, StringBuilder erros, String enderecoWebService, ExclusaoLoteMercolabWS xmlExclusao, Registro exaDesm) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        // exa_codigo and the idMercolab tagged earlier by estornarExame select what is cancelled.
        String xml = xmlExclusao.xmlExclusao(exaDesm.getString("exa_codigo"), exaDesm.getString("idMercolab"));
        if (!xml.isEmpty()) {

            CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
            HttpUriRequest request = RequestBuilder.post(enderecoWebService).addHeader("Content-Type", "application/soap+xml")
                    .setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml, "UTF-8")).build();

            CloseableHttpResponse response = client.execute(request);
            if (statusOK(response)) {
                retornoWebService = EntityUtils.toString(response.getEntity());
            } else {
                retornoWebService = "";
            }

            // Callers later read cancelaExameResult from this converted text. A RegistroRejeitado
            // value marks a refusal, which estornarExame reports as an error after all exams are
            // sent.
            retornoWebService = StringUtil.xmlToTexto(retornoWebService);
            if (!Funcoes.textoVazio(StringUtil.getValor(retornoWebService, "RegistroRejeitado"))) {
                erros.append(StringUtil.getValor(retornoWebService, "RegistroRejeitado"));
            }
        }
        return retornoWebService;
    }

    /**
     * Envia o XML do lote pelo metodo getPedido (mesmo envelope do cancelaExame). Retorna a
     * resposta já convertida em texto, ou "" quando o status não é 200.
     */
    public String enviarLote(String enderecoWebService, String idLaboratorio, String senha, String xmlLote) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:asc=\"https://ascherer.com.br/\">");
        xml.append("<soap:Header/>");
        xml.append("<soap:Body>");
        xml.append("<asc:getPedido>");
        // Login and password are escaped because they become element text. The batch XML goes into
        // a CDATA section unescaped, so its markup reaches the service as that element's text.
        xml.append("<asc:login>").append(escapaXml(idLaboratorio)).append("</asc:login>");
        xml.append("<asc:passwd>").append(escapaXml(senha)).append("</asc:passwd>");
        xml.append("<asc:XML><![CDATA[").append(xmlLote).append("]]></asc:XML>");
        xml.append("</asc:getPedido>");
        xml.append("</soap:Body>");
        xml.append("</soap:Envelope>");

        // Closed in finally, so the early return on a non-200 status also releases it.
        CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
        try {
            HttpUriRequest request = RequestBuilder.post(enderecoWebService).addHeader("Content-Type", "application/soap+xml")
                    .setCharset(StandardCharsets.UTF_8).setEntity(new StringEntity(xml.toString(), "UTF-8")).build();
            CloseableHttpResponse response = client.execute(request);
            if (!statusOK(response)) {
                return "";
            }
            // The reply body is decoded explicitly as UTF-8 before conversion.
            return StringUtil.xmlToTexto(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        } finally {
            client.close();
        }
    }

    /**
     * Replaces & first, so the ampersands added by the later replacements are not escaped again;
     * for example, a<b&c becomes a&lt;b&amp;c. A null value becomes the text null through
     * String.valueOf.
     */
    private static String escapaXml(String valor) {
        return String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private SSLConnectionSocketFactory construirSSL() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        SSLContextBuilder builder = new SSLContextBuilder();

        // A null KeyStore makes the builder use the JVM's default trust managers, and a null
        // strategy adds no extra acceptance rule. Server certificates are therefore checked
        // against the default certificate authorities.
        builder.loadTrustMaterial((KeyStore) null, null);

        return new SSLConnectionSocketFactory(builder.build());
    }

    private boolean statusOK(CloseableHttpResponse response) {
        // A null response, or any status other than 200 (redirects included), counts as failure.
        return null != response && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    /**
     * Returns the Mercolab order id for a requisition, read from the reply stored for it. It
     * returns an empty string when there is no stored reply, no Pedido element or no matching
     * order. Any exception also yields an empty string, after it is shown through ErrorLogger.
     */
    public String obterCodigoMercolabRetornadoNovo(Registro registro, String codLabExterno, String numeroLote, Statement st, int digitosTuboFilial,
            int digitosTuboRequisicao, String filialPadrao) {

        String retorno = "";

        try {

            // The lot filter is tried first, or skipped when the lot code is empty; a miss then
            // falls back to a search across all lots.
            String leqRetornoWs = UtilExportadores.retornoWs(registro, codLabExterno, Funcoes.textoVazio(numeroLote) ? null : numeroLote, st, filialPadrao);
            if (Funcoes.textoVazio(leqRetornoWs)) {
                leqRetornoWs = UtilExportadores.retornoWs(registro, codLabExterno, null, st, filialPadrao);
            }

            if (!Funcoes.textoVazio(leqRetornoWs)) {

                // retornoValido is true when the text has neither the opening nor the closing tag,
                // so a reply without a solicitacoes root gets one wrapped around it.
                if (retornoValido(leqRetornoWs, "solicitacoes")) {
                    leqRetornoWs = "<solicitacoes>" + leqRetornoWs + "</solicitacoes>";
                }

                // The negated check means the text contains a Pedido tag; when none does, the user
                // is warned and no id is returned.
                if (!retornoValido(leqRetornoWs, "Pedido")) {

                    List<String> pedidos = StringUtil.getListValoresTagAberta(leqRetornoWs, "Pedido", false);
                    // Reversed so the last order listed in the stored reply is tried first and
                    // wins when several orders match.
                    Collections.reverse(pedidos);
                    retorno = getCodigoMercolab(registro, retorno, pedidos, digitosTuboFilial, digitosTuboRequisicao);

                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Código apoiado não localizado", Funcoes.MENSAGEM_AVISO);
                    return "";
                }

            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }

        return retorno;

    }

    /**
     * True only for non-null text that contains neither <tag> nor </tag>; callers negate it to
     * test that a tag is present.
     */
    private boolean retornoValido(String retorno, String tag) {
        return retorno != null && !retorno.contains("<" + tag + ">") && !retorno.contains("</" + tag + ">");
    }

    /**
     * Scans orders in list order and returns the CodPedLab of the first one whose label id matches
     * the requisition's branch and either req_codigomae or req_codigo. If no order matches, it
     * returns the retorno value passed in.
     */
    private String getCodigoMercolab(Registro registro, String retorno, List<String> pedidos, int digitosTuboFilial,
            int digitosTuboRequisicao) throws Exception {
        for (String pedido : pedidos) {

            String idMercolab = StringUtil.getValor(pedido, "CodPedLab");
            // idMercolab and idLis read the same CodPedLab tag. Only when it is empty is the label
            // id taken from the first Recipiente's identificacao, and a match then returns that
            // empty CodPedLab.
            String idLis = StringUtil.getValor(pedido, "CodPedLab");

            if (Funcoes.textoVazio(idLis)) {
                // An order with no Recipiente makes get(0) throw; obterCodigoMercolabRetornadoNovo
                // catches the exception and shows it.
                List<String> amostras = StringUtil.getListValoresTagAberta(pedido, "Recipiente", false);
                String identificacao = StringUtil.getValor(amostras.get(0), "identificacao");
                idLis = identificacao;
            }

            // Example with 2 branch digits and 6 requisition digits: 01000123 has length 8 and
            // splits into 01 and 000123. After removeZerosEsquerda, 1 is compared with fil_codigo
            // and 123 with the requisition codes.
            if (idLis.length() == digitosTuboRequisicao + digitosTuboFilial) {
                String filial = StringUtil.removeZerosEsquerda(idLis.substring(0, digitosTuboFilial));
                String requisicao = StringUtil.removeZerosEsquerda(idLis.substring(digitosTuboFilial, digitosTuboRequisicao + digitosTuboFilial));

                if (requisicao.equalsIgnoreCase(registro.getString("req_codigomae")) || requisicao.equalsIgnoreCase(registro.getString("req_codigo"))) {

                    if (filial.equalsIgnoreCase(registro.getString("fil_codigo"))) {
                        retorno = idMercolab;
                        break;
                    }

                }
            } else {
                // An order whose id has any other length ends the whole scan with a warning, even
                // if a later order would have matched.
                Funcoes.mensagem(Laboratorio.getInstancia(), "Padrão de etiqueta não identificado.", Funcoes.MENSAGEM_AVISO);
                return "";
            }
        }
        return retorno;
    }

    /**
     * A cancelaExameResult of exactly 1 counts as success. Each requisition's exam list is then
     * narrowed to the exams processarExclusaoExames keeps for exameExclusao, which changes the
     * caller's records in place. Any other value shows or returns a failure message, runs anular
     * and reports failure.
     */
    private RetornoEstornarLote processaRetornoWebServiceExclusao(Statement st, String retornoWebService, StringBuilder erros, List<Registro> requisicoes, String codigoLote,
            LaboratorioExterno labExterno, Registro exameExclusao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
            int agruparInterface, boolean agruparMultiguias, String login, int digitosTuboFilial, int digitosTuboRequisicao) throws Exception {

        RetornoEstornarLote retorno = new RetornoEstornarLote();

        String cancelaExameResult = StringUtil.getValor(retornoWebService, "cancelaExameResult");
        if (cancelaExameResult.equals("1")) {

            ArrayList<Registro> listaRequisicoes = new ArrayList<>();

            for (Registro req : requisicoes) {

                ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
                ArrayList<Registro> listaExames = new ArrayList<>();
                processarExclusaoExames(exameExclusao, exames, listaExames);

                // A requisition with nothing kept retains its previous list.
                if (!listaExames.isEmpty()) {
                    req.setValor("listaexames", listaExames.clone());

                }
                
                // ArrayList.clone makes a separate list, so clearing this one leaves the stored
                // copy intact.
                listaExames.clear();
                listaRequisicoes.add(req.clone());

            }

            retorno.setSucesso(true);
            return retorno;
        }

        String texto = "Não foi possível realizar o estorno. Entre em contato e verifique com o laboratório de apoio.";
        if (isColetaWeb) {
            retorno.setMensagem(texto);
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_ERRO);
        }
        anular.call();
        retorno.setSucesso(false);
        return retorno;

    }

    /**
     * Grouped exams are always kept, and their child list is replaced when getExamesDesmExcluidos
     * finds matches. Plain exams are kept only when their codigoExame equals the cancelled exam's,
     * ignoring case.
     */
    private void processarExclusaoExames(Registro exameExclusao, ArrayList<Registro> exames, ArrayList<Registro> listaExames) {
        for (Registro exa : exames) {

            ArrayList<Registro> examesDesm = (ArrayList<Registro>) exa.getValor("listaexames");
            if (examesDesm != null && !examesDesm.isEmpty()) {

                ArrayList<Registro> listaExamesDesm = new ArrayList<>();
                getExamesDesmExcluidos(exameExclusao, exa, examesDesm, listaExamesDesm);

                if (!listaExamesDesm.isEmpty()) {
                    exa.setValor("listaexames", listaExamesDesm.clone());
                }

                listaExames.add(exa.clone());
            } else {
                if (exa.getString("codigoExame").equalsIgnoreCase(exameExclusao.getString("codigoExame"))) {
                    listaExames.add(exa.clone());
                }
            }

        }
    }

    /**
     * For each child whose CodExmApoio equals the cancelled exam's codigoExame, ignoring case,
     * adds a clone of the parent exa; two matching children therefore add two copies of the
     * parent.
     */
    private void getExamesDesmExcluidos(Registro exameExclusao, Registro exa, ArrayList<Registro> examesDesm, ArrayList<Registro> listaExamesDesm) {
        for (Registro regDesm : examesDesm) {
            if (regDesm.getString("CodExmApoio").equalsIgnoreCase((String) exameExclusao.getValor("codigoExame"))) {
                listaExamesDesm.add(exa.clone());
            }
        }
    }

}
