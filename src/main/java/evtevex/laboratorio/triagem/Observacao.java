/*
 * Edits and saves the observation text of one exam and material within a requisition. Before
 * showing the dialog, the caller sets the keys and title with setExame and the current text with
 * setObs. Salvar updates exr_obs in examerequisicao for the row matching branch, requisition, exam
 * and material, then calls Conexao.arquivaSQL. Afterwards isOK reports whether the save went
 * through, and getObs returns the text. Fechar only hides the dialog.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class Observacao extends JDialog {

    private final JTextArea txtObs = new JTextArea();
    private final JScrollPane scroll = new JScrollPane(txtObs);
    private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton buttonSalvar = new JButton("Salvar");
    private final JButton buttonFechar = new JButton("Fechar");
    private String filial = "";
    private String requisicao = "";
    private String exame = "";
    private String material = "";
    private boolean isOK = false;

    public Observacao(Frame owner) {
        super(owner);
        setSize(new Dimension(400, 250));
        setModal(true);
        setLocationRelativeTo(getParent());
        setLayout(new BorderLayout());

        add(scroll, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonFechar);
        buttonSalvar.setMnemonic('S');
        buttonFechar.setMnemonic('F');
        txtObs.setWrapStyleWord(true);
        txtObs.setLineWrap(true);

        buttonFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Closing this way leaves isOK unchanged.
                setVisible(false);
            }
        });
        buttonSalvar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    Statement st = Conexao.getStatement();
                    // The branch, requisition and material keys are checked by numero before they
                    // are joined into the statement. The observation and exam code go through
                    // StringUtil.textoDB.
                    StringBuffer buf = new StringBuffer(
                            "update examerequisicao set exr_obs = '");
                    buf.append(StringUtil.textoDB(txtObs.getText()));
                    buf.append("' where fil_codigo = ").append(numero(filial));
                    buf.append(" and req_codigo = ");
                    buf.append(numero(requisicao));
                    buf.append(" and exa_codigo = '");
                    buf.append(StringUtil.textoDB(exame));
                    buf.append("' and mco_codigo = ");
                    buf.append(numero(material));

                    Conexao.execute(filial, st, buf.toString());
                    Conexao.arquivaSQL();
                    isOK = true;
                } catch (SQLException ex) {
                    // A failure of anulaSQL is swallowed, so the original error is still shown to
                    // the user.
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    ErrorLogger.mostraMensagem(Observacao.this,
                            ex.getMessage(), ex.getStackTrace(),
                            "Triagem: 1473");
                }
                // The dialog hides whether the save succeeded or failed. Only isOK tells the two
                // cases apart.
                setVisible(false);
            }
        });
    }

    /**
     * Must be called before Salvar is used, because the keys default to empty strings. The title
     * shows the exam code in brackets followed by its description.
     */
    public void setExame(String filial, String requisicao, String exame,
            String descricao, String material) {
        this.filial = filial;
        this.requisicao = requisicao;
        this.exame = exame;
        this.material = material;
        setTitle("Observação: [" + exame + "] " + descricao);
    }

    public void setObs(String obs) {
        txtObs.setText(obs);
    }

    /**
     * Returns the value unchanged when Funcoes.isNumeric accepts it. Null or non-numeric input
     * throws SQLException, which the Salvar handler treats like a database error, so the update is
     * never sent.
     */
    private static String numero(String valor) throws SQLException {
        if (valor == null || !Funcoes.isNumeric(valor)) {
            throw new SQLException("Valor numérico inválido: " + valor);
        }
        return valor;
    }

    /**
     * This flag is only ever set to true, so a dialog reused after one successful save keeps
     * reporting true.
     */
    public boolean isOK() {
        return isOK;
    }

    public String getObs() {
        return txtObs.getText();
    }
}
