/*
 * Shows, in a modal dialog, the exams of one requisition whose insurer authorization is "Em
 * análise" or "Negado", and lets the user act on them through the IPSM integration. Rows come from
 * ConsultaStatusAutorizacaoService into a table model that holds the shown columns plus
 * configuration and lookup values. For a row in analysis, the main button queries the status of
 * each distinct guide still in analysis. For a denied row, it sends a new procedure request per
 * denied guide, first generating numbers for rows with no guide. Both paths write results through
 * the IPSM utility classes, collect authorized guides in guiasAutorizadas and reload the table;
 * callers read getOK, getGuiasAutorizadas and getListaLogs afterwards.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.integracaooperadoras.sistemas.consultastatusautorizacao.ConsultaStatusAutorizacaoService;
import evtevex.integracaooperadoras.sistemas.consultastatusautorizacao.ConsultaStatusAutorizacaoUtil;
import evtevex.integracaooperadoras.sistemas.consultastatusautorizacao.MotivoRetornoSolicitacaoProcedimento;
import evtevex.integracaooperadoras.sistemas.consultastatusautorizacao.RetornoRequisicaoAtualizacaoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.ComunicacaoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.ConfigConsultaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.ConsultaAutorizacaoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.DadosConsultaAutorizacaoIPSMDto;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.RetornoConsultaStatusProcedimentoDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.ConfigSolicitarProcedimentosIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.EnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.ExameEnvioSolicitaProcedimentoIpsmDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.InsereEnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.InsereExameEnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.RetornoSolicitaProcedimentoIpmsDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.SolicitaProcedimentoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.ConfigSolicitarTokenSenhaIPSMDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.SenhaTokenIPSM;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own ActionListener for the three buttons, and it is modal, so a caller's
 * setVisible(true) blocks until Fechar hides it.
 */
public class ConsultaStatusRequisicao extends JDialog implements ActionListener {

    /**
     * Indices into the values of each model row; each must match the position of its value in the
     * array that preencheDadosLogs passes to addLine. Only indices 0 to 3 have header names.
     */
    private static final int COLUNA_EXAME = 0;
    private static final int COLUNA_GUIA = 4;
    private static final int COLUNA_REQ = 5;
    private static final int COLUNA_CONFIG_SOLICITA_SENHA = 6;
    private static final int COLUNA_CONFIG_CONSULTA_STATUS = 7;
    private static final int CONFIG_SOLICITA_PROC = 8;
    /**
     * Columns 9 to 11 are cast straight to Boolean in consultarAutorizacao, so the loaded records
     * must hold non-null Boolean values there.
     */
    private static final int COLUNA_SOLICITA_SENHA = 9;
    private static final int COLUNA_CONSULTA_STATUS_AUTORIZACAO = 10;
    private static final int COLUNA_SOLICITA_PROC = 11;
    private static final int COLUNA_CONVENIO = 12;
    private static final int COLUNA_EXAME_MOTIVO = 13;
    private static final int COLUNA_DATAGUIA = 14;
    private static final int COLUNA_STATUS = 3;
    private static final int COLUNA_EXAME_DESC = 2;
    private static final int COLUNA_MATERIAL = 15;
    private static final int COLUNA_METODOLOGIA = 16;
    private static final int COLUNA_AMB = 17;
    private static final int COLUNA_ANS_TABELA_PRECO = 18;

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    /**
     * Four header names, while each row carries nineteen values that are read back through the
     * column constants.
     */
    private ModeloGridTable modeloStatus = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame", "Status Aut."});

    private JTable tableStatus = new JTable(modeloStatus);
    private JScrollPane scrollStatus = new JScrollPane(tableStatus);

    private JButton buttonConsultar = new JButton("Consultar status autorização");
    private JButton buttonVerMotivo = new JButton("Ver motivo");
    private JButton buttonFechar = new JButton("Fechar");

    //  true  : clicou em "Fechar",
    //  false : qualquer outra situação
    private boolean ok = false;


    private ConsultaStatusAutorizacaoService service = new ConsultaStatusAutorizacaoService();

