/*
 * Manages the asset numbers (patrimônio) attached to a material in a branch. It lists the active
 * ones, meaning mtp_inutilizado is false. It deletes those rows one at a time, but only after
 * podeAlterarPatrimonioMaterial confirms that no row in the transfer, manual-stock or
 * material-interface tables refers to the asset. It also reports whether an asset number already
 * exists in the branch under any material. The map-keyed bean lookup returns a bean only when
 * exactly one row matches; the String-keyed and VO lookups return null.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe de acesso ao banco de dados da classe MaterialPatrimonioBean
 *
 */
public class MaterialPatrimonioDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

  /************************************************************
   * Obtem uma lista de patrimônio ativos de um material
   ************************************************************/
  public Set<MaterialPatrimonioBean> getPatrimoniosMaterial(String filial, String codigoMaterial) throws ThreadDaoException {
    // Only active assets are returned, and the set from load is passed through unchanged, with no
    // conversion of an empty set to null as done elsewhere.
    return this.load(MaterialPatrimonioBean.class, " where fil_codigo = " + filial + " and mat_codigo = " + codigoMaterial + " and mtp_inutilizado = false ");
  }

  /**
   * Remove os patrimônios ativos do material que ainda podem ser alterados
   */
  public void removerPatrimoniosMaterial(String filial, String material) throws SQLException {
    // Two statements are needed: st2 keeps the select's ResultSet open while st runs the deletes,
    // because executing another command on the same statement closes its current ResultSet under
    // JDBC.
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();

    StringBuilder buf = new StringBuilder();
    buf.append(" select mtp_patrimonio ");
    buf.append("   from materialpatrimonio ");
    buf.append("  where fil_codigo = ").append(filial);
    buf.append("    and mat_codigo = ").append(material);
    buf.append("    and mtp_inutilizado = false ");

    ResultSet rs = Conexao.executeQuery(st2, buf.toString());

    // exclui cada patrimônio que pode ser alterado
    while (rs.next()) {

      // indica se o registro pode ser alterado
      boolean alteravel = podeAlterarPatrimonioMaterial(filial, material, rs.getString("mtp_patrimonio"));

      // Assets still referenced elsewhere are skipped and stay in materialpatrimonio.
      if (!alteravel) {
        continue;
      }

      // The buffer still holds the select text, so it is cleared before the delete is built.
      buf.delete(0, buf.length());

      buf.append(" delete from materialpatrimonio ");
      buf.append("  where fil_codigo = ").append(filial);
      buf.append("    and mat_codigo = ").append(material);
      // The asset number is text and goes through StringUtil.textoDBEscape, while filial and
      // material are appended as they are.
      buf.append("    and mtp_patrimonio = ").append(StringUtil.textoDBEscape(rs.getString("mtp_patrimonio")));

      Conexao.executeUpdate(filial, st, buf.toString());
    }

    // Both statements are closed together once every selected row has been handled.
    Conexao.fecharStatement(st, st2);
  }
  
  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return null;
  }
  
  @Deprecated
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    return null;
  }
  
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
    return null;
  }
  
  /**
   * Runs three existence queries in a fixed order and returns false at the first table that has a
   * row with this branch, material and asset number; it returns true only when all three are
   * empty.
   */
  public boolean podeAlterarPatrimonioMaterial(String filial, String codigoMaterial, String patrimonio) throws SQLException {

    StringBuilder buf = new StringBuilder();
    buf.append(" select 1 ");
    buf.append("   from transfestoquematerialpatrimonio ");
    buf.append("  where fil_codigo = ").append(filial);
    buf.append("    and mat_codigo = ").append(codigoMaterial);
    buf.append("    and mtp_patrimonio = ").append(StringUtil.textoDBEscape(patrimonio));

    Statement st = Conexao.getStatement();
    ResultSet rs = Conexao.executeQuery(st, buf.toString());
    if (rs.next()) {
      // patrimonio está sendo transferido
      st.close();
      return false;
    }

    buf.delete(0, buf.length());
    buf.append(" select 1 ");
    buf.append("   from estoquemanualmaterialpatrimonio ");
    buf.append("  where fil_codigo = ").append(filial);
    buf.append("    and mat_codigo = ").append(codigoMaterial);
    buf.append("    and mtp_patrimonio = ").append(StringUtil.textoDBEscape(patrimonio));

    // Each check gets a fresh statement, and the previous one is closed first.
    st.close();
    st = Conexao.getStatement();
    rs = Conexao.executeQuery(st, buf.toString());
    if (rs.next()) {
      // patrimonio usado em estoque manual
      st.close();
      return false;
    }

    buf.delete(0, buf.length());
    buf.append(" select 1 ");
    buf.append("   from interfacematerial ");
    buf.append("  where fil_codigo = ").append(filial);
    buf.append("    and mat_codigo = ").append(codigoMaterial);
    buf.append("    and mtp_patrimonio = ").append(StringUtil.textoDBEscape(patrimonio));

    st.close();
    st = Conexao.getStatement();
    rs = Conexao.executeQuery(st, buf.toString());
    if (rs.next()) {
      // patrimonio usado na interface de material
      st.close();
      return false;
    }

    st.close();
    return true;
  }

  /**
   * Obtém um bean Material Patrimonio
   */
  public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      wheres.add(chave+ "=" + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set matPatrimonio = this.load(MaterialPatrimonioBean.class, where);
    // No match and duplicate matches both yield null; only a single row is returned, cast to
    // MaterialPatrimonioBean.
    if (matPatrimonio == null || matPatrimonio.size() == 0 || matPatrimonio.size() > 1) {
      return null;
    } else {
      return (MaterialPatrimonioBean) matPatrimonio.toArray()[0];
    }
  }

  /**
   * Obtém um VO de um Material Patrimonio
   */
  @Deprecated
  public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
    // não implementado
    return null;
  }

  /**
   * Retorna 'true' caso o patrimônio já tenha sido utilizado com algum outro material
   */
  public boolean patrimonioJaUsado(String filial, String patrimonio) throws SQLException {

    // The material code and the mtp_inutilizado flag are not filtered, so an asset number stored
    // under any material, even one marked unusable, counts as used.
    StringBuilder buf = new StringBuilder();
    buf.append(" select 1 ");
    buf.append("   from materialpatrimonio ");
    buf.append("  where fil_codigo = ").append(filial);
    buf.append("    and mtp_patrimonio = ").append(StringUtil.textoDBEscape(patrimonio));

    ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
    if (rs.next()) {
      // patrimônio já foi utilizado
      return true;
    }

    return false;
  }
}
