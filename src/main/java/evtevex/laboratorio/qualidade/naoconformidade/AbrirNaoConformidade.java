/*
 * Swing form for recording a non-conformity: the user enters a date, procedência, origem, tipo and
 * description, and builds three tables of requisitions, material lots and sectors with their
 * notified users. Each code field is resolved into a VO field on focus loss, on F2 or by a search
 * button, and its value label then shows the match or "Não cadastrado", which the add buttons read
 * as a failed lookup. salvar rebuilds a NaoConformidadeBean from those VO fields and from the VOs
 * hidden in the table rows, writes it through NaoConformidadeService, then calls
 * Conexao.arquivaSQL, or Conexao.anulaSQL on failure. Base-class status 2 or 3 enables editing,
 * and Acesso checks decide which rows are built or shown.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.qualidade.ImprimirNaoConformidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.service.cadastro.OrigemNaoConformidadeService;
import evtevex.service.cadastro.ProcedenciaNaoConformidadeService;
import evtevex.service.cadastro.TipoNaoConformidadeService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Buttons made by ComponenteFactory are given this instance, and actionPerformed tells them apart
 * by comparing the event source with each button field. The three OK buttons and the print button
 * get their behaviour from separate anonymous listeners added in addListener.
 */
public class AbrirNaoConformidade extends FrmCadPadraoBean implements ActionListener {
    /**
     * Each code is parsed to a long by its static getter and passed to Acesso.getAcesso. When the
     * procedência check is granted, the procedência and adicional widgets are hidden, the
     * procedência row is not laid out and validaCampos stops requiring a procedência. When the
     * origem check is granted, criaOrigem builds no origem row.
     */
    private static final String OCULTA_PROCEDENCIA = "0105000104";
    private static final String OCULTA_ORIGEM = "0105000105";
    private static final String OCULTA_DETALHE = "0105000106";
    /**
     * Indexes into the row arrays, not into the named columns. A lot row is {code, lote, date
     * text, MaterialLoteVO}, so the VO sits at 3. A sector row is {code, descrição, responsável,
     * notified text, SetorVO, notified list}, so the VO sits at 4 and its list at 4 + 1.
     */
    private static final Integer COLUNA_LOTE = 3;
    private static final Integer COLUNA_SETOR = 4;
    /**
     * Index of the notified-users text inside a sector row array.
     */
    private static final Integer COLUNA_NOTIFICADO = 3;
    /**
     * A requisition row is {code, patient name, RequisicaoVO}; requisicoes reads the VO back from
     * this index when the bean is built.
     */
    private static final Integer COLUNA_REQUISICAO = 2;
    // labels da página
    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelProcedencia = new JLabel("Procedência:");
    private JLabel labelAdicional = new JLabel("Adicional:");
    private JLabel labelRequisicao = new JLabel("Requisição:");
    private JLabel labelTelefone = new JLabel("Telefone:");
    private JLabel labelDataNcf = new JLabel("Data:");
    private JLabel labelConvenio = new JLabel("Convênio:");
    private JLabel labelFornecedor = new JLabel("Fornecedor:");
    private JLabel labelMaterial = new JLabel("Material:");
    private JLabel labelNotaFiscal = new JLabel("Notal Fiscal:");
    private JLabel labelCodLote = new JLabel("Código:");
    private JLabel labelCodSetor = new JLabel("Setor:");
    private JLabel labelDescricaoSetor = new JLabel("Descrição:");
    private JLabel labelDescricaoNcf = new JLabel("Descrição");
    private JLabel labelNotificado = new JLabel("Notificado:");
    private JLabel labelOrigem = new JLabel("Origem:");
    private JLabel labelTipo = new JLabel("Tipo:");
    // labels de valores
    private JLabel labelVlrTipo = new JLabel();
    private JLabel labelVlrOrigem = new JLabel();
    private JLabel labelVlrCodigo = new JLabel();
    private JLabel labelVlrUsuario = new JLabel();
    private JLabel labelVlrDescProcedencia = new JLabel();
    private JLabel labelVlrDescRequisicao = new JLabel();
    private JLabel labelVlrDescConvenio = new JLabel();
    private JLabel labelVlrDescFornecedor = new JLabel();
    private JLabel labelVlrDescMaterial = new JLabel();
    private JLabel labelVlrDescLote = new JLabel();
    private JLabel labelVlrDescSetor = new JLabel();
    private JLabel labelVlrDataNcf = new JLabel();
    private JLabel labelVlrCodConvenio = new JLabel();
    private JLabel labelResponsavelSetor = new JLabel();
    private JLabel labelVlrNotificado = new JLabel();
    // campos texto
    private TTextField textData = new TTextField(10, TTextField.DATA);
    /**
     * The text of the code fields is not saved as such; getBeanPreenchido reads the VO fields that
     * the lookups fill, so a code typed but never resolved does not reach the bean.
     */
    private TTextField textCodProcedencia = new TTextField(9, TTextField.INTEIRO);
    private TTextField textDescAdicional = new TTextField(100);
    /**
     * On focus loss this field is first passed through processarNumeroTubo; only when that returns
     * true is a requisition queried.
     */
    private TTextField textCodRequisicao = new TTextField(50, TTextField.INTEIRO);
    private JLabel labelDescTelefone = new JLabel();
    private TTextField textCodFornecedor = new TTextField(12, TTextField.INTEIRO);
    private TTextField textCodMaterial = new TTextField(12, TTextField.INTEIRO);
    private TTextField textCodNotaFiscal = new TTextField(12, TTextField.INTEIRO);
    private TTextField textCodLote = new TTextField(12, TTextField.INTEIRO);
    private TTextField textCodSetor = new TTextField(12, TTextField.INTEIRO);
    private TTextField textCodOrigem = new TTextField(12, TTextField.INTEIRO);
    private TTextField textCodTipo = new TTextField(12, TTextField.INTEIRO);
    private JTextArea textAreaDescricao = new JTextArea();
    // botões
    private JButton buttonAddSetor = ComponenteFactory.novoJButton("OK", 'K', this);
    private JButton buttonAddLote = ComponenteFactory.novoJButton("OK", this);
    private JButton buttonOrigem = ComponenteFactory.novoJButton(this, true);
    private JButton buttonTipo = ComponenteFactory.novoJButton(this, true);
    private JButton buttonLote = ComponenteFactory.novoJButton(this, true);
    private JButton buttonSetor = ComponenteFactory.novoJButton(this, true);
    private JButton buttonMaterial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonFornecedor = ComponenteFactory.novoJButton(this, true);
    private JButton buttonConvenio = ComponenteFactory.novoJButton(this, true);
    private JButton buttonRequisicao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonProcedencia = ComponenteFactory.novoJButton(this, true);
    private JButton buttonData = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataNcf = ComponenteFactory.novoJButton(this, true);
    private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonBuscarNotificado = ComponenteFactory.novoJButton("...", this);
    /**
     * Created with new JButton rather than through ComponenteFactory, so its action comes only
     * from the listener at the end of addListener, which calls imprimirRelatorio.
     */
    private JButton buttonImprimir = new JButton("Imprimir");
    private JCheckBox checkboxUrgente = new JCheckBox("Urgente");
    // trabela lote
    ModeloGridTable modeloLote = new ModeloGridTable(new String[]{"Código", "Lote", "Data lote"});
    JTable tableLote = new JTable(modeloLote);
    JScrollPane scrollPaneLote = new JScrollPane(tableLote);
    // tabela requisicao
    ModeloGridTable modeloRequisicao = new ModeloGridTable(new String[]{"Código", "Nome"});
    JTable tableRequisicao = new JTable(modeloRequisicao);
    JScrollPane scrollPaneRequisicao = new JScrollPane(tableRequisicao);
    // tabela setores
    ModeloGridTable modeloSetores = new ModeloGridTable(new String[]{"Código", "Descrição", "Resp."});
    JTable tableSetor = new JTable(modeloSetores);
    JScrollPane scrollPaneSetor = new JScrollPane(tableSetor);
    // paineis
    private JPanel panelNcf = new JPanel(new GridBagLayout());
    private JPanel panelSetor = new JPanel(new GridBagLayout());
    private JPanel panelLote = new JPanel(new GridBagLayout());
    private JPanel panelLoteSetor = new JPanel(new GridBagLayout());
    // vos
    private ProcedenciaNaoConformidadeVO procedenciaVo = null;
    private RequisicaoVO requisicaoVO = null;
    private ConvenioVO convenioVO = null;
    private EntidadeVO entidadeVO = null;
    private MaterialVO materialVO = null;
    private MaterialLoteVO materialLoteVo = null;
    private SetorVO setorVO = null;
    private OrigemNaoConformidadeVO origemNaoConformidadeVO = null;
    private TipoNaoConformidadeVO tipoNaoConformidadeVO = null;
    private NotaFiscalVO notaFiscalVO = null;
    private UsuarioVO usuarioVO = null;
    // services
    private NotaFiscalService notaFiscalService = new NotaFiscalService();
    private SetorService setorService = new SetorService();
    private MaterialLoteService materialLoteService = new MaterialLoteService();
    private MaterialService materialService = new MaterialService();
    private EntidadeService entidadeService = new EntidadeService();
    private ConvenioService convenioService = new ConvenioService();
    private RequisicaoService requisicaoService = new RequisicaoService();
    /**
     * Procedência service: the focus listener loads by fil_codigo and pnc_codigo through getVO,
     * and pesquisaProcedencia opens its search.
     */
    private ProcedenciaNaoConformidadeService service = new ProcedenciaNaoConformidadeService();
    /**
     * Record being shown or edited. When null, getBeanPreenchido creates a new bean. pesquisar and
     * the second constructor load one; limparCampos, excluir and imprimirRelatorio set it back to
     * null.
     */
    private NaoConformidadeBean naoConformidadeBean = null;
    private RequisicaoNaoConformidadeBean requisicaoNaoConformidadeBean = null;
    private NaoConformidadeService naoConformidadeService = new NaoConformidadeService();
    private OrigemNaoConformidadeService origemNaoConformidadeService = new OrigemNaoConformidadeService();
    private TipoNaoConformidadeService tipoNaoConformidadeService = new TipoNaoConformidadeService();
    /**
     * Left and right halves of the rebuilt button bar; visualizar empties both and puts only
     * botaoFechar back.
     */
    private JPanel painelOpcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel painelCrud = new JPanel(new FlowLayout());
    /**
     * One dialog shared by every sector entry and handed labelVlrNotificado. Its temporary user
     * list is cleared whenever a sector is resolved on focus loss, searched or added to the table.
     */
    private UsuarioNotificado jDialogNotificados = UsuarioNotificado.novaInstancia(getTopLevelAncestor(), labelVlrNotificado);
    /**
     * True from editarSetor until the next addSetorTable or pesquisaSetor. While true, the sector
     * OK listener skips its duplicate loop, addSetorTable replaces the edited row instead of only
     * appending, and the notified button reads the selected row's list instead of the dialog's
     * temporary one.
     */
    private boolean editandoSetor = false;
    /**
     * Code of the sector row opened for editing, used to find that row again when it is replaced.
     */
    private Integer codSetorEditando = null;