    /**
     * Grows across clicks and is not cleared here, so the caller sees every guide authorized by
     * either path during the dialog's life.
     */
    private List<RetornoRequisicaoAtualizacaoIPSM> guiasAutorizadas = new ArrayList<>();
    private Window owner = null;
    private GlassPaneMensagem glassPaneMensagem = null;
    /**
     * Last list loaded by buscaLogs; a failed service call leaves it unchanged.
     */
    private List<Registro> listaStatus = null;
    private String pacienteNome;
    private String filial;
    /**
     * Number of distinct guide texts in the last load, used only for the splash progress text.
     */
    private int totalGuias;
    /**
     * Procedure-request transaction sequence kept across clicks; zero means the configured value
     * has not been read yet.
     */
    private int sequencialSolicitacaoProc = 0;
    private int sequencialSolicitacaoConsulta = 0;
    /**
     * Exam codes refused in the guide being queried; consultaStatus resets it per guide and
     * tratRetornoAutorizadoOuParcial fills it.
     */
    private List<String> examesRecusados;
    /**
     * Read only by gerarGuiaParaIPSM, which runs from a button click, so assigning it last in the
     * constructor is enough.
     */
    private DadosConvenios convenioBean;

    public ConsultaStatusRequisicao(Window owner, String filial, String codigoRequisicao, GlassPaneMensagem glassPane,
                                    String pacienteNome, DadosConvenios convenioBean) {
        super(owner, "Consultar status \"Em análise\" / \"Negado\"");
        this.owner = owner;
        this.glassPaneMensagem = glassPane;
        this.pacienteNome = pacienteNome;
        setModal(true);
        this.filial = filial;
        // The layout must exist before buscaLogs fills the model; load errors are shown, not
        // thrown, so the dialog still opens.
        montaTela();
        buscaLogs(filial, codigoRequisicao);
        setLocationRelativeTo(owner);
        this.convenioBean = convenioBean;
    }

