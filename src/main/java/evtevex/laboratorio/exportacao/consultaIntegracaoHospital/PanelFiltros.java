/*
 * Builds the Swing filter panel for the hospital-integration query: six CheckItemFiltro selectors,
 * an export-situation combo, a start/end date pair with calendar buttons, and a Consultar button
 * whose listener the owner attaches. The constructor calls montaPanelFiltro, which first has
 * montaFiltros create and configure the check items and then lays every control on a titled inner
 * GridBagLayout panel. Callers read the dates through getDataInicio/getDataFinal, reach the
 * protected selectors and combo directly, and reset the inputs with limpar.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import evtevex.comum.Variaveis;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.componentes.FiltroFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelFiltros extends JPanel
{
  /**
   * Items are added to comboExportacao in this order, so a selected index 0, 1 or 2 lines up with
   * the same index here.
   */
  public static final String[] ARRAY_SITUACAO =
    { "Não Enviados", "Enviados", "Todos" };

  private static final long ACESSO = Long.parseLong("0909000301");

  /**
   * Inner titled panel that holds every filter control; the outer panel only wraps it so it fills
   * the available space.
   */
  private JPanel panelFiltro = new JPanel(new GridBagLayout());

  protected CheckItemFiltro checkBoxRequisicao;

  protected CheckItemFiltro checkBoxPaciente;

  protected CheckItemFiltro checkBoxFiliais;

  protected CheckItemFiltro checkBoxConvenio;

  protected CheckItemFiltro checkBoxSituacaoLog;

  protected CheckItemFiltro checkBoxExames;

  private JButton buttonFiltrarRequisicao = new JButton("Filtrar");

  private JButton buttonFiltrarPaciente = new JButton("Filtrar");

  private JButton buttonFiltrarFiliais = new JButton("Filtrar");

  private JButton buttonFiltrarConvenio = new JButton("Filtrar");

  private JButton buttonFiltrarSituacaoLog = new JButton("Filtrar");

  private JButton buttonFiltrarExames = new JButton("Filtrar");

  private JLabel labelExportacao = new JLabel("Exportação");

  private JLabel labelDataInicio = new JLabel("Data Inicio:");

  private JLabel labelDataFinal = new JLabel("Data Final:");

  protected JComboBox comboExportacao =
    ComponenteFactory.novoJComboBox(new Dimension(121, 20));

  private TTextField fieldDataInicial = new TTextField(0, TTextField.DATA);

  private TTextField fieldDataFinal = new TTextField(0, TTextField.DATA);

  /**
   * The listener reads buttonDataInicial only when clicked, after the field is assigned, so the
   * self-reference inside its own initializer is not null at run time.
   */
  private JButton buttonDataInicial = ComponenteFactory.novoJButton(
    new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        // The button's parent is cast to JPanel, which holds because montaPanelFiltro adds the
        // button to panelFiltro.
        Funcoes.mostraData(fieldDataInicial, buttonDataInicial,
          (JPanel) buttonDataInicial.getParent(), false);
      }

    }, null, new Dimension(20, 20), true);

  protected JButton buttonDataFinal = ComponenteFactory.novoJButton(
    new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        Funcoes.mostraData(fieldDataFinal, buttonDataFinal,
          (JPanel) buttonDataFinal.getParent(), false);
      }
    }, null, new Dimension(20, 20), true);

  /**
   * No listener is set here; the owner supplies one through addActionListenerToConsultar.
   */
  protected JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', null, null, null);

  private Component parent;

  public PanelFiltros(Component parent)
  {
    this.parent = parent;
    this.setLayout(new GridBagLayout());
    // Runs during construction, so all check items and their layout exist before the panel is
    // shown.
    montaPanelFiltro();
  }

  /**
   * Listeners accumulate; each call adds another one rather than replacing the previous.
   */
  public void addActionListenerToConsultar(ActionListener listener)
  {
    buttonConsultar.addActionListener(listener);
  }

  private void montaPanelFiltro()
  {
    // Must come first: the six check items are null until montaFiltros creates them, and sizing
    // them below would throw a NullPointerException.
    montaFiltros();

    this.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();

    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;

    Dimension checkDim = new Dimension(175, 20);

    // Column 1 takes Requisição, Paciente and Filiais in rows 1 to 3; column 2 takes Convênio,
    // Situação Log and Exames in the same rows.
    c.gridy = 1;
    c.gridx = 1;

    checkBoxRequisicao.setPreferredSize(checkDim);
    checkBoxRequisicao.setMinimumSize(checkDim);
    checkBoxRequisicao.setMaximumSize(checkDim);
    panelFiltro.add(checkBoxRequisicao, c);

    c.gridy++;
    checkBoxPaciente.setPreferredSize(checkDim);
    checkBoxPaciente.setMinimumSize(checkDim);
    checkBoxPaciente.setMaximumSize(checkDim);
    panelFiltro.add(checkBoxPaciente, c);

    c.gridy++;
    checkBoxFiliais.setPreferredSize(checkDim);
    checkBoxFiliais.setMinimumSize(checkDim);
    checkBoxFiliais.setMaximumSize(checkDim);
    panelFiltro.add(checkBoxFiliais, c);

    c.gridy = 1;
    c.gridx = 2;
    checkBoxConvenio.setPreferredSize(checkDim);
    checkBoxConvenio.setMinimumSize(checkDim);
    checkBoxConvenio.setMaximumSize(checkDim);
    panelFiltro.add(checkBoxConvenio, c);

    c.gridy++;
    checkBoxSituacaoLog.setPreferredSize(checkDim);
    checkBoxSituacaoLog.setMinimumSize(checkDim);
    checkBoxSituacaoLog.setMaximumSize(checkDim);
    panelFiltro.add(checkBoxSituacaoLog, c);

    c.gridy++;
    checkBoxExames.setPreferredSize(checkDim);
    checkBoxExames.setMinimumSize(checkDim);
    checkBoxExames.setMaximumSize(checkDim);
    panelFiltro.add(checkBoxExames, c);

    // Column 3 holds the labels with 5-pixel side insets so they sit apart from the check items
    // and inputs beside them.
    c.gridy = 1;
    c.gridx = 3;
    c.insets = new Insets(0, 5, 0, 5);
    panelFiltro.add(labelExportacao, c);

    c.gridy++;
    panelFiltro.add(labelDataInicio, c);

    c.gridy++;
    panelFiltro.add(labelDataFinal, c);

    // Insets are reset so the combo and date inputs get no side gap.
    c.insets = new Insets(0, 0, 0, 0);

    Dimension comboDim = new Dimension(110, 20);

    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridy = 1;
    c.gridx = 4;
    // RELATIVE makes the combo span up to the next-to-last column of its row; a fresh constraints
    // object follows so this width does not carry over to the date fields.
    c.gridwidth = GridBagConstraints.RELATIVE;

    comboExportacao.setPreferredSize(comboDim);
    comboExportacao.setMinimumSize(comboDim);
    comboExportacao.setMaximumSize(comboDim);

    for (String situacao : ARRAY_SITUACAO)
    {
      comboExportacao.addItem(situacao);
    }

    panelFiltro.add(comboExportacao, c);

    // Date fields go under the combo in column 4, rows 2 and 3, matching the Data Inicio and Data
    // Final labels in column 3.
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy = 2;
    c.gridx = 4;

    Dimension dataDim = new Dimension(90, 20);

    fieldDataInicial.setPreferredSize(dataDim);
    fieldDataInicial.setMinimumSize(dataDim);
    fieldDataInicial.setMaximumSize(dataDim);
    panelFiltro.add(fieldDataInicial, c);

    c.gridy++;
    fieldDataFinal.setPreferredSize(dataDim);
    fieldDataFinal.setMinimumSize(dataDim);
    fieldDataFinal.setMaximumSize(dataDim);
    panelFiltro.add(fieldDataFinal, c);

    Dimension buttonDim = new Dimension(20, 20);

    // weightx 1 on column 5 sends extra horizontal space there, so columns 1 to 4 keep their
    // preferred widths.
    c.weightx = 1;
    c.gridy = 2;
    c.gridx = 5;
    c.fill = GridBagConstraints.NONE;

    buttonDataInicial.setPreferredSize(buttonDim);
    buttonDataInicial.setMinimumSize(buttonDim);
    buttonDataInicial.setMaximumSize(buttonDim);
    panelFiltro.add(buttonDataInicial, c);

    c.gridy++;
    buttonDataFinal.setPreferredSize(buttonDim);
    buttonDataFinal.setMinimumSize(buttonDim);
    buttonDataFinal.setMaximumSize(buttonDim);
    panelFiltro.add(buttonDataFinal, c);

    c = new GridBagConstraints();
    // Row 4, column 6 sits below and to the right of every other control, putting Consultar in the
    // bottom-right corner.
    c.anchor = GridBagConstraints.LAST_LINE_END;
    c.gridy = 4;
    c.gridx = 6;
    panelFiltro.add(buttonConsultar, c);

    panelFiltro.setBorder(BorderFactory.createTitledBorder("Filtros"));

    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;

    add(panelFiltro, c);
  }

  private void montaFiltros()
  {
    // Requisição is built by FiltroFactory with four parallel column arrays (field names, headers,
    // ints), unlike the other filters, which use the constructor plus setDados with two columns.
    CheckItemFiltro filtro = FiltroFactory.filtroItens(
      "Requisição",
      "fil_codigo = " + Variaveis.filialPadrao,
      "requisicao",
      new String[]
      { "req_codigo", "pac_codigo", "req_guia", "req_data" },
      new String[]
      { "Requisição", "Código Paciente", "Guia", "Data" },
      new int[]
      { 70, 70, 70, 0 },
      4,
      new int[]
      { 0, 1, 2, 3 },
      4,
      false,
      true,
      false);
    Dimension dim = new Dimension(175, 20);
    checkBoxRequisicao = filtro;
    checkBoxRequisicao.setColunaHint(1);
    checkBoxRequisicao.setPreferredSize(dim);
    checkBoxRequisicao.setMinimumSize(dim);

    // The condition string is concatenated from Variaveis.filialPadrao at construction time, so a
    // later change to that value does not affect this filter.
    checkBoxConvenio = new CheckItemFiltro(
      "Convênio",
      "Filtrar",
      "Filtrando convênios",
      "fil_codigo = " + Variaveis.filialPadrao);

    // The three arrays are parallel: position 0 pairs con_codigo with header Código and 70,
    // position 1 pairs con_fantasia with Fantasia and 0.
    checkBoxConvenio.setDados(
      "convenios",
      new String[]
      { "con_codigo", "con_fantasia" },
      new String[]
      { "Código", "Fantasia" },
      new int[]
      { 70, 0 });
    checkBoxConvenio.setColunaHint(1);
    checkBoxConvenio.setPreferredSize(dim);
    checkBoxConvenio.setMinimumSize(dim);

    checkBoxExames = new CheckItemFiltro(
      "Exame",
      "Filtrar",
      "Filtrando exames",
      "fil_codigo = " + Variaveis.filialPadrao);

    checkBoxExames.setDados(
      "exames",
      new String[]
      { "exa_codigo", "exa_descricao" },
      new String[]
      { "Código", "Descrição" },
      new int[]
      { 70, 0 });
    checkBoxExames.setColunaHint(1);
    checkBoxExames.setPreferredSize(dim);
    checkBoxExames.setMinimumSize(dim);

    checkBoxPaciente = new CheckItemFiltro(
      "Paciente",
      "Filtrar",
      "Filtrando pacientes",
      "fil_codigo = " + Variaveis.filialPadrao);

    checkBoxPaciente.setDados(
      "paciente",
      new String[]
      { "pac_codigo", "pac_nome" },
      new String[]
      { "Código", "Nome" },
      new int[]
      { 70, 0 });
    checkBoxPaciente.setColunaHint(1);
    checkBoxPaciente.setPreferredSize(dim);
    checkBoxPaciente.setMinimumSize(dim);

    // Unlike Convênio, Exame and Paciente, Filiais gets an empty condition instead of the
    // fil_codigo clause.
    checkBoxFiliais = new CheckItemFiltro(
      "Filiais",
      "Filtrar",
      "Filtrando filiais",
      "");

    checkBoxFiliais.setDados(
      "filiais_postocoleta",
      new String[]
      { "fil_codigo", "fil_descricao" },
      new String[]
      { "Código", "Descrição" },
      new int[]
      { 70, 0 });
    checkBoxFiliais.setColunaHint(1);
    checkBoxFiliais.setPreferredSize(dim);
    checkBoxFiliais.setMinimumSize(dim);
    
    
    // Its size is set only later in montaPanelFiltro, not here like the other check items.
    checkBoxSituacaoLog = new CheckItemFiltro(
        "Situacao Log",
        "Filtrar",
        "Filtrando situacao do log",
        "");
    
    // Fixed list of log situations (code, description)
    ArrayList<Object[]> lista = new ArrayList<>();
    lista.add(new Object[] { "E", "Erro retornado da integração" });
    lista.add(new Object[] { "I", "Integrado/Enviado" });

    checkBoxSituacaoLog.setConsultaFixa(lista);
    checkBoxSituacaoLog.setColunaHint(1);
    // A null table name and blank field names are passed because this filter's rows come from the
    // fixed list set above.
    checkBoxSituacaoLog.setDados(
        null,
      new String[]
      { "", "" },
      new String[]
      { "Código", "Descrição" },
      new int[]
      { 70, 0 });

  }

  /**
   * Returns the raw field text with no parsing or validation, so an empty or partial date reaches
   * the caller as typed.
   */
  public String getDataInicio()
  {
    return fieldDataInicial.getText();
   }

  public String getDataFinal()
  {
    return fieldDataFinal.getText();
  }

  /**
   * Clears the six check items and both date fields; comboExportacao keeps its current selection.
   */
  public void limpar()
  {
    checkBoxConvenio.clear();
    checkBoxExames.clear();
    checkBoxFiliais.clear();
    checkBoxPaciente.clear();
    checkBoxRequisicao.clear();
    checkBoxSituacaoLog.clear();
    fieldDataFinal.clear();
    fieldDataInicial.clear();
  }
}
