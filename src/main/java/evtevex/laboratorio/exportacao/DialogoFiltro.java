/*
 * Modal filter dialog for choosing requisitions: the user sets collection, destination and
 * insurance filters and a date range, presses Consultar, ticks rows in the result table and closes
 * with OK or Cancelar. Consultar runs consultarRequisicoes, which fills modReq with the rows
 * returned by the SQL that getSelect assembles from the current filter values. The tick state
 * lives in each row's SELECIONADO value, which the select-all buttons, the table and
 * getRequisicoesSelecionados share. The caller shows the dialog, then reads getOk and, if it is
 * true, getRequisicoesSelecionados.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Dialogo com a lista de requisicoes que atendem ao filtro informado.
 *
 */
class DialogoFiltro extends JDialog implements ActionListener {

  /**
   * Column name used both as the SQL alias of the constant false column and as the editable tick
   * column in modReq, so the query result and the table refer to the same value.
   */
  private static final String SELECIONADO = "selecionado";

  // Botoes, textos e tabela

  private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);

  private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D',
          this);

  private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);

  private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);

  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

  /**
   * Icon-only 20x20 buttons beside the date fields; actionPerformed answers each one by opening a
   * date chooser for its own field.
   */
  private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null,
          new Dimension(20, 20), true);

  private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null,
          new Dimension(20, 20), true);

  /**
   * Date fields; getSelect reads their text as dd/MM/yyyy and uses a bound only when
   * Funcoes.verificaData accepts it.
   */
  private TTextField textDataIni = new TTextField(0, TTextField.DATA);

  private TTextField textDataFin = new TTextField(0, TTextField.DATA);

  // Modelo com a lista de requisicoes que atendem ao filtro

  private ModeloResultSet modReq = new ModeloResultSet("Requisição", "req_codigo", "Paciente",
          "pac_nome", "Data", "req_data", "", SELECIONADO);

  // Outras variaveis

  private CheckItemFiltro itemColeta;
  /**
   * The three filters are created in iniciar, not here, so getSelect depends on iniciar having
   * run, which both constructors do.
   */
  private CheckItemFiltro itemDestino;
  private CheckItemFiltro itemConvenio;
  /**
   * Becomes true only when OK is pressed; Cancelar sets it false, and any other way of closing
   * leaves its last value.
   */
  private boolean ok;

  /**
   * Picks the constructor matching the owner's type; for any other owner, null included, it
   * returns null, so callers must check the result.
   */
  public static DialogoFiltro novaInstancia(Object pai) {
    if (pai instanceof Frame) {
      return new DialogoFiltro((Frame) pai);
    } else if (pai instanceof Dialog) {
      return new DialogoFiltro((Dialog) pai);
    }
    return null;
  }

  public DialogoFiltro(Frame pai) {
    super(pai, "Filtros", true);
    iniciar();
  }

  public DialogoFiltro(Dialog pai) {
    super(pai, "Filtros", true);
    iniciar();
  }

  public boolean getOk() {
    return ok;
  }

  // Retorna lista de requisicoes selecionados

  public List<Registro> getRequisicoesSelecionados() {
    // Builds a new list on each call from the rows of the last query whose tick is true; the
    // Registro objects themselves go into it, so changing them changes the model's rows.
    ArrayList<Registro> sel = new ArrayList<>();
    for (Registro reg : modReq.getRegistros()) {
      if (reg.getBoolean(SELECIONADO)) {
        sel.add(reg);
      }
    }
    return sel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    // Both buttons close the dialog; only the ok flag tells the caller which one was pressed.
    if (o == buttonOK || o == buttonCancelar) {
      ok = o == buttonOK;
      dispose();
    } else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
      // Sets the tick on every row of the current result, then fires a full data change so the
      // table shows the new state.
      boolean marcar = o == buttonMarcarTodos;
      for (Registro reg : modReq.getRegistros()) {
        reg.setValor(SELECIONADO, marcar);
      }
      modReq.fireTableDataChanged();
    } else if (o == buttonDataIni) {
      // Same chooser the F2 key opens; the cast expects the button's parent to be a JPanel, which
      // holds for the panel iniciar builds around it.
      Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
    } else if (o == buttonDataFin) {
      Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
    } else if (o == buttonConsultar) {
      consultarRequisicoes();
    }
  }

  // Consulta as requisicoes que atendem ao filtro informado

  private void consultarRequisicoes() {
    // With no statement nothing happens, and the table keeps the rows of the previous query.
    Statement st = Conexao.getStatement();
    if (st != null) {
      try {
        // Cleared first so a repeated Consultar replaces the rows instead of appending; if an
        // SQLException is thrown, rows already added stay in the model and no change event is
        // fired.
        modReq.limpar();
        ResultSet res = Conexao.executeQuery(st, getSelect());
        while (res.next()) {
          Registro reg = new Registro(res);
          // Replaces the date value with dd/MM/yyyy text, so the Data column shows day-first
          // strings instead of a date object.
          reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy", res.getDate("req_data")));
          modReq.addRegistro(reg);
        }
        modReq.fireTableDataChanged();
      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
      }
    }
  }

  // Monta e retorna SELECT

  private String getSelect() {
    StringBuilder bui = new StringBuilder();
    // The user types day-first; each bound is parsed with this format and written back month-first
    // (MM/dd/yyyy) inside the SQL quotes.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    try {
      // The joins to exam tables can return one row per exam of a requisition; since only
      // requisition and patient columns are selected, distinct collapses them to one row per
      // requisition.
      bui.append("select distinct \n");
      bui.append("  a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, \n");
      bui.append("  a.req_peso, a.req_altura, a.req_anomes, a.req_idade, \n");
      bui.append("  b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, \n");
      // The constant false column gives every returned row an unticked SELECIONADO value, which
      // the table then lets the user change.
      bui.append("  false as ").append(SELECIONADO).append(" \n");
      bui.append("from requisicao a \n");
      bui.append("left join paciente b \n");
      bui.append("  on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo \n");
      bui.append("left join examerequisicao c \n");
      bui.append("  on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo \n");
      bui.append("left join examesetor d \n");
      bui.append("  on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo \n");
      bui.append("left join examematcoleta e \n");
      bui.append("  on c.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo and \n");
      bui.append("     c.mco_codigo = e.mco_codigo \n");
      bui.append("where \n");
      // Limits the query to the default branch and to requisitions not flagged as deleted; every
      // later condition starts with "and" because this base clause is always present.
      bui.append("  a.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
      bui.append(" and a.req_excluida = false ");
      // Each bound is added only when its text is a valid date, so an empty field leaves that end
      // of the range open; both bounds are inclusive.
      if (Funcoes.verificaData(textDataIni.getText())) {
        bui.append("and \n  a.req_data >= '");
        bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataIni.getText()))).append("' ");
      }
      if (Funcoes.verificaData(textDataFin.getText())) {
        bui.append("and \n  a.req_data <= '");
        bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFin.getText()))).append("' ");
      }
      // A filter is applied only when its item is not empty; collection and destination codes are
      // passed with quotes (aspas true) and insurance codes without.
      if (!itemColeta.vazio()) {
        addExpressao(bui, "a.col_codigo", itemColeta, true);
      }
      if (!itemDestino.vazio()) {
        addExpressao(bui, "a.des_codigo", itemDestino, true);
      }
      if (!itemConvenio.vazio()) {
        addExpressao(bui, "a.con_codigo", itemConvenio, false);
      }
      bui.append(" order by a.req_codigo ");
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 833");
    }
    return bui.toString();
  }

  /**
   * Adds one "and" condition built by ImpressaoResultados.getExpressao from the selected values at
   * column 0 of the filter.
   */
  private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro,
          boolean aspas) {
    bui.append("and \n  ");
    bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(0), aspas));
    bui.append(" ");
  }

  // Retorna atributos do objeto passado

  private String getAtributosFiltro(CheckItemFiltro item, String nome) {
    // Nests the selected flag under "sel" and the chosen values under "item" inside a tag called
    // nome; setAtributosFiltro reads the same two inner tags back.
    StringBuilder bui = new StringBuilder();
    bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
    bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
    return StringUtil.getTag(nome, bui.toString());
  }

  // Atribui os valores do objeto passado
  private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
    // Values are restored only when "sel" is true; otherwise the item keeps its current state and
    // is not cleared.
    if (StringUtil.getBoolean(atributos, "sel")) {
      item.setSelected(true);
      item.setSelecionados(StringUtil.getValores(atributos, "item"));
    }
  }

  // Inicia formulario

  private void iniciar() {
    // Lays out three areas: buttons at the bottom, the result table in the centre, filters at the
    // top.
    getContentPane().setLayout(new BorderLayout());
    JPanel panelAux;
    getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
    panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,
            new Component[]{buttonMarcarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
    panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,
            new Component[]{buttonOK, buttonCancelar}), BorderLayout.EAST);

    // Lista com as requisicoes que atendem ao filtro

    getContentPane().add(
            panelAux = ComponenteFactory.novoJPanel(new BorderLayout(),
                    BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);
    // Only the tick column can be edited, so the user can't change requisition, patient or date
    // values in the table.
    modReq.setColunaEditavel(SELECIONADO);
    // One width per column in modReq order: Requisição, Paciente, Data, then the tick column.
    JTable table = ComponenteFactory.novoJTable(modReq, new int[]{75, 0, 85, 25});
    table.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(SwingConstants.RIGHT,
            -1, SwingConstants.RIGHT));
    JScrollPane scroll = new JScrollPane(table);
    // Keeps the table's natural width but fixes the visible height at 250 pixels.
    scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
    panelAux.add(scroll, BorderLayout.CENTER);

    // Filtro

    getContentPane().add(
            panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
                    BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);

    // One constraints object is reused: column 0 rows 0 to 2 hold the three filters, column 1 rows
    // 0 to 2 hold the two dates and the Consultar button.
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    cons.insets = new Insets(1, 1, 1, 1);
    cons.gridx = 0;
    cons.gridy = 0;
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.weightx = 0.5;
    cons.weighty = 0.5;

    // Filtros por coleta, destino, convenio

    itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas",
            "fil_codigo = " + Variaveis.filialPadrao);
    // Tells the filter which table and columns to offer (code and description) with their headers
    // and widths; the constructor's last argument limits its rows to the default branch.
    itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});
    itemColeta.setColunaHint(1);
    panelAux.add(itemColeta, cons);

    cons.gridy = 1;
    itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos",
            "fil_codigo = " + Variaveis.filialPadrao);
    itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});
    itemDestino.setColunaHint(1);
    panelAux.add(itemDestino, cons);

    cons.gridx = 0;
    cons.gridy = 2;
    itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios",
            "fil_codigo = " + Variaveis.filialPadrao);
    itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"},
            new String[]{"Código", "Fantasia"}, new int[]{70, 0});
    itemConvenio.setColunaHint(1);
    panelAux.add(itemConvenio, cons);

    // Filtro por data

    cons.gridx = 1;
    cons.gridy = 0;
    textDataIni.setPreferredSize(new Dimension(90, 20));
    buttonDataIni.setFocusable(false);
    panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataIni, null, null, buttonDataIni,
            ComponenteFactory.novoJLabel("Data Inicial:", new Dimension(100, 20))), cons);

    cons.gridy = 1;
    textDataFin.setPreferredSize(new Dimension(90, 20));
    buttonDataFin.setFocusable(false);
    panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataFin, null, null, buttonDataFin,
            ComponenteFactory.novoJLabel("Data Final:", new Dimension(100, 20))), cons);

    cons.gridy = 2;
    cons.insets = new Insets(0, 0, 0, 0);
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 1));
    panel.add(buttonConsultar);
    panelAux.add(panel, cons);

    // F2 nos campos de data

    Funcoes.montaEnter((JComponent) getContentPane());
    // F2 acts on key release and opens the chooser of whichever date field has focus; with focus
    // elsewhere it does nothing.
    ScreenUtil.addActionMap((JComponent) getContentPane(),
            KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {

              @Override
              public void actionPerformed(ActionEvent e) {
                if (textDataIni.hasFocus()) {
                  Funcoes.mostraData(textDataIni, buttonDataIni,
                          (JPanel) buttonDataIni.getParent(), true);
                } else if (textDataFin.hasFocus()) {
                  Funcoes.mostraData(textDataFin, buttonDataFin,
                          (JPanel) buttonDataFin.getParent(), true);
                }
              }
            });

    // The size is fixed at the packed preferred size, then the dialog is made non-resizable and
    // centred.
    pack();
    setSize(getPreferredSize());
    setResizable(false);
    ScreenUtil.centralizar(this);
  }

}
