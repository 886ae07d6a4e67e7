/*
 * Modal dialog that collects a list of AtributosPosicaoQuadrante, each an identification with X
 * and Y positions typed by the user. novaInstancia picks the constructor that matches the owner
 * type, and iniciar builds the fields, list and buttons. actionPerformed adds entries or hides the
 * dialog. Callers preload entries with setValores and read getOK and getValores once the dialog
 * has been hidden.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.AtributosPosicaoQuadrante;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class DialogoPosicaoQuadrante extends JDialog implements ActionListener {

    private JButton buttonOK = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JTextField textIdentificacao = new JTextField();
    private JTextField textPosicaoX = new JTextField();
    private JTextField textPosicaoY = new JTextField();
    private JButton buttonAdicionar = new JButton("Adicionar");
    private DefaultListModel model = new DefaultListModel();
    private JList list = new JList(model);
    private boolean ok = false;

    /**
     * Returns null for an owner that is neither a Dialog nor a Frame, null included, so the result
     * must be checked.
     */
    public static DialogoPosicaoQuadrante novaInstancia(Object pai) {
        if (pai instanceof Dialog) {
            return new DialogoPosicaoQuadrante((Dialog) pai);
        }
        if (pai instanceof Frame) {
            return new DialogoPosicaoQuadrante((Frame) pai);
        }
        return null;
    }

    public DialogoPosicaoQuadrante(Dialog pai) {
        super(pai, "Posição quadrante", true);
        iniciar(pai);
    }

    public DialogoPosicaoQuadrante(Frame pai) {
        super(pai, "Posição quadrante", true);
        iniciar(pai);
    }

    /**
     * Shared by both constructors: a top grid with labels over the identification and X/Y fields
     * plus the Adicionar button, the list in the centre and OK/Cancelar at the bottom right.
     */
    private void iniciar(Container pai) {
        setLayout(new BorderLayout());
        setSize(new Dimension(380, 300));
        setLocationRelativeTo(pai);

        buttonAdicionar.addActionListener(this);
        buttonOK.addActionListener(this);
        buttonCancelar.addActionListener(this);

        textPosicaoX.setHorizontalAlignment(JTextField.RIGHT);
        textPosicaoY.setHorizontalAlignment(JTextField.RIGHT);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        JPanel panelTopo = new JPanel(new GridBagLayout());

        panelTopo.add(new JLabel("Identificação"), c);
        c.gridx++;
        panelTopo.add(new JLabel("Pos. X"), c);
        c.gridx++;
        panelTopo.add(new JLabel("Pos. Y"), c);
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(textIdentificacao, c);
        c.gridx++;
        panelTopo.add(textPosicaoX, c);
        c.gridx++;
        panelTopo.add(textPosicaoY, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelTopo.add(buttonAdicionar, c);
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(buttonOK);
        panelBotoes.add(buttonCancelar);
        add(panelTopo, BorderLayout.NORTH);
        add(panelBotoes, BorderLayout.SOUTH);
        add(new JScrollPane(list), BorderLayout.CENTER);

        // Delete removes the selected entry from the model; with nothing selected the index is -1
        // and nothing happens.
        list.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (list.getSelectedIndex() > -1) {
                        model.remove(list.getSelectedIndex());
                    }
                }
            }

        });

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOK) {
            // Cancelar only hides the dialog and ok is never reset, so a dialog reused after an
            // earlier OK still reports true.
            ok = true;
            setVisible(false);
        } else if (e.getSource() == buttonCancelar) {
            setVisible(false);
        } else if (e.getSource() == buttonAdicionar) {
            // Positions accept an optional minus, digits, any number of dot groups and an optional
            // comma part, e.g. "-12", "1.234,5" or "3.5". If any check fails, the entry is skipped
            // without a message, and the fields are cleared either way.
            if (textIdentificacao.getText().trim().length() > 0 && textPosicaoX.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                    && textPosicaoY.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
                AtributosPosicaoQuadrante at = new AtributosPosicaoQuadrante(textIdentificacao.getText().trim());
                at.setPosicao(converter(textPosicaoX.getText()), converter(textPosicaoY.getText()));
                model.addElement(at);
            }
            textIdentificacao.setText("");
            textPosicaoX.setText("");
            textPosicaoY.setText("");
            textIdentificacao.grabFocus();
        }
    }

    /**
     * Replaces the current contents; passing null throws NullPointerException in the loop.
     */
    public void setValores(ArrayList<AtributosPosicaoQuadrante> itens) {
        model.clear();
        for (AtributosPosicaoQuadrante at : itens) {
            model.addElement(at);
        }
    }

    /**
     * Returns null rather than an empty list when there are no entries, so callers must handle
     * null.
     */
    public ArrayList<AtributosPosicaoQuadrante> getValores() {
        ArrayList<AtributosPosicaoQuadrante> retorno = null;
        if (model.getSize() > 0) {
            retorno = new ArrayList<AtributosPosicaoQuadrante>();
            for (int i = 0; i < model.getSize(); i++) {
                retorno.add((AtributosPosicaoQuadrante) model.get(i));
            }
        }
        return retorno;
    }

    public boolean getOK() {
        return ok;
    }

    /**
     * A comma or more than one dot means dots group thousands and the comma is the decimal mark:
     * "1.234,5" becomes 1234.5 and "1.234.567" becomes 1234567. A single dot without a comma is
     * kept as the decimal point, so "1.234" gives 1.234 and "3.5" gives 3.5.
     */
    private static double converter(String texto) {
        if (texto.indexOf(',') >= 0 || texto.indexOf('.') != texto.lastIndexOf('.')) {
            texto = texto.replace(".", "").replace(',', '.');
        }
        return Double.parseDouble(texto);
    }

}
