/*
 * Edits an AtributosRegua value, a line stroke plus a colour, through a "..." button that opens a
 * modal dialog. The editor keeps the current value in atributos and hands it to a fresh
 * DialogoAtributos. It waits for the dialog to close, and on confirmation replaces atributos with
 * the dialog's new value and notifies change listeners. The nested dialog holds a stroke combo and
 * a colour combo. Its own "..." button opens a colour dialog whose choice is added to the colour
 * combo.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.AtributosRegua;
import evtevex.laboratorio.configurador.Constantes;
import evtevex.util.CorComboBox;
import evtevex.util.DialogoCor;
import evtevex.util.ScreenUtil;
import evtevex.util.StrokeComboBoxRenderer;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditorAtributosRegua extends Editor{
    /**
     * getValorUsuario returns this label's text, which the shown code sets only here.
     */
    private JLabel label = new JLabel("[ ]");
    private JButton button = new JButton("...");
    private AtributosRegua atributos;

    public EditorAtributosRegua() {
        add(label, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);

        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog's parent is the editor's top-level window; when that is neither a
                // Dialog nor a Frame, novaInstancia returns null and the click does nothing.
                final DialogoAtributos da = DialogoAtributos.novaInstancia(EditorAtributosRegua.this.getTopLevelAncestor());
                if(da != null) {
                    da.setAtributos(atributos);
                    // The dialog is modal, so setVisible blocks until it is closed, and ok() is
                    // read only afterward.
                    da.setVisible(true);
                    if(da.ok()){
                        atributos = da.getAtributos();
                        fireChangeListener();
                    }
                }
            }
        });
    }

    public void setValor(Object valor) {
        // Values of any other type, including null, are ignored and the previous attributes are
        // kept.
        if(valor instanceof AtributosRegua)
            atributos = (AtributosRegua)valor;
    }

    public Object getValor() {
        return atributos;
    }

    public Object getValorUsuario() {
        return label.getText();
    }
    
    private static class DialogoAtributos extends JDialog implements ActionListener, DisposeListener {
        private JComboBox comboLinha = new JComboBox(new Object[]{
            Constantes.SOLIDO,
            Constantes.TRACEJADO,
            Constantes.PONTILHADO
        });
        private CorComboBox comboCor = new CorComboBox();
        private JButton buttonOk = ComponenteFactory.novoJButton("Ok", 'O', this, null, null);
        private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
        private JButton buttonCor = ComponenteFactory.novoJButton("...", (char)0, this, null, new Dimension(20,20));
        /**
         * Starts false in each new dialog; only the Ok button sets it true, so Cancel or closing
         * the window reports no confirmation.
         */
        private boolean ok;

        public static DialogoAtributos novaInstancia(Object pai){
            if(pai instanceof Dialog)
                return new DialogoAtributos((Dialog)pai);
            else if(pai instanceof Frame)
                return new DialogoAtributos((Frame)pai);
            else
                return null;
        }

        public DialogoAtributos(Frame pai) {
            super(pai, "Atributos", true);
            iniciar();
        }

        public DialogoAtributos(Dialog pai){
            super(pai, "Atributos", true);
            iniciar();
        }

        public void setAtributos(AtributosRegua atributos) {
            // A null argument clears both selections.
            comboLinha.setSelectedItem(atributos==null? null : atributos.getLinha());
            comboCor.setCorSelecionada(atributos==null? null : atributos.getCor());
        }

        public AtributosRegua getAtributos() {
            // Builds a new object from the current selections; the selected line item is cast to
            // Stroke, so the line combo's items must be Strokes.
            return new AtributosRegua((Stroke)comboLinha.getSelectedItem(), comboCor.getCorSelecionada());
        }

        public boolean ok() {
            return ok;
        }

        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if(o == buttonOk || o == buttonCancelar) {
                ok = o == buttonOk;
                dispose();
            } else if(o == buttonCor) {
                DialogoCor dc = DialogoCor.novaInstancia(this, "Configuração de Cor");
                if(dc != null){
                    dc.setCor(comboCor.getCorSelecionada());
                    dc.setVisible(true);
                    // A confirmed colour is registered as the custom colour before it is selected;
                    // a cancelled colour dialog leaves the selection unchanged.
                    if(dc.ok()){
                        comboCor.setCorPersonalizada(dc.getCor());
                        comboCor.setCorSelecionada(dc.getCor());
                    }
                }
            }
        }

        /**
         * Lays out a right-aligned Ok/Cancel bar at the bottom and a two-row grid in the centre.
         * Labels sit in a column with weightx 0 and the fields in a column with weightx 0.5, so
         * only the field column widens. weighty 0.5 splits extra height between the two rows.
         */
        private void iniciar() {
            JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel, BorderLayout.SOUTH);
            panel.add(buttonOk);
            panel.add(buttonCancelar);

            getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
            GridBagConstraints cons = new GridBagConstraints();
            cons.fill = GridBagConstraints.BOTH;
            cons.insets = new Insets(3, 1, 3, 1);
            cons.gridx = 0;
            cons.gridy = 0;
            cons.gridwidth = 1;
            cons.gridheight = 1;
            cons.weightx = 0;
            cons.weighty = 0.5;
            panel.add(ComponenteFactory.novoJLabel("Linha: ", new Dimension(70, 20)), cons);
            cons.gridx = 1;
            cons.weightx = 0.5;
            panel.add(comboLinha, cons);

            cons.gridx = 0;
            cons.gridy = 1;
            cons.weightx = 0;
            panel.add(ComponenteFactory.novoJLabel("Cor: ", new Dimension(70, 20)), cons);
            cons.gridx = 1;
            cons.weightx = 0.5;
            JPanel aux = new JPanel(new BorderLayout());
            aux.add(comboCor, BorderLayout.CENTER);
            aux.add(buttonCor, BorderLayout.EAST);
            aux.setPreferredSize(new Dimension(200, 25));
            panel.add(aux, cons);

            comboLinha.setRenderer(new StrokeComboBoxRenderer());

            pack();
            ScreenUtil.centralizar(this);
        }
    }
}
