/*
 * Builds and runs the SQL for batch material reception. It updates an exam entry with collection
 * and delivery data, reads a requisition's expected delivery date and can raise it, and reads the
 * branch's web base code. Values are concatenated into the SQL text: quoted text goes through
 * getStringSql and numeric codes through getNumeroSql. Updates run on the caller's Statement
 * through Conexao.execute, while the two reads open and close their own ConexaoTemporaria
 * statement.
 */
package evtevex.laboratorio.triagem.apoio.conferencialote;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Optional;

public class ConferenciaLoteDao {

  private static final String ASPA = "'";
  private static final String NULL = " null ";

  public void atualizarJejumEEntregaNoExame(Statement st,
                                            String dataEntrega,
                                            String jejum,
                                            Registro reg) throws SQLException {

    StringBuilder update = new StringBuilder("update examerequisicao set ");

    // Clears the situation, sets the material date to the database clock and records the logged-in
    // user as the receiver.
    update.append(" exr_situacao = '' ");
    update.append(", exr_datamaterial = current_timestamp ");
    update.append(", usr_codmaterial = ").append(getStringSql(Variaveis.login));
    update.append(", exr_dataentregaprev = ").append(getStringSql(dataEntrega));
    update.append(", exr_intervalojejum = ").append(getStringSql(jejum));
    // The row is located by the default branch rather than the record's fil_codigo, together with
    // the requisition, exam and material codes; a non-numeric code raises SQLException before
    // anything is executed.
    update.append(" where fil_codigo = ").append(getNumeroSql(Variaveis.filialPadrao));
    update.append(" and req_codigo = ").append(getNumeroSql(reg.getString("req_codigo")));
    update.append(" and exa_codigo = ").append(getStringSql(reg.getString("exa_codigo")));
    update.append(" and mco_codigo = ").append(getNumeroSql(reg.getString("mco_codigo")));

    Conexao.execute(Variaveis.filialPadrao, st, update.toString());
  }

  public Optional<Date> buscarDataEntregaRequisicao(String codFilial, String codRequisicao) throws SQLException {

    StringBuilder sql = new StringBuilder("select req_dataentregaprev from requisicao");
    sql.append(" where fil_codigo = ").append(getNumeroSql(codFilial));
    sql.append(" and req_codigo = ").append(getNumeroSql(codRequisicao));
    Statement st = ConexaoTemporaria.getStatement();
    ResultSet rs = ConexaoTemporaria.executeQuery(st, sql.toString());
    Optional<Date> dataEntrega = Optional.empty();
    // Stays empty when no requisition row matches or its date is null.
    if (rs.next() && rs.getDate("req_dataentregaprev") != null) {
      dataEntrega = Optional.of(rs.getDate("req_dataentregaprev"));
    }
    ConexaoTemporaria.fecharStatement(st);
    return dataEntrega;
  }

  public void atualizarDataEntregaPrevRequisicao(Statement st,
                                                 Date dataEntregaPrev,
                                                 String codFilial,
                                                 String codRequisicao) throws SQLException {

    StringBuilder sql = new StringBuilder("update requisicao set ");
    // The date is written as yyyy-MM-dd text, quoted like any other string.
    sql.append(" req_dataentregaprev = ").append(getStringSql(Funcoes.formataData("yyyy-MM-dd", dataEntregaPrev)));
    sql.append(" where fil_codigo = ").append(getNumeroSql(codFilial));
    sql.append(" and req_codigo = ").append(getNumeroSql(codRequisicao));
    Conexao.execute(Variaveis.filialPadrao, st, sql.toString());
  }

  public String getBaseWeb() throws SQLException {
    StringBuilder bui = new StringBuilder();
    bui.append("select fil_baseweb from filiais_postocoleta where fil_codigo = ").append(getNumeroSql(Variaveis.filialPadrao));
    Statement st = ConexaoTemporaria.getStatement();
    ResultSet rs = ConexaoTemporaria.executeQuery(st, bui.toString());
    // With no matching row the result is the empty string; a matching row with a null column
    // returns null.
    String baseWeb = "";
    if (rs.next()) {
      baseWeb = rs.getString("fil_baseweb");
    }
    ConexaoTemporaria.fecharStatement(st);
    return baseWeb;
  }

  // Aspas simples no valor sao duplicadas para nao quebrar o literal SQL
  private String getStringSql(String string) {
    // Text that Funcoes.textoVazio reports as empty becomes SQL null; otherwise quotes are doubled
    // and the value is wrapped, so a'b becomes 'a''b'.
    return Funcoes.textoVazio(string) ? NULL : ASPA.concat(string.replace(ASPA, ASPA + ASPA)).concat(ASPA);
  }

  // Codigos numericos sao convertidos para numero antes de entrar no SQL
  private String getNumeroSql(String numero) throws SQLException {
    // Null becomes SQL null; otherwise the value is trimmed and parsed as a long, so " 042 "
    // becomes 42, while "12a" raises SQLException wrapping the NumberFormatException.
    if (numero == null) {
      return NULL;
    }
    try {
      return Long.toString(Long.parseLong(numero.trim()));
    } catch (NumberFormatException e) {
      throw new SQLException("Codigo numerico invalido: " + numero, e);
    }
  }

}
