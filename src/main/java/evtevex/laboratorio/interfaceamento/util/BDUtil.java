/*
 * Reads and updates the tables that track exams sent to laboratory analyzers.
 * interfaceexamerequisicao holds one row per filial, interface, requisition, exam, material and
 * tube. interfaceexamerequisicaodesm holds the split children of those rows, linking a parent
 * exam/material/tube (exa_codigo, mco_codigo, rec_codigo) to a child (exa_kodigo, mco_kodigo,
 * rec_kodigo). Lookups into the exam, material, patient, rack and multi-guide tables support those
 * rows. Every method is static, and the static synchronized ones all lock the BDUtil class object,
 * so they run one at a time, while each "Performance" twin does the same work without that lock.
 * Write methods take the caller's Statement and leave it open, and most read methods open their
 * own statement through Conexao.
 */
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
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.util.CodString;
import evtevex.util.ExameUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.ModeloTabela;
import evtevex.util.tabela.Registro;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import evtevex.comum.Variaveis;
import java.util.LinkedHashMap;
import evtevex.comum.ParametrosGerais;
import java.util.Collections;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import java.util.Iterator;
import java.util.LinkedHashSet;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.recepcao.ExameRequisicaoDadosBrutosBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.util.logger.ErrorLogger;

/**
 * Static helper methods that run database queries about requisitions, exams, materials and their
 * split (desmembrado) children, returning flags, descriptions, situations, dates and lists of exam records.
 */
public class BDUtil {

  /**
   * Tells whether any interface row exists for the requisition on the filial, whatever its
   * interface, exam or tube. "limit 1" stops at the first match, and a null or empty result set
   * gives false.
   */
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

  /**
   * Same test as existeRequisicao, narrowed to one interface, so a requisition sent only to
   * another interface gives false here.
   */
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

  /**
   * The where clause tests columns of b, so only materials with a matching examematcoleta row for
   * this exam come back despite the left join. Returns null when the exam/material pair is not
   * registered.
   */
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

  /**
   * Synchronized entry point that holds the class lock while getExameMatColetaDescricaoPerformance
   * runs the query. Callers that do not need that serialization can call the twin directly.
   */
  public static synchronized String getExameMatColetaDescricao(String fil_codigo, String exa_codigo, String mco_codigo) throws SQLException{
    return getExameMatColetaDescricaoPerformance(fil_codigo, exa_codigo, mco_codigo);
  }

  /**
   * Same join and filters as getExameMatColetaAbreviatura, returning mco_descricao instead of the
   * abbreviation, or null when the exam has no row for that material.
   */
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

  /**
   * True when the full key of one interface row exists: filial, interface, requisition, exam,
   * material and tube all match. Only exa_codigo goes through DBUtil.bdText; the numeric keys are
   * appended as given.
   */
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

