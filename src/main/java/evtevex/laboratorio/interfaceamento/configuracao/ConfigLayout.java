/*
 * Swing screen that links the fields of an interface (equipment) to the layout models of each exam
 * and material. loadExames queries the exam/material rows for either the equipment chosen in
 * comboEquipamento or the configured equipment list. It caches each row's models through
 * loadModelos. Selecting an exam row makes showModelos fill the model table and the model filter
 * combo. Double-click, Space, Enter or the Configurar button open DialogoConfigurador for the
 * selected model, and a confirmed dialog is saved by salvaFormatoLayout. Whether
 * Variaveis.equipamentos is empty decides if the equipment combo exists, and the grouping check
 * box reshapes the exam query.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.interfaceamento.exames.RelacionamentoCampos;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.CodString;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Serves as the ActionListener for the equipment combo, the model filter combo and the grouping
 * check box; actionPerformed tells them apart by event source.
 */
public class ConfigLayout extends FrmPadrao implements ActionListener 
{

  /**
   * Column indexes into each exam row array; only indexes 0 to 3 have headers, so the material
   * code, the cached model list and the interface code are hidden values read back with
   * getValueAt, and rows are built as Object[7].
   */
  private static final int FIL_CODIGO = 0, EXM_CODIGO = 1, EXM_DESCRICAO = 2,
                           EXM_MATERIAL = 3, EXM_MATCODIGO = 4,
                           EXM_MODELOS = 5, INT_CODIGO = 6, EXM_COLUNAS = 7;
  
  /**
   * Column indexes into each model row array; the table has seven headers (0 to 6), so method
   * code, stored format and the default flag are hidden values kept in Object[10] rows.
   */
  private static final int MOD_CODIGO = 0, MOD_NOME = 1, 
                           MOD_IDADEMIN = 2, MOD_IDADEMINTIPO = 3, 
                           MOD_IDADEMAX = 4, MOD_IDADEMAXTIPO = 5,
                           MOD_METODO = 6, MOD_METCODIGO = 7, 
                           MOD_ELMFORMATO = 8, MOD_ELAPADRAO = 9,
                           MOD_COLUNAS = 10;
    
  /**
   * User parameter key that keeps the grouping check box across sessions, stored as "1" when
   * checked and "0" otherwise.
   */
  private final String AGRUPAR_POR_FILIAL = "relacionamentocampos.agruparporfilial";
  
  JPanel jPanelMain = new JPanel(new BorderLayout());
  JPanel jPanelExames = new JPanel(new BorderLayout());
  JPanel jPanelModelos = new JPanel(new BorderLayout());
  
