/*
 * A dialog in which the user builds a list of exam codes to retrieve from SIMUS. Typed codes go
 * into a one-column table when the small OK button is pressed. Space or a double click on a row
 * loads its code back into the text field for editing, and Delete removes a row after
 * confirmation. linhaRegistro links these paths: while it is null the button appends a new code,
 * otherwise it overwrites the row being edited. getExames returns the final list joined with
 * commas.
 */
package evtevex.integracaooperadoras.sistemas.simus;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ResgatarExamesSimus extends AbstractDialogoOKCancelar {
    private static final String TITULO = "Resgatar exames SIMUS";
    private JLabel labelCodigoExame = new JLabel("Código exame:");
    private TTextField txtCodigoExame = new TTextField(13, TTextField.INTEIRO);
    private JButton buttonAdicionar = new JButton("OK");
    private JTable tableCodigoExame = new JTable();
    /**
     * Single-column model bound to tableCodigoExame; each row holds one exam code as a String,
     * read back by the listeners, manipulaRegistro and getExames.
     */
    private ModeloGridTable modeloCodigoExame = new ModeloGridTable(new String[]{ "Exames a resgatar" }, new int[]{ 0 }, tableCodigoExame);
    private JScrollPane scrollCodigoExame = new JScrollPane(tableCodigoExame);
    private final int COLUNA_CODIGO = 0;
    /**
     * Index of the row currently loaded into the text field for editing, or null when the next
     * confirm should append; the Delete handler keeps it in step with removed rows.
     */
    private Integer linhaRegistro = null;

    /**
     * Picks the constructor by parent type; anything that is not a Dialog, including null, goes to
     * the Frame constructor, and a non-null object of another type fails the cast with
     * ClassCastException.
     */
    public static ResgatarExamesSimus novaInstancia(Object pai) {
        if (pai instanceof Dialog) {
            return new ResgatarExamesSimus((Dialog) pai, TITULO);
        } else {
            return new ResgatarExamesSimus((Frame) pai, TITULO);
        }
    }

    public ResgatarExamesSimus(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public ResgatarExamesSimus(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    /**
     * Builds a fixed 280x250 window: row 0 holds the label, a text field that takes all spare
     * width, and the add button; row 1 holds the table, spanning all three columns and taking all
     * spare height.
     */
    public void montaTela() {
        setResizable(false);
        setSize(new Dimension(280, 250));

        ScreenUtil.centralizar(this);

        setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
        // The dialog's confirm button becomes "Resgatar"; the separate button labelled "OK" is
        // buttonAdicionar, which only adds or updates a code in the table.
        getBotaoOK().setText("Resgatar");
        getBotaoOK().setMnemonic('R');

        labelCodigoExame.setMinimumSize(labelCodigoExame.getPreferredSize());
        labelCodigoExame.setMaximumSize(labelCodigoExame.getPreferredSize());
        buttonAdicionar.setPreferredSize(new Dimension(40, 20));
        buttonAdicionar.setMinimumSize(buttonAdicionar.getPreferredSize());
        buttonAdicionar.setMaximumSize(buttonAdicionar.getPreferredSize());
        buttonAdicionar.setMargin(new Insets(1, 1, 1, 1));

        // A preferred width of 1 lets the GridBag weight and HORIZONTAL fill decide the field's
        // width instead of its 13-column size.
        txtCodigoExame.setPreferredSize(new Dimension(1, 20));

        tableCodigoExame.getTableHeader().setReorderingAllowed(false);
        tableCodigoExame.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableCodigoExame.setModel(modeloCodigoExame);

        montaListeners();

        this.getPanelCentral().setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0;
        c.weighty = 0;
        getPanelCentral().add(labelCodigoExame, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx++;
        c.weightx = 1;
        getPanelCentral().add(txtCodigoExame, c);
        c.fill = GridBagConstraints.NONE;
        c.gridx++;
        c.weightx = 0;
        getPanelCentral().add(buttonAdicionar, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1;
        c.weighty = 1;
        getPanelCentral().add(scrollCodigoExame, c);
    }

    private void montaListeners() {
        tableCodigoExame.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row >= 0) {
                        int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
                        if (resp == JOptionPane.YES_OPTION) {
                            modeloCodigoExame.removeLine(row);
                            // Rows below the removed one shift up by one, so the edit index
                            // follows them: editing row 3 and deleting row 1 leaves it at 2;
                            // deleting row 3 itself clears it, so the next confirm appends instead
                            // of overwriting an unrelated row.
                            if (linhaRegistro != null) {
                                if (linhaRegistro.intValue() == row) {
                                    linhaRegistro = null;
                                } else if (linhaRegistro.intValue() > row) {
                                    linhaRegistro = Integer.valueOf(linhaRegistro.intValue() - 1);
                                }
                            }
                        }
                    }
                }
                // Espaço carrega o código selecionado para edição
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int linha = ((JTable) e.getSource()).getSelectedRow();
                    if (linha >= 0) {
                        String codigoExame = (String) modeloCodigoExame.getValueAt(linha, COLUNA_CODIGO);
                        txtCodigoExame.setText(codigoExame);
                        ScreenUtil.requisitarFoco(txtCodigoExame);
                        linhaRegistro = Integer.valueOf(linha);
                    }
                }
            }
        });
        tableCodigoExame.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int linha = tableCodigoExame.getSelectedRow();
                // A double click does the same as Space: the selected code goes to the text field
                // and its row becomes the edit target.
                if (e.getClickCount() == 2 && linha >= 0) {
                    String codigoExame = (String) modeloCodigoExame.getValueAt(linha, COLUNA_CODIGO);
                    txtCodigoExame.setText(codigoExame);
                    ScreenUtil.requisitarFoco(txtCodigoExame);
                    linhaRegistro = Integer.valueOf(linha);
                }
            }
        });
        buttonAdicionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manipulaRegistro();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);
                // Puts the cursor in the code field as soon as the dialog is shown.
                ScreenUtil.requisitarFoco(txtCodigoExame);
            }
        });
    }

    /**
     * Confirms the text field: empty or blank text only clears and refocuses. In append mode a
     * code already in the table is silently skipped. In edit mode a code found on a different row
     * shows a warning and returns early, keeping both the text and the edit index.
     */
    public void manipulaRegistro() {
        String codigoExame = txtCodigoExame.getText().trim();
        if (!Funcoes.textoVazio(codigoExame)) {
            if (Funcoes.objectIsNull(linhaRegistro)) {
                if (modeloCodigoExame.localizar(COLUNA_CODIGO, codigoExame) < 0) {
                    modeloCodigoExame.addLine(new Object[]{ codigoExame });
                }
            } else {
                // A match on the edited row itself is allowed, so re-confirming an unchanged code
                // is not treated as a duplicate.
                if (modeloCodigoExame.localizar(COLUNA_CODIGO, codigoExame) >= 0 &&  modeloCodigoExame.localizar(COLUNA_CODIGO, codigoExame) != linhaRegistro) {
                    Funcoes.mensagem(this, "Código informado já esta presente na lista de exames a resgatar.", JOptionPane.WARNING_MESSAGE);
                    ScreenUtil.requisitarFoco(txtCodigoExame);
                    return;
                }
                // Overwrites the edited row and leaves edit mode, so the next confirm appends
                // again.
                modeloCodigoExame.setValueAt(codigoExame, linhaRegistro, COLUNA_CODIGO);
                linhaRegistro = null;
            }
        }
        txtCodigoExame.clear();
        ScreenUtil.requisitarFoco(txtCodigoExame);
    }

    /**
     * Joins all codes in table order, for example rows "101" and "205" give "101,205"; an empty
     * table gives an empty string.
     */
    public String getExames() {
        StringBuilder retornoExames = new StringBuilder();
        for (int linha = 0; linha < modeloCodigoExame.getRowCount(); linha++) {
            if (!retornoExames.toString().isEmpty()) {
                retornoExames.append(",");
            }
            retornoExames.append(modeloCodigoExame.getValueAt(linha, COLUNA_CODIGO));
        }
        return retornoExames.toString();
    }
}
