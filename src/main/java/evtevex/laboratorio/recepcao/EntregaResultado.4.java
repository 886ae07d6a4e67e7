package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.ListaEntregas;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

public class EntregaResultado
extends FrmPadrao
implements ActionListener, EstornoCaixaListener, CaixaListener {
    /**
     * null layout: every child is placed by absolute bounds in posicionaComponentes. It must run
     * again whenever panelCentro's size or the layout flags change.
     */
    private JPanel panelCentro = new JPanel(null);
    private JTable tableExame = new JTable();
    private JPanel panelExame = new JPanel(new BorderLayout());
    private JPanel panelCampos = new JPanel(null);
    private JPanel panelMultiguia = new JPanel(new BorderLayout());
    private JPanel panelLateral = new JPanel(new BorderLayout());
    private JPanel panelEntregar = new JPanel(null);
    private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"C\u00f3digo", "Mat.", "Exame", "Previs\u00e3o", "Entrega", "Sit"});
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"C\u00f3digo", "Data"});
    private JButton buttonObservacoes = ComponenteFactory.novoJButton("Observa\u00e7\u00f5es", 'b', this);
    private JButton buttonEntregarTodos = new JButton("Entregar todos");
    private JButton buttonNovo = new JButton("Novo");
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonNaoEntregue = new JButton("N\u00e3o entregue");
    private JButton buttonBuscaRequisicao = new JButton();
    private JButton buttonNotificacao = new JButton("Notifica\u00e7\u00e3o");
    private JLabel labelUsuario = new JLabel("Usu\u00e1rio:");
    private JLabel labelVUsuario = new JLabel();
    private JLabel labelDataHora = new JLabel("Data/Hora:");
    private JLabel labelVDataHora = new JLabel();
    private JLabel labelRequisicao = new JLabel("Requisi\u00e7\u00e3o:");
    private JLabel labelPara = new JLabel("Para:");
    private TTextField txtPara = new TTextField(40);
    private TTextField txtCodRequisicao = new TTextField(12, 1);
    private TTextField textFilial = new TTextField(5, 1);
    private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, this.textFilial);
    private JButton buttonFilial = ComponenteFactory.novoJButton(e -> this.pesquisarFilial(), true);
    private TAvisoLabel labelVPaciente = new TAvisoLabel();
    private JLabel labelIdade = new JLabel("Idade:");
    private JLabel labelVIdade = new JLabel();
    private JLabel labelNasc = new JLabel("Data Nasc:");
    private JLabel labelVNasc = new JLabel();
    private JLabel labelSexo = new JLabel("Sexo:");
    private TAvisoLabel labelVSexo = new TAvisoLabel();
    private JLabel labelDestino = new JLabel("Destino:");
    private JLabel labelCodDestino = new JLabel();
    private JLabel labelDescDestino = new JLabel();
    private JLabel labelConvenio = new JLabel("Conv\u00eanio:");
    private JLabel labelVConvenio = new JLabel();
    private JLabel labelMedico = new JLabel("M\u00e9dico:");
    private JLabel labelVMedico = new JLabel();
    private TTextField txtDataPrevista = new TTextField(10, 4);
    private TTextField txtHoraPrevista = new TTextField(5, 6);
    private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
    private JButton buttonImprimir = new JButton("Imprimir \u25bc");
    private JLabel labelSaldo = new JLabel("Saldo: ");
    private JButton buttonCaixa = new JButton("Caixa");
    private JMenuItem itemImprimirExames = new JMenuItem("Exame selecionado");
    private JMenuItem itemImprimirEtiquetaLaudo = new JMenuItem("Etiqueta de laudo");
    private JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");
    private JLabel labelFoto = new JLabel("");
    private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
    private ImageIcon fotoPaciente = null;
    private JButton buttonReceberGuia = ComponenteFactory.novoJButton("Receber guia/pedido", 'g', this);
    /**
     * 1 is the idle state (Novo and Fechar enabled); 3 is editing, see telaEstaEmUpdate.
     */
    private int status = 1;
    private double saldo = 0.0;
    private boolean deveGuia = false;
    private boolean deviaGuia = false;
    private Caixa caixa = new Caixa(this);
    private Caixa[] registroCaixa;
    private DadosConvenios convenio;
    private DadosConvenios convenioRepasse = null;
    private boolean deviaGuiaRepasse = false;
    private int codigoPaciente = -1;
    /**
     * Long.parseLong drops the leading zero, giving 200900101. These codes extend the module code
     * 0200900100 with suffixes 01 and 02.
     */
    private final long ACESSO_ENTREGAR = Long.parseLong("0200900101");
    private final long ACESSO_ENTREGAR_TODOS = Long.parseLong("0200900102");
    private boolean isExibirMultiguia = false;
    private String biometriaPaciente = null;
    private boolean biometriaInformada = false;
    /**
     * Any integration type other than "N" turns on the filial field, which then comes before the
     * requisição field.
     */
    private boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
    private ListaEntregas entregasRealizadas = ListaEntregas.criar(Integer.valueOf(this.getCodigoFilial()));

    private void posicionaComponentes() {
        this.labelCamera.setVisible(this.fotoPaciente != null);
        int posLinha = 90;
        int altura = 95;
        int altura2 = 145;
        // When integrating, the filial label, field and button take up getX to getX+174 (label at
        // +0, field at +73 with width 80, button at +154 with width 20). The requisição row
        // therefore starts 175 to the right of them. Otherwise it starts at getX.
        int diferenca = this.integrar ? 175 : 0;
        int xlblVlrPaciente = this.isExibirMultiguia ? 180 : 175;
        // Filial types other than "A" get an extra row for Idade/Sexo/Nasc. The exam panel moves
        // down 20 and loses 20 of height, so its bottom edge stays put. The Entregar panel shrinks
        // by 20 so it still ends at y 235.
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            posLinha = 110;
            altura = 115;
            altura2 = 125;
        }
        if (this.isExibirMultiguia) {
            this.panelMultiguia.setVisible(this.isExibirMultiguia);
            this.posicionarPanelEntregar(232, 115, 229, altura2);
            this.posicionarPanelLateral(232, 240, 230, 244);
            // With multiguia, the exam panel moves right to x 148, past the multiguia list (x 5,
            // width 140). Its width W-380 ends at W-232, the left edge of Entregar.
            this.posicionarPanelExame(148, 115, 380, 120);
            this.posicionarPanelMultiguia(5, 35, 140, 35);
            this.posicionarPanelCampos(145, 25, 135, 415);
        } else {
            this.posicionarPanelCampos(0, 25, 5, 415);
            // Single-column layout: the exam panel runs from x 5 with width W-240, so it ends at
            // W-235, where Entregar begins. Entregar (y 90 + 145, or 110 + 125) ends at 235, where
            // the lateral panel starts.
            this.posicionarPanelEntregar(235, posLinha, 230, altura2);
            this.posicionarPanelLateral(235, 235, 230, 240);
            this.posicionarPanelExame(5, posLinha, 240, altura);
        }
        this.revalidate();
        int getX = this.isExibirMultiguia ? this.panelMultiguia.getX() : this.panelExame.getX();
        this.labelUsuario.setBounds(new Rectangle(5, 15, 69, 14));
        this.labelVUsuario.setBounds(new Rectangle(75, 13, 140, 20));
        this.labelDataHora.setBounds(new Rectangle(5, 38, 69, 14));
        this.labelVDataHora.setBounds(new Rectangle(75, 36, 140, 20));
        this.labelPara.setBounds(new Rectangle(5, 61, 69, 14));
        this.txtPara.setBounds(new Rectangle(75, 59, 140, 20));
        this.buttonNaoEntregue.setBounds(new Rectangle(75, 82, 140, 25));
        if (this.integrar) {
            this.labelFilial.setBounds(new Rectangle(getX, 5, 75, 14));
            this.textFilial.setBounds(new Rectangle(getX + 73, 5, 80, 20));
            this.buttonFilial.setBounds(new Rectangle(getX + 154, 5, 20, 20));
        } else {
            this.labelFilial.setVisible(false);
            this.textFilial.setVisible(false);
            this.buttonFilial.setVisible(false);
        }
        this.labelRequisicao.setBounds(new Rectangle(getX + diferenca, 7, 75, 14));
        this.txtCodRequisicao.setBounds(new Rectangle(getX + 73 + diferenca, 5, 80, 20));
        this.buttonBuscaRequisicao.setBounds(new Rectangle(getX + 154 + diferenca, 5, 20, 20));
        // The patient label fills the rest of the row. It gives up 20 px for the camera icon when
        // there is a photo, and gives up the filial offset when integrating. Example: width 800,
        // getX 5, integrating, with photo: 800 - 185 - 20 - 175 = 420.
        this.labelVPaciente.setBounds(new Rectangle(getX + 175 + diferenca, 5, this.panelCentro.getWidth() - (getX + 180) - (this.fotoPaciente != null ? 20 : 0) - diferenca, 20));
        if (this.fotoPaciente != null) {
            this.labelCamera.setBounds(new Rectangle(this.labelVPaciente.getX() + this.labelVPaciente.getWidth() + 1, this.labelVPaciente.getY(), 20, 20));
        }
        // Rows advance by 22 for labels and 21 for values. Labels sit lower than their value
        // fields so the texts line up.
        int linhaLabel = this.isExibirMultiguia ? 10 : 2;
        int linhaCampo = this.isExibirMultiguia ? 5 : 2;
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            this.labelIdade.setBounds(new Rectangle(getX, linhaLabel, 140, 14));
            this.labelVIdade.setBounds(new Rectangle(getX + 73, linhaCampo, 101, 20));
            this.labelSexo.setBounds(new Rectangle(getX + 213, linhaLabel, 140, 14));
            this.labelVSexo.setBounds(new Rectangle(getX + 248, linhaCampo, 101, 20));
            this.labelNasc.setBounds(new Rectangle(getX + 390, linhaLabel, 80, 14));
            this.labelVNasc.setBounds(new Rectangle(getX + 460, linhaCampo, 100, 20));
            linhaLabel += 22;
            linhaCampo += 21;
        }
        this.labelDestino.setBounds(new Rectangle(getX, linhaLabel, 60, 14));
        this.labelCodDestino.setBounds(new Rectangle(getX + 73, linhaCampo, 101, 20));
        // Widths are measured from panelCampos' x, which is 145 with multiguia and 0 without. The
        // value label tracks whichever layout is active.
        this.labelDescDestino.setBounds(new Rectangle(getX + 175, linhaCampo, this.panelCentro.getWidth() - (this.panelCampos.getX() + 185), 20));
        linhaLabel += 22;
        linhaCampo += 21;
        this.labelConvenio.setBounds(new Rectangle(getX, linhaLabel, 140, 14));
        this.labelVConvenio.setBounds(new Rectangle(getX + 73, linhaCampo, this.panelCentro.getWidth() - (this.panelCampos.getX() + 83), 20));
        linhaLabel += 22;
        linhaCampo += 21;
        this.labelMedico.setBounds(new Rectangle(getX + 1, linhaLabel, 140, 14));
        this.labelVMedico.setBounds(new Rectangle(getX + 73, linhaCampo, this.panelCentro.getWidth() - (this.panelCampos.getX() + 83), 20));
    }

    /**
     * x is measured back from the right edge of panelCentro. With width 800 and x 235, the panel
     * starts at 565.
     */
    private void posicionarPanelEntregar(int xEntregar, int yEntregar, int larguraEntregar, int alturaEntregar) {
        this.panelEntregar.setBounds(new Rectangle(this.panelCentro.getWidth() - xEntregar, yEntregar, larguraEntregar, alturaEntregar));
    }

    /**
     * x counts back from the right edge. altura is subtracted from panelCentro's height, so the
     * panel grows with the window.
     */
    private void posicionarPanelLateral(int xPanel, int yPanel, int largura, int altura) {
        this.panelLateral.setBounds(new Rectangle(this.panelCentro.getWidth() - xPanel, yPanel, largura, this.panelCentro.getHeight() - altura));
    }

    /**
     * largura and altura are margins subtracted from panelCentro's size, not absolute dimensions.
     */
    private void posicionarPanelExame(int xPanel, int yPanel, int largura, int altura) {
        this.panelExame.setBounds(new Rectangle(xPanel, yPanel, this.panelCentro.getWidth() - largura, this.panelCentro.getHeight() - altura));
    }

    private void posicionarPanelMultiguia(int xPanel, int yPanel, int largura, int altura) {
        this.panelMultiguia.setBounds(new Rectangle(xPanel, yPanel, largura, this.panelCentro.getHeight() - altura));
    }

    /**
     * largura and altura are subtracted from panelCentro's size, so the fields panel stretches
     * with the window.
     */
    private void posicionarPanelCampos(int xPanel, int yPanel, int largura, int altura) {
        this.panelCampos.setBounds(new Rectangle(xPanel, yPanel, this.panelCentro.getWidth() - largura, this.panelCentro.getHeight() - altura));
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0200900100");
    }

    public void defineAcessos() {
        this.buttonFechar.setVisible(Acesso.getAcesso(EntregaResultado.getModuloAcesso()));
        this.buttonEntregarTodos.setVisible(Acesso.getAcesso(this.ACESSO_ENTREGAR_TODOS));
        this.buttonSalvar.setVisible(Acesso.getAcesso(this.ACESSO_ENTREGAR));
    }

    private void limpaCampos() {
        this.entregasRealizadas.limpar();
        this.tableExame.getSelectionModel().setSelectionInterval(-1, -1);
        this.modeloExame.clear();
        this.labelVUsuario.setText("");
        this.labelVDataHora.setText("");
        this.txtCodRequisicao.clear();
        this.labelVPaciente.setText("");
        this.labelVPaciente.setNomeSocial(null);
        this.labelVIdade.setText("");
        this.labelVIdade.setToolTipText(null);
        this.labelVSexo.setText("");
        this.labelVSexo.setGenero("");
        this.labelVNasc.setText("");
        this.labelVConvenio.setText("");
        this.labelVMedico.setText("");
        this.txtDataPrevista.clear();
        this.txtHoraPrevista.clear();
        this.labelCodDestino.setText("");
        this.labelDescDestino.setText("");
        this.labelFoto.setIcon(null);
        this.checkAvisar.setSelected(false);
        this.saldo = 0.0;
        this.labelSaldo.setText("Saldo:");
        // Back to the idle state, so Novo and Fechar are enabled again.
        this.status = 1;
        this.caixa.limpaValores();
        this.convenio = null;
        this.convenioRepasse = null;
        this.codigoPaciente = -1;
        this.fotoPaciente = null;
        this.buttonReceberGuia.setVisible(false);
        this.deviaGuia = false;
        this.deviaGuiaRepasse = false;
        this.biometriaPaciente = null;
        this.biometriaInformada = false;
        this.isExibirMultiguia = false;
        this.registroCaixa = null;
        // Runs after fotoPaciente is nulled and isExibirMultiguia is cleared. This puts the screen
        // back in the single-column layout without the camera icon.
        this.posicionaComponentes();
        this.modeloMultiguia.clear();
        this.txtPara.setText("");
        // false leaves requisição and filial disabled until Novo enables them.
        this.controlaCampos(false);
    }

    private void controlaCampos(boolean habilitaRequisicao) {
        this.controlaCampos(habilitaRequisicao, true);
    }

    private void controlaCampos(boolean habilitaRequisicao, boolean mudarFoco) {
        Acesso.getAcesso(this.ACESSO_ENTREGAR_DEVEDORA);
        boolean acessoReceberGuia =  Acesso.getAcesso(this.ACESSO_MARCAR_DEVE_GUIA);
        this.buttonNovo.setEnabled(this.status == 1);
        this.buttonSalvar.setEnabled(this.telaEstaEmUpdate());
        this.buttonCancelar.setEnabled(this.telaEstaEmUpdate());
        this.buttonFechar.setEnabled(this.status == 1);
        this.getLinhaSelecionadaExame();
        this.atualizarBotaoEntregue(this.statusbuttonNaoEntregue == 1);
        this.buttonEntregarTodos.setEnabled(this.telaEstaEmUpdate() && this.naoEstaDevendoHaGuia() && this.haExamesParaEntregar);
        this.buttonObservacoes.setEnabled(this.telaEstaEmUpdate());
        this.buttonReceberGuia.setEnabled(this.telaEstaEmUpdate() && this.deveGuia && acessoReceberGuia);
        this.buttonNotificacao.setEnabled(this.telaEstaEmUpdate());
        if (this.linhaEstaSelecionada()
                && this.linhaSelecionadaPertenceAoModeloDoExame()) {
            this.atualizarPanelEntrega();
        }
        this.buttonImprimir.setEnabled(this.telaEstaEmUpdate());
        this.buttonCaixa.setEnabled(this.telaEstaEmUpdate());
        // && binds tighter than ||. The item shows when nothing is owed (zero balance and no guide
        // owed), or when the user may print for debtors and a row is selected.
        this.itemImprimirExames.setVisible(this.saldo == 0.0 && !this.deveGuia || this.acessoImprimirDevedora && this.getLinhaSelecionadaExame() > -1);
        this.validaBotaoImprimirTodos(this.acessoImprimirDevedora);
        this.txtCodRequisicao.setEnabled(habilitaRequisicao);
        this.buttonBuscaRequisicao.setEnabled(habilitaRequisicao);
        this.textFilial.setEnabled(habilitaRequisicao);
        this.buttonFilial.setEnabled(habilitaRequisicao);
        // Focus moves only when idle and requested. With integration it goes to filial, the first
        // field in the row.
        if (habilitaRequisicao && this.status == 1 && mudarFoco) {
            if (this.integrar) {
                ScreenUtil.requisitarFoco(this.textFilial);
            } else {
                ScreenUtil.requisitarFoco(this.txtCodRequisicao);
            }
        }
        this.itemImprimirEtiquetaLaudo.setVisible(Acesso.getAcesso(this.ACESSO_IMPRIMIR_ETIQUETA_LAUDO));
        this.itemTermoConsentimento.setVisible(Acesso.getAcesso(this.ACESSO_TERMO_CONSENTIMENTO));
    }

    private boolean linhaSelecionadaPertenceAoModeloDoExame() {
        // Keeps the selected index from pointing past the last row once the model has fewer rows.
        return this.modeloExame.getRowCount() - 1 >= this.getLinhaSelecionadaExame();
    }

    private String getAbreviaturaDoMaterialSelecionado() {
        return this.getAbreviaturaMaterial(this.getLinhaSelecionadaExame());
    }

    private String getCodigoDoExameSelecionado() {
        return this.getCodigoExame(this.getLinhaSelecionadaExame());
    }

    private Integer getCodigoDoMaterialSelecionado() {
        return this.getCodigoMaterial(this.getLinhaSelecionadaExame());
    }

    /**
     * true switches to state 2 and offers "Não entregue"; false switches to state 1 and offers
     * "Entregar".
     */
    private void atualizarBotaoEntregue(boolean foiEntregue) {
        if (foiEntregue) {
            this.statusbuttonNaoEntregue = 2;
            this.buttonNaoEntregue.setText("Não entregue");
        } else {
            this.statusbuttonNaoEntregue = 1;
            this.buttonNaoEntregue.setText("Entregar");
        }
        // Usable only while editing, when delivery is permitted, a row is selected, and the exam
        // has a result but is not yet delivered.
        this.buttonNaoEntregue.setEnabled(this.telaEstaEmUpdate() && this.naoEstaDevendoHaGuia() && this.linhaEstaSelecionada()  && this.situacaoDoExameSelecionadoPossuiResultado() && this.situacaoDoExameSelecionadoNaoEstaEntregue());
    }

    private boolean situacaoDoExameSelecionadoNaoEstaEntregue() {
        return !this.situacaoDoExameSelecionadoEstaEntregue();
    }

    private boolean telaEstaEmUpdate() {
        return this.status == 3;
    }

    private boolean naoEstaDevendoHaGuia() {
        boolean acessoEntregarDevedora = Acesso.getAcesso(this.ACESSO_ENTREGAR_DEVEDORA);
        // && binds tighter than ||. Delivery is allowed when the balance is exactly 0.0 and no
        // guide is owed, or whenever the user holds the deliver-to-debtor access.
        return this.saldo == 0.0 && !this.deveGuia || acessoEntregarDevedora;
    }

}
