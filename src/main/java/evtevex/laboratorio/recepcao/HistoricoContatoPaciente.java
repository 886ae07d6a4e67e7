/*
 * Dialog listing contact records for a patient at a filial, optionally narrowed to one
 * requisition, with the selected record's observation shown read-only on the right. Each table row
 * is appended together with a RegistroHistoricoContato at the same index of registroContatos.
 * Selection, removal and observation display all depend on that index pairing. The OK button opens
 * RegistroContato and reloads after a save, Cancel deletes the selected record after confirmation,
 * and Anteriores appends the patient's other records. The codes and the three permission setters
 * must be filled before buscaHistorico, because the queries concatenate the codes and the
 * permission Booleans are unboxed.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class HistoricoContatoPaciente extends AbstractDialogoOKCancelar {

    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonAnteriores = new JButton("Anteriores");

    private JPanel panelObservacao = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Observação"));
    private JPanel panelHistorico = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(""));
    private JPanel panelBotoes = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(""));

    JScrollPane scrollPanel = new JScrollPane();

    private ModeloGridTable modelo;
    private JTable table;
    private JTextArea txtObservacao = new JTextArea("");

    private String codigoFilial;
    private String codigoRequisicao;
    private String codigoPaciente;
    private String nomePaciente;

    /**
     * Boxed flags: buscaHistorico and validaButtonRemover unbox them, so a null here throws once
     * those paths read it.
     */
    private Boolean possuiAcessoRegistrarContato;
    private Boolean possuiAcessoRemoverContato;
    private Boolean possuiAcessoHistoricosAnteriores;

    /**
     * Parallel to the table model: entry i holds the filial, contact code and observation for
     * table row i. These lists are transient, so they are left out if the dialog is serialized.
     */
    transient List<RegistroHistoricoContato> registroContatos = new ArrayList<>();
    transient List<RegistroHistoricoContato> registroContatosAnteriores = new ArrayList<>();

    public HistoricoContatoPaciente(Dialog pai) {
        super(pai, "Histórico de Contato com o Paciente");
        montaTela();
        this.setLocationRelativeTo(pai);
    }

    public HistoricoContatoPaciente(Frame pai) {
        super(pai, "Histórico de Contato com o Paciente");
        montaTela();
        this.setLocationRelativeTo(pai);
    }

    public String getCodigoRequisicao() {
        return codigoRequisicao;
    }

    public void setCodigoRequisicao(String codigoRequisicao) {
        this.codigoRequisicao = codigoRequisicao;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getCodigoPaciente() {
        return codigoPaciente;
    }

    public void setCodigoPaciente(String codigoPaciente) {
        this.codigoPaciente = codigoPaciente;
    }

    public Boolean getPossuiAcessoHistoricosAnteriores() {
        return possuiAcessoHistoricosAnteriores;
    }

    public void setPossuiAcessoHistoricosAnteriores(Boolean possuiAcessoHistoricosAnteriores) {
        this.possuiAcessoHistoricosAnteriores = possuiAcessoHistoricosAnteriores;
        // Enables the button immediately; unboxing means a null argument throws here.
        buttonAnteriores.setEnabled(possuiAcessoHistoricosAnteriores);
    }

    public Boolean getPossuiAcessoRegistrarContato() {
        return possuiAcessoRegistrarContato;
    }

    public void setPossuiAcessoRegistrarContato(Boolean possuiAcessoRegistrarContato) {
        this.possuiAcessoRegistrarContato = possuiAcessoRegistrarContato;
        // The OK button is relabelled "Registrar contato" in montaTela, so this permission gates
        // registering new contacts.
        buttonOK.setEnabled(possuiAcessoRegistrarContato);
    }

    public Boolean getPossuiAcessoRemoverContato() {
        return possuiAcessoRemoverContato;
    }

    public void setPossuiAcessoRemoverContato(Boolean possuiAcessoRemoverContato) {
        this.possuiAcessoRemoverContato = possuiAcessoRemoverContato;
        // This sets the starting state only; validaButtonRemover later also requires rows and a
        // selection before enabling removal.
        buttonCancelar.setEnabled(possuiAcessoRemoverContato);
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    /**
     * Always returns false; the OK button's real work, registering a contact, is done in
     * actionPerformed through registrarContato.
     */
    @Override
    protected boolean acaoOk() {
        return false;
    }

    public static HistoricoContatoPaciente novaInstancia(Object pai) {
        if (pai instanceof Dialog) {
            return new HistoricoContatoPaciente((Dialog) pai);
        } else if (pai instanceof Frame) {
            return new HistoricoContatoPaciente((Frame) pai);
        }
        // Returns null when the parent is neither a Dialog nor a Frame.
        return null;
    }

    private void montaTela() {
        setSize(new Dimension(940, 355));

        buttonAnteriores.addActionListener(this);
        buttonOK.setText("Registrar contato");
        buttonCancelar.setText("Remover contato");
        // Fechar closes the dialog directly, without going through actionPerformed.
        buttonFechar.addActionListener(e -> dispose());

        buildPanelHistorico();
        getContentPane().add(panelHistorico, BorderLayout.CENTER);

        /* Painel com texto da observacao: */
        panelObservacao.setPreferredSize(new Dimension(270, 600));
        // The observation panel is 600 high inside a 355-high dialog, so it sits in a
        // vertical-only scroll pane.
        scrollPanel = new JScrollPane(panelObservacao);
        scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        getContentPane().add(scrollPanel, BorderLayout.EAST);

        /* Painel de botoes: */
        buildPanelBotoes();
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);

        /* Adiciona listener na tabela de historico: */
        table.getSelectionModel().addListSelectionListener(e -> {
            // Runs on every selection change, including the reset to -1 when the model is cleared.
            // Removal is re-evaluated first. The observation is shown only for a real row, and the
            // scroll pane returns to the top so each observation starts at its first line.
            validaButtonRemover();
            if (table.getSelectedRow() > -1) {
                showContatoSelecionado(table.getSelectedRow());
                JScrollBar verticalScrollBar = scrollPanel.getVerticalScrollBar();
                verticalScrollBar.setValue(verticalScrollBar.getMinimum());
            }
        });

        panelObservacao.add(txtObservacao);

        // Fixed preferred and minimum sizes keep the text area inside the 270-wide observation
        // panel instead of growing with its content.
        txtObservacao.setPreferredSize(new Dimension(250, 580));
        txtObservacao.setMinimumSize(new Dimension(250, 580));
        txtObservacao.setLineWrap(true);
        txtObservacao.setWrapStyleWord(true);
        txtObservacao.setEditable(false);

        ScreenUtil.setBorda(new Component[]{txtObservacao}, new TitledBorder(""));
    }

    private void buildPanelBotoes() {
        GridBagConstraints restricoesBotoes = new GridBagConstraints();
        GridBagConstraints restricoesAnteriores = new GridBagConstraints();
        restricoesAnteriores.insets = new Insets(0, 2, 0, 4);
        restricoesAnteriores.anchor = GridBagConstraints.WEST;
        // Anteriores goes in the first cell, anchored west, at the left edge.
        panelBotoes.add(buttonAnteriores, restricoesAnteriores);
        restricoesBotoes.gridy = 0;
        restricoesBotoes.gridx = 2;
        // OK at gridx 2 takes all the horizontal slack with weight 3 and anchors east. Cancelar
        // and Fechar follow at gridx 3 and 4 with weight 0, so the three buttons sit together on
        // the right.
        restricoesBotoes.weightx = 3;
        restricoesBotoes.insets = new Insets(0, 2, 0, 4);
        restricoesBotoes.anchor = GridBagConstraints.EAST;
        panelBotoes.add(buttonOK, restricoesBotoes);
        restricoesBotoes.gridx++;
        restricoesBotoes.weightx = 0;
        panelBotoes.add(buttonCancelar, restricoesBotoes);
        restricoesBotoes.gridx++;
        panelBotoes.add(buttonFechar, restricoesBotoes);
        panelBotoes.setPreferredSize(new Dimension(900, 40));
    }

    private void showContatoSelecionado(int selectedRow) {
        // Relies on the row index matching the list index, which holds because both are filled in
        // the same loop iteration.
        txtObservacao.setText(registroContatos.get(selectedRow).getObservacao());
    }

    /*
    *  Monta o painel com a tabela de historicos:
    */
    private void buildPanelHistorico() {
        // Replaces the titled panel created at field initialisation with a plain BorderLayout
        // panel; montaTela adds this new instance.
        panelHistorico = new JPanel(new BorderLayout());
        panelHistorico.setLayout(new BorderLayout());

        modelo = new ModeloGridTable(new String[]{"Data", "Hora", "Responsável", "Motivo", "Requisição"});
        table = ComponenteFactory.novoJTable(modelo);

        modelo.setColumnSize(new int[]{85, 50, 100, 0, 85}, table);
        panelHistorico.add(new JScrollPane(table), BorderLayout.CENTER);
        panelHistorico.setPreferredSize(new Dimension(450, 350));
    }

    public void actionPerformed(ActionEvent e) {
        Object origem = e.getSource();
        // After appending older records, registering, removing and further Anteriores clicks are
        // all disabled. This keeps the mixed list from being edited and stops the records from
        // being appended twice.
        if (origem == buttonAnteriores) {
            buscaHistoricoAnterior();

            setPossuiAcessoRegistrarContato(false);
            setPossuiAcessoRemoverContato(false);
            setPossuiAcessoHistoricosAnteriores(false);
        } else if (origem == buttonOK) {
            registrarContato();
        } else if (origem == buttonCancelar && table.getSelectedRow() >= 0) {
            boolean resp = Funcoes.mensagem(this, "Deseja remover o contato selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;

            if (resp) {
                removerContato();
            }
        }
    }

    private void registrarContato() {
        RegistroContato registroContato = RegistroContato.novaInstancia(this);
        registroContato.setCodigoFilial(getCodigoFilial());
        registroContato.setCodigoRequisicao(getCodigoRequisicao());
        registroContato.setCodigoPaciente(getCodigoPaciente());
        registroContato.setNomePaciente(getNomePaciente());
        registroContato.setVisible(true);

        // Boolean.TRUE.equals treats a null flag as not saved. Only a confirmed save reloads the
        // list, which rebuilds both the model and registroContatos.
        if (Boolean.TRUE.equals(registroContato.getAcaoSalvar())) {
            modelo.clear();
            buscaHistorico();
        }
    }

    private void removerContato() {
        StringBuilder bui = new StringBuilder();
        bui.append("delete from historicoregistrocontato ");

        // The delete is keyed by the selected record's own filial and contact code, taken from
        // registroContatos at the selected index.
        bui.append("where fil_codigo = ").append(registroContatos.get(table.getSelectedRow()).getCodigoFilial());
        bui.append(" and hrc_codigo = ").append(registroContatos.get(table.getSelectedRow()).getCodigoContato());

        Statement st2 = Conexao.getStatement();
        try {
            Conexao.executeUpdate(getCodigoFilial(), st2, bui.toString());
            Conexao.arquivaSQL();

            // After the delete the list is reloaded, which clears the selection, so the
            // observation text is emptied and removal ends up disabled. Any failure is shown
            // through ErrorLogger, and the statement is closed in finally either way.
            modelo.clear();
            buscaHistorico();
            txtObservacao.setText("");
            validaButtonRemover();
            Funcoes.mensagem(this, "Registro de contato removido com sucesso!", Funcoes.MENSAGEM_INFORMACAO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st2);
        }
    }

    /**
     * Same query as buscaHistorico but without the requisition filter, in ascending order,
     * appended after the rows already loaded. Example: loaded codes 7 and 9; the query returns 3,
     * 7, 9, 12; only 3 and 12 are appended, in that order.
     */
    private void buscaHistoricoAnterior() {
        StringBuilder bui = new StringBuilder();
        bui.append("select h.hrc_datacontato, h.hrc_horacontato, h.usr_codigo, m.mct_descricao, req_codigo, h.hrc_observacao as observacao, h.hrc_codigo as codigo, h.fil_codigo as filCodigo ");
        bui.append("from historicoregistrocontato h ");
        bui.append("inner join motivocontato m on h.mct_codigo = m.mct_codigo and h.fil_codigo = m.fil_codigo ");
        bui.append("where h.fil_codigo = ").append(getCodigoFilial());
        bui.append(" and h.pac_codigo = ").append(getCodigoPaciente());
        bui.append(" order by h.hrc_datacontato asc, h.hrc_horacontato asc");
        Statement st = Conexao.getStatement();

        // Seeded from the loaded records and updated per appended row, so duplicates are skipped
        // both against the current list and within this result.
        Set<String> existingCodes = new HashSet<>();

        for (RegistroHistoricoContato registro : registroContatos) {
            existingCodes.add(registro.getCodigoContato());
        }

        try {
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            while (rs.next()) {
                String codigo = rs.getString("codigo");

                if (!existingCodes.contains(codigo)) {
                    modelo.addLine(new String[]{
                            Funcoes.formataData("dd/MM/yyyy", rs.getDate("hrc_datacontato")),
                            Funcoes.formataDataHora("HH:mm", rs.getString("hrc_horacontato")),
                            rs.getString("usr_codigo"),
                            rs.getString("mct_descricao"),
                            rs.getString("req_codigo")
                    });
                    registroContatos.add(new RegistroHistoricoContato(rs.getString("filCodigo"),
                            codigo,
                            rs.getString("observacao")));

                    existingCodes.add(codigo);
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /*
     * Faz a busca do historico de contato:
     */
    public void buscaHistorico() {
        // Both the model and the parallel list are cleared together so their indices stay aligned.
        modelo.clear();
        registroContatos.clear();
        StringBuilder bui = new StringBuilder();
        bui.append("select h.hrc_datacontato, h.hrc_horacontato, h.usr_codigo, m.mct_descricao, req_codigo, h.hrc_observacao as observacao, h.hrc_codigo as codigo, h.fil_codigo as filCodigo ");
        bui.append("from historicoregistrocontato h ");
        bui.append("inner join motivocontato m on h.mct_codigo = m.mct_codigo and h.fil_codigo = m.fil_codigo ");
        bui.append("where h.fil_codigo = ").append(getCodigoFilial());
        // A blank requisition code leaves the filter off, listing every contact for the patient at
        // this filial.
        if(!Funcoes.textoVazio(getCodigoRequisicao())) {
            bui.append(" and h.req_codigo = ").append(getCodigoRequisicao());
        }
        bui.append(" and h.pac_codigo = ").append(getCodigoPaciente());
        // Newest contacts come first: date descending, then time descending.
        bui.append(" order by h.hrc_datacontato desc, h.hrc_horacontato desc");
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            // Anteriores visibility follows the permission only after the query succeeds; if the
            // query throws, the button keeps its previous state.
            buttonAnteriores.setVisible(getPossuiAcessoHistoricosAnteriores());
            buttonAnteriores.setEnabled(getPossuiAcessoHistoricosAnteriores());
            while (rs.next()) {
                modelo.addLine(new String[]{
                        Funcoes.formataData("dd/MM/yyyy", rs.getDate("hrc_datacontato")),
                        Funcoes.formataDataHora("HH:mm", rs.getString("hrc_horacontato")),
                        rs.getString("usr_codigo"),
                        rs.getString("mct_descricao"),
                        rs.getString("req_codigo")
                });
                registroContatos.add(new RegistroHistoricoContato(rs.getString("filCodigo"),
                        rs.getString("codigo"),
                        rs.getString("observacao")));
            }

            // Re-evaluated after loading because the new rows start with no selection.
            validaButtonRemover();
            rs.close();

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /*
     * Valida o botao remover:
     */
    private void validaButtonRemover() {
        // Enabled only with rows, a selection and permission. For example, 3 rows with none
        // selected stays disabled even with permission; the conditions short-circuit, so the
        // permission is unboxed only when a row is selected.
        buttonCancelar.setEnabled(table.getRowCount() > 0 && table.getSelectedRow() >= 0 && possuiAcessoRemoverContato);
    }
}
