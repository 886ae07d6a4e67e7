/*
 * Implements the internal messaging screen: a folder tree with Recebidas and Enviadas, a contact
 * list, a paged message table, a read-only pane for the selected body, an icon toolbar and a
 * search bar. listaMensagens and localizarMensagens query usuariomensagem for rows whose
 * destination or origin is Variaveis.login and fill modeloMensagens with nine-value rows. Every
 * action reads the selected rows back through the COLUNA_* indexes and works out the folder again
 * from the selected tree node's text, where only Enviadas counts as sent. montaTela must run
 * before the first listing because it attaches the folder nodes.
 */
package evtevex.mensagens;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.Paginador;
import evtevex.util.PaginadorListener;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.ImpressaoTexto;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.JOptionPane;

/**
 * Implementing ActionListener lets every toolbar button created with this as listener be handled
 * in the single actionPerformed below; Buscar and Limpar pesquisa get an extra anonymous listener
 * on top.
 */
public class TelaMensagens extends FrmPadrao implements ActionListener
{

    /**
     * The folder is never read from a node object, only from its text: handlers compare
     * getLastPathComponent().toString() with enviadas.toString() or recebidas.toString(), so
     * renaming a node changes which folder every action picks.
     */
    private DefaultMutableTreeNode root          = new DefaultMutableTreeNode("Mensagens");
    private DefaultMutableTreeNode recebidas     = new DefaultMutableTreeNode("Recebidas"); // NOI18N
    private DefaultMutableTreeNode enviadas      = new DefaultMutableTreeNode("Enviadas"); // NOI18N


    /**
     * Row 0 is the root and, once montaTela adds and expands the children, row 1 is Recebidas and
     * row 2 is Enviadas; the constructor relies on this when it selects row 1.
     */
    private JTree treePastas = new JTree(root);


    /**
     * Holds ObjetoContato entries filled by buscaUsuarios; the mouse and key handlers accept only
     * entries of that type.
     */
    private DefaultListModel modeloLista = new DefaultListModel();
    private JList listaContatos = new JList(modeloLista);
    private JScrollPane scrollContatos = new JScrollPane(listaContatos);



    /**
     * Only three column names are declared, but each row added in listaMensagens and
     * localizarMensagens carries nine values; the extra ones are read back by the COLUNA_*
     * constants. The first header is renamed to De or Para per folder.
     */
    private ModeloGridTable modeloMensagens = new ModeloGridTable(new String[]{"De", "Data/Hora", "Assunto"});
    private JTable tableMensagens = new JTable(modeloMensagens);
    private JScrollPane scrollMensagens = new JScrollPane(tableMensagens);
    /**
     * Created with this as listener, so clicks on these buttons reach actionPerformed; the toolbar
     * buttons below have no text and get their icons in montaTela.
     */
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    private JTextPane txtMensagem = new JTextPane();
    private JScrollPane scrollMensagem = new JScrollPane(txtMensagem);


