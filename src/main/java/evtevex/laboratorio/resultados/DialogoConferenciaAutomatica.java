/*
 * Modal, read-only dialog that shows the automatic-check log stored in interfaceexamerequisicao
 * for one exam of a request, selected by branch, request, exam and material codes. The
 * constructors store those keys and then call iniciar, which builds the text area and Close button
 * and loads the log through getCamposConferencia. The static isConferenciaAutomatica checks
 * whether such a log exists without building a dialog. Both queries bind their keys through
 * prepararConsulta, and failures are shown through ErrorLogger instead of being thrown to the
 * caller.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogoConferenciaAutomatica extends JDialog implements ActionListener {

    /**
     * Registers this dialog as the button's listener, so clicks arrive in actionPerformed.
     */
    JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);

    JTextArea texto = new JTextArea();

    private JScrollPane scrollTexto = new JScrollPane(this.texto);
    private String codigoFilial;
    private String codigoRequisicao;
    private String codigoExame;
    private String codigoMaterial;
    /**
     * Holds the log text last loaded; it stays "" when no row matches.
     */
    private String conferencia = "";

    /**
     * Gives null for a parent that is neither a Frame nor a Dialog, including null.
     */
    public static DialogoConferenciaAutomatica novaInstancia(Object pai, String titulo, String filial, String requisicao, String exame, String material) {
        if (pai instanceof Frame) {
            return new DialogoConferenciaAutomatica((Frame) pai, titulo, filial, requisicao, exame, material);
        }
        if (pai instanceof Dialog) {
            return new DialogoConferenciaAutomatica((Dialog) pai, titulo, filial, requisicao, exame, material);
        }
        return null;
    }

    /**
     * The keys must be assigned before iniciar runs, because iniciar queries the database with
     * them.
     */
    public DialogoConferenciaAutomatica(Frame pai, String titulo, String filial, String requisicao, String exame, String material) {
        super(pai, titulo, true);
        this.codigoFilial = filial;
        this.codigoRequisicao = requisicao;
        this.codigoExame = exame;
        this.codigoMaterial = material;
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoConferenciaAutomatica(Dialog pai, String titulo, String filial, String requisicao, String exame, String material) {
        super(pai, titulo, true);
        this.codigoFilial = filial;
        this.codigoRequisicao = requisicao;
        this.codigoExame = exame;
        this.codigoMaterial = material;
        iniciar();
        ScreenUtil.centralizar(this);
    }

    private void iniciar() {
        this.texto.setEditable(false);
        this.texto.setLineWrap(true);
        this.texto.setWrapStyleWord(true);
        ScreenUtil.posicionaTextoTopo(texto);
        // The window size is fixed, so long logs wrap at word boundaries and scroll vertically
        // instead of widening the dialog.
        this.setSize(new Dimension(500, 300));
        this.setResizable(false);
        this.getContentPane().setLayout(new BorderLayout());

        // Botão fechar
        JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3),
                BorderFactory.createEtchedBorder());
        panel.add(buttonFechar);
        this.getContentPane().add(panel, BorderLayout.SOUTH);

        getContentPane().add(this.scrollTexto, BorderLayout.CENTER);

        // Any failure while loading, whether a SQL error or a non-numeric key that fails parsing,
        // is shown as a message, and the dialog still opens with an empty text area.
        try {
            this.getCamposConferencia();
            this.revalidate();
            this.repaint();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoConverenciaAutomatica: 70");
        }
    }

    /**
     * Gives true when at least one matching row has a non-null log, since count over the non-null
     * column is compared with zero. It gives false when no row matches, or after a failed query or
     * key parse, which is also reported through ErrorLogger.
     */
    public static boolean isConferenciaAutomatica(String filial, String requisicao, String exame, String material) {
        Boolean isConferencia = false;
        StringBuilder bui = new StringBuilder();
        bui.append("select count(ier_logconfautomatica) > 0  as isConferencia from interfaceexamerequisicao where fil_codigo = ?");
        bui.append(" and req_codigo  = ?");
        bui.append(" and exa_codigo = ?");
        bui.append(" and mco_codigo = ?");
        bui.append(" and ier_logconfautomatica is  not null ");

        // Try-with-resources closes the ResultSet and then the PreparedStatement; the shared
        // Statement obtained in prepararConsulta is not closed here.
        try (PreparedStatement ps = prepararConsulta(bui.toString(), filial, requisicao, exame, material);
             ResultSet res = ps.executeQuery()) {
            if (res.next()) {
                isConferencia = res.getBoolean("isConferencia");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "DialogoConverenciaAutomatica: 93");
        }

        return isConferencia;
    }

    /**
     * Only the first matching row is read; when none matches, the text area and conferencia keep
     * their previous contents. SQL errors propagate to iniciar.
     */
    private void getCamposConferencia() throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("select ier_logconfautomatica from interfaceexamerequisicao where fil_codigo = ?");
        bui.append(" and req_codigo  = ?");
        bui.append(" and exa_codigo = ?");
        bui.append(" and mco_codigo = ?");

        try (PreparedStatement ps = prepararConsulta(bui.toString(), this.codigoFilial, this.codigoRequisicao, this.codigoExame, this.codigoMaterial);
             ResultSet res = ps.executeQuery()) {
            if (res.next()) {
                this.conferencia = res.getString("ier_logconfautomatica");
                texto.setText(conferencia);
            }
        }
    }

    /**
     * Binds the four keys in the order of the placeholders used by both queries: the exam code as
     * a string and the other three as longs after trimming, so " 12 " binds as 12. A non-numeric
     * key throws NumberFormatException, and a null one throws NullPointerException. The statement
     * is prepared on the connection of the Statement from Conexao.getStatement.
     */
    private static PreparedStatement prepararConsulta(String sql, String filial, String requisicao, String exame, String material) throws SQLException {
        Statement st = Conexao.getStatement();
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        ps.setLong(1, Long.parseLong(filial.trim()));
        ps.setLong(2, Long.parseLong(requisicao.trim()));
        ps.setString(3, exame);
        ps.setLong(4, Long.parseLong(material.trim()));
        return ps;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == this.buttonFechar) {
            this.dispose();
        }
    }

}
