/*
 * Keeps the access codes granted to one login in a lazily created singleton list. carregarAcessos
 * fills the list from the usuarioacesso table, and getAcesso answers queries against it. Each load
 * clears the list first, so it replaces the previous login's codes, and addAcesso skips codes
 * already present.
 */
package evtevex.comum;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
* Classe que lida com os acessos de um usuário
*/

public class Acesso {

  private static Acesso instancia;

  private ArrayList acessos = new ArrayList();

  private Acesso(){}

  public static Acesso getInstancia() {
    if (instancia == null) {
      instancia = new Acesso();
    }
    return instancia;
  }

  public static void carregarAcessos(String login) {
    Statement st = Conexao.getStatement();
    if (st != null) {
      try {
        getInstancia();
        // Clearing before the query means a failed query leaves the list empty rather than holding
        // the previous login's codes; if no statement is available, the old list stays untouched.
        clearAcesso();
        StringBuilder bui = new StringBuilder("select ass_codigo from usuarioacesso ");
        // Both sides are upper-cased, so the login matches stored codes regardless of letter case.
        bui.append("where upper(usr_codigo) = upper('");
        bui.append(StringUtil.textoDB(login));
        bui.append("')");
        ResultSet res = Conexao.executeQuery(st, bui.toString());
        while (res.next()) {
          addAcesso(res.getLong("ass_codigo"));
        }
        st.close();
      }
      catch (Exception e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Acesso");
      }
    }
  }

  public static boolean possuiAcessoPanelAtendimento()
  {
    return Acesso.getAcesso(Long.parseLong("0000600000"));
  }

  /**
  Retorna verdadeiro se possui o acesso (ou se o código for negativo); deve ser passado um Long.
  */
  public static boolean getAcesso(Object value) {
    // A negative code counts as granted without consulting the list. A value that is absent from
    // the list and is not a Long throws ClassCastException, since only Longs are ever added.
    return (getInstancia().acessos.contains(value) || ((Long) value).longValue() < 0);
  }

  public static boolean getAcesso(long lon) {
    return getAcesso(new Long(lon));
  }

  /**
  Adiciona acesso (coloca na lista).
  */
  public static void addAcesso(long valor) {
    Acesso ins = getInstancia();
    Long newValor = new Long(valor);
    // The containment check keeps each code at most once, even when the table returns duplicate
    // rows.
    if (!ins.acessos.contains(newValor)) {
      ins.acessos.add(newValor);
    }
  }

  public static void clearAcesso() {
    getInstancia().acessos.clear();
  }
}
