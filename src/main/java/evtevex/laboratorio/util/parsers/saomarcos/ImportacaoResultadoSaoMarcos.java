/*
 * Imports exam results from an external lab's web service into local requisitions, as a Swing
 * panel built on the shared external-lab importer. Clicking the web-service button opens a filter
 * dialog and, once it is confirmed, starts a new thread on this panel. importarResultadoWs then
 * gets requisition codes, either for a date period from the service or from the one requisition
 * typed in the filter. Each requisition is expanded into its grouped guides, and each returned
 * exam is matched to a local exam and, for split exams, to its parent. registraResultado builds
 * the formatted result, saves it with status L or P and may mark it conferred. Every outcome goes
 * into modeloRelatorio for the print button, and progress and per-item errors go to the
 * information text.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.service.integracaolaboratorioexterno.ExameSaoMarcosService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.CertificadoException;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * actionPerformed hands this object to a new Thread, so the class is a Runnable as well as a
 * panel. Work done from that thread reads the filtro captured by the click handler.
 */
public class ImportacaoResultadoSaoMarcos extends AbstractImportadorResultadoLabExterno {

    /**
     * These three are reached only through their accessors here; the service calls below take
     * their settings from labExterno.configuracao instead.
     */
    private String usuarioSaoMarcos = null;
    private String senhaSaoMarcos = null;
    private String enderecoWS = null;

    /**
     * Set only by the int constructor. It is the lab key for every lookup, insert and report row
     * below.
     */
    private int codigoLabExterno;
    private LaboratorioExterno labExterno;
    /**
     * Filled from the labexterno row by pegaDadosConferencia. Auto-conference needs this flag true
     * and a non-null user code as well.
     */
    protected boolean conferirAutomatico = false;
    protected String codigoUsuarioConferenciaAutomatica = null;
    /**
     * Holds one row per imported or rejected exam. It is cleared at the start of each web-service
     * import and rendered by buttonImprimir.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    /**
     * Replaced on each web-service click and read during the import for the mode, dates, branch
     * and requisition.
     */
    private FiltroImportacaoSaoMarcos filtro = null;

