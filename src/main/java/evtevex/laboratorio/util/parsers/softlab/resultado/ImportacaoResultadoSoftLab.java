/*
 * Imports SoftLab results into the local exam records through SoftLab's HTTP API, in a Swing
 * screen. Pressing the web-service button opens InformaPeriodoImportacaoSoftLab, and
 * importarResultadoWs then picks one of three modes from that dialog: the lab's released list, a
 * single requisition, or a date range. The list and range modes both end up in importarRequisicao,
 * so every mode goes through it. importarRequisicao asks SoftLab for one RTF report per exam,
 * saves a copy under the user's home folder and passes it to processarResultado.
 * processarResultado writes the result into the exam record, exports it and logs notifications.
 * Rows for the printable report build up in modeloRelatorio until the next import click clears
 * them.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.RtfDigitacao;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.softlab.ComunicacaoSoftLab;
import evtevex.laboratorio.util.parsers.softlab.dto.ExameRequisicaoDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.FilialRequisicaoDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.RespostaDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.RetornoConsultaLiberacaoDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

import org.json.JSONObject;
import org.json.XML;

/**
 * Each instance is bound to one external lab code and reads that lab's LabExternoVO for its
 * SoftLab connection settings and its automatic-conferral settings.
 */
public class ImportacaoResultadoSoftLab extends AbstractImportadorResultadoLabExterno {

    /**
     * Title and description passed to the base screen constructor.
     */
    private static final String TITULO = "Importação de resultados";
    private static final String DESCRICAO = "Importação de resultados do SoftLab utilizando API da Integração";
    /**
     * Access module code, exposed as a long by getModuloAcesso.
     */
    private static final String MODULO_ACESSO = "904000201";
    /**
     * Root folder for the saved copies of SoftLab responses; the subfolder resultadosSoftLab is
     * created under it on demand.
     */
    private static final String DIRETORIO_USUARIO = System.getProperty("user.home");
    /**
     * Prints the rows collected in modeloRelatorio; it lives in the extra right-aligned panel
     * handed to the base class.
     */
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    /**
     * Report rows added by adicionarAoModeloRelatorio; cleared in the constructor and on each
     * confirmed web-service import click, so a printout covers only the latest run.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    /**
     * Automatic conferral happens only when this flag is true and
     * codigoUsuarioConferenciaAutomatica is non-null; the same pair also gates enviarNotificacoes.
     */
    private boolean conferirAutomatico = false;
    private String codigoUsuarioConferenciaAutomatica = null;
    /**
     * Replaced by a new dialog on every import click; importarResultadoWs only re-enables the
     * button while it is still null.
     */
    private InformaPeriodoImportacaoSoftLab periodoImportacao;
    private LabExternoVO labExterno;
    private transient ImportacaoResultadoSoftLabDao dao;
    /**
     * Keyed by "filial-requisicao" with the requisition code as value; it is reset at the start of
     * each importarRequisicao, filled by processarResultado and read by enviarNotificacoes.
     */
    private Map<String, String> requisicoesEnvioNotificacao = new HashMap<>();