    private JPanel panelAtalhos = new JPanel(new GridBagLayout());
    private JButton buttonAtualizar = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonNovo = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonLer = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonImprimir = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonExcluir = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonResponder = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonEncaminhar = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonMarcarLidas = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonMarcarNaoLidas = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));


    /**
     * Its text decides the search path in localizar: empty reloads the normal listing, anything
     * else runs localizarMensagens.
     */
    private TTextField textLocalizar = ComponenteFactory.novoTTextField(100,3, null, null, "Digite para Localizar", "", null);
    private JPanel panelLocalizar = new JPanel(new GridBagLayout());
    private JLabel labelLocalizar = ComponenteFactory.novoJLabel("Localizar:", 'O', null, textLocalizar);
    /**
     * Item order puts Assunto first, and posLocalizar sets the combo back to Assunto after each
     * search.
     */
    private JComboBox comboLocalizar = ComponenteFactory.novoJComboBox(new String[]{LISTAR_ASSUNTO, LISTAR_USUARIO, LISTAR_MENSAGEM}, null);
    private JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'U', this, null, null);
    /**
     * Starts disabled in montaTela and is enabled only by posLocalizar, so it is live exactly
     * while search results are on show.
     */
    private JButton buttonLimparPesquisa = ComponenteFactory.novoJButton("Limpar pesquisa", 'p', this, null, null);

    private JPanel painelMensagens = new JPanel(new BorderLayout());


    /**
     * Borda com o título do painel da lista de mensagens
     */
    private TitledBorder titledBorderMensagens = new TitledBorder("Mensagens");


    /**
     * Paging state for the normal listing; listaMensagens sets its total, and its listener reloads
     * the current folder when the page changes. Search results bypass it.
     */
    private Paginador paginador = new Paginador();


    /**
     * Access code checked in montaTela before the delete button is added to the toolbar.
     */
    private static final long ACESSO_EXCLUIR    = Long.parseLong("1101001001");


    /**
     * Folder selectors passed to listaMensagens, localizarMensagens and the update and delete
     * methods; any value other than RECEBIDAS is treated as the sent folder in the listing
     * queries.
     */
    private static final int RECEBIDAS = 1;
    private static final int ENVIADAS = 2;
    /**
     * Positions within each nine-value row: 0 is the De/Para user, then 1 date, 2 subject, 3
     * message code, 4 situation, 5 body, 6 origin user, 7 read-confirmation flag and 8 message
     * type, matching the addLine order.
     */
    private static final int COLUNA_DATA = 1;
    private static final int COLUNA_ASSUNTO = 2;
    private static final int COLUNA_CODIGO = 3;

    private static final int COLUNA_SITUACAO = 4;
    private static final int COLUNA_MENSAGEM = 5;
    private static final int COLUNA_USUARIO_ORIGEM = 6;
    private static final int COLUNA_CONFIRMAR_LEITURA = 7;
    private static final int COLUNA_TIPO = 8;

    /**
     * Value written to ume_situacao when marking as read; a null or empty situation is what the
     * table listener treats as unread.
     */
    private static final String SITUACAO_LIDAS = "R";

    private static final String LISTAR_USUARIO = "Usuário";

    private static final String LISTAR_ASSUNTO = "Assunto";

    private static final String LISTAR_MENSAGEM = "Mensagem";

    /**
     * Passed as the last argument of NovaMensagem.enviarMensagem when the read confirmation is
     * sent.
     */
    public static final String DEFAULT = "C";

    /**
     * Set only by the tree selection listener to the selected node's text, and read by localizar
     * to pick the folder to search; it stays null until the user changes the tree selection.
     */
    private String no;


    /**
     * Its last argument equals COLUNA_SITUACAO; the table selection listener feeds it unread
     * received rows and stops it for any other row.
     */
    private MarcarLida marcarLida = new MarcarLida(2000, tableMensagens, modeloMensagens, 4);


    /**
     * Cria uma nova instância de <code>TelaMensagens</code>.
     */
    public TelaMensagens()
    {
        // Layout comes first because it attaches the folder nodes and expands the tree, which the
        // row selection below depends on.
        montaTela();


        // The statement is used only to load the contact list and is closed in finally whether or
        // not that succeeds.
        Statement st = Conexao.getStatement();
        try
        {
            // listando os usuários disponíveis
            buscaUsuarios(st);


        }
        catch (Exception e)
        {
            // A failure loading contacts is only reported; the screen still builds and lists
            // messages.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TelaMensagens (52)"); // NOI18N
        }
        finally
        {
            Conexao.fecharStatement(st);
        }

        // Every cell, whatever its class, is drawn by RenderTabela.
        tableMensagens.setDefaultRenderer(Object.class, new RenderTabela());


        // Selecting row 1 (Recebidas) happens before the tree listener is registered below, so it
        // does not fire that listener and no stays null.
        treePastas.setSelectionRow(1);
        ScreenUtil.requisitarFoco(treePastas);
        paginador.setPaginaAtual(1);
        // The first listing is always the received folder at page 1, matching the selection made
        // just above.
        listaMensagens(RECEBIDAS, 1);


        // Double-clicking a contact opens a new message already addressed to that contact's login.
        listaContatos.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    if (listaContatos.getSelectedValue() != null && listaContatos.getSelectedValue() instanceof ObjetoContato)
                    {
                        enviarMensagem(((ObjetoContato) listaContatos.getSelectedValue()).getLogin());
                    }
                }
            }
        });


        listaContatos.addKeyListener(new KeyAdapter()
        {
            // barra de espaços sobre um contato abre uma nova mensagem
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    if (listaContatos.getSelectedValue() != null && listaContatos.getSelectedValue() instanceof ObjetoContato)
                    {
                        enviarMensagem(((ObjetoContato) listaContatos.getSelectedValue()).getLogin());
                    }
                }
            }
        });


        // Any tree selection resets to page 1 and relists; selecting the root node falls into the
        // last branch and shows the received folder.
        treePastas.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                // Stored so that localizar can later tell which folder the search should cover.
                no = e.getPath().getLastPathComponent().toString();
                paginador.setPaginaAtual(1);

                if (no.equals(recebidas.toString()))
                {
                    listaMensagens(1,1);
                }
                else if (no.equals(enviadas.toString()))
                {
                    listaMensagens(2,1);
                }
                else
                {
                    listaMensagens(1,1);
                }
            }
        });

        // Shows the body of the selected row and, for unread received messages, hands the row to
        // the MarcarLida helper.
        tableMensagens.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                if (tableMensagens.getSelectedRow() > -1)
                {
                    // Rows whose body is null leave the text pane and the helper untouched.
                    if (modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_MENSAGEM) != null)
                    {
                        txtMensagem.setText(modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_MENSAGEM).toString());
                        ScreenUtil.posicionaTextoTopo(txtMensagem);

                        // Only rows in Recebidas whose situation is null or empty go to the
                        // helper; a read row or any row in Enviadas stops a helper run that is
                        // still pending.
                        if (treePastas.getSelectionPath().getLastPathComponent().toString().equals(recebidas.toString()) &&
                            (modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_SITUACAO) == null || Funcoes.textoVazio(modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_SITUACAO).toString())))
                        {

                            int linha = tableMensagens.getSelectedRow();

                            // Passes the code parsed as an int, the row index, the confirmation
                            // flag, the origin user and the subject, all read from the hidden row
                            // values.
                            marcarLida.setCodigoMensagem(
                                    Integer.parseInt(modeloMensagens.getValueAt(linha, COLUNA_CODIGO).toString()),
                                    linha,
                                    (Boolean) modeloMensagens.getValueAt(linha, COLUNA_CONFIRMAR_LEITURA),
                                    modeloMensagens.getValueAt(linha, COLUNA_USUARIO_ORIGEM).toString(),
                                    modeloMensagens.getValueAt(linha, COLUNA_ASSUNTO).toString());

                        }
                        else
                        {
                            if (marcarLida.isRunning())
                            {
                                marcarLida.stop();
                            }
                        }
                    }

                }
            }
        });



        // A double click on a row opens the message in its own dialog through lerMensagem.
        tableMensagens.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    if (tableMensagens.getSelectedRow() > -1)
                    {
                        lerMensagem(tableMensagens.getSelectedRow());
                    }
                }
            }
        });



        // Buscar and Limpar pesquisa also reach actionPerformed, but no branch there matches them,
        // so these listeners are what do the work.
        buttonBuscar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                localizar();
            }
        });

        buttonLimparPesquisa.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                limparPequisa();
            }
        });

    }

    /**
     * An empty login, as sent by the Novo button, opens the dialog with no recipient; otherwise
     * the recipient is set before the dialog is shown.
     */
    private void enviarMensagem(String login)
    {
        NovaMensagem nova = new NovaMensagem((JFrame) getTopLevelAncestor());
        if (!Funcoes.textoVazio(login))
        {
            nova.setUsuarioDestino(login);
        }
        nova.setVisible(true);
    }


    /**
     * Static so the module's access code can be read without building the screen.
     */
    public static  long getModuloAcesso() // NOI18N
    {
        return Long.parseLong("1101001000"); // NOI18N
    }


    /**
     * Builds the whole layout: the toolbar with the search bar on row 0, folders and contacts in
     * the left column, the message table and body on the right, and Fechar underneath.
     */
    private void montaTela()
    {
        setName("TelaMensagens"); // NOI18N

        // Adding the children before expandPath is what makes Recebidas and Enviadas visible as
        // rows 1 and 2.
        root.add(recebidas);
        root.add(enviadas);
        treePastas.setName("treePastas"); // NOI18N
        treePastas.setShowsRootHandles(false);

        treePastas.expandPath(new TreePath(root));

        txtMensagem.setEditable(false);
        txtMensagem.setName("txtMensagem"); // NOI18N

        // Widths for the three declared columns; the subject gets 0 here.
        modeloMensagens.setColumnSize(new int[]{80, 120, 0}, tableMensagens);
        listaContatos.setName("listaContatos");
        listaContatos.setFont(new Font(listaContatos.getFont().getName(), Font.PLAIN, listaContatos.getFont().getSize()));
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Enviadas/Recebidas", "Mensagens enviadas ou recebidas pelo usuário", "mensagem/mensagem_enviada_recebida.jpg"); // NOI18N
        listaContatos.setToolTipText("<html>Duplo clique ou barra de espaços para enviar uma nova mensagem</html>"); // NOI18N
        listaContatos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel panelCentro = new JPanel(new GridBagLayout());
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());
        panelCentro.setName("panelCentro"); // NOI18N

        add(panelCentro, BorderLayout.CENTER);


        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;


        c.gridx = 0;
        c.gridwidth = 25;
        c.gridy = 0;
        c.weightx = 1;


        // The toolbar panel is fixed at 900 by 110 and spans 25 grid columns of panelCentro, so it
        // sits across the top above both the left and right columns.
        panelAtalhos.setMinimumSize(new Dimension(900, 110));
        panelAtalhos.setPreferredSize(new Dimension(900, 110));

        panelCentro.add(panelAtalhos, c);

        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;


        buttonAtualizar.setName("buttonAtualizar"); // NOI18N
        // The buttons are added to panelAtalhos without constraints, so GridBagLayout places each
        // one after the previous in the toolbar row.
        panelAtalhos.add(buttonAtualizar);

        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;

        buttonNovo.setName("buttonNovo"); // NOI18N
        panelAtalhos.add(buttonNovo);
        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;

        buttonLer.setName("buttonLer"); // NOI18N
        panelAtalhos.add(buttonLer);


        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;

        panelAtalhos.add(buttonImprimir);

        // Without the delete access the button is never added to the toolbar, so its action cannot
        // be reached from the screen.
        if (Acesso.getAcesso(ACESSO_EXCLUIR))
        {

        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;

        buttonExcluir.setName("buttonExcluir"); // NOI18N
        panelAtalhos.add(buttonExcluir);

    }


        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;


        buttonResponder.setName("buttonResponder"); // NOI18N
        panelAtalhos.add(buttonResponder);
        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;


        buttonEncaminhar.setName("buttonEncaminhar"); // NOI18N
        panelAtalhos.add(buttonEncaminhar);


        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;


        buttonMarcarLidas.setName("buttonMarcarLidas"); // NOI18N
        panelAtalhos.add(buttonMarcarLidas);

        c.gridx++;
        c.gridy = 0;
        c.gridwidth = 1;


        buttonMarcarNaoLidas.setName("buttonMarcarNaoLidas"); // NOI18N
        panelAtalhos.add(buttonMarcarNaoLidas);

        // definindo os ícones dos botões
        buttonAtualizar.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_atualizar.jpg"));
        buttonNovo.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_nova.jpg"));
        buttonLer.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_ler.jpg"));
        buttonImprimir.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_imprimir.jpg"));
        buttonExcluir.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_excluir.jpg"));
        buttonMarcarLidas.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_lidas.jpg"));
        buttonMarcarNaoLidas.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_nao_lidas.jpg"));
        buttonResponder.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_responder.jpg"));
        buttonEncaminhar.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_encaminhadas.jpg"));

        //Panel localizar mensagens
        panelLocalizar.setBorder(new TitledBorder("Pesquisar mensagens")); // NOI18N
        int totalColunas;
        //------------------------------------------------------------------------------------

        // adicionando componentes do painel localizar
        GridBagConstraints pa = new GridBagConstraints();
        Insets insetsEsquerda = new Insets(1, 1, 0, 0);

        Dimension dim = new Dimension(80, 20);
        Dimension dimMinima = new Dimension(20, 20);

        // Search bar on one row: label, combo, text field, Buscar and Limpar pesquisa; only the
        // text field gets horizontal weight and fills the spare width.
        pa.fill = GridBagConstraints.NONE;
        pa.insets = insetsEsquerda;
        pa.gridx = 0;
        pa.gridy = 0;
        pa.gridwidth = 1;
        pa.insets = new Insets(5, 1, 5, 0);
        panelLocalizar.add(labelLocalizar, pa);
        labelLocalizar.setMinimumSize(dimMinima);

        //-------------------------------------------------------
        pa.gridx++;
        pa.gridy = 0;
        pa.gridwidth = 1;

        comboLocalizar.setName("comboLocalizar");
        panelLocalizar.add(comboLocalizar, pa);
        comboLocalizar.setPreferredSize(new Dimension(90,20));


        //-------------------------------------------------------------
        pa.fill = GridBagConstraints.BOTH;
        pa.gridwidth = 1;
        pa.gridx++;
        pa.gridy = 0;
        pa.weightx = 1;
        textLocalizar.setName("textLocalizar");
        panelLocalizar.add(textLocalizar, pa);

        //-----------------------------------------------------------------------

        pa.weightx = -8;
        pa.gridx++;
        pa.gridy = 0;
        pa.gridwidth = 1;
        buttonBuscar.setName("buttonBuscar");
        panelLocalizar.add(buttonBuscar, pa);
        buttonBuscar.setPreferredSize(dim);

        //-----------------------------------------------------------------------
        pa.gridx ++;
        pa.gridy = 0;
        pa.gridwidth = 1;
        panelLocalizar.add(buttonLimparPesquisa, pa);
        buttonLimparPesquisa.setName("buttonLimparPesquisa");
        // Disabled until a search has run; posLocalizar turns it on and limparPequisa turns it off
        // again.
        buttonLimparPesquisa.setEnabled(false);
        buttonLimparPesquisa.setPreferredSize(new Dimension(120, 20));

        //------------------------------------------------------------
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx ++;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 1;
        // Spacer that takes the toolbar's spare width. totalColunas is c.gridx + 1 after the
        // increments above: 9 increments without delete access give 10, and 10 with it give 11, so
        // the search bar below spans the whole toolbar row.
        panelAtalhos.add(new JPanel(),c);

        //-------------------------------------------------------------------------------------

        totalColunas = c.gridx + 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy ++;
        c.gridwidth = totalColunas;
        panelLocalizar.setName("panelLocalizar");
        // Placed on row 1 of panelAtalhos, under the icon buttons.
        panelAtalhos.add(panelLocalizar, c);
        //------------------------------------------------------------------------------------

        c.gridx = 0;
        // From here c lays out panelCentro: column 0 holds Pastas (row 1) and Contatos (row 2)
        // with no horizontal weight, so they keep their 200-pixel width.
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 0;
        c.gridwidth = 1;


        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBorder(new TitledBorder("Pastas")); // NOI18N

        p1.setPreferredSize(new Dimension(200, 100));
        p1.setMinimumSize(p1.getPreferredSize());
        p1.add(treePastas, BorderLayout.CENTER);

        panelCentro.add(p1, c);

        c.gridy = 2;

        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBorder(new TitledBorder("Contatos")); // NOI18N
        p2.setPreferredSize(new Dimension(200, 100));
        p2.setMinimumSize(p2.getPreferredSize());
        p2.add(scrollContatos, BorderLayout.CENTER);
        scrollContatos.setBorder(new EmptyBorder(3, 0, 0, 0));

        panelCentro.add(p2, c);

        c.gridy = 1;
        c.gridx ++;
        c.weightx = 1;
        // The message table panel takes column 1, two cells wide, and all the horizontal weight,
        // so it and the body pane below absorb any resizing.
        c.gridwidth = 2;

        painelMensagens.setBorder(titledBorderMensagens);
        painelMensagens.setPreferredSize(new Dimension(100, 100));
        painelMensagens.setMinimumSize(painelMensagens.getPreferredSize());
        painelMensagens.add(scrollMensagens, BorderLayout.CENTER);
        // The paginator sits right-aligned under the message table.
        painelMensagens.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, paginador), BorderLayout.SOUTH);

        panelCentro.add(painelMensagens, c);

        c.gridy = 2;

        JPanel p4 = new JPanel(new BorderLayout());
        p4.setBorder(new TitledBorder("Mensagem")); // NOI18N
        p4.setPreferredSize(new Dimension(100, 100));
        p4.setMinimumSize(p4.getPreferredSize());
        p4.add(scrollMensagem, BorderLayout.CENTER);

        panelCentro.add(p4, c);

        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.setName("panelBotoes"); // NOI18N

        buttonFechar.setName("buttonFechar"); // NOI18N
        panelBotoes.add(buttonFechar);

        // Fechar sits on row 3, one column further right, without vertical weight.
        c.gridx ++;
        c.gridy = 3;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        panelCentro.add(panelBotoes, c);


        paginador.addPaginadorListener(new PaginadorListener()
        {
            @Override
            public void paginaAlterada(int paginaAtual)
            {
                // Changing page relists the folder whose node is selected; with no selection or
                // any node other than Enviadas this means the received folder.
                listaMensagens(treePastas.getSelectionPath() != null &&
                        treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()) ?
                        TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS , paginaAtual);
            }
        });

    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Each branch returns or is in an else-if chain, so one click triggers at most one action.
        if (e.getSource() == buttonFechar)
        {
            setVisible(false);
            return;
        }

        if (e.getSource() == buttonNovo)
        {
            enviarMensagem("");
            return;
        }
        if (e.getSource() == buttonAtualizar)
        {
            // Refresh goes back to page 1 of the current folder, dropping the page the user was
            // on.
            paginador.setPaginaAtual(1);

            listaMensagens(
                    treePastas.getSelectionPath() != null &&
                    treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()) ?
                    TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS ,1);

            return;
        }

        // Reply and forward share one path; reply only adds the Re: prefix, a separator before the
        // quoted body and the original sender as recipient. With no row selected nothing happens.
        if (e.getSource() == buttonEncaminhar || e.getSource() == buttonResponder)
        {
            if (tableMensagens.getSelectedRow() > -1)
            {
                NovaMensagem nova = new NovaMensagem((JFrame) getTopLevelAncestor());

                nova.setAssunto(((e.getSource() == buttonResponder ? "Re:" : "")) + modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_ASSUNTO).toString());
                // For reply the body starts with two blank lines and a separator line built by
                // Funcoes.preencheVazio from '='; forward copies the body as it is.
                nova.setMensagem((e.getSource() == buttonResponder ? "\n\n" + Funcoes.preencheVazio("", "=", 40, Funcoes.DIREITA) +  "\n" : "") + modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_MENSAGEM).toString());

                // The original message type is carried into the new message in both cases.
                nova.setTipoMensagem(modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_TIPO).toString());

                if (e.getSource() == buttonResponder)
                {
                    nova.setUsuarioDestino(modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_USUARIO_ORIGEM).toString());
                }

                nova.setVisible(true);
            }
            return;
        }

        // The remaining actions need a selected row; a click with nothing selected falls through
        // every branch and does nothing.
        if (e.getSource() == buttonLer && tableMensagens.getSelectedRow() > -1)
        {
            lerMensagem(tableMensagens.getSelectedRow());
        }

        // marcar como lidas
        else if (e.getSource() == buttonMarcarLidas && tableMensagens.getSelectedRow() > -1)
        {
            // The folder comes from the selected tree node; marcarDesmarcaLidas itself returns
            // without changes when that node is Enviadas.
            marcarDesmarcaLidas(treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()) ?
                                    TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS,
                                    SITUACAO_LIDAS);

        }

        // marcar como não lidas
        else if (e.getSource() == buttonMarcarNaoLidas && tableMensagens.getSelectedRow() > -1)
        {
            // A null situation is what turns the update into set ume_situacao = null, making the
            // rows unread again.
            marcarDesmarcaLidas(treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()) ?
                                    TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS,
                                    null);

        }

        // excluindo
        else if (e.getSource() == buttonExcluir && tableMensagens.getSelectedRow() > -1)
        {
            // Deletion only runs with a tree selection, since excluirMensagem reads the selected
            // node again.
            if (treePastas.getSelectionPath() != null)
            {
                excluirMensagem(treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString())
                        ? TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS);
            }
        }

        else if (e.getSource() == buttonImprimir && tableMensagens.getSelectedRow() > -1)
        {
            imprimirMensagem(tableMensagens.getSelectedRow());
        }


    }

    /**
     * Deletes every selected row of the received folder after asking for confirmation, then
     * reloads the page the user was on.
     */
    private void excluirMensagem(int tipo)
    {
        // mensagens da pasta enviadas não são excluídas
        if (treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()))
        {
            // Leaves before the confirmation dialog, so in Enviadas the delete button does nothing
            // visible.
            return;
        }

        // NO_OPTION from the confirmation dialog leaves without deleting anything.
        if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) // NOI18N
        {
            return;
        }

        // The splash stays up while the deletes run and is cleared after the reload.
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        splash.mostrar("Excluindo..");
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        try
        {
            // Walks all model rows and tests each against the selection model, so several selected
            // rows, not only the lead one, are deleted one statement each; buf is emptied per row
            // so statements never accumulate.
            for (int i = 0; i < modeloMensagens.getRowCount(); i++)
            {
                buf.delete(0, buf.length());
                if (tableMensagens.getSelectionModel().isSelectedIndex(i))
                {
                    buf.append("delete from usuariomensagem where ume_codigo = ").append(modeloMensagens.getValueAt(i, COLUNA_CODIGO)); // NOI18N
                    // For example a row with code 42 produces delete from usuariomensagem where
                    // ume_codigo = 42, run against Variaveis.filialPadrao.
                    Conexao.execute(Variaveis.filialPadrao, st, buf.toString());


                }
            }
            // Called once after all deletes; on any failure the catch calls Conexao.anulaSQL
            // instead.
            Conexao.arquivaSQL();
            // Relists the current page; if the last rows of a later page were removed that page
            // may come back with fewer rows.
            listaMensagens(tipo == RECEBIDAS ? RECEBIDAS : ENVIADAS, paginador.getPaginaAtual());

            // Clears the body pane, since the message shown may be one of those just deleted.
            txtMensagem.setText(""); // NOI18N

            splash.apagar();
        }
        catch (Exception e)
        {
            try
            {
                Conexao.anulaSQL();
            }
            catch (Exception e1)
            {
            }

            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TelaMensagens (373)"); // NOI18N


        }

        // Focus goes back to the table only when the reload left rows in it.
        if (tableMensagens.getRowCount() > 0)
        {
            tableMensagens.grabFocus();
        }
    }


    /**
     * Sets ume_situacao for every selected received row, queues the same statement for integration
     * with the other branches, and sends a read confirmation where the sender asked for one.
     */
    private void marcarDesmarcaLidas(int tipo, String situacao)
    {
        // mensagens da pasta enviadas não têm a situação alterada
        if (treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()))
        {
            return;
        }

        SplashMensagem splash = SplashMensagem.getInstancia(this);
        splash.mostrar("Atualizando..");

        // linha and confirmarLeitura are overwritten for each selected row inside the loop.
        int linha = -1;
        boolean confirmarLeitura = false;

        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        try
        {
            // Like the delete loop, every row is checked against the selection model, so multi-row
            // selections are updated row by row.
            for (int i = 0; i < modeloMensagens.getRowCount(); i++)
            {
                buf.delete(0, buf.length());
                if (tableMensagens.getSelectionModel().isSelectedIndex(i))
                {

                    linha = i;
                    // The confirmation flag was stored as a Boolean by listaMensagens, which is
                    // why the cast holds.
                    confirmarLeitura = (Boolean) modeloMensagens.getValueAt(linha, COLUNA_CONFIRMAR_LEITURA);

                    String assuntoMensagem = modeloMensagens.getValueAt(linha, COLUNA_ASSUNTO).toString();
                    String usuarioOrigem = modeloMensagens.getValueAt(linha, COLUNA_USUARIO_ORIGEM).toString();

                    // With situacao R this yields update usuariomensagem set ume_situacao = 'R'
                    // where ume_codigo = 42; with null, appending the null String writes the word
                    // null, giving set ume_situacao = null.
                    buf.append("update usuariomensagem set ume_situacao = ").append(situacao != null ? ("'" + situacao + "'") : null).append(" where ume_codigo = "); // NOI18N
                    buf.append(modeloMensagens.getValueAt(i, COLUNA_CODIGO)); // NOI18N

                    Conexao.execute(Variaveis.filialPadrao, st, buf.toString());

                    // Integracao com outras filiais
                    String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);

                    // The same update text is logged for branches through
                    // IntegracaoUtil.insereComandoLog, once per qualifying branch.
                    for (String filial : filiaisIntegracao)
                    {
                        // Every branch other than Variaveis.filialPadrao is logged; the default
                        // branch itself only when the integration type is F or W. With branches 1
                        // and 2, default 1 and another type, only branch 2 gets the log entry.
                        if (!filial.equals(Variaveis.filialPadrao)
                                || (filial.equals(Variaveis.filialPadrao) && (ParametrosGerais.getTipoIntegracao().equals("F") // NOI18N
                                || ParametrosGerais.getTipoIntegracao().equals("W") ) ) ) // NOI18N
                        {
                             IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
                        }
                    }


                    // Sends a confirmation only when the row asked for one and this call marks as
                    // read; marking as unread never notifies.
                    if (confirmarLeitura && situacao == SITUACAO_LIDAS)
                    {
                        buf.delete(0, buf.length());
                        // The text carries the subject and the current moment formatted as
                        // dd/MM/yyyy HH:mm.
                        buf.append("A mensagem com o título:\n").append(StringUtil.textoDB(assuntoMensagem));
                        buf.append(" acaba de ser lida pelo destinatário.\n");
                        buf.append("Data da leitura: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));

                        // Sent from the current login back to the row's origin user, on the same
                        // statement as the update.
                        NovaMensagem.enviarMensagem(st, Variaveis.login, usuarioOrigem, "Confirmação de leitura", buf.toString(), false, DEFAULT);
                    }
                }
            }

            // Conexao.arquivaSQL runs once after all rows, then the splash is removed before the
            // current page is relisted.
            Conexao.arquivaSQL();
            Conexao.fecharStatement(st);
            splash.apagar();

            // The reload refreshes the situation column so the rows show their new state.
            listaMensagens(tipo == RECEBIDAS ? RECEBIDAS : ENVIADAS, paginador.getPaginaAtual());

        }
        catch (Exception e)
        {
            try
            {
               // On failure Conexao.anulaSQL is attempted and any error from it is ignored, so the
               // original error is the one shown.
               Conexao.anulaSQL();
            }
            catch (Exception ex)
            {
            }

            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TelaMensagens (402)"); // NOI18N
        }

    }

    /**
     * Imprime a mensagem generica selecionada
     * @param linha
     */
    private void imprimirMensagem(int linha)
    {

        // Printing only happens when the printer dialog returns OK with a non-empty printer name;
        // otherwise nothing further runs.
        PedirImpressora pedir = new PedirImpressora((JFrame) getTopLevelAncestor());
        pedir.setVisible(true);

        if (pedir.getOK() && !Funcoes.textoVazio(pedir.getImpressora()))
        {
            try
            {
                Statement st = Conexao.getStatement();
                StringBuilder buf = new StringBuilder();
                buf.delete(0, buf.length());
                // Looks up the print layout of the current branch whose code comes from
                // ParametrosGerais.getLayCodigo.
                buf.append("select lay_geral from layout where fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and lay_codigo = ");
                buf.append(ParametrosGerais.getLayCodigo());
                ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

                // An absent row or an empty lay_geral ends in the Modelo não localizado message
                // instead of printing.
                if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral")))
                {
                    String layout = rsLayout.getString("lay_geral");

                    buf.delete(0, buf.length());
                    // The printed text is a header of sender, subject and formatted date, a blank
                    // line, then the body, all read from the row's hidden values.
                    buf.append("De: ").append(modeloMensagens.getValueAt(linha, COLUNA_USUARIO_ORIGEM )).append("\n"); // NOI18N
                    buf.append("Assunto: ").append(modeloMensagens.getValueAt(linha, COLUNA_ASSUNTO)).append("\n"); // NOI18N
                    buf.append("Data: ").append(modeloMensagens.getValueAt(linha, COLUNA_DATA)).append("\n"); // NOI18N
                    buf.append("\n");
                    buf.append(modeloMensagens.getValueAt(linha, COLUNA_MENSAGEM));

                    // The text goes to the chosen printer with the stored layout in 11-point plain
                    // Arial.
                    ImpressaoTexto.imprimir(pedir.getImpressora(), layout, buf.toString(), new Font("Arial", Font.PLAIN, 11)); // NOI18N

                }
                else
                {
                    // Shown with no parent component, unlike the other messages of this screen.
                    Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO); // NOI18N
                }

                rsLayout.close();
                st.close();

            }
            catch (Exception e)
            {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "TelaMensagens (377)"); // NOI18N
            }

            // Focus returns to the table after a print attempt only if it still has rows.
            if (tableMensagens.getRowCount() > 0)
            {
                tableMensagens.grabFocus();
            }
        }

    }

    /**
     * Mostra em janela
     * @param linha
     */
    private void lerMensagem(int linha)
    {
        // A row whose code is not numeric is ignored rather than failing in Integer.parseInt
        // below.
        if (!Funcoes.isNumeric(modeloMensagens.getValueAt(linha, COLUNA_CODIGO).toString()))
        {
            return;
        }
        LerMensagem ler = new LerMensagem((JFrame) getTopLevelAncestor());

        // The dialog gets only the message code, not the row data.
        ler.setCodigoMensagem(Integer.parseInt(modeloMensagens.getValueAt(linha, COLUNA_CODIGO).toString()));
        ler.setVisible(true);
        return;
    }

    /**
     * Preenche tabela com mensagens enviadas ou recebidas
     * @param tipo
     */
    private void listaMensagens(int tipo, int pagina)
    {
        // Counts the folder's messages to size the paginator, then loads the requested page of 20,
        // newest first.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        StringBuilder bufTotal = new StringBuilder();
        StringBuilder bufWhere = new StringBuilder();
        ResultSet rs = null;
        ResultSet rsTotal = null;
        try
        {
            // Header and border title follow the folder: received rows show the sender under De,
            // sent rows the recipient under Para.
            if (tipo == RECEBIDAS)
            {
                modeloMensagens.changeColumnName("De", 0); // NOI18N
                titledBorderMensagens.setTitle("Mensagens recebidas"); // NOI18N
            }
            else
            {
                modeloMensagens.changeColumnName("Para", 0); // NOI18N
                titledBorderMensagens.setTitle("Mensagens enviadas"); // NOI18N
            }

            painelMensagens.repaint();

            // bufWhere is shared by the count and the page query, so both always filter on the
            // same folder and login.
            bufWhere.append("from usuariomensagem where "); // NOI18N
            if (tipo == RECEBIDAS)
            {
                bufWhere.append("usr_coddestino = "); // NOI18N
            }
            else
            {
                bufWhere.append("usr_codorigem = "); // NOI18N
            }

            // The login goes through StringUtil.textoDBEscape with no quotes added here, unlike
            // the search query, which wraps StringUtil.textoDB in quotes.
            bufWhere.append(StringUtil.textoDBEscape(Variaveis.login));

            buf.append("select ume_datahora, usr_codorigem, usr_coddestino, ume_assunto, ume_mensagem, ume_codigo, "); // NOI18N
            buf.append("ume_confirmarleitura, ume_situacao, ume_tipo ");

            buf.append(bufWhere);

            // 20 mensagens por página
            buf.append(" order by ume_datahora desc limit 20 offset " + ((pagina - 1) * 20));
            //--------------------------------------------------------------

            bufTotal.append("select count(ume_codigo) "); // NOI18N

            bufTotal.append(bufWhere);

            // The page query skips (pagina - 1) * 20 rows: page 3 uses offset 40.
            rsTotal = Conexao.executeQuery(st, bufTotal);
            int totalPaginas = 0;
            if (rsTotal.next())
            {
                // The count is divided as a double so the last partial page counts: 45 messages
                // give ceil(2.25) = 3 pages, and 0 messages give 0.
                totalPaginas = (int) Math.ceil(rsTotal.getDouble(1) / 20.0);

            }
            // The paginator total is set before the rows are replaced, and the model is cleared
            // even when the folder is empty.
            paginador.setTotalPaginas(totalPaginas);
            //------------------------------------------------------------
            modeloMensagens.clear();
            // With no messages the page query is skipped, leaving the table empty.
            if (totalPaginas > 0)
            {
                rs = Conexao.executeQuery(st, buf);
                while (rs.next())
                {
                    // Column 0 takes the other party (origin for received, destination for sent),
                    // while index 6 always holds the origin user, which reply and read
                    // confirmation rely on.
                    modeloMensagens.addLine(new Object[]{rs.getString(tipo == RECEBIDAS ? "usr_codorigem" : "usr_coddestino"), // NOI18N
                                                         Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("ume_datahora")), // NOI18N
                                                         rs.getString("ume_assunto"), // NOI18N
                                                         rs.getString("ume_codigo"), // NOI18N
                                                         rs.getString("ume_situacao"), // NOI18N
                                                         rs.getString("ume_mensagem"), // NOI18N
                                                         rs.getString("usr_codorigem"), // NOI18N
                                                         rs.getBoolean("ume_confirmarleitura"), // NOI18N
                                                         rs.getString("ume_tipo") // NOI18N
                            });
                }
            }
            //--------------------------------------------------------------
        }
        catch (Exception ex)
        {
            // Errors are reported against Laboratorio.getInstancia rather than this screen.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "TelaMensagens (441)"); // NOI18N
        }

        finally
        {
            // Result sets and statement are closed in finally whatever happened in the queries.
            Conexao.fecharResultSet(rs);
            Conexao.fecharResultSet(rsTotal);
            Conexao.fecharStatement(st);
        }

    }

    /**
     * Localiza mensagens especificadas
     * @param tipo
     */
    private void localizarMensagens(int tipo)
    {
        // An empty search text does nothing here; localizar sends that case to listaMensagens
        // instead.
        if (!textLocalizar.getText().isEmpty())
        {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            try
            {
                buf.append("select ume_datahora, usr_codorigem, usr_coddestino, ume_assunto, ume_mensagem, ume_codigo, "); // NOI18N
                buf.append("ume_confirmarleitura, ume_situacao, ume_tipo from usuariomensagem where "); // NOI18N
                // Same folder filter as the listing, then an opening parenthesis that the chosen
                // column branch closes.
                if (tipo == RECEBIDAS)
                {
                    buf.append("usr_coddestino = "); // NOI18N
                    buf.append("'").append(StringUtil.textoDB(Variaveis.login)).append("'"); // NOI18N
                    // Each branch appends the column and closes it, producing for example and
                    // (ume_assunto) ilike ('%abc%'), a case-insensitive substring match.
                    buf.append(" and ("); // NOI18N
                }
                else
                {
                    buf.append("usr_codorigem = "); // NOI18N
                    buf.append("'").append(StringUtil.textoDB(Variaveis.login)).append("'"); // NOI18N
                    buf.append(" and ("); // NOI18N
                }

                // The combo item selects the searched column; exactly one of the three items
                // matches, so exactly one condition is appended.
                if (comboLocalizar.getSelectedItem().toString().equals(LISTAR_MENSAGEM))
                {
                    buf.append("ume_mensagem"); // NOI18N
                    buf.append(") ilike ('%").append(StringUtil.textoDB(textLocalizar.getText())).append("%')"); // NOI18N
                }

                if (comboLocalizar.getSelectedItem().toString().equals(LISTAR_ASSUNTO))
                {
                    buf.append("ume_assunto"); // NOI18N
                    buf.append(") ilike ('%").append(StringUtil.textoDB(textLocalizar.getText())).append("%')"); // NOI18N
                }

                if (comboLocalizar.getSelectedItem().toString().equals(LISTAR_USUARIO))
                {
                    // Usuário searches the other party: the sender in the received folder, the
                    // recipient in the sent folder.
                    if (tipo == RECEBIDAS)
                    {
                        buf.append("usr_codorigem"); // NOI18N
                        buf.append(") ilike ('%").append(StringUtil.textoDB(textLocalizar.getText())).append("%')"); // NOI18N
                    }
                    else
                    {
                        buf.append("usr_coddestino"); // NOI18N
                        buf.append(") ilike ('%").append(StringUtil.textoDB(textLocalizar.getText())).append("%')"); // NOI18N
                    }
                }

                // All matches are returned in one list, newest first, with no limit and no
                // paginator update.
                buf.append(" order by ume_datahora desc"); // NOI18N

                ResultSet rs = Conexao.executeQuery(st, buf);

                // The model is cleared only after the query succeeded, so a failing search leaves
                // the previous rows on screen.
                modeloMensagens.clear();

                if (tipo == RECEBIDAS)
                {
                    modeloMensagens.changeColumnName("De", 0); // NOI18N
                }
                else
                {
                    modeloMensagens.changeColumnName("Para", 0); // NOI18N
                }

                // Rows are built exactly as in listaMensagens, so all actions work unchanged on
                // search results.
                while (rs.next())
                {
                    modeloMensagens.addLine(new Object[]{rs.getString(tipo == RECEBIDAS ? "usr_codorigem" : "usr_coddestino"), // NOI18N
                                                         Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("ume_datahora")), // NOI18N
                                                         rs.getString("ume_assunto"), // NOI18N
                                                         rs.getString("ume_codigo"), // NOI18N
                                                         rs.getString("ume_situacao"), // NOI18N
                                                         rs.getString("ume_mensagem"), // NOI18N
                                                         rs.getString("usr_codorigem"), // NOI18N
                                                         rs.getBoolean("ume_confirmarleitura"), // NOI18N
                                                         rs.getString("ume_tipo") // NOI18N
                            });
                }
                // Locks the search bar until Limpar pesquisa is pressed.
                posLocalizar();
            }
            catch (Exception ex)
            {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TelaMensagens (441)"); // NOI18N
            }

            finally
            {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Lista e insere em um objeto ObjetoContato os usuários cadastrados no sistema
     * @param st
     * @throws java.sql.SQLException
     */
    private void buscaUsuarios(Statement st) throws SQLException
    {
        // Loads users that are not flagged inactive, treating a null flag as active, ordered by
        // name.
        ResultSet rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome from usuario where (usr_inativo = false or usr_inativo is null) order by usr_nome"); // NOI18N
        modeloLista.removeAllElements();

        while (rs.next())
        {
            // The current user is left out, so nobody appears as their own contact.
            if (rs.getString("usr_codigo").equals(Variaveis.login)) // NOI18N
            {
                continue;
            }

            // Each entry keeps the name and the login; the login is what enviarMensagem receives.
            modeloLista.addElement(new ObjetoContato(rs.getString("usr_nome"), rs.getString("usr_codigo"))); // NOI18N
        }
    }

    /**
     * Dados para configurações pós pesquisa de mensagens
     */
    private void posLocalizar()
    {
        // Resets the combo to Assunto, then disables the combo, the text field and Buscar, leaving
        // Limpar pesquisa as the only way back.
        comboLocalizar.setSelectedItem(LISTAR_ASSUNTO);
        comboLocalizar.setEnabled(false);
        textLocalizar.setEditable(false);
        buttonBuscar.setEnabled(false);
        buttonLimparPesquisa.setEnabled(true);
    }

    private void limparPequisa()
    {
        // Reloads page 1 of the current folder, then unlocks the search bar and empties its text.
        paginador.setPaginaAtual(1);
        listaMensagens(treePastas.getSelectionPath() != null &&
                       treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()) ?
                       TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS,1);
        comboLocalizar.setEnabled(true);
        textLocalizar.setEditable(true);
        buttonBuscar.setEnabled(true);
        textLocalizar.setText("");
        buttonLimparPesquisa.setEnabled(false);
    }

    private void localizar()
    {
        // An empty search text acts as a refresh of the current folder at page 1.
        if (textLocalizar.getText().isEmpty())
        {
            paginador.setPaginaAtual(1);

            listaMensagens(treePastas.getSelectionPath() != null &&
                           treePastas.getSelectionPath().getLastPathComponent().toString().equals(enviadas.toString()) ?
                          TelaMensagens.ENVIADAS : TelaMensagens.RECEBIDAS,1);
        }
        else
        {
            // The folder is chosen from no, not from the live tree selection; while no is null, as
            // after the constructor's initial selection, the received folder is searched.
            if (no == null || !no.equals(enviadas.toString()))
            {
                localizarMensagens(RECEBIDAS);
            }
            else
            {
                localizarMensagens(ENVIADAS);
            }
        }
    }

}
