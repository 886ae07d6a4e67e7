package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helper methods that run database queries about requisitions, exams, materials and their
 * split (desmembrado) children, returning flags, descriptions, situations, dates and lists of exam records.
 */
public class BDUtil {

  public static synchronized boolean existeRequisicao(String fil_codigo, String req_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select req_codigo from interfaceexamerequisicao where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo).append(" limit 1 ");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    boolean retorno = (rs != null && rs.next());
    ps.close();
    return retorno;
  }

  public static synchronized boolean existeRequisicaoInterface(String fil_codigo, String int_codigo, String req_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select req_codigo from interfaceexamerequisicao where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo).append(" limit 1 ");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    boolean retorno = (rs != null && rs.next());
    ps.close();
    return retorno;
  }

  public static synchronized String getExameMatColetaAbreviatura(String fil_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select a.mco_abreviatura from materialcoleta a left join examematcoleta b ");
    query.append("on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo where b.fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and b.exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and b.mco_codigo = ");
    query.append(mco_codigo);

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    String retorno = (rs != null && rs.next()) ? rs.getString("mco_abreviatura") : null;
    ps.close();
    return retorno;
  }

  public static synchronized String getExameMatColetaDescricao(String fil_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    return getExameMatColetaDescricaoPerformance(fil_codigo, exa_codigo, mco_codigo);
  }

  public static String getExameMatColetaDescricaoPerformance(String fil_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select a.mco_descricao from materialcoleta a left join examematcoleta b ");
    query.append("on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo where b.fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and b.exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and b.mco_codigo = ");
    query.append(mco_codigo);

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    String retorno = (rs != null && rs.next()) ? rs.getString("mco_descricao") : null;
    ps.close();
    return retorno;
  }

  public static synchronized boolean existeExame(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_codigo from interfaceexamerequisicao where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_codigo = ");
    query.append(mco_codigo);
    query.append(" and rec_codigo = ");
    query.append(rec_codigo).append(" limit 1 ");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet ts = ps.executeQuery();
    boolean retorno = (ts != null && ts.next());
    ps.close();
    return retorno;
  }

  public static synchronized boolean existeDesmembramento(String fil_codigo, String int_codigo, String req_codigo, String rec_kodigo, String exa_kodigo, String mco_kodigo) throws SQLException{
    return existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_kodigo, exa_kodigo, mco_kodigo, false);
  }

  public static synchronized boolean existeDesmembramento(String fil_codigo, String int_codigo, String req_codigo, String rec_kodigo, String exa_kodigo, String mco_kodigo, boolean curva) throws SQLException{
    String campoExame = "exa_kodigo = ";
    String campoMaterial = "mco_kodigo = ";

    if (curva) {
      campoExame    = "exa_codigo = ";
      campoMaterial = "mco_codigo = ";
    }

    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo from interfaceexamerequisicaodesm where ");
    query.append("fil_codigo = ").append(fil_codigo);
    query.append(" and int_codigo = ").append(int_codigo);
    query.append(" and req_codigo = ").append(req_codigo);
    query.append(" and rec_kodigo = ").append(rec_kodigo);
    query.append(" and ").append(campoExame).append(DBUtil.bdText(exa_kodigo));
    query.append(" and ").append(campoMaterial).append(mco_kodigo);
    query.append(" limit 1 ");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet ts = ps.executeQuery();
    boolean retorno = (ts != null && ts.next());
    ps.close();
    return retorno;
  }

  public static synchronized String getExmDescricao(String fil_codigo, String exa_codigo) throws SQLException{
    return getExmDescricaoPerformance(fil_codigo, exa_codigo);
  }

  public static String getExmDescricaoPerformance(String fil_codigo, String exa_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_descricao from exames where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));

    Statement st = Conexao.getStatement();
    ResultSet rs = st.executeQuery(query.toString());
    String retorno = (rs != null && rs.next()) ? rs.getString("exa_descricao") : null;
    st.close();
    return retorno;
  }

  public static synchronized String getNomeInterfaceamento(String fil_codigo, String int_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select int_descricao from interface where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);

    Statement st = Conexao.getStatement();
    ResultSet rs = st.executeQuery(query.toString());
    String retorno = (rs != null && rs.next()) ? rs.getString("int_descricao") : "";
    st.close();
    return retorno;
  }

  public static synchronized String getExmAssinatura(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select usr_codigo from interfaceexamerequisicao where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_codigo = ");
    query.append(mco_codigo);
    query.append(" and rec_codigo = ");
    query.append(rec_codigo);

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    String retorno = (rs != null && rs.next()) ? rs.getString("usr_codigo") : "";
    ps.close();
    return retorno;
  }

  public static int getExmSituacao(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    int retorno = -1;

    if (!Funcoes.textoVazio(mco_codigo)) {
      StringBuilder query = new StringBuilder();

      query.append(" select ier_situacao ");
      query.append("   from interfaceexamerequisicao ");
      query.append("  where fil_codigo = ? ");
      query.append("    and int_codigo = ? ");
      query.append("    and req_codigo = ? ");
      query.append("    and exa_codigo = ? ");
      query.append("    and mco_codigo = ? ");
      query.append("    and rec_codigo = ? ");

      PreparedStatement prst = Conexao.getPreparedStatement(query.toString());
      prst.setInt(1, Integer.parseInt(fil_codigo));
      prst.setInt(2, Integer.parseInt(int_codigo));
      prst.setInt(3, Integer.parseInt(req_codigo));
      prst.setString(4, exa_codigo);
      prst.setInt(5, Integer.parseInt(mco_codigo));
      prst.setInt(6, Integer.parseInt(rec_codigo));

      ResultSet rs = Conexao.executeQueryPerformance(prst);
      retorno = (rs != null && rs.next()) ? rs.getInt("ier_situacao") : -1;
      prst.close();
    }

    return retorno;
  }

  public static synchronized int getExmSituacaoFilho(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and exa_kodigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_kodigo = ");
    query.append(mco_codigo);
    query.append(" and rec_kodigo = ");
    query.append(rec_codigo);

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    int retorno = (rs != null && rs.next()) ? rs.getInt("erd_situacao") : -1;
    ps.close();
    return retorno;
  }

  public static synchronized int getExmSituacaoFilho(String fil_codigo, String int_codigo, Integer[] requisicoes, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    StringBuilder req_codigos = new StringBuilder();

    for (Integer requisicao : requisicoes) {
      req_codigos.append(requisicao).append(",");
    }

    String requisicoes2 = req_codigos.substring(0, req_codigos.length()-1);

    StringBuilder query = new StringBuilder();
    query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo in ( ");
    query.append(requisicoes2);
    query.append(") and exa_kodigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_kodigo = ");
    query.append(mco_codigo);
    query.append(" and rec_kodigo = ");
    query.append(rec_codigo);

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    int retorno = (rs != null && rs.next()) ? rs.getInt("erd_situacao") : -1;
    ps.close();
    return retorno;
  }

  public static synchronized Date getExmColeta(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exr_datamaterial from examerequisicao where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_codigo = ");
    query.append(mco_codigo);

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();
    Date retorno = (rs != null && rs.next()) ? rs.getTimestamp("exr_datamaterial") : null;
    ps.close();
    Conexao.fecharStatement(ps);
    return retorno;
  }

  public static synchronized ExameMaterial[] getDesmExamesPai(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String exa_kodigo, String mco_kodigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_codigo, mco_codigo from ");
    query.append("interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ").append(int_codigo);
    query.append(" and req_codigo = ").append(req_codigo);
    query.append(" and rec_kodigo = ").append(rec_codigo);
    query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
    query.append(" and mco_kodigo = ").append(mco_kodigo);
    query.append(" order by exa_codigo desc");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();

    int i = DBUtil.qtdeRegistros(rs);
    ExameMaterial[] pais = new ExameMaterial[i];
    while (rs != null && rs.next()) {
      i--;
      pais[i] = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
    }
    ps.close();
    return pais;
  }

  public static synchronized ExameMaterial[] getExameDesmembradosTubo(String fil_codigo, String req_codigo, String rec_kodigo, String int_codigo, String mco_kodigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo, mco_kodigo from ");
    query.append("interfaceexamerequisicaodesm where fil_codigo = ").append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and rec_kodigo = ");
    query.append(rec_kodigo);
    query.append(" and mco_kodigo = ");
    query.append(mco_kodigo);
    query.append(" order by exa_kodigo desc");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();

    int i = DBUtil.qtdeRegistros(rs);
    ExameMaterial[] pais = new ExameMaterial[i];
    while (rs != null && rs.next()) {
      i--;
      pais[i] = new ExameMaterial(rs.getString("exa_kodigo"), rs.getInt("mco_kodigo"));
    }
    ps.close();
    return pais;
  }

  public static synchronized BDExame[] getDesmExamesFilhos(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo, mco_kodigo, erd_situacao, rec_kodigo from ");
    query.append("interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_codigo = ");
    query.append(mco_codigo);
    query.append(" and rec_codigo = ");
    query.append(rec_codigo);

    query.append(" order by exa_kodigo desc");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();

    int i = DBUtil.qtdeRegistros(rs);
    BDExame[] filhos = new BDExame[i];
    while (rs != null && rs.next()) {
      i--;
      filhos[i] = new BDExame(req_codigo, rs.getString("exa_kodigo"), rs.getString("mco_kodigo"), rec_codigo, rs.getString("rec_kodigo"), rs.getInt("erd_situacao"));
    }
    ps.close();
    return filhos;
  }

  public static List<BDExame> getDesmExamesFilhos(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo, mco_kodigo, erd_situacao from ");
    query.append("interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and mco_codigo <> ");
    query.append(mco_codigo);
    query.append(" and mco_kodigo = ");
    query.append(mco_codigo);
    query.append(" and rec_kodigo = ");
    query.append(rec_codigo);
    query.append(" order by exa_kodigo desc");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();

    List<BDExame> filhos = new ArrayList();
    while (rs != null && rs.next()) {
      filhos.add(new BDExame(req_codigo, rs.getString("exa_kodigo"), rs.getString("mco_kodigo"), rec_codigo, rs.getInt("erd_situacao")));
    }
    ps.close();
    return filhos;
  }

  public static List<BDExame> getDesmExamesFilhosX(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo, mco_kodigo, erd_situacao, rec_codigo, rec_kodigo from ");
    query.append("interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and mco_codigo = ");
    query.append(mco_codigo);
    query.append(" and exa_codigo = ?");
    query.append(" order by exa_kodigo desc");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ps.setString(1, exa_codigo);
    ResultSet rs = ps.executeQuery();

    List<BDExame> filhos = new ArrayList();
    while (rs != null && rs.next()) {
      filhos.add(new BDExame(req_codigo, rs.getString("exa_kodigo"), rs.getString("mco_kodigo"), rs.getString("rec_codigo"), rs.getString("rec_kodigo"), rs.getInt("erd_situacao")));
    }
    ps.close();
    return filhos;
  }

  public static synchronized BDExame[] getDesmExamesFilhos(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String rec_kodigo) throws SQLException{
    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo, mco_kodigo, erd_situacao from ");
    query.append("interfaceexamerequisicaodesm where fil_codigo = ");
    query.append(fil_codigo);
    query.append(" and int_codigo = ");
    query.append(int_codigo);
    query.append(" and req_codigo = ");
    query.append(req_codigo);
    query.append(" and exa_codigo = ");
    query.append(DBUtil.bdText(exa_codigo));
    query.append(" and mco_codigo = ");
    query.append(mco_codigo);
    query.append(" and rec_codigo = ");
    query.append(rec_codigo);
    query.append(" and rec_kodigo = ");
    query.append(rec_kodigo);
    query.append(" order by exa_kodigo desc");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ResultSet rs = ps.executeQuery();

    int i = DBUtil.qtdeRegistros(rs);
    BDExame[] filhos = new BDExame[i];
    while (rs != null && rs.next()) {
      i--;
      filhos[i] = new BDExame(req_codigo, rs.getString("exa_kodigo"), rs.getString("mco_kodigo"), rec_codigo, rs.getInt("erd_situacao"));
    }
    ps.close();
    return filhos;
  }

  /**
   * Retorna todos os exames filhos (desmembrados) de um determinado exame pai, baseado em sua Interfaceamento e em seu Material.
   * @param fil_codigo Código da Filial
   * @param int_codigo Código do Interfaceamento
   * @param exa_codigo Código do Exame do Pai
   * @param mco_codigo Código do Material do Pai
   * @return Vetor de Exames-Materiais que o exame pai desmembra
   * @throws SQLException
   */
  public static ExameMaterial[] getExamesFilhos(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    ArrayList<ExameMaterial> lista = new ArrayList();
    StringBuilder query = new StringBuilder();
    query.append("select exa_kodigo, mco_kodigo from examematintdesmembrar where fil_codigo = ? ");
    query.append(" and int_codigo = ?");
    query.append(" and exa_codigo = ?");
    query.append(" and mco_codigo = ?");

    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
    ps.setInt(1, Integer.parseInt(fil_codigo));
    ps.setInt(2, Integer.parseInt(int_codigo));
    ps.setString(3, exa_codigo);
    ps.setInt(4, Integer.parseInt(mco_codigo));

    ResultSet rs = ps.executeQuery();

    while (rs != null && rs.next()) {
      lista.add(new ExameMaterial(rs.getString("exa_kodigo"), Integer.valueOf(rs.getInt("mco_kodigo"))));
    }

    ExameMaterial[] retorno = new ExameMaterial[lista.size()];

    for (int i = 0; i < lista.size(); i++) {
      retorno[i] = lista.get(i);
    }

    ps.close();
    return retorno;
  }

}