    /**
     * The file-based import button is hidden and the web-service one shown, so importarResultado,
     * which is empty here, is never offered.
     */
    public ImportacaoResultadoSoftLab(int codigoLabExterno) {
        super(TITULO, DESCRICAO, codigoLabExterno, Protocolo.SoftLab, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        modeloRelatorio.clear();
        buttonImportar.setVisible(false);
        buttonImportarWS.setVisible(true);
        buttonImportarWS.setEnabled(true);
        getPanelAdicional().add(buttonImprimir);
        dao = new ImportacaoResultadoSoftLabDao();

        // A failure while loading the lab is only shown to the user, so the screen still opens
        // with labExterno possibly unset.
        try {
            labExterno = pesquisarPorCodLabExterno(codigoLabExterno);

            // The conferral settings are read only when the lab record carries a code; otherwise
            // both fields keep their defaults, which disable automatic conferral.
            if (labExterno.getCodigo() != null) {
                conferirAutomatico = labExterno.getConferirAutomatico();
                // The conferral user is kept only when it is neither a database null nor empty
                // text; any other value leaves it null, which turns automatic conferral off.
                codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(labExterno.getCodigoUsuarioConferir())
                        && !Funcoes.textoVazio(
                        labExterno.getCodigoUsuarioConferir()) ? labExterno.getCodigoUsuarioConferir() : null;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSoftLab");
        }

    }

    /**
     * Routes the two buttons this screen adds or changes; every other event goes to the base class
     * unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonImportarWS) {
            // The import starts only if the dialog was confirmed; on cancel the report is kept and
            // the button stays enabled.
            if (periodoImportacaoPreenchido()) {
                modeloRelatorio.clear();
                // Disabled here so it cannot be pressed twice; importarResultadoWs and the finally
                // block of processarResultado enable it again.
                buttonImportarWS.setEnabled(false);
                super.actionPerformed(e);
            }
        } else if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);

        } else {
            super.actionPerformed(e);
        }
    }

    private boolean periodoImportacaoPreenchido() {
        // A fresh dialog is built on every click; isOk is read right after setVisible, so the
        // user's choice must be settled by the time setVisible returns.
        periodoImportacao = InformaPeriodoImportacaoSoftLab.novaInstancia(this.getTopLevelAncestor(), dao);
        periodoImportacao.setVisible(true);
        return periodoImportacao.isOk();
    }

    /**
     * The modes are tested in the order listing, requisition, period, and at most one runs; the
     * closing message is written even when none of them matched.
     */
    protected void importarResultadoWs() {
        if (periodoImportacao != null) {
            if (periodoImportacao.porListagem()) {
                importarListagemLiberacao();
            } else if (periodoImportacao.porRequisicao()) {
                setTextoInformacoes("\nIniciando a importação de resultados... ", true);
                // A null guide array makes importarRequisicao look up the multi-guide group
                // itself.
                importarRequisicao(periodoImportacao.getCodFilial(), periodoImportacao.getCodRequisicao(), null);
            } else if (periodoImportacao.porPeriodo()) {
                importarPeriodo(periodoImportacao);
            }

            setTextoInformacoes("\nImportação finalizada!", false);
        }
        buttonImportarWS.setEnabled(true);
    }

    /**
     * Turns a SoftLab order code into filial and requisição. It takes the part before the first
     * dot, pads it with Funcoes.preencheZero to the combined filial and requisição width, and cuts
     * it at the filial width. For example, with 2 filial digits and 6 requisição digits,
     * "01000123.2" gives filial "01" and requisição "000123". Empty input gives null.
     */
    private FilialRequisicaoDTO identificaFilialRequisicao(String codigoLis) {
        FilialRequisicaoDTO retorno = null;
        if (!Funcoes.textoVazio(codigoLis)) {
            String[] tmp = codigoLis.split("\\.");
            // split never returns null, but a code made only of dots gives an empty array, and
            // that case also returns null.
            if (null != tmp && tmp.length > 0) {
                String codigoSoftlab = Funcoes.preencheZero(
                        tmp[0],
                        ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                );
                String filial = codigoSoftlab.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String requisicao = codigoSoftlab.substring(ParametrosGerais.getDigitosTuboFilial());
                retorno = new FilialRequisicaoDTO(filial, requisicao);
            }
        }
        return retorno;
    }

    /**
     * Accepts exactly "exame|material" with a numeric material: "GLI|3" gives exam "GLI" and
     * material 3, while "GLI", "GLI|x" or "GLI|3|1" give null.
     */
    private ExameRequisicaoDTO identificarExameMaterial(String codigoLis) {
        ExameRequisicaoDTO retorno = null;
        if (!Funcoes.textoVazio(codigoLis)) {
            String[] tmp = codigoLis.split("\\|");
            if (null != tmp && tmp.length == 2 && Funcoes.isNumeric(tmp[1])) {
                String exame = tmp[0];
                String material = tmp[1];
                retorno = new ExameRequisicaoDTO(exame, Integer.parseInt(material));
            }
        }
        return retorno;
    }

    /**
     * Lists the results SoftLab has released and imports each listed exam on its own, with the
     * requisition and exam taken from SoftLab's codes.
     */
    private void importarListagemLiberacao() {
        setTextoInformacoes("\nSolicitando a listagem de resultados liberados no apoio... ", true);

        ComunicacaoSoftLab comunicacao = ComunicacaoSoftLab.getInstancia(labExterno.getConfiguracao());
        String pathResultadoExame = "/api/Laudo";
        try {
            RespostaDTO resposta = comunicacao.solicitarLoteLiberado(pathResultadoExame);
            if (resposta.getStatusCode() == 200) {
                gravarArquivoNaPastaDoUsuario(
                        resposta.getConteudo().getBytes(),
                        "ListagemLiberados",
                        Funcoes.formataData("ddMMyyyykkmmss", new Date()),
                        "json"
                );
                ObjectMapper mapper = new ObjectMapper();
                RetornoConsultaLiberacaoDTO[] exames = null;
                // Only a JSON error is caught here; an IOException from the request falls through
                // to the outer handler.
                try {
                    exames = mapper.readValue(
                            resposta.getConteudo(), RetornoConsultaLiberacaoDTO[].class
                    );

                    if (null != exames) {
                        if (exames.length > 0) {
                            for (RetornoConsultaLiberacaoDTO exame : exames) {
                                // An entry needs both SoftLab codes; entries missing either one
                                // are only reported, and the loop moves on to the next entry.
                                if (!Funcoes.textoVazio(exame.getCodigoExameLis()) && !Funcoes.textoVazio(
                                        exame.getCodigoPedidoLis())) {
                                    FilialRequisicaoDTO req = identificaFilialRequisicao(exame.getCodigoPedidoLis());
                                    ExameRequisicaoDTO exm = identificarExameMaterial(exame.getCodigoExameLis());
                                    if (null != req && null != exm) {
                                        // The exam and material narrow the DAO query to this one
                                        // exam, and the null guide array makes the multi-guide
                                        // group get looked up.
                                        importarRequisicao(req.getFilial(), req.getRequisicao(),
                                                null, exm.getExame(), exm.getMaterial());
                                    } else {
                                        setTextoInformacoes(
                                                "\nFilial/Requisição não identificada para " + exame.getCodigoPedidoLis(),
                                                false
                                        );
                                    }
                                } else {
                                    // Builds the message from whichever codes are missing; with
                                    // both missing it reads "Código do exame LIS ou Código LIS da
                                    // requisição não localizado".
                                    String msg = "";
                                    if (Funcoes.textoVazio(exame.getCodigoExameLis())) {
                                        msg = "Código do exame LIS";
                                    }
                                    if (Funcoes.textoVazio(exame.getCodigoPedidoLis())) {
                                        if (!Funcoes.textoVazio(msg)) {
                                            msg += " ou ";
                                        }
                                        msg += "Código LIS da requisição";
                                    }
                                    msg += " não localizado";
                                    setTextoInformacoes("\n" + msg, false);
                                }
                            }
                        } else {
                            setTextoInformacoes("\nNão há exames para importar na listagem", false);
                        }
                    }
                } catch (JsonProcessingException e) {
                    setTextoInformacoes("\nNão foi possível identificar a listagem de exames liberados ("
                            + e.getMessage() + ")", false
                    );
                }
            } else if (resposta.getStatusCode() == 404) {
                setTextoInformacoes("\nNão há exames para importar na listagem", false);
            } else {
                setTextoInformacoes("\nNão foi possível processar a listagem de exames liberados ("
                        + resposta.getStatusCode() + ")", false);
            }
        } catch (IOException e) {
            setTextoInformacoes("\nFalha ao solicitar a listagem de exames liberados ("
                    + e.getMessage() + ")", false);
        }

    }

    /**
     * Used by the requisition and period modes; it passes an empty exam code and a null material,
     * whereas the listing mode narrows the import to one exam.
     */
    private void importarRequisicao(String codFilial, String codRequisicao, Integer[] multiguias) {
        importarRequisicao(codFilial, codRequisicao, multiguias, "", null);
    }

    private boolean exameJaDigitado(String situacao) {
        return situacao != null && (
                situacao.equals("L")
                        || situacao.equals("C")
                        || situacao.equals("I")
                        || situacao.equals("E"));
    }

    /**
     * Fetches the RTF of every eligible exam in a requisition's guide group and processes each
     * one. Exams come from the DAO grouped by sequence number. Each exam is tried against each
     * guide in order until SoftLab answers 200, and failed answers are kept so
     * processarErroImportacaoResultado can report the most useful one. Any exception while
     * fetching cancels the whole requisition.
     */
    private void importarRequisicao(String codFilial, String codRequisicao, Integer[] multiguias, String codigoExame, Integer codigoMaterial) {
        try {
            // In the period mode codRequisicao is null and the guides arrive sorted, so the lowest
            // guide becomes the requisition code used in messages and file names.
            if (Funcoes.textoVazio(codRequisicao) && multiguias != null) {
                codRequisicao = String.valueOf(multiguias[0]);
            }

            if (multiguias == null) {
                multiguias = verificarRequisicaoMultiguia(codFilial, codRequisicao, labExterno.getAgruparmultiguias());
            }
            // Map from sequence number to the exams still to import; with exam and material both
            // given, only that pair is returned.
            Map<Integer, List<ExameRequisicaoDTO>> examesSequencia = dao.pesquisarExamesComLotePorRequisicao(codFilial, multiguias, codigoLabExterno, codigoExame, codigoMaterial);
            // Keyed by the SoftLab exam code, so an exam present in several sequences keeps only
            // the last result stored.
            Map<String, String> resultados = new ConcurrentHashMap<>();
            // Reset here, so notifications only cover records handled for this requisition.
            requisicoesEnvioNotificacao = new HashMap<>();
            if (!examesSequencia.isEmpty()) {

                // Used only in messages; the order codes actually sent are rebuilt for each guide
                // below.
                String codPedidoLis = Funcoes.preencheZero(codFilial, ParametrosGerais.getDigitosTuboFilial())
                        + Funcoes.preencheZero(codRequisicao, ParametrosGerais.getDigitosTuboRequisicao());

                setTextoInformacoes("\nSolicitando resultados da Requisição " + codPedidoLis, false);
                ComunicacaoSoftLab comunicacao = ComunicacaoSoftLab.getInstancia(labExterno.getConfiguracao());

                for (Map.Entry<Integer, List<ExameRequisicaoDTO>> exaSeq : examesSequencia.entrySet()) {
                    Integer sequencial = exaSeq.getKey();
                    List<ExameRequisicaoDTO> exames = exaSeq.getValue();
                    for (ExameRequisicaoDTO exame : exames) {
                        RespostaDTO resposta = new RespostaDTO();
                        try {
                            // Collects non-200 answers from every guide tried for this exam, so
                            // the error report can prefer one that is not a 404.
                            String codPedidoLisGuia = "";
                            List<RespostaDTO> retornoErroApoio = new ArrayList<>();
                            for (Integer guia : multiguias) {
                                codPedidoLisGuia = Funcoes.preencheZero(codFilial, ParametrosGerais.getDigitosTuboFilial())
                                        + Funcoes.preencheZero(guia.intValue(), ParametrosGerais.getDigitosTuboRequisicao());
                                // Sequence 0 sends the bare code, and any other sequence appends
                                // it after a dot: guide 123, filial 1 and sequence 2 give
                                // "01000123.2" with 2 and 6 digits.
                                String codPedidoLisSequencial = sequencial != 0 ? codPedidoLisGuia + "." + sequencial : codPedidoLisGuia;
                                // The situation is read separately for each guide, so the same
                                // exam can be fetched for one guide and skipped for another.
                                String situacao = dao.getSituacaoExameRequisicao(codFilial, String.valueOf(guia), exame.getExame(), exame.getMaterial());

                                if (!exameJaDigitado(situacao)) {
                                    // The SoftLab exam code is URL-encoded because it carries
                                    // characters such as '|' that cannot appear raw in a query
                                    // string.
                                    String exameEncoded = URLEncoder.encode(exame.getExameCodificadoParaSoftlab(), "UTF-8");
                                    String pathResultadoExame = "/api/Laudo/rtf?codigoPedidoLis=" + codPedidoLisSequencial + "&codigoExameLis=" + exameEncoded;
                                    resposta = comunicacao.enviarSolicitacao(pathResultadoExame);
                                    if (resposta.getStatusCode() == 200) {
                                        // Takes the body's bytes in the platform default charset
                                        // and reads them again as ISO-8859-1.
                                        String resultadoEncodado = new String(resposta.getConteudo().getBytes(), StandardCharsets.ISO_8859_1);
                                        // An RTF document closes with '}', so when the body ends
                                        // with some other character, that single last character is
                                        // dropped.
                                        if (!resultadoEncodado.endsWith("}")) {
                                            resultadoEncodado = resultadoEncodado.substring(0, resultadoEncodado.length() - 1);
                                        }
                                        resultados.put(exame.getExameCodificadoParaSoftlab(), resultadoEncodado.replace(System.lineSeparator(), ""));
                                        // The first guide that answers 200 wins; later guides are
                                        // not asked for this exam.
                                        break;
                                    } else {
                                        retornoErroApoio.add(resposta);
                                    }
                                } else {
                                    // An already typed exam gets an empty result and a fake 200,
                                    // so no error is printed. processarResultado then finds it
                                    // launched and reports it as "JÁ ...".
                                    resposta = new RespostaDTO();
                                    resposta.setStatusCode(200);
                                    resultados.put(exame.getExameCodificadoParaSoftlab(), "");
                                }

                            }

                            // Prints an error only when the last answer for this exam was not a
                            // 200.
                            processarErroImportacaoResultado(codPedidoLis, exame.getExameCodificadoParaSoftlab(), resposta, retornoErroApoio);
                        } catch (Exception e) {
                            setTextoInformacoes("\nFalha na comunicação com SoftLab - " + e.getMessage(), false);
                            setTextoInformacoes("\nImportação cancelada!", false);
                            return;
                        }
                    }
                }

                if (!resultados.isEmpty()) {
                    for (Map.Entry<String, String> resultado : resultados.entrySet()) {
                        // Each RTF is saved as
                        // ~/resultadosSoftLab/<requisição>/<filial>_<requisição>_<exam key>.rtf
                        // before it is processed, so a copy exists even if processing fails.
                        gravarArquivoNaPastaDoUsuario(
                                resultado.getValue().getBytes(),
                                codFilial + "_" + codRequisicao + "_" + resultado.getKey(),
                                codRequisicao,
                                "rtf"
                        );
                        processarResultado(codFilial, codRequisicao, resultado.getKey(), resultado.getValue());
                    }
                }
            } else {
                setTextoInformacoes(String.format(
                        "\nNa requisição informada (%s, %s), não há exames que atendam os requisitos de importação.",
                        codFilial, codRequisicao), false
                );
                return;

            }
        } catch (Exception e) {
            // Errors outside the per-exam loop are only printed to the console, and the caller
            // goes on to the next requisition.
            e.printStackTrace();
        }
    }

    /**
     * Writes the bytes to ~/resultadosSoftLab/<identificador>/<nomeArquivo>.<extensao>, creating
     * the folders when needed. A '|' in the name becomes '_', so "GLI|3" is stored as "GLI_3".
     * Write failures are only printed, and the import goes on without the copy.
     */
    private void gravarArquivoNaPastaDoUsuario(byte[] conteudo, String nomeArquivo, String identificador, String extensao) {
        Path diretorioResultadoSoftLab = Paths.get(DIRETORIO_USUARIO + File.separator + "resultadosSoftLab");
        try {
            if (!diretorioResultadoSoftLab.toFile().exists()) {
                Files.createDirectories(diretorioResultadoSoftLab);
            }

            Path diretorioRequisicaoSoftLab = Paths.get(DIRETORIO_USUARIO + File.separator + "resultadosSoftLab" + File.separator + identificador);
            if (!diretorioRequisicaoSoftLab.toFile().exists()) {
                Files.createDirectories(diretorioRequisicaoSoftLab);
            }

            Files.write(Paths.get(diretorioRequisicaoSoftLab.toString() + File.separator + nomeArquivo.replace("|", "_") + "." + extensao), conteudo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the exam code, which is the text before the first '|', and then SoftLab's error.
     * Among the failed answers, the last one that is not a 404 replaces resposta, so a real error
     * is shown ahead of a plain "not found".
     */
    private void processarErroImportacaoResultado(String codPedidoLis, String exame, RespostaDTO resposta, List<RespostaDTO> retornoErroApoio) {
        if (resposta.getStatusCode() != 200) {
            setTextoInformacoes("\nImportando " + exame.substring(0, exame.indexOf("|")) + " da Requisição " + codPedidoLis, false);
            for (RespostaDTO retorno : retornoErroApoio) {
                if (retorno.getStatusCode() != 404) {
                    resposta = retorno;
                }
            }
            setTextoInformacoes(" - Retorno do apoio: " + processaJsonDeErro(resposta), false);
        }
    }

    /**
     * Gets from the DAO the requisitions in the chosen period for this lab, grouped by filial, and
     * imports them one filial at a time. A database error is only printed.
     */
    private void importarPeriodo(InformaPeriodoImportacaoSoftLab periodoSoftlab) {
        try {
            setTextoInformacoes("\nConsultando as requisições do Período informado... ", true);

            Map<Integer, List<String>> filialRequisicao = dao.pesquisarExamesLoteExterno(periodoSoftlab, codigoLabExterno);
            if (!filialRequisicao.isEmpty()) {
                for (Map.Entry<Integer, List<String>> filReq : filialRequisicao.entrySet()) {
                    String filial = String.valueOf(filReq.getKey());
                    List<String> requisicoes = filReq.getValue();
                    importar(filial, requisicoes);
                }
            } else {
                setTextoInformacoes(
                        "\nNão há no período informado, requisições que atendam os requisitos de importação."
                                + " Importação Finalizada!",
                        false
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each multi-guide group once. It takes the first requisition still pending, finds its
     * group, sorts it so the lowest guide comes first, imports the group and removes all of its
     * guides from the list. For example, ["10","11","20"], where 10 and 11 form a group, imports
     * [10, 11] once and leaves ["20"]. The group must contain the requisition itself, or that
     * requisition is never removed and the loop does not end.
     */
    private void importar(String filial, List<String> requisicoes) {
        while (!requisicoes.isEmpty()) {
            String req = requisicoes.get(0);
            Integer[] multiguias = verificarRequisicaoMultiguia(filial, req, labExterno.getAgruparmultiguias());
            Arrays.sort(multiguias);
            importarRequisicao(filial, null, multiguias);
            removeGuiasSolicitadas(requisicoes, multiguias);
            if (requisicoes.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Compares numerically, so "0010" and 10 count as the same guide; an entry that is not a
     * number makes Integer.valueOf throw.
     */
    private void removeGuiasSolicitadas(List<String> requisicoes, Integer[] multiguias) {
        List<String> guiasAManter = requisicoes.stream()
                .filter(guia -> !Arrays.asList(multiguias).contains(Integer.valueOf(guia)))
                .collect(Collectors.toList());
        requisicoes.clear();
        requisicoes.addAll(guiasAManter);
    }

    /**
     * Writes one SoftLab RTF into every matching exam record across the requisition's guides,
     * including desmembrado children linked to a parent exam. Each record is checked, formatted
     * through Resultado, saved as complete (L) or partial (P), optionally conferred, reported,
     * exported and marked for notification. The three statements are closed in the finally block,
     * so none of the helpers may keep them.
     */
    private void processarResultado(String codFilial, String codRequisicao, String exameMaterial,
                                    String resultadoSoftLab) {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        // exameMaterial is the "exame|material" key built in importarRequisicao; "GLI|3" gives
        // exam "GLI" and material "3".
        String codExameEvtevex = exameMaterial.split("\\|")[0];
        String codMaterialEvtevex = exameMaterial.split("\\|")[1];

        try {
            // The guide group is looked up again here, because importarRequisicao passes only the
            // requisition code.
            Integer[] multiguias = verificarRequisicaoMultiguia(codFilial, codRequisicao, labExterno.getAgruparmultiguias());
            LinkedList<Registro> listaRegistros = carregarExamesPaiEFilhos(st, codFilial, codExameEvtevex, codMaterialEvtevex, multiguias);

            if (listaRegistros == null || listaRegistros.isEmpty()) {
                setTextoInformacoes("\nRequisição não encontrada: " + codFilial + codRequisicao, false);
                return;
            }

            for (Registro reg : listaRegistros) {
                // For a desmembrado record the parent's exam and material are used in messages and
                // in the interfaceamento update at the end, while the child's codes stay in reg.
                String codExame = exameDesmembrado(reg) ? reg.getString("examePai") : reg.getString("exa_codigo");
                String mcoCodigo = exameDesmembrado(reg) ? reg.getString("mcoPai") : reg.getString("mco_codigo");

                String codPedidoLis = Funcoes.preencheZero(codFilial, ParametrosGerais.getDigitosTuboFilial())
                        + Funcoes.preencheZero(codRequisicao, ParametrosGerais.getDigitosTuboRequisicao());

                if (exameDesmembrado(reg)) {
                    setTextoInformacoes("\nImportando " + codExame + " (" + reg.getString("exa_codigo") + ") da Requisição " + codPedidoLis, false);
                } else {
                    setTextoInformacoes("\nImportando " + codExame + " da Requisição " + codPedidoLis, false);
                }

                // Records that are already launched or not related to this lab are reported and
                // skipped before anything is written.
                if (possuiErro(st, reg, codFilial, codRequisicao, codExame, codMaterialEvtevex)) {
                    continue;
                }

                String codigoExame = reg.nulo("examePai") ? reg.getString("exa_codigo") : reg.getString("examePai");

                // A partially saved exam keeps the formatting stored on the record, so the new
                // data is merged into the layout already in use instead of the default one.
                boolean salvoParcial = reg.getString("exr_situacao").equals("P");

                // Receives reg together with the layout field name; formato below then reads
                // formatoPadrao from reg.
                ExameUtil.pegaLayoutIdade(
                        reg.getString("fil_codigo"),
                        Integer.parseInt(reg.getString("req_idade")),
                        reg.getString("req_anomes"),
                        reg.getString("codigo-layout"),
                        codigoExame,
                        Integer.parseInt(reg.getString("mco_codigo")),
                        Integer.parseInt(reg.getString("met_codigo")),
                        "elm_formato",
                        reg
                );

                Registro formato = new Registro();
                formato.setValor("formato", reg.getValor("formatoPadrao"));
                formato.setValor("met_codigo", reg.getValor("met_codigo"));

                Registro formatacao = salvoParcial ? (Registro) reg.getValor("formatacao") : formato;

                if (formatacao != null && !Funcoes.textoVazio(formatacao.getString("formato"))) {
                    Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(
                            reg.getString("req_codigo"),
                            reg.getString("exa_codigo"),
                            reg.getString("mco_codigo"),
                            reg.getString("fil_codigo"),
                            false,
                            false
                    );

                    // The RTF field is looked up in the default format even when the saved partial
                    // formatting is used, and the RTF is stored in dados under that field name.
                    String campoImportacao = carregarCampoImportacao(formato.getValor("formato").toString(), reg, codMaterialEvtevex);
                    dados.put(campoImportacao, resultadoSoftLab);

                    final Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(
                            reg.getString("fil_codigo"),
                            reg.getString("req_codigo"),
                            reg.getString("pac_codigo"),
                            reg.getString("exa_codigo"),
                            reg.getString("mco_codigo"),
                            reg.getString("met_codigo")
                    );

                    Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));
                    // When the exam has histories but none by code, the filial's general histories
                    // are loaded instead.
                    if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
                        historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
                    }

                    dados.putAll(RecepcaoUtil.preencheHashDados(
                            reg.getString("fil_codigo"),
                            reg.getString("req_codigo"),
                            reg.getString("exa_codigo"),
                            reg.getString("mco_codigo")
                    ));

                    Map<String, Object> resposta = Resultado.getCamposResultado(reg.getString("exr_resposta"));

                    // This first Resultado is built only to produce the current result text, which
                    // goes into the full constructor as its last argument.
                    Resultado res = new Resultado(formatacao.getString("formato"), dados);
                    res = new Resultado(
                            null,
                            formatacao.getString("formato"),
                            dados, resposta,
                            historicos.get("historicoporcodigo"),
                            historicos.get("historicopormnemonico"),
                            resAnterior, null, true,
                            ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
                            false, res.getResultado());

                    res.atualizarComponentes();

                    // An unmet condition stops this record before anything is saved, and only a
                    // report row is added.
                    if (!res.verificarCondicao()) {
                        adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), Situacao.CONDICAO_INSATISFEITA);
                        setTextoInformacoes(" - Resultado de " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
                        continue;
                    }
                    Util.gravaAlteracaoExameRequisicao(st, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

                    // The link between the requisition and the external lab is inserted only when
                    // it is missing, so repeated imports do not duplicate it.
                    if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), codPedidoLis)) {
                        inserirDadosRequisicao(st, codigoLabExterno, codPedidoLis, reg.getString("fil_codigo"), reg.getInt("req_codigo"));
                    }

                    // Exams that do not allow partial saving always count as complete, so only
                    // exams flagged exa_salvaparcial can end up in situation P.
                    boolean completo = validaResultadoCompleto(reg, res);

                    String novaSituacao = completo ? "L" : "P";
                    String resultado = res.getResultado();

                    // A check counts as required only when it returns 1.
                    boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
                    boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

                    boolean marcarConferido = false;
                    // Only complete results are conferred automatically. Validation 1 confers, 2
                    // skips conferral silently, and any other value prints the reason and adds a
                    // VALIDACAO_INSATISFEITA row.
                    if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
                        if (completo) {
                            int verificacao = res.verificarValidacao();
                            marcarConferido = (verificacao == 1);
                            if (!marcarConferido && verificacao != 2) {
                                setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: "
                                                + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo")
                                                + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""),
                                        false);
                                adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), Situacao.VALIDACAO_INSATISFEITA);

                            }
                        }
                    }

                    // From here on a desmembrado record carries the parent's exam code, so saving,
                    // reporting and export all target the parent exam.
                    if (!reg.nulo("examePai")) {
                        reg.setValor("exa_codigo", reg.getString("examePai"));
                    }

                    // Runs after the change log and the lab link have been written; a failure adds
                    // a report row and skips saving, exporting and notification for this record.
                    if (!isLatin1(resultadoSoftLab)) {
                        adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), Situacao.VALIDACAO_INSATISFEITA);
                        continue;
                    }

                    salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
                    adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), verificaStatus(completo, marcarConferido));

                    // Only complete results feed the control tables and the web export; with the
                    // collection-date parameter set, both the date and the time come from
                    // exr_datamaterial.
                    if (completo) {
                        Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta()
                                ? reg.getDate("exr_datamaterial")
                                : new Date();

                        Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta()
                                ? reg.getDate("exr_datamaterial") :
                                new Date();

                        atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
                        processaExportarParaWeb(st, st2, st3, reg, formatacao, novaSituacao, resultado);
                    }

                    // Runs for both complete and partial saves; errors are shown but do not stop
                    // the import.
                    editarRequisicaoExportaFiliais(st2, reg);

                    atualizarSituacaoExameInterfaceamento(st, reg);

                    // Applies the same status to the parent codes taken at the top of the loop;
                    // for an ordinary exam this repeats the update just above.
                    DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), codExame, mcoCodigo, 8);

                    setTextoInformacoes(" - " + verificaStatus(completo, marcarConferido).descricao.toUpperCase(), false);

                    // The key must join filial and requisition with "-", because
                    // enviarNotificacoes splits on that character.
                    final String filialRequisicao = reg.getString("fil_codigo") + "-" + reg.getString("req_codigo");
                    requisicoesEnvioNotificacao.put(filialRequisicao, reg.getString("req_codigo"));

                } else {
                    setTextoInformacoes(" - Erro ao importar: Laudo não encontrado", false);
                }
            }

            // Runs after each result, with every requisition gathered since importarRequisicao
            // last reset the map.
            enviarNotificacoes(requisicoesEnvioNotificacao);
            buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > -1);
            Conexao.arquivaSQL();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Re-enables the import button after each result, even while other results of the same
            // run are still waiting.
            buttonImportarWS.setEnabled(true);
            Conexao.fecharStatement(st, st2, st3);
        }
    }

    /**
     * Returns true unless the exam allows partial saving and Resultado reports missing fields.
     */
    private boolean validaResultadoCompleto(Registro reg, Resultado res) {
        boolean completo = true;
        if (reg.getBoolean("exa_salvaparcial")) {
            completo = res.resultadoCompleto(true);
        }
        return completo;
    }

    /**
     * A record is desmembrado when examePai is set and differs from exa_codigo. processarResultado
     * overwrites exa_codigo with examePai, so after that point this check returns false.
     */
    private boolean exameDesmembrado(Registro reg) {
        return !Funcoes.textoVazio(reg.getString("examePai")) && !reg.getString("examePai").equals(reg.getString("exa_codigo"));
    }

    /**
     * Creates the SMS, e-mail, push and WhatsApp logs for every requisition in the map, but only
     * when automatic conferral is active. Keys without a "-" are skipped, and both statements are
     * closed even if a channel fails.
     */
    private void enviarNotificacoes(Map<String, String> hashMapFilialRequisicao) throws Exception {
        if (!hashMapFilialRequisicao.isEmpty() && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            String filial = "";
            String requisicao = "";
            try {
                for (Map.Entry<String, String> filReq : hashMapFilialRequisicao.entrySet()) {
                    String[] filialRequisicao = filReq.getKey().split("-");
                    if (filialRequisicao.length > 1) {
                        filial = filialRequisicao[0];
                        requisicao = filialRequisicao[1];
                        criarLog(st, st2, filial, requisicao);
                    }
                }
            } finally {
                Conexao.fecharStatement(st, st2);
            }
        }
    }

    /**
     * Each channel is checked on its own, so blocking one channel for a requisition does not stop
     * the others.
     */
    private void criarLog(Statement st, Statement st2, String filial, String requisicao) throws Exception {
        if (!SMSUtil.isBloquearSMSExamePronto(filial, requisicao, st)) {
            SMSUtil.criaLogSmsComDadosRequisicao(filial, requisicao, ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
        }

        if (!EmailUtil.isBloquearEmailExamePronto(filial, requisicao, st)) {
            EmailUtil.criaLogEmail(filial, requisicao, null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, filial), Variaveis.login, DBUtil.buscaTipoBase(st, filial));
        }

        if (!PushUtil.isBloquearPushExamePronto(filial, requisicao, st)) {
            PushUtil.criaLogPushComDadosRequisicao(filial, requisicao, TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
        }

        if (!WhatsAppUtil.isBloquearWhatsappExamePronto(filial, requisicao, st)) {
            WhatsAppUtil.criaLogWhatsappComDadosRequisicao(filial, requisicao, TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, filial));
        }
    }


    /**
     * Marks the exam row with "U" for ExportaFiliais; errors are shown to the user and the import
     * goes on.
     */
    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
        try {
            ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")),
                    reg.getInt("req_codigo"),
                    reg.getString("exa_codigo"),
                    reg.getInt("mco_codigo"),
                    "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSoftLab");
        }
    }

    /**
     * Runs only for filials that export to the web base. It builds the web result and exports it,
     * sends the PDF when the filial is set up for it, and updates the exam order page. That last
     * call uses the global Variaveis.codigoBaseWeb, while the calls before it use the filial's own
     * base.
     */
    private void processaExportarParaWeb(Statement st, Statement st2, Statement st3, Registro registro, Registro formatacao, String novaSituacao, String resultado) throws Exception {
        if (exportarBaseWeb(registro.getString("fil_codigo"))) {
            Map<String, Object> mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3,
                    registro.getString("fil_codigo"),
                    registro.getString("req_codigo"),
                    registro.getString("exa_codigo"),
                    registro.getString("mco_codigo"),
                    resultado,
                    false
            );
            exportarParaWeb(st, getCodigoBaseWeb(registro.getString("fil_codigo")), novaSituacao,
                    registro, mapa, resultado, formatacao.getString("formatotexto"));

            if (ExportaWeb.isGerarPdfResultado(st, registro.getString("fil_codigo"))) {
                ExportaWeb.enviarResultadoPDF(st, registro.getString("fil_codigo"), registro.getString("req_codigo"), getCodigoBaseWeb(registro.getString("fil_codigo")));
            }

            ExportaWeb.atualizaPaginaOrdemExameWeb(st, registro.getString("fil_codigo"),
                    registro.getString("req_codigo"), Variaveis.codigoBaseWeb);
        }
    }

    /**
     * Returns true when a record must be skipped and prints why. A null record is skipped without
     * a message. Report rows use the codes passed in, so a desmembrado record is reported under
     * its parent exam.
     */
    private boolean possuiErro(Statement st, Registro registro, String codFilial, String codRequisicao,
                               String codExame, String codMaterial) {
        if (registro == null) {
            return true;
        }
        if (exameLancado(registro)) {
            setTextoInformacoes(" - JÁ " + Tipos.tipoSituacaoExame(registro.getString("exr_situacao")).toUpperCase(), false);
            adicionarAoModeloRelatorio(codFilial, codRequisicao, codExame, codMaterial, Situacao.JA_LANCADO);
            return true;
        }

        if (!dao.exameRelacionado(st, registro, codigoLabExterno)) {
            setTextoInformacoes(construirMensagemErro("Erro ao importar: Sem Relacionamento"), false);
            adicionarAoModeloRelatorio(codFilial, codRequisicao, codExame, codMaterial, Situacao.SEM_RELACIONAMENTO);
            return true;
        }
        return false;
    }

    /**
     * Counts situation O as launched as well, on top of the four that exameJaDigitado uses to skip
     * the SoftLab request.
     */
    private boolean exameLancado(Registro reg) {
        if (reg != null && !Funcoes.textoVazio(reg.getString("exr_situacao"))) {
            String sit = reg.getString("exr_situacao");
            return sit.equals("L")
                    || sit.equals("C")
                    || sit.equals("I")
                    || sit.equals("E")
                    || sit.equals("O");
        }
        return false;
    }

    private String construirMensagemErro(String erro) {
        return String.format(" - %s", erro);
    }

    /**
     * Finds the name of the field that takes the RTF in the format XML. An ordinary exam uses the
     * campoImportacao of its first Rtf component. If the format has no Rtf component, the name is
     * an empty string.
     */
    private String carregarCampoImportacao(String xmlFormato, Registro reg, String codMaterialEvtevex) {
        List<String> componentes = StringUtil.getListValores(xmlFormato, "componente");
        String campoImportacao = "";

        if (reg.nulo("examePai")) {
            for (String comp : componentes) {
                if (comp.contains("evtevex.laboratorio.configurador.componente.Rtf")) {
                    String conteudo = StringUtil.getValor(comp, "campoImportacao");
                    campoImportacao = StringUtil.getValor(conteudo, "campo");
                    break;
                }
            }
        } else {
            campoImportacao = carregarCampoImportacaoDesmembrado(reg, codMaterialEvtevex, componentes, campoImportacao);
        }
        return campoImportacao;
    }

    /**
     * Looks for the Rtf component whose field is "<type code>@<type code>#<material>"; for
     * example, type "HEM" with material "3" gives "HEM@HEM#3". If none matches, the field of the
     * last Rtf component is returned, because the variable is overwritten on every pass.
     */
    private String carregarCampoImportacaoDesmembrado(Registro reg, String codMaterialEvtevex, List<String> componentes, String campoImportacao) {
        TipoDeExameDTO tipoDeExame = TipoDeExameDTO.fromJson(reg.getString("ele_xmllabexterno"));
        String codExame = tipoDeExame.getCodigo();
        String codigoCampo = codExame + "@" + codExame + "#" + codMaterialEvtevex;

        for (String comp : componentes) {
            if (comp.contains("evtevex.laboratorio.configurador.componente.Rtf")) {
                String conteudo = StringUtil.getValor(comp, "campoImportacao");
                campoImportacao = StringUtil.getValor(conteudo, "campo");
                if (codigoCampo.equals(campoImportacao)) {
                    break;
                }
            }
        }
        return campoImportacao;
    }

    /**
     * Gathers, for each guide, the directly related exam record and any desmembrado record. A
     * non-numeric material returns an empty list, which processarResultado reports as "Requisição
     * não encontrada".
     */
    private LinkedList<Registro> carregarExamesPaiEFilhos(Statement st, String codFilial, String codExameEvtevex, String codMaterialEvtevex, Integer[] multiguias) throws SQLException {
        LinkedList<Registro> retorno = new LinkedList<>();
        if (!Funcoes.isNumeric(codMaterialEvtevex)) {
            return retorno;
        }
        for (Integer guia : multiguias) {
            // The direct record is searched only when the exam belongs to an external lab for that
            // guide.
            boolean exameLabExterno = LoteExternoExameRequisicaoService.validaExameLabExterno(codFilial, guia.toString(), codExameEvtevex, codMaterialEvtevex, codFilial, st);
            if (exameLabExterno) {
                Registro exameSeparado = dao.pesquisarExameRequisicao(st, codFilial, guia.toString(), codExameEvtevex, codMaterialEvtevex, codigoLabExterno);
                if (exameSeparado != null) {
                    retorno.add(exameSeparado);
                }
            }
            carregarExamesPaiEFilhosDesmembrados(codFilial, codExameEvtevex, codMaterialEvtevex, retorno, guia);
        }
        return retorno;
    }

    /**
     * Looks in the external lot for a parent exam split into child exams, and adds the parent's
     * record rewritten to point at the first child. The lab check passes Variaveis.filialPadrao
     * first and codFilial later, and uses a statement of its own that it closes before the record
     * is searched. Only records that carry req_codigo are kept; other children are not added.
     */
    private void carregarExamesPaiEFilhosDesmembrados(String codFilial, String codExameEvtevex, String codMaterialEvtevex, LinkedList<Registro> retorno, Integer guia) throws SQLException {
        ExameDesmembrado pai = dao.pesquisarExameDesmembradoNoLote(codFilial, guia.toString(), String.valueOf(codigoLabExterno), codExameEvtevex, codMaterialEvtevex);
        if (pai != null) {
            Statement st = Conexao.getStatement();
            boolean isExameLabExternoDesm = LoteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao, guia.toString(), pai.getCodigoExame(), String.valueOf(pai.getCodigomaterial()), codFilial, st);
            Conexao.fecharStatement(st);
            if (isExameLabExternoDesm) {
                Registro reg = dao.pesquisarExameRequisicao(codFilial, guia.toString(), pai.getCodigoExame(), String.valueOf(pai.getCodigomaterial()), String.valueOf(labExterno.getCodigo()));
                if (reg.possuiCampo("req_codigo")) {
                    reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
                    reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
                    reg.setValor("xmllabexternopai", pai.getXmlLabExterno());
                    reg.setValor("examePai", pai.getCodigoExame());
                    reg.setValor("mcoPai", pai.getCodigomaterial());
                    reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                    retorno.add(reg);
                }
            }
        }
    }

    /**
     * The material must be numeric, because it is parsed to an int for the report row.
     */
    private void adicionarAoModeloRelatorio(String filial, String req, String codExame, String codMaterial, Situacao situacao) {
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, req, codExame, Integer.parseInt(codMaterial), situacao.descricao);
    }

    /**
     * Uses the codes stored in reg at that point, which for a desmembrado record are already the
     * parent's.
     */
    private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
        DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
    }

    /**
     * Pulls a readable message out of SoftLab's error body. Every bracket is removed, so an array
     * holding one object parses as an object. The object is converted to XML and its message tag
     * is read: [{"message":"x"}] becomes {"message":"x"} and then "x". A body that does not parse
     * is returned raw, with escaped and plain quotes removed when escaped quotes are present.
     */
    private String processaJsonDeErro(RespostaDTO resposta) {
        String json = resposta.getConteudo();
        String xmlErro = "";

        if (resposta.getConteudo().contains("[") && resposta.getConteudo().contains("]")) {
            json = json.replace("[", "").replace("]", "");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            xmlErro = StringUtil.getValor(XML.toString(jsonObject), "message");
        } catch (Exception e) {
            if (json.contains("\\\"")) {
                json = json.replace("\\\"", "").replace("\"", "");
            }
            xmlErro = json;
        }
        return xmlErro;
    }


    /**
     * Incomplete results map to LANCADO_PARCIALMENTE; complete ones map to CONFERIDO or LANCADO,
     * depending on conferral.
     */
    private Situacao verificaStatus(boolean completo, boolean marcarConferido) {
        return completo ? marcarConferido(marcarConferido) : Situacao.LANCADO_PARCIALMENTE;
    }

    private Situacao marcarConferido(boolean marcarConferido) {
        return marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO;
    }

    private boolean isLatin1(String resultado) throws BadLocationException, IOException {
        JTextPane textPane = new JTextPane();
        RTFEditorKit editorKit = new RTFEditorKit();
        textPane.setContentType("text/rtf");
        textPane.setEditorKit(editorKit);
        textPane.setText("");

        StringReader reader = new StringReader(resultado);
        editorKit.read(reader, textPane.getDocument(), 0);

        for (char c : textPane.getDocument().getText(0, textPane.getDocument().getLength()).toCharArray()) {
            if ((c > 255) && !RtfDigitacao.isCaracterInvalido(c)) {
                setTextoInformacoes(" - Caractere inválido (\\u" + ((int) c) + ")", false);
                return false;
            }
        }
        return true;
    }

    /**
     * The file-based import hook does nothing in this class; the constructor hides its button.
     */
    @Override
    protected void importarResultado() {
    }

    /**
     * Parses the module constant into a long on every call.
     */
    public static long getModuloAcesso() {
        return Long.valueOf(MODULO_ACESSO);
    }
}
