package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instance state belongs to one export run. Each exportarExames call overwrites
 * configuracaoLabExterno, agente, senha, enderecoWebService and the xml writer, plus the
 * enviarUsandoWS and isEnviarRequisicaoWebService flags declared outside this class. Two exports
 * running on one instance at the same time would therefore share and overwrite these values.
 */
public class ExportacaoParaAlvaro extends IntegracaoLabExterno implements Exportador {

    /**
     * Writer that geraXmlLote and every escrever method append tags to. It is replaced whenever a
     * new target file is chosen, so it must point at the intended file before geraXmlLote runs,
     * and it is cancelled when exportarExames catches an exception.
     */
    public EscreverXML xml;

    public String descricao;

    public static final String EXA_KODIGO = "exa_kodigo";

    /**
     * Used both as the attribute name read from a returned amostra fragment and as the Registro
     * key where that barcode is stored on each exam. existeExameSemEtiqueta and
     * atualizaCodigoApoiadoExameRequisicao read it back from the records.
     */
    private static final String TAG_CODIGOBARRAS = "codigoBarras";

    /**
     * Holds the last printer name worked out by getImpressora. setImpressora can set it, but the
     * next getImpressora call replaces it.
     */
    protected String impressora;

    /**
     * Filled from the configuration at the start of exportarExames. They go into the idagente and
     * senha attributes of the batch root in web-service mode and into the second-copy request, and
     * the debug print masks senha.
     */
    protected String agente = "", senha = "";

    /**
     * Address that both the communication check and the HTTP send in enviarLoteParaWebService use;
     * it is empty until exportarExames reads the configuration.
     */
    private String enderecoWebService = "";

    /**
     * Copy of the configuration XML kept so that tratarRejeitados and the already-registered
     * branch of enviarLoteParaWebService can reach values such as codigo without receiving it as a
     * parameter.
     */
    protected String configuracaoLabExterno = "";

    /**
     * True when a file named debug.evtevex exists in the user's home directory. It enables console
     * dumps of the sent and received XML.
     */
    boolean debug;

    public ExportacaoParaAlvaro() {
        // Builds the marker path from user.home and file.separator so that it resolves on any
        // operating system.
        debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
        descricao = "Arquivo de exportação Alvaro (*.xml)";
    }

    /**
     * Same marker-file check as the default constructor, but with a caller-supplied description in
     * place of the fixed one.
     */
    public ExportacaoParaAlvaro(String descricao) {
        debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
        this.descricao = descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Interface entry point that delegates to the longer overload with gravaRetornoPorRequisicao
     * fixed to true. As a result, returned fragments are always written per requisition, with
     * multi-guide filtering, rather than for the whole lot.
     */
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio,
            List<Registro> requisicoesListaOriginal, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st,
            Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
            String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais,
            ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
            LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        return exportarExames(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, requisicoesListaOriginal, colunaOrdenacao, true,
                isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
                imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
                tamanhoNomeImpressora, impressorasLocais, impressoras, arquivar, anular, labExterno, agruparMultiguia, filialPadrao);
    }

    /**
     * Names the configuration tag that identifies this exporter's account; here it is the agente
     * tag that exportarExames also reads.
     */
    @Override
    public String getTagCodigo() {
        return "agente";
    }

