/*
 * A modal dialog for editing a list of time strings held in a Tempos object. The constructor
 * copies that list into a one-column grid, where the user adds, edits or deletes rows. OK then
 * writes the grid back into the same Tempos, and Cancel leaves it as it was. To edit a row,
 * double-click it or press Space; this loads the row into the text field and sets linhaAlterada,
 * so the add button overwrites that row instead of appending. Callers read the result through
 * getTempos once the modal call returns.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

class EditarTempoLinhaResultado extends JDialog implements ActionListener {

    private JPanel panelTempo = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JLabel labelTempo = new JLabel("Tempo");
    private TTextField editTempo = ComponenteFactory.novoTTextField(30, 3);
    private JButton botaoAddTempo = ComponenteFactory.novoJButton("OK", 'K', this);

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton botaoOk = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);


    private ModeloGridTable modTempo = new ModeloGridTable(new String[]{"Tempo"});
    private JTable tableTempo = ComponenteFactory.novoJTable(modTempo);
    private JScrollPane scrollTempo = new JScrollPane(tableTempo);

    private Tempos tempos = new Tempos();
    /**
     * Index of the grid row loaded for editing; -1 means the add button appends a new row.
     */
    private int linhaAlterada = -1;

    public EditarTempoLinhaResultado(JDialog parent, String linha, Object tempos) {
        super(parent);
        setModal(true);
        // The title-bar close button does nothing here, so the dialog closes only through OK or
        // Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setPreferredSize(new Dimension(200, 250));
        setLayout(new BorderLayout());
        setTitle(linha);
        editTempo.setPreferredSize(new Dimension(70, 20));
        botaoAddTempo.setMargin(new Insets(2, 2, 2, 2));
        panelTempo.add(labelTempo);
        panelTempo.add(editTempo);
        panelTempo.add(botaoAddTempo);
        add(panelTempo, BorderLayout.NORTH);
        panelBotoes.add(botaoOk);
        panelBotoes.add(botaoCancelar);
        add(panelBotoes, BorderLayout.SOUTH);
        scrollTempo.setPreferredSize(new Dimension(200, 50));
        add(scrollTempo, BorderLayout.CENTER);

        // When null is passed, the field keeps the fresh Tempos from its declaration, so getTempos
        // never returns null; a non-null argument of another type fails the cast.
        if (tempos != null) {
            // The dialog works on the caller's own object, so the rewrite done on OK is visible
            // through the reference the caller passed in.
            this.tempos = (Tempos) tempos;
        }

        populateTalbeWithTempos();

        pack();
        setLocationRelativeTo(parent);
        Funcoes.montaEnter(panelTempo);
        tableTempo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row >= 0) {
                        // Delete removes the row from the grid only; the Tempos object is changed
                        // only when OK is pressed.
                        modTempo.removeLine(row);
                    }
                }
            }
        });
        tableTempo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    alteraTempo(tableTempo.getSelectedRow());
                }
            }
        });
        
        
        tableTempo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE 
                        && tableTempo.getSelectedRow() > -1) {
                    // Consuming Space keeps the table from handling it too, and invokeLater defers
                    // loading the row until this key event has finished.
                    e.consume();
                    SwingUtilities.invokeLater(new Runnable() {
                        
                        public void run() {
                            alteraTempo(tableTempo.getSelectedRow());
                        }
                    });
                }
            }
        });
    }

    private void alteraTempo(int row) {
        if (row > -1) {
            linhaAlterada = row;
            editTempo.setText(modTempo.getValueAt(linhaAlterada, 0).toString());
            editTempo.grabFocus();
        }
    }

    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == botaoOk) {
            populateTemposWhitTable();
            // Hiding the modal dialog lets the caller's blocked setVisible(true) call return.
            setVisible(false);

        } else if (e.getSource() == botaoCancelar) {
            // Cancel empties only the grid; tempos is not rewritten, so getTempos still returns
            // the original entries.
            while(tableTempo.getRowCount() > 0) {
                modTempo.removeLine(0);
            }
            setVisible(false);

        } else if (e.getSource() == botaoAddTempo) {
            // A negative result means the text is not in the grid. For example, with rows "10" and
            // "20" and row 1 being edited, typing "10" finds row 0, which is not 1, so nothing
            // changes.
            int localizado = modTempo.localizar(0, editTempo.getText());
            // accept only a new value, or the same value on the row being edited
            if (localizado < 0 || linhaAlterada > -1 && localizado == linhaAlterada) {
               if (linhaAlterada > -1) {
                   modTempo.setValueAt(editTempo.getText(), linhaAlterada, 0);
                   linhaAlterada = -1;
               } else {
                   modTempo.addLine(new String[]{editTempo.getText()});
                   editTempo.grabFocus();
               }
            }
            // The field is cleared even when the value was rejected as a duplicate.
            editTempo.setText("");
        }
    }

    public Tempos getTempos() {
        return tempos;
    }

    private void populateTalbeWithTempos() {
        for (String tempo : tempos.getTempos()) {
            modTempo.addLine(new Object[] {tempo});
        }
    }

    private void populateTemposWhitTable() {
        // Clearing first makes rows deleted in the grid disappear from Tempos as well; the grid's
        // row order is kept.
        tempos.clear();
        for (int i = 0; i < tableTempo.getRowCount(); i++) {
            String tempo = tableTempo.getValueAt(i, 0).toString();
            tempos.add(tempo);
        }
    }
}
