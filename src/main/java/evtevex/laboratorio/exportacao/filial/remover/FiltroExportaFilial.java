/*
 * Swing panel that pairs a checkbox with a "Filtrar" button, lets the user pick rows of a main
 * table belonging to the branch in Variaveis.filialPadrao, and copies the picked rows to another
 * branch. The constructor and the adicionar* methods build the query parts, all held as
 * "table.column" strings: joins, extra where conditions, dependencies and aggregated tables. The
 * button loads rows through getDadosExibir into a reused DialogoFiltroFilial and keeps the user's
 * choice. Export runs getDadosExportar, which reads the selection from the dialog, then
 * executaInserts on its result. The dialog must therefore already exist, created by the button or
 * by selectAll, before exporting.
 */
package evtevex.laboratorio.exportacao.filial.remover;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.filial.DialogoFiltroFilial;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class FiltroExportaFilial extends JPanel {

   /**
    * Number of statements run between commits in each loop of executaInserts; with 250 rows,
    * commits follow the 100th and 200th rows, and the commit after the loop covers the last 50.
    */
   private static final int QTDE_REGISTRO_COMMIT = 100;
   /**
    * Page size for getDadosExportar: iteracao 2 yields "limit 5000 offset 10000", that is, rows
    * 10000 to 14999 of the query.
    */
   private static final int OFFSET = 5000;
   private DialogoFiltroFilial dialogo;
   private JCheckBox check = new JCheckBox();
   private JButton button = new JButton();
   private JPanel panelEsquerdo = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
   private JPanel panelDireito = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   /**
    * Replaced in jbInit by "Filtro: " plus the title; used as the dialog title and returned by
    * getTituloFiltro.
    */
   private String textoFiltro = "Filtro";
   private String tabela_principal;
   /**
    * Each entry is qualified with the main table name; getIndicesColunasChaves matches them by
    * that exact string against campos_exibir.
    */
   private ArrayList<String> primary_keys = new ArrayList<>();
   private ArrayList<String> tabelas_join = new ArrayList<>();
   private ArrayList<String> campos_select = new ArrayList<>();
   /**
    * Its order fixes the layout of every row array built by getDadosExibir, so key indices and
    * colunaHint are positions in this list.
    */
   private ArrayList<String> campos_exibir = new ArrayList<>();
   private ArrayList<String> valores_where = new ArrayList<>();
   private ArrayList<Dependencia> lista_dependencias = new ArrayList<>();
   private ArrayList<Agregada> lista_agregadas = new ArrayList<>();
   /**
    * Maps each joined table to its list of ON equalities, which getDadosExibir appends after the
    * fil_codigo equality for that table.
    */
   private Hashtable<String, ArrayList<String>> join_on = new Hashtable<>();
   private String[] nomesCols;
   private int[] sizesCols;
   private int colOrdenacao;
   private int colunaHint = 1;
   /**
    * Rows chosen in the dialog, laid out like campos_exibir; pushed back into the dialog on
    * reopening and listed in the tooltip.
    */
   private ArrayList<Object[]> selecionados = new ArrayList<>();

   /**
    * Construtor de FiltroExportaFilial
    *
    * @param titulo Título do Filtro
    * @param tabelaPrincipal Nome da Tabela principal - a tabela-mestre do
    * Filtro
    * @param chavesPrimarias Nomes das chaves, que identificam um registro. Para
    * chaves compostas, utilizar um array
    * @param camposSelect Campos que comporão a cláusula 'select'
    * @param camposExibir Campos que comporão a exibição das opções de filtro
    * (correspondem às colunas de uma tabela)
    * @param nomesColunas Nomes das colunas na tabela de seleção do filtro
    * @param tamanhoColunas Tamanho (em pixels) de cada coluna para exibição
    * @param colunaToolTip Coluna para a exibição da dica na tabela
    * (tooltiptext)
    * @param colunaOrdenacao Coluna para ordenar os registros da tabela
    */
   public FiltroExportaFilial(String titulo, String tabelaPrincipal, String[] chavesPrimarias,
         String[] camposSelect, String[] camposExibir,
         String[] nomesColunas, int[] tamanhoColunas, int colunaToolTip, int colunaOrdenacao) {
      // acrescenta uma coluna sem nome ao final dos nomes de colunas
      String[] nomes = new String[nomesColunas.length + 1];
      int i = 0;
      for (String nome : nomesColunas) {
         nomes[i] = nome;
         i++;
      }
      nomes[i] = "";
      // Kept in fields so that selectAll can build the dialog with the same names and sizes as the
      // button path.
      nomesCols = nomes;
      sizesCols = tamanhoColunas;
      colOrdenacao = colunaOrdenacao;
      jbInit(titulo, tabelaPrincipal, chavesPrimarias, camposSelect, camposExibir, nomes, tamanhoColunas,
            colunaToolTip, colunaOrdenacao);
   }

   /**
    * Receives the already extended column names from the constructor; qualifies every select,
    * display and key field with the main table, e.g. table "t" and field "c" become "t.c", then
    * builds the layout and listeners.
    */
   private void jbInit(String titulo, String tabelaPrincipal, String[] chavesPrimarias,
         String[] camposSelect, String[] camposExibir,
         String[] nomesColunas, int[] tamanhoColunas, int colunaToolTip, int colunaOrdenacao) {
      colunaHint = colunaToolTip;
      tabela_principal = tabelaPrincipal;
      for (String campo : camposSelect) {
         campos_select.add(new StringBuilder(tabela_principal).append(".").append(campo).toString());
      }
      for (String campo : camposExibir) {
         campos_exibir.add(new StringBuilder(tabela_principal).append(".").append(campo).toString());
      }
      for (String pk : chavesPrimarias) {
         primary_keys.add(new StringBuilder(tabela_principal).append(".").append(pk).toString());
      }

      this.setLayout(new BorderLayout());
      textoFiltro = "Filtro: " + titulo;
      check.setText(titulo);
      button.setText("Filtrar");
      this.add(panelEsquerdo, BorderLayout.WEST);
      this.add(panelDireito, BorderLayout.EAST);

      panelEsquerdo.add(check);
      panelDireito.add(button);

      this.setPreferredSize(new Dimension(90, 30));
      this.setMinimumSize(new Dimension(90, 30));

      // Starting unchecked leaves the button disabled through habilitaBotao, so the user must tick
      // the checkbox before opening the dialog.
      check.setSelected(false);
      habilitaBotao();

      check.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            habilitaBotao();
         }
      });
      button.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            try {
               // The dialog is created once and reused, but its data is reloaded from the database
               // on every click.
               if (dialogo == null) {
                  dialogo = DialogoFiltroFilial.novaInstancia(Laboratorio.getInstancia(), textoFiltro,
                        nomesColunas, tamanhoColunas);
               }
               ArrayList<Object[]> matriz = getDadosExibir();
               dialogo.setDados(matriz, colunaOrdenacao);
               // Restores the previous choice so that reopening shows the rows already picked; an
               // empty selection is not pushed.
               if (!selecionados.isEmpty()) {
                  dialogo.setSelecionados(selecionados);
               }
               // With the dialog modal, setVisible returns only once it is closed, so ok() and
               // getSelecionados read the finished choice; when ok() is false the old selection
               // and tooltip stay.
               dialogo.setModal(true);
               dialogo.setVisible(true);
               if (dialogo.ok()) {
                  selecionados = dialogo.getSelecionados();
                  setToolTipSelecionados();
               }
            } catch (SQLException ex) {
               // A query failure is shown to the user instead of propagating, and the selection is
               // left as it was.
               ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace());
               return;
            }
         }
      });
   }

   public String getTituloFiltro() {
      return textoFiltro;
   }

   public String getTabelaFiltro() {
      return tabela_principal;
   }

   /**
    * Precondition: the dialog must already exist, through the button or selectAll, because dialogo
    * is used without a null check.
    */
   public void setTamanhoColunas(int[] tamanhos) {
      dialogo.setColumnSizes(tamanhos);
   }

   /**
    * Counts from the dialog rather than from the selecionados field; returns 0 before the dialog
    * exists or when it reports no list.
    */
   public int getContagemSelecionados() {
      if (dialogo == null) {
         return 0;
      }
      ArrayList<Object[]> matriz = dialogo.getSelecionados();
      if (matriz == null) {
         return 0;
      }
      return matriz.size();
   }

   private int getQuantidadeRegistros() {
      if (dialogo == null) {
         return 0;
      }
      return dialogo.getQtdeRegistros();
   }

   /**
    * Joins a table to the main table on equally named columns. For main "t", join "j" and
    * campos_on {"c"} the condition is "t.c = j.c". Calls with a null table or no ON fields are
    * ignored, and repeated tables, conditions and fields are added only once.
    */
   public void adicionarJoinTabelaPrincipal(String tabela_join, String[] campos_on, String[] campos_select,
         String[] campos_exibir) {
      if ((tabela_join == null) || (campos_on == null) || (campos_on.length == 0)) {
         return;
      }
      if (!tabelas_join.contains(tabela_join)) {
         tabelas_join.add(tabela_join);
      }
      // Reusing the stored list lets later calls for the same table add conditions instead of
      // replacing them.
      ArrayList<String> campos_join = join_on.get(tabela_join);
      if (campos_join == null) {
         campos_join = new ArrayList<>();
      }
      // on tabela_principal.campo = tabela_join.campo
      for (String campo : campos_on) {
         String on = new StringBuilder(tabela_principal).append(".").append(campo)
               .append(" = ").append(tabela_join).append(".").append(campo).toString();
         if (!campos_join.contains(on)) {
            campos_join.add(on);
         }
      }
      join_on.put(tabela_join, campos_join);
      // se a tabela adicional tiver campos na seleção ou exibição, é preciso
      // adicioná-los também ao array de colunas a manipular
      if ((campos_select != null) && (campos_select.length > 0)) {
         for (String campo : campos_select) {
            String tabelacampo = new StringBuilder(tabela_join).append(".").append(campo).toString();
            if (!this.campos_select.contains(tabelacampo)) {
               this.campos_select.add(tabelacampo);
            }
         }
      }
      if ((campos_exibir != null) && (campos_exibir.length > 0)) {
         for (String campo : campos_exibir) {
            String tabelacampo = new StringBuilder(tabela_join).append(".").append(campo).toString();
            if (!this.campos_exibir.contains(tabelacampo)) {
               this.campos_exibir.add(tabelacampo);
            }
         }
      }
   }

   /**
    * Like adicionarJoinTabelaPrincipal, but the left side of each condition is tabela_secundaria,
    * e.g. "s.c = j.c". Joins are written in registration order, so by SQL rules tabela_secundaria
    * must be the main table or a table registered earlier. It is not added to tabelas_join here.
    */
   public void adicionarJoinTabelaSecundaria(String tabela_join, String tabela_secundaria,
         String[] campos_on, String[] campos_select,
         String[] campos_exibir) {
      if ((tabela_join == null) || (tabela_secundaria == null)
            || (campos_on == null) || (campos_on.length == 0)) {
         return;
      }
      if (!tabelas_join.contains(tabela_join)) {
         tabelas_join.add(tabela_join);
      }
      ArrayList<String> campos_join = join_on.get(tabela_join);
      if (campos_join == null) {
         campos_join = new ArrayList<>();
      }
      // on tabela_secundaria.campo = tabela_join.campo
      for (String campo : campos_on) {
         String on = new StringBuilder(tabela_secundaria).append(".").append(campo)
               .append(" = ").append(tabela_join).append(".").append(campo).toString();
         if (!campos_join.contains(on)) {
            campos_join.add(on);
         }
      }
      join_on.put(tabela_join, campos_join);
      if ((campos_select != null) && (campos_select.length > 0)) {
         for (String campo : campos_select) {
            if (!this.campos_select.contains(tabela_join.concat(".").concat(campo))) {
               this.campos_select.add(tabela_join.concat(".").concat(campo));
            }
         }
      }
      if ((campos_exibir != null) && (campos_exibir.length > 0)) {
         for (String campo : campos_exibir) {
            if (!this.campos_exibir.contains(tabela_join.concat(".").concat(campo))) {
               this.campos_exibir.add(tabela_join.concat(".").concat(campo));
            }
         }
      }
   }

   /**
    * The value is appended exactly as given, so a text value must already carry its SQL quotes:
    * ("t", "c", "'A'") gives "t.c = 'A'". Calls with any null argument are ignored.
    */
   public void adicionarCondicaoWhere(String tabela, String campo, String valor) {
      if ((tabela == null) || (campo == null) || (valor == null)) {
         return;
      }
      valores_where.add(new StringBuilder(tabela).append(".").append(campo).append(" = ")
            .append(valor).toString());
   }

   /**
    * Adiciona uma dependência da tabela principal: o registro referenciado
    * deverá existir na filial de destino antes da exportação do registro
    * principal.
    *
    * @param d
    */
   public void adicionarDependencia(Dependencia d) {
      // contains relies on Dependencia.equals, so what counts as a duplicate is decided by that
      // class.
      if (!lista_dependencias.contains(d)) {
         lista_dependencias.add(d);
      }
   }

   public void adicionarDependencia(String tabela, String[] campos_chave_origem, String[] campos_chave_destino) {
      Dependencia d = new Dependencia(tabela, campos_chave_origem, campos_chave_destino);
      if (!lista_dependencias.contains(d)) {
         lista_dependencias.add(d);
      }
   }

   /**
    * A tabela informada é um registro agregado da tabela principal, ou seja, é
    * uma tabela "filha" - registro dependente. Quando o registro existir na
    * base de destino, a rotina de exportação deverá fazer update deste registro
    * também; caso contrário, fará o insert.
    *
    * @param a Agregada
    */
   public void adicionarAgregada(Agregada a) {
      if (!lista_agregadas.contains(a)) {
         lista_agregadas.add(a);
      }
   }

   public void adicionarAgregada(String tabela, String[] campos_chave) {
      Agregada a = new Agregada(tabela, campos_chave);
      if (!lista_agregadas.contains(a)) {
         lista_agregadas.add(a);
      }
   }

   /**
    * Executa uma query para retornar os dados a se exibir na interface de
    * seleção do filtro
    *
    * @return
    * @throws java.sql.SQLException
    */
   private ArrayList<Object[]> getDadosExibir() throws SQLException {
      // Builds "select fields from main", then for each joined table "join j on main.fil_codigo =
      // j.fil_codigo and ...", then "where main.fil_codigo = <filialPadrao>" followed by each
      // extra condition. Only rows of the default branch are listed, and joined rows must belong
      // to the same branch.
      Statement s = Conexao.getStatement();
      StringBuilder query = new StringBuilder("select ");
      for (int i = 0; i < campos_select.size(); i++) {
         query.append(campos_select.get(i));
         if (i < campos_select.size() - 1) {
            query.append(", ");
         }
      }
      query.append(" from ");
      query.append(tabela_principal);

      for (String tabela_join : tabelas_join) {
         query.append(" join ");
         query.append(tabela_join);
         query.append(" on ");
         query.append(tabela_principal);
         query.append(".fil_codigo = ");
         query.append(tabela_join);
         query.append(".fil_codigo");

         ArrayList<String> campos_join = join_on.get(tabela_join);
         for (int i = 0; i < campos_join.size(); i++) {
            query.append(" and ");
            query.append(campos_join.get(i));
         }
      }
      query.append(" where ");
      query.append(tabela_principal);
      query.append(".fil_codigo = ");
      query.append(Variaveis.filialPadrao);
      for (int i = 0; i < valores_where.size(); i++) {
         query.append(" and ");
         query.append(valores_where.get(i));
      }
      ResultSet rs = null;
      ArrayList<Object[]> matriz = new ArrayList<>();
      try {
         rs = s.executeQuery(query.toString());
         // Each display field is read by its column label without the table prefix ("j.nome" is
         // read as "nome"), so every display field must also be in the select list or getObject
         // throws SQLException.
         while (rs != null && rs.next()) {
            Object[] linha = new Object[campos_exibir.size()];
            for (int i = 0; i < campos_exibir.size(); i++) {
               linha[i] = rs.getObject(campos_exibir.get(i).substring(
                     campos_exibir.get(i).indexOf(".") + 1));
            }
            matriz.add(linha);
         }
      } finally {
         if (rs != null) {
            rs.close();
         }
      }
      return matriz;
   }

   /**
    * Retorna um array com os índices das colunas-chaves definidas para
    * identificação no filtro para exportação para outra filial
    *
    * @return
    * @throws java.lang.Exception
    */
   private int[] getIndicesColunasChaves() throws Exception {
      // Turns each key into its position in campos_exibir; keys ["t.a","t.b"] against display
      // ["t.b","t.x","t.a"] give [2, 0]. A key not shown in the dialog raises an Exception naming
      // it.
      int[] indices = new int[primary_keys.size()];
      for (int i = 0; i < primary_keys.size(); i++) {
         indices[i] = campos_exibir.indexOf(primary_keys.get(i));
         if (indices[i] == -1) {
            throw new Exception("Nome de coluna-chave incorreto: " + primary_keys.get(i));
         }
      }
      return indices;
   }

   /**
    * Retorna um Hashtable com a chave primária da tabela e as ids das linhas a
    * serem utilizadas no Where utilizando a query 'IN'
    *
    * @return
    * @throws java.lang.Exception
    */
   private Hashtable<String, String> getChavesValoresParaSelect() throws Exception {
      // Reads the selection directly from the dialog, so dialogo must not be null; returns null
      // when nothing is selected.
      Hashtable chaves_valores = new Hashtable();
      ArrayList<Object[]> selecionados = dialogo.getSelecionados();
      if (selecionados.size() <= 0) {
         return null;
      }
      int[] key_indices = getIndicesColunasChaves();
      // (chave1, chave2) in ((v1, v2), (v3, v4)): mantém os valores de cada linha juntos
      StringBuilder colunas = new StringBuilder("(");
      for (int i = 0; i < primary_keys.size(); i++) {
         colunas.append(primary_keys.get(i));
         if (i < primary_keys.size() - 1) {
            colunas.append(", ");
         }
      }
      colunas.append(")");
      StringBuilder valores = new StringBuilder("(");
      for (int row = 0; row < selecionados.size(); row++) {
         Object[] linha = selecionados.get(row);
         valores.append("(");
         for (int i = 0; i < primary_keys.size(); i++) {
            // Values go through bdValue: numbers and booleans appear as is, nulls as null, and
            // other values through StringUtil.textoDBEscape.
            valores.append(bdValue(linha[key_indices[i]]));
            if (i < primary_keys.size() - 1) {
               valores.append(", ");
            }
         }
         valores.append(")");
         if (row < selecionados.size() - 1) {
            valores.append(", ");
         }
      }
      valores.append(")");
      chaves_valores.put(colunas.toString(), valores.toString());
      return chaves_valores;
   }

   /**
    * Retorna os dados da query 'select' para exportação: a primeira linha
    * contém os nomes das colunas e as demais os valores
    *
    * @return
    * @throws java.lang.Exception
    */
   public ArrayList<Object[]> getDadosExportar(boolean export_all, int iteracao) throws Exception {
      // Returns an empty list when nothing is selected, even with export_all set. Otherwise
      // export_all drops the key filter and pages through every default-branch row of the main
      // table, and iteracao picks the page. The result is a header row of column names followed by
      // value rows, or an empty list when the page has no rows.
      ArrayList<Object[]> matriz = new ArrayList<>();
      Hashtable<String, String> chaves_valores = getChavesValoresParaSelect();
      if ((chaves_valores == null) || (chaves_valores.size() < 1)) {
         return matriz;
      }
      Statement s = Conexao.getStatement();
      StringBuilder query = new StringBuilder();
      query.append(" select * ");
      query.append("   from ").append(tabela_principal);
      query.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
      if (!export_all) {
         Enumeration<String> chaves = chaves_valores.keys();
         while (chaves.hasMoreElements()) {
            String chave = chaves.nextElement();
            query.append(" and ").append(chave).append(" in ").append(chaves_valores.get(chave));
         }
      }
      query.append("  limit ").append(FiltroExportaFilial.OFFSET);
      query.append(" offset ").append((FiltroExportaFilial.OFFSET * iteracao));
      ResultSet rs = null;
      try {
         rs = s.executeQuery(query.toString());
         // The first next() only tests whether the page has rows; beforeFirst rewinds so that the
         // inner loop also reads the first row. The inner loop exhausts the cursor, which then
         // ends this outer loop. Rewinding requires the statement from Conexao to produce a
         // scrollable result.
         while (rs != null && rs.next()) {
            rs.beforeFirst();
            if (rs != null) {
               ResultSetMetaData md = rs.getMetaData();

               // One slot fewer than the column count because fil_codigo is left out; this assumes
               // the table has exactly one column of that name.
               String[] nomes = new String[md.getColumnCount() - 1];
               // a coluna fil_codigo fica de fora
               boolean found_filial = false;
               for (int i = 0; i < md.getColumnCount(); i++) {
                  if (! md.getColumnName(i + 1).equals("fil_codigo")) {
                     // Columns after fil_codigo shift one slot left: for (a, fil_codigo, b), a
                     // goes to 0 and b, at i = 2, goes to 1.
                     nomes[(!found_filial) ? i : i - 1] = md.getColumnName(i + 1);
                  }
                  else {
                     found_filial = true;
                  }
               }
               // os nomes das colunas vêm na primeira linha, para se fazer
               // a correspondência
               matriz.add(nomes);
               int conta = 0;
               while (rs.next()) {
                  Object[] linha = new Object[md.getColumnCount() - 1];
                  found_filial = false;
                  for (int i = 0; i < md.getColumnCount(); i++) {
                     if (! md.getColumnName(i + 1).equals("fil_codigo")) {
                        // Values are stored already in SQL literal form by bdValue, so
                        // executaInserts can paste them into statements as they are.
                        linha[(!found_filial) ? i : i - 1] = bdValue(rs.getObject(i + 1));
                     }
                     else {
                        found_filial = true;
                     }
                  }
                  matriz.add(linha);
               }
            }
         }
      } finally {
         if (rs != null) {
            rs.close();
         }
      }
      return matriz;
   }

   /**
    * Roda o Insert para colocar os dados da tabela e das tabelas ligadas no
    * banco de dados - filial de destino. Registros já existentes na filial de
    * destino são atualizados. Retorna um Set com todas as tabelas afetadas
    * pelo processo. Ao final, dados_exportar é esvaziada.
    *
    * @param dados_exportar - legenda no topo e dados a seguir
    *
    * @param filial_destino
    *
    * @throws SQLException
    */
   public Set<String> executaInserts(ArrayList<Object[]> dados_exportar, int qtdeTotal, String filial_destino,
         Statement st, JProgressBar progressoAtual) throws SQLException {
      progressoAtual.setMaximum(100);
      Set<String> tabelas = new HashSet<>();
      // Needs the header plus at least one row; otherwise it returns an empty set without touching
      // the list.
      if ((dados_exportar == null) || (dados_exportar.size() <= 1)) {
         return tabelas;
      }
      ArrayList<Object[]> nomes_colunas_atu = new ArrayList<>();

      // legenda
      Object[] nomes_colunas = dados_exportar.remove(0);
      ArrayList<Object[]> listaUpdate = new ArrayList<>();

      int contador = 0;
      System.gc();
      // percorre uma cópia, pois os registros existentes são removidos de dados_exportar
      ArrayList<Object[]> lista = (ArrayList<Object[]>) dados_exportar.clone();
      int x = 0;
      // resolve as dependências e separa os registros que já existem na filial de destino
      for (Object[] linha : lista) {
         Hashtable<String, String> campos_valores = new Hashtable<>();
         // Maps unqualified column names to literal-form values; nulls already arrive as the text
         // "null" from bdValue, so toString does not meet a Java null here.
         for (int i = 0; i < nomes_colunas.length; i++) {
            campos_valores.put(nomes_colunas[i].toString(), linha[i].toString());
         }

         /*
          * Resolução das dependências
          *
          */
         for (Dependencia d : lista_dependencias) {
            ArrayList<String> tabelas_novas = executaInsertsResolucaoDependencia(
                  d, filial_destino, campos_valores, st);
            tabelas.addAll(tabelas_novas);
         }
         if (tabela_principal.equals("labexterno")) {
            exportaSequenceLabExterno(filial_destino, campos_valores);
         }
         // Column names are prefixed with the main table to match the qualified primary_keys, but
         // are stored unqualified for the where clause.
         Hashtable<String, String> pk_valor = new Hashtable<>();
         for (int i = 0; i < nomes_colunas.length; i++) {
            String chave = new StringBuilder(tabela_principal).append(".").append(nomes_colunas[i]).toString();
            if (primary_keys.contains(chave)) {
               pk_valor.put(nomes_colunas[i].toString(), linha[i].toString());
            }
         }
         // An existing row leaves dados_exportar, so the insert loop sees only new rows. It is
         // queued for update and also kept in nomes_colunas_atu so that the aggregate step can
         // still reach it.
         if (existeRegistro(pk_valor, filial_destino)) {
            dados_exportar.remove(linha);
            nomes_colunas_atu.add(linha);
            listaUpdate.add(linha);
         }
         contador++;
         if (contador == QTDE_REGISTRO_COMMIT) {
            // Connection.commit throws SQLException in auto-commit mode, so st must come from a
            // connection with auto-commit turned off.
            st.getConnection().commit();
            System.gc();
            contador = 0;
         }
      }
      st.getConnection().commit();
      contador = 0;
      System.gc();
      x = 0;
      // insere os registros que ainda não existem na filial de destino
      for (Object[] linha : dados_exportar) {
         // Header [a, b], row ["1", "'x'"] and destination "3" give "insert into t (a, b,
         // fil_codigo) values (1, 'x', 3);", with backslashes in values doubled first.
         StringBuilder query = new StringBuilder("insert into ");
         query.append(tabela_principal);
         query.append(" (");
         for (int i = 0; i < nomes_colunas.length; i++) {
            Object col = nomes_colunas[i];
            query.append(col.toString());
            query.append(", ");
         }
         query.append("fil_codigo)");
         query.append(" values (");
         for (int i = 0; i < nomes_colunas.length; i++) {
            query.append(validaContraBarra(linha[i].toString()));
            query.append(", ");
         }
         query.append(filial_destino);
         query.append(");");
         st.executeUpdate(query.toString());
         contador++;
         if (contador == QTDE_REGISTRO_COMMIT) {
            st.getConnection().commit();
            System.gc();
            contador = 0;
         }
      }
      st.getConnection().commit();
      contador = 0;
      System.gc();
      x = 0;
      // Rewrites every header column, keys included, on the destination row with the same key
      // values: "update t set a = 1, b = 'x' where fil_codigo = 3 and a = 1;".
      for (Object[] linha : listaUpdate) {
         StringBuilder query = new StringBuilder();
         query.append(" update ").append(tabela_principal);
         query.append(" set ");
         for (int i = 0; i < nomes_colunas.length; i++) {
            if (i > 0) {
               query.append(", ");
            }
            Object col = nomes_colunas[i];
            query.append(col.toString());
            query.append(" = ");
            query.append(validaContraBarra(linha[i].toString()));
         }
         // identificado somente pelas chaves primárias
         Hashtable<String, String> pk_valor = new Hashtable<>();
         for (int i = 0; i < nomes_colunas.length; i++) {
            String chave = new StringBuilder(tabela_principal).append(".").append(nomes_colunas[i]).toString();
            if (primary_keys.contains(chave)) {
               pk_valor.put(nomes_colunas[i].toString(), linha[i].toString());
            }
         }
         query.append(" where fil_codigo = ").append(filial_destino);
         Enumeration<String> chaves = pk_valor.keys();
         while (chaves.hasMoreElements()) {
            query.append(" and ");
            String chave = chaves.nextElement();
            String valor = pk_valor.get(chave);
            query.append(chave);
            query.append(" = ");
            query.append(valor);
         }
         query.append(";");
         st.executeUpdate(query.toString());
         contador++;
         if (contador == QTDE_REGISTRO_COMMIT) {
            st.getConnection().commit();
            System.gc();
            contador = 0;
         }
      }
      st.getConnection().commit();
      // Existing rows are added back so that the aggregate step covers both inserted and updated
      // main rows.
      dados_exportar.addAll(nomes_colunas_atu);

      contador = 0;
      System.gc();
      x = 0;
      /**
       * Rotina para tratar as tabelas agregadas: caso não existam na filial
       * de destino, serão feitos os inserts; caso contrário, os updates.
       */
      for (Object[] linha : dados_exportar) {
         Hashtable<String, String> campos_valores = new Hashtable<>();
         for (int i = 0; i < nomes_colunas.length; i++) {
            campos_valores.put(nomes_colunas[i].toString(), linha[i].toString());
         }
         // Strips the table prefix from the keys, "t.a" becoming "a", to match the unqualified
         // names in campos_valores.
         String[] chaves_tab_principal = primary_keys.toArray(new String[primary_keys.size()]);
         for (int i = 0; i < chaves_tab_principal.length; i++) {
            chaves_tab_principal[i] = chaves_tab_principal[i].substring(chaves_tab_principal[i].indexOf(".") + 1);
         }
         String[] valores_chaves = new String[chaves_tab_principal.length];
         for (int i = 0; i < chaves_tab_principal.length; i++) {
            valores_chaves[i] = campos_valores.get(chaves_tab_principal[i]);
         }
         for (Agregada a : lista_agregadas) {
            ArrayList<Hashtable<String, String>> registros = a.getRegistrosFilialOrigem(
                  chaves_tab_principal, valores_chaves, st);
            String[] chaves = a.getCamposChave();
            for (Hashtable<String, String> reg : registros) {
               ArrayList<Dependencia> deps = a.getListaDependencias();
               for (Dependencia d : deps) {
                  ArrayList<String> tabelas_novas = executaInsertsResolucaoDependencia(
                        d, filial_destino, reg, st);
                  tabelas.addAll(tabelas_novas);
               }
               String[] valores = new String[chaves.length];
               Hashtable<String, String> ch_valores = new Hashtable<>();
               for (int j = 0; j < chaves.length; j++) {
                  valores[j] = reg.get(chaves[j]);
                  ch_valores.put(chaves[j].substring(chaves[j].indexOf(".") + 1), valores[j]);
               }
               if (!a.existeRegistroAgregada(valores, filial_destino)) {
                  String tabela = a.executaInsert(reg, filial_destino, st);
                  tabelas.add(tabela);
               }
               else {
                  a.executaUpdate(reg, filial_destino, valores, st);
               }
            }
         }
         contador++;
         if (contador == QTDE_REGISTRO_COMMIT) {
            st.getConnection().commit();
            System.gc();
            st.clearBatch();
            contador = 0;
         }
      }
      // The caller's list ends empty; the returned set always includes the main table along with
      // every table reported by dependency and aggregate inserts.
      dados_exportar.clear();
      tabelas.add(tabela_principal);
      return tabelas;
   }

   /**
    * Cria um novo sequence para lote de exame exportado a partir do laboratório
    * externo
    *
    * @param filial_destino
    * @param campos_valores
    */
   private void exportaSequenceLabExterno(String filial_destino, Hashtable<String, String> campos_valores) {
      // Looks up the PostgreSQL catalog pg_class for the relation
      // codigolote_<destination>_<lae_codigo>_sequence and creates it when absent; destination "3"
      // with code "7" gives codigolote_3_7_sequence. Errors are shown to the user rather than
      // thrown, so the export goes on.
      Statement st = Conexao.getStatement();
      StringBuilder sb = new StringBuilder();
      String labExterno = campos_valores.get("lae_codigo");
      sb.append("select c.relname from pg_class c ");
      sb.append("where c.relname = 'codigolote_").append(filial_destino);
      sb.append("_").append(labExterno).append("_sequence'");
      try {
         ResultSet rs = Conexao.executeQuery(st, sb.toString());
         if (!rs.next()) {
            Conexao.execute(Variaveis.filialPadrao, st, "create sequence codigolote_"
                  + filial_destino + "_" + labExterno + "_sequence");
         }
      } catch (SQLException e) {
         ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível criar o sequence " + e.getMessage(),
               e.getStackTrace());
      }
   }

   /**
    * Atualiza a barra de progresso com o valor de x proporcional ao intervalo
    * entre min e max
    *
    * @param x
    * @param ult
    * @param min
    * @param max
    */
   private void atualizaProgressoAtual(JProgressBar progresso, int x, int ult, int min, int max) {
      // Maps x from the range 0..ult linearly onto min..max: x = 50, ult = 200, min = 20 and max =
      // 60 give 50 * 40 / 200 + 20 = 30.
      double xAux = x, ultAux = ult, minAux = min, maxAux = max;
      Double y = new Double(xAux * (maxAux - minAux) / ultAux + minAux);

      progresso.setValue(y.intValue());
      progresso.revalidate();
      progresso.repaint();
   }

   /**
    * Duplica as contra-barras presentes no valor, para uso dentro das Strings
    * na sintaxe SQL
    *
    * @param valor
    */
   private String validaContraBarra(String valor) {
      // Each backslash is emitted twice and every other character once, e.g. a\b becomes a\\b.
      StringBuilder bui = new StringBuilder();
      for (int i = 0; i < valor.length(); i++) {
         char c = valor.charAt(i);
         if (c == '\\') {
            bui.append("\\");
         }
         bui.append(c);
      }
      return bui.toString();
   }

   /**
    * Busca o registro da dependência na filial de origem e o insere na filial
    * de destino, caso ainda não exista lá
    *
    * @param d
    * @param filial_destino
    * @param campos_valores
    * @param st
    * @return
    */
   private ArrayList<String> executaInsertsResolucaoDependencia(Dependencia d,
         String filial_destino, Hashtable<String, String> campos_valores,
         Statement st) throws SQLException {
      // Reads the row's values for the origin key columns and asks the Dependencia for the source
      // record under the destination key names. It renames matching origin columns to destination
      // names, with origin ["x"] and destination ["y"] turning column "x" into "y", and inserts
      // only if the record is absent from the destination. It returns the tables the insert
      // reports, or an empty list.
      ArrayList<String> tabelas = new ArrayList<>();
      String[] chaves_origem = d.getCamposChaveOrigem();
      String[] chaves_destino = d.getCamposChaveDestino();
      String[] valores = new String[chaves_origem.length];
      for (int i = 0; i < chaves_origem.length; i++) {
         valores[i] = campos_valores.get(chaves_origem[i]);
      }
      Hashtable<String, String> registro = d.getRegistroFilialOrigem(chaves_destino,
            valores, st);
      if ((registro != null) && (!registro.isEmpty())) {
         ArrayList<String> colunas = new ArrayList<>();
         ArrayList<String> dados = new ArrayList<>();
         // Column names and values are collected from the same key list in the same order, so
         // position j of colunas always matches position j of dados.
         Enumeration<String> cols = registro.keys();
         while (cols.hasMoreElements()) {
            colunas.add(cols.nextElement());
         }
         for (String nome : colunas) {
            dados.add(registro.get(nome));
         }
         for (int j = 0; j < colunas.size(); j++) {
            for (int k = 0; k < chaves_origem.length; k++) {
               if (colunas.get(j).equals(chaves_origem[k])) {
                  colunas.set(j, chaves_destino[k]);
                  break;
               }
            }
         }
         // se a dependência já existe na filial de destino, não é preciso inserir
         if (!d.existeRegistroDependencia(valores, filial_destino, st)) {
            ArrayList<String> tabelas_novas = d.executaInsertsRegistroDependencia(
                  colunas.toArray(new String[colunas.size()]),
                  dados.toArray(new String[dados.size()]), filial_destino, st);
            tabelas.addAll(tabelas_novas);
         }
      }
      return tabelas;
   }

   /**
    * Turns a value into SQL literal text: null becomes null, numbers and booleans stay as they
    * are, a value whose text is "null" passes unchanged, and anything else goes through
    * StringUtil.textoDBEscape.
    */
   private String bdValue(Object o) {
      if (o == null) {
         return "null";
      }
      if (o instanceof Number || o instanceof Boolean || o.toString().equals("null")) {
         return o.toString();
      }
      return new StringBuilder(StringUtil.textoDBEscape(o.toString())).toString();
   }

   /**
    * Testa se o registro existe ou não
    *
    * @param chave_valor
    * @param filial_destino
    * @return
    */
   public boolean existeRegistro(Hashtable<String, String> chave_valor, String filial_destino) throws SQLException {
      // Counts destination-branch rows of the main table matching every key; the values are pasted
      // as given, so they must be in literal form, as executaInserts supplies them. Returns true
      // when the count is above zero.
      Statement s = Conexao.getStatement();
      Enumeration<String> chaves = chave_valor.keys();
      StringBuilder query = new StringBuilder();
      query.append(" select count(1) as qtd ");
      query.append("   from ").append(tabela_principal);
      query.append("  where fil_codigo = ").append(filial_destino);
      while (chaves.hasMoreElements()) {
         query.append(" and ");
         String chave = chaves.nextElement();
         String valor = chave_valor.get(chave);
         query.append(chave);
         query.append(" = ");
         query.append(valor);
      }
      query.append(" limit 1");
      ResultSet rs = null;
      try {
         rs = s.executeQuery(query.toString());
         if (rs != null && rs.next()) {
            return (rs.getInt("qtd") > 0);
         }
         return false;
      } finally {
         if (rs != null) {
            rs.close();
         }
      }
   }

   /**
    * Runs on every checkbox toggle; it also clears the tooltip, while the selecionados list is
    * kept.
    */
   private void habilitaBotao() {
      button.setEnabled(check.isSelected());
      setToolTipText("");
   }

   public boolean isSelected() {
      return check.isSelected();
   }

   /**
    * Also calls the overridden setEnabled, so setSelected(false) disables the checkbox itself as
    * well as the button.
    */
   public void setSelected(boolean selected) {
      check.setSelected(selected);
      this.setEnabled(selected);
   }

   public void setColunaHint(int coluna) {
      colunaHint = coluna;
   }

   /**
    * Empties the selection list in place and resets the checkbox and tooltip; the dialog object is
    * left as it is.
    */
   public void clear() {
      check.setSelected(false);
      setToolTipText("");
      if (!selecionados.isEmpty()) {
         selecionados.clear();
      }
   }

   @Override
   public void setEnabled(boolean enabled) {
      check.setEnabled(enabled);
      // The button is enabled only when the panel is enabled and the checkbox is ticked; disabling
      // always turns it off.
      button.setEnabled((enabled) ? check.isSelected() : enabled);
   }

   public int getQtdeRegistros() {
      if (dialogo != null) {
         return dialogo.getQtdeRegistros();
      }
      return 0;
   }

   /**
    * Builds and loads the dialog only when it does not exist yet, then takes the selection it
    * returns; the tooltip is not refreshed here and errors are shown to the user.
    */
   public void selectAll(boolean selected) {
      try {
         if (dialogo == null) {
            dialogo = DialogoFiltroFilial.novaInstancia(Laboratorio.getInstancia(), textoFiltro,
                  nomesCols, sizesCols);
            ArrayList<Object[]> matriz = getDadosExibir();
            dialogo.setDados(matriz, colOrdenacao);
         }
         selecionados = dialogo.selectAll(selected);
      } catch (Exception ex) {
         ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.toString()
               + "\n" + ex.getMessage(), ex.getStackTrace());
         return;
      }
   }

   private void setToolTipSelecionados() {
      StringBuilder tooltip = new StringBuilder();
      int col = colunaHint;
      // A hint column outside campos_exibir falls back to column 0.
      col = (col < campos_exibir.size()) ? col : 0;
      tooltip.append("<html><b>Filtro selecionado: </b><br>");
      int i = -1;
      for (Object[] linha : selecionados) {
         i++;
         tooltip.append("<li>");
         tooltip.append(linha[col]);
         tooltip.append((i < selecionados.size()) ? "<br>" : "");
         // After the twelfth row, at i = 11, an ellipsis item is added and the loop stops, so at
         // most twelve values are listed.
         if (i > 10) {
            tooltip.append("<li>...");
            break;
         }
      }
      tooltip.append("</html>");
      setToolTipText(tooltip.toString());
   }

   @Override
   public String toString() {
      // When ticked, the title is followed by the loaded row count and the dialog's selected
      // count, e.g. "T (40/3)"; both are 0 before the dialog exists.
      return check.getText() + ((isSelected()) ? " (" + getQtdeRegistros() + "/" + getContagemSelecionados() + ")" : "");
   }

   public JButton getBotaoFiltrar() {
      return button;
   }
}
