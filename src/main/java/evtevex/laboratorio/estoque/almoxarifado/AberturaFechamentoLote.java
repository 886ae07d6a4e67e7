/*
 * Swing form for opening and closing the lots of one lot-controlled material, with a history
 * record written for each change. The user starts with novo, which works only when the general
 * lot-opening parameter is on. Typing a code or using the search fills a table with that
 * material's lots. Clicking a row sets the dual-purpose button's label, and the popup menu behind
 * it calls abrirFecharLote, which saves the lot and a history entry and then refreshes the row.
 * Each row holds its MaterialLoteBean in a hidden last column, and the button's own label text is
 * the open/close state that several methods read back.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.JanelaDetalhamentoLancamentos;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteHistoricoBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.service.estoque.MaterialLoteHistoricoService;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Form abertura/fechamento para controlar lote de materiais.
 *
 */
public class AberturaFechamentoLote extends FrmCadPadrao implements ActionListener {

    /**
     * Column indices into each modeloLotes row; they must match the value order in preencheTable's
     * addLine and the header order in colunasGrid.
     */
    private static final int COLUNA_LOTE = 0;

    private static final int COLUNA_DATA = 1;

    private static final int COLUNA_VALIDADE = 2;

    private static final int COLUNA_QTDE = 3;

    private static final int COLUNA_CONSUMIDO = 4;

    private static final int COLUNA_DATA_ABERTURA = 5;

    private static final int COLUNA_USUARIO_ABERTURA = 6;

    private static final int COLUNA_DATA_FECHAMENTO = 7;

    private static final int COLUNA_USUARIO_FECHAMENTO = 8;

    /**
     * Index 9 has no header in colunasGrid; each row stores its MaterialLoteBean here, and the
     * click handler, modificarLoteSelecionado, validaCampos and mostrarLotes read it back.
     */
    private static final int COLUNA_OBJETO = 9;

    private JLabel labelMaterial = new JLabel("Material:");

    private JLabel labelDescMaterial = new JLabel("");

    private TTextField textMaterial = new TTextField(5, TTextField.INTEIRO);

    private JPopupMenu menuAbrirLote = new JPopupMenu();

    /**
     * The label text doubles as state: the click handler and validaCampos test it with
     * contains("Abrir"), and acaoBotaoAbrirFecharLote tests equals("Fechar lote ▼"), so any
     * wording change must be made in all of them.
     */
    private JButton buttonAbrirFechar = new JButton("Abrir lote ▼");

    /**
     * The two open items and the two close items share handlers; only the popup contents, rebuilt
     * in acaoBotaoAbrirFecharLote, decide which pair the user sees.
     */
    private JMenuItem itemAbrirLote = new JMenuItem("Abrir lote");

    private JMenuItem itemAbrirLoteComentario = new JMenuItem("Abrir lote comentário");

    private JMenuItem itemFecharLote = new JMenuItem("Fechar lote");

    private JMenuItem itemFecharLoteComentario = new JMenuItem("Fechar lote comentário");

    private JButton buttonHistorico = new JButton("Histórico");

