/*
 * Runs SQL for the integration with the operator, built by string concatenation and run through
 * Conexao. One query checks whether an exam on a requisition has a guide number. The other writes
 * a return message into the matching integration log row.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.model;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class IntegracaoOperadoraMKSaudeDao {

    public boolean requisicaoComNumeroDeGuiaPreenchido(LogIntegracaoOperadora log) throws SQLException {
        // Uses the exam-level guide when it is non-blank after trimming, otherwise the
        // requisition's guide; e.g. exr_guia "  " trims to "", NULLIF turns that into NULL, and
        // req_guia is returned.
        StringBuilder sql = new StringBuilder(" select COALESCE(NULLIF(TRIM(er.exr_guia), ''), r.req_guia) as numeroGuia ");
        sql.append(" from requisicao r join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
        sql.append(" where r.fil_codigo = ").append(log.getCodigoFilial());
        sql.append(" and r.req_codigo = ").append(log.getCodigoRequisicao());
        sql.append(" and er.exa_codigo = '").append(String.valueOf(log.getCodigoExame()).replace("'", "''")).append("'");
        sql.append(" and er.mco_codigo = ").append(log.getCodigoMaterial());
        // Rows where the requisition or the exam is flagged as deleted are left out.
        sql.append(" and (r.req_excluida = false and er.exr_excluido = false) ");
        
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        boolean numeroGuiaPreenchido = false;
        // Only the first row is examined; with no matching row the result stays false.
        if (rs.next()) {
            // The result is true when Funcoes.textoVazio does not treat the chosen guide number as
            // empty.
            numeroGuiaPreenchido = !Funcoes.textoVazio(rs.getString("numeroGuia"));
        }
        
        Conexao.fecharStatement(st);
        rs.close();
        
        return numeroGuiaPreenchido;
    }

    public void atualizarRetornoLog(LogIntegracaoOperadora log, String mensagemRetorno) throws SQLException {
        StringBuilder sql = new StringBuilder(" update exportaintegracaooperadora ");
        // aspas simples da mensagem de retorno são duplicadas para não quebrar o literal SQL
        sql.append(" set eio_retorno = '").append(String.valueOf(mensagemRetorno).replace("'", "''")).append("'");
        sql.append(" where fil_codigo = ").append(log.getCodigoFilial());
        sql.append(" and eio_codigo = ").append(log.getCodigoLog());
        // The update is limited to the single log row matched by branch, log code and agreement
        // code together.
        sql.append(" and con_codigo = ").append(log.getCodigoConvenio());
        
        Statement st = Conexao.getStatement();
        // The branch code is passed as a String along with the statement.
        Conexao.executeUpdate(log.getCodigoFilial().toString(), st, sql.toString());
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
    }
}
