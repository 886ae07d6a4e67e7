/*
 * Lets the user pick sectors of the default branch (Variaveis.filialPadrao) from a three-column
 * table with a tick box on each row, inside an OK/Cancel dialog. Both constructors call montaTela,
 * which lays out the table and loads the rows with buscaSetores, so the list is filled before any
 * caller sees the dialog. A caller can pre-tick rows with setSelecionados and read the ticked
 * sector codes back with getSelecionados. Both methods walk the same model: column 0 holds the
 * code and column 2 holds the Boolean mark.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DialogoSetor extends AbstractDialogoOKCancelar {

    private boolean ok = false;
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Setor", "Sel"}) {

        // Takes each column's type from the value in row 0. The Boolean in column 2 therefore gets
        // JTable's check-box renderer and editor.
        @Override
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        // Only the "Sel" column can be edited; the code and description columns are read-only.
        public boolean isCellEditable(int row, int col) {
            return col == 2;
        }
    };
    private JTable table = new JTable(modelo);

    /**
     * Builds the dialog only for a Frame or Dialog owner. Any other object, including null,
     * returns null, so callers must check the result.
     */
    public static DialogoSetor novaInstancia(Object pai) {

        if (pai instanceof Frame) {
            return new DialogoSetor((Frame) pai, "Pesquisa de setores");
        } else if (pai instanceof Dialog) {
            return new DialogoSetor((Dialog) pai, "Pesquisa de setores");
        } else {
            return null;
        }
    }

    public DialogoSetor(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public DialogoSetor(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    /**
     * The sizing and centring steps come before the rows are loaded, and focus is requested last
     * so that the space-bar toggle works at once.
     */
    private void montaTela() {
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(new JScrollPane(table), BorderLayout.CENTER);
        setSize(new Dimension(300, 400));
        ScreenUtil.centralizar(this);


        modelo.setColumnSize(new int[]{70, 0, 30}, table);
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // espaço alterna a marcação da linha selecionada
                if (e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1) {
                    // Writes back the negation of the selected row's current mark, so a false mark
                    // becomes true and a true mark becomes false.
                    modelo.setValueAt(!((Boolean) modelo.getValueAt(table.getSelectedRow(), 2)), table.getSelectedRow(), 2);
                }
            }
        });

        buscaSetores();
        ScreenUtil.requisitarFoco(table);
    }

    /**
     * Loads the default branch's sectors ordered by description, and each row starts unticked. The
     * model is cleared first, so a repeated call does not duplicate rows. Any error is shown
     * through ErrorLogger, and the statement is closed in both outcomes.
     */
    private void buscaSetores() {
        Statement st = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder("select set_codigo, set_descricao from setores where fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" order by set_descricao ");
            ResultSet rs = Conexao.executeQuery(st, buf);
            modelo.clear();
            while (rs.next()) {
                modelo.addLine(new Object[]{rs.getInt("set_codigo"), rs.getString("set_descricao"), false});
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoSetor (538)");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Collects the column-0 code, as text, of every ticked row in table order, which is
     * description order. When nothing is ticked, it returns an empty array.
     */
    public String[] getSelecionados() {
        ArrayList<String> tmp = new ArrayList<String>();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            if (((Boolean) modelo.getValueAt(i, 2))) {
                tmp.add(modelo.getValueAt(i, 0).toString());
            }
        }
        return tmp.toArray(new String[tmp.size()]);
    }

    /**
     * For each given code, ticks the first row whose code matches after trimming, ignoring case.
     * For example, " 12" ticks the row with code 12. Codes with no matching row are ignored, and
     * rows that are already ticked are never unticked.
     */
    public void setSelecionados(String[] selecionados) {
        for (String s : selecionados) {
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValueAt(i, 0).toString().trim().equalsIgnoreCase(s.trim())) {
                    modelo.setValueAt(true, i, 2);
                    break;
                }
            }
        }
    }
}