    /**
     * Builds the panel with a right-aligned extra panel that holds the print and web-service
     * buttons. It then resolves the lab for the default branch and loads its auto-conference
     * settings.
     */
    public ImportacaoResultadoSaoMarcos(int codigoLabExterno) {
        super("Importação de resultados",
              "Importacação de resultados do Lab. São Marcos (Webservice)",
              codigoLabExterno,
              Protocolo.SaoMarcos,
              new JPanel(new FlowLayout(FlowLayout.RIGHT))
        );

        modeloRelatorio.clear();

        // Only the web-service path is offered; the file-import button stays hidden because
        // importarResultado does nothing.
        buttonImportar.setVisible(false);
        buttonImportarWS.setVisible(true);
        buttonImportarWS.setEnabled(true);

        getPanelAdicional().add(buttonImprimir);
        getPanelAdicional().add(buttonImportarWS);

        this.codigoLabExterno = codigoLabExterno;

        // Looked up for the default branch; its configuracao string is what every service request
        // receives.
        labExterno = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), Variaveis.filialPadrao);

        // Runs after codigoLabExterno is stored. If the query fails, conferirAutomatico stays
        // false and the user code stays null, so nothing is conferred automatically.
        pegaDadosConferencia(codigoLabExterno);
    }

    public static long getModuloAcesso() {
        return 904000201;
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonImportarWS) {
            
                // Clears earlier output and opens the filter dialog. The import starts only when
                // the dialog reports OK.
                setTextoInformacoes("");
                filtro = FiltroImportacaoSaoMarcos.novaInstancia(this.getTopLevelAncestor());
                filtro.setVisible(true);

                if (filtro.isOk()) {
                    // Buttons are disabled before the thread starts, so a second import cannot be
                    // launched from this panel while one runs.
                    habilitarBotoes(false);
                    setTextoInformacoes("Iniciando a importação\n", false);
                    new Thread(this).start();
                    isWebService = true;
                }

        }
        // Closing empties the parent container and hides this panel.
        if (o == buttonFechar) {
            if (this.getParent() != null) {
                this.getParent().removeAll();
            }
            this.setVisible(false);
        }

        if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
        }
    }

    /**
     * Passes straight to the four-argument super constructor. Unlike the int constructor, it
     * leaves codigoLabExterno at 0 and labExterno null, and loads no conference settings.
     */
    public ImportacaoResultadoSaoMarcos(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo) {
        super(titulo, descricao, codigoLabExterno, protocolo);
    }

    /**
     * Intentionally empty: file import is not supported for this lab, and the constructor hides
     * its button.
     */
    @Override
    protected void importarResultado() {
    }

    /**
     * Gets the list of requisitions for the chosen filter mode and imports each one. On success it
     * stores the filter's end date as a local parameter. Expected failures are shown as text; any
     * other exception opens the error dialog.
     */
    @Override
    protected void importarResultadoWs() {
        
        try {
            List<String> listaRequisicao = null;
            String filial = "";

             // Each run starts with an empty report, so printing shows only this run's outcomes.
             modeloRelatorio.clear();
             
            
            // Period mode: requisition codes come from the service. filial stays empty, so
            // processarPaiFilhos takes the branch from each code's leading digits.
            if(filtro.isPeriodo()){
                listaRequisicao = solicitarWebService(filtro.getDataInicial(), filtro.getDataFinal());
            }
            
            // Requisition mode: the service connection is checked first. Then a one-element list
            // is built from the typed requisition, with the branch taken from the filter.
            if(filtro.isRequisicao()){
                ExameSaoMarcosService service = new ExameSaoMarcosService();
                Statement st = Conexao.getStatement();
                service.validarConexao(Variaveis.filialPadrao, labExterno, st, false);
                Conexao.fecharStatement(st);
                listaRequisicao = new ArrayList<>();
                filial = filtro.getFilial();
                Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                listaRequisicao.add(filtro.getRequisicao());
                filial = filtro.getFilial();
                
            }
            
            registraResultado(listaRequisicao, filial);
             
            // Shown even when individual requisitions failed, because registraResultado catches
            // and reports each requisition's SaoMarcosException and continues.
            setTextoInformacoes("Resultados importados com sucesso!", false);
            
            // Remembers the filter's end date under mostraDataInicial, then saves and reloads the
            // local parameters.
            ParametrosLocais.setParametro("mostraDataInicial", filtro.getDataFinal());
            ParametrosLocais.salvaParametros();
            ParametrosLocais.carregaParametros();
        } catch (SaoMarcosException e) {
            setTextoInformacoes(e.getMessage(), false);

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), e.getMessage());
        }
        habilitarBotoes(false);
    }

    /**
     * The print button is enabled only when enabling is requested and the report already has at
     * least one row.
     */
    protected void habilitarBotoes(boolean habilitar) {
        buttonImportar.setEnabled(habilitar);
        buttonFechar.setEnabled(habilitar);
        buttonImportarWS.setEnabled(habilitar);
        buttonImprimir.setEnabled(habilitar && modeloRelatorio.getRowCount() > 0);
    }

    /**
     * Imports requisitions one at a time. A SaoMarcosException is reported and the loop moves on
     * to the next requisition; any other exception stops the whole loop.
     */
    private void registraResultado(List<String> listaRequisicao, String filial) throws CertificadoException, Exception {

        for (String requisicao : listaRequisicao) {
            try {
                processarPaiFilhos(requisicao, filial);
            } catch (SaoMarcosException e) {
                setTextoInformacoes(e.getMessage(), false);
            }
        }
    }

    /**
     * Fetches the lab's results for one tube code. For each guide in the requisition (several if
     * multiguia grouping applies, otherwise one), it registers every mapped exam into the local
     * exam itself and, when that exam is a split part, into its parent exam too.
     */
    private void processarPaiFilhos(String requisicao, String filial) throws CertificadoException, Exception {
        Integer[] multiguias = null;

        // Non-numeric codes are rejected before any parsing or service call.
        if (!Funcoes.isNumeric(requisicao)) {
            throw new SaoMarcosException("Não foi possível importar: Requisição não encontrada " + requisicao + " \n");
        }

        // Example with 2 branch digits: in period mode filial is empty, so code 01123456 gives
        // filial 01.
        if (Funcoes.textoVazio(filial)) {
            filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
        }

        String codigoFilial = Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial());
        // Grouping is decided on the code as received, before the branch prefix is stripped below.
        boolean agruparMultiguias = agrupaMultiguia(filial, requisicao);

        // Example with 2 branch and 6 requisition digits: 01123456 has the full tube length, so it
        // becomes 123456; a 6-character code is kept as is.
        requisicao = validaCodigoRequisicao(requisicao);

        // The tube code is the padded branch followed by the padded requisition, e.g. 01 and
        // 123456 give 01123456. This code is what the service is queried with.
        String codigoTubo = codigoFilial + Funcoes.preencheZero(requisicao, ParametrosGerais.getDigitosTuboRequisicao());

        ExameSaoMarcosService service = new ExameSaoMarcosService();
        // One service call per tube. The same list is then reused for every grouped guide below.
        List<ExameSaoMarcos> listaExameSaoMarcos = service.getResultado(labExterno.configuracao, codigoTubo);

        // Throws when the service returned nothing, and the caller reports that for this
        // requisition.
        possuiResultados(listaExameSaoMarcos, codigoTubo);

        // Example: without grouping, requisition 000123 yields the single guide 123.
        multiguias = validaMultiguias(agruparMultiguias, codigoFilial, requisicao);

        for (Integer multiguia : multiguias) {
            String codigoMultiguia = codigoFilial + Funcoes.preencheZero(multiguia.intValue(), ParametrosGerais.getDigitosTuboRequisicao());
            setTextoInformacoes("Solicitando resultado da Requisição " + codigoMultiguia + "\n", false);

            for (ExameSaoMarcos exameSaoMarcos : listaExameSaoMarcos) {
                // Requisição multiguia
                exameSaoMarcos.setCodigoRequisicao(multiguia.toString());
                exameSaoMarcos.setCodigoLaboratorioExterno(Integer.valueOf(labExterno.codigoLab));
                // Fills in the local exam and material codes mapped to this returned exam. Exams
                // without a mapping are skipped.
                exameSaoMarcos = service.localizaExameRelacionado(exameSaoMarcos);

                if (exameSaoMarcos.getCodigoExameEvtevex() != null) {
                    // Importando o próprio exame
                    Registro reg = localizarExameRequisicao(service, exameSaoMarcos, exameSaoMarcos.getCodigoExameEvtevex(), exameSaoMarcos.getCodigoMaterialEvtevex());

                    if (possuiRegistro(reg)) {
                        // Parent codes are cleared because the same object may carry them from an
                        // earlier iteration. registraResultado uses a non-empty parent code to
                        // switch to the child-qualified field names.
                        exameSaoMarcos.setCodigoExamePai("");
                        exameSaoMarcos.setCodigoMaterialPai("");
                        try {
                            // A rejection of the exam itself is reported without stopping the
                            // attempt on its parent below.
                            registraResultado(reg, exameSaoMarcos, codigoTubo, codigoMultiguia);
                        } catch (SaoMarcosException e) {
                            setTextoInformacoes(e.getMessage(), false);
                        }
                    }

                    // Importando no exame pai do desmembrado
                    ExameDesmembrado pai = this.getExamesDesmembrados(
                            codigoFilial,
                            exameSaoMarcos.getCodigoRequisicao(),
                            String.valueOf(exameSaoMarcos.getCodigoLaboratorioExterno()),
                            exameSaoMarcos.getCodigoExameEvtevex(),
                            exameSaoMarcos.getCodigoMaterialEvtevex());

                    // When a parent exists, the same result is saved again into the parent's
                    // fields. The parent codes are set first so the field names include the child
                    // exam and material.
                    try {
                        if (possuiDesmembrados(pai)) {
                            String exa = pai.getCodigoExame();
                            String mco = String.valueOf(pai.getCodigomaterial());

                            exameSaoMarcos.setCodigoExamePai(exa);
                            exameSaoMarcos.setCodigoMaterialPai(mco);

                            reg = localizarExameRequisicao(service, exameSaoMarcos, exameSaoMarcos.getCodigoExamePai(), exameSaoMarcos.getCodigoMaterialPai());
                            registraResultado(reg, exameSaoMarcos, codigoTubo, codigoMultiguia);
                        }
                    } catch (SaoMarcosException e) {
                        setTextoInformacoes(e.getMessage(), false);
                    }

                }

            }
        }

    }

    private boolean possuiRegistro(Registro reg) {
        return reg != null;

    }

    private boolean possuiDesmembrados(ExameDesmembrado pai) {
        return pai != null;
    }

    /**
     * Finds the parent exam in a requisition whose split definition includes the given child exam
     * and material for this lab. It returns the parent with one child that carries the child's
     * mapping XML. Returns null when no statement is available, no row matches, or any exception
     * occurs (after showing it).
     */
    public ExameDesmembrado getExamesDesmembrados(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
        Statement st = Conexao.getStatement();
        try {
            if (st == null) {
                return null;
            }

            StringBuilder buf = new StringBuilder();
            buf.append(" select a.exa_codigo ");
            buf.append("       ,a.mco_codigo ");
            buf.append("       ,p.ele_xmllabexterno ");
            buf.append("   from examerequisicao a ");
            buf.append("   join examematcoletalabextdesm e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
            buf.append("   join examematcoletalabexterno p on e.fil_codigo = p.fil_codigo and e.exa_kodigo = p.exa_codigo and e.mco_kodigo = p.mco_codigo and e.lae_codigo = p.lae_codigo ");
            buf.append("  where a.fil_codigo = ? ");
            buf.append("    and a.req_codigo  = ? ");
            buf.append("    and e.exa_kodigo = ? ");
            buf.append("    and e.mco_kodigo = ? ");
            buf.append("    and e.lae_codigo = ? ");

            // Branch, requisition and lab codes are trimmed and parsed to int, so " 01 " binds as
            // 1. A non-numeric value lands in the catch and yields null.
            try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
                ps.setInt(1, Integer.parseInt(filial.trim()));
                ps.setInt(2, Integer.parseInt(reqCodigo.trim()));
                ps.setString(3, exaFilho);
                ps.setString(4, mcoFilho);
                ps.setInt(5, Integer.parseInt(laeCodigo.trim()));

                ResultSet res = ps.executeQuery();

                // Only the first matching row is used, even if several parents list the same
                // child.
                if (!res.next()) {
                    return null;
                }

                // The material code is parsed to int here, although it is bound as a string in the
                // query.
                ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"));
                ex.addFilho(new Exame(exaFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));
                return ex;
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 261");
            return null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Treats null and an empty list the same: both abort this requisition with a not-found
     * message.
     */
    private void possuiResultados(List<ExameSaoMarcos> listaExameSaoMarcos, String codigoTubo) throws SaoMarcosException {
        if (listaExameSaoMarcos == null || (listaExameSaoMarcos != null && listaExameSaoMarcos.isEmpty())) {
            throw new SaoMarcosException("Solicitando resultado da Requisição " + codigoTubo + " - Não foi possível importar: Requisição não encontrada \n");
        }
    }

    /**
     * The global grouping parameter short-circuits, so the per-requisition database check runs
     * only when the global parameter is off.
     */
    private boolean agrupaMultiguia(String filial, String requisicao) throws SQLException {
        return (ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial, requisicao));
    }

    /**
     * Strips the branch prefix only when the code is exactly branch digits plus requisition digits
     * long. Shorter codes are assumed to hold the requisition part alone.
     */
    private String validaCodigoRequisicao(String requisicao) {
        Integer tamanhoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
        if (requisicao.length() == tamanhoTubo) {
            //Pegando a parte após o código da filial
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
        }

        return requisicao;
    }

    /**
     * Saves one returned result into one local exam record. It checks that the exam has a lab
     * mapping and is still open, builds the result from the exam's format with the lab values as
     * inputs, and decides between complete (L) and partial (P). It may mark the exam conferred,
     * records the outcome in the report and archives the SQL.
     */
    private void registraResultado(Registro reg,
            ExameSaoMarcos exameSaoMarcos,
            String codigoTubo,
            String codigoMultiguia) throws CertificadoException, Exception {

        // When no parent is recorded, the exam's own code is used as examePai.
        if (reg.nulo("examepai")) {
            reg.setValor("examePai", reg.getString("exa_codigo"));
        }

        // An unmapped exam is still added to the report before the exception, so it appears in the
        // printed list.
        if (!exameRelacionado(reg)) {
            adicionarAoModeloRelatorio(exameSaoMarcos, Situacao.CONFERIDO);
            throw new SaoMarcosException("Não foi possível importar: " + reg.getString("req_codigo") + "|"
                    + reg.getString("exa_codigo") + " - Sem relacionamento \n");
        }

        // Must run before any data is built. Exams already conferred, delivered, printed or
        // released are not overwritten.
        validarSituacao(reg, exameSaoMarcos);

        setTextoInformacoes("Importando " + reg.getString("exa_codigo") + " da Requisição " + codigoMultiguia + "\n", false);

        boolean reimprimirFilhos = reg.getString("exr_situacao").equals("P");

        String layout = getLayout(reg);

        // The result is rendered with the record's default format and its method code.
        Registro formato = new Registro();
        formato.setValor("formato", reg.getValor("formatoPadrao"));
        formato.setValor("met_codigo", reg.getValor("met_codigo"));

        String FORMATACAO = "formatacao";
        Registro formatacao = formato;
        StringBuilder resultadoAtual = new StringBuilder();
        Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);
        Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
        Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));
        // Falls back to branch-wide histories when none exist for this exam code.
        historicos = possuiHistorico(historicos, reg.getString("fil_codigo"));

        // Field keys are the returned attribute joined with a field label, e.g. attribute A gives
        // A@Resultado.
        String campoResultado = exameSaoMarcos.getAtributo() + "@Resultado";
        String campoConclusao = exameSaoMarcos.getAtributo() + "@Conclusão";
        String campoValorReferencia = exameSaoMarcos.getAtributo() + "@Valor referência";
        String campoMetodo = exameSaoMarcos.getAtributo() + "@Método";
        String campoObservacao = exameSaoMarcos.getAtributo() + "@Observação";

        // When saving into a split parent, the key also names the child exam and material, e.g. A,
        // child GLI and material 1 give A@GLI@Resultado#1. This keeps several children's values
        // apart in one parent format.
        if (!Funcoes.textoVazio(exameSaoMarcos.getCodigoExamePai())) {
            campoResultado = exameSaoMarcos.getAtributo() + "@" + exameSaoMarcos.getCodigoExameEvtevex() + "@Resultado#" + exameSaoMarcos.getCodigoMaterialEvtevex();
            campoConclusao = exameSaoMarcos.getAtributo() + "@" + exameSaoMarcos.getCodigoExameEvtevex() + "@Conclusão#" + exameSaoMarcos.getCodigoMaterialEvtevex();
            campoValorReferencia = exameSaoMarcos.getAtributo() + "@" + exameSaoMarcos.getCodigoExameEvtevex() + "@Valor referência#" + exameSaoMarcos.getCodigoMaterialEvtevex();
            campoMetodo = exameSaoMarcos.getAtributo() + "@" + exameSaoMarcos.getCodigoExameEvtevex() + "@Método#" + exameSaoMarcos.getCodigoMaterialEvtevex();
            campoObservacao = exameSaoMarcos.getAtributo() + "@" + exameSaoMarcos.getCodigoExameEvtevex() + "@Observação#" + exameSaoMarcos.getCodigoMaterialEvtevex();
        }

        // Order matters: later puts overwrite earlier keys. The lab values replace any
        // relation-mapped ones, and the requisition data added last wins over both.
        dados.putAll(CamposRelacionamentoSaoMarcosUtil.getMapCampoValor(resultadoAtual, reg));
        dados.put(campoResultado, exameSaoMarcos.getResultado());
        dados.put(campoConclusao, exameSaoMarcos.getConclusao());
        dados.put(campoValorReferencia, exameSaoMarcos.getValorReferencia());
        dados.put(campoMetodo, exameSaoMarcos.getMetodo());
        dados.put(campoObservacao, exameSaoMarcos.getObservacaoResultado());
        dados.put("*@Data", exameSaoMarcos.getDataResultado());
        dados.put("*@Observação", exameSaoMarcos.getObservacao());
        dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));

        // Already saved answers are parsed so the second rendering can start from them.
        Map<String, Object> resposta = Resultado.getCamposResultado(reg.getString("exr_resposta"));
        // The first rendering uses only the format and data. Its output is then fed into the
        // second, which also gets the saved answers, histories, previous results and the
        // configured ordering (0 for C, 1 otherwise).
        Resultado res = new Resultado(formatacao.getString("formato"), dados);

        res.atualizarComponentes();

        res = new Resultado(
                null,
                formatacao.getString("formato"),
                dados,
                resposta,
                historicos.get("historicoporcodigo"),
                historicos.get("historicopormnemonico"),
                resAnterior,
                null,
                true,
                ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
                false,
                res.getResultado());
        res.atualizarComponentes();

        // Exams that do not allow partial saves are always treated as complete. Otherwise
        // completeness is checked with the true argument.
        boolean completo = true;
        if (reg.getBoolean("exa_salvaparcial")) {
            completo = res.resultadoCompleto(true);
        }

        // Auto-conference is decided here, from the check above, and marks the exam conferred only
        // when verificarValidacao returns 1.
        boolean marcarConferido = false;
        //conferência automática só se o exame estiver completo
        if (conferirAutomatico(completo)) {
            int verificacao = res.verificarValidacao();
            marcarConferido = verificacao == 1;
        }

        // A partial-save exam that failed the first check is checked again with false. If that
        // passes, it is saved as L, but it stays unconferred because the decision above is already
        // made.
        if (!completo) {
            if (reg.getBoolean("exa_salvaparcial")) {
                completo = res.resultadoCompleto(false);
            }
        }

        // L saves the full result; P saves the partial result.
        String novaSituacao = completo ? "L" : "P";
        String resultado = completo ? res.getResultado() : res.getResultadoParcial();

        // Links this requisition to the lab's LIS code once. Later exams of the same requisition
        // find the link and skip the insert.
        if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), exameSaoMarcos.getCodigoLis())) {
            inserirDadosRequisicao(Conexao.getStatement(), codigoLabExterno, exameSaoMarcos.getCodigoLis(), reg.getString("fil_codigo"), reg.getInt("req_codigo"));
        }

        // Compulsory and critical-result validation each count only when their check returns 1.
        boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
        boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

        // The report status is conferred when complete and auto-conferred, released when complete,
        // otherwise partially released. The same rule is used in the message below.
        adicionarAoModeloRelatorio(exameSaoMarcos, completo ? marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE);

        // The SQL is archived before both statements are closed.
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st, st2);

        setTextoInformacoes("Importando " + codigoMultiguia + "|" + reg.getString("exa_codigo") + " - " + (completo ? marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE) + "\n", false);
    }

    private void validarSituacao(Registro reg, ExameSaoMarcos exameSaoMarcos) throws SaoMarcosException {
        String mensagem = reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - ";
        mensagem += "Situação do exame ";

        if (reg.getString("exr_situacao").equalsIgnoreCase("C")) {
            throw new SaoMarcosException(mensagem + Situacao.CONFERIDO.descricao + "\n");
        }

        if (reg.getString("exr_situacao").equalsIgnoreCase("E")) {
            throw new SaoMarcosException(mensagem + Situacao.ENTREGUE.descricao + "\n");
        }

        if (reg.getString("exr_situacao").equalsIgnoreCase("I")) {
            throw new SaoMarcosException(mensagem + Situacao.IMPRESSO.descricao + "\n");
        }

        if (reg.getString("exr_situacao").equalsIgnoreCase("L")) {
            throw new SaoMarcosException(mensagem + Situacao.JA_LANCADO.descricao + "\n");
        }

    }

    /**
     * All three conditions must hold: auto-conference enabled, a conferring user configured, and a
     * complete result.
     */
    private boolean conferirAutomatico(boolean completo) {
        return (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo);
    }

    /**
     * An empty map is returned as is. The fallback applies only when by-code history is present
     * but empty.
     */
    private Map<String, Map<String, String>> possuiHistorico(Map<String, Map<String, String>> historicos, String filial) {
        if (!historicos.isEmpty()
                && historicos.get("historicoporcodigo").isEmpty()) {
            historicos = ExameUtil.getHistoricos(null, filial);
        }
        return historicos;
    }

    /**
     * Requires req_idade, mco_codigo and met_codigo to be numeric; otherwise parseInt throws and
     * the exam's import fails.
     */
    private String getLayout(Registro reg) {
        return ExameUtil.pegaLayoutIdade(
                reg.getString("fil_codigo"),
                Integer.parseInt(reg.getString("req_idade")),
                reg.getString("req_anomes"),
                reg.getString("codigo-layout"),
                reg.getString("exa_codigo"),
                Integer.parseInt(reg.getString("mco_codigo")),
                Integer.parseInt(reg.getString("met_codigo")),
                "elm_formato",
                reg);
    }

    /**
     * With grouping, the guides come from RecepcaoUtil for the branch and requisition. Without it,
     * the single requisition is parsed, so 000123 gives 123.
     */
    private Integer[] validaMultiguias(boolean agruparMultiguias, String filial, String requisicao) throws SQLException {

        if (agruparMultiguias) {
            return RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
        } else {
            return new Integer[]{Integer.parseInt(requisicao)};
        }

    }

    /**
     * Treats L, C, I, E and O as launched. Unlike validarSituacao, the comparison is
     * case-sensitive and also includes O.
     */
    private boolean exameJaLancado(Registro reg) {
        String sit = reg.getString("exr_situacao");
        return sit.equals("L") || sit.equals("C") || sit.equals("I")
                || sit.equals("E") || sit.equals("O");
    }

    /**
     * An empty exam code means no local mapping, so null is returned without calling the service.
     * Callers skip a null record before saving the exam itself.
     */
    private Registro localizarExameRequisicao(ExameSaoMarcosService service, ExameSaoMarcos exameSaoMarcos, String codigoExame, String codigoMaterial) throws SQLException, SaoMarcosException {

        if (Funcoes.textoVazio(codigoExame)) {
            return null;
        }

        return service.localizaExame(exameSaoMarcos, codigoExame, codigoMaterial);
    }

    /**
     * Checks the service connection, then asks for requisitions with ready results between the two
     * dates. It returns the atendimento values read from the respostas part of the reply.
     */
    private List<String> solicitarWebService(String dataInicial, String dataFinal) throws SaoMarcosException, IOException {

        ExameSaoMarcosService service = new ExameSaoMarcosService();
        Statement st = Conexao.getStatement();
        service.validarConexao(Variaveis.filialPadrao, labExterno, st, false);
        Conexao.fecharStatement(st);

        String configuracaoOriginal = labExterno.configuracao;

        setTextoInformacoes("Solicitando a lista das requisições que possuem Resultados prontos...\n", false);
        String retorno = service.getRequisicaoResultado(configuracaoOriginal, dataInicial, dataFinal);

        String requisicao = StringUtil.getValor(retorno, "respostas");

        // An empty respostas value means nothing is ready in the period. The whole import stops
        // with that message.
        if (Funcoes.textoVazio(requisicao)) {
            throw new SaoMarcosException("Ainda não há resultados de exames prontos para o Período informado!");
        }

        setTextoInformacoes("Lista de Requisições recebida com sucesso!\n", false);

        return StringUtil.getListValores(requisicao, "atendimento");
    }

    /**
     * Adds the outcome to the print model. The first row is for the exam itself; the second uses
     * the split parent's exam and material when one is found, otherwise the same codes again.
     */
    private void adicionarAoModeloRelatorio(ExameSaoMarcos exameSaoMarcos, Situacao situacao) {
        Statement st = Conexao.getStatement();
        String exames = "";
        String exa = exameSaoMarcos.getCodigoExameEvtevex();
        String mco = exameSaoMarcos.getCodigoMaterialEvtevex();

        try {
            // A lookup failure is shown, and exames stays empty, so the parent check below still
            // decides the second row.
            exames = BDUtil.getCodigoExames(exameSaoMarcos.getCodigoFilial(), exameSaoMarcos.getCodigoRequisicao(), st);
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "(1264)");
        } finally {
            Conexao.fecharStatement(st);
        }

        // Integer.parseInt on the material code throws if the exam has no numeric local material.
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this,
                codigoLabExterno,
                modeloRelatorio,
                exameSaoMarcos.getCodigoFilial(),
                exameSaoMarcos.getCodigoRequisicao(),
                exa,
                Integer.parseInt(mco),
                situacao.descricao);

        ExameDesmembrado pai = this.getExamesDesmembrados(
                exameSaoMarcos.getCodigoFilial(),
                exameSaoMarcos.getCodigoRequisicao(),
                String.valueOf(codigoLabExterno),
                exa,
                mco);

        // Only a found parent changes the codes; without one, exa and mco keep the exam's own
        // values.
        if (!exames.contains(exameSaoMarcos.getCodigoExameEvtevex())
                || pai != null) {
            if (pai != null) {
                exa = pai.getCodigoExame();
                mco = String.valueOf(pai.getCodigomaterial());
            }
        }

        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this,
                codigoLabExterno,
                modeloRelatorio,
                exameSaoMarcos.getCodigoFilial(),
                exameSaoMarcos.getCodigoRequisicao(),
                exa,
                Integer.parseInt(mco),
                situacao.descricao);
    }

    /**
     * Returns true only when the branch, exam and material have a non-empty mapping XML for this
     * lab. In that case it copies that XML into the record and, if present, the lab exam's stored
     * XML found through the code and material in the mapping. A null record returns false.
     */
    private boolean exameRelacionado(Registro reg) throws SQLException {
        if (reg != null) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ? ");
            sql.append(" and exa_codigo = ? and mco_codigo = ? ");
            sql.append(" and lae_codigo = ? ");
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
            Statement st = Conexao.getStatement();
            String xml = null;
            boolean encontrado = false;
            try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
                ps.setInt(1, Integer.parseInt(fil.trim()));
                ps.setString(2, exa);
                ps.setInt(3, Integer.parseInt(mco.trim()));
                ps.setInt(4, codigoLabExterno);
                ResultSet rs = ps.executeQuery();
                // The lab code is compared again even though the query already filters on it.
                if (rs.next() && rs.getInt("lae_codigo") == codigoLabExterno) {
                    xml = rs.getString("ele_xmllabexterno");
                    encontrado = true;
                }
            }

            if (encontrado) {
                reg.setValor("ele_xmllabexterno", xml);
                // The lab's exam and material codes are read from the mapping XML. They are the
                // keys into examessaomarcos.
                exa = StringUtil.getValor(xml, "codigo");
                mco = StringUtil.getValor(xml, "material");

                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("select sma_xml from examessaomarcos where fil_codigo = ? ");
                sqlBuilder.append(" and lae_codigo = ? ");
                sqlBuilder.append(" and sma_codexame = ? and sma_codmaterial = ? ");
                try (PreparedStatement ps = st.getConnection().prepareStatement(sqlBuilder.toString())) {
                    ps.setInt(1, Integer.parseInt(fil.trim()));
                    ps.setInt(2, codigoLabExterno);
                    ps.setString(3, exa);
                    ps.setString(4, mco);
                    ResultSet rs = ps.executeQuery();

                    if (rs.next()) {
                        reg.setValor("sma_xml", rs.getString("sma_xml"));
                    }
                }

                // The mapping alone decides the result; a missing examessaomarcos row still
                // returns true, just without sma_xml.
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the lab's auto-conference flag and conferring user for the default branch. A null flag
     * counts as false through coalesce.
     */
    protected void pegaDadosConferencia(int codigoLabExterno) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and lae_codigo = ").append(codigoLabExterno);

        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                // A user code that is null in the database or blank becomes null, which turns
                // auto-conference off.
                codigoUsuarioConferenciaAutomatica = DBUtil.campoNull(rs.getString("usr_codconferir")) || Funcoes.textoVazio(rs.getString("usr_codconferir")) ? null : rs.getString("usr_codconferir");
            }
        } catch (Exception ex) {
            // On failure the settings keep their defaults, false and null.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ImportacaoResultadoSaoMarcos (56)");
        } finally {
            Conexao.fecharStatement(st);
        }

    }

    public String getUsuarioSaoMarcos() {
        return usuarioSaoMarcos;
    }

    public void setUsuarioSaoMarcos(String usuarioSaoMarcos) {
        this.usuarioSaoMarcos = usuarioSaoMarcos;
    }

    public String getSenhaSaoMarcos() {
        return senhaSaoMarcos;
    }

    public void setSenhaSaoMarcos(String senhaSaoMarcos) {
        this.senhaSaoMarcos = senhaSaoMarcos;
    }

    public String getEnderecoWS() {
        return enderecoWS;
    }

    public void setEnderecoWS(String enderecoWS) {
        this.enderecoWS = enderecoWS;
    }

}
