/*
 * Imports an external lab's results from a pipe-separated TXT file into the exam requisitions of
 * the current branch, one patient block at a time. importarResultado checks the chosen file,
 * getPacientesResultado groups rows of type 3 into patients and exams, and getRequisicao matches
 * each patient's exams in the database by recipient label. importarResultados then evaluates each
 * result through Resultado, saves it with salvarExameRequisicao, optionally marks it checked,
 * queues notifications and sends it to the web base. Each exam's outcome becomes a row of a report
 * grid that the print button prints. The constructor loads the automatic-check settings that
 * importarResultados later reads.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ParserUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.sf.resultado.Paciente;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class ImportacaoResultadoRede extends AbstractImportadorResultadoLabExterno {

    /**
     * Outcome labels for the report grid and the progress messages; only descricao is shown to the
     * user through adicionarAoModeloRelatorio, while the success message uses the constant's name.
     */
    enum Situacao {
        LANCADO("Lançado"),
        CONFERIDO("Conferido"),
        NAO_LOCALIZADO("Não Localizado"),
        JA_LANCADO("Já lançado"),
        CONDICAO_INSATISFEITA("Condição insatisfeita"),
        VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
        LANCADO_PARCIALMENTE("Lançado Parcialmente"),
        SEM_MATERIAL("Sem material");

        String descricao;
        Situacao(String descricao){
            this.descricao = descricao;
        }
    }

    /**
     * Collects one row per exam outcome through adicionarAoModeloRelatorio; its row count decides
     * whether the print button is enabled after an import.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir",'I',this, null, null, false);

    /**
     * Both this flag and the user below must be set for importarResultados to try automatic
     * checking and to queue SMS, e-mail, push and WhatsApp logs.
     */
    private boolean conferirAutomatico = false;
    private String codigoUsuarioConferenciaAutomatica = null;

    /**
     * Reads the automatic-check settings for this lab and the default branch; if no row matches or
     * the query fails, the fields keep false and null, so results are only posted, never marked
     * checked.
     */
    public ImportacaoResultadoRede(int codigoLabExterno) {
        super("Importação de resultados", "Importação de resultados do Lab. Rede (Titan) a partir de arquivo TXT", codigoLabExterno, Protocolo.Rede);

        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ")
                .append(" where fil_codigo = ").append(Variaveis.filialPadrao)
                .append("   and lae_codigo = ").append(codigoLabExterno);
        try{
            ResultSet rs = Conexao.executeQuery(st, buf);

            if(rs.next()){
                conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                // A database null and empty text are both turned into null, so later checks only
                // need to test for null or empty.
                codigoUsuarioConferenciaAutomatica = DBUtil.campoNull(rs.getString("usr_codconferir")) || Funcoes.textoVazio(rs.getString("usr_codconferir")) ? null : rs.getString("usr_codconferir");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRede (118)");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Runs the whole file import: permission check, config load, file choice, name validation,
     * parsing and posting; any exception calls Conexao.anulaSQL and is logged instead of
     * propagating.
     */
    @Override
    protected void importarResultado() {
        // Returns before any dialog or message when the branch may not check or generate PDFs.
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) return;
        try{
            ConfiguracaoProtocoloRede config = getConfigRede();
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo TXT do Lab. S. Rede (*.txt)","txt"));
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                String nomeArquivo = chooser.getSelectedFile().getName();
                // A file is accepted only if its first three letters match the configured company
                // code ignoring case, its first ".txt" is at the very end and it has at least one
                // line; e.g. company "ABC" accepts "abc_01.TXT" (index 6 = 10 - 4) but rejects
                // "ABC.txt.bak". A name shorter than three characters throws and ends in the catch
                // below.
                if(nomeArquivo.substring(0,3).toUpperCase().equals(config.getEmpresa().toUpperCase()) && nomeArquivo.toLowerCase().indexOf(".txt") == nomeArquivo.length()-4 && ParserUtil.getNumeroLinhas(chooser.getSelectedFile()) > 0) {
                    setTextoInformacoes("Importação iniciada...");
                    importarResultados(config, Integer.valueOf(Variaveis.filialPadrao), getPacientesResultado(chooser.getSelectedFile()));
                }
                else {
                    setTextoInformacoes("Arquivo inválido, tente novamente.");
                }
            }
            // Runs after a cancelled dialog too, so the button reflects whatever rows the grid
            // already holds.
            buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {}
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRede");
        }
        // Reached on success, rejection and error alike, so the final message and the hidden
        // progress bar always follow an attempt.
        setTextoInformacoes("\nImportação finalizada.", false);
        progress.setVisible(false);
    }
    /**
     * Loads the protocol configuration for the default branch and this lab; the row is expected to
     * exist, since without it getString throws and the caller's catch reports it.
     */
    private ConfiguracaoProtocoloRede getConfigRede() throws Exception {
        String sql = "select lae_configuracao from labexterno where fil_codigo = ? and lae_codigo = ?";
        PreparedStatement prst = Conexao.getConnection().prepareStatement(sql);
        prst.setInt(1, Integer.valueOf(Variaveis.filialPadrao));
        prst.setInt(2,codigoLabExterno);
        ResultSet rs = prst.executeQuery();
        rs.next();
        ConfiguracaoProtocoloRede config = new ConfiguracaoProtocoloRede(rs.getString("lae_configuracao"));
        prst.close();
        return config;
    }
    /**
     * Posts each parsed patient block: finds the matching requisition, then for each of its exams
     * decides the outcome, saves the result and status, updates control, web, branch and
     * interfacing tables, queues notifications and exports to the web base when the branch does
     * so. The three statements are shared by all patients and closed at the end.
     */
    private void importarResultados(ConfiguracaoProtocoloRede config, int codigoFilial, List<PacienteResultado> pacientesResultado) throws Exception {
        progress.setValue(0);
        // The progress bar counts patient blocks, not exams, so it advances once per block even
        // when a block has many exams.
        progress.setMaximum(pacientesResultado.size());
        progress.setVisible(true);

        // Returns before opening statements, so nothing needs closing on an empty file.
        if(pacientesResultado.isEmpty()) {
            setTextoInformacoes("\nNenhum resultado para importar",false);
            return;
        }

        Statement st = Conexao.getStatement();
        // st2 is passed to the notification block checks and log writers below, and st3 only to
        // the web result generation, keeping their result sets apart from st.
        Statement st2 = Conexao.getStatement(); // Utilizado para validar log de exames prontos;
        Statement st3 = Conexao.getStatement();
        for(PacienteResultado pacResultado : pacientesResultado) {
            progress.setValue(progress.getValue()+1);
            // Returns null when the patient is unknown in this branch or none of its exams match
            // the file's recipient labels, which is reported below and skips the block.
            Requisicao requisicao = getRequisicao(codigoFilial, codigoLabExterno, pacResultado);

            if(requisicao == null){
                setTextoInformacoes("\nNão foi possível importar: Nenhuma requisição para o código do paciente: ".concat(String.valueOf(pacResultado.getIdPaciente())), false);
                continue;
            }
            if(!validaPaciente(requisicao)){
                setTextoInformacoes("\nNão foi possível importar: Req.: " + requisicao.getCodigo() + "| Pac.:" + requisicao.getIdCliente() + "  "+Situacao.NAO_LOCALIZADO.descricao, false);
                continue;
            }
            for(Exame exame : requisicao.getExames()) {

                if (exame.isLancado()){
                    // An exam that already has a result is never overwritten; it is reported as
                    // not located when it allows partial saving and as already posted otherwise.
                    adicionarAoModeloRelatorio(requisicao, exame, exame.isSalvaParcial() ? Situacao.NAO_LOCALIZADO : Situacao.JA_LANCADO);
                    continue;
                }
                // Any non-empty situation other than partial "P" is reported as SEM_MATERIAL, so only
                // exams with an empty or partial situation get a result.
                if(!Funcoes.textoVazio(exame.getSituacao()) && !exame.getSituacao().equals("P")){
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.SEM_MATERIAL);
                    continue;
                }
                // Exams of the requisition that have no result in the file are skipped without a
                // report row.
                ExameResultado exameResultado = pacResultado.getExame(exame.getCodigo());
                if (exameResultado == null)
                    continue;

                Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(requisicao.getCodigo().toString(), exame.getCodigo(), exame.getCodigoMaterial().toString(), requisicao.getCodigoFilial().toString(), false, false);
                // File values overwrite the requisition data under the same keys before the
                // Resultado is built.
                dados.putAll(exameResultado.getResultados());
                boolean salvoParcial = exame.getSituacao().equals("P");
                // Partially saved exams keep the format read in getRequisicao; others reload
                // format, text format and method from the age-matched layout.
                if(!salvoParcial) preencheFormatacao(requisicao, exame);
                Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(String.valueOf(requisicao.getCodigoFilial()), String.valueOf(requisicao.getCodigo()), String.valueOf(requisicao.getPaciente().getCodigo()), exame.getCodigo(), String.valueOf(exame.getCodigoMaterial()), String.valueOf(exame.getCodigoMetodo()));
                Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(exame.getCodigo(), String.valueOf(requisicao.getCodigoFilial()));
                // When the history keyed by exam code is empty, the histories are reloaded with a
                // null exam code as a fallback.
                if(!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) historicos = ExameUtil.getHistoricos(null, String.valueOf(requisicao.getCodigoFilial()));
                // The ordering argument is 0 when the parameter is "C" and 1 for any other value.
                Resultado resultado = new Resultado(exame.getFormato(), dados, resAnterior, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"));
                resultado.atualizarComponentes();

                // A result whose format condition fails is reported in both the grid and the
                // message area and left unsaved.
                if(!resultado.verificarCondicao()) {
                    adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
                    setTextoInformacoes("\nNão foi possível importar: "+requisicao.getCodigo()+"|"+exame.getCodigo()+" - "+Situacao.CONDICAO_INSATISFEITA.descricao, false);
                    continue;
                }
                // Only exams that allow partial saving are tested for completeness; the others are
                // always posted as complete with status "L" and the full result text.
                boolean completo = true;
                if (exame.isSalvaParcial()){
                    completo = resultado.resultadoCompleto(true);
                }
                String novaSituacao = completo ? "L" : "P";
                String resultadoValor = completo ? resultado.getResultado() : resultado.getResultadoParcial();

                // Records the exam change for the support module before the update in
                // salvarExameRequisicao.
                Util.gravaAlteracaoExameRequisicaoParaApoio(st, requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), exame.getCodigo(), exame.getCodigoMaterial().toString());

                boolean marcarConferido = false;
                // Validation result 1 marks the exam checked and sets status "C"; 2 also sets "C"
                // but leaves marcarConferido false, so no signer or signing time is written; any
                // other value adds a VALIDACAO_INSATISFEITA row and keeps "L" or "P". The result
                // is still saved in that case, so the exam also gets the LANCADO row below.
                if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
                    int verificacao = resultado.verificarValidacao();
                    marcarConferido = verificacao == 1;

                    if (!marcarConferido && verificacao != 2) {
                        adicionarAoModeloRelatorio(requisicao, exame, Situacao.VALIDACAO_INSATISFEITA);
                        setTextoInformacoes(
                                "\nO resultado não será conferido por não atender à condição de validação do exame: "
                                        + requisicao.getCodigo().toString() + "|" + exame.getCodigo()
                                        + (Funcoes.textoVazio(resultado.getMensagemValidacao()) ? ""
                                        : " - " + resultado.getMensagemValidacao()),
                                false);
                    } else {
                        novaSituacao = "C";
                    }
                }

                boolean validacaoCompulsoria = resultado.verificarValidacaoCompulsoria() == 1;

                // The method code written here is the one preencheFormatacao may have just
                // replaced.
                salvarExameRequisicao(requisicao, exame, resultadoValor, novaSituacao, marcarConferido, codigoUsuarioConferenciaAutomatica,validacaoCompulsoria);
                adicionarAoModeloRelatorio(requisicao,exame,Situacao.LANCADO);
                // The exam control table is only fed by complete results; the reference date is
                // the collection date when the parameter asks for it, otherwise the current time.
                if (completo){
                    Date dataColeta = (ParametrosGerais.getDataAnterioresUsandoColeta() ? exame.getDataMaterial() : new Date());
                    atualizarTabelaExamesControle(st, requisicao, exame, resultado.getResultadoAnterior(dataColeta, dataColeta));
                }
                ExportaWeb.atualizaPaginaOrdemExameWeb(st, requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString() , Variaveis.codigoBaseWeb);
                editarRequisicaoExportaFiliais(st, requisicao, exame);
                // Sets the exam's interfacing status on st for this requisition, exam and
                // material.
                DBUtil.setExameSituacaoInterfaceamento(st, requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), exame.getCodigo(), exame.getCodigoMaterial().toString(), 8);
                // Each of the four notification blocks depends only on the lab's automatic-check
                // settings and that channel's block check, not on whether this exam was actually
                // marked checked.
                if (
                    conferirAutomatico
                    && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)
                    && !SMSUtil.isBloquearSMSExamePronto(requisicao.getCodigoFilial().toString(),requisicao.getCodigo().toString(), st2)
                ) {
                   SMSUtil.criaLogSmsComDadosRequisicao(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                }
                if (
                        conferirAutomatico
                                && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)
                                && !EmailUtil.isBloquearEmailExamePronto(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), st2)
                ) {
                    EmailUtil.criaLogEmail(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), null, EmailUtil.TipoEmail.RESULTADO , st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, requisicao.getCodigoFilial().toString()), Variaveis.login, DBUtil.buscaTipoBase(st, requisicao.getCodigoFilial().toString() ));
                }
                if (conferirAutomatico
                        && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)
                        && !PushUtil.isBloquearPushExamePronto(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), st2)
                       ) {
                    PushUtil.criaLogPushComDadosRequisicao(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), TipoPush.RESULTADO ,st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                }
                if (
                        conferirAutomatico
                        && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)
                        && !WhatsAppUtil.isBloquearWhatsappExamePronto(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), st2)
                   ) {
                    WhatsAppUtil.criaLogWhatsappComDadosRequisicao(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), TipoWhatsapp.RESULTADO ,st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, requisicao.getCodigoFilial().toString()));
                }
                // Concatenating the enum prints its constant name, CONFERIDO or LANCADO, rather
                // than its descricao.
                String mensagem = "\nResultado recebido para: "+Funcoes.preencheZero(requisicao.getCodigoFilial().intValue(),ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(requisicao.getCodigo().intValue(),ParametrosGerais.getDigitosTuboRequisicao())+"|"+exame.getCodigo() + " - "+(marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO);
                setTextoInformacoes(mensagem, false);
                // Called once per posted exam, and again after the web export when the branch
                // exports.
                Conexao.arquivaSQL();

                // Looks up the branch's web settings again for every posted exam.
                if(isFilialExportaWeb(requisicao.getCodigoFilial())){
                    IntegracaoUtil.formataCodigoRequisicao(requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), st);
                    Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), exame.getCodigo(), exame.getCodigoMaterial().toString(), resultadoValor, false);
                    // The base code is fetched per exam; exportarParaWeb does nothing when it is
                    // empty or the generated map is null.
                    exportarParaWeb(st, ExportaWeb.getCodigoBaseWeb(st, requisicao.getCodigoFilial().toString()), novaSituacao, requisicao, exame, mapa, resultadoValor);
                    if (ExportaWeb.isGerarPdfResultado(st, requisicao.getCodigoFilial().toString())){
                        ExportaWeb.enviarResultadoPDF(st, requisicao.getCodigoFilial().toString(), requisicao.getCodigo().toString(), ExportaWeb.getCodigoBaseWeb(st, requisicao.getCodigoFilial().toString()));
                    }
                    Conexao.arquivaSQL();

                }
            }
        }
        Conexao.fecharStatement(st, st2, st3);
    }

    /**
     * Parses the file into patients and their exams, keeping only rows of type 3 with a non-empty
     * exam column. A patient starts whenever the id differs from the previous row, so an id that
     * reappears after another creates a second entry; an exam starts when the code from getExame
     * changes or a new patient began. Any exception is logged and the patients parsed so far are
     * returned.
     */
    private List<PacienteResultado> getPacientesResultado(File arquivo) {
        List<PacienteResultado> pacientes = new ArrayList<PacienteResultado>();
        if(!arquivo.exists()) return null;
        try {
            PacienteResultado novoPaciente = null;
            ExameResultado novoExame       = null;
            StringBuilder  comentario      = new StringBuilder("");
            String         idPaciente      = "";
            String  codigoExame = "";
            boolean novoPac = false;     

            BufferedReader csvTabela = new BufferedReader(new FileReader(arquivo));
            StringBuilder tabela = new StringBuilder();

            String line;
            while((line = csvTabela.readLine()) != null) {
                tabela.append(line).append("\n");
            }
            csvTabela.close();
            // Splits the whole text by "|" into rows of columns; columns used are 1 patient id, 2
            // exam mnemonic, 3 recipient, 4 complement, 5 field key, 8 value, 10 comment, 11
            // visits, 12 date, 13 status, 16 method, 17 Titan recipient, 18 antibiograms.
            List<List<String>> dados = ParserUtil.parserCsv(tabela.toString(), "|", "");
            for(List<String> list : dados) {

                if(list.get(0).equals("3") && !Funcoes.textoVazio(list.get(2))) {

                    if(!idPaciente.equalsIgnoreCase(list.get(1))) {
                        idPaciente    = list.get(1);
                        // A non-numeric patient id throws here and ends parsing through the catch.
                        novoPaciente = new PacienteResultado(new BigInteger(list.get(1)));
                        pacientes.add(novoPaciente);
                        novoPac = true;
                    }

                    if(!codigoExame.equals(getExame(list.get(2))) || novoPac) {
                        novoPac = false;
                        codigoExame = getExame(list.get(2));

                        // Comments gathered for the previous exam are written to it before a new
                        // exam replaces it; the buffer is then cleared for the new one.
                        if(!comentario.toString().equals("")) {
                            novoExame.setValorResultado("comentario", comentario.toString());
                        }
                        comentario.setLength(0);

                        novoExame = new ExameResultado(codigoExame);
                        // Column 12 is read without a size check, so a starting row needs at least
                        // thirteen columns in dd/MM/yyyy form.
                        novoExame.setDataCadastro(Funcoes.stringToDate("dd/MM/yyyy", list.get(12)));
                        novoPaciente.addExame(novoExame);
                    }
                    if (list.size() >= 4){
                        novoExame.setNumeroRecipiente(list.get(3));
                    }
                    if(list.size() >= 5 ){
                        novoExame.setComplementoExame(list.get(4));
                    }
                    if(list.size() >= 18){
                        novoExame.setNumeroRecipientesTitan(list.get(17));
                    }
                    if(list.size() >= 12){
                        novoExame.setNumeroVisitasPaciente(!list.get(11).equals("") ? Integer.parseInt(list.get(11)) : 0);
                    }
                    if(list.size() >= 14){
                        novoExame.setStatusResultado(list.get(13));
                    }
                    if(list.size() >= 19){
                        novoExame.setQuantidadeAntibiogramas(!list.get(18).equals("") ? Integer.parseInt(list.get(18)) : 0);
                    }
                    if(!list.get(8).equals("")) {
                        // Decimal points become commas, e.g. "5.4" is stored as "5,4" under
                        // "resultado".
                        novoExame.setValorResultados("resultado", list.get(8).replace('.', ','));
                    }                    
                    if(!list.get(5).equals("")) {

                        StringBuilder resultado = new StringBuilder();
                        // Repeated rows for the same field key are joined with a newline: values
                        // "1.5" then "2" under key "HB" give "1,5\n2".
                        if(novoExame.getResultados().containsKey(list.get(5))) {
                            resultado.append(String.valueOf(novoExame.getResultados().get(list.get(5))).trim()).append("\n");
                        }

                        resultado.append(list.get(8).replace('.',','));
                        novoExame.setValorResultados(list.get(5), resultado.toString());
                    }
                    if(!list.get(10).equals("")) {
                        // Comment pieces from each row are joined with a trailing space and
                        // attached when the exam ends.
                        comentario.append(list.get(10)).append(" ");
                    }

                    if(list.size() >= 17 && !list.get(16).equals("")) {
                        // The method is stored both under "metodo" and under "MET_" plus the field
                        // key, e.g. "MET_HB".
                        novoExame.setValorResultados("metodo", list.get(16));
                        novoExame.setValorResultados("MET_"+list.get(5), list.get(16));
                    }
                }
            }

            // Attaches the comments of the last exam, which no following exam flushed.
            if(novoPaciente != null && dados.size() > 1) {
                novoExame.setValorResultado("comentario", comentario.toString());
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRede");
        }
        return pacientes;
    }

    public static long getModuloAcesso() {
        return 904000201;
    }
    /**
     * Finds the patient by the file's id, then loads that patient's exam rows for this lab whose
     * offline label matches any Titan recipient number from the file, building Requisicao and
     * Exame objects. When req_codigo changes a new Requisicao replaces the held one, so the
     * returned object holds the exams of the last requisition read.
     */
    private Requisicao getRequisicao(int codigoFilial, int codigoLabExterno, PacienteResultado pac) throws SQLException {
        Requisicao requisicao = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select c.pac_codigo, c.pac_nome, c.pac_idade, c.pac_anomes ");
        sql.append("from paciente c ");
        sql.append("where c.fil_codigo = ? and c.pac_codigo = ? ");

        PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
        prst.setInt(1, codigoFilial);
        prst.setLong(2,new Long(pac.getIdPaciente().toString()));

        ResultSet rs = prst.executeQuery();

        if(rs.next()) {
            Paciente paciente = new Paciente(rs.getInt("pac_codigo"));
            paciente.setNome(rs.getString("pac_nome"));
            paciente.setIdade(rs.getInt("pac_idade"));
            paciente.setTipoIdade(rs.getString("pac_anomes"));


            Set<String> codigosExames = pac.getCodigosExames();
            ArrayList<String> etq = new ArrayList<String>();
            Map<String, ExameResultado> exames = pac.getExames();
            for(String codExame : codigosExames) {
                // Each exam of the file contributes one label, in the order the patient's code set
                // gives.
                etq.add(exames.get(codExame).getNumeroRecipientesTitan());
            }
            sql.setLength(0);
            sql.append("select a.exa_codigo, a.mco_codigo, a.exr_situacao, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
            sql.append("g.met_codigo, a.exr_datamaterial," );
            sql.append("b.exa_salvaparcial, g.ele_xmllabexterno, a.exr_codetiquetaoffline, ");
            sql.append("d.fil_codigo, d.req_codigo, d.con_codigo, d.des_codigo, b.exa_salvaparcial");
            sql.append(" from examerequisicao a ");
            sql.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            sql.append(" left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
            sql.append(" left join requisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo ");
            sql.append(" left join paciente e on d.pac_codigo = e.pac_codigo and d.fil_codigo = e.fil_codigo ");
            sql.append(" left join loteexternorequisicao f on d.fil_codigo = f.fil_codigo and d.req_codigo = f.fil_codigo ");
            sql.append(" left join examematcoletalabexterno g on c.fil_codigo = g.fil_codigo and c.exa_codigo = g.exa_codigo and c.mco_codigo = g.mco_codigo ");
            sql.append(" where a.fil_codigo = ? and g.lae_codigo = ? and e.pac_codigo = ? and a.exr_excluido = false and g.ele_xmllabexterno <> '' and g.ele_xmllabexterno is not null ");
            // Uma marca de parametro por etiqueta lida do arquivo
            sql.append("and a.exr_codetiquetaoffline in (");
            // Builds one placeholder per label, e.g. three labels give "in (?, ?, ?)", bound below
            // as parameters 4, 5 and 6 after the three fixed ones.
            for(int i = 0; i < etq.size(); i++) {
                sql.append(i > 0 ? ", ?" : "?");
            }
            sql.append(")");

            PreparedStatement prst2 = Conexao.getPreparedStatement(sql.toString());
            prst2.setInt(1, codigoFilial);
            prst2.setInt(2, codigoLabExterno);
            prst2.setLong(3, new Long(pac.getIdPaciente().toString()));
            for(int i = 0; i < etq.size(); i++) {
                prst2.setString(4 + i, etq.get(i));
            }

            ResultSet rs2= prst2.executeQuery();

            while(rs2.next()) {


                if(requisicao == null || requisicao.getCodigo() != rs2.getInt("req_codigo")) {
                    requisicao = new Requisicao(rs2.getInt("fil_codigo"),rs2.getInt("req_codigo"), paciente);
                    requisicao.setIdCliente(pac.getIdPaciente());
                    requisicao.setCodigoConvenio(rs2.getInt("con_codigo"));
                    requisicao.setCodigoDestino(rs2.getString("des_codigo"));
                }

                Exame exame = new Exame(rs2.getString("exa_codigo"));
                rs2.getString("ele_xmllabexterno");
                exame.setCodigoMaterial(rs2.getInt("mco_codigo"));
                exame.setCodigoMetodo(rs2.getInt("met_codigo"));
                exame.setSituacao(rs2.getString("exr_situacao"));
                // The initial format is the stored result returned by pegaResultadoExame;
                // preencheFormatacao may later replace it.
                exame.setFormato(rs2.getString("exr_resultado"));
                exame.setDataMaterial(rs2.getDate("exr_datamaterial"));
                exame.setSalvarParcial(rs2.getBoolean("exa_salvaparcial"));

                // The layout code depends on branch, agreement and destination and must parse as
                // an integer, or Integer.valueOf throws.
                String codigoLayout = ExameUtil.getCodigoLayout(requisicao.getCodigoFilial().toString(), requisicao.getCodigoConvenio().toString(), requisicao.getCodigoDestino());

                exame.setCodigoLayout(Integer.valueOf(codigoLayout));
                requisicao.getExames().add(exame);
            }
            prst2.close();
        }
        prst.close();
        return requisicao;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The print button prints the report grid; every other action goes to the base class.
        if(e.getSource() == buttonImprimir)
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
        else
            super.actionPerformed(e);
    }

    @Override
    protected void importarResultadoWs() {

    }

    /**
     * Adds one grid row with branch, requisition, exam, material and the outcome's descricao.
     */
    private void adicionarAoModeloRelatorio(Requisicao requisicao, Exame exame, Situacao situacao) {
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, String.valueOf(requisicao.getCodigoFilial()), String.valueOf(requisicao.getCodigo()), exame.getCodigo(), exame.getCodigoMaterial(), situacao.descricao);
    }
    /**
     * Writes the exam's web export entries: one "A" entry with the key columns, send time, status
     * and, unless the branch generates PDFs, the report text and text result; then, if the map
     * carries images, one "D" entry with the key alone and one "I" entry per image. Names and
     * values alternate in the lists.
     */
    private void exportarParaWeb(Statement st, String codigoBaseWeb, String situacao, Requisicao requisicao, Exame exame, Map mapa, String resultadoOriginal) throws Exception {
        if (mapa != null && !Funcoes.textoVazio(codigoBaseWeb)){
            boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, requisicao.getCodigoFilial().toString());
            ArrayList<String> chave = new ArrayList<String>();
            chave.add("codigoRequisicao");
            chave.add(IntegracaoUtil.formataCodigoRequisicao(requisicao.getCodigoFilial().toString(),requisicao.getCodigo().toString(), st));
            chave.add("codigoBase");
            chave.add(codigoBaseWeb);
            chave.add("codigoExameRequisicao");
            chave.add(exame.getCodigo());
            chave.add("materialExameRequisicao");
            chave.add(exame.getCodigoMaterial().toString());

            // A copy keeps chave holding only the four key pairs, which the image entries reuse.
            ArrayList<String> temp                      = new ArrayList<String>(chave);
            String            laudo                     = mapa.get("laudo") != null ? StringUtil.textoDB((String)mapa.get("laudo")) : "";
            // The text format is only exported when a report was generated; otherwise an empty
            // format is passed.
            String            exportaTexto              = mapa.get("laudo") != null ? exame.getFormatoTexto() : "";

            temp.add("dataEnvioExameRequisicao");
            temp.add("current_timestamp");

            temp.add("situacaoExameRequisicao");
            temp.add(situacao);
            if (!resultadoPdf){
                temp.add("resultadoExameRequisicao");
                temp.add(laudo);

                temp.add("resultadoTextoExameRequisicao");
                temp.add(ResultadosUtil.geraResultadoTextoParaWeb(resultadoOriginal, exportaTexto));
            }


            DBUtil.insereExportaWeb(requisicao.getCodigoFilial().toString(), st, "requisicaoexame", "A", true, temp.toArray(new String[] {}));

            Map<Integer, String> imagens = (Map) mapa.get("imagens");

            if(imagens != null && !imagens.isEmpty()){
                DBUtil.insereExportaWeb(requisicao.getCodigoFilial().toString(), st, "requisicaoexameimagem", "D", chave.toArray(new String[] {}));
                // Cleared and refilled per image, so each entry holds the key pairs plus that
                // image's index and content only.
                temp.clear();
                for(Integer indice : imagens.keySet()){

                    temp.addAll(chave);

                    temp.add("codigoImagemExame");
                    temp.add(indice.toString());

                    temp.add("imagemExame");
                    temp.add(imagens.get(indice));

                    DBUtil.insereExportaWeb(requisicao.getCodigoFilial().toString(), st, "requisicaoexameimagem", "I", false, temp.toArray(new String[] {}));
                    temp.clear();
                }
            }

        }
    }
    /**
     * True only when the branch data loads, has a base type and is not standalone; a failed lookup
     * is logged and counts as false.
     */
    private boolean isFilialExportaWeb(int codigoFilial) {
        try {
            Statement st = Conexao.getStatement();
            FilialService filService = new FilialService();
            FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st,String.valueOf(codigoFilial));

            if (!carregouVO(filialVO)) {
                return false;
            }
            return isExportarBaseWeb(filialVO);

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoREDE: 261");
            return false;
        }
    }
    private boolean carregouVO(FilialVO filialVO) {
        return filialVO != null;
    }
    private boolean isExportarBaseWeb(FilialVOAux filialVO) {
        return !Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone();
    }
    /**
     * Converts the patient's age and the row's bounds with diasTipo for their own age types so all
     * three share one unit; both ends are inclusive, so bounds 0 and 0 only match an age of 0.
     */
    private boolean pertenceAoIntervalo(ResultSet res, Paciente paciente) throws SQLException {
            int idadePac = paciente.getIdade()*diasTipo(paciente.getTipoIdade());
            int ini      = res.getInt("ela_idadeini")*diasTipo(res.getString("ela_idadeinitipo"));
            int fim      = res.getInt("ela_idadefim")*diasTipo(res.getString("ela_idadefimtipo"));
            return (ini <= idadePac && idadePac <= fim);

    }
    /**
     * Picks the exam's layout row for this lab and patient age, then loads that row's format, text
     * format and method from examelayoutmetodo into the exam. Errors are logged and leave the
     * exam's previous format in place.
     */
    private void preencheFormatacao(Requisicao requisicao, Exame exame){
        Statement st = Conexao.getStatement();
        if (st != null && exame.getCodigoLayout() != null){
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  c.met_codigo, "+"").append("\n");
                bui.append("  b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao "+"").append("\n");
                bui.append("from examematcoleta a "+"").append("\n");
                bui.append("left join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo "+"").append("\n");
                bui.append("left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and c.lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append("where "+"").append("\n");
                bui.append("  a.fil_codigo = ").append(requisicao.getCodigoFilial()).append(" and"+"").append("\n");
                bui.append("  a.exa_codigo = '").append(exame.getCodigo()).append("' and"+"").append("\n");
                bui.append("  a.mco_codigo = ").append(exame.getCodigoMaterial()).append(" and"+"").append("\n");
                bui.append("  c.lae_codigo = ").append(codigoLabExterno);
                ResultSet rs = Conexao.executeQuery(st, bui.toString());
                int linha = 0;
                while (rs.next()){

                    boolean padrao        = rs.getBoolean("ela_padrao");
                    boolean interValido   = exame.getCodigoLayout().intValue() == rs.getInt("lay_codigo") && pertenceAoIntervalo(rs, requisicao.getPaciente());
                    boolean idadeZero     = exame.getCodigoLayout().intValue() == rs.getInt("lay_codigo") && rs.getInt("ela_idadeini") == 0 && rs.getInt("ela_idadefim") == 0;

                    // The first default row is taken only while nothing is chosen yet, a zero-age
                    // row with the exam's layout replaces it, and a layout row whose age range
                    // holds the patient wins and stops the scan. E.g. with the exam's layout 7 and
                    // rows default, layout 7 ages 0-0, layout 7 in range, the choice moves 1, 2,
                    // 3.
                    if((padrao && linha == 0) || (idadeZero) || (interValido)){
                        linha = rs.getRow();
                        if(interValido) break;
                    }

                }
                if(linha > 0){
                    // Rewinds and steps forward to the chosen row so its layout, age bounds and
                    // method can feed the second query.
                    rs.first();
                    while(rs.getRow() < linha && rs.next()){
                    }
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

                    rs = Conexao.executeQuery(st, bui.toString());
                    if(rs.next()){
                        exame.setFormatoTexto(rs.getString("elm_exportartexto"));
                        exame.setFormato(rs.getString("elm_formato"));
                        exame.setCodigoMetodo(rs.getInt("met_codigo"));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRede");
            }
        }
    }
    private void editarRequisicaoExportaFiliais(Statement st, Requisicao requisicao, Exame exame) {
        try {
            ExportaFiliais.gravaRequisicao(requisicao.getCodigoFilial(), requisicao.getCodigo(), exame.getCodigo(), exame.getCodigoMaterial(), "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRede");
        }
    }

    private void atualizarTabelaExamesControle(Statement st, Requisicao requisicao, Exame exame, String resAnterior) throws SQLException {
        Registro reg = new Registro();
        reg.setValor("fil_codigo", requisicao.getCodigoFilial().toString());
        reg.setValor("pac_codigo", requisicao.getPaciente().getCodigo().toString());
        reg.setValor("exa_codigo", exame.getCodigo());
        reg.setValor("mco_codigo", exame.getCodigoMaterial());
        reg.setValor("req_codigo", requisicao.getCodigo().toString());
        reg.setValor("exc_resultado",resAnterior);
        reg.setValor("exr_datamaterial",exame.getDataMaterial());
        reg.setValor("met_codigo",exame.getCodigoMetodo());

        super.atualizarTabelaExamesControle(st,reg,resAnterior);
    }
    /**
     * Writes result, compulsory flag, status, typing time and user, and method to the exam's row;
     * when conferir is true it also sets the signing time and, if given, the signing user. The
     * status log is written before the update runs.
     */
    private void salvarExameRequisicao(Requisicao requisicao, Exame exame, String resultado, String situacao, boolean conferir, String usuarioConferencia, boolean validacaoCompulsoria) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();

        bui.append("update examerequisicao set");
        bui.append(" exr_resultado = '").append(StringUtil.textoDB(resultado)).append("'");
        bui.append(", exr_compulsorio = ").append(validacaoCompulsoria);
        bui.append(", exr_situacao = '").append(situacao).append("'");
        bui.append(", exr_datadigita = current_timestamp, usr_coddigitador = '").append(Variaveis.login).append("'");
        bui.append(", met_codigo = ").append(exame.getCodigoMetodo());

        if(conferir){
            bui.append(",  exr_dataassina = current_timestamp \n");
            if (usuarioConferencia != null && !Funcoes.textoVazio(usuarioConferencia)) {
                bui.append(", usr_codassina = '").append(StringUtil.textoDB(usuarioConferencia)).append("' \n");
            }
        }
        bui.append(" where fil_codigo = ").append(requisicao.getCodigoFilial());
        bui.append(" and req_codigo = ").append(requisicao.getCodigo()).append(" and exa_codigo = '").append(exame.getCodigo()).append("'");
        bui.append(" and mco_codigo = ").append(exame.getCodigoMaterial());
        DBUtil.gravaLogSituacaoExameRequisicao(st, String.valueOf(requisicao.getCodigoFilial()), String.valueOf(requisicao.getCodigo()), exame.getCodigo(), String.valueOf(exame.getCodigoMaterial()), situacao, false);
        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, bui.toString());
        st.close();
    }

    /**
     * Confirms that the file's patient id exists in the requisition's branch; a false result skips
     * the whole patient block.
     */
    private boolean validaPaciente(Requisicao requisicao) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        bui.append("select pac_codigo from paciente ");
        bui.append("where fil_codigo = ").append(requisicao.getCodigoFilial());
        bui.append(" and pac_codigo = ").append(requisicao.getIdCliente());
        ResultSet res = Conexao.executeQuery(st, bui.toString());
        if (res.next()) return true;
        else return false;
    }

    /**
     * Takes the last two characters by trimmed length, e.g. "GLIBS" gives "BS".
     */
    private String getMaterial(String mnemonicoExame){
        return  mnemonicoExame.substring(mnemonicoExame.trim().length() - 2,mnemonicoExame.length());
    }
    /**
     * Drops the last two characters of the trimmed mnemonic, e.g. "GLIBS" gives "GLI"; mnemonics
     * of two characters or fewer give an empty code.
     */
    private String getExame(String mnemonicoExame){
        if(mnemonicoExame.trim().length() > 2){
            return substring(mnemonicoExame, mnemonicoExame.trim().length() - 2);
        }
        return "";
    }
    /**
     * Clamps endIndex to the string length, so an index past the end returns the whole string.
     */
    private String substring(String str, int endIndex) {
        return str.substring(0, str.length() > endIndex ?  endIndex : str.length());
    }
    /**
     * Shows the report grid in a modal preview dialog using the report XML stored under
     * RelatorioSituacaoLote's module code; nothing happens when the grid is empty or no XML row
     * exists.
     */
    private void imprimirRelatorio(){
        if(modeloRelatorio.getRowCount() <= 0) return;
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(RelatorioSituacaoLote.getModuloAcesso());
        try{
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if(rs.next()){

                final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
                dialogo.setSize(new Dimension(750,600));
                dialogo.getContentPane().setLayout(new BorderLayout());
                dialogo.setModal(true);

                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.50f);
                // Closing the preview disposes the dialog, which ends the modal wait so the
                // finally block can close the statement.
                gerador.setAcaoFechar(new Runnable() {
                    @Override
                    public void run() {
                        dialogo.dispose();
                    }
                });
                gerador.executar(rs.getString("rel_xml"), modeloRelatorio);
                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ImportacaoResultadoRede");
        } finally{
            Conexao.fecharStatement(st);
        }
    }
}
