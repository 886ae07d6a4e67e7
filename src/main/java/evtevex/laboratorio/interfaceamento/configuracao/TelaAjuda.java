/*
 * Modal, resizable help dialog that shows read-only text or a page in a scrolling editor pane,
 * with a Fechar button at the bottom right. The owner builds it, fills it with setText or setPage,
 * then shows it. Because it is modal, showing it blocks the caller until the button hides it.
 * Closing only hides the dialog, so the same instance can be refilled and shown again.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TelaAjuda extends JDialog implements ActionListener {

    private JEditorPane textInformacoes = new JEditorPane();
    private JScrollPane scrollInformacoes = new JScrollPane(textInformacoes);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * This dialog is handed to the factory, and actionPerformed reacts only when the event source
     * is this button.
     */
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

    public TelaAjuda(JFrame owner) {
        super(owner);

        setLayout(new BorderLayout());

        setTitle("Ajuda");
        setModal(true);
        setSize(500, 400);
        // Must come after setSize, because centring uses the dialog's current size.
        setLocationRelativeTo(owner);
        setResizable(true);

        textInformacoes.setEditable(false);

        add(scrollInformacoes, BorderLayout.CENTER);

        panelBotoes.add(buttonFechar);
        add(panelBotoes, BorderLayout.SOUTH);

    }

    public void setText(String text) {
        textInformacoes.setText(text);
        // Puts the caret back at the start so that long text opens scrolled to the top.
        textInformacoes.setCaretPosition(0);
    }

    public void setPage(URL url) throws IOException {
        // JEditorPane may load the page in the background, so the content can appear after this
        // returns. IOException means the URL could not be opened.
        textInformacoes.setPage(url);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            setVisible(false);
        }
    }
}
