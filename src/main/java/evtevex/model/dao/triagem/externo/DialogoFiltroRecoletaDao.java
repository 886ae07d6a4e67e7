/*
 * Searches for requests whose exams have situation 'R' for one external lab, applying the optional
 * filters of a filter dialog, and returns each row as a Registro. The SQL is built as text: first
 * the fixed joins, then clauses chosen from the selected CheckItemFiltro items, then a date window
 * bound as two timestamp parameters. Any failure is logged and rolled back, and the rows read so
 * far are returned, so callers never receive an exception.
 */
package evtevex.model.dao.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.model.vo.triagem.externo.DialogoFiltroRecoletaVO;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DialogoFiltroRecoletaDao {

  public ArrayList<Registro> pesquisarRequisicoesEmRecoleta(DialogoFiltroRecoletaVO vo) {
    ArrayList<Registro> retorno = new ArrayList<Registro>();
    // The date pattern ends in a space, so appending an HH:mm hour yields a "yyyy-MM-dd HH:mm"
    // string for the timestamp casts.
    String dataInicial = Funcoes.formataData("yyyy-MM-dd ", vo.getDataInicial());
    String dataFinal = Funcoes.formataData("yyyy-MM-dd ", vo.getDataFinal());

    // Empty hours widen the window to whole days, from 00:00 on the first date through 23:59 on
    // the last.
    String horaInicial = Funcoes.textoVazio(vo.getHoraInicial()) ? "00:00" : vo.getHoraInicial();
    String horaFinal = Funcoes.textoVazio(vo.getHoraFinal()) ? "23:59" : vo.getHoraFinal();

    StringBuilder sql = new StringBuilder();
    // distinct is needed because the join to examerequisicao yields one row per exam, which
    // repeats the same request columns.
    sql.append(" SELECT distinct ");    
    sql.append(" a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, a.req_dclinicos, ");
    sql.append(" a.req_peso, a.req_altura, a.req_anomes, a.req_idade, con.con_codigo, con.con_razao, ");    
    sql.append(" b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, ");
    sql.append(" false as selecionado, a.req_deveguia, a.req_totpago, a.req_total, ");
    sql.append(" a.med_conselho, a.med_crm, a.med_uf, f.med_nome, ");
    //Requisição original (mãe), ou a própria requisição quando não houver
    sql.append(" coalesce(m.req_codigo, a.req_codigo) as req_codigomae ");
    
    sql.append(" FROM requisicao a ");
    sql.append(" LEFT JOIN paciente b ON a.fil_codigo = b.fil_codigo AND a.pac_codigo = b.pac_codigo ");
    sql.append(" LEFT JOIN examerequisicao c ON a.fil_codigo = c.fil_codigo AND a.req_codigo = c.req_codigo ");
    sql.append(" LEFT JOIN requisicaorequisicao m ON a.fil_codigo = m.fil_codigo AND a.req_codigo = m.req_kodigo ");
    sql.append(" LEFT JOIN examematcoletalabexterno e  ON c.fil_codigo = e.fil_codigo AND c.exa_codigo = e.exa_codigo and c.mco_codigo = e.mco_codigo AND e.lae_codigo = ").append(vo.getCodigoLabExterno());
    sql.append(" LEFT JOIN medico f  on a.fil_codigo = f.fil_codigo AND a.med_conselho = f.med_conselho AND a.med_crm = f.med_crm AND a.med_uf = f.med_uf ");
    sql.append(" LEFT JOIN convenios con on a.fil_codigo = con.fil_codigo AND a.con_codigo = con.con_codigo ");
    sql.append(" LEFT JOIN loteexternorequisicao lot on a.fil_codigo = lot.fil_codigo and e.lae_codigo = lot.lae_codigo and a.req_codigo = lot.req_codigo ");
    sql.append(" LEFT JOIN loteexterno l on lot.fil_codigo = l.fil_codigo and lot.lex_codigo = l.lex_codigo and l.lae_codigo = lot.lae_codigo ");
    // This condition also drops requests with no matching examematcoletalabexterno row, because a
    // null ele_bloqueado is not false. As a result, the left join on e acts as an inner join.
    sql.append(" WHERE e.ele_bloqueado = false ");
    // The query filters by the chosen branches only when the branch item is selected and
    // cross-branch integration is off. In every other case it is pinned to Variaveis.filialPadrao.
    if (vo.getItemFilial().isSelected() && !Variaveis.integrarDadosEntreFiliais){
        addExpressao(sql, "a.fil_codigo", vo.getItemFilial(), false);
    }else{
        sql.append(" AND a.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
    }
    // The last argument becomes addExpressao's aspas flag: true for col_codigo, des_codigo and
    // exa_codigo, false for fil_codigo and con_codigo.
    if (vo.getItemColeta().isSelected()) {
      addExpressao(sql, "a.col_codigo", vo.getItemColeta(), true);
    }
    if (vo.getItemDestino().isSelected()) {
      addExpressao(sql, "a.des_codigo", vo.getItemDestino(), true);
    }
    if (vo.getItemConvenio().isSelected()) {
      addExpressao(sql, "a.con_codigo", vo.getItemConvenio(), false);
    }
    if (vo.getItemExame().isSelected()) {
      addExpressao(sql, "c.exa_codigo", vo.getItemExame(), true);
    }

    // Choosing "Recoleta", ignoring case, filters on c.exr_datarecoleta; any other type filters on
    // request date plus hour. Both bounds are inclusive.
    if (vo.getTipoDataSelecionado().equalsIgnoreCase("Recoleta")) {
      sql.append(" AND c.exr_datarecoleta between cast(? as timestamp)");
      sql.append(" AND cast(? as timestamp)");
    } else {
      sql.append(" AND (a.req_data + a.req_hora) >= cast(? as timestamp)");
      sql.append(" AND (a.req_data + a.req_hora) <= cast(? as timestamp)");
    }

    // These null checks also pass for requests never placed in an external lot, because the left
    // joins then leave the lot and l columns null. Otherwise only lots without a reversal are
    // kept.
    sql.append(" AND l.lex_dataestorno is null AND l.usr_codestorno is null ");
    sql.append(" AND lot.leq_dataestorno is null AND lot.usr_codestorno is null ");
    sql.append(" AND c.exr_situacao = '").append("R").append("'");
    sql.append(" AND e.lae_codigo = ").append(vo.getCodigoLabExterno());
    sql.append(" AND a.req_excluida = false AND c.exr_excluido = false ");
    sql.append(" ORDER BY a.req_codigo");
    Statement st = Conexao.getStatement();
    PreparedStatement ps = null;
    try {
      ps = st.getConnection().prepareStatement(sql.toString());
      ps.setString(1, dataInicial + horaInicial);
      ps.setString(2, dataFinal + horaFinal);

      ResultSet rs = ps.executeQuery();

      while (rs.next()) {
        retorno.add(new Registro(rs));
      }
    } catch (Exception e) {
      // Returning from here still runs the finally block. retorno may already hold the rows read
      // before the failure.
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
      anularSQL();
      
      return retorno;
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException e) {
        }
      }
      Conexao.fecharStatement(st);
    }
    return retorno;
  }

  /* 
   * Metodo usado para concatenar uma determinada expressão ao sql
   */
  private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro, boolean aspas) {
    // Nothing is appended when index 0 has no selected values, so a checked item with an empty
    // selection adds no filter. The clause starts with "and" so it follows the existing WHERE.
    if (itemFiltro.getSelecionados(0) != null && itemFiltro.getSelecionados(0).length > 0) {
      bui.append("and \n  ");
      bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(0), aspas));
      bui.append(" ");
    }
  }

  /*
   * Desfaz (rollback) a transacao com o banco
   */
  private void anularSQL() {
    try {
      Conexao.anulaSQL();
    } catch (SQLException e) {
    }
  }

}
