/*
 * Lists messages exchanged between users, read from the usuariomensagem table, in a paged grid,
 * and shows the selected message's body below it. The grid can be filtered by sender, recipient,
 * date range and text in the subject or body. Every refresh goes through listaMensagens, which
 * builds one WHERE clause and shares it between a count query, used to size the Paginador, and a
 * page query of 20 rows. The Paginador calls it again whenever the page changes. Each row holds
 * more values than the four headers: code, situacao, body and read-confirmation flag, which the
 * selection listener, reply, forward, printing and RenderTabela read back through the COLUNA_
 * indexes. The filter is saved as tagged text in user parameters when Fechar is pressed and
 * restored in the constructor.
 */
package evtevex.mensagens;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.Paginador;
import evtevex.util.PaginadorListener;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.ImpressaoTexto;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Trata da auditoria em mensagens enviadas pelos usuarios
 */
public class AuditoriaMensagens extends FrmPadrao implements ActionListener {

    //Utilizada para gravar o ultimo filtro, pois cada vez q abre a tela, ja deve ser aberta com o filtro ultimo
    private static final String ULTIMO_FILTRO = "AuditoriaMensagem.ultimoFiltro";

    //Componentes do painel Principal
    private ModeloGridTable modeloMensagens = new ModeloGridTable(new String[] {"De", "Para", "Data/Hora", "Assunto"});
    /**
     * Backed by modeloMensagens, whose four headers cover only the first four row values; the
     * remaining values added by listaMensagens are still reachable through getValueAt.
     */
    private JTable tableMensagens = new JTable(modeloMensagens);
    private JScrollPane scrollMensagens = new JScrollPane(tableMensagens);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    private JButton buttonOcultar = ComponenteFactory.novoJButton("Ocultar Filtro", 'O', this, null, null);
    /**
     * Read-only pane (see montaTela) that the selection listener fills with the body of the
     * selected row.
     */
    private JTextPane txtMensagem = new JTextPane();
    private JScrollPane scrollMensagem = new JScrollPane(txtMensagem);

