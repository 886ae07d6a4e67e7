/*
 * Lists every row of the filial table in a table with a checkbox column, code and name, and
 * pre-checks the row whose code equals Variaveis.filialPadrao. The rows are loaded once, in the
 * constructor. acaoOk rejects OK while no row is checked. After the dialog closes, the caller
 * reads isOK and then getFilial for the checked codes.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Escolha das filiais do grafico. A filial padrao ja vem marcada; getFilial devolve os codigos
 * marcados separados por virgula.
 */
public class Filtro extends AbstractDialogoOKCancelar {

    /**
     * Column 0 reports Boolean so the JTable draws it as a checkbox, and it is the only editable
     * column, so the code and the name cannot be changed.
     */
    private DefaultTableModel modelo = new DefaultTableModel(new Object[] { "", "Código", "Filial" }, 0) {
        @Override
        public Class<?> getColumnClass(int coluna) {
            return coluna == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna == 0;
        }
    };

    public Filtro(Frame pai) {
        super(pai, "Filtro");
        JTable tabela = new JTable(modelo);
        tabela.getColumnModel().getColumn(0).setMaxWidth(25);
        tabela.getColumnModel().getColumn(1).setMaxWidth(70);
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(new JScrollPane(tabela), BorderLayout.CENTER);
        carregaFiliais();
        setSize(400, 300);
        setLocationRelativeTo(pai);
    }

    private void carregaFiliais() {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, "select fil_codigo, fil_descricao from filial order by fil_codigo");
            while (rs.next()) {
                // The three values follow the header order: checked flag, code, name. A string
                // comparison of the code with the default branch sets the initial check.
                modelo.addRow(new Object[] { rs.getString("fil_codigo").equals(Variaveis.filialPadrao), rs.getString("fil_codigo"), rs.getString("fil_descricao") });
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Filtro");
        } finally {
            // This runs in finally, so the statement is closed after both a normal load and a
            // failed one.
            Conexao.fecharStatement(st);
        }
    }

    @Override
    protected boolean acaoOk() {
        // An empty getFilial result means that no row is checked. The false return is how this
        // method refuses the OK.
        if (Funcoes.textoVazio(getFilial())) {
            Funcoes.mensagem(this, "Selecione ao menos uma filial.", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        return true;
    }

    public boolean isOK() {
        return getOK();
    }

    public String getFilial() {
        StringBuilder bui = new StringBuilder();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            // Boolean.TRUE.equals treats a null or non-Boolean cell as unchecked. Example: rows 1
            // (checked), 2 (unchecked) and 3 (checked) give "1,3", with no comma before the first
            // code.
            if (Boolean.TRUE.equals(modelo.getValueAt(i, 0))) {
                if (bui.length() > 0) {
                    bui.append(",");
                }
                bui.append(modelo.getValueAt(i, 1));
            }
        }
        return bui.toString();
    }
}
