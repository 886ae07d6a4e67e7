/*
 * Modal dialog that edits a list of synonyms held in a one-column table and exchanged with callers
 * as a single ";"-separated string. A caller loads the list with setSinonimos, shows the dialog,
 * and reads the list back with getSinominos after Fechar hides it. The OK button adds the typed
 * text as a new row, or replaces the row picked for editing by double-click or the space key. The
 * Delete key removes the selected row after confirmation. These handlers share linhaAlterada,
 * which must follow row shifts when a row is removed.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class Sinonimos extends JDialog implements DisposeListener {

    private GridBagLayout grid = new GridBagLayout();
    private GridBagConstraints constraints = new GridBagConstraints();
    private JPanel panel = new JPanel(grid);
    private TTextField txtSinonimo = new TTextField(100);
    private JButton botaoOK = new JButton("OK");
    private JLabel label1 = new JLabel("Sinônimo");
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Sinonimo"});
    private JButton botaoFechar = new JButton("Fechar");
    private JTable tabelaSinonimo = new JTable(modelo);
    private JScrollPane scroll = new JScrollPane(tabelaSinonimo);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Model index of the row being edited, or -1 when OK should append a new row.
     */
    private int linhaAlterada = -1;

    public Sinonimos(JDialog owner, String title) {
        super(owner, title);

        montaTela(owner);
    }

    public Sinonimos(JFrame owner, String title) {
        super(owner, title);
        // Only a Laboratorio owner gets this dialog registered as a dispose listener; the JDialog
        // constructor registers nothing.
        if (owner instanceof Laboratorio) {
            ((Laboratorio) owner).addDisposeListener(this);
        }
        montaTela(owner);
    }

    private void montaTela(Window owner) {
        getContentPane().setLayout(new BorderLayout());


        modelo.setColumnSize(new int[]{100, 230, 80}, tabelaSinonimo);
        botaoOK.setMargin(new Insets(2, 2, 2, 2));
        scroll.setBounds(new Rectangle(5, 41, 413, 217));
        botaoFechar.setMnemonic('F');
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

        panelBotoes.add(botaoFechar);
        
        // The single constraints object is reused, so fill and weights set for one component carry
        // over to those added after it, and the field and table settings depend on this order.
        constraints.gridx = 0; 
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(label1, constraints);
        
        constraints.gridx = 1; 
        constraints.gridy = 1;
        botaoOK.setPreferredSize(new Dimension(40, 20));
        botaoOK.setMinimumSize(new Dimension(40, 20));
        panel.add(botaoOK, constraints);
        
        constraints.gridx = 0; 
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        txtSinonimo.setPreferredSize(new Dimension(100, 20));
        txtSinonimo.setMinimumSize(new Dimension(100, 20));
        panel.add(txtSinonimo, constraints);
        
        constraints.gridx = 0; 
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        constraints.gridwidth = 2;
        panel.add(scroll, constraints);


        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);

        setSize(426, 322);
        setLocation(ScreenUtil.getCentralizado(owner.getBounds(), getSize()));
        // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
        // hidden.
        setModal(true);

        Funcoes.montaEnter(panel);
        Funcoes.montaEnter(panelBotoes);

        botaoOK.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Blank text neither adds nor replaces a row.
                        if (!Funcoes.textoVazio(txtSinonimo.getText())) {

                            // A negative result is treated as not found; when the text already
                            // exists nothing changes and an edit in progress stays pending.
                            int localizado = modelo.localizar(0, txtSinonimo.getText());
                            if (localizado < 0 && linhaAlterada > -1) {
                                modelo.setValueAt(txtSinonimo.getText(), linhaAlterada, 0);
                                linhaAlterada = -1;
                            } else if (localizado < 0) {
                                modelo.addLine(new String[]{txtSinonimo.getText()});
                            }

                        }
                        // The field is cleared and refocused even when the text was blank or a
                        // duplicate.
                        txtSinonimo.clear();
                        txtSinonimo.grabFocus();
                    }
                });

        botaoFechar.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Hides instead of disposing, so the model keeps its rows for
                        // getSinominos.
                        setVisible(false);
                    }
                });

        tabelaSinonimo.addKeyListener(
                new KeyAdapter() {

                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_DELETE
                                && tabelaSinonimo.getSelectedRow() > -1 && Funcoes.mensagem(Sinonimos.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            // Removal happens only when the confirmation returns YES_OPTION.
                            int linhaRemovida = tabelaSinonimo.getSelectedRow();
                            modelo.removeLine(linhaRemovida);
                            // Keeps linhaAlterada pointing at the same entry: removing row 1 while
                            // row 3 is being edited shifts it to 2, and removing the edited row
                            // cancels the edit.
                            if (linhaRemovida == linhaAlterada) {
                                linhaAlterada = -1;
                            } else if (linhaRemovida < linhaAlterada) {
                                linhaAlterada--;
                            }
                        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && tabelaSinonimo.getSelectedRow() > -1) {
                            alteraLinha(tabelaSinonimo.getSelectedRow());
                        }
                    }
                });

        tabelaSinonimo.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && tabelaSinonimo.getSelectedRow() > -1) {
                    alteraLinha(tabelaSinonimo.getSelectedRow());
                }
            }
        });
    }

    private void alteraLinha(int linha) {
        // Guards against a selected index past the end of the model.
        if (linha < modelo.getRowCount()) {
            linhaAlterada = linha;
            txtSinonimo.setText(modelo.getValueAt(linha, 0).toString());
            txtSinonimo.grabFocus();
        }
    }

    public String getSinominos() {
        String convenios = "";

        for (int i = 0; i < modelo.getRowCount(); i++) {
            // Adds the separator only once something has been written, so rows "A" and "B" give
            // "A;B" with no leading ";".
            if (convenios.trim().length() > 0) {
                convenios += ";";
            }
            convenios += (String) modelo.getValueAt(i, 0);
        }
        return convenios;
    }

    public void setSinonimos(String sinonimos) {
        // Previous rows are discarded first, so repeated calls replace the list rather than append
        // to it.
        modelo.clear();
        if (!Funcoes.textoVazio(sinonimos)) {
            // String.split drops trailing empty parts, so "A;B;" yields two rows, while "A;;B"
            // yields an empty middle row.
            String[] sinonimo = sinonimos.split(";");
            for (String s : sinonimo) {
                modelo.addLine(new String[]{s});
            }
        }
    }
}
