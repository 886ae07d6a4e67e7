/*
 * Shows a modal dialog that lists rows of the logids table and lets the user act on them. The
 * constructor builds the layout, loads the logs not yet exported and prepares the update
 * statement. Selecting a row puts its ids_mensagem text in the lower pane. Rows ticked in the
 * checkbox column can be marked as exported one by one, or re-queued with the Enviar button, which
 * inserts new log entries through IntegracaoIDSSaude.inserirLog for the matching exams. A typed
 * requisition number re-queues that requisition's exams instead. Every model row keeps its full
 * Registro at index 8, and the actions read it back from there.
 */
package evtevex.integracaohospitais.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.IntegracaoIDSSaude;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Janela dos logs de integração do IDS Saúde.
 */
public class JanelaIntegracaoIDSErros extends JDialog implements ActionListener {
  /**
   * Model column indexes. The header array has only seven names (0 to 6), so the message at 7 and
   * the Registro at 8 are extra per-row data past the named columns.
   */
  private final int COLUNA_FILIAL = 0;
  private final int COLUNA_REQUISICAO = 1;
  private final int COLUNA_DATA = 2;
  private final int COLUNA_USUARIO = 3;
  private final int COLUNA_EXAME = 4;
  private final int COLUNA_MATERIAL = 5;
  private final int COLUNA_EXPORTADO = 6;
  private final int COLUNA_MENSAGEM = 7;
  private final int COLUNA_OBJETO = 8;
  
  private JLabel labelLocalizar = new JLabel("Requisição:");
  private TTextField textLocalizar = new TTextField();
  
  private JPanel panelLogs = new JPanel(new GridBagLayout());
  private JPanel panelExcecao = new JPanel(new BorderLayout());
  private JPanel panelPilhaExcecao = new JPanel(new BorderLayout());
  private JPanel panelBotoes = new JPanel(new BorderLayout());
  private JButton buttonMarcarComoExportado = new JButton("Marcar como corrigido");
  private JButton buttonFechar = new JButton("Fechar");
  private JButton buttonLocalizar = new JButton("Enviar");
  private JCheckBox checkMostrarEnviados = new JCheckBox("Somente enviados");
  
