/*
 * Shows a dialog of clinical data: a table of active principle and medication pairs above an HTML
 * pane with details for the selected row. setDadosPrincipio takes the query records, fills the
 * table model and uses the first record to look up exam data for the "Info. Exame" button. The
 * model keeps a prebuilt HTML text per row next to the two visible columns. A selection listener
 * copies that text into the pane. When the dialog is shown, the first row is selected so the pane
 * is never left empty while rows exist.
 */
package evtevex.comum.informacao;

import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ExameUtil;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class InfoPrincipios extends JDialog implements ActionListener, DisposeListener {

    /**
     * The table and the detail pane both read from this model, which is why the selection listener
     * can fetch text by row index.
     */
    ModeloInfoPrincipios modelo = new ModeloInfoPrincipios();
    JTextPane textMensagem = new JTextPane();
    JTable tabela = new JTable(modelo);
    JScrollPane scrollTabela = new JScrollPane(tabela);
    JScrollPane scrollMensagem = new JScrollPane(textMensagem);

    JPanel panelArea = new JPanel(new BorderLayout());
    JPanel panelBotoes = new JPanel(new BorderLayout());
    JPanel panelBotoesEsq = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel panelBotoesDir = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    JButton buttonInfoExa = new JButton("Info. Exame");
    JButton buttonFechar = new JButton("Fechar");

    /**
     * Filled from the first record only; it stays null until setDadosPrincipio succeeds and is
     * passed as is to InfoExame.
     */
    DadosExames dadosExame;

    /**
     * Any owner that is neither a Frame nor a Dialog gets null, so callers must check the result.
     */
    public static InfoPrincipios novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new InfoPrincipios((Frame) pai, "Dados clínicos", true);
        } else if (pai instanceof Dialog) {
            return new InfoPrincipios((Dialog) pai, "Dados clínicos", true);
        }
        return null;
    }

    public InfoPrincipios(Frame pai, String titulo, boolean modal) {
        super(pai, titulo, modal);

        // Only Frame owners of type Laboratorio get dispose notification; the Dialog constructor
        // skips it.
        if (pai instanceof Laboratorio) {
            ((Laboratorio) pai).addDisposeListener(this);
        }

        iniciar();

        // Runs after iniciar, so the dialog already has its 600x500 size when it is centred.
        ScreenUtil.centralizar(this);
    }

    public InfoPrincipios(Dialog pai, String titulo, boolean modal) {
        super(pai, titulo, modal);

        iniciar();

        ScreenUtil.centralizar(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        if (o == buttonFechar) {
            // Fechar disposes of the dialog rather than hiding it.
            dispose();
        } else if (o == buttonInfoExa) {
            // The exam dialog is owned by this one, and a null from novaInstancia silently skips
            // opening it.
            InfoExame infExa = InfoExame.novaInstancia(this);
            if (infExa != null) {
                infExa.setExame(dadosExame);
                infExa.setVisible(true);
            }
        }
    }

    public void setDadosPrincipio(List<Registro> reg) {
        try {
            if (null != reg && reg.size() > 0) {
                Registro r = reg.get(0);
                // Looks up exam data for the default branch using the first record's exa_codigo
                // and mco_codigo. If this throws, the error is shown and setRegistros is skipped,
                // so the table keeps its previous rows. A null or empty list changes nothing.
                dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, r.getString("exa_codigo"), new DadosMaterial(r.getInt("mco_codigo"), "", false, false));
                modelo.setRegistros(reg);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    private void iniciar() {
        setSize(new Dimension(600, 500));
        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(panelArea, BorderLayout.CENTER);
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);

        panelArea.add(scrollTabela, BorderLayout.NORTH);
        panelArea.add(scrollMensagem, BorderLayout.CENTER);

        panelBotoes.setPreferredSize(new Dimension(10, 30));
        panelBotoes.add(panelBotoesEsq, BorderLayout.WEST);
        panelBotoes.add(panelBotoesDir, BorderLayout.EAST);

        panelBotoesEsq.setPreferredSize(new Dimension(120, 10));
        panelBotoesEsq.add(buttonInfoExa);

        panelBotoesDir.setPreferredSize(new Dimension(100, 10));
        panelBotoesDir.add(buttonFechar);

        textMensagem.setContentType("text/html");
        textMensagem.setEditable(false);

        // A 150-pixel-high table sits at the top, and the HTML pane takes the remaining centre
        // space.
        scrollTabela.setPreferredSize(new Dimension(10, 150));
        tabela.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // With no selection, getSelectedRow is -1, which getTexto maps to an empty pane.
                textMensagem.setText(modelo.getTexto(tabela.getSelectedRow()));
            }
        });

        buttonFechar.addActionListener(this);
        buttonInfoExa.addActionListener(this);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (tabela.getRowCount() > 0) {
                    // Selecting row 0 fires the selection listener, so the first record's details
                    // appear as soon as the dialog opens.
                    tabela.setRowSelectionInterval(0, 0);
                }
            }
        });
    }

    /**
     * Each row array holds three strings: principle, medication and the HTML detail text.
     * getColumnCount reports 2, so the table shows only the first two.
     */
    private class ModeloInfoPrincipios extends AbstractTableModel {

        private String[] cols = {"Princípio", "Medicamento"};
        /**
         * Starts as an empty array, so the table has zero rows and getTexto returns "" before any
         * records are set.
         */
        private String[][] dados = new String[0][];

        public void setRegistros(List<Registro> reg) {
            if (reg != null) {
                ArrayList a = new ArrayList();
                for (Registro r : reg) {
                    // The HTML is built once per record here, not on each selection change.
                    a.add(new String[]{r.getString("prc_descricao"), r.getString("mto_descricao"), montaTexto(r)});
                }
                // Replaces every row at once; a null list is ignored and keeps the current rows.
                dados = (String[][]) a.toArray(new String[a.size()][]);
                fireTableDataChanged();
            }
        }

        public String getTexto(int linha) {
            // Guards against -1, out-of-range indexes and rows without the third element by
            // returning an empty string.
            return (linha >= 0 && linha < dados.length && dados[linha].length == 3) ? dados[linha][2] : "";
        }

        /**
         * Builds labelled sections and uses "" for null or blank values. Each of the four exp_
         * flags that is true adds its own line. Observação Clínica shows exp_mensagem when it is
         * non-blank, and prc_mensagem otherwise.
         */
        private String montaTexto(Registro reg) {
            String tmp;
            StringBuilder bui = new StringBuilder("<html><body>");
            try {
                bui.append("<b>Princípio:</b> ");
                tmp = reg.getString("prc_descricao");
                bui.append(tmp == null || tmp.trim().length() == 0 ? "" : tmp);
                bui.append("<br><b>Medicamento:</b> ");
                tmp = reg.getString("mto_descricao");
                bui.append(tmp == null || tmp.trim().length() == 0 ? "" : tmp);

                if (reg.getBoolean("exp_diminuif")) {
                    bui.append("<br>Diminuição Fisiológica");
                }

                if (reg.getBoolean("exp_diminuia")) {
                    bui.append("<br>Diminuição Analítica");
                }

                if (reg.getBoolean("exp_aumentof")) {
                    bui.append("<br>Aumento Filiológico");
                }

                if (reg.getBoolean("exp_aumentoa")) {
                    bui.append("<br>Aumento Analítico");
                }

                bui.append("<p><b>Interações Medicamentosas:</b><br>");
                tmp = reg.getString("mto_interacao");
                bui.append(tmp == null || tmp.trim().length() == 0 ? "" : tmp);

                bui.append("<p><b>Indicação:</b><br>");
                tmp = reg.getString("mto_indicacao");
                bui.append(tmp == null || tmp.trim().length() == 0 ? "" : tmp);

                bui.append("<p><b>Observação Clínica:</b><br>");
                tmp = reg.getString("exp_mensagem");
                if (tmp != null && tmp.trim().length() > 0) {
                    bui.append(tmp);
                } else {
                    tmp = reg.getString("prc_mensagem");
                    if (tmp != null && tmp.trim().length() > 0) {
                        bui.append(tmp);
                    }
                }
            } catch (Exception e) {
                // After an error the partial HTML is still closed and returned, so the row gets
                // whatever sections were built before the failure.
                ErrorLogger.mostraMensagem(InfoPrincipios.this, e.getMessage(), e.getStackTrace());
            }
            return bui.append("</body></html>").toString();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return dados[rowIndex][columnIndex];
        }

        @Override
        public int getRowCount() {
            return dados.length;
        }

        @Override
        public int getColumnCount() {
            // Fixed at 2 so the hidden HTML element of each row never appears as a column.
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return cols[columnIndex];
        }
    }
}
