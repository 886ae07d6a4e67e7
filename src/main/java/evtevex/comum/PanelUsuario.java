/*
 * Builds the home panel of the main window and keeps its parts current: a bar of shortcut buttons
 * stored in the user parameter toolBar, a list of up to 50 unread messages for the login, a
 * one-day agenda with day navigation, and an optional east column with the version notice and the
 * reception indicators. The constructor builds the screen, then loads shortcuts, messages and the
 * shown day's appointments in that order. The panel is itself the ActionListener for the popup
 * item and agenda buttons, and it listens to VerificaMensagens only while displayed, reloading
 * messages on the event thread when told. Shortcut changes are written back to the parameter
 * string at once.
 */
package evtevex.comum;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.MenuSistema;
import evtevex.mensagens.IAvisaMensagens;
import evtevex.mensagens.LerMensagem;
import evtevex.mensagens.VerificaMensagens;
import evtevex.service.IndicadorService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.LabExternoConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Painel inicial do usuário, mostrado no centro da janela principal quando nenhuma tela está
 * aberta: barra de atalhos do usuário, mensagens não lidas, agenda do dia, indicadores e o aviso
 * de novidades da versão.
 */
public class PanelUsuario extends JPanel implements ActionListener, IAvisaMensagens {

    // separa os atalhos no parâmetro do usuário "toolBar" e os dados de cada atalho
    private static final String SEPARADOR_ATALHOS = ";";
    /**
     * Passed to split as a regex, so it must be escaped there: "|" alone would split between every
     * character.
     */
    private static final String SEPARADOR_DADOS = "|";

    /**
     * Appended to the query as a literal LIMIT; the newest messages are the ones kept.
     */
    private static final int LIMITE_MENSAGENS = 50;

    private String login;
    private VerificaMensagens verificaMensagens;

    private JPanel panelAtalhos = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    private JPopupMenu menuAtalho = new JPopupMenu();
    /**
     * Its clicks reach actionPerformed of this panel, which removes whichever button
     * atalhoSelecionado points to.
     */
    private JMenuItem itemRemoverAtalho = ComponenteFactory.novoJMenuItem(menuAtalho, "Remover da barra", this);
    /**
     * Set when the popup opens over a button and cleared after removal; null means the remove item
     * does nothing.
     */
    private ButtonToolBar atalhoSelecionado = null;

    private DefaultListModel<ObjetoMensagem> modeloMensagens = new DefaultListModel<ObjetoMensagem>();
    private JList<ObjetoMensagem> listaMensagens = new JList<ObjetoMensagem>(modeloMensagens);

    /**
     * labelData starts on today and is the single source of the day the agenda shows.
     */
    private PanelAgenda panelAgenda = new PanelAgenda(Laboratorio.getThreadCompromisso());
    private JLabelDataAgenda labelData = new JLabelDataAgenda(new Date());
    private JButton buttonDiaAnterior = ComponenteFactory.novoJButton("<", this, "Dia anterior");
    private JButton buttonDiaSeguinte = ComponenteFactory.novoJButton(">", this, "Dia seguinte");
    private JButton buttonHoje = ComponenteFactory.novoJButton("Hoje", this);
    private JButton buttonNovoCompromisso = ComponenteFactory.novoJButton("Novo compromisso", 'N', this);

