/*
 * Shows a single non-conformity record in a form that is built once and then filled, either inside
 * the main window or in a modal dialog through visualizar. The constructor lays out the code,
 * procedência, adicional, origin and type rows on painelCentral, then a nested panel with a
 * requisition table, a sector table and a description area. Permission checks through Acesso
 * decide which rows are built or shown. preencherCampos copies values from a NaoConformidadeBean
 * into labels and appends rows to the two table models, and limparCampos clears both. Editing is
 * limited to the description and the urgent flag, and only for two status values.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.service.cadastro.OrigemNaoConformidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class InfoAbrirNaoConformidade extends FrmCadPadraoBean implements ActionListener {

    /**
     * Permission codes, each turned into a long by a static getter; when Acesso grants one of
     * them, the matching part of the screen is hidden.
     */
    private final static String OCULTA_PROCEDENCIA = "0105000104";
    private final static String OCULTA_ORIGEM = "0105000105";
    private final static String OCULTA_DETALHE = "0105000106";
    private final static Integer COLUNA_LOTE = 3;
    private final static Integer COLUNA_SETOR = 4;
    private final static Integer COLUNA_NOTIFICADO = 3;
    private final static Integer COLUNA_REQUISICAO = 2;
    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelProcedencia = new JLabel("Procedência:");
    private JLabel labelAdicional = new JLabel("Adicional:");
    private JLabel labelOrigem = new JLabel("Origem:");
    private JLabel labelTipo = new JLabel("Tipo:");
    private JLabel labelVlrOrigem = new JLabel();
    private JLabel labelVlrCodigo = new JLabel();
    private JLabel labelVlrTipo = new JLabel();
    private JLabel labelVlrUsuario = new JLabel();
    private JLabel labelVlrDescProcedencia = new JLabel();
    private JLabel labelVlrDescSetor = new JLabel();
    private JLabel labelVlrDataNcf = new JLabel();
    private JLabel textData = new JLabel();
    private JLabel textCodProcedencia = new JLabel();
    private JLabel textDescAdicional = new JLabel();
    private JLabel textCodOrigem = new JLabel();
    private JLabel textCodTipo = new JLabel();
    private JTextArea textAreaDescricao = new JTextArea();
    private JCheckBox checkboxUrgente = new JCheckBox("Urgente");
    /**
     * The header names two columns, but each line added also carries the RequisicaoVO as a third
     * value, so the row keeps its source object.
     */
    ModeloGridTable modeloRequisicao = new ModeloGridTable(new String[]{"Código", "Nome"});
    JTable tableRequisicao = new JTable(modeloRequisicao);
    JScrollPane scrollPaneRequisicao = new JScrollPane(tableRequisicao);
    /**
     * Three visible headers, but addLinhaTabelaSetor writes six values per line: code,
     * description, responsible code, the notified-user string, the SetorVO and the user bean list.
     */
    ModeloGridTable modeloSetores = new ModeloGridTable(new String[]{"Código",
        "Descrição",
        "Resp."});
    JTable tableSetor = new JTable(modeloSetores);
    JScrollPane scrollPaneSetor = new JScrollPane(tableSetor);
    private JPanel panelNcf = new JPanel(new GridBagLayout());
    private JPanel panelSetor = new JPanel(new GridBagLayout());
    private JPanel panelLote = new JPanel(new GridBagLayout());
    private JPanel panelLoteSetor = new JPanel(new GridBagLayout());
    private ProcedenciaNaoConformidadeVO procedenciaVo = null;
    private ConvenioVO convenioVO = null;
    private EntidadeVO entidadeVO = null;
    private MaterialVO materialVO = null;
    private MaterialLoteVO materialLoteVo = null;
    private SetorVO setorVO = null;
    private OrigemNaoConformidadeVO origemNaoConformidadeVO = null;
    private NotaFiscalVO notaFiscalVO = null;
    private UsuarioVO usuarioVO = null;
    private NaoConformidadeBean naoConformidadeBean = null;
    private RequisicaoNaoConformidadeBean requisicaoNaoConformidadeBean = null;
    private NaoConformidadeService naoConformidadeService = new NaoConformidadeService();
    private OrigemNaoConformidadeService origemNaoConformidadeService = new OrigemNaoConformidadeService();
    private JPanel painelOpcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel painelCrud = new JPanel(new FlowLayout());
    /**
     * The screen state is held in the fields above. preencherCampos sets the VO references and
     * zerarObjetos resets part of them.
     */
    private boolean editandoSetor = false;

    /**
     * Builds an empty screen. A layout failure is shown to the user through ErrorLogger instead of
     * escaping the constructor, and the upper-case setting is applied in either case.
     */
    public InfoAbrirNaoConformidade() {
        try {
            montarTela(false);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Builds the screen, then reloads the record through the service using the branch code and
     * record code as keys. The reloaded bean is kept for getBeanPreenchido, while the fields are
     * filled from the bean passed in. Any failure, including a null argument, is reported in a
     * message and leaves a partly built screen.
     */
    public InfoAbrirNaoConformidade(NaoConformidadeBean naoConformidadeBean) {
        try {
            montarTela(true);
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("fil_codigo", naoConformidadeBean.getFilial().getCodigo());
            chaves.put("nac_codigo", naoConformidadeBean.getCodigo());
            this.naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService.getBean(chaves);
            preencherCampos(naoConformidadeBean);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Abrir não Conformidade (149)");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Order matters here. jbInit creates the components, controlaCampos hides the Adicional row,
     * and ocultaProcedencia then runs last. When the hide permission is absent, ocultaProcedencia
     * makes both the procedência row and the Adicional row visible again, overriding the earlier
     * hiding until preencherCampos decides again.
     */
    private void montarTela(boolean bloquearListenerTabelas) {
        jbInit(bloquearListenerTabelas);
        controlaCampos();
        ocultaProcedencia();
        setModuloInsere(Long.valueOf("1300200101")); //PERFIL 
        setModuloEdita(Long.valueOf("1300200102")); //PERFIL 
        setModuloApaga(Long.valueOf("1300200103")); //PERFIL 
    }

    /**
     * One GridBagConstraints object is passed through the row builders for painelCentral, so each
     * builder continues from the gridy and gridx the previous one left. A fresh object is then
     * used for the rows inside panelNcf.
     */
    private void jbInit(boolean bloquear) {

        modeloSetores.setColumnSize(new int[]{80, 0, 0}, tableSetor);
        modeloRequisicao.setColumnSize(new int[]{80, 0}, tableRequisicao);

        // Every read-only value label gets the same empty titled border, so the shown values are
        // framed alike.
        ScreenUtil.setBorda(
                new JComponent[]{textData,
                    labelVlrOrigem,
                    labelVlrCodigo,
                    labelVlrUsuario,
                    labelVlrDescProcedencia,
                    labelVlrDescSetor,
                    labelVlrDataNcf,
                    textCodProcedencia,
                    textDescAdicional,
                    textCodOrigem,
                    labelVlrTipo,
                    textCodTipo,}, new TitledBorder(""));

        setIcone(ImagemUtils.carregaImagemEvtevex("qualidade/qualidade_abrir_nc.jpg"));
        setLabelFormulario("Abrir não conformidade");
        setLabelDescricao("Abrir não conformidade");
        // Each table model is registered as the mouse listener of its own table header, so header
        // clicks are handled by the model.
        tableRequisicao.getTableHeader().addMouseListener(modeloRequisicao);
        tableSetor.getTableHeader().addMouseListener(modeloSetores);
        panelNcf.setBorder(new TitledBorder("Não conformidade"));
        panelLote.setBorder(new TitledBorder("Lote"));
        panelSetor.setBorder(new TitledBorder("Setores envolvidos"));
        painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints bagLayout = new GridBagConstraints();
        criaLinhaCodigo(bagLayout);
        criaLinhaProcedencia(bagLayout);
        criaLinhaAdicional(bagLayout);
        criaOrigem(bagLayout);
        criaTipo(bagLayout);
        criaPainelNcf(bagLayout);
        bagLayout = new GridBagConstraints();
        criaLinhaRequisicao(bagLayout);
        criaPainelSetor(bagLayout);
        criaLinhaSetor();
        criaDescricaoNcf(bagLayout);
        // The inherited button bar is emptied and rebuilt with an options area on the left and a
        // CRUD area on the right; only the close button is placed.
        painelBotoes.removeAll();
        painelBotoes.setLayout(new BorderLayout());
        painelBotoes.add(painelOpcoes, BorderLayout.WEST);
        painelBotoes.add(painelCrud, BorderLayout.EAST);
        painelCrud.add(botaoFechar);
        textAreaDescricao.setWrapStyleWord(true);
        textAreaDescricao.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(textAreaDescricao);
        ScreenUtil.posicionaTextoTopo(textAreaDescricao);
        labelData.setDisplayedMnemonic('D');
        labelData.setLabelFor(textData);
        labelProcedencia.setDisplayedMnemonic('P');
        labelProcedencia.setLabelFor(textCodProcedencia);
        // Hides the data label and the lot panel, which the shown code never makes visible again.
        ocultaCampos();
    }

    /**
     * The origin row is built only when the user lacks the hide-origin permission. Otherwise
     * nothing is added and gridy is not advanced, so the type row takes its place.
     */
    private void criaOrigem(GridBagConstraints bagLayout) {
        if (!Acesso.getAcesso(getModuloAcessoOcultarOrigem())) {
            bagLayout.weightx = 0;
            bagLayout.gridx = 0;
            bagLayout.gridy++;
            bagLayout.gridwidth = 1;
            bagLayout.anchor = GridBagConstraints.WEST;
            bagLayout.insets = new Insets(0, 0, 0, 0);
            painelCentral.add(labelOrigem, bagLayout);
            bagLayout.gridx++;
            bagLayout.insets = new Insets(0, 0, 0, 1);
            textCodOrigem.setPreferredSize(new Dimension(97, 20));
            textCodOrigem.setMinimumSize(new Dimension(97, 20));
            painelCentral.add(textCodOrigem, bagLayout);
            bagLayout.insets = new Insets(0, 0, 0, 1);
            JPanel panelOrigem = new JPanel(new GridBagLayout());
            GridBagConstraints origem = new GridBagConstraints();
            origem.fill = GridBagConstraints.HORIZONTAL;
            origem.gridx = 0;
            origem.gridy = 0;
            origem.weightx = 1;
            origem.insets = new Insets(0, 0, 0, 1);
            labelVlrOrigem.setPreferredSize(new Dimension(20, 20));
            labelVlrOrigem.setMinimumSize(new Dimension(20, 20));
            // The description label sits in an inner panel that fills horizontally, so long origin
            // text widens the right side of the row instead of the code cell.
            panelOrigem.add(labelVlrOrigem, origem);
            origem.gridx++;
            origem.fill = GridBagConstraints.WEST;
            origem.weightx = 0;
            origem.insets = new Insets(0, 1, 0, 1);
            bagLayout.gridx++;
            bagLayout.insets = new Insets(0, 0, 0, 1);
            bagLayout.fill = GridBagConstraints.HORIZONTAL;
            bagLayout.weightx = 1;
            // The inner panel spans six columns starting two cells after the label, reaching
            // across the rest of the grid.
            bagLayout.gridwidth = 6;
            painelCentral.add(panelOrigem, bagLayout);
        }
    }

    /**
     * Always adds the type row on the next grid row, with the same shape as the origin row: a
     * label, a fixed 97-pixel code cell, then a stretching description panel six columns wide.
     */
    private void criaTipo(GridBagConstraints bagLayout) {
        bagLayout.weightx = 0;
        bagLayout.gridx = 0;
        bagLayout.gridy++;
        bagLayout.gridwidth = 1;
        bagLayout.anchor = GridBagConstraints.WEST;
        bagLayout.insets = new Insets(0, 0, 0, 0);
        painelCentral.add(labelTipo, bagLayout);
        bagLayout.gridx++;
        bagLayout.insets = new Insets(0, 0, 0, 1);
        textCodTipo.setPreferredSize(new Dimension(97, 20));
        textCodTipo.setMinimumSize(new Dimension(97, 20));
        painelCentral.add(textCodTipo, bagLayout);
        bagLayout.insets = new Insets(0, 0, 0, 1);
        JPanel panelTipo = new JPanel(new GridBagLayout());
        GridBagConstraints tipo = new GridBagConstraints();
        tipo.fill = GridBagConstraints.HORIZONTAL;
        tipo.gridx = 0;
        tipo.gridy = 0;
        tipo.weightx = 1;
        tipo.insets = new Insets(0, 0, 0, 1);
        labelVlrTipo.setPreferredSize(new Dimension(20, 20));
        labelVlrTipo.setMinimumSize(new Dimension(20, 20));
        panelTipo.add(labelVlrTipo, tipo);
        tipo.gridx++;
        tipo.fill = GridBagConstraints.WEST;
        tipo.weightx = 0;
        tipo.insets = new Insets(0, 1, 0, 1);
        bagLayout.gridx++;
        bagLayout.insets = new Insets(0, 0, 0, 1);
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weightx = 1;
        bagLayout.gridwidth = 6;
        painelCentral.add(panelTipo, bagLayout);
    }

    private void ocultaCampos() {
        labelVlrDataNcf.setVisible(false);
        panelLote.setVisible(false);
    }

    /**
     * Appends one requisition line. getPaciente must be non-null, since the patient name is read
     * directly.
     */
    private void addLinhaTabelaRequisicao(RequisicaoVO requisicaoVO) {
        modeloRequisicao.addLine(new Object[]{requisicaoVO.getCodigo(),
                requisicaoVO.getPaciente().getNome(),
                requisicaoVO});
    }

    /**
     * Appends one sector line. The notified-user list is stored twice: once joined as text and
     * once as the raw list in the last value.
     */
    private void addLinhaTabelaSetor(SetorNaoConformidadeVO setorVO) {
        modeloSetores.addLine(new Object[]{setorVO.getSetor().getCodigo(),
                setorVO.getSetor().getDescricao(),
                setorVO.getCodResponsavelSetor(),
                montaUsuariosNotificados(setorVO.getNaoConformidadeUsuarioBeansTemp()),
                setorVO.getSetor(),
                setorVO.getNaoConformidadeUsuarioBeansTemp()});
    }

    /**
     * Joins the user codes with ", " and cuts the trailing separator. For example, users U1 and U2
     * give "U1, U2, ", and removing the last two characters leaves "U1, U2". A null or empty list
     * returns "".
     */
    private String montaUsuariosNotificados(List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeansTemp) {
        StringBuilder retorno = new StringBuilder();

        if (naoConformidadeUsuarioBeansTemp != null) {
            for (SetorNaoConformidadeUsuarioBean setorNaoConformidadeUsuarioBean : naoConformidadeUsuarioBeansTemp) {
                retorno.append(setorNaoConformidadeUsuarioBean.getUsuarioVO().getCodigo());
                retorno.append(", ");
            }
            if (retorno.length() > 0) {
                return retorno.toString().substring(0, retorno.length() - 2);
            }
        }
        return "";
    }

    /**
     * Runs after criaPainelSetor has left gridy at 1 and gridwidth at 13. The two increments put
     * the description on row 3 of panelNcf. Because weighty is 0 there, the area stays 100 pixels
     * high while the tables above take the extra height.
     */
    private void criaDescricaoNcf(GridBagConstraints bagLayout) {
        bagLayout.gridy++;
        bagLayout.weighty = 0;
        bagLayout.gridx = 0;
        bagLayout.gridy++;
        bagLayout.gridwidth = 13;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        JScrollPane jScrollPane = new JScrollPane(textAreaDescricao);
        jScrollPane.setPreferredSize(new Dimension(40, 100));
        jScrollPane.setMinimumSize(new Dimension(40, 100));
        panelNcf.add(jScrollPane, bagLayout);
    }

    /**
     * Uses its own constraints because the scroll pane is the only child of panelSetor, filling it
     * in both directions.
     */
    private void criaLinhaSetor() {
        GridBagConstraints bagLayout;
        bagLayout = new GridBagConstraints();
        bagLayout.insets = new Insets(1, 0, 0, 1);
        bagLayout.gridy = 0;
        bagLayout.gridx = 0;
        bagLayout.gridwidth = 4;
        bagLayout.fill = GridBagConstraints.BOTH;
        bagLayout.weightx = 1;
        bagLayout.weighty = 1;
        // The small preferred and minimum sizes keep the scroll pane from demanding space, so the
        // grid weights decide its real size.
        scrollPaneSetor.setPreferredSize(new Dimension(20, 20));
        scrollPaneSetor.setMinimumSize(new Dimension(20, 20));
        panelSetor.add(scrollPaneSetor, bagLayout);
    }

    /**
     * Moves to the next row of panelNcf, after the requisition table at row 0. It wraps panelSetor
     * inside panelLoteSetor and stretches it across 13 columns with full weight.
     */
    private void criaPainelSetor(GridBagConstraints bagLayout) {
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.weightx = 1;
        bagLayout.weighty = 1;
        bagLayout.fill = GridBagConstraints.BOTH;
        bagLayout.gridwidth = 13;
        GridBagConstraints bagConstraints = new GridBagConstraints();
        bagConstraints.anchor = GridBagConstraints.WEST;
        bagConstraints.fill = GridBagConstraints.BOTH;
        bagConstraints.weightx = 1;
        bagConstraints.weighty = 1;
        bagLayout.gridwidth = 13;
        panelLoteSetor.add(panelSetor, bagConstraints);
        panelNcf.add(panelLoteSetor, bagLayout);
    }

    /**
     * panelNcf takes the row after the last header row with weight in both directions, so when the
     * window is resized the tables absorb the extra space rather than the header rows.
     */
    private void criaPainelNcf(GridBagConstraints bagLayout) {
        bagLayout.gridx = 0;
        bagLayout.gridy++;
        bagLayout.fill = GridBagConstraints.BOTH;
        bagLayout.weightx = 1;
        bagLayout.weighty = 1;
        if (!Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            bagLayout.gridwidth = 9;
        }
        bagLayout.gridwidth = 12;
        painelCentral.add(panelNcf, bagLayout);
    }

    /**
     * The header row leaves its constraints at gridx 7 after placing the user value.
     * criaLinhaProcedencia relies on this when the procedência row is hidden. The code value spans
     * two columns, which is why gridx then jumps by 2.
     */
    private void criaLinhaCodigo(GridBagConstraints bagLayout) {
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.insets = new Insets(1, 0, 0, 1);
        bagLayout.gridx = 0;
        bagLayout.gridy = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.anchor = GridBagConstraints.WEST;
        painelCentral.add(labelCodigo, bagLayout);
        bagLayout.gridx++;
        labelVlrCodigo.setPreferredSize(new Dimension(99, 20));
        labelVlrCodigo.setMinimumSize(new Dimension(99, 20));
        bagLayout.gridwidth = 2;
        painelCentral.add(labelVlrCodigo, bagLayout);
        bagLayout.gridwidth = 1;
        bagLayout.gridx += 2;
        if (!Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            bagLayout.insets = new Insets(1, 0, 0, 1);
        } else {
            bagLayout.insets = new Insets(1, 20, 0, 1);
        }
        bagLayout.insets = new Insets(1, 20, 0, 1);
        painelCentral.add(labelData, bagLayout);
        bagLayout.gridx++;
        textData.setPreferredSize(new Dimension(90, 20));
        textData.setMinimumSize(new Dimension(90, 20));
        bagLayout.insets = new Insets(1, 0, 0, 1);
        painelCentral.add(textData, bagLayout);
        bagLayout.gridx++;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        // An empty label with weightx 1 pushes the user label and value to the right edge of the
        // row.
        painelCentral.add(new JLabel(), bagLayout); //espaco em branco
        bagLayout.weightx = 0;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridx++;
        bagLayout.insets = new Insets(1, 20, 0, 1);
        painelCentral.add(labelUsuario, bagLayout);
        bagLayout.insets = new Insets(1, 0, 0, 1);
        bagLayout.gridx++;
        labelVlrUsuario.setPreferredSize(new Dimension(100, 20));
        labelVlrUsuario.setMinimumSize(new Dimension(100, 20));
        bagLayout.insets = new Insets(1, 1, 0, 3);
        painelCentral.add(labelVlrUsuario, bagLayout);
        bagLayout.insets = new Insets(1, 0, 0, 1);
    }

    /**
     * When procedência is visible, it fills row 1: label at column 0, code at 1 and a description
     * spanning five columns from 2. The checkbox then lands at column 2+3=5. When procedência is
     * hidden, gridy stays 0 and gridx stays 7 from the header row, so the urgent checkbox lands at
     * column 10 on the code row.
     */
    private void criaLinhaProcedencia(GridBagConstraints bagLayout) {
        if (!Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            bagLayout.fill = GridBagConstraints.NONE;
            bagLayout.gridx = 0;
            bagLayout.gridy++;
            bagLayout.weightx = 0;
            bagLayout.insets = new Insets(0, 0, 0, 1);
            painelCentral.add(labelProcedencia, bagLayout);
            bagLayout.gridx++;
            textCodProcedencia.setPreferredSize(new Dimension(99, 20));
            textCodProcedencia.setMinimumSize(new Dimension(99, 20));
            painelCentral.add(textCodProcedencia, bagLayout);
            bagLayout.insets = new Insets(0, 0, 0, 3);
            bagLayout.gridx++;
            bagLayout.weightx = 1;
            bagLayout.fill = GridBagConstraints.HORIZONTAL;
            bagLayout.weighty = 0;
            bagLayout.gridwidth = 5;
            labelVlrDescProcedencia.setMinimumSize(new Dimension(80, 20));
            labelVlrDescProcedencia.setPreferredSize(new Dimension(80, 20));
            painelCentral.add(labelVlrDescProcedencia, bagLayout);
        }
        bagLayout.fill = GridBagConstraints.EAST;
        bagLayout.anchor = GridBagConstraints.EAST;
        bagLayout.gridx += 3;
        bagLayout.weightx = 0;
        checkboxUrgente.setPreferredSize(new Dimension(100, 22));
        checkboxUrgente.setMinimumSize(new Dimension(100, 22));
        painelCentral.add(checkboxUrgente, bagLayout);
    }

    /**
     * Always adds the Adicional row with its text spanning eight columns. Its visibility is set
     * later by controlaCampos, ocultaProcedencia and linhaAdicionalVisivel.
     */
    private void criaLinhaAdicional(GridBagConstraints bagLayout) {
        bagLayout.weightx = 0;
        bagLayout.gridx = 0;
        bagLayout.gridy++;
        bagLayout.gridwidth = 1;
        bagLayout.anchor = GridBagConstraints.WEST;
        bagLayout.insets = new Insets(0, 0, 0, 1);
        painelCentral.add(labelAdicional, bagLayout);
        bagLayout.gridx++;
        bagLayout.gridwidth = 8;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weightx = 1;
        bagLayout.insets = new Insets(0, 0, 1, 2);
        textDescAdicional.setMinimumSize(new Dimension(50, 20));
        textDescAdicional.setPreferredSize(new Dimension(50, 20));
        painelCentral.add(textDescAdicional, bagLayout);
    }

    /**
     * Places the requisition table at the top of panelNcf with full weight in both directions,
     * sharing the height with the sector panel added below it.
     */
    private void criaLinhaRequisicao(GridBagConstraints bagLayout) {
        bagLayout.gridx = 0;
        bagLayout.gridy = 0;
        bagLayout.weighty = 1;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.BOTH;
        scrollPaneRequisicao.setPreferredSize(new Dimension(20, 20));
        scrollPaneRequisicao.setMinimumSize(new Dimension(20, 20));
        panelNcf.add(scrollPaneRequisicao, bagLayout);
    }

    /**
     * Access code of the screen itself, parsed from a string on each call.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("1300200100");
    }

    /**
     * Wraps this panel in a modal dialog of fixed size 770x580. All buttons are removed and only
     * the close button is re-added, with a listener that disposes the dialog. Because the dialog
     * is modal, setVisible blocks until the dialog is closed, so the lines after it run only once
     * it is dismissed.
     */
    public void visualizar() {
        final JDialog visDialog = new JDialog();
        visDialog.add(this);
        visDialog.setResizable(false);
        visDialog.setPreferredSize(new Dimension(770, 580));
        visDialog.setMinimumSize(new Dimension(770, 580));
        visDialog.setTitle("Visualizando detalhes da não conformidade");
        visDialog.setModal(true);
        painelCrud.removeAll();
        painelOpcoes.removeAll();
        botaoFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                visDialog.dispose();
            }
        });
        painelCrud.add(botaoFechar);
        visDialog.setLocationRelativeTo(Laboratorio.getInstancia());
        visDialog.setVisible(true);
        visDialog.pack();
    }

    /**
     * Empties every label, text field and the urgent flag, and clears both table models. It also
     * drops naoConformidadeBean, so getBeanPreenchido returns null until another record is loaded.
     */
    private void limparCampos(boolean b) {
        textAreaDescricao.setText("");
        textCodProcedencia.setText("");
        textCodOrigem.setText("");
        textData.setText("");
        labelVlrDataNcf.setText("");
        textDescAdicional.setText("");
        labelVlrCodigo.setText("");
        labelVlrDescProcedencia.setText("");
        labelVlrDescSetor.setText("");
        labelVlrUsuario.setText("");
        labelVlrOrigem.setText("");
        textCodTipo.setText("");
        labelVlrTipo.setText("");
        modeloSetores.clear();
        modeloRequisicao.clear();
        checkboxUrgente.setSelected(false);
        naoConformidadeBean = null;
    }

    /**
     * Only the description and the urgent checkbox follow the form status, and the Adicional row
     * is hidden each time this runs.
     */
    @Override
    protected void controlaCampos() {
        textAreaDescricao.setEditable(habilitaDesabilitaCampo());
        checkboxUrgente.setEnabled(habilitaDesabilitaCampo());
        linhaAdicionalVisivel(false);
    }

    /**
     * Editable only when getStatus returns 2 or 3; any other status leaves the description
     * read-only and the checkbox disabled.
     */
    private boolean habilitaDesabilitaCampo() {
        return this.getStatus() == 3 || this.getStatus() == 2;
    }

    /**
     * Resets the procedência and sector references first, then clears the visible fields and the
     * current record.
     */
    @Override
    protected void limparCampos() {
        zerarObjetos();
        limparCampos(true);
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        return null;
    }

    /**
     * Only these two references are reset; the material, invoice, supplier and origin references
     * set by preencherCampos keep their values.
     */
    private void zerarObjetos() {
        procedenciaVo = null;
        setorVO = null;
    }

    /**
     * Returns the record reloaded by the second constructor, or null after limparCampos or when
     * the screen was built empty.
     */
    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        return naoConformidadeBean;
    }

    /**
     * A null bean leaves the screen unchanged. Rows are appended to whatever the table models
     * already hold, and only limparCampos clears them, so filling twice shows each requisition and
     * sector twice. Null entries in either list are skipped.
     */
    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        if (bean != null) {
            NaoConformidadeBean naoConformidadeBean = (NaoConformidadeBean) bean;
            procedenciaVo = naoConformidadeBean.getProcedenciaNaoConformidade();
            materialVO = naoConformidadeBean.getMaterial();
            notaFiscalVO = naoConformidadeBean.getNotaFiscal();
            entidadeVO = naoConformidadeBean.getFornecedor();
            origemNaoConformidadeVO = naoConformidadeBean.getOrigemNaoConformidade();
            labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
            textData.setText(Funcoes.formataData(naoConformidadeBean.getNcfData()));
            labelVlrUsuario.setText(getCodUser(naoConformidadeBean));
            textCodProcedencia.setText(getCodProcedencia(naoConformidadeBean));
            labelVlrDescProcedencia.setText(getDescricaoProcedencia(naoConformidadeBean));
            textDescAdicional.setText(naoConformidadeBean.getAdicional());
            checkboxUrgente.setSelected(naoConformidadeBean.getUrgente());
            // The Adicional row is shown only when the record has a procedência that asks for a
            // description, and still subject to the hide permission checked in
            // linhaAdicionalVisivel.
            if (naoConformidadeBean.getProcedenciaNaoConformidade() != null) {
                linhaAdicionalVisivel(naoConformidadeBean.getProcedenciaNaoConformidade().getSolicitarDescricao());
            } else {
                linhaAdicionalVisivel(false);
            }
            for (RequisicaoVO reqVo : naoConformidadeBean.getRequisicaoVos()) {
                if (reqVo != null) {
                    addLinhaTabelaRequisicao(reqVo);
                }
            }
            textCodOrigem.setText(getCodOrigem(naoConformidadeBean));
            labelVlrOrigem.setText(getDescOrigem(naoConformidadeBean));
            // The type is optional, so both cells fall back to "" when it is absent.
            textCodTipo.setText(naoConformidadeBean.getTipoNaoConformidade() != null ? naoConformidadeBean.getTipoNaoConformidade().getCodigo().toString() : "");
            labelVlrTipo.setText(naoConformidadeBean.getTipoNaoConformidade() != null ? naoConformidadeBean.getTipoNaoConformidade().getDescricao() : "");
            for (SetorNaoConformidadeVO setorVO : (naoConformidadeBean).getSetorNaoConformidadeVOsTemp()) {
                if (setorVO != null) {
                    addLinhaTabelaSetor(setorVO);
                }
            }
            textAreaDescricao.setText(naoConformidadeBean.getDescricao());
        }
    }

    /**
     * Returns the procedência code as text, or "" when the record has no procedência. The three
     * helpers below follow the same rule for their own field.
     */
    private String getCodProcedencia(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getProcedenciaNaoConformidade() != null) {
            return naoConformidadeBean.getProcedenciaNaoConformidade().getCodigo().toString();
        } else {
            return "";
        }
    }

    private String getCodUser(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getUsuario() != null) {
            return naoConformidadeBean.getUsuario().getCodigo();
        } else {
            return "";
        }
    }

    private String getCodOrigem(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getOrigemNaoConformidade() != null) {
            return naoConformidadeBean.getOrigemNaoConformidade().getCodigo().toString();
        } else {
            return "";
        }
    }

    private String getDescOrigem(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getOrigemNaoConformidade() != null) {
            return naoConformidadeBean.getOrigemNaoConformidade().getDescricao();
        } else {
            return "";
        }
    }

    private String getDescricaoProcedencia(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getProcedenciaNaoConformidade() != null) {
            return naoConformidadeBean.getProcedenciaNaoConformidade().getDescricao();
        } else {
            return "";
        }
    }

    @Override
    protected String getCopiaFiliais() {
        return null;
    }

    @Override
    public boolean validaCampos() {
        return true;
    }

    @Override
    public String getRetornoParaPesquisa() {
        return null;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Hiding always takes effect. Showing takes effect only when the user lacks the
     * hide-procedência permission. For example, visivel true with that permission granted leaves
     * the label and text hidden, and returns early.
     */
    private void linhaAdicionalVisivel(boolean visivel) {
        if (visivel) {
            if (Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
                labelAdicional.setVisible(false);
                textDescAdicional.setVisible(false);
                return;
            }
        }
        labelAdicional.setVisible(visivel);
        textDescAdicional.setVisible(visivel);
    }

    /**
     * The three getters below parse their constant on each call, so these codes are only read from
     * the constants, never stored.
     */
    public static long getModuloAcessoOcultarProcedencia() {
        return Long.valueOf(OCULTA_PROCEDENCIA);
    }

    public static long getModuloAcessoOcultarOrigem() {
        return Long.valueOf(OCULTA_ORIGEM);
    }

    public static long acessoOcultarDetalhe() {
        return Long.valueOf(OCULTA_DETALHE);
    }

    /**
     * Sets the procedência row and the Adicional row together to the opposite of the hide
     * permission. This can show the Adicional row even after controlaCampos hid it, so it must run
     * after controlaCampos.
     */
    private void ocultaProcedencia() {
        if (Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            labelProcedencia.setVisible(false);
            labelVlrDescProcedencia.setVisible(false);
            textCodProcedencia.setVisible(false);
            labelAdicional.setVisible(false);
            textDescAdicional.setVisible(false);
        } else {
            labelProcedencia.setVisible(true);
            labelVlrDescProcedencia.setVisible(true);
            textCodProcedencia.setVisible(true);
            labelAdicional.setVisible(true);
            textDescAdicional.setVisible(true);
        }
    }
}
