/*
 * Imports result files from an external laboratory into local exam requisitions. The user picks a
 * .u2u file, which is unzipped into XML texts. Each text can first be rewritten so that newlines
 * inside result attributes survive parsing, and is then parsed into a lot Registro that holds
 * requisitions and their exam objects. Each requisition is matched against the database by branch
 * and requisition number. For every matching exam row, the result lines are merged into a data
 * map, rendered through the stored format by Resultado, checked against its condition and
 * validation rules, and saved as complete (L) or partial (P), with optional web and PDF export.
 * Outcomes collect in modeloRelatorio for printing, and flags read once by jbInit steer the later
 * steps.
 */
package evtevex.laboratorio.util.parsers.unilab.resultado;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.unilab.Configuracao;
import evtevex.laboratorio.util.parsers.unilab.ExameUnilab;
import evtevex.laboratorio.util.parsers.unilab.LinhaResultado;
import evtevex.laboratorio.util.parsers.unilab.ServiceImportacaoUnilab;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Import panel for one external laboratory code. The code is kept in the inherited
 * codigoLabExterno field and is used in every lookup against the lab mapping tables.
 */
public class ImportacaoResultadoUnilab extends AbstractImportadorResultadoLabExterno {

    /**
     * Outcome labels for each imported exam. descricao is the text written both to the printed
     * report and to the information area.
     */
    enum Situacao {

        LANCADO("Lançado"),
        CONFERIDO("Conferido"),
        LANCADO_PARCIALMENTE("Lançado Parcialmente"),
        NAO_LOCALIZADO("Não Localizado"),
        JA_LANCADO("Já lançado"),
        VERSAO_INCOMPATIVEL("Versão incompatível"),
        CONDICAO_INSATISFEITA("Condição insatisfeita"),
        VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
        SEM_RELACIONAMENTO("Sem relacionamento"),
        SEM_MATERIAL("Sem material"),
        LAYOUT_ATUALIZADO("Layout atualizado, mas não relacionado");
        String descricao;

        Situacao(String descricao) {
            this.descricao = descricao;
        }
    }
    private HashMap<String, ExameUnilab> examesCadastro = new HashMap<String, ExameUnilab>();
    private HashMap<String, ExameUnilab> resultadoExame = new HashMap<String, ExameUnilab>();
    /**
     * Print button for the import report. importarResultado disables it when an import starts and
     * enables it again after each unzipped entry has been processed.
     */
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    /**
     * Report rows added by adicionarAoModeloRelatorio. Nothing in this class clears it, so rows
     * from earlier imports in the same panel stay and are printed together with new ones.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    /**
     * Set from the processarEnter key of the lab configuration. When true, each XML text passes
     * through the rewriting method of the same name before it is parsed.
     */
    private boolean adicionarEnterNaTagResultado = false;
    /**
     * Automatic conferral needs this flag and a non-null codigoUsuarioConferenciaAutomatica, and
     * it applies only to complete results.
     */
    private boolean conferirAutomatico = false;
    /**
     * Stays null when usr_codconferir is SQL null or blank, and a null value turns automatic
     * conferral off even if the flag is set.
     */
    private String codigoUsuarioConferenciaAutomatica = null;
    /**
     * Used here only to turn a result variable name into the key under which its unit of measure
     * is stored in the data map.
     */
    private ServiceImportacaoUnilab siu = new ServiceImportacaoUnilab();
    /**
     * Per-lab multi-guide grouping flag. processarPaiFilhos ORs it with the global grouping
     * parameter.
     */
    private boolean agruparMultiguia = false;

    /**
     * Builds the panel with a caller-given title, description and protocol, then loads the lab
     * configuration.
     */
    public ImportacaoResultadoUnilab(int codigoLabExterno, String titulo, String descricao, Protocolo procotolo) {
        super(titulo, descricao, codigoLabExterno, procotolo);
        this.jbInit(codigoLabExterno);
    }

