/*
 * Modal dialog that shows a list of strings and lets the user choose one with a single selection.
 * The caller builds it through novaInstancia, loads the items with setItens (which selects the
 * first one), and shows it. Ok, a double-click or Enter all close it through fechar(true), while
 * Cancelar or Esc close it through fechar(false). fechar records the result before disposing, and
 * getItemSelecionado then returns the chosen string, or "" when the dialog was cancelled or
 * nothing was selected.
 */
package evtevex.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Diálogo modal que mostra uma lista de itens para o usuário escolher um
 */
public class DialogoLista extends JDialog implements ActionListener {

    private JList<String> listaItens = new JList<String>();
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    private JButton buttonOk = new JButton("Ok");
    private JButton buttonCancelar = new JButton("Cancelar");

    private boolean ok = false;

    public DialogoLista(Frame pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    public DialogoLista(Dialog pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    /**
     * Cria o diálogo modal sobre a janela do componente pai
     */
    public static DialogoLista novaInstancia(Object pai, String titulo) {
        // Resolves the owning window: the object itself when it is a Window, otherwise the window
        // that contains the component.
        Window janela = null;
        if (pai instanceof Window) {
            janela = (Window) pai;
        } else if (pai instanceof Component) {
            janela = SwingUtilities.getWindowAncestor((Component) pai);
        }
        if (janela instanceof Dialog) {
            return new DialogoLista((Dialog) janela, titulo, true);
        }
        // When no Frame is found, null is passed, and Swing then gives the dialog a shared hidden
        // frame as its owner, so this method never returns null.
        return new DialogoLista(janela instanceof Frame ? (Frame) janela : null, titulo, true);
    }

    /**
     * Indica se o usuário confirmou a escolha
     */
    public boolean ok() {
        return ok;
    }

    public void setItens(String[] itens) {
        // A null array is treated as an empty list, which leaves nothing selected.
        listaItens.setListData(itens == null ? new String[0] : itens);
        if (listaItens.getModel().getSize() > 0) {
            // Preselecting the first item lets Ok or Enter confirm right away.
            listaItens.setSelectedIndex(0);
        }
    }

    public void setItens(Collection<String> itens) {
        // A null collection is passed on as null, which the array overload turns into an empty
        // list.
        setItens(itens == null ? null : itens.toArray(new String[itens.size()]));
    }

    /**
     * Item escolhido; vazio quando o diálogo foi cancelado
     */
    public String getItemSelecionado() {
        // Checks ok as well, so a cancelled dialog never returns the item that happened to be
        // highlighted.
        if (!ok || listaItens.getSelectedValue() == null) {
            return "";
        }
        return listaItens.getSelectedValue();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar) {
            fechar(o == buttonOk);
        }
    }

    private void fechar(boolean confirmou) {
        // Confirming with nothing selected counts as a cancel, so ok() being true guarantees that
        // a selected value exists.
        this.ok = confirmou && listaItens.getSelectedValue() != null;
        dispose();
    }

    private void iniciar() {
        // A fixed size is used here, and there is no pack call.
        setSize(new Dimension(300, 350));
        getContentPane().setLayout(new BorderLayout());
        listaItens.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getContentPane().add(new JScrollPane(listaItens), BorderLayout.CENTER);
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.setBorder(BorderFactory.createEtchedBorder());
        panelBotoes.add(buttonOk);
        panelBotoes.add(buttonCancelar);
        buttonOk.addActionListener(this);
        buttonCancelar.addActionListener(this);
        // duplo clique ou Enter confirmam, Esc cancela
        listaItens.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the item, so this
                // confirms the item under the pointer.
                if (e.getClickCount() == 2) {
                    fechar(true);
                }
            }
        });
        listaItens.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The list handles Enter and Esc itself while it has the focus, besides the Ok
                // default button set below.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    fechar(true);
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fechar(false);
                }
            }
        });
        getRootPane().setDefaultButton(buttonOk);
        ScreenUtil.centralizar(this);
    }
}