  /**
   * Defaults curva to false, so the exam and material are matched against the child columns
   * exa_kodigo and mco_kodigo.
   */
  public static synchronized boolean existeDesmembramento(String fil_codigo, String int_codigo, String req_codigo, String rec_kodigo, String exa_kodigo, String mco_kodigo) throws SQLException{
    return existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_kodigo, exa_kodigo, mco_kodigo, false);
  }

  /**
   * Checks whether a split row exists on a child tube. The tube is always matched on rec_kodigo,
   * the child side. curva only switches the exam and material test between the child columns
   * (false) and the parent columns exa_codigo/mco_codigo (true). Example: with curva true, exam X
   * and material 2 match rows whose parent is X/2 on that child tube.
   */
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

  /**
   * Locked wrapper over getExmDescricaoPerformance. The lock is the same one every synchronized
   * method of this class takes.
   */
  public static synchronized String getExmDescricao(String fil_codigo, String exa_codigo) throws SQLException{
    return getExmDescricaoPerformance(fil_codigo, exa_codigo);
  }

  /**
   * Reads exa_descricao from the exams table through a plain Statement. Returns null when the
   * filial has no such exam.
   */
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

  /**
   * Returns an empty string, not null, when the interface is not found, so callers can show the
   * result without a null check.
   */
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

  /**
   * Returns the usr_codigo stored on one interface row, or an empty string when the row is
   * missing. setExmSituacaoEAssinaturaPerformance is the method here that writes this column.
   */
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

  /**
   * Returns -1 without touching the database when mco_codigo is empty by Funcoes.textoVazio, and
   * also when no row matches. The keys are bound as int parameters, so a filial, interface,
   * requisition, material or tube value such as "12a" throws NumberFormatException before the
   * query runs.
   */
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

      // Conexao.executeQueryPerformance runs the prepared statement here instead of
      // ps.executeQuery. The -1 default below matches the value used when mco_codigo is empty.
      ResultSet rs = Conexao.executeQueryPerformance(prst);
      retorno = (rs != null && rs.next()) ? rs.getInt("ier_situacao") : -1;
      prst.close();
    }

    return retorno;
  }

  /**
   * Looks up a split child by the child-side columns (exa_kodigo, mco_kodigo, rec_kodigo) and
   * returns its erd_situacao, or -1 when there is no such child. When several parents share the
   * child, only the first row's situation is returned.
   */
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

  /**
   * Same lookup over a set of requisitions. The codes are joined with commas and the trailing
   * comma is dropped, so {100, 101} becomes "100,101" inside an IN list. The array needs at least
   * one element, because an empty array makes substring(0, -1) throw
   * StringIndexOutOfBoundsException.
   */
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

  /**
   * Returns the material collection time of the requisition's exam from examerequisicao. A
   * java.sql.Timestamp is a java.util.Date, so it is returned as is, or null when no row matches.
   */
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

  /**
   * Finds every parent exam/material of one child on a child tube. The array is sized by
   * DBUtil.qtdeRegistros and filled from its last slot backwards while rows arrive in descending
   * exa_codigo order, so the array ends up ascending: rows C, B, A land in slots 2, 1, 0.
   */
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

  /**
   * Lists the split children on one child tube that have the given child material, for any parent
   * exam. The same reverse fill leaves the array ascending by exa_kodigo.
   */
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

  /**
   * Children of one parent exam/material/tube. Each BDExame carries the parent tube rec_codigo,
   * the child's own tube rec_kodigo and erd_situacao. The reverse fill, as in getDesmExamesPai,
   * gives ascending exa_kodigo.
   */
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

  /**
   * Returns children that sit on tube rec_codigo as their child tube and whose child material
   * equals mco_codigo while the parent material differs. Rows where a parent was split into its
   * own material are therefore left out. Unlike the array versions, the list keeps the query's
   * descending exa_kodigo order. No match gives an empty list.
   */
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

  /**
   * Children of one parent exam and material across every tube of the requisition on that
   * interface. Each entry keeps both the parent and the child tube. Only exa_codigo is bound as a
   * parameter. The list stays in descending exa_kodigo order.
   */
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

  /**
   * The narrowest children lookup: parent exam, material and tube plus one child tube. The BDExame
   * built here receives the parent tube rec_codigo rather than the child tube. The array is
   * ascending after the reverse fill.
   */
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
    // Reads the split configuration table examematintdesmembrar, not the per-requisition rows, so
    // the result describes what the parent is configured to split into on this interface. No order
    // by is set, so the array follows the order the database returns. The filial, interface and
    // material must parse as int.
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

    // Copies the list into an array of exactly its size. An exam with no configured children
    // yields a zero-length array, not null.
    ExameMaterial[] retorno = new ExameMaterial[lista.size()];

    for (int i = 0; i < lista.size(); i++) {
      retorno[i] = lista.get(i);
    }

    ps.close();
    return retorno;
  }



    /**
     * Returns the tube codes (rec_kodigo) that examerequisicaorecipiente holds for the exam and
     * material. reqCodigo is written straight into an IN list, so it may carry one code or several
     * separated by commas, such as "100,101". The filial and material are bound and must parse as
     * int.
     */
    public static List<String> getRecipientesExame(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo)  throws SQLException{

		List<String> lista = new ArrayList<>();

		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from examerequisicaorecipiente where fil_codigo = ? ");
		query.append(" and req_codigo in ( ").append(reqCodigo).append(") ");
		query.append(" and exa_codigo = ?");
		query.append(" and mco_codigo = ?");

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ps.setInt(1, Integer.parseInt(filCodigo));
		ps.setString(2,exaCodigo);
		ps.setInt(3, Integer.parseInt(mcoCodigo));

		ResultSet rs = ps.executeQuery();
		while(rs != null && rs.next()){
			lista.add(rs.getString("rec_kodigo"));
		}

		ps.close();

        return lista;

	}


    /**
     * Like getRecipientesExame, but reads child tubes from interfaceexamerequisicaodesm. It
     * matches the child exam exa_kodigo together with the parent material mco_codigo and one
     * interface. reqCodigo again goes into the IN list as text.
     */
    public static List<String> getRecipientesExameDesm(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String intCodigo)  throws SQLException{

        List<String> lista = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ? ");
        query.append(" and req_codigo in ( ").append(reqCodigo).append(") ");
        query.append(" and exa_kodigo = ?");
        query.append(" and mco_codigo = ?");
        query.append(" and int_codigo = ?");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ps.setInt(1, Integer.parseInt(filCodigo));
        ps.setString(2,exaCodigo);
        ps.setInt(3, Integer.parseInt(mcoCodigo));
        ps.setInt(4, Integer.parseInt(intCodigo));

        ResultSet rs = ps.executeQuery();
        while(rs != null && rs.next()){
            lista.add(rs.getString("rec_kodigo"));
        }

        ps.close();

        return lista;

    }


    /**
     * Locked wrapper over getDesmSituacaoPerfomance.
     */
    public static synchronized int getDesmSituacao(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String exa_kodigo, String mco_kodigo) throws SQLException {
		return getDesmSituacaoPerfomance(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, exa_kodigo, mco_kodigo);
	}


    /**
     * Returns erd_situacao for one parent/child pair, or -1 when it is absent. The tube may match
     * either side: rec_codigo is compared with both the parent tube column and the child tube
     * column, so callers can pass whichever tube the analyzer reported.
     */
    public static int getDesmSituacaoPerfomance(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String exa_kodigo, String mco_kodigo) throws SQLException{
    	StringBuilder query = new StringBuilder();
		query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and (rec_codigo = ").append(rec_codigo).append(" or rec_kodigo = ").append(rec_codigo).append(") ");
		query.append(" and mco_codigo = ").append(mco_codigo);
		query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
		query.append(" and mco_kodigo = ").append(mco_kodigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();

		int retorno = (rs != null && rs.next()) ? rs.getInt("erd_situacao") : -1;
		ps.close();

		return retorno;

	}


	/**
	 * Left join from the requisition to the patient. The result is null both when the requisition
	 * is missing and when it has no matching patient. The statement is closed in finally.
	 */
	public static synchronized String getNomePaciente(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append(" select a.pac_nome ");
		query.append("   from requisicao b ");
		query.append("   left join paciente a on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
		query.append("  where b.fil_codigo = ").append(fil_codigo);
		query.append("    and b.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, query.toString());
		String retorno = null;
		try {
			if (rs.next()) {
				retorno = rs.getString("pac_nome");
			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}


	/**
	 * Locked wrapper over getDadosPacienteMapsPerformance.
	 */
	public static synchronized Map<String, String> getDadosPacienteMaps(String fil_codigo, String req_codigo) throws SQLException {
		return getDadosPacienteMapsPerformance(fil_codigo, req_codigo);
	}


	/**
	 * Fills a map with the keys pac_nome, pac_datanasc, pac_sexo, pac_codigo and med_nome from the
	 * requisition's patient and doctor. The doctor is joined on conselho, crm and uf. When the
	 * requisition is not found, the map comes back empty rather than null.
	 */
	public static Map<String, String> getDadosPacienteMapsPerformance(String fil_codigo, String req_codigo) throws SQLException{
		Map<String, String> maps = new HashMap<>();
		StringBuilder query = new StringBuilder();
		query.append(" select a.pac_nome, a.pac_datanasc, a.pac_sexo, a.pac_codigo, med.med_nome ");
		query.append("   from requisicao b ");
		query.append("   left join paciente a on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
        query.append("   left join medico med on  med.fil_codigo = b.fil_codigo and med.med_conselho = b.med_conselho and med.med_crm = b.med_crm and med.med_uf = b.med_uf ");
		query.append("  where b.fil_codigo = ").append(fil_codigo);
		query.append("    and b.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQueryPerformance(st, query.toString());
		try {
			if (rs.next()) {

				maps.put("pac_nome", rs.getString("pac_nome"));
				// Funcoes.formataData turns the birth date into dd/MM/yyyy text before it is
				// stored, so every value in the map is a String.
				maps.put("pac_datanasc", Funcoes.formataData("dd/MM/yyyy",rs.getDate("pac_datanasc")));
				maps.put("pac_sexo", rs.getString("pac_sexo"));
				maps.put("pac_codigo", rs.getString("pac_codigo"));
                maps.put("med_nome", rs.getString("med_nome"));

			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return maps;
	}


	/**
	 * Locked wrapper over getNomeConvenioPerfomance.
	 */
	public static synchronized String getNomeConvenio(String fil_codigo, String req_codigo) throws SQLException {
		return getNomeConvenioPerfomance(fil_codigo, req_codigo);
	}


	/**
	 * Returns the insurer's con_fantasia for the requisition, or null when the requisition or the
	 * insurer row is missing. The statement is closed in finally even if reading fails.
	 */
	public static String getNomeConvenioPerfomance(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append(" select a.con_fantasia ");
		query.append("   from requisicao b ");
		query.append("   left join convenios a on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		query.append("  where b.fil_codigo = ").append(fil_codigo);
		query.append("    and b.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, query.toString());
		String retorno = null;
		try {
			if (rs.next()) {
				retorno = rs.getString("con_fantasia");
			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}


	/**
	 * Returns three strings: req_idade, req_anomes (the query turns a null unit into 'A'), and the
	 * birth date formatted by Funcoes.formataData. Returns null when the requisition does not
	 * exist.
	 */
	public static synchronized String[] getIdadeNacimentoPaciente(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select b.req_idade, coalesce(b.req_anomes, 'A') as req_anomes, a.pac_datanasc from requisicao b left join paciente a ");
		query.append("on a.fil_codigo=b.fil_codigo and a.pac_codigo=b.pac_codigo where b.fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and b.req_codigo = ");
		query.append(req_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		if(rs != null && rs.next()){
			String[] retorno = new String[3];
			retorno[0] = rs.getString("req_idade");
			retorno[1] = rs.getString("req_anomes");
			retorno[2] = Funcoes.formataData(rs.getDate("pac_datanasc"));
			ps.close();
			return retorno;
		}else{
			return null;
		}
	}


    /**
     * Returns the birth date of the requisition's patient, or null when there is no row. A
     * SQLException is swallowed and also yields null, so callers cannot tell an error from a
     * missing date.
     */
    public static synchronized Date getDataNacimentoPaciente(String fil_codigo, String req_codigo){
        try {
            StringBuilder query = new StringBuilder();
            query.append("select a.pac_datanasc from requisicao b left join paciente a ");
            query.append("on a.fil_codigo=b.fil_codigo and a.pac_codigo=b.pac_codigo where b.fil_codigo = ");
            query.append(fil_codigo);
            query.append(" and b.req_codigo = ");
            query.append(req_codigo);

            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            if (rs != null && rs.next()) {
               return rs.getDate("pac_datanasc");
            } else {
               return null;
            }

        }catch (SQLException ex){
            return null;
        }

    }



    /**
     * Same query and null rules as getDataNacimentoPaciente, without taking the class lock.
     */
    public static Date getDataNacimentoPacienteSemSynchronized(String fil_codigo, String req_codigo){
        try {
            StringBuilder query = new StringBuilder();
            query.append("select a.pac_datanasc from requisicao b left join paciente a ");
            query.append("on a.fil_codigo=b.fil_codigo and a.pac_codigo=b.pac_codigo where b.fil_codigo = ");
            query.append(fil_codigo);
            query.append(" and b.req_codigo = ");
            query.append(req_codigo);

            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            if (rs != null && rs.next()) {
                return rs.getDate("pac_datanasc");
            } else {
                return null;
            }

        }catch (SQLException ex){
            return null;
        }

    }


	/**
	 * Locked wrapper over getCodigoPacientePerfomance.
	 */
	public static synchronized String getCodigoPaciente(String fil_codigo, String req_codigo) throws SQLException {
		return getCodigoPacientePerfomance(fil_codigo, req_codigo);
	}


	/**
	 * Returns pac_codigo straight from requisicao without joining the patient table, so the code
	 * is returned even if no patient row exists. Returns null when the requisition is not found.
	 */
	public static String getCodigoPacientePerfomance(String fil_codigo, String req_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select pac_codigo from requisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		Statement st = Conexao.getStatement();
		String retorno = null;
		try {
			ResultSet rs = st.executeQuery(query.toString());
			retorno = (rs != null && rs.next()) ? rs.getString("pac_codigo") : null;
			st.close();
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}


	/**
	 * Loads the filial's history texts as code/description pairs. Rows come in descending order
	 * and are filled backwards, so the array is ascending by his_codigo.
	 */
	public static synchronized CodString[] getHistoricos(String fil_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select his_codigo, his_descricao from historicos where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" order by his_codigo desc");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		int i = DBUtil.qtdeRegistros(rs);
		CodString[] hists = new CodString[i];

		while (rs != null && rs.next()) {
			i--;
			hists[i] = new CodString(rs.getInt("his_codigo"), rs.getString("his_descricao"));
		}

		ps.close();
		return hists;
	}


	public static synchronized ArrayList<Object[]> getExmHistoricos(String fil_codigo, String int_codigo, String req_codigo,
		  String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {

			// Builds observation rows from the Exame's data map instead of the
			// interfaceexmreqhistorico table that the other overload reads. Only keys matching
			// observacao_ followed by two digits from 00 to 29 count: observacao_07 matches,
			// observacao_7 and observacao_30 do not. Rows follow the order in which the key set
			// yields them.
			Exame exm = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
			ArrayList<Object[]> hists = new ArrayList<>();

			Map<String, Object> dados = exm.getDados();
			Set<String> keyset = dados.keySet();
			int i = 0;
			for (String key : keyset) {
				if (key.matches("observacao_[012][0-9]")) {
					String valor = (String) dados.get(key);
					Object[] linha = new Object[2];
					// The counter is incremented before use, so the first matching key gets 1. The
					// number is passed through StringUtil.preencheString with width 2 and fill
					// '0'.
					linha[0] = StringUtil.preencheString(String.valueOf(++i), 2, '0', 1);
					linha[1] = valor;
					hists.add(linha);

				}
			}
			return hists;
	}


    public static synchronized ModeloTabela getExmHistoricos(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
                                                             String mco_codigo, String rec_codigo, ModeloTabela modelo) throws SQLException {
		// Clears the table model first, so rows from a previous exam never remain. It then adds
		// one row per history entry of the exam, ordered by ieh_campo with that number turned into
		// text.
		modelo.setData(new ArrayList<>());
		StringBuilder query = new StringBuilder();
		query.append("select ieh_campo, ieh_descricao from interfaceexmreqhistorico where fil_codigo = ");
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

		query.append(" order by ieh_campo");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();

		// Returns the same model instance it received, or null when the driver gave no result set.
		if (rs != null) {
			while (rs.next()) {
				String ieh_campo = String.valueOf(rs.getInt("ieh_campo"));
				String ieh_descricao = rs.getString("ieh_descricao");
				modelo.addRow(new Object[]{ieh_campo, ieh_descricao});
			}
			ps.close();
			return modelo;
		} else {
			ps.close();
			return null;
		}
	}


    /**
     * Returns the material of the first interface row found for the requisition's tube, whatever
     * the exam. String.valueOf(getInt) turns a null column into "0"; no row gives null.
     */
    public static synchronized String getExmCodigoMaterial(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select mco_codigo from interfaceexamerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and rec_codigo = ");
		query.append(rec_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = (rs != null && rs.next()) ? String.valueOf(rs.getInt("mco_codigo")) : null;

		ps.close();

		return retorno;
	}


	/**
	 * Finds the parent material of parent exam "exame" whose split child sits on tube rec_codigo.
	 * The tube is matched on the child column rec_kodigo.
	 */
	public static synchronized String getExmCodigoMaterialDesm(String fil_codigo, String int_codigo, String req_codigo,
		  String rec_codigo, String exame) throws SQLException
	{
   		StringBuilder query = new StringBuilder();
		query.append("select mco_codigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and rec_kodigo = ");
		query.append(rec_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exame));

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = (rs != null && rs.next()) ? String.valueOf(rs.getInt("mco_codigo")) : null;

		ps.close();

		return retorno;
	}


	/**
	 * Delegates to ExameUtil.getResultadosAnteriores, passing requisicao before pac_codigo, the
	 * reverse of this method's own parameter order. Keep that mapping in step if either signature
	 * changes.
	 */
	public static synchronized Map<Integer, String> getExmResultadosAnteriores(String fil_codigo, String pac_codigo, String requisicao, String exa_codigo, String mco_codigo, String codMetodo) throws SQLException {
        return ExameUtil.getResultadosAnteriores(fil_codigo, requisicao, pac_codigo, exa_codigo, mco_codigo, codMetodo);
	}


	/**
	 * Locked wrapper. The twin getDadosRequisicaoPerfomance is synchronized too; the nested entry
	 * works because Java monitors are reentrant.
	 */
	public static synchronized Registro getDadosRequisicao(String fil_codigo, String req_codigo) throws Exception {
		return getDadosRequisicaoPerfomance(fil_codigo, req_codigo);
	}


	public static synchronized Registro getDadosRequisicaoPerfomance(String fil_codigo, String req_codigo) throws Exception{

		// Rejects an empty filial or requisition code before any query, with an Exception naming
		// both values (null printed as "null"). Both codes are then bound as int, so non-numeric
		// text throws NumberFormatException.
		if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo)) {
			throw new Exception("Requisição não localizada. " +
				"Filial: " + ((fil_codigo == null) ? "null" : fil_codigo) + ", " +
				"Requisição: " + ((req_codigo == null) ? "null" : req_codigo) + ".");
		}

		StringBuilder query = new StringBuilder();
		query.append("select a.des_codigo ");
		query.append("      ,a.con_codigo ");
		query.append("      ,a.req_idade ");
		query.append("      ,a.req_anomes ");
		query.append("      ,a.req_obs ");
		query.append("      ,a.req_dclinicos ");
        query.append("      ,a.med_conselho ");
        query.append("      ,a.med_uf ");
        query.append("      ,a.med_crm ");
        query.append("      ,b.med_nome ");
		query.append("  from requisicao a ");
        query.append("  left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ");
		query.append(" where a.fil_codigo = ? ");
		query.append("   and a.req_codigo = ? ");

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ps.setInt(1, Integer.parseInt(fil_codigo));
		ps.setInt(2, Integer.parseInt(req_codigo));
		ResultSet rs = Conexao.executeQueryPerformance(ps);
		Registro reg = null;

		// Returns a Registro built from the single row, or null when no requisition matches.
		// Doctor columns come from a left join and may be null.
		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}


	/**
	 * Reads the situation, answer, incorrect-collection flag and reason for one exam of the
	 * requisition. exr_resultado is computed by the database function pegaResultadoExame, and
	 * exr_coletaincorreta becomes false when null. Returns null when the exam is not in the
	 * requisition.
	 */
	public static synchronized Registro getDadosExameRequisicaoEvtevex(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select exr_situacao, pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado, exr_resposta, " +
				"coalesce(exr_coletaincorreta, false) as exr_coletaincorreta, exr_motivocoletaincorreta from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}


	/**
	 * Same row as getDadosExameRequisicaoEvtevex without calling pegaResultadoExame, for callers
	 * that do not need the result column.
	 */
	public static Registro getDadosExameRequisicaoEvtevexSemResultado(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select exr_situacao,  exr_resposta, " +
				"coalesce(exr_coletaincorreta, false) as exr_coletaincorreta, exr_motivocoletaincorreta from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}


	/**
	 * Only the exr_resultado column from pegaResultadoExame, wrapped in a Registro. Returns null
	 * when the exam is absent.
	 */
	public static Registro getDadosExameRequisicaoEvtevexResultado(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}


    /**
     * Locked wrapper over getExameMetodoPerformance.
     */
    public static synchronized int getExameMetodo(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {

		return getExameMetodoPerformance(fil_codigo, exa_codigo, mco_codigo, int_codigo);
    }

    /**
     * Retorna o código do exame_metodo, desde que encontre o exame
     * cadastrado na ExameMatInterface ou ExameMatColeta.
     * @param fil_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param int_codigo
     * @return 
     */
    public static int getExameMetodoPerformance(String fil_codigo, String exa_codigo, String mco_codigo,
            String int_codigo) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select met_codigo from examematinterface where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        try {
            // A row whose met_codigo is 0 or null counts as not found, so the method falls through
            // to examematcoleta instead of returning 0.
            if (rs.next() && rs.getInt("met_codigo") > 0) {
                int i = rs.getInt("met_codigo");
                ps.close();
                return i;
            } else {
                // Reuses the builder for the fallback query. This query has no interface column,
                // so the method registered for the exam/material in general applies. Returns -1
                // when neither table has a positive method.
                query.setLength(0);
                query.append("select met_codigo from examematcoleta where fil_codigo = ");
                query.append(bdNumero(fil_codigo));
                query.append(" and exa_codigo = ");
                query.append(DBUtil.bdText(exa_codigo));
                query.append(" and mco_codigo = ");
                query.append(bdNumero(mco_codigo));
                ps.close();
                ps = null;
                ps = Conexao.getPreparedStatement(query.toString());
                rs = ps.executeQuery();
                if (rs.next() && rs.getInt("met_codigo") > 0) {
                    int i = rs.getInt("met_codigo");
                    ps.close();
                    return i;
                } else {
                    return -1;
                }
            }
        } finally {
            // ps is reassigned for the fallback query, so this finally closes whichever statement
            // was open last, on every return path.
            Conexao.fecharStatement(new PreparedStatement[] {ps});
        }
    }


    /**
     * Abbreviation of a material by its code alone, without the exam link that
     * getExameMatColetaAbreviatura requires. Returns null when the material is missing.
     */
    public static synchronized String getMatAbreviatura(String fil_codigo, String mco_codigo)
            throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select mco_abreviatura from materialcoleta where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(query.toString());
        String retorno = null;
        if (rs != null && rs.next()) {
            retorno = rs.getString("mco_abreviatura");
        }
        st.close();
        return retorno;
    }


    /**
     * carrega filiais
     * @return
     */
    public static synchronized CodString[] getFiliais()
            throws SQLException {
        StringBuilder query = new StringBuilder("select fil_codigo, fil_descricao ");
        query.append("from filiais_postocoleta order by fil_codigo desc");
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        // Rows come in descending order and are filled backwards, giving an array ascending by
        // fil_codigo.
        int i = DBUtil.qtdeRegistros(rs);
        CodString[] filiais = new CodString[i];
        while (rs != null && rs.next()) {
            i--;
            filiais[i] = new CodString(rs.getInt("fil_codigo"), rs.getString("fil_descricao"));
        }
        ps.close();
        return filiais;
    }

    
    /**
     * carrega protocolos de aparelhos disponíveis para configuração de interfaces
     * @return
     */
    public static synchronized Map<String, String> getInterfacesProtocolosDisponiveis()
            throws SQLException {
        PreparedStatement ps = Conexao.getPreparedStatement("select apa_nome, apa_classe from aparelhosinterface order by apa_nome");
        ResultSet rs = ps.executeQuery();
        // LinkedHashMap keeps the query's apa_nome order. If two rows share a name, the later
        // class replaces the earlier one but keeps its first position.
        Map<String, String> faces = new LinkedHashMap<String, String>();
        while (rs != null && rs.next()) {
            faces.put(rs.getString("apa_nome"), rs.getString("apa_classe"));
        }
        ps.close();
        return faces;
    }

    
    /**
     * retorna nome do protocolo baseado na classe
     * @param apa_classe
     * @return
     * @throws SQLException 
     */
    public static synchronized String getInterfaceProtocoloNome(String apa_classe)
            throws SQLException {
        StringBuilder query = new StringBuilder("select apa_nome from aparelhosinterface where apa_classe = ");
        query.append(DBUtil.bdText(apa_classe));
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        String retorno = null;
        // Returns the first name stored for the class, or null when no protocol uses that class.
        if (rs != null && rs.next()) {
            retorno = rs.getString("apa_nome");
        }
        ps.close();
        return retorno;
    }

    
    /**
     * retorna classe do protocolo baseado no nome
     * @param apa_nome
     * @return
     * @throws SQLException 
     */
    public static synchronized String getInterfaceProtocoloClasse(String apa_nome)
            throws SQLException {
        StringBuilder query = new StringBuilder("select apa_classe from aparelhosinterface where apa_nome = ");
        query.append(DBUtil.bdText(apa_nome));
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        String retorno = null;
        // Converse of getInterfaceProtocoloNome: the first class stored for the name, or null.
        if (rs != null && rs.next()) {
            retorno = rs.getString("apa_classe");
        }
        ps.close();
        return retorno;
    }


    /**
     * carrega interfaces
     * @return
     */
    public static synchronized CodString[] getInterfaces(String fil_codigo)
            throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select int_codigo, int_descricao from interface where fil_codigo = ")
                .append(bdNumero(fil_codigo));
        // Interfaces whose int_inativo is null or false are kept and inactive ones are dropped.
        // The reverse fill gives ascending int_codigo.
        query.append(" and (int_inativo is null or not int_inativo) order by int_codigo desc");
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        CodString[] faces = new CodString[i];
        while (rs != null && rs.next()) {
            i--;
            faces[i] = new CodString(rs.getInt("int_codigo"), rs.getString("int_descricao"));
        }
        ps.close();
        return faces;
    }


    /**
     * Atualiza valores do Exame em formato XML
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param ier_xmlvalores
     * @throws SQLException
     */
    public static synchronized void setExmXmlValores(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo,
            String ier_xmlvalores) throws SQLException {
        // Overwrites the XML values of one interface row. Numeric keys pass through bdNumero, so "
        // 07 " becomes 7 and a non-number throws SQLException before anything runs. The caller's
        // Statement is used and stays open.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_xmlvalores = ");
        query.append(DBUtil.bdText(ier_xmlvalores));
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    /**
     * Locked wrapper over setExmXmlValoresESituacaoPerformance.
     */
    public static synchronized void setExmXmlValoresESituacao(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo,
            String ier_xmlvalores, int situacao) throws SQLException {
        //atualiza situação e valores do exame --> Performance
        setExmXmlValoresESituacaoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo, ier_xmlvalores, situacao);
    }


    public static void setExmXmlValoresESituacaoPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo,
            String ier_xmlvalores, int situacao) throws SQLException {
        // Writes the values and the situation in a single update statement, so both change
        // together. It runs through Conexao.executePerformance rather than executeUpdate.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_xmlvalores = ");
        query.append(DBUtil.bdText(ier_xmlvalores));
        query.append(", ier_situacao  = ");
        query.append(situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executePerformance(fil_codigo, st, query.toString(), false);
    }


    /**
     * Atualiza situação do exame
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao) throws SQLException {
        // Passes null as the rack, which leaves ier_rackpos untouched.
        setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                rec_codigo, nova_situacao, null);
    }


    /**
     * Atualiza situação do exame e opcionalmente a posição no rack
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param nova_situacao
     * @param nova_rack
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String nova_rack) throws SQLException {
        //atualiza situação do exame --> Performance
        setExmSituacaoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                rec_codigo, nova_situacao, nova_rack);
    }


    public static void setExmSituacaoPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String nova_rack) throws SQLException {
        // Updates one interface row's situation. When nova_rack is non-null, ier_rackpos is set in
        // the same statement; null keeps the stored position. Keys pass through bdNumero, and the
        // update runs via Conexao.executeUpdatePerformance on the caller's Statement.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        if (nova_rack != null) {
            query.append(", ier_rackpos = ")
                    .append(DBUtil.bdText(nova_rack)).append(" ");
        }
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }


    public static void setValorAlterado(Statement st, String fil_codigo, String int_codigo,
        String req_codigo, String exa_codigo, String mco_codigo,
        String rec_codigo, int valorAlterado) throws SQLException {
        // Stores valorAlterado in ier_resultadoalterado for one interface row, with the same key
        // handling as setExmSituacaoPerformance.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_resultadoalterado  = ");
        query.append(valorAlterado);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }


    /**
     * Atualiza situação de um único exame.
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, int nova_situacao, String int_codigo,
            String rec_codigo) throws SQLException {
        // Apart from the Statement and the int, the two eight-argument setExmSituacao overloads
        // take only Strings, so the compiler picks one by the position of the int. Here it comes
        // sixth, with interface and tube last; arguments written in the other overload's order
        // select that overload instead.
        setExmSituacao(st, fil_codigo, req_codigo, exa_codigo, mco_codigo,
                nova_situacao, null, int_codigo, rec_codigo);
    }


    /**
     * Atualiza situação de um único exame e rack.
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @param nova_rack
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, int nova_situacao, String nova_rack,
            String int_codigo, String rec_codigo) throws SQLException {
        // Same update as setExmSituacaoPerformance with a different parameter order, run through
        // Conexao.executeUpdate instead of the performance variant.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        if (nova_rack != null) {
            query.append(", ier_rackpos = ")
                    .append(DBUtil.bdText(nova_rack)).append(" ");
        }
        query.append(" where fil_codigo = ").append(bdNumero(fil_codigo));
        query.append(" and req_codigo = ").append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ").append(bdNumero(mco_codigo));
        query.append(" and int_codigo = ").append(bdNumero(int_codigo));
        query.append(" and rec_codigo = ").append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    
    /**
     * Atualiza situação em lote.
     * @param st
     * @param nova_situacao
     * @param situacao
     * @throws SQLException 
     */
    public static synchronized void setExmSituacao(Statement st, int nova_situacao,
            int situacao, String int_codigo, String fil_codigo)
            throws SQLException {
        // Bulk move: every row of the interface and filial whose ier_situacao equals situacao gets
        // nova_situacao, across all requisitions. Children in interfaceexamerequisicaodesm are not
        // touched.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(" where int_codigo = ").append(bdNumero(int_codigo));
        query.append(" and ier_situacao= ").append(situacao);
        query.append(" and fil_codigo = ").append(bdNumero(fil_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    /**
     * Atualiza situação de todos os filhos do exame.
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoTodosFilhos(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao) throws SQLException {
        // Locked wrapper over setExmSituacaoTodosFilhosPerformance.
        setExmSituacaoTodosFilhosPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo, nova_situacao);
    }


    public static void setExmSituacaoTodosFilhosPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao) throws SQLException {
        // Sets erd_situacao on every child of one parent exam/material/tube, whatever the child's
        // exam or tube.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }


    /**
     * Atualiza situação de um filho do exame.
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param exa_codigoFilho
     * @param mco_codigoFilho
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoFilho(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String exa_codigoFilho, String mco_codigoFilho,
            String rec_codigo, int nova_situacao) throws SQLException {
        // Updates one child row and checks the count returned by Conexao.executeUpdate. When
        // nothing matched, the same update is retried for each requisition returned by
        // getReqMultiGuias. This covers a child recorded under another requisition of the same
        // multi-guide group.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        query.append(" and exa_kodigo = ");
        query.append(DBUtil.bdText(exa_codigoFilho));
        query.append(" and mco_kodigo = ");
        query.append(bdNumero(mco_codigoFilho));
        int qtde = Conexao.executeUpdate(fil_codigo, st, query.toString());
        // Only a count of 0 triggers the retries. The retry counts are not checked, so matching
        // rows in several requisitions of the group are all updated.
        if (qtde == 0) {
            ArrayList<String> multiGuias = getReqMultiGuias(fil_codigo, req_codigo);
            if (multiGuias != null && !multiGuias.isEmpty()) {
                for (String req : multiGuias) {
                    query.setLength(0);
                    query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
                    query.append(nova_situacao);
                    query.append(" where fil_codigo = ");
                    query.append(bdNumero(fil_codigo));
                    query.append(" and int_codigo = ");
                    query.append(bdNumero(int_codigo));
                    query.append(" and req_codigo = ");
                    query.append(bdNumero(req));
                    query.append(" and exa_codigo = ");
                    query.append(DBUtil.bdText(exa_codigo));
                    query.append(" and mco_codigo = ");
                    query.append(bdNumero(mco_codigo));
                    query.append(" and rec_codigo = ");
                    query.append(bdNumero(rec_codigo));
                    query.append(" and exa_kodigo = ");
                    query.append(DBUtil.bdText(exa_codigoFilho));
                    query.append(" and mco_kodigo = ");
                    query.append(bdNumero(mco_codigoFilho));
                    qtde = Conexao.executeUpdate(fil_codigo, st, query.toString());
                }
            }
        }
    }


    /**
     * Atualiza situação de todos os exames do tubo.
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoTubo(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            int nova_situacao) throws SQLException {
        // Moves a whole tube in two updates on the caller's Statement. The first updates the
        // interface rows for the requisition, interface, material and tube; the second updates the
        // children whose parent has that material and tube.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
        // Clearing the builder lets it be reused for the children update.
        query.delete(0, query.length());
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    public static synchronized void setExmSituacaoRackTubo(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            int nova_situacao, String ier_rackpos) throws SQLException {
        // Same two updates as setExmSituacaoTubo, also storing ier_rackpos on the interface rows.
        // The child rows only get the new situation.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(", ier_rackpos = ");
        query.append(DBUtil.bdText(ier_rackpos));
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
        query.delete(0, query.length());
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    /**
     * Locked wrapper over setDesmSituacaoPerformance.
     */
    public static synchronized void setDesmSituacao(Statement st, String fil_codigo,
            String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exa_kodigo,
            String mco_kodigo, int nova_situacao) throws SQLException {
        setDesmSituacaoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo, exa_kodigo, mco_kodigo, nova_situacao);
    }


    public static void setDesmSituacaoPerformance(Statement st, String fil_codigo,
            String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exa_kodigo,
            String mco_kodigo, int nova_situacao) throws SQLException {
        // Updates exactly one parent/child pair, matched on all eight key columns.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        query.append(" and exa_kodigo = ");
        query.append(DBUtil.bdText(exa_kodigo));
        query.append(" and mco_kodigo = ");
        query.append(bdNumero(mco_kodigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }


    /**
     * Atualiza situação do exame e gera assinatura do exame
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param nova_situacao
     * @param usr_codigo
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoEAssinatura(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String usr_codigo) throws SQLException {
        //atualiza situação do exame e assinatura --> Performance
        setExmSituacaoEAssinaturaPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                rec_codigo, nova_situacao, usr_codigo);
    }


    public static void setExmSituacaoEAssinaturaPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String usr_codigo) throws SQLException {
        // Sets the situation and the signer together. An empty usr_codigo (by Funcoes.textoVazio)
        // is replaced by Variaveis.login. getExmAssinatura reads this column back.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(", usr_codigo = ");
        if (Funcoes.textoVazio(usr_codigo)) {
            query.append(DBUtil.bdText(Variaveis.login));
        } else {
            query.append(DBUtil.bdText(usr_codigo));
        }
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }


    /**
     * Turns a numeric key into SQL text. null becomes the literal null; otherwise the trimmed
     * value is parsed as a long and printed back, so " 0042 " becomes "42". Anything that does not
     * parse, such as "4a", throws SQLException, which stops the statement before it is sent.
     */
    private static String bdNumero(String valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        try {
            return Long.toString(Long.parseLong(valor.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Código numérico inválido: " + valor);
        }
    }


    public static synchronized void setReagenteLoteESerial(Statement st,
            String fil_codigo, String exa_codigo, String mco_codigo,
            String req_codigo, String exr_lotereag, String exr_serialreag)
            throws SQLException {

        // The two values are rewritten in place with DBUtil.bdText, and the appends below use the
        // converted text. Every key, the numeric ones included, also goes through bdText rather
        // than bdNumero.
        exr_lotereag = DBUtil.bdText(exr_lotereag);
        exr_serialreag = DBUtil.bdText(exr_serialreag);

        StringBuilder query = new StringBuilder();
        query.append("update examerequisicao set exr_lotereag = ");
        query.append(exr_lotereag);
        query.append(", exr_serialreag = ");
        query.append(exr_serialreag);
        query.append(" where fil_codigo = ");
        query.append(DBUtil.bdText(fil_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(DBUtil.bdText(mco_codigo));
        query.append(" and req_codigo = ");
        query.append(DBUtil.bdText(req_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    /**
     * Quando de um recipiente com codigo informado for enviado
     * uma requisicao dos exames nele contidos com situacao
     * informada, essa requisicao deve ser somente sobrescrita:
     *
     * <ul>
     * <li>Apaga todos os exames relacionados aquela requisicao
     * nesse recipiente (tabela interfaceexamerequisicao);
     * <li>Apaga todos os exames marcados como desmembrados do
     * recipiente especificado (tabela interfaceexamerequisicaodesm);
     * <li>Retira o atributo nos da tabela "examerequisicao" acusando
     * que aquele exame nao foi interfaciado;
     * </ul>
     *
     * @param fil_codigo Codigo da filial
     * @param int_codigo Codigo do equipamento
     * @param req_codigo Codigo de requisicao
     * @param rec_codigo Codigo do recipiente onde devem ser apagados os
     * exames
     * @param situacao Situacao na qual deve ser "apagado"
     * @throws SQLException Caso ocorra alguma excecao com o banco de dados
     */
    public static synchronized void deletarExamesPorRecipienteSituacao(
            Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String rec_codigo, int situacao)
            throws SQLException {

        //1.recuperar todos os exames que serao sobrescritos (apagados)
        class Req {

            /**
             * Holds the keys of one exam to un-flag. requisicao always receives the method's
             * req_codigo and is not read later.
             */
            protected String requisicao, exame, material;

            public Req(String requisicao, String exame, String material) {
                this.requisicao = requisicao;
                this.exame = exame;
                this.material = material;
            }
        }

        ArrayList<Req> requisicoesParaDesmarcar = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, req_codigo, mco_codigo from ")
            .append("interfaceexamerequisicao")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and req_codigo = ").append(DBUtil.bdText(req_codigo))
            .append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo))
            .append(" and ier_situacao = ").append(situacao);

        // The selection has to run first: once step 2 deletes the rows, their exam and material
        // codes can no longer be found for step 4.
        ResultSet rs = Conexao.executeQuery(st, query.toString());
        while (rs.next()) {
            requisicoesParaDesmarcar.add(new Req(req_codigo,
                    rs.getString("exa_codigo"),
                    rs.getString("mco_codigo")));
        }

        //2. apagar esses exames
        query.setLength(0);
        query.append("delete from interfaceexamerequisicao");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));
        query.append(" and ier_situacao = ").append(situacao);

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        //3. apagar todos de desmembrar
        query.setLength(0);
        // This delete has no situation filter, so every child of the tube is removed, including
        // children of exams whose situation differs from situacao.
        query.append("delete from interfaceexamerequisicaodesm");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        //4. para cada, informar que nao foi interfaciado
        for (Req r : requisicoesParaDesmarcar) {
            query.setLength(0);
            query.setLength(0);
            query.append("update examerequisicao set exr_interfaciado = false ");
            query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
            query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
            query.append(" and mco_codigo = ").append(DBUtil.bdText(r.material));
            query.append(" and exa_codigo = ").append(DBUtil.bdText(r.exame));
            Conexao.executeUpdate(fil_codigo, st, query.toString());
        }
    }


    public static synchronized void deletarExame(Statement st,
            String fil_codigo, String int_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String rec_codigo)
            throws SQLException {
        // Removes one exam from an interface in order: its interface row, then the children keyed
        // by the same parent values, then exr_interfaciado on examerequisicao. The last update has
        // no interface filter, so the exam is marked as not interfaced even if another interface
        // still has a row for it.
        StringBuilder query = new StringBuilder();
        query.append("delete from interfaceexamerequisicao");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));
        query.append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        query.setLength(0);
        query.append("delete from interfaceexamerequisicaodesm");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));
        query.append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        query.setLength(0);
        query.append("update examerequisicao set exr_interfaciado = false ");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    public static synchronized void limparBaseLocal(Statement st,
            String fil_codigo, String int_codigo) throws SQLException {

        // Empties the interface's rows in interfaceexamerequisicao for the filial.
        // interfaceexamerequisicaodesm and examerequisicao are left as they are.
        StringBuilder query = new StringBuilder();
        query.append("delete from interfaceexamerequisicao");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }


    /**
     * Retorna a contagem de exames da requisicao
     */
    public static synchronized int getContagemExames(String fil_codigo,
            String req_codigo)
            throws SQLException {

        // Counts rows across every interface and tube of the requisition, so an exam sent to two
        // interfaces counts twice. A missing result row raises SQLException instead of returning
        // 0.
        int count = 0;

        StringBuilder query = new StringBuilder();
        query.append("select count(req_codigo) as contagem ")
            .append("from interfaceexamerequisicao")
            .append(" where fil_codigo = ")
            .append(DBUtil.bdText(fil_codigo))
            .append(" and req_codigo = ")
            .append(DBUtil.bdText(req_codigo));

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        if (rs != null && rs.next()) {
            count += rs.getInt("contagem");
            ps.close();
        } else {
            ps.close();
            throw new SQLException("Erro ao contar exames da requisição no banco de dados.");
        }

        return count;
    }


    public static synchronized String getExmCodigoAlternativo(
            String fil_codigo, String exa_codigo, String mco_codigo,
            String int_codigo) throws SQLException {

        // Returns the code the interface uses for the exam/material (emi_alternativo), or null
        // when none is configured. getCodigoExame and getExamesLIS map the other way.
        StringBuilder query = new StringBuilder();
        query.append("select emi_alternativo ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo))
            .append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));

        Statement st = Conexao.getStatement();
        String retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        if (rs != null && rs.next()) {
            retorno = rs.getString("emi_alternativo");
        }

        st.close();

        return retorno;
    }


    public static synchronized Registro getCodigoExame(String fil_codigo,
            String alternativo, String req_codigo)
            throws SQLException {

        // Maps an alternative code back to exam, material and tube within one requisition. The
        // where clause on ier.req_codigo drops exams without an interface row, so only exams
        // actually in the requisition come back. The interface is not filtered, and the first
        // matching row is returned, or null.
        StringBuilder query = new StringBuilder();
        query.append("select ex.exa_codigo, ex.mco_codigo, ier.rec_codigo ")
            .append("from examematinterface ex ")
            .append("left join interfaceexamerequisicao ier on (ex.fil_codigo = ier.fil_codigo and ex.mco_codigo = ier.mco_codigo and ex.exa_codigo = ier.exa_codigo)")
            .append(" where ex.fil_codigo =").append(DBUtil.bdText(fil_codigo))
            .append(" and ex.emi_alternativo = ")
            .append(DBUtil.bdText(alternativo))
            .append(" and ier.req_codigo =").append(DBUtil.bdText(req_codigo));

        Statement st = Conexao.getStatement();
        Registro retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        int i = 0;
        if (rs.next()) {
            retorno = new Registro(rs);
        }
        st.close();

        return retorno;
    }


    public static synchronized Registro getCodExameAlternativoDesm(
            String fil_codigo, String alternativo, String int_codigo)
            throws SQLException {

        // Maps a child's alternative code to its parent on the given interface. r matches the
        // child exam (r.exa_codigo = ier.exa_kodigo), and the selected columns are the parent's
        // from examematintdesmembrar. The join also requires r.mco_codigo to equal the parent
        // material ier.mco_codigo. Returns the first row or null.
        StringBuilder query = new StringBuilder();
        query.append(" select ier.exa_codigo, ier.mco_codigo, ier.int_codigo ")
            .append(" from examematinterface r ")
            .append(" left join examematintdesmembrar ier ")
            .append(" on (r.exa_codigo = ier.exa_kodigo and r.fil_codigo = ier.fil_codigo and r.mco_codigo = ier.mco_codigo) ")
            .append(" where r.fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and r.emi_alternativo = ")
            .append(DBUtil.bdText(alternativo))
            .append(" and ier.int_codigo = ").append(DBUtil.bdText(int_codigo));

        Statement st = Conexao.getStatement();
        Registro retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        int i = 0;
        if (rs.next()) {
            retorno = new Registro(rs);
        }
        st.close();

        return retorno;
    }


    public static synchronized String getExmEquipamentoMaterial(
            String fil_codigo, String exa_codigo, String mco_codigo,
            String int_codigo) throws SQLException {

        // Returns emi_material, the material text the interface uses for the exam, or null when
        // the mapping is missing.
        StringBuilder query = new StringBuilder();
        query.append("select emi_material ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo))
            .append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));

        Statement st = Conexao.getStatement();
        String retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        if (rs != null && rs.next()) {
            retorno = rs.getString("emi_material");
        }

        st.close();

        return retorno;
    }


    public static synchronized ExameMaterial[] getExamesLIS(String fil_codigo,
            String int_codigo, String emi_alternativo)
            throws SQLException {

        // All exam/material pairs mapped to one alternative code on an interface. Descending rows
        // written with exames[--i] from the end give ascending exa_codigo.
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" order by exa_codigo desc");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] exames = new ExameMaterial[i];
        while (rs != null && rs.next()) {
            exames[--i] = new ExameMaterial(rs.getString("exa_codigo"),
                    rs.getInt("mco_codigo"));
        }

        ps.close();

        return exames;
    }


    public static synchronized ExameMaterial[] getExamesReqLIS(
            String fil_codigo, String int_codigo, String req_codigo, String rec_codigo)
            throws SQLException {

        // Exams of the requisition on this interface whose tube is either the exam's own tube or a
        // split child's tube (ierd.rec_kodigo). The left join yields one row per child, so an exam
        // with several children can appear more than once. The array is ascending after the
        // reverse fill.
        StringBuilder query = new StringBuilder();
        query.append("select ier.exa_codigo, ier.mco_codigo from interfaceexamerequisicao ier  ")
                .append("left join interfaceexamerequisicaodesm ierd on (ier.fil_codigo = ierd.fil_codigo")
                .append(" and ier.req_codigo = ierd.req_codigo")
                .append(" and ier.rec_codigo = ierd.rec_codigo")
                .append(" and ier.exa_codigo = ierd.exa_codigo")
                .append(" and ier.mco_codigo = ierd.mco_codigo)")
                .append("where ier.fil_codigo =")
                .append(DBUtil.bdText(fil_codigo))
                .append(" and ier.int_codigo = ").append(DBUtil.bdText(int_codigo))
                .append(" and ier.req_codigo = ").append(DBUtil.bdText(req_codigo))
                .append(" and (ier.rec_codigo = ").append(DBUtil.bdText(rec_codigo))
                .append("or ierd.rec_kodigo = ").append(DBUtil.bdText(rec_codigo)).append(")")
                .append(" order by ier.exa_codigo desc");


        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] exames = new ExameMaterial[i];
        while (rs != null && rs.next()) {
            exames[--i] = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }

        ps.close();

        return exames;
    }


    public static ExameMaterial getExamesLIS(String fil_codigo,
            String req_codigo, String rec_codigo, String int_codigo,
            String emi_alternativo) throws SQLException {

        // Returns the first exam of the requisition and tube on this interface whose alternative
        // code matches and whose situation is 0, 1, 3, 4 or 5. All keys are bound as int, and
        // emi_alternativo passes through StringUtil.textoDB before binding. The filter on
        // b.emi_alternativo drops rows without an examematinterface match. Returns null when none
        // match.
        StringBuilder query = new StringBuilder();
        query.append("select b.exa_codigo ")
            .append("      ,b.mco_codigo ")
            .append("  from interfaceexamerequisicao a ")
            .append("  left join examematinterface b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo and a.int_codigo = b.int_codigo ")
            .append(" where a.fil_codigo = ? ")
            .append("   and a.req_codigo = ? ")
            .append("   and a.rec_codigo = ? ")
            .append("   and a.int_codigo = ? ")
            .append("   and b.emi_alternativo = ? ")
            .append("   and a.ier_situacao in(?, ?, ?, ?, ?) ");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());

        ps.setInt(1, Integer.parseInt(fil_codigo));
        ps.setInt(2, Integer.parseInt(req_codigo));
        ps.setInt(3, Integer.parseInt(rec_codigo));
        ps.setInt(4, Integer.parseInt(int_codigo));
        ps.setString(5, StringUtil.textoDB(emi_alternativo));
        ps.setInt(6, 0);
        ps.setInt(7, 1);
        ps.setInt(8, 3);
        ps.setInt(9, 4);
        ps.setInt(10, 5);

        ResultSet rs = Conexao.executeQuery(ps);

        ExameMaterial exame = null;
        if (rs.next()) {
            exame = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }

        ps.close();

        return exame;
    }


    @Deprecated
    public static ExameMaterial getExamesLISDesm(String fil_codigo,
            String req_codigo, String rec_codigo, String int_codigo,
            String emi_alternativo) throws SQLException {
        // Same lookup on the split table through the child exam and material, with the situations
        // written into the SQL. An exam is returned only when exactly one row matches; two or more
        // matches yield null.
        StringBuilder query = new StringBuilder();
        query.append("select b.exa_codigo, b.mco_codigo ")
            .append("from  interfaceexamerequisicaodesm a");
        query.append(" left join examematinterface b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.int_codigo = b.int_codigo ");
        query.append(" where a.fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and a.req_codigo = ").append(DBUtil.bdText(req_codigo))
            .append(" and a.rec_codigo = ").append(DBUtil.bdText(rec_codigo))
            .append(" and a.int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and b.emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" and a.erd_situacao in( ").append(0)
            .append(", ").append(1)
            .append(", ").append(3)
            .append(", ").append(4)
            .append(", ").append(5).append(") ");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial exame = null;
        if (i == 1 && rs.next()) {
            exame = new ExameMaterial(rs.getString("exa_codigo"),
                    rs.getInt("mco_codigo"));
        }

        ps.close();

        return exame;
    }


    public static synchronized ExameMaterial[] getExamesLIS(String fil_codigo,
            String int_codigo, String emi_alternativo, String emi_material)
            throws SQLException {

        // Like the three-argument getExamesLIS, but also requires emi_material and uses a plain
        // Statement. The array is ascending by exa_codigo.
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" and emi_material = ")
            .append(DBUtil.bdText(emi_material))
            .append(" order by exa_codigo desc");

        Statement ps = Conexao.getStatement();
        ResultSet rs = ps.executeQuery(query.toString());
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] exames = new ExameMaterial[i];
        while (rs != null && rs.next()) {
            exames[--i] = new ExameMaterial(rs.getString("exa_codigo"),
                    rs.getInt("mco_codigo"));
        }

        ps.close();

        return exames;
    }


    /**
     * Retorna uma lista contendo os codigos das requisicoes que fazem parte de
     * uma multiguia. A consulta retorna uma arraylist com todas as requisicoes
     * da multiguia ordenada de forma que o primeiro elemento seja a requisicao
     * mae da multiguia, porem e importante observar que o primeiro elemento da
     * lista devolvida nao necessariamente sera o que foi passado como parametro
     * na consulta, por exemplo: Se a multiguia for formada pelas requisicoes
     * 100001(mae), 100002, 100003 e for enviado o codigo 100002 o real primeiro
     * item do retorno sera a requisicao 100001.
     *
     * @param filCodigo
     *            representa o codigo da filial a ser considerada.
     * @param reqCodigo
     *            representa o codigo do filha a ser considerado como base de
     *            pesquisa, este requisicao, no entanto nao vai ser necessria
     *            mente o primeiro item da lista.
     * @throws SQLException
     *             caso ocorra algum erro de SQL.
     */
    public static ArrayList<String> getReqMultiGuias(String filCodigo, String reqCodigo) throws SQLException {

        // Opens its own statement, delegates to the overload that takes one, then closes it. Use
        // that overload to run inside a caller's statement.
        Statement st = Conexao.getStatement();
        ArrayList<String> retorno = getReqMultiGuias(filCodigo, reqCodigo, st);
        Conexao.fecharStatement(st);

        return retorno;
    }


    public static ArrayList<String> getReqMultiGuias(String filCodigo, String reqCodigo, Statement st) throws SQLException {

        ArrayList<String> requisicoes = new ArrayList<String>();

        StringBuilder query = new StringBuilder();

        query.append("select req_codigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(filCodigo));
        query.append(" and req_kodigo = ");
        query.append(DBUtil.bdText(reqCodigo));

        ResultSet rs = st.executeQuery(query.toString());

        // If the given code is a child, the mother replaces it. If no link row exists, the given
        // code stays and is treated as the mother of its own group.
        if (rs != null && rs.next()) {
            reqCodigo = rs.getString("req_codigo");
        }

        // The mother goes first, then each child, so a requisition with no links gives a
        // one-element list holding itself. The next query reuses st, and re-executing a JDBC
        // Statement closes its previous ResultSet; that is why the mother code was read out before
        // this point.
        requisicoes.add(reqCodigo);

        query.delete(0, query.length());
        query.append("select req_kodigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(filCodigo));
        query.append(" and req_codigo = ");
        query.append(DBUtil.bdText(reqCodigo));

        rs = st.executeQuery(query.toString());

        while (rs != null && rs.next()) {
            requisicoes.add(rs.getString("req_kodigo"));
        }

        return requisicoes;
    }


    /**
     * Same two-step lookup as getReqMultiGuias, using its own statements. Child codes are padded
     * with zeros by Funcoes.preencheZero to ParametrosGerais.getDigitosTuboRequisicao(). The first
     * entry keeps the text as read or as given.
     */
    public static ArrayList<String> getReqMultiGuiasWithZeros(String fil_codigo, String req_codigo) throws SQLException {

        ArrayList<String> requisicoes = new ArrayList<String>();

        StringBuilder query = new StringBuilder();

        query.append("select req_codigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(fil_codigo));
        query.append(" and req_kodigo = ");
        query.append(DBUtil.bdText(req_codigo));

        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(query.toString());

        if (rs != null && rs.next()) {
            req_codigo = rs.getString("req_codigo");
        }

        st.close();

        requisicoes.add(req_codigo);

        query.delete(0, query.length());
        query.append("select req_kodigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(fil_codigo));
        query.append(" and req_codigo = ");
        query.append(DBUtil.bdText(req_codigo));

        st = Conexao.getStatement();
        rs = st.executeQuery(query.toString());

        while (rs != null && rs.next()) {
            requisicoes.add(Funcoes.preencheZero(rs.getString("req_kodigo"),
                    ParametrosGerais.getDigitosTuboRequisicao()));
        }

        st.close();

        return requisicoes;

    }


    /**
     * Metodo para recuperação do código da requisicao master (mae) dado um codigo de requisicao que pertence 
     * a um multiguia
     * @param fil_codigo
     *          String contendo o código da filial a ser considerada
     * @param req_codigo
     *          String contendo o código da requisição a ser considerada
     * @return
     *      Retorna uma String contendo o código do multiguia correspondente à requisicao informada
     *      Retorna null se a requisicao informada não faz parte de um multiguia
     * @throws SQLException 
     */
    public static synchronized String getReqMultiGuiaMae(String fil_codigo, String req_codigo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        // The mother is computed by the database function pegaCodigoMultiguiaMae. The statement is
        // closed in finally even when the query fails.
        query.append("select pegaCodigoMultiguiaMae(").append(DBUtil.bdText(fil_codigo)).append(", ")
                .append(DBUtil.bdText(req_codigo)).append(") as multiguia");

        Statement st = Conexao.getStatement();

        String retorno = null;

        try {
            ResultSet rs = Conexao.executeQuery(st, query.toString());
            if (rs.next()) {
                retorno = rs.getString("multiguia");
            }
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }


    public static synchronized ExameMaterial getReqExameLIS(Statement st,
            String fil_codigo, String int_codigo, String req_codigo,
            String rec_codigo, String emi_alternativo)
            throws SQLException {

        // Runs on the caller's Statement and closes neither it nor the result set. Returns the
        // first exam/material whose alternative code matches on this requisition, interface and
        // tube; in descending exa_codigo order that is the highest code. Returns null when none
        // match.
        StringBuilder query = new StringBuilder();
        query.append("select a.exa_codigo, a.mco_codigo ")
            .append("from interfaceexamerequisicao b ")
            .append("left join examematinterface a on ")
            .append("a.fil_codigo = b.fil_codigo and ")
            .append("a.exa_codigo = b.exa_codigo and ")
            .append("a.mco_codigo = b.mco_codigo and ")
            .append("a.int_codigo = b.int_codigo ")
            .append("where b.fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and b.int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and b.req_codigo = ").append(DBUtil.bdText(req_codigo))
            .append(" and b.rec_codigo = ").append(DBUtil.bdText(rec_codigo))
            .append(" and a.emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" order by a.exa_codigo desc");

        ResultSet rs = Conexao.executeQuery(st, query.toString());

        if (rs != null && rs.next()) {
            return new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }
        return null;

    }



    /**
     * Validates without changing the value. null passes through, so append writes the word null
     * into the SQL. Non-null text that Funcoes.isNumeric rejects after trimming throws
     * SQLException. The original, untrimmed value is returned.
     */
    private static String numerico(String valor) throws SQLException {
        if(valor != null && !Funcoes.isNumeric(valor.trim())) {
            throw new SQLException("Valor numerico invalido: " + valor);
        }
        return valor;
    }

    
    
    
    public static synchronized ExameMaterial getReqExameFilhoLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
        
        // Returns null at once when the filial, requisition or interface is not numeric by
        // Funcoes.isNumeric, or when rec_codigo is non-blank and not numeric. rec_codigo must not
        // be null, since trim is called on it.
        if(Funcoes.isNumeric(fil_codigo) && Funcoes.isNumeric(req_codigo) && Funcoes.isNumeric(int_codigo)) {
            if(rec_codigo.trim().length() > 0 && !Funcoes.isNumeric(rec_codigo)) {
                return null;
            }
        } else {
            return null;
        }
        
        StringBuilder query = new StringBuilder();
        
        query.append("select a.exa_codigo, a.mco_codigo from interfaceexamerequisicaodesm b left join ");
        query.append("examematinterface a on a.fil_codigo = b.fil_codigo and ");
        query.append("a.int_codigo = b.int_codigo and a.exa_codigo = b.exa_kodigo and ");
        query.append("a.mco_codigo = b.mco_kodigo where b.fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and b.int_codigo = ");
        query.append(int_codigo);
        query.append(" and b.req_codigo = ");
        query.append(req_codigo);
        // When rec_codigo is blank, the column test is not written and the appended rec_codigo
        // adds only blanks. Children from every tube of the requisition are then searched.
        if(rec_codigo.trim().length() > 0) {
            query.append(" and b.rec_kodigo = ");
        }
        query.append(rec_codigo);
        query.append(" and a.emi_alternativo = ");
        query.append(DBUtil.bdText(emi_alternativo));
        query.append(" order by a.exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // The first row in descending order, the matching child exam with the highest code,
        // becomes the result.
        ExameMaterial exa = (rs != null && rs.next()) ? new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo")) : null;

        ps.close();
        return exa;
        
    }

    
    
    
    public static synchronized ExameMaterial getReqExamePaiLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        
        // Same checks and blank-tube rule as getReqExameFilhoLIS, but it returns the parent
        // exam/material (b.exa_codigo, b.mco_codigo) and does not filter by alternative code. The
        // first child row of the tube therefore decides which parent comes back.
        if(Funcoes.isNumeric(fil_codigo) && Funcoes.isNumeric(req_codigo) && Funcoes.isNumeric(int_codigo)) {
            if(rec_codigo.trim().length() > 0 && !Funcoes.isNumeric(rec_codigo)) {
                return null;
            }
        } else {
            return null;
        }
        
        StringBuilder query = new StringBuilder();
        
        query.append("select b.exa_codigo, b.mco_codigo from interfaceexamerequisicaodesm b left join ");
        query.append("examematinterface a on a.fil_codigo = b.fil_codigo and ");
        query.append("a.int_codigo = b.int_codigo and a.exa_codigo = b.exa_kodigo and ");
        query.append("a.mco_codigo = b.mco_kodigo where b.fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and b.int_codigo = ");
        query.append(int_codigo);
        query.append(" and b.req_codigo = ");
        query.append(req_codigo);
        if(rec_codigo.trim().length() > 0) {
            query.append(" and b.rec_kodigo = ");
        }
        query.append(rec_codigo);
        query.append(" order by a.exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        ExameMaterial exa = (rs != null && rs.next()) ? new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo")) : null;

        ps.close();
        return exa;
        
    }

    
    
    
    public static String getInterfaceExameAlternativo(String fil_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
        
        // Keeps the single-match rule, so null comes back when more than one interface row
        // matches.
        return getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo, false);
        
    }

    
    
    
    public static String getInterfaceExameAlternativo(String fil_codigo, String req_codigo, String rec_codigo, String emi_alternativo, boolean primeiroEncontrado) throws SQLException {
        
        String int_codigo = null;
        
        StringBuilder query = new StringBuilder();
        
        // Finds which interface holds the exam mapped to emi_alternativo on this requisition and
        // tube, among rows with situation 0, 1, 3, 4 or 5. numerico rejects non-numeric keys
        // before the query is built.
        query.append("select b.int_codigo, b.ier_situacao from interfaceexamerequisicao b left join ");
        query.append("examematinterface a on a.fil_codigo = b.fil_codigo and ");
        query.append("a.int_codigo = b.int_codigo and a.exa_codigo = b.exa_codigo and ");
        query.append("a.mco_codigo = b.mco_codigo where b.fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and b.req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and b.rec_codigo = ");
        query.append(numerico(rec_codigo));
        query.append(" and a.emi_alternativo = ");
        query.append(DBUtil.bdText(emi_alternativo));
        query.append(" and b.ier_situacao in( ").append(0);
        query.append(", ").append(1);
        query.append(", ").append(3);
        query.append(", ").append(4);
        query.append(", ").append(5).append(") ");
        // Rows are ordered by ier_situacao descending. With primeiroEncontrado, matches at
        // situations 3 and 1 return the interface of the row at 3.
        query.append(" order by b.ier_situacao desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Only a single match is accepted unless the first one found is requested
        if(rs.next()) {
            int_codigo = rs.getString("int_codigo");
            if(!primeiroEncontrado && rs.next()) {
                int_codigo = null;
            }
        }

        ps.close();
        return int_codigo;
        
    }

    
    
    
    public static synchronized BDExame[] getReqExames(String fil_codigo, String int_codigo, String req_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Every exam of a requisition on one interface, any tube, with each BDExame keeping its
        // own tube from the row. The array is ascending by exa_codigo after the reverse fill.
        query.append("select exa_codigo, mco_codigo, rec_codigo, ier_situacao from interfaceexamerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" order by exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        int i = DBUtil.qtdeRegistros(rs);

        BDExame[] exames = new BDExame[i];

        while(rs != null && rs.next()) {
            
            String exa_codigo = rs.getString("exa_codigo");
            String mco_codigo = rs.getString("mco_codigo");
            String rec_codigo = rs.getString("rec_codigo");
            Integer ier_situacao = rs.getInt("ier_situacao");
            
            --i;
            exames[i] = new BDExame(req_codigo, exa_codigo, mco_codigo, rec_codigo, ier_situacao);
            
        }
        ps.close();

        return exames;
        
    }

    
    
    
    /**
     * Locked wrapper over getReqExamesPerformance.
     */
    public static synchronized BDExame[] getReqExames(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        return getReqExamesPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo);
    }

    
    
    
    public static BDExame[] getReqExamesPerformance(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Same as the three-argument getReqExames with the tube fixed, so each BDExame receives
        // the rec_codigo argument. The array is ascending by exa_codigo.
        query.append("select exa_codigo, mco_codigo, ier_situacao from interfaceexamerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and rec_codigo = ");
        query.append(numerico(rec_codigo));
        query.append(" order by exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        int i = DBUtil.qtdeRegistros(rs);

        BDExame[] exames = new BDExame[i];
        while(rs != null && rs.next()) {
            --i;
            exames[i] = new BDExame(req_codigo, rs.getString("exa_codigo"), rs.getString("mco_codigo"), rec_codigo, rs.getInt("ier_situacao"));
        }
        
        ps.close();

        return exames;
        
    }

    
    
    
    /**
     * Pass-through to getReqExamesMultGuiaPerformance. Unlike most wrappers here, it is not
     * synchronized.
     */
    public static List<BDExame> getReqExamesMultGuia(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        return getReqExamesMultGuiaPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo);
    }

    
    
    
    public static List<BDExame> getReqExamesMultGuiaPerformance(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        
        List<BDExame> exames = new ArrayList<>();
        
        // With guide grouping on (ParametrosGerais.isAgruparGuiasInterface), collects the tube's
        // exams for the given requisition, then for each requisition of its multi-guide group. The
        // group list from getReqMultiGuias includes the given requisition again.
        if(ParametrosGerais.isAgruparGuiasInterface()) {
            
            Collections.addAll(exames, getReqExamesPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo));
            List<String> requisicoes = getReqMultiGuias(fil_codigo, req_codigo);
            for(String req : requisicoes) {
                BDExame[] examesTemp = getReqExamesPerformance(fil_codigo, int_codigo, req, rec_codigo);
                for(BDExame bdExame : examesTemp) {
                    // An exam is added only when List.contains, which uses BDExame's equality,
                    // does not find it already in the list.
                    if(!exames.contains(bdExame)) {
                        exames.add(bdExame);
                    }
                }    
            }
            
        } else {
            // With grouping off, only the given requisition's exams on that tube are returned.
            Collections.addAll(exames, getReqExamesPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo));
        }
        
        return exames;
        
    }

    
    
    
    public static synchronized String getHisDescricao(String fil_codigo, String his_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Returns the history description, or null when the filial has no such code.
        query.append("select his_descricao from historicos where his_codigo = ");
        query.append(numerico(his_codigo));
        query.append(" and fil_codigo = ");
        query.append(numerico(fil_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("his_descricao") : null;
        
        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized String getUsuarioNome(String usr_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Returns the user's name, or null when usr_codigo is not found.
        query.append("select usr_nome from usuario where usr_codigo = ");
        query.append(DBUtil.bdText(usr_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("usr_nome") : null;

        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized String getReqSituacao(String fil_codigo, String req_codigo, String exa_codigo, int mco_codigo) throws SQLException {
        return getReqSituacaoPerformance(fil_codigo, req_codigo, exa_codigo, mco_codigo);
    }

    
    
    
    public static String getReqSituacaoPerformance(String fil_codigo, String req_codigo, String exa_codigo, int mco_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Returns exr_situacao as text, or null when the exam/material is not in the requisition.
        // mco_codigo is an int, so it is appended without a check.
        query.append("select exr_situacao from examerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(mco_codigo);
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("exr_situacao") : null;
        
        ps.close();
        Conexao.fecharStatement(new PreparedStatement[]{ps});
        
        return retorno;
        
    }

    
    
    
    public static synchronized void insertRack(Statement st, String fil_codigo, String int_codigo, String ira_codigo, String ira_valor) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Adds one rack key/value row for the interface through Conexao.execute on the caller's
        // Statement. The numeric keys are checked by numerico.
        query.append("insert into interfacerack (fil_codigo, int_codigo, ira_codigo, ira_valor) values (");
        query.append(numerico(fil_codigo));
        query.append(", ");
        query.append(numerico(int_codigo));
        query.append(", ");
        query.append(DBUtil.bdText(ira_codigo));
        query.append(", ");
        query.append(DBUtil.bdText(ira_valor));
        query.append(")");
        
        Conexao.execute(fil_codigo, st, query.toString());
        
    }

    
    
    
    public static synchronized void deleteRack(Statement st, String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // Deletes every value row under the rack key, then calls Conexao.arquivaSQL, which
        // insertRack does not call.
        query.append("delete from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        
        Conexao.executeUpdate(fil_codigo, st, query.toString());
        Conexao.arquivaSQL();
        
    }

    
    
    
    public static synchronized boolean isReqUrgente(String fil_codigo, String req_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select req_urgente from requisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Stays false both when the requisition is missing and when req_urgente is null, since
        // getBoolean returns false for SQL NULL.
        boolean retorno = false;
        
        if(rs != null && rs.next()) {
            retorno = rs.getBoolean("req_urgente");
        }

        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized boolean isRackChaveValida(String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // True when any value is stored under the key for this interface.
        query.append("select ira_codigo from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = (rs != null && rs.next());
        
        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized boolean isRackValorValido(String fil_codigo, String int_codigo, String ira_codigo, String ira_valor) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // True only when the exact key/value pair is stored for this interface.
        query.append("select ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        query.append(" and ira_valor = ");
        query.append(DBUtil.bdText(ira_valor));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = (rs != null && rs.next());

        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized ArrayList<Rack> getRackList(String fil_codigo, String int_codigo) throws SQLException {
        
        // All rack entries of the interface, ordered by key and then value; an empty list when
        // there are none.
        ArrayList<Rack> racks = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_codigo, ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" order by ira_codigo, ira_valor");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        while(rs != null && rs.next()) {
            
            Rack rack = new Rack(rs.getString("ira_codigo"), rs.getString("ira_valor"));
            racks.add(rack);
            
        }
        ps.close();

        return racks;
        
    }

    
    
    
    public static synchronized ArrayList<String> getRackValores(String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Every value under one rack key, in the order the database returns them; an empty list
        // when the key is unknown.
        ArrayList<String> valores = new ArrayList<>();
        
        while(rs != null && rs.next()) {
            valores.add(rs.getString("ira_valor"));
        }
        ps.close();
        
        return valores;
        
    }

    
    
    
    public static synchronized String getRackValor(String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        query.append(" order by ira_codigo");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Returns the first value under the key, or null when the key has none.
        String retorno = (rs != null && rs.next()) ? rs.getString("ira_valor") : null;

        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized boolean isExameCurva(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select emi_curva from examematinterface where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Stays false when the exam/material has no interface mapping or emi_curva is null.
        boolean retorno = false;
        if(rs != null && rs.next()) {
            retorno = rs.getBoolean("emi_curva");
        }

        ps.close();
        return retorno;
        
    }

    
    
    
    /**
     * Locked wrapper over isExameDesmembradoPerformance.
     */
    public static synchronized boolean isExameDesmembrado(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
        return isExameDesmembradoPerformance(fil_codigo, int_codigo, exa_codigo, mco_codigo);
    }

    
    
    
    public static boolean isExameDesmembradoPerformance(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        // True as soon as one configured child exists in examematintdesmembrar; "limit 1" stops at
        // the first.
        query.append("select exa_codigo from examematintdesmembrar where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        query.append(" limit 1 ");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = false;
        retorno = (rs != null && rs.next());

        ps.close();
        return retorno;
        
    }

    
    
    
    public static synchronized boolean verificaExameVariosParametros(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
        Integer situacao = null;
        Map<String, Object> dados = new HashMap<>();
        Statement st = Conexao.getStatement();
        StringBuilder query = new StringBuilder();
        // Decides whether an interface row carries more than one result parameter. Its XML values
        // are read into a map with StringUtil.getMapDeXML; a missing row leaves the map empty and
        // the answer false.
        query.append("select ier_xmlvalores from ");
        query.append("interfaceexamerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(numerico(rec_codigo));
        
        ResultSet rs = Conexao.executeQuery(st, query.toString());
        if(rs != null && rs.next()) {
            dados = StringUtil.getMapDeXML(rs.getString("ier_xmlvalores"));
        }

        // Counts the result parameters stored in the XML values
        int contador = 0;
        for(String key : dados.keySet()) {
            // A key counts when it contains resultado_quantitativo, repeticao_qualitativo, '@' or
            // '#', and it counts once even if it passes several tests. Two counted keys give true;
            // one gives false.
            if(key.contains("resultado_quantitativo") || key.contains("repeticao_qualitativo") || key.contains("@") || key.contains("#")) {
                contador++;
            }
        }
        
        rs.close();
        st.close();
        return contador > 1 ? true : false;
        
    }

    
    
    
    public static synchronized boolean isGrupoInteiroPendente(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
        StringBuilder query = new StringBuilder();
        
        // Checks every child of the parent exam/material/tube and returns false as soon as one has
        // erd_situacao below 1. A parent without children, or whose children are all at 1 or
        // above, moves on to the group check.
        query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(numerico(rec_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        while(rs != null && rs.next()) {
            if(rs.getInt("erd_situacao") < 1) {
                ps.close();
                return false;
            }
        }
        
        // With guide grouping off, the other requisitions of the group are not consulted and the
        // answer is true.
        if(!ParametrosGerais.isAgruparGuiasInterface()) {
            ps.close();
            return true;
        }
        
        ArrayList<String> multiGuias;
        if(rs != null) {
            // With grouping on, the same child check runs for each requisition in the multi-guide
            // group, and any child below 1 there also gives false. rs is null only if the driver
            // gave no result set, in which case the answer is false.
            multiGuias = getReqMultiGuias(fil_codigo, req_codigo);

            if(multiGuias != null && !multiGuias.isEmpty()) {
                for(String req : multiGuias) {
                    query.setLength(0);
    
                    query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
                    query.append(numerico(fil_codigo));
                    query.append(" and int_codigo = ");
                    query.append(numerico(int_codigo));
                    query.append(" and req_codigo = ");
                    query.append(numerico(req));
                    query.append(" and exa_codigo = ");
                    query.append(DBUtil.bdText(exa_codigo));
                    query.append(" and mco_codigo = ");
                    query.append(numerico(mco_codigo));
                    query.append(" and rec_codigo = ");
                    query.append(numerico(rec_codigo));
    
                    ps = Conexao.getPreparedStatement(query.toString());
                    rs = ps.executeQuery();
    
                    while(rs != null && rs.next()) {
                        if(rs.getInt("erd_situacao") < 1) {
                            ps.close();
                            return false;
                        }
                    }
                }
            }
            
            ps.close();
            return true;
        } else {
            ps.close();
            return false;
        }
    }


	/**
	 * Busca na tabela <code>interfaceexamerequisicaodesm</code> o grupo
	 * inteiro. Se todos forem prontos retorna <code>true</code>
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean isGrupoInteiroPronto(String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select erd_situacao from interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		// Any child whose erd_situacao is not 2 ends the check with false. A parent with no
		// children passes the loop and gets true.
		while (rs != null && rs.next()) {
			if (rs.getInt("erd_situacao") != 2) {
				ps.close();
				return false;
			}
		}
		if (rs != null) {
			ps.close();
			return true;
		} else {
			ps.close();
			return false;
		}

	}


	/**
	 * Busca na tabela <code>interfaceexamerequisicaodesm</code> o grupo
	 * inteiro. Se todos forem repetidos retorna <code>true</code>
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean isGrupoInteiroRepetido(String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select erd_situacao from interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		// Children at 2 or 4 pass, and any other situation gives false. A parent with no children
		// gets true.
		while (rs != null && rs.next()) {
			if ((rs.getInt("erd_situacao") != 4)
					&& (rs.getInt("erd_situacao") != 2)) {
				ps.close();
				return false;
			}
		}
		if (rs != null) {
			ps.close();
			return true;
		} else {
			ps.close();
			return false;
		}
	}


	/**
	 * Busca o codigo da "interfaceexamerequisicao" de acordo com a posicao no
	 * rack e sua situacao
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param ier_situacao
	 * @param ier_rackpos
	 * @return ArrayList para conter requisicao e codigo do tubo
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getRequisicaoTuboRack(
			String fil_codigo, String int_codigo, String ier_situacao, String ier_rackpos)
			throws SQLException {
		// Uses numero for the situation too, so ier_situacao must be an integer string. Returns
		// [req_codigo, rec_codigo] of the first row at the rack position, or null when none. With
		// several matches, the database decides which row comes first.
		StringBuilder query = new StringBuilder();
		query.append("select req_codigo, rec_codigo from interfaceexamerequisicao ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and ier_situacao = ");
		query.append(numero(ier_situacao));
		query.append(" and ier_rackpos = ");
		query.append(DBUtil.bdText(ier_rackpos));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<String> values = null;
		if (rs != null && rs.next()) {
			values = new ArrayList<String>();
			values.add(rs.getString("req_codigo"));
			values.add(rs.getString("rec_codigo"));
		}
		ps.close();
		return values;
	}

	
	/**
	 * Busca o codigo da "interfaceexamerequisicao" de acordo com a posicao no
	 * rack e sua situacao
	 * EXAME MAT: Filtra o codigo de interfaceamento do exame 
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param ier_situacao
	 * @param ier_rackpos
	 * @param exa_codigo 
	 * @return ArrayList para conter requisicao e codigo do tubo
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getRequisicaoTuboRackExame(
			String fil_codigo, String int_codigo, String ier_situacao, 
			String ier_rackpos, String exa_codigo)
			throws SQLException {
		// Same as getRequisicaoTuboRack with the exam also required to match.
		StringBuilder query = new StringBuilder();
		query.append("select req_codigo, rec_codigo from interfaceexamerequisicao ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ").append(numero(int_codigo));
		query.append(" and ier_situacao = ").append(numero(ier_situacao));
		query.append(" and ier_rackpos = ").append(DBUtil.bdText(ier_rackpos));
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<String> values = null;
		if (rs != null && rs.next()) {
			values = new ArrayList<String>();
			values.add(rs.getString("req_codigo"));
			values.add(rs.getString("rec_codigo"));
		}
		ps.close();
		return values;
	}


	/**
	 * Recupera o codigo da interface do equipamento por meio da Requisicao, Tubo e Exame 
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param rec_codigo
	 * @param exa_codigo
	 * @return {@link String}
	 * @throws SQLException
	 */
	public static synchronized String getInterfaceExameTuboRequisicao(
			String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo) 
			throws SQLException {
		// Integer.toString(getInt) turns a null int_codigo into "0"; the result is null only when
		// no row matches. When the exam is on several interfaces, the first row returned decides.
		StringBuilder sql = new StringBuilder();
		sql.append("select int_codigo from interfaceexamerequisicao where fil_codigo = ");
		sql.append(numero(fil_codigo));
		sql.append(" and req_codigo = ").append(numero(req_codigo));
		sql.append(" and rec_codigo = ").append(numero(rec_codigo));
		sql.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(sql.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = null;
		if (rs != null && rs.next()) {
			retorno = Integer.toString(rs.getInt("int_codigo"));
		}
		ps.close();
		return retorno;
	}


	/**
	 * Retorna a interface e o tubo de uma requisicao em uma posicao do rack
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param ier_rackpos
	 * @return ArrayList com codigo da interface e codigo do tubo
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getInterfaceTuboExameRequisicaoRack(
			String fil_codigo, String req_codigo, String ier_rackpos) 
			throws SQLException {
		// Returns [int_codigo, rec_codigo] for the first row of the requisition at that rack
		// position, any exam, or null.
		StringBuilder sql = new StringBuilder();
		sql.append("select int_codigo, rec_codigo from interfaceexamerequisicao where fil_codigo = ");
		sql.append(numero(fil_codigo));
		sql.append(" and req_codigo = ").append(numero(req_codigo));
		sql.append(" and ier_rackpos = ").append(DBUtil.bdText(ier_rackpos));
		PreparedStatement ps = Conexao.getPreparedStatement(sql.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<String> values = null;
		if (rs != null && rs.next()) {
			values = new ArrayList<String>();
			values.add(rs.getString("int_codigo"));
			values.add(rs.getString("rec_codigo"));
		}
		ps.close();
		return values;
	}

	
	/**
	 * Monta um SQL equipamento
	 * 
	 * @return {@link String}
	 */
	public static synchronized String montaSQLEquipamentoFilial() {
		// exemplo:
		// ((a.fil_codigo = 9 and a.int_codigo = 38) or (a.fil_codigo = 9 and a.int_codigo = 290))
		StringBuilder sql = new StringBuilder("(");
		// Each filial/interface pair of every configured serial port in Variaveis.equipamentos
		// adds one parenthesised test. " or " goes between them, detected by the builder already
		// holding more than "(". With no equipment the result is "()".
		for (ConfiguracaoSerial c : Variaveis.equipamentos)
			for (EquipamentoFilial e : c.getEquipamentos()) {
				if (sql.length() > 1)
					sql.append(" or ");
				sql.append("(a.fil_codigo = ");
				sql.append(e.getFilial());
				sql.append(" and a.int_codigo = ");
				sql.append(e.getEquipamento());
				sql.append(")");
			}
		sql.append(")");
		return sql.toString();
	}


	/**
	 * Montagem do SQL de Equipamentos Filiais.
	 * Remove duplicatas e usa formato (campo1, campo2) IN (...).
	 * Retorna vazio quando nao ha equipamentos.
	 * @return {@link String}
	 */
	public static synchronized String montaSQLEquipamentoFilialPerfomace() {
		// The LinkedHashSet drops repeated pairs and keeps first-seen order. Pairs (9, 38), (9,
		// 290), (9, 38) give "(a.fil_codigo, a.int_codigo) IN ((9, 38), (9, 290))". Pairs are
		// compared as formatted text, so they are equal only when getFilial and getEquipamento
		// print the same.
		Set<String> paresCompostos = new LinkedHashSet<>();
		
		for (ConfiguracaoSerial c : Variaveis.equipamentos) {
			for (EquipamentoFilial e : c.getEquipamentos()) {
				paresCompostos.add("(" + e.getFilial() + ", " + e.getEquipamento() + ")");
			}
		}

		// Callers get "" here instead of "()" when no equipment is configured, so they must check
		// before appending it to a where clause.
		if (paresCompostos.isEmpty()) {
			return "";
		}
		
		StringBuilder sql = new StringBuilder("(a.fil_codigo, a.int_codigo) IN (");
		Iterator<String> it = paresCompostos.iterator();
		while (it.hasNext()) {
			sql.append(it.next());
			if (it.hasNext()) {
				sql.append(", ");
			}
		}
		sql.append(")");
		
		return sql.toString();
	}


    /**
     * Obtem o código do exame pai na Requisição, através do código alternativo
     * 
     * @param fil_codigo
     *            Filial
     * @param req_codigo
     *            Código da Requisição
     * @param rec_codigo
     *            Código do tubo
     * @param exa_kodigo
     *            Código do exame
     * @return List<String> - Lista com os exames obtidos da pesquisa
     * @throws SQLException
     */
    public static ArrayList<String> getIntDesmExamesPai(String fil_codigo, String req_codigo, String rec_codigo,
            String exa_kodigo) throws SQLException {
        ArrayList<String> exames = new ArrayList<String>();
        StringBuilder query = new StringBuilder();

        // Each child whose alternative code matches on the parent tube rec_codigo adds its parent
        // exa_codigo, so one parent may appear once per matching child. The filter on
        // b.emi_alternativo drops children without an examematinterface row.
        query.append(" select a.exa_codigo ");
        query.append("   from interfaceexamerequisicaodesm a ");
        query.append("   left join examematinterface b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo ");
        query.append("  where a.fil_codigo = ? ");
        query.append("    and a.req_codigo = ? ");
        query.append("    and a.rec_codigo = ? ");
        query.append("    and b.emi_alternativo = ? ");

        PreparedStatement prst = Conexao.getPreparedStatement(query.toString());
        prst.setInt(1, Integer.parseInt(fil_codigo));
        prst.setInt(2, Integer.parseInt(req_codigo));
        prst.setInt(3, Integer.parseInt(rec_codigo));
        prst.setString(4, StringUtil.textoDB(exa_kodigo));

        ResultSet rs = Conexao.executeQuery(prst);
        while (rs.next())
            exames.add(rs.getString("exa_codigo"));
        
        prst.close();

        return exames;
    }


    /**
     * Verifica no prazo de entrega do exame/material se o dia informado e dia de rotina ("R").
     */
    public static boolean verificaDiaDeRotina(String filial, String codigoExame, String codigoMaterial, int diaAtual) throws SQLException {
        // The default of true is kept when there is no exam/material row or when diaAtual is
        // outside 1 to 7.
        boolean retorno = true;
        // A missing exam/material row keeps the default true. An exam row whose prazoentrega join
        // finds nothing leaves prz_prazo null, which gives false below.
        StringBuilder buf = new StringBuilder("select b.prz_prazo from examematcoleta a ");
        buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(numero(filial));
        buf.append(" and exa_codigo = '");
        buf.append(StringUtil.textoDB(codigoExame));
        buf.append("' ");
        buf.append(" and mco_codigo = ");
        buf.append(numero(codigoMaterial));
        PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            if (diaAtual >= 1 && diaAtual <= 7) {
                String prazo = rs.getString("prz_prazo");
                // prz_prazo must hold exactly seven characters, and diaAtual picks character
                // diaAtual - 1. With "RRRRRNN" and diaAtual 6 the character is 'N', so the result
                // is false.
                retorno = prazo != null && prazo.length() == 7 && prazo.substring(diaAtual -1, diaAtual).equals("R");
            }
        }
        ps.close();
        return retorno;
    }


    /**
     * Busca o nome do medico no cadastro a partir do "CRM/UF" na requisicao.
     * 
     * @param fil_codigo
     * @param req_codigo
     * @return {@link String}
     * @throws SQLException
     */
    public static String buscaMedicoRequisicao(String fil_codigo, String req_codigo) throws SQLException {
        // Returns "" when the requisition is missing. Otherwise returns the doctor's name from the
        // conselho/crm/uf join after StringUtil.removerAcentos, with the builder cleared and
        // reused to hold the result.
        StringBuilder sql = new StringBuilder();
        sql.append("select a.med_crm, a.med_uf, b.med_nome from requisicao a ");
        sql.append(" left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ");
        sql.append(" where a.fil_codigo = ").append(numero(fil_codigo));
        sql.append(" and a.req_codigo = ").append(numero(req_codigo));
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(sql.toString());
        if (rs.next()) {
            sql.setLength(0);
    		sql.append(StringUtil.removerAcentos(rs.getString("med_nome")));
    		return sql.toString();
        }
        return "";
    }


    /**
	 * Retorna os codigos dos exames da requisicao, separados por espaco
	 * 
	 * @return codExames
	 * @throws SQLException
	 */
	public static String getCodigoExames(String fil_codigo, String req_codigo, Statement st) throws SQLException {
    		// Runs on the caller's Statement. Excluded exams are skipped, and codes are ordered by
    		// page and position in examematcoleta, then by exam and material code.
    		StringBuffer buf = new StringBuffer("");
    		buf.append("select a.exa_codigo from examerequisicao a ");
    		buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append(" where a.fil_codigo = ");
    		buf.append(numero(fil_codigo));
            buf.append(" and a.req_codigo = ");
    		buf.append(numero(req_codigo));
            buf.append(" and a.exr_excluido = false ");
    		buf.append(" order by g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
    		StringBuffer exm = new StringBuffer("");
    
    		while (rs.next()) {
    		    // A space is written only before the second and later codes, so codes A1 and B2
    		    // give "A1 B2" with no leading or trailing space. No exams gives "".
    		    if (!Funcoes.textoVazio(exm.toString()))
                    exm.append(" ");
                exm.append(rs.getString("exa_codigo"));
            }
    		return exm.toString();
    	}


	public static synchronized int getCasasDecimaisResultado(String fil_codigo, String exa_codigo, String mco_codigo,
			String int_codigo) throws SQLException {
	    // Returns emi_arredondarvalor for the interface mapping, or 0 when absent (getInt also
	    // yields 0 for NULL). Every key except the exam must parse as int.
	    StringBuilder query = new StringBuilder();
	    query.append(" select emi_arredondarvalor ");
	    query.append("   from examematinterface ");
	    query.append("  where fil_codigo = ? ");
	    query.append("    and exa_codigo = ? ");
	    query.append("    and mco_codigo = ? ");
	    query.append("    and int_codigo = ? ");

	    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
	    ps.setInt(1, Integer.parseInt(fil_codigo));
	    ps.setString(2, exa_codigo);
	    ps.setInt(3, Integer.parseInt(mco_codigo));
	    ps.setInt(4, Integer.parseInt(int_codigo));

	    ResultSet rs = ps.executeQuery();
	    if (rs.next())
	    	return rs.getInt("emi_arredondarvalor");
		return 0;
	}

	
	/**
     * Obtem o código de integração com o hospital através da requisição.
	 * @param fil_codigo
	 * @param req_codigo
	 * @return
	 * @throws SQLException
	 */
	public static String getCodigoIntegracaoHospitalRequisicao(String fil_codigo, String req_codigo) throws SQLException {
	    StringBuilder query = new StringBuilder();
	    query.append("select req_integracaohospital from requisicao ");
	    query.append("where fil_codigo = ");
	    query.append(numero(fil_codigo));
	    query.append(" and req_codigo = ");
	    query.append(numero(req_codigo));

	    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
	    ResultSet rs = ps.executeQuery();
	    // Returns null when there is no row or when DBUtil.campoNull judges the stored value
	    // empty.
	    if (rs.next() && !DBUtil.campoNull(rs.getString("req_integracaohospital"))) {
			return rs.getString("req_integracaohospital");
	    }
	    return null;
	}


	/**
	 * Busca a interface de acordo com o exame cadastrado em material por
	 * interface
	 * 
	 * @param fil_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getInterfacesExame(String fil_codigo,
			String exa_codigo, String mco_codigo) throws SQLException {
		// Locked wrapper over getInterfacesExamePerformance.
		return getInterfacesExamePerformance(fil_codigo, exa_codigo, mco_codigo);
	}

	
	public static ArrayList<String> getInterfacesExamePerformance(String fil_codigo,
			String exa_codigo, String mco_codigo) throws SQLException {
		// Lists every interface the exam/material is mapped to; an empty list when there are none.
		StringBuilder query = new StringBuilder();
		query.append("select int_codigo from examematinterface ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();

		ArrayList<String> interfaces = new ArrayList<String>();
		while (rs.next()) {
			interfaces.add(rs.getString("int_codigo"));
		}
		return interfaces;
	}


	/**
	 * Deleta o exame da interface e o exame desmembrado correspondente.
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @throws SQLException
	 */
	public static synchronized void deletarExameInterface(Statement st,
			String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		// Locked wrapper over deletarExameInterfacePerformance.
		deletarExameInterfacePerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
	}

	

	/**
	 * Versao nao sincronizada de deletarExameInterface
	 * @param st
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @throws SQLException
	 */
	public static void deletarExameInterfacePerformance(
			Statement st,
			String fil_codigo,
			String int_codigo, 
			String req_codigo, 
			String exa_codigo,
			String mco_codigo, 
			String rec_codigo) throws SQLException {
		
		// Removes the interface row, then the children keyed by the same parent values. Unlike
		// deletarExame, it leaves exr_interfaciado on examerequisicao unchanged. Keys go through
		// numero, so a null or non-integer key throws SQLException before any delete.
		StringBuilder query = new StringBuilder();
		query.append("delete from interfaceexamerequisicao ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));

		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());

		query.setLength(0);
		query.append("delete from interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
	}


	/**
	 * Atualiza a situacao do exame da interface e do exame desmembrado
	 * correspondente nos tubos diferentes do informado
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @throws SQLException
	 */
	public static void cancelaExameInterface(Statement st, String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo, String mco_codigo,
			String rec_codigo, int sitExportado) throws SQLException {
		// Delegates to cancelaExameInterfacePerformance with no lock.
		cancelaExameInterfacePerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, sitExportado);
	}

	
	/**
	 * Implementacao de cancelaExameInterface
	 * @param st
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @param sitExportado
	 * @throws SQLException
	 */
	public static void cancelaExameInterfacePerformance(Statement st, String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo, String mco_codigo,
			String rec_codigo, int sitExportado) throws SQLException {
		// Both updates use rec_codigo <>, so the given tube keeps its situation. Every other tube
		// of the exam/material on this interface moves to sitExportado, both in the interface
		// table and in the children of those tubes.
		StringBuilder query = new StringBuilder();
		query.append("update interfaceexamerequisicao set ier_situacao = ");
		query.append(sitExportado);
		query.append(" where fil_codigo = ").append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo <> ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));

		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());

		query.setLength(0);
		query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
		query.append(sitExportado);
		query.append(" where fil_codigo = ").append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo <> ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
	}


	/**
	 * Busca o codigo do tubo desmembrado (rec_kodigo) na tabela
	 * interfaceexamerequisicaodesm
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param rec_codigo
	 * @param int_codigo
	 * @param exa_kodigo
	 * @param mco_kodigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized String getExameDesmembradoTubo(String fil_codigo,
			String req_codigo, String rec_codigo, String int_codigo, String exa_kodigo,
			String mco_kodigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		// With guide grouping on, the query joins requisicaorequisicao twice. r links ie's
		// requisition as a child (r.req_kodigo) and r2 links it as a mother (r2.req_codigo).
		if (ParametrosGerais.isAgruparGuiasInterface()) {
			// Guias agrupadas
			query.append("select ie.rec_kodigo ");
			query.append(" from interfaceexamerequisicaodesm ie ");
			query.append(" left join requisicaorequisicao r on r.fil_codigo  = ie.fil_codigo and r.req_kodigo  = ie.req_codigo  ");
			query.append(" left join requisicaorequisicao r2 on r2.fil_codigo  = ie.fil_codigo and r2.req_codigo  = ie.req_codigo  ");
			String req = numero(req_codigo);
			query.append(" where ie.fil_codigo = ");
			query.append(numero(fil_codigo));
			query.append(" and (ie.req_codigo = ").append(req).append(" or r2.req_codigo = ").append(req).append(") ");
			query.append(" and ie.rec_codigo = ").append(numero(rec_codigo));
			query.append(" and ie.exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
			query.append(" and ie.mco_kodigo = ").append(numero(mco_kodigo));
			// A blank int_codigo leaves the interface unfiltered; the separate-guides branch below
			// follows the same rule.
			if (!Funcoes.textoVazio(int_codigo))
				query.append(" and ie.int_codigo = ").append(numero(int_codigo));
			// A row is kept when it belongs to req_codigo directly and the not exists test holds,
			// or when r or r2 names req_codigo as mother. The subquery reads the outer r, so the
			// test fails only when r.req_codigo equals req_codigo and requisicaorequisicao has
			// rows.
			query.append(" and ((not exists (SELECT r1.req_codigo FROM requisicaorequisicao r1 WHERE r.req_codigo = ").append(req).append(") and ie.req_codigo = ").append(req).append(") or ");
			query.append(" (r.req_codigo = ").append(req).append(" or r2.req_codigo = ").append(req).append(")) ");
		} else {
			// Guias separadas
			query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
			query.append(numero(fil_codigo));
			query.append(" and req_codigo = ");
			query.append(numero(req_codigo));
			query.append(" and rec_codigo = ");
			query.append(numero(rec_codigo));
			query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
			query.append(" and mco_kodigo = ").append(numero(mco_kodigo));
			if (!Funcoes.textoVazio(int_codigo))
				query.append(" and int_codigo = ").append(numero(int_codigo));
		}

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		// Returns the first child tube found, or null.
		String retorno = (rs != null && rs.next()) ? rs.getString("rec_kodigo") : null;
		return retorno;
	}


	/**
	 * Esse método deve buscar o código do tubo PAI na tabela
	 * interfaceexamerequisicaodesm buscandoos códigos que chegam do equipamento
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param rec_kodigo
	 * @param int_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized String getExameDesmembradoTuboPai(String fil_codigo,
			String req_codigo, String rec_kodigo, String int_codigo, String exa_codigo,
			String mco_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		// Reverse of getExameDesmembradoTubo: starts from the child tube and the parent
		// exam/material and returns the parent tube, or null when no split row matches.
		query.append("select rec_codigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and req_codigo = ").append(numero(req_codigo));
		query.append(" and rec_kodigo = ").append(numero(rec_kodigo));
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ").append(numero(mco_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		return (rs != null && rs.next()) ? rs.getString("rec_codigo") : null;
	}


	/**
	 * Confere se o valor e um numero inteiro antes de compor o SQL.
	 */
	private static String numero(String valor) throws SQLException {
		// Accepts only an optional minus sign and digits after trimming, and returns the trimmed
		// text without reformatting. " 042 " gives "042", while null, "" or "4.2" throw
		// SQLException with no value in the message.
		if (valor == null || !valor.trim().matches("-?\\d+"))
			throw new SQLException("Valor numerico invalido");
		return valor.trim();
	}


	public static Integer getTuboPai (String fil_codigo,
			String req_codigo, String rec_kodigo, String int_codigo) throws SQLException{
		// Returns the parent tube of a child tube on one interface, any exam. Rows with rec_kodigo
		// equal to rec_codigo never count, so the result is null when only such rows exist or none
		// exist.
		StringBuilder query = new StringBuilder();
		query.append("select rec_codigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		query.append(" and rec_kodigo = ").append(rec_kodigo);
		query.append(" and rec_kodigo <> rec_codigo ");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		return (rs != null && rs.next()) ? rs.getInt("rec_codigo") : null;
	}


	public static Integer getExameTuboPai (String filCodigo, String reqCodigo, String exaKodigo, String mcoKodigo, String recKodigo, String intCodigo, boolean isCurva) throws SQLException{
		// Parent tube for a given child exam, material and tube. Rows whose child tube equals the
		// parent tube are excluded only when isCurva is true, whereas getTuboPai always excludes
		// them. exaKodigo is bound; the other keys are written as given.
		StringBuilder query = new StringBuilder();
		query.append("select rec_codigo from interfaceexamerequisicaodesm ");
		query.append(" where fil_codigo = ").append(filCodigo);
		query.append(" and req_codigo = ").append(reqCodigo);
		query.append(" and exa_kodigo = ?");
		query.append(" and mco_kodigo = ").append(mcoKodigo);
		query.append(" and rec_kodigo = ").append(recKodigo);
		query.append(" and int_codigo = ").append(intCodigo);
		if (isCurva) {
			query.append(" and rec_kodigo <> rec_codigo ");
		}
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ps.setString(1, exaKodigo);
		ResultSet rs = ps.executeQuery();
		return (rs != null && rs.next()) ? rs.getInt("rec_codigo") : null;
	}


	/**
	 * Busca o tubo filho a partir do tubo pai.
	 */
	public static Integer getTuboFilho (String fil_codigo,
			String req_codigo, String rec_codigo, String int_codigo, String exa_kodigo, String mco_codigo) throws SQLException{
		// Returns the child tube holding exa_kodigo for a parent tube and parent material, the
		// first match as Integer, or null.
		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		query.append(" and mco_codigo = ").append(mco_codigo);
		query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
		query.append(" and rec_codigo = ").append(rec_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		return (rs != null && rs.next()) ? rs.getInt("rec_kodigo") : null;
	}



	public static synchronized ArrayList<String> getExameDesmembradoTubos(String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		// All child tubes that a parent exam/material splits into from parent tube rec_codigo on
		// the interface. Returns an empty list when none, and null only when the driver gives no
		// result set.
		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and rec_codigo = ").append(rec_codigo);
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ").append(mco_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		if (rs!=null) {
			ArrayList<String> tubos = new ArrayList<String>();
			while (rs.next()) {
				tubos.add(rs.getString("rec_kodigo"));
			}
			return tubos;
		}
		return null;
	}


	public static synchronized boolean getExamePermiteValidarAutomatico(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		// Returns emi_validarresultado for the mapping, which is false both when the flag is false
		// and when no mapping exists.
		StringBuilder query = new StringBuilder();
		query.append("select emi_validarresultado from examematinterface where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and exa_codigo = '").append(StringUtil.textoDB(exa_codigo)).append("' ");
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		boolean retorno = (rs != null && rs.next()) ? rs.getBoolean("emi_validarresultado") : false;
		ps.close();
		return retorno;
	}


	public static synchronized ArrayList<String> getExameDesmembradoTubosPorExame(String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		// Like getExameDesmembradoTubos, but exa_codigo and mco_codigo here match the child
		// columns exa_kodigo and mco_kodigo. It lists the child tubes that carry a given child
		// exam from parent tube rec_codigo.
		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and rec_codigo = ").append(rec_codigo);
		query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_kodigo = ").append(mco_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		if (rs!=null) {
			ArrayList<String> tubos = new ArrayList<String>();
			while (rs.next()) {
				tubos.add(rs.getString("rec_kodigo"));
			}
			return tubos;
		}
		return null;
	}


	public static synchronized boolean getExamePermiteGerarInterface(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		// Returns the value of emi_bloqueado, with null and a missing mapping both read as false.
		// The result is true only for a mapping whose emi_bloqueado is true.
		query.append("select coalesce(emi_bloqueado, false) as emi_bloqueado from examematinterface where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and exa_codigo = '").append(StringUtil.textoDB(exa_codigo)).append("' ");
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		boolean retorno = (rs != null && rs.next()) ? rs.getBoolean("emi_bloqueado") : false;
		ps.close();
		return retorno;
	}


	public static int getIdUltimoExameLancado() {
		// Highest ers_codigo in examerequisicaosituacoes. It is 0 when the table is empty, because
		// max gives NULL and getInt reads that as 0, and also when the query fails, with the
		// exception printed. getListaExamesLancado takes this value as its starting point.
		int retorno = 0;
		try {
			PreparedStatement ps = Conexao.getPreparedStatement("select max(ers_codigo) as ers_codigo from examerequisicaosituacoes");
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				retorno = rs.getInt("ers_codigo");
			}
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retorno;
	}


	public static List<Registro> getListaExamesLancado(int ers_codigo) {
		// Returns rows with ers_codigo above the given one and ers_situacao "L" or "C", in
		// ascending order. A caller can keep the last ers_codigo it handled and fetch only later
		// rows. Errors are printed, and whatever was read so far is returned.
		List<Registro> registros = new ArrayList<Registro>();
		int retorno = ers_codigo;
		StringBuilder query = new StringBuilder();
		query.append("select ers_codigo, fil_codigo, req_codigo, exa_codigo, mco_codigo from examerequisicaosituacoes where ers_codigo > ? and ers_situacao in(?, ?) order by ers_codigo");
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
			ps.setInt(1, ers_codigo);
			ps.setString(2, "L");
			ps.setString(3, "C");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				registros.add(new Registro(rs));
			}
			ps.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return registros;
	}


	public static String getCodigoApoioRecipiente(int fil_codigo, int req_codigo, String exa_codigo, int mco_codigo, int rec_kodigo) {
		StringBuilder query = new StringBuilder();
		// COALESCE takes the tube-level ere_codigoapoiado first and falls back to the exam-level
		// exr_codigoapoiado. The filter on err.rec_kodigo drops exams without that tube. Returns
		// "" when nothing matches or the query fails, and null when both columns are null.
		query.append("select COALESCE(ere_codigoapoiado, exr_codigoapoiado) as exr_codigoapoiado from examerequisicao a ");
		query.append(" left join examerequisicaorecipiente err on a.fil_codigo = err.fil_codigo ");
		query.append("\t\t\t\t\t\t\t\t and a.req_codigo = err.req_codigo ");
		query.append("\t\t\t\t\t\t\t\t and a.exa_codigo = err.exa_codigo ");
		query.append("\t\t\t\t\t\t\t\t and a.mco_codigo = err.mco_codigo ");
		query.append(" where a.fil_codigo = ?  and a.req_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ? and err.rec_kodigo = ? ");
		String codigoApoiado = "";
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
			ps.setInt(1, fil_codigo);
			ps.setInt(2, req_codigo);
			ps.setString(3, exa_codigo);
			ps.setInt(4, mco_codigo);
			ps.setInt(5, rec_kodigo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				codigoApoiado = rs.getString("exr_codigoapoiado");
			}
			ps.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return codigoApoiado;
	}


	public static String getCodigoApoiado(int fil_codigo, int req_codigo, String exa_codigo, int mco_codigo) {
		StringBuilder query = new StringBuilder();
		// Exam-level exr_codigoapoiado only; "" when missing or on error.
		query.append("select exr_codigoapoiado from examerequisicao where fil_codigo = ?  and req_codigo = ? and exa_codigo = ? and mco_codigo = ?");
		String codigoApoiado = "";
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
			ps.setInt(1, fil_codigo);
			ps.setInt(2, req_codigo);
			ps.setString(3, exa_codigo);
			ps.setInt(4, mco_codigo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				codigoApoiado = rs.getString("exr_codigoapoiado");
			}
			ps.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return codigoApoiado;
	}


	public static String[] getCodigoEvtevex(String fil_codigo, String req_codigo, String rec_codigo, String int_codigo, String exa_codigo, String mco_codigo) {
		// Builds the code by joining the filial, requisition and tube texts with no separator:
		// "1", "2500" and "3" give "125003". The lookups below turn that code back into the three
		// padded parts of a tube.
		String codigoApoiado = String.format("%s%s%s", fil_codigo,
				req_codigo, rec_codigo);
		String[] codigoEvtevex = new String[3];
		StringBuilder buf = new StringBuilder();
		buf.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo from examerequisicao a ");
		buf.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and b.int_codigo = ")
			.append(int_codigo);
		// First search: an exam whose exr_codigoapoiado equals the built code, limited to
		// requisitions with a row on the given interface. When found, its tube row is read from
		// examerequisicaorecipiente.
		buf.append(" where a.exr_codigoapoiado = ?");
		String sql1 = buf.toString();
		buf.setLength(0);
		buf.append("select a.fil_codigo, a.req_codigo, a.rec_kodigo from examerequisicaorecipiente a ");
		buf.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and b.int_codigo = ")
			.append(int_codigo);
		String sql2 = buf.toString();
		Statement st = Conexao.getStatement();
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		try {
			// Returns null before any lookup when examerequisicao has no exr_codigoapoiado column.
			if (!DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado")) {
				return null;
			}
			ps1 = Conexao.getPreparedStatement(sql1);
			ps1.setString(1, codigoApoiado);
			ResultSet rs = ps1.executeQuery();
			ResultSet rs2;
			if (rs.next()) {
				StringBuilder buf2 = new StringBuilder(sql2.toString());
				buf2.append(" where a.fil_codigo = ").append(
						rs.getString("fil_codigo"));
				buf2.append(" and a.req_codigo = ").append(
						rs.getString("req_codigo"));
				buf2.append(" and a.exa_codigo = ?");
				buf2.append(" and a.mco_codigo = ").append(
						rs.getString("mco_codigo"));
				ps2 = Conexao.getPreparedStatement(buf2.toString());
				ps2.setString(1, rs.getString("exa_codigo"));
				rs2 = ps2.executeQuery();
			} else {
				StringBuilder buf2 = new StringBuilder(sql2.toString());
				// Fallback when no exam matched: tube rows of Variaveis.filialPadrao whose
				// ere_codigoapoiado equals the built code.
				buf2.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
				buf2.append(" and a.ere_codigoapoiado = ?");
				ps2 = Conexao.getPreparedStatement(buf2.toString());
				ps2.setString(1, codigoApoiado);
				rs2 = ps2.executeQuery();
			}
			if (rs2 != null && rs2.next()) {
				// Each part is padded by Funcoes.preencheZero to the digit counts from
				// ParametrosGerais. When no tube row is found, the array keeps three nulls.
				codigoEvtevex[0] = Funcoes.preencheZero(
						rs2.getString("fil_codigo"), ParametrosGerais
								.getDigitosTuboFilial());
				codigoEvtevex[1] = Funcoes.preencheZero(
						rs2.getString("req_codigo"), ParametrosGerais
								.getDigitosTuboRequisicao());
				codigoEvtevex[2] = Funcoes.preencheZero(
						rs2.getString("rec_kodigo"), ParametrosGerais
								.getDigitosTuboTubo());
			}
		} catch (Exception e) {
			// Errors are shown through ErrorLogger and not rethrown. The finally then closes every
			// statement, and the array is returned.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível obter dados dos exames.\n"
							+ e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
			if (ps1 != null) {
				Conexao.fecharStatement(new PreparedStatement[]{ps1});
			}
			if (ps2 != null) {
				Conexao.fecharStatement(new PreparedStatement[]{ps2});
			}
		}
		return codigoEvtevex;
	}


	public static synchronized ArrayList<Registro> getResultadoExameRequisicaoEvtevex(
			String fil_codigo, String req_codigo, String exa_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		// Results of every material of the exam in the requisition whose exr_situacao is I, C or
		// E. Returns null rather than an empty list when none match.
		query.append("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and exr_situacao in ('").append("I").append("', '").append("C").append("', '").append("E").append("')");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<Registro> registros = null;
		if (rs.next()) {
			registros = new ArrayList<Registro>();
			// The do/while adds the row the if already moved to before reading further rows.
			do {
				registros.add(new Registro(rs));
			} while (rs.next());
		}
		ps.close();
		return registros;
	}


	public static ExameMaterial[] getExameMaterialRecipiente(String fil_codigo, String req_codigo, String rec_kodigo, String int_codigo) throws SQLException {
		// Split children carried by a child tube on an interface, any material. The array is
		// ascending by exa_kodigo after the reverse fill.
		StringBuilder query = new StringBuilder();
		query.append("select exa_kodigo, mco_kodigo from ");
		query.append("interfaceexamerequisicaodesm where fil_codigo = ").append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and rec_kodigo = ");
		query.append(rec_kodigo);
		query.append(" order by exa_kodigo desc");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		int i = DBUtil.qtdeRegistros(rs);
		ExameMaterial[] pais = new ExameMaterial[i];
		while (rs!=null && rs.next()) {
			pais[--i] = new ExameMaterial(rs.getString("exa_kodigo"), rs.getInt("mco_kodigo"));
		}
		ps.close();
		return pais;
	}


	public static ExameRequisicaoDadosBrutosBean[] getDadosBrutosRequisicao(
			String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException {
		ArrayList<ExameRequisicaoDadosBrutosBean> retorno = new ArrayList<ExameRequisicaoDadosBrutosBean>();
		// Raw-data rows of one exam. Each bean gets a UsuarioVO with only the code set.
		StringBuilder buf = new StringBuilder("select e.eda_datahora, e.usr_codigo, e.eda_dadosbrutos ");
		buf.append("from examerequisicaodadosbrutos e ");
		buf.append(" left join examerequisicao a on e.fil_codigo = a.fil_codigo and e.req_codigo = a.req_codigo and e.exa_codigo = a.exa_codigo and e.mco_codigo = a.mco_codigo ");
		buf.append("where ");
		buf.append("  e.fil_codigo = ").append(fil_codigo);
		buf.append(" and e.req_codigo = ").append(req_codigo);
		buf.append(" and e.exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
		buf.append(" and e.mco_codigo = ").append(mco_codigo);
		// This filter on the left-joined examerequisicao leaves out raw data whose exam is
		// excluded or has no examerequisicao row.
		buf.append(" and a.exr_excluido = false ");
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		ResultSet rs = ps.executeQuery();
		while (rs!=null && rs.next()) {
			ExameRequisicaoDadosBrutosBean b = new ExameRequisicaoDadosBrutosBean();
			UsuarioVO u = new UsuarioVO();
			u.setCodigo(rs.getString("usr_codigo"));
			b.setDataHora(rs.getTimestamp("eda_datahora"));
			b.setUsuario(u);
			b.setDadosBrutos(rs.getString("eda_dadosbrutos"));
			retorno.add(b);
		}
		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		// Returns null, not an empty array, when nothing matches.
		return (retorno.size() == 0) ? null : retorno.toArray(new ExameRequisicaoDadosBrutosBean[retorno.size()]);
	}

	
	public static  boolean getTodosFilhosConferidos (Statement st, String fil_codigo, String int_codigo, String req_codigo, String exame, String mco_codigo, String rec_codigo) throws SQLException{
		// True when no child of the parent exam/material on the interface has erd_situacao below
		// 1, on any tube. A parent without children gives true.
		StringBuilder buf = new StringBuilder("select e.erd_situacao ");
		buf.append("from interfaceexamerequisicaodesm e ");
		buf.append("where ");
		buf.append("  e.fil_codigo = ").append(fil_codigo);
		buf.append(" and e.req_codigo = ").append(req_codigo);
		buf.append(" and e.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
		buf.append(" and e.mco_codigo = ").append(mco_codigo);
		buf.append(" and e.int_codigo = ").append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			if(rs.getInt("erd_situacao") < 1)
				return false;
		}
		return true;
	}


	public static String getNomeDestino(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder consulta = new StringBuilder();
		// Destination description of the requisition, or null when the requisition or destination
		// is missing. The statement is closed in finally.
		consulta.append("select d.des_descricao ");
		consulta.append("from requisicao r ");
		consulta.append("left join destino d on r.des_codigo = d.des_codigo and r.fil_codigo = d.fil_codigo ");
		consulta.append("where r.fil_codigo = ").append(fil_codigo);
		consulta.append(" and r.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, consulta.toString());
		String retorno = null;
		try{
			if(rs.next())
				retorno = rs.getString("des_descricao");
		}finally{
			Conexao.fecharStatement(st);
		}
		return retorno;
	}
}
