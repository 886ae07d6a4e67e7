/*
 * Shows a modal, read-only dialog with two scrollable text areas stacked one above the other. The
 * top area holds an observation. The bottom one is headed as sanitary characteristics when
 * Variaveis.tipoFilialPadrao is "A" and as clinical data otherwise. novaInstancia picks the
 * constructor that matches the owner window and fills both areas, while the constructors only
 * build the layout through iniciar. Fechar, the only action, disposes the dialog.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Variaveis;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogoObsDadosClinicos extends JDialog implements ActionListener {
    JTextArea textObs = new JTextArea();
    JTextArea textDados = new JTextArea();
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    /**
     * Evaluated once when the class loads, so the title keeps the branch type seen at that moment,
     * while the second panel's border in iniciar is chosen again on every construction.
     */
    private static final String TITULO = Variaveis.tipoFilialPadrao.equals("A") ? "Observação e Carac. Sanitárias" : "Observação e Dados Clínicos";

    /**
     * Returns null when pai is neither a Frame nor a Dialog, including when it is null, so the
     * result must be checked before it is shown.
     */
    public static DialogoObsDadosClinicos novaInstancia(Object pai, String obs, String dadosClinicosSanitarias) {
        DialogoObsDadosClinicos dobs = null;

        if (pai instanceof Frame) {
            dobs = new DialogoObsDadosClinicos((Frame) pai);
        } else if (pai instanceof Dialog) {
            dobs = new DialogoObsDadosClinicos((Dialog) pai);
        }

        if (dobs != null) {
            dobs.textObs.setText(obs);
            dobs.textDados.setText(dadosClinicosSanitarias);
        }

        return dobs;

    }

    public DialogoObsDadosClinicos(Frame pai) {
        super(pai, TITULO, true);

        iniciar();
    }

    public DialogoObsDadosClinicos(Dialog pai) {
        super(pai, TITULO, true);

        iniciar();

    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            dispose();
        }
    }

    private void iniciar() {
        JPanel panel = new JPanel(new GridBagLayout());
        JPanel aux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Observação"));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);


        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0.5;
        // Both rows keep weighty 0.5 and fill BOTH, so the observation panel and the second panel
        // split the dialog's height equally and grow together on resize.
        cons.weighty = 0.5;
        cons.insets = new Insets(1, 1, 1, 1);

        panel.add(aux, cons);
        aux.add(new JScrollPane(textObs), BorderLayout.CENTER);

        cons.gridy = 1;
        panel.add(aux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder(Variaveis.tipoFilialPadrao.equals("A") ? "Características Sanitárias" : "Dados Clínicos")), cons);
        aux.add(new JScrollPane(textDados), BorderLayout.CENTER);

        getContentPane().add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.SOUTH);

        panel.add(buttonFechar);

        textObs.setEditable(false);
        textDados.setEditable(false);

        setSize(new Dimension(450, 300));
        ScreenUtil.centralizar(this);
    }
}