    /**
     * Runs one export. It splits the list into new and already-sent requisitions, writes the batch
     * XML, and either saves it, returns it for web collection, or sends it to the web service. New
     * exams on already-sent requisitions go out in a second inclusoes batch by POST. A failed send
     * that is not a resend undoes the lot links through removerLote. Any exception cancels the
     * writer, shows the error and returns imprimiu false.
     */
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio,
            List<Registro> requisicoesListaOriginal, int colunaOrdenacao, boolean gravaRetornoPorRequisicao, boolean isColetaWeb,
            int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
            boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
            boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
            String[] impressorasLocais, ImpressorasLabExterno impressoras, Callable<Boolean> arquivar, Callable<Boolean> anular,
            LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao) {

        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        // Batch file name derived from the lot number; for example, lot 57 gives remessa_57.xml,
        // used both in the home directory and as the chooser's suggested name.
        String nomeXml = "remessa_" + numeroLote + ".xml";
        List<Registro> requisicoes = new ArrayList<>();
        List<Registro> requisicoesJaEnviadas = new ArrayList<>();
        // Dedup sets shared by both geraXmlLote calls of this run. A patient code or CRM already
        // written is not written again, and the insertion pass skips the pacientes and medicos
        // sections altogether.
        HashSet<String> pac = new HashSet<>();
        HashSet<String> medicos = new HashSet<>();
        this.configuracaoLabExterno = configuracaoLabExterno;
        agente = StringUtil.getValor(configuracaoLabExterno, "agente");
        senha = StringUtil.getValor(configuracaoLabExterno, "senha");
        enderecoWebService = StringUtil.getValor(configuracaoLabExterno, "enderecoWebService");
        // Both flags are false when their key is blank or missing. Otherwise Boolean.valueOf
        // decides, so only the text true in any letter case enables them; for example, yes gives
        // false.
        enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService"))
                : Boolean.FALSE;
        isEnviarRequisicaoWebService = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico"))
                : Boolean.FALSE;
        // On a first send by web service, metodoEnvio sorts requisitions: PUT means a new
        // requisition, POST means one already sent, and any other or blank value leaves the
        // requisition out of both lists. On a resend, or when writing a file, the whole original
        // list is used unchanged.
        if (!reenvio && enviarUsandoWS) {
            for (Registro requisicao : requisicoesListaOriginal) {
                if (!Funcoes.textoVazio(requisicao.getString("metodoEnvio")) && requisicao.getString("metodoEnvio").equalsIgnoreCase("PUT")) {
                    requisicoes.add(requisicao);
                } else if (!Funcoes.textoVazio(requisicao.getString("metodoEnvio")) && requisicao.getString("metodoEnvio").equalsIgnoreCase("POST")) {
                    requisicoesJaEnviadas.add(requisicao);
                }
            }
        } else {
            requisicoes = requisicoesListaOriginal;
        }

        try {

            // A requisition with an empty exam list makes the desktop flow ask the user, and a No
            // answer ends the export with imprimiu false before any file is written.
            if (!validarExames(requisicoes, isColetaWeb)) {
                retorno.setImprimiu(false);
                return retorno;
            }

            // For each already-sent requisition, only exams flagged exameNovo are kept. The
            // filtered list replaces listaexames on that same record, and a requisition with no
            // new exam is dropped from reqsTemp.
            List<Registro> reqsTemp = new ArrayList<>();
            List<Registro> examesTemp = new ArrayList<>();
            for (Registro req : requisicoesJaEnviadas) {
                List<Registro> exames = (List<Registro>) req.getValor("listaexames");
                examesTemp = new ArrayList<>();
                for (Registro exa : exames) {
                    if (exa.getBoolean("exameNovo")) {
                        examesTemp.add(exa);
                    }

                }
                if (!examesTemp.isEmpty()) {
                    req.setValor("listaexames", examesTemp);
                    reqsTemp.add(req);
                }
            }

            //cópia para manter a lista original
            List<Registro> listaBackup = new ArrayList<Registro>();
            // The backup is taken before agruparMutiguia runs, so it holds the ungrouped records.
            // When there are no new requisitions it is built from reqsTemp instead, and it later
            // serves as the original list for response matching and for removerLote.
            if (!requisicoes.isEmpty()) {
                for (Registro registro : requisicoes) {
                    listaBackup.add(registro.clone());
                }
            } else if (!requisicoesJaEnviadas.isEmpty()) {
                for (Registro registro : reqsTemp) {
                    listaBackup.add(registro.clone());
                }
            }

            // All three lists pass through agruparMutiguia with the same settings, so the first
            // batch, the already-sent list and the insertion batch are grouped alike before XML is
            // written.
            requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
            requisicoesJaEnviadas = agruparMutiguia(requisicoesJaEnviadas, st, agruparGuiasInterface, digitosTuboFilial);

            reqsTemp = agruparMutiguia(reqsTemp, st, agruparGuiasInterface, digitosTuboFilial);

            // The callback runs once before any file is created; its Boolean result is ignored
            // here.
            arquivar.call();

            // Default target in the user's home directory. It is used for web-service and
            // web-collection runs and is deleted after a web-service send.
            File arquivo = new File(System.getProperty("user.home") + File.separatorChar + nomeXml);

            // Desktop file mode lets the user choose the target; cancelling the chooser returns
            // imprimiu false with nothing written. The arquivo variable is reassigned here to the
            // bare file name before the chooser is built.
            if (!enviarUsandoWS && !isColetaWeb) {
                JFileChooser chooser = gerarArquivo(null, (arquivo = new File(nomeXml)), reenvio, "Arquivo de exportação Álvaro (*.xml)");
                int option = chooser.showOpenDialog(null);
                if (option != JFileChooser.APPROVE_OPTION) {
                    retorno.setImprimiu(false);
                    return retorno;
                } else {
                    xml = new EscreverXML(chooser.getSelectedFile().getPath());
                }
            } else {
                xml = new EscreverXML(arquivo.getPath());
            }

            // The first batch is written as a solicitacoes document, with isNovaAmostra false,
            // only when there are requisitions to send.
            if (requisicoes != null && !requisicoes.isEmpty()) {
                geraXmlLote(codLabExterno, configuracaoLabExterno, requisicoes, pac, medicos, agente, senha, enviarUsandoWS, numeroLote,
                        false, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao, variaveisLogin);
            }

            boolean retornoOk = false;
            if (requisicoes != null && !requisicoes.isEmpty() && enviarUsandoWS) {
                if (requisicoes.isEmpty()) {
                    retorno.setImprimiu(false);
                    return retorno;
                }
                // The HTTP method defaults to PUT, but a configuration containing an evtevexWS tag
                // switches it to POST.
                String tipoRequest = "PUT";
                if (configuracaoLabExterno.contains("<evtevexWS>")) {
                    tipoRequest = "POST";
                }
                retorno = enviarLoteParaWebService(isColetaWeb, enderecoWebService, enviarUsandoWS, arquivo, codLabExterno, requisicoes,
                        listaBackup, numeroLote, tipoRequest, gravaRetornoPorRequisicao, reenvio, digitosTuboFilial, digitosTuboRequisicao,
                        digitosTuboTubo, st, tipoIntegracao, agruparGuiasInterface, tamanhoNomeImpressora, impressorasLocais,
                        impressoras, agruparInterface, arquivar, anular, filialPadrao, variaveisLogin);
                retornoOk = retorno.isImprimiu();

                // A failed first send removes the batch links for every record in the backup, so
                // the requisitions can be sent again later; on a resend nothing is removed.
                if (!reenvio && !retornoOk) {
                    removerLote(codLabExterno, listaBackup, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
                    retorno.setImprimiu(false);
                    return retorno;
                }
            }

            // For web collection without the web service, the XML content is read back from the
            // written file and returned to the caller instead of being sent.
            if (!enviarUsandoWS && isColetaWeb) {
                retorno.setNomeArquivoLote(nomeXml);
                retorno.setXmlLote(UtilExportadores.getXMLParaColetaWeb(arquivo, "ISO-8859-1"));
                retorno.setExtensaoArquivo("xml");
            }

            // Second pass for new exams on already-sent requisitions. The writer is recreated on
            // the same path because the previous send deleted that file. The document is written
            // as inclusoes, with isNovaAmostra true, and always sent by POST.
            if (reqsTemp != null && !reqsTemp.isEmpty() && enviarUsandoWS) {
                xml = new EscreverXML(arquivo.getPath());
                if (requisicoesJaEnviadas.isEmpty()) {
                    retorno.setImprimiu(false);
                    return retorno;
                }
                geraXmlLote(codLabExterno, configuracaoLabExterno, reqsTemp, pac, medicos, agente, senha, enviarUsandoWS, numeroLote,
                        true, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao, variaveisLogin);
                retorno = enviarLoteParaWebService(isColetaWeb, enderecoWebService, enviarUsandoWS, arquivo, codLabExterno,
                        reqsTemp, listaBackup, numeroLote, "POST", gravaRetornoPorRequisicao, reenvio, digitosTuboFilial, digitosTuboRequisicao,
                        digitosTuboTubo, st, tipoIntegracao, agruparGuiasInterface, tamanhoNomeImpressora, impressorasLocais,
                        impressoras, agruparInterface, arquivar, anular, filialPadrao, variaveisLogin);
                retornoOk = retorno.isImprimiu();

                if (!reenvio && !retornoOk) {
                    removerLote(codLabExterno, listaBackup, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
                    retorno.setImprimiu(false);
                    return retorno;
                }
            }
            // Reached when every send that ran succeeded, or when no send was needed, as in file
            // mode.
            retorno.setImprimiu(true);
            return retorno;

        } catch (ParseException e) {
            // Cancelling the writer ends the partial XML output, then the error is shown and
            // control falls through to the imprimiu false return.
            if (xml != null) {
                xml.cancelar();
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaAlvaro: 62");
        } catch (Exception ex) {
            if (xml != null) {
                xml.cancelar();
            }
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaAlvaro: 144");
        }
        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * Writes one complete batch document and closes the file. The root is solicitacoes, with a
     * versao attribute, or inclusoes when isNovaAmostra is true; inside it, entidade holds
     * pacientes and medicos for solicitacoes only, then the solicitacao tags. The pac and medicos
     * sets are updated in place so that callers can share them across documents.
     */
    public void geraXmlLote(String codLabExterno, String configuracaoLabExterno, List<Registro> requisicoes, HashSet<String> pac, HashSet<String> medicos,
            String agente, String senha, Boolean enviarLoteWebService, String numeroLote, boolean isNovaAmostra, int digitosTuboFilial, int digitosTuboRequisicao,
            int digitosTuboTubo, Statement st, boolean isColetaWeb, boolean agruparGuiasInterface, String filialPadrao, String login) throws ParseException, SQLException {

        // A blank enviarTuboLis key counts as true; only an explicit false value turns it off.
        boolean enviarTuboLis = StringUtil.getValor(configuracaoLabExterno, "enviarTuboLis").trim().length() == 0
                || StringUtil.getBoolean(configuracaoLabExterno, "enviarTuboLis");

        // A single sorted map is cleared and refilled for each tag written in this method.
        Map<String, String> atributos = new TreeMap<String, String>();

        atributos.clear();

        if (!isNovaAmostra) {
            atributos.put("versao", "20090801");
        }

        // Web-service mode writes datahora as date and time joined by T, in yyyy-MM-dd and
        // HH:mm:ss; file mode uses dd/MM/yyyy HH:mm:ss.
        if (enviarLoteWebService) {
            String dataHora = Funcoes.formataData("yyyy-MM-dd", new Date());
            dataHora += "T" + Funcoes.formataData("HH:mm:ss", new Date());
            atributos.put("datahora", dataHora);
        } else {
            atributos.put("datahora", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
        }

        atributos.put("operador", login);
        atributos.put("lis", "Evtevex");
        // Agent id and password go on the root only in web-service mode, so file exports carry no
        // credentials.
        if (enviarLoteWebService) {
            atributos.put("idagente", agente);
            atributos.put("senha", senha);
        }
        if (!isNovaAmostra) {
            xml.abrirTag("solicitacoes", atributos);
        } else {
            xml.abrirTag("inclusoes", atributos);
        }

        atributos.clear();
        atributos.put("codigo", StringUtil.getValor(configuracaoLabExterno, "codigo"));

        // The entity key chave is added for file exports and for ExportacaoParaEvtevexWS, but not
        // for a plain web-service send.
        if (!enviarLoteWebService || this instanceof ExportacaoParaEvtevexWS) {
            atributos.put("chave", StringUtil.getValor(configuracaoLabExterno, "chave"));
        }

        xml.abrirTag("entidade", atributos);

        // Each patient code is written at most once per shared pac set, in the order its
        // requisitions appear.
        if (!isNovaAmostra) {
            xml.abrirTag("pacientes");
            for (Registro r : requisicoes) {
                if (!pac.contains(r.getString("pac_codigo"))) {
                    pac.add(r.getString("pac_codigo"));
                    escreverPaciente(r, enviarLoteWebService);
                }
            }

            xml.fecharTag("pacientes");
        }

        // The doctor section is written when enviarMedico is blank or true. geraCrm returns null
        // when CRM or UF is blank, so such requisitions add no medico tag, and each CRM appears
        // once.
        if (!isNovaAmostra && (StringUtil.getValor(configuracaoLabExterno, "enviarMedico").trim().length() == 0 || StringUtil.getBoolean(configuracaoLabExterno, "enviarMedico"))) {
            xml.abrirTag("medicos");
            for (Registro r : requisicoes) {
                String crm = geraCrm(r, enviarLoteWebService);
                if (crm != null && !medicos.contains(crm)) {
                    medicos.add(crm);
                    atributos.clear();
                    atributos.put("crm", crm);
                    atributos.put("nome", r.getString("med_nome"));
                    xml.abrirTag("medico", atributos, true);
                }
            }

            xml.fecharTag("medicos");
        }

        for (Registro r : requisicoes) {
            // For ExportacaoParaConcent with enviarTuboLis, or for ExportacaoParaEvtevexWS,
            // escreverSolicitacao receives a null record and the whole list once, and the loop
            // then stops after that first pass.
            if ((this instanceof ExportacaoParaConcent && enviarTuboLis) || (this instanceof ExportacaoParaEvtevexWS)) {

                escreverSolicitacao(null, codLabExterno, configuracaoLabExterno, numeroLote, isNovaAmostra, requisicoes, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao);
                break;
            } else if (r.getValor("listaexames") != null && ((ArrayList<Registro>) r.getValor("listaexames")).size() > 0) {
                // Otherwise each requisition with a non-empty exam list gets its own solicitacao,
                // and requisitions without exams are skipped silently.
                escreverSolicitacao(r, codLabExterno, configuracaoLabExterno, numeroLote, isNovaAmostra, null, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao);
            }

        }

        xml.fecharTag("entidade");

        if (isNovaAmostra) {
            xml.fecharTag("inclusoes");
        } else {
            xml.fecharTag("solicitacoes");
        }

        // Closing the file here is what lets enviarLoteParaWebService and the web-collection path
        // read the finished content back from disk.
        xml.fecharArquivo();

    }

    /**
     * Builds the lot situation report. When the model has no rows it returns an empty array
     * without showing anything. Web collection gets the report as PDF bytes. The desktop flow
     * shows a modal preview and returns an empty array once the dialog is closed.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao,
            int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao,
                digitosTuboFilial);
        // Only a model with at least one row leads to a report; an empty lot falls through to the
        // empty-array return.
        if (modelo.getRowCount() > 0) {
            Gerador gerador;
            gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<String, Object>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);

            // The web-collection run generates without preview and converts the result to PDF
            // bytes for the caller.
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }

            // A modal dialog owned by the main window hosts the preview; the close action disposes
            // it.
            final JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");

            dialogo.setModal(true);//Desativando a janela mãe temporariamente
            dialogo.setSize(new Dimension(750, 600));
            dialogo.setLayout(new BorderLayout());
            gerador.setPai(dialogo.getContentPane());

            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            gerador.setAcaoFechar(() -> dialogo.dispose());

            //Preparar o layout do relatório
            gerador.executar(xmlRelatorio, modelo, variaveis);

            ScreenUtil.centralizar(dialogo);
            // Because the dialog is modal, setVisible blocks here until the user closes the
            // preview.
            dialogo.setVisible(true);
        }
        return new byte[]{};
    }

    /**
     * Sends the written batch file and interprets the answer. When web-service sending is off it
     * just returns imprimiu true. Otherwise it checks connectivity, reads and validates the file,
     * sends it with the given HTTP method, and branches on the response: a credential error, an
     * already-registered requisition needing second-copy labels, or normal processing. The file is
     * deleted in every case once the send is attempted.
     */
    public RetornoImpressaoEtiquetas enviarLoteParaWebService(boolean isColetaWeb, String enderecoWebService, Boolean enviarLoteWebService, File arquivo,
            String codLabExterno, List<Registro> requisicoes, List<Registro> requisicoesOriginal, String numeroLote, String metod, boolean gravaRetornoPorRequisicao,
            boolean reenvio, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, Statement st,
            String tipoIntegracao, boolean agruparGuiasInterface, String tamanhoNomeImpressora, String[] impressorasLocais,
            ImpressorasLabExterno impressoras, int agruparInterface, Callable<Boolean> arquivar, Callable<Boolean> anular,
            String filialPadrao, String login) throws NumberFormatException, Exception {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        if (enviarLoteWebService) {

            File xmlGerado = arquivo;
            // The Scanner is opened before the try, so the finally block can close it and delete
            // the file whatever happens afterwards.
            Scanner scanner = new Scanner(xmlGerado, "ISO-8859-1");

            HttpURLConnection urlConnection = null;

            try {
                // The communication check supplies the initial result. When it reports failure,
                // the method returns imprimiu false without reading or sending the file.
                retorno = UtilExportadores.comunicacaoOk(enderecoWebService, isColetaWeb, Protocolo.Alvaro.getDescricao());

                if (retorno.isImprimiu()) {
                    String conteudoGerado = "";
                    // Lines are joined with no separator; for example, a file with the lines <a>
                    // and </a> becomes <a></a>.
                    while (scanner.hasNext()) {
                        conteudoGerado += scanner.nextLine();
                    }
                    // A document lacking amostra or solicitacao text is not sent, and the method
                    // returns imprimiu false.
                    if (!validaXml(conteudoGerado, isColetaWeb)) {
                        retorno.setImprimiu(false);
                        return retorno;
                    }

                    URL url = new URL(enderecoWebService);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    // The method is PUT or POST as chosen by exportarExames, and the body is
                    // declared as ISO-8859-1 XML.
                    urlConnection.setRequestMethod(metod);
                    urlConnection.setRequestProperty("Content-type", "text/xml; charset=ISO-8859-1");
                    urlConnection.connect();
                    OutputStream os = urlConnection.getOutputStream();
                    // Body bytes use ISO-8859-1 to match the declared charset, while the response
                    // below is decoded as UTF-8.
                    os.write(conteudoGerado.toString().getBytes("ISO-8859-1"));
                    os.flush();

                    // The debug dump replaces the exact senha attribute text with asterisks before
                    // printing the request.
                    if (debug) {
                        System.out.println("=====XML ENVIO=====");
                        System.out.println(conteudoGerado.replace("senha=\"" + senha + "\"", "senha=\"****\""));
                    }
                    BufferedReader leitura = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    StringBuilder retornoWebService = new StringBuilder();
                    StringBuilder erro = new StringBuilder();
                    String linha;
                    while ((linha = leitura.readLine()) != null) {
                        retornoWebService.append(linha);
                    }
                    leitura.close();

                    if (debug) {
                        System.out.println("=====XML RETORNO=====");
                        System.out.println(retornoWebService.toString());
                    }

                    // An empty response falls through to the imprimiu false return below.
                    if (!Funcoes.textoVazio(retornoWebService.toString())) {

                        // Credential failure is detected by searching the response for a fixed
                        // message. It is reported in the returned messages, shown as a dialog on
                        // the desktop, and returns imprimiu false.
                        if (retornoWebService.toString().contains("ID ou Senha incorreta")) {
                            String mensagem = "Não foi possivel obter conexão com WebService do Álvaro.\nVerifique usuário e senha das configurações do Laboratório externo.";
                            UtilExportadores.adicionarMensagemRetorno(mensagem, "Alvaro", retorno);
                            if (!isColetaWeb) {
                                Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
                            }
                            retorno.setImprimiu(false);
                            return retorno;
                        } else if (retornoWebService.toString().contains("já está cadastrada para o agente")) {
                            // Already-registered branch. For each returned solicitacao carrying
                            // that message, a second-copy request is built from its idAlvaro and
                            // the entity codigo, then posted with HttpClient.
                            url = new URL(enderecoWebService);
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setDoOutput(true);
                            urlConnection.setDoInput(true);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Content-type", "text/xml; charset=ISO-8859-1");
                            urlConnection.connect();

                            List<String> solicitacoes = StringUtil.getListValoresTagAberta(retornoWebService.toString(), "solicitacao", false);
                            for (String solicitacao : solicitacoes) {
                                if (solicitacao.contains("já está cadastrada para o agente")) {
                                    AlvaroService service = new AlvaroService();
                                    // The returned id is read from the solicitacao root attribute;
                                    // an unparsable fragment yields an empty id after the error
                                    // dialog.
                                    String idAlvaro = obterAtributoTagInformacao(solicitacao, "idAlvaro");
                                    String entidade = StringUtil.getValor(configuracaoLabExterno, "codigo");
                                    String xml = xmlSolicitaEtiquetasSegundaVia(idAlvaro, entidade);

                                    // The second-copy XML is sent as a UTF-8 entity even though
                                    // the header declares ISO-8859-1.
                                    CloseableHttpClient httpClient = HttpClients.createDefault();
                                    HttpEntity xmlEntity = new StringEntity(xml, "UTF-8");
                                    HttpPost request = new HttpPost(url.toString());
                                    if (request != null) {
                                        request.setEntity(xmlEntity);
                                        request.setHeader("Content-Type", "text/xml; charset=ISO-8859-1");
                                        CloseableHttpResponse response = httpClient.execute(request);
                                        String xmlRetorno = EntityUtils.toString(response.getEntity(), "UTF-8");

                                        // Each second-copy response replaces retorno, so after the
                                        // loop only the last processed requisition's result
                                        // remains.
                                        retorno = service.processaRetornoWsSegundaViaEtiqueta(isColetaWeb, codLabExterno, xmlRetorno, erro, numeroLote, gravaRetornoPorRequisicao,
                                                requisicoesOriginal, requisicoes, reenvio, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, tipoIntegracao,
                                                agruparGuiasInterface, tamanhoNomeImpressora, impressorasLocais, impressoras, agruparInterface,
                                                arquivar, anular, filialPadrao);
                                    }
                                }
                            }
                            // This branch always reports success, whatever the second-copy
                            // responses contained.
                            retorno.setImprimiu(true);
                            return retorno;
                        } else {
                            // Normal path. The insertion processor stores fragments, prints labels
                            // and lists rejected requisitions. Its labels are saved before
                            // tratarRejeitados runs and put back afterwards under the alvaro key,
                            // so that key ends up with the processor's labels.
                            retorno = processaRetornoWebServiceInsercao(codLabExterno, retornoWebService.toString(), erro, numeroLote, gravaRetornoPorRequisicao,
                                    requisicoesOriginal, requisicoes, reenvio, st, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, isColetaWeb,
                                    agruparGuiasInterface, tamanhoNomeImpressora, impressorasLocais, impressoras, agruparInterface, arquivar, anular, filialPadrao);
                            List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("alvaro") : new ArrayList<>();
                            tratarRejeitados(isColetaWeb, codLabExterno, numeroLote, reenvio, conteudoGerado, retornoWebService, erro, retorno.getRegistros(), requisicoesOriginal, st, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, retorno, arquivar, agruparInterface, filialPadrao, login);
                            Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
                            etiquetasLab.put("alvaro", etq);
                            retorno.setEtiquetasLabExterno(etiquetasLab);
                            return retorno;

                        }
                    }
                    // Reached only when the response was empty.
                    retorno.setImprimiu(false);
                    return retorno;
                }
                retorno.setImprimiu(false);
                return retorno;
            } catch (Exception e) {
                // Web collection gets the failure as a returned message; the desktop gets an error
                // dialog with the stack trace.
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno("Não foi possível enviar xml do lote. <br>" + e.getMessage(), "Alvaro", retorno);
                } else {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível enviar xml do lote.\n" + e.getMessage(), e.getStackTrace());
                }
                retorno.setImprimiu(false);
                return retorno;
            } finally {
                // The file is deleted here even after a failure, which is why exportarExames
                // recreates the writer before its second pass.
                scanner.close();
                xmlGerado.delete();
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else {
            // Without web-service sending there is nothing to transmit, so success is reported
            // directly.
            retorno.setImprimiu(true);
            return retorno;
        }

    }

    /**
     * Builds a minimal inclusoes request holding one empty solicitacao with the given idAlvaro,
     * under an entidade with the given code. Agent, password and Variaveis.login are taken from
     * fields and globals, so exportarExames must already have loaded them.
     */
    private String xmlSolicitaEtiquetasSegundaVia(String idAlvaro, String entidade) {

        StringBuilder solicitaEtiquetas = new StringBuilder();

        solicitaEtiquetas.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
        solicitaEtiquetas.append("<inclusoes datahora=\"2018-06-04T11:00:00\" idagente=\"" + agente + "\" lis=\"evtevex\" ");
        solicitaEtiquetas.append("operador=\"" + Variaveis.login + "\" senha=\"" + senha + "\">");
        solicitaEtiquetas.append("<entidade codigo=\"" + entidade + "\">");
        solicitaEtiquetas.append("<solicitacao idAlvaro=\"" + idAlvaro + "\" >");
        solicitaEtiquetas.append("</solicitacao>");
        solicitaEtiquetas.append("</entidade>");
        solicitaEtiquetas.append("</inclusoes>");
        return solicitaEtiquetas.toString();
    }


    /**
     * Decides the outcome after a web-service send. A null rejected list means the whole lot was
     * accepted, and the sent XML is saved or returned. Rejected requisitions are removed from the
     * lot when this is not a resend, and errors are reported. The result is false when nothing was
     * rejected but an error exists, or when every requisition was rejected. Otherwise arquivar
     * runs and the result is true.
     */
    public RetornoImpressaoEtiquetas tratarRejeitados(boolean isColetaWeb, String codLabExterno, String numeroLote, boolean reenvio, String conteudoGerado, StringBuilder retornoWebService,
            StringBuilder erro, ArrayList<Registro> requisicoesRejeitadas, List<Registro> requisicoes, Statement st,
            boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
            RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, int agruparInterface, String filialPadrao,
            String login) throws Exception {
        String nomeArquivo = "remessa_" + numeroLote + ".xml";
        // Only a null list takes this branch; processaRetornoWebServiceInsercao returns with null
        // registros when the response did not start with an XML declaration in desktop mode.
        if (requisicoesRejeitadas == null) {
            if (isColetaWeb) {
                retorno.setNomeArquivoLote(nomeArquivo);
                retorno.setXmlLote(conteudoGerado);
                retorno.setExtensaoArquivo("xml");
            } else {
                gerarArquivo(conteudoGerado, new File(nomeArquivo), false, "Arquivo de exportação Álvaro (*.xml)");
            }
            retorno.setImprimiu(true);
            return retorno;
        }

        // With no error text and an empty rejected list, the lot went through cleanly and nothing
        // else is done.
        if (Funcoes.textoVazio(erro.toString()) && requisicoesRejeitadas.isEmpty()) {
            retorno.setImprimiu(true);
            return retorno;
        }

        // Removal uses the rejected records themselves, so only those requisitions lose their lot
        // links; on a resend they are left in place.
        if (!reenvio && (requisicoesRejeitadas != null && !requisicoesRejeitadas.isEmpty())) {
            removerLote(codLabExterno, requisicoesRejeitadas, numeroLote, true, true, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
        }

        // Error text and the raw response are trimmed and wrapped for the desktop error dialog.
        ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(erro.toString().trim(), retornoWebService.toString().trim());

        if (isColetaWeb) {
            retorno.setNomeArquivoLote(nomeArquivo);
            retorno.setXmlLote(conteudoGerado);
            retorno.setExtensaoArquivo("xml");
            UtilExportadores.adicionarMensagemRetorno(erro.toString(), "Alvaro", retorno);
            // For web collection, each amostra whose incluido attribute is false contributes its
            // informacao text, separated by <br>. Amostras are looked up inside solicitacoes
            // fragments of the response.
            if (requisicoesRejeitadas != null && !requisicoesRejeitadas.isEmpty()) {
                List<String> solicitacoes;
                StringBuilder mensagensRetorno;
                solicitacoes = StringUtil.getListValoresTagAberta(retornoWebService.toString(), "solicitacoes", false);
                if (solicitacoes != null && !solicitacoes.isEmpty()) {
                    mensagensRetorno = new StringBuilder();
                    for (String solicitacao : solicitacoes) {
                        List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);
                        if (amostras != null && !amostras.isEmpty()) {
                            for (String amostra : amostras) {
                                if (obterAtributoTagInformacao(amostra, "incluido").equalsIgnoreCase("false")) {
                                    mensagensRetorno.append(obterAtributoTagInformacao(amostra, "informacao")).append("<br>");
                                }
                            }
                        }
                    }
                    UtilExportadores.adicionarMensagemRetorno(mensagensRetorno.toString(), "Alvaro", retorno);
                }
            } else {
                UtilExportadores.adicionarMensagemRetorno(erro.toString(), "Alvaro", retorno);
            }
        } else {
            // The desktop dialog lets the user ask for a file. When requisitions were rejected,
            // the file is rebuilt from the requisicoes list into a chosen path; otherwise the sent
            // content is passed to gerarArquivo.
            VisualizaErroRetornoWebService telaVisualizacaoErro = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(),
                    "Mensagens ao enviar lotes", erroRetornoWebServiceLabExterno, true, "Alvaro");
            if (telaVisualizacaoErro != null && telaVisualizacaoErro.isGerarArquivo()) {
                if (requisicoesRejeitadas != null && !requisicoesRejeitadas.isEmpty()) {
                    HashSet<String> pac = new HashSet<>();
                    HashSet<String> medicos = new HashSet<>();
                    JFileChooser chooser = gerarArquivo(null, new File(nomeArquivo), false, "Arquivo de exportação Álvaro (*.xml)");
                    int option = chooser.showOpenDialog(null);
                    if (option == JFileChooser.APPROVE_OPTION) {
                        xml = new EscreverXML(chooser.getSelectedFile().getPath());
                        // Regeneration groups the passed list again and writes a fresh
                        // solicitacoes document with new dedup sets, using the enviarUsandoWS flag
                        // from the current run.
                        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
                        geraXmlLote(codLabExterno, configuracaoLabExterno, requisicoes, pac, medicos, agente, senha,
                                enviarUsandoWS, numeroLote, false, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo,
                                st, isColetaWeb, agruparGuiasInterface, filialPadrao, login);
                    }
                } else {
                    gerarArquivo(conteudoGerado, new File(nomeArquivo), false, "Arquivo de exportação Álvaro (*.xml)");
                }
            }
        }

        // Example: with three requisitions, three rejected gives false, while one rejected runs
        // arquivar and gives true. The empty case here means error text without rejections, which
        // also gives false.
        if (requisicoesRejeitadas == null || requisicoesRejeitadas.isEmpty() || (requisicoesRejeitadas.size() == requisicoes.size())) {
            retorno.setImprimiu(false);
            return retorno;
        }

        // The callback runs only when part of the lot was accepted.
        arquivar.call();
        retorno.setImprimiu(true);
        return retorno;
    }

    /**
     * Returns false only when the desktop user answers No. The question is asked once for each
     * requisition with an empty exam list, and web collection never asks.
     */
    protected boolean validarExames(List<Registro> requisicoes, boolean isColetaWeb) {
        for (Registro r : requisicoes) {
            List<Registro> exames = (List<Registro>) r.getValor("listaexames");
            if (exames.isEmpty() && !isColetaWeb) {
                if (Funcoes.mensagem(null, "As requisições possuem exames que não serão exportados!\nDeseja continuar mesmo assim?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks plain text, not XML structure, so any occurrence of the words counts. When both are
     * missing, only the amostra warning is shown, and web collection shows nothing.
     */
    public boolean validaXml(String conteudoGerado, boolean isColetaWeb) {
        if (conteudoGerado.contains("amostra") && conteudoGerado.contains("solicitacao")) {
            return true;
        } else if (!conteudoGerado.contains("amostra") && !isColetaWeb) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Xml de envio não possui nenhuma tag de amostra.", Funcoes.MENSAGEM_AVISO);
        } else if (!conteudoGerado.contains("solicitacao") && !isColetaWeb) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Xml de envio não possui nenhuma tag de solicitacao.", Funcoes.MENSAGEM_AVISO);
        }
        return false;
    }

    /**
     * Processes the web-service answer for a solicitacoes or inclusoes send. Each returned
     * solicitacao is split into amostras. Rejections are gathered with readable text appended to
     * erro, and for included amostras the matching requisitions get their fragment and returned id
     * stored, barcodes stamped on exams, the supporting code updated, and thermal labels printed
     * once each. The returned object carries the labels under alvaro and the deduplicated rejected
     * records.
     */
    public RetornoImpressaoEtiquetas processaRetornoWebServiceInsercao(String codLabExterno, String retornoWebService, StringBuilder erro, String numeroLote,
            boolean gravaRetornoPorRequisicao, List<Registro> requisicoesOriginal, List<Registro> requisicoes, boolean reenvio,
            Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean isColetaWeb,
            boolean agruparGuiasInterface, String tamanhoNomeImpressora, String[] impressorasLocais,
            ImpressorasLabExterno impressoras, int agruparInterface, Callable<Boolean> arquivar, Callable<Boolean> anular,
            String filialPadrao) throws Exception {

        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        List<byte[]> listEtq = new ArrayList<>();
        HashSet<String> amostrasImpressas = new HashSet<>();
        Integer[] multiguias = null;
        String idLis, idAlvaro;
        // In desktop mode a response that does not start with an XML declaration shows a warning
        // and returns an empty result, whose null registros tratarRejeitados treats as full
        // acceptance. Web collection skips this check and tries to parse anyway.
        if (!retornoWebService.startsWith("<?xml") && !isColetaWeb) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "Mensagem inválida retornada pelo WebService do laboratório Álvaro.\nAcesse o site do laboratório de apoio e verifique a"
                    + " situação do lote.", Funcoes.MENSAGEM_AVISO);
            return retorno;
        }

        List<String> solicitacoes = StringUtil.getListValoresTagAberta(retornoWebService, "solicitacao", false);

        // Total tube-code width; for example, branch 2, requisition 6 and tube 2 digits give 10.
        int qtDigitosTubo = digitosTuboFilial + digitosTuboRequisicao + digitosTuboTubo;

        String filial, requisicao;
        List<Element> filhos;
        List<String> examesAmostra;
        HashMap<String, ArrayList<Element>> mapRequisicoesExamesExcluidos = new HashMap<>();
        // lista que ignora requisições repetidas (mesma filial e requisição)
        ArrayList<Registro> requisicoesRejeitadas = new ArrayList<Registro>() {
            // Adding a record that matches an existing one on fil_codigo and req_codigo returns
            // false and leaves the list unchanged, and null is refused the same way. Each add
            // scans the whole list.
            @Override
            public boolean add(Registro a) {
                boolean isExiste = false;

                if (a != null) {
                    for (Registro b : this) {

                        if (a.getString("fil_codigo").equals(b.getString("fil_codigo")) && a.getString("req_codigo").equals(b.getString("req_codigo"))) {
                            isExiste = true;
                            break;
                        }
                    }
                    if (isExiste) {
                        return false;
                    }
                    return super.add(a);
                }
                return false;
            }
        };
        // multiguias, filial and requisicao are reset for each solicitacao, so values from the
        // previous requisition do not carry over.
        for (String solicitacao : solicitacoes) {
            multiguias = null;
            idLis = obterAtributoTagInformacao(solicitacao, "idLis");
            idAlvaro = obterAtributoTagInformacao(solicitacao, "idAlvaro");
            filial = null;
            requisicao = null;
            // The first digitosTuboFilial characters of idLis give the branch and the rest the
            // requisition, each passed through removeZerosEsquerda; with a width of 2, 01000345
            // splits into 01 and 000345.
            if (!Funcoes.textoVazio(idLis)) {
                filial = StringUtil.removeZerosEsquerda(idLis.substring(0, digitosTuboFilial));
                requisicao = StringUtil.removeZerosEsquerda(idLis.substring(digitosTuboFilial, idLis.length()));
            }
            // Only an explicit false rejects the whole requisition here, with the solicitacao's
            // informacao as its error text; a blank incluido goes on to amostra processing.
            String incluido = obterAtributoTagInformacao(solicitacao, "incluido");
            if (!Funcoes.textoVazio(incluido) && !StringUtil.getBoolean(incluido)) {
                adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, idLis, solicitacao, digitosTuboFilial, digitosTuboRequisicao);
                continue;
            }

            // Amostras kept here are the ones whose barcodes and labels get processed below; they
            // are collected only in web-service mode.
            ArrayList<String> listaAmostrasIncluidas = new ArrayList<>();

            // Problem amostras keyed by identification, by identification plus exam code, or by
            // idLis for non-numeric identifications.
            Map<String, String> mapAmostras = new HashMap<>();

            List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);

            for (String amostra : amostras) {
                obterAtributoTagInformacao(amostra, "idAmostra");
                obterAtributoTagInformacao(amostra, "material");
                String identificacao = obterAtributoTagInformacao(amostra, "identificacao");
                // An amostra without its own identification falls back to the solicitacao's idLis.
                if (Funcoes.textoVazio(identificacao)) {
                    identificacao = idLis;
                }

                if (Funcoes.textoVazio(identificacao)) {
                    identificacao = idLis;
                }

                // A non-numeric identification cannot be split into branch and requisition, so the
                // amostra is recorded as a problem under idLis and skipped.
                if (!Funcoes.isNumeric(identificacao)) {
                    mapAmostras.put(idLis, amostra);
                    continue;
                }

                // When idLis gave no branch or requisition, they come from the identification with
                // the tube digits dropped. Example with widths 2 and 2: 0100034501 gives branch 01
                // and 00034501, which after removeZerosEsquerda loses its last two characters.
                if (Funcoes.textoVazio(filial) || Funcoes.textoVazio(requisicao)) {
                    filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));

                    requisicao = StringUtil.removeZerosEsquerda(identificacao.substring(digitosTuboFilial, identificacao.length()));
                    requisicao = requisicao.substring(0, requisicao.length() - digitosTuboTubo);
                }
                // Grouping can be switched on per branch from the database. The parameter is
                // reassigned, so once true it stays true for the rest of the response.
                if (!agruparGuiasInterface) {
                    agruparGuiasInterface = DBUtil.configLabExternoAgrupaMultiguias(st, filial, codLabExterno);
                }
                // Child tags whose incluido is false are recorded under identification plus exam
                // code, unless the amostra itself is already recorded.
                filhos = obterAtributosTagInformacao(amostra);
                for (Element tagFilho : filhos) {
                    if (!Funcoes.textoVazio(tagFilho.getAttribute("incluido"))) {
                        if (!StringUtil.getBoolean(tagFilho.getAttribute("incluido"))) {
                            if (!mapAmostras.containsKey(identificacao)) {
                                mapAmostras.put(identificacao.concat(tagFilho.getAttribute("codigo")), amostra);
                            }
                        }
                    }
                }
                // An amostra explicitly not included is recorded whole. Otherwise the child
                // entries just added for it are removed and the amostra is queued for label
                // processing.
                if (!Funcoes.textoVazio(obterAtributoTagInformacao(amostra, "incluido")) && !StringUtil.getBoolean(obterAtributoTagInformacao(amostra, "incluido"))) {
                    if (!mapAmostras.containsKey(identificacao)) {
                        mapAmostras.put(identificacao, amostra);
                    }
                } else {
                    for (Element tagFilho : filhos) {
                        String chave = identificacao.concat(tagFilho.getAttribute("codigo"));
                        if (mapAmostras.containsKey(chave)) {
                            mapAmostras.remove(chave);
                        }
                    }
                    filhos = obterAtributosTagInformacao(amostra);
                    if (enviarUsandoWS) {
                        listaAmostrasIncluidas.add(amostra);
                    }
                }
            }

            // Each recorded problem amostra adds its informacao line to erro, then either per-exam
            // detail or a requisition line.
            if (!mapAmostras.isEmpty()) {
                String amostra;
                for (String key : mapAmostras.keySet()) {
                    amostra = mapAmostras.get(key);
                    String informacao = obterAtributoTagInformacao(amostra, "informacao");
                    if (!Funcoes.textoVazio(informacao)) {
                        erro.append(informacao).append("\n");
                    }
                    String identificacao = obterAtributoTagInformacao(amostra, "identificacao");
                    // Numeric identifications at least the full tube width are reported as tubes.
                    // Their excluded exams are then grouped under a key made of the zero-filled
                    // branch plus the requisition.
                    if (Funcoes.isNumeric(identificacao)) {
                        String descricao = obterAtributoTagInformacao(amostra, "descricao");
                        String material = obterAtributoTagInformacao(amostra, "material");
                        if (identificacao.length() >= qtDigitosTubo) {
                            erro.append("Amostra (Tubo): ").append(identificacao);
                        }

                        erro.append(" " + descricao + " ").append(" do material: ").append(material).append(" com identificação: ").append(identificacao);
                        List<Element> exames = obterAtributosTagInformacao(amostra);
                        for (Element exame : exames) {
                            filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));
                            // getCodigoRequisicao drops the tube digits only when the
                            // identification has exactly the full tube width.
                            requisicao = getCodigoRequisicao(qtDigitosTubo, identificacao, digitosTuboFilial, digitosTuboTubo);

                            adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, requisicao, digitosTuboFilial, digitosTuboRequisicao);
                            // Example: branch 1 with width 2 gives 01, and requisition 345 then
                            // makes the key 01345.
                            String chave = Funcoes.preencheZero(filial, digitosTuboFilial) + requisicao;
                            // Only children with a code and incluido not true are listed; they
                            // feed the narrowed rejected records built after the loop.
                            if (!Funcoes.textoVazio(exame.getAttribute("codigo")) && !StringUtil.getBoolean(exame.getAttribute("incluido"))) {
                                erro.append("\n");
                                erro.append("Exame: ").append(exame.getAttribute("codigo")).append(" não foi incluido, informação: ").
                                        append(exame.getAttribute("informacao")).append(" Material: ").append(material);
                                if (!mapRequisicoesExamesExcluidos.containsKey(chave)) {
                                    mapRequisicoesExamesExcluidos.put(chave, new ArrayList<>());
                                }
                                mapRequisicoesExamesExcluidos.get(chave).add(exame);
                            }
                        }
                    } else {
                        // A non-numeric problem adds one requisition line per idLis, skipped when
                        // that idLis already appears in the error text, and rejects by its map
                        // key.
                        if (erro.indexOf(idLis) <= -1) {
                            erro.append(" Requisicão: " + idLis + " - ").append(identificacao.trim()).append("\n ");
                        }
                        adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, key, digitosTuboFilial, digitosTuboRequisicao);
                    }
                }
            }

            // Second phase for included amostras: stamp barcodes, store the returned fragment per
            // matching requisition, update supporting codes and print labels.
            if (!solicitacao.isEmpty()) {
                String novaSolicitacao = solicitacao;

                for (String amostra : listaAmostrasIncluidas) {
                    String identificacao = obterAtributoTagInformacao(amostra, "identificacao");

                    String reqAmostra = identificacao;

                    if (Funcoes.textoVazio(identificacao)) {
                        identificacao = idLis;
                    }

                    // Branch and requisition are derived from the first included amostra only when
                    // the solicitacao and the earlier loop left them empty.
                    if (Funcoes.textoVazio(filial) || Funcoes.textoVazio(requisicao)) {
                        filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));
                        requisicao = getCodigoRequisicao(qtDigitosTubo, identificacao, digitosTuboFilial, digitosTuboTubo);
                    }
                    // codigoLote keeps its initial value unless some requisition record matched
                    // this amostra, and the check before printing uses it to skip amostras with no
                    // match.
                    String codigoLote = " ";
                    boolean proximaAmostra = false;
                    for (Registro reg : requisicoes) {
                        ArrayList<Registro> listaExames = (ArrayList<Registro>) reg.getValor("listaexames");
                        // When grouping, the set of guides comes from RecepcaoUtil, falling back
                        // to the requisition's own code when the result is empty; without grouping
                        // it is just that code.
                        if (agruparGuiasInterface) {
                            multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, reg.getString("req_codigo"), true, false);
                            if (multiguias == null || multiguias.length == 0) {
                                multiguias = new Integer[]{Integer.parseInt(reg.getString("req_codigo"))};
                            }
                        } else {
                            multiguias = new Integer[]{Integer.parseInt(reg.getString("req_codigo"))};
                        }
                        // The length test compares with digitosTuboRequisicao, since the total
                        // minus branch and tube is the requisition width. Example with widths 2, 6
                        // and 2: 0100034501 is 10 characters, so the branch is its first two and
                        // reqAmostra is characters 2 to 8, 000345. An identification exactly 6
                        // long is used as the requisition unchanged.
                        if (identificacao.length() != qtDigitosTubo - (digitosTuboFilial + digitosTuboTubo)) {
                            filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));
                            reqAmostra = StringUtil.removeZerosEsquerda(identificacao.substring(digitosTuboFilial, digitosTuboFilial + digitosTuboRequisicao));
                        }
                        // The branch must equal fil_codigo as text, and reqAmostra must parse to a
                        // number that is among the guides.
                        if (reg.getString("fil_codigo").equals(filial) && Arrays.asList(multiguias).contains(Integer.valueOf(reqAmostra))) {
                            // A lot counts as existing only when it has not been reversed and a
                            // stored response is found; getNovaSolicitacao uses that flag to
                            // decide whether to cut amostras.
                            boolean isLoteEstornado = UtilExportadores.verificaEstornoLote(reg, st);
                            String rw = UtilExportadores.retornoWs(reg, codLabExterno, reg.getString("lex_codigo"), st, filialPadrao);
                            examesAmostra = new ArrayList<>();
                            // The amostra is parsed separately so that every exam code inside it,
                            // from exame attributes or exame text, can be collected.
                            Document doc = getDocumentAmostra(amostra);
                            getExamesAmostra(examesAmostra, doc.getChildNodes());
                            boolean temLote = !isLoteEstornado && !Funcoes.textoVazio(rw);
                            // On a first send, each exam, or each unbundled child when present, is
                            // matched against the amostra's codes to copy the barcode.
                            // proximaAmostra then records whether any exam still lacks one.
                            if (!reenvio) {
                                for (Registro exame : listaExames) {
                                    ArrayList<Registro> examesDemembramento = (ArrayList<Registro>) exame.getValor("listaexames");
                                    if (!examesDemembramento.isEmpty()) {
                                        for (Registro exameFilho : examesDemembramento) {
                                            novaSolicitacao = getNovaSolicitacao(novaSolicitacao, amostra, examesAmostra, temLote, exameFilho, exame, numeroLote, st, reqAmostra, multiguias);

                                        }

                                    } else {
                                        novaSolicitacao = getNovaSolicitacao(novaSolicitacao, amostra, examesAmostra, temLote, exame, numeroLote, st, reqAmostra, multiguias);
                                    }
                                }
                                proximaAmostra = existeExameSemEtiqueta(listaExames);
                            }
                            // The lot number is the current one, or on a resend the record's own
                            // lex_codigo.
                            codigoLote = numeroLote;
                            if (reenvio) {
                                codigoLote = reg.getString("lex_codigo");
                            }
                            requisicao = reg.getString("req_codigo");
                            // The stored fragment is the solicitacao after any cuts made by
                            // getNovaSolicitacao, escaped by textoDB. valorNumerico throws
                            // SQLException for a non-digit idAlvaro, which aborts the processing.
                            StringBuilder sqlpdate = new StringBuilder();
                            sqlpdate.append(" update  loteexternorequisicao set leq_retornows = '").append(StringUtil.textoDB(novaSolicitacao)).append("'");
                            sqlpdate.append(" , leq_codigoreqapoio = ").append(valorNumerico(idAlvaro));
                            sqlpdate.append(" where fil_codigo = ").append(filialPadrao);
                            sqlpdate.append(" and lae_codigo = ").append(codLabExterno);
                            // With grouping, every guide of the requisition gets the same
                            // fragment; otherwise only the record's own requisition does.
                            sqlpdate.append(" and req_codigo in(").append(agruparGuiasInterface ? StringUtil.implode(Arrays.asList(multiguias), ",") : reg.getString("req_codigo")).append(") ");
                            sqlpdate.append(" and lex_codigo = ").append(codigoLote);
                            sqlpdate.append(" and fil_kodigo = ").append(filial).append(";");
                            st.executeUpdate(sqlpdate.toString());
                            // The same statement is logged for integration when this is not web
                            // collection and either the branch differs from the default or the
                            // integration type is F or W.
                            if (!isColetaWeb && (!filial.equals(filialPadrao) || ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W"))) {
                                IntegracaoUtil.insereComandoLog(Conexao.getStatement(), filialPadrao, filial, sqlpdate.toString());
                            }
                        }
                    }
                    // While grouping, an amostra is not printed while exams still lack barcodes;
                    // processing moves on to the next amostra.
                    if (proximaAmostra && agruparGuiasInterface) {
                        continue;
                    }
                    String requisicaoSolicitacao = "";
                    // With grouping, requisicao becomes the comma-separated guide list that the
                    // supporting-code update filters on.
                    if (agruparGuiasInterface) {
                        requisicao = StringUtil.implode(Arrays.asList(multiguias), ",");
                    } else {
                        requisicaoSolicitacao = obterAtributoTagInformacao(novaSolicitacao, "idLis");
                        if (!Funcoes.textoVazio(requisicaoSolicitacao)) {
                            requisicaoSolicitacao = StringUtil.removeZerosEsquerda(requisicaoSolicitacao.substring(digitosTuboFilial, requisicaoSolicitacao.length()));
                        } else {
                            requisicaoSolicitacao = requisicao;
                        }
                    }
                    if (Funcoes.textoVazio(codigoLote)) {
                        continue;
                    }

                    // Supporting codes are refreshed for every requisition in the list, not just
                    // the matched one, after each included amostra.
                    atualizaCodigoApoiadoExameRequisicao(st, requisicoes, isColetaWeb, arquivar, anular, agruparGuiasInterface, requisicao);
                    List<String> amostrasRecebidas = StringUtil.getListValoresTagAberta(novaSolicitacao, "amostra", false);
                    for (String novaAmostra : amostrasRecebidas) {
                        if (!amostrasImpressas.contains(novaAmostra)) {
                            // Label text comes from the layout value, with &#xD; entities turned
                            // into CR LF, trimmed and ended with a newline. The same amostra text
                            // is printed only once per response.
                            String etiqueta = StringUtil.getValor(novaAmostra, "layout").replaceAll("&#xD;", "\r\n").trim() + '\n';
                            ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(getImpressora(impressoras, agruparInterface),
                                    tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
                            // The printer is picked by getImpressora and matched against the local
                            // printer names. The raw label bytes are kept so that web collection
                            // can return them.
                            listEtq.add(termica.imprimirDireto("N\r\n" + etiqueta, true, st, isColetaWeb, arquivar, anular));
                            amostrasImpressas.add(novaAmostra);
                        }
                    }
                    // While grouping, once all exams have barcodes the first printed amostra ends
                    // this solicitacao, and the remaining amostras are not visited.
                    if (!proximaAmostra && agruparGuiasInterface) {
                        break;
                    }
                }

            }
        }
        // The collected labels are stored under the single key alvaro.
        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("alvaro") : new ArrayList<>();
        listEtq.addAll(etq);
        etiquetasLab.put("alvaro", listEtq);
        retorno.setEtiquetasLabExterno(etiquetasLab);
        // Excluded exams are mapped back to records. The key's branch and requisition must match
        // fil_codigo and req_codigomae. The record's listaexames is narrowed to the excluded
        // exams, on the original record itself, and a clone is rejected.
        ArrayList<Registro> listaRequisicoes = new ArrayList<>();
        listaRequisicoes.addAll(requisicoesOriginal);
        ArrayList<Registro> listaExcluidos = new ArrayList<>();
        for (String key : mapRequisicoesExamesExcluidos.keySet()) {
            List<Element> exames = mapRequisicoesExamesExcluidos.get(key);
            // The key is split at digitosTuboFilial; removeZerosEsquerda is applied to the branch
            // only, and the requisition part is kept as it was built.
            String fil = StringUtil.removeZerosEsquerda(key.substring(0, digitosTuboFilial));
            String req = key.substring(digitosTuboFilial, key.length());
            for (Registro reg : listaRequisicoes) {
                ArrayList<Registro> examesEvtevex = (ArrayList<Registro>) reg.getValor("listaexames");
                ArrayList<Registro> examesExcluidos = new ArrayList<>();
                if (req.equalsIgnoreCase(reg.getString("req_codigomae")) && fil.equalsIgnoreCase(reg.getString("fil_codigo"))) {
                    for (Element exaAlv : exames) {
                        for (Registro exa : examesEvtevex) {
                            if (exaAlv.getAttribute("codigo").equalsIgnoreCase(exa.getString("codigo")) && !StringUtil.getBoolean(exaAlv.getAttribute("incluido"))) {
                                examesExcluidos.add(exa);
                            }
                        }
                    }

                    if (!examesExcluidos.isEmpty()) {
                        // The narrowed list replaces listaexames only when some exam matched;
                        // otherwise the record keeps its full exam list.
                        reg.setValor("listaexames", examesExcluidos.clone());
                    }
                    listaExcluidos.add(reg.clone());
                }
            }
        }

        // The deduplicating add applies here, so a requisition already rejected at solicitacao
        // level is not listed twice.
        for (Registro registro : listaExcluidos) {
            requisicoesRejeitadas.add(registro);
        }

        // Each rejected record's ERRO text is added to erro, with a blank line before it when erro
        // already has content.
        if (!requisicoesRejeitadas.isEmpty()) {
            for (Registro reg : requisicoesRejeitadas) {
                String msgErro = reg.getString("ERRO");
                if (!Funcoes.textoVazio(msgErro)) {
                    if (!Funcoes.textoVazio(erro.toString())) {
                        erro.append("\n");
                    }
                    erro.append(msgErro).append("\n");
                }
            }
        }

        // The list is never null on this path, so tratarRejeitados goes into its rejection
        // handling rather than its full-acceptance branch.
        retorno.setRegistros(requisicoesRejeitadas);
        return retorno;
    }

    /**
     * Accepts only digits after trimming. For example, " 123 " returns 123, while null, an empty
     * value or 12a throw SQLException before the value reaches the SQL text.
     */
    private String valorNumerico(String valor) throws SQLException {
        if (valor == null || !valor.trim().matches("\\d+")) {
            throw new SQLException("Valor numérico inválido: " + valor);
        }
        return valor.trim();
    }

    /**
     * Convenience form with no solicitacao text, so the rejected clone gets an empty ERRO.
     */
    protected void adicionaRequisicaoRejeitada(List<Registro> requisicoesOriginal, ArrayList<Registro> requisicoesRejeitadas, String requisicao, int digitosTuboFilial, int digitosTuboRequisicao) {
        adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, requisicao, null, digitosTuboFilial, digitosTuboRequisicao);
    }

    /**
     * Rejects every original record whose zero-filled branch plus zero-filled req_codigomae equals
     * the given code. For widths 2 and 6, the code is 8 characters with the branch first. Each
     * match is cloned with ERRO text built from the solicitacao.
     */
    protected void adicionaRequisicaoRejeitada(List<Registro> requisicoesOriginal, ArrayList<Registro> requisicoesRejeitadas, String requisicao, String solicitacao, int digitosTuboFilial, int digitosTuboRequisicao) {
        StringBuilder info = new StringBuilder();
        // The error text is the solicitacao's informacao followed by one line per child with an
        // identificacao attribute, in the form identification, Req.: and idLis.
        if (!Funcoes.textoVazio(solicitacao)) {

            info.append(obterAtributoTagInformacao(solicitacao, "informacao"));
            String idLis = Funcoes.textoVazio(solicitacao) ? "" : obterAtributoTagInformacao(solicitacao, "idLis");
            List<Element> amostras = obterAtributosTagInformacao(solicitacao);
            for (Element element : amostras) {
                if (element.hasAttribute("identificacao") && !Funcoes.textoVazio(element.getAttribute("identificacao"))) {
                    info.append(element.getAttribute("identificacao")).append(" - Req.: ").append(idLis).append("\n");
                }
            }
        }

        for (Registro req : requisicoesOriginal) {
            // req_codigomae is used, not req_codigo, so all guides of a multi-guide requisition
            // match the same code.
            String codigoRequisicao = Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial) + Funcoes.preencheZero(req.getString("req_codigomae"), digitosTuboRequisicao);
            if (codigoRequisicao.equals(requisicao)) {
                Registro reg = req.clone();
                // The text is cleaned by trataCaracteresEspeciais before being attached to the
                // clone, and the original record is left unchanged.
                reg.setValor("ERRO", StringUtil.trataCaracteresEspeciais(info.toString()));
                requisicoesRejeitadas.add(reg);
            }
        }
    }

    /**
     * Extracts the requisition part of a tube or requisition code. Example with widths 2 for
     * branch and 2 for tube and a total of 10: 0100034501 becomes 000345 before
     * removeZerosEsquerda. An 8-character 01000345 has only the branch removed.
     */
    protected String getCodigoRequisicao(int qtDigitosTubo, String identificacao, int digitosTuboFilial, int digitosTuboTubo) {
        String requisicao;
        if (identificacao.length() == qtDigitosTubo) {
            requisicao = StringUtil.removeZerosEsquerda(identificacao.substring(digitosTuboFilial, identificacao.length() - digitosTuboTubo));
        } else {
            requisicao = StringUtil.removeZerosEsquerda(identificacao.substring(digitosTuboFilial, identificacao.length()));
        }
        return requisicao;
    }

    /**
     * Records one excluded exam under the given key and appends its line to erro. The exam code
     * comes from the element's exame attribute, or from the amostra's exame value when that
     * attribute is blank.
     */
    private void escreverErro(StringBuilder erro, HashMap<String, ArrayList<Element>> mapRequisicoesExamesExcluidos,
            String material, String chave, Element exame, String amostra) {
        if (!mapRequisicoesExamesExcluidos.containsKey(chave)) {
            mapRequisicoesExamesExcluidos.put(chave, new ArrayList<>());
        }
        mapRequisicoesExamesExcluidos.get(chave).add(exame);
        String codigoExame = exame.getAttribute("exame");
        if (Funcoes.textoVazio(codigoExame)) {
            codigoExame = StringUtil.getValor(amostra, "exame");
        }
        erro.append("\n");
        erro.append("Exame: ").append(codigoExame).append(" não foi incluido, informação: ").append(exame.getAttribute("informacao")).append(" Material: ").append(material);
    }

    /**
     * Older response processor that returns rejected requisitions directly. Included solicitacoes
     * get labels printed when automatic sending is off in web-service mode, and their fragment and
     * id are stored; the others add error text and a rejection. In desktop mode the passed
     * statement is closed on exit, so callers cannot reuse it.
     */
    public ArrayList<Registro> processaRetornoWebService(boolean isColetaWeb, String codLabExterno, String retornoWebService, StringBuilder erro, String numeroLote,
            boolean gravaRetornoPorRequisicao, List<Registro> requisicoes, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
            int agruparInterface, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) throws Exception {

        List<String> solicitacoes = StringUtil.getListValoresTagAberta(retornoWebService, "solicitacao", false);
        try {
            ArrayList<Registro> requisicoesRejeitadas = new ArrayList<>();
            String idLis, idAlvaro, filial, requisicao;
            for (String solicitacao : solicitacoes) {

                idLis = obterAtributoTagInformacao(solicitacao, "idLis");
                idAlvaro = obterAtributoTagInformacao(solicitacao, "idAlvaro");

                // idLis must hold at least the branch and requisition widths, or substring throws
                // and the whole method fails.
                filial = StringUtil.removeZerosEsquerda(idLis.substring(0, digitosTuboFilial));
                requisicao = StringUtil.removeZerosEsquerda(idLis.substring(digitosTuboFilial, digitosTuboFilial + digitosTuboRequisicao));

                // Anything but a true incluido, including a blank value, takes the rejection
                // branch.
                boolean isIncluido = StringUtil.getBoolean(obterAtributoTagInformacao(solicitacao, "incluido"));
                if (isIncluido) {

                    List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);
                    for (String amostra : amostras) {

                        if (!isEnviarRequisicaoWebService && enviarUsandoWS) {
                            String etiqueta = StringUtil.getValor(amostra, "layout").replaceAll("&#xD;", "\r\n").trim() + '\n';
                            ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(getImpressora(impressoras, agruparInterface), tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
                            termica.imprimirDireto("N\r\n" + etiqueta);
                        }
                    }

                    Integer[] multiguias = null;
                    // Per-requisition saving widens the update to all guides of the requisition.
                    // Otherwise the update below has no requisition filter and covers every
                    // requisition of the lot for that branch.
                    if (gravaRetornoPorRequisicao) {
                        multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
                        requisicao = StringUtil.implode(Arrays.asList(multiguias), ",");
                    }

                    if (!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(requisicao)) {
                        if (!solicitacao.isEmpty()) {
                            StringBuilder sqlpdate = new StringBuilder();
                            sqlpdate.append(" update  loteexternorequisicao set ");
                            sqlpdate.append("  leq_retornows = '").append(StringUtil.textoDB(solicitacao)).append("'");
                            sqlpdate.append(", leq_codigoreqapoio = ").append(valorNumerico(idAlvaro));
                            // The row filter uses the global default branch, while fil_kodigo is
                            // checked against the numeric-validated branch from idLis.
                            sqlpdate.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                            sqlpdate.append(" and lae_codigo = ").append(codLabExterno);
                            if (gravaRetornoPorRequisicao) {
                                sqlpdate.append(" and req_codigo in(").append(requisicao).append(") ");
                            }
                            sqlpdate.append(" and lex_codigo = ").append(numeroLote);
                            sqlpdate.append(" and fil_kodigo = ").append(valorNumerico(filial));
                            st.executeUpdate(sqlpdate.toString());
                        }
                    } else {
                        erro.append("\n");
                        erro.append("Filial e requisição não encontrada para as amostras: \n");
                        for (String descricao : amostras) {
                            erro.append(obterAtributoTagInformacao(descricao, "identificacao")).append("\n");
                        }
                    }
                } else {

                    erro.append("\n");
                    erro.append(obterAtributoTagInformacao(solicitacao, "informacao")).append("\n");
                    List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);
                    // The first branch plus requisition digits of idLis form the code matched
                    // against original records.
                    String id = idLis.substring(0, digitosTuboFilial + digitosTuboRequisicao);
                    adicionaRequisicaoRejeitada(requisicoes, requisicoesRejeitadas, id, digitosTuboFilial, digitosTuboRequisicao);
                    for (String amostra : amostras) {
                        String identificacao = obterAtributoTagInformacao(amostra, "identificacao");
                        String idAmostra = obterAtributoTagInformacao(amostra, "idAmostra");
                        String material = obterAtributoTagInformacao(amostra, "material");
                        erro.append("\n");
                        erro.append("Amostra: ").append(idAmostra).append(" do material: ").append(material).append(" Identificação: ").append(identificacao);
                    }
                }
            }
            return requisicoesRejeitadas;
        } finally {
            // The statement is closed even when an exception escapes; web collection keeps it
            // open.
            if (!isColetaWeb) {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Reverses one exam from a lot. The local exam code is found through its layout XML, then its
     * lot stamp is cleared and the lot exam and recipient rows are deleted. When no layout
     * matches, exameEvtevex stays empty and the statements use an empty exam code.
     */
    private void excluirExame(String codLabExterno, Statement st, String filial, String requisicao, Element exame, String numerLote, String material,
            String filialPadrao) throws NumberFormatException, Exception {
        StringBuilder buf = new StringBuilder();
        String exameEvtevex = "";
        buf.append(" SELECT DISTINCT a.exa_codigo, ele_xmllabexterno FROM examematcoletalabexterno a ");
        buf.append(" LEFT JOIN examematcoleta emc ON emc.fil_codigo = a.fil_codigo ");
        buf.append(" AND emc.mco_codigo = a.mco_codigo ");
        buf.append(" AND emc.met_codigo = a.met_codigo ");
        buf.append(" AND emc.exa_codigo = a.exa_codigo ");
        buf.append(" LEFT JOIN examelayout b ON a.fil_codigo = b.fil_codigo ");
        buf.append(" AND a.exa_codigo = b.exa_codigo ");
        buf.append(" AND a.mco_codigo = b.mco_codigo ");
        buf.append(" LEFT JOIN examelayoutmetodo c ON b.fil_codigo = c.fil_codigo ");
        buf.append(" AND b.exa_codigo = c.exa_codigo ");
        buf.append(" AND b.mco_codigo = c.mco_codigo ");
        buf.append(" AND b.ela_idadeini = c.ela_idadeini ");
        buf.append(" AND b.ela_idadefim = c.ela_idadefim ");
        buf.append(" AND b.ela_idadeinitipo = c.ela_idadeinitipo ");
        buf.append(" AND b.ela_idadefimtipo = c.ela_idadefimtipo ");
        buf.append(" AND b.lay_codigo = c.lay_codigo ");
        buf.append(" WHERE a.fil_codigo = ").append(filial);
        buf.append("   AND a.lae_codigo = ").append(codLabExterno);
        buf.append("   AND b.ela_padrao = TRUE ");
        // The match is a LIKE on the serialized layout, so the code must appear exactly between
        // codigo tags in the stored XML.
        buf.append("   AND ele_xmllabexterno like '%<codigo>").append(exame.getAttribute("codigo")).append("</codigo>%'");
        ResultSet rs = st.executeQuery(buf.toString());
        if (rs.next()) {
            exameEvtevex = rs.getString("exa_codigo");
        }
        buf = new StringBuilder();
        buf.append("update examerequisicao set exr_dataloteexterno = null, usr_codloteexterno = null ");
        buf.append("where fil_codigo = ").append(filial);
        buf.append(" and req_codigo = ").append(requisicao);
        buf.append(" and exa_codigo = '").append(exameEvtevex).append("'");
        Conexao.execute(filial, st, buf);
        buf = new StringBuilder();
        buf.append("delete from loteexternoexamerequisicao where ");
        buf.append("fil_codigo = ").append(filial);
        buf.append(" and lae_codigo = ").append(codLabExterno);
        buf.append(" and req_codigo = ").append(requisicao);
        buf.append(" and lex_codigo = ").append(numerLote);
        buf.append(" and exa_codigo = '").append(exameEvtevex).append("'");
        Conexao.execute(filial, st, buf);
        // Recipient rows are deleted once per exam record returned for the requisition, filtered
        // by rec_codigo only when that record has a recipient code.
        List<Registro> exames = UtilExportadores.pegaExamesRequisicaoRecipiente(st, Integer.parseInt(codLabExterno), requisicao.toString(), filial.toString(), numerLote.toString(), filialPadrao);
        for (Registro exa : exames) {
            buf = new StringBuilder();
            buf.append("delete from loteexternoexamerequisicaorecip where ");
            buf.append("fil_codigo = ").append(filial);
            buf.append(" and lae_codigo = ").append(codLabExterno);
            buf.append(" and req_codigo = ").append(requisicao);
            buf.append(" and lex_codigo = ").append(numerLote);
            if (!Funcoes.textoVazio(exa.getString("rec_kodigo"))) {
                buf.append(" and rec_codigo = ").append(exa.getString("rec_kodigo"));
            }
            buf.append(" and exa_codigo = '").append(exameEvtevex).append("'");
            Conexao.execute(filial, st, buf);
        }
    }

    /**
     * Reverses a whole requisition from a lot across all its guides. For each exam, it clears the
     * lot stamp and, when an active lot row existed at the start, deletes the exam link. Once no
     * exam links remain, it removes the requisition links and marks the lot reversed. Unbundled
     * children and recipient rows are deleted too. Web collection runs statements directly on st,
     * while the desktop goes through Conexao.
     */
    private void excluirRequisicao(String codLabExterno, Statement st, String numeroLote, Registro requisicao, boolean isColetaWeb, Callable<Boolean> arquivar) throws NumberFormatException, Exception {
        List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
        String filial = requisicao.getString("fil_codigo");
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao.getString("req_codigo"), true, false);
        String req = StringUtil.implode(Arrays.asList(multiguias), ",");
        StringBuilder buf = new StringBuilder();
        // Se a requisição possui lote
        buf.append("select * from loteexternorequisicao ");
        buf.append(" where fil_codigo = ").append(filial);
        buf.append(" and lae_codigo = ").append(codLabExterno);
        buf.append(" and lex_codigo = ").append(numeroLote);
        buf.append(" and req_codigo in (").append(req).append(") ");
        buf.append(" and leq_dataestorno is null ");
        ResultSet resultSetExisteLote = st.executeQuery(buf.toString());
        // The lot-existence check runs once before the loop, so later exams still attempt the
        // deletes after the lot rows are gone.
        boolean temLoteRequisicao = resultSetExisteLote.next();
        for (Registro exame : exames) {
            buf.setLength(0);
            buf.append("update examerequisicao set exr_dataloteexterno = null, usr_codloteexterno = null ");
            buf.append("where fil_codigo = ").append(filial);
            buf.append(" and req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
            buf.append(" and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
            if (isColetaWeb) {
                st.executeUpdate(buf.toString());
            } else {
                Conexao.execute(filial, st, buf);
            }
            if (temLoteRequisicao) {
                buf.setLength(0);
                buf.append("delete from loteexternoexamerequisicao where ");
                buf.append("     fil_codigo = ").append(filial);
                buf.append(" and lae_codigo = ").append(codLabExterno);
                buf.append(" and lex_codigo = ").append(numeroLote);
                buf.append(" and req_codigo in( ").append(req).append(") ");
                buf.append(" and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
                if (isColetaWeb) {
                    st.executeUpdate(buf.toString());
                } else {
                    Conexao.execute(filial, st, buf);
                }
                // The callback runs after each exam link is deleted.
                arquivar.call();
                buf.setLength(0);

                buf.append("select 1 from loteexternoexamerequisicao where ");
                buf.append("     fil_codigo = ").append(filial);
                buf.append(" and lae_codigo = ").append(codLabExterno);
                buf.append(" and lex_codigo = ").append(numeroLote);
                buf.append(" and req_codigo in( ").append(req).append(") ");
                ResultSet resultSetExisteExameLote = st.executeQuery(buf.toString());
                // When no exam of these guides remains in the lot, the requisition-level rows are
                // deleted and the lot is stamped as reversed by Variaveis.login.
                if (!resultSetExisteExameLote.next()) {
                    buf.setLength(0);
                    buf.append("delete from requisicaolabexterno");
                    buf.append(" where fil_codigo = ").append(filial);
                    buf.append(" and req_codigo in( ").append(req).append(") ");
                    buf.append(" and lae_codigo = ").append(codLabExterno);
                    if (isColetaWeb) {
                        st.executeUpdate(buf.toString());
                    } else {
                        Conexao.execute(filial, st, buf);
                    }
                    buf.setLength(0);
                    // Remove a requisição do lote externo, que ficou sem exames
                    buf.append("delete from loteexternorequisicao ");
                    buf.append(" where fil_codigo = ").append(filial);
                    buf.append("   and lex_codigo = ").append(numeroLote);
                    buf.append("   and lae_codigo = ").append(codLabExterno);
                    buf.append("   and req_codigo in( ").append(req).append(") ");
                    if (isColetaWeb) {
                        st.executeUpdate(buf.toString());
                    } else {
                        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
                    }
                    buf.setLength(0);
                    buf.append("update loteexterno set lex_dataestorno = current_timestamp, usr_codestorno = '").append(Variaveis.login).append("'");
                    buf.append(" where fil_codigo = ").append(filial);
                    buf.append("   and lex_codigo = ").append(numeroLote);
                    buf.append("   and lae_codigo = ").append(codLabExterno);
                    if (isColetaWeb) {
                        st.executeUpdate(buf.toString());
                    } else {
                        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf);
                    }
                }
            }
            // Unbundled children are looked up and deleted by parent branch, requisition, lot,
            // method code and exam code, using the mco_kodigo and exa_kodigo columns.
            if (exame.getValor("listaexames") != null) {
                List<Registro> desmembrados = (List<Registro>) exame.getValor("listaexames");
                if (desmembrados.size() > 0) {
                    for (int k = 0; k < desmembrados.size(); k++) {
                        Registro desm = desmembrados.get(k);
                        buf.setLength(0);
                        buf.append("select * from loteexternoexamerequisicaodesm ");
                        buf.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                        buf.append("   and req_codigo = ").append(requisicao.getString("req_codigo"));
                        buf.append("   and lae_codigo = ").append(codLabExterno);
                        buf.append("   and lex_codigo = ").append(numeroLote);
                        buf.append("   and mco_kodigo = ").append(desm.getString("mco_codigo"));
                        buf.append("   and exa_kodigo = '").append(desm.getString("exa_codigo")).append("' ");
                        ResultSet existe = st.executeQuery(buf.toString());
                        if (existe.next()) {
                            buf.setLength(0);
                            buf.append("delete from loteexternoexamerequisicaodesm ");
                            buf.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                            buf.append("   and req_codigo = ").append(requisicao.getString("req_codigo"));
                            buf.append("   and lae_codigo = ").append(codLabExterno);
                            buf.append("   and lex_codigo = ").append(numeroLote);
                            buf.append("   and mco_kodigo = ").append(desm.getString("mco_codigo"));
                            buf.append("   and exa_kodigo = '").append(desm.getString("exa_codigo")).append("' ");
                            if (isColetaWeb) {
                                st.executeUpdate(buf.toString());
                            } else {
                                Conexao.execute(filial, st, buf);
                            }
                        }
                    }
                }
            }
            // Recipient codes arrive as a java.sql.Array of strings; an empty array, or one
            // holding a single blank value, skips recipient cleanup.
            if (exame.getValor("rec_kodigo") != null && exame.getValor("rec_kodigo") instanceof Array) {
                String[] valores = (String[]) ((Array) exame.getValor("rec_kodigo")).getArray();
                if (valores.length > 0 && !(valores.length == 1 && Funcoes.textoVazio(valores[0]))) {
                    boolean existe = false;
                    buf.setLength(0);
                    buf.append("select * from loteexternoexamerequisicaorecip lexr ");
                    buf.append(" where lexr.fil_codigo = ").append(requisicao.getString("fil_codigo"));
                    buf.append(" \t and lexr.lex_codigo = ").append(requisicao.getString("lex_codigo"));
                    buf.append("   and lexr.lae_codigo = ").append(codLabExterno);
                    buf.append("   and lexr.req_codigo = ").append(requisicao.getString("req_codigo"));
                    buf.append("   and lexr.mco_codigo = ").append(exame.getString("mco_codigo"));
                    buf.append("   and lexr.exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
                    ResultSet rsExiste = st.executeQuery(buf.toString());
                    existe = rsExiste.next();

                    // A row is deleted only when it exists and the code with its braces stripped
                    // passes textoVazioNotNullIsNumberTubo.
                    if (existe && Funcoes.textoVazioNotNullIsNumberTubo(StringUtil.limpaString(exame.getString("rec_kodigo"), new String[]{"{", "}"}))) {

                        buf.setLength(0);
                        buf.append("delete from loteexternoexamerequisicaorecip ");
                        buf.append(" where fil_codigo = ").append(filial);
                        buf.append("   and lae_codigo = ").append(codLabExterno);
                        buf.append("   and lex_codigo = ").append(numeroLote);
                        buf.append("   and req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
                        buf.append("   and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
                        if (!Funcoes.textoVazio(exame.getString("rec_kodigo"))) {
                            buf.append(" and rec_codigo = ").append(exame.getString("rec_kodigo"));
                        }
                        if (isColetaWeb) {
                            st.executeUpdate(buf.toString());
                            // In web collection the statement was already run, so continue skips
                            // the Conexao call that ends the loop body.
                            continue;
                        }
                        Conexao.execute(filial, st, buf);
                    }
                }
            }
        }
        arquivar.call();
    }

    /**
     * Like excluirRequisicao but for an insertion batch. For every exam it clears the lot stamp
     * and deletes the lot exam link without checking lot existence, then cleans unbundled and
     * recipient rows. It never removes the requisition or lot rows, and the guides are fetched
     * without the passed statement.
     */
    private void excluirExamesInsercao(String codLabExterno, Statement st, String numeroLote, Registro requisicao, boolean isColetaWeb, Callable<Boolean> arquivar) throws NumberFormatException, Exception {
        List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
        String filial = requisicao.getString("fil_codigo");
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(filial, requisicao.getString("req_codigo"), true);
        String req = StringUtil.implode(Arrays.asList(multiguias), ",");
        StringBuilder buf = new StringBuilder();
        for (Registro exame : exames) {
            buf.setLength(0);
            buf.append("update examerequisicao set exr_dataloteexterno = null, usr_codloteexterno = null ");
            buf.append("where fil_codigo = ").append(filial);
            buf.append(" and req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
            buf.append(" and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
            if (isColetaWeb) {
                st.executeUpdate(buf.toString());
            } else {
                Conexao.execute(filial, st, buf);
            }
            buf.setLength(0);
            buf.append("delete from loteexternoexamerequisicao where ");
            buf.append("     fil_codigo = ").append(filial);
            buf.append(" and lae_codigo = ").append(codLabExterno);
            buf.append(" and lex_codigo = ").append(numeroLote);
            buf.append(" and req_codigo in( ").append(req).append(") ");
            buf.append(" and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
            if (isColetaWeb) {
                st.executeUpdate(buf.toString());
            } else {
                Conexao.execute(filial, st, buf);
            }
            // The callback runs after each exam's link is deleted and once more after the loop.
            arquivar.call();
            if (exame.getValor("listaexames") != null) {
                List<Registro> desmembrados = (List<Registro>) exame.getValor("listaexames");
                if (desmembrados.size() > 0) {
                    for (int k = 0; k < desmembrados.size(); k++) {
                        Registro desm = desmembrados.get(k);
                        buf.setLength(0);
                        buf.append("select * from loteexternoexamerequisicaodesm ");
                        buf.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                        buf.append("   and req_codigo = ").append(requisicao.getString("req_codigo"));
                        buf.append("   and lae_codigo = ").append(codLabExterno);
                        buf.append("   and lex_codigo = ").append(numeroLote);
                        buf.append("   and mco_kodigo = ").append(desm.getString("mco_codigo"));
                        buf.append("   and exa_kodigo = '").append(desm.getString("exa_codigo")).append("' ");
                        ResultSet existe = st.executeQuery(buf.toString());
                        if (existe.next()) {
                            buf.setLength(0);
                            buf.append("delete from loteexternoexamerequisicaodesm ");
                            buf.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                            buf.append("   and req_codigo = ").append(requisicao.getString("req_codigo"));
                            buf.append("   and lae_codigo = ").append(codLabExterno);
                            buf.append("   and lex_codigo = ").append(numeroLote);
                            buf.append("   and mco_kodigo = ").append(desm.getString("mco_codigo"));
                            buf.append("   and exa_kodigo = '").append(desm.getString("exa_codigo")).append("' ");
                            if (isColetaWeb) {
                                st.executeUpdate(buf.toString());
                            } else {
                                Conexao.execute(filial, st, buf);
                            }
                        }
                    }
                }
            }
            if (exame.getValor("rec_kodigo") != null && exame.getValor("rec_kodigo") instanceof Array) {
                String[] valores = (String[]) ((Array) exame.getValor("rec_kodigo")).getArray();
                if (valores.length > 0 && !(valores.length == 1 && Funcoes.textoVazio(valores[0]))) {
                    boolean existe = false;
                    buf.setLength(0);
                    buf.append("select * from loteexternoexamerequisicaorecip lexr ");
                    buf.append(" where lexr.fil_codigo = ").append(requisicao.getString("fil_codigo"));
                    buf.append(" \t and lexr.lex_codigo = ").append(requisicao.getString("lex_codigo"));
                    buf.append("   and lexr.lae_codigo = ").append(codLabExterno);
                    buf.append("   and lexr.req_codigo = ").append(requisicao.getString("req_codigo"));
                    buf.append("   and lexr.mco_codigo = ").append(exame.getString("mco_codigo"));
                    buf.append("   and lexr.exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
                    ResultSet rsExiste = st.executeQuery(buf.toString());
                    existe = rsExiste.next();

                    if (existe && Funcoes.textoVazioNotNullIsNumberTubo(StringUtil.limpaString(exame.getString("rec_kodigo"), new String[]{"{", "}"}))) {

                        buf.setLength(0);
                        buf.append("delete from loteexternoexamerequisicaorecip ");
                        buf.append(" where fil_codigo = ").append(filial);
                        buf.append("   and lae_codigo = ").append(codLabExterno);
                        buf.append("   and lex_codigo = ").append(numeroLote);
                        buf.append("   and req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
                        buf.append("   and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
                        if (!Funcoes.textoVazio(exame.getString("rec_kodigo"))) {
                            buf.append(" and rec_codigo = ").append(exame.getString("rec_kodigo"));
                        }
                        if (isColetaWeb) {
                            st.executeUpdate(buf.toString());
                            continue;
                        }
                        Conexao.execute(filial, st, buf);
                    }
                }
            }
        }
        arquivar.call();
    }

    /**
     * Parses a fragment and returns one attribute of its root. A missing attribute gives an empty
     * string, as DOM getAttribute returns. A parse failure shows an error dialog and also returns
     * an empty string, so callers see no difference. Each call parses the fragment again.
     */
    protected String obterAtributoTagInformacao(String xml, String atributo) {
        String retorno = "";
        try {
            Document doc = XMLUtil.analisarXMLString(xml);
            Element raiz = doc.getDocumentElement();
            retorno = raiz.getAttribute(atributo);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível identificar o atributo \"" + atributo + "\"", e.getStackTrace());
        }
        return retorno;
    }

    /**
     * Returns the child elements of the fragment's root through XMLUtil, or an empty list after an
     * error dialog when parsing fails.
     */
    protected List<Element> obterAtributosTagInformacao(String xml) {
        List<Element> retorno = new ArrayList<>();
        try {
            Document doc = XMLUtil.analisarXMLString(xml);
            Element raiz = doc.getDocumentElement();
            retorno = XMLUtil.getElementosFilhos(raiz);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível processar o XML", e.getStackTrace());
        }
        return retorno;
    }

    /**
     * Accepts a response only when it is non-blank and the given tag has a non-blank value.
     * Desktop mode shows a warning otherwise, and the second warning includes the response text.
     */
    public boolean validarRetorno(String retorno, String tag, boolean isColetaWeb) {

        if (Funcoes.textoVazio(retorno)) {
            if (!isColetaWeb) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Retorno inválido", Funcoes.MENSAGEM_AVISO);
            }
            return false;
        }

        String tagAolRetorno = StringUtil.getValor(retorno, tag);
        if (Funcoes.textoVazio(tagAolRetorno)) {
            if (!isColetaWeb) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "O processo de estorno não foi concluído.\n" + retorno, Funcoes.MENSAGEM_AVISO);
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the doctor key from CRM and upper-cased UF, for example 1234 and sp give 1234-SP.
     * Web-service mode passes that text through preencheZero with width 7. Either field blank
     * gives null.
     */
    protected String geraCrm(Registro r, boolean enviarLoteWebService) {
        if (!Funcoes.textoVazio(r.getString("med_crm")) && !Funcoes.textoVazio(r.getString("med_uf"))) {
            if (!enviarLoteWebService) {
                return r.getString("med_crm") + "-" + r.getString("med_uf").toUpperCase();
            } else {
                return Funcoes.preencheZero(r.getString("med_crm") + "-" + r.getString("med_uf").toUpperCase(), 7);
            }
        } else {
            return null;
        }
    }

    /**
     * Writes a self-closing paciente tag for insertion batches. The birth date is the stored one,
     * or one estimated from the requisition age, or today when neither exists; it is formatted
     * yyyy-MM-dd for the web service and dd/MM/yyyy for files. The name is limited by
     * testaTamanhoString to 40.
     */
    protected void escreverPacienteInsercao(Registro r, boolean enviarLoteWebService) throws ParseException {
        String data = "";
        if (r.getDate("pac_datanasc") != null) {
            if (enviarLoteWebService) {
                data = Funcoes.formataData("yyyy-MM-dd", r.getDate("pac_datanasc"));
            } else {
                data = Funcoes.formataData("dd/MM/yyyy", r.getDate("pac_datanasc"));
            }
        } else if (!Funcoes.textoVazio(r.getString("req_idade"))) {
            // Age type A subtracts years, M subtracts months, and any other type subtracts days
            // from today; for example, 30 with A gives today minus 30 years. A non-numeric age
            // throws NumberFormatException.
            int idade = Integer.parseInt(r.getString("req_idade"));
            String tipo = r.getString("req_anomes");
            Calendar c = Calendar.getInstance();
            if (tipo.equalsIgnoreCase("A")) {
                c.add(Calendar.YEAR, idade * (-1));
            } else if (tipo.equalsIgnoreCase("M")) {
                c.add(Calendar.MONTH, idade * (-1));
            } else {
                c.add(Calendar.DAY_OF_MONTH, idade * (-1));
            }
            if (enviarLoteWebService) {
                data = Funcoes.formataData("yyyy-MM-dd", c.getTime());
            } else {
                data = Funcoes.formataData("dd/MM/yyyy", c.getTime());
            }
        } else if (enviarLoteWebService) {
            data = Funcoes.formataData("yyyy-MM-dd", new Date());
        } else {
            data = Funcoes.formataData("dd/MM/yyyy", new Date());
        }

        Map<String, String> atributos = new TreeMap<String, String>();
        if (enviarLoteWebService) {
            atributos.put("codigolis", r.getString("pac_codigo"));
        } else {
            atributos.put("codigo_lis", r.getString("pac_codigo"));
        }
        atributos.put("nome", StringUtil.testaTamanhoString(r.getString("pac_nome"), 40));
        atributos.put("datanasc", data);
        atributos.put("sexo", r.getString("pac_sexo"));

        xml.abrirTag("paciente", atributos, true);

    }

    /**
     * Same date rules as escreverPacienteInsercao. ExportacaoParaEvtevexWS keeps codigo_lis even
     * in web-service mode, and any ampersand is removed from the 40-limited name.
     */
    protected void escreverPaciente(Registro r, boolean enviarLoteWebService) throws ParseException {
        String data = "";
        if (r.getDate("pac_datanasc") != null) {
            if (enviarLoteWebService) {
                data = Funcoes.formataData("yyyy-MM-dd", r.getDate("pac_datanasc"));
            } else {
                data = Funcoes.formataData("dd/MM/yyyy", r.getDate("pac_datanasc"));
            }
        } else if (!Funcoes.textoVazio(r.getString("req_idade"))) {
            int idade = Integer.parseInt(r.getString("req_idade"));
            String tipo = r.getString("req_anomes");
            Calendar c = Calendar.getInstance();
            if (tipo.equalsIgnoreCase("A")) {
                c.add(Calendar.YEAR, idade * (-1));
            } else if (tipo.equalsIgnoreCase("M")) {
                c.add(Calendar.MONTH, idade * (-1));
            } else {
                c.add(Calendar.DAY_OF_MONTH, idade * (-1));
            }
            if (enviarLoteWebService) {
                data = Funcoes.formataData("yyyy-MM-dd", c.getTime());
            } else {
                data = Funcoes.formataData("dd/MM/yyyy", c.getTime());
            }
        } else if (enviarLoteWebService) {
            data = Funcoes.formataData("yyyy-MM-dd", new Date());
        } else {
            data = Funcoes.formataData("dd/MM/yyyy", new Date());
        }

        Map<String, String> atributos = new TreeMap<String, String>();
        if (enviarLoteWebService && !(this instanceof ExportacaoParaEvtevexWS)) {
            atributos.put("codigolis", r.getString("pac_codigo"));
        } else {
            atributos.put("codigo_lis", r.getString("pac_codigo"));
        }
        String nome = StringUtil.limpaString(StringUtil.testaTamanhoString(r.getString("pac_nome"), 40), new String[]{"&"});
        atributos.put("nome", nome);
        atributos.put("datanasc", data);
        atributos.put("sexo", r.getString("pac_sexo"));

        xml.abrirTag("paciente", atributos, true);

    }

    /**
     * Finds the external id stored for a requisition. The stored response of the given lot is
     * read, or of any lot when that is empty. Solicitacoes are scanned from the last stored to the
     * first, and the first whose first amostra's branch and requisition fall within the record's
     * guides wins. The result is a single space when nothing matches or an error occurs.
     */
    public String obterCodigoAlvaroRetornado(Registro registro, String codLabExterno, String numeroLote, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, String filialPadrao) {
        String retorno = " ";
        try {
            String leq_retornows = UtilExportadores.retornoWs(registro, codLabExterno, numeroLote, st, filialPadrao);
            if (Funcoes.textoVazio(leq_retornows)) {
                leq_retornows = UtilExportadores.retornoWs(registro, codLabExterno, null, st, filialPadrao);
            }
            if (!Funcoes.textoVazio(leq_retornows)) {
                // A stored fragment without a solicitacoes wrapper is wrapped, so that the
                // solicitacao tags can be listed the same way in both cases.
                if (leq_retornows != null && !leq_retornows.contains("<solicitacoes>") && !leq_retornows.contains("</solicitacoes>")) {
                    leq_retornows = "<solicitacoes>" + leq_retornows + "</solicitacoes>";
                }
                List<String> solicitacoes = StringUtil.getListValoresTagAberta(leq_retornows.toString(), "solicitacao", false);

                Collections.reverse(solicitacoes);
                String filial = registro.getString("fil_codigo");
                String requisicao = registro.getString("req_codigo");
                for (String solicitacao : solicitacoes) {

                    String idAlvaro = obterAtributoTagInformacao(solicitacao, "idAlvaro");

                    List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);
                    // The branch and requisition come from the first amostra's identification
                    // only; a solicitacao without amostras makes get(0) throw and ends the search
                    // via the outer catch.
                    String identificacao = obterAtributoTagInformacao(amostras.get(0), "identificacao");
                    String idLis = identificacao;

                    filial = StringUtil.removeZerosEsquerda(idLis.substring(0, digitosTuboFilial));

                    requisicao = StringUtil.removeZerosEsquerda(idLis.substring(digitosTuboFilial, digitosTuboRequisicao + digitosTuboFilial));

                    Integer[] guias = null;
                    String reqAux = null;
                    // A failure looking up the guides leaves reqAux null, so this solicitacao
                    // simply does not match.
                    try {
                        guias = RecepcaoUtil.verificaMultiGuias(st, registro.getString("fil_codigo"), registro.getString("req_codigo"), true, false);
                        reqAux = StringUtil.implode(Arrays.asList(guias), ",");
                    } catch (Exception e) {
                    }

                    // The requisition is found with indexOf on the comma-joined guide list, and
                    // the branch must equal fil_codigo ignoring case.
                    if (null != reqAux && reqAux.indexOf(requisicao) > -1 && filial.equalsIgnoreCase(registro.getString("fil_codigo"))) {
                        retorno = idAlvaro;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return retorno;
    }

    /**
     * Writes one insertion solicitacao carrying the stored external id. Time-resolved exams get
     * one amostra per time, described as the time plus min. Other exams share an amostra while
     * consecutive exams have the same material. Every amostra is marked novaAmostra, and in
     * desktop mode the statement is closed afterwards.
     */
    protected void escreverSolicitacaoInserirExame(Registro r, String codLabExterno, String xmlConfiguracaoLabExterno, String numeroLote, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean isAgruparGuiasInterface, boolean isColetaWeb, String filialPadrao) throws NumberFormatException, Exception {
        String obs = r.getString("req_obs").replaceAll("\n", " ");
        if (obs.length() > 200) {
            obs = obs.substring(0, 199).replaceAll("\n", "");
        }
        StringBuilder codigo_lis = new StringBuilder();
        codigo_lis.append(Funcoes.preencheZero(r.getString("fil_codigo"), digitosTuboFilial));
        codigo_lis.append(Funcoes.preencheZero(r.getString("req_codigo"), digitosTuboRequisicao));

        Map<String, String> atributos = new TreeMap<String, String>();
        atributos.put("idAlvaro", obterCodigoAlvaroRetornado(r, codLabExterno, numeroLote, st, digitosTuboFilial, digitosTuboRequisicao, filialPadrao));
        xml.abrirTag("solicitacao", atributos);

        List<Registro> exames = (List<Registro>) r.getValor("listaexames");
        // Called for its effect: it copies codigo, descricao and material from each exam's layout
        // XML onto the records, which the material checks and exam writers below read.
        Map<ExameMaterialAlvaro, Integer> exaAlvaro = carregarExamesAlvaro(exames);

        String material = "";
        String fil, req, tubo;

        try {
            for (Registro e : exames) {
                ExameAlvaro exa = new ExameAlvaro(e.getString("ele_xmllabexterno"));
                boolean temTempo = false;
                if (exa.getLinhasResultado().size() > 0) {
                    for (LinhaResultado l : exa.getLinhasResultado()) {
                        if (!l.getTempos().isEmpty()) {
                            temTempo = true;
                            for (String tempo : l.getTempos()) {

                                if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                                    xml.fecharTag("amostra");
                                }

                                // Example: a time of 30 gives the description 30 min.
                                String descricao = tempo + " min.";

                                atributos.clear();
                                atributos.put("material", e.getString("material"));
                                atributos.put("descricao", descricao);
                                // The identification is the exam's supporting code, or when that
                                // is blank the zero-filled branch, requisition and tube
                                // concatenated.
                                atributos.put("identificacao", e.getString("exr_codigoapoiado"));
                                if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                                    fil = Funcoes.preencheZero(r.getString("fil_codigo"), digitosTuboFilial);
                                    req = Funcoes.preencheZero(r.getString("req_codigo"), digitosTuboRequisicao);
                                    tubo = Funcoes.preencheZero(r.getString("rec_kodigo"), digitosTuboTubo);
                                    atributos.put("identificacao", fil + req + tubo);
                                }
                                atributos.put("novaAmostra", "true");
                                if (!Funcoes.textoVazio(descricao)) {
                                    xml.abrirTag("amostra", atributos);
                                }
                                escreverExameXMLInsercao(e);
                            }
                        }
                    }
                    // Setting material to null forces the next exam to open a new amostra instead
                    // of joining the last time amostra.
                    if (temTempo) {
                        material = null;
                        continue;
                    }
                }

                // A new amostra starts only when the material differs, ignoring case, from the
                // previous exam's; for example, materials A, A, B give two amostra tags.
                if (!e.getString("material").equalsIgnoreCase(material)) {

                    if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                        xml.fecharTag("amostra");
                    }

                    atributos.clear();
                    atributos.put("material", e.getString("material"));
                    atributos.put("identificacao", e.getString("exr_codigoapoiado"));
                    atributos.put("descricao", e.getString("rec_descricao"));

                    // When multi-guides are not grouped and the identification or description is
                    // missing, each guide of every lab configured with the Alvaro protocol is
                    // searched. The first row with the same exam code supplies both values.
                    boolean agruparMultiguias = isAgruparGuiasInterface
                            || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, r.getString("fil_codigo"), r.getString("req_codigo"));
                    if (!agruparMultiguias) {
                        if (Funcoes.textoVazio(atributos.get("identificacao")) || Funcoes.textoVazio(atributos.get("descricao"))) {
                            Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(e.getString("fil_codigo"), e.getString("req_codigo"), true);
                            LaboratorioExterno[] labs = LaboratorioExterno.getDescricoes(st, false, r.getString("fil_codigo"));
                            for (LaboratorioExterno laboratorioExterno : labs) {
                                if (laboratorioExterno.protocolo.equals(Protocolo.Alvaro)) {
                                    for (Integer guia : multiguias) {
                                        ResultSet rs = UtilExportadores.selecionaExames(e.getString("fil_codigo"), guia.toString(), null, st,
                                                laboratorioExterno, true);
                                        while (rs.next()) {
                                            if (rs.getString("exa_codigo").equalsIgnoreCase(e.getString("exa_codigo"))) {
                                                atributos.put("identificacao", rs.getString("exr_codigoapoiado"));
                                                atributos.put("descricao", rs.getString("rec_descricao"));
                                                break;
                                            }
                                        }
                                        if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
                                            break;
                                        }
                                    }
                                    if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Fallbacks after the search: zero-filled branch, requisition and tube as
                        // identification, and Não Informado as description. The same fallbacks are
                        // repeated below for the grouped case.
                        if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                            fil = Funcoes.preencheZero(r.getString("fil_codigo"), digitosTuboFilial);
                            req = Funcoes.preencheZero(r.getString("req_codigo"), digitosTuboRequisicao);
                            tubo = Funcoes.preencheZero(r.getString("rec_kodigo"), digitosTuboTubo);
                            atributos.put("identificacao", fil + req + tubo);
                        }

                        if (Funcoes.textoVazio(atributos.get("descricao"))) {
                            atributos.put("descricao", "Não Informado");
                        }
                    }
                    if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                        fil = Funcoes.preencheZero(r.getString("fil_codigo"), digitosTuboFilial);
                        req = Funcoes.preencheZero(r.getString("req_codigo"), digitosTuboRequisicao);
                        tubo = Funcoes.preencheZero(r.getString("rec_kodigo"), digitosTuboTubo);
                        atributos.put("identificacao", fil + req + tubo);
                    }

                    if (Funcoes.textoVazio(atributos.get("descricao"))) {
                        atributos.put("descricao", "Não Informado");
                    }

                    atributos.put("novaAmostra", "true");

                    if (!Funcoes.textoVazio(atributos.get("descricao"))) {
                        xml.abrirTag("amostra", atributos);
                    }
                }

                escreverExameXMLInsercao(e);

                material = e.getString("material");

            }

            // Closing any open amostra before the solicitacao keeps the tags nested correctly.
            if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                xml.fecharTag("amostra");
            }

            xml.fecharTag("solicitacao");
        } finally {
            // Web collection leaves the statement open for later use by the caller.
            if (!isColetaWeb) {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Writes one solicitacao and its amostras for a requisition. File and web-service modes use
     * different attribute names. An insertion batch uses only the stored external id. Unbundled
     * children are written one by one with the parent exam standing in as the requisition record,
     * and every other exam goes through escreveTagAmostra with the requisition record.
     */
    protected void escreverSolicitacao(Registro r, String codLabExterno, String xmlConfiguracaoLabExterno, String numeroLote, boolean isNovaAmostra,
            List<Registro> listaRequisicoes, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, Statement st, boolean isColetaWeb,
            boolean agruparGuiasInterface, String filialPadrao) throws ParseException, SQLException {
        // Both flags are false unless the configuration value reads true.
        Boolean enviarLoteWebService = !Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarLoteWebService"))
                ? Boolean.valueOf(StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
        Boolean enviarExameUrgente = !Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarUrgente"))
                ? Boolean.valueOf(StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarUrgente")) : Boolean.FALSE;
        // Observations become one line; a text over 200 characters is cut to its first 199, for
        // example 250 characters give 199.
        String obs = r.getString("req_obs").replaceAll("\n", " ");
        if (obs.length() > 200) {
            obs = obs.substring(0, 199).replaceAll("\n", "");
        }

        // The LIS code is the branch filled to digitosTuboFilial followed by the requisition
        // filled to digitosTuboRequisicao, branch part first.
        StringBuilder codigo_lis = new StringBuilder();
        codigo_lis.append(Funcoes.preencheZero(r.getString("fil_codigo"), digitosTuboFilial));
        codigo_lis.append(Funcoes.preencheZero(r.getString("req_codigo"), digitosTuboRequisicao));

        String crm = geraCrm(r, enviarLoteWebService);

        Map<String, String> atributos = new TreeMap<String, String>();
        // Regular batches carry LIS code, patient, date and accent-free observation; web-service
        // mode writes the dates as yyyy-MM-dd and file mode as dd/MM/yyyy.
        if (!isNovaAmostra) {
            if (enviarLoteWebService) {
                atributos.put("codigolis", codigo_lis.toString());
                atributos.put("codigopaciente", r.getString("pac_codigo"));
                atributos.put("data", Funcoes.formataData("yyyy-MM-dd", r.getDate("req_data")));
            } else {
                atributos.put("codigo_lis", codigo_lis.toString());
                atributos.put("codigo_paciente", r.getString("pac_codigo"));
                atributos.put("data", Funcoes.formataData("dd/MM/yyyy", r.getDate("req_data")));
            }

            atributos.put("observacao", StringUtil.removerAcentos(obs));
        } else {
            // Insertion batches identify the requisition only by the external id found in earlier
            // stored responses.
            atributos.put("idAlvaro", obterCodigoAlvaroRetornado(r, codLabExterno, numeroLote, st, digitosTuboFilial, digitosTuboRequisicao, filialPadrao));
        }

        // The CRM attribute follows the same enviarMedico rule as the medicos section and is left
        // out when geraCrm returned null.
        if (!isNovaAmostra && (crm != null && (StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarMedico").trim().length() == 0
                || StringUtil.getBoolean(xmlConfiguracaoLabExterno, "enviarMedico")))) {
            atributos.put("crm", crm);
        }
        xml.abrirTag("solicitacao", atributos);

        List<Registro> exames = (List<Registro>) r.getValor("listaexames");

        Map<ExameMaterialAlvaro, Integer> exaAlvaro = carregarExamesAlvaro(exames);
        String material = "";

        // Remembers, per material, the last supporting code written, which escreveTagAmostra uses
        // as a description fallback.
        Map<String, String> identificacaoTemp = new HashMap<>();
        for (Registro e : exames) {

            // carregarExamesAlvaro is rerun on the children so they get codigo and material before
            // they are written.
            List<Registro> desm = (List<Registro>) e.getValor("listaexames");
            if (desm != null && !desm.isEmpty()) {
                exaAlvaro = carregarExamesAlvaro(desm);
                for (Registro exaFilho : desm) {
                    material = escreveTagAmostra(e, isNovaAmostra, enviarLoteWebService, atributos, material, st, identificacaoTemp, exaFilho,
                            enviarExameUrgente, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
                }

            } else {
                material = escreveTagAmostra(r, isNovaAmostra, enviarLoteWebService, atributos, material, st, identificacaoTemp, e, enviarExameUrgente,
                        agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
            }

        }

        // The last amostra opened by escreveTagAmostra stays open until here.
        if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
            xml.fecharTag("amostra");
        }

        xml.fecharTag("solicitacao");
    }

    /**
     * Writes the amostra tags for one exam and returns its material, so the caller can keep later
     * exams of the same material in the same amostra. Time-resolved exams get one amostra per
     * time. Other exams open a new amostra only on a change of material. The exam tag itself is
     * written by the insertion or regular writer.
     */
    public String escreveTagAmostra(Registro r, boolean isNovaAmostra, Boolean enviarLoteWebService, Map<String, String> atributos, String material, Statement st, Map<String, String> identificacaoTemp, Registro e, boolean enviarExameUrgente,
            boolean isAgruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo)
            throws SQLException {
        ExameAlvaro exa = new ExameAlvaro(e.getString("ele_xmllabexterno"));
        boolean temTempo = false;

        // Grouping applies when the interface setting is on or the database marks this requisition
        // as grouping multi-guides.
        boolean agruparMultiguias = isAgruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, e.getString("fil_codigo"), e.getString("req_codigo"));
        if (exa.getLinhasResultado().size() > 0) {
            for (LinhaResultado l : exa.getLinhasResultado()) {
                if (!l.getTempos().isEmpty()) {
                    temTempo = true;
                    for (String tempo : l.getTempos()) {

                        if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                            xml.fecharTag("amostra");
                        }

                        // Unlike the insertion writer, the description here is the bare time
                        // value.
                        String descricao = tempo;

                        atributos.clear();
                        atributos.put("material", e.getString("material"));
                        atributos.put("descricao", descricao);
                        // In web-service mode without grouping, a missing identification or
                        // description triggers the same per-guide search, then the
                        // getIdentificacao and Não Informado fallbacks. novaAmostra is set for
                        // insertion batches.
                        if (enviarLoteWebService) {
                            atributos.put("identificacao", e.getString("exr_codigoapoiado"));
                            if (!agruparMultiguias) {
                                if (Funcoes.textoVazio(atributos.get("identificacao")) || Funcoes.textoVazio(atributos.get("descricao"))) {
                                    LaboratorioExterno[] labs = LaboratorioExterno.getDescricoes(st, false, e.getString("fil_codigo"));
                                    for (LaboratorioExterno laboratorioExterno : labs) {
                                        if (laboratorioExterno.protocolo != null && laboratorioExterno.protocolo.equals(Protocolo.Alvaro)) {
                                            Integer[] mulIntegers = RecepcaoUtil.verificaMultiGuias(e.getString("fil_codigo"), e.getString("req_codigo"), true);
                                            for (Integer guia : mulIntegers) {
                                                ResultSet examesRegistros = UtilExportadores.selecionaExames(e.getString("fil_codigo"), guia.toString(), null, st,
                                                        laboratorioExterno, true);
                                                while (examesRegistros.next()) {
                                                    if (examesRegistros.getString("exa_codigo").equalsIgnoreCase(e.getString("exa_codigo"))) {
                                                        atributos.put("identificacao", examesRegistros.getString("exr_codigoapoiado"));
                                                        atributos.put("descricao", examesRegistros.getString("rec_descricao"));
                                                        break;
                                                    }
                                                }
                                                if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                                if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                                    atributos.put("identificacao", getIdentificacao(r, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparMultiguias));
                                }
                                if (Funcoes.textoVazio(atributos.get("descricao"))) {
                                    atributos.put("descricao", "Não Informado");
                                }
                                if (isNovaAmostra) {
                                    atributos.put("novaAmostra", "true");
                                }
                            }
                            if (!Funcoes.textoVazio(descricao)) {
                                xml.abrirTag("amostra", atributos);
                            }
                        } else {
                            // File mode writes the time amostra with only material and
                            // description.
                            xml.abrirTag("amostra", atributos);
                        }
                        if (isNovaAmostra) {
                            escreverExameXMLInsercao(e);
                        } else {
                            escreverExameXML(e, enviarLoteWebService, enviarExameUrgente, st);
                        }
                    }
                }
            }
            // Returning the time exam's material means that the next exam with the same material
            // is written inside the last time amostra rather than a new one.
            if (temTempo) {
                material = e.getString("material");
                return material;
            }
        }

        if (!e.getString("material").equalsIgnoreCase(material)) {

            if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                xml.fecharTag("amostra");
            }

            atributos.clear();
            atributos.put("material", e.getString("material"));

            // The map was just cleared, so the identification always comes from getIdentificacao
            // here.
            if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                atributos.put("identificacao", getIdentificacao(e, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparMultiguias));
            }
            // The description is rec_descricao, or the supporting code last stored for this
            // material, or Não informado. For example, a second SORO exam without rec_descricao
            // uses the code saved for SORO.
            atributos.put("descricao", Funcoes.textoVazio(e.getString("rec_descricao")) ? (Funcoes.textoVazio(identificacaoTemp.get(e.getString("material"))) ? "Não informado" : identificacaoTemp.get(e.getString("material"))) : e.getString("rec_descricao"));
            if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
                atributos.put("novaAmostra", "true");
            }

            if (!Funcoes.textoVazio(atributos.get("descricao"))) {
                xml.abrirTag("amostra", atributos);
            }

        }
        // Each exam tag is written, whether or not a new amostra was opened for it.
        if (isNovaAmostra) {
            escreverExameXMLInsercao(e);
        } else {
            escreverExameXML(e, enviarLoteWebService, enviarExameUrgente, st);
        }

        material = e.getString("material");
        // The stored code feeds the description fallback for the next exam with the same material.
        identificacaoTemp.put(material, e.getString("exr_codigoapoiado"));
        return material;
    }

    /**
     * Returns the stored supporting code when present. Otherwise it joins the zero-filled branch,
     * the zero-filled requisition, and the zero-filled tube code with its braces stripped, leaving
     * the tube part off when there is no tube code.
     */
    protected String getIdentificacao(Registro e, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparMultiguias) {
        if (!Funcoes.textoVazio(e.getString("exr_codigoapoiado"))) {
            return e.getString("exr_codigoapoiado");
        } else {
            String fil = Funcoes.preencheZero(e.getString("fil_codigo"), digitosTuboFilial);
            String req = Funcoes.preencheZero(e.getString("req_codigo"), digitosTuboRequisicao);
            // Grouped multi-guides use the mother requisition, so all guides share one
            // identification.
            if (!Funcoes.textoVazio(e.getString("req_codigomae")) && !e.getString("req_codigomae").equals(e.getString("req_codigo")) && agruparMultiguias) {
                req = Funcoes.preencheZero(e.getString("req_codigomae"), digitosTuboRequisicao);
            }
            String rec = null;
            if (!Funcoes.textoVazio(e.getString("rec_kodigo"))) {
                rec = StringUtil.limpaString(e.getString("rec_kodigo"), new String[]{"{", "}"});
                rec = Funcoes.preencheZero(rec, digitosTuboTubo);
            }
            return fil + req + (!Funcoes.textoVazio(rec) ? rec : "");
        }
    }

    /**
     * Copies codigo, descricao, material and material_descricao from each exam's layout XML onto
     * the record. It returns a map with one zero entry per distinct code and material pair.
     */
    protected Map<ExameMaterialAlvaro, Integer> carregarExamesAlvaro(List<Registro> exames) {
        HashMap<ExameMaterialAlvaro, Integer> map = new HashMap<>();
        ExameAlvaro alv;
        for (Registro exa : exames) {
            alv = new ExameAlvaro(exa.getString("ele_xmllabexterno"));
            if (alv != null) {
                exa.setValor("codigo", alv.getCodigo());
                exa.setValor("descricao", alv.getDescricao());
                exa.setValor("material", alv.getMaterial());
                exa.setValor("material_descricao", alv.getMaterialDescricao());
            }
            map.put(new ExameMaterialAlvaro(alv.getCodigo(), alv.getMaterial()), 0);
        }
        return map;
    }

    /**
     * Writes a self-closing exame tag for insertion batches, with the exam code, an idlis of
     * exa_codigo and mco_codigo joined by a vertical bar such as X|2, and any additional data.
     */
    protected void escreverExameXMLInsercao(Registro e) {
        Map<String, String> atributos = new TreeMap<String, String>();
        String dadosAdicionais = e.getString("dadosadicionais");

        atributos.put("codigoExame", e.getString("codigo"));

        String lis = e.getString("exa_codigo") + "|" + e.getString("mco_codigo");
        atributos.put("idlis", lis);

        if (!Funcoes.textoVazio(dadosAdicionais)) {
            atributos.put("dadosadicionais", dadosAdicionais);
        }
        xml.abrirTag("exame", atributos, true);
    }

    /**
     * Writes a self-closing exame tag for regular batches. Attribute names depend on the mode:
     * idlis and dadosadicionais for the web service, id_lis and dados_adicionais for files.
     */
    protected void escreverExameXML(Registro e, boolean enviarLoteWebService, boolean enviarExameUrgente, Statement st) {
        String dadosAdicionais = e.getString("dadosadicionais");

        String lis = e.getString("exa_codigo") + "|" + e.getString("mco_codigo");
        Map<String, String> atributos = new TreeMap<String, String>();
        atributos.put("codigo", e.getString("codigo"));
        // With urgent sending enabled, the exam counts as urgent when its own flag is set or the
        // service reports the requisition as urgent; the attribute is then always written, as true
        // or false.
        if (enviarExameUrgente) {
            boolean isUrgente = e.getBoolean("exr_urgente") || ExportacaoParaAlvaroService.isRequisicaoUrgente(e.getString("fil_codigo"), e.getString("req_codigo"),
                    e.getString("exa_codigo"), e.getString("mco_codigo"), st);
            atributos.put("urgente", String.valueOf(isUrgente));
        }

        if (enviarLoteWebService) {
            atributos.put("idlis", lis);
        } else {
            atributos.put("id_lis", lis);
        }

        if (!Funcoes.textoVazio(dadosAdicionais)) {
            if (enviarLoteWebService) {
                atributos.put("dadosadicionais", dadosAdicionais);
            } else {
                atributos.put("dados_adicionais", dadosAdicionais);
            }
        }
        xml.abrirTag("exame", atributos, true);
    }

    /**
     * Returns the next lot number for a lab and branch as the maximum plus one; for example, lots
     * up to 7 give 8. With no lots, max is SQL NULL and getInt yields 0, and any SQL error also
     * gives 0.
     */
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        try {
            ResultSet rs = st.executeQuery("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = " + filial);
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("codigo");
        } catch (SQLException e) {
        }
        return 0;
    }

    /**
     * Picks the label printer: the dedicated printer when set, otherwise the triage label printer,
     * or the collection label printer when agruparInterface is 0. The choice is also kept in the
     * impressora field.
     */
    public String getImpressora(ImpressorasLabExterno impressoras, int agruparInterface) {
        impressora = impressoras.getImpressoraAlvaro();
        if (Funcoes.textoVazio(impressora)) {
            impressora = impressoras.getImpressoraEtqTriagem();
            if (agruparInterface == 0) {
                impressora = impressoras.getImpressoraEtqColeta();
            }
        }
        return impressora;
    }

    public void setImpressora(String impressora) {
        this.impressora = impressora;
    }

    /**
     * Reverses a lot remotely through AlvaroService first. Only when that succeeds does it show a
     * splash and run the inherited local reversal, whose result is returned. A remote failure is
     * returned as it is.
     */
    @Override
    public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean isColetaWeb, Statement st,
            Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia,
            String login, int digitosTuboFilial, int digitosTuboRequisicao, String filial, String motivoEstorno)
            throws Exception {
        AlvaroService service = new AlvaroService();
        RetornoEstornarLote retorno = service.processaWebServiceAlvaro(st, labSelecionado, requisicoes, numeroLote, isColetaWeb, arquivar, anular, login,
                agruparInterface, digitosTuboFilial, digitosTuboRequisicao, agruparMultiguia, filial);
        if (retorno.isSucesso()) {
            SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
            splash.mostrar("Estornando Lote no evtevex");
            retorno = super.estornarExames(codLabExterno, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login,
                    digitosTuboFilial, digitosTuboRequisicao, filial,
                    motivoEstorno);
            splash.apagar();
        }
        return retorno;
    }

    // percorre os nós recursivamente coletando os códigos de exame
    private void getExamesAmostra(List<String> examesAmostra, NodeList node) {
        // Collects exam codes from a node list. A node with a non-blank exame attribute
        // contributes that value and its children are not visited. An exame element with text
        // contributes the text. Any other node is searched recursively.
        for (int i = 0; i < node.getLength(); i++) {
            if (node.item(i) != null) {
                NamedNodeMap atributoExame = node.item(i).getAttributes();
                if (atributoExame != null && atributoExame.getNamedItem("exame") != null && !Funcoes.textoVazio(atributoExame.getNamedItem("exame").getNodeValue())) {
                    examesAmostra.add(atributoExame.getNamedItem("exame").getNodeValue());
                } else if (node.item(i).getNodeName().equalsIgnoreCase("exame") && !Funcoes.textoVazio(node.item(i).getTextContent())) {
                    examesAmostra.add(node.item(i).getTextContent());
                } else {
                    getExamesAmostra(examesAmostra, node.item(i).getChildNodes());
                }
            }
        }
    }

    /**
     * True when an exam without children has no barcode, or any child has none. A parent without a
     * barcode but with children is judged only by its children.
     */
    private boolean existeExameSemEtiqueta(ArrayList<Registro> listaExames) {
        for (Registro exa : listaExames) {
            ArrayList<Registro> examesDemembramento = (ArrayList<Registro>) exa.getValor("listaexames");
            if (Funcoes.textoVazio(exa.getString(TAG_CODIGOBARRAS))) {
                if (examesDemembramento == null || examesDemembramento.isEmpty()) {
                    return true;
                }
            }
            if (examesDemembramento != null && !examesDemembramento.isEmpty()) {
                for (Registro exameFilho : examesDemembramento) {
                    if (Funcoes.textoVazio(exameFilho.getString(TAG_CODIGOBARRAS))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches one exam against the codes of an amostra. When a lot exists and a collected code is
     * blank, the amostra text is cut out of the solicitacao. A code equal to the exam's, on the
     * same requisition or mother requisition, copies the amostra barcode onto the exam, and for an
     * unbundled child onto its parent and its lot row too.
     */
    private String getNovaSolicitacao(String novaSolicitacao, String amostra, List<String> examesAmostra, boolean temLote, Registro exame, Registro examePai, String numeroLote, Statement st, String requisicao, Integer[] multiguias) {
        ExameAlvaro codigoAlvReq = new ExameAlvaro(exame.getString("ele_xmllabexterno"));
        // The barcode is read from the amostra root's codigoBarras attribute and is empty when
        // absent.
        String codigoEtiqueta = obterAtributoTagInformacao(amostra, TAG_CODIGOBARRAS);

        for (String exameAlvaro : examesAmostra) {
            if (temLote && Funcoes.textoVazio(exameAlvaro) && !codigoAlvReq.getCodigo().equalsIgnoreCase(exameAlvaro)) {
                novaSolicitacao = StringUtil.replaceBuilder(novaSolicitacao, amostra, "");
            } else if (codigoAlvReq.getCodigo().equalsIgnoreCase(exameAlvaro) && (exame.getString("req_codigo").equalsIgnoreCase(requisicao) || exame.getString("req_codigomae").equalsIgnoreCase(requisicao))) {
                exame.setValor(TAG_CODIGOBARRAS, codigoEtiqueta);
                if (examePai != null) {
                    examePai.setValor(TAG_CODIGOBARRAS, codigoEtiqueta);
                    gravaLoteexternoExameRequisicaoDesm(exame, codigoEtiqueta, numeroLote, st, multiguias);
                }
            }
        }
        return novaSolicitacao;
    }

    /**
     * Stores an unbundled child's label barcode in its lot row for all guides. The table's
     * exa_codigo and mco_codigo take the record's exa_kodigo and mco_kodigo, and exa_kodigo takes
     * the child's exa_codigo. An SQL error is only printed.
     */
    private void gravaLoteexternoExameRequisicaoDesm(Registro exame, String codigoEtiqueta, String numeroLote, Statement st, Integer[] multiguias) {
        StringBuilder sql = new StringBuilder();
        sql.append(" update loteexternoexamerequisicaodesm set led_etiquetaapoio = ").append(StringUtil.textoDBEscape(codigoEtiqueta));
        sql.append(" where fil_codigo = ").append(exame.getString("fil_codigo"));
        sql.append(" and req_codigo  in(").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(")");
        sql.append(" and exa_codigo = '").append(exame.getString("exa_kodigo")).append("' ");
        sql.append(" and mco_codigo = '").append(exame.getString("mco_kodigo")).append("' ");
        sql.append(" and exa_kodigo = '").append(exame.getString("exa_codigo")).append("' ");
        sql.append(" and lex_codigo = ").append(numeroLote);
        try {
            Conexao.executeUpdate(exame.getString("fil_codigo"), st, sql);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Form for exams without a parent, so only the exam itself receives the barcode and no lot row
     * is updated.
     */
    private String getNovaSolicitacao(String novaSolicitacao, String amostra, List<String> examesAmostra, boolean temLote, Registro exame, String numeroLote, Statement st, String requisicao, Integer[] multiguias) {
        return getNovaSolicitacao(novaSolicitacao, amostra, examesAmostra, temLote, exame, null, numeroLote, st, requisicao, multiguias);
    }

    /**
     * Parses an amostra fragment from its UTF-8 bytes into a DOM document; a fragment containing a
     * DOCTYPE declaration makes the parse throw.
     */
    private Document getDocumentAmostra(String amostra) throws ParserConfigurationException, SAXException, IOException,
            UnsupportedEncodingException {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        //parse using builder to get DOM representation of the XML file
        Document doc = docBuilder.parse(new ByteArrayInputStream(amostra.getBytes("UTF-8")));
        return doc;
    }

    /**
     * Writes the barcodes into exr_codigoapoiado for every exam of every requisition that has a
     * row. The exam's barcode is preferred and the requisition's is the fallback. With grouping,
     * the passed guide list replaces each exam's own requisition. arquivar runs after each exam,
     * and a failure runs anular, shows the errors and moves on to the next requisition.
     */
    private void atualizaCodigoApoiadoExameRequisicao(Statement st, List<Registro> requisicoes, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, boolean agruparGuiasInterface, String requisicao) {
        StringBuilder sql = new StringBuilder();
        for (Registro req : requisicoes) {
            ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
            try {
                for (Registro exa : exames) {

                    sql.setLength(0);
                    sql.append(" select exr_codigoapoiado from examerequisicao  ");
                    sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
                    // The select only checks that the row exists, so exams without an
                    // examerequisicao row are left unchanged.
                    sql.append(" and req_codigo in (").append(!agruparGuiasInterface ? exa.getString("req_codigo") : requisicao).append(") ");
                    sql.append(" and exa_codigo = '").append(exa.getString("exa_codigo")).append("' ");
                    ResultSet rs = st.executeQuery(sql.toString());
                    if (rs.next()) {
                        sql.setLength(0);
                        sql.append(" update  examerequisicao set exr_codigoapoiado = ").append(StringUtil.textoDBEscape(!Funcoes.textoVazio(exa.getString("codigoBarras")) ? exa.getString("codigoBarras") : req.getString("codigoBarras")));
                        sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
                        sql.append("   and req_codigo in (").append(!agruparGuiasInterface ? exa.getString("req_codigo") : requisicao).append(") ");
                        sql.append("   and exa_codigo = '").append(exa.getString("exa_codigo")).append("' ");

                        // Web collection runs the update directly, while the desktop routes it
                        // through Conexao with the requisition's branch.
                        if (isColetaWeb) {
                            st.executeUpdate(sql.toString());
                        } else {
                            Conexao.executeUpdate(req.getString("fil_codigo"), st, sql);
                        }
                    }
                    arquivar.call();
                }
            } catch (Exception e) {
                try {
                    anular.call();
                } catch (Exception e1) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível anular o código do apoio.\n" + e1.getMessage(), e1.getStackTrace());
                }
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gravar o código do apoio.\n" + e.getMessage(), e.getStackTrace());
            }
        }

    }
}
