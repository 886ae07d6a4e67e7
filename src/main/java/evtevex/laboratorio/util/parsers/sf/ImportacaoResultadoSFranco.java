/*
 * Imports an external lab's fixed-width TXT result file into the exam requisitions of the default
 * branch and records each exam's outcome in a report table that the "Imprimir" button prints.
 * importarResultado checks the file name, getPacientesResultado parses the lines into patients
 * with exams and subexam values, and importarResultados matches each patient's CIP to a
 * requisition through getRequisicao. Exams that pass the checks get a Resultado built from
 * database data merged with the file values, then it is saved, logged, copied to control and
 * branch tables and, for web-exporting branches, queued for web export. modeloRelatorio gathers
 * report rows across runs, and ULTIMO_SQL holds the last layout query for error messages.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ParserUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.sf.resultado.Exame;
import evtevex.laboratorio.util.parsers.sf.resultado.ExameResultado;
import evtevex.laboratorio.util.parsers.sf.resultado.Paciente;
import evtevex.laboratorio.util.parsers.sf.resultado.PacienteResultado;
import evtevex.laboratorio.util.parsers.sf.resultado.Requisicao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ImportacaoResultadoSFranco extends AbstractImportadorResultadoLabExterno {

    /**
     * Outcome of one exam in an import; descricao is the text written to the report row and to the
     * information area.
     */
    enum Situacao {

        LANCADO("Lançado"),
        LANCADO_PARCIALMENTE("Lançado Parcialmente"),
        SEM_COD_EXM_LAB("XML sem campo CodExmLab"),
        NAO_LOCALIZADO("Não Localizado"),
        JA_LANCADO("Já lançado"),
        VERSAO_INCOMPATIVEL("Versão incompatível"),
        CONDICAO_INSATISFEITA("Condição insatisfeita"),
        SEM_RELACIONAMENTO("Sem relacionamento"),
        SEM_MATERIAL("Sem material"),
        NENHUM_CAMPO_RELACIONADO("Nenhum campo relacionado");

        String descricao;

        Situacao(String descricao) {
            this.descricao = descricao;
        }
    }
    /**
     * Static, so it is shared by every instance; preencheFormatacao assigns each query here before
     * running it so its error message can show the statement that failed.
     */
    private static String ULTIMO_SQL = "";
    private static final SimpleDateFormat dataSFranco = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat dataUsuario = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Report rows added through adicionarAoModeloRelatorio, one per exam outcome; the print button
     * is enabled only while it has rows.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);

    /**
     * The extra panel handed to the superclass uses a right-aligned FlowLayout, and the print
     * button is placed in it.
     */
    public ImportacaoResultadoSFranco(int codigoLabExterno) {
        super("Importação de resultados", "Importação de resultados do Lab. S. Franco a partir de arquivo TXT",
                codigoLabExterno, Protocolo.SergioFranco, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        getPanelAdicional().add(buttonImprimir);
    }

    public static long getModuloAcesso() {
        return 904000201L;
    }

    /**
     * Reads the lab's stored configuration text for the default branch and this lab code and
     * parses it into ConfiguracaoProtocoloSFranco; the first row is read, so a matching labexterno
     * row must exist.
     */
    private ConfiguracaoProtocoloSFranco getConfigSFranco() throws Exception {
        String sql = "select lae_configuracao from labexterno where fil_codigo = ? and lae_codigo = ?";
        PreparedStatement prst = Conexao.getConnection().prepareStatement(sql);
        prst.setInt(1, Integer.valueOf(Variaveis.filialPadrao));
        prst.setInt(2, codigoLabExterno);

        ResultSet rs = prst.executeQuery();
        rs.next();
        ConfiguracaoProtocoloSFranco config = new ConfiguracaoProtocoloSFranco(rs.getString("lae_configuracao"));
        prst.close();

        return config;
    }

    /**
     * Runs one import: loads the configuration, lets the user pick a file, validates its name,
     * parses it and imports it, then updates the print button and the progress display.
     */
    @Override
    protected void importarResultado() {
        // Stops before any dialog or database work when Funcoes.permiteConferirGerarPdf rejects
        // the default branch.
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
            return;
        }
        try {
            // The configuration is loaded before the chooser opens, so a configuration error goes
            // to the catch block without showing the dialog.
            ConfiguracaoProtocoloSFranco config = getConfigSFranco();

            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            // Removing the accept-all filter leaves the TXT filter as the only choice in the
            // dialog.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo TXT do Lab. S. Franco (*.txt)", "txt"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                String nomeArquivo = chooser.getSelectedFile().getName();
                // The name must be over 23 characters, begin with "LAUDO", and have its first
                // ".txt" as its last four characters, and the file must have at least one line.
                // For example "LAUDO" plus 15 characters plus ".txt" (24 characters) passes, while
                // a name ending in ".TXT" fails because the check is case-sensitive.
                if (nomeArquivo.length() > 23
                        && nomeArquivo.indexOf("LAUDO") == 0
                        && nomeArquivo.indexOf(".txt") == nomeArquivo.length() - 4
                        && ParserUtil.getNumeroLinhas(chooser.getSelectedFile()) > 0) {
                    setTextoInformacoes("Importação iniciada...");
                    importarResultados(config,
                            Integer.valueOf(Variaveis.filialPadrao),
                            getPacientesResultado(chooser.getSelectedFile()));
                } else {
                    setTextoInformacoes("Arquivo inválido, tente novamente.");
                }

            }
            // Conexao.arquivaSQL is called on the normal path, and the catch block calls
            // Conexao.anulaSQL instead, ignoring any failure of that call.
            Conexao.arquivaSQL();
            this.buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception ex) {
            }
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSFranco: 69");
        }
        // Runs whether or not an exception occurred, so the closing message always appears and the
        // progress bar is hidden.
        setTextoInformacoes("\nImportação finalizada.", false);
        progress.setVisible(false);
    }

    /**
     * Parses fixed-width records keyed by their first two characters: "02" opens a patient (CIP in
     * columns 2-12), "03" opens an exam (code in 2-12, layout date as yyyyMMdd in 76-84), and "04"
     * adds a subexam value (code in 2-12, value in 57-137) to the current exam.
     */
    private List<PacienteResultado> getPacientesResultado(File arquivo) {
        List<PacienteResultado> pacientes = new ArrayList<>();
        // A missing file yields null, not an empty list.
        if (!arquivo.exists()) {
            return null;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(arquivo));
            String line;
            PacienteResultado novoPaciente = null;
            ExameResultado novoExame = null;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                // Any line other than "04" closes the pending exam, so "04" lines always attach to
                // the latest "03". This flush runs before the patient flush so that the last exam
                // is added before its patient is stored.
                if (novoExame != null && novoPaciente != null && !line.startsWith("04")) {
                    novoPaciente.addExame(novoExame);
                    novoExame = null;
                }
                // Any line other than "03" or "04", such as the next "02", closes the pending
                // patient.
                if (novoPaciente != null && !line.startsWith("03") && !line.startsWith("04")) {
                    pacientes.add(novoPaciente);
                    novoPaciente = null;
                }
                if (line.startsWith("02")) {
                    // A line shorter than 12 characters makes substring throw. The catch then
                    // shows the error and returns the patients stored so far, without the pending
                    // patient or exam.
                    String codigoCipString = line.substring(2, 12).trim();
                    // A blank CIP skips the line. The previous patient was already stored above,
                    // so the "03" and "04" lines that follow are ignored until the next valid
                    // "02".
                    if (codigoCipString.isEmpty()) {
                        continue;
                    }
                    // A CIP that is not numeric throws NumberFormatException, which ends parsing
                    // the same way as a short line.
                    novoPaciente = new PacienteResultado(new BigInteger(codigoCipString));
                } else if (line.startsWith("03") && novoPaciente != null) {
                    novoExame = new ExameResultado(line.substring(2, 12).trim());
                    novoExame.setDataLayout(Funcoes.stringToDate("yyyyMMdd", line.substring(76, 84)));
                } else if (line.startsWith("04") && novoPaciente != null && novoExame != null) {
                    // An "04" line needs at least 137 characters for the value slice, and one that
                    // arrives before any "03" or valid "02" is ignored.
                    novoExame.setValorSubexame(line.substring(2, 12).trim(), line.substring(57, 137).trim());
                }
            }
            // At end of file the same flush order applies: the last exam goes into the last
            // patient, and then the patient is stored.
            if (novoExame != null && novoPaciente != null) {
                novoPaciente.addExame(novoExame);
            }
            if (novoPaciente != null) {
                pacientes.add(novoPaciente);
            }
            in.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSFranco: 182");
        }
        return pacientes;
    }

    /**
     * Imports each parsed patient. The progress bar advances once per patient, including skipped
     * ones, and exams are written one at a time, each followed by Conexao.arquivaSQL.
     */
    private void importarResultados(
            ConfiguracaoProtocoloSFranco config, int codigoFilial,
            List<PacienteResultado> pacientesResultado) throws Exception {
        progress.setValue(0);
        progress.setMaximum(pacientesResultado.size());
        progress.setVisible(true);
        if (pacientesResultado.isEmpty()) {
            setTextoInformacoes("\nNenhum resultado para importar", false);
            return;
        }
        List<BigInteger> codigosCip = new ArrayList<>();
        for (PacienteResultado pacResultado : pacientesResultado) {
            codigosCip.add(pacResultado.getCip());
        }
        // st carries most writes and web export, st2 the branch copy, and st3 is the extra
        // statement passed to geraResultadoParaWeb; all three are closed after the loop.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement(), st3 = Conexao.getStatement();
        Requisicao requisicao;
        ExameResultado exameResultado;
        Exame exame;
        Map<Integer, String> resAnterior;
        Resultado resultado;
        Map<String, Object> dados;
        Map<String, Map<String, String>> historicos;
        boolean completo, salvoParcial;
        String resultadoForm, novaSituacao;
        for (PacienteResultado pacResultado : pacientesResultado) {
            progress.setValue(progress.getValue() + 1);
            // A CIP with no matching requisition is skipped without a report row.
            requisicao = getRequisicao(codigoFilial, codigoLabExterno, pacResultado.getCip());
            if (requisicao == null) {
                continue;
            }
            for (Exame exame_ : requisicao.getExames()) {
                exame = exame_;
                // Checks run in this order: already launched, any non-empty situation other than
                // partial "P" (reported as no material), then no lab relation. Only exams that pass
                // all three are imported.
                if (exame.isLancado()) {
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.JA_LANCADO);
                } else if (!Funcoes.textoVazio(exame.getSituacao()) && !exame.getSituacao().equals("P")) {
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.SEM_MATERIAL);
                } else if (!exame.isRelacionado()) {
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.SEM_RELACIONAMENTO);
                    setTextoInformacoes("\nNão foi possível importar: " + requisicao.getCodigo() + "|" + exame.getCodigo()
                            + " - " + Situacao.SEM_RELACIONAMENTO.descricao, false);
                } else {
                    // Exams without a block in the file for their lab code are skipped silently,
                    // with no report row.
                    exameResultado = pacResultado.getExame(exame.getCodigoNoSFranco());
                    if (exameResultado == null) {
                        continue;
                    }
                    // For an exam already saved as partial "P", the format from pegaResultadoExame
                    // is kept, and preencheFormatacao is not run to reload it from the layout.
                    salvoParcial = exame.getSituacao().equals("P");
                    if (!salvoParcial) {
                        preencheFormatacao(requisicao, exame);
                    }
                    resAnterior = ExameUtil.getResultadosAnteriores(String.valueOf(requisicao.getCodigoFilial()),
                            String.valueOf(requisicao.getCodigo()), String.valueOf(requisicao.getPaciente().getCodigo()),
                            exame.getCodigo(), String.valueOf(exame.getCodigoMaterial()), String.valueOf(exame.getCodigoMetodo()));
                    historicos = ExameUtil.getHistoricos(exame.getCodigo(), String.valueOf(requisicao.getCodigoFilial()));
                    // When histories exist but none are keyed to this exam code, they are reloaded
                    // with a null exam code for the whole branch.
                    if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
                        historicos = ExameUtil.getHistoricos(null, String.valueOf(requisicao.getCodigoFilial()));
                    }
                    // Database values for the exam are loaded first, and the file's subexam values
                    // are then merged over them, so a file value replaces a database entry with
                    // the same key.
                    dados = ExameUtil.getDadosExameRequisicao(requisicao.getCodigo().toString(),
                            exame.getCodigo(), exame.getCodigoMaterial().toString(), requisicao.getCodigoFilial().toString(), false, false);
                    dados.putAll(exameResultado.getSubexames());
                    // The previous-results order flag is 0 when the general parameter is "C",
                    // otherwise 1.
                    resultado = new Resultado(exame.getFormato(), dados, resAnterior,
                            ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
                            historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"));
                    resultado.atualizarComponentes();
                    if (!resultado.verificarCondicao()) {
                        adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
                        setTextoInformacoes("\nNão foi possível importar: " + requisicao.getCodigo() + "|" + exame.getCodigo()
                                + " - " + Situacao.CONDICAO_INSATISFEITA.descricao, false);
                        continue;
                    }
                    // The layout date from the "03" line must equal the one in the exam's lab XML
                    // unless the configuration ignores layout versions; any difference is reported
                    // as VERSAO_INCOMPATIVEL.
                    if (!config.isIgnorarVersaoLayout() && !exameResultado.getDataLayout().equals(exame.getDataLayout())) {
                        adicionarAoModeloRelatorio(requisicao, exame, Situacao.VERSAO_INCOMPATIVEL);
                        setTextoInformacoes("\nNão foi possível importar: " + requisicao.getCodigo() + "|" + exame.getCodigo()
                                + " - " + Situacao.VERSAO_INCOMPATIVEL.descricao, false);
                        continue;
                    }
                    // Only exams that allow partial saving can end up incomplete. Then
                    // resultadoCompleto(true) decides, and a false result stores the partial text
                    // with situation "P" instead of the full result with "L".
                    completo = true;
                    if (exame.isSalvaParcial()) {
                        completo = resultado.resultadoCompleto(true);
                    }
                    novaSituacao = completo ? "L" : "P";
                    resultadoForm = completo ? resultado.getResultado() : resultado.getResultadoParcial();
                    Util.gravaAlteracaoExameRequisicaoParaApoio(st, requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), exame.getCodigo(), exame.getCodigoMaterial().toString());

                    // Both validation checks count as set only when they return 1.
                    boolean validacaoCompulsoria = resultado.verificarValidacaoCompulsoria() == 1;
                    boolean validacaoResultadoCritico = resultado.verificarValidacaoResultadoCritico() == 1;
                    salvarExameRequisicao(requisicao, exame, resultadoForm, novaSituacao, validacaoCompulsoria, validacaoResultadoCritico);
                    adicionarAoModeloRelatorio(requisicao, exame, completo ? Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE);

                    // Previous results are looked up by collection date when the general parameter
                    // asks for it, otherwise by the current time.
                    Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? exame.getDataMaterial() : new Date();

                    atualizarTabelaExamesControle(st, requisicao, exame, resultado.getResultadoAnterior(dataColeta, dataColeta));
                    atualizarPaginaOrdemExameWeb(st, requisicao);
                    editarRequisicaoExportaFiliais(st2, requisicao, exame);
                    atualizarSituacaoExameInterfaceamento(st, requisicao, exame);
                    setTextoInformacoes("\nResultado recebido para: " + requisicao.getCodigo() + "|" + exame.getCodigo()
                            + " - " + (completo ? Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE).descricao, false);

                    // Called per exam after its local writes and before the web export steps.
                    Conexao.arquivaSQL();

                    // Web export runs only for branches with a base type that are not standalone
                    // web.
                    if (isFilialExportaWeb(requisicao.getCodigoFilial())) {
                        IntegracaoUtil.formataCodigoRequisicao(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), st);
                        Map map = ResultadosUtil.geraResultadoParaWeb(st, st, st3, requisicao.getCodigoFilial().toString(),
                                requisicao.getCodigo().toString(), exame.getCodigo(), exame.getCodigoMaterial().toString(), resultadoForm, false);
                        exportarParaWeb(st, getCodigoBaseWeb(requisicao.getCodigoFilial().toString()), novaSituacao, requisicao, exame, map, resultadoForm);
                        if (ExportaWeb.isGerarPdfResultado(st, requisicao.getCodigoFilial().toString())) {

                            ExportaWeb.enviarResultadoPDF(st,
                                    requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(),
                                    getCodigoBaseWeb(requisicao.getCodigoFilial().toString()));
                        }
                    }
                }
            }
        }
        Conexao.fecharStatement(st, st2, st3);
    }

    /**
     * Updates the exam row with the result, situation, method, typist and timestamps. The
     * situation log entry is written first on the same statement, and the update is then sent
     * through Conexao.executeUpdate for the requisition's branch.
     */
    private void salvarExameRequisicao(Requisicao requisicao, Exame exame,
            String resultado, String situacao, boolean validacaoCompulsoria, boolean validacaoResultadoCritico) throws SQLException {

        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        bui.append("update examerequisicao set");
        // Only the result text goes through StringUtil.textoDB; the other values are appended as
        // they are.
        bui.append(" exr_resultado = '").append(StringUtil.textoDB(resultado)).append("'");
        bui.append(", exr_compulsorio = ").append(validacaoCompulsoria);
        bui.append(", exr_situacao = '").append(situacao).append("'");
        bui.append(", exr_datadigita = current_timestamp, usr_coddigitador = '").append(Variaveis.login).append("'");
        // Uses the method that preencheFormatacao may have replaced, so the row records the method
        // of the layout actually used.
        bui.append(", met_codigo = ").append(exame.getCodigoMetodo());
        // The critical-result date is stamped now when critical validation applies, otherwise
        // cleared to null.
        bui.append(validacaoResultadoCritico ? " ,exr_dataresultadocritico = current_timestamp " : " ,exr_dataresultadocritico = null ");
        bui.append(" where fil_codigo = ").append(requisicao.getCodigoFilial());
        bui.append(" and req_codigo = ").append(requisicao.getCodigo());
        bui.append(" and exa_codigo = '").append(exame.getCodigo()).append("'");
        bui.append(" and mco_codigo = ").append(exame.getCodigoMaterial());
        DBUtil.gravaLogSituacaoExameRequisicao(st, String.valueOf(requisicao.getCodigoFilial()), String.valueOf(requisicao.getCodigo()), 
                exame.getCodigo(), String.valueOf(exame.getCodigoMaterial()), situacao, false);
        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, bui.toString());
        st.close();
    }

    /**
     * Queues the exam's web rows through DBUtil.insereExportaWeb as alternating name and value
     * pairs. Nothing is queued when the result map is null or the base code is empty.
     */
    private void exportarParaWeb(Statement st, String codigoBaseWeb, String situacao,
            Requisicao requisicao, Exame exame, Map mapa, String resultadoOriginal) throws Exception {

        if (mapa == null || Funcoes.textoVazio(codigoBaseWeb)) {
            return;
        }
        boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, requisicao.getCodigoFilial().toString());
        // chave holds the pairs that identify the exam (requisition, base, exam, material), and
        // temp extends a copy of it for the main row.
        ArrayList<String> chave = new ArrayList<>();
        chave.add("codigoRequisicao");
        chave.add(IntegracaoUtil.formataCodigoRequisicao(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), st));
        chave.add("codigoBase");
        chave.add(codigoBaseWeb);
        chave.add("codigoExameRequisicao");
        chave.add(exame.getCodigo());
        chave.add("materialExameRequisicao");
        chave.add(exame.getCodigoMaterial().toString());
        ArrayList<String> temp = new ArrayList<>(chave);
        String laudo = mapa.get("laudo") != null ? StringUtil.textoDB((String) mapa.get("laudo")) : "";
        // The text format is passed on only when the map has a laudo; otherwise an empty format is
        // used.
        String exportaTexto = mapa.get("laudo") != null ? exame.getFormatoTexto() : "";

        temp.add("dataEnvioExameRequisicao");
        temp.add("current_timestamp");
        temp.add("situacaoExameRequisicao");
        temp.add(situacao);


        // With PDF generation on, the result and text fields are left out of the row, so it
        // carries only the send date and situation.
        if (!resultadoPdf) {
            temp.add("resultadoExameRequisicao");
            temp.add(laudo);
            temp.add("resultadoTextoExameRequisicao");
            temp.add(ResultadosUtil.geraResultadoTextoParaWeb(resultadoOriginal, exportaTexto));
        }

        DBUtil.insereExportaWeb(requisicao.getCodigoFilial().toString(), st,
                "requisicaoexame", "A", true, temp.toArray(new String[temp.size()]));

        Map<Integer, String> imagens = (Map<Integer, String>) mapa.get("imagens");

        // With no images, only the main row is queued.
        if (imagens == null || imagens.isEmpty()) {
            return;
        }
        // One "D" row for the exam key is queued first, then one "I" row per image index with the
        // key, index and image.
        DBUtil.insereExportaWeb(requisicao.getCodigoFilial().toString(), st,
                "requisicaoexameimagem", "D", chave.toArray(new String[chave.size()]));
        temp.clear();
        for (Integer indice : imagens.keySet()) {
            temp.addAll(chave);
            temp.add("codigoImagemExame");
            temp.add(indice.toString());
            temp.add("imagemExame");
            temp.add(imagens.get(indice));
            DBUtil.insereExportaWeb(requisicao.getCodigoFilial().toString(), st,
                    "requisicaoexameimagem", "I", false, temp.toArray(new String[temp.size()]));
            temp.clear();
        }
    }

    /**
     * Finds the requisition linked to this CIP through requisicaolabexterno for the branch and
     * lab, ignoring deleted requisitions, and loads its exams that have a non-empty lab XML for
     * this lab. Returns null when there is no match, and only the first matching row is used.
     */
    private Requisicao getRequisicao(int codigoFilial, int codigoLabExterno, BigInteger cip) throws SQLException {
        Requisicao requisicao = null;

        StringBuilder sql = new StringBuilder("select b.fil_codigo, b.req_codigo, b.con_codigo, b.des_codigo");
        sql.append(", c.pac_codigo, c.pac_nome, c.pac_idade, c.pac_anomes");
        sql.append(" from loteexternorequisicao a");

        sql.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
        sql.append(" left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo");
        sql.append(" left join requisicaolabexterno d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.lae_codigo = d.lae_codigo");
        // The condition on d.rle_codigo in the where clause drops rows without a matching
        // requisicaolabexterno, even though the join is a left join.
        sql.append(" where a.fil_codigo = ? and a.lae_codigo = ? and d.rle_codigo = ? and b.req_excluida = false ");

        PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
        prst.setInt(1, codigoFilial);
        prst.setInt(2, codigoLabExterno);
        // The CIP is bound as a BigDecimal built from the BigInteger.
        prst.setBigDecimal(3, new BigDecimal(cip));
        ResultSet rs = prst.executeQuery();
        if (rs.next()) {
            Paciente paciente = new Paciente(rs.getInt("pac_codigo"));
            paciente.setNome(rs.getString("pac_nome"));
            paciente.setIdade(rs.getInt("pac_idade"));
            paciente.setTipoIdade(rs.getString("pac_anomes"));

            requisicao = new Requisicao(rs.getInt("fil_codigo"), rs.getInt("req_codigo"), paciente);
            requisicao.setCip(cip);
            requisicao.setCodigoConvenio(rs.getInt("con_codigo"));
            requisicao.setCodigoDestino(rs.getString("des_codigo"));

            sql.delete(0, sql.length());
            // pegaResultadoExame supplies the exam's current result text, which becomes its
            // initial format.
            sql.append("select a.exa_codigo, a.mco_codigo, a.exr_situacao, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, d.met_codigo");
            sql.append(", a.exr_datamaterial, b.exa_salvaparcial, d.ele_xmllabexterno");
            sql.append(" from examerequisicao a");
            sql.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo");
            sql.append(" left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo");

            sql.append(" left join examematcoletalabexterno d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo");
            sql.append(" and c.mco_codigo = d.mco_codigo and d.lae_codigo = ").append(codigoLabExterno);

            sql.append(" where a.fil_codigo = ? and a.req_codigo = ? and d.lae_codigo = ?");
            sql.append(" and a.exr_excluido = false and d.ele_xmllabexterno <> '' and d.ele_xmllabexterno is not null ");
            PreparedStatement prst2 = Conexao.getPreparedStatement(sql.toString());
            prst2.setInt(1, requisicao.getCodigoFilial());
            prst2.setInt(2, requisicao.getCodigo());
            prst2.setInt(3, codigoLabExterno);

            ResultSet rs2 = prst2.executeQuery();
            while (rs2.next()) {
                Exame exame = new Exame(rs2.getString("exa_codigo"));
                String xmlExame = rs2.getString("ele_xmllabexterno");
                if (xmlExame != null && xmlExame.trim().length() > 0) {
                    // ExameSFranco parses the XML for the exam code used in the file and the
                    // expected layout date; the import compares both against the parsed file.
                    ExameSFranco exameSFranco = new ExameSFranco(rs2.getString("ele_xmllabexterno"));
                    exame.setCodigoNoSFranco(exameSFranco.getCodigo());
                    exame.setDataLayout(exameSFranco.getDataLayout());
                }
                exame.setCodigoMaterial(rs2.getInt("mco_codigo"));
                exame.setCodigoMetodo(rs2.getInt("met_codigo"));
                exame.setSituacao(rs2.getString("exr_situacao"));
                exame.setSalvaParcial(rs2.getBoolean("exa_salvaparcial"));
                exame.setFormato(rs2.getString("exr_resultado"));
                exame.setDataMaterial(rs2.getDate("exr_datamaterial"));
                // The layout code depends only on branch, agreement and destination, so every exam
                // of the requisition gets the same value.
                String codigoLayout = ExameUtil.getCodigoLayout(requisicao.getCodigoFilial().toString(), requisicao.getCodigoConvenio().toString(), requisicao.getCodigoDestino());
                exame.setCodigoLayout(Integer.valueOf(codigoLayout));
                requisicao.getExames().add(exame);
            }
            prst2.close();
        }
        prst.close();
        return requisicao;
    }

    /**
     * Replaces the exam's format, text-export format and method with those of the layout row that
     * fits the patient's age. When no row fits, when no layout code is set, or when no method row
     * is found, the format from pegaResultadoExame stays.
     */
    private void preencheFormatacao(Requisicao requisicao, Exame exame) {
        Statement st = Conexao.getStatement();
        if (st == null) {
            return;
        }
        if (exame.getCodigoLayout() == null) {
            return;
        }
        try {
            int linha = 0;
            StringBuilder bui = new StringBuilder("select \n");
            bui.append("  c.met_codigo, \n");
            bui.append("  b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao \n");
            bui.append("from examematcoleta a \n");
            bui.append("left join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo \n");
            bui.append("left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            bui.append("and a.mco_codigo = c.mco_codigo and c.lae_codigo = ").append(codigoLabExterno).append(" \n");
            bui.append("where \n");
            bui.append("  a.fil_codigo = ").append(requisicao.getCodigoFilial()).append(" and \n");
            bui.append("  a.exa_codigo = '").append(exame.getCodigo()).append("' and \n");
            bui.append("  a.mco_codigo = ").append(exame.getCodigoMaterial()).append(" and \n");
            bui.append("  c.lae_codigo = ").append(codigoLabExterno);
            ResultSet rs = Conexao.executeQuery(st, ULTIMO_SQL = bui.toString());

            // Procura o layout da faixa etária do paciente; na falta dele, usa o padrão ou o sem idade
            while (rs.next()) {
                boolean padrao = rs.getBoolean("ela_padrao"),
                        interValido = exame.getCodigoLayout().intValue() == rs.getInt("lay_codigo")
                        && pertenceAoIntervalo(rs, requisicao.getPaciente()),
                        idadeZero = exame.getCodigoLayout().intValue() == rs.getInt("lay_codigo")
                        && rs.getInt("ela_idadeini") == 0 && rs.getInt("ela_idadefim") == 0;

                // A default row is taken only if nothing was chosen yet. A zero-age row with the
                // exam's layout code replaces any earlier choice, and an age band containing the
                // patient wins and stops the scan. For rows [default, zero-age, band containing
                // the patient] the choice ends on row 3; for [default, other] it stays on row 1.
                if ((padrao && linha == 0)
                        || idadeZero
                        || interValido) {
                    linha = rs.getRow();
                    if (interValido) {
                        break;
                    }
                }
            }
            if (linha <= 0) {
                return;
            }
            // Rewinds and steps forward to the chosen row so that its layout, band and method
            // values can be read for the next query.
            rs.first();
            while (rs.getRow() < linha) {
                if (!rs.next()) {
                    break;
                }
            }
            // Reads the format for exactly that layout, age band and method.
            bui.setLength(0);
            bui.append("select \n");
            bui.append("  a.elm_formato, a.elm_exportartexto, b.met_codigo \n");
            bui.append("from examelayoutmetodo a \n");
            bui.append("left join metodologia b \n");
            bui.append("  on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo \n");
            bui.append("where \n");
            bui.append("  a.fil_codigo = ").append(requisicao.getCodigoFilial()).append(" and \n");
            bui.append("  a.exa_codigo = '").append(exame.getCodigo()).append("' and \n");
            bui.append("  a.mco_codigo = ").append(exame.getCodigoMaterial()).append(" and \n");
            bui.append("  a.lay_codigo = ").append(rs.getString("lay_codigo")).append(" and \n");
            bui.append("  a.ela_idadeini = ").append(rs.getString("ela_idadeini")).append(" and \n");
            bui.append("  a.ela_idadefim = ").append(rs.getString("ela_idadefim")).append(" and \n");
            bui.append("  a.ela_idadeinitipo = '").append(rs.getString("ela_idadeinitipo")).append("' and \n");
            bui.append("  a.ela_idadefimtipo = '").append(rs.getString("ela_idadefimtipo")).append("' and \n");
            bui.append("  b.met_codigo = ").append(rs.getString("met_codigo"));
            rs = Conexao.executeQuery(st, ULTIMO_SQL = bui.toString());
            if (!rs.next()) {
                return;
            }
            exame.setFormatoTexto(rs.getString("elm_exportartexto"));
            exame.setFormato(rs.getString("elm_formato"));
            exame.setCodigoMetodo(rs.getInt("met_codigo"));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL,
                    e.getStackTrace(), "ImportacaoResultadoSFranco: 1241");
        }
    }

    /**
     * Multiplies each age by the factor diasTipo gives for its unit so that patient and bounds
     * compare in one unit, with both bounds inclusive. For example, age 5 against bounds 0 and 10
     * in the same unit with factor f gives 0 <= 5f <= 10f, which is true.
     */
    private boolean pertenceAoIntervalo(ResultSet res, Paciente paciente) throws SQLException {
        int idadePac, ini, fim;
        idadePac = paciente.getIdade() * diasTipo(paciente.getTipoIdade());
        ini = res.getInt("ela_idadeini") * diasTipo(res.getString("ela_idadeinitipo"));
        fim = res.getInt("ela_idadefim") * diasTipo(res.getString("ela_idadefimtipo"));
        return ini <= idadePac && idadePac <= fim;
    }

    /**
     * Uses the global Variaveis.codigoBaseWeb instead of the per-branch code used by the web
     * export step.
     */
    private void atualizarPaginaOrdemExameWeb(Statement st, Requisicao requisicao) throws Exception {
        ExportaWeb.atualizaPaginaOrdemExameWeb(st, requisicao.getCodigoFilial().toString(),
                requisicao.getCodigo().toString(), Variaveis.codigoBaseWeb);
    }

    /**
     * Sends the exam change to ExportaFiliais with "U" flags. Errors are shown and swallowed, so
     * the import goes on to the next step.
     */
    private void editarRequisicaoExportaFiliais(Statement st, Requisicao requisicao, Exame exame) {
        try {
            ExportaFiliais.gravaRequisicao(
                    requisicao.getCodigoFilial(),
                    requisicao.getCodigo(),
                    exame.getCodigo(),
                    exame.getCodigoMaterial(),
                    "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSFranco (1506)");
        }
    }

    /**
     * Packs the requisition, patient, exam, material, received previous result and collection date
     * into a Registro for the superclass version.
     */
    private void atualizarTabelaExamesControle(Statement st, Requisicao requisicao,
            Exame exame, String rexRecebido) throws SQLException {

        Registro reg = new Registro();
        reg.setValor("fil_codigo", requisicao.getCodigoFilial().toString());
        reg.setValor("pac_codigo", requisicao.getPaciente().getCodigo().toString());
        reg.setValor("exa_codigo", exame.getCodigo());
        reg.setValor("mco_codigo", exame.getCodigoMaterial());
        reg.setValor("req_codigo", requisicao.getCodigo().toString());
        reg.setValor("exc_resultado", rexRecebido);
        reg.setValor("exr_datamaterial", exame.getDataMaterial());
        super.atualizarTabelaExamesControle(st, reg, rexRecebido);
    }

    /**
     * Marks the exam's interfacing situation with the fixed code 8.
     */
    private void atualizarSituacaoExameInterfaceamento(Statement st, Requisicao requisicao, Exame exame) throws SQLException {
        DBUtil.setExameSituacaoInterfaceamento(st, requisicao.getCodigoFilial().toString(),
                requisicao.getCodigo().toString(), exame.getCodigo(),
                exame.getCodigoMaterial().toString(), 8);
    }

    /**
     * True only when the branch's export data loads, has a base type and is not standalone web;
     * any exception is shown and gives false.
     */
    private boolean isFilialExportaWeb(int codigoFilial) throws SQLException {

        try {
            Statement st = Conexao.getStatement();
            FilialService filService = new FilialService();

            FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, String.valueOf(codigoFilial));
            if (!carregouVO(filialVO)) {
                return false;
            }
            return isExportarBaseWeb(filialVO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoFranco: 261");
        }
        return false;
    }

    private boolean carregouVO(FilialVO filialVO) {
        return (filialVO != null);
    }

    private boolean isExportarBaseWeb(FilialVOAux filVO) {
        return !Funcoes.textoVazio(filVO.getTipoBase()) && !filVO.isWebStandAlone();
    }

    /**
     * Adds one report row for the exam, with the situation's descricao as the text.
     */
    private void adicionarAoModeloRelatorio(Requisicao requisicao, Exame exame, Situacao situacao) {
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno,
                modeloRelatorio, String.valueOf(requisicao.getCodigoFilial()),
                String.valueOf(requisicao.getCodigo()),
                exame.getCodigo(), exame.getCodigoMaterial(), situacao.descricao);
    }

    /**
     * The print button prints the gathered report; every other event goes to the superclass
     * handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected void importarResultadoWs() {
    }
}
