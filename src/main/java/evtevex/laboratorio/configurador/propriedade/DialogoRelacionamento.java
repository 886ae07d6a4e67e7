/*
 * Modal dialog that lets the user pick and order a subset of string items: candidates sit in the
 * left list and chosen ones in the right. The arrow buttons move the selected items between the
 * two models, and the up/down buttons reorder the right one. Callers fill it with
 * setComponentesRelacionados and setPossiveis, show it, then read getComponentesRelacionados. The
 * result list is rewritten from the right model only when OK is pressed, so after Cancel it still
 * holds what was set. After each selection change or move, habilitarDesabilitarBotoes recomputes
 * which buttons are enabled and clears the other list's selection.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialogo usado na definição dos relacionamentos
 */
public class DialogoRelacionamento extends JDialog implements DisposeListener, ActionListener, ListSelectionListener {

    /**
     * Left (candidate) and right (chosen) models; whenever an item is added to one, the set and
     * move methods take it out of or keep it out of the other, so they stay disjoint.
     */
    private DefaultListModel modeloPossiveis = new DefaultListModel();
    private DefaultListModel modeloRelacionados = new DefaultListModel();
    private JList listPossiveis = ComponenteFactory.novoJList(modeloPossiveis, this, null, null);
    private JList listRelacionados = ComponenteFactory.novoJList(modeloRelacionados, this, null, null);
    private JButton buttonDir = ComponenteFactory.novoJButton("  -->", (char) 0, this, null, new Dimension(100, 25), false);
    private JButton buttonEsq = ComponenteFactory.novoJButton("<--  ", (char) 0, this, null, new Dimension(100, 25), false);
    private JButton buttonCima = ComponenteFactory.novoJButton("Para cima", (char) 0, this, null, new Dimension(100, 25), false);
    private JButton buttonBaixo = ComponenteFactory.novoJButton("Para baixo", (char) 0, this, null, new Dimension(100, 25), false);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    /**
     * Result handed to the caller; it is overwritten from modeloRelacionados only on OK, so Cancel
     * leaves the values passed to setComponentesRelacionados.
     */
    private ArrayList<String> relacionados = new ArrayList<String>();
    /**
     * Re-entrancy guard used by valueChanged.
     */
    private boolean selecionando;

    /**
     * Picks the constructor by the parent's runtime type and always opens modal; a parent that is
     * neither a Frame nor a Dialog, null included, yields null, so callers must check the result.
     */
    public static DialogoRelacionamento novaInstancia(Object pai, String titulo) {
        if (pai instanceof Frame) {
            return new DialogoRelacionamento((Frame) pai, titulo, true);
        } else if (pai instanceof Dialog) {
            return new DialogoRelacionamento((Dialog) pai, titulo, true);
        }
        return null;
    }

    public DialogoRelacionamento(Frame pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    public DialogoRelacionamento(Dialog pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar) {
            if (o == buttonOk) {
                // Copies the right model in its displayed order, so the order set with the up/down
                // buttons is what the caller gets.
                relacionados.clear();
                for (int i = 0; i < modeloRelacionados.getSize(); i++) {
                    relacionados.add((String) modeloRelacionados.getElementAt(i));
                }
            }
            dispose();
        } else if (o == buttonDir) {
            // Each selected candidate is appended to the right list unless already there, and is
            // removed from the left either way; e.g. selecting B and D from A,B,C,D leaves A,C on
            // the left and appends B,D on the right.
            for (Object item : listPossiveis.getSelectedValues()) {
                if (!modeloRelacionados.contains(item)) {
                    modeloRelacionados.addElement(item);
                }
                modeloPossiveis.removeElement(item);
            }
            habilitarDesabilitarBotoes(listPossiveis);
        } else if (o == buttonEsq) {
            for (Object item : listRelacionados.getSelectedValues()) {
                if (!modeloPossiveis.contains(item)) {
                    modeloPossiveis.addElement(item);
                }
                modeloRelacionados.removeElement(item);
            }
            habilitarDesabilitarBotoes(listRelacionados);
        } else if (o == buttonCima || o == buttonBaixo) {
            // Up is enabled only for index > 0 and down only for index < size-1, which keeps both
            // the removal and the reinsertion in range; e.g. index 2 moved up is removed,
            // reinserted at 1, and the selection follows it to 1.
            int indice = listRelacionados.getSelectedIndex();
            Object item = modeloRelacionados.remove(indice);
            modeloRelacionados.add(o == buttonCima ? indice - 1 : indice + 1, item);
            listRelacionados.setSelectedIndex(o == buttonCima ? indice - 1 : indice + 1);
            habilitarDesabilitarBotoes(listRelacionados);
        }
    }