  /**
   * Column 6 reports Boolean, so the JTable draws it as a checkbox, and it is the only editable
   * cell; these ticks are the row selection read by marcarComoExportado and by the resend loop.
   */
  private ModeloGridTable modeloLogs = new ModeloGridTable(new String[] {"Fil.", "Req.", "Data", "Usuário", "Exame", "Mat.", "#" }) {
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex == COLUNA_EXPORTADO) {
        return Boolean.class;
      }
      return super.getColumnClass(columnIndex);
    }
    
    @Override
    public boolean isCellEditable(int row, int columnIndex) {
      if (columnIndex == COLUNA_EXPORTADO) {
        return true;
      } else {
        return false;
      }
    }
  };
  
  private JTable tableLogs = new JTable(modeloLogs);
  private JScrollPane scrollLogs = new JScrollPane(tableLogs);
  private JTextPane textPaneExcecao = new JTextPane();
  private JScrollPane scrollExcecao = new JScrollPane(textPaneExcecao);
  private JTextPane textPanePilhaExcecao = new JTextPane();
  private JScrollPane scrollPilhaExcecao = new JScrollPane(textPanePilhaExcecao);
  /**
   * Prepared once in the constructor and reused for every row marked; parameter 1 is the filial
   * and parameter 2 the log code.
   */
  private PreparedStatement prstMarcarExportado = null;
  private boolean podeMarcarExportado = false; 
  
  /**
   * Construtor.
   * @param pai Janela pai.
   * @param titulo Título desta janela.
   */
  public JanelaIntegracaoIDSErros(Frame pai, String titulo) {
    // montaTela must run before carregaDados, because loading selects row 0 and the selection
    // listener that fills the message pane is registered while the screen is built.
    super(pai);
    setTitle(titulo);
    setModal(true);
    montaTela();
    carregaDados(false);
    
    StringBuilder buf = new StringBuilder();
    buf.append(" update logids ");
    buf.append("    set ids_exportado = true ");
    buf.append("  where fil_codigo = ? ");
    buf.append("    and ids_codigo = ? ");
    prstMarcarExportado = Conexao.getPreparedStatement(buf.toString());
  }
  
  /**
   * Carrega a tabela de logs do IDS Saúde.
   */
  private void carregaDados(boolean isEnviados) {
    // With isEnviados false, only rows with ids_exportado false are loaded; with true, only
    // exported rows whose message contains "Resultado Importado", matched without regard to case
    // by ilike.
    modeloLogs.clear();
    StringBuilder buf = new StringBuilder();
    buf.append("select * from logids");
    buf.append(" where ");
    if (isEnviados) {
      buf.append(" ids_mensagem ilike '%Resultado Importado%' "); 
      buf.append(" and ids_exportado ");
    } else {
      buf.append(" not ids_exportado ");
    }
    buf.append(" order by ids_datahora, fil_codigo, req_codigo desc");
    
    Statement st = Conexao.getStatement();
    try {
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      while (rs.next()) {
        Registro reg = new Registro(rs);
        // Each row starts unticked with Boolean.FALSE whatever ids_exportado holds, and the whole
        // Registro goes last so later actions can read any logids column.
        modeloLogs.addLine(new Object[] {
          reg.getValor("fil_codigo"), 
          reg.getValor("req_codigo"),
          Funcoes.formataData(reg.getDate("ids_datahora")),
          reg.getValor("usr_codigo"), 
          reg.getValor("exa_codigo"), 
          reg.getValor("mco_codigo"), 
          Boolean.FALSE,
          reg.getValor("Mensagem"), 
          reg });
      }
      // Only when rows exist, the model is sorted on the requisition column and row 0 is selected,
      // which fires the listener and shows that row's message.
      if (modeloLogs.getRowCount() > 0) {
        modeloLogs.ordenarColunaSemTrocarSentido(1);
        tableLogs.getSelectionModel().setSelectionInterval(0, 0);
      }
      rs.close();
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, "Nâo foi possível carregar os logs.\n" + e.getMessage(), e.getStackTrace());
    }
  }
  
  /**
   * Works in two modes. With a log, it matches the single exam and material of that log's filial
   * and requisition. With log null, it uses the typed requisition in Variaveis.filialPadrao and
   * keeps only requisitions whose agendamento XML is non-empty. Each matching exam gets a new
   * entry through inserirLog with empty texts and the current login. No matching rows means
   * nothing is inserted.
   */
  private void reenviarExames(Registro log, String requisicao) {
    //Requisição.
    StringBuilder buf = new StringBuilder();
    buf.append("select req.fil_codigo, ");
    buf.append("       req.req_codigo, ");
    buf.append("       req.req_xmlagendamentoids, ");
    buf.append("       req.con_codigo, ");
    buf.append("       req.req_anomes, ");
    buf.append("       req.req_idade, ");
    buf.append("       req.req_codigoapoiado, ");
    buf.append("       req.des_codigo, ");
    buf.append("       exr.exa_codigo, ");
    buf.append("       exr.mco_codigo, ");
    buf.append("       exr.met_codigo, ");
    buf.append("       err.ert_resultado as exr_resultado ");
    buf.append("  from examerequisicao exr ");
    buf.append("  join examerequisicaoresultado err on exr.fil_codigo = err.fil_codigo and exr.req_codigo = err.req_codigo and exr.exa_codigo = err.exa_codigo and exr.mco_codigo = err.mco_codigo");
    buf.append("  join requisicao req on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
    buf.append(" where ");
    if (log != null) {
      //por log.
      buf.append("   req.fil_codigo = ").append(log.getString("fil_codigo"));
      buf.append("   and req.req_codigo = ").append(log.getString("req_codigo"));
      buf.append("   and exr.exa_codigo = ").append(StringUtil.textoDBEscape(log.getString("exa_codigo")));
      buf.append("   and exr.mco_codigo = ").append(log.getString("mco_codigo"));
    } else {
      //por requisição.
      buf.append("   req.fil_codigo = ").append(Variaveis.filialPadrao);
      buf.append("   and req.req_codigo = ").append(StringUtil.textoDBEscape(requisicao.trim()));
      buf.append("   and (req.req_xmlagendamentoids is not null and req.req_xmlagendamentoids <> '') ");
    }

    // Builds the condition exr_situacao in('C', 'I', 'E'), so exams in any other situation are
    // never re-queued.
    buf.append("   and exr.exr_situacao in('").append("C").append("', '")
      .append("I").append("', '").append("E")
      .append("') ");
      
    Statement st = Conexao.getStatement();
    try {
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      ArrayList<Registro> listaExames = new ArrayList<Registro>();
      String layout = "";
      // The layout code is looked up once from the first row and stored on every record; this
      // holds because both branches pin a single filial and requisition, so all rows share
      // fil_codigo, con_codigo and des_codigo.
      if (rs.next()) {
        layout = ExameUtil.getCodigoLayout(rs.getString("fil_codigo"), rs.getString("con_codigo"), rs.getString("des_codigo"));
        do {
          Registro reg = new Registro(rs);
          reg.setValor("codigoLayout", layout);
          listaExames.add(reg.clone());
        } while (rs.next());
      }
      // The ResultSet is closed before the loop because inserirLog receives the same Statement,
      // and running another statement on it would close this ResultSet anyway under JDBC.
      rs.close();
      
      for (Registro reg : listaExames) {
        IntegracaoIDSSaude.inserirLog(st, reg.getInt("fil_codigo"), reg.getInt("req_codigo"), reg.getString("exa_codigo"), 
          reg.getInt("mco_codigo"), "", "", Variaveis.login);
      }
      
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, "Nâo foi possível carregar os logs.\n" + e.getMessage(), e.getStackTrace());
    } finally {
      // The statement is closed whether the queries succeed or fail.
      Conexao.fecharStatement(st);
    }
  }
  
  /**
   * Monta o painel de logs do IDS Saúde.
   */
  private void montaPanelLogs() {
    // The table spans all three grid columns and takes the spare space. The row below holds the
    // label, the text field (the only part that widens) and the button.
    panelLogs.setBorder(new TitledBorder("Logs"));
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 1, 1);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = 3;
    panelLogs.add(scrollLogs, c);
    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    
    // setLabelFor makes Alt+O move the focus to textLocalizar.
    labelLocalizar.setDisplayedMnemonic('o');
    labelLocalizar.setLabelFor(textLocalizar);
    panelLogs.add(labelLocalizar, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    textLocalizar.setPreferredSize(new Dimension(20, 20));
    textLocalizar.setMinimumSize(new Dimension(20, 20));
    panelLogs.add(textLocalizar, c);
    c.gridx++;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    buttonLocalizar.setMnemonic('L');
    buttonLocalizar.setPreferredSize(new Dimension(100, 20));
    buttonLocalizar.setMinimumSize(new Dimension(100, 20));
    buttonLocalizar.setMargin(new Insets(1, 1, 1, 1));
    
    buttonLocalizar.addActionListener(this);
    panelLogs.add(buttonLocalizar, c);
    
    // Widths for the seven named columns; the exam column is given width 0.
    modeloLogs.setColumnSize(new int[] {40, 100, 100, 70, 0, 40, 40}, tableLogs);
    // Each selection change shows the selected record's ids_mensagem. The scroll back to the top
    // is deferred with invokeLater so it runs after events already queued, such as the layout
    // update from setText.
    tableLogs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        int row = tableLogs.getSelectedRow();
        if (row > -1) {
          Object obj = (modeloLogs != null && modeloLogs.getRowCount() > 0) ? modeloLogs.getValueAt(row, COLUNA_OBJETO) : null;
          if (obj != null) {
            Registro reg = (Registro)obj;
            textPaneExcecao.setText(reg.getString("ids_mensagem"));
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                textPaneExcecao.scrollRectToVisible(new Rectangle(0, 0));
                textPanePilhaExcecao.scrollRectToVisible(new Rectangle(0, 0));
              }
            });
          }
        }
      }
    });
    // Registered for Object, so text columns wrap; the Boolean column keeps JTable's checkbox
    // renderer because getColumnClass reports Boolean there.
    tableLogs.setDefaultRenderer(Object.class, new LogRenderer());
  }
  
  /**
   * Monta a janela de listagem dos logs do IDS Saúde.
   */
  private void montaTela() {
    // The logs and message panels each get weighty 0.4 and share the vertical space, while the
    // button bar, with weight 0, keeps its preferred height.
    JPanel panelCentral = (JPanel)getContentPane();
    panelCentral.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 0.4;
    panelCentral.add(panelLogs, c);
    c.gridy++;
    c.weighty = 0.4;
    panelCentral.add(panelExcecao, c);
    c.gridy++;
    c.weighty = 0;
    panelCentral.add(panelBotoes, c);

    montaPanelLogs();
    montaPanelExcecao();
    montaPanelBotoes();
    
    // The size is fixed at 500 by 500 and the dialog is centred on screen before it is shown.
    setSize(500, 500);
    setResizable(false);
    
    ScreenUtil.centralizar(this);
  }
  
  /**
   * Monta o painel de mensagem.
   */
  private void montaPanelExcecao() {
    panelExcecao.setBorder(new TitledBorder("Mensagem"));
    panelExcecao.add(scrollExcecao);
    textPaneExcecao.setEditable(false);
  }
  
  /**
   * Monta o painel de botões.
   */
  private void montaPanelBotoes() {
    // The mark button and the view checkbox sit on the left, and Fechar on the right.
    JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panelBotoes.add(panelEsquerda, BorderLayout.WEST);
    panelBotoes.add(panelDireita, BorderLayout.EAST);
    panelEsquerda.add(buttonMarcarComoExportado);
    panelEsquerda.add(checkMostrarEnviados);
    panelDireita.add(buttonFechar);
    
    buttonMarcarComoExportado.setMnemonic('E');
    buttonMarcarComoExportado.addActionListener(this);
    buttonFechar.setMnemonic('F');
    buttonFechar.addActionListener(this);
    buttonMarcarComoExportado.setEnabled(true);
    checkMostrarEnviados.addActionListener(this);
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    // setVisible(false) ends the modal wait of whoever showed the dialog.
    if (e.getSource() == buttonFechar) {
      setVisible(false);
    } else if (e.getSource() == buttonMarcarComoExportado) {
      marcarComoExportado();
    } else if (e.getSource() == buttonLocalizar) {
      
      // Typed text re-queues that requisition and leaves the list as it is. Otherwise every ticked
      // row is re-queued, bottom to top, and the list is then reloaded with the not-exported logs,
      // which clears all ticks.
      if (!Funcoes.textoVazio(textLocalizar.getText())) {
        reenviarExames(null, textLocalizar.getText());
      } else {
        for (int i = modeloLogs.getRowCount() - 1; i >= 0; i--) {
          Object exportado = modeloLogs.getValueAt(i, COLUNA_EXPORTADO);
          modeloLogs.getValueAt(i, COLUNA_EXAME).toString();
          if (exportado != null && ((Boolean)exportado).booleanValue()) {
            reenviarExames((Registro)modeloLogs.getValueAt(i, COLUNA_OBJETO), null);            
          }
        }
        carregaDados(false); 
      }
    } else if (e.getSource() == checkMostrarEnviados) {
      // The exported view disables marking, since its rows already have ids_exportado set.
      if (checkMostrarEnviados.isSelected()) {
        carregaDados(true); 
        buttonMarcarComoExportado.setEnabled(false);
      } else {
        carregaDados(false);
        buttonMarcarComoExportado.setEnabled(true);
      }
    }
  }
  
  /**
   * Marca os logs da lista como exportados.
   */
  private void marcarComoExportado() {
    // Runs bottom to top because removeLine(i) shifts the rows below it. For example, with rows 1
    // and 3 ticked, removing 3 first leaves row 1 still at index 1.
    for (int i = modeloLogs.getRowCount() - 1; i >= 0; i--) {
      Object exportado = modeloLogs.getValueAt(i, COLUNA_EXPORTADO);
      if (exportado != null && ((Boolean)exportado).booleanValue()) {
        Registro reg = (Registro)modeloLogs.getValueAt(i, COLUNA_OBJETO);
        if (reg != null) {
          try {
            prstMarcarExportado.setInt(1, reg.getInt("fil_codigo"));
            prstMarcarExportado.setInt(2, reg.getInt("ids_codigo"));
            // An update of zero rows counts as a failure. On success Conexao.arquivaSQL is called
            // and the row is removed. Any exception calls Conexao.anulaSQL, shows the error and
            // leaves the row in place, and the loop goes on with the next ticked row.
            int qtde = prstMarcarExportado.executeUpdate();
            if (qtde == 0) {
              throw new Exception("O log não foi atualizado. Filial = " + reg.getString("fil_codigo") + 
                ", log = " + reg.getString("ids_codigo"));
            }
            Conexao.arquivaSQL();
            modeloLogs.removeLine(i);
            textPaneExcecao.setText("");
          } catch (Exception e) {
            try {
              Conexao.anulaSQL();
            } catch (Exception e1) { }
            ErrorLogger.mostraMensagem(this, "Não foi possível marcar o log como exportado.\n" + e.getMessage(),
              e.getStackTrace());
          }
        }
      }
    }
    // Afterwards the selection is reset to the first row so the message pane shows that row.
    int row = tableLogs.getRowCount();
    if (row > -1) {
      tableLogs.getSelectionModel().setSelectionInterval(0, 0);
    }
  }
  
  /**
   * Localiza o texto na tabela de logs.
   */
  private void localizar() {
    if (Funcoes.textoVazio(textLocalizar)) {
      return;
    }
    String textoLocalizar = textLocalizar.getText();
    int row = tableLogs.getSelectedRow() + 1;
    for (int i = row; i < modeloLogs.getRowCount(); i++) {
      String req = modeloLogs.getValueAt(i, COLUNA_REQUISICAO).toString();
      if (!Funcoes.textoVazio(req) && req.equalsIgnoreCase(textoLocalizar)) {
        tableLogs.getSelectionModel().setSelectionInterval(i, i);
        tableLogs.scrollRectToVisible(tableLogs.getCellRect(i, 0, false));
        break;
      }
    }
  }

  /**
   * Each call sizes this text area to the column width, so its preferred height is the wrapped
   * text's height, and it sets the row height to that value when they differ.
   */
  class LogRenderer extends JTextArea implements TableCellRenderer {
    // Construtor.
    public LogRenderer () {
      // Linhas quebradas automaticamente. 
      setLineWrap(true);
      setWrapStyleWord(true);
    }
    
    // Faz com que cada linha e coluna da tabela possua o comportamento
    // requerido pela classe.
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
      boolean isSelected, boolean hasFocus, int row, int column) {
      
      // Coloca o valor a ser exibido.
      setText((value == null)?"":value.toString());
      
      // Configura o TextArea de modo que ele possua o mesmo tamanho  
      // que a célula da tabela terá.
      
      setSize(table.getColumnModel().getColumn(column).getWidth(), 
        getPreferredSize().height);

      // Caso a altura da linha seja diferente da altura requerida
      // pelo JTextArea faz com que ela seja ajustada caso contrário
      // o JTextArea não será desenhado corretamente.
      if (table.getRowHeight(row) != getPreferredSize().height) {
          table.setRowHeight(row, getPreferredSize().height);
      }

      // Se a célula está selecionada é necessário copiar para o TextArea
      // o formato de seleção da tabela. Para isso copiamos as cores de
      // texto e fundo da tabela com as cores de seleção da tabela. 
      if (isSelected) {
        setBackground((Color)UIManager.get("Table.selectionBackground"));
        setForeground((Color)UIManager.get("Table.selectionForeground")); 
      } else  {
        setBackground(table.getBackground());
        setForeground(table.getForeground());
      }
      return this;
    }
  }
}