    /**
     * Blank form for a new entry. montarTela(false) also installs the sector edit listeners and
     * the Delete-key listeners on the three tables. A build error is shown through ErrorLogger
     * instead of being thrown, and the upper-case setting from ParametrosGerais is applied
     * afterwards even in that case.
     */
    public AbrirNaoConformidade() {
        try {
            montarTela(false);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Abrir não Conformidade (149)");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Form opened on an existing record. montarTela(true) leaves out the sector edit listeners and
     * the Delete-key listeners. The bean is reloaded by fil_codigo and nac_codigo and kept in the
     * field, so a later salvar fills that instance; the widgets are filled from the bean passed
     * in. A load error is shown, not thrown.
     */
    public AbrirNaoConformidade(NaoConformidadeBean naoConformidadeBean) {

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
     * Order matters: controlaCampos ends by hiding the adicional row, ocultaProcedencia then shows
     * it again when the procedência access is not granted, so the final
     * linhaAdicionalVisivel(false) is what keeps it hidden until a procedência that asks for a
     * description is chosen.
     */
    private void montarTela(boolean bloquearListenerTabelas) {
        jbInit(bloquearListenerTabelas);
        controlaCampos();
        ocultaProcedencia();
        linhaAdicionalVisivel(false);
        // Module ids handed to the base class for the insert, edit and delete actions.
        setModuloInsere(Long.valueOf("1300200101"));
        setModuloEdita(Long.valueOf("1300200102"));
        setModuloApaga(Long.valueOf("1300200103"));
    }

    private void jbInit(boolean bloquear) {
        // One width per named column; the extra values in each row array have no column name and
        // are not sized.
        modeloLote.setColumnSize(new int[]{80, 0, 100}, tableLote);
        modeloSetores.setColumnSize(new int[]{80, 0, 0}, tableSetor);
        modeloRequisicao.setColumnSize(new int[]{80, 0}, tableRequisicao);
        ScreenUtil.setBorda(new JComponent[]{labelVlrOrigem, labelVlrCodigo, labelVlrUsuario, labelVlrDescLote, labelVlrDescProcedencia, labelVlrDescRequisicao, labelVlrDescConvenio, labelVlrDescFornecedor, labelVlrDescMaterial, labelVlrDescSetor, labelVlrCodConvenio, labelVlrDataNcf, labelDescTelefone, labelResponsavelSetor, labelVlrNotificado, labelVlrTipo},
                new TitledBorder(""));

        setLabelFormulario("Abrir não conformidade");
        setLabelDescricao("Abrir não conformidade");
        // The table models themselves receive header mouse clicks; the lot table header gets no
        // such listener.
        tableRequisicao.getTableHeader().addMouseListener(modeloRequisicao);
        tableSetor.getTableHeader().addMouseListener(modeloSetores);
        setIcone(ImagemUtils.carregaImagemEvtevex("qualidade/qualidade_abrir_nc.jpg"));
        Funcoes.imagemPesquisa(buttonData);
        panelNcf.setBorder(new TitledBorder("Não conformidade"));
        panelLote.setBorder(new TitledBorder("Lote"));
        panelSetor.setBorder(new TitledBorder("Setores envolvidos"));
        // painelCentral comes from the base class and is switched to GridBagLayout; every row
        // below is placed in it by grid position.
        painelCentral.setLayout(new GridBagLayout());

        // This constraints object is shared: each cria method moves gridy on from where the
        // previous one stopped, so the call order here is the row order in painelCentral, and any
        // field a method sets carries into the next call unless that call sets it again.
        GridBagConstraints bagLayout = new GridBagConstraints();
        criaLinhaCodigo(bagLayout);
        criaLinhaProcedencia(bagLayout);
        criaLinhaAdicional(bagLayout);
        criaOrigem(bagLayout);
        criaTipo(bagLayout);
        criaPainelNcf(bagLayout);
        // A fresh object restarts grid positions for panelNcf. criaLinhaLote and criaLinhaSetor
        // use their own constraints for panelLote and panelSetor, so criaDescricaoNcf continues
        // from the row left by criaPainelSetor.
        bagLayout = new GridBagConstraints();
        criaLinhaRequisicao(bagLayout);
        criaLinhaTelefone(bagLayout);
        criaLinhaFornecedor(bagLayout);
        criaLinhaMaterial(bagLayout);
        criaPainelLote(bagLayout);
        criaLinhaLote();
        criaPainelSetor(bagLayout);
        criaLinhaSetor();
        criaDescricaoNcf(bagLayout);
        // bloquear is true only for the constructor that opens an existing record; it drops the
        // sector edit listeners and the Delete-key listeners on all three tables.
        addListener(bloquear);
        // The base button bar is emptied and rebuilt: print on the left, then the base CRUD
        // buttons on the right in a fixed order.
        painelBotoes.removeAll();
        painelBotoes.setLayout(new BorderLayout());
        painelOpcoes.add(buttonImprimir);
        painelBotoes.add(painelOpcoes, BorderLayout.WEST);
        painelBotoes.add(painelCrud, BorderLayout.EAST);
        painelCrud.add(botaoNovo);
        painelCrud.add(botaoEditar);
        painelCrud.add(botaoSalvar);
        painelCrud.add(botaoCancelar);
        painelCrud.add(botaoExcluir);
        painelCrud.add(botaoFechar);
        textAreaDescricao.setWrapStyleWord(true);
        textAreaDescricao.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(textAreaDescricao);
        ScreenUtil.posicionaTextoTopo(textAreaDescricao);
        buttonImprimir.setMnemonic('R');
        // The print button shows only when the ImprimirNaoConformidade module is granted;
        // pesquisar later adds the condition that a loaded record has a code above zero.
        buttonImprimir.setVisible(Acesso.getAcesso(ImprimirNaoConformidade.getModuloAcesso()));
        // Each label with a mnemonic is tied to a field through setLabelFor, so Alt plus the
        // letter moves focus to that field.
        labelData.setDisplayedMnemonic('D');
        labelData.setLabelFor(textData);
        labelProcedencia.setDisplayedMnemonic('P');
        labelProcedencia.setLabelFor(textCodProcedencia);
        labelOrigem.setDisplayedMnemonic('I');
        labelOrigem.setLabelFor(textCodOrigem);
        labelTipo.setDisplayedMnemonic('O');
        labelTipo.setLabelFor(textCodTipo);
        labelRequisicao.setDisplayedMnemonic('Q');
        labelRequisicao.setLabelFor(textCodRequisicao);
        labelCodSetor.setDisplayedMnemonic('T');
        labelCodSetor.setLabelFor(textCodSetor);
        labelDescricaoNcf.setDisplayedMnemonic('E');
        labelDescricaoNcf.setLabelFor(textAreaDescricao);
        // Runs last, after every widget has been placed, so the hidden widgets keep their grid
        // cells but take no space.
        ocultaCampos();
    }

    /**
     * Builds the origem row only when the hide-origem access is not granted. When it is granted,
     * textCodOrigem is never added to a panel, but its listeners are still registered and
     * controlaCampos and limparCampos still touch it. Cells go label at column 0, field at 1,
     * search button at 2, and a panel holding labelVlrOrigem at 3, spanning six columns with
     * weight 1 so the description stretches.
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
            bagLayout.gridx++;
            buttonOrigem.setPreferredSize(new Dimension(19, 20));
            buttonOrigem.setMinimumSize(new Dimension(19, 20));
            painelCentral.add(buttonOrigem, bagLayout);
            bagLayout.insets = new Insets(0, 0, 0, 0);
            JPanel panelOrigem = new JPanel(new GridBagLayout());
            GridBagConstraints origem = new GridBagConstraints();
            origem.fill = GridBagConstraints.HORIZONTAL;
            origem.gridx = 0;
            origem.gridy = 0;
            origem.weightx = 1;
            origem.insets = new Insets(0, 0, 0, 1);
            labelVlrOrigem.setPreferredSize(new Dimension(20, 20));
            labelVlrOrigem.setMinimumSize(new Dimension(20, 20));
            panelOrigem.add(labelVlrOrigem, origem);
            origem.gridx++;
            origem.fill = GridBagConstraints.WEST;
            origem.weightx = 0;
            origem.insets = new Insets(0, 1, 0, 1);
            bagLayout.gridx++;
            bagLayout.insets = new Insets(0, 0, 0, 1);
            bagLayout.fill = GridBagConstraints.HORIZONTAL;
            bagLayout.weightx = 1;
            bagLayout.gridwidth = 6;
            painelCentral.add(panelOrigem, bagLayout);
        }
    }

    /**
     * Same layout as the origem row but built in every case, so the tipo row always exists; the
     * inner panel holds only labelVlrTipo, and the outer cell spans six columns with weight 1.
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
        bagLayout.gridx++;
        buttonTipo.setPreferredSize(new Dimension(19, 20));
        buttonTipo.setMinimumSize(new Dimension(19, 20));
        painelCentral.add(buttonTipo, bagLayout);
        bagLayout.insets = new Insets(0, 0, 0, 0);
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

    /**
     * These widgets keep their listeners and are still enabled and cleared by controlaCampos and
     * limparCampos. While they are hidden, the user has no visible way to change material,
     * fornecedor, nota or lots, so values loaded by preencherCampos are written back by salvar as
     * they came.
     */
    private void ocultaCampos() {
        labelTelefone.setVisible(false);
        labelDescTelefone.setVisible(false);
        labelDataNcf.setVisible(false);
        labelVlrDataNcf.setVisible(false);
        labelConvenio.setVisible(false);
        labelVlrDescConvenio.setVisible(false);
        labelFornecedor.setVisible(false);
        labelVlrDescFornecedor.setVisible(false);
        textCodFornecedor.setVisible(false);
        buttonFornecedor.setVisible(false);
        labelMaterial.setVisible(false);
        textCodMaterial.setVisible(false);
        buttonMaterial.setVisible(false);
        labelVlrDescMaterial.setVisible(false);
        labelNotaFiscal.setVisible(false);
        textCodNotaFiscal.setVisible(false);
        panelLote.setVisible(false);
    }

    /**
     * Wires three kinds of behaviour: F2 on a code field runs the same search as its button, focus
     * loss resolves a typed code into its VO field, and the OK buttons append rows after duplicate
     * checks. Table editing and Delete removal are added only when bloquear is false.
     */
    private void addListener(boolean bloquear) {
        // Date, origem and tipo go through doClick so the button's own action runs; fornecedor,
        // material, lote, setor, requisição and procedência call their pesquisa method directly.
        labelVlrDataNcf.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataNcf.doClick();
                }
            }
        });
        textCodOrigem.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonOrigem.doClick();
                }
            }
        });
        textCodTipo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonTipo.doClick();
                }
            }
        });
        textData.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonData.doClick();
                }
            }
        });
        textCodFornecedor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaFornecedor();
                }
            }
        });

        textCodMaterial.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaMaterial();
                }
            }
        });
        textCodLote.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaLote();
                }
            }
        });
        textCodSetor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaSetor();
                }
            }
        });
        textCodRequisicao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaRequisicao();
                }
            }
        });
        textCodProcedencia.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaProcedencia();
                }
            }
        });

        // Empty field: label and materialVO are cleared and nothing is queried. If the text still
        // equals the loaded VO's code the listener returns, so tabbing in and out does not reload.
        // Otherwise an active material of the default branch is queried; a miss leaves materialVO
        // null and the label "Não cadastrado", which materialInformado then rejects. Any exception
        // only shows "Material não identificado".
        textCodMaterial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (Funcoes.textoVazio(textCodMaterial)) {
                        labelVlrDescMaterial.setText("");
                        labelVlrDescMaterial.repaint();
                        materialVO = null;
                    }
                    if (materialVO != null && !Funcoes.textoVazio(textCodMaterial) && materialVO.getCodigo().toString().equals(textCodMaterial.getText())) {
                        return;
                    } else if (!Funcoes.textoVazio(textCodMaterial.getText())) {
                        materialVO = (MaterialVO) materialService.getAtivoVO(Variaveis.filialPadrao, textCodMaterial.getText());
                        if (materialVO != null) {
                            textCodMaterial.setText(materialVO.getCodigo().toString());
                            labelVlrDescMaterial.setText(materialVO.getDescricao());
                        } else {
                            labelVlrDescMaterial.setText("Não cadastrado");
                            textCodMaterial.selectAll();
                        }
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(painelCentral, "Material não identificado", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // Same pattern as material, but the code goes through Integer.parseInt on the trimmed
        // text. Typing "x5" throws, the catch shows "Origem não identificada" and
        // origemNaoConformidadeVO keeps its earlier value. Typing " 5" does not match the loaded
        // code "5", so the query runs and the field is rewritten as "5".
        textCodOrigem.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (Funcoes.textoVazio(textCodOrigem)) {
                        labelVlrOrigem.setText("");
                        labelVlrOrigem.repaint();
                        origemNaoConformidadeVO = null;
                    }
                    if (origemNaoConformidadeVO != null && !Funcoes.textoVazio(textCodOrigem) && origemNaoConformidadeVO.getCodigo().toString().equals(textCodOrigem.getText())) {
                        return;
                    } else if (!Funcoes.textoVazio(textCodOrigem.getText())) {
                        // o código é convertido para número antes de entrar no filtro
                        origemNaoConformidadeVO = (OrigemNaoConformidadeVO) origemNaoConformidadeService.loadVOCast(" where onc_codigo = " + Integer.parseInt(textCodOrigem.getText().trim()) + " and fil_codigo = " + Variaveis.filialPadrao);
                        if (origemNaoConformidadeVO != null) {
                            textCodOrigem.setText(origemNaoConformidadeVO.getCodigo().toString());
                            labelVlrOrigem.setText(origemNaoConformidadeVO.getDescricao());
                        } else {
                            labelVlrOrigem.setText("Não cadastrado");
                            textCodOrigem.selectAll();
                        }
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(painelCentral, "Origem não identificada", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // Same flow as origem, using tcf_codigo: a non-numeric code ends in "Tipo não
        // identificado", a found tipo rewrites the field with its code and fills labelVlrTipo, a
        // miss shows "Não cadastrado".
        textCodTipo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (Funcoes.textoVazio(textCodTipo)) {
                        labelVlrTipo.setText("");
                        labelVlrTipo.repaint();
                        tipoNaoConformidadeVO = null;
                    }
                    if (tipoNaoConformidadeVO != null && !Funcoes.textoVazio(textCodTipo) && tipoNaoConformidadeVO.getCodigo().toString().equals(textCodTipo.getText())) {
                        return;
                    } else if (!Funcoes.textoVazio(textCodTipo.getText())) {
                        // o código é convertido para número antes de entrar no filtro
                        tipoNaoConformidadeVO = (TipoNaoConformidadeVO) tipoNaoConformidadeService.loadVOCast(" where tcf_codigo = " + Integer.parseInt(textCodTipo.getText().trim()) + " and fil_codigo = " + Variaveis.filialPadrao);
                        if (tipoNaoConformidadeVO != null) {
                            textCodTipo.setText(tipoNaoConformidadeVO.getCodigo().toString());
                            labelVlrTipo.setText(tipoNaoConformidadeVO.getDescricao());
                        } else {
                            labelVlrTipo.setText("Não cadastrado");
                            textCodTipo.selectAll();
                        }
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(painelCentral, "Tipo não identificado", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // Unlike material, origem and tipo, clearing the field here does not reset procedenciaVo
        // or its label; validaCampos therefore checks both the empty text and a null VO. Only
        // ThreadDaoException is caught, so any other exception leaves this listener uncaught.
        textCodProcedencia.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (procedenciaVo != null && !Funcoes.textoVazio(textCodProcedencia.getText()) && procedenciaVo.getCodigo().toString().equals(textCodProcedencia.getText())) {
                        return;
                    } else if (!Funcoes.textoVazio(textCodProcedencia.getText())) {
                        HashMap<String, Object> chaves = new HashMap<>();
                        chaves.put("fil_codigo", Variaveis.filialPadrao);
                        chaves.put("pnc_codigo", textCodProcedencia.getText());
                        // When a procedência is found, its getSolicitarDescricao flag decides
                        // whether the adicional row is shown, and validaCampos then requires that
                        // text.
                        procedenciaVo = (ProcedenciaNaoConformidadeVO) service.getVO(chaves);
                        if (procedenciaVo != null) {
                            if (procedenciaVo.getSolicitarDescricao()) {
                                linhaAdicionalVisivel(true);
                            } else {
                                linhaAdicionalVisivel(false);
                            }
                            textCodProcedencia.setText(procedenciaVo.getCodigo().toString());
                            labelVlrDescProcedencia.setText(procedenciaVo.getDescricao());
                        } else {
                            labelVlrDescProcedencia.setText("Não cadastrado");
                            textCodProcedencia.selectAll();
                        }
                    }
                } catch (ThreadDaoException e1) {
                    Funcoes.mensagem(painelCentral, "Procedência não identificada", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // The VO is not replaced when its code equals the field text. processarNumeroTubo must
        // return true before anything else runs, and an empty field after it ends the listener
        // without changing requisicaoVO.
        textCodRequisicao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (requisicaoVO != null && !Funcoes.textoVazio(textCodRequisicao) && requisicaoVO.getCodigo().toString().equals(textCodRequisicao.getText())) {
                        return;
                    } else if (processarNumeroTubo(null, textCodRequisicao)) {
                        if (Funcoes.textoVazio(textCodRequisicao.getText())) {
                            return;
                        } else {
                            HashMap<String, Object> chaves = new HashMap<>();
                            chaves.put("fil_codigo", Variaveis.filialPadrao);
                            chaves.put("req_codigo", textCodRequisicao.getText());
                            requisicaoVO = (RequisicaoVO) requisicaoService.getVO(chaves);
                            // An excluded requisition is shown as "Não cadastrado", so
                            // requisicaoInformada refuses it, even though requisicaoVO now holds
                            // that VO.
                            if (requisicaoVO != null && requisicaoVO.getExcluida() != true) {
                                mostrarDadoRequisicao(requisicaoVO);
                            } else {
                                labelVlrDescRequisicao.setText("Não cadastrado");
                                textCodRequisicao.selectAll();
                            }
                        }
                    }
                } catch (ThreadDaoException e1) {
                    Funcoes.mensagem(painelCentral, "Não foi possível consultar requisição", JOptionPane.INFORMATION_MESSAGE);
                }
            }

        });

        // Looks up the entity by branch and typed code; any exception, including a non-numeric
        // code in getCodigoFornecedor, ends in "Fornecedor não identificado".
        textCodFornecedor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (entidadeVO != null && !Funcoes.textoVazio(textCodFornecedor) && entidadeVO.getCodigo().toString().equals(textCodFornecedor.getText())) {
                        return;
                    } else if (!Funcoes.textoVazio(textCodFornecedor.getText())) {
                        entidadeVO = (EntidadeVO) entidadeService.getVO(Variaveis.filialPadrao, textCodFornecedor.getText());
                        if (entidadeVO != null) {
                            // The field is rewritten from its own parsed text, not from the VO, so
                            // "007" becomes "7".
                            textCodFornecedor.setText(getCodigoFornecedor().toString());
                            labelVlrDescFornecedor.setText(entidadeVO.getFantasia());
                        } else {
                            labelVlrDescFornecedor.setText("Não cadastrado");
                            textCodFornecedor.selectAll();
                        }
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(painelCentral, "Fornecedor não identificado", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // The description and responsible labels are cleared before every lookup; an empty field
        // ends there and leaves setorVO unchanged. A hit or a miss both clear the notified label
        // and the dialog's temporary list, so notified users never carry over to another sector.
        // editandoSetor is not reset here, so changing the code of a row being edited still
        // replaces that row on OK.
        textCodSetor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    labelResponsavelSetor.setText("");
                    labelVlrDescSetor.setText("");
                    if (!Funcoes.textoVazio(textCodSetor.getText())) {
                        setorVO = (SetorVO) setorService.getVO(Variaveis.filialPadrao, textCodSetor.getText());
                        if (setorVO != null) {
                            textCodSetor.setText(setorVO.getCodigo().toString());
                            labelVlrDescSetor.setText(setorVO.getDescricao());
                            labelResponsavelSetor.setText(setorVO.getUsuario().getCodigo());
                            labelVlrNotificado.setText("");
                            jDialogNotificados.getSetorNaoConformidadeUsuarioBeansTemp().clear();


                        } else {
                            labelVlrDescSetor.setText("Não cadastrado");
                            labelResponsavelSetor.setText("");
                            labelVlrNotificado.setText("");
                            textCodSetor.selectAll();
                            jDialogNotificados.getSetorNaoConformidadeUsuarioBeansTemp().clear();

                        }

                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(painelCentral, "Setor não identificado", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // materialInformado warns and moves focus to the material field when no material is set.
        // Because the lot label was just cleared, validaLote here only tests for an empty field.
        // The lot is searched by fil_codigo, mll_codigo and mat_codigo, so lot 5 of material 10 is
        // a different lookup from lot 5 of material 11.
        textCodLote.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    labelVlrDescLote.setText("");
                    if (materialInformado()) {
                        if (!validaLote()) {
                            HashMap<String, Object> chaves = new HashMap<>();
                            chaves.put("fil_codigo", Variaveis.filialPadrao);
                            chaves.put("mll_codigo", textCodLote.getText());
                            chaves.put("mat_codigo", textCodMaterial.getText());
                            materialLoteVo = (MaterialLoteVO) materialLoteService.getVO(chaves);
                            if (materialLoteVo != null) {
                                textCodLote.setText(materialLoteVo.getCodigo().toString());
                                labelVlrDescLote.setText(materialLoteVo.getLote());
                            } else {
                                labelVlrDescLote.setText("Não cadastrado");
                                textCodLote.selectAll();
                            }
                        }
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(painelCentral, "Não foi possível consultar lote.", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // Requires a resolved material and lot. An empty table appends directly; otherwise every
        // row's code is compared with materialLoteVo, and a match stops with "Lote já inserido"
        // without adding anything.
        buttonAddLote.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (materialInformado()) {
                    if (loteInformado()) {
                        if (modeloLote.getRowCount() == 0) {
                            addLoteTable();
                        } else {
                            // Example: rows with codes 4 and 9 and lot 9 selected; row 4 does not
                            // match, row 9 does, the warning shows and focus returns to the lot
                            // field.
                            for (int i = 0; i < modeloLote.getRowCount(); i++) {
                                Integer codigo = (Integer) modeloLote.getValueAt(i, modeloLote.findColumn("Código"));
                                if (codigo != null) {
                                    if (loteJaInformado(codigo)) {
                                        Funcoes.mensagem(painelCentral, "Lote já inserido", JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                }
                            }
                            addLoteTable();
                        }
                    }
                }
            }
        });

        // Both checks test the same field and label, so an empty or unresolved sector code stops
        // here with "Informe o setor.". When not editing, a code already in the table stops with
        // "Setor já inserido"; when editing, addSetorTable does its own duplicate check.
        buttonAddSetor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (setorlInformado()) {
                    if (setorInformado()) {
                        if (modeloSetores.getRowCount() == 0) {
                            addSetorTable();
                        } else {
                            // esse for não é executado ao editar um setor
                            if (!editandoSetor) {
                                for (int i = 0; i < modeloSetores.getRowCount(); i++) {
                                    Integer codigo = (Integer) modeloSetores.getValueAt(i, modeloSetores.findColumn("Código"));
                                    if (codigo != null) {
                                        if (setorJaInformado(codigo)) {
                                            Funcoes.mensagem(painelCentral, "Setor já inserido", JOptionPane.WARNING_MESSAGE);
                                            return;
                                        }
                                    }
                                }
                            }
                            addSetorTable();
                        }
                    }
                }
            }
        });

        // Requires a requisition whose lookup succeeded, then refuses a code already in the table
        // with "Requisição já inserida.".
        buttonAddRequisicao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (requisicaoInformada()) {
                    if (validarRequisicao()) {
                        if (modeloRequisicao.getRowCount() == 0) {
                            addRequisicaoTable();
                        } else {
                            for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
                                Integer codigo = (Integer) modeloRequisicao.getValueAt(i, modeloRequisicao.findColumn("Código"));
                                if (codigo != null) {
                                    if (requisicaoJaInformada(codigo)) {
                                        Funcoes.mensagem(painelCentral, "Requisição já inserida.", JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                }
                            }
                            addRequisicaoTable();
                        }
                    }
                }
            }
        });
        if (!bloquear) {
            // A double click opens the selected sector row for editing.
            tableSetor.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        editarSetor();


                    }
                }
            });
            // tableSetor also gets the Delete listener below; both run on every key press and each
            // reacts only to its own keys.
            tableSetor.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                        editarSetor();
                    }
                }
            });
            // Funcoes.mensagem with 4 asks for confirmation, and only a yes removes the
            // row. The same rule holds for sectors and requisitions below.
            tableLote.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        if (row >= 0) {
                            int resp = Funcoes.mensagem(painelCentral, "Deseja remover o lote da composição?", Funcoes.MENSAGEM_PERGUNTA);
                            if (resp == JOptionPane.YES_OPTION) {
                                modeloLote.removeLine(row);
                            }
                        }
                    }
                }
            });

            tableSetor.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        if (row >= 0) {
                            int resp = Funcoes.mensagem(painelCentral, "Deseja remover o setor da composição?", Funcoes.MENSAGEM_PERGUNTA);
                            if (resp == JOptionPane.YES_OPTION) {
                                // Deleting the row that is open for editing leaves editandoSetor
                                // true; the next addSetorTable finds no row with codSetorEditando
                                // to remove and only appends.
                                modeloSetores.removeLine(row);
                            }
                        }
                    }
                }
            });
            tableRequisicao.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        int row = ((JTable) e.getSource()).getSelectedRow();
                        if (row >= 0) {
                            int resp = Funcoes.mensagem(painelCentral, "Deseja remover a requisição da composição?", Funcoes.MENSAGEM_PERGUNTA);
                            if (resp == JOptionPane.YES_OPTION) {
                                modeloRequisicao.removeLine(row);
                            }
                        }
                    }
                }
            });
        }
        buttonImprimir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                imprimirRelatorio();
            }
        });
    }

    /**
     * With nothing loaded, opens the record search first. Prints by the code in labelVlrCodigo
     * when shown, else by the loaded bean's code; pesquisar does not fill that label, so a search
     * here prints through the bean. If the search is cancelled nothing prints. In every case the
     * form is then cleared, set to status 1 and its fields disabled.
     */
    private void imprimirRelatorio() {
        if (naoConformidadeBean == null && Funcoes.textoVazio(labelVlrCodigo.getText())) {
            pesquisar();
        }
        if (!Funcoes.textoVazio(labelVlrCodigo.getText())) {
            new ImprimirNaoConformidade(Integer.valueOf(labelVlrCodigo.getText()));
        } else if (naoConformidadeBean != null) {
            new ImprimirNaoConformidade(Integer.valueOf(naoConformidadeBean.getCodigo().intValue()));
        }
        naoConformidadeBean = null;
        limparCampos();
        setStatus(1);
        controlaCampos();
    }

    /**
     * Loads the selected row back into the input line. Nothing happens with no selection.
     */
    private void editarSetor() {
        int linhaSelecionada = tableSetor.getSelectedRow();
        if (linhaSelecionada < 0) {
            return;
        }
        editandoSetor = true;
        // The row's code is kept apart from setorVO because the user may type a different sector
        // before pressing OK, and addSetorTable needs the original code to find the row.
        codSetorEditando = (Integer) modeloSetores.getValueAt(linhaSelecionada, 0);
        setorVO = (SetorVO) modeloSetores.getValueAt(linhaSelecionada, COLUNA_SETOR);
        textCodSetor.setText(setorVO.getCodigo().toString());
        labelVlrDescSetor.setText(setorVO.getDescricao());
        labelResponsavelSetor.setText(setorVO.getUsuario().getCodigo());
        // The notified label and the dialog both take the row's stored user list; the dialog model
        // is cleared first so only this row's users are listed.
        labelVlrNotificado.setText(montaUsuariosNotificados((List<SetorNaoConformidadeUsuarioBean>) modeloSetores.getValueAt(linhaSelecionada, COLUNA_SETOR + 1)));
        jDialogNotificados.limparModeloNotificados();
        jDialogNotificados.addListaSetoresUsuario((List<SetorNaoConformidadeUsuarioBean>) modeloSetores.getValueAt(linhaSelecionada, COLUNA_SETOR + 1));
    }

    /**
     * Adds the lot from the last lookup, not from the field text, then clears the input and
     * returns focus to the lot field.
     */
    private void addLoteTable() {
        addLinhaTabelaLote(materialLoteVo);
        textCodLote.setText("");
        labelVlrDescLote.setText("");
        setFoco(textCodLote);
    }

    /**
     * The date is stored as formatted text; the VO goes at COLUNA_LOTE for materialLoteVos.
     */
    private void addLinhaTabelaLote(MaterialLoteVO materialLoteVo) {
        modeloLote.addLine(new Object[]{materialLoteVo.getCodigo(), materialLoteVo.getLote(), Funcoes.formataData(materialLoteVo.getDataLote()), materialLoteVo});
    }

    /**
     * Builds the lot list in table order from the VO stored at COLUNA_LOTE of each row; an empty
     * table gives an empty list.
     */
    private List<MaterialLoteVO> materialLoteVos() {
        List<MaterialLoteVO> materialLoteVos = new ArrayList<>();
        for (int i = 0; i < modeloLote.getRowCount(); i++) {
            materialLoteVos.add((MaterialLoteVO) modeloLote.getValueAt(i, COLUNA_LOTE));
        }
        return materialLoteVos;
    }

    /**
     * Builds a new SetorNaoConformidadeVO per row from the stored SetorVO and notified list. The
     * responsible code is taken from the SetorVO's user, not from the text in the "Resp." column.
     */
    private List<SetorNaoConformidadeVO> setorNcfVos() {
        List<SetorNaoConformidadeVO> setorVos = new ArrayList<>();
        for (int i = 0; i < modeloSetores.getRowCount(); i++) {
            SetorNaoConformidadeVO bean = new SetorNaoConformidadeVO();
            SetorVO setor = (SetorVO) modeloSetores.getValueAt(i, COLUNA_SETOR);
            bean.setSetor(setor);
            bean.setNaoConformidadeUsuarioBeans((List<SetorNaoConformidadeUsuarioBean>) modeloSetores.getValueAt(i, COLUNA_SETOR + 1));
            bean.setCodResponsavelSetor(setor.getUsuario().getCodigo());
            setorVos.add(bean);
        }
        return setorVos;
    }

    /**
     * When editing, a changed code is first checked against every row: if the row being edited had
     * code 3, the user typed 7 and 7 is already in the table, a warning shows and nothing changes.
     * Otherwise the row with code 3 is removed and the new row appended, so an edited row moves to
     * the end of the table. Afterwards the input line, the notified label, the edit flag and the
     * dialog's temporary list are reset.
     */
    private void addSetorTable() {
        if (editandoSetor) {
            Integer setorEditando = codSetorEditando;

            if (!setorEditando.equals(setorVO.getCodigo())) {
                for (int i = 0; i < modeloSetores.getRowCount(); i++) {
                    Integer codSetor = (Integer) modeloSetores.getValueAt(i, 0);
                    if (codSetor != null && setorVO.getCodigo().equals(codSetor)) {
                        Funcoes.mensagem(this, "Setor já foi informado.", JOptionPane.WARNING_MESSAGE);
                        setFoco(textCodSetor);
                        return;
                    }
                }
            }

            for (int i = 0; i < modeloSetores.getRowCount(); i++) {
                if (setorEditando.equals(modeloSetores.getValueAt(i, 0))) {
                    modeloSetores.removeLine(i);
                    break;
                }
            }

        }
        // The responsible code written into the VO is the label text, which a lookup or
        // editarSetor filled from the sector's user.
        setorVO.setResponsavel(labelResponsavelSetor.getText());
        addLinhaTabelaSetor(setorVO);
        textCodSetor.setText("");
        labelResponsavelSetor.setText("");
        labelVlrDescSetor.setText("");
        labelVlrNotificado.setText("");
        setFoco(textCodSetor);
        editandoSetor = false;
        jDialogNotificados.getSetorNaoConformidadeUsuarioBeansTemp().clear();
    }

    /**
     * The row takes requisicaoVO from the last lookup, not a new query on the field text; the
     * input is then cleared for the next entry.
     */
    private void addRequisicaoTable() {

        if (Funcoes.textoVazio(textCodRequisicao.getText())) {
            Funcoes.mensagem(this, "Informe a requisição.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodRequisicao);
        } else {
            addLinhaTabelaRequisicao(requisicaoVO);
            textCodRequisicao.setText("");
            labelVlrDescRequisicao.setText("");
            setFoco(textCodRequisicao);
        }

    }

    /**
     * Row for a newly added sector. Its stored list holds one entry, the sector's user stamped
     * with the current time, while the notified-text column copies labelVlrNotificado as currently
     * shown.
     */
    private void addLinhaTabelaSetor(SetorVO setorVO) {
        List<SetorNaoConformidadeUsuarioBean> list = new ArrayList<>();
        SetorNaoConformidadeUsuarioBean conformidadeUsuarioBean = new SetorNaoConformidadeUsuarioBean();
        conformidadeUsuarioBean.setUsuarioVO(setorVO.getUsuario());
        conformidadeUsuarioBean.setDataNotificado(new Date());
        list.add(conformidadeUsuarioBean);

        modeloSetores.addLine(new Object[]{setorVO.getCodigo(), setorVO.getDescricao(), setorVO.getResponsavel(), labelVlrNotificado.getText(), setorVO, list});
    }

    /**
     * Column 1 shows the patient's name; the VO rides along at COLUNA_REQUISICAO.
     */
    private void addLinhaTabelaRequisicao(RequisicaoVO requisicaoVO) {
        modeloRequisicao.addLine(new Object[]{requisicaoVO.getCodigo(), requisicaoVO.getPaciente().getNome(), requisicaoVO});
    }

    /**
     * Row for a sector loaded from a saved record; the notified text is rebuilt from the stored
     * temporary user list, and that same list is kept at COLUNA_SETOR + 1.
     */
    private void addLinhaTabelaSetor(SetorNaoConformidadeVO setorVO) {
        modeloSetores.addLine(new Object[]{setorVO.getSetor().getCodigo(), setorVO.getSetor().getDescricao(), setorVO.getCodResponsavelSetor(), montaUsuariosNotificados(setorVO.getNaoConformidadeUsuarioBeansTemp()), setorVO.getSetor(), setorVO.getNaoConformidadeUsuarioBeansTemp()});
    }


    /**
     * Joins the user codes with ", " and cuts the trailing separator: codes "U1" and "U2" give
     * "U1, U2, " and then "U1, U2". A null or empty list gives "".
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
     * Compares a row's code with the lot from the last lookup and moves focus to the lot field on
     * a match.
     */
    private boolean loteJaInformado(Integer codigo) {
        if (materialLoteVo.getCodigo().equals(codigo)) {
            setFoco(textCodLote);
            return true;
        }
        return false;
    }

    /**
     * Compares a row's code with the current setorVO and moves focus to the sector field on a
     * match.
     */
    private boolean setorJaInformado(Integer codigo) {
        if (setorVO.getCodigo().equals(codigo)) {
            setFoco(textCodSetor);
            return true;
        }
        return false;
    }

    /**
     * Compares a row's code with the current requisicaoVO and moves focus to the requisition field
     * on a match.
     */
    private boolean requisicaoJaInformada(Integer codigo) {
        if (requisicaoVO.getCodigo().equals(codigo)) {
            setFoco(textCodRequisicao);
            return true;
        }
        return false;
    }

    /**
     * Places the description label on the next row of panelNcf and the text area on the row after
     * it, spanning thirteen columns with a fixed 100-pixel height.
     */
    private void criaDescricaoNcf(GridBagConstraints bagLayout) {
        bagLayout.gridy++;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.fill = GridBagConstraints.WEST;
        bagLayout.anchor = GridBagConstraints.WEST;
        panelNcf.add(labelDescricaoNcf, bagLayout);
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
     * Adds only panelLote to panelLoteSetor with its own constraints; the gridy step stays in the
     * shared constraints, so that row of panelNcf is left empty and takes no space.
     */
    private void criaPainelLote(GridBagConstraints bagLayout) {
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.weightx = 1;
        bagLayout.weighty = 1;
        bagLayout.fill = GridBagConstraints.BOTH;
        bagLayout.gridwidth = 12;
        GridBagConstraints bagConstraints = new GridBagConstraints();
        bagConstraints.anchor = GridBagConstraints.WEST;
        bagConstraints.fill = GridBagConstraints.BOTH;
        bagConstraints.weightx = 1;
        bagConstraints.weighty = 1;
        panelLoteSetor.add(panelLote, bagConstraints);
    }

    /**
     * Row 0: label, code field, search button, description. Row 1: "Resp." at column 0 and,
     * spanning three columns, an inner panel holding the responsible label, the hidden notified
     * label and subpanel, and the OK button. Row 2: the sector table across four columns, taking
     * all extra height.
     */
    private void criaLinhaSetor() {
        GridBagConstraints bagLayout = new GridBagConstraints();
        bagLayout.insets = new Insets(1, 0, 0, 1);
        bagLayout.gridy = 0;
        bagLayout.gridx = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.anchor = GridBagConstraints.WEST;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridwidth = 1;
        panelSetor.add(labelCodSetor, bagLayout);
        bagLayout.gridx++;
        textCodSetor.setPreferredSize(new Dimension(80, 20));
        textCodSetor.setMinimumSize(new Dimension(80, 20));
        panelSetor.add(textCodSetor, bagLayout);
        bagLayout.gridx++;
        buttonSetor.setPreferredSize(new Dimension(20, 20));
        buttonSetor.setMinimumSize(new Dimension(20, 20));
        panelSetor.add(buttonSetor, bagLayout);
        bagLayout.gridx++;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.gridwidth = 1;
        labelVlrDescSetor.setPreferredSize(new Dimension(80, 20));
        labelVlrDescSetor.setMinimumSize(new Dimension(80, 20));
        panelSetor.add(labelVlrDescSetor, bagLayout);
        bagLayout.insets = new Insets(1, 0, 0, 1);
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.anchor = GridBagConstraints.WEST;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridwidth = 1;
        panelSetor.add(new JLabel("Resp.:"), bagLayout);
        bagLayout.gridx++;
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints bagConstraints = new GridBagConstraints();
        bagConstraints.anchor = GridBagConstraints.WEST;
        bagConstraints.fill = GridBagConstraints.HORIZONTAL;

        bagConstraints.gridheight = 1;
        bagConstraints.gridwidth = 1;
        bagConstraints.gridx = 0;
        bagConstraints.gridy = 0;
        bagConstraints.insets = new Insets(0, 0, 0, 1);
        bagConstraints.weightx = 1;
        bagConstraints.weighty = 0;
        labelResponsavelSetor.setPreferredSize(new Dimension(100, 20));
        labelResponsavelSetor.setMinimumSize(new Dimension(100, 20));
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weightx = 1;

        bagLayout.gridwidth = 3;
        panel.add(labelResponsavelSetor, bagConstraints);
        // The same panel is added to panelSetor twice more below with the same constraints; Swing
        // removes a child before adding it again, so panelSetor keeps one copy.
        panelSetor.add(panel, bagLayout);


        bagConstraints.gridx++;
        bagConstraints.fill = GridBagConstraints.NONE;
        bagConstraints.gridheight = 1;
        bagConstraints.gridwidth = 1;
        bagConstraints.weightx = 0;
        bagConstraints.weighty = 0;
        bagConstraints.insets = new Insets(0, 20, 0, 1);

        // The notified label and its subpanel with labelVlrNotificado and buttonBuscarNotificado
        // are created hidden, so the notified text and its button are not shown.
        labelNotificado.setVisible(false);
        panel.add(labelNotificado, bagConstraints);
        panelSetor.add(panel, bagLayout);


        bagConstraints.insets = new Insets(0, 0, 0, 1);
        GridBagConstraints layoutNotificado = new GridBagConstraints();
        layoutNotificado.gridx = 0;
        layoutNotificado.gridy = 0;
        JPanel jPanelNotificado = new JPanel(new GridBagLayout());
        jPanelNotificado.setVisible(false);
        buttonBuscarNotificado.setPreferredSize(new Dimension(20, 20));
        buttonBuscarNotificado.setMinimumSize(new Dimension(20, 20));
        labelVlrNotificado.setMinimumSize(new Dimension(100, 20));
        labelVlrNotificado.setPreferredSize(new Dimension(100, 20));
        layoutNotificado.fill = GridBagConstraints.HORIZONTAL;
        layoutNotificado.weightx = 1;
        jPanelNotificado.add(labelVlrNotificado, layoutNotificado);
        layoutNotificado.gridx++;
        layoutNotificado.fill = GridBagConstraints.WEST;
        layoutNotificado.weightx = 0;
        jPanelNotificado.add(buttonBuscarNotificado, layoutNotificado);
        bagConstraints.fill = GridBagConstraints.HORIZONTAL;
        bagConstraints.weightx = 1;
        bagConstraints.gridwidth = 1;
        panel.add(jPanelNotificado, bagConstraints);

        panelSetor.add(panel, bagLayout);


        bagConstraints.gridx++;
        bagConstraints.weightx = 0;
        bagConstraints.fill = GridBagConstraints.NONE;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridx = bagLayout.gridx + 3;
        bagLayout.weightx = 0;
        buttonAddSetor.setMinimumSize(new Dimension(40, 20));
        buttonAddSetor.setPreferredSize(new Dimension(40, 20));
        panel.add(buttonAddSetor, bagConstraints);
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.gridwidth = 4;
        bagLayout.fill = GridBagConstraints.BOTH;
        bagLayout.weightx = 1;
        bagLayout.weighty = 1;
        scrollPaneSetor.setPreferredSize(new Dimension(20, 20));
        scrollPaneSetor.setMinimumSize(new Dimension(20, 20));
        panelSetor.add(scrollPaneSetor, bagLayout);
    }


    /**
     * panelSetor is added with default relative positions, so it lands beside panelLote in
     * panelLoteSetor; while panelLote is hidden the sectors take the full width. panelLoteSetor
     * then goes into panelNcf on the next row, spanning thirteen columns and stretching both ways.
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
     * panelNcf takes the row after tipo in painelCentral, spanning twelve columns and taking all
     * extra width and height.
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
     * Lot input sits on row 1: field, search button, description with weight 1, OK button; the lot
     * table fills row 2 across four columns.
     */
    private void criaLinhaLote() {
        GridBagConstraints bagLayout = new GridBagConstraints();
        bagLayout.insets = new Insets(0, 0, 0, 1);
        bagLayout.gridy = 0;
        bagLayout.gridx = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.anchor = GridBagConstraints.WEST;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridwidth = 1;
        bagLayout.gridx += 2;
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        textCodLote.setPreferredSize(new Dimension(80, 20));
        textCodLote.setMinimumSize(new Dimension(80, 20));
        panelLote.add(textCodLote, bagLayout);
        bagLayout.gridx++;
        buttonLote.setPreferredSize(new Dimension(20, 20));
        buttonLote.setMinimumSize(new Dimension(20, 20));
        panelLote.add(buttonLote, bagLayout);
        bagLayout.gridx++;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weightx = 1;
        labelVlrDescLote.setPreferredSize(new Dimension(80, 20));
        labelVlrDescLote.setMinimumSize(new Dimension(80, 20));
        panelLote.add(labelVlrDescLote, bagLayout);
        bagLayout.gridx++;
        bagLayout.weightx = 0;
        bagLayout.fill = GridBagConstraints.NONE;
        buttonAddLote.setMinimumSize(new Dimension(40, 20));
        buttonAddLote.setPreferredSize(new Dimension(40, 20));
        panelLote.add(buttonAddLote, bagLayout);
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.gridwidth = 4;
        bagLayout.fill = GridBagConstraints.BOTH;
        bagLayout.weightx = 1;
        bagLayout.weighty = 1;
        scrollPaneLote.setPreferredSize(new Dimension(20, 20));
        scrollPaneLote.setMinimumSize(new Dimension(20, 20));
        panelLote.add(scrollPaneLote, bagLayout);
    }

    /**
     * Row 0 of painelCentral. The code value spans columns 1 and 2, so Data starts at column 3,
     * then field 4, button 5, an empty stretching label 6 that pushes Usuário to columns 7 and 8.
     * With procedência hidden, Data gets 20 pixels of left inset.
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
        painelCentral.add(labelData, bagLayout);
        bagLayout.gridx++;
        textData.setPreferredSize(new Dimension(90, 20));
        textData.setMinimumSize(new Dimension(90, 20));
        bagLayout.insets = new Insets(1, 0, 0, 1);
        painelCentral.add(textData, bagLayout);
        bagLayout.gridx++;
        buttonData.setPreferredSize(new Dimension(20, 20));
        buttonData.setMinimumSize(new Dimension(20, 20));
        painelCentral.add(buttonData, bagLayout);
        bagLayout.gridx++;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(new JLabel(), bagLayout);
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
     * With procedência shown, it fills row 1 from column 0 to 3, and the urgent checkbox goes to
     * column 3 + 3 = 6 of that row. With procedência hidden, gridy is not advanced and gridx is
     * still 8 from the code row, so the checkbox lands at column 11 of row 0.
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
            bagLayout.gridx++;
            buttonProcedencia.setMinimumSize(new Dimension(20, 20));
            buttonProcedencia.setPreferredSize(new Dimension(20, 20));
            painelCentral.add(buttonProcedencia, bagLayout);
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
     * Takes the next row: row 2 when procedência is shown, row 1 when hidden. The text field spans
     * eight columns. Origem, tipo and panelNcf follow, so with everything shown they sit on rows
     * 3, 4 and 5.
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
     * Restarts at row 0 of panelNcf. The OK button takes the remainder of the row; gridwidth stays
     * at REMAINDER for the requisition table on row 1, which spans the full width and takes all
     * extra height.
     */
    private void criaLinhaRequisicao(GridBagConstraints bagLayout) {
        bagLayout.insets = new Insets(1, 0, 0, 2);
        bagLayout.gridy = 0;
        bagLayout.gridx = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.anchor = GridBagConstraints.WEST;
        bagLayout.gridwidth = 1;
        panelNcf.add(labelRequisicao, bagLayout);
        bagLayout.insets = new Insets(1, 0, 0, 1);
        bagLayout.gridx++;
        textCodRequisicao.setMinimumSize(new Dimension(99, 20));
        textCodRequisicao.setPreferredSize(new Dimension(99, 20));
        panelNcf.add(textCodRequisicao, bagLayout);
        bagLayout.gridx++;
        buttonRequisicao.setMinimumSize(new Dimension(20, 20));
        buttonRequisicao.setPreferredSize(new Dimension(20, 20));
        panelNcf.add(buttonRequisicao, bagLayout);
        bagLayout.gridx++;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weighty = 0;
        bagLayout.gridwidth = 1;
        labelVlrDescRequisicao.setPreferredSize(new Dimension(20, 20));
        labelVlrDescRequisicao.setMinimumSize(new Dimension(20, 20));
        panelNcf.add(labelVlrDescRequisicao, bagLayout);
        bagLayout.gridx++;
        bagLayout.weightx = 0;
        bagLayout.gridwidth = GridBagConstraints.REMAINDER;
        bagLayout.fill = GridBagConstraints.EAST;
        bagLayout.anchor = GridBagConstraints.EAST;
        bagLayout.insets = new Insets(1, 0, 0, 0);
        buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
        buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
        panelNcf.add(buttonAddRequisicao, bagLayout);
        bagLayout.gridx = 0;
        bagLayout.gridy++;
        bagLayout.weighty = 1.0;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.BOTH;
        scrollPaneRequisicao.setPreferredSize(new Dimension(20, 20));
        scrollPaneRequisicao.setMinimumSize(new Dimension(20, 20));
        panelNcf.add(scrollPaneRequisicao, bagLayout);
    }

    /**
     * Row 2 of panelNcf: telefone at column 0, its value across 1 and 2, data at 3 and 4, convênio
     * at 6 and its description from 8 across four columns. All of them are hidden by ocultaCampos.
     */
    private void criaLinhaTelefone(GridBagConstraints bagLayout) {
        bagLayout.insets = new Insets(0, 0, 0, 1);
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridwidth = 1;
        bagLayout.gridx = 0;
        bagLayout.gridy++;
        bagLayout.weightx = 0;
        panelNcf.add(labelTelefone, bagLayout);
        bagLayout.gridx++;
        bagLayout.gridwidth = 2;
        labelDescTelefone.setPreferredSize(new Dimension(120, 20));
        labelDescTelefone.setMinimumSize(new Dimension(120, 20));
        panelNcf.add(labelDescTelefone, bagLayout);
        bagLayout.gridx += 2;
        bagLayout.gridwidth = 1;
        bagLayout.insets = new Insets(0, 20, 0, 1);
        panelNcf.add(labelDataNcf, bagLayout);
        bagLayout.insets = new Insets(0, 0, 0, 1);
        bagLayout.gridx++;
        labelVlrDataNcf.setMinimumSize(new Dimension(100, 20));
        labelVlrDataNcf.setPreferredSize(new Dimension(100, 20));
        panelNcf.add(labelVlrDataNcf, bagLayout);
        bagLayout.gridx += 2;
        bagLayout.insets = new Insets(0, 20, 0, 1);
        panelNcf.add(labelConvenio, bagLayout);
        bagLayout.insets = new Insets(0, 0, 0, 0);
        bagLayout.gridx += 2;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weightx = 1;
        bagLayout.gridwidth = 4;
        bagLayout.insets = new Insets(0, 1, 0, 1);
        labelVlrDescConvenio.setPreferredSize(new Dimension(20, 20));
        labelVlrDescConvenio.setMinimumSize(new Dimension(20, 20));
        panelNcf.add(labelVlrDescConvenio, bagLayout);
    }

    /**
     * Row 3 of panelNcf, hidden by ocultaCampos: label, code, search button and a description
     * spanning nine columns.
     */
    private void criaLinhaFornecedor(GridBagConstraints bagLayout) {
        bagLayout.insets = new Insets(0, 0, 0, 1);
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridwidth = 1;
        panelNcf.add(labelFornecedor, bagLayout);
        bagLayout.gridx++;
        textCodFornecedor.setMinimumSize(new Dimension(99, 20));
        textCodFornecedor.setPreferredSize(new Dimension(99, 20));
        panelNcf.add(textCodFornecedor, bagLayout);
        bagLayout.gridx++;
        buttonFornecedor.setMinimumSize(new Dimension(20, 20));
        buttonFornecedor.setPreferredSize(new Dimension(20, 20));
        panelNcf.add(buttonFornecedor, bagLayout);
        bagLayout.gridx++;
        bagLayout.weightx = 1;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weighty = 0;
        bagLayout.gridwidth = 9;
        labelVlrDescFornecedor.setPreferredSize(new Dimension(20, 20));
        labelVlrDescFornecedor.setMinimumSize(new Dimension(20, 20));
        panelNcf.add(labelVlrDescFornecedor, bagLayout);
    }

    /**
     * Row 4 of panelNcf, hidden by ocultaCampos. The material description spans seven columns with
     * weight 350, far above the other weights, so it takes most of the extra width; nota fiscal
     * follows at columns 10 and 11.
     */
    private void criaLinhaMaterial(GridBagConstraints bagLayout) {
        bagLayout.insets = new Insets(0, 0, 0, 1);
        bagLayout.gridy++;
        bagLayout.gridx = 0;
        bagLayout.weightx = 0;
        bagLayout.weighty = 0;
        bagLayout.fill = GridBagConstraints.NONE;
        bagLayout.gridwidth = 1;
        panelNcf.add(labelMaterial, bagLayout);
        bagLayout.gridx++;
        textCodMaterial.setMinimumSize(new Dimension(99, 20));
        textCodMaterial.setPreferredSize(new Dimension(99, 20));
        panelNcf.add(textCodMaterial, bagLayout);
        bagLayout.gridx++;
        buttonMaterial.setMinimumSize(new Dimension(20, 20));
        buttonMaterial.setPreferredSize(new Dimension(20, 20));
        panelNcf.add(buttonMaterial, bagLayout);
        bagLayout.gridx++;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.weightx = 350;
        bagLayout.gridwidth = 7;
        labelVlrDescMaterial.setPreferredSize(new Dimension(20, 20));
        labelVlrDescMaterial.setMinimumSize(new Dimension(50, 20));
        panelNcf.add(labelVlrDescMaterial, bagLayout);
        bagLayout.gridx += 7;
        bagLayout.weightx = 0;
        bagLayout.fill = GridBagConstraints.HORIZONTAL;
        bagLayout.gridwidth = 1;
        bagLayout.insets = new Insets(0, 20, 0, 1);
        panelNcf.add(labelNotaFiscal, bagLayout);
        bagLayout.insets = new Insets(0, 0, 0, 0);
        bagLayout.gridx++;
        bagLayout.gridwidth = 1;
        bagLayout.fill = GridBagConstraints.WEST;
        textCodNotaFiscal.setPreferredSize(new Dimension(100, 20));
        textCodNotaFiscal.setMinimumSize(new Dimension(100, 20));
        panelNcf.add(textCodNotaFiscal, bagLayout);
    }

    /**
     * Module code for this screen, parsed from a fixed string.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("1300200100");
    }

    /**
     * Clears fields and VOs, switches to status 2 so the fields enable, fills today's date and
     * puts the logged-in user in the user label, which getBeanPreenchido saves as the author.
     */
    @Override
    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        setFoco(textData);
        textData.setText(Funcoes.formataData(Calendar.getInstance().getTime()));
        labelVlrUsuario.setText(Variaveis.login);
    }

    /**
     * Opens the search; a cancelled or failed search ends here. Otherwise, after pending events,
     * the record is shown and confirmation asked. Yes writes with mode 2 and calls
     * Conexao.arquivaSQL; an exception calls Conexao.anulaSQL and shows the reason. Whatever the
     * answer, the form is cleared and the bean reset.
     */
    @Override
    public void excluir() {
        naoConformidadeBean = (NaoConformidadeBean) pesquisar();
        if (naoConformidadeBean != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    preencherCampos(naoConformidadeBean);
                    if (Funcoes.mensagem(AbrirNaoConformidade.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        try {
                            naoConformidadeService.gravaAutoCopiaSemCommit(naoConformidadeBean, 2, Variaveis.filialPadrao, getCopiaFiliais());
                            Conexao.arquivaSQL();

                        } catch (Exception e) {
                            try {
                                Conexao.anulaSQL();
                            } catch (Exception e1) {
                            }
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível excluir.\n" + e.getMessage(), JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    limparCampos();
                    naoConformidadeBean = null;
                }
            });
        }
    }

    /**
     * Validates, builds the bean from the form, then checks lots against the material. Lots with
     * no material are refused; with material 10, a lot whose material is 11 is refused. Status 2
     * saves as situacao "A" with mode 0 and status 3 with mode 1; any other status writes nothing
     * but still calls Conexao.arquivaSQL and clears the form. On an exception the transaction is
     * undone with Conexao.anulaSQL and the form keeps its data.
     */
    @Override
    public void salvar() {
        if (validaCampos()) {
            try {
                naoConformidadeBean = (NaoConformidadeBean) getBeanPreenchido();
                if (!naoConformidadeBean.getLoteVos().isEmpty() && naoConformidadeBean.getMaterial() == null) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Material não pode ser removido pois existem lotes adicionados.", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                for (MaterialLoteVO materialLoteVO : naoConformidadeBean.getLoteVos()) {
                    if (naoConformidadeBean.getMaterial() != null) {

                        if (!materialLoteVO.getMaterial().getCodigo().equals(naoConformidadeBean.getMaterial().getCodigo())) {
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Existem lotes que não pertencem ao material adicionado.", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                }
                if (naoConformidadeBean != null) {
                    if (getStatus() == 2) {
                        naoConformidadeBean.setSituacao("A");
                        naoConformidadeService.gravaAutoCopiaSemCommit(naoConformidadeBean, 0, Variaveis.filialPadrao, getCopiaFiliais());
                    } else if (getStatus() == 3) {
                        naoConformidadeService.gravaAutoCopiaSemCommit(naoConformidadeBean, 1, Variaveis.filialPadrao, getCopiaFiliais());

                    }
                    Conexao.arquivaSQL();
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
                Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar a não conformidade.", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Base editing first, so the fields are enabled before focus moves to the date.
     */
    public void editar() {
        super.editar();
        setFoco(textData);
    }

    /**
     * Shows this panel in a modal 770 by 580 dialog. The button bar is emptied and only
     * botaoFechar is put back, with an extra listener that disposes the dialog.
     */
    public void visualizar() {
        JDialog visDialog = new JDialog();
        visDialog.add(this);
        visDialog.setResizable(false);
        visDialog.setPreferredSize(new Dimension(770, 580));
        visDialog.setMinimumSize(new Dimension(770, 580));
        visDialog.setTitle("Visualizando detalhes da não conformidade");
        visDialog.setModal(true);
        painelCrud.removeAll();
        painelOpcoes.removeAll();
        botaoFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                visDialog.dispose();
            }
        });
        painelCrud.add(botaoFechar);
        ScreenUtil.centralizar(visDialog);
        visDialog.setVisible(true);
        visDialog.pack();
    }

    /**
     * Clears every widget and the three tables and resets the bean. The sector edit flag, the
     * edited code and the dialog's temporary list are left as they are.
     */
    private void limparCampos(boolean b) {
        textAreaDescricao.setText("");
        labelVlrCodConvenio.setText("");
        textCodFornecedor.setText("");
        textCodLote.setText("");
        textCodMaterial.setText("");
        textCodNotaFiscal.setText("");
        textCodProcedencia.setText("");
        textCodRequisicao.setText("");
        textCodSetor.setText("");
        textCodOrigem.setText("");
        textCodTipo.setText("");
        labelResponsavelSetor.setText("");
        textData.setText("");
        labelVlrDataNcf.setText("");
        textDescAdicional.setText("");
        labelDescTelefone.setText("");
        labelVlrCodigo.setText("");
        labelVlrDescConvenio.setText("");
        labelVlrDescFornecedor.setText("");
        labelVlrDescLote.setText("");
        labelVlrDescMaterial.setText("");
        labelVlrDescProcedencia.setText("");
        labelVlrDescRequisicao.setText("");
        labelVlrDescSetor.setText("");
        labelVlrUsuario.setText("");
        labelVlrOrigem.setText("");
        labelVlrTipo.setText("");
        modeloLote.clear();
        modeloSetores.clear();
        modeloRequisicao.clear();
        checkboxUrgente.setSelected(false);
        labelVlrNotificado.setText("");
        naoConformidadeBean = null;
    }

    /**
     * Every listed widget is enabled only in status 2 or 3. The method ends by hiding the
     * adicional row, so ocultaProcedencia or a procedência lookup must show it again.
     */
    protected void controlaCampos() {
        textData.setEnabled(habilitaDesabilitaCampo());
        textCodProcedencia.setEnabled(habilitaDesabilitaCampo());
        textDescAdicional.setEnabled(habilitaDesabilitaCampo());
        textCodRequisicao.setEnabled(habilitaDesabilitaCampo());
        textCodFornecedor.setEnabled(habilitaDesabilitaCampo());
        textCodMaterial.setEnabled(habilitaDesabilitaCampo());
        textCodNotaFiscal.setEnabled(habilitaDesabilitaCampo());
        textCodLote.setEnabled(habilitaDesabilitaCampo());
        textCodSetor.setEnabled(habilitaDesabilitaCampo());
        textCodOrigem.setEnabled(habilitaDesabilitaCampo());
        labelResponsavelSetor.setEnabled(habilitaDesabilitaCampo());
        textAreaDescricao.setEnabled(habilitaDesabilitaCampo());
        textCodTipo.setEnabled(habilitaDesabilitaCampo());
        buttonAddLote.setEnabled(habilitaDesabilitaCampo());
        buttonAddSetor.setEnabled(habilitaDesabilitaCampo());
        buttonConvenio.setEnabled(habilitaDesabilitaCampo());
        buttonData.setEnabled(habilitaDesabilitaCampo());
        buttonDataNcf.setEnabled(habilitaDesabilitaCampo());
        buttonFornecedor.setEnabled(habilitaDesabilitaCampo());
        buttonLote.setEnabled(habilitaDesabilitaCampo());
        buttonMaterial.setEnabled(habilitaDesabilitaCampo());
        buttonProcedencia.setEnabled(habilitaDesabilitaCampo());
        buttonRequisicao.setEnabled(habilitaDesabilitaCampo());
        buttonSetor.setEnabled(habilitaDesabilitaCampo());
        buttonAddRequisicao.setEnabled(habilitaDesabilitaCampo());
        buttonOrigem.setEnabled(habilitaDesabilitaCampo());
        buttonTipo.setEnabled(habilitaDesabilitaCampo());
        scrollPaneLote.setEnabled(habilitaDesabilitaCampo());
        checkboxUrgente.setEnabled(habilitaDesabilitaCampo());
        buttonBuscarNotificado.setEnabled(habilitaDesabilitaCampo());
        linhaAdicionalVisivel(false);
    }

    /**
     * Status 2 is set by novo; status 3 is not set in this class and comes from the base class,
     * and salvar writes it with mode 1.
     */
    private boolean habilitaDesabilitaCampo() {
        return getStatus() == 3 || getStatus() == 2;
    }

    /**
     * VOs are nulled before the widgets are cleared. zerarObjetos leaves the user VO as it is.
     */
    protected void limparCampos() {
        zerarObjetos();
        limparCampos(true);
    }

    /**
     * Searches only records with situacao "A", then reloads the chosen one by branch, code and
     * situacao into the bean field. It resets the VO fields but fills no widgets; callers do that.
     * Returns null on cancel or error, the error being shown through ErrorLogger.
     */
    protected AbstractThreadBean pesquisar() {
        try {
            NaoConformidadeVO vo = (NaoConformidadeVO) naoConformidadeService.pesquisaVONcf(getTopLevelAncestor(), new NaoConformidadeVO(), "Pesquisando não conformidades", false, "A");
            if (vo == null) {
                return null;
            }
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("fil_codigo", vo.getFilial().getCodigo());
            chaves.put("nac_codigo", vo.getCodigo());
            chaves.put("nac_situacao", "A");
            naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService.getBean(chaves);
            zerarObjetos();
            // Print stays hidden for a loaded record whose code is 0 or less, even with print
            // access.
            buttonImprimir.setVisible(Acesso.getAcesso(ImprimirNaoConformidade.getModuloAcesso()) && naoConformidadeBean.getCodigo().intValue() > 0);

            return naoConformidadeBean;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Table rows are not affected; their VOs live in the table models and are cleared by
     * limparCampos(boolean).
     */
    private void zerarObjetos() {
        procedenciaVo = null;
        requisicaoVO = null;
        convenioVO = null;
        entidadeVO = null;
        materialVO = null;
        materialLoteVo = null;
        setorVO = null;
        notaFiscalVO = null;
        origemNaoConformidadeVO = null;
        tipoNaoConformidadeVO = null;
    }

    /**
     * Reuses the loaded bean when editing, otherwise creates one. The branch is parsed from the
     * default branch, the author is the user label, ncfDataHora is the current time and ncfData is
     * parsed as dd/MM/yyyy. The lists are rebuilt from the three tables on every call, so removed
     * rows are not kept.
     */
    protected AbstractThreadBean getBeanPreenchido() {
        if (naoConformidadeBean == null) {
            naoConformidadeBean = new NaoConformidadeBean();
        }

        FilialVO filialVO = new FilialVO();
        UsuarioVO usuarioVO = new UsuarioVO();
        usuarioVO.setCodigo(labelVlrUsuario.getText());
        filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        naoConformidadeBean.setUrgente(checkboxUrgente.isSelected());
        naoConformidadeBean.setFilial(filialVO);
        naoConformidadeBean.setProcedenciaNaoConformidade(procedenciaVo);
        naoConformidadeBean.setNcfDataHora(new Date());
        naoConformidadeBean.setUsuario(usuarioVO);
        naoConformidadeBean.setNcfData(Funcoes.getData("dd/MM/yyyy", textData.getText()));
        naoConformidadeBean.setMaterial(materialVO);
        naoConformidadeBean.setMaterialLote(materialLoteVo);
        naoConformidadeBean.setDescricao(textAreaDescricao.getText());
        naoConformidadeBean.setNotaFiscal(notaFiscalVO);
        naoConformidadeBean.setFornecedor(entidadeVO);
        naoConformidadeBean.setAdicional(textDescAdicional.getText());
        naoConformidadeBean.setSetorNaoConformidadeVOs(setorNcfVos());
        naoConformidadeBean.setLoteVos(materialLoteVos());
        naoConformidadeBean.setRequisicaoVos(requisicoes());
        naoConformidadeBean.setOrigemNaoConformidade(origemNaoConformidadeVO);
        naoConformidadeBean.setTipoNaoConformidade(tipoNaoConformidadeVO);
        return naoConformidadeBean;
    }

    /**
     * Parses the field as an int; a non-numeric text throws NumberFormatException to the caller,
     * which in the focus listener ends in "Fornecedor não identificado".
     */
    private Integer getCodigoFornecedor() {
        if (!Funcoes.textoVazio(textCodFornecedor)) {
            return Integer.parseInt(textCodFornecedor.getText());
        }
        return null;
    }

    private Integer getCodNota() {
        if (!Funcoes.textoVazio(textCodNotaFiscal)) {
            return Integer.parseInt(textCodNotaFiscal.getText());
        }
        return null;
    }

    /**
     * Reads the VO from each requisition row in table order. Each one is also written to
     * requisicaoVO, so after the call that field holds the last row's VO, or is unchanged when the
     * table is empty.
     */
    private List<RequisicaoVO> requisicoes() {
        List<RequisicaoVO> requisicaoVOs = new ArrayList<>();
        for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
            requisicaoVO = (RequisicaoVO) modeloRequisicao.getValueAt(i, COLUNA_REQUISICAO);
            requisicaoVOs.add(requisicaoVO);
        }
        return requisicaoVOs;
    }


    /**
     * Ignores null or non-NaoConformidadeBean input. Sets the VO fields from the bean so an
     * unchanged save writes them back, takes the first requisition as requisicaoVO, and fills the
     * widgets. Table rows are appended to whatever the tables already hold, skipping null entries.
     */
    protected void preencherCampos(AbstractThreadBean bean) {
        if (beanValido(bean)) {
            NaoConformidadeBean naoConformidadeBean = (NaoConformidadeBean) bean;
            procedenciaVo = naoConformidadeBean.getProcedenciaNaoConformidade();
            materialVO = naoConformidadeBean.getMaterial();
            notaFiscalVO = naoConformidadeBean.getNotaFiscal();
            entidadeVO = naoConformidadeBean.getFornecedor();
            origemNaoConformidadeVO = naoConformidadeBean.getOrigemNaoConformidade();
            tipoNaoConformidadeVO = naoConformidadeBean.getTipoNaoConformidade();
            // Only the first requisition becomes the current lookup value; all of them are still
            // added as rows below.
            if (!naoConformidadeBean.getRequisicaoVos().isEmpty()) {
                requisicaoVO = naoConformidadeBean.getRequisicaoVos().get(0);
            }
            labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
            textData.setText(Funcoes.formataData(naoConformidadeBean.getNcfData()));
            labelVlrUsuario.setText(getCodUser(naoConformidadeBean));
            textCodProcedencia.setText(getCodProcedencia(naoConformidadeBean));
            labelVlrDescProcedencia.setText(getDescricaoProcedencia(naoConformidadeBean));
            textDescAdicional.setText(naoConformidadeBean.getAdicional());
            checkboxUrgente.setSelected(naoConformidadeBean.getUrgente());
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

            textCodFornecedor.setText(getCodFornecedor(naoConformidadeBean));
            labelVlrDescFornecedor.setText(getFantasia(naoConformidadeBean));
            textCodMaterial.setText(getCodMaterial(naoConformidadeBean));
            labelVlrDescMaterial.setText(getDescMaterial(naoConformidadeBean));
            textCodNotaFiscal.setText(getCodNotaFiscal(naoConformidadeBean));
            textCodOrigem.setText(getCodOrigem(naoConformidadeBean));
            labelVlrOrigem.setText(getDescOrigem(naoConformidadeBean));
            textCodTipo.setText(getCodTipo(naoConformidadeBean));
            labelVlrTipo.setText(getDescTipo(naoConformidadeBean));

            for (MaterialLoteVO mlVo : naoConformidadeBean.getLoteVos()) {
                if (mlVo != null) {
                    addLinhaTabelaLote(mlVo);
                }
            }
            // Sectors come from the bean's temporary list, each row using the overload that
            // rebuilds the notified text.
            for (SetorNaoConformidadeVO setorVO : naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                if (setorVO != null) {
                    addLinhaTabelaSetor(setorVO);
                }
            }
            textAreaDescricao.setText(naoConformidadeBean.getDescricao());
        }
    }

    /**
     * Returns "" when the nota fiscal is null, so setText never receives a null from a record
     * without one; the getters below follow the same rule for their own part of the bean.
     */
    private String getCodNotaFiscal(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getNotaFiscal() != null) {
            return naoConformidadeBean.getNotaFiscal().getCodigo().toString();
        } else if (naoConformidadeBean.getNotaFiscal() != null) {
            return String.valueOf(naoConformidadeBean.getNotaFiscal().getCodigo());
        }
        return "";
    }

    private String getCodOrigem(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getOrigemNaoConformidade() != null) {
            return naoConformidadeBean.getOrigemNaoConformidade().getCodigo().toString();
        }
        return "";
    }

    private String getDescOrigem(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getOrigemNaoConformidade() != null) {
            return naoConformidadeBean.getOrigemNaoConformidade().getDescricao();
        }
        return "";
    }

    private String getCodTipo(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getTipoNaoConformidade() != null) {
            return naoConformidadeBean.getTipoNaoConformidade().getCodigo().toString();
        }
        return "";
    }

    private String getDescTipo(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getTipoNaoConformidade() != null) {
            return naoConformidadeBean.getTipoNaoConformidade().getDescricao();
        }
        return "";
    }

    /**
     * Also accepts a null bean and returns "" for it.
     */
    private String getDescMaterial(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean != null && naoConformidadeBean.getMaterial() != null) {
            return naoConformidadeBean.getMaterial().getDescricao();

        }
        return "";
    }

    private String getCodMaterial(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getMaterial() != null) {
            return naoConformidadeBean.getMaterial().getCodigo().toString();
        }
        return "";
    }

    private String getFantasia(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getFornecedor() != null) {
            return naoConformidadeBean.getFornecedor().getFantasia();
        }
        return "";
    }

    private String getCodFornecedor(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getFornecedor() != null) {
            return naoConformidadeBean.getFornecedor().getCodigo().toString();
        }
        return "";
    }

    private String getDescricaoProcedencia(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getProcedenciaNaoConformidade() != null) {
            return naoConformidadeBean.getProcedenciaNaoConformidade().getDescricao();
        }
        return "";
    }

    private String getCodProcedencia(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getProcedenciaNaoConformidade() != null) {
            return naoConformidadeBean.getProcedenciaNaoConformidade().getCodigo().toString();
        }
        return "";
    }

    private String getCodUser(NaoConformidadeBean naoConformidadeBean) {
        if (naoConformidadeBean.getUsuario() != null) {
            return naoConformidadeBean.getUsuario().getCodigo();
        }
        return "";
    }

    /**
     * instanceof is already false for null; the result gates preencherCampos.
     */
    private boolean beanValido(AbstractThreadBean bean) {
        return bean != null && bean instanceof NaoConformidadeBean;
    }

    /**
     * Passed to gravaAutoCopiaSemCommit by salvar and excluir; this class returns null and a
     * subclass may override it.
     */
    protected String getCopiaFiliais() {
        return null;
    }

    /**
     * Checks stop at the first failure, showing a warning and moving focus: date, then procedência
     * when it is not hidden by access, then adicional when the procedência asks for a description,
     * then the description text. Example: procedência shown and its field empty gives "O campo
     * procedência deve ser informado." and returns false.
     */
    public boolean validaCampos() {
        if (!Funcoes.verificaData(textData.getText())) {
            Funcoes.mensagem(this, "O campo data deve ser informado.", JOptionPane.WARNING_MESSAGE);
            setFoco(textData);
            return false;
        } else if ((Funcoes.textoVazio(textCodProcedencia) || procedenciaVo == null) && !Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            Funcoes.mensagem(this, "O campo procedência deve ser informado.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodProcedencia);
            return false;
        } else if (Funcoes.textoVazio(textDescAdicional) && procedenciaVo != null && procedenciaVo.getSolicitarDescricao()) {
            Funcoes.mensagem(this, "o campo adicional deve ser informado.", JOptionPane.WARNING_MESSAGE);
            setFoco(textDescAdicional);
            return false;
        } else if (Funcoes.textoVazio(textAreaDescricao.getText())) {
            Funcoes.mensagem(this, "O campo descrição deve ser informado.", JOptionPane.WARNING_MESSAGE);
            setFoco(textAreaDescricao);
            return false;
        }
        return true;
    }

    /**
     * Both search-return hooks return null for this form.
     */
    public String getRetornoParaPesquisa() {
        return null;
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    /**
     * Dispatches on the event source; only one branch runs per event. The notified branch needs a
     * resolved sector and its code in the field, then clears the dialog model and chooses which
     * user list to load before showing the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonData) {
            Funcoes.mostraData(textData, buttonData, painelCentral, true);
        } else if (e.getSource() == buttonProcedencia) {
            pesquisaProcedencia();
        } else if (e.getSource() == buttonRequisicao) {
            pesquisaRequisicao();
        } else if (e.getSource() == buttonFornecedor) {
            pesquisaFornecedor();
        } else if (e.getSource() == buttonMaterial) {
            pesquisaMaterial();
        } else if (e.getSource() == buttonLote) {
            pesquisaLote();
        } else if (e.getSource() == buttonSetor) {
            pesquisaSetor();
        } else if (e.getSource() == buttonOrigem) {
            pesquisaOrigem();
        } else if (e.getSource() == buttonTipo) {
            pesquisaTipo();
        } else if (e.getSource() == buttonBuscarNotificado) {

            buttonBuscarNotificado.transferFocus();
            if (setorVO == null || Funcoes.textoVazio(textCodSetor)) {
                Funcoes.mensagem(this.getTopLevelAncestor(), "Informe o setor.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textCodSetor);
                return;
            }


            jDialogNotificados.limparModeloNotificados();
            // While editing, setorVO is re-read from the selected row when its index is above 0.
            // If that sector still matches the typed code, the dialog gets the row's stored list;
            // otherwise no list is added to the cleared model.
            if (editandoSetor) {
                int linhaSelecionada = tableSetor.getSelectedRow();
                if (linhaSelecionada > 0) {
                    setorVO = (SetorVO) modeloSetores.getValueAt(linhaSelecionada, COLUNA_SETOR);
                }

                if (setorVO == null || setorVO.getCodigo().toString().trim().equals(textCodSetor.getText().trim())) {
                    jDialogNotificados.addListaSetoresUsuario((List<SetorNaoConformidadeUsuarioBean>) modeloSetores.getValueAt(linhaSelecionada, COLUNA_SETOR + 1));
                } else {
                    jDialogNotificados.getSetorNaoConformidadeUsuarioBeansTemp();

                }
            } else {
                jDialogNotificados.addListaSetoresUsuario(jDialogNotificados.getSetorNaoConformidadeUsuarioBeansTemp());
            }
            jDialogNotificados.setVisible(true);
        }
    }

    /**
     * A cancelled search marks the label "Não cadastrado" but keeps origemNaoConformidadeVO
     * unchanged; pesquisaTipo below behaves the same way.
     */
    private void pesquisaOrigem() {
        OrigemNaoConformidadeVO setVo = (OrigemNaoConformidadeVO) origemNaoConformidadeService.pesquisaVO(Laboratorio.getInstancia(), new OrigemNaoConformidadeVO(), "Pesquisando origem", true);
        if (setVo != null) {
            origemNaoConformidadeVO = setVo;
            textCodOrigem.setText(setVo.getCodigo().toString());
            labelVlrOrigem.setText(setVo.getDescricao());
        } else {
            labelVlrOrigem.setText("Não cadastrado");
            textCodOrigem.selectAll();
        }

    }

    private void pesquisaTipo() {
        TipoNaoConformidadeVO setVo = (TipoNaoConformidadeVO) tipoNaoConformidadeService.pesquisaVO(Laboratorio.getInstancia(), new TipoNaoConformidadeVO(), "Pesquisando tipo", true);
        if (setVo != null) {
            tipoNaoConformidadeVO = setVo;
            textCodTipo.setText(setVo.getCodigo().toString());
            labelVlrTipo.setText(setVo.getDescricao());
        } else {
            labelVlrTipo.setText("Não cadastrado");
            textCodTipo.selectAll();
        }

    }

    /**
     * Unlike origem and tipo, a cancelled search also nulls materialVO. Focus returns to the
     * material field either way.
     */
    private void pesquisaMaterial() {
        MaterialVO matVO = (MaterialVO) materialService.pesquisaAtivosVO(Laboratorio.getInstancia(), new MaterialVO(), "Pesquisando Materiais", true);
        if (matVO != null) {
            materialVO = matVO;
            textCodMaterial.setText(matVO.getCodigo().toString());
            labelVlrDescMaterial.setText(matVO.getDescricao());
        } else {
            materialVO = null;
            labelVlrDescMaterial.setText("Não cadastrado");
            textCodMaterial.selectAll();
        }
        setFoco(textCodMaterial);
    }

    /**
     * A cancelled search nulls entidadeVO, like material.
     */
    private void pesquisaFornecedor() {
        EntidadeVO entVO = (EntidadeVO) entidadeService.pesquisaVO(Laboratorio.getInstancia(), new EntidadeVO(), "Pesquisando Fornecedores", true);
        if (entVO != null) {
            entidadeVO = entVO;
            textCodFornecedor.setText(entVO.getCodigo().toString());
            labelVlrDescFornecedor.setText(entVO.getFantasia());
        } else {
            entidadeVO = null;
            labelVlrDescFornecedor.setText("Não cadastrado");
            textCodFornecedor.selectAll();
        }
        setFoco(textCodFornecedor);
    }

    /**
     * A cancelled search nulls requisicaoVO, so the OK button refuses to add until a requisition
     * is resolved again.
     */
    private void pesquisaRequisicao() {
        RequisicaoVO reqVO = (RequisicaoVO) requisicaoService.pesquisaVO(Laboratorio.getInstancia(), new RequisicaoVO(), "Pesquisando Requisições", true);
        if (reqVO != null) {
            requisicaoVO = reqVO;
            mostrarDadoRequisicao(reqVO);
        } else {
            requisicaoVO = null;
            labelVlrDescRequisicao.setText("Não cadastrado");
            textCodRequisicao.selectAll();
        }
        setFoco(textCodRequisicao);
    }


    /**
     * Besides code and patient name, fills the date and the convênio code and name, which are
     * hidden by ocultaCampos.
     */
    private void mostrarDadoRequisicao(RequisicaoVO reqVO) {
        textCodRequisicao.setText(reqVO.getCodigo().toString());
        labelVlrDescRequisicao.setText(reqVO.getPaciente().getNome());
        labelVlrDataNcf.setText(Funcoes.formataData("dd/MM/yyyy", reqVO.getData()));
        labelVlrCodConvenio.setText(reqVO.getConvenio().getCodigo().toString());
        labelVlrDescConvenio.setText(reqVO.getConvenio().getFantasia());
    }

    /**
     * On a pick the adicional row follows the procedência's getSolicitarDescricao flag. Focus
     * returns to the procedência field only when no description is requested; otherwise
     * linhaAdicionalVisivel has already moved it to the adicional field, unless access hides that
     * row.
     */
    private void pesquisaProcedencia() {
        ProcedenciaNaoConformidadeVO vo = (ProcedenciaNaoConformidadeVO) service.pesquisaVO(
                Laboratorio.getInstancia(),
                new ProcedenciaNaoConformidadeVO(),
                "Pesquisando procedências de não conformidade",
                true);
        if (vo != null) {
            procedenciaVo = vo;
            textCodProcedencia.setText(vo.getCodigo().toString());
            labelVlrDescProcedencia.setText(vo.getDescricao());
            if (procedenciaVo.getSolicitarDescricao()) {
                linhaAdicionalVisivel(true);
            } else {
                linhaAdicionalVisivel(false);
            }
        } else {
            procedenciaVo = null;
            labelVlrDescProcedencia.setText("Não cadastrado");
            textCodProcedencia.selectAll();
        }
        // Skipped for a null procedência, so after a cancel focus stays where the search left it.
        if (procedenciaVo != null && procedenciaVo.getSolicitarDescricao() == false) {
            setFoco(textCodProcedencia);
        }
    }

    /**
     * With the procedência-hide access granted, a request to show is turned into hiding and no
     * focus is requested. In every other case the row follows b and focus is requested on the
     * adicional field, even when b is false and the field is being hidden.
     */
    private void linhaAdicionalVisivel(boolean b) {
        if (b && Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            labelAdicional.setVisible(false);
            textDescAdicional.setVisible(false);
        } else {
            labelAdicional.setVisible(b);
            textDescAdicional.setVisible(b);
            setFoco(textDescAdicional);
        }
    }

    /**
     * A pick fills the code, description and responsible labels; a cancel marks "Não cadastrado"
     * but keeps setorVO. Either way focus moves to the OK button and the notified label, the edit
     * flag and the dialog's temporary list are reset, so a search ends any row editing.
     */
    private void pesquisaSetor() {
        SetorVO setVo = (SetorVO) setorService.pesquisaVO(Laboratorio.getInstancia(), new SetorVO(), "Pesquisando setores", true);
        if (setVo != null) {
            setorVO = setVo;
            textCodSetor.setText(setVo.getCodigo().toString());
            labelVlrDescSetor.setText(setVo.getDescricao());
            labelResponsavelSetor.setText(setVo.getUsuario().getCodigo());
        } else {
            labelVlrDescSetor.setText("Não cadastrado");
            labelResponsavelSetor.setText("");
            textCodSetor.selectAll();
        }
        setFoco(buttonAddSetor);
        labelVlrNotificado.setText("");
        editandoSetor = false;
        jDialogNotificados.getSetorNaoConformidadeUsuarioBeansTemp().clear();
    }

    /**
     * Requires a resolved material and passes its code to the search, so only lots of that
     * material are offered.
     */
    private void pesquisaLote() {
        if (!materialInformado()) {
            return;
        }
        MaterialLoteVO loteVo = (MaterialLoteVO) materialLoteService.pesquisaVO(Laboratorio.getInstancia(), new MaterialLoteVO(), "Pesquisando lotes", textCodMaterial.getText(), true);
        if (loteVo != null) {
            materialLoteVo = loteVo;
            textCodLote.setText(loteVo.getCodigo().toString());
            labelVlrDescLote.setText(loteVo.getLote());
        } else {
            labelVlrDescLote.setText("Não cadastrado");
            textCodLote.selectAll();
        }
        setFoco(textCodLote);
    }

    /**
     * Warns and refocuses when the material field is empty or the label shows "Não cadastrado",
     * compared without regard to case; setorlInformado and requisicaoInformada below apply the
     * same rule to their own field and label.
     */
    private boolean materialInformado() {
        if (Funcoes.textoVazio(textCodMaterial.getText()) || labelVlrDescMaterial.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this, "Informe o material.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodMaterial);
            return false;
        }
        return true;
    }

    private boolean setorlInformado() {
        if (Funcoes.textoVazio(textCodSetor.getText()) || labelVlrDescSetor.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this, "Informe o setor.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodSetor);
            return false;
        }
        return true;
    }

    private boolean requisicaoInformada() {
        if (Funcoes.textoVazio(textCodRequisicao.getText()) || labelVlrDescRequisicao.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this, "Informe a requisição.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodRequisicao);
            return false;
        }
        return true;
    }

    /**
     * Inverse of validaLote with a warning; loteInformado, setorInformado and validarRequisicao
     * return true when the entry is usable.
     */
    private boolean loteInformado() {
        if (validaLote()) {
            Funcoes.mensagem(this, "Informe o lote.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodLote);
            return false;
        }
        return true;
    }

    private boolean setorInformado() {
        if (validaSetor()) {
            Funcoes.mensagem(this, "Informe o setor.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodSetor);
            return false;
        }
        return true;
    }

    private boolean validarRequisicao() {
        if (validaRequisicao()) {
            Funcoes.mensagem(this, "Informe a requisição.", JOptionPane.WARNING_MESSAGE);
            setFoco(textCodRequisicao);
            return false;
        }
        return true;
    }

    /**
     * Returns true when the lot is not usable: empty field or "Não cadastrado" label. The same
     * holds for validaSetor and validaRequisicao.
     */
    private boolean validaLote() {
        return Funcoes.textoVazio(textCodLote.getText()) || labelVlrDescLote.getText().equalsIgnoreCase("Não cadastrado");
    }

    private boolean validaSetor() {
        return Funcoes.textoVazio(textCodSetor.getText()) || labelVlrDescSetor.getText().equalsIgnoreCase("Não cadastrado");
    }

    private boolean validaRequisicao() {
        return Funcoes.textoVazio(textCodRequisicao.getText()) || labelVlrDescRequisicao.getText().equalsIgnoreCase("Não cadastrado");
    }

    /**
     * Every focus move in this form goes through ScreenUtil.requisitarFoco.
     */
    private void setFoco(Component comp) {
        ScreenUtil.requisitarFoco(comp);
    }

    /**
     * The three access codes are parsed to long on each call and checked with Acesso.getAcesso by
     * callers.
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
     * With access granted, hides the procedência and adicional widgets; without it, shows all of
     * them, and montarTela then hides the adicional row again until a procedência asks for it.
     */
    private void ocultaProcedencia() {
        if (Acesso.getAcesso(getModuloAcessoOcultarProcedencia())) {
            labelProcedencia.setVisible(false);
            labelVlrDescProcedencia.setVisible(false);
            textCodProcedencia.setVisible(false);
            buttonProcedencia.setVisible(false);
            labelAdicional.setVisible(false);
            textDescAdicional.setVisible(false);
        } else {
            labelProcedencia.setVisible(true);
            labelVlrDescProcedencia.setVisible(true);
            textCodProcedencia.setVisible(true);
            buttonProcedencia.setVisible(true);
            labelAdicional.setVisible(true);
            textDescAdicional.setVisible(true);
        }
    }
}
