/*
 * Builds a modal dialog that asks for the code of another lab requisition to link into a multiguia
 * with the requisition being edited. Leaving the code field looks the requisition up in the
 * current branch and runs three checks in order: already grouped, same as the edited one,
 * different patient. If all pass, it shows the patient, plan and doctor names. The F2 key and the
 * search button open a lookup that fills the field. The "Não cadastrado" text in the patient label
 * is shared state that both acaoOk and getCodigoRequisicao treat as meaning nothing valid was
 * found.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SolicitarMultiguia extends AbstractDialogoOKCancelar {
    /**
     * Holds the requisition code typed by the user; every lookup, check and returned value reads
     * its text.
     */
    private TTextField textCodigoRequisicao = new TTextField(8, TTextField.INTEIRO);
    private JButton buttonBuscaRequisicao = ComponenteFactory.novoJButton(this, true);
    /**
     * Shows the patient name, or the marker "Não cadastrado" when the last lookup found no row.
     */
    private JLabel labelNomePaciente = new JLabel();
    private JLabel labelFantasiaConvenio = new JLabel();
    private JLabel labelNomeMedico = new JLabel();

    /**
     * Branch code used in the query and the multiguia checks; it starts at the default branch and
     * can be replaced through setFilial before the dialog is used.
     */
    private String filial = Variaveis.filialPadrao;

    /**
     * Filled only by setRequisicaoParaLigar, and only with a numeric value; -1 means none was
     * given.
     */
    private int requisicaoParaLigar = -1;
    /**
     * Patient of the requisition in edition; null turns off the same-patient check and is passed
     * on to the search dialog as is.
     */
    private String codigoPaciente = null;
    private String codigoRequisicaoEdicao = null;
    
    /**
     * Picks the constructor by the owner's type and returns null for an owner that is neither a
     * Frame nor a Dialog, so callers must handle null.
     */
    public static SolicitarMultiguia novaInstancia(Object owner, String codigoPaciente, String codigoRequisicaoEdicao) {
    	if (owner instanceof Frame) {
    		return new SolicitarMultiguia((Frame) owner, codigoPaciente, codigoRequisicaoEdicao);
    	}
    	if (owner instanceof Dialog) {
    		return new SolicitarMultiguia((Dialog) owner, codigoPaciente, codigoRequisicaoEdicao);
    	}
    	return null;
    }

    public SolicitarMultiguia(Frame owner, String codigoPaciente, String codigoRequisicaoEdicao) {
        super(owner, "Multiguia");
        this.codigoPaciente = codigoPaciente;
        this.codigoRequisicaoEdicao = codigoRequisicaoEdicao;
        montaTela(owner);
    }

    public SolicitarMultiguia(Dialog owner, String codigoPaciente, String codigoRequisicaoEdicao) {
        super(owner, "Multiguia");
        this.codigoPaciente = codigoPaciente;
        this.codigoRequisicaoEdicao = codigoRequisicaoEdicao;
        montaTela(owner);
    }

    /**
     * Lays out three rows on a reused GridBagConstraints. weightx and gridwidth are reset after
     * each row so later rows do not inherit them. Rows 1 and 2 span columns 1 to 3 so their labels
     * line up under the code field, button and patient name.
     */
    private void montaTela(Component comp) {
        setSize(new Dimension(450, 145));
        setLocationRelativeTo(comp);

        // Gives each of the three result labels an empty titled border, which draws a box around
        // it.
        ScreenUtil.setBorda(new Component[] { labelNomePaciente, labelFantasiaConvenio, labelNomeMedico }, new TitledBorder(""));

        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel("Código:"), c);
        c.gridx = 1;
        textCodigoRequisicao.setPreferredSize(new Dimension(80, 20));
        panel.add(textCodigoRequisicao, c);
        c.gridx = 2;
        buttonBuscaRequisicao.setPreferredSize(new Dimension(20, 20));
        panel.add(buttonBuscaRequisicao, c);
        c.gridx = 3;
        // Only the patient label in row 0 stretches horizontally, taking the width left after the
        // fixed 80 px field and 20 px button.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        labelNomePaciente.setPreferredSize(new Dimension(100, 20));
        labelNomePaciente.setMinimumSize(new Dimension(100, 20));
        panel.add(labelNomePaciente, c);
        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 1;
        panel.add(new JLabel("Convênio:"), c);
        c.gridx = 1;
        c.weightx = 1;
        c.gridwidth = 3;
        labelFantasiaConvenio.setPreferredSize(new Dimension(100, 20));
        labelFantasiaConvenio.setMinimumSize(new Dimension(100, 20));
        panel.add(labelFantasiaConvenio, c);
        c.weightx = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 2;
        panel.add(new JLabel("Médico:"), c);
        c.gridx = 1;
        c.weightx = 1;
        c.gridwidth = 3;
        labelNomeMedico.setPreferredSize(new Dimension(100, 20));
        labelNomeMedico.setMinimumSize(new Dimension(100, 20));
        panel.add(labelNomeMedico, c);

        ScreenUtil.requisitarFoco(textCodigoRequisicao);

        textCodigoRequisicao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaRequisicao();
                }
            }
        });

        // Runs the lookup and the checks when focus leaves the field, so the labels are filled
        // before OK is pressed; an empty field skips all of it.
        textCodigoRequisicao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(textCodigoRequisicao.getText())) {
                    Statement st = Conexao.getStatement();
                    PreparedStatement ps = null;
                    try {
                        StringBuilder buf = new StringBuilder();
                        // The left joins keep the requisition row even when its patient, plan or
                        // doctor is missing, in which case those labels are set to null text.
                        buf.append("select a.pac_codigo, a.pac_nome, b.con_fantasia, c.med_nome, req.req_codigo from requisicao req ");
                        buf.append("left join paciente a on req.fil_codigo = a.fil_codigo and req.pac_codigo = a.pac_codigo ");
                        buf.append("left join convenios b on req.fil_codigo = b.fil_codigo and req.con_codigo = b.con_codigo ");
                        buf.append("left join medico c on req.fil_codigo = c.fil_codigo and req.med_conselho = c.med_conselho and req.med_crm = c.med_crm and req.med_uf = c.med_uf ");
                        buf.append("where req.fil_codigo = ?");
                        buf.append(" and req.req_codigo = ?");
                        ps = st.getConnection().prepareStatement(buf.toString());
                        // Both codes are parsed as longs; a non-numeric branch or code throws here
                        // and ends in the generic catch below, which logs it.
                        ps.setLong(1, Long.parseLong(filial.trim()));
                        ps.setLong(2, Long.parseLong(textCodigoRequisicao.getText().trim()));
                        ResultSet rs = ps.executeQuery();

                        if (rs.next()) {
                            // Looks up the multiguia group of the requisition in edition and
                            // rejects the typed code if it is already in that group. Example:
                            // group {15, 20} with 20 typed gives a warning, while group {15} with
                            // 15 typed passes on to the next check.
                            if (verificaRequisicaoMultiguia(codigoRequisicaoEdicao)) {
                                Funcoes.mensagem(SolicitarMultiguia.this, "A requisição informada já faz parte da multiguia.", Funcoes.MENSAGEM_AVISO);
                                textCodigoRequisicao.clear();
                                ScreenUtil.requisitarFoco(textCodigoRequisicao);
                            } else {
                                // A requisition cannot be linked to itself; the codes are compared
                                // as strings.
                                if (codigoRequisicaoEdicao != null && codigoRequisicaoEdicao.equalsIgnoreCase(rs.getString("req_codigo"))) {
                                    Funcoes.mensagem(SolicitarMultiguia.this, "A requisição não pode pertencer a uma multiguia pois a requisição informada é a mesma requisição em edição.", Funcoes.MENSAGEM_AVISO);
                                    textCodigoRequisicao.clear();
                                    ScreenUtil.requisitarFoco(textCodigoRequisicao);

                                } else {
                                    // A null patient accepts any requisition; otherwise the
                                    // patient codes must match before the names are shown.
                                    if (codigoPaciente == null || codigoPaciente.equalsIgnoreCase(rs.getString("pac_codigo"))) {
                                        labelNomePaciente.setText(rs.getString("pac_nome"));
                                        labelFantasiaConvenio.setText(rs.getString("con_fantasia"));
                                        labelNomeMedico.setText(rs.getString("med_nome"));
                                    } else {
                                        Funcoes.mensagem(SolicitarMultiguia.this, "O paciente da requisição selecionada é diferente do paciente da requisição em edição.\nNão é possível associá-las.", Funcoes.MENSAGEM_AVISO);
                                        textCodigoRequisicao.clear();
                                        ScreenUtil.requisitarFoco(textCodigoRequisicao);
                                    }
                                }
                            }
                        } else {
                            // Sets the marker text that acaoOk and getCodigoRequisicao check, so
                            // OK is refused until a valid code is entered.
                            labelNomePaciente.setText("Não cadastrado");
                            Funcoes.mensagem(SolicitarMultiguia.this, "Requisição não localizada", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Exception e1) {
                        ErrorLogger.mostraMensagem(SolicitarMultiguia.this, e1.getMessage(), e1.getStackTrace(), "SolicitarMultiguia: 140");
                    } finally {
                        // Closes the prepared statement and the shared statement whether the
                        // lookup succeeded or failed.
                        Conexao.fecharStatement(ps, st);
                    }
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The search button opens the lookup; any other source, such as the base dialog's buttons,
        // goes to the inherited handler.
        if (e.getSource() == buttonBuscaRequisicao) {
            pesquisaRequisicao();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Opens the requisition search limited to the branch, patient and edited requisition. A
     * non-null result copies its req_codigo into the field, and focus always returns to the field.
     */
    private void pesquisaRequisicao() {
        Hashtable resultado = Pesquisas.requisicao(this, filial, false, false, codigoPaciente, codigoRequisicaoEdicao, false, false);
        boolean retorno = resultado != null;

        if (retorno) {
            textCodigoRequisicao.setText(resultado.get("req_codigo").toString());
        }
        
        ScreenUtil.requisitarFoco(textCodigoRequisicao);
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    @Override
    public boolean acaoOk() {
        // Refuses OK when the field is empty or non-numeric, or when the last lookup left the "Não
        // cadastrado" marker.
        if (Funcoes.textoVazio(textCodigoRequisicao.getText()) || !Funcoes.isNumeric(textCodigoRequisicao.getText()) || labelNomePaciente.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Requisição não informada", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the numeric requisition already belongs to a multiguia; a
     * non-numeric value or a database error returns true.
     */
    private boolean validarMultiguia(String requisicao) {
        if (Funcoes.isNumeric(requisicao)) {
            try {
                // requisição que já pertence a uma multiguia não pode ser amarrada a outra
                Integer[] reqs = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
                if (reqs != null && reqs.length > 0) {
                    return false;
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "SolicitarMultiguia (196)");
                return true;
            }
        }
        return true;
    }

    /**
     * Compares the typed code with each member of the given requisition's multiguia group. A group
     * whose only member is the typed code counts as not grouped. Any other group that contains it
     * returns true.
     */
    private boolean verificaRequisicaoMultiguia(String requisicao) throws SQLException {
        Integer[] reqs = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
        if (reqs != null && reqs.length > 0) {
            if (reqs.length == 1 && reqs[0].equals(Integer.valueOf(textCodigoRequisicao.getText()))) {
                return false;
            }
            for (Integer req : reqs) {
                if (req.equals(Integer.valueOf(textCodigoRequisicao.getText()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null unless a code is typed and was found. Otherwise it returns the first member of
     * that requisition's multiguia group if one exists, else the typed code. Example: typed 20
     * with group {15, 20} returns "15". A database error is logged and the typed code is returned.
     */
    public String getCodigoRequisicao() {
        if (!Funcoes.textoVazio(textCodigoRequisicao.getText()) && !labelNomePaciente.getText().equals("Não cadastrado")) {
            String requisicaoParaRetorno = textCodigoRequisicao.getText();
            try {
                Integer[] reqs = RecepcaoUtil.verificaMultiGuias(filial, textCodigoRequisicao.getText(), true);
                if (reqs != null && reqs.length > 0) {
                    requisicaoParaRetorno = String.valueOf(reqs[0]);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "SolicitarMultiguia (222)");
            }
            return requisicaoParaRetorno;
        } else {
            return null;
        }
    }

    /**
     * Non-numeric input leaves the previous value (initially -1) unchanged.
     */
    public void setRequisicaoParaLigar(String requisicao) {
        if (Funcoes.isNumeric(requisicao)) {
            requisicaoParaLigar = Integer.parseInt(requisicao);
        }
    }
}
