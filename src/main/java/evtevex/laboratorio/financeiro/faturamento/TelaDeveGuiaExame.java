/*
 * Dialog for marking, per billing exam, whether it still owes a guide. Each row holds the exam's
 * code, name and material, an editable Boolean, and the DadosExameFaturamento object itself in a
 * fifth column kept out of the view. On OK, acaoOk writes each row's Boolean back into its exam
 * object, so the list passed to the constructor is changed in place.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
class TelaDeveGuiaExame extends AbstractDialogoOKCancelar
{
    private ModeloGridTable modeloExames;
    private JTable tableExames;
    private JScrollPane scrollExames;
    /**
     * Model column indexes; they stay valid after the Objeto column is removed from the view,
     * because all reads go through the model.
     */
    private final int POSICAO_DEVE_GUIA = 3;
    private final int POSICAO_OBJETO = 4;
    public TelaDeveGuiaExame(Frame pai, ArrayList<DadosExameFaturamento> dadosExames)
    {
        super(pai, "Marcar/Desmarcar exame sem guia");
        getPanelCentral().setLayout(new FlowLayout());
        modeloExames = new ModeloGridTable(new String[]
        {
                "Exame", "Descrição", "Material", "Deve guia", "Objeto"
        })
        {
            @Override
            public Class<?> getColumnClass(int columnIndex)
            {
                Class[] valores = new Class[]
                {
                        String.class, String.class, String.class, Boolean.class, DadosExameFaturamento.class
                };
                return valores[columnIndex];
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                boolean[] valores = new boolean[]
                {
                        false, false, false, true, false
                };
                return valores[columnIndex];
            }
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // After the header click is handled, the Objeto column is removed again in case it
                // reappeared; getColumn throws IllegalArgumentException when the column is already
                // gone from the view, and that is ignored.
                super.mouseClicked(e);
                try
                {
                    tableExames.removeColumn(tableExames.getColumn("Objeto"));
                }
                catch (IllegalArgumentException e1) {}
            }
            @Override
            public void fireTableStructureChanged()
            {
                super.fireTableStructureChanged();
                try
                {
                    // A structure change makes JTable rebuild its view columns from the model,
                    // bringing Objeto back, so it is removed again; tableExames is null for any
                    // call made before the table is created.
                    if (tableExames != null)
                    {
                        tableExames.removeColumn(tableExames.getColumn("Objeto"));
                    }
                }
                catch (IllegalArgumentException e)
                {}
            }
        };
        tableExames = new JTable(modeloExames);
        modeloExames.setColumnSize(new int[]
        {
                60, 0, 70, 80, 0
        }, tableExames);
        // Hides the last view column, Objeto, while its data stays in the model for acaoOk.
        tableExames.removeColumn(tableExames.getColumnModel().getColumn(tableExames.getColumnCount() - 1));
        // The model doubles as the header's mouse listener, which is what triggers the
        // mouseClicked override above.
        tableExames.getTableHeader().addMouseListener(modeloExames);
        scrollExames = new JScrollPane(tableExames);
        scrollExames.setPreferredSize(new Dimension(390, 180));
        scrollExames.setMinimumSize(new Dimension(390, 180));
        getPanelCentral().add(scrollExames);
        Funcoes.montaEnter(getPanelCentral());
        setSize(new Dimension(420, 270));
        setLocationRelativeTo(pai);
        preencherDadosExames(dadosExames);
    }
    @Override
    protected boolean acaoOk()
    {
        for (int i = 0; i < modeloExames.getRowCount(); i++)
        {
            DadosExameFaturamento exame = (DadosExameFaturamento) modeloExames.getValueAt(i, POSICAO_OBJETO);
            exame.setDeveGuia((Boolean) modeloExames.getValueAt(i, POSICAO_DEVE_GUIA));
        }
        return true;
    }
    private void preencherDadosExames(ArrayList<DadosExameFaturamento> dados)
    {
        modeloExames.clear();
        // A null list leaves the table empty after the clear.
        for (int i = 0; (dados != null) && (i < dados.size()); i++)
        {
            DadosExameFaturamento exame = dados.get(i);
            modeloExames.addLine(new Object[]
            {
                    exame.getCodigoExame(), exame.getNomeExame(), exame.getDescricaoMaterial(), exame.getDeveGuia(), exame
            });
        }
    }
}
