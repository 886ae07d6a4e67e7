/*
 * Modal dialog that lets the user tick exams of a billing record and recalculates the price of
 * each ticked one. setDadosFaturamento must be called before the dialog is shown: it stores the
 * record and adds one row per exam in the record's order, so table row i matches exam i, which
 * actionPerformed relies on. Pressing OK recalculates prices and updates the exam objects in
 * place; either button hides the dialog, and ok() then tells the caller which one was pressed.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
class TelaAlterarValor extends JDialog implements ActionListener
{
    private final JLabel label = new JLabel("Selecione os exames a serem atualizados: ");
    private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    private final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    private final ModeloGridTable modelo = new ModeloGridTable(new String[]
    {
            "S", "Exame", "Mat.", "Descrição"
    });
    private final JTable tabela = new JTable(modelo)
    {
        @Override
        public boolean isCellEditable(int row, int col)
        {
            return col == 0;
        }
        @Override
        public Class getColumnClass(int col)
        {
            // Each column's class is taken from its value in row 0, so the first column, filled
            // with Booleans, renders as a checkbox; this needs at least one row.
            return getValueAt(0, col).getClass();
        }
    };
    private final JScrollPane scroll = new JScrollPane(tabela);
    private boolean ok = false;
    private DadosFaturamento dados;

    public TelaAlterarValor(Frame owner)
    {
        super(owner, "Selecionar exames");
        setModal(true);
        setSize(new Dimension(350, 450));
        setLocationRelativeTo(owner);
        montaTela();
        modelo.setColumnSize(new int[]
        {
                20, 50, 40, 0
        }, tabela);
        tabela.grabFocus();
    }
    private void montaTela()
    {
        setLayout(new GridBagLayout());

        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        GridBagConstraints cons = new GridBagConstraints();

        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        add(label, cons);

        // The button bar is placed in row 2 before the table goes in row 1; GridBagLayout
        // positions by gridy, not by add order, and weights are still zero here so the bar keeps
        // its height.
        cons.gridy = 2;
        add(panelBotoes, cons);

        cons.gridy = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        add(scroll, cons);

        ((JPanel) getContentPane()).setBorder(ScreenUtil.criarBordaVazia());
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // ok is true only when the source is the OK button; Cancel skips the loop and just hides
        // the dialog, which returns control to the caller blocked in the modal setVisible(true).
        ok = e.getSource() == buttonSalvar;
        if (ok)
        {
            for (int i = 0; i < dados.getExamesCount(); i++)
            {
                if ((Boolean) modelo.getValueAt(i, 0))
                {
                    DadosExameFaturamento exm = dados.getExame(i);
                    try
                    {
                        DadosMaterial mat = ExameUtil.getDadosMaterial(String.valueOf(dados.getCodigoFilial()), exm.getCodigoMaterial().intValue());
                        DadosExames exame = ExameUtil.getDadosExame(String.valueOf(dados.getCodigoFilial()), exm.getCodigoExame(), mat);
                        DadosConvenios convenio = ConvenioUtil.getDadosConvenios(String.valueOf(dados.getCodigoFilial()), dados.getCodigoConvenio());
                        // Material, exam and insurer data are fetched for the record's branch and
                        // the exam's price is recalculated, after which the new values are read
                        // from exame; a non-numeric method code makes parseInt throw, which lands
                        // in the catch below.
                        ExameUtil.calculaPrecoExame(String.valueOf(dados.getCodigoFilial()), exame, mat, convenio, false, true, false, Integer.valueOf(dados.getRequisicao()), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
                        // If either the value or the CH value differs from the recalculated one,
                        // for example a stored 10 against a new 12, both the exam and the whole
                        // record are flagged as altered; the values are copied either way.
                        if ((exm.getValorExame().compareTo(exame.getValorExame()) != 0) || (exm.getValorCHExame().compareTo(exame.getValorCH()) != 0))
                        {
                            exm.setDadosAlterados(true);
                            dados.setDadosAlterados(true);
                        }
                        exm.setValorExame(exame.getValorExame());
                        exm.setValorCHExame(exame.getValorCH());
                        exm.setValorCH(dados.getValorCHConvenio());
                    }
                    catch (Exception ex)
                    {
                        // A failure on one exam is shown through the error logger and the loop
                        // goes on with the next ticked exam.
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura");
                    }
                }
            }
        }
        setVisible(false);
    }
    public boolean ok()
    {
        return ok;
    }
    private void adicionaExame(String codigo, int codigoMaterial, String abreviaturaMaterial, String descricao)
    {
        // Each new row starts unticked.
        modelo.addLine(new Object[]
        {
                new Boolean(false), codigo, new CodigoMaterial(codigoMaterial, abreviaturaMaterial), descricao
        });
    }
    public void setDadosFaturamento(DadosFaturamento dados)
    {
        this.dados = dados;
        for (int i = 0; i < dados.getExamesCount(); i++)
        {
            DadosExameFaturamento exm = dados.getExame(i);
            adicionaExame(exm.getCodigoExame(), exm.getCodigoMaterial(), exm.getAbreviaturaMaterial(), exm.getNomeExame());
        }
        tabela.setRowSelectionInterval(0, 0);
    }
}
