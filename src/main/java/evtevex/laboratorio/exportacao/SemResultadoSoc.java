/*
 * Read-only dialog listing requisições whose exams were not fully exported because fields required
 * by SOC are not configured. The lines are laid out as a fixed-width text table in a monospaced
 * font. novaInstancia picks the Frame or Dialog constructor, montaTela builds the screen with
 * Cancelar hidden, and setRequisicoes writes the explanation, the table header, one row per entry
 * and a closing border.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class SemResultadoSoc extends AbstractDialogoOKCancelar {
    JTextArea textArea = new JTextArea();
    JScrollPane scroll = new JScrollPane(textArea);

    /**
     * A parent that is not a Frame is cast to Dialog, so any other type throws ClassCastException.
     */
    public static SemResultadoSoc novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new SemResultadoSoc((Frame) pai, "Exames não exportados");
        }
        return new SemResultadoSoc((Dialog) pai, "Exames não exportados");
    }

    public SemResultadoSoc(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public SemResultadoSoc(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    private void montaTela() {
        // The dialog is fixed at 400 by 400 and cannot be resized, and the monospaced font keeps
        // the padded table columns aligned.
        this.setSize(new Dimension(400, 400));
        this.setResizable(false);
        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        getBotaoCancelar().setVisible(false);
    }

    public void setRequisicoes(ArrayList<String> requisicoes) {
        if(requisicoes != null && requisicoes.size() > 0) {
            StringBuilder buf = new StringBuilder();
            // The explanation lines are padded with trailing spaces to the width of the table
            // borders, so the block reads as one fixed-width box.
            buf.append("As requisições abaixo não foram completamentes         \n");
            buf.append("exportadas pois não possuem todos os campos exigidos   \n");
            buf.append("pelo SOC configurados para exportação.                 \n");
            buf.append( "-------------------------------------------------------\n"
                         +"| Requisição | Cód - Descrição do Exame               |\n"
                         +"|------------|----------------------------------------|\n");

            // Entries are appended as given, so each must already be formatted as a row matching
            // the Requisição and Cód - Descrição columns for the borders to line up; null or empty
            // input leaves the text unchanged.
            for(String s : requisicoes) {
                buf.append(s).append("\n");
            }
            buf.append("-------------------------------------------------------\n");
            textArea.setText(buf.toString());
        }
    }
}
