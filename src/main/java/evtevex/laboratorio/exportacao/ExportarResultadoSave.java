package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.faturamento.eletronico.Save;
import evtevex.laboratorio.util.faturamento.eletronico.save.SaveService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

public class ExportarResultadoSave extends JPanel implements ActionListener, ListSelectionListener {

  /**
   * Fixed numeric code parsed once from the string literal. It is returned as is by
   * getModuloAcesso and is not read anywhere else in this class.
   */
  private static final long ACESSO = Long.parseLong("0910001300");
  /**
   * Index of the hidden third value in each requisition row, which holds that row's ArrayList of
   * exam records. The model only declares two visible headers.
   */
  private final int COLUNA_EXAMES = 2;
  private final String[] nomeColunaExames = { "Cód.", "Mat.", "Exame", "Sit." };
  /**
   * Widths for the four exam columns, shared by both exam tables so they line up.
   */
  private final int[] tamanhoColunaExames = { 50, 30, 0, 22 };
  private CheckItemFiltro itemColeta;
  private CheckItemFiltro itemConvenio;
  private CheckItemFiltro itemDestino;
  private CheckItemFiltro itemExame;
  private TTextField textDataInicial = new TTextField(0, TTextField.DATA);
  private TTextField textDataFinal = new TTextField(0, TTextField.DATA);
  private JLabel labelDataInicial = new JLabel("Data Inicial:");
  private JLabel labelDataFinal = new JLabel("Data Final:");
  private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
  private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
  private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
  private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
  private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
  private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
  private JPanel panelRequisicoes = new JPanel(new BorderLayout());
  private JPanel panelExames = new JPanel(new BorderLayout());
  private JPanel panelOutrosExames = new JPanel(new BorderLayout());
  private JPanel panelGerenciadorPanelExames = new JPanel(new BorderLayout());
  private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelGerenciadorPanelExames);
  private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Requisição", "Paciente" });
  /**
   * The panel itself is passed as the listener argument, which is how valueChanged can react to
   * row selection in this table.
   */
  private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 70, 0 });
  private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);

  private ModeloGridTable modeloExames = new ModeloGridTable(nomeColunaExames); // Exames
  private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, tamanhoColunaExames);
  private JScrollPane scrollExames = new JScrollPane(tableExames);

  private ModeloGridTable modeloOutrosExames = new ModeloGridTable(nomeColunaExames); // Exames
  private JTable tableOutrosExames = ComponenteFactory.novoJTable(modeloOutrosExames, null, tamanhoColunaExames);
  private JScrollPane scrollOutrosExames = new JScrollPane(tableOutrosExames);

  /**
   * Default divider position in pixels. carregarParametros replaces it when a saved value exists.
   */
  private int posicaoDivisor = 350;

  // Nomes dos parâmetros
  private final String POSICAO_DIVISOR = "ExportarResultadoSave.posicaoDivisor";
  private final String ULTIMO_FILTRO = "ExportarResultadoSave.ultimoFiltro";
  /**
   * XML configuration of the electronic billing agreement. consultarRequisicoes takes it from the
   * first result row, and exportar passes it unchanged to gerarArquivo.
   */
  private String xmlConfiguracao = "";
  /**
   * Kept parallel to modeloRequisicoes: index i here is row i in the table. Any code that adds or
   * removes a row must update both.
   */
  private ArrayList<Registro> requisicoes = new ArrayList<Registro>(); // Representa todas as requisicões carregadas na consulta

  /**
   * Construtor da classe.
   */
  public ExportarResultadoSave() {

    montaTela();
    // Pressing Delete with a row selected asks for confirmation and drops that requisition from
    // both the list and the table. The database is not touched.
    tableRequisicoes.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1) {
          excluirRequisicao();
        }
      }
    });
  }

  /**
   * Método padrão para criar a tela do sistema.
   */
  private void montaTela() {
    this.setLayout(new BorderLayout());

    Funcoes.criaBarraDescricao(this, "Exportar SAVE", "Exportação de arquivos para o sistema SAVE", "integracao/export_result_save.jpg");

    // Monta o Enter para substituir o Tab
    Funcoes.montaEnter(this);

    // Sizes are set as both preferred and minimum so the GridBagLayout cannot shrink the filters
    // below them.
    Dimension dimensionFiltro = new Dimension(180, 20); // Tamanho para os filtros
    Dimension dimensionText = new Dimension(90, 20); // Tamanho para os text fields
    Dimension dimensionButton = new Dimension(20, 20); // Tamanho para os buttons

    JPanel panelAux = new JPanel();
    panelAux.setLayout(new BorderLayout());
    this.add(panelAux, BorderLayout.CENTER);

    JPanel panel = new JPanel();
    panelAux.add(panel, BorderLayout.NORTH);
    panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
    panel.setLayout(new GridBagLayout());

    // Checkbox de filtro das coletas -----------------------------------------------------------------------------
    itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
    itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
    // Column 1 is the description column, used as the hint for this filter.
    itemColeta.setColunaHint(1); // Coluna descrição
    itemColeta.setPreferredSize(dimensionFiltro);
    itemColeta.setMinimumSize(dimensionFiltro);

    // Checkbox de filtro dos convênios ---------------------------------------------------------------------------
    itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
    itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
    itemConvenio.setColunaHint(1); // Coluna descrição
    itemConvenio.setPreferredSize(dimensionFiltro);
    itemConvenio.setMinimumSize(dimensionFiltro);

    // Checkbox de filtro dos exames ------------------------------------------------------------------------------
    itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
    itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
    itemExame.setColunaHint(1); // Coluna descrição
    itemExame.setPreferredSize(dimensionFiltro);
    itemExame.setMinimumSize(dimensionFiltro);

    // Checkbox de filtro dos destinos ----------------------------------------------------------------------------
    itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
    itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
    itemDestino.setColunaHint(1); // Coluna descrição
    itemDestino.setPreferredSize(dimensionFiltro);
    itemDestino.setMinimumSize(dimensionFiltro);

    // Componentes da data inicial
    textDataInicial.setPreferredSize(dimensionText);
    textDataInicial.setMinimumSize(dimensionText);
    buttonDataInicial.setPreferredSize(dimensionButton);
    buttonDataInicial.setMinimumSize(dimensionButton);

    // Componentes da data final
    textDataFinal.setPreferredSize(dimensionText);
    textDataFinal.setMinimumSize(dimensionText);
    buttonDataFinal.setPreferredSize(dimensionButton);
    buttonDataFinal.setMinimumSize(dimensionButton);

    splitCentral.setBorder(null);
    splitCentral.setDividerSize(3);
    splitCentral.setDividerLocation(posicaoDivisor);
    tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);

    // KeyPressed
    textDataInicial.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonDataInicial.doClick();
        }
      }
    });

    // KeyPressed
    textDataFinal.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonDataFinal.doClick();
        }
      }
    });

    // Montando os panels
    panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
    panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);

    panelExames.setBorder(BorderFactory.createTitledBorder("Exames para exportar"));
    panelExames.add(scrollExames, BorderLayout.CENTER);

    panelOutrosExames.setBorder(BorderFactory.createTitledBorder("Outros Exames"));
    panelOutrosExames.add(scrollOutrosExames, BorderLayout.CENTER);
    // Takes half of the split's preferred height as measured at construction time. The height does
    // not follow later resizes.
    panelOutrosExames.setPreferredSize(new Dimension(1, (int) (splitCentral.getPreferredSize().height * 0.5))); // Metade da altura do split

    /* Add no gerenciador */
    panelGerenciadorPanelExames.add(panelExames, BorderLayout.CENTER);
    panelGerenciadorPanelExames.add(panelOutrosExames, BorderLayout.SOUTH);

    // Coloca os componentes na tela -------------------------------------------------------------------------------
    Insets insetsNormal = new Insets(0, 0, 0, 0);
    Insets insetsEsquerda = new Insets(0, 20, 0, 0);
    GridBagConstraints cons = new GridBagConstraints();
    cons.anchor = GridBagConstraints.WEST;
    cons.fill = GridBagConstraints.NONE;
    cons.gridheight = 1;
    cons.gridwidth = 1;
    cons.gridx = 0;
    cons.gridy = 0;
    cons.insets = insetsNormal;
    cons.weightx = 0;
    cons.weighty = 0;
    panel.add(itemColeta, cons);
    cons.gridx++;
    // From the second column on, the left inset of 20 separates filter groups. It is reset to zero
    // before the text and button so each date field stays next to its calendar button.
    cons.insets = insetsEsquerda;
    panel.add(itemDestino, cons);
    cons.gridx++;
    panel.add(labelDataInicial, cons);
    cons.gridx++;
    cons.insets = insetsNormal;
    panel.add(textDataInicial, cons);
    cons.gridx++;
    panel.add(buttonDataInicial, cons);
    cons.gridy++;
    cons.gridx = 0;
    panel.add(itemConvenio, cons);
    cons.gridx++;
    cons.insets = insetsEsquerda;
    panel.add(itemExame, cons);
    cons.gridx++;
    panel.add(labelDataFinal, cons);
    cons.gridx++;
    cons.insets = insetsNormal;
    panel.add(textDataFinal, cons);
    cons.gridx++;
    panel.add(buttonDataFinal, cons);
    // After the final-date button at gridx 4, the position jumps to 7. That leaves columns 5 and 6
    // empty, and with weightx 1 and EAST anchoring, Consultar is pushed to the right edge.
    cons.gridx += 3;
    cons.gridwidth = 3;
    cons.anchor = GridBagConstraints.EAST;
    cons.fill = GridBagConstraints.NONE;
    cons.weightx = 1;
    panel.add(buttonConsultar, cons);

    panelAux.add(splitCentral, BorderLayout.CENTER);

    // Botões inferiores. ------------------------------------------------------------------------------------------
    panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    // The bottom buttons sit in a right-aligned flow panel wrapped in a BorderLayout panel at the
    // south of the screen.
    this.add(ComponenteFactory.novoJPanelBorderLayout(panelAux, null, null, null, null), BorderLayout.SOUTH);
    panelAux.add(buttonNovo);
    panelAux.add(buttonExportar);
    panelAux.add(buttonFechar);

    // Runs last, after every filter and the split exist, because it writes straight into those
    // components.
    carregarParametros();
  }

  /**
   * Grava os parâmetros do usuário.
   */
  private void gravarParametros() {
    // Builds a nested tag string. The outer tag is "filtro", and inside it are "coleta",
    // "convenio", "destino" and "exame", each holding "sel" and "item", followed by "dataInicial"
    // and "dataFinal". carregarParametros reads it back by these same tag names, so renaming one
    // side breaks restoring.
    StringBuilder bui = new StringBuilder();

    // Dados do filtro ----------------------------------------------------------------------------------

    bui.append(getAtributosFiltro(itemColeta, "coleta"));
    bui.append(getAtributosFiltro(itemConvenio, "convenio"));
    bui.append(getAtributosFiltro(itemDestino, "destino"));
    bui.append(getAtributosFiltro(itemExame, "exame"));
    bui.append(StringUtil.getTag("dataInicial", textDataInicial.getText()));
    bui.append(StringUtil.getTag("dataFinal", textDataFinal.getText()));

    ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));

    // The current divider location is saved, so a user drag is remembered on the next load.
    ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
  }

  /**
   * Carrega os parâmetros do usuário.
   */
  private void carregarParametros() {
    // A filter is restored only if a saved value exists. A fresh user starts with empty filters
    // and dates.
    if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
      String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
      setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
      setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
      setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
      setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
      textDataInicial.setText(StringUtil.getValor(str, "dataInicial"));
      textDataFinal.setText(StringUtil.getValor(str, "dataFinal"));
    }

    if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
      // The stored text must be an integer for Integer.parseInt. gravarParametros always writes it
      // with String.valueOf.
      posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
      splitCentral.setDividerLocation(posicaoDivisor);
    }
  }

  /**
   * Realiza a consulta das requisições
   */
  private void consultarRequisicoes() {
    Statement st = Conexao.getStatement();
    Conexao.getStatement();
    // All three tables and the parallel list are cleared before querying, so a failed query leaves
    // the screen empty rather than stale.
    modeloRequisicoes.clear();
    modeloExames.clear();
    modeloOutrosExames.clear();
    requisicoes.clear();
    try {
      // Controls stay disabled while rows load. The finally block re-enables them even when the
      // query throws.
      habilitarDesabilitar(false);
      // Reset here so the configuration always comes from the current result set and never from an
      // earlier query.
      xmlConfiguracao = "";
      if (st != null) {
        // If no statement is available, nothing is loaded and the tables stay empty.
        ResultSet rs = Conexao.executeQuery(st, getSelectRequisicoes());
        SaveService saveService = new SaveService();
        while (rs.next()) {
          // The exam filter expression is always built from itemExame's current codes, even when
          // its checkbox is off. An empty selection yields "", per getExpressao.
          ArrayList<Registro> exames = saveService.buscaExamesRequisicao(rs.getInt("fil_codigo"), rs.getInt("req_codigo"),
              getExpressao("exr.exa_codigo", itemExame.getSelecionados(0), true));

          ArrayList<Registro> examesRel = new ArrayList<Registro>();
          for (Registro re : exames) {
            examesRel.add(re);
          }

          // Requisitions whose exam lookup returns nothing are dropped. A row is added only with a
          // non-empty list, stored as the hidden third value.
          if (examesRel.size() > 0) {
            requisicoes.add(new Registro(rs));
            modeloRequisicoes.addLine(new Object[] { rs.getString("req_codigo"), rs.getString("pac_nome"), examesRel });
          }

          // Only the first row's XML is kept. This includes a row that was dropped for having no
          // exams.
          if (xmlConfiguracao.isEmpty()) {
            xmlConfiguracao = rs.getString("xml");
          }
        }
      }
    } catch (Exception e) {
      // The error message includes the full SQL text, rebuilt through getSelectRequisicoes, to
      // help diagnose query failures.
      ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + getSelectRequisicoes(), e.getStackTrace(), "ExportarResultadoSave: 311");
    } finally {
      habilitarDesabilitar(true);
    }
  }

  private void excluirRequisicao() {
    if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
      // The list entry is removed before the table row while the selection still points at the
      // same index.
      requisicoes.remove(tableRequisicoes.getSelectedRow());
      modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
    }
  }

  /**
   * Retorna o VAlue do Check Item com tag
   * 
   * @param item
   * @param nome
   * @return
   */
  private String getAtributosFiltro(CheckItemFiltro item, String nome) {
    StringBuilder bui = new StringBuilder();

    // Stores whether the checkbox is ticked, plus the selected codes from column 0 of the filter.
    bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
    bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
    return StringUtil.getTag(nome, bui.toString());
  }

  /**
   * Aplica no Check Item os atributos gravados com tag
   * 
   * @param item
   * @param atributos
   */
  private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
    // Codes are applied only when the saved "sel" flag is true. An unticked filter keeps whatever
    // state it already has.
    if (StringUtil.getBoolean(atributos, "sel")) {
      item.setSelected(true);
      item.setSelecionados(StringUtil.getValores(atributos, "item"));
    }
  }

  /**
   * Método padrão para iniciar a exportação dos resultados
   */
  private void exportar() {
    // Nothing happens when no requisitions are loaded.
    if (modeloRequisicoes.getRowCount() <= 0) {
      return;
    }

    List<Registro> listaExamesExportar = new ArrayList<Registro>();
    ArrayList<Registro> listaExamesRequisicao;
    boolean contemExamesSemResultado = false;

    for (int reqAtual = 0; reqAtual < modeloRequisicoes.getRowCount(); reqAtual++) {
      // Reads the hidden exam list stored at column index 2 by consultarRequisicoes.
      listaExamesRequisicao = (ArrayList<Registro>) modeloRequisicoes.getValueAt(reqAtual, COLUNA_EXAMES);

      for (Registro registro : listaExamesRequisicao) {
        if (!registro.getValor("exr_situacao").equals("C") && !registro.getValor("exr_situacao").equals("I")
            && !registro.getValor("exr_situacao").equals("E")) { // lançado
          if (!contemExamesSemResultado) {
            contemExamesSemResultado = true;
            // The question is asked once per export. NO_OPTION aborts the whole export. Any other
            // answer silently skips every later exam without a result.
            if (Funcoes.mensagem(this, "Os exames sem resultados não serão adicionados no arquivo de integração.\nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.NO_OPTION) {
              return;
            }
          }
        } else { // validado ou conferido
          listaExamesExportar.add(registro);
        }
      }
    }

    // If the user continued and every exam lacked a result, this still runs with an empty list.
    SaveService saveService = new SaveService();

    try {
      saveService.gerarArquivo(this, listaExamesExportar, xmlConfiguracao);

      // On success, Conexao.arquivaSQL is called after the file is generated. On any exception,
      // Conexao.anulaSQL is called instead, and its own SQLException is ignored so the original
      // error still reaches the user.
      Conexao.arquivaSQL();
    } catch (Exception e) {
      try {
        Conexao.anulaSQL();
      } catch (SQLException e1) {
      }

      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoSave: 371");
    }
  }

  /**
   * One switch for every input and button. consultarRequisicoes turns them off during loading and
   * back on in finally.
   */
  private void habilitarDesabilitar(boolean valor) {
    tableRequisicoes.setEnabled(valor);
    tableExames.setEnabled(valor);
    tableOutrosExames.setEnabled(valor);
    itemColeta.setEnabled(valor);
    itemConvenio.setEnabled(valor);
    itemDestino.setEnabled(valor);
    itemExame.setEnabled(valor);
    buttonConsultar.setEnabled(valor);
    buttonDataFinal.setEnabled(valor);
    buttonDataInicial.setEnabled(valor);
    buttonNovo.setEnabled(valor);
    buttonExportar.setEnabled(valor);
    buttonFechar.setEnabled(valor);
    labelDataInicial.setEnabled(valor);
    labelDataFinal.setEnabled(valor);
    textDataFinal.setEnabled(valor);
    textDataInicial.setEnabled(valor);
  }

  /**
   * Retorna a SQL para consultar as requisições conforme o filtro.
   */
  private String getSelectRequisicoes() {
    // Dates are typed day-first and rewritten month-first for the SQL literal, for example day 05
    // of month 03 becomes "03/05/…".
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    StringBuilder buffer = new StringBuilder();

    try {
      // The buffer is never empty after this prefix, so each later length check is true and every
      // condition is joined with "and".
      buffer.append("select distinct ");
      buffer.append("a.fil_codigo, a.req_codigo, g.pac_nome, con.con_faturaeletronica as xml ");
      buffer.append("from requisicao a ");
      buffer.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
      buffer.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
      buffer.append("inner join convenios con ");
      buffer.append("on a.fil_codigo = con.fil_codigo ");
      buffer.append("and a.con_codigo = con.con_codigo ");
      // Only agreements whose billing configuration text contains the SAVE protocol tag are
      // joined, which also supplies the xml column.
      buffer.append("and con.con_faturaeletronica like '%").append(StringUtil.getTag("protocolo", Save.getNomeProtocolo())).append("%' ");
      buffer.append("where ");
      buffer.append("a.req_excluida = false ");
      buffer.append("and a.req_tipoatendimentosave is not null and a.req_tipoatendimentosave <> ''");

      // Funcoes.verificaData guards the parse, so an invalid or blank date simply adds no bound.
      if (Funcoes.verificaData(textDataInicial.getText())) {
        if (buffer.length() > 0) {
          buffer.append(" and ");
        }
        buffer.append(" a.req_data >= '");
        buffer.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataInicial.getText())));
        buffer.append("' ");
      }

      if (Funcoes.verificaData(textDataFinal.getText())) {
        if (buffer.length() > 0) {
          buffer.append(" and ");
        }
        buffer.append("a.req_data <= '");
        buffer.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFinal.getText())));
        buffer.append("' ");
      }

      // Se for para filtrar as coletas
      if (itemColeta.isSelected()) {
        addExpressao(buffer, getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
      }

      // Se for para filtrar os convênios
      if (itemConvenio.isSelected()) {
        // Agreement codes are numeric (aspas false). A code that is not a number makes BigDecimal
        // throw, and the catch below then returns the SQL built so far.
        addExpressao(buffer, getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
      }

      // Se for para filtrar os destinos
      if (itemDestino.isSelected()) {
        addExpressao(buffer, getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
      }

      // Se for para filtrar os exames
      if (itemExame.isSelected()) {
        addExpressao(buffer, getExpressao("b.exa_codigo", itemExame.getSelecionados(0), true));
      }

      // The order by comes after every filter, so result rows and the requisition table are sorted
      // by patient name.
      buffer.append(" order by g.pac_nome ");
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoSave: 446");
    }
    // Even after an exception, the partial buffer is returned instead of null.
    return buffer.toString();
  }

  /**
   * Retorna uma expressão de acordo com o filtro setado.
   * 
   * @param campo
   * @param valores
   * @param aspas
   * @return
   */
  public static String getExpressao(String campo, String[] valores, boolean aspas) {
    // A null field, null array or empty array returns "", which addExpressao then skips, so no
    // condition is added.
    if ((campo == null) || (valores == null) || (valores.length <= 0)) {
      return "";
    }

    // Builds an OR group. For example, field "a.con_codigo" with values {" 12 ", "7"} and aspas
    // false gives "(a.con_codigo = 12 or a.con_codigo = 7)". With aspas true, each value goes
    // through StringUtil.textoDBEscape instead.
    StringBuilder buf = new StringBuilder("(");
    for (int i = 0; i < valores.length; i++) {
      if (i > 0) {
        buf.append(" or ");
      }
      buf.append(campo);
      buf.append(" = ");
      if (aspas) {
        buf.append(StringUtil.textoDBEscape(valores[i]));
      } else {
        buf.append(new java.math.BigDecimal(valores[i].trim()).toPlainString());
      }
    }
    return buf.append(")").toString();
  }

  /**
   * Adiciona uma nova expressão ao buffer. Caso não seja a primeiro, adiciona o AND.
   * 
   * @param bui
   * @param exp
   */
  private void addExpressao(StringBuilder bui, String exp) {
    // Empty expressions are ignored. A trailing space is appended so the next "and " or "order by"
    // stays separated.
    if ((exp != null) && (exp.length() > 0)) {
      if (bui.length() > 0) {
        bui.append("and ");
      }
      bui.append(exp);
      bui.append(' ');
    }
  }

  public static long getModuloAcesso() {
    return ACESSO;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    try {

      // Both exam tables are cleared first, so losing the selection leaves them empty.
      modeloExames.clear();
      modeloOutrosExames.clear();
      // Acts only when a row is selected and its hidden third value is an ArrayList. Otherwise the
      // tables stay cleared.
      if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null
          && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList) {
        ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
        for (Registro r : exames) {
          Object[] registro = { r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"), r.getString("exr_situacao") };
          if (!r.getString("exr_situacao").equals("C") && !r.getString("exr_situacao").equals("I") && !r.getString("exr_situacao").equals("E")) { // lançado
            modeloOutrosExames.addLine(registro);
          } else { // validado ou conferido
            modeloExames.addLine(registro);
          }
        }
      }
    } catch (Exception e1) {
      ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoSave: 508");
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o == buttonDataInicial) { // Ação do botão
      Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) buttonDataInicial.getParent(), false);
    } else if (o == buttonDataFinal) { // Ação do botão
      Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) buttonDataFinal.getParent(), false);
    } else if (o == buttonConsultar) { // Ação do botão
      // Filters are saved after the query finishes, even if it failed, so the next session reopens
      // with the same filters.
      consultarRequisicoes();
      gravarParametros();
    } else if (o == buttonNovo) { // Ação do botão
      // Novo clears the tables, the parallel list, the dates and all four filters. xmlConfiguracao
      // is left as is until the next query replaces it.
      modeloRequisicoes.clear();
      modeloExames.clear();
      modeloOutrosExames.clear();
      requisicoes.clear();
      textDataInicial.setText("");
      textDataFinal.setText("");
      itemColeta.clear();
      itemConvenio.clear();
      itemDestino.clear();
      itemExame.clear();
    } else if (o == buttonExportar) { // Ação do botão
      exportar();
    } else if (o == buttonFechar) { // Ação do botão
      // The panel is hidden, then every component of its parent container is removed, which
      // detaches this panel as well.
      setVisible(false);
      if (this.getParent() != null) {
        this.getParent().removeAll();
      }
    }
  }
}
