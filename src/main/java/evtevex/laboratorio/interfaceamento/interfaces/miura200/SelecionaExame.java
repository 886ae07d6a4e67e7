/*
 * Builds the table of split-out sub-exams for one requested exam. `carregaExamesDesmembrados`
 * reads the stored XML of result values from `interfaceexamerequisicao`, then reads each sub-exam
 * row from `interfaceexamerequisicaodesm`, joined with material data, and turns each row into an
 * `Object[]` sized to the table. `initTableDes` lays out the table's columns, and the fixed
 * positions it gives the tube and situation columns are the ones the loader fills last. It also
 * installs the renderer and the click listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura200;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.StringUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JScrollPane;

public class SelecionaExame extends evtevex.laboratorio.interfaceamento.abas.SelecionaExame {

  public SelecionaExame( AbstractInterfaceamento equipamento, ArrayList exames,
      ArrayList<PanelAbaAbstrata.Coluna> colunas, ArrayList< String > colunasVisiveis,
      ArrayList< String > colunasOcultas ) {

    super( equipamento, exames, colunas, colunasVisiveis, colunasOcultas );
  }

  /**
   * Returns an empty list when no stored XML row matches the five keys; otherwise it returns one
   * array per sub-exam row, in the order the database returns them.
   */
  @Override
  public ArrayList carregaExamesDesmembrados( String fil_codigo, String req_codigo, String exa_codigo,
      String mco_codigo, String int_codigo ) throws SQLException {
    ArrayList dados = new ArrayList();

    Statement s = Conexao.getStatement();

    StringBuilder sql = new StringBuilder();

    sql.append(" select ier_xmlvalores from ");
    sql.append(" interfaceexamerequisicao where ");
    sql.append(" fil_codigo = ?");
    sql.append(" and req_codigo = ?");
    sql.append(" and mco_codigo = ?");
    sql.append(" and exa_codigo = ?");
    sql.append(" and int_codigo = ?");

    PreparedStatement ps = s.getConnection().prepareStatement(sql.toString());
    // The two queries list `mco_codigo` and `exa_codigo` in opposite order, so each statement
    // binds its parameters to match its own placeholders.
    ps.setString(1, fil_codigo);
    ps.setString(2, req_codigo);
    ps.setString(3, mco_codigo);
    ps.setString(4, exa_codigo);
    ps.setString(5, int_codigo);

    ResultSet rs = ps.executeQuery();

    if ( !rs.next() ) {
      return dados;
    }

    String xml = rs.getString("ier_xmlvalores");

    sql.setLength(0);

    sql.append(" select mco_abreviatura, exa_kodigo, erd_situacao , rec_kodigo");
    sql.append(" from interfaceexamerequisicaodesm a ");
    sql.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo ");
    sql.append(" and a.mco_kodigo = b.mco_codigo  ");
    sql.append(" where a.fil_codigo = ?");
    sql.append(" and a.req_codigo = ?");
    sql.append(" and a.exa_codigo = ?");
    sql.append(" and a.mco_codigo = ?");
    sql.append(" and a.int_codigo = ?");

    ps = s.getConnection().prepareStatement(sql.toString());
    ps.setString(1, fil_codigo);
    ps.setString(2, req_codigo);
    ps.setString(3, exa_codigo);
    ps.setString(4, mco_codigo);
    ps.setString(5, int_codigo);

    rs = ps.executeQuery();

    Map< String, Object> dadosXML = StringUtil.getMapDeXML(xml);

    while ( rs.next() ) {

      // The array has one more slot than the table has columns. With 5 columns it has 6 slots:
      // indexes 3 and 4 later take the tube code and the situation, and index 5 stays null.
      Object[] linha = new Object[ tabelaExamesRepetirDes.getColumnCount() + 1 ];

      int col = 0;
      linha[ col++ ] = rs.getString("mco_abreviatura");
      linha[ col++ ] = rs.getString("exa_kodigo");

      for ( PanelAbaAbstrata.Coluna coluna : colunas ) {

        for ( String chave : dadosXML.keySet() ) {

          String campo = chave;

          // Keys such as "resultado@GLI#1" give the field "resultado" and the exam "GLI". A key
          // with '@' must also have '#' after it, or the substring calls throw.
          if ( campo.indexOf("@") < 0 ) {
            continue;
          }

          // chave no formato campo@exame#referencia
          String exame = campo.substring(campo.indexOf("@") + 1, campo.indexOf("#"));
          campo.substring(campo.indexOf("#") + 1);
          campo = campo.substring(0, campo.indexOf("@"));

          // Each match is appended at the next free slot, so values follow the map's key iteration
          // order and not the column order.
          if ( campo.equalsIgnoreCase(coluna.getNomeCampo()) && rs.getString("exa_kodigo").equalsIgnoreCase(exame) ) {
            linha[ col++ ] = dadosXML.get(chave);
          }
        }
      }

      // These two writes overwrite whatever the XML loop placed in the last two table columns.
      linha[ tabelaExamesRepetirDes.getColumnCount() - 2 ] = rs.getString("rec_kodigo");
      linha[ tabelaExamesRepetirDes.getColumnCount() - 1 ] = rs.getString("erd_situacao");
      dados.add(linha);

    }

    return dados;

  }

  @Override
  protected void initTableDes() {
    int col_material = colunasVisiveis.indexOf("Mat.");
    int col_situacao = colunasVisiveis.indexOf("Sit");
    int col_tubo = colunasOcultas.indexOf("Tubo");

    // Adds the visible columns from "Mat." through "Sit", stopping before the last visible entry.
    // The index where the loop stops then picks the column added after the tube column.
    for ( ; col_material <= col_situacao && col_material < (colunasVisiveis.size() - 1); col_material++ ) {
      tabelaExamesRepetirDes.addColumn(colunasVisiveis.get(col_material));

    }

    /**
     * colocar o material colunado no lugar da situacão
     */
    tabelaExamesRepetirDes.addColumn(colunasOcultas.get(col_tubo));

    tabelaExamesRepetirDes.addColumn(colunasVisiveis.get(col_material));
    // The column added last is treated as the situation column. Widths and renderer validation are
    // keyed to it, so it must stay last, matching the loader's final slot.
    col_situacao = tabelaExamesRepetirDes.getColumnCount() - 1;

    tabelaExamesRepetirDes.forceSize(0, 50);
    tabelaExamesRepetirDes.forceSize(1, 50);
    tabelaExamesRepetirDes.forceSize(col_situacao, 60);

    tabelaExamesRepetirDes.setDefaultRenderer(Object.class, rendererTabelaDes);
    // The renderer validates cells using this index, so it has to be set after all the columns
    // exist.
    rendererTabelaDes.setColunaValidacao(col_situacao);

    scrollTabelaDes = new JScrollPane(tabelaExamesRepetirDes);
    tabelaExamesRepetirDes.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked( MouseEvent e ) {
        SelecionaExame.this.tabelaExamesRepetirDes_mouseClicked(e);
      }

    });
  }
}