  JPanel jPanelButtonsRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  JPanel jPanelButtonsLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));

  TabelaModelada tabela_exames = new TabelaModelada(new String [] {"F","C\u00f3digo", "Descri\u00e7\u00e3o", "Mat"});
  TabelaModelada tabela_modelos = new TabelaModelada(new String [] {"C\u00f3digo", "Nome", "Idade M\u00edn", "Tipo", "Idade M\u00e1x", "Tipo", "M\u00e9todo"});

  JScrollPane scroll_exames = new JScrollPane(tabela_exames);
  JScrollPane scroll_modelos = new JScrollPane(tabela_modelos);
  
  JButton jButtonConfigurar = new BotaoNavegavel("Configurar", 'C');
  JButton jButtonFechar = new BotaoNavegavel("Fechar", 'F');

  JPanel panelEquipamento = new JPanel(new FlowLayout(FlowLayout.LEFT));
  /**
   * Created only when no equipment list is configured; otherwise it stays null, and loadExames and
   * trocaEquipamento read it only in that same case.
   */
  JComboBox comboEquipamento;
  JButton jButtonTrocarEquipamento = new BotaoNavegavel("Trocar Aparelho", 'T');
  
  /**
   * Both are built with this screen passed in, and their events arrive in actionPerformed.
   */
  JCheckBox checkAgruparFiliais = ComponenteFactory.novoJCheckBox("Agrupar filiais",this);  
  JComboBox comboModelos = ComponenteFactory.novoJComboBox(this);

  /**
   * Builds the UI, then loads the exams; any exception is shown in a message, and the finally
   * block restores the cursor and focuses the exam table even after a failure.
   */
  public ConfigLayout()
  {
    try 
    {
      //Cursor de espera...
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Must run before loadExames, which reads the check box state and, in manual mode,
      // comboEquipamento, both set up here.
      jbInit();
      loadExames();
    }
    catch(Exception ex)
    {
      ErrorLogger.mostraMensagem(this, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
    finally
    {
      //Cursor normal...
      this.setCursor(Cursor.getDefaultCursor());
      ScreenUtil.requisitarFoco(tabela_exames);
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(new BorderLayout());
    Funcoes.criaBarraDescricao(this, "Relacionamento de campos", "Relacionamento de campos do interfaceamento aos campos do modelo espec\u00edfico.", "interface/inter_relacionamento.jpg");
    this.add(ComponenteFactory.novoJPanelBorderLayout(null, null, null, jPanelButtonsRight, jPanelButtonsLeft), BorderLayout.SOUTH);
    this.add(jPanelMain, BorderLayout.CENTER);

    // Without configured equipment, the user picks one interface of the default branch; the
    // listener is attached after the combo is filled, so filling it cannot start a reload before
    // the tables are ready.
    if (Variaveis.equipamentos == null || Variaveis.equipamentos.size() == 0) {
        Conexao.getStatement();
        panelEquipamento.add(new JLabel("Equipamento"));
        comboEquipamento = ComponenteFactory.novoJComboBox(BDUtil.getInterfaces(Variaveis.filialPadrao));
        panelEquipamento.add(comboEquipamento);
        jPanelMain.add(panelEquipamento, BorderLayout.NORTH);
        comboEquipamento.addActionListener(this);
    }
    // Checked only when the parameter exists and equals "1"; setSelected does not fire an
    // ActionEvent, so this does not call agruparFiliais.
    checkAgruparFiliais.setSelected(ParametrosUsuarios.contemParametro(AGRUPAR_POR_FILIAL)
            && ParametrosUsuarios.getValor(AGRUPAR_POR_FILIAL).equals("1"));
        
    // The label column keeps its natural width, while the combo column gets weightx 1.0 and
    // horizontal fill, so the combo takes all spare width.
    JPanel panelCombo = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;

    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.weighty = 0.0;
    panelCombo.add(new JLabel("Filtrar modelo:"), c);

    c.weightx = 1.0;
    c.gridx++;
    c.insets.bottom = 1;
    c.fill = GridBagConstraints.HORIZONTAL;        
    panelCombo.add(comboModelos, c);            
    
    jPanelMain.add(jPanelExames, BorderLayout.WEST);
    jPanelMain.add(jPanelModelos, BorderLayout.CENTER);
    jPanelExames.setBorder(ComponenteFactory.novoTitledEtchedBorder("Exames"));
    jPanelExames.setPreferredSize(new Dimension(250, 380));
    jPanelModelos.setBorder(ComponenteFactory.novoTitledEtchedBorder("Modelos"));

    jPanelExames.add(scroll_exames, BorderLayout.CENTER);    
    
    jPanelModelos.add(panelCombo, BorderLayout.NORTH);
    jPanelModelos.add(scroll_modelos, BorderLayout.CENTER);
    
    // The swap-equipment button is added only when the user has access to this fixed permission
    // code.
    if (Acesso.getAcesso(Long.parseLong("1010060005"))) {
        jPanelExames.add(jButtonTrocarEquipamento, BorderLayout.SOUTH);
    }

    tabela_exames.forceSize(FIL_CODIGO, 20);
    tabela_exames.forceSize(EXM_CODIGO, 50);
    tabela_exames.forceSize(EXM_MATERIAL, 40);

    tabela_modelos.forceSize(MOD_CODIGO, 50);
    tabela_modelos.forceSize(MOD_IDADEMIN, 70);
    tabela_modelos.forceSize(MOD_IDADEMINTIPO, 50);
    tabela_modelos.forceSize(MOD_IDADEMAX, 70);
    tabela_modelos.forceSize(MOD_IDADEMAXTIPO, 50);

    // Every model column goes through RendererModelos, so the default-row shading covers the whole
    // row.
    tabela_modelos.setDefaultRenderer(Object.class, new ConfigLayout.RendererModelos());
    
    jPanelButtonsRight.add(jButtonConfigurar);
    jPanelButtonsRight.add(jButtonFechar);
    
    jPanelButtonsLeft.add(checkAgruparFiliais);

    // Right arrow jumps to the model table; Enter is consumed so the table does not move the
    // selection to the next exam.
    tabela_exames.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_RIGHT)
          tabela_modelos.grabFocus();
        if (e.getKeyChar() == KeyEvent.VK_ENTER) //Pressionou o ENTER
          e.consume(); 
      }
    });

    // Typed Space or Enter opens the configurator through modelosKeyPressed; Left arrow returns to
    // the exams, and Enter is swallowed on key press so the selected model row stays put.
    tabela_modelos.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        modelosKeyPressed(e);
      }
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_LEFT)
          tabela_exames.grabFocus();
        if (e.getKeyChar() == KeyEvent.VK_ENTER) //Pressionou o ENTER
          e.consume();
      }
    });
    
    tabela_modelos.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e) 
      {
        if (e.getClickCount() == 2) //Clicou 2 vezes
          if (e.getButton() == MouseEvent.BUTTON1) //Clicou c/ o b.esquerdo
            abrirConfigurador();
      }
    });
    
    // Ignores intermediate adjusting events so only the final selection reloads; passing true and
    // -1 rebuilds the filter combo and shows every model of the row.
    tabela_exames.getSelectionModel()
        .addListSelectionListener(new ListSelectionListener() 
        {
          public void valueChanged(ListSelectionEvent e) 
          {
            if (!e.getValueIsAdjusting())
            {
              int row = tabela_exames.getSelectedRow();

              if (row >= 0 && row < tabela_exames.getRowCount()) 
              {
                showModelos(row, true, -1);
              }
            }
          }
        });

    jButtonConfigurar.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) 
      {
        abrirConfigurador();
      }
    });
    
    // Only hides the screen; the tables and their cached data are kept.
    jButtonFechar.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        setVisible(false);
      }
    });
    
    jButtonTrocarEquipamento.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        trocaEquipamento();
      }
    });
    
  }

  /**
   * Loads the exam rows for the current equipment choice, attaching each row's models, and
   * replaces the exam table with them.
   */
  private void loadExames()
  {
    try
    {
      ArrayList<Object[]> exames = new ArrayList<Object[]>();

      ResultSet rs_exames;
      Statement st_exames = Conexao.getStatement();

      StringBuilder query = new StringBuilder();
      query.append("select ");
      // When grouping, the branch column becomes the default branch code cast to int and DISTINCT
      // is added, so rows that match in all other selected columns collapse into one. Such a row
      // then loads its models and opens the configurator under the default branch code.
      if (checkAgruparFiliais.isSelected()) {
          // Se for para remover a filial do SQL, deve haver o distinct.
        query.append(" distinct ").append(StringUtil.textoDBEscape(Variaveis.filialPadrao)).append("::int as fil_codigo,");
      } else {
          query.append("a.fil_codigo,");
      }
      query.append("a.exa_codigo, a.mco_codigo, a.int_codigo, b.exa_descricao, "); 
      query.append("c.mco_abreviatura, a.int_codigo, f.fil_tipobase "); 
      query.append("from examematinterface a "); 
      query.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
      query.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
      query.append("join filiais_postocoleta f on a.fil_codigo = f.fil_codigo ");
      query.append("where ");


      // Manual mode filters by the default branch and the chosen interface code; otherwise BDUtil
      // builds the branch/equipment condition, which the following " and" clause extends.
      if (Variaveis.equipamentos == null || Variaveis.equipamentos.size() == 0) {
        query.append(" a.fil_codigo = ").append(Variaveis.filialPadrao);
        CodString e = (CodString) comboEquipamento.getSelectedItem();
        query.append(" and a.int_codigo = ").append(e.getCodigo());
      } else {
        query.append(BDUtil.montaSQLEquipamentoFilial());
      }  
        
      // Keeps only the emi_padrao mappings and orders by exam, material and branch, which is the
      // order the rows appear in the table.
      query.append(" and emi_padrao = true order by exa_codigo, mco_codigo, fil_codigo ");
      
      rs_exames = Conexao.executeQuery(st_exames, query.toString());

      // A null result set is treated the same as an empty one, leaving the exam table empty.
      while (rs_exames != null && rs_exames.next())
      {
          Object[] linha = new Object[7];

          linha[FIL_CODIGO] = rs_exames.getString("fil_codigo");
          linha[EXM_CODIGO] = rs_exames.getString("exa_codigo");
          linha[EXM_MATCODIGO] = rs_exames.getString("mco_codigo");
          linha[EXM_DESCRICAO] = rs_exames.getString("exa_descricao");
          linha[EXM_MATERIAL] = rs_exames.getString("mco_abreviatura");
          // Models are loaded once per exam row, at one query each, and cached in the row.
          // showModelos reads only this cache, so model data is refreshed only by calling
          // loadExames again, apart from the format that abrirConfigurador saves.
          linha[EXM_MODELOS] = loadModelos((String) linha[FIL_CODIGO], (String) linha[EXM_CODIGO], (String) linha[EXM_MATCODIGO]);
          linha[INT_CODIGO] = rs_exames.getString("int_codigo");
          
          exames.add(linha);
      }

      // Setting the data replaces all rows; the first row is selected only when there is one, so
      // the model table keeps the previous content when nothing is found.
      tabela_exames.setData(exames);
      
      if (exames.size() > 0)
        tabela_exames.selectRow(0);
    }
    catch (SQLException ex)
    {
      ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel carregar exames.", ex.getStackTrace());
    }  
  }
  
  /**
   * Returns one model row per layout/age-range/method combination for a branch, exam and material.
   * Because the WHERE filters on b's columns, only layouts that have an examelayout row for this
   * exam and material come back. Method columns can still be null when no examelayoutmetodo row
   * matches. A layout with two methods for the same age range yields two rows.
   */
  private ArrayList loadModelos(String fil_codigo, String exa_codigo, String mco_codigo)
  {
    try
    {
      ResultSet rs_modelos;
      Statement st_modelos = Conexao.getStatement();

      StringBuilder query = new StringBuilder();
      query.append("select a.lay_codigo, a.lay_descricao, b.ela_idadefim, b.ela_idadeini, ");
      query.append("b.ela_idadefimtipo, b.ela_idadeinitipo, b.ela_padrao, c.met_codigo, ");
      query.append("c.elm_formato, d.met_descricao ");
      query.append("from layout a ");
      query.append("left join examelayout b on a.lay_codigo = b.lay_codigo and a.fil_codigo = b.fil_codigo ");
      query.append("left join examelayoutmetodo c on a.lay_codigo = c.lay_codigo and a.fil_codigo = c.fil_codigo ");
      query.append(" and b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo ");
      query.append(" and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim ");
      query.append(" and b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo ");
      query.append("left join metodologia d on a.fil_codigo = d.fil_codigo and c.met_codigo = d.met_codigo ");
      query.append("where a.fil_codigo = ").append(fil_codigo);
      query.append(" and b.exa_codigo = '").append(exa_codigo);
      query.append("' and b.mco_codigo = ").append(mco_codigo);
      query.append(" order by b.mco_codigo, b.ela_idadeini, c.met_codigo");
      rs_modelos = Conexao.executeQuery(st_modelos, query.toString());
      ArrayList<Object[]> modelos = new ArrayList<Object[]>();
      while (rs_modelos != null && rs_modelos.next())
      {
        Object[] linha_modelo = new Object[10];
        linha_modelo[MOD_CODIGO] = rs_modelos.getString("lay_codigo");
        linha_modelo[MOD_NOME] = rs_modelos.getString("lay_descricao");
        linha_modelo[MOD_IDADEMIN] = rs_modelos.getString("ela_idadeini");
        // Age type codes are turned into display text here; abrirConfigurador turns that text back
        // into its first letter in upper case before saving.
        linha_modelo[MOD_IDADEMINTIPO] = Tipos.tipoIdade(rs_modelos.getString("ela_idadeinitipo"));
        linha_modelo[MOD_IDADEMAX] = rs_modelos.getString("ela_idadefim");
        linha_modelo[MOD_IDADEMAXTIPO] = Tipos.tipoIdade(rs_modelos.getString("ela_idadefimtipo"));
        linha_modelo[MOD_ELMFORMATO] = rs_modelos.getString("elm_formato");
        linha_modelo[MOD_METODO] = rs_modelos.getString("met_descricao");
        linha_modelo[MOD_METCODIGO] = rs_modelos.getString("met_codigo");
        linha_modelo[MOD_ELAPADRAO] = rs_modelos.getString("ela_padrao");

        modelos.add(linha_modelo);
      }
      return modelos;
    }
    catch (SQLException ex)
    {
      ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel carregar layouts.", ex.getStackTrace());
    }  
    // On an SQL error, the message is shown and an empty list is returned, so the exam row is
    // still built with no models.
    return new ArrayList();
  }
  
  /**
   * @param row = Linha da tabela de exames a ser mostrada
   * @param recarregarCombo = Indica se o combo deve ser recarregado. No combo
   * serao colocados os tipos dos modelos (nomes).
   * @param modeloSelecionado = Modelo específico que deve ser mostrado. O 
   * modelo é um codigo. Se este codigo for -1 ou menor, entao o código nao sera 
   * considerado.
   */
  private void showModelos(int row, boolean recarregarCombo, int modeloSelecionado)
  {
    if (row >= 0 && row < tabela_exames.getRowCount())         
    {
      ArrayList<Object[]> modelos = (ArrayList<Object[]>) tabela_exames.getValueAt(row, EXM_MODELOS);

      if (modeloSelecionado > -1) {
          ArrayList<Object[]> o = new ArrayList<>();
          modelos.forEach(v -> {
              String codigoModelo = v[MOD_CODIGO] != null ? (String) v[MOD_CODIGO] : "";
              if (Funcoes.isNumeric(codigoModelo) && Integer.parseInt(codigoModelo) == modeloSelecionado) {
                  o.add(v);
              }
          });              
          tabela_modelos.setData(o);
      } else {
          tabela_modelos.setData(modelos);
      }

      // Selecting the first model gives the Configurar button, Enter and Space a target right
      // away.
      if (tabela_modelos.getRowCount() > 0)
          tabela_modelos.selectRow(0);
      if (recarregarCombo) {
        ArrayList<DadosModelos> lista = new ArrayList<>();
        if (null != modelos && modelos.size() > 0) {
            for (Object[] o : modelos) {
                String codigo = (String) o[MOD_CODIGO];
                String descricao = (String) o[MOD_NOME];
                if (Funcoes.isNumeric(codigo) && !Funcoes.textoVazio(descricao)) {
                    DadosModelos tmp = new DadosModelos(Integer.parseInt(codigo),descricao);
                    if (!lista.contains(tmp)) {
                        lista.add(tmp);
                    }
                }
            }
        }
        comboModelos.removeAllItems();
        comboModelos.addItem(new DadosModelos(-1, "Todos"));
        for (DadosModelos d : lista) {
            comboModelos.addItem(d);
        }        
      }
    }
    else
      Funcoes.mensagem(this, "Menhum exame selecionado", Funcoes.MENSAGEM_INFORMACAO);
  }

  /**
   * Space or Enter on the model table opens the configurator; the event is consumed so the table
   * does not also act on the key.
   */
  private void modelosKeyPressed(KeyEvent e)
  {
    char c = e.getKeyChar();

    if (c==KeyEvent.VK_SPACE || c==KeyEvent.VK_ENTER) //Tecla ESPACO ou ENTER
    {
      abrirConfigurador();
      e.consume();
    }
  }

  /**
   * Does nothing unless both an exam row and a model row are selected; it gathers the key values
   * from hidden columns of both tables and edits the model's format in DialogoConfigurador.
   */
  private void abrirConfigurador()
  {
    try
    {
      int row_exa, row_mod;
      String lay_codigo, ela_idadeini, ela_idadefim, met_codigo;
      String ela_idadeinitipo, ela_idadefimtipo;
      String fil_codigo, exa_codigo, exa_descricao, mco_codigo, int_codigo;
      DialogoConfigurador dlg;

      row_exa = tabela_exames.getSelectedRow();

      Conexao.getStatement();
      
      if (row_exa >= 0) 
      {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        fil_codigo = (String) tabela_exames.getValueAt(row_exa, FIL_CODIGO);
        exa_codigo = (String) tabela_exames.getValueAt(row_exa, EXM_CODIGO);
        mco_codigo = (String) tabela_exames.getValueAt(row_exa, EXM_MATCODIGO);
        int_codigo = (String) tabela_exames.getValueAt(row_exa, INT_CODIGO);

        row_mod = tabela_modelos.getSelectedRow();

        if (row_mod >= 0) 
        {
          lay_codigo = (String) tabela_modelos.getValueAt(row_mod, MOD_CODIGO);
          ela_idadeini = (String) tabela_modelos.getValueAt(row_mod, MOD_IDADEMIN);
          ela_idadefim = (String) tabela_modelos.getValueAt(row_mod, MOD_IDADEMAX);
          // The display text of the age type must be non-empty, since its first letter is taken
          // and upper-cased to rebuild the stored code.
          ela_idadeinitipo = ((String) tabela_modelos.getValueAt(row_mod, MOD_IDADEMINTIPO)).substring(0, 1).toUpperCase();
          ela_idadefimtipo = ((String) tabela_modelos.getValueAt(row_mod, MOD_IDADEMAXTIPO)).substring(0, 1).toUpperCase();
          met_codigo = (String) tabela_modelos.getValueAt(row_mod, MOD_METCODIGO);

          // The exam description for the title is read from the database, not from the table row.
          exa_descricao = BDUtil.getExmDescricao(fil_codigo, exa_codigo);
          dlg = new DialogoConfigurador(Laboratorio.getInstancia(), "", true, false);
          dlg.setTipoConfiguracao(0);
          dlg.setTitle("Relacionamento de campos [" + exa_codigo + "] " + exa_descricao);
          dlg.setAtributosDaPagina(ExameUtil.getCabecalhoRodape(fil_codigo, String.valueOf(ParametrosGerais.getLayCodigo())));
          // The dialog starts from the format currently stored in the hidden column of the model
          // row.
          dlg.setAtributos((String) tabela_modelos.getValueAt(row_mod, MOD_ELMFORMATO));
          dlg.setCamposBanco(Impressao.CAMPOS_EXAME);
          dlg.setInterfaceRelacionamento(RelacionamentoCampos.getInstancia(this, fil_codigo, exa_codigo, mco_codigo, int_codigo));
          dlg.setPreferredSize(dlg.getSize());
          this.setCursor(Cursor.getDefaultCursor());

          DialogUtil.centerAndShow(dlg, true, false);
          
          // dlg.ok() is read after centerAndShow returns; only a confirmed dialog is saved, keyed
          // by the values captured when the dialog was opened.
          if (dlg.ok())
          {
            salvaFormatoLayout(dlg.getAtributos(), fil_codigo, exa_codigo, 
                               mco_codigo, lay_codigo, ela_idadeini, 
                               ela_idadefim, ela_idadeinitipo, ela_idadefimtipo,
                               met_codigo);
            // The model table shares its row arrays with the exam row's cache, so this updates both.
            tabela_modelos.setValueAt(dlg.getAtributos(), row_mod, MOD_ELMFORMATO);
          }

          // Restores the selection and focus so the user continues on the same model; the model
          // row is reselected only if it still exists.
          tabela_exames.selectRow(row_exa);
          
          if (tabela_modelos.getRowCount() > row_mod)
            tabela_modelos.selectRow(row_mod);
          
          tabela_modelos.grabFocus();
          this.setCursor(Cursor.getDefaultCursor());
        }
      }
    }
    catch(Exception ex)
    {
      ErrorLogger.mostraMensagem(this, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
    finally
    {
      // Also runs after an exception or when no model row was selected, so the wait cursor never
      // stays on.
      this.setCursor(Cursor.getDefaultCursor());
    }  
  }

  /**
   * Updates one examelayoutmetodo row: the nine identifying columns go in with one flag pattern
   * and the new elm_formato, passed through StringUtil.textoDB, with the reversed pair. Failures
   * are shown here and not rethrown, so abrirConfigurador goes on to update the table cell either
   * way.
   */
  private void salvaFormatoLayout(String atributos, String fil_codigo, 
      String exa_codigo, String mco_codigo, String lay_codigo, 
      String ela_idadeini, String ela_idadefim, String ela_idadeinitipo, 
      String ela_idadefimtipo, String met_codigo)
  {
    try
    {
      Statement s = Conexao.getStatement();
      SalvaDados salvar = new SalvaDados("examelayoutmetodo", SalvaDados.UPDATE);

      salvar.adicionaCampo("fil_codigo", 2, false, true, fil_codigo);
      salvar.adicionaCampo("exa_codigo", 0, false, true, exa_codigo);      
      salvar.adicionaCampo("lay_codigo", 2, false, true, lay_codigo);
      salvar.adicionaCampo("mco_codigo", 2, false, true, mco_codigo);
      salvar.adicionaCampo("ela_idadeini", 2, false, true, ela_idadeini);
      salvar.adicionaCampo("ela_idadefim", 2, false, true, ela_idadefim);
      salvar.adicionaCampo("ela_idadeinitipo", 0, false, true, ela_idadeinitipo);
      salvar.adicionaCampo("ela_idadefimtipo", 0, false, true, ela_idadefimtipo);            
      salvar.adicionaCampo("met_codigo", 2, false, true, met_codigo);
      salvar.adicionaCampo("elm_formato", 0, true, false, StringUtil.textoDB(atributos));

      DBUtil.gravaAutoCopia(s, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
      Conexao.arquivaSQL();
    }
    catch(Exception ex)
    {
      ErrorLogger.mostraMensagem(this, "N\u00E3o foi poss\u00EDvel atualizar o layout.\n" + ex.getMessage(), ex.getStackTrace(), "ConfigLayout (433)");
    }
  }

  /**
   * Returns the fixed access module code of this screen as a long.
   */
  public static long getModuloAcesso()
  {
    return Long.parseLong("1010060003");
  }

  /**
   * Shades model rows whose hidden default flag is "t" in gray, darker when selected. Other rows
   * use the look-and-feel selection color when selected and white otherwise.
   */
  class RendererModelos extends DefaultTableCellRenderer
  {
    public RendererModelos()
    {
    } 
   
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
    {
      Color cor;
      
      cor = UIManager.getColor("Table.selectionBackground");
      
      JLabel label = new JLabel();

      label.setOpaque(true);
      label.setFont(table.getFont());
      label.setText((String) value);
      
      // Compares with the text that loadModelos stored from ela_padrao, using the row index the
      // renderer receives to read the hidden column.
      if ("t".equals(tabela_modelos.getValueAt(row, MOD_ELAPADRAO)))
        if (selected)
        {
          label.setBackground(Color.gray);
        }
        else
          label.setBackground(Color.lightGray);
      else
        if (selected)
          label.setBackground(cor);
        else 
          label.setBackground(Color.white);
          
      return label;
    }
  }

    /**
     * An equipment change clears the model table row by row before reloading, so models of the
     * previous equipment never stay visible.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == comboEquipamento) {
          while (tabela_modelos.getRowCount() > 0) 
              tabela_modelos.deleteRow(0);
          loadExames();
        } else if (e.getSource() == comboModelos) {
            carregarModeloSelecionado();
        } else if (e.getSource() == checkAgruparFiliais) {
            agruparFiliais();
        }
    }

    /**
     * Saves the preference first, then clears the models and reloads, since grouping changes the
     * exam query itself.
     */
    private void agruparFiliais() {
        ParametrosUsuarios.setValor(AGRUPAR_POR_FILIAL, checkAgruparFiliais.isSelected() ? "1" : "0");
        tabela_modelos.setData(new ArrayList<>());
        loadExames();
    }

    /**
     * A null selection, as while the combo is being emptied, is skipped. Otherwise the current
     * exam row is redisplayed filtered by the entry's code, without rebuilding the combo.
     */
    private void carregarModeloSelecionado() {
        if (null != comboModelos.getSelectedItem()) {
            DadosModelos d = (DadosModelos) comboModelos.getSelectedItem();
            if (null != d) {            
                showModelos(tabela_exames.getSelectedRow(), false, d.codigo);
            }
        }
    }

    /**
     * Gathers the equipment list for TrocaEquipamento: in manual mode, the single interface chosen
     * in the combo under the default branch; otherwise every equipment of every configured serial
     * setup. Once setVisible returns, the models are cleared and the exams reloaded.
     */
    private void trocaEquipamento() {
        ArrayList<EquipamentoFilial> equipamentos = new ArrayList<>();
        if (Variaveis.equipamentos == null || Variaveis.equipamentos.size() == 0) {
            EquipamentoFilial e = new EquipamentoFilial ();
            CodString equip = (CodString) comboEquipamento.getSelectedItem();
            e.setFilial(Integer.parseInt(Variaveis.filialPadrao));
            e.setEquipamento(equip.getCodigo());
            e.setDescricao(equip.getString());
            equipamentos.add(e);
        } else {
            for (ConfiguracaoSerial c : Variaveis.equipamentos) {
                for (EquipamentoFilial e : c.getEquipamentos()) {
                    equipamentos.add(e);
                }
            }
        }
        TrocaEquipamento tela = new TrocaEquipamento(Laboratorio.getInstancia(), equipamentos);
        tela.setVisible(true);
            
        while (tabela_modelos.getRowCount() > 0) 
          tabela_modelos.deleteRow(0);
        loadExames();
    }
}
