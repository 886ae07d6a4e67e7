package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ModeloGridTable;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Arquivo: SelecionarExamesConferenciaGuias.java Objetivo: Diálogo de seleção dos exames da conferência de guias.
 */
@SuppressWarnings(
{
        "serial", "rawtypes"
})
public class SelecionarExamesConferenciaGuias extends AbstractDialogoOKCancelar
{
    // Index 4 is beyond the four named columns: it reads the Registro stored as the fifth value of
    // each row, which has no header.
    private static Integer COLUNAEXAME = 0;
    private static Integer COLUNAFATURADO = 3;
    private static Integer COLUNAREGISTRO = 4;
    private final ModeloGridTable modeloExame = new ModeloGridTable(new String[]
    {
            "Cód", "Mat.", "Descrição", "Fat."
    })
    {
        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Declaring Boolean makes JTable draw this column as a check box.
            if (columnIndex == COLUNAFATURADO) return Boolean.class;
            return Object.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only the billed flag can be edited. Code, material and description stay fixed.
            return columnIndex == COLUNAFATURADO;
        }

    };
    private final JTable tableExame = new JTable(modeloExame);
    private JScrollPane scrollPaneExame = new JScrollPane(tableExame);
    private JPanel paneExames = new JPanel(new BorderLayout());
    private List<String> listaExames = new ArrayList<String>();

    // The owner must be a JDialog or a JFrame. Any other Window fails the JFrame cast.
    public static SelecionarExamesConferenciaGuias novaInstancia(Window owner, String titulo)
    {
        if (owner instanceof JDialog)
        {
            return new SelecionarExamesConferenciaGuias((JDialog) owner, titulo);
        }
        return new SelecionarExamesConferenciaGuias((JFrame) owner, titulo);
    }
    public SelecionarExamesConferenciaGuias(Dialog pai, String titulo)
    {
        super(pai, titulo);
        montaTela();
    }
    public SelecionarExamesConferenciaGuias(JFrame pai, String titulo)
    {
        super(pai, titulo);
        montaTela();
    }
    private void montaTela()
    {
        this.setSize(470, 420);
        this.setLocationRelativeTo(getParent());
        this.setModal(true);

        getPanelCentral().setLayout(new BorderLayout());

        modeloExame.setColumnSize(new int[]
        {
                70, 60, 0, 60
        }, tableExame);
        tableExame.getTableHeader().setResizingAllowed(true);

        paneExames.add(scrollPaneExame, "Center");
        paneExames.setBorder(new TitledBorder(""));

        getPanelCentral().add(paneExames, BorderLayout.CENTER);
    }
    /**
     * Método que preenche a lista de exames permitidos para seleção (apenas os conferidos ou impressos).
     *
     * @param requisicaoExames registros dos exames da requisição
     */
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    public void setListaExames(Registro[] requisicaoExames)
    {
        for (Registro registro: requisicaoExames)
        {
            if (isConferidoImpresso(registro.getString("exr_situacao")))
            {
                modeloExame.addLine(new Object[]
                {
                        registro.getString("exa_codigo"), registro.getString("mco_abreviatura"),
                        registro.getString("exa_descricao"), Boolean.TRUE, registro
                });
            }
        }
    }
    /**
     * Se a situação do exame for C (Conferido) ou I (Impresso), a situação está confirmada.
     *
     * @param situacao situação do exame
     * @return true se conferido ou impresso
     */
    private boolean isConferidoImpresso(String situacao)
    {
        // The situation must not be null, and the comparison is case-sensitive.
        return situacao.equals("C") || situacao.equals("I");
    }
    /**
     * Método que retorna os registros dos exames marcados como faturados.
     *
     * @return array com uma posição por linha; as linhas não marcadas ficam nulas.
     */
    public Registro[] getExames()
    {
        // The array is sized to all rows so positions match table rows. For example, with three
        // rows and the second unticked, it returns [r0, null, r2], so callers must skip nulls.
        Registro[] registros = new Registro[modeloExame.getRowCount()];
        for (int i = 0; i < modeloExame.getRowCount(); i++)
        {
            boolean faturado = (Boolean)modeloExame.getValueAt(i, COLUNAFATURADO);
            if (faturado)
            {
                Registro registro = (Registro)modeloExame.getValueAt(i, COLUNAREGISTRO);
                registros[i] = registro;
            }
        }
        return registros;
    }
}
