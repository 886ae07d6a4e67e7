/*
 * Lists pre-appointments from the preagendamento table so reception can filter them by branch,
 * creation-date range, situation and patient name, then inspect one row and act on it. consultar
 * builds the SQL and loads the rows into modelo. A row selection reaches valueChanged, and
 * atualizarInformacoes then fills the details panel and decides which action buttons appear. Every
 * action reads the selected Registro: cancelling sets situation "C", traceability inserts
 * preagendamentoevento rows, and agendar chains a date/time dialog, a requisition dialog, the
 * switch to "G" and the writing of an appointment with its exams. The fields agenda and
 * telaRequisicao are set in agendar and read later by criaAgendamento, so that call order is
 * required.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.preagendamento.CadastrarPacientePreAgendamento;
import evtevex.laboratorio.recepcao.preagendamento.ExamesPreAgendamento;
import evtevex.laboratorio.recepcao.preagendamento.ImagensPreAgendamento;
import evtevex.laboratorio.recepcao.preagendamento.MotivoCancelamentoPreAgendamento;
import evtevex.laboratorio.recepcao.preagendamento.MotivoPreAgendamento;
import evtevex.laboratorio.recepcao.preagendamento.RequisicaoPreAgendamento;
import evtevex.laboratorio.recepcao.preagendamento.VisualizarRastreabilidadePreAgendamento;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.bean.recepcao.PreAgendamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Every button and menu item is built with this as its listener, so each click arrives in
 * actionPerformed. Table row changes arrive through valueChanged, because this is also passed to
 * ComponenteFactory.novoJTable.
 */
@SuppressWarnings({"unchecked", "serial"})
public class PreAgendamento extends FrmPadrao implements ActionListener, ListSelectionListener {

