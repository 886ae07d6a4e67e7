/*
 * Read-only dialog showing the list of requisições without a result in a scrolling text area, with
 * the Cancelar button hidden. novaInstancia chooses the Frame or Dialog constructor from the
 * parent, both build the same screen through montaTela, and setRequisicoes fills the text.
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

class SemResultadoNefrodata extends AbstractDialogoOKCancelar {
    JTextArea textArea = new JTextArea();
    JScrollPane scroll = new JScrollPane(textArea);

    /**
     * A parent that is not a Frame is cast to Dialog, so any other type fails with
     * ClassCastException.
     */
    public static SemResultadoNefrodata novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new SemResultadoNefrodata((Frame) pai, "Requisições sem resultado");
        }
        return new SemResultadoNefrodata((Dialog) pai, "Requisições sem resultado");
    }

    public SemResultadoNefrodata(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public SemResultadoNefrodata(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    private void montaTela() {
        // Sized at 480 by 400 so longer entry lines fit in the width.
        this.setSize(new Dimension(480, 400));
        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        textArea.setEditable(false);
        getBotaoCancelar().setVisible(false);
    }

    /**
     * @param requisicoes lista de requisições sem resultado
     */
    public void setRequisicoes(ArrayList<String> requisicoes) {
        // Null or empty input keeps the previous text. Otherwise the whole text is replaced:
        // ["7","8"] becomes the header line, then 7, then 8, each ending in a newline.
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
