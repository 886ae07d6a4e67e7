package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.DadosEntrega;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.ListaEntregas;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.EntregaResultadoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.EntregaResultadoService;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class EntregaResultado extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {
    private JTable tableExame = new JTable();
    private JPanel panelCaixa = new JPanel(null);
    private ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "C\u00f3digo", "Mat.", "Exame",
            "Previs\u00e3o", "Entrega", "Sit" });
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] { "C\u00f3digo", "Data" });

    private JButton buttonObservacoes = ComponenteFactory.novoJButton("Observa\u00e7\u00f5es", 'b', this);
    private JButton buttonNaoEntregue = new JButton("N\u00e3o entregue");
    private JLabel labelVUsuario = new JLabel();
    private JLabel labelVDataHora = new JLabel();
    private TTextField txtPara = new TTextField(40);
    private JButton buttonImprimirTodos = new JButton("Imprimir todos");
    private JButton buttonReceberGuia = ComponenteFactory.novoJButton("Receber guia/pedido", 'g', this);

    private int status = 1;

    private double saldo = 0;

    private boolean deveGuia = false;
    private boolean deviaGuia = false;

    private Caixa caixa = new Caixa(this);
    private Caixa registroCaixa[];

    private DadosConvenios convenio;
    private DadosConvenios convenioRepasse = null;
    private boolean deviaGuiaRepasse = false;

    private int statusbuttonNaoEntregue = 1;

    /**
     * Parsing the text lets the code keep its leading zero. The resulting value is 200900103.
     */
    private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200900103");
    private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200900104");
    private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200900105");
    private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200900106");
    private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200900107");
    private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200900108");
    private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200900111");
    private final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0200900113");
    private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200900115");

    private MostrarObservacoes mostrarObservacoes = null;

    private boolean isExibirMultiguia = false;

    /**
     * getCodigoFilial is called while the fields are being initialised, before the constructor
     * body runs.
     */
    private ListaEntregas entregasRealizadas = ListaEntregas.criar(Integer.valueOf(getCodigoFilial()));

    private ExameRequisicaoService exameRequisicaoService = new ExameRequisicaoService();

    private void carregarDadosExames(final String codigo) throws SQLException {

        this.modeloExame.clear();

        List<EntregaResultadoVO> dados = new EntregaResultadoService().getListaDadosExames(codigo,
                this.getCodigoFilial());

        if (dados != null) {

            for (int x = 0; x < dados.size(); x++) {
                // The row holds eleven values against six headings. Values past the headings are
                // read back by index: 8 is a flag that repasseEstornado sets to true, and 9 is the
                // DadosExames that repasseEstornado sums.
                modeloExame.addLine(new Object[] { dados.get(x).getDadosExames().getCodigo(),
                        dados.get(x).getDadosMaterial(), dados.get(x).getDadosExames().getDescricao(),

                        dados.get(x).getExrdataentregaprev() == null ? null
                                : Funcoes.timestampToDate(dados.get(x).getExrdataentregaprev().toString()),
                        dados.get(x).getExrdataentreguerst() == null ? null
                                : Funcoes.timestampToDate(dados.get(x).getExrdataentreguerst().toString()),

                        DBUtil.campoNull(dados.get(x).getExrsituacao()) ? "" : dados.get(x).getExrsituacao(),
                        DBUtil.campoNull(dados.get(x).getUsrcodentrega()) ? "" : dados.get(x).getUsrcodentrega(),
                        DBUtil.campoNull(dados.get(x).getExrentrpara()) ? "" : dados.get(x).getExrentrpara(),
                        new Boolean(false), dados.get(x).getDadosExames(),
                        dados.get(x).getDadosExames().getNotificacaoCorpo() });

                // mostrarObservacoes must already exist when exams are loaded, because any exam
                // with an observation is added to it here.
                if (!Funcoes.textoVazio(dados.get(x).getExrobs())) {
                    this.mostrarObservacoes.adicionarObservacaoExame(dados.get(x).getDadosExames().getDescricao(),
                            dados.get(x).getExrobs());
                }

                Iterator<DadosEntrega> entregas = this.entregasRealizadas.getIterator();
                while (entregas.hasNext()) {
                    DadosEntrega entrega = entregas.next();

                    // Every recorded delivery is checked against this row, so when several entries
                    // match, the last one's date and time end up in the Entrega column.
                    if (atualizarModelo(codigo, entrega, dados, x))
                        modeloExame.setValueAt(entrega.getDataHora(), x, 4);
                }
            }
            // Set whenever the service returns a list, including an empty one.
            status = 3; // Ja realizou uma vez a consulta
        }

    }

    public boolean atualizarModelo(String codigo, DadosEntrega entrega, List<EntregaResultadoVO> dados, int x) {
        // The requisition is compared as text, so codigo must be the plain decimal form of the
        // Integer code.
        return codigo.equals(entrega.getCodigoRequisicao().toString())
                && dados.get(x).getDadosExames().getCodigo().equals(entrega.getCodigoExame())
                && dados.get(x).getDadosMaterial().toString().contentEquals(entrega.getAbreviaturaMaterial());
    }

    /**
     * Records the delivery of each exam of the requisition so that carregarDadosExames can show it
     * in the Entrega column.
     */
    public void carregarExamesEntregues(Integer codigoRequisicao) {
        List<ExameRequisicaoVO> vos = buscarExameRequisicaoVO(codigoRequisicao);

        for (ExameRequisicaoVO vo : vos) {
            Date dataEntregue = vo.getDataEntrega();
            String codigoUsuario = vo.getUsuarioEntrega();
            String entreguePara = vo.getEntreguePara();

            Integer requisicao = codigoRequisicao;
            String codigoExame = vo.getExame().getCodigo();
            String abreviaturaMaterial = vo.getMaterial().getAbreviatura();
            Integer codigoMaterial = vo.getMaterial().getCodigo();

            DadosEntrega dados = new DadosEntrega(requisicao, codigoExame, codigoMaterial, abreviaturaMaterial,
                    codigoUsuario, entreguePara, dataEntregue);

            entregasRealizadas.adicionar(dados);
        }
    }

    private List<ExameRequisicaoVO> buscarExameRequisicaoVO(Integer codigoRequisicao) {
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("fil_codigo", this.getCodigoFilial());
        chaves.put("req_codigo", codigoRequisicao);

        List<ExameRequisicaoVO> vos = null;

        try {

            // On ThreadDaoException the error is shown and null is returned.
            vos = exameRequisicaoService.getVOs(chaves);

        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        return vos;
    }

    /**
     * Fills the multiguia table and builds one Caixa per requisition found. The array index is the
     * row where the requisition sits when it is looked up, before the sort at the end.
     */
    private void carregaValoresMultiguia(String codigo) throws ParseException {

        ArrayList<Registro> dadosReq = this.getInfoRequisicoes(codigo);
        modeloMultiguia.clear();

        // The array is sized only on the first call, by the number of requisitions returned then.
        if (registroCaixa == null)
            registroCaixa = new Caixa[dadosReq.size()];

        for (Registro req : dadosReq) {
            modeloMultiguia.addLine(new Object[] { req.getString("req_codigo"),
                    Funcoes.formataData(req.getDate("req_data")) });
            carregarExamesEntregues(req.getInt("req_codigo"));
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();

            // The access check decides the second argument of getSQLRequisicao, whereas
            // carregaCaixaRequisicao always passes false.
            String sql = this.getSQLRequisicao(req.getString("req_codigo"),
                    Acesso.getAcesso(Long.parseLong("0200900116")));

            try {
                ResultSet rs = Conexao.executeQuery(st, sql);

                if (rs.next()) {
                    int colunaRequisicao = modeloMultiguia.localizar(0, req.getString("req_codigo"));

                    Caixa caixa = criarCaixa(req.getString("req_codigo"), st2, st3, rs);

                    registroCaixa[colunaRequisicao] = caixa;
                }

            } catch (Exception sqlex) {
                // A failure is shown to the user, and the loop goes on with the next requisition.
                ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "EntregaResultado (3028)");
            } finally {
                // All three statements are closed for every requisition, whether or not a row was
                // read.
                Conexao.fecharStatement(st, st2, st3);
            }

        }
        modeloMultiguia.ordenarColunaSemTrocarSentido(0);
    }

    /**
     * Requisition codes from verificaMultiGuias are joined with commas into the IN list, so 10, 11
     * and 12 become "10,11,12". On SQLException the rows read so far are returned, which may be
     * none.
     */
    private ArrayList<Registro> getInfoRequisicoes(String codigo) {
        ArrayList<Registro> reg = new ArrayList<Registro>();
        StringBuilder buf = new StringBuilder();
        String guias = codigo;

        try {
            Integer multiguia[] = RecepcaoUtil.verificaMultiGuias(this.getCodigoFilial(), codigo, true);
            Statement st = Conexao.getStatementTratandoShutdown();

            guias = StringUtil.implode(Arrays.asList(multiguia), ",");
            buf.append("select req_codigo, req_data from requisicao where fil_codigo = ")
                    .append(this.getCodigoFilial()).append(" and  req_codigo in ( ").append(guias).append(")");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            while (rs.next()) {
                Registro r = new Registro(rs);

                reg.add(r);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reg;
    }

    /**
     * With reprinting not allowed, a table whose situations are all "I" disables the button. An
     * empty table counts as all printed, so it disables the button too.
     */
    private void validaBotaoImprimirTodos(boolean acessoImprimirDevedora) {
        boolean retorno = true;
        buttonImprimirTodos.setToolTipText(null);

        if (!this.getPermiteReimprimirExames()) {
            boolean todosImpressos = true;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                if (!modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                    todosImpressos = false;
                    break;
                }
            }

            if (todosImpressos) {
                buttonImprimirTodos.setToolTipText("Usu\u00e1rio n\u00e3o possui acesso de reimpress\u00e3o");
                retorno = false;
            }

        }

        buttonImprimirTodos.setEnabled(retorno && this.telaEstaEmUpdate() && this.naoEstaDevendoHaGuia()
                && (saldo == 0 || acessoImprimirDevedora));
    }

    private void mostraInfoExame() {
        this.getLinhaSelecionadaExame();

        if (!this.linhaEstaSelecionada())
            return;

        this.atualizarPanelEntrega();
    }

    private String getSituacaoExame() {
        if (this.linhaEstaSelecionada() && this.modeloExamePossioRegistros())
            return modeloExame.getValueAt(getLinhaSelecionadaExame(), 5).toString();
        else
            return "";
    }

    private boolean modeloExamePossioRegistros() {
        return modeloExame.getRowCount() > 0;
    }

    private boolean dataEntregaSelecionadaEstaNula() {
        return getDataEntregaExame(getLinhaSelecionadaExame()) == null;
    }

    /**
     * The entry to remove is rebuilt from the selected row plus the user, recipient and date
     * fields currently on screen.
     */
    private void definirPanelEntregaComoNaoEntregar() {
        int linha = getLinhaSelecionadaExame();
        DadosEntrega dadosEntrega = getDadosEntrega(linha);
        this.entregasRealizadas.remover(dadosEntrega);

        labelVDataHora.setText(this.getDataEntregaExameFormatada(linha));
        definirBotaoComoNaoEntregue();

        buttonNaoEntregue.setEnabled(false);
    }

    private void definirBotaoComoNaoEntregue() {
        buttonNaoEntregue.setText("N\u00e3o entregue");
        buttonNaoEntregue.setMnemonic('e');
        // Value 2 records that the button is showing "Não entregue".
        statusbuttonNaoEntregue = 2;
    }

    private DadosEntrega getDadosEntrega(int linha) {
        String exame = getCodigoExame(linha);
        Integer codigoMaterial = getCodigoMaterial(linha);
        String abreviaturaMaterial = getAbreviaturaMaterial(linha);

        String usuario = labelVUsuario.getText();
        String entreguePara = txtPara.getText();
        Date data = getDataEntrega();
        Integer requisicao = this.getCodigoDaRequisicaoSelecionada();

        DadosEntrega dadosEntrega = new DadosEntrega(requisicao, exame, codigoMaterial, abreviaturaMaterial, usuario,
                entreguePara, data);

        return dadosEntrega;
    }

    /**
     * Replaces the caixa field with a new Caixa that has no listener. Empty discount and surcharge
     * columns count as 0.0.
     */
    private void carregaCaixaRequisicao(String codigo) throws Exception {
        try {

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();
            ResultSet rs = Conexao.executeQuery(st, getSQLRequisicao(codigo, false));

            if (rs.next()) {

                int colunaRequisicao = modeloMultiguia.localizar(0, codigo);

                convenio = ConvenioUtil.getDadosConvenios(this.getCodigoFilial(), rs.getInt("con_codigo"));

                caixa = new Caixa(null);
                caixa.setDadosConvenio(convenio);

                caixa.setPercentualDesconto(
                        Funcoes.textoVazio(rs.getString("req_desconto")) ? 0.0 : rs.getDouble("req_desconto"));
                caixa.setPercentualAcrescimo(
                        Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0.0 : rs.getDouble("req_acrescimo"));
                caixa.setValorAcrescimo(
                        Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0.0 : rs.getDouble("req_vlracrescimo"));
                caixa.setValorDesconto(
                        Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0.0 : rs.getDouble("req_vlrdesconto"));

                caixa.setValorExames(rs.getDouble("req_vlrexames"));
                caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
                // new BigDecimal(double) keeps the double's exact binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827...
                caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
                caixa.setFilial(this.getCodigoFilial());

                caixa.setConveniosRepasse(
                        ConvenioUtil.getConveniosRepasse(st2, st3, this.getCodigoFilial(), String.valueOf(convenio.getCodigo())));
                caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));

                if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
                    convenioRepasse = ConvenioUtil.getDadosConvenios(this.getCodigoFilial(), rs.getInt("con_codrepasse"));
                    caixa.setConvenioRepasseSelecionado(convenioRepasse);
                }

                deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");

                caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
                caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
                caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
                caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
                caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
                caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
                caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));

                caixa.setObs(rs.getString("req_notacaixa"));

                // cpfPagador is used only if it contains a digit. Otherwise the patient's CPF is
                // used.
                caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"),
                        Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador")
                                : rs.getString("pac_cpf"));

                caixa.setDataRequisicao(rs.getDate("req_data"));

                caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
                caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));

                caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
                caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));

                caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
                // With the DMED payer parameter off, saving without a payer is always allowed.
                // With it on, it is allowed only for users who hold that access.
                boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
                caixa.setSalvarSemPagador(!exigir);
                caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
                caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));

                caixa.setCodigoRequisicao(this.getCodigoFilial(), Integer.parseInt(codigo), true);

                caixa.posicionaFoco(1);

                // The cash panel is shown only while there is something left to pay, and saldo
                // keeps that remainder for validaBotaoImprimirTodos.
                this.panelCaixa.setVisible(caixa.getValorRestante() > 0);
                saldo = caixa.getValorRestante();
                // Stored only in multiguia mode. This needs registroCaixa already sized by
                // carregaValoresMultiguia.
                if (isExibirMultiguia)
                    registroCaixa[colunaRequisicao] = caixa;
                Conexao.fecharStatement(st, st2, st3);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the date-time label in the form formatarData writes. kk is the hour from 1 to 24. An
     * empty label gives null, and a parse failure is shown and also gives null.
     */
    private Date getDataEntrega() {
        SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy kk:mm");
        Date data = null;

        if (!Funcoes.textoVazio(labelVDataHora.getText())) {
            try {
                data = form.parse(labelVDataHora.getText());
            } catch (ParseException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }

        return data;
    }

    private String formatarData(Date data) {
        if (data == null)
            return "";

        // The result must stay parseable by getDataEntrega's "dd/MM/yyyy kk:mm" pattern.
        return Funcoes.formataData(data) + " " + Funcoes.formataHora(data, false);
    }

    private boolean linhaEstaSelecionada() {
        return this.getLinhaSelecionadaExame() > -1;
    }

    private int getLinhaSelecionadaExame() {
        return tableExame.getSelectedRow();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonObservacoes) {
            // Positions the dialog before showing it. This line runs even when mostrarObservacoes
            // is null, unlike the check inside mostrarObservacoes().
            mostrarObservacoes.setLocationRelativeTo(this.getTopLevelAncestor());
            this.mostrarObservacoes();
        } else if (e.getSource() == buttonReceberGuia) {
            this.receberGuia();
        }
    }

    private void receberGuia() {
        // Marks the guia as received: it was owed and is owed no longer, and the fields are then
        // refreshed.
        deviaGuia = true;
        deveGuia = false;
        this.controlaCampos(false);
    }

    private void mostrarObservacoes() {
        if (mostrarObservacoes != null)
            mostrarObservacoes.setVisible(true);
    }

    @Override
    public void valorEstornado(double valor) {
    }

    /**
     * Rebuilds the exam and material totals from the DadosExames kept in column 9, skipping rows
     * that hold anything else there. The parameter hides the field of the same name.
     */
    @Override
    public void repasseEstornado(DadosConvenios convenio) {
        BigDecimal totalExames, totalMateriais;
        totalExames = new BigDecimal(0);
        totalMateriais = new BigDecimal(0);

        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 9) instanceof DadosExames) {
                DadosExames e = (DadosExames) (modeloExame.getValueAt(i, 9));
                totalExames = totalExames.add(e.getValorExame());
                totalMateriais = totalMateriais.add(e.getValorMaterial());

            }
        }

        // A convenio that charges exams and has a positive minimum lifts a low total to that
        // minimum. For example, exams adding up to 30.00 against a minimum of 50.00 are charged as
        // 50.00.
        if (convenio != null && convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0.0
                && totalExames.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0)
            caixa.setValorExames(convenio.getValorMinimoRequisicao());
        else
            caixa.setValorExames(totalExames.doubleValue());

        caixa.setValorMateriais(totalMateriais.doubleValue());

        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            modeloExame.setValueAt(new Boolean(true), i, 8);
        }

    }

    private boolean getPermiteReimprimirExames() {
        boolean possuiAcesso = Acesso.getAcesso(Long.parseLong("0200900117"));

        if (possuiAcesso) {
            return false;
        }

        return true;

    }
}
