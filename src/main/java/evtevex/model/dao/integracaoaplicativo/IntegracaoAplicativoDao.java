/*
 * Records push-notification log rows in the logpushapp table and reads back the rows not yet sent.
 * inserirLogs first asks buscarCodigoLog for the next value of a sequence for the log's branch,
 * then inserts the row with the server's time and the sent flag. buscarLogs and quantidadeLogs
 * read the pending rows, those with lpa_enviado false. atualizarLogs then marks one row,
 * identified by branch and log code, after a send attempt. Every statement is SQL text built by
 * concatenation, and the insert and the update call ConexaoAplicativo.arquivaSQL once they have
 * run.
 */
package evtevex.model.dao.integracaoaplicativo;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoAplicativo;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.integracaojalis.LogsPushAppVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IntegracaoAplicativoDao {
    
    /**
     * Values are appended in the same order as the column list. If buscarCodigoLog returns null,
     * StringBuilder writes the text null, so the row goes in with a null lpa_codigo.
     */
    public void inserirLogs(LogsPushAppVO logsPushApp) throws SQLException {
        StringBuilder buf = new StringBuilder();
        
        buf.append(" insert into logpushapp (fil_codigo, lpa_codigo, lpa_datahora, lpa_enviado, req_codigo, pac_codigo) values (");
        buf.append(logsPushApp.getCodigoFilial()).append(",");
        // The sequence is read before the insert runs, so its number is used up even when the
        // insert later fails.
        buf.append(buscarCodigoLog(logsPushApp.getCodigoFilial())).append(",");
        // The timestamp comes from Funcoes.getDataHoraServidor and is formatted MM/dd/yyyy
        // HH:mm:ss inside quotes, for example '03/15/2024 14:05:00'.
        buf.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", Funcoes.getDataHoraServidor())).append("' ,");
        // A Java boolean appends as the bare SQL literal true or false.
        buf.append(logsPushApp.isEnviado()).append(",");
        buf.append(logsPushApp.getCodigoRequisicao()).append(",");
        buf.append(logsPushApp.getCodigoPaciente()).append(" )");
        ConexaoAplicativo.getStatement().executeUpdate(buf.toString());
        // This runs only after executeUpdate returns. An exception from the insert propagates to
        // the caller and skips it.
        ConexaoAplicativo.arquivaSQL();
    }
    
    /**
     * Each branch has its own sequence, so branch 3 reads logpushapp_3_sequence. The method
     * returns null when no row comes back, and also on any exception after reporting it through
     * ErrorLogger, so callers cannot tell an error from an empty result.
     */
    private Integer buscarCodigoLog(Integer codigoFilial) {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        
        buf.append(" select nextval('logpushapp_").append(codigoFilial).append("_sequence') as codigo ");
        
        try {
            ResultSet rs = ConexaoAplicativo.executeQuery(st, buf);
            if (!rs.next()) {
                return null;
            }
            return rs.getInt("codigo");
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
    }
    
    /**
     * The filter is fixed to unsent rows. They are ordered by time, then branch, then code, so
     * callers get the oldest pending logs first.
     */
    public List<LogsPushAppVO> buscarLogs(boolean situacao) throws SQLException {
        StringBuilder buf = new StringBuilder();
        
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,lpa_codigo as codigoLog ");
        buf.append("       ,lpa_datahora as dataHora ");
        buf.append("       ,lpa_enviado as enviado ");
        buf.append("       ,req_codigo as codigoRequisicao ");
        buf.append("       ,pac_codigo as codigoPaciente ");
        buf.append("   from logpushapp ");
        buf.append("  where lpa_enviado = false ");
        buf.append("  order by lpa_datahora ");
        buf.append("          ,fil_codigo ");
        buf.append("          ,lpa_codigo ");
        
        ResultSet rs = ConexaoAplicativo.executeQuery(ConexaoAplicativo.getStatement(), buf);
        List<LogsPushAppVO> listaLogs = new ArrayList<LogsPushAppVO>();
        
        while (rs.next()) {
            LogsPushAppVO logs = new LogsPushAppVO();
            
            logs.setCodigoFilial(rs.getInt("codigoFilial"));
            logs.setCodigoLog(rs.getLong("codigoLog"));
            logs.setCodigoPaciente(rs.getInt("codigoPaciente"));
            logs.setCodigoRequisicao(rs.getInt("codigoRequisicao"));
            logs.setEnviado(rs.getBoolean("enviado"));
            logs.setDataHora(rs.getDate("dataHora"));
            listaLogs.add(logs);
        }
        
        return listaLogs;
    }
    
    /**
     * The count always covers unsent rows only. It returns 0 both for an empty result and for any
     * exception, after reporting the exception.
     */
    public int quantidadeLogs() {
        StringBuilder buf = new StringBuilder();
        buf.setLength(0);
        buf.append(" select count(*) as contagem from logpushapp where lpa_enviado = false ");
        
        try {
            ResultSet rs = ConexaoAplicativo.executeQuery(Conexao.getStatement(), buf);
            if (!rs.next()) {
                return 0;
            }
            
            return rs.getInt("contagem");
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return 0;
        }
    }
    
    
    /**
     * This sets the sent flag, the send time and the push id on the single row keyed by branch and
     * log code. The send time comes from the JVM clock through Calendar, not from the server time
     * used on insert.
     */
    public void atualizarLogs(Integer codigoFilial, Long codigoLog, boolean enviado, String retorno) throws SQLException {
        StringBuilder buf = new StringBuilder();
        
        buf.append(" update logpushapp set lpa_enviado = ").append(enviado).append(",");
        buf.append(" lpa_datahoraenvio = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", Calendar.getInstance().getTime())).append("',");
        // A non-null retorno is escaped with StringUtil.textoDB before it is placed between single
        // quotes.
        buf.append(" lpa_idpush = '").append(retorno == null ? null : StringUtil.textoDB(retorno)).append("'");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("  and lpa_codigo = ").append(codigoLog);
        
        ConexaoAplicativo.getStatement().executeUpdate(buf.toString());
        ConexaoAplicativo.arquivaSQL();
    }
}
