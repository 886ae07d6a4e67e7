/*
 * Shows a patient's observation in a modal dialog and writes it to the database. novaInstancia
 * builds the dialog for a Frame or Dialog owner and fills the text. It turns on editing and shows
 * Salvar only when salvar is true, and ok records whether Salvar closed the dialog.
 * atualizarObservacaoPaciente writes the current text to the paciente row in two steps: first with
 * a direct update in atualizarIntegracao, then through SalvaDados and DBUtil.gravaAutoCopia using
 * the copy setting from ParametrosGerais. Any failure is reported through ErrorLogger and followed
 * by Conexao.anulaSQL.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class DialogoObservacaoPaciente extends JDialog  implements ActionListener {
    JTextArea textObs = new JTextArea(new TTextAreaDocument(500));
    JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
    JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    private static final String TITULO = "Observação do Paciente";
    boolean ok;

    /**
     * Returns null when pai is neither a Frame nor a Dialog, null included.
     */
    public static DialogoObservacaoPaciente novaInstancia(Object pai, String obs,boolean salvar) {
        DialogoObservacaoPaciente dobs = null;

        if (pai instanceof Frame) {
            dobs = new DialogoObservacaoPaciente((Frame)pai);
        } else if (pai instanceof Dialog) {
            dobs = new DialogoObservacaoPaciente((Dialog)pai);
        }

        if (dobs != null) {
            dobs.textObs.setText(obs);
            dobs.textObs.setEditable(salvar);
            dobs.buttonSalvar.setVisible(salvar);
        }

        return dobs;

    }


    public DialogoObservacaoPaciente(Frame pai) {
        super(pai, TITULO, true);

        iniciar();
    }

    public DialogoObservacaoPaciente(Dialog pai) {
        super(pai, TITULO, true);

        iniciar();

    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if ((o == buttonSalvar) || (o == buttonFechar)) {
            ok = (o == buttonSalvar);
            dispose();
        }
    }

    private void iniciar() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(textObs), BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);

        panel.add(buttonSalvar);
        panel.add(buttonFechar);

        textObs.setEditable(false);

        setSize(new Dimension(450, 300));
        ScreenUtil.centralizar(this);
    }

    public String getObservacaoPaciente() {
        return textObs.getText();
    }

    /**
     * Does nothing when either code is empty according to Funcoes.textoVazio. atualizarIntegracao
     * handles its own exceptions, so the SalvaDados write still runs after a failure there. Only a
     * failure in this method's own steps skips Conexao.arquivaSQL and goes to anularSQL.
     */
    public void atualizarObservacaoPaciente(String codFilial, String codPaciente) {
        Statement st = Conexao.getStatement();
        try {
            if (!Funcoes.textoVazio(codFilial) && !Funcoes.textoVazio(codPaciente)) {
                atualizarIntegracao(codFilial, codPaciente);
                SalvaDados salvar = new SalvaDados("paciente", SalvaDados.UPDATE);
                // The observation below is already run through StringUtil.textoDBEscape, so
                // SalvaDados is told not to wrap strings in single quotes. The same escaped value
                // goes into the SQL in atualizarIntegracao with no quotes around it.
                salvar.setAdicionarAspasSimplesString(false);

                salvar.adicionaCampo("fil_codigo", 2, false, true, codFilial);
                salvar.adicionaCampo("pac_codigo", 2, false, true, codPaciente);
                salvar.adicionaCampo("pac_observ", 0, true, false, StringUtil.textoDBEscape(getObservacaoPaciente()));

                DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                Conexao.arquivaSQL();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoObservacaoPaciente");
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    private void atualizarIntegracao(String codFilial, String codPaciente) {
        Statement st = Conexao.getStatement();
        try {
            StringBuilder bui = new StringBuilder();
            bui.append("update paciente set pac_observ=").append(StringUtil.textoDBEscape(getObservacaoPaciente()));
            // The codes are appended without quotes; for example, codFilial "1" and codPaciente
            // "25" give "where fil_codigo = 1 and pac_codigo = 25".
            bui.append(" where fil_codigo = ").append(codFilial);
            bui.append(" and pac_codigo = ").append(codPaciente);

            Conexao.executeUpdate(codFilial, st, bui.toString());
        } catch (Exception e) {
            anularSQL();
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoObservacaoPaciente");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Wraps Conexao.anulaSQL so that a failure while undoing pending SQL is only reported and
     * never escapes from the catch blocks that call it.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoObservacaoPaciente");
        }
    }

}
