/*
 * Shows a two-column table of history entries, a code in column 0 and its description in column 1,
 * filled from one of three sources: database rows for a single exam result, the observacao_
 * entries of an XML values string, or all histories registered for an exam. Each loader replaces
 * the whole table data, while addHistorico appends one row and existe searches a column.
 * Editability and manual ordering are set at construction, and the renderer can be swapped through
 * setRenderer.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ExameUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

public class PanelHistoricos extends JPanel {
    TabelaModelada tabela = new TabelaModelada(new String[]{"", "Descrição"});
    JScrollPane scroll_panel = new JScrollPane(tabela);

    /**
     * Column indexes matching the header array given to the table.
     */
    public static final int HISTORICO_CAMPO = 0;
    public static final int HISTORICO_DESCRICAO = 1;

    /**
     * Failures while building the panel are shown through ErrorLogger instead of being thrown.
     */
    public PanelHistoricos(boolean editavel, boolean ordenavel_manualmente) {
        try {
            jbInit();
            setEditavel(editavel);
            setOrdenavelManualmente(ordenavel_manualmente);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(scroll_panel, BorderLayout.CENTER);
        tabela.forceSize(0, 25);
        tabela.getTableHeader().setEnabled(false);

        setRenderer(new RendererPanelHistoricos());
    }

    public void loadHistoricos(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) {
        try {
            ArrayList<Object[]> historicos = BDUtil.getExmHistoricos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

            tabela.setData(historicos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Only keys observacao_00 through observacao_29 qualify. Rows are numbered by a running count
     * in key-set iteration order, not by the key's suffix, so a map holding only observacao_05
     * yields entry 1.
     */
    public void loadHistoricos(String xml_valores) {
        try {
            Map<String, Object> dados = StringUtil.getMapDeXML(xml_valores);
            Set<String> keyset = dados.keySet();
            ArrayList<Object[]> historicos = new ArrayList<>();
            int i = 0;
            for (String k : keyset) {
                if (k.matches("observacao_[012][0-9]")) {
                    i++;
                    String campo = StringUtil.preencheString(String.valueOf(i), 2, '0', 1);
                    historicos.add(new Object[]{campo, dados.get(k)});
                }
            }

            tabela.setData(historicos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Uses the map stored under historicoporcodigo, one row per entry as key and description.
     * There is no try block here, so a missing map reaches the caller as an exception.
     */
    public void loadAllHistoricos(String exa_codigo, String fil_codigo) {
        Map<String, String> temp = ExameUtil.getHistoricos(exa_codigo, fil_codigo).get("historicoporcodigo");
        ArrayList<String[]> historicos = new ArrayList<>();
        Set<String> keys = temp.keySet();

        for (String key : keys) {
            historicos.add(new String[]{key, temp.get(key)});
        }

        tabela.setData(historicos);
    }

    public void setEditavel(boolean editavel) {
        tabela.setEnabled(editavel);
    }

    public void setOrdenavelManualmente(boolean ordenavel) {
        tabela.setOrdenavelManualmente(ordenavel);
    }

    public void forceSize(int column, int width) {
        tabela.forceSize(column, width);
    }

    public int getRowCount() {
        return this.tabela.getRowCount();
    }

    public int getSelectedRow() {
        return this.tabela.getSelectedRow();
    }

    public Object[] getRow(int row) {
        return this.tabela.getRow(row);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.tabela.getValueAt(rowIndex, columnIndex);
    }

    public void addHistorico(String ieh_campo, String ieh_descricao) {
        this.tabela.addRow(new Object[]{ieh_campo, ieh_descricao});
    }

    /**
     * Casts each cell of the column to String, so the column must hold strings; stops at the first
     * equal value.
     */
    public boolean existe(String valor, int coluna) {
        boolean existe = false;
        for (int i = 0; i < tabela.getRowCount(); i++) {
            if (((String) tabela.getValueAt(i, coluna)).equals(valor)) {
                existe = true;
                break;
            }
        }
        return existe;
    }

    public void setRenderer(TableCellRenderer renderer) {
        this.tabela.setDefaultRenderer(Object.class, renderer);
    }

    public TableCellRenderer getRenderer() {
        return this.tabela.getDefaultRenderer(Object.class);
    }
}
