/*
 * Modal dialog that lists the labels produced for a batch in a five-column table and closes on its
 * Ok button. The constructor links the dialog to a Laboratorio owner's dispose notifications and
 * then calls jbInit. jbInit lays out the table above a button bar, loads every row from the given
 * list and connects the button to actionPerformed, which only hides the window.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class EtiquetasGeradas extends JDialog implements ActionListener, DisposeListener {

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private JPanel panelCentro = new JPanel(new BorderLayout());
    private JButton buttonOK = new JButton("Ok");
    private JTable tableExame = new JTable();
    private JScrollPane scrollExame = new JScrollPane(tableExame);
    /**
     * Columns are fixed in this order, so each row passed in must hold its values in the same
     * order, Filial through Etiqueta.
     */
    private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Filial", "Requisição", "Exame", "Material", "Etiqueta"});

    public EtiquetasGeradas(Frame owner, ArrayList<String[]> etiquetas) {
        super(owner, "Etiquetas Geradas no lote");
        // Only a Laboratorio owner receives the dispose listener; any other Frame, or a null
        // owner, skips the registration.
        if (owner instanceof Laboratorio) {
            ((Laboratorio) owner).addDisposeListener(this);
        }
        // A failure while building the dialog is shown to the user and swallowed, so the
        // constructor still returns a dialog, possibly only partly built.
        try {
            jbInit(etiquetas);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    public void jbInit(ArrayList<String[]> etiquetas) throws Exception {
        this.setSize(520, 420);
        this.setLocationRelativeTo(getParent());
        // Because the dialog is modal, a caller's setVisible(true) blocks until Ok hides the
        // window.
        setModal(true);
        tableExame.setModel(modeloExame);
        modeloExame.setColumnSize(new int[]{40, 70, 60, 0, 130}, tableExame);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        getContentPane().add(panelCentro, BorderLayout.CENTER);
        panelBotoes.add(buttonOK);
        panelCentro.add(scrollExame, BorderLayout.CENTER);
        buttonOK.setMnemonic('O');
        tableExame.grabFocus();
        for (String[] exame : etiquetas) {
            // Each String[] row is copied into a new Object[] of the same length, so the model
            // receives its own array rather than the caller's.
            Object[] ex = new Object[exame.length];
            for (int i = 0; i < exame.length; i++) {
                ex[i] = exame[i];
            }
            modeloExame.addLine(ex);
        }
        Funcoes.montaEnter(panelBotoes);
        Funcoes.montaEnter(panelCentro);
        buttonOK.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOK) {
            // The dialog is hidden, not disposed, so the object and its rows remain after it
            // closes.
            setVisible(false);
        }
    }
}
