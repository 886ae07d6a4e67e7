/*
 * A modal dialog that asks for the unit cost of a material entering stock, with a table of the
 * material's recent entry costs for reference. The constructor lays out the costs table, the
 * question label and the value field, wires the OK validation, and then fills the table using the
 * costing method named in the general parameters. OK accepts only a positive value. When a
 * quantity was passed in, it also rejects any cost whose total (quantity times cost) has more than
 * 11 integer digits. An accepted value is stored in `valorUnitario`, `isOK` is set and the dialog
 * hides; the caller then checks `isOk` before calling `getValorUnitario`.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.service.estoque.LancamentoEstoqueCmcService;
import evtevex.service.estoque.LancamentoEstoquePepsService;
import evtevex.service.estoque.LancamentoEstoqueUepsService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class PerguntarValorEstoque
extends JDialog {

    // Componentes
    JPanel panelUltimosCustos = new JPanel(new BorderLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JLabel  labelPergunta = new JLabel("Informe o custo unitário do material:");
    TTextField textValor = new TTextField(12, TTextField.DECIMAL, 4);
    JButton buttonOk = new JButton("OK");

    // Utilitários
    ModeloGridTable modeloCustos = null;
    JTable tableCustos = null;
    JScrollPane scrollCustos = null;

    /**
     * Stays 0 until OK accepts a value, so callers must check `isOk` first.
     */
    Double valorUnitario = 0D;

    private boolean isOK = false;
    private String codigoMaterial = null;

    private final int COLUNA_DATA = 0;
    private final int COLUNA_CUSTO = 1;

    private String novaQuantidade;
    /**
     * Both factors are rescaled to this many decimals before multiplying, so the product always
     * carries scale 8.
     */
    private final int CASAS_MAIOR = 4;

    /**
     * The rounding mode used when the quantity and the cost are rescaled to `CASAS_MAIOR`
     * decimals; it comes from the general parameters.
     */
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();


    public PerguntarValorEstoque(Frame owner, String codigoMaterial, final String novaQuantidade) {
        super(owner, "Entrada de Material", true);

        this.codigoMaterial = codigoMaterial;
        this.novaQuantidade = novaQuantidade;

        setSize(new Dimension(270, 200));
        // The window's close button does nothing, so the dialog stays up until OK accepts a value.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());

        textValor.setPreferredSize(new Dimension(20, 20));
        textValor.setMinimumSize(new Dimension(20, 20));

        buttonOk.setMnemonic('O');
        panelBotoes.add(buttonOk);

        JPanel panelPrincipal = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 1D;
        c.weighty = 1D;
        // The costs panel alone gets `weighty` 1, so it absorbs all extra height while the label
        // and field below keep their natural height.
        panelPrincipal.add(panelUltimosCustos, c);

        c.gridy++;
        c.weighty = 0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelPrincipal.add(labelPergunta, c);
        c.gridy++;
        panelPrincipal.add(textValor, c);

        // The model is read-only. Column 0 is typed as `Date` for rendering, while the cost column
        // is `String` because `preencherValoresCusto` stores it already formatted.
        modeloCustos = new ModeloGridTable(new String[] {"Data", "Custo", "Qtde."}) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}
            public Class getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return Date.class;
                } else if (columnIndex == 1) {
                    return String.class;
                } else {
                    return Object.class;
                }
            }
        };
        tableCustos = new JTable(modeloCustos);
        modeloCustos.setColumnSize(new int[] {85, 90, 0}, tableCustos);
        scrollCustos = new JScrollPane(tableCustos);
        panelUltimosCustos.setBorder(new TitledBorder("Custos das últimas entradas"));
        panelUltimosCustos.add(scrollCustos, BorderLayout.CENTER);

        panel.add(panelPrincipal, BorderLayout.CENTER);
        panel.add(panelBotoes, BorderLayout.SOUTH);

        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                Double valor = 0D;

                // The short-circuit means the text is parsed only when it is non-empty. An empty
                // field, zero or a negative value all get the same warning, and the dialog stays
                // open.
                if (Funcoes.textoVazio(textValor) ||
                        ((valor = new Double(Funcoes.limpaDecimal(textValor.getText()))) <= 0D)) {

                    Funcoes.mensagem(owner, "É necessário preencher corretamente o valor unitário do material.", JOptionPane.WARNING_MESSAGE);
                    ScreenUtil.requisitarFoco(textValor);

                } else {

                    // The total check applies only when a quantity was supplied; otherwise the
                    // else branch accepts the value straight away.
                    if (!Funcoes.textoVazio(novaQuantidade) &&  (valor = new Double(Funcoes.limpaDecimal(textValor.getText()))) > 0D) {
                        // Worked example: quantity 2 and cost 10.5 become 2.0000 × 10.5000 =
                        // 21.00000000 (scale 8), whose integer part "21" has 2 digits and passes.
                        BigDecimal valorTotal = new BigDecimal(Funcoes.limpaDecimal(novaQuantidade)).setScale(CASAS_MAIOR, ROUND).multiply(new BigDecimal(Funcoes.limpaDecimal(textValor.getText())).setScale(CASAS_MAIOR, ROUND));
                        String valorTotalValue = valorTotal.toString();

                        int posPonto = valorTotalValue.indexOf(".");

                        if (posPonto > -1) {

                            // Counts the digits before the point; the value is already known to be
                            // positive here, so there is no sign to count.
                            int quantidadeCasas = valorTotalValue.substring(0, posPonto).length();

                            // More than 11 integer digits, for example a total of 123456789012.5,
                            // is refused, and the user stays in the dialog to type another value.
                            if (quantidadeCasas > 11) {

                                try {
                                    // Whether or not `anulaSQL` throws, the same warning is shown
                                    // and focus returns to the field, so the outcome for the user
                                    // does not change.
                                    Conexao.anulaSQL();
                                } catch (SQLException e1) {
                                    Funcoes.mensagem(Laboratorio.getInstancia(), "Valor informado não é suportado.", JOptionPane.WARNING_MESSAGE);
                                    ScreenUtil.requisitarFoco(textValor);
                                    return;
                                } catch (Throwable e1) {
                                    Funcoes.mensagem(Laboratorio.getInstancia(), "Valor informado não é suportado.", JOptionPane.WARNING_MESSAGE);
                                    ScreenUtil.requisitarFoco(textValor);
                                    return;
                                }

                                Funcoes.mensagem(Laboratorio.getInstancia(), "Valor informado não é suportado.", JOptionPane.WARNING_MESSAGE);
                                ScreenUtil.requisitarFoco(textValor);
                            } else {
                                // Stores `valor`, which was parsed from the same text in the
                                // condition above.
                                valorUnitario = valor;
                                isOK = true;

                                setVisible(false);
                            }
                        }

                    } else {
                        valorUnitario = valor;
                        isOK = true;

                        setVisible(false);
                    }
                }
            }
        });

        Funcoes.montaEnter(panel);

        ScreenUtil.centralizar(this);

        // Called after the window is built, so a load failure is shown over a complete dialog and
        // simply leaves the costs table empty.
        carregarValoresCusto();

        ScreenUtil.requisitarFoco(textValor);
    }

    /**
     * "C", "P" and "U" (in any case) select the CMC, PEPS or UEPS service, each asked for the last
     * 3 costs of this material in the default branch. A null or any other parameter value leaves
     * the table empty. An `SQLException` is shown to the user and the table stays as it was.
     */
    private void carregarValoresCusto() {
        String tipoCalculo = ParametrosGerais.getPerguntarValorEstoque();

        if (tipoCalculo != null) {
            if (tipoCalculo.equalsIgnoreCase("C")) {
                try {
                    preencherValoresCusto(new LancamentoEstoqueCmcService().getUltimosCustos(Variaveis.filialPadrao, codigoMaterial, 3));
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(getOwner(), "Não foi possível buscar últimos custos do material.\n" + e.getMessage(), e.getStackTrace());
                    return;
                }
            } else if (tipoCalculo.equalsIgnoreCase("P")) {
                try {
                    preencherValoresCusto(new LancamentoEstoquePepsService().getUltimosCustos(Variaveis.filialPadrao, codigoMaterial, 3));
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(getOwner(), "Não foi possível buscar últimos custos do material.\n" + e.getMessage(), e.getStackTrace());
                    return;
                }
            } else if (tipoCalculo.equalsIgnoreCase("U")) {
                try {
                    preencherValoresCusto(new LancamentoEstoqueUepsService().getUltimosCustos(Variaveis.filialPadrao, codigoMaterial, 3));
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(getOwner(), "Não foi possível buscar últimos custos do material.\n" + e.getMessage(), e.getStackTrace());
                    return;
                }
            }
        }
    }

    /**
     * A null list adds nothing. Each entry becomes one row of date, formatted cost and formatted
     * quantity, matching the model's three columns.
     */
    private void preencherValoresCusto(ArrayList<DadosUltimosCustos> dados) {
        if (dados != null) {
            for (DadosUltimosCustos aux : dados) {
                modeloCustos.addLine(new Object[] {aux.getData(), Funcoes.formataDecimal(aux.getCusto().doubleValue()), Funcoes.formataDecimal(aux.getQuantidade().doubleValue())});
            }
        }
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }
    /**
     * A null argument is ignored. Otherwise the value is written with the field's own decimal
     * mask, which lets a caller prefill a suggested cost.
     */
    public void setValorUnitario(Double valorUnitario) {
        if (valorUnitario != null) {
            textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), valorUnitario.doubleValue()));
        }
    }
    public boolean isOk() {
        return isOK;
    }
    /**
     * Selecting the text first means a prefilled value is replaced as soon as the user types; this
     * also runs on hide, which is harmless.
     */
    public void setVisible(boolean b) {
        textValor.selectAll();
        super.setVisible(b);
    }
}
