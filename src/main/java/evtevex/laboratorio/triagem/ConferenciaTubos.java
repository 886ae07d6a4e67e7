/*
 * Scans tube labels and lists the requisitions they belong to, with the exams of the selected
 * requisition and their situation. An Enter in the tube field parses the label with
 * DescritorCodigoEtiqueta, checks it with TuboDao, and passes filial and requisition to
 * carregarRequisicao. That method fetches the requisition, its non-excluded exams and, on request,
 * its multiguides, then appends a row and selects it. Each requisition row keeps its exam list as
 * a hidden fourth value, and selecting the row rebuilds the exam table from that list. Scanning
 * works only after novo() sets status 2, and the Delete key drops a requisition row.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTitledBorder;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConferenciaTubos extends FrmCadPadrao {

    /**
     * Returned by the static getModuloAcesso; Long.parseLong does not keep the leading zero of the
     * text.
     */
    private static final long ACESSO_ACESSAR = Long.parseLong("0301100000");
    public static final int DIGITOS_ETIQUETA = 4;
    /* Colunas das Tabelas */
    private final int COLUNA_FILIAL = 0;
    private final int COLUNA_REQUISICAO = 1;
    private final int COLUNA_PACIENTE = 2;
    /**
     * Index 3 is not one of the three headers of modeloRequisicoes. It holds the ArrayList of
     * ExameRequisicaoBean that carregarRequisicao stores as a fourth row value and that the
     * selection listener reads back.
     */
    private final int COLUNA_EXAMES = 3;
    /**
     * Indices 0 to 4 address modeloExames; index 4 lies past its four headers and holds the
     * ExameRequisicaoBean itself in each exam row.
     */
    private final int COLUNA_CODIGO_EXAME = 0;
    private final int COLUNA_DESCRICAO_EXAME = 1;
    private final int COLUNA_MATERIAL = 2;
    private final int COLUNA_SITUACAO = 3;
    private final int COLUNA_OBJETO = 4;
    /* Retornos */
    private final int RETORNO_OK = 0;
    private final int RETORNO_ALGUNS = 1;
    private final int RETORNO_TODOS = 2;
    /* Controles do Formulário */
    /*Painel de adição de tubo*/
    private JLabel labelFilial = new JLabel("Filial:");
    private JLabel labelRequisicao = new JLabel("Requisição:");
    private JLabel labelTubo = new JLabel("Tubo:");
    /**
     * The width is the sum of the configured digit counts for the filial, requisition and tube
     * parts of a label.
     */
    private TTextField textTubo = new TTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), TTextField.INTEIRO);
    /*Painéis do formulário*/
    private JPanel panelAdicionar = new JPanel(new GridBagLayout());
    private JPanel panelEsquerda = new JPanel(new GridBagLayout());
    private JPanel panelDireita = new JPanel(new GridBagLayout());
    /*JSplitPane que divide a tela*/
    private JPanel panelRequisicao = new JPanel(new BorderLayout());
    private JPanel panelExame = new JPanel(new BorderLayout());
    private JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelEsquerda, panelDireita);
    /*Tabela que lista requisições*/
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Filial", "Requisição", "Paciente"});
    private JTable tableRequisicoes = new JTable(modeloRequisicoes);
    private JScrollPane scrollRequisicoes = new JScrollPane();
    /*Tabela que lista exames*/
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Exame", "Material", "Situação"});
    private JTable tableExames = new JTable(modeloExames);
    private JScrollPane scrollExames = new JScrollPane();
    /*Listener para qualquer teclado, para reconhecimento do teclado de códigos*/
    @SuppressWarnings("serial")
	private KeyAdapter keyListener = new KeyAdapter() {

        /**
         * Evento lançado quando tecla digitada
         * @param e KeyEvent
         */
        public void keyPressed(KeyEvent e) {
            // Acts only on the tube field and only when it holds text, so Enter on an empty field
            // does nothing.
            if ((e.getSource() == textTubo) && !Funcoes.textoVazio(textTubo)) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String etiqueta = textTubo.getText();
                    DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(etiqueta);
                    // getDescritor gives null for a label it cannot parse; selecting the text lets
                    // the next entry replace it.
                    if (dce == null) {
                        Funcoes.mensagem(ConferenciaTubos.this, "A etiqueta \"" + etiqueta + "\" não é válida.", JOptionPane.WARNING_MESSAGE);
                        textTubo.selectAll();
                    } else {
                        new TuboDao();
                        // A label that parses must still exist as a registered tube before its
                        // requisition is loaded.
                        if (!TuboDao.contemCadastro(dce)) {
                            Funcoes.mensagem(ConferenciaTubos.this, "A etiqueta \"" + etiqueta + "\" não está cadastrada", JOptionPane.INFORMATION_MESSAGE);
                            textTubo.selectAll();
                        } else {
                            // true, true: select the requisition row afterwards and look for its
                            // multiguides.
                            carregarRequisicao(dce.getFilial(), dce.getRequisicao(), true, true);
                            textTubo.clear();
                        }
                    }
                    // Runs after every Enter, valid or not, so the next entry goes back into the
                    // tube field.
                    ScreenUtil.requisitarFoco(textTubo);
                }
            }
        }
    };

    /**
     * Cria um novo ConferenciaTubos
     */
    public ConferenciaTubos() {
        Funcoes.criaBarraDescricao(this, "Conferência de tubos", "Conferência da situação do resultado dos exames do tubo", "triagem/conferencia_tubo.jpg");
        // The save, cancel, delete and edit overrides below are empty, so their buttons are
        // hidden; Novo and Fechar remain.
        botaoEditar.setVisible(false);
        botaoCancelar.setVisible(false);
        botaoExcluir.setVisible(false);
        botaoSalvar.setVisible(false);
        painelCentral.setLayout(new GridBagLayout());
        // The top pane, with the requisitions, receives 60% of any extra height.
        split.setResizeWeight(0.6);
        modeloRequisicoes.setColumnSize(new int[]{50, 90, 0}, tableRequisicoes);
        modeloExames.setColumnSize(new int[]{60, 0, 80, 100}, tableExames);
        // Each ModeloGridTable also serves as a mouse listener on its table header, so header
        // clicks are handled by the model.
        tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);
        tableExames.getTableHeader().addMouseListener(modeloExames);
        scrollRequisicoes.setViewportView(tableRequisicoes);
        scrollExames.setViewportView(tableExames);
        textTubo.addKeyListener(keyListener);
        tableRequisicoes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Requisitions start sorted ascending by requisition number.
        modeloRequisicoes.ordenarColuna(COLUNA_REQUISICAO);
        modeloRequisicoes.setSentidoOrdenacao(ModeloGridTable.SENTIDO_ASC);
        tableRequisicoes.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                controlaCampos();
                int row = tableRequisicoes.getSelectedRow();
                // A selected row rebuilds the exam table from the list stored in that row. With no
                // selection, for example after a removal, the exam table is just emptied.
                if (row > -1) {
                    modeloExames.clear();
                    @SuppressWarnings("unchecked")
					ArrayList<ExameRequisicaoBean> lista =
                    (ArrayList<ExameRequisicaoBean>) modeloRequisicoes.getValueAt(
                    row, COLUNA_EXAMES);
                    if (lista != null) {
                        //Preenche a lista de exames
                        for (int i = 0; i < lista.size(); i++) {
                            ExameRequisicaoBean exame = lista.get(i);
                            // Busca valores de exame/material
                            ExameMatColetaVO exameMatCol = null;
                            try {
                                // Looks up the exam/material pair by filial code, exam code and
                                // material code, and copies its slide count into the bean. The
                                // bean is the object held in the requisition row, so the value
                                // stays for later selections of that row.
                                exameMatCol =
                                (ExameMatColetaVO) new ExameMatColetaService().getVO(exame.getFilial().getCodigo().toString(),
                                        exame.getExame().getCodigo(),
                                        exame.getMaterialColeta().getCodigo().toString());
                                exame.setQuantidadeLaminas(exameMatCol.getQuantidadeLaminas());
                            } catch (Exception e1) {
                                ErrorLogger.mostraMensagem(ConferenciaTubos.this, "Não foi possível carregar dados do exame.\n" + e1.getMessage(), e1.getStackTrace());
                                return;
                            }

                            // The fifth value, the bean itself, is kept beyond the four headers at
                            // COLUNA_OBJETO.
                            modeloExames.addLine(new Object[]{exame.getExame().getCodigo(),
                                        exame.getExame().getDescricao(),
                                        exame.getMaterialColeta().getDescricao(),
                                        Tipos.tipoSituacaoExame(exame.getSituacao()),
                                        exame});
                        }
                    }
                    // Rows were appended in list order, so the current sort column is applied
                    // again without flipping its direction.
                    modeloExames.ordenarColunaSemTrocarSentido(modeloExames.getColunaOrdenacao());
                } else {
                    modeloExames.clear();
                }
            }
        });
        tableRequisicoes.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // Delete removes the selected requisition; removerRequisicao ignores -1 when
                // nothing is selected.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removerRequisicao(
                            tableRequisicoes.getSelectedRow());
                }
            }
        });
        scrollExames.setPreferredSize(new Dimension(200, 20));
        scrollExames.setMinimumSize(new Dimension(200, 20));
        tableExames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        modeloExames.ordenarColuna(COLUNA_CODIGO_EXAME);
        modeloExames.setSentidoOrdenacao(ModeloGridTable.SENTIDO_ASC);
        tableExames.setDefaultRenderer(Object.class,
                new ExamesTuboRender());
        tableExames.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                controlaCampos();
            }
        });
        // Row 0 holds the tube entry panel with no vertical weight. Row 1 holds the split pane,
        // which takes all extra space and gets a 10-pixel top gap while keeping the default left,
        // bottom and right insets.
        GridBagConstraints c = new GridBagConstraints();
        Insets insets = c.insets;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.00;
        c.weighty = 0.00;
        painelCentral.add(panelAdicionar, c);
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.00;
        c.insets = new Insets(10, insets.left, insets.bottom, insets.right);
        painelCentral.add(split, c);
        //lista de requisições
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.00;
        c.weighty = 1.00;
        panelEsquerda.add(panelRequisicao, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.00;
        c.weighty = 1.00;
        panelDireita.add(panelExame, c);
        //Painel que adiciona
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.00;
        c.weighty = 0.00;
        //Texto tubo
        labelTubo.setLabelFor(textTubo);
        labelTubo.setDisplayedMnemonic('u');
        labelTubo.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        panelAdicionar.add(labelTubo, c);
        c.gridx++;
        textTubo.setPreferredSize(new Dimension(150, 20));
        textTubo.setMinimumSize(new Dimension(150, 20));
        panelAdicionar.add(textTubo, c);
        c.gridx++;
        c.insets = insets;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.00;
        c.gridwidth = 1;
        // This empty label, with weightx 1, takes the spare width and keeps the tube label and
        // field at the left.
        panelAdicionar.add(new JLabel(), c);
        //Campos Filial/Requisição
        panelRequisicao.setPreferredSize(new Dimension(350, 20));
        panelRequisicao.setMinimumSize(new Dimension(300, 20));
        TTitledBorder b1 = new TTitledBorder("Requisições", 'R', painelCentral,
                tableRequisicoes);
        panelRequisicao.setBorder(b1);
        panelRequisicao.add(scrollRequisicoes, BorderLayout.CENTER);
        //Campos Exames/Material/Situação
        TTitledBorder b2 = new TTitledBorder("Exames da requisição selecionada",
                'x', painelCentral, tableExames);
        panelExame.setBorder(b2);
        panelExame.add(scrollExames, BorderLayout.CENTER);
        Funcoes.montaEnter(painelCentral);
        ScreenUtil.requisitarFoco(textTubo);
        // Sets the starting enabled state; the tube field stays disabled until getStatus() returns
        // 2.
        controlaCampos();
    }

    /* MÉTODOS */
    private void removerRequisicao(int row) {
        // -1 means no selection. The exam table is cleared together with the row, because its
        // exams belonged to the removed requisition.
        if (row > -1) {
            modeloRequisicoes.removeLine(row);
            modeloExames.clear();
        }
    }

    /**
     * Controla campos como ativados e desativados. Este método acessa a variável
     * de status da classe, para determinar as ações dos componentes.
     */
    private void controlaCampos() {
        // Status 2 is the value novo() sets, and it is the only status that enables the tube
        // field.
        textTubo.setEnabled(getStatus() == 2);
        botaoNovo.setEnabled(true);
        botaoFechar.setEnabled(true);
    }

    @Override
	public void novo() {
        // Starts a fresh check: both tables are emptied, then status 2 enables scanning.
        textTubo.clear();
        modeloRequisicoes.clear();
        modeloExames.clear();
        setStatus(2);
        controlaCampos();
        ScreenUtil.requisitarFoco(textTubo);
    }

    /**
     * Empty, like the other deprecated overrides; the matching buttons are hidden in the
     * constructor.
     */
    @Override
    @Deprecated
    public void salvar() {
    }

    @Override
    @Deprecated
    public void cancelar() {
    }

    @Override
    @Deprecated
    public void excluir() {
    }

    @Override
    @Deprecated
    public void editar() {
    }

    @Override
	public void fechar() {
        // Hides the frame rather than disposing it, so the frame and its table rows are kept.
        setVisible(false);
    }

    @Override
	@Deprecated
    public boolean validaCampos() {
        // Nothing on this screen is saved, so there is nothing to validate.
        return true;
    }

    @Override
    @Deprecated
    public String getRetornoParaPesquisa() {
        return null;
    }

    @Override
    @Deprecated
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    public static long getModuloAcesso() {
        return ACESSO_ACESSAR;
    }

    /**
     * Looks up a requisition and appends it to modeloRequisicoes. posicionarRequisicaoPrincipal
     * selects the row, or only focuses an already listed one, and pesquisarMultiguia looks for
     * multiguides and asks whether to load them too.
     */
    private void carregarRequisicao(String codigoFilial, String codigoRequisicao, boolean posicionarRequisicaoPrincipal, boolean pesquisarMultiguia) {
        //Cria Hashmap para fazer pesquisa
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", codigoFilial);
        chaves.put("req_codigo", codigoRequisicao);
        // A requisition already in the table is selected and focused, not fetched again; this loop
        // returns only when posicionarRequisicaoPrincipal is true. Codes are compared as strings,
        // ignoring case.
        for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
            String filialAux =
                    modeloRequisicoes.getValueAt(i, COLUNA_FILIAL).toString();
            String requisicaoAux =
                    modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString();
            if (codigoFilial.equalsIgnoreCase(filialAux) && codigoRequisicao.equalsIgnoreCase(requisicaoAux)
                    && posicionarRequisicaoPrincipal) {
                tableRequisicoes.getSelectionModel().setSelectionInterval(i,
                        i);
                ScreenUtil.requisitarFoco(tableRequisicoes);
                return;
            }
        }
        RequisicaoVO requisicao = null;
        try {
            // The lookup key is fil_codigo plus req_codigo.
            requisicao = (RequisicaoVO) new RequisicaoService().getVO(chaves);
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        // When the lookup finds nothing, no row is added.
        if (requisicao == null) {
            Funcoes.mensagem(this, "A requisição não foi localizada.", JOptionPane.WARNING_MESSAGE);
            return;
        }

        ArrayList<ExameRequisicaoBean> exames = null;

        try {
            // Reuses the same key map and adds exr_excluido = false, so excluded exams stay out of
            // the list stored in the row.
            chaves.put("exr_excluido", false);
            exames = new ExameRequisicaoService().getBeans(chaves);
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        // Stays null when no search is asked for, which skips the question below. An SQLException
        // returns before the row is added.
        Integer[] multiguias = null;
        if (pesquisarMultiguia) {
            try {
                multiguias = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao);
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar as multiguias.\n" + ex.getMessage(), ex.getStackTrace());
                return;
            }
        }

        boolean inserirMultiguias = false;
        if ((multiguias != null) && (multiguias.length > 0)) {
            // Joins the numbers with ", ", adding the separator only once the text is non-empty:
            // multiguides 12 and 15 give "12, 15".
            String mensagem = "";
            for (Integer i : multiguias) {
                if (!Funcoes.textoVazio(mensagem)) {
                    mensagem += ", ";
                }
                mensagem += String.valueOf(i);
            }
            // Only an OK answer to the question loads the multiguides.
            inserirMultiguias =
                    (Funcoes.mensagem(this, "A requisição possui as seguintes multiguias:\n " + mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION);
        }

        // The fourth value is the exam list, which the selection listener reads back.
        modeloRequisicoes.addLine(new Object[]{requisicao.getFilial().getCodigo(),
                    requisicao.getCodigo(),
                    requisicao.getPaciente().getNome(),
                    exames});
        if (inserirMultiguias && (multiguias != null) && (multiguias.length > 0)) {
            for (Integer i : multiguias) {
                // Each multiguide is loaded from the same filial with false, false. It is appended
                // without being selected and without a search for its own multiguides, so the
                // recursion goes only one level deep; its errors show on their own.
                carregarRequisicao(codigoFilial, String.valueOf(i), false, false);
            }
        }
        // The row is found by value because the table's sorting may have put it anywhere.
        // Selecting it fires the listener that fills the exam table.
        if (posicionarRequisicaoPrincipal) {
            //Posicionar o foco da seleção no registro
            for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
                String filialAux =
                        modeloRequisicoes.getValueAt(i, COLUNA_FILIAL).toString();
                String requisicaoAux =
                        modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString();
                if (codigoFilial.equalsIgnoreCase(filialAux) && codigoRequisicao.equalsIgnoreCase(requisicaoAux)) {
                    tableRequisicoes.getSelectionModel().setSelectionInterval(i,
                            i);
                }
            }
        }
    }
}