    /**
     * Returns the internal list itself, so a later OK changes what the caller already holds.
     */
    public List<String> getComponentesRelacionados() {
        return relacionados;
    }

    /**
     * Copies itens into both the result list and the right model, pulling each out of the
     * candidate model if present; calling it before or after setPossiveis leaves the two models
     * disjoint.
     */
    public void setComponentesRelacionados(List<String> itens) {
        relacionados.clear();
        relacionados.addAll(itens);
        modeloRelacionados.clear();
        for (String item : itens) {
            if (modeloPossiveis.contains(item)) {
                modeloPossiveis.removeElement(item);
            }
            modeloRelacionados.addElement(item);
        }
    }

    /**
     * Rebuilds the left model from itens, skipping any already chosen, so items set through
     * setComponentesRelacionados are not shown twice.
     */
    public void setPossiveis(List<String> itens) {
        modeloPossiveis.removeAllElements();
        for (String item : itens) {
            if (!modeloRelacionados.contains(item)) {
                modeloPossiveis.addElement(item);
            }
        }
    }

    /**
     * Clearing the other list's selection inside habilitarDesabilitarBotoes fires this method
     * again synchronously when it listens to both lists; the flag drops that nested call, which
     * would run with the other list as source and clear the selection just made.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!selecionando) {
            selecionando = true;
            habilitarDesabilitarBotoes((JList) e.getSource());
            selecionando = false;
        }
    }

    /**
     * lista is the list whose selection just changed. The transfer buttons follow each list's own
     * selection, while up/down need the right list to be the active one and its item able to move;
     * e.g. with 3 chosen items and index 2 selected, up is enabled and down is not.
     */
    private void habilitarDesabilitarBotoes(JList lista) {
        int indice = lista.getSelectedIndex();
        buttonDir.setEnabled(listPossiveis.getSelectedIndex() != -1);
        buttonEsq.setEnabled(listRelacionados.getSelectedIndex() != -1);
        buttonCima.setEnabled(lista == listRelacionados && indice != -1 && indice > 0);
        buttonBaixo.setEnabled(lista == listRelacionados && indice != -1 && indice < modeloRelacionados.getSize() - 1);
        // Leaves only the active list selected, so the transfer buttons never see selections in
        // both lists at once.
        if (lista == listPossiveis) {
            listRelacionados.getSelectionModel().clearSelection();
        } else {
            listPossiveis.getSelectionModel().clearSelection();
        }
    }

    private void iniciar() {
        JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder());
        JScrollPane scroll = new JScrollPane(listPossiveis);
        //Monta a janela
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.SOUTH);
        //Adiciona os botões de ação
        panel.add(buttonOk);
        panel.add(buttonCancelar);
        getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.CENTER);
        //Lista de campos não selecionados
        JPanel aux;
        panel.add(aux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Campos do laudo")), BorderLayout.WEST);
        aux.add(scroll, BorderLayout.CENTER);
        scroll.setPreferredSize(new Dimension(200, 250));
        //Campos selecionados
        panel.add(aux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Campos selecionados")), BorderLayout.EAST);
        aux.add(scroll = new JScrollPane(listRelacionados), BorderLayout.CENTER);
        scroll.setPreferredSize(new Dimension(200, 250));
        //Adiciona os botões de movimentação
        panel.add(panel = new JPanel(new GridBagLayout()));
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.CENTER;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.insets = new Insets(1, 0, 1, 0);
        panel.add(buttonDir, cons);
        cons.gridy = 1;
        panel.add(buttonEsq, cons);
        cons.gridy = 2;
        // Row 2 holds a panel built with the buttons' size, spacing the transfer pair apart from
        // the reorder pair.
        panel.add(ComponenteFactory.novoJPanel(new Dimension(100, 25)), cons);
        cons.gridy = 3;
        panel.add(buttonCima, cons);
        cons.gridy = 4;
        panel.add(buttonBaixo, cons);
        pack();
        Dimension dim = getPreferredSize();
        // Width gets 20 pixels beyond the packed size, and the dialog is then fixed at that size.
        setSize(new Dimension(dim.width + 20, dim.height));
        setResizable(false);
        ScreenUtil.centralizar(DialogoRelacionamento.this);
    }
}
