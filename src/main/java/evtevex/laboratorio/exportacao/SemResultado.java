/*
 * Read-only dialog listing requisições without a result in a scrolling text area, with only the OK
 * button of AbstractDialogoOKCancelar left visible. novaInstancia picks a constructor from the
 * parent's type, both constructors run montaTela, and setRequisicoes fills the text afterwards.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Mostra a lista de requisições sem resultado
 */
class SemResultado extends AbstractDialogoOKCancelar {
    JTextArea textArea = new JTextArea();
    JScrollPane scroll = new JScrollPane(textArea);

    /**
     * Any parent that is not a Frame is cast to Dialog, so a parent of another type throws
     * ClassCastException.
     */
    public static SemResultado novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new SemResultado((Frame) pai, "Requisições sem resultado");
        }
        return new SemResultado((Dialog) pai, "Requisições sem resultado");
    }

    public SemResultado(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public SemResultado(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    private void montaTela() {
        this.setSize(new Dimension(300, 400));
        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        textArea.setEditable(false);
        // Hiding Cancelar leaves OK as the only way to close the dialog through its buttons.
        getBotaoCancelar().setVisible(false);
    }

    /**
     * @param requisicoes lista de requisições a serem exibidas
     */
    public void setRequisicoes(ArrayList<String> requisicoes) {
        // Null or empty input leaves the current text unchanged. Otherwise the text is replaced by
        // a header plus one line per entry: ["101","102"] gives the header, then 101 and 102, each
        // on its own line.
        if(requisicoes != null && requisicoes.size() > 0) {
            StringBuilder buf = new StringBuilder();
            buf.append("Requisições sem resultado\n");
            for(String s : requisicoes) {
                buf.append(s).append("\n");
            }
            textArea.setText(buf.toString());
        }
    }
}