    /**
     * Clicks on this search button reach actionPerformed, which sends them to buscaMaterial.
     */
    private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);

    private JPanel panelBotoes = new JPanel(new GridBagLayout());

    private JPanel panelCentro = new JPanel(new GridBagLayout());

    private JPanel panelLotes = new JPanel(new BorderLayout());

    private ModeloGridTable modeloLotes = null;

    private JTable tableLotes = null;

    private JScrollPane scrollLotes = null;

    /**
     * Nine visible headers; colunasTamanho gives their widths in pixels by the same index.
     */
    private String colunasGrid[] = {"Lote", "Data", "Validade", "Qtde.", "Consumido", "Dt. abertura", "Usu. abertura", "Dt. fechamento", "Usu. fechamento"};

    private int colunasTamanho[] = {250, 80, 80, 80, 80, 120, 120, 120, 120};

    private MaterialService serviceMaterial = new MaterialService();

    private MaterialLoteService serviceMatLot = new MaterialLoteService();

    /**
     * montaTela must run first so the components exist; controlaCampos then disables the material
     * inputs until novo enables them.
     */
    public AberturaFechamentoLote() {
        super();
        montaTela();
        controlaCampos();
    }

    private void montaTela() {
        setLayout(new BorderLayout());

        modeloLotes = new ModeloGridTable(colunasGrid);
        tableLotes = new JTable(modeloLotes);
        scrollLotes = new JScrollPane(tableLotes);
        // Auto-resize is off so the fixed widths from colunasTamanho are kept and the scroll pane
        // scrolls horizontally when the columns exceed the view.
        tableLotes.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        ScreenUtil.setBorda(new Component[]{labelDescMaterial}, new TitledBorder(""));

        setLayout(new BorderLayout());
        add(panelCentro, BorderLayout.CENTER);
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());

        Funcoes.criaBarraDescricao(this, "Abertura e fechamento de lotes", "Abertura e fechamento de lotes", "estoque/abertura_lote.jpg");

        // Applies colunasTamanho to tableLotes, so it needs the table built above.
        modeloLotes.setColumnSize(colunasTamanho, tableLotes);
        GridBagConstraints c;
        {
            // Header row: label, code field, search button, then the description label, which
            // takes all spare width through weightx 1.
            JPanel panelCabecalho = new JPanel(new GridBagLayout());
            {
                c = new GridBagConstraints();
                c.gridheight = 1;
                c.gridwidth = 1;
                c.weightx = 0;
                c.weighty = 0;
                c.gridx = 0;
                c.gridy = 0;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(1, 1, 1, 1);
                labelMaterial.setPreferredSize(new Dimension(53, 20));
                panelCabecalho.add(labelMaterial, c);

                c.gridx++;
                textMaterial.setPreferredSize(new Dimension(60, 20));
                panelCabecalho.add(textMaterial, c);

                c.gridx++;
                c.insets = new Insets(0, 0, 0, 1);
                panelCabecalho.add(buttonBuscaMaterial, c);

                c.gridx++;
                c.insets = new Insets(0, 0, 0, 0);
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                c.insets = new Insets(1, 1, 1, 1);
                labelDescMaterial.setPreferredSize(new Dimension(60, 20));
                panelCabecalho.add(labelDescMaterial, c);
            }

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(1, 1, 1, 1);
            c.gridwidth = 5;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.weighty = 0;
            // The header spans five grid columns and stretches horizontally only, with no vertical
            // weight.
            panelCentro.add(panelCabecalho, c);

            c.gridy++;
            c.insets = new Insets(0, 1, 0, 0);
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;

            c.gridy++;
            c.gridx = 0;
            c.gridwidth = 5;
            c.insets = new Insets(0, 1, 0, 1);
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            // weighty 1 gives the lots panel all spare vertical space in panelCentro.
            panelCentro.add(panelLotes, c);

            c.gridy++;
            c.gridx = 0;
            c.gridwidth = 5;
            c.insets = new Insets(1, 1, 1, 1);
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            panelCentro.add(panelLotes, c);

            c.gridy++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0;
        }

        {
            c.gridy++;
            // The button bar goes in the row after the lots panel and stretches horizontally.
            panelCentro.add(panelBotoes, c);
        }

        {
            panelLotes.setBorder(BorderFactory.createTitledBorder("Lotes"));
            panelLotes.add(scrollLotes, BorderLayout.CENTER);
        }

        {
            c = new GridBagConstraints();
            c.insets = new Insets(1, 3, 10, 2);
            c.gridheight = 1;
            c.gridwidth = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.gridx = 0;

            // The left panel holds the open/close and history buttons and the right panel holds
            // the inherited Novo, Cancelar and Fechar buttons; the empty panel between them has
            // weightx 1 and pushes the two groups to opposite edges.
            JPanel panelbtnEsquerda = new JPanel();
            buttonAbrirFechar.setMnemonic('A');
            panelbtnEsquerda.add(buttonAbrirFechar);

            menuAbrirLote.add(itemAbrirLote);
            menuAbrirLote.add(itemAbrirLoteComentario);
            // The plain items pass a null comment; the comment items first show the comment
            // dialog.
            itemAbrirLote.addActionListener(action -> modificarLoteSelecionado(null));
            itemAbrirLoteComentario.addActionListener(action -> acaoAbrirLoteComentario());
            itemFecharLote.addActionListener(action -> modificarLoteSelecionado(null));
            itemFecharLoteComentario.addActionListener(action -> acaoAbrirLoteComentario());

            buttonHistorico.setMnemonic('H');
            panelbtnEsquerda.add(buttonHistorico);

            buttonHistorico.addActionListener(this);

            panelBotoes.add(panelbtnEsquerda, c);

            c.gridx++;
            c.weightx = 1;
            panelBotoes.add(new JPanel(), c);

            JPanel panelbtnDireita = new JPanel();
            panelbtnDireita.add(botaoNovo);
            panelbtnDireita.add(botaoCancelar);
            panelbtnDireita.add(botaoFechar);

            c.gridx++;
            c.weightx = 0;
            panelBotoes.add(panelbtnDireita, c);

            // Both buttons stay disabled until a table row is clicked, because their actions read
            // the selected row.
            buttonAbrirFechar.setEnabled(false);
            buttonHistorico.setEnabled(false);
        }

        Funcoes.montaEnter(panelCentro);
        // Leaving the code field loads the lots, so a typed code takes effect without pressing the
        // search button.
        textMaterial.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {

            }

            @Override
            public void focusLost(FocusEvent e) {
                preencheTable();
            }
        });

        textMaterial.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // F2 in the code field opens the same material search as the button.
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buscaMaterial();
                }
            }
        });

        // A row click sets the button label from the lot's state: opened and not closed gives
        // "Fechar", and any other combination gives "Abrir". For example, an opening date with no
        // closing date shows "Fechar lote ▼"; both dates set, or neither set, shows "Abrir lote
        // ▼".
        tableLotes.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = tableLotes.getSelectedRow();
                if (row > -1) {
                    final MaterialLoteBean materialLoteBean = (MaterialLoteBean) modeloLotes.getValueAt(row, COLUNA_OBJETO);
                    final MaterialLoteBean mat = (MaterialLoteBean) modeloLotes.getValueAt(row, COLUNA_OBJETO);

                    buttonHistorico.setEnabled(true);
                    if (materialLoteBean.getDataHoraFechado() == null && materialLoteBean.getDataHoraAberto() != null) {
                        buttonAbrirFechar.setText("Fechar lote ▼");
                    } else {
                        buttonAbrirFechar.setText("Abrir lote ▼");
                    }

                    // An "Abrir" label on a lot whose quantity equals its consumed quantity
                    // disables the button, so a fully consumed lot cannot be reopened from here.
                    if (buttonAbrirFechar.getText().contains("Abrir")
                            && mat.getQuantidade().equals(mat.getQuantidadeConsumida())) {
                        buttonAbrirFechar.setEnabled(false);
                    } else {
                        buttonAbrirFechar.setEnabled(true);
                    }

                    // The action listener is rebound on every row click, after the label has been
                    // set for that row.
                    acaoBotaoAbrirFecharLote();
                }
            }
        });
    }

    /**
     * The comment reaches modificarLoteSelecionado only when the dialog reports OK; cancelling the
     * dialog changes nothing.
     */
    private void acaoAbrirLoteComentario() {
        DialogoComentarioEmLote comentarioLote = DialogoComentarioEmLote.novaInstancia(this.getTopLevelAncestor());
        if (comentarioLote.getOK()) {
            modificarLoteSelecionado(comentarioLote.getComentario());
        }
    }

    /**
     * The menu is rebuilt each time the button is pressed, so it always matches the label current
     * at that moment. The comment item is added only when Acesso grants the comment module. The
     * popup opens just below the button, placed in the parent's coordinates.
     */
    private void acaoBotaoAbrirFecharLote() {
        // evita acumular listeners a cada clique na tabela
        for (ActionListener listener : buttonAbrirFechar.getActionListeners()) {
            buttonAbrirFechar.removeActionListener(listener);
        }
        buttonAbrirFechar.addActionListener(action -> {
            if (buttonAbrirFechar.getText().equals("Fechar lote ▼")) {
                menuAbrirLote.removeAll();
                menuAbrirLote.add(itemFecharLote);
                if(Acesso.getAcesso(getModuloAcessoAdiconarComentario())){
                    menuAbrirLote.add(itemFecharLoteComentario);
                }
                menuAbrirLote.show(buttonAbrirFechar.getParent(), buttonAbrirFechar.getX(),
                        buttonAbrirFechar.getY() + buttonAbrirFechar.getHeight());
            } else {
                menuAbrirLote.removeAll();
                menuAbrirLote.add(itemAbrirLote);
                if(Acesso.getAcesso(getModuloAcessoAdiconarComentario())){
                    menuAbrirLote.add(itemAbrirLoteComentario);
                }
                menuAbrirLote.show(buttonAbrirFechar.getParent(), buttonAbrirFechar.getX(),
                        buttonAbrirFechar.getY() + buttonAbrirFechar.getHeight());
            }
        });
    }

    /**
     * Needs a selected row and a passing validaCampos; a row whose object cell is null is skipped
     * without any message.
     */
    private void modificarLoteSelecionado(String comentario) {
        int row = tableLotes.getSelectedRow();
        if (row > -1) {
            if (validaCampos()) {
                final MaterialLoteBean mat = (MaterialLoteBean) modeloLotes.getValueAt(row, COLUNA_OBJETO);
                if (mat != null) {
                    abrirFecharLote(mat, comentario);
                }
            }
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhum registro selecionado!", Funcoes.MENSAGEM_COMUM);
        }
    }

    /**
     * The acting user is built from the lot's own filial and the logged-in code in
     * Variaveis.login, then used for the lot change and the history record.
     */
    private void abrirFecharLote(MaterialLoteBean materialLoteBean, String comentario) {
        UsuarioVO usuario = new UsuarioVO();
        usuario.setFilial(materialLoteBean.getFilial());
        usuario.setCodigo(Variaveis.login);

        // True means the lot is currently open (opened and not yet closed), so this call closes
        // it; otherwise it opens it.
        boolean loteAbertoFechado = materialLoteBean.getDataHoraFechado() == null
                && materialLoteBean.getDataHoraAberto() != null;

        String tipoOperacao;
        if (loteAbertoFechado) {
            // The initial opening user and date are copied only when still null, so the first
            // opening survives any later reopen and close cycles.
            if (materialLoteBean.getUsuarioAberturaInicial() == null) {
                materialLoteBean.setUsuarioAberturaInicial(materialLoteBean.getUsuarioAberto());
            }
            if (materialLoteBean.getDataHoraAberturaInicial() == null) {
                materialLoteBean.setDataHoraAberturaInicial(materialLoteBean.getDataHoraAberto());
            }
            // Closing stamps the server time and the user, switches the label back to "Abrir lote
            // ▼" and records operation "F".
            materialLoteBean.setDataHoraFechado(Funcoes.getDataHoraServidor());
            materialLoteBean.setUsuarioFechamento(usuario);
            buttonAbrirFechar.setText("Abrir lote ▼");
            tipoOperacao = "F";
        } else {
            // Opening overwrites the opening user and time, clears both closing fields, switches
            // the label to "Fechar lote ▼" and records operation "A".
            materialLoteBean.setUsuarioAberto(usuario);
            materialLoteBean.setDataHoraAberto(Funcoes.getDataHoraServidor());
            materialLoteBean.setDataHoraFechado(null);
            materialLoteBean.setUsuarioFechamento(null);
            buttonAbrirFechar.setText("Fechar lote ▼");
            tipoOperacao = "A";
        }

        // The lot and its history are both written with the SemCommit variant, and
        // Conexao.arquivaSQL runs only after both writes. If either write throws, the catch shows
        // the error and the row cells are left unchanged.
        try {
            serviceMatLot.gravaAutoCopiaSemCommit(materialLoteBean,
                    1, Variaveis.filialPadrao, null);

            // Grava historico do lote
            MaterialLoteHistoricoBean materialLoteHistoricoBean = new MaterialLoteHistoricoBean();
            // The history timestamp comes from a separate server-time call, not from the value
            // just stored on the lot.
            materialLoteHistoricoBean.setDataHora(Funcoes.getDataHoraServidor());
            materialLoteHistoricoBean.setFilial(materialLoteBean.getFilial());
            // The history entry stores a VO snapshot of the lot taken after its fields were
            // changed above.
            materialLoteHistoricoBean.setMaterialLote((MaterialLoteVO) materialLoteBean.toVO());
            materialLoteHistoricoBean.setOperacao(tipoOperacao);
            materialLoteHistoricoBean.setUsuarioCriacao(usuario);
            if(comentario != null){
                materialLoteHistoricoBean.setComentario(comentario);
            }
            MaterialLoteHistoricoService materialLoteHistoricoService = new MaterialLoteHistoricoService();
            materialLoteHistoricoService.gravaAutoCopiaSemCommit(materialLoteHistoricoBean,
                    0, Variaveis.filialPadrao, null);
            Conexao.arquivaSQL();

            // Refreshes only the four open/close cells and the stored bean of the selected row;
            // lot, dates and quantities are unchanged.
            int rowIndex = tableLotes.getSelectedRow();
            modeloLotes.setValueAt(Funcoes.formataData("dd/MM/yyyy HH:mm", materialLoteBean.getDataHoraAberto()), rowIndex, COLUNA_DATA_ABERTURA);
            modeloLotes.setValueAt(materialLoteBean.getUsuarioAberto(), rowIndex, COLUNA_USUARIO_ABERTURA);
            modeloLotes.setValueAt(Funcoes.formataData("dd/MM/yyyy HH:mm", materialLoteBean.getDataHoraFechado()), rowIndex, COLUNA_DATA_FECHAMENTO);
            modeloLotes.setValueAt(materialLoteBean.getUsuarioFechamento(), rowIndex, COLUNA_USUARIO_FECHAMENTO);
            modeloLotes.setValueAt(materialLoteBean, rowIndex, COLUNA_OBJETO);

            // The message is worded from the state before the change: a lot that was not open
            // reports "aberto".
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    String.format("Lote %s com sucesso.", !loteAbertoFechado ? "aberto" : "fechado"),
                    Funcoes.MENSAGEM_COMUM);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível abrir ou fechar o lote.", e.getStackTrace());
        }
    }

    /**
     * Refuses to start when ParametrosGerais.isExigirAberturaLote is off. Otherwise it enables
     * code entry, swaps Novo for Cancelar and focuses the code field.
     */
    @Override
    public void novo() {
        if (!ParametrosGerais.isExigirAberturaLote()) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "O parâmetro geral \"Exigir abertura e fechamento de lotes de material\" \n"
                    + "deve estar ativo para utilizar Abertura e Fechamento de lotes.",
                    Funcoes.MENSAGEM_INFORMACAO);
            return;
        }
        textMaterial.setEnabled(true);
        buttonBuscaMaterial.setEnabled(true);
        botaoCancelar.setEnabled(true);
        botaoNovo.setEnabled(false);
        ScreenUtil.requisitarFoco(textMaterial);
    }

    /**
     * Empties the table, the code field and the description label; cancelar calls it.
     */
    private void limparCampos() {
        modeloLotes.clear();
        textMaterial.clear();
        labelDescMaterial.setText("");
    }

    @Deprecated
    @Override
    public void salvar() {

    }

    /**
     * Returns the form to its initial state: inputs and both action buttons disabled, Novo
     * enabled, and the table and fields cleared.
     */
    @Override
    public void cancelar() {
        textMaterial.setEnabled(false);
        buttonBuscaMaterial.setEnabled(false);
        botaoCancelar.setEnabled(false);
        botaoNovo.setEnabled(true);
        buttonAbrirFechar.setEnabled(false);
        buttonHistorico.setEnabled(false);
        limparCampos();
    }

    @Deprecated
    @Override
    public void excluir() {

    }

    @Deprecated
    @Override
    public void editar() {

    }

    /**
     * Only hides the form; the field values and table rows stay as they are.
     */
    @Override
    public void fechar() {
        setVisible(false);
    }

    /**
     * Blocks only one case: the label says "Abrir" and the lot's quantity equals its consumed
     * quantity. Closing is always allowed. The warning shows the last closing date and user. It
     * reads the selected row, and modificarLoteSelecionado calls it only after confirming a row is
     * selected.
     */
    @Override
    public boolean validaCampos() {
        int row = tableLotes.getSelectedRow();
        final MaterialLoteBean mat = (MaterialLoteBean) modeloLotes.getValueAt(row, COLUNA_OBJETO);

        // Se o botão de abrir lote estiver ativo e a quantidade consumida for igual a quantidade do lote significa que o lote está completamente consumido. Sendo assim não pode ser aberto.
        if (buttonAbrirFechar.getText().contains("Abrir")
                && mat.getQuantidade().equals(mat.getQuantidadeConsumida())) {
            StringBuilder mensagem = new StringBuilder();
            mensagem.append("Lote não pode ser aberto.\n")
                    .append("Pois encontra-se completamente consumido e encerrado.\n")
                    .append("Dt. Fechamento: ")
                    .append(Funcoes.formataData(mat.getDataHoraFechado()))
                    .append("\nUsuário Fechamento: ")
                    .append(mat.getUsuarioFechamento());
            Funcoes.mensagem(Laboratorio.getInstancia(), mensagem.toString(),
                    Funcoes.MENSAGEM_AVISO);
            return false;
        }

        return true;
    }

    @Deprecated
    @Override
    public String getRetornoParaPesquisa() {
        return null;
    }

    @Deprecated
    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    /**
     * Module code used for access to this form.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("1200300140");
    }

    /**
     * Module code checked in acaoBotaoAbrirFecharLote before adding the menu items that take a
     * comment.
     */
    public static long getModuloAcessoAdiconarComentario(){
        return Long.parseLong("1200300141");
    }

    /**
     * Dispatches the search and history buttons; the open/close button has its own lambda listener
     * instead.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonBuscaMaterial) {
            buscaMaterial();
        } else if (e.getSource() == buttonHistorico) {
            mostrarLotes();
        }
    }

    /**
     * Uses the selected row's lot text and stored bean to open the lancamentos window with the
     * bean's stock entries, the cell of its entry lancamento and its code as an int. The history
     * button is enabled only after a row click, so a row is selected here.
     */
    private void mostrarLotes() {
        final String lote = (String) modeloLotes.getValueAt(tableLotes.getSelectedRow(), COLUNA_LOTE);
        final MaterialLoteBean obj = (MaterialLoteBean) modeloLotes.getValueAt(tableLotes.getSelectedRow(), COLUNA_OBJETO);

        Set<MaterialLoteLanctoEstoqueBean> loteLancamentos = obj.getLancamentosEstoque();
        CelulaEstoqueVO celula = obj.getLancamentoEstoqueEntrada().getCelula();

        JanelaDetalhamentoLancamentos janela = new JanelaDetalhamentoLancamentos(
                Laboratorio.getInstancia(),
                obj.getMaterial().getDescricao(),
                lote,
                loteLancamentos, celula, obj.getCodigo().intValue());
        janela.setVisible(true);
    }

    /**
     * Pesquisas.materialAtivo returns null when the search is dismissed, and then nothing happens.
     * Otherwise the active material is reloaded by filialPadrao and the "mat_codigo" key. When
     * found, the form is filled and the lots are loaded. When not found, the code is shown with
     * "Não cadastrado" and no lots are loaded.
     */
    private void buscaMaterial() {
        Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
        if (hash != null) {
            MaterialBean bean = null;

            try {
                bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null);
            } catch (Exception e1) {
                Funcoes.mensagem(this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
                return;
            }

            if (bean != null) {
                textMaterial.setText(String.valueOf(bean.getCodigo()));
                labelDescMaterial.setText(bean.getDescricao());
                preencheTable();
            } else {
                textMaterial.setText(String.valueOf((Integer) hash.get("mat_codigo")));
                labelDescMaterial.setText("Não cadastrado");
            }
        }
    }

    /**
     * Starting state, before novo: the material code and its search are disabled.
     */
    private void controlaCampos() {
        textMaterial.setEnabled(false);
        buttonBuscaMaterial.setEnabled(false);
    }

    /**
     * Does nothing when the code field is empty. The material must exist and must require lots;
     * otherwise the field is cleared and refocused. Lots are then queried by filialPadrao and
     * material code, sorted, and appended as rows.
     */
    private void preencheTable() {
        if (!Funcoes.textoVazio(textMaterial)) {
            try {
                MaterialBean mat = (MaterialBean) serviceMaterial.get(textMaterial.getText());
                if (mat != null) {
                    if (!mat.getSolicitarLote()) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Material selecionado não faz "
                                + "controle de lote.", Funcoes.MENSAGEM_INFORMACAO);
                        textMaterial.clear();
                        ScreenUtil.requisitarFoco(textMaterial);
                        return;
                    }

                    labelDescMaterial.setText(mat.getDescricao());
                    HashMap<String, Object> chaves = new HashMap<>();
                    chaves.put("fil_codigo", Variaveis.filialPadrao);
                    chaves.put("mat_codigo", textMaterial.getText());
                    // Query keys are the column names fil_codigo and mat_codigo; a null result is
                    // handled below as no lots found.
                    ArrayList<MaterialLoteBean> listaLotes = serviceMatLot.getBeans(chaves, true);

                    if (listaLotes == null) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhum lote localizado para o "
                                + "material selecionado.", Funcoes.MENSAGEM_INFORMACAO);
                        textMaterial.clear();
                        ScreenUtil.requisitarFoco(textMaterial);
                        return;
                    }

                    // Sorts with MaterialLoteBean's own natural ordering, so the table order
                    // follows its compareTo.
                    Collections.sort(listaLotes);

                    if (listaLotes != null) {
                        for (int i = 0; i < listaLotes.size(); i++) {
                            final MaterialLoteBean aux = listaLotes.get(i);
                            // Row layout: lot and date fields use dd/MM/yyyy, the opening and
                            // closing stamps add HH:mm, and the quantities go through
                            // formataDecimal. The bean itself is stored last at COLUNA_OBJETO.
                            modeloLotes.addLine(new Object[]{
                                    aux.getLote(),
                                    Funcoes.formataData("dd/MM/yyyy", aux.getDataLote()),
                                    Funcoes.formataData("dd/MM/yyyy", aux.getValidadeLote()),
                                    Funcoes.formataDecimal(aux.getQuantidade().doubleValue()),
                                    Funcoes.formataDecimal(aux.getQuantidadeConsumida().doubleValue()),
                                    Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHoraAberto()),
                                    aux.getUsuarioAberto(),
                                    Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHoraFechado()),
                                    aux.getUsuarioFechamento(),
                                    aux
                            });
                        }
                    }
                    // Once rows load, the code and its search are locked, so the table stays tied
                    // to this one material until cancelar.
                    textMaterial.setEnabled(false);
                    buttonBuscaMaterial.setEnabled(false);
                } else {
                    // An unknown code leaves the table untouched and returns focus to the cleared
                    // field.
                    labelDescMaterial.setText("Não cadastrado");
                    textMaterial.clear();
                    ScreenUtil.requisitarFoco(textMaterial);
                }

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        "Não foi possível localizar lotes do material.", e.getStackTrace());
            }
        }
    }
}