    /**
     * Builds the panel with fixed texts and protocol. The extra right-aligned panel hosts the
     * print button that jbInit adds.
     */
    public ImportacaoResultadoUnilab(int codigoLabExterno) {
        super("Importação de resultados", "Importação de resultados do Laboratório Unilab a partir de arquivo XML", codigoLabExterno, Protocolo.Unilab, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        this.jbInit(codigoLabExterno);
    }

    /**
     * Adds the print button and reads the configuration row for the default branch and this lab
     * code. If no row exists, or the query fails, the three flags keep their defaults (false,
     * false, null) and the failure is shown to the user.
     */
    private void jbInit(int codigoLabExterno) {
        getPanelAdicional().add(buttonImprimir);

        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, coalesce(lae_agruparmultiguias, false) as lae_agruparmultiguias, usr_codconferir from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and lae_codigo = ").append(codigoLabExterno);
        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                // processarEnter is applied only when the configuration text has a non-blank value
                // for that key; otherwise adicionarEnterNaTagResultado stays false.
                if (!DBUtil.campoNull(rs.getString("lae_configuracao")) && StringUtil.getValor(rs.getString("lae_configuracao"), "processarEnter").trim().length() > 0) {
                    this.adicionarEnterNaTagResultado = StringUtil.getBoolean(rs.getString("lae_configuracao"), "processarEnter");
                }
                this.conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                this.agruparMultiguia = rs.getBoolean("lae_agruparmultiguias");
                this.codigoUsuarioConferenciaAutomatica = (DBUtil.campoNull(rs.getString("usr_codconferir")) ? (String) null : (Funcoes.textoVazio(rs.getString("usr_codconferir")) ? null : rs.getString("usr_codconferir")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoUnilab (128)");
            return;
        } finally {
            // The finally block closes the statement on every path, including the early return
            // after an error.
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Runs the whole file import. It returns at once when the default branch is not allowed to
     * confer or generate PDFs. Each unzipped entry is then parsed and every requisition in it goes
     * to importarResultadoRequisicao, so results are saved one exam at a time rather than all at
     * once.
     */
    @Override
    protected void importarResultado() {
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
            return;
        }
        buttonImprimir.setEnabled(false);
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        // Removing the accept-all filter leaves only .u2u files selectable in the dialog.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo do Lab. Unilab (*.u2u)", "u2u"));
        setTextoInformacoes("");
        Map<String, String> listaZip = null;

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {                                
                // Each value in the returned map is handled as the full text of one XML document;
                // the keys are used only to look up those values.
                listaZip = StringUtil.descompactarZip(chooser.getSelectedFile().toString());
                // An empty archive only shows a message, since the loop that follows has no
                // entries to process.
                if (listaZip.isEmpty()) {
                    setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
                }

                for (String chave : listaZip.keySet()) {
                    // Order matters here: the newline rewrite must act on the raw text before XML
                    // parsing, because the parser would otherwise normalise literal newlines
                    // inside attribute values. Error messages name the selected archive, not the
                    // entry inside it.
                    Registro lote = parse(leituraArquivo(adicionarEnterNaTagResultado(listaZip.get(chave)), chooser.getSelectedFile()));
                    // A null lot, for example from an unsupported version, ends the whole import,
                    // and any remaining archive entries are skipped.
                    if (lote == null) {
                        return;
                    }
                    // A lot without requisitions also ends the import, after setting a message,
                    // even if later entries might hold data.
                    if (lote.getValor("requisicoes") == null || lote.getValor("requisicoes", List.class).size() == 0) {
                        setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
                        return;
                    }
                    // The progress bar is reset for each archive entry and counts the requisitions
                    // in that entry; importarResultadoRequisicao advances it by one for each
                    // requisition.
                    progress.setValue(0);
                    progress.setMaximum(lote.getValor("requisicoes", List.class).size());
                    progress.setVisible(true);
                    for (int i = 0; i < lote.getValor("requisicoes", List.class).size(); i++) {
                        Registro requisicao = (Registro) lote.getValor("requisicoes", List.class).get(i);
                        importarResultadoRequisicao(requisicao);
                    }
                    buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > -1);
                }
            } catch (Exception e1) {
                Funcoes.mensagem(this, "Não foi possível importar os resultados.\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
                return;
            }
        }
    }
    
    /**
     * When processarEnter is on, splits the text at each "/>" and appends the delimiter back to
     * every piece except the last, so the text is rebuilt unchanged apart from the rewrite. In a
     * piece holding a resultado element, the value of its resultado attribute (the first quoted
     * text after " resultado") has each \n replaced by &#xD; and each \r removed. For example,
     * "12\r\n34" becomes "12&#xD;34". A character reference survives XML attribute normalisation,
     * which would turn a literal newline into a space.
     */
    private String adicionarEnterNaTagResultado(String arquivo) throws Exception {               
        if (this.adicionarEnterNaTagResultado) {
            String[] linhas = arquivo.split("/>");
            StringBuilder b = new StringBuilder();
            StringBuilder novoArquivo = new StringBuilder();

            for (int i = 0; i < linhas.length; i++) {
                // The builder is reused for every piece, so it must be emptied before the next
                // piece is appended.
                b.setLength(0);
                b.append(linhas[i]);
                if (i != linhas.length - 1) {
                    b.append("/>");
                }
                int pos = -1, pos2 = -1;
                // The second search starts at the element name. Because "<resultado" has no
                // leading space, it cannot match " resultado", so only the attribute itself is
                // found.
                if (((pos = b.indexOf("<resultado")) > 0) && ((pos2 = b.indexOf(" resultado", pos)) > pos)) {
                    int posAspasInicio = -1, posAspasFim = -1;
                    for (int j = pos2; j < b.length(); j++) {
                        if (b.toString().charAt(j) == '"') {
                            if (posAspasInicio != -1) {
                                posAspasFim = j;
                                break;
                            }
                            posAspasInicio = j;
                        }
                    }
                    String tmp = b.substring(posAspasInicio + 1, posAspasFim);
                    // A value that already contains &#xD; is left exactly as it is, so text that
                    // has already been encoded is not changed again.
                    if (tmp.indexOf("&#xD;") < 0) {
                        tmp = tmp.replaceAll("\n", "&#xD;").replaceAll("\r", "");
                        b.delete(posAspasInicio + 1, posAspasFim);
                        b.insert(posAspasInicio + 1, tmp);
                    }
                }
                novoArquivo.append(b);
            }
            return novoArquivo.toString();
        }        
        return arquivo;
    }

    /**
     * Processes one parsed requisition. For each exam it collects the matching local rows and
     * skips rows that are already released, lack material, or have no lab mapping. It then renders
     * and saves the result and runs the export and bookkeeping steps. st carries most writes, st2
     * carries the exam save, PDF export and branch replication, and st3 is used only for the web
     * result map. All three are closed in the finally block.
     */
    private void importarResultadoRequisicao(Registro requisicao) throws SQLException {
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement(), st3 = Conexao.getStatement();
        if (st == null) {
            return;
        }

        // The progress bar advances once per requisition, before its exams are handled.
        progress.setValue(progress.getValue() + 1);
        List<ExameUnilab> exames = requisicao.getValor("listaexames", List.class);

        try {
        for (ExameUnilab exame : exames) {
            String fil_codigo = null;
            String req_codigo = null;

            if (requisicao.getValor("codigoApoiado") != null) {
                // The first getDigitosTuboFilial characters of codigoApoiado are the branch and
                // the rest is the requisition. With 2 branch digits, "0512345" gives branch "05"
                // and requisition "12345". A blank code leaves both values null.
                fil_codigo = Funcoes.textoVazio(requisicao.getValor("codigoApoiado").toString()) ? null : requisicao.getValor("codigoApoiado").toString().substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.textoVazio(requisicao.getValor("codigoApoiado").toString()) ? null : requisicao.getValor("codigoApoiado").toString().substring(ParametrosGerais.getDigitosTuboFilial());
            }
            LinkedList<Registro> listaRegistros = processarPaiFilhos(st, requisicao, exame, fil_codigo, req_codigo);

            // No local row matched this exam, so the method writes a message and moves on to the
            // next exam without adding a report row.
            if (listaRegistros.isEmpty()) {
                setTextoInformacoes("\nExame: " + exame.getCodExaEvtevex().trim() + " não foi encontrado na requisição: " + req_codigo, false);
                continue;
            }

            for (Registro reg : listaRegistros) {
                if (reg == null) {
                    continue;
                }
                // The checks run in a fixed order. Released statuses (L, C, I, E, O) become
                // JA_LANCADO. Any other non-empty status except P becomes SEM_MATERIAL. The
                // mapping check runs last. Only rows with an empty status or status P reach the
                // save.
                if (exameLancado(reg)) {
                    setTextoInformacoes(String.format("\nRequisição do Unilab: %s exame %s %s", requisicao.getString("codigoApoio"), exame.getMnemonico().trim(), Situacao.JA_LANCADO.descricao), false);
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.JA_LANCADO);
                    continue;
                } else if (!exameColetado(reg) && reg != null && !reg.getString("exr_situacao").equals("P")) {
                    setTextoInformacoes(String.format("\nRequisição do Unilab: %s exame %s %s", requisicao.getString("codigoApoio"), exame.getMnemonico(), Situacao.SEM_MATERIAL.descricao), false);
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.SEM_MATERIAL);
                    continue;
                } else if (!exameRelacionado(reg)) {
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.SEM_RELACIONAMENTO);
                    setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Sem relacionamento", false);
                    continue;
                }
                // For a row found through a split exam, the relationship check above ran with the
                // child code. From here on exa_codigo is switched to the parent, so the
                // formatting, data and save all target the parent exam.
                if (reg.getValor("examePai") != null) {
                    reg.setValor("exa_codigo", reg.getString("examePai"));
                }

                // Rows already saved as partial (P) reuse the stored result and method that
                // localizaExameRequisicao put in formatacao. Other rows get their format from the
                // inherited localizarFormatacao.
                Registro formatacao = reg.getString("exr_situacao").equals("P") ? (Registro) reg.getValor("formatacao") : localizarFormatacao(reg);

                if (formatacao == null) {
                    setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Formatação não encontrada", false);
                    continue;
                }
                // The data map starts with the local exam data. Each result line then adds its
                // trimmed value under the variable name and its unit under the key returned by
                // siu. Only the first configuration is read; parseExameResultado always creates
                // exactly one.
                Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);

                for (LinhaResultado linha : exame.getConfiguracoes().get(0).getLinhasDeResultado()) {
                    dados.put(linha.getVariavel().trim(), linha.getValorResultado().trim());
                    dados.put(siu.getUnidadeMedidaVariavel(linha.getVariavel().trim()), linha.getUnidade());
                }
                // The method is stored under the upper-case key METODO, which is what the format
                // expressions read.
                dados.put("metodo".toUpperCase(), exame.getMetodo().trim());
                // This second pass adds the split-exam keys. It does so only for rows that carry
                // an examePai.
                for (LinhaResultado linha : exame.getConfiguracoes().get(0).getLinhasDeResultado()) {
                    adicionaValorExameDesmembrado(reg, dados, linha);
                }
                Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
                dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));
                Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));

                // If histories exist but none are indexed by this exam's code, they are loaded
                // again without an exam code, which gives the branch-wide set.
                if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
                    historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
                }
                // The first Resultado only produces a result string from the format and data. That
                // string then seeds the second, fully configured Resultado, which adds histories,
                // previous results and the ordering option: 0 when the parameter is "C", otherwise
                // 1.
                Resultado res = new Resultado(formatacao.getString("formato"), dados);
                res.atualizarComponentes();
                res = new Resultado(null, formatacao.getString("formato"), dados, null, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, res.getResultado());
                res.atualizarComponentes();
                // When the exam condition is false, nothing is saved and the exam is reported as
                // CONDICAO_INSATISFEITA.
                if (!res.verificarCondicao()) {
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
                    setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
                    continue;
                }
                boolean completo = true;
                // Completeness is checked only for exams that allow a partial save; every other
                // exam is treated as complete.
                if (reg.getBoolean("exa_salvaparcial")) {
                    completo = res.resultadoCompleto(true);
                }
                // A complete result is saved as L with its full text, and an incomplete one as P
                // with the partial text.
                String novaSituacao = completo ? "L" : "P";
                String resultado = completo ? res.getResultado() : res.getResultadoParcial();

                try {
                    // The change is recorded before any write to the exam.
                    Util.gravaAlteracaoExameRequisicao(st, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
                    boolean marcarConferido = false;
                    if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo) {
                        // A validation code of 1 marks the exam as conferred. A code of 2 adds no
                        // report row. Any other code adds a VALIDACAO_INSATISFEITA row but still
                        // saves the exam as launched, so that exam gets two report rows.
                        int verificacao = res.verificarValidacao();
                        marcarConferido = verificacao == 1;
                        if (!marcarConferido && verificacao != 2) {
                            adicionarAoModeloRelatorio(requisicao, exame, Situacao.VALIDACAO_INSATISFEITA);
                            setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
                        }
                    }
                    // The link between this requisition and the external lab is inserted only the
                    // first time, keyed by codigoApoio.
                    if (!super.existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), null)) {
                        inserirDadosRequisicao(st, codigoLabExterno, requisicao.getString("codigoApoio"), reg.getString("fil_codigo"), reg.getInt("req_codigo"));
                    }
                    boolean validacaoCompulsoria = (res.verificarValidacaoCompulsoria() == 1);
                    boolean validacaoResultadoCritico = (res.verificarValidacaoResultadoCritico() == 1);
                    salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

                    // Web export runs only for branches set up for it, and a PDF is sent only when
                    // the result is complete.
                    if (exportarBaseWeb(reg.getString("fil_codigo"))) {
                        Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st, st3,
                                reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),
                                reg.getString("mco_codigo"), resultado, false);
                        exportarParaWeb(st, getCodigoBaseWeb(reg.getString("fil_codigo")), novaSituacao, reg, mapa, resultado, formatacao.getString("formatotexto"));
                        if (completo && ExportaWeb.isGerarPdfResultado(st2, reg.getString("fil_codigo"))) {
                            ExportaWeb.enviarResultadoPDF(st2, reg.getString("fil_codigo"), reg.getString("req_codigo"), getCodigoBaseWeb(reg.getString("fil_codigo")));
                        }
                    }
                    // Report outcome: a complete, conferred exam is CONFERIDO, a complete exam
                    // that is not conferred is LANCADO, and an incomplete exam is
                    // LANCADO_PARCIALMENTE.
                    adicionarAoModeloRelatorio(requisicao, exame, completo ? marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE);

                    if (completo) {
                        // Previous results are dated either by the material's collection date or
                        // by the current time, depending on a global parameter. Both date and hour
                        // use the same source.
                        Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
                        Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
                        atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
                    }
                    ExportaWeb.atualizaPaginaOrdemExameWeb(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), Variaveis.codigoBaseWeb);
                    editarRequisicaoExportaFiliais(st2, reg);
                    // After saving, the exam's interfacing status is set to code 8.
                    DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
                    setTextoInformacoes("\nResultado recebido para: " + Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + "|" + reg.getString("exa_codigo") + " - " + (completo ? marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - " + e.getMessage(), false);
                }
            }
        }
        } finally {
            Conexao.fecharStatement(st, st2, st3);
        }
    }

    /**
     * Parses the text with the platform default charset. It returns null after showing a message
     * if parsing fails, and any other Throwable is caught and also gives null.
     */
    private Document analisarXML(String txt) {
        Document doc = null;
        try {
            try {
                doc = XMLUtil.analisarXML(new ByteArrayInputStream(txt.getBytes()));
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
            }
        } catch (Throwable e) {
        }
        return doc;
    }

    /**
     * Returns the direct child elements of the document root. It returns null, after setting a
     * message naming the file, when the text is not valid XML.
     */
    private List<Element> leituraArquivo(String arquivo, File file) {
        Document doc = analisarXML(arquivo);
        if (doc == null) {
            setTextoInformacoes("Não foi possível analisar o arquivo: " + file);
            return null;
        }
        Element raiz = doc.getDocumentElement();
        return XMLUtil.getElementosFilhos(raiz);
    }

    private String getXmlResultadoAtual(Registro reg, String resultadoAtual, LinhaResultado linha) {
        String tag = reg.getValor("exameFilho") == null ? reg.getValor("exa_codigo").toString() : reg.getValor("exameFilho").toString();
        tag = tag.toLowerCase();
        resultadoAtual = resultadoAtual + ("<" + tag + ">");
        resultadoAtual = resultadoAtual + (linha.getValorResultado());
        resultadoAtual = resultadoAtual + ("</" + tag + ">");
        return resultadoAtual;
    }

    /**
     * Only rows found through a split exam get an extra key of the form variable@child#material.
     * For example, variable "HB", child "HEMO" and material "1" give "HB@HEMO#1". The value is
     * stored untrimmed.
     */
    private void adicionaValorExameDesmembrado(Registro reg, Map<String, Object> dados, LinhaResultado linha) {
        if (reg.getValor("examePai") != null) {
            String chave = linha.getVariavel().trim() + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linha.getValorResultado());
        }
    }

    /**
     * Decides which requisition numbers to search and collects the matching rows. codigoApoiado
     * must be numeric and exactly branch-plus-requisition digits long; otherwise a message is set
     * and an empty list is returned. With grouping on, verificaMultiGuias supplies every guide
     * number; without it, only the parsed requisition number is used. For example, with 2 and 6
     * digits, "05001234" gives the single number 1234.
     */
    private LinkedList<Registro> processarPaiFilhos(Statement st, Registro requisicao, ExameUnilab exame, String fil_codigo, String req_codigo) throws SQLException {
        LinkedList<Registro> retorno = new LinkedList<Registro>();
        Integer[] multiguias = null;
        int tamTubo = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao();        
        boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || agruparMultiguia;        
        if (agruparMultiguias) {
            if (requisicao.getValor("codigoApoiado") != null &&
                requisicao.getValor("codigoApoiado").toString().length() == tamTubo &&
                Funcoes.isNumeric(requisicao.getValor("codigoApoiado").toString())) {
                multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
            } else {
                String tubo = ((requisicao.getValor("codigoApoiado") != null && !Funcoes.textoVazio(requisicao.getValor("codigoApoiado").toString())) ? requisicao.getValor("codigoApoiado").toString() : requisicao.getValor("codigoApoio").toString());
                setTextoInformacoes("\nCódigo da requisição recebida é incompatível com as configurações de tubo: " + tubo, false);
                return retorno;
            }
        } else if (requisicao.getValor("codigoApoiado") != null &&
                  requisicao.getValor("codigoApoiado").toString().length() == tamTubo &&
                  Funcoes.isNumeric(requisicao.getValor("codigoApoiado").toString())) {
                   multiguias = new Integer[]{Integer.parseInt(req_codigo)};                    
        } else {
            setTextoInformacoes("\nCódigo da requisição recebida é incompatível com as configurações de tubo: " + (requisicao.getValor("codigoApoiado") != null ? requisicao.getValor("codigoApoiado").toString() : requisicao.getValor("codigoApoio")), false);
            return retorno;
        }
        
        // For each guide, codigoApoiado is temporarily replaced by the padded branch and guide
        // number, because localizaExameRequisicao reads the code from the requisition itself.
        for (Integer multiguia : multiguias) {            
            String codigoEvtevexAux = (String) requisicao.getValor("codigoApoiado");
            requisicao.setValor("codigoApoiado", StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) + StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1));
            // A successful lookup also writes the row's exam and material codes into the exam
            // object, so later guides and the split search use those codes.
            Registro exameSeparado = this.localizaExameRequisicao(requisicao, exame, st, false);
            if (exameSeparado != null) {
                retorno.add(exameSeparado);
            }
            // When a split mapping matches, buscaDadosExameAssociado has already replaced the exam
            // object's code with the child code and stored the mapping XML.
            if (buscaDadosExameAssociado(fil_codigo, multiguia.toString(), exame)) {
                ExameDesmembrado pai = getExamesDesmembrados(fil_codigo, multiguia.toString(), String.valueOf(codigoLabExterno), exame.getCodExaEvtevex(), exame.getCodMatEvtevex());
                if (pai != null) {
                    String codigoEvtevexTemp = exame.getCodExaEvtevex();
                    // The exam object takes the parent's codes so that the next lookup finds the
                    // parent row in the requisition. The exam code is put back once the parent row
                    // is found.
                    exame.setCodExaEvtevex(pai.getCodigoExame());
                    exame.setCodMatEvtevex(String.valueOf(pai.getCodigomaterial()));

                    Registro reg = this.localizaExameRequisicao(requisicao, exame, st, true);
                    if (reg != null) {
                        // Only the first child of the split is used. The row is tagged with
                        // examePai and exameFilho, which later steps test to tell split rows from
                        // plain ones.
                        reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
                        reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
                        reg.setValor("examePai", pai.getCodigoExame());
                        reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                        exame.setCodExaEvtevex(codigoEvtevexTemp);
                        retorno.add(reg);
                    }
                }
            }
            // The original codigoApoiado is restored, so later exams and report rows see the code
            // as it was received.
            requisicao.setValor("codigoApoiado", codigoEvtevexAux);
        }
        return retorno;
    }

    /**
     * Looks for a split relationship on this requisition. It joins the requested exams to the
     * split table and to the child exam's lab mapping, keeping mappings whose XML contains
     * <mnemonico>MNEMONIC</mnemonico>, case-insensitive through ilike. It returns true on the
     * first row whose child code equals the exam object's current code, copying that mapping XML,
     * the child code and the requested row's material into the object.
     */
    private boolean buscaDadosExameAssociado(String fil_codigo, String req_codigo, ExameUnilab exame) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.exa_codigo as examepai, ");
        sql.append(" e.exa_kodigo as examefilho, ");
        sql.append(" a.mco_codigo, ");
        sql.append(" p.ele_xmllabexterno ");
        sql.append(" 		FROM examerequisicao a ");
        sql.append(" 			JOIN examematcoletalabextdesm e ON a.fil_codigo = e.fil_codigo ");
        sql.append(" 				AND a.exa_codigo = e.exa_codigo ");
        sql.append(" 				AND a.mco_codigo = e.mco_codigo ");
        sql.append(" 			JOIN examematcoletalabexterno p ON e.fil_codigo = p.fil_codigo ");
        sql.append(" 				AND e.exa_kodigo = p.exa_codigo ");
        sql.append(" 				AND e.mco_kodigo = p.mco_codigo ");
        sql.append(" 				AND e.lae_codigo = p.lae_codigo ");
        sql.append(" WHERE a.fil_codigo = ").append(fil_codigo);
        sql.append(" 		AND a.req_codigo = ").append(req_codigo);
        // Single quotes in the mnemonic are doubled, so they stay inside the SQL string literal.
        sql.append("    AND upper(p.ele_xmllabexterno) ilike '%<").append("mnemonico").append(">").append(String.valueOf(exame.getMnemonico()).replace("'", "''")).append("</").append("mnemonico").append(">%'");
        sql.append(" 		AND p.ele_xmllabexterno is not null and p.ele_xmllabexterno <> '' ");
        Statement st = Conexao.getStatement();
        ResultSet resultSet = null;
        try {
            resultSet = Conexao.executeQuery(st, sql);
            while (resultSet.next()) {
                if (exame.getCodExaEvtevex().equals(resultSet.getString("examefilho"))) {
                    exame.setXmlEvtevex(resultSet.getString("ele_xmllabexterno"));
                    exame.setCodExaEvtevex(resultSet.getString("examefilho"));
                    exame.setMaterialEvtevex(resultSet.getString("mco_codigo"));
                    return true;
                }
            }
        } finally {
            // The result set and statement are closed on every path, including the early return
            // true.
            if (resultSet != null) {
                resultSet.close();
            }
            Conexao.fecharStatement(st);
        }
        return false;
    }

    /**
     * Treats the statuses L, C, I, E and O as already released. A null row or an empty status
     * counts as not released.
     */
    private boolean exameLancado(Registro reg) {
        if (reg == null || Funcoes.textoVazio(reg.getString("exr_situacao"))) {
            return false;
        }
        String sit = reg.getString("exr_situacao");
        return (sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O"));
    }

    /**
     * Records the row for replication to branches with both flags set to "U". Errors are shown but
     * do not stop the import.
     */
    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
        try {
            ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * True only for a non-null row whose status is empty.
     */
    private boolean exameColetado(Registro reg) {
        return (reg != null && Funcoes.textoVazio(reg.getString("exr_situacao")));
    }

    /**
     * Checks that this lab has a non-empty mapping for the row's branch, exam and material; the
     * exam code is bound as a parameter. On a match it stores the mapping XML on the row, reads
     * the mnemonic from that XML, and stores the matching unl_xml on the row if one exists. It
     * returns true whether or not that second lookup finds anything.
     */
    private boolean exameRelacionado(Registro reg) throws SQLException {
        if (reg != null) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            sql.append(" and exa_codigo = ? and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(this.codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
            Statement st = Conexao.getStatement();
            PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
            PreparedStatement psExame = null;
            try {
            ps.setString(1, exa);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                if (rs.getInt("lae_codigo") == this.codigoLabExterno) {
                    String xml = rs.getString("ele_xmllabexterno");
                    reg.setValor("ele_xmllabexterno", xml);
                    exa = StringUtil.getValor(xml, "mnemonico");
                    mco = StringUtil.getValor(xml, "material");
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select unl_xml from examesunilab where fil_codigo = ").append(fil);
                    sqlBuilder.append(" and lae_codigo = ").append(this.codigoLabExterno);
                    sqlBuilder.append(" and unl_codigoexame = ? ");
                    psExame = st.getConnection().prepareStatement(sqlBuilder.toString());
                    psExame.setString(1, exa);
                    rs = psExame.executeQuery();
                    if (rs.next()) {
                        reg.setValor("unl_xml", rs.getString("unl_xml"));
                    }
                    return true;
                }
                return false;
            }
            } finally {
                // Both prepared statements and the base statement are closed on every path.
                Conexao.fecharStatement(ps, psExame);
                Conexao.fecharStatement(st);
            }
        }
        return false;
    }

    /**
     * Finds the first non-deleted requisition and exam row for the branch and requisition taken
     * from codigoApoiado. When the exam object has no local exam or material code, the match is
     * made through the mnemonic in the lab mapping XML; otherwise through the exact codes. On a
     * hit it returns a Registro enriched with layout, header and a formatacao, and copies the
     * row's codes into the exam object. It returns null when nothing matches.
     */
    private Registro localizaExameRequisicao(Registro requisicao, ExameUnilab exame, Statement st, boolean procuraDesm) throws SQLException {
        String fil = "";
        String req = requisicao.getString("codigoApoiado");

        // A code shorter than branch-plus-requisition digits cannot be split. Such a code is
        // passed to the report as CONDICAO_INSATISFEITA and gives null.
        if (!Funcoes.textoVazio(req) && req.length() >= ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
            fil = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req = req.substring(ParametrosGerais.getDigitosTuboFilial());
        } else {
            adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
            setTextoInformacoes("\nNão foi possível importar: " + "Sem código de requisição no Evtevex. Código DB: " + requisicao.getString("codigoApoiado"), false);
            return null;
        }
        if (Funcoes.isNumeric(fil) && Funcoes.isNumeric(req)) {
            StringBuilder sql = new StringBuilder("select \n");
            sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
            // pegaResultadoExame supplies the stored result, and COALESCE prefers the method from
            // the lab mapping over the exam row's method. Null examePai and exameFilho columns
            // make plain rows differ from split rows.
            sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, \n");
            sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
            sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, null as exameFilho, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
            sql.append("  a.req_guia, b.exr_codautorizacao, b.exr_solicitadotiss \n");
            sql.append("from requisicao a \n");
            sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
            sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
            sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
            sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
            sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
            sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo \n");
            sql.append("where \n");
            sql.append("  a.fil_codigo = ").append(fil).append(" and \n");
            sql.append("  a.req_codigo = ").append(req).append(" and \n");
            sql.append("  a.req_excluida = false and b.exr_excluido = false \n");
            // The mnemonic path depends on the lot link table (f) and mapping (g) existing for the
            // row; the code path matches on the exam row alone.
            if (Funcoes.textoVazio(exame.getCodExaEvtevex()) || Funcoes.textoVazio(exame.getCodMatEvtevex())) {
                sql.append("  and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
                sql.append("  and upper(g.ele_xmllabexterno) ilike '%<").append("mnemonico").append(">").append(exame.getMnemonico().toUpperCase().replace("'", "''")).append("</").append("mnemonico").append(">%'");
            } else {
                sql.append(" and b.exa_codigo = '").append(exame.getCodExaEvtevex().trim().replace("'", "''")).append("' \n");
                sql.append(" and b.mco_codigo = '").append(exame.getCodMatEvtevex().replace("'", "''")).append("' \n");
            }
            ResultSet res = Conexao.executeQuery(st, sql.toString());

            if (res.next()) {
                Registro reg = new Registro(res);
                // The layout code depends on the branch, the convention and the destination, and
                // the header is looked up from that layout.
                reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(fil, res.getString("con_codigo"), res.getString("des_codigo")));
                reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(fil, reg.getString("codigo-layout")));
                Registro formatacao = new Registro();
                formatacao.setValor("formato", reg.getValor("exr_resultado"));
                formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                reg.setValor("formatacao", formatacao);
                // Writing the found codes back means later report rows for this exam carry local
                // codes, even when the exam arrived with only a mnemonic.
                exame.setCodExaEvtevex(res.getString("exa_codigo"));
                exame.setCodMatEvtevex(res.getString("mco_codigo"));

                return reg;
            }
        } else {
            adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
            setTextoInformacoes("\nNão foi possível importar: " + "Filial ou requisição incorreta" + ". Código DB: " + requisicao.getString("codigoApoiado"), false);
            return null;
        }
        return null;
    }

    /**
     * Adds one report row using the current codigoApoiado, so rows added during the guide loop in
     * processarPaiFilhos carry the guide number. It returns without a row when the code is shorter
     * than the length tested here, or when the exam lacks local codes. The material code must
     * parse as an integer.
     */
    private void adicionarAoModeloRelatorio(Registro requisicao, ExameUnilab exame, Situacao situacao) {        
        if (requisicao.getString("codigoApoiado").length() < ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboFilial()) {
            // codigo do apoiado vazio
            return;
        }
        String fil_codigo = requisicao.getString("codigoApoiado").substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = requisicao.getString("codigoApoiado").substring(ParametrosGerais.getDigitosTuboFilial());
        if (exame == null || Funcoes.textoVazio(exame.getCodExaEvtevex()) || Funcoes.textoVazio(exame.getCodMatEvtevex())) {
            return;
        }
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, this.codigoLabExterno, modeloRelatorio, fil_codigo, req_codigo, exame.getCodExaEvtevex(), Integer.parseInt(exame.getCodMatEvtevex()), situacao.descricao);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Printing happens only when there are rows. The import button restarts the file import,
        // and any other source empties the parent container and hides the panel.
        if (e.getSource() == buttonImprimir) {
            if (this.modeloRelatorio.getRowCount() > 0) {
                RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, this.modeloRelatorio);
            }
            return;
        } else if (e.getSource() == buttonImportar) {
            importarResultado();
        } else {
            if (getParent() != null) {
                getParent().removeAll();
            }
            setVisible(false);
        }
    }

    @Override
    protected void importarResultadoWs() {
    }

    /**
     * Monta o lote a partir dos elementos do xml de resultado.
     * @param elements
     */
    private Registro parse(List<Element> elements) {
        // Builds the lot from the root's children. A resultados element with any version other
        // than the one accepted makes the method return null. A root without that element skips
        // the check.
        Registro lote = new Registro();
        for (Element e : elements) {
            if (e.getNodeName().equalsIgnoreCase("resultados")) {
                String attribute = e.getAttribute("versao");
                if (!attribute.equalsIgnoreCase("20060809")) {
                    setTextoInformacoes("O arquivo selecionado não é um XML de resultado válido");
                    return null;
                }
                continue;
            } else if (e.getNodeName().equalsIgnoreCase("convenio")) {
                lote.setValor("convenio", e.getTextContent());
                continue;
            } else if (e.getNodeName().equalsIgnoreCase("numerolote")) {
                lote.setValor("numerolote", e.getTextContent());
                continue;
            } else if (e.getNodeName().equalsIgnoreCase("pedidos")) {
                List<Element> pedidos = XMLUtil.getElementosFilhos(e);
                // The requisition list exists only when a pedidos element is present.
                // parseSolicitacao adds to this list, so it must be created before any pedido is
                // handled.
                lote.setValor("requisicoes", new ArrayList<Registro>());
                for (Element p : pedidos) {
                    if (p.getNodeName().equalsIgnoreCase("pedido")) {
                        List<Element> requicoes = XMLUtil.getElementosFilhos(p);
                        parseSolicitacao(requicoes, lote);
                    }
                }
            }
        }
        return lote;
    }

    /**
     * Turns each child of an exames element into one exam object. idapoiado of the form "EXA|MCO"
     * gives local codes; for example, "GLI|3" gives exam "GLI" and material "3". Without "|", both
     * codes are empty, which makes localizaExameRequisicao search by mnemonic. Tags with empty
     * branches are read and ignored.
     */
    private List<ExameUnilab> parseExameCadastro(Element element) {
        List<Element> elements = XMLUtil.getElementosFilhos(element);
        List<ExameUnilab> listaExames = new ArrayList<ExameUnilab>();
        ExameUnilab exame;

        for (Element e : elements) {
            exame = new ExameUnilab();
            List<Element> ele = XMLUtil.getElementosFilhos(e);
            for (Element exa : ele) {
                if (exa.getNodeName().equalsIgnoreCase("mnemonico")) {
                    exame.setMnemonico(exa.getTextContent(), false);
                } else if (exa.getNodeName().equalsIgnoreCase("nome")) {
                    exame.setNome(exa.getTextContent(), false);
                } else if (exa.getNodeName().equalsIgnoreCase("codigomtbi")) {
                    exame.setCodigoMtbi(exa.getTextContent(), false);
                } else if (exa.getNodeName().equalsIgnoreCase("idapoiado")) {
                    if (exa.getTextContent().contains("|")) {
                        String[] idExaApoiado = exa.getTextContent().split("[|]");
                        exame.setCodExaEvtevex(idExaApoiado[0]);
                        exame.setCodMatEvtevex(idExaApoiado[1]);
                    } else {
                        exame.setCodExaEvtevex("");
                        exame.setCodMatEvtevex("");
                    }
                } else if (exa.getNodeName().equalsIgnoreCase("numeroamostra")) {
                } else if (exa.getNodeName().equalsIgnoreCase("dataliberacao")) {
                } else if (exa.getNodeName().equalsIgnoreCase("alteramtbi")) {
                } else if (exa.getNodeName().equalsIgnoreCase("nomematerialbiologico")) {
                } else if (exa.getNodeName().equalsIgnoreCase("vigencia")) {
                } else if (exa.getNodeName().equalsIgnoreCase("metodo")) {
                    exame.setMetodo(exa.getTextContent(), false);
                } else if (exa.getNodeName().equalsIgnoreCase("resultados")) {
                    this.parseExameResultado(exa, exame);
                }
            }
            listaExames.add(exame);
        }
        return listaExames;
    }

    /**
     * Builds one requisition from a pedido element, keeping codigoApoiado, codigoApoio and the
     * exam list, and ignoring paciente. A pedido without exames leaves listaexames unset.
     */
    private void parseSolicitacao(List<Element> requisicoes, Registro lote) {
        Registro requisicao = new Registro();
        for (Element e : requisicoes) {
            if (e.getNodeName().equalsIgnoreCase("codigoApoiado")) {
                requisicao.setValor("codigoApoiado", e.getTextContent());
                continue;
            } else if (e.getNodeName().equalsIgnoreCase("codigoApoio")) {
                requisicao.setValor("codigoApoio", e.getTextContent());
                continue;
            } else if (e.getNodeName().equalsIgnoreCase("paciente")) {
            } else if (e.getNodeName().equalsIgnoreCase("exames")) {
                requisicao.setValor("listaexames", parseExameCadastro(e));
            }
        }
        lote.getValor("requisicoes", List.class).add(requisicao);
    }

    /**
     * Gives the exam object exactly one configuration. That configuration's line list receives one
     * LinhaResultado per child element, and any tag missing from a child leaves the matching field
     * unset.
     */
    private void parseExameResultado(Element e, ExameUnilab exameRes) {
        List<Element> elements = XMLUtil.getElementosFilhos(e);
        List<LinhaResultado> linhasResultado = new ArrayList<LinhaResultado>();
        String codigoExame = "";

        List configuracoes = new ArrayList();
        Configuracao conf = new Configuracao();
        configuracoes.add(conf);
        exameRes.setConfiguracoes(configuracoes);
        conf.setLinhasDeResultado(linhasResultado);
        for (Element ele : elements) {
            List<Element> resultado = XMLUtil.getElementosFilhos(ele);
            Registro examecad = new Registro();

            LinhaResultado linha = new LinhaResultado();
            for (Element element : resultado) {
                if (element.getNodeName().equalsIgnoreCase("variavel")) {
                    linha.setVariavel(element.getTextContent());
                } else if (element.getNodeName().equalsIgnoreCase("impresso")) {
                    linha.setImpresso(element.getTextContent());
                } else if (element.getNodeName().equalsIgnoreCase("tipo")) {
                    linha.setTipo(element.getTextContent());
                } else if (element.getNodeName().equalsIgnoreCase("descricao")) {
                    linha.setDescricao(element.getTextContent());
                } else if (element.getNodeName().equalsIgnoreCase("unidade")) {
                    linha.setUnidade(element.getTextContent());
                } else if (element.getNodeName().equalsIgnoreCase("valordereferencia")) {
                    linha.setValorReferencia(element.getTextContent());
                } else if (element.getNodeName().equalsIgnoreCase("valorresultado")) {
                    linha.setValorResultado(element.getTextContent());
                }

            }
            linhasResultado.add(linha);
        }
    }

    /**
     * Remove caracteres específicos do campo método enviado pelo unilab.
     * ex:
     * <codigo_metodo>REUAUT21;FORM&amp;#xD;</codigo_metodo>
     * essa tag estaria com os dois caracteres especificos &#xD; =retorno do carro.
     */
    private String removeCaracteresMetodo(String texto) {
        if (texto == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        String[] caracteres = texto.split(";");
        for (int i = 0; i < caracteres.length; i++) {
            if (caracteres[i].equals("&#xD") || caracteres[i].equals("&#xA")) {
            } else {
                buf.append(caracteres[i]);
            }
        }
        texto = buf.toString();
        texto = texto.replace("&#xD", "");
        texto = texto.replace("&#xA", "");
        //Quando está na forma &amp;#xD
        texto = texto.replace("&amp;#xA;", "");
        texto = texto.replace("&amp;#xD;", "");
        return texto;
    }

    /*
    * Trocar encode para caracteres de pular linha
    */
    private String trocaCaracteres(String texto) {
        
        if (texto == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        String[] caracteres = texto.split(";");
        boolean isFim = false;
                            
        for (int i = 0; i < caracteres.length; i++) {   
            if ((!isFim && caracteres[i].equals("&#xD") || caracteres[i].equals("&#xA"))) {
                if (caracteres[i+1].equals("&#xD") || caracteres[i+1].equals("&#xA")) {                    
                } else {
                    isFim = true;
                }                
            } else {
                 buf.append(caracteres[i]);
            }
        }
        texto = buf.toString();
        texto = texto.replace("&#xD", "\n");
        texto = texto.replace("&#xA", "\n");
        //Quando está na forma &amp;#xD
        texto = texto.replace("&amp;#xA;", "\n");
        texto = texto.replace("&amp;#xD;", "\n");
        return texto;
    }
    
    /**
     * Returns the fixed access-module code as a long. It is static, so it can be read without
     * building the panel.
     */
    public static long getModuloAcesso() {
        String acesso = "904000101";
        return Long.parseLong(acesso);
    }
}