    public PanelUsuario(String login, VerificaMensagens verificaMensagens) {
        super(new BorderLayout(5, 5));
        this.login = login;
        this.verificaMensagens = verificaMensagens;
        setBorder(ScreenUtil.criarBordaVazia());
        // The components must exist before the loads below fill them.
        montaTela();
        carregarAtalhos();
        carregarMensagens();
        panelAgenda.atualizarCompromissos(labelData.getData());
        // Deferred to a later event-dispatch turn so it runs after construction has finished and
        // the panel has been added.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panelAgenda.posicionarHoraAtual();
            }
        });
    }

    private void montaTela() {
        JPanel panelNorte = new JPanel(new BorderLayout());
        // Falls back to the login when no user name is set.
        JLabel labelUsuario = new JLabel("Usuário: " + (Funcoes.textoVazio(Variaveis.nomeUsuario) ? login : Variaveis.nomeUsuario));
        labelUsuario.setFont(labelUsuario.getFont().deriveFont(14f));
        panelNorte.add(labelUsuario, BorderLayout.NORTH);
        panelAtalhos.setBorder(BorderFactory.createTitledBorder("Atalhos"));
        panelNorte.add(panelAtalhos, BorderLayout.CENTER);
        add(panelNorte, BorderLayout.NORTH);

        // mensagens
        listaMensagens.setCellRenderer(new RenderMensagens());
        listaMensagens.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listaMensagens.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && listaMensagens.getSelectedValue() != null) {
                    lerMensagem(listaMensagens.getSelectedValue());
                }
            }
        });
        JScrollPane scrollMensagens = new JScrollPane(listaMensagens);
        scrollMensagens.setBorder(BorderFactory.createTitledBorder("Mensagens não lidas"));

        // agenda
        JPanel panelAgendaTopo = new JPanel(new BorderLayout());
        JPanel panelDia = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        panelDia.add(buttonDiaAnterior);
        panelDia.add(buttonHoje);
        panelDia.add(buttonDiaSeguinte);
        panelAgendaTopo.add(labelData, BorderLayout.CENTER);
        panelAgendaTopo.add(panelDia, BorderLayout.EAST);
        JPanel panelAgendaBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelAgendaBotoes.add(buttonNovoCompromisso);
        JPanel panelAgendaDia = new JPanel(new BorderLayout());
        panelAgendaDia.setBorder(BorderFactory.createTitledBorder("Agenda"));
        panelAgendaDia.add(panelAgendaTopo, BorderLayout.NORTH);
        JScrollPane scrollAgenda = new JScrollPane(panelAgenda);
        scrollAgenda.getVerticalScrollBar().setUnitIncrement(20);
        panelAgendaDia.add(scrollAgenda, BorderLayout.CENTER);
        panelAgendaDia.add(panelAgendaBotoes, BorderLayout.SOUTH);

        JPanel panelCentro = new JPanel(new GridLayout(1, 2, 5, 5));
        panelCentro.add(scrollMensagens);
        panelCentro.add(panelAgendaDia);
        add(panelCentro, BorderLayout.CENTER);

        JPanel panelLeste = new JPanel();
        panelLeste.setLayout(new javax.swing.BoxLayout(panelLeste, javax.swing.BoxLayout.Y_AXIS));
        // The east column is added only if it ends up with at least one component; the version
        // notice comes first.
        if (isApresentarNovidadesVersao()) {
            panelLeste.add(new PanelAvisoVersao());
        }
        // The indicators appear only when the local parameter resolves to the reception mode.
        if (ApresentarIndicadorUsuario.isRecepcao(ApresentarIndicadorUsuario.fromValor(ParametrosLocais.getParametro(ParametrosLocais.APRESENTAR_INDICADOR_USUARIO)))) {
            montaIndicadoresRecepcao(panelLeste);
        }
        if (panelLeste.getComponentCount() > 0) {
            add(panelLeste, BorderLayout.EAST);
        }
    }

    /**
     * O aviso volta a aparecer a cada nova versão, mesmo que o usuário o tenha ocultado na anterior.
     */
    private boolean isApresentarNovidadesVersao() {
        // A change in version number resets the hide flag to "0"; only the value "1" hides the
        // notice, so an absent flag shows it.
        if (!ConstantesGerais.NRVERSAO.equals(ParametrosLocais.getParametro(ParametrosLocais.ULTIMA_VERSAO_APRESENTADA))) {
            ParametrosLocais.setParametro(ParametrosLocais.ULTIMA_VERSAO_APRESENTADA, ConstantesGerais.NRVERSAO);
            ParametrosLocais.setParametro(ParametrosLocais.OCULTAR_NOVIDADES_VERSAO, "0");
        }
        return !"1".equals(ParametrosLocais.getParametro(ParametrosLocais.OCULTAR_NOVIDADES_VERSAO));
    }

    private void montaIndicadoresRecepcao(JPanel panel) {
        // One service serves all three indicators; their click handlers do nothing.
        final IndicadorService service = new IndicadorService();
        adicionaIndicador(panel, new Color(27, 153, 161), "Recoletas hoje", new IndicadorPanelListener() {
            public void atualizar(IndicadorPanel p) {
                p.setValor(String.valueOf(service.carregarValorRecoletas()));
            }

            public void clique(IndicadorPanel p) {
            }
        });
        adicionaIndicador(panel, new Color(252, 113, 20), "Agendamentos hoje", new IndicadorPanelListener() {
            public void atualizar(IndicadorPanel p) {
                p.setValor(String.valueOf(service.carregarValorAgendamentos()));
            }

            public void clique(IndicadorPanel p) {
            }
        });
        adicionaIndicador(panel, new Color(202, 44, 146), "Pré-agendamentos", new IndicadorPanelListener() {
            public void atualizar(IndicadorPanel p) {
                p.setValor(String.valueOf(service.carregarValorPreAgendamentos()));
            }

            public void clique(IndicadorPanel p) {
            }
        });
    }

    private void adicionaIndicador(JPanel panel, Color cor, String descricao, IndicadorPanelListener listener) {
        // Starts with "0" as its value; the border color is the fill color darkened by 30.
        IndicadorPanel indicador = new IndicadorPanel(cor, ScreenUtil.escurecerCor(cor, 30), "0", descricao, false);
        // Preferred and maximum size are the same 150 x 100, so the vertical BoxLayout does not
        // stretch the indicators.
        Dimension d = new Dimension(150, 100);
        indicador.setPreferredSize(d);
        indicador.setMaximumSize(d);
        indicador.addIndicadorPanelListener(listener);
        panel.add(indicador);
        // Called only after the listener is attached and the indicator is in the panel.
        indicador.atualizar();
    }

    // ---------------------------------------------------------------- atalhos

    /**
     * Cada atalho é gravado como "acesso" ou, para itens de laboratório de apoio,
     * "acesso|protocolo|codigo".
     */
    private void carregarAtalhos() {
        // Cleared first so a reload does not duplicate buttons. Example: "10;20|5|7" gives one
        // entry looked up by acesso 10 alone and one by acesso 20 with protocol "5" and code "7";
        // an entry whose first field is not numeric is skipped.
        panelAtalhos.removeAll();
        String valor = ParametrosUsuarios.getValor(ParametrosUsuarios.TOOLBAR);
        if (!Funcoes.textoVazio(valor)) {
            for (String atalho : valor.split(SEPARADOR_ATALHOS)) {
                String[] dados = atalho.split("\\" + SEPARADOR_DADOS);
                if (!Funcoes.isNumeric(dados[0])) {
                    continue;
                }
                long acesso = Long.parseLong(dados[0]);
                ItemMenu item = dados.length >= 3 ? MenuSistema.getItemMenu(acesso, dados[1], dados[2]) : MenuSistema.getItemMenu(acesso);
                // Items not found, and items adicionaBotao refuses, get no button and so vanish
                // from the parameter at the next save.
                if (item != null) {
                    adicionaBotao(item);
                }
            }
        }
        panelAtalhos.revalidate();
        panelAtalhos.repaint();
    }

    private void salvarAtalhos() {
        // Rebuilt from the buttons in their panel order, which is the order they were loaded and
        // added.
        StringBuilder bui = new StringBuilder();
        for (int i = 0; i < panelAtalhos.getComponentCount(); i++) {
            if (panelAtalhos.getComponent(i) instanceof ButtonToolBar) {
                ButtonToolBar b = (ButtonToolBar) panelAtalhos.getComponent(i);
                if (bui.length() > 0) {
                    bui.append(SEPARADOR_ATALHOS);
                }
                bui.append(getChaveAtalho(b.getAcesso(), b.getConstraints()));
            }
        }
        // gravado no banco com os demais parâmetros do usuário (ParametrosUsuarios.salvarParametros)
        ParametrosUsuarios.setValor(ParametrosUsuarios.TOOLBAR, bui.toString());
    }

    /**
     * Gives the key used both for saving and for duplicate checks, so both must go through here.
     * Example: acesso 20 with a protocol coded 5 and lab code 7 gives "20|5|7"; without
     * LabExternoConstraints or protocol it is just "20".
     */
    private String getChaveAtalho(long acesso, Object constraints) {
        if (constraints instanceof LabExternoConstraints) {
            LabExternoConstraints lab = (LabExternoConstraints) constraints;
            if (lab.getProtocolo() != null) {
                return acesso + SEPARADOR_DADOS + lab.getProtocolo().getCodigo() + SEPARADOR_DADOS + lab.getCodigo();
            }
        }
        return String.valueOf(acesso);
    }

    /**
     * Items whose access code is zero or less skip the access check; null is returned when nothing
     * was added, which callers use to decide whether to save.
     */
    private ButtonToolBar adicionaBotao(final ItemMenu item) {
        // só atalhos de telas que o usuário pode acessar
        if (item.getCodigoAcesso() > 0 && !Acesso.getAcesso(item.getCodigoAcesso())) {
            return null;
        }
        final ButtonToolBar botao = new ButtonToolBar();
        botao.setAcesso(item.getCodigoAcesso());
        // The constraint can be absent, and the button's key is then its access code alone.
        botao.setConstraints(item.getConstraint(LabExternoConstraints.class));
        // Tags are stripped from the menu text; an image, when present, replaces the text, while
        // the tooltip always holds the text.
        String texto = StringUtil.removerTags(item.getTexto());
        if (item.getImagem() != null) {
            botao.setIcon(item.getImagem());
        } else {
            botao.setText(texto);
        }
        botao.setToolTipText(texto);
        botao.setFocusable(false);
        botao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MenuSistema.executarMenu(item, false);
            }
        });
        // Checked on both press and release because isPopupTrigger is true on different events
        // depending on the platform.
        botao.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mostraMenuAtalho(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mostraMenuAtalho(e);
            }

            private void mostraMenuAtalho(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    atalhoSelecionado = botao;
                    menuAtalho.show(botao, e.getX(), e.getY());
                }
            }
        });
        panelAtalhos.add(botao);
        return botao;
    }

    /**
     * Adiciona o item do menu à barra de atalhos do usuário (uma vez só).
     */
    public void adicionarToolButton(ItemMenu item) {
        if (item == null) {
            return;
        }
        // A button with the same key already in the bar makes this call do nothing.
        String chave = getChaveAtalho(item.getCodigoAcesso(), item.getConstraint(LabExternoConstraints.class));
        for (int i = 0; i < panelAtalhos.getComponentCount(); i++) {
            if (panelAtalhos.getComponent(i) instanceof ButtonToolBar) {
                ButtonToolBar b = (ButtonToolBar) panelAtalhos.getComponent(i);
                if (getChaveAtalho(b.getAcesso(), b.getConstraints()).equals(chave)) {
                    return;
                }
            }
        }
        // Saved only when a button was really created, so a refused item leaves the parameter
        // untouched.
        if (adicionaBotao(item) != null) {
            salvarAtalhos();
        }
    }

    // ---------------------------------------------------------------- mensagens

    private void carregarMensagens() {
        // Cleared first; on an SQL error the list keeps only the rows added before the failure.
        modeloMensagens.clear();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Unread means ume_situacao null or empty; the login is bound as a parameter and a
            // null ume_tipo becomes an empty string.
            ps = Conexao.getPreparedStatement("select ume_codigo, usr_codorigem, ume_assunto, ume_datahora, ume_confirmarleitura, ume_tipo from usuariomensagem "
                    + "where usr_coddestino = ? and (ume_situacao is null or ume_situacao = '') order by ume_datahora desc limit " + LIMITE_MENSAGENS);
            ps.setString(1, login);
            rs = ps.executeQuery();
            while (rs.next()) {
                modeloMensagens.addElement(new ObjetoMensagem(rs.getInt("ume_codigo"), rs.getString("usr_codorigem"), rs.getString("ume_assunto"),
                        rs.getTimestamp("ume_datahora"), rs.getBoolean("ume_confirmarleitura"), rs.getString("ume_tipo") == null ? "" : rs.getString("ume_tipo")));
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar as mensagens.\n" + e.getMessage(), e.getStackTrace(), "PanelUsuario");
        } finally {
            // The ResultSet is closed before its statement, also after an error.
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(ps);
        }
    }

    private void lerMensagem(ObjetoMensagem mensagem) {
        // The list is queried again once setVisible returns.
        LerMensagem ler = new LerMensagem(Laboratorio.getInstancia());
        ler.setCodigoMensagem(mensagem.getCodigo());
        ler.setVisible(true);
        carregarMensagens();
    }

    /**
     * Chamado pelo VerificaMensagens (fora da thread de eventos) quando chegam mensagens.
     */
    public void novaMensagemRecebida() {
        // Only the model update is moved to the event thread; the query also runs there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                carregarMensagens();
            }
        });
    }

    // o painel é recriado sempre que o centro fica vazio: só o painel visível ouve as mensagens
    @Override
    public void addNotify() {
        // Registers after the peer exists and unregisters before it goes away, so a panel taken
        // off screen stops being called; with a null verificaMensagens no notices arrive.
        super.addNotify();
        if (verificaMensagens != null) {
            verificaMensagens.addAvisaMensagem(this);
        }
    }

    @Override
    public void removeNotify() {
        if (verificaMensagens != null) {
            verificaMensagens.removeAvisaMensagem(this);
        }
        super.removeNotify();
    }

    // ---------------------------------------------------------------- agenda

    private void mudarDia(Date data) {
        // The agenda reads the date back from labelData, so both always show the same day.
        labelData.setData(data);
        panelAgenda.atualizarCompromissos(labelData.getData());
    }

    private void novoCompromisso() {
        // A null result means no dialog was opened; the agenda is reloaded only when the user
        // confirmed.
        AgendarCompromisso agendar = AgendarCompromisso.novaInstancia(Laboratorio.getInstancia(), true, panelAgenda.getCompromissos(), null, true);
        if (agendar != null) {
            agendar.setVisible(true);
            if (agendar.getOK()) {
                panelAgenda.atualizarCompromissos(labelData.getData());
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Each control is told apart by its source; this panel is the listener for all four
        // buttons and the popup item.
        if (e.getSource() == itemRemoverAtalho) {
            if (atalhoSelecionado != null) {
                panelAtalhos.remove(atalhoSelecionado);
                atalhoSelecionado = null;
                salvarAtalhos();
                panelAtalhos.revalidate();
                panelAtalhos.repaint();
            }
        } else if (e.getSource() == buttonDiaAnterior || e.getSource() == buttonDiaSeguinte) {
            Calendar c = Calendar.getInstance();
            c.setTime(labelData.getData());
            // Calendar carries over month and year ends, e.g. 31 January plus one day gives 1
            // February.
            c.add(Calendar.DAY_OF_MONTH, e.getSource() == buttonDiaAnterior ? -1 : 1);
            mudarDia(c.getTime());
        } else if (e.getSource() == buttonHoje) {
            mudarDia(new Date());
        } else if (e.getSource() == buttonNovoCompromisso) {
            novoCompromisso();
        }
    }
}
