/*
 * Exports a lote of lab requisitions to the external lab called DB, either as a locally built XML
 * file or by posting each requisition to that lab's web service. The public exportarExames picks
 * the path. The web service path sends each requisition, logs request and reply through
 * ExportacaoParaDBDao, stores the returned sample codes and labels, and prints the labels on a
 * thermal printer. Rejected requisitions leave the lote or have their accepted exams reversed
 * through DBService, and a resend re-queries the samples and reprints the labels. The fields
 * isGerarArquivo, colunaOrdenacao and labSelecionado carry state between calls, which lets a
 * failed resend fall back to the file export.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ProcessaErroRetornoWebServiceLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.VisualizaErroRetornoWebService;
import evtevex.laboratorio.triagem.externo.exportadores.ws.modelo.Medico;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.db2.TipoObservacao;
import evtevex.model.dao.triagem.externo.exportadores.db2.ExportacaoParaDBDao;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.apache.http.conn.ConnectTimeoutException;

public class ExportacaoParaDB extends IntegracaoLabExterno implements Exportador {

    /**
     * True when a file named debug.evtevex exists in the user's home directory; it is evaluated
     * once for each instance, at construction.
     */
    boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    /**
     * Same text as TAG_ALTURA; escreverRequisicao uses it both as the output tag and as the key it
     * looks up in the exams' additional data.
     */
    private static final String ALTURA = "Altura";
    private static final String EXR_DESCRICAOMATERIAL = "exr_descricaomaterial";
    private static final String MCO_CODIGO = "mco_codigo";
    private static final String EXA_CODIGO = "exa_codigo";
    private static final String REQ_CODIGO = "req_codigo";
    private static final String ELE_XMLLABEXTERNO = "ele_xmllabexterno";
    private static final String FIL_CODIGO = "fil_codigo";

    private static final String TAG_CODIGO_CONSELHO_SOLICITANTE = "CodigoConselhoSolicitante";
    private static final String TAG_CODIGO_UF_CONSELHO_SOLICITANTE = "CodigoUFConselhoSolicitante";
    private static final String TAG_CODIGO_CONSELHO = "CodigoConselho";
    private static final String TAG_NOME_SOLICITANTE = "NomeSolicitante";
    private static final String TAG_LISTA_SOLICITANTE = "ListaSolicitante";
    private static final String TAG_NUMERO_CARTAO_NACIONAL_SAUDE = "NumeroCartaoNacionalSaude";
    private static final String TAG_NUMERO_CPF = "NumeroCPF";
    private static final String TAG_DATA_HORA_PACIENTE = "DataHoraPaciente";
    private static final String TAG_SEXO_PACIENTE = "SexoPaciente";
    private static final String TAG_NOME_PACIENTE = "NomePaciente";
    private static final String TAG_RG_PACIENTE_APOIADO = "RGPacienteApoiado";
    private static final String TAG_LISTA_PACIENTE_APOIADO = "ListaPacienteApoiado";
    private static final String TAG_PESO = "Peso";
    private static final String TAG_ALTURA = "Altura";
    private static final String TAG_DATA_HORA_DUM = "DataHoraDUM";
    private static final String TAG_DESCRICAO_MEDICAMENTOS = "DescricaoMedicamentos";
    private static final String TAG_DESCRICAO_DADOS_CLINICOS = "DescricaoDadosClinicos";
    private static final String TAG_CODIGO_PRIORIDADE = "CodigoPrioridade";
    private static final String TAG_NUMERO_ATENDIMENTO_APOIADO = "NumeroAtendimentoApoiado";
    private static final String TAG_VOLUME_URINARIO = "VolumeUrinario";
    private static final String TAG_DESCRICAO_REGIAO_COLETA = "DescricaoRegiaoColeta";
    private static final String TAG_CODIGO_EXAME_DB = "CodigoExameDB";
    private static final String TAG_CT_PROCEDIMENTO_V1 = "ct_Procedimento_v1";
    private static final String TAG_LISTA_PROCEDIMENTO = "ListaProcedimento";
    private static final String TAG_NUMERO_ATENDIMENTO_DB_RESERVA = "NumeroAtendimentoDBReserva";
    private static final String TAG_CT_PEDIDOS_V1 = "ct_Pedidos_v1";
    private static final String TAG_LISTA_PEDIDOS = "ListaPedidos";
    private static final String TAG_CODIGO_SENHA_INTEGRACAO = "CodigoSenhaIntegracao";
    private static final String TAG_CODIGO_APOIADO = "CodigoApoiado";
    private static final String TAG_NUMERO_LOTE = "NumeroLote";
    private static final String TAG_CT_LOTE_PEDIDOS_V1 = "ct_LotePedidos_v1";
    public static final String TAG_PEDIDO = "pedidos";

    /**
     * Requisition column that holds the patient height; escreverRequisicao checks it for empty
     * text before reading it as a number.
     */
    private static final String REQ_ALTURA2 = "req_altura";

    /**
     * Set only by reimprimirEtiquetasDBWS, from the user's choice on the error screen; when true,
     * the entry point skips the web service and writes the XML file instead. Nothing in this class
     * sets it back to false, so the choice persists for later calls on the same instance.
     */
    private boolean isGerarArquivo = false;

    private String codigoConvenio = null;

    /**
     * Saved by the entry point so that the file-export calls made from the web service path can
     * pass the same sort column back in.
     */
    private int colunaOrdenacao = -1;

    /**
     * Replaced with a fresh builder on each gerarArquivoSemWebService call, so XML from an earlier
     * lote is never carried into the next one.
     */
    private transient EscreverXmlDB xml = new EscreverXmlDB();

    private final transient ExportacaoParaDBDao dao = new ExportacaoParaDBDao();

    /**
     * Set on each entry-point call; trataSituacaoErro reads this field, having no parameter of
     * that name, when it reverses exams through DBService.
     */
    private transient LaboratorioExterno labSelecionado;

    /**
     * Entry point of the exporter. It first swaps each exam's listaexames for its
     * listaexamesdesmantigos when that field exists, then routes. With enviarLoteWebservice on and
     * no pending file choice, it delegates to the web service overload and returns that result.
     * Otherwise it groups multiguia requisitions, builds the XML, and either returns it (coleta
     * web) or asks where to save it. The result's imprimiu flag is true only when the XML was
     * returned or written.
     */
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, 
            int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
                String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labSelecionado, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        codigoConvenio = StringUtil.getValor(configuracaoLabExterno, "codigo");
        this.colunaOrdenacao = colunaOrdenacao;
        this.labSelecionado = labSelecionado;

        // A default doctor is built only when the requisition's own doctor is not to be sent and
        // the configuration has a medicoPadrao block; otherwise medicoPadrao stays null and
        // escreverSolicitante may write no solicitant at all.
        final boolean enviarMedicoRequisicao = StringUtil.getBoolean(configuracaoLabExterno, "enviarMedico");
        final String xmlMedicoPadrao = StringUtil.getValor(configuracaoLabExterno, "medicoPadrao");
        Medico medicoPadrao = null;

        if (!enviarMedicoRequisicao && !Funcoes.textoVazio(xmlMedicoPadrao)) {
            medicoPadrao = new Medico(StringUtil.getValor(xmlMedicoPadrao, "medicoConselho"),
                    StringUtil.getValor(xmlMedicoPadrao, "medicoCRM"),
                    StringUtil.getValor(xmlMedicoPadrao, "medicoUF"),
                    StringUtil.getValor(xmlMedicoPadrao, "medicoNome"));
        }

        // Split parts are restored from listaexamesdesmantigos before any XML is built. The
        // Registro objects are changed in place, so callers holding the same requisitions see the
        // swap too.
        for (Registro req : requisicoes) {
            for (Registro exaReq : (ArrayList<Registro>) req.getValor("listaexames")) {
                if (exaReq.possuiCampo("listaexamesdesmantigos")) {
                    exaReq.setValor("listaexames", exaReq.getValor("listaexamesdesmantigos"));
                }
            }
        }

        // isGerarArquivo is checked first, so a user who chose file generation on the error screen
        // gets the file even when the configuration says to use the web service.
        if (!isGerarArquivo && StringUtil.getBoolean(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice"))) {
            retorno = exportarExames(isColetaWeb, codLabExterno, numeroLote, configuracaoLabExterno, requisicoes, reenvio, agruparInterface, st, st2, st3, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo,
                    tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, labSelecionado, agruparMultiguia, variaveisLogin, filialPadrao, stEstorno);

            return retorno;
        }

        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);

        // File name is the configured codigo and the lote joined by an underscore; for example,
        // codigo 123 and lote 45 give 123_45.xml.
        final String nomeArquivo = String.format("%s_%s.xml", StringUtil.getValor(configuracaoLabExterno, "codigo"), numeroLote);
        final String xmlGerado = gerarArquivoSemWebService(numeroLote, configuracaoLabExterno, requisicoes, enviarMedicoRequisicao, medicoPadrao, digitosTuboFilial, digitosTuboRequisicao);
        // An empty string means gerarArquivoSemWebService hit an exception and already showed it
        // through ErrorLogger, so nothing is saved and imprimiu is false.
        if (Funcoes.textoVazio(xmlGerado)) {
            retorno.setImprimiu(false);
            return retorno;
        }

        // For coleta web no dialog is shown; the XML is handed back for the caller to deliver,
        // prefixed with the same ISO-8859-1 declaration that escreverArquivo writes.
        if (isColetaWeb) {
            retorno.setXmlLote("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"+xmlGerado);
            retorno.setNomeArquivoLote(nomeArquivo);
            retorno.setExtensaoArquivo("xml");
            retorno.setImprimiu(true);

            return retorno;
        }

        // The accept-all filter is removed so that the save dialog offers only the .xml filter.
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setSelectedFile(new File(nomeArquivo));
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação DB (*.xml)", "xml"));

        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            escreverArquivo(chooser.getSelectedFile(), xmlGerado);
            retorno.setImprimiu(true);

            return retorno;
        }

        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * Configuration key whose value fills CodigoApoiado in the generated lote XML.
     */
    @Override
    public String getTagCodigo() {
        return "codigo";
    }

    /**
     * Builds the lote XML as one ct_LotePedidos_v1 element holding the lote number, the lab codigo
     * and the integration password. Inside it goes one ct_Pedidos_v1 per requisition, holding in
     * order the patient, the request fields, the procedures, an optional solicitant and an empty
     * reserve number. Any exception, including a failed volume, weight or date conversion, is
     * shown to the user, and the method returns an empty string, which callers treat as failure.
     */
    public String gerarArquivoSemWebService(String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, boolean enviarMedicoRequisicao, Medico medicoPadrao, int digitosTuboFilial, int digitosTuboRequisicao) {
        try {
            xml = new EscreverXmlDB();
            xml.abrir(TAG_CT_LOTE_PEDIDOS_V1);
            xml.escrever(TAG_NUMERO_LOTE, numeroLote);
            xml.escrever(TAG_CODIGO_APOIADO, StringUtil.getValor(configuracaoLabExterno, getTagCodigo()));
            xml.escrever(TAG_CODIGO_SENHA_INTEGRACAO, StringUtil.getValor(configuracaoLabExterno, "senha"));
            xml.abrir(TAG_LISTA_PEDIDOS);
            for (Registro requisicao : requisicoes) {
                List<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
                xml.abrir(TAG_CT_PEDIDOS_V1);
                escreverPaciente(xml, requisicao, exames, digitosTuboFilial, digitosTuboRequisicao);
                // The enviarObservacao setting selects a TipoObservacao, whose code names the
                // requisition column that fills DescricaoDadosClinicos.
                escreverRequisicao(xml, requisicao, TipoObservacao.get(StringUtil.getValor(configuracaoLabExterno, "enviarObservacao")),digitosTuboFilial,digitosTuboRequisicao);
                escreverExames(xml, exames);
                escreverSolicitante(xml, requisicao, enviarMedicoRequisicao, medicoPadrao);
                // The reserve number element is always written, and always empty.
                xml.escrever(TAG_NUMERO_ATENDIMENTO_DB_RESERVA, "");
                xml.fechar(TAG_CT_PEDIDOS_V1);
            }
            xml.fechar(TAG_LISTA_PEDIDOS);

            xml.fechar(TAG_CT_LOTE_PEDIDOS_V1);

            return xml.getXML();
        } catch (XMLStringBuilderException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaDB: 129");
        } catch (ParseException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaDB: 132");
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaDB: 135");
        }

        return "";

    }

    /**
     * Web service path. On reenvio it hands off to reenviarLote. Otherwise it prints tube labels
     * for exams not yet exported, checks that every requisition has a birth date, groups multiguia
     * requisitions, and sends them through enviarLoteParaLabExterno. A requisition without a birth
     * date removes the whole lote before anything is sent. Any exception becomes a message in the
     * result, with imprimiu false.
     */
    public RetornoImpressaoEtiquetas exportarExames(boolean isColetaWeb, String codLabExterno, String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, boolean reenvio, int agruparInterface, Statement st, Statement st2,
            Statement st3, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
                String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
                String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labSelecionado, boolean agruparMultiguia,
                String login, String filialPadrao, Statement stEstorno) {

        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        if (reenvio) {
            return reenviarLote(isColetaWeb, codLabExterno, numeroLote, configuracaoLabExterno, requisicoes, reenvio, agruparInterface, st, st2, st3, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
                    imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, 
                    tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, labSelecionado, agruparMultiguia, login, filialPadrao, stEstorno);

        }

        // Two independent clones of each requisition are made. The first stays untouched and goes
        // to the send step; the second is trimmed to unexported exams for label printing, so the
        // trimming never reaches the lote that is sent.
        final List<Registro> listaRequisicoesSemAgrupamento = new ArrayList<>();
        final List<Registro> listaRequisicoesSemExaExportado = new ArrayList<>();
        for (Registro req : requisicoes) {
            listaRequisicoesSemAgrupamento.add(req.clone());
            listaRequisicoesSemExaExportado.add(req.clone());
        }

        for (Registro req : listaRequisicoesSemExaExportado) {
            final ArrayList<Registro> listaExames = (ArrayList<Registro>) req.getValor("listaexames");
            final ArrayList<Registro> aux = new ArrayList<>();
            // Exams with exa_exportado true are left out of the labels, and the clone keeps the
            // full list under lista_exames_original.
            aux.addAll(listaExames.stream().filter(exame -> !exame.getBoolean("exa_exportado")).collect(Collectors.toList()));
            req.setValor("listaexames", aux);
            req.setValor("lista_exames_original", listaExames);
        }

        try {
            // A label printing failure is shown only on the desktop and does not stop the send
            // below.
            criarEtiquetas(isColetaWeb, listaRequisicoesSemExaExportado, agruparInterface, st, st2, st3, login, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
                    imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar);
        } catch (Exception e) {
            if (!isColetaWeb) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar etiquetas.\n", e.getStackTrace());
            }
        }

        try {
            List<Registro> novaLista = new ArrayList<>();
            for (Registro reg : requisicoes) {

                // The check runs on the original requisitions. One requisition without a birth
                // date aborts the send and removes the whole lote, because the external lab
                // requires that field.
                if (Funcoes.textoVazio(reg.getString("pac_datanasc"))) {
                    String msg = "Existem pacientes sem data de nascimento informada.\nO laboratório externo Diagnósticos do Brasil exige esse item.";
                    if (!isColetaWeb) {
                        Funcoes.mensagem(this, msg, Funcoes.MENSAGEM_ERRO);
                    }
                    UtilExportadores.adicionarMensagemRetorno(msg, Protocolo.DBV2.getDescricao(), retorno);
                    removerLote(codLabExterno, requisicoes, numeroLote, true, false, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
                    retorno.setImprimiu(false);
                    return retorno;
                }

                novaLista.add(reg.clone());
            }

            // Grouping runs on clones, so merging multiguia requisitions leaves the original list,
            // which removerLote and the DAO calls receive, unchanged.
            novaLista = agruparMutiguia(novaLista, st, agruparGuiasInterface, digitosTuboFilial);

            enviarLoteParaLabExterno(codLabExterno, numeroLote, configuracaoLabExterno, requisicoes, reenvio, listaRequisicoesSemAgrupamento, 
                    novaLista, st, isColetaWeb, digitosTuboFilial, digitosTuboRequisicao, impressoras.getImpressoraDiagnosticosBrasil(), tamanhoNomeImpressora, impressorasLocais, retorno, arquivar, anular, 
                    agruparInterface, agruparMultiguia, agruparGuiasInterface, filialPadrao, stEstorno, st2, st3, login, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, 
                    agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario);
            
            // retorno.isImprimiu() is false when no requisition in the send loop produced labels;
            // the connection message is then added and the method returns without the file export.
            if( !retorno.isImprimiu()) {
               retorno.setImprimiu(false);
               UtilExportadores.adicionarMensagemRetorno("Não foi possível conectar ao servidor. Verifique sua internet.", Protocolo.DBV2.getDescricao(), retorno);
               return retorno;
            
            }
            
            // After a successful send, a pending file choice also produces the XML file through
            // the entry point, which takes the file path because isGerarArquivo is true.
            if (isGerarArquivo) {
                exportarExames(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, requisicoes, colunaOrdenacao, isColetaWeb, agruparInterface, st, st2, st3, login, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
                        imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, 
                        impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, labSelecionado, agruparMultiguia, filialPadrao, stEstorno);
            }

            retorno.setImprimiu(true);

            return retorno;
        } catch (Exception ex) {
            // Messages containing 500, such as an HTTP 500 status, get the text that points the
            // user to the lab; any other message is shown with the raw exception text.
            if (ex.getMessage() != null && ex.getMessage().contains("500")) {
                String mensagem = "Não foi possivel obter conexão com WebService do Diagnóstico Brasil.\nEntre em contato com o laboratório de apoio.";
                if (!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_ERRO);
                }
                UtilExportadores.adicionarMensagemRetorno(mensagem, Protocolo.DBV2.getDescricao(), retorno);
            } else {
                String mensagem = "Não foi possível criar o lote solicitado.\n" + ex.getMessage();
                if (!isColetaWeb) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), mensagem, ex.getStackTrace());
                }
                UtilExportadores.adicionarMensagemRetorno(mensagem, Protocolo.DBV2.getDescricao(), retorno);
            }
            retorno.setImprimiu(false);
        }

        return retorno;
    }

    /**
     * Resend path: reprints labels for the requisitions already in the lote. When that fails and
     * the user picked file generation on the error screen shown during the reprint, it returns the
     * entry point's file export; otherwise it returns the filled retorno.
     */
    private RetornoImpressaoEtiquetas reenviarLote(boolean isColetaWeb, String codLabExterno, String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, boolean reenvio, int agruparInterface,
            Statement st, Statement st2, Statement st3, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
                String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
                String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labSelecionado, boolean agruparMultiguia,
                String login, String filialPadrao, Statement stEstorno) {

        // reimprimirEtiquetasDBWS fills retorno in place and returns that same object, so its
        // return value is not needed here.
        reimprimirEtiquetasDBWS(configuracaoLabExterno, requisicoes, codLabExterno, isColetaWeb, st, impressoras.getImpressoraDiagnosticosBrasil(), tamanhoNomeImpressora, impressorasLocais, digitosTuboFilial, digitosTuboRequisicao, agruparGuiasInterface, retorno, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, filialPadrao);

        if (!retorno.isImprimiu()) {
            if (isGerarArquivo) {
                return exportarExames(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, requisicoes, colunaOrdenacao, isColetaWeb, agruparInterface, st, st2, st3, login, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, labSelecionado, agruparMultiguia, filialPadrao, stEstorno);

            }
        }
        
            return retorno;
        
    }
    
    /**
     * Sends each requisition of novaLista as its own web service call. It first validates the
     * configuration and the host, and removes the lote if either fails. Each reply is stored for
     * every original requisition of the same branch whose code or mother code matches, then is
     * either processed as accepted or handled as a rejection. A timeout stops the loop at once;
     * the returned imprimiu is true if any requisition printed before that.
     */
    private RetornoImpressaoEtiquetas enviarLoteParaLabExterno(String codLabExterno, String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, boolean reenvio, List<Registro> listaRequisicoesSemAgrupamento, List<Registro> novaLista,
             Statement st, boolean isColetaWeb, int digitosTuboFilial, int digitosTuboRequisicao, String impressora, String tamanhoNomeImpressora, String[] impressorasLocais, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular,
            int agruparInterface,boolean agruparMultiguia, boolean agruparGuiasInterface, String filialPadrao, Statement stEstorno, Statement st2, Statement st3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, 
                    boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario) throws Exception {
        // One DBComunicacao serves both the validation and every send in the loop.
        DBComunicacao comunicacao = new DBComunicacao(configuracaoLabExterno);
        boolean agruparGuiaGeralOuLabExterno = agruparMultiguia || agruparGuiasInterface;
        // On invalid settings the lote is removed and the method returns with imprimiu false. If
        // that removal throws, the error is shown and execution falls through to the send loop.
        if (!comunicacao.configuracaoValida(isColetaWeb) || !comunicacao.hostValido(isColetaWeb)) {
            try {
                removerLote(codLabExterno, requisicoes, numeroLote, true, false, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);                
                retorno.setImprimiu(false);
                return retorno;
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível desfazer o lote solicitado.\n" + ex.getMessage(), ex.getStackTrace());
            }
        }
        boolean imprimiu = false;
        for(Registro registro : novaLista) {
        
            // Null unless one of these requisitions was already in another lote of this lab; see
            // getSequencialDB.
            String sequencialLote = getSequencialDB(registro, st3, stEstorno, codLabExterno, numeroLote, agruparGuiaGeralOuLabExterno);                    
            
            String xmlGerado = GeradorXmlEnviarLoteParaDB.geraXml(configuracaoLabExterno, registro, false, digitosTuboFilial, digitosTuboRequisicao, sequencialLote, null);
            SplashMensagem splash = null;
            // The splash exists only on the desktop; the later apagar call is guarded by the same
            // condition, so it always has a splash there.
            if(!isColetaWeb) {
                splash = SplashMensagem.getInstancia(this);
                splash.mostrar("Aguarde... Enviando lote para o Diagnóstico Brasil ");
            }
            
            String retornoDB = "";
            try {
                retornoDB = comunicacao.enviarLoteParaWebService(xmlGerado);
                if(!isColetaWeb) {
                    splash = SplashMensagem.getInstancia(this);
                    splash.mostrar("Aguarde... Processando lote do Diagnóstico Brasil ");
                }
            } catch (SocketTimeoutException | ConnectTimeoutException ex) {
                String mensagem = "Timeout na comunicação com o WebService do Diagnóstico Brasil.";
                if(!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_ERRO);
                }
                UtilExportadores.adicionarMensagemRetorno(mensagem, Protocolo.DBV2.getDescricao(), retorno);
                if (splash != null) {
                    splash.apagar();
                }
                retorno.setImprimiu(imprimiu);
                return retorno;
            }
            
             // Matching on req_codigomae as well stores the reply against every child requisition
             // of a multiguia group, not only against the grouped record.
             for(Registro req : requisicoes) {
                if(req.getString(FIL_CODIGO).equalsIgnoreCase(registro.getString(FIL_CODIGO)) && (req.getString(REQ_CODIGO).equals(registro.getString(REQ_CODIGO)) || req.getString("req_codigomae").equals(registro.getString(REQ_CODIGO))) ) {
                    // The sent XML and the reply are stored before the reply is judged, so
                    // rejected sends are recorded too.
                    dao.gravaEnvioRetornoDB(req.getString(FIL_CODIGO), req.getString(REQ_CODIGO), codLabExterno, numeroLote, xmlGerado, retornoDB, st, isColetaWeb, filialPadrao, sequencialLote);
                }
            }
             
            // Accepted means the reply lacks the full set of rejection tags that loteRecusado
            // checks and carries a NumeroAtendimentoApoiado.
            if (loteRecusado(retornoDB) == false && retornoDB.contains(TAG_NUMERO_ATENDIMENTO_APOIADO)) {
                processaLote(codLabExterno, numeroLote, requisicoes, reenvio, st, isColetaWeb, digitosTuboFilial, digitosTuboRequisicao, impressora, tamanhoNomeImpressora, impressorasLocais, retorno, arquivar, anular, agruparInterface, agruparGuiaGeralOuLabExterno, registro, retornoDB, sequencialLote, st2, st3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, 
                        agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, filialPadrao, variaveisLogin);
            }
                       else {
            ProcessaErroRetornoWebServiceDB erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceDB(retornoDB);

            // A rejection is handled when the parser flags the record as rejected, the reply is
            // empty, or the reply has no NumeroAtendimentoApoiado. A reply that meets none of
            // these is left unprocessed.
            if (erroRetornoWebServiceLabExterno.getRegistroRejeitado() || StringUtil.isEmpty(retornoDB) || !retornoDB.contains(TAG_NUMERO_ATENDIMENTO_APOIADO)) {
               ArrayList<Registro> examesNaoExportados = (ArrayList<Registro>) registro.getValor("backup_lista_exames");
                if(examesNaoExportados == null) {
                    examesNaoExportados = (ArrayList<Registro>) registro.getValor("listaexames");
                }

                processaLoteRecusado(codLabExterno, numeroLote, reenvio, registro, st, isColetaWeb, retorno, arquivar,
                        agruparInterface, erroRetornoWebServiceLabExterno, xmlGerado, configuracaoLabExterno, filialPadrao, variaveisLogin);
                
            }
                       }
            
            // Once one requisition has printed, imprimiu stays true; for example, with three
            // requisitions where only the second prints, the method returns true.
            imprimiu = imprimiu ? imprimiu : retorno.isImprimiu();
            if(!isColetaWeb) {
                splash.apagar();
            }
        }
        retorno.setImprimiu(imprimiu);

        return retorno;
    }

    /**
     * Returns the next sequence number for this requisition at this lab, or null. It first counts
     * rows of loteexternorequisicao for this branch and lab, covering the requisition or all its
     * multiguias, that belong to a different lote. Only when such a row exists does it read the
     * highest leq_sequencialrequisicao across all lotes and add one. Example: requisition 15, sent
     * before with sequences up to 2 and now in a new lote, gives "3". Any error is shown and null
     * is returned.
     */
    private String getSequencialDB(Registro registro, Statement st, Statement st2, String codigoLabExterno, String numeroLote, boolean agrupaMultiguias) throws SQLException {
        String novoSequencial = null;
        boolean existeEstorno = false;
        Integer[] multiguias = null;
        // The multiguia lookup uses the second statement. When it finds nothing, the requisition
        // alone is used, so the IN list always holds at least one code.
        if (agrupaMultiguias) {
            multiguias = RecepcaoUtil.verificaMultiGuias(st2, registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO), true, false);
            if (multiguias == null || multiguias.length == 0) {
                multiguias = new Integer[]{Integer.parseInt(registro.getString(REQ_CODIGO))};
            }
        } else {
            multiguias = new Integer[]{Integer.parseInt(registro.getString(REQ_CODIGO))};
        }

        StringBuilder buf = new StringBuilder("select count(*) > 0 as existeLote from loteexternorequisicao  ");
        buf.append("where fil_codigo = ?");
        buf.append(" and lae_codigo = ?");
        // The IN list is built from the Integer codes joined with commas, for example 15,16; the
        // other three values are bound as parameters.
        buf.append(" and req_codigo in (").append(StringUtil.implode(Arrays.asList(multiguias), ","));
        buf.append(") and lex_codigo != ?");

        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
            ps.setLong(1, valorNumerico(registro.getString(FIL_CODIGO)));
            ps.setLong(2, valorNumerico(codigoLabExterno));
            ps.setLong(3, valorNumerico(numeroLote));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                existeEstorno = rs.getBoolean("existeLote");
                if (existeEstorno) {
                    StringBuilder bui = new StringBuilder("select max(leq_sequencialrequisicao) as sequencia from loteexternorequisicao  ");
                    bui.append("where fil_codigo = ?");
                    bui.append(" and lae_codigo = ?");
                    bui.append(" and req_codigo in (").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(")");
                    try (PreparedStatement ps1 = st.getConnection().prepareStatement(bui.toString())) {
                        ps1.setLong(1, valorNumerico(registro.getString(FIL_CODIGO)));
                        ps1.setLong(2, valorNumerico(codigoLabExterno));
                        ResultSet rs1 = ps1.executeQuery();
                        if (rs1.next()) {
                            // JDBC getInt returns 0 for a SQL NULL, so a null maximum gives "1".
                            novoSequencial = String.valueOf(rs1.getInt("sequencia") + 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaDB (387)");
        }
        return novoSequencial;
    }

    /**
     * Converts any value through its text form, trimmed, to a long; " 12 " gives 12, while null
     * (text "null") or non-numeric text throws NumberFormatException.
     */
    private static long valorNumerico(Object valor) {
        return Long.parseLong(String.valueOf(valor).trim());
    }

    /**
     * Handles a requisition the lab refused. On a first send it takes the requisition out of the
     * lote; on a resend the requisition stays. The desktop shows the lab's errors, while coleta
     * web gets the file name, the sent XML and the error text in retorno. imprimiu always ends
     * false.
     */
    private void processaLoteRecusado(String codLabExterno, String numeroLote, boolean reenvio, Registro reqPrincipal, Statement st, 
            boolean isColetaWeb, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, int agruparInterface, ProcessaErroRetornoWebServiceDB erroRetornoWebServiceLabExterno, String xmlGerado, String configuracaoLabExterno, String filialPadrao, String login) throws Exception {

        if (!reenvio) {
            excluirRequisicao(codLabExterno, st, numeroLote, reqPrincipal, false, false, false, isColetaWeb, arquivar, agruparInterface, filialPadrao, login, "");
        }

        if (!isColetaWeb) {
            VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), "Mensagens ao enviar lotes", erroRetornoWebServiceLabExterno, true, "DB");
        }else{
            retorno.setNomeArquivoLote(String.format("%s_%s.xml", StringUtil.getValor(configuracaoLabExterno, "codigo"), numeroLote));
            retorno.setXmlLote(xmlGerado);
            retorno.setExtensaoArquivo("xml");
            UtilExportadores.adicionarMensagemRetorno(erroRetornoWebServiceLabExterno.getXmlErro(), Protocolo.DBV2.getDescricao(), retorno);
            retorno.setImprimiu(false);
        }

        retorno.setImprimiu(false);
    }

    /**
     * Collects the requisition code of every exam in listatodosexames into a comma-and-space list,
     * keeping repeats; for example, exams from 10, 10 and 11 give "10, 10, 11". It passes that
     * list and the branch to the overload that does the removal. The requisition must have a
     * listatodosexames list.
     */
    private static void excluirRequisicao(String codLabExterno, Statement st, String numeroLote, Registro requisicao, boolean isForcarExcluir,
            boolean isEstorno, boolean removerDataEtiqueta, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login, String motivoEstorno) throws NumberFormatException, Exception {
        List<Registro> exames = (List<Registro>) requisicao.getValor("listatodosexames");
        String filial = requisicao.getString(FIL_CODIGO);
        String req = "";
        for (Registro exaAux : exames) {
            if (StringUtil.isEmpty(req)) {
                req = exaAux.getString(REQ_CODIGO);
            } else {
                req = req.concat(", ").concat(exaAux.getString(REQ_CODIGO));
            }
        }
        excluirRequisicao(codLabExterno, st, numeroLote, requisicao, isForcarExcluir, isEstorno, removerDataEtiqueta, exames, filial, req, isColetaWeb, arquivar, agruparInterface, filialPadrao, login, motivoEstorno);
    }

    /**
     * Processes an accepted reply. Unless the record is flagged req_rejeitada, a reply with the
     * order confirmation tag stores sample codes and prints labels, while a reply without it
     * removes the lote. trataSituacaoErro then always runs, so partial errors inside an accepted
     * reply still lead to reversing exams.
     */
    private void processaLote(String codLabExterno, String numeroLote, List<Registro> requisicoes, boolean reenvio, Statement st, 
            boolean isColetaWeb, int digitosTuboFilial, int digitosTuboRequisicao, String impressora, String tamanhoNomeImpressora, 
                    String[] impressorasLocais, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, 
                    boolean agruparGuiaGeralOuLabExterno, Registro registro, String retornoDB,  String sequencialLote, Statement st2, Statement st3, String variaveisLogin, 
                            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario,
                            boolean utilizarCapacidadeTuboPrimario, String filialPadrao, String login) throws NumberFormatException, Exception {
        // Parsed before any other step, so trataSituacaoErro sees the errors whichever branch
        // runs.
        final ParseErroRetornoWebServiceDB parseErroRetornoDB = new ParseErroRetornoWebServiceDB(retornoDB, registro, digitosTuboFilial, st3);
        
        // An absent flag and a false flag both count as not rejected.
        if  ((!registro.possuiCampo("req_rejeitada")) || (registro.possuiCampo("req_rejeitada") && registro.getBoolean("req_rejeitada") == false)) {
            if (retornoDB.indexOf(DBCamposRetorno.TAG_CONFIRMACAO_PEDIDO.getTag()) > -1) {
                processaRetornoWebService(retornoDB, requisicoes, codLabExterno, reenvio, numeroLote, digitosTuboFilial, isColetaWeb, impressora, tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular, filialPadrao, sequencialLote);
                retorno.setImprimiu(true);
            } else {
                if(!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Erro de comunicação. Não foi possível criar o lote para o laboratório externo.", Funcoes.MENSAGEM_ERRO);
                }else{
                    UtilExportadores.adicionarMensagemRetorno("Erro de comunicação. Não foi possível criar o lote para o laboratório externo.", Protocolo.DBV2.getDescricao(), retorno);
                }
                removerLote(codLabExterno, requisicoes, numeroLote, true, false, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
                retorno.setImprimiu(false);
            }
        }
        trataSituacaoErro(numeroLote, reenvio, st, isColetaWeb, digitosTuboFilial, digitosTuboRequisicao, retorno, arquivar, anular, agruparInterface, agruparGuiaGeralOuLabExterno, retornoDB, parseErroRetornoDB, st2, st3, variaveisLogin,
                imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, registro, filialPadrao);
    }

    /**
     * True only when all four error tags are present; a reply that lacks any one of them is not
     * treated as refused here.
     */
    private boolean loteRecusado(String retorno) {
        return ParseErroRetornoWebServiceDB.existeTag(retorno, DBCamposRetorno.TAG_PEDIDOS) &&
               ParseErroRetornoWebServiceDB.existeTag(retorno, DBCamposRetorno.TAG_ERRO_STATUS_PEDIDO_V2) &&
               ParseErroRetornoWebServiceDB.existeTag(retorno, DBCamposRetorno.TAG_ERRO_PEDIDO) &&
               ParseErroRetornoWebServiceDB.existeTag(retorno, DBCamposRetorno.TAG_CT_ERRO_INTEGRACAO_V2);
    }

    /**
     * Reprints labels for a resent lote. reimprimirRequisicoes fills the label text, the
     * integration errors and the list of requisitions without samples. Requisitions without
     * samples are reported and reversed, and the labels are still printed. With integration errors
     * alone, the desktop shows them, may set isGerarArquivo, and nothing prints. Any exception
     * gives imprimiu false.
     */
    private RetornoImpressaoEtiquetas reimprimirEtiquetasDBWS(String configuracaoLabExterno, List<Registro> requisicoes, String codLabExterno, boolean isColetaWeb, Statement st, String impressora, String tamanhoNomeImpressora, String[] impressorasLocais, int digitosTuboFilial, int digitosTuboRequisicao, boolean agruparGuiasInterface, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia,
            String login, String filial) {
        final StringBuilder impressao = new StringBuilder();
        StringBuilder erroIntegracao = new StringBuilder();
        final List<Registro> requisicoesNaoEnviadas = new ArrayList<>();
        
        try{
            reimprimirRequisicoes(configuracaoLabExterno, requisicoes, codLabExterno, impressao, erroIntegracao, requisicoesNaoEnviadas, digitosTuboFilial, digitosTuboRequisicao, st, isColetaWeb, agruparGuiasInterface, arquivar, anular, filial);

            if(!requisicoesNaoEnviadas.isEmpty()) {
                StringBuilder mensagem = new StringBuilder();
                mensagem.append("As requisições abaixo não foram encontradas no lote enviado ao laboratório de apoio "+getNomeProtocolo(codLabExterno, st)+": \n");
                for(Registro req: requisicoesNaoEnviadas) {
                    mensagem.append(req.getString(REQ_CODIGO)+", ");
                }
                // Removes the ", " left after the last code, so "12, 13, " becomes "12, 13".
                mensagem.replace(mensagem.length()-2, mensagem.length(), "");
                mensagem.append("\n As mesmas serão estornadas para que sejá possível reenvia-las em um novo lote.");
                UtilExportadores.adicionarMensagemRetorno(mensagem.toString(), Protocolo.DBV2.getDescricao(), retorno);
                SplashMensagem splash = null;
                if (!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), mensagem.toString(), Funcoes.MENSAGEM_AVISO);
                    splash = SplashMensagem.getInstancia(this);
                    splash.mostrar("Aguarde... Estornando requisições ");
                }
                super.estornarExames(codLabExterno, requisicoesNaoEnviadas, codLabExterno, isColetaWeb, st, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filial);
                if (!isColetaWeb) {
                    splash.apagar();
                }
            }else if(!Funcoes.textoVazio(erroIntegracao.toString())){
                if(!isColetaWeb) {
                ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(erroIntegracao.toString(), "");
                VisualizaErroRetornoWebService telaVisualizacaoErro = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), "Mensagens ao reimprimir etiquetas", erroRetornoWebServiceLabExterno, true, "Diagnósticos do Brasil");
                // The error screen's choice is kept in the field, which makes reenviarLote and
                // later entry-point calls take the file path.
                isGerarArquivo = telaVisualizacaoErro.isGerarArquivo();
                }
                        UtilExportadores.adicionarMensagemRetorno(erroIntegracao.toString(), Protocolo.DBV2.getDescricao(), retorno);
                        retorno.setImprimiu(false);
                        return retorno;
            }
            imprimirEtiquetas(impressao, isColetaWeb, impressora, tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular);
            retorno.setImprimiu(true);
            return retorno;
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
        }
    
        retorno.setImprimiu(false);
        return retorno;
    }
    
    
    /**
     * Sends one sample query per requisition and passes each reply to the error collector and to
     * atualizarReenvioLote. An exception from any call propagates and stops the remaining
     * requisitions.
     */
    private void reimprimirRequisicoes(String configuracaoLabExterno, List<Registro> requisicoes, String codLabExterno, StringBuilder impressao, StringBuilder erroIntegracao, List<Registro> requisicoesNaoEnviadas, int digitosTuboFilial, int digitosTuboRequisicao, Statement st, boolean isColetaWeb, boolean agruparGuiasInterface, Callable<Boolean> arquivar, Callable<Boolean> anular,
            String filialPadrao) throws XMLStringBuilderException, SQLException, org.apache.http.ParseException, IOException {
        for(Registro req : requisicoes) {
            // Built the same way as getCodigo: padded branch followed by padded requisition code.
            String numeroAtendimentoApoiado = Funcoes.preencheZero(req.getString(FIL_CODIGO), digitosTuboFilial) + Funcoes.preencheZero(req.getString(REQ_CODIGO), digitosTuboRequisicao);            
            String xmlEnvio = GeradorXmlEnviaAmostraParaDB.geraXML(configuracaoLabExterno, numeroAtendimentoApoiado);
            DBComunicacao comunicacao = new DBComunicacao(configuracaoLabExterno);
            String retornoDB = comunicacao.enviarAmostraParaWebService(xmlEnvio);
            verificarErrosIntegracao(erroIntegracao, retornoDB);
            atualizarReenvioLote(codLabExterno, impressao, requisicoesNaoEnviadas, req, retornoDB, digitosTuboFilial, st, isColetaWeb, agruparGuiasInterface, arquivar, anular, filialPadrao);
            
        }
    }

    /**
     * Only replies with the confirmation tag and a NumeroAtendimentoApoiado count. Each returned
     * sample has its carriage-return references stripped from the label, updates the stored codes
     * and labels, and adds its label to the print buffer. A confirmed reply with no samples marks
     * the requisition as not sent; an unconfirmed reply is ignored.
     */
    private void atualizarReenvioLote(String codLabExterno, StringBuilder impressao, List<Registro> requisicoesNaoEnviadas, Registro req, String retornoDB, int digitosTuboFilial, Statement st, boolean isColetaWeb, boolean agruparGuiasInterface, Callable<Boolean> arquivar, Callable<Boolean> anular,
            String filialPadrao) throws SQLException {
        if(retornoDB.indexOf(DBCamposRetorno.TAG_CONFIRMACAO_PEDIDO.getTag())> -1) {                
            if(!Funcoes.textoVazio(StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag()))) {

                String[] amostras = StringUtil.getValores(retornoDB, DBCamposRetorno.TAG_AMOSTRA_ETIQUETA.getTag());
                if(amostras.length >0) {
                    for(String amostra: amostras) {
                        // "&#xD;" is the XML character reference for a carriage return. It is
                        // removed from the label text before storing.
                        String etiqueta = StringUtil.getValor(amostra, DBCamposRetorno.TAG_ETIQUETA_AMOSTRA.getTag()).replace("&#xD;", "");
                        atualizarDadosReenvioDeLote(req, codLabExterno, retornoDB, etiqueta, digitosTuboFilial, st, isColetaWeb, agruparGuiasInterface, arquivar, anular, filialPadrao);
                        impressao.append(etiqueta);
                    }
                }else{
                    requisicoesNaoEnviadas.add(req);
                }
            }
        }
    }

    /**
     * Adds one line for each reply that has ct_ErroIntegracao_v2 with a Descricao, keeping only
     * the text after the last colon. For example, Descricao "Erro: exame inexistente" with Codigo
     * 12 gives "exame inexistente Código da mensagem: 12".
     */
    private void verificarErrosIntegracao(StringBuilder erroIntegracao, String retornoDB) {
        if(retornoDB.indexOf("ct_ErroIntegracao_v2")>-1 && retornoDB.indexOf("Erro")>-1) {                
            String registroRejeitado = StringUtil.getValor(retornoDB, "ct_ErroIntegracao_v2");
            if(registroRejeitado.indexOf("Descricao")>-1) {                    
                String codigo = StringUtil.getValor(registroRejeitado, "Codigo");
                String descricao = StringUtil.getValor(registroRejeitado, "Descricao");
                String[] descricaoSplit = descricao.split("\\:");
                descricao = descricaoSplit[descricaoSplit.length-1].replace("\\]", "").replace("\\>", "").trim();
                erroIntegracao.append(descricao).append(" Código da mensagem: ").append(codigo).append("\n");
            }
        }
    }

    /**
     * Updates a resent requisition. The branch is the first digitosTuboFilial characters of
     * NumeroAtendimentoApoiado with leading zeros removed; for example, "01000345" with two digits
     * gives "1". Exam codes are refreshed from the reply. The label and the lab's tube code are
     * stored for every multiguia, but only when the DAO finds no stored label for these exams and
     * materials.
     */
    private void atualizarDadosReenvioDeLote(Registro req, String codLabExterno, String retornoDB, String etiquetaRetorno, int digitosTuboFilial, Statement st, boolean isColetaWeb, boolean agruparGuiasInterface, Callable<Boolean> arquivar, Callable<Boolean> anular,
            String filialPadrao) throws SQLException {
        final String filialRequisicao = StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        String filial = "";
        if (!Funcoes.textoVazio(filialRequisicao)) {
            // The returned number must have at least digitosTuboFilial characters for this
            // substring.
            filial = StringUtil.removeZerosEsquerda(filialRequisicao.substring(0, digitosTuboFilial));
        }

        List<Registro> exames = (List<Registro>) req.getValor("listaexames");

        interpretarRetornoAtualizarRequisicao(retornoDB, exames, st, isColetaWeb, arquivar, anular);

        // Parallel arrays: position i holds the exam code and the material code of the same exam.
        String[] codExames = new String[exames.size()];
        int[] codMateriais = new int[exames.size()];

        for (int i = 0; i < exames.size(); i++) {
            codExames[i] = exames.get(i).getString(EXA_CODIGO);
            codMateriais[i] = exames.get(i).getInt(MCO_CODIGO);
        }

        Integer[] multiguias = validaMultiguia(req, codLabExterno, st, agruparGuiasInterface);

        final String retornoWS = dao.pesquisarEtiquetaDBWSPorRequisicao(filial, multiguias, codExames, codMateriais, st);

        if (Funcoes.textoVazio(retornoWS)) {
            for (Integer guia : multiguias) {
                final String codigoTuboApoio = StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_DB.getTag());
                dao.atualizarEtiquetasLoteExternoRequisicao(etiquetaRetorno, codigoTuboApoio, codLabExterno, guia.toString(), filial, req.getString("lex_codigo"), st, isColetaWeb,filialPadrao, null);
            }
        }
    }
    
    /**
     * For each sample in a confirmed reply, splits its semicolon-separated exam list and matches
     * each code against the requisition's exams to store the sample number.
     */
    private void interpretarRetornoAtualizarRequisicao(String retornoDB, List<Registro> exames, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) throws SQLException {
        if (retornoDB.indexOf(DBCamposRetorno.TAG_CONFIRMACAO_PEDIDO.getTag()) > -1) {
            final String[] amostras = StringUtil.getValores(retornoDB, DBCamposRetorno.TAG_AMOSTRA_ETIQUETA.getTag());

            for (String amostra : amostras) {
                final String[] examesDB = StringUtil.getValor(amostra, DBCamposRetorno.TAG_EXAMES.getTag()).split(";");
                final String numeroAmostra = StringUtil.getValor(amostra, DBCamposRetorno.TAG_NUMERO_AMOSTRA.getTag());
                analisarExames(exames, examesDB, numeroAmostra, st, isColetaWeb, arquivar, anular);
            }
        }
    }

    /**
     * Checks every returned code against every exam. An exam with split parts is matched through
     * its parts only; any other exam is matched through its own cd_db code.
     */
    private void analisarExames(List<Registro> exames, String[] examesDB, String numeroAmostra, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) throws SQLException {
        for (String exaRetornoDB : examesDB) {
            for (Registro exame : exames) {
                List<Registro> examesDesm = (List<Registro>) exame.getValor("listaexames");

                if (examesDesm != null && !examesDesm.isEmpty()) {
                    atualizarDesmembrado(numeroAmostra, exaRetornoDB, exame, examesDesm, st, isColetaWeb, arquivar, anular);
                    continue;
                }

                atualizarExameSimples(numeroAmostra, exaRetornoDB, exame, st, isColetaWeb, arquivar, anular);
            }
        }
    }

    private void atualizarExameSimples(String numeroAmostra, String exaRetornoDB, Registro exame, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) throws SQLException {
        final String exameDBEvtevex = StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "cd_db");

        if (exameDBEvtevex.equalsIgnoreCase(exaRetornoDB)) {
            dao.atualizaCodigoApoiadoExameRequisicao(exame, exame.getString(EXA_CODIGO), exame.getString(MCO_CODIGO), numeroAmostra, st, isColetaWeb, arquivar, anular);
        }
    }

    /**
     * Stops at the first matching part; the update uses the parent's exam and material codes
     * together with the part record.
     */
    private void atualizarDesmembrado(String numeroAmostra, String exaRetornoDB, Registro exame, List<Registro> examesDesm, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) throws SQLException {
        for (Registro desm : examesDesm) {
            final String exameDBEvtevex = StringUtil.getValor(desm.getString(ELE_XMLLABEXTERNO), "cd_db");

            if (exameDBEvtevex.equalsIgnoreCase(exaRetornoDB)) {
                dao.atualizaCodigoApoiadoExameRequisicao(desm, exame.getString(EXA_CODIGO), exame.getString(MCO_CODIGO), numeroAmostra, st, isColetaWeb, arquivar, anular);
                break;
            }
        }
    }
        
    /**
     * Does nothing when the reply has no NumeroAtendimentoApoiado. Otherwise it stores codes and
     * labels for all samples, then prints the collected labels only when the reply has no
     * ct_ErroIntegracao_v2 element; with errors, the labels are stored but not printed.
     */
    private RetornoImpressaoEtiquetas processaRetornoWebService(String retornoDB, List<Registro> requisicoes, String codigoLabExterno, boolean reenvio, String numeroLote, int digitosTuboFilial, boolean isColetaWeb,
            String impressora, String tamanhoNomeImpressora, String[] impressorasLocais, Statement st, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao, String sequencialLote) throws SQLException {
        if(!Funcoes.textoVazio(StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag()))) {
            final StringBuilder impressao = new StringBuilder();
            
            final String codigoTuboApoio = StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_DB.getTag());
            
            analisarAmostrasParaAtualizacao(requisicoes, codigoLabExterno, reenvio, numeroLote, impressao, retornoDB, codigoTuboApoio, digitosTuboFilial, st, isColetaWeb, arquivar, anular, filialPadrao, sequencialLote);
            
            if(retornoDB.indexOf(DBCamposRetorno.TAG_CT_ERRO_INTEGRACAO_V2.getTag())<0) {
                imprimirEtiquetas(impressao, isColetaWeb, impressora, tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular);
            }
        }
        return retorno;
    }
    
    /**
     * Splits NumeroAtendimentoApoiado into branch and requisition by the branch digit width; for
     * example, "01000345" with two digits gives branch "1" and requisition "345". A suffix after a
     * dot is dropped, so "345.1" becomes "345". For every sample it updates the matching
     * requisitions, children by req_codigomae included, and adds the label to the print buffer
     * even when no requisition matched.
     */
    private void analisarAmostrasParaAtualizacao(List<Registro> requisicoes, String codigoLabExterno, boolean reenvio,
            String numeroLote, StringBuilder impressao, String retornoDB, String codigoTuboApoio, 
            int digitosTuboFilial, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao, String sequencial) throws SQLException {
        final String filialRequisicao = StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        final String filial = StringUtil.removeZerosEsquerda(filialRequisicao.substring(0, digitosTuboFilial));
        final String[] amostras = StringUtil.getValores(retornoDB, DBCamposRetorno.TAG_AMOSTRA_ETIQUETA.getTag());
        String requisicao = StringUtil.removeZerosEsquerda(filialRequisicao.substring(digitosTuboFilial,filialRequisicao.length()));
        requisicao = requisicao.contains(".") ? requisicao.split("\\.")[0] : requisicao;

        for (String amostra : amostras) {
            final String numeroAmostra = StringUtil.getValor(amostra, DBCamposRetorno.TAG_NUMERO_AMOSTRA.getTag());
            final String codigoExame = StringUtil.getValor(amostra, DBCamposRetorno.TAG_EXAMES.getTag());
            final String etiqueta = StringUtil.getValor(amostra, DBCamposRetorno.TAG_ETIQUETA_AMOSTRA.getTag()).replace("&#xD;", "");

            for (Registro req : requisicoes) {
                if (req.getString(FIL_CODIGO).equalsIgnoreCase(filial) && (req.getString(REQ_CODIGO).equals(requisicao) || req.getString("req_codigomae").equals(requisicao))) {
                    ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
                    boolean atualizar = false;
                    atualizar = atualizarExameApoio(req, numeroAmostra, codigoExame, exames, atualizar, st, isColetaWeb, arquivar, anular);
                    if (atualizar) {
                        // A first send stores the labels under the lote number kept in the
                        // requisition's novoLote field; a resend uses the lote number given to it.
                        final String lote = !reenvio ? req.getString("novoLote") : numeroLote;
                        dao.atualizarEtiquetasLoteExternoRequisicao(etiqueta, codigoTuboApoio, codigoLabExterno, req.getString(REQ_CODIGO), filial, lote, st, isColetaWeb, filialPadrao, sequencial);
                    }                    
                }
            }
            impressao.append(etiqueta);
        }
    }

    /**
     * Returns true when any exam, or any split part, has its cd_db among the sample's codes, and
     * stores the sample number under the parent exam and material. The incoming atualizar value is
     * only ever raised to true, never cleared.
     */
    private boolean atualizarExameApoio(Registro requisicao, String numeroAmostra, String codigoExame, ArrayList<Registro> exames, boolean atualizar, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) throws SQLException {
        for (Registro exame : exames) {
            ArrayList<Registro> examesDesm = (ArrayList<Registro>) exame.getValor("listaexames");

            if (examesDesm != null && !examesDesm.isEmpty()) {
                for (Registro desm : examesDesm) {
                    String exameDBEvtevex = StringUtil.getValor(desm.getString(ELE_XMLLABEXTERNO), "cd_db");
                    if (existeCodigoExameNaEtiqueta(codigoExame, exameDBEvtevex)) {
                        atualizar = true;
                        dao.atualizaCodigoApoiadoExameRequisicao(requisicao, exame.getString(EXA_CODIGO), exame.getString(MCO_CODIGO), numeroAmostra, st, isColetaWeb, arquivar, anular);
                    }
                }
             continue;
            }
            if (existeCodigoExameNaEtiqueta(codigoExame, StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "cd_db"))) {
                atualizar = true;
                dao.atualizaCodigoApoiadoExameRequisicao(requisicao, exame.getString(EXA_CODIGO), exame.getString(MCO_CODIGO), numeroAmostra, st, isColetaWeb, arquivar, anular);
            }
        }
        return atualizar;
    }

    /**
     * Case-insensitive membership test in a semicolon list: "HEMO;GLI" contains "gli" but not
     * "GL".
     */
    private boolean existeCodigoExameNaEtiqueta(String codigoExame, String exameDBEvtevex) {
        String[] codigos = codigoExame.split(";");
        for (String cod : codigos) {
            if (cod.equalsIgnoreCase(exameDBEvtevex)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prints the buffered label text on the printer matched by short name and adds the resulting
     * bytes to the db list taken from retorno. The map in retorno is then replaced by one that
     * holds only that db list. With empty text nothing prints, but the list is still stored.
     */
    public RetornoImpressaoEtiquetas imprimirEtiquetas(StringBuilder impressao, boolean isColetaWeb, String impressora,
            String tamanhoNomeImpressora, String[] impressorasLocais, Statement st, RetornoImpressaoEtiquetas retorno,
            Callable<Boolean> arquivar, Callable<Boolean> anular) {
        
        List<byte[]> etqs = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("db") : new ArrayList<>();
        
        if(!Funcoes.textoVazio(impressao.toString())) {        
            final PrintService service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais));
            etqs.add(ImpressaoTermica.imprimirDireto(service, impressao.toString(), true, st, isColetaWeb, arquivar, anular));
        }
        
        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        etiquetasLab.put("db", etqs);
        retorno.setEtiquetasLabExterno(etiquetasLab);
        return retorno;
        
    }
    
    /**
     * Builds the lote situation report. With rows, coleta web gets PDF bytes, and the desktop gets
     * a modal preview at half zoom and an empty array. With no rows, nothing is shown and an empty
     * array is returned.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, final int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);

        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            if(isColetaWeb){
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }else{
                final JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                gerador.setAcaoFechar(dialogo::dispose);
                gerador.executar(xmlRelatorio, modelo, variaveis);
                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
         
        }
        return new byte[0];
    }

    /**
     * Writes the requisition's own doctor when that is configured, otherwise the default doctor
     * when one exists; with neither, no ListaSolicitante element is written.
     */
    private void escreverSolicitante(EscreverXmlDB xml, Registro requisicao, boolean enviarMedicoRequisicao, Medico medicoPadrao) throws XMLStringBuilderException {
        if (enviarMedicoRequisicao) {
            xml.abrir(TAG_LISTA_SOLICITANTE);
            xml.escrever(TAG_NOME_SOLICITANTE, requisicao.getString("med_nome"));
            xml.escrever(TAG_CODIGO_CONSELHO, requisicao.getString("med_conselho"));
            xml.escrever(TAG_CODIGO_UF_CONSELHO_SOLICITANTE, requisicao.getString("med_uf"));
            xml.escrever(TAG_CODIGO_CONSELHO_SOLICITANTE, requisicao.getString("med_crm"));
            xml.fechar(TAG_LISTA_SOLICITANTE);
        } else if (medicoPadrao != null) {
            xml.abrir(TAG_LISTA_SOLICITANTE);
            xml.escrever(TAG_NOME_SOLICITANTE, medicoPadrao.getNome());
            xml.escrever(TAG_CODIGO_CONSELHO, medicoPadrao.getConselho());
            xml.escrever(TAG_CODIGO_UF_CONSELHO_SOLICITANTE, medicoPadrao.getUf());
            xml.escrever(TAG_CODIGO_CONSELHO_SOLICITANTE, medicoPadrao.getCrm());
            xml.fechar(TAG_LISTA_SOLICITANTE);
        }
    }

    /**
     * Writes one ct_Procedimento_v1 for each exam, or one for each split part. CodigoExameDB comes
     * from the cd_db entry of the exam's lab XML. Every procedure has a VolumeUrinario element,
     * set to "0" when the exam has no Volume in its additional data.
     */
    private void escreverExames(EscreverXmlDB xml, List<Registro> exames) throws XMLStringBuilderException {
        xml.abrir(TAG_LISTA_PROCEDIMENTO);

        for (Registro exame : exames) {
            ArrayList<Registro> examesDesmembrados = (ArrayList<Registro>) exame.getValor("listaexames");

            if (examesDesmembrados != null && !examesDesmembrados.isEmpty()) {
                escreverExameDesmembrado(xml, exame, examesDesmembrados);
                continue;
            }
            
            xml.abrir(TAG_CT_PROCEDIMENTO_V1);
            xml.escrever(TAG_CODIGO_EXAME_DB, StringUtil.getValor(exame.getString(ELE_XMLLABEXTERNO), "cd_db"));

            if (!Funcoes.textoVazio(exame.getString(EXR_DESCRICAOMATERIAL))) {
                xml.escrever(TAG_DESCRICAO_REGIAO_COLETA, exame.getString(EXR_DESCRICAOMATERIAL));
            }

            final Map<String, String> dadosAdicionais = exame.getValor("dadosAdicionais", Map.class);
            if (dadosAdicionais != null && dadosAdicionais.containsKey("Volume")) {
                escreveValorUrinario(xml, dadosAdicionais);
            } else {
                xml.escrever(TAG_VOLUME_URINARIO, "0");
            }

            xml.fechar(TAG_CT_PROCEDIMENTO_V1);
        }
        xml.fechar(TAG_LISTA_PROCEDIMENTO);
    }

    /**
     * Each part uses its own cd_db code and its own additional data, but the parent exam's
     * material description.
     */
    private void escreverExameDesmembrado(EscreverXmlDB xml, Registro exame, ArrayList<Registro> examesDesmembrados) throws XMLStringBuilderException {
        for (Registro exameDesmembrado : examesDesmembrados) {
            xml.abrir(TAG_CT_PROCEDIMENTO_V1);
            xml.escrever(TAG_CODIGO_EXAME_DB, StringUtil.getValor(exameDesmembrado.getString(ELE_XMLLABEXTERNO), "cd_db"));

            if (!Funcoes.textoVazio(exame.getString(EXR_DESCRICAOMATERIAL))) {
                xml.escrever(TAG_DESCRICAO_REGIAO_COLETA, exame.getString(EXR_DESCRICAOMATERIAL));
            }

            final Map<String, String> dadosAdicionais = exameDesmembrado.getValor("dadosAdicionais", Map.class);
            if (dadosAdicionais != null && dadosAdicionais.containsKey("Volume")) {
                escreveValorUrinario(xml, dadosAdicionais);
            } else {
                xml.escrever(TAG_VOLUME_URINARIO, "0");
            }

            xml.fechar(TAG_CT_PROCEDIMENTO_V1);
        }
    }

    /**
     * Truncates the volume toward zero, so "250.7" becomes "250". Text that is not a number throws
     * NumberFormatException, which makes the whole XML build fail.
     */
    private void escreveValorUrinario(EscreverXmlDB xml, final Map<String, String> dadosAdicionais) {
        String valorUrinario = dadosAdicionais.get("Volume");
        valorUrinario = new BigDecimal(valorUrinario).toBigInteger().toString();
        xml.escrever(TAG_VOLUME_URINARIO, valorUrinario);
    }

    /**
     * Writes the request-level fields. Priority is U for urgent and R otherwise. Height and weight
     * come from the requisition, but exam additional data replaces them when the requisition value
     * is empty or zero, or when an exam carries confirmar=true. Decimal commas become dots.
     */
    private void escreverRequisicao(EscreverXmlDB xml, Registro requisicao, TipoObservacao tipoObservacao,int digitosTuboFilial, int digitosTuboRequisicao) throws ParseException {
        xml.escrever(TAG_NUMERO_ATENDIMENTO_APOIADO, getCodigo(requisicao.getString(FIL_CODIGO), requisicao.getString(REQ_CODIGO),digitosTuboFilial,digitosTuboRequisicao));
        xml.escrever(TAG_CODIGO_PRIORIDADE, requisicao.getBoolean("req_urgente") ? "U" : "R");
        xml.escrever(TAG_DESCRICAO_DADOS_CLINICOS, requisicao.getString(tipoObservacao.getCodigo()));
        xml.escrever(TAG_DESCRICAO_MEDICAMENTOS, "");
        xml.escrever(TAG_DATA_HORA_DUM, Funcoes.formataData("yyyy-MM-dd", requisicao.getDate("req_dum")));

        String altura = Funcoes.textoVazio(requisicao.getString(REQ_ALTURA2)) ? "" : Funcoes.formataDecimal(requisicao.getDouble(REQ_ALTURA2)).replace(',', '.');

        final String confirmarDados = getDadosAdicionais("confirmar", (ArrayList<Registro>) requisicao.getValor("listaexames"));
        
        // && binds tighter than ||, so this reads: no height, or zero height, or confirmar set to
        // true.
        if (Funcoes.textoVazio(altura) || requisicao.getDouble(REQ_ALTURA2) == 0 || !Funcoes.textoVazio(confirmarDados) && "true".equalsIgnoreCase(confirmarDados)) {
            String dado = getDadosAdicionais(ALTURA, (ArrayList<Registro>) requisicao.getValor("listaexames"));
            if (!Funcoes.textoVazio(dado)) {
                altura = dado;
            }
        }
        xml.escrever(ALTURA, altura);
        // An empty weight counts as 0.0, so the fallback below is tried.
        Double peso = Funcoes.textoVazio(requisicao.getString("req_peso")) ? 0.0 : requisicao.getDouble("req_peso");

        if (peso <= 0 || !Funcoes.textoVazio(confirmarDados) && "true".equalsIgnoreCase(confirmarDados)) {
            final String dado = getDadosAdicionais("Peso", (ArrayList<Registro>) requisicao.getValor("listaexames"));
            if (!Funcoes.textoVazio(dado)) {
                // Double.valueOf throws on non-numeric additional data; the caller then reports
                // the error and gives up on the XML.
                peso = Double.valueOf(dado);
            }
        }
        xml.escrever(TAG_PESO, peso != null ? Funcoes.formataDecimal(peso).replace(',', '.') : "");
    }
    
    /**
     * Returns the named entry's value from the first exam whose dadosAdicionais text contains the
     * name and yields a value; returns null when no exam has it.
     */
    private String getDadosAdicionais(String dadoAdicional, ArrayList<Registro> exames) {
        for(Registro registro: exames) {
            String dadosAdicionais = registro.getString("dadosAdicionais");
            if (!Funcoes.textoVazio(registro.getString("dadosAdicionais")) && dadosAdicionais.contains(dadoAdicional)) {
                String valor = getAdicional(dadosAdicionais.split(","), dadoAdicional);
                if (valor != null) {
                    return valor;
                }
            }
            
        }
        return null;
    }

    /**
     * Parses entries of the form "{Altura=1.70, Peso=65}" after a comma split. For "{Altura=1.70"
     * the key is "Altura" and the value runs to the end, giving "1.70". For " Peso=65}" the key is
     * "Peso" and the value stops before the brace, giving "65". An entry without "=" makes
     * substring throw.
     */
    private String getAdicional(String[] adicionais, String dadoAdicional) {
        for(String adicional: adicionais) {
            String campo = adicional.trim().substring(adicional.trim().indexOf("{") + 1, adicional.trim().indexOf("="));
            if(campo.equalsIgnoreCase(dadoAdicional)) {
                Integer posicaoF = adicional.length();
                if(adicional.contains("}")) {
                    posicaoF = adicional.indexOf("}");
                }
                return adicional.substring(adicional.indexOf("=") + 1, posicaoF);
            }
        }
        return null;
    }

    /**
     * Joins the branch and the id, each passed through Funcoes.preencheZero at its own width.
     * analisarAmostrasParaAtualizacao and atualizarDadosReenvioDeLote split the same layout apart
     * again.
     */
    private String getCodigo(String filial, String id, int digitosTuboFilial, int digitosTuboRequisicao) {
        return String.format("%s%s", Funcoes.preencheZero(filial, digitosTuboFilial), Funcoes.preencheZero(id, digitosTuboRequisicao));
    }

    /**
     * Writes the patient block; the patient id uses the requisition digit width for the patient
     * code. CPF and health card come from the last exam in the list and stay empty when the list
     * is empty. The CPF loses commas, dots, slashes and hyphens.
     */
    private void escreverPaciente(EscreverXmlDB xml, Registro requisicao, List<Registro> exames, int digitosTuboFilial, int digitosTuboRequisicao) throws ParseException, XMLStringBuilderException {
        xml.abrir(TAG_LISTA_PACIENTE_APOIADO);
        xml.escrever(TAG_RG_PACIENTE_APOIADO, getCodigo(requisicao.getString(FIL_CODIGO), requisicao.getString("pac_codigo"),digitosTuboFilial,digitosTuboRequisicao));
        xml.escrever(TAG_NOME_PACIENTE, ajustaEspacamentoPaciente(requisicao.getString("pac_nome")));
        xml.escrever(TAG_SEXO_PACIENTE, verificaSexoPaciente(requisicao));
        xml.escrever(TAG_DATA_HORA_PACIENTE, Funcoes.formataData("yyyy-MM-dd", requisicao.getDate("pac_datanasc")));
        String cpf = "";
        String cartaoSus = "";
        // Each pass overwrites both values, so the last exam wins.
        for (Registro registro : exames) {
            cpf = registro.getString("pac_cpf");
            cartaoSus = registro.getString("pac_cartaosus");
        }
        xml.escrever(TAG_NUMERO_CPF, !Funcoes.textoVazio(cpf) ? StringUtil.limpaString(cpf, new String[]{",", ".", "/", "-"}) : "");
        xml.escrever(TAG_NUMERO_CARTAO_NACIONAL_SAUDE, cartaoSus);
        xml.fechar(TAG_LISTA_PACIENTE_APOIADO);
    }

    /**
     * Any sex other than exactly "M" or "F", lower case included, is sent as "I".
     */
    private String verificaSexoPaciente(Registro requisicao) {
        if (requisicao.getString("pac_sexo").equals("M")) {
            return "M";
        }
        return requisicao.getString("pac_sexo").equals("F") ? "F" : "I";
    }
    
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        return this.dao.getMaiorCodigoLote(numeroLote, codigoConvenio, configuracaoLabExterno, st, filial);
    }

    /**
     * Writes the XML in ISO-8859-1 with a matching declaration prepended. A write error is shown
     * and not rethrown, so callers cannot tell that it happened.
     */
    public void escreverArquivo(File arquivo, String xml) {
        try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(arquivo), StandardCharsets.ISO_8859_1);
                BufferedWriter writer = new BufferedWriter(fileWriter)) {
                writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + xml);
        } catch (IOException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    public boolean exportarExames() {
        return false;
    }

    /**
     * Prints the stored labels of one requisition. Multiguia codes are looked up when grouping is
     * set here or for that requisition; on SQLException they stay null. Labels read from the DAO
     * reply are deduplicated, joined by spaces and printed, and the new bytes are placed ahead of
     * any db labels already in the result. When labExterno is null or requisicao is empty, the
     * result is returned unchanged.
     */
    public RetornoImpressaoEtiquetas imprimirEtiquetaDBWS(String filial, String requisicao, LaboratorioExterno labExterno, String[] exames, int[] materiais, boolean isColetaWeb, Statement st, String impressora,
            String tamanhoNomeImpressora, String[] impressorasLocais, RetornoImpressaoEtiquetas retornoEtiquetas, Callable<Boolean> arquivar, Callable<Boolean> anular, boolean agruparGuiasInterface) {
        final List<byte[]> etqs = new ArrayList<>();
        Integer[] multiguias = null;
        String etiqueta = "";

        try {
            boolean agruparMultiguias = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, requisicao);

            if (agruparMultiguias) {
                multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
            } else {
                multiguias = new Integer[]{new Integer(requisicao)};
            }
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi recuperar as requisições multiguia\n" + ex.getMessage(), ex.getStackTrace());
        }

        if ((labExterno != null) && (!Funcoes.textoVazio(requisicao))) {
            
            try {
                final String retorno = dao.pesquisarEtiquetaDBWSPorRequisicao(filial, multiguias, exames, materiais, st);
                final String[] etiquetas = StringUtil.getValores(retorno, "etiqueta");
                etiqueta = StringUtil.implode(removeEtiquetaDuplicada(etiquetas), " ");
                final PrintService service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais));
                etqs.add(ImpressaoTermica.imprimirDireto(service, etiqueta, true, st, isColetaWeb, arquivar, anular));
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" + ex.getMessage(), ex.getStackTrace());
            }
            
            Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
            List<byte[]> etq = retornoEtiquetas.getEtiquetasLabExterno() != null && !retornoEtiquetas.getEtiquetasLabExterno().isEmpty() ? retornoEtiquetas.getEtiquetasLabExterno().get("db") : new ArrayList<>();

            etqs.addAll(etq);
            
            etiquetasLab.put("db", etqs);
            retornoEtiquetas.setEtiquetasLabExterno(etiquetasLab);
        }

        return retornoEtiquetas;
    }

    /**
     * Keeps the first occurrence of each label, in order; for example, A, B, A gives A, B.
     */
    private ArrayList<String> removeEtiquetaDuplicada(String[] etiquetas) {
        ArrayList<String> novaEtiqueta = new ArrayList<>();
        for (String etq : etiquetas) { 
            if(!novaEtiqueta.contains(etq)) {
                novaEtiqueta.add(etq);
            }
        }
        return novaEtiqueta;
    }

    /**
     * Drops at most one blank leading character and all blank trailing ones. The name must not be
     * empty, since substring(0, 1) would throw.
     */
    private String ajustaEspacamentoPaciente(String nomePaciente) {
        String firstChar = nomePaciente.substring(0, 1);
        if (Funcoes.textoVazio(firstChar)) {
            nomePaciente = nomePaciente.substring(1, nomePaciente.length());
        }

        String lastChar = "";
        do {
            lastChar = nomePaciente.substring(nomePaciente.length() - 1, nomePaciente.length());
            if (Funcoes.textoVazio(lastChar)) {
                nomePaciente = nomePaciente.substring(0, nomePaciente.length() - 1);
            }
        } while (Funcoes.textoVazio(lastChar));

        return nomePaciente;
    }

    /**
     * Reads the description for the default branch in Variaveis.filialPadrao, not the request's
     * branch. The statement it was given stays open for the caller. It returns "" when no row
     * exists or on any error.
     */
    private String getNomeProtocolo(String codigoLaboratorioExterno, Statement st) {
        String nomeLaboratorioExternoString = "";
        StringBuilder buf = new StringBuilder("select lae_descricao from labexterno ");
        buf.append("where fil_codigo = ?");
        buf.append(" and lae_codigo = ?");
        try {
            try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
                ps.setLong(1, valorNumerico(Variaveis.filialPadrao));
                ps.setLong(2, valorNumerico(codigoLaboratorioExterno));
                ResultSet rs = ps.executeQuery();
                if(rs.next()){
                    nomeLaboratorioExternoString = rs.getString("lae_descricao");
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportacaoParaDB (1085)");
        }
        return nomeLaboratorioExternoString;
    }
    
    /**
     * Reverses a lote at the lab through DBService, then turns its lists of running and refused
     * exams into one message. The desktop shows that message on an error screen, while coleta web
     * stores it in the result. The arquivar callback runs whenever the service call returns
     * without throwing.
     */
    @Override
    public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean isColetaWeb, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia, String login, int digitosTuboFilial,
            int digitosTuboRequisicao, String filialPadrao, String motivoEstorno) throws NumberFormatException, Exception {
        final RetornoEstornarLote retornoEstorno = new RetornoEstornarLote();
        
        SplashMensagem splash = null;
        if (!isColetaWeb) {
            splash = SplashMensagem.getInstancia(this);
            splash.mostrar("Aguarde enquanto estornamos o lote do Laboratório Diagnóstico Brasil");
        }
        
        final DBService serviceDB = new DBService();
        serviceDB.estornarLote(isColetaWeb, numeroLote, requisicoes, labSelecionado, agruparMultiguia, digitosTuboFilial, digitosTuboRequisicao, arquivar, anular, agruparInterface, agruparMultiguia, st, retornoEstorno, filialPadrao, login);
        
        final String retorno = trataRetornoDB(serviceDB);
        
        if (!Funcoes.textoVazio(retorno)) {
            if (!isColetaWeb) {
                splash.apagar();
                final ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(retorno, retorno);
                VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(),
                        "Estorno Lab. Diagnóstico Brasil.", erroRetornoWebServiceLabExterno, false,
                        "Diagnóstico Brasil");
            } else {
                retornoEstorno.setMensagem(retorno);
            }
        }
        if (!isColetaWeb) {
            splash.apagar();
        }
        arquivar.call();
        return retornoEstorno;
    }

    /**
     * Concatenates the exams in progress, then the exams whose reversal was refused, then the
     * service's return and integration error messages. Both loops share one counter. So with two
     * running exams and one refused, the refused entry starts fresh text, because the counter 2 is
     * not below that list's size of 1.
     */
    private String trataRetornoDB(DBService serviceDB) {
        String mensagem = "";
        StringBuilder retorno = new StringBuilder();
        Integer contador = 0;
        if (serviceDB.getListaAndamento() != null && serviceDB.getListaAndamento().size()>0) {
            for (String exames : serviceDB.getListaAndamento().values()) {
                if (contador > 0 && contador < serviceDB.getListaAndamento().size()) {
                    mensagem += (", " + exames);
                } else {
                    mensagem = exames;
                }
                contador++;
            }
            retorno.append("O(s) exame(s) da requisição não podem ser cancelados, porque já estão em andamento no Laboratório Diagnóstico Brasil: \n").
                    append(mensagem);
        }
        
        if (serviceDB.getListaNaoEstornados() != null && serviceDB.getListaNaoEstornados().size() > 0) {
            for (Map.Entry<String, String> entry : serviceDB.getListaNaoEstornados().entrySet()) {
                String exames = entry.getKey();
                if (contador > 0 && contador < serviceDB.getListaNaoEstornados().size()) {
                    mensagem += (", " + exames);
                } else {
                    mensagem = exames;
                }
                contador++;
            }
            retorno.append("O(s) exame(s) abaixo tiveram seu cancelamento negado no Laboratório Diagnóstico Brasil:\n").append(mensagem).append("\n" + serviceDB.getMensagemRetorno());
            retorno.append(serviceDB.getMensagemErroIntegracao());
        }

        // These two messages are appended in every case, so the result carries them even when both
        // lists are empty.
        retorno.append(serviceDB.getMensagemRetorno()).append("\n").append(serviceDB.getMensagemErroIntegracao());

        return retorno.toString();
    }

    /**
     * Runs when the reply parse found errors or the reply is empty. Every exam of the requisition
     * is queued for local reversal. Only exams with no matching error are also queued for reversal
     * at the lab, matched by exam and material or by parent exam and material, with repeats
     * removed. DBService.estornarPorExame does both reversals; the desktop then lists the errors,
     * and imprimiu is set false.
     */
    private void trataSituacaoErro(String numeroLote, boolean reenvio, Statement st, boolean isColetaWeb, int digitosTuboFilial, int digitosTuboRequisicao, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, 
            int agruparInterface, boolean agruparGuiaGeralOuLabExterno, String retornoDB, ParseErroRetornoWebServiceDB parseErroRetornoDB, Statement st2, Statement st3, String variaveisLogin, 
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, 
            int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Registro registro, String filialPadrao) throws SQLException {
        if (!parseErroRetornoDB.getListaErroRetornoDB().isEmpty() || StringUtil.isEmpty(retornoDB)) {
            List<ParseErroRetornoWebServiceDB> errosParaTela = new ArrayList<>();
            ArrayList<Registro> examesParaEstornarDB = new ArrayList<>();
            ArrayList<Registro> examesParaEstornarEvtevex = new ArrayList<>();
            if (!Funcoes.textoVazio(numeroLote)) {
                parseErroRetornoDB.getRegistroEstornado().setValor("lex_codigo", numeroLote);
            }
            errosParaTela.addAll(parseErroRetornoDB.getListaErroRetornoDB());

            ArrayList<Registro> examesRequisicaoEvtevex = (ArrayList<Registro>) parseErroRetornoDB.getRegistroEstornado().getValor("listatodosexames");
            // The exam list falls back from listatodosexames to backup_lista_exames to
            // listaexames, taking the first one present.
            examesRequisicaoEvtevex = examesRequisicaoEvtevex == null ? (ArrayList<Registro>) parseErroRetornoDB.getRegistroEstornado().getValor("backup_lista_exames") : examesRequisicaoEvtevex;
            examesRequisicaoEvtevex = examesRequisicaoEvtevex == null ? (ArrayList<Registro>) parseErroRetornoDB.getRegistroEstornado().getValor("listaexames") : examesRequisicaoEvtevex;

            for (Registro ex : examesRequisicaoEvtevex) {
                if (ex.getValor("listaexamesdesmantigos") != null) {
                    for (Registro desm : (ArrayList<Registro>) ex.getValor("listaexamesdesmantigos")) {
                        
                        if (!examesParaEstornarEvtevex.contains(ex)) {
                            examesParaEstornarEvtevex.add(ex);
                        }

                        if (errosParaTela.stream().noneMatch(erro -> erro.getExame() != null
                                && erro.getExame().equalsIgnoreCase(desm.getString(EXA_CODIGO))
                                && erro.getCodigoMaterial().equalsIgnoreCase(desm.getString(MCO_CODIGO)))
                                && !examesParaEstornarDB.contains(desm)) {
                            // These flags are set on the exam records of the estornado
                            // requisition, which is the record then passed to DBService.
                            ex.setValor("exa_exportado", false);
                            ex.setValor("exr_situacao", "0");
                            desm.setValor("listaexames", null);
                            examesParaEstornarDB.add(desm);                            
                        }
                    }

                } else {             

                    if (!examesParaEstornarEvtevex.contains(ex)) {
                        examesParaEstornarEvtevex.add(ex);
                    }

                    if (errosParaTela.stream().noneMatch(erro -> erro.getExamePai().equalsIgnoreCase(ex.getString(EXA_CODIGO)) && erro.getCodigoMaterialPai().equalsIgnoreCase(ex.getString(MCO_CODIGO))
                            || erro.getExame().equalsIgnoreCase(ex.getString(EXA_CODIGO)) && erro.getCodigoMaterial().equalsIgnoreCase(ex.getString(MCO_CODIGO)))
                            && !examesParaEstornarDB.contains(ex)) {
                        ex.setValor("exa_exportado", false);
                        ex.setValor("exr_situacao", "0");
                        examesParaEstornarDB.add(ex);
                    }
                }
            }

            if (!examesParaEstornarEvtevex.isEmpty()) {
                final RetornoEstornarLote retornoEstorno = new RetornoEstornarLote();
                // Repeats are removed only from the list sent for reversal at the lab; the local
                // list already holds each exam once.
                examesParaEstornarDB = filtrarExamesRepetidos(examesParaEstornarDB);

                final DBService serviceDB = new DBService();
                serviceDB.estornarPorExame(isColetaWeb, numeroLote, parseErroRetornoDB.getRegistroEstornado(),
                        labSelecionado, digitosTuboFilial, digitosTuboRequisicao, arquivar, anular, agruparInterface,
                        agruparGuiaGeralOuLabExterno, st, retornoEstorno, examesParaEstornarDB, examesParaEstornarEvtevex, tipoEtiq, st2, st3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
                        agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, filialPadrao);
                // The parsed error list is handed back in the result so the caller can show or
                // report it.
                retorno.setListaErroRetornoDB(parseErroRetornoDB.getListaErroRetornoDB());
            }

            if (!isColetaWeb) {
                AlertaErroRetornoWebServiceDB.novaInstancia(Laboratorio.getInstancia(), errosParaTela);
            }

            retorno.setImprimiu(false);
        }
    }

    /**
     * Keeps the first exam for each exa_codigo and mco_codigo pair, comparing case-insensitively
     * and keeping the original order.
     */
    private ArrayList<Registro> filtrarExamesRepetidos(ArrayList<Registro> examesParaEstornarDB) {

        ArrayList<Registro> filtrados = new ArrayList<>();
        for (Registro exame : examesParaEstornarDB) {
            if (filtrados.stream().noneMatch(filtrado -> filtrado.getString(EXA_CODIGO).equalsIgnoreCase(exame.getString(EXA_CODIGO)) && filtrado.getString(MCO_CODIGO).equalsIgnoreCase(exame.getString(MCO_CODIGO)))) {
                filtrados.add(exame);
            }
            
        }
        
        return filtrados;
    }
}