    // Access identifiers for this screen. ACESSO_ALTERAR and ACESSO_CANCELAR are checked with
    // Acesso.getAcesso in atualizarInformacoes to decide whether the alter-data and cancel buttons
    // appear. All three are exposed through the static getters. Parsing the text as a number drops
    // the leading zero.
    private static final Long ACESSO = Long.parseLong("0200400128");
    private static final Long ACESSO_ALTERAR = Long.parseLong("0200400129");
    private static final Long ACESSO_CANCELAR = Long.parseLong("0200400130");
    // Passing this as the listener sends every click on these buttons to actionPerformed, which
    // tells them apart by object identity.
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
    private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
    private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
    private TTextField textPaciente = new TTextField(80, TTextField.TEXTO);
    private JPopupMenu popUpRastreabilidade = null;
    private JButton buttonAgendar = ComponenteFactory.novoJButton("Agendar", 'A', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar pré-agendamento", 'p', this);
    private JButton buttonAlterarDados = ComponenteFactory.novoJButton("Alterar dados", 'd', this);
    private JButton buttonImagens = ComponenteFactory.novoJButton("Imagens", 'I', this);
    private JButton buttonExames = ComponenteFactory.novoJButton("Exames", 'E', this);
    // Opens menuRastreabilidade only when the selected pre-appointment already has events.
    // Otherwise the click goes straight to creating a new event; see the branch at the end of
    // actionPerformed.
    private JButton buttonRastreabilidade = ComponenteFactory.novoJButton("Rastreabilidade ▼", 'R', this);
    private JPopupMenu menuRastreabilidade = new JPopupMenu();
    // Both items belong to menuRastreabilidade. Their clicks also come back to actionPerformed.
    private JMenuItem itemNovo = ComponenteFactory.novoJMenuItem(menuRastreabilidade, "Novo", this);
    private JMenuItem itemVisualizar = ComponenteFactory.novoJMenuItem(menuRastreabilidade, "Visualizar", this);
    private JLabel labelDataAgenda = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelHoraAgenda = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelUnidadeAgenda = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    // Besides the plain text, this label carries the social name. For the sex label below,
    // atualizarInformacoes also sets the gender and limparInformacoes resets it.
    private TAvisoLabel tLabelNomePaciente = new TAvisoLabel();
    private JLabel labelEnderecoPaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelMedico = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelConvenio = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    // Starts with empty text. Its visibility tracks pre_alterardadospaciente of the selected row,
    // and that visibility is one of the conditions for showing buttonAlterarDados.
    private JLabel labelAlterarDadosPaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private TAvisoLabel tLabelSexoPaciente = new TAvisoLabel();
    private JLabel labelCelularPaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelFonePaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelBairroPaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelCodigoPaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JLabel labelCidadePaciente = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    // Hidden by default. For a row in situation "C" or "G" it holds "Cancelado em …" or "Agendado
    // em …" with the user code, and for "C" it also carries the reason as a tooltip.
    private JLabel labelCancelamentoAgendamento = ComponenteFactory.novoJLabel("", new Dimension(100, 20));
    private JPanel panelFiltros = new JPanel(new GridBagLayout());
    private JPanel panelDatas = new JPanel(new GridBagLayout());
    private JPanel panelPaciente = new JPanel(new GridBagLayout());
    private JPanel panelConsulta = new JPanel(new GridBagLayout());
    // The button's colour captured once at construction. The blinking timer switches between this
    // exact Color object and red.
    private Color foregroundAlterarDados = buttonAlterarDados.getForeground();
    // Every 500 ms the button's foreground flips. The comparison uses ==, which works because the
    // handler always writes back the same captured object. The first tick turns the button red,
    // the second restores the original colour, and so on while the timer runs.
    private Timer chamaAtencao = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            buttonAlterarDados.setForeground((buttonAlterarDados.getForeground() == foregroundAlterarDados ? Color.red : foregroundAlterarDados));
        }
    });
    // The entries are the descriptions that Tipos gives for codes "A", "G" and "C". consultar
    // turns the chosen description back into a code with tipoSituacaoPreAgendamentoPorDescricao
    // and filters on pre_situacao only when that code is non-empty.
    private JComboBox comboSituacao = new JComboBox(new String[]{Tipos.tipoSituacaoPreAgendamento("A"), Tipos.tipoSituacaoPreAgendamento("G"), Tipos.tipoSituacaoPreAgendamento("C")});
    // Created in buildJTable. It holds one Registro per row of the last query, and each action
    // looks up the selected row in it by the table index.
    private ModeloResultSet modelo;
    private JTable table;
    // Branch filter built in buildPanelFiltros. consultar uses its selection only when
    // temFilialSelecionada is true.
    private CheckItemFiltro itemFilial;
    // Set in agendar before criaAgendamento runs. criaAgendamento reads its requisition result and
    // agenda's chosen date, room and observation.
    private RequisicaoPreAgendamento telaRequisicao;
    private SolicitarDataHoraAgendamento agenda;

    public PreAgendamento() {
        montaTela();
    }

    // Adds the buttons to the south, then the centre panel, then the filters and the listing into
    // that panel. buildPanelListagem runs buildPanelDados, which sets the initial visibility of
    // the action buttons before the timer check at the end.
    private void montaTela() {
        // When this screen is hidden, for example by Fechar calling setVisible(false), its parent
        // container is emptied, so closing the screen also clears the host area.
        this.addComponentListener(
                new ComponentAdapter() {
                    @Override
                    public void componentHidden(ComponentEvent e) {
                        if (getParent() != null) {
                            getParent().removeAll();
                        }
                    }
                });
        setLayout(new BorderLayout());

        Funcoes.criaBarraDescricao(this, "Pré-agendamento", "Listagem de pré-agendamentos realizados pelo site", "recepcao/recep_pre_agendamento.jpg");

        add(buildPanelBotoes(), BorderLayout.SOUTH);

        JPanel panelCentral = buildPanelCentral();
        add(panelCentral, BorderLayout.CENTER);
        panelCentral.add(buildPanelFiltros(), BorderLayout.NORTH);
        panelCentral.add(buildPanelListagem(), BorderLayout.CENTER);

        // The blinking timer runs only if the alter-data button is visible at this point. Later
        // changes to that button's visibility do not start or stop the timer here.
        if (buttonAlterarDados.isVisible()) {
            chamaAtencao.start();
        } else {
            chamaAtencao.stop();
        }
    }

    // Each source is matched by identity. The two date buttons open a calendar bound to their text
    // field and hosted in the button's own parent panel.
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonAgendar) {
            agendar();
        } else if (e.getSource() == buttonNovo) {
            novo();
        } else if (e.getSource() == buttonFechar) {
            setVisible(false);
        } else if (e.getSource() == buttonDataFinal) {
            Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) buttonDataFinal.getParent(), true);
        } else if (e.getSource() == buttonDataInicial) {
            Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) buttonDataInicial.getParent(), true);
        } else if (e.getSource() == buttonConsultar) {
            consultar();
        } else if (e.getSource() == buttonAlterarDados) {
            alterarDadosPaciente();
        } else if (e.getSource() == buttonImagens) {
            visualizarImagem();
        } else if (e.getSource() == buttonExames) {
            getExames();
        } else if (e.getSource() == itemNovo) {
            novaRastreabilidade();
        } else if (e.getSource() == itemVisualizar) {
            visualizarRastreabilidade();
        } else if (e.getSource() == buttonCancelar) {
            cancelarPreAgendamento();
        } else if (e.getSource() == buttonRastreabilidade) {
            // If events of type P or C already exist, the popup opens at the button's x position,
            // just below its bottom edge (y plus height), in the parent's coordinates. Otherwise
            // the new-event dialog opens directly.
            if (validaRastreabilidade()) {
                menuRastreabilidade.show(buttonRastreabilidade.getParent(), buttonRastreabilidade.getX(), buttonRastreabilidade.getY() + buttonRastreabilidade.getHeight());
            } else {
                novaRastreabilidade();
            }

        }
    }

    // Static accessors for the access identifiers, unboxed from Long to long. Only the two alter
    // and cancel codes are checked inside this class.
    public static long getModuloAcesso() {
        return ACESSO;
    }

    public static long getModuloAcessoalterar() {
        return ACESSO_ALTERAR;
    }

    public static long getModuloAcessoCancelar() {
        return ACESSO_CANCELAR;
    }

    // Reads the selected row without checking it. The Imagens button is enabled only while a row
    // is selected, through controlaBotoes and atualizarInformacoes.
    private void visualizarImagem() {
        Registro r = modelo.getRegistro(table.getSelectedRow());
        apresentarImagem(r.getInt("fil_codigo"), r.getInt("pre_codigo"));
    }

    // Gives the exams dialog the branch and pre-appointment codes of the selected row, then asks
    // it to load the exams.
    private void getExames() {
        ExamesPreAgendamento exames = new ExamesPreAgendamento(Laboratorio.getInstancia());
        Registro r = modelo.getRegistro(table.getSelectedRow());
        exames.setFilial(r.getInt("fil_codigo"));
        exames.setPreAgendamento(r.getInt("pre_codigo"));
        exames.buscaExames();
    }

    // Opens the patient registration dialog with the patient's branch code, the patient code and
    // the whole Registro. Nothing happens when no row is selected.
    private void alterarDadosPaciente() {
        if (table.getSelectedRow() > -1) {
            Registro r = modelo.getRegistro(table.getSelectedRow());
            CadastrarPacientePreAgendamento cadastro = new CadastrarPacientePreAgendamento(Laboratorio.getInstancia(), r.getString("pre_codigofilialpaciente"), r.getString("pre_codigopaciente"), r);
            if (cadastro != null) {
                cadastro.setVisible(true);
            }
        }
    }

    // getOK is read right after setVisible returns, so the reason dialog is expected to block
    // while it is open. On confirmation the row is cancelled in the database and in memory, the
    // details panel is redrawn from the updated Registro, and the list is queried again.
    private void cancelarPreAgendamento() {
        if (table.getSelectedRow() > -1) {
            Registro r = modelo.getRegistro(table.getSelectedRow());
            MotivoCancelamentoPreAgendamento motivo = new MotivoCancelamentoPreAgendamento(Laboratorio.getInstancia());
            motivo.setVisible(true);
            if (motivo.getOK()) {
                atualizarMotivoCancelamento(r, motivo.getDescricaoMotivo());
                atualizarInformacoes(r);
                consultar();
            }
        }
    }

    // Returns true when at least one preagendamentoevento row of type P or C exists for the
    // selected pre-appointment. A query error is shown and false is returned, which sends the
    // caller to creating a new event. The statement is closed in finally whatever the outcome.
    private boolean validaRastreabilidade() {
        boolean retorno = false;

        Registro r = modelo.getRegistro(table.getSelectedRow());

        StringBuilder bui = new StringBuilder();
        bui.append(" SELECT * ");
        bui.append(" FROM preagendamentoevento ");
        bui.append(" WHERE fil_codigo = ").append(r.getInt("fil_codigo"));
        bui.append(" AND pre_codigo = ").append(r.getInt("pre_codigo"));
        bui.append(" AND (pee_tipo = '").append("P").append("'");
        bui.append(" OR pee_tipo = '").append("C").append("')");

        Statement st = Conexao.getStatement();

        try {

            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            if (rs.next()) {
                retorno = true;
            }

            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    private void visualizarRastreabilidade() {
        VisualizarRastreabilidadePreAgendamento visualizar = new VisualizarRastreabilidadePreAgendamento(Laboratorio.getInstancia());
        Registro r = modelo.getRegistro(table.getSelectedRow());
        visualizar.setFilial(r.getInt("fil_codigo"));
        visualizar.setCodigo(r.getInt("pre_codigo"));
        visualizar.buscaRastreabilidade();
    }

    // Reads the selected Registro before showing the reason dialog. Only on confirmation does it
    // insert a type "P" event and redraw the details panel; the list is not queried again.
    private void novaRastreabilidade() {
        MotivoPreAgendamento motivo = new MotivoPreAgendamento(Laboratorio.getInstancia());

        Registro r = modelo.getRegistro(table.getSelectedRow());

        motivo.setVisible(true);
        if (motivo.getOK()) {
            atualizarMotivoPreAgendamento(r, motivo.getDescricaoMotivo());
            atualizarInformacoes(r);
        }
    }

    // Inserts one event row. Its code comes from DBUtil.getSequencia for that table and branch,
    // the time is the database's current_timestamp and the user is Variaveis.login.
    private void atualizarMotivoPreAgendamento(Registro r, String motivo) {
        Statement st = Conexao.getStatement();

        int filial = r.getInt("fil_codigo");
        int codigo = r.getInt("pre_codigo");

        try {
            String sequence = DBUtil.getSequencia(st, "preagendamentoevento", r.getString("fil_codigo"));

            StringBuilder sql = new StringBuilder(" INSERT INTO preagendamentoevento ");

            sql.append(" (fil_codigo, pre_codigo, pee_codigo, pee_tipo, pee_datahora, pee_motivo, usr_codigo) VALUES ");
            sql.append(" (").append(filial).append(", ");
            sql.append(codigo).append(", ");
            sql.append(sequence).append(", ");
            sql.append("'").append("P").append("', ");
            sql.append("current_timestamp").append(", ");
            // The textoDBEscape output is appended with no surrounding quotes, so it supplies the
            // whole SQL literal for the reason.
            sql.append(StringUtil.textoDBEscape(motivo)).append(", ");
            sql.append("'").append(Variaveis.login).append("') ");

            // The update is routed by the branch code as a string. On success arquivaSQL runs. On
            // failure anulaSQL runs, and any error from it is swallowed so the message shows the
            // original exception.
            Conexao.executeUpdate(String.valueOf(filial), st, sql);
            Conexao.arquivaSQL();
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(this, "Erro ao atualizar o motivo de pré-agendamento " + e.getMessage(), e.getStackTrace());
        }
    }

    // Sets situation "C" with the database timestamp, the logged-in user and the escaped reason
    // for the one row matched by branch and code.
    private void atualizarMotivoCancelamento(Registro r, String motivo) {
        Statement st = Conexao.getStatement();

        int filial = r.getInt("fil_codigo");
        int codigo = r.getInt("pre_codigo");

        try {
            StringBuilder sql = new StringBuilder("UPDATE preagendamento SET pre_situacao = '").append("C").append("',");
            sql.append(" pre_datacancelamento = current_timestamp, usr_codcancelamento = '").append(Variaveis.login).append("', ");
            sql.append(" pre_motivosituacao = ").append(StringUtil.textoDBEscape(motivo));
            sql.append(" WHERE fil_codigo = ").append(filial);
            sql.append(" AND pre_codigo = ").append(codigo);

            Conexao.executeUpdate(String.valueOf(filial), st, sql);
            Conexao.arquivaSQL();

            // Mirrors the change into the in-memory Registro so atualizarInformacoes can show
            // "Cancelado em" without a new query. The date here is the client's new Date(), so it
            // may differ slightly from the stored database timestamp.
            r.setValor("pre_situacao", "C");
            r.setValor("pre_motivosituacao", motivo);
            r.setValor("pre_datacancelamento", new Date());
            r.setValor("usr_codcancelamento", Variaveis.login);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(this, "Erro ao atualizar o motivo de cancelamento do pré-agendamento", e.getStackTrace());
        }
    }

    private JPanel buildPanelCentral() {
        return new JPanel(new BorderLayout());
    }

    // The table scrolls in the centre and the details panel sits below it.
    private JPanel buildPanelListagem() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(new JScrollPane(buildJTable()), BorderLayout.CENTER);
        panel.add(buildPanelDados(), BorderLayout.SOUTH);

        return panel;
    }

    // Each value label gets an empty titled border, which frames it in the details panel.
    private JPanel buildPanelDados() {
        ScreenUtil.setBorda(
                new Component[]{tLabelNomePaciente, labelEnderecoPaciente, labelMedico,
                    labelCidadePaciente, labelConvenio, tLabelSexoPaciente,
                    labelCelularPaciente, labelDataAgenda, labelFonePaciente, labelBairroPaciente,
                    labelCodigoPaciente, labelHoraAgenda, labelUnidadeAgenda}, BorderFactory.createTitledBorder(""));
        // A GridBagConstraints object is reused for every add. Any field not reset before an add,
        // such as gridwidth and weightx, carries over from the previous one. Label and value pairs
        // in columns 2 and 3 share one cell and are placed apart only by their left insets,
        // 100/150 and 40/100.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder("Informações"));

        // Label de informação de alteração de dados
        labelAlterarDadosPaciente.setForeground(Color.decode("#FFAA00"));
        labelAlterarDadosPaciente.setHorizontalAlignment(SwingConstants.RIGHT);
        labelAlterarDadosPaciente.setFont(labelAlterarDadosPaciente.getFont().deriveFont(Font.BOLD));

        // Label de data de cancelamento do agendamento
        labelCancelamentoAgendamento.setForeground(Color.decode("#FFAA00"));
        labelCancelamentoAgendamento.setHorizontalAlignment(SwingConstants.CENTER);
        labelCancelamentoAgendamento.setFont(labelCancelamentoAgendamento.getFont().deriveFont(Font.BOLD));

        labelDataAgenda.setFont(labelDataAgenda.getFont().deriveFont(Font.BOLD));
        labelHoraAgenda.setFont(labelHoraAgenda.getFont().deriveFont(Font.BOLD));
        labelUnidadeAgenda.setFont(labelUnidadeAgenda.getFont().deriveFont(Font.BOLD));

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Data:"), c);
        c.gridx = 1;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(labelDataAgenda, c);

        // "Horário:" and its value both sit at gridx 2. The value's larger left inset of 150 is
        // what places it after the label's inset of 100.
        c.gridx = 2;
        c.insets = new Insets(0, 100, 0, 0);
        panel.add(new JLabel("Horário:"), c);
        c.insets = new Insets(0, 150, 0, 0);
        panel.add(labelHoraAgenda, c);

        c.gridx = 3;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(new JLabel("Local:"), c);
        c.gridx = 3;
        c.gridwidth = 2;
        c.insets = new Insets(0, 100, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(labelUnidadeAgenda, c);

        // primeira linha
        c.gridy = 1;
        c.gridx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Nome:"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 40, 0, 0);
        tLabelNomePaciente.setPreferredSize(new Dimension(100, 20));
        tLabelNomePaciente.setMinimumSize(new Dimension(100, 20));
        c.gridwidth = 2;
        panel.add(tLabelNomePaciente, c);
        c.gridx = 3;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(new JLabel("Código:"), c);
        c.gridx = 3;
        c.gridwidth = 2;
        c.insets = new Insets(0, 100, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(labelCodigoPaciente, c);

        // segunda linha
        c.gridy = 2;
        c.gridx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Endereço:"), c);
        // 01 is an octal literal and equals 1, so this is the same value column as the other rows.
        c.gridx = 01;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 40, 0, 0);
        c.gridwidth = 2;
        panel.add(labelEnderecoPaciente, c);
        c.gridx = 3;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(new JLabel("Bairro:"), c);
        c.gridx = 3;
        c.gridwidth = 2;
        c.insets = new Insets(0, 100, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(labelBairroPaciente, c);

        // terceira linha
        //contato paciente
        c.gridy = 3;
        c.gridx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Cidade:"), c);
        c.gridx = 1;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(labelCidadePaciente, c);
        c.gridx = 2;
        c.insets = new Insets(0, 100, 0, 0);
        panel.add(new JLabel("Fone:"), c);
        c.insets = new Insets(0, 150, 0, 0);
        panel.add(labelFonePaciente, c);

        c.gridx = 3;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(new JLabel("Celular:"), c);
        c.gridx = 3;
        c.gridwidth = 2;
        c.insets = new Insets(0, 100, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(labelCelularPaciente, c);

        // quarta linha
        c.gridy = 4;
        c.gridx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Sexo:"), c);
        c.gridx = 1;
        c.insets = new Insets(0, 40, 0, 0);
        tLabelSexoPaciente.setPreferredSize(new Dimension(100, 20));
        tLabelSexoPaciente.setMinimumSize(new Dimension(100, 20));
        panel.add(tLabelSexoPaciente, c);

        // quinta linha
        // medico e convênio
        c.gridy = 5;
        c.gridx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Médico:"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 40, 0, 0);
        c.gridwidth = 2;
        panel.add(labelMedico, c);
        c.gridx = 3;
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(new JLabel("Convênio:"), c);
        c.gridx = 3;
        c.gridwidth = 2;
        c.insets = new Insets(0, 100, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(labelConvenio, c);

        // The row after the medical one (gridy 6) holds the six action buttons. They span nine
        // columns and are aligned right.
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0;
        c.gridwidth = 9;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(
                ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonRastreabilidade, buttonAlterarDados, buttonAgendar, buttonCancelar, buttonImagens, buttonExames}),
                c);

        menuRastreabilidade.add(itemNovo);
        menuRastreabilidade.add(itemVisualizar);

        // The first blink waits 500 ms, the same as the timer period.
        chamaAtencao.setInitialDelay(500);

        labelCancelamentoAgendamento.setVisible(false);

        // At startup the alter, traceability and cancel buttons are hidden. controlaBotoes then
        // disables all six action buttons because no row is selected yet.
        buttonAlterarDados.setVisible(false);
        buttonRastreabilidade.setVisible(false);
        buttonCancelar.setVisible(false);

        buttonCancelar.setEnabled(false);
        buttonExames.setEnabled(false);
        buttonImagens.setEnabled(false);
        controlaBotoes();

        return panel;
    }

    // Bottom bar with Novo, which resets the screen, and Fechar, which hides it.
    private JPanel buildPanelBotoes() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        panel.add(buttonNovo);
        panel.add(buttonFechar);

        return panel;
    }

    // Fills three sub-panels. panelDatas holds the branch filter, the two date fields each with a
    // calendar button, and the situation combo. panelPaciente holds the name field, and
    // panelConsulta holds the query button. The three are then stacked into panelFiltros.
    private JPanel buildPanelFiltros() {
        panelFiltros.setBorder(new TitledBorder("Filtro"));
        panelFiltros.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.WEST;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new Insets(1, 0, 0, 1);

        GridBagConstraints constraintsDatas = new GridBagConstraints();
        constraintsDatas.fill = GridBagConstraints.WEST;
        constraintsDatas.anchor = GridBagConstraints.WEST;
        constraintsDatas.gridx = 0;
        constraintsDatas.gridy = 0;
        constraintsDatas.weightx = 0;
        constraintsDatas.weighty = 0;
        constraintsDatas.insets = new Insets(1, 0, 0, 1);

        GridBagConstraints constraintsUser = new GridBagConstraints();
        constraintsUser.fill = GridBagConstraints.WEST;
        constraintsUser.anchor = GridBagConstraints.WEST;
        constraintsUser.gridx = 0;
        constraintsUser.gridy = 0;
        constraintsUser.weightx = 0;
        constraintsUser.weighty = 0;
        constraintsUser.insets = new Insets(1, 0, 0, 1);

        GridBagConstraints constraintsConsulta = new GridBagConstraints();
        constraintsConsulta.gridx = 0;
        constraintsConsulta.gridy = 0;
        constraintsConsulta.weightx = 0.0;
        constraintsConsulta.weighty = 0;
        constraintsConsulta.insets = new Insets(1, 0, 1, 1);

        itemFilial = getFiltroFilial();
        panelDatas.add(itemFilial, constraintsDatas);

        constraintsDatas.gridx++;
        constraintsDatas.insets = new Insets(0, 20, 0, 0);
        panelDatas.add(new JLabel("Data inicial:"), constraintsDatas);
        constraintsDatas.insets = new Insets(0, 1, 0, 0);

        constraintsDatas.gridx++;
        textDataInicial.setPreferredSize(new Dimension(100, 20));
        textDataInicial.setMinimumSize(new Dimension(100, 20));
        panelDatas.add(textDataInicial, constraintsDatas);

        constraintsDatas.gridx++;
        buttonDataInicial.setPreferredSize(new Dimension(20, 20));
        buttonDataInicial.setMinimumSize(new Dimension(20, 20));
        // Pressing F2 in the initial date field clicks its calendar button, so the calendar opens
        // from the keyboard.
        textDataInicial.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataInicial.doClick();
                }
            }
        });
        panelDatas.add(buttonDataInicial, constraintsDatas);

        constraintsDatas.gridx++;
        constraintsDatas.insets = new Insets(0, 20, 0, 0);
        panelDatas.add(new JLabel("Data final:"), constraintsDatas);
        constraintsDatas.insets = new Insets(0, 1, 0, 0);

        constraintsDatas.gridx++;
        textDataFinal.setPreferredSize(new Dimension(100, 20));
        textDataFinal.setMinimumSize(new Dimension(100, 20));
        panelDatas.add(textDataFinal, constraintsDatas);

        constraintsDatas.gridx++;
        buttonDataFinal.setPreferredSize(new Dimension(20, 20));
        buttonDataFinal.setMinimumSize(new Dimension(20, 20));
        // F2 in the final date field opens its calendar, the same way as for the initial date.
        textDataFinal.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataFinal.doClick();
                }
            }
        });
        panelDatas.add(buttonDataFinal, constraintsDatas);

        constraintsDatas.gridx++;
        constraintsDatas.insets = new Insets(0, 20, 0, 0);
        panelDatas.add(new JLabel("Situação:"), constraintsDatas);
        constraintsDatas.insets = new Insets(0, 1, 0, 0);

        constraintsDatas.gridx++;
        constraintsDatas.insets = new Insets(0, 10, 0, 0);
        panelDatas.add(comboSituacao, constraintsDatas);

        constraintsUser.gridx = 0;
        panelPaciente.add(new JLabel("Paciente:"), constraintsUser);

        constraintsUser.gridx++;
        textPaciente.setPreferredSize(new Dimension(635, 20));
        textPaciente.setMinimumSize(new Dimension(635, 20));
        panelPaciente.add(textPaciente, constraintsUser);

        // An empty label with weightx 1 takes the spare width and pushes Consultar to the right
        // edge.
        constraintsConsulta.weightx = 1.0;
        constraintsConsulta.fill = GridBagConstraints.HORIZONTAL;
        panelConsulta.add(new JLabel(), constraintsConsulta);

        constraintsConsulta.weightx = 0;
        constraintsConsulta.fill = GridBagConstraints.NONE;
        constraintsConsulta.gridx++;
        buttonConsultar.setPreferredSize(new Dimension(95, 25));
        buttonConsultar.setMinimumSize(new Dimension(95, 25));
        panelConsulta.add(buttonConsultar, constraintsConsulta);

        // inicio zona
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.WEST;
        panelFiltros.add(panelDatas, constraints);
        //fim zona

        //inicio zona 1
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.WEST;
        panelFiltros.add(panelPaciente, constraints);

        //fim zona 1
        //inicio zona2
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        panelFiltros.add(panelConsulta, constraints);

        return panelFiltros;
    }

    // Column titles and database columns are given in pairs, so cols holds title, column, title,
    // column, and so on. getValueAt reads table column col from cols[col * 2 + 1]. For example,
    // column 1 maps to cols[3], which is pre_datahora.
    private JTable buildJTable() {
        modelo = new ModeloResultSet("Filial", "fil_codigo",
                "Data/hora", "pre_datahora",
                "Previsão", "pre_dataprevista",
                "Horário", "pre_horarioprevisto",
                "Paciente", "pre_nomepaciente") {
            @Override
            public Object getValueAt(int row, int col) {
                Registro reg = getRegistro(row);
                if (reg != null) {
                    // A value whose text looks like yyyy/MM/dd HH:mm:ss, optionally with a
                    // fraction, is shown as dd/MM/yyyy HH:mm, dropping the seconds. If the date
                    // cannot be read, the raw value is returned.
                    if ((reg.getValor(cols[col * 2 + 1]) != null)
                            && reg.getValor(cols[col * 2 + 1]).toString().matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                        try {
                            return Funcoes.formataData("dd/MM/yyyy HH:mm", reg.getDate(cols[col * 2 + 1]));
                        } catch (Exception e) {
                            return reg.getValor(cols[col * 2 + 1]);
                        }
                    } else if ((reg.getValor(cols[col * 2 + 1]) != null)
                            && reg.getValor(cols[col * 2 + 1]).toString().matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01])")) {
                        try {
                            return Funcoes.formataData("dd/MM/yyyy", reg.getDate(cols[col * 2 + 1]));
                        } catch (Exception e) {
                            return reg.getValor(cols[col * 2 + 1]);
                        }
                    }
                    return super.getValueAt(row, col);
                }
                return null;
            }
        };
        // The widths follow the five columns in order: Filial, Data/hora, Previsão, Horário and
        // Paciente.
        table = ComponenteFactory.novoJTable(modelo, this, new int[]{50, 150, 100, 80, 0});
        return table;
    }

    // The branch filter lists the rows of filiais_postocoleta with code and description, and uses
    // the description column (index 1) as its hint.
    private CheckItemFiltro getFiltroFilial() {
        CheckItemFiltro item = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", null);
        item.setDados("filiais_postocoleta",
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        item.setColunaHint(1);
        return item;
    }

    // Enables the six action buttons based only on whether a row is selected. atualizarInformacoes
    // calls this first and then overrides several of them according to the row's situation.
    private void controlaBotoes() {
        buttonAgendar.setEnabled(table.getSelectedRow() >= 0);
        buttonImagens.setEnabled(table.getSelectedRow() >= 0);
        buttonExames.setEnabled(table.getSelectedRow() >= 0);
        buttonRastreabilidade.setEnabled(table.getSelectedRow() >= 0);
        buttonAlterarDados.setEnabled(table.getSelectedRow() >= 0);
        buttonCancelar.setEnabled(table.getSelectedRow() >= 0);
    }

    // Clears the model and disables the buttons before querying, so a failed query leaves an empty
    // list. Without a checked, non-empty branch filter the list covers only
    // Variaveis.filialPadrao.
    private void consultar() {
        modelo.limpar(true);
        controlaBotoes();
        String[] filtroFiliais = new String[]{Variaveis.filialPadrao};
        if (temFilialSelecionada()) {
            filtroFiliais = itemFilial.getSelecionados();
        }
        StringBuilder buf = new StringBuilder();

        buf.append("SELECT a.fil_codigo, a.pre_bairropaciente, a.pre_cidadepaciente, a.pre_estadopaciente, a.pre_fonepaciente, a.pre_celularpaciente, a.pre_sexopaciente, a.pre_situacao, ");
        // Correlated subqueries add the patient's social name and gender, with the gender
        // coalesced to 0. A further subquery joins the exam descriptions with ';;', the separator
        // buildListagemExames splits on.
        buf.append("( select pac_nomesocial from paciente p where fil_codigo = a.fil_codigo and pac_codigo = a.pre_codigopaciente) as nomesocialpaciente,");
        buf.append("( select coalesce(pac_genero, 0) from paciente p where fil_codigo = a.fil_codigo and pac_codigo = a.pre_codigopaciente) as generopaciente,");
        buf.append("a.pre_dataprevista, a.pre_horarioprevisto, a.pre_unidadeselecionada, a.pre_convenio, a.pre_medico, a.pre_datahora, a.pre_enderecopaciente, a.pre_numeroenderecopaciente, ");
        buf.append("a.pre_convenionaoinformado, a.pre_mediconaoinformado, a.pre_tipoexamesinformados, a.pre_descritivoexames, a.pre_motivosituacao, a.pre_datahoraagendou, ");
        buf.append("a.usr_codagendou, a.pre_codigofilialpaciente, a.pre_nomepaciente, a.pre_codigopaciente, a.pre_alterardadospaciente, a.pre_codigo, a.pre_datacancelamento, a.usr_codcancelamento,  ");
        buf.append("(SELECT array_to_string(array_agg(exames.exa_descricao), ';;') FROM preagendamentoexame JOIN exames ON preagendamentoexame.fil_codigo = exames.fil_codigo and preagendamentoexame.exa_codigo = exames.exa_codigo  ");
        buf.append("        WHERE preagendamentoexame.fil_codigo = a.fil_codigo AND preagendamentoexame.pre_codigo = a.pre_codigo) AS exames ");
        buf.append(" FROM preagendamento a ");
        buf.append(" WHERE a.fil_codigo in (");

          // The branch codes are written in as bare numbers separated by commas. For example, a
          // selection of 1 and 3 gives "in (1, 3)".
          for (int i = 0; i < filtroFiliais.length; i++) {
              if (i > 0) {
                  buf.append(", ");
              }
              buf.append(filtroFiliais[i]);
          }

        buf.append(") ");
        // The date range applies to the day part of pre_datahora, the creation time, not to the
        // expected date. Each bound is added only if verificaData accepts the text, and it is
        // converted to MM/dd/yyyy before escaping.
        if (Funcoes.verificaData(textDataInicial.getText())) {
            buf.append(" AND cast(a.pre_datahora AS date) >= ").append(StringUtil.textoDBEscape(Funcoes.formataData("MM/dd/yyyy", textDataInicial.getText())));
        }
        if (Funcoes.verificaData(textDataFinal.getText())) {
            buf.append(" AND cast(a.pre_datahora AS date) <= ").append(StringUtil.textoDBEscape(Funcoes.formataData("MM/dd/yyyy", textDataFinal.getText())));
        }
        String situacao = Tipos.tipoSituacaoPreAgendamentoPorDescricao(comboSituacao.getSelectedItem().toString());
        if (!Funcoes.textoVazio(situacao)) {
            buf.append(" AND a.pre_situacao = '").append(situacao).append("' ");
        }
        // Case-insensitive "contains" match on the patient name. Typing "sil" becomes lower(name)
        // like lower('%sil%').
        if (!Funcoes.textoVazio(textPaciente.getText())) {
            buf.append(" AND lower(a.pre_nomepaciente) like lower(").append(StringUtil.textoDBEscape("%" + textPaciente.getText() + "%")).append(") ");
        }

        buf.append(" ORDER BY a.fil_codigo, a.pre_datahora ");
        Statement st = Conexao.getStatement();

        try {
            // carregarDeResultSet runs only when at least one row exists, and it receives the
            // cursor already on the first row. The statement is closed in finally on both success
            // and error.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                modelo.carregarDeResultSet(rs);
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    // True only when the branch filter is checked and has at least one selected code. A checked
    // filter with an empty selection falls back to the default branch.
    private boolean temFilialSelecionada() {
        return itemFilial.isSelected()
                && itemFilial.getSelecionados() != null
                && itemFilial.getSelecionados().length > 0;
    }

    // Reacts only to a valid selection. When the selection is cleared, for example by a new query,
    // the details panel keeps its last content until the next row is chosen.
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if ((table != null) && (table.getSelectedRow() >= 0)) {
            Registro reg = modelo.getRegistro(table.getSelectedRow());
            if (reg != null) {
                atualizarInformacoes(reg);
            }
        }
    }

    // Clears the panel, then fills it from the Registro and sets which action buttons are visible
    // and enabled for the row's situation. It is called on selection, after a cancellation and
    // after a new traceability event.
    private void atualizarInformacoes(Registro reg) {
        limparInformacoes();
        if (reg != null) {
            try {
                labelDataAgenda.setText(Funcoes.formataData("dd/MM/yyyy", reg.getDate("pre_dataprevista")));
            } catch (Exception e) {
                labelDataAgenda.setText("-");
            }
            // An empty street prints "Não informado". Otherwise the text is street, comma, number.
            String endereco = (reg.getString("pre_enderecopaciente").isEmpty() ? "Não informado" : reg.getString("pre_enderecopaciente")
                    + ", " + reg.getString("pre_numeroenderecopaciente"));

            labelHoraAgenda.setText(reg.getString("pre_horarioprevisto"));
            labelUnidadeAgenda.setText(reg.getString("pre_unidadeselecionada"));
            tLabelNomePaciente.setText(reg.getString("pre_nomepaciente"));
            tLabelNomePaciente.setNomeSocial(reg.getString("nomesocialpaciente"));
            // The patient code is shown as branch code, dot, patient code. For example, branch 2
            // and patient 150 show as "2.150".
            labelCodigoPaciente.setText(reg.getString("pre_codigofilialpaciente") + "." + reg.getString("pre_codigopaciente"));
            labelEnderecoPaciente.setText(endereco);
            labelBairroPaciente.setText(reg.getString("pre_bairropaciente"));
            labelCidadePaciente.setText(reg.getString("pre_cidadepaciente") + " (" + reg.getString("pre_estadopaciente") + ")");
            tLabelSexoPaciente.setText(Tipos.tipoSexo(reg.getString("pre_sexopaciente")));
            tLabelSexoPaciente.setGenero(reg.getString("generopaciente"));
            labelCelularPaciente.setText(reg.getString("pre_celularpaciente"));
            labelFonePaciente.setText(reg.getString("pre_fonepaciente"));
            // The not-informed flags take precedence, so the stored health plan or doctor text is
            // shown only when its flag is false.
            if (reg.getBoolean("pre_convenionaoinformado")) {
                labelConvenio.setText("Não informado");
            } else {
                labelConvenio.setText(reg.getString("pre_convenio"));
            }
            if (reg.getBoolean("pre_mediconaoinformado")) {
                labelMedico.setText("Não informado");
            } else {
                labelMedico.setText(reg.getString("pre_medico"));
            }

            // pre_situacao "C" counts as cancelled and "G" as scheduled. Any other value leaves
            // both flags false and the row is treated as open.
            boolean cancelado = reg.getString("pre_situacao").equals("C");
            boolean agendado = reg.getString("pre_situacao").equals("G");

            // If the cancellation date cannot be read, the current moment is shown instead. The
            // cancellation reason goes into an HTML tooltip so it can break across lines.
            if (cancelado) {
                Date d = new Date();
                try {
                    d = reg.getDate("pre_datacancelamento");
                } catch (Exception e) {
                }

                labelCancelamentoAgendamento.setText("Cancelado em " + Funcoes.formataData("dd/MM/yyyy kk:mm", d) + " por " + reg.getString("usr_codcancelamento"));
                labelCancelamentoAgendamento.setToolTipText("<html>Motivo de cancelamento:<br>" + reg.getString("pre_motivosituacao") + "</html>");
            }

            if (agendado) {
                Date d = new Date();

                try {
                    d = reg.getDate("pre_datahoraagendou");
                } catch (Exception e) {
                }
                labelCancelamentoAgendamento.setText("Agendado em " + Funcoes.formataData("dd/MM/yyyy kk:mm", d) + " por " + reg.getString("usr_codagendou"));
            }

            // The enabled states set by controlaBotoes are then overridden for cancel, images and
            // exams. A row in situation "G", for example, hides every action button and shows the
            // "Agendado em" label.
            controlaBotoes();

            labelAlterarDadosPaciente.setVisible(reg.getBoolean("pre_alterardadospaciente"));
            labelCancelamentoAgendamento.setVisible((cancelado || agendado));

            // The alter-data button needs three things: the alter permission, the row's alter-data
            // flag (through the label's visibility) and an open row. The cancel button needs only
            // the cancel permission and an open row.
            buttonAlterarDados.setVisible(Acesso.getAcesso(ACESSO_ALTERAR) && labelAlterarDadosPaciente.isVisible() && !cancelado && !agendado);
            buttonAgendar.setVisible(!cancelado && !agendado);

            buttonCancelar.setVisible(Acesso.getAcesso(ACESSO_CANCELAR) && !cancelado && !agendado);
            buttonCancelar.setEnabled(!cancelado && !agendado);

            buttonImagens.setVisible(!cancelado && !agendado);
            buttonImagens.setEnabled(!cancelado && !agendado);

            buttonExames.setVisible(!cancelado && !agendado);
            buttonExames.setEnabled(!cancelado && !agendado);

            buttonRastreabilidade.setVisible(!cancelado && !agendado);
        }
    }

    // Clears the texts, the social name, the gender and the tooltip, and hides the two notice
    // labels. Button visibility is left for atualizarInformacoes or controlaBotoes to set.
    private void limparInformacoes() {
        labelDataAgenda.setText("");

        labelHoraAgenda.setText("");
        labelUnidadeAgenda.setText("");
        tLabelNomePaciente.setText("");
        tLabelNomePaciente.setNomeSocial(null);
        labelCodigoPaciente.setText("");
        labelEnderecoPaciente.setText("");
        labelBairroPaciente.setText("");
        labelCidadePaciente.setText("");
        tLabelSexoPaciente.setText("");
        tLabelSexoPaciente.setGenero(null);
        labelCelularPaciente.setText("");
        labelFonePaciente.setText("");
        labelConvenio.setText("");
        labelMedico.setText("");

        labelAlterarDadosPaciente.setVisible(false);
         labelCancelamentoAgendamento.setVisible(false);

        labelCancelamentoAgendamento.setToolTipText("");
    }

    // Copies a Registro into a PreAgendamentoBean and returns null for a null Registro. A
    // cancellation user is attached only when usr_codcancelamento has text. If reading a date
    // fails, the error is shown and the bean is returned with the dates set before the failing
    // one.
    private PreAgendamentoBean registroToBean(Registro r) {
        PreAgendamentoBean bean = new PreAgendamentoBean();

        if (r == null) {
            return null;
        }

        FilialVO filial = new FilialVO();
        filial.setCodigo(r.getInt("fil_codigo"));

        UsuarioVO usuarioCancelamento = null;

        if (!Funcoes.textoVazio(r.getString("usr_codcancelamento"))) {
            usuarioCancelamento = new UsuarioVO();
            usuarioCancelamento.setCodigo(r.getString("usr_codcancelamento"));
        }

        bean.setAlterarDadosPaciente(r.getBoolean("pre_alterardadospaciente"));
        bean.setBairroPaciente(r.getString("pre_bairropaciente"));
        bean.setCelularPaciente(r.getString("pre_celularpaciente"));
        bean.setCidadePaciente(r.getString("pre_cidadepaciente"));
        bean.setCodigo(r.getInt("pre_codigo"));
        bean.setCodigoFilialPaciente(r.getInt("pre_codigofilialpaciente"));
        bean.setCodigoPaciente(r.getInt("pre_codigopaciente"));
        bean.setConvenio(r.getString("pre_convenio"));
        bean.setConvenioNaoInformado(r.getBoolean("pre_convenionaoinformado"));
        bean.setDescritivoExames(r.getString("pre_descritivoexames"));
        bean.setEnderecoPaciente(r.getString("pre_enderecopaciente"));
        bean.setEstadoPaciente(r.getString("pre_estadopaciente"));
        bean.setFilial(filial);
        bean.setFonePaciente(r.getString("pre_fonepaciente"));
        bean.setHorarioPrevisto(r.getString("pre_horarioprevisto"));
        bean.setMedico(r.getString("pre_medico"));
        bean.setMedicoNaoInformado(r.getBoolean("pre_mediconaoinformado"));
        bean.setMotivoSituacao(r.getString("pre_motivosituacao"));
        bean.setNomePaciente(r.getString("pre_nomepaciente"));
        bean.setNumeroEnderecoPaciente(r.getString("pre_numeroenderecopaciente"));
        bean.setSexoPaciente(r.getString("pac_sexo"));
        bean.setSituacao(r.getString("pre_situacao"));
        bean.setTipoExamesInformados(r.getString("pre_tipoexamesinformados"));
        bean.setUnidade(r.getString("pre_unidadeselecionada"));
        bean.setUsuarioCancelamento(usuarioCancelamento);

        try {
            bean.setDataPrevista(r.getDate("pre_dataprevista"));
            bean.setDataHora(r.getDate("pre_datahora"));
            bean.setDataHoraAgendou(r.getDate("pre_dataagendou"));
            bean.setDataCancelamento(r.getDate("pre_datacancelamento"));
        } catch (Exception e) {

            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do pré-agendamento", e.getStackTrace());
        }

        return bean;
    }

    // Returns the first active room of the default branch, ordered by description. It returns an
    // empty SalaAtendimentoBean when there are no rows or loading fails, so the caller always gets
    // a non-null value.
    private SalaAtendimentoBean salaAtendimento() {
        try {
            ArrayList<SalaAtendimentoBean> salas = new ArrayList(new SalaAtendimentoService().load(" where fil_codigo = " + Variaveis.filialPadrao + " and sal_inativa = false order by sal_descricao limit 1"));
            if (salas != null && !salas.isEmpty()) {
                return salas.get(0);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Erro ao buscar salas de atendimento." + e.getMessage(), e.getStackTrace());

        }
        return new SalaAtendimentoBean();
    }

    // Splits a ';;'-joined exam string into list items. For example, "A;;B" gives two entries, and
    // null or empty text gives an empty list.
    private JList buildListagemExames(String exames) {
        DefaultListModel<String> listModel = new DefaultListModel<>();
        JList list = new JList<>(listModel);

        if (!Funcoes.textoVazio(exames)) {
            String[] exms = exames.split(";;");
            for (Object o : exms) {
                listModel.addElement(o.toString());
            }
        }

        return list;
    }

    // The images dialog is shown only if setPreAgendamento accepts the branch and code.
    private void apresentarImagem(int filial, int codigo) {
        ImagensPreAgendamento imgs = new ImagensPreAgendamento(Laboratorio.getInstancia(), "Visualizar imagem");

        if (imgs.setPreAgendamento(filial, codigo)) {
            imgs.setLocationRelativeTo(this);
            imgs.setVisible(true);
        }
    }

    // The scheduling flow. It opens a date/time dialog with the first active room and the row's
    // expected date, time and unit, using "-" when the date cannot be read. After confirmation it
    // opens the requisition dialog. Only if the requisition was saved does it store the images and
    // run validaPreAgendamento. The glass pane captured before the requisition dialog is put back
    // afterwards, whether or not anything was saved.
    private void agendar() {
        if (table.getSelectedRow() > -1) {
            Registro reg = modelo.getRegistro(table.getSelectedRow());
            if (reg != null) {
                agenda = new SolicitarDataHoraAgendamento(salaAtendimento(),
                        false, true,
                        new Date(), true);

                String data;

                try {
                    data = Funcoes.formataData("dd/MM/yyyy", reg.getDate("pre_dataprevista"));

                } catch (Exception e) {
                    data = "-";
                }

                String horario = reg.getString("pre_horarioprevisto");
                String unidade = reg.getString("pre_unidadeselecionada");

                agenda.setDadosPreAgendamento(data, horario, unidade);
                agenda.setVisible(true);

                if (agenda.isOk()) {
                    GlassPaneMensagem glassPaneMensagemReq = (GlassPaneMensagem) Laboratorio.getInstancia().getRootPane().getGlassPane();
                    telaRequisicao = new RequisicaoPreAgendamento(Laboratorio.getInstancia(), false, "A", agenda.getDataHora(), reg, glassPaneMensagemReq);
                    telaRequisicao.setVisible(true);
                    if (telaRequisicao.requisicao.isRequisicaoSalva()) {
                        telaRequisicao.getDialogoZoom().salvarImagens(telaRequisicao.getImagens());
                        validaPreAgendamento(reg.getInt("fil_codigo"), reg.getInt("pre_codigo"));
                    }
                    Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagemReq);
                }
            }

        }

    }

    // Clears the details, the branch filter, both dates and the list, then disables the actions.
    // The situation combo and the patient name field are left as they are.
    private void novo() {
        limparInformacoes();
        itemFilial.clear();
        itemFilial.setSelected(false);
        textDataFinal.clear();
        textDataInicial.clear();
        modelo.limpar(true);
        controlaBotoes();
    }

    // Sets situation "G" for the given branch and code. An error here is only shown: the
    // appointment is still written in criaAgendamento and the list is queried again.
    private void validaPreAgendamento(int codFilial, int codPreAgendamento) {
        final StringBuilder sql = new StringBuilder();

        sql.append("update preagendamento set pre_situacao = '").append("G");
        sql.append("' where fil_codigo = ").append(codFilial).append(" and pre_codigo = ").append(codPreAgendamento);
        try {

            Statement st = Conexao.getStatement(); //desalocar

            Conexao.executeUpdate(String.valueOf(codFilial), st, sql.toString(), false);

            st.close();

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
        criaAgendamento();
        consultar();
    }

    // Runs only when the requisition dialog returned a non-empty code. That code and the default
    // branch form the key for loading the RequisicaoVO. The session flag on Conexao is set for the
    // load and reset in finally.
    private void criaAgendamento() {
        RequisicaoVO requisicao = null;
        if (telaRequisicao.requisicao != null
                && telaRequisicao.requisicao.getRetornoParaPesquisa() != null
                && !Funcoes.textoVazio(telaRequisicao.requisicao.getRetornoParaPesquisa())) {

            HashMap<String, Object> chave = new HashMap();

            chave.put("fil_codigo", Integer.parseInt(Variaveis.filialPadrao));
            chave.put("req_codigo", Integer.parseInt(telaRequisicao.requisicao.getRetornoParaPesquisa()));

            try {

                Conexao.setSessaoConexao(true);

                requisicao = (RequisicaoVO) new RequisicaoService().getVO(chave);

            } catch (ThreadDaoException e2) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n" + e2.getMessage(), e2.getStackTrace());
            } finally {
                Conexao.setSessaoConexao(false);
            }

            // The appointment is stamped now and scheduled for the date and time chosen in agenda.
            // It is given situation "A", the logged-in user on the default branch, not blocked and
            // not an open slot.
            if (agenda.isOk()) {

                FilialVO filial = new FilialVO();
                filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

                SalaAtendimentoVO sala = (SalaAtendimentoVO) agenda.getSalaAtendimento().toVO();

                UsuarioVO usuario = new UsuarioVO();
                usuario.setFilial(filial);
                usuario.setCodigo(Variaveis.login);

                AgendamentoBean agendamento = new AgendamentoBean();

                agendamento.setDataHora(new Date());
                agendamento.setDataHoraAgendamento(agenda.getDataHora());
                agendamento.setFilial(filial);
                agendamento.setObservacao(agenda.getObservacao());
                agendamento.setRequisicao(requisicao);
                agendamento.setSalaAtendimento(sala);
                agendamento.setSituacao("A");
                agendamento.setUsuario(usuario);
                agendamento.setBloqueado(false);
                agendamento.setHorarioAberto(false);

                try {
                    // Any failure while writing rolls back through anulaSQL, ignoring errors from
                    // that call, and the message is shown relative to the top-level window.
                    salvaAgendamentoExameRequisicao(new RequisicaoService(), requisicao, filial, agendamento);
                } catch (Exception e) {
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception e1) {

                    }
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível salvar agendamento.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    // Writes the appointment first, without committing, so agendamento.getCodigo() can be read for
    // each exam row. It then writes one exam row per requisition exam and per multi-guide exam,
    // marks the exam situations and requisition origins, and calls arquivaSQL once at the end. An
    // exception before that point propagates to criaAgendamento, which rolls back.
    private void salvaAgendamentoExameRequisicao(RequisicaoService requisicaoService, RequisicaoVO requisicao, FilialVO filial, AgendamentoBean agendamento) throws Exception, SQLException {

        Integer[] mult = requisicao.getRequisicoesMultiguia();
        new AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0, Variaveis.filialPadrao, null);

        ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicao = new ArrayList<>();
        // Exams of the main requisition are linked with the main requisition code. The multi-guide
        // exams below use each exam's own requisition code instead.
        for (int i = 0; i < requisicao.getExames().size(); i++) {
            ExameRequisicaoVO exameRequisicaoVO = requisicao.getExames().get(i);

            AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();

            agendamentoExameRequisicaoBean.setFilial(filial);
            agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
            agendamentoExameRequisicaoBean.setRequisicao(requisicao.getCodigo());
            agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
            agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());

            agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
            new AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);

        }

        if (mult != null) {
            for (int i = 0; i < requisicao.getExamesMultiguia().size(); i++) {

                ExameRequisicaoVO exameRequisicaoVO = requisicao.getExamesMultiguia().get(i);

                AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();

                agendamentoExameRequisicaoBean.setFilial(filial);
                agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
                agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
                agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
                agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());

                agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
                new AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
            }
        }

        agendamento.setAgendamentoExameRequisicaoBean(agendamentoExameRequisicao);

        requisicaoService.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");

        // For each multi-guide code the appointment's requisition code is swapped temporarily so
        // the same update applies to that requisition, and the original code is restored
        // afterwards. For example, main 10 with multi-guide codes 11 and 12 updates 10, 11 and 12
        // and ends back at 10.
        if (!Funcoes.objectIsNull(mult)) {
            int codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();
            for (Integer codigoRequisicao : mult) {
                agendamento.getRequisicao().setCodigo(codigoRequisicao);

                requisicaoService.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
            }
            agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
        }

        // Calls marcarOrigemRequisicaoAgendamentoSemCommit with false for the main requisition,
        // then for each multi-guide requisition, all under the main requisition's branch code.
        requisicaoService.marcarOrigemRequisicaoAgendamentoSemCommit(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString(), false);

        if (mult != null) {
            for (int i = 0; i < mult.length; i++) {
                requisicaoService.marcarOrigemRequisicaoAgendamentoSemCommit(requisicao.getFilial().getCodigo().toString(), mult[i].toString(), false);
            }
        }

        Conexao.arquivaSQL();
    }
}