    private void montaTela() {
        setSize(700, 300);
        setResizable(false);
        setLayout(new BorderLayout());

        add(scrollStatus, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);

        modeloStatus.setColumnSize(new int[]{70, 70, 0, 70}, tableStatus);

        buttonConsultar.setMnemonic('C');
        buttonConsultar.addActionListener(this);
        panelBotoes.add(buttonConsultar);

        buttonVerMotivo.setMnemonic('V');
        buttonVerMotivo.addActionListener(this);
        panelBotoes.add(buttonVerMotivo);

        buttonFechar.setMnemonic('F');
        buttonFechar.addActionListener(this);
        panelBotoes.add(buttonFechar);

        // The main button caption follows the selected row's status, and Ver motivo is enabled
        // only while a row is selected; clearing the selection keeps the last caption.
        tableStatus.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (tableStatus.getSelectedRow() > -1) {
                    String status = (String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_STATUS);
                    if (status.equalsIgnoreCase("Negado")) {
                        buttonConsultar.setText("Solicitar procedimentos");


                    } else {
                        buttonConsultar.setText("Consultar status autorização");
                    }

                }
                controlaCampos();
            }
        });
    }

    private void controlaCampos() {
        int row = tableStatus.getSelectedRow();
        buttonVerMotivo.setEnabled(row >= 0);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ver motivo shows the reason text stored in the selected row; Fechar is the only path
        // that sets ok.
        if (e.getSource() == buttonVerMotivo) {
            if (tableStatus.getSelectedRow() > -1) {
                String reqMotivo = (String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_EXAME_MOTIVO);
                MotivoRetornoSolicitacaoProcedimento motivo = new MotivoRetornoSolicitacaoProcedimento(Laboratorio.getInstancia(), reqMotivo);
                motivo.setMotivo(reqMotivo);
                motivo.setVisible(true);
            }
        } else if (e.getSource() == buttonConsultar) {
            consultarAutorizacao();
        } else if (e.getSource() == buttonFechar) {
            ok = true;
            setVisible(false);
        }
    }

    /**
     * True only after Fechar was clicked; closing the dialog any other way leaves it false.
     */
    public boolean getOK() {
        return ok;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RetornoRequisicaoAtualizacaoIPSM> getGuiasAutorizadas() {
        return guiasAutorizadas;
    }

    /**
     * Chooses the action by the selected row's status: "Em análise" needs the password and
     * status-query flags, "Negado" the password and procedure-request flags. Any other status, or
     * no selection, does nothing.
     */
    private void consultarAutorizacao() {

        if (tableStatus.getSelectedRow() > -1 && ((String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_STATUS)).equalsIgnoreCase("Em análise")) {
            if (!(Boolean) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_SOLICITA_SENHA) || !(Boolean) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_CONSULTA_STATUS_AUTORIZACAO)) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "É necessário que o convênio tenha as configurações de solicitar senha e de consulta de status autorização", Funcoes.MENSAGEM_AVISO);
                return;
            }
            consultaStatus();
        } else if (tableStatus.getSelectedRow() > -1 && ((String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_STATUS)).equalsIgnoreCase("Negado")) {
            if (!(Boolean) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_SOLICITA_SENHA) || !(Boolean) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_SOLICITA_PROC)) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "É necessário que o convênio tenha as configurações de solicitar senha e de solicitação de procedimentos", Funcoes.MENSAGEM_AVISO);
                return;
            }
            solicitaProcedimento();
        }

    }

    private void solicitaProcedimento() {
        try {
            ComunicacaoIPSM ipsm = new ComunicacaoIPSM();
            // The token config is read from the selected row, and that one token serves every
            // denied guide sent in the loop below.
            SenhaTokenIPSM token = ipsm.solicitarToken(ConfigSolicitarTokenSenhaIPSMDTO.setByXML((String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_CONFIG_SOLICITA_SENHA)));

            String req = (String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_REQ);
            // Guide values already handled, so a guide covering several rows is sent once.
            List<String> guias = new ArrayList<>();
            for (int i = 0; i < modeloStatus.getRowCount(); i++) {
                String guia = (String) modeloStatus.getValueAt(i, COLUNA_GUIA);
                if (!guias.contains(guia)) {
                    if (((String) modeloStatus.getValueAt(i, COLUNA_STATUS)).equalsIgnoreCase("Negado")) {
                        // Runs for each new denied guide and may write numbers into blank guide
                        // cells of the model, which is why the guide is read again right after.
                        boolean guiaGerada = gerarGuiaParaIPSM();
                        guia = (String) modeloStatus.getValueAt(i, COLUNA_GUIA);
                        // When generation is refused and the row still has no guide, its blank
                        // value is recorded so later rows with the same blank value are skipped as
                        // well.
                        if (!guiaGerada && (guia == null || StringUtil.isEmpty(guia))) {
                            guias.add(guia);
                            continue;
                        }
                        String convenio = (String) modeloStatus.getValueAt(i, COLUNA_CONVENIO);
                        String dataGuia = (String) modeloStatus.getValueAt(i, COLUNA_DATAGUIA);
                        // The ANS price-table code is parsed from its text, so that column must
                        // hold an integer.
                        Integer codigoTabela = Integer.valueOf(modeloStatus.getValueAt(i, COLUNA_ANS_TABELA_PRECO).toString());
                        // The procedures for this guide are built from the whole model, with the
                        // description and material column indices passed in.
                        List<InsereExameEnvioSolicitaProcedimentoIPSM> procedimentos = ConsultaStatusAutorizacaoService.trataDadosEnvioIPSMExisteGuiaConsulta(modeloStatus, codigoTabela, guia, Integer.valueOf(convenio), COLUNA_EXAME_DESC, COLUNA_MATERIAL);
                        String configXML = (String) modeloStatus.getValueAt(i, CONFIG_SOLICITA_PROC);
                        ConfigSolicitarProcedimentosIPSM config = new ConfigSolicitarProcedimentosIPSM();
                        config.setByXML(configXML);

                        // The first guide in this dialog uses the configured sequence plus 1, and
                        // each later guide adds 1. The field outlives a single click, so with a
                        // configured "41" the guides get 42, 43, 44 and so on until the dialog is
                        // closed.
                        sequencialSolicitacaoProc = sequencialSolicitacaoProc > 0 ? sequencialSolicitacaoProc + 1 : Integer.valueOf(config.getSequenciaTransacao()) + 1;
                        InsereEnvioSolicitaProcedimentoIPSM insereDTO = ConsultaStatusAutorizacaoService.getEnvioSolicitacaoProcIPSM(guia, procedimentos, config, Variaveis.filialPadrao, configXML, req, pacienteNome);

                        EnvioSolicitaProcedimentoIPSM info = EnvioSolicitaProcedimentoIPSM.criaEnvioSolicitaProcedimento(insereDTO);
                        RetornoSolicitaProcedimentoIpmsDTO retorno = ipsm.solicitaProcedimentos(config, info, token.getSenha());
                        // Only an "Autorizado" reply, compared case-insensitively, adds a result;
                        // other replies are still persisted and shown below.
                        if (retorno.getStatusAutorizacao() != null && retorno.getStatusAutorizacao().equalsIgnoreCase("Autorizado")) {
                            adicionaRetornoRequisicao(guia, dataGuia, procedimentos, retorno.getSenha(), retorno.getDataAutorizacao(), retorno.getDataValidadeSenha());
                        }
                        // The sequence just used is saved back to the insurer configuration after
                        // every send, whatever the reply.
                        SolicitaProcedimentoIPSMUtil.atualizaConfiguracaoSolicitacaoProcedimento(sequencialSolicitacaoProc, configXML, filial, convenio);
                        SolicitaProcedimentoIPSMUtil.mostraMensagemRetornoSolicitacaoProcIPSM(retorno);
                        guias.add(guia);

                        // Stores the reply for this guide's procedures, stamped with the
                        // transaction date from the request header.
                        SolicitaProcedimentoIPSMUtil.atualizarDados(procedimentos, retorno, req, Variaveis.filialPadrao, info.getCabecalho().getIdentificacaoTransacao().getDataRegistroTransacao());
                    }
                }

            }
            // Reloading replaces the whole model with what the service returns after the updates
            // above.
            buscaLogs(filial, req);
        } catch (Exception e) {
            // Any failure stops the loop; guides sent before it keep their saved results.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

    }

    private boolean gerarGuiaParaIPSM() {
        // Generation is refused only when automatic guides are off and a per-guide limit is set.
        // The caller skips a row that is left without a guide.
        if (convenioBean.getGerarGuiaConvenio() == false && convenioBean.getExamesPorGuia() > 0) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "É obrigatório estar com a geração de guia automática do convênio ativa e configurada", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        // Finds the numerically largest guide in the table and how many rows carry it, so blank
        // rows can be packed onto it up to the per-guide limit.
        String guiaAux = "";

        int countGuia = 0;

        for (int i = 0; i < modeloStatus.getRowCount(); i++) {
            if (modeloStatus.getValueAt(i, COLUNA_GUIA) == null) {
                continue;
            }
            String guia = modeloStatus.getValueAt(i, COLUNA_GUIA).toString();
            if (guia == null || StringUtil.isEmpty(guia)) {
                continue;
            }

            // BigInteger orders by value, so "100" beats "99"; non-numeric guide text throws
            // NumberFormatException, caught in solicitaProcedimento. A larger guide resets the
            // count, so earlier rows of smaller guides are not counted.
            if (guiaAux.isEmpty() || new BigInteger(guia).compareTo(new BigInteger(guiaAux)) > 0) {
                guiaAux = guia;
                countGuia = 0;
            }

            // Example: guides 5, 7, 7 leave guiaAux 7 and countGuia 2; with examesPorGuia 3, the
            // first blank row gets 7 and the second a new number.
            if (guiaAux.equalsIgnoreCase(guia)) {
                countGuia++;
            }
        }
        // With no guide in the table, a new number is generated and packing starts from a count of
        // zero; if the sequence lookup fails it is an empty string.
        if (StringUtil.isEmpty(guiaAux)) {
            guiaAux = geraNumeroGuiaIPSM(filial);
        }

        atualizaNumeroGuiaIPSM(guiaAux, countGuia, convenioBean);
        return true;

    }

    /**
     * Fills blank guide cells in row order: a row joins the current guide while its count is below
     * examesPorGuia, otherwise a new number is generated with a count of one. With examesPorGuia
     * zero or less, each blank row gets its own new number.
     */
    private void atualizaNumeroGuiaIPSM(String guiaAux, int countGuia, DadosConvenios dadosConvenio) {
        for (int i = 0; i < modeloStatus.getRowCount(); i++) {
            if (modeloStatus.getValueAt(i, COLUNA_GUIA) == null || StringUtil.isEmpty(modeloStatus.getValueAt(i, COLUNA_GUIA).toString())) {
                if (countGuia < dadosConvenio.getExamesPorGuia()) {
                    countGuia++;
                } else {
                    guiaAux = geraNumeroGuiaIPSM(filial);
                    countGuia = 1;
                }
                modeloStatus.setValueAt(guiaAux, i, COLUNA_GUIA);

            }

        }
    }

    /**
     * Builds a guide number from a two-digit integration-type prefix, then two-digit year, month
     * and day, then the per-branch "guiaipsm" sequence. Types N, M and W give 01, 02 and 04, any
     * other gives 03. Example: type M with sequence 57 gives 02, today's yyMMdd, then 57.
     */
    public static String geraNumeroGuiaIPSM(String filial) {
        String tipoInt = "";
        switch (ParametrosGerais.getTipoIntegracao()) {
            case "N": {
                tipoInt = "01";
                break;
            }
            case "W": {
                tipoInt = "04";
                break;
            }
            case "M": {
                tipoInt = "02";
                break;
            }
            default: {
                tipoInt = "03";
                break;
            }

        }
        try {
            Calendar dataAtual = Calendar.getInstance();
            String dia = Funcoes.preencheZero(dataAtual.get(Calendar.DAY_OF_MONTH), 2);
            // Calendar.MONTH começa em zero
            String mes = Funcoes.preencheZero(dataAtual.get(Calendar.MONTH) + 1, 2);
            // substring(2, 4) keeps the third and fourth characters, the last two digits of a
            // four-digit year.
            String ano = Funcoes.preencheZero(dataAtual.get(Calendar.YEAR), 2).substring(2, 4);
            String codigo = DBUtil.getSequencia(Conexao.getStatement(), "guiaipsm", filial);
            return tipoInt.concat(ano).concat(mes).concat(dia).concat(codigo);
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar a sequência de guia do IPSM." + "\n" + e.getMessage(), e.getStackTrace());
            return "";
        }
    }


    private void consultaStatus() {
        SplashMensagem splash = new SplashMensagem();
        try {
            ComunicacaoIPSM ipsm = new ComunicacaoIPSM();
            SenhaTokenIPSM token = ipsm.solicitarToken(ConfigSolicitarTokenSenhaIPSMDTO.setByXML((String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_CONFIG_SOLICITA_SENHA)));

            String req = (String) modeloStatus.getValueAt(tableStatus.getSelectedRow(), COLUNA_REQ);

            List<String> guias = new ArrayList<>();
            // countGuia is only the progress number in the splash text; seq is this click's
            // transaction sequence and starts at zero on every click.
            int countGuia = 1;
            Integer seq = 0;

            for (int i = 0; i < modeloStatus.getRowCount(); i++) {

                String guia = (String) modeloStatus.getValueAt(i, COLUNA_GUIA);
                // The splash text is refreshed for every row, including rows skipped below.
                splash.mostrar("Aguarde a consulta de status ... Guia nº " + guia + " - Guia " + countGuia + " de " + totalGuias);
                // Each distinct guide is queried once, and only from a row whose status is "Em
                // análise".
                if (!guias.contains(guia) && ((String) modeloStatus.getValueAt(i, COLUNA_STATUS)).equalsIgnoreCase("Em análise")) {
                    examesRecusados = new ArrayList<>();
                    String convenio = (String) modeloStatus.getValueAt(i, COLUNA_CONVENIO);
                    ConfigConsultaProcedimentoIPSM configConsultaStatusStatus = new ConfigConsultaProcedimentoIPSM();
                    configConsultaStatusStatus.setByXML(modeloStatus.getValueAt(i, COLUNA_CONFIG_CONSULTA_STATUS).toString());
                    // Card number and beneficiary id are read for the requisition and parsed as
                    // BigInteger, so they must be numeric text.
                    Registro informacoesParaConsultaAutorizacao = ConsultaAutorizacaoIPSMUtil.getInformacoesParaConsultaAutorizacao(filial, req);
                    FilialBean filialBean = getFilialBean();
                    // Like the procedure request, the first query uses the configured sequence
                    // plus 1, but the counter is local, so it restarts on every click. With a
                    // configured "41" the guides get 42, 43 and so on.
                    seq = seq > 0 ? seq + 1 : Integer.parseInt(configConsultaStatusStatus.getSequenciaTransacao()) + 1;
                    // The guide is marked handled before the request is built, so a later row with
                    // the same guide is not queried.
                    guias.add(guia);
                    DadosConsultaAutorizacaoIPSMDto insereDTO = new DadosConsultaAutorizacaoIPSMDto();
                    insereDTO.setCodigoPrestadorNaOperadora(configConsultaStatusStatus.getCodigoPrestador());
                    insereDTO.setNomeBeneficiario(pacienteNome);
                    insereDTO.setNumeroCarteira(new BigInteger(informacoesParaConsultaAutorizacao.getValor("cartao").toString()));
                    insereDTO.setAtendimentoRN(informacoesParaConsultaAutorizacao.getBoolean("recemNascido") ? "S" : "N");
                    insereDTO.setIdentificadorBeneficiario(new BigInteger(informacoesParaConsultaAutorizacao.getValor("matricula").toString()));
                    insereDTO.setNumeroGuiaPrestador(guia);
                    insereDTO.setRegistroANS(configConsultaStatusStatus.getRegistroANS());
                    insereDTO.setVersaoPadrao("3.02.00");
                    insereDTO.setDataRegistroTransacao(Funcoes.formataData("yyyy-MM-dd", new Date()));
                    insereDTO.setSequencialTransacao(new BigInteger(seq.toString()));
                    insereDTO.setHoraRegistroTransacao(Funcoes.formataHora(new Date(), false));
                    insereDTO.setNomeContratado(filialBean.getDescricao());
                    // The token taken from the selected row's config serves every guide queried in
                    // this click.
                    RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao = ipsm.consultaStatusAutorizacao(configConsultaStatusStatus, insereDTO, token.getSenha());

                    trataRetornoConsultaStatus(req, guia, convenio, consultaStatusAutorizacao);
                    // Saves the sequence used back to the row's status-query configuration after
                    // each guide.
                    ConsultaAutorizacaoIPSMUtil.atualizaConfiguracaoConsultaStatus(seq, modeloStatus.getValueAt(i, COLUNA_CONFIG_CONSULTA_STATUS).toString(), filial, convenio);
                    // Keeps the progress number from passing totalGuias.
                    countGuia = (countGuia + 1) <= totalGuias ? countGuia + 1 : totalGuias;
                    String exames = examesRecusados.stream().collect(Collectors.joining(", "));
                    // Refused exam codes are joined as "A, B" for this guide's result message.
                    ConsultaAutorizacaoIPSMUtil.getMensagemParaRetorno(consultaStatusAutorizacao.getStatusSolicitacao(), exames);

                }
            }
            // Both the normal and the error path remove the splash; only the normal path reloads
            // the table.
            splash.apagar();
            buscaLogs(filial, req);

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            splash.apagar();
        }
    }

    /**
     * Returns null when the branch cannot be loaded, after showing the error.
     */
    private FilialBean getFilialBean() {
        FilialBean filialB = null;
        try {
            filialB = (FilialBean) (new FilialService()).get(filial);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da filial." + "\n" + e.getMessage(), e.getStackTrace());
        }
        return filialB;
    }

    /**
     * Routes by the returned status, compared case-insensitively; any other status changes nothing
     * here, though the caller still saves the sequence and shows a message.
     */
    private void trataRetornoConsultaStatus(String req, String guia, String convenio,
                                            RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao) {
        if (consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_AUTORIZADO)
                || consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_AUTORIZADO_PARCIALMENTE)) {
            tratRetornoAutorizadoOuParcial(req, guia, convenio, consultaStatusAutorizacao);
        } else if (consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_CANCELADA)) {
            trataRetornoCancelado(req, guia, convenio);
        } else if (consultaStatusAutorizacao.getStatusSolicitacao().equalsIgnoreCase(ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_NEGADO)) {
            trataRetornoGuiaNegada(req, guia, convenio);
        }
    }

    /**
     * Records every row of the guide as denied, by exam and material, under Variaveis.filialPadrao
     * rather than the dialog's filial; rows with a null guide never match.
     */
    private void trataRetornoGuiaNegada(String req, String guia, String convenio) {
        for (int j = 0; j < modeloStatus.getRowCount(); j++) {
            if (guia.equalsIgnoreCase((String) modeloStatus.getValueAt(j, COLUNA_GUIA))) {
                ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloStatus.getValueAt(j, COLUNA_EXAME), modeloStatus.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_NEGADO);

            }
        }
    }

    /**
     * Same matching as trataRetornoGuiaNegada, recording the cancelled status instead.
     */
    private void trataRetornoCancelado(String req, String guia, String convenio) {
        for (int j = 0; j < modeloStatus.getRowCount(); j++) {
            if (guia.equalsIgnoreCase((String) modeloStatus.getValueAt(j, COLUNA_GUIA))) {
                ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloStatus.getValueAt(j, COLUNA_EXAME), modeloStatus.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_CANCELADA);

            }
        }
    }

    /**
     * For each row of the guide, an exam whose AMB code is among the authorized codes goes into
     * one result object and is recorded as authorized; any other exam is recorded as denied and
     * its code kept for the message. A null authorized list denies all rows.
     */
    private void tratRetornoAutorizadoOuParcial(String req, String guia, String convenio, RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao) {
        RetornoRequisicaoAtualizacaoIPSM retornoRequisicaoAtualizacao = new RetornoRequisicaoAtualizacaoIPSM();
        retornoRequisicaoAtualizacao.setGuia(guia);
        for (int j = 0; j < modeloStatus.getRowCount(); j++) {
            if (guia.equalsIgnoreCase((String) modeloStatus.getValueAt(j, COLUNA_GUIA))) {
                if (consultaStatusAutorizacao.getExamesAutorizados() != null
                        && consultaStatusAutorizacao.getExamesAutorizados().contains(modeloStatus.getValueAt(j, COLUNA_AMB).toString())) {

                    DadosGuiaPorExame guiaExame = new DadosGuiaPorExame();
                    guiaExame.setCodigoExame((String) modeloStatus.getValueAt(j, COLUNA_EXAME));
                    guiaExame.setCodigoMaterial(Integer.valueOf(modeloStatus.getValueAt(j, COLUNA_MATERIAL).toString()));
                    guiaExame.setGuia(guia);
                    // The validity date is parsed from the row's guide-date text in yyyy-MM-dd
                    // form.
                    guiaExame.setValidadeGuia(Funcoes.getData("yyyy-MM-dd", modeloStatus.getValueAt(j, COLUNA_DATAGUIA).toString()));
                    guiaExame.setUsuario(Variaveis.login);
                    guiaExame.setDescricaoExame(modeloStatus.getValueAt(j, COLUNA_EXAME_DESC).toString());
                    guiaExame.setCodigoMetodologia(modeloStatus.getValueAt(j, COLUNA_METODOLOGIA).toString());
                    retornoRequisicaoAtualizacao.getExames().add(guiaExame);
                    // The result joins guiasAutorizadas when its first exam is added, so a guide
                    // with no authorized exam adds nothing, and later exams still reach the listed
                    // object.
                    if (retornoRequisicaoAtualizacao.getExames().size() == 1) {
                        guiasAutorizadas.add(retornoRequisicaoAtualizacao);
                    }
                    ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloStatus.getValueAt(j, COLUNA_EXAME), modeloStatus.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_AUTORIZADO);
                } else {
                    examesRecusados.add((String) modeloStatus.getValueAt(j, COLUNA_EXAME));
                    ConsultaAutorizacaoIPSMUtil.atualizaDadosIPSM(Variaveis.filialPadrao, req, (String) modeloStatus.getValueAt(j, COLUNA_EXAME), modeloStatus.getValueAt(j, COLUNA_MATERIAL).toString(), ConsultaAutorizacaoIPSMUtil.STATUS_SOLICITACAO_NEGADO);
                }
            }
        }
    }

    /**
     * Builds one result for an authorized procedure request, with the reply's password and dates
     * and one entry per exam of every procedure, and always appends it. Description and
     * methodology are read from model rows by each exam's line index, which stays valid because
     * the model is reloaded only after the request loop.
     */
    private void adicionaRetornoRequisicao(String guia, String dataGuia,
                                           List<InsereExameEnvioSolicitaProcedimentoIPSM> procedimentos, String senha, String dataAut,
                                           String dataValidade) {
        RetornoRequisicaoAtualizacaoIPSM retornoRequisicaoAtualizacao = new RetornoRequisicaoAtualizacaoIPSM();
        retornoRequisicaoAtualizacao.setGuia(guia);
        retornoRequisicaoAtualizacao.setSenha(senha);
        retornoRequisicaoAtualizacao.setDataAutorizacao(dataAut);
        retornoRequisicaoAtualizacao.setDataValidadeSenha(dataValidade);
        for (InsereExameEnvioSolicitaProcedimentoIPSM proc : procedimentos) {
            List<ExameEnvioSolicitaProcedimentoIpsmDTO> exames = proc.getExames();

            for (ExameEnvioSolicitaProcedimentoIpsmDTO exame : exames) {
                DadosGuiaPorExame guiaExame = new DadosGuiaPorExame();
                guiaExame.setCodigoExame(exame.getCodigoExame());
                guiaExame.setCodigoMaterial(exame.getCodigoMaterial().intValue());
                guiaExame.setGuia(guia);
                guiaExame.setValidadeGuia(Funcoes.getData("yyyy-MM-dd", dataGuia));
                guiaExame.setUsuario(Variaveis.login);
                guiaExame.setDescricaoExame(modeloStatus.getValueAt(exame.getLinha(), COLUNA_EXAME_DESC).toString());
                guiaExame.setCodigoMetodologia(modeloStatus.getValueAt(exame.getLinha(), COLUNA_METODOLOGIA).toString());
                retornoRequisicaoAtualizacao.getExames().add(guiaExame);
            }
        }
        guiasAutorizadas.add(retornoRequisicaoAtualizacao);
    }


    /**
     * Errors are shown rather than thrown, so a failing service call leaves the table and
     * listaStatus as they were.
     */
    private void buscaLogs(String codigoFilial, String codigoRequisicao) {
        try {
            listaStatus = service.buscarRegistrosStatusAutorizacao(codigoFilial, codigoRequisicao);
            preencheDadosLogs(listaStatus);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar exames \"Em análise\" ou \"Negado\"." + "\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Clears the model and adds one row per record; the order of values here defines the column
     * constants. The AMB code is looked up per row from exam, material and insurer. With a null
     * list the table ends empty and totalGuias keeps its previous value.
     */
    private void preencheDadosLogs(List<Registro> listaStatus) throws NumberFormatException, SQLException {
        modeloStatus.clear();
        List<String> listaGuias = new ArrayList<>();
        if (listaStatus != null) {
            for (int i = 0; i < listaStatus.size(); i++) {
                Registro aux = listaStatus.get(i);
                // Distinct guide texts are gathered only to set totalGuias below.
                if (!listaGuias.contains(aux.getValor("guia").toString())) {
                    listaGuias.add(aux.getValor("guia").toString());
                }
                String codigoAMBExame = ExameUtil.getCodigoAMB(filial, aux.getValor("exa_codigo").toString(), Integer.valueOf(aux.getValor("mco_codigo").toString()), Integer.valueOf(aux.getValor("convenio").toString()), null);
                modeloStatus.addLine(new Object[]{aux.getValor("exa_codigo"),
                        aux.getValor("siglaMat"), aux.getValor("exa_descricao"), ConsultaStatusAutorizacaoUtil.getDescricaoStatus(aux.getValor("statusAutorizacao").toString())
                        , aux.getValor("guia"), aux.getValor("req_codigo"), aux.getValor("configSolicitarSenha"), aux.getValor("configConsultaStatus"), aux.getValor("configSolicitarProc")
                        , aux.getValor("solicitarSenha"), aux.getValor("consultaStatus"), aux.getValor("solicitarProc"), aux.getValor("convenio"), aux.getValor("infoMotivo"), aux.getValor("dataGuia")
                        , aux.getValor("mco_codigo"), aux.getValor("met_codigo"), codigoAMBExame, aux.getValor("tpe_tabelaans")});
            }
            totalGuias = listaGuias.size();
        }
    }


    /**
     * Returns the list from the last successful load, or null if none succeeded.
     */
    public List<Registro> getListaLogs() {
        return listaStatus;
    }
}
