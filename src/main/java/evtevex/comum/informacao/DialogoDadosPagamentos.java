/*
 * A modal dialog that shows a payment list supplied by the caller in a scroll pane, drawn by a
 * ListRenderer set to show additional information. novaInstancia picks the Frame or Dialog
 * constructor from the owner's type. Both constructors store the list and call montarTela, which
 * ends by showing the dialog.
 */
package evtevex.comum.informacao;

import evtevex.laboratorio.recepcao.caixa.ListRenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog para visualização dos dados de pagamentos.
 */
public class DialogoDadosPagamentos extends JDialog {

    private static final String TITULO = "Dados de Pagamentos";
    private static final int LARGURA = 230;
    private static final int ALTURA = 370;

    private static final JPanel panelPagamentos = new JPanel();

    private JList<Object> listaPagamentos;

    public DialogoDadosPagamentos(Dialog pai, JList<Object> listaPagamentos) {
        super(pai);
        this.listaPagamentos = listaPagamentos;
        montarTela();
    }

    public DialogoDadosPagamentos(Frame pai, JList<Object> listaPagamentos) {
        super(pai);
        this.listaPagamentos = listaPagamentos;
        montarTela();
    }

    /**
     * Any owner that is not a Frame is cast to Dialog, so pai must be one of the two.
     */
    public static DialogoDadosPagamentos novaInstancia(Object pai, JList<Object> listaPagamentos) {
        return pai instanceof Frame ? new DialogoDadosPagamentos((Frame) pai, listaPagamentos)
                : new DialogoDadosPagamentos((Dialog) pai, listaPagamentos);
    }

    private void montarTela() {
        setTitle(TITULO);
        setLayout(new BorderLayout());
        // The size is set before setLocationRelativeTo, so centring on the parent uses the final
        // 230 by 370.
        setSize(new Dimension(LARGURA, ALTURA));
        setResizable(false);
        setLocationRelativeTo(getParent());
        setModal(true);

        ListRenderer listRenderer = new ListRenderer();
        listRenderer.exibirInfoAdicionais();
        // The renderer is set on the caller's own list, so it stays on that list after the dialog
        // closes.
        listaPagamentos.setCellRenderer(listRenderer);

        JScrollPane scrollPagamentos = new JScrollPane(listaPagamentos);
        scrollPagamentos.setMinimumSize(new Dimension(LARGURA, ALTURA));
        scrollPagamentos.setPreferredSize(new Dimension(LARGURA, ALTURA));
        scrollPagamentos.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPagamentos.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        panelPagamentos.add(scrollPagamentos, BorderLayout.CENTER);

        add(scrollPagamentos, BorderLayout.CENTER);
        // Because the dialog is modal, this call returns only after the dialog is closed, and so
        // does the constructor.
        setVisible(true);
    }
}
