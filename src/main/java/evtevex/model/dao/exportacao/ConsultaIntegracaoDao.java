/*
 * Writes operator-integration corrections to the database. It updates req_matricula and
 * req_cartaosus of a requisition, and the guide fields of an exam item. It also inserts a
 * corrected row into exportaintegracaooperadora, marks or unmarks such rows as exported, and
 * checks for log rows in situation R or N. Every method reads its values from a Registro by fixed
 * keys such as "filial", "Requisição", "exame" and "codigoMaterial", and builds the SQL as text
 * from escaped values. The write methods call arquivaSQL after success and anulaSQL on failure,
 * and they report errors through ErrorLogger instead of throwing.
 */
package evtevex.model.dao.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConsultaIntegracaoDao {

    /**
     * Sets req_matricula and req_cartaosus of the requisicao row picked by filial and requisition
     * code. Empty text becomes a Java null, and appending a null String writes the word null, so
     * the column is cleared: a blank "cartaosus" gives "req_cartaosus = null".
     */
    public void atualizarDadosRequisicao(Registro dadosCorrigidos) {
        String matricula = (Funcoes.textoVazio(dadosCorrigidos.getString("matricula")) ? null : StringUtil.textoDBEscape(dadosCorrigidos.getString("matricula")));
        String cartaoSUS = (Funcoes.textoVazio(dadosCorrigidos.getString("cartaosus")) ? null : StringUtil.textoDBEscape(dadosCorrigidos.getString("cartaosus")));
        String codFilial = dadosCorrigidos.getString("filial");
        StringBuilder sql = new StringBuilder("");
        sql.append("update requisicao set ");
        sql.append(" req_matricula = ").append(matricula);
        sql.append(" , req_cartaosus = ").append(cartaoSUS);
        sql.append(" where fil_codigo = ").append(valorSQL(codFilial));
        sql.append(" and req_codigo = ").append(valorSQL(dadosCorrigidos.getString("Requisição")));
        Statement statement = Conexao.getStatement();
        // arquivaSQL runs only when the update succeeds. On SQLException, anularSQL runs, the
        // error is shown and the method returns without rethrowing, so callers see no failure. The
        // finally block closes the statement on both paths.
        try {
            Conexao.execute(codFilial, statement, sql.toString());
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            anularSQL();
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(statement);
        }
    }

    /**
     * Updates exr_guia and exr_dataguia of the examerequisicao row matched by filial, requisition,
     * exam and material code, writing blank values as SQL null the same way
     * atualizarDadosRequisicao does.
     */
    public void atualizarDadosExameRequisicao(Registro dadosCorrigidos) {
        String guia = (Funcoes.textoVazio(dadosCorrigidos.getString("guia")) ? null : StringUtil.textoDBEscape(dadosCorrigidos.getString("guia")));
        String dataGuia = (Funcoes.textoVazio(dadosCorrigidos.getString("dataGuia")) ? null : StringUtil.textoDBEscape(dadosCorrigidos.getString("dataGuia")));
        String codFilial = dadosCorrigidos.getString("filial");
        String idExame = dadosCorrigidos.getString("idExame");
        StringBuilder sql = new StringBuilder("");
        sql.append("update examerequisicao set ");
        sql.append(" exr_guia = ").append(guia);
        sql.append(" , exr_dataguia = ").append(dataGuia);
        // exr_codautorizacao is in the SET list only when "idExame" has text, so a blank idExame
        // keeps the stored authorization code instead of clearing it.
        if (!Funcoes.textoVazio(idExame)) {
            sql.append(" , exr_codautorizacao = ").append(valorSQL(idExame));
        }
        sql.append(" where fil_codigo = ").append(valorSQL(codFilial));
        sql.append(" and req_codigo = ").append(valorSQL(dadosCorrigidos.getString("Requisição")));
        sql.append(" and exa_codigo = ").append(valorSQL(dadosCorrigidos.getString("exame")));
        sql.append(" and mco_codigo = ").append(valorSQL(dadosCorrigidos.getString("codigoMaterial")));
        Statement statement = Conexao.getStatement();
        try {
            Conexao.execute(codFilial, statement, sql.toString());
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            anularSQL();
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(statement);
        }
    }

    /**
     * Marks or unmarks one exportaintegracaooperadora row, picked by filial and by the "log" key
     * as eio_codigo, which inserirLogCorrigido fills. For exportado true it writes eio_exportado
     * true, situation T and the manual-export message; for false it writes false, an empty
     * situation and the unmarked message. It also rewrites req_codigo, exa_codigo and mco_codigo
     * from the same Registro.
     */
    public void atualizarDadosExportaIntegracaoOperadora(Registro reg, boolean exportado) {
        String retorno = (exportado ? "Situação alterado para exportado manualmente" : "Exportação desmarcada manualmente");
        String exporta = (exportado ? "T" : "");
        StringBuilder buf = new StringBuilder();
        buf.append(" update exportaintegracaooperadora ");
        // Appending the boolean puts the literal true or false into the SQL text.
        buf.append(" set eio_exportado = ").append(exportado);
        buf.append(" ,eio_retorno = ").append(StringUtil.textoDBEscape(retorno));
        buf.append(" ,eio_situacao = ").append(StringUtil.textoDBEscape(exporta));
        buf.append(" ,req_codigo = ").append(valorSQL(reg.getString("Requisição")));
        buf.append(" ,exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("exame")));
        buf.append(" ,mco_codigo = ").append(valorSQL(reg.getString("codigoMaterial")));
        buf.append(" where fil_codigo = ").append(valorSQL(reg.getString("filial")));
        buf.append(" and eio_codigo = ").append(valorSQL(reg.getString("log")));
        Statement st = ConexaoTemporaria.getStatement();
        try {
            ConexaoTemporaria.executeUpdate(st, buf);
            ConexaoTemporaria.arquivaSQL();
        } catch (SQLException e) {
            // This path uses ConexaoTemporaria, so its own anulaSQL is called here; a failure
            // there is reported separately before the original error is shown.
            try {
                ConexaoTemporaria.anulaSQL();
            } catch (SQLException ex1) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex1.getMessage(), ex1.getStackTrace());
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Keeps null as null, so appending it yields SQL null; any other text goes through
     * textoDBEscape.
     */
    private String valorSQL(String valor) {
        return valor == null ? null : StringUtil.textoDBEscape(valor);
    }

    /**
     * Calls Conexao.anulaSQL and reports its own SQLException, so a caller already inside a catch
     * block can still go on to report the first error.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (SQLException ex1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex1.getMessage(), ex1.getStackTrace());
        }
    }

    /**
     * Inserts a corrected log row with situation C and eio_exportado false. Its eio_codigo comes
     * from a per-filial sequence and its time from current_timestamp. The returned row values are
     * copied back into the Registro as "conferencia" and "log", with "usrconferencia" set to the
     * current login. This lets later calls such as atualizarDadosExportaIntegracaoOperadora
     * address the new row.
     */
    public void inserirLogCorrigido(Registro dadosCorrigidos) {
        StringBuilder sql = new StringBuilder();
        PreparedStatement ps = null;
        Connection connection = Conexao.getConnection();
        try {
            sql.append(" insert into exportaintegracaooperadora (");
            sql.append(" fil_codigo, ");
            sql.append(" con_codigo, ");
            sql.append(" eio_codigo, ");
            sql.append(" eio_datahora, ");
            sql.append(" eio_operacao, ");
            sql.append(" eio_situacao, ");
            sql.append(" eio_tipooperacao, ");
            sql.append(" eio_exportado, ");
            sql.append(" req_codigo, ");
            sql.append(" pac_codigo, ");
            sql.append(" exa_codigo, ");
            sql.append(" mco_codigo ");
            sql.append(" ) values (");
            sql.append(valorSQL(dadosCorrigidos.getString("filial"))).append(", ");
            sql.append(valorSQL(dadosCorrigidos.getString("codigoConvenio"))).append(" ,");
            // The sequence name is built from the filial: filial 3 gives
            // exportaintegracaooperadora_3_sequence, which is passed escaped to nextval.
            sql.append(" nextval(").append(StringUtil.textoDBEscape("exportaintegracaooperadora_" + dadosCorrigidos.getString("filial") + "_sequence")).append(")").append(" ,");
            sql.append(" current_timestamp").append(" ,");
            // Runs of newlines are removed from the XML before it is stored: the text a, two
            // newlines, b becomes ab.
            sql.append(StringUtil.textoDBEscape(dadosCorrigidos.getString("xmlLog").replaceAll("\n+", ""))).append(", ");
            sql.append(StringUtil.textoDBEscape("C")).append(", ");
            sql.append(StringUtil.textoDBEscape(dadosCorrigidos.getString("tipoOperacao"))).append(", ");
            sql.append("false, ");
            sql.append(valorSQL(dadosCorrigidos.getString("Requisição"))).append(" ,");
            sql.append(StringUtil.textoDBEscape(dadosCorrigidos.getString("codigoPaciente"))).append(" ,");
            sql.append(StringUtil.textoDBEscape(dadosCorrigidos.getString("exame"))).append(", ");
            sql.append(valorSQL(dadosCorrigidos.getString("codigoMaterial"))).append(")");
            // RETURN_GENERATED_KEYS lets the code below read eio_datahora and eio_codigo of the
            // inserted row; if no row comes back, the Registro is left unchanged.
            ps = connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
            ps.execute();
            ResultSet rs = ps.getGeneratedKeys();
            if (rs.next()) {
                dadosCorrigidos.setValor("conferencia", rs.getString("eio_datahora"));
                dadosCorrigidos.setValor("log", rs.getString("eio_codigo"));
                dadosCorrigidos.setValor("usrconferencia", Variaveis.login);
            }
        } catch (SQLException e) {
            anularSQL();
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(new PreparedStatement[]{ps});
        }
    }

    /**
     * Returns true when a log row exists for the filial, requisition, exam and material with
     * situation R or N and an eio_operacao containing the protocol description, matched
     * case-insensitively by ilike. A blank requisition returns false before any query runs. On
     * SQLException the error is shown and true is returned, the same answer as a found row.
     */
    public boolean verificaLogPrecisandoCorrecao(Registro reg, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo) {
        Statement st = Conexao.getStatement();
        StringBuilder sql = new StringBuilder();
        ResultSet rs = null;
        if (Funcoes.textoVazio(reg.getString("Requisição"))) {
            return false;
        } else {
            try {
                sql.append("select eio_situacao from exportaintegracaooperadora ");
                sql.append(" where fil_codigo = ").append(valorSQL(reg.getString("filial")));
                sql.append(" and req_codigo = ").append(valorSQL(reg.getString("Requisição")));
                sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("exame")));
                sql.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(reg.getString("codigoMaterial")));

                sql.append(" and eio_situacao in ('");
                sql.append("R").append("', '");
                sql.append("N").append("') ");
                // Example: a description X produces ilike '%X%', which matches any operation text
                // containing X.
                sql.append(" and eio_operacao ilike '%").append(protocolo.getDescricao()).append("%'");
                rs = Conexao.executeQuery(st, sql.toString());
                return rs.next();

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                return true;
            } finally {
                Conexao.fecharStatement(st);
                Conexao.fecharResultSet(rs);
            }
        }
    }
}
