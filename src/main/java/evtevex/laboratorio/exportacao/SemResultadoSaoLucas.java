/*
 * Read-only dialog with a caller-supplied title that shows either missing configuration fields or
 * requisições without a result plus problem lines, in a scrolling text area with Cancelar hidden.
 * Each setter replaces the whole text, so whichever setter fills the area last decides what is
 * shown.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class SemResultadoSaoLucas extends AbstractDialogoOKCancelar {
    JTextArea textArea = new JTextArea();
    JScrollPane scroll = new JScrollPane(textArea);

    /**
     * Unlike the fixed-title constructors, the title comes from the caller; a parent that is not a
     * Frame is cast to Dialog.
     */
    public static SemResultadoSaoLucas novaInstancia(Object pai, String titulo) {
        if (pai instanceof Frame) {
            return new SemResultadoSaoLucas((Frame) pai, titulo);
        }
        return new SemResultadoSaoLucas((Dialog) pai, titulo);
    }

    /**
     * Entries are appended with no separator between them. For ["A\n","B\n"] the text is the
     * header, a blank line, then A and B on separate lines; without the trailing newlines they
     * would run together as AB.
     */
    public void setCampoSemConfiguracao(List<String> campoSemConfiguracao) {
        if(campoSemConfiguracao != null && campoSemConfiguracao.size() > 0) {
            StringBuilder buf = new StringBuilder();
            buf.append("Campos de configuração não informados:\n");
            buf.append("\n");
            for (String s : campoSemConfiguracao) {
                buf.append(s);
            }
            textArea.setText(buf.toString());
        }
    }

    public SemResultadoSaoLucas(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public SemResultadoSaoLucas(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    private void montaTela() {
        this.setSize(new Dimension(480, 400));
        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        textArea.setEditable(false);
        getBotaoCancelar().setVisible(false);
    }

    /**
     * @param requisicoes  lista de requisições sem resultado
     * @param problemas    lista de problemas em requisições
     */
    public void setRequisicoes(ArrayList<String> requisicoes, ArrayList<String> problemas) {
        // Because && binds before ||, the text is written when requisicoes is non-empty or
        // problemas is non-empty. problemas is read in the loop either way, so it must not be
        // null. With requisicoes null and problemas ["x"], the output is the header, a blank line,
        // "Problemas em requisições" and then x.
        if(requisicoes != null && requisicoes.size() > 0 || problemas.size() > 0) {
            StringBuilder buf = new StringBuilder();
            buf.append("Requisições sem resultado\n");
            if(requisicoes != null) {
                for(String s : requisicoes) {
                    buf.append(s).append("\n");
                }
            }
            buf.append("\n");
            buf.append("Problemas em requisições\n");
            for (String s : problemas) {
                buf.append(s).append("\n");
            }

            textArea.setText(buf.toString());
        }
    }
}