    private JPanel panelAtalhos = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Shortcut buttons share one 52x50 size and get their icons in montaTela; they have no text.
     */
    private JButton buttonAtualizar = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52,
            50));
    private JButton buttonNovo = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52, 50));
    private JButton buttonImprimir = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52,
            50));
    private JButton buttonResponder = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52,
            50));
    private JButton buttonEncaminhar = ComponenteFactory.novoJButton("", this, new Dimension(52, 50), new Dimension(52,
            50));

    /**
     * Indexes into each row array built in listaMensagens; they must match the order of the values
     * passed to addLine, because every reader fetches cells by these numbers.
     */
    private static final int COLUNA_USUARIO_ORIGEM = 0;
    private static final int COLUNA_USUARIO_DESTINO = 1;
    private static final int COLUNA_DATA = 2;
    private static final int COLUNA_ASSUNTO = 3;
    private static final int COLUNA_CODIGO = 4;
    private static final int COLUNA_SITUACAO = 5;
    private static final int COLUNA_MENSAGEM = 6;
    private static final int COLUNA_CONFIRMAR_LEITURA = 7;

    //Filtro de listagem das mensagens
    private JPanel panelFiltro;
    /**
     * Created in montaTela rather than here, so they stay null until montaTela has run.
     */
    private CheckItemFiltro itemUsuarioEnvio;
    private CheckItemFiltro itemUsuarioRecebeu;

    private JLabel labelDataIni = new JLabel("Data Inicial:");
    private JLabel labelDataFin = new JLabel("Data Final:");
    private JLabel labelTextAssunto = new JLabel("Contém no Assunto");
    private JLabel labelTextCorpo = new JLabel("Contém no Conteúdo");
    private TTextField textDataIni = new TTextField(0, TTextField.DATA);
    private TTextField textDataFin = new TTextField(0, TTextField.DATA);
    private TTextField textAssunto = new TTextField(0, TTextField.TEXTO);
    private TTextField textCorpo = new TTextField(0, TTextField.TEXTO);
    private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar", 'i', this, null, null);
    /**
     * Its listener, registered in the constructor, reloads the grid for the page the user picks.
     */
    private Paginador paginador = new Paginador();

    /**
     * Construtor principal
     */
    public AuditoriaMensagens() {
        super();
        // montaTela must run before carregarParametros, because setAtributos writes into the two
        // CheckItemFiltro fields that montaTela creates.
        montaTela();
        carregarParametros();

        // Registered for Object.class, so one renderer draws every cell and can style the whole
        // row by the message's situacao.
        tableMensagens.setDefaultRenderer(Object.class, new RenderTabela());

        /* evento de quando seleciona */
        tableMensagens.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only acts when a row is selected and its body value is non-null; otherwise the
                // pane keeps its previous text.
                if (tableMensagens.getSelectedRow() >= 0
                        && modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_MENSAGEM) != null) {
                    txtMensagem.setText(modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_MENSAGEM)
                            .toString());
                    ScreenUtil.posicionaTextoTopo(txtMensagem);
                }
            }
        });

        tableMensagens.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double click opens the full reader for the selected row, using the message code
                // held at COLUNA_CODIGO.
                if (e.getClickCount() == 2 && tableMensagens.getSelectedRow() >= 0) {
                    lerMensagem(tableMensagens.getSelectedRow());
                }
            }
        });

        // Page changes from the paginator reuse the current filter fields, so a page is always
        // listed with whatever filter is on screen at that moment.
        paginador.addPaginadorListener(new PaginadorListener() {
            public void paginaAlterada(int paginaAtual) {
                listaMensagens(paginaAtual);
            }
        });
    }

    /**
     * Mostra a tela de envio de mensagem
     */
    private void enviarMensagem(String login) {
        NovaMensagem nova = new NovaMensagem((JFrame) getTopLevelAncestor());
        // A blank login, as passed by the Novo button, leaves the recipient unset in the
        // new-message dialog.
        if (!Funcoes.textoVazio(login)) {
            nova.setUsuarioDestino(login);
        }
        nova.setVisible(true);
    }

    public static long getModuloAcesso() {
        return Long.parseLong("1101002000");
    }

    /** Monta a tela */
    private void montaTela() {
        // The pane only displays message bodies, so it is made read-only.
        txtMensagem.setEditable(false);

        textDataIni.setPreferredSize(new Dimension(90, 20));
        textDataIni.setMinimumSize(new Dimension(90, 20));
        textDataFin.setPreferredSize(new Dimension(90, 20));
        textDataFin.setMinimumSize(new Dimension(90, 20));
        buttonDataIni.setPreferredSize(new Dimension(20, 20));
        buttonDataIni.setMinimumSize(new Dimension(20, 20));
        buttonDataFin.setPreferredSize(new Dimension(20, 20));
        buttonDataFin.setMinimumSize(new Dimension(20, 20));

        //Dimensiona o tamanho das colunas
        modeloMensagens.setColumnSize(new int[] {50, 50, 120, 0}, tableMensagens);

        setLayout(new BorderLayout());

        Funcoes.criaBarraDescricao(this, "Auditoria de mensagens",
                "Auditoria em mensagens enviadas e recebidas por usuários", "mensagem/p_auditoria.jpg");

        JPanel panelCentro = new JPanel(new GridBagLayout());
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());
        add(panelCentro, BorderLayout.CENTER);

        // One constraints object is reused for every add below, so each value set stays in force
        // until changed; for example, weighty 1 set for the filter panel also applies to both
        // message panels.
        GridBagConstraints c = new GridBagConstraints();

        // Row 0 spans both grid columns with the shortcut bar; rows 1 and 2 put the filter in
        // column 0 (spanning both rows) beside the list and the message body in column 1; row 3
        // holds Ocultar and Fechar.
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelAtalhos.setPreferredSize(new Dimension(52, 55));
        panelAtalhos.setMinimumSize(new Dimension(52, 55));
        panelCentro.add(panelAtalhos, c);

        //Adiciona os componentes em baixo do painel que foi adicionado na barra
        panelAtalhos.add(buttonAtualizar);
        panelAtalhos.add(buttonNovo);
        panelAtalhos.add(buttonImprimir);
        panelAtalhos.add(buttonResponder);
        panelAtalhos.add(buttonEncaminhar);

        //Chama o metodo e seta o icone do componente
        buttonAtualizar.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_atualizar.jpg"));
        buttonNovo.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_nova.jpg"));
        buttonImprimir.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_imprimir.jpg"));
        buttonResponder.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_responder.jpg"));
        buttonEncaminhar.setIcon(ImagemUtils.carregaImagemEvtevex("mensagem/mensagem_encaminhadas.jpg"));

        ((FlowLayout) panelAtalhos.getLayout()).setHgap(0);
        ((FlowLayout) panelAtalhos.getLayout()).setVgap(0);

        //painel central
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 0;
        c.gridwidth = 1;
        c.gridheight = 2;
        // Width 200 is the shown state; ocultarFiltro switches this preferred size between 200 and
        // 0 to hide it.
        panelFiltro = new JPanel(new GridBagLayout());
        panelFiltro.setBorder(new TitledBorder("Filtro"));
        panelFiltro.setPreferredSize(new Dimension(200, 100));
        panelFiltro.setMinimumSize(panelFiltro.getPreferredSize());
        panelCentro.add(panelFiltro, c);

        // gridheight goes back to 1 so the list and the body each take one row beside the filter.
        c.gridheight = 1;
        c.gridy = 1;
        c.gridx = 1;
        c.weightx = 1;
        JPanel panelMensagens = new JPanel(new BorderLayout());
        panelMensagens.setBorder(new TitledBorder("Mensagens"));
        panelMensagens.setPreferredSize(new Dimension(100, 100));
        panelMensagens.setMinimumSize(panelMensagens.getPreferredSize());
        panelMensagens.add(scrollMensagens, BorderLayout.CENTER);
        panelMensagens.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, paginador), BorderLayout.SOUTH);
        panelCentro.add(panelMensagens, c);

        c.gridy = 2;
        JPanel panelMensagem = new JPanel(new BorderLayout());
        panelMensagem.setBorder(new TitledBorder("Mensagem"));
        panelMensagem.setPreferredSize(new Dimension(100, 100));
        panelMensagem.setMinimumSize(panelMensagem.getPreferredSize());
        panelMensagem.add(scrollMensagem, BorderLayout.CENTER);
        panelCentro.add(panelMensagem, c);

        //Coloca os botoes
        JPanel panelBotoes = new JPanel(new BorderLayout());
        panelBotoes.add(buttonOcultar, BorderLayout.WEST);
        panelBotoes.add(buttonFechar, BorderLayout.EAST);
        // weighty is reset to 0 so the button bar keeps its own height while the panels above take
        // the extra space.
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        panelCentro.add(panelBotoes, c);

        //Painel que contem todos os componentes para filtro das mensagens
        c = new GridBagConstraints();
        // A fresh constraints object starts the inner layout of the filter panel, which uses three
        // columns: label, field and date button.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 2;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;

        Dimension dim = new Dimension(10, 25);
        // Both user filters take their list from the usuario table, with usr_codigo and usr_nome
        // shown under Código and Nome.
        itemUsuarioEnvio = new CheckItemFiltro("De", "Filtrar", "Filtrando usuários", null);
        itemUsuarioEnvio.setDados("usuario", new String[] {"usr_codigo", "usr_nome"}, new String[] {"Código", "Nome"},
                new int[] {70, 0});
        itemUsuarioEnvio.setColunaHint(1);
        itemUsuarioEnvio.setPreferredSize(dim);
        panelFiltro.add(itemUsuarioEnvio, c);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        dim = new Dimension(10, 25);
        itemUsuarioRecebeu = new CheckItemFiltro("Para", "Filtrar", "Filtrando usuários", null);
        itemUsuarioRecebeu.setDados("usuario", new String[] {"usr_codigo", "usr_nome"},
                new String[] {"Código", "Nome"}, new int[] {70, 0});
        itemUsuarioRecebeu.setColunaHint(1);
        itemUsuarioRecebeu.setPreferredSize(dim);
        panelFiltro.add(itemUsuarioRecebeu, c);

        c.gridy = 2;
        c.gridwidth = 1;
        panelFiltro.add(labelDataIni, c);
        c.gridx = 1;
        c.weightx = 1;
        panelFiltro.add(textDataIni, c);
        c.gridx = 2;
        c.weightx = 0;
        buttonDataIni.setFocusable(false);
        panelFiltro.add(buttonDataIni, c);

        c.gridx = 0;
        c.gridy = 3;
        // ipadx adds width to the Data Final label only; it is cleared right after so the field
        // and button are not padded.
        c.ipadx = 30;
        panelFiltro.add(labelDataFin, c);
        c.gridx = 1;
        c.ipadx = 0;
        c.weightx = 0.5;
        panelFiltro.add(textDataFin, c);
        c.gridx = 2;
        c.weightx = 0;
        buttonDataFin.setFocusable(false);
        panelFiltro.add(buttonDataFin, c);

        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 3;
        c.weightx = 1;
        panelFiltro.add(labelTextAssunto, c);
        c.gridy = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelFiltro.add(textAssunto, c);

        c.gridx = 0;
        c.gridy = 6;
        panelFiltro.add(labelTextCorpo, c);
        c.gridy = 7;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelFiltro.add(textCorpo, c);

        c.gridwidth = 1;
        c.weightx = 0;
        c.gridy = 8;
        c.gridx = 0;
        panelFiltro.add(buttonFiltrar, c);

        //Adiciona o JPanel mas com a altura maior que fica por ultimo para preencher e ficar correto o layout
        c.gridy = 9;
        // An empty panel in the last row takes all spare vertical space, which keeps the filter
        // controls packed at the top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panelFiltro.add(new JPanel(), c);
    }

    /**
     * Monitora os cliques sobre botoes
     */
    public void actionPerformed(ActionEvent e) {
        // The filter is saved before hiding, so the next time the screen opens carregarParametros
        // restores it.
        if (e.getSource() == buttonFechar) {
            gravarParametros();
            setVisible(false);

        } else if (e.getSource() == buttonDataIni) {
            Funcoes.mostraData(textDataIni, buttonDataIni, panelFiltro, true);

        } else if (e.getSource() == buttonDataFin) {
            Funcoes.mostraData(textDataFin, buttonDataFin, panelFiltro, true);

        } else if (e.getSource() == buttonNovo) {
            enviarMensagem("");

        } else if (e.getSource() == buttonAtualizar) {
            // Atualizar and Filtrar both move the paginator back to page 1 before listing, so a
            // new filter never opens on a page beyond the new total.
            paginador.setPaginaAtual(1);
            listaMensagens(1);

        } else if (e.getSource() == buttonFiltrar) {
            paginador.setPaginaAtual(1);
            listaMensagens(1);

        } else if (e.getSource() == buttonOcultar) {
            ocultarFiltro();

        } else if (e.getSource() == buttonEncaminhar || e.getSource() == buttonResponder) {
            // Only acts with a selected row; both actions copy subject and body from that row into
            // a new message.
            if (tableMensagens.getSelectedRow() > -1) {
                NovaMensagem nova = new NovaMensagem((JFrame) getTopLevelAncestor());
                // A reply gets the prefix Re: with no space before it; a forward keeps the subject
                // unchanged.
                nova.setAssunto((e.getSource() == buttonResponder ? "Re:" : "")
                        + modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_ASSUNTO).toString());
                // A reply places two blank lines, a separator built by Funcoes.preencheVazio from
                // "=" and 40, and a newline above the original body; a forward copies the body
                // alone.
                nova.setMensagem((e.getSource() == buttonResponder ? "\n\n"
                        + Funcoes.preencheVazio("", "=", 40, Funcoes.DIREITA) + "\n" : "")
                        + modeloMensagens.getValueAt(tableMensagens.getSelectedRow(), COLUNA_MENSAGEM).toString());
                // Only a reply fills the recipient, taking the sender value from
                // COLUNA_USUARIO_ORIGEM; a forward leaves the recipient for the user to choose.
                if (e.getSource() == buttonResponder) {
                    nova.setUsuarioDestino(modeloMensagens.getValueAt(tableMensagens.getSelectedRow(),
                            COLUNA_USUARIO_ORIGEM).toString());
                }
                nova.setVisible(true);
            }

        } else if (e.getSource() == buttonImprimir) {
            if (tableMensagens.getSelectedRow() >= 0) {
                imprimirMensagem(tableMensagens.getSelectedRow());
            }
        }
    }

    /**
     * Imprime uma mensagem
     * @param linha
     */
    private void imprimirMensagem(int linha) {
        // The dialog is modal, so setVisible blocks here until OK or Cancelar hides it, and only
        // then are getOK and getImpressora read.
        PedirImpressora pedir = new PedirImpressora((JFrame) getTopLevelAncestor());
        pedir.setVisible(true);

        // Printing requires both OK and a non-empty printer name; closing the dialog any other way
        // leaves ok false.
        if (pedir.getOK() && !Funcoes.textoVazio(pedir.getImpressora())) {
            try {
                Statement st = Conexao.getStatement();

                StringBuilder buf = new StringBuilder();

                buf.delete(0, buf.length());
                // Looks up the print layout of the default branch (Variaveis.filialPadrao) under
                // the code from ParametrosGerais.getLayCodigo.
                buf.append("select lay_geral from layout where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append(" and lay_codigo = ").append(ParametrosGerais.getLayCodigo());

                ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

                // A missing row and a blank lay_geral both end in the same "Modelo não localizado"
                // error, and nothing is printed.
                if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
                    String layout = rsLayout.getString("lay_geral");

                    // The same builder is cleared and reused for the printed text: sender, subject
                    // and date lines, a blank line, then the body.
                    buf.delete(0, buf.length());
                    buf.append("De: ").append(modeloMensagens.getValueAt(linha, COLUNA_USUARIO_ORIGEM)).append("\n");
                    buf.append("Assunto: ").append(modeloMensagens.getValueAt(linha, COLUNA_ASSUNTO)).append("\n");
                    buf.append("Data: ").append(modeloMensagens.getValueAt(linha, COLUNA_DATA)).append("\n");
                    buf.append("\n");
                    buf.append(modeloMensagens.getValueAt(linha, COLUNA_MENSAGEM));

                    ImpressaoTexto.imprimir(pedir.getImpressora(), layout, buf.toString(),
                            new Font("Arial", Font.PLAIN, 11));

                } else {
                    Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
                }
                rsLayout.close();
                st.close();

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "TelaMensagens (377)");
            }

            // Focus goes back to the grid only when it has rows, after printing succeeds or fails.
            if (tableMensagens.getRowCount() > 0) {
                tableMensagens.grabFocus();
            }
        }
    }

    /**
     * Mostra a tela de leitura de mensagem
     */
    private void lerMensagem(int linha) {
        // A non-numeric code returns before Integer.parseInt, so no exception is raised and no
        // reader opens.
        if (!Funcoes.isNumeric(modeloMensagens.getValueAt(linha, COLUNA_CODIGO).toString())) {
            return;
        }
        LerMensagem ler = new LerMensagem((JFrame) getTopLevelAncestor());
        ler.setCodigoMensagem(Integer.parseInt(modeloMensagens.getValueAt(linha, COLUNA_CODIGO).toString()));
        ler.setVisible(true);
    }

    /**
     * Lista as mensagens de acordo com a filtragem que foi feita
     */
    private void listaMensagens(int pagina) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        StringBuilder bufTotal = new StringBuilder();
        StringBuilder where = new StringBuilder();

        // Dates are typed day-first (dd/MM/yyyy) and rewritten month-first (MM/dd/yyyy) inside the
        // SQL literal.
        SimpleDateFormat brDate = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat usDate = new SimpleDateFormat("MM/dd/yyyy");

        ResultSet rsTotal = null;
        ResultSet rs = null;
        try {

            // Each condition is added only when its field is in use, and " and " is inserted only
            // when the clause already has text, so the first condition never starts with it.
            if (itemUsuarioEnvio.isSelected()) {
                where.append(" usr_codorigem in ").append(getExpressaoWhere(itemUsuarioEnvio)).append(" \n");
            }
            if (itemUsuarioRecebeu.isSelected()) {
                if (where.length() > 0) {
                    where.append(" and ");
                }
                where.append(" usr_coddestino in ").append(getExpressaoWhere(itemUsuarioRecebeu)).append(" \n");
            }

            // A date that fails Funcoes.verificaData is ignored rather than reported; both bounds
            // compare the date part of ume_datahora and include the boundary day.
            if (Funcoes.verificaData(textDataIni.getText())) {
                if (where.length() > 0) {
                    where.append(" and ");
                }
                where.append(" cast(ume_datahora as date) >= '");
                where.append(usDate.format(brDate.parse(textDataIni.getText())));
                where.append("' \n");
            }
            if (Funcoes.verificaData(textDataFin.getText())) {
                if (where.length() > 0) {
                    where.append(" and ");
                }
                where.append(" cast(ume_datahora as date) <= '");
                where.append(usDate.format(brDate.parse(textDataFin.getText())));
                where.append("' \n");
            }
            /* verifica se pesquisa o assunto */
            if (!Funcoes.textoVazio(textAssunto)) {
                // Subject and body searches use ilike with % on both sides, a case-insensitive
                // substring match; quotes are doubled by escapaAspas before going into the
                // literal.
                if (where.length() > 0) {
                    where.append(" and ");
                }
                where.append(" ume_assunto ilike '%").append(escapaAspas(textAssunto.getText())).append("%'");
            }
            /* verifica se pesquisa o conteudo */
            if (!Funcoes.textoVazio(textCorpo)) {
                if (where.length() > 0) {
                    where.append(" and ");
                }
                where.append(" ume_mensagem ilike '%").append(escapaAspas(textCorpo.getText())).append("%'");
            }

            /* rodando a paginacao */
            bufTotal.append("select count(ume_codigo) from usuariomensagem ");
            // Columns are read later by name, so their order here does not need to match the
            // COLUNA_ indexes.
            buf
                    .append("select ume_datahora, usr_codorigem, usr_coddestino, ume_assunto, ume_mensagem, ume_codigo, ");
            buf.append("ume_confirmarleitura, ume_situacao from usuariomensagem ");

            // The same WHERE text is appended to both queries, so the page count and the rows
            // listed always use the same filter.
            if (where.length() > 0) {
                buf.append(" where ").append(where.toString());
                bufTotal.append(" where ").append(where.toString());
            }
            // Fixed pages of 20 ordered by ume_datahora; for page 3 the offset is (3 - 1) * 20 =
            // 40.
            buf.append(" order by ume_datahora limit 20 offset " + ((pagina - 1) * 20));
            rsTotal = Conexao.executeQuery(st, bufTotal);
            // The count is read as a double so the division keeps its fraction: 45 messages give
            // ceil(2.25) = 3 pages, and 0 messages give 0 pages.
            int totalPaginas = (rsTotal.next() ? (int) Math.ceil(rsTotal.getDouble(1) / 20) : 0);
            paginador.setTotalPaginas(totalPaginas);

            //Listando os dados
            modeloMensagens.clear();

            // With zero pages the grid stays cleared and the page query is skipped.
            if (totalPaginas > 0) {
                rs = Conexao.executeQuery(st, buf);

                while (rs.next()) {
                    // Values go in the order of the COLUNA_ constants: origin, destination,
                    // formatted date/time, subject, code, situacao, body, then the
                    // read-confirmation flag as a Boolean.
                    modeloMensagens.addLine(new Object[] {rs.getString("usr_codorigem"),
                            rs.getString("usr_coddestino"),
                            Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("ume_datahora")),
                            rs.getString("ume_assunto"), rs.getString("ume_codigo"), rs.getString("ume_situacao"),
                            rs.getString("ume_mensagem"), rs.getBoolean("ume_confirmarleitura")});
                }
            }

        } catch (Exception ex) {
            // Any failure, including a date parse error, ends here after the grid may already have
            // been cleared.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível localizar as mensagens",
                    ex.getStackTrace(), "AuditoriaMensagens (507)");

        } finally {
            // The statement is closed in finally, so it is released on both success and error.
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Duplica as aspas simples para uso do texto dentro de um literal SQL
     */
    private String escapaAspas(String texto) {
        // Doubles each single quote so the text stays inside a SQL string literal, e.g. O'Neil
        // becomes O''Neil; null is returned as null.
        return texto == null ? null : texto.replace("'", "''");
    }

    /**
     * Oculta a filtragem das mensagens
     */
    private void ocultarFiltro() {
        // The current preferred width decides the state: 0 means hidden, so the panel goes back to
        // 200; any other width hides it.
        if (panelFiltro.getPreferredSize().getWidth() == 0) {
            panelFiltro.setPreferredSize(new Dimension(200, 100));
            buttonOcultar.setText("Ocultar Filtro");
        } else {
            panelFiltro.setPreferredSize(new Dimension(0, 100));
            buttonOcultar.setText("Mostrar Filtro");
        }
        // The minimum size follows the preferred size so GridBagLayout can really shrink the
        // column to zero width.
        panelFiltro.setMinimumSize(panelFiltro.getPreferredSize());
    }

    /**
     * Retorna a clausula where para os usuarios
     * @param item
     * @return - Clausula where de acordo com os usuarios selecionados
     */
    private String getExpressaoWhere(CheckItemFiltro item) {
        StringBuilder sb = new StringBuilder();
        String aspas = "'";

        // The values returned by getSelecionados(0) become the list of an SQL in clause; setDados
        // put usr_codigo first.
        String[] sel = item.getSelecionados(0);

        // Builds a quoted, comma-separated list in parentheses, e.g. a and b give ('a', 'b'); with
        // no selection the result is an empty string.
        if (sel != null && sel.length > 0) {
            sb.append('(').append(aspas).append(escapaAspas(sel[0])).append(aspas);
            for (int i = 1; i < sel.length; i++) {
                sb.append(", ").append(aspas).append(escapaAspas(sel[i])).append(aspas);
            }
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Grava os parametros
     */
    private void gravarParametros() {
        // The whole filter is stored as one tagged string under ULTIMO_FILTRO, and then the user
        // parameters are saved.
        ParametrosUsuarios.setValor(ULTIMO_FILTRO, getAtributos());
        ParametrosUsuarios.salvarParametros(true);
    }

    /**
     * Carrega os parametros anteriores
     */
    private void carregarParametros() {
        // Restores the string written by gravarParametros; each field is filled from its own tag.
        setAtributos(ParametrosUsuarios.getValor(ULTIMO_FILTRO));
    }

    /**
     * @return - Retorna a String com os atributos gravados
     */
    private String getAtributos() {
        // Nests the two user filters and the four text fields inside one filtro tag; setAtributos
        // reads the same tag names back, so names must match on both sides.
        StringBuilder bui = new StringBuilder();
        bui.append(getAtributosFiltro(itemUsuarioEnvio, "usuarioEnvio"));
        bui.append(getAtributosFiltro(itemUsuarioRecebeu, "usuarioRecebeu"));
        bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
        bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
        bui.append(StringUtil.getTag("textAssunto", textAssunto.getText()));
        bui.append(StringUtil.getTag("textCorpo", textCorpo.getText()));

        return StringUtil.getTag("filtro", bui.toString());
    }

    /**
     * Seta os atributos que serao utilizados
     */
    private void setAtributos(String atributos) {
        // Unwraps the outer filtro tag first, and then each field's tag is read from inside it.
        String filtro = StringUtil.getValor(atributos, "filtro");
        setAtributosFiltro(itemUsuarioEnvio, StringUtil.getValor(filtro, "usuarioEnvio"));
        setAtributosFiltro(itemUsuarioRecebeu, StringUtil.getValor(filtro, "usuarioRecebeu"));
        textDataIni.setText(StringUtil.getValor(filtro, "dataInicial"));
        textDataFin.setText(StringUtil.getValor(filtro, "dataFinal"));
        textAssunto.setText(StringUtil.getValor(filtro, "textAssunto"));
        textCorpo.setText(StringUtil.getValor(filtro, "textCorpo"));
    }

    /**
     * @param item
     * @param nome
     * @return - Retorna a String com os parametros gravados
     */
    private String getAtributosFiltro(CheckItemFiltro item, String nome) {
        StringBuilder bui = new StringBuilder();
        // Stores whether the check is on and the selected values; setAtributosFiltro uses the sel
        // flag to decide whether to restore the values.
        bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
        bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
        return StringUtil.getTag(nome, bui.toString());
    }

    /**
     * Preenche os parametros salvos
     * @param item
     * @param atributos
     */
    private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
        // Only a saved sel of true turns the filter on and reloads its values; otherwise the item
        // keeps the state montaTela gave it.
        if (StringUtil.getBoolean(atributos, "sel")) {
            item.setSelected(true);
            item.setSelecionados(StringUtil.getValores(atributos, "item"));
        }
    }

    /**
     * Modal printer picker: the combo lists local printer names, and the two buttons record the
     * choice and close the dialog.
     */
    class PedirImpressora extends JDialog implements ActionListener {
        private JComboBox comboImpressora = new JComboBox(Funcoes.getNomeImpressorasLocais());
        private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
        private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
        private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        /**
         * Starts false, so closing the window without a button counts as cancel.
         */
        private boolean ok = false;

        /**
         * Construtor principal
         */
        public PedirImpressora(JFrame owner) {
            super(owner, "Selecionar impressora");
            setSize(new Dimension(210, 83));
            setLocationRelativeTo(owner);

            // Modal, so the caller's setVisible(true) does not return until this dialog is hidden.
            setModal(true);
            setResizable(false);

            setLayout(new BorderLayout());

            panelBotoes.add(buttonOK);
            panelBotoes.add(buttonCancelar);

            add(comboImpressora, BorderLayout.CENTER);
            add(panelBotoes, BorderLayout.SOUTH);
        }

        public void actionPerformed(ActionEvent e) {
            // Both buttons share this handler; ok is true only for OK, and either button hides the
            // dialog.
            ok = e.getSource() == buttonOK;
            setVisible(false);
        }

        public boolean getOK() {
            return ok;
        }

        public void setUltimaImpressora(String i) {
            comboImpressora.setSelectedItem(i);
        }

        public String getImpressora() {
            // Returns an empty string when nothing is selected, which the caller treats as no
            // printer.
            return (comboImpressora.getSelectedItem() != null ? comboImpressora.getSelectedItem().toString() : "");
        }
    }

    /**
     * Renderiza a tabela alterando a cor e o tipo de letra de acordo com o estado da mensagem (LIDA x NAO LIDA)
     */
    class RenderTabela extends DefaultTableCellRenderer {
        /**
         * Same index as the outer class's COLUNA_SITUACAO, read from the model and not from the
         * view columns.
         */
        private static final int COLUNA_SITUACAO = 5;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            JComponent componente = (JComponent) super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            // A row counts as lida only when its situacao value is R in any letter case; null or
            // any other value is unread.
            boolean lida = (table.getModel().getValueAt(row, COLUNA_SITUACAO) != null && table.getModel().getValueAt(
                    row, COLUNA_SITUACAO).toString().equalsIgnoreCase("R"));

            // Unread rows that are not selected stay transparent, so the white background set
            // below is not painted for them.
            componente.setOpaque(lida || isSelected);
            componente.setFont(table.getFont());

            // The font is reset to the table font every call, because the renderer component is
            // reused between cells; unread rows then get a bold copy of it.
            if (!lida) {
                componente.setFont(new Font(table.getFont().getFontName(), Font.BOLD, table.getFont().getSize()));
            }

            // The background is also set on every call, for the same reuse reason, choosing
            // between the selection color and white.
            if (isSelected) {
                componente.setBackground(table.getSelectionBackground());
            } else {
                componente.setBackground(Color.WHITE);
            }

            return componente;
        }
    }
}
