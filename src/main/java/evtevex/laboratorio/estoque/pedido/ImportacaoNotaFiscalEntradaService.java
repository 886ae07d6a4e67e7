/*
 * Static database helpers that link materials to alternative codes through the materialalternativo
 * table. One adds a link for the default branch only if that material/code pair is not already
 * stored. The other lists the materials linked to an alternative code, with description, unit and
 * type. Both borrow a Conexao statement only to reach its connection, bind the alternative code as
 * a parameter, and close the prepared and plain statements in finally. SQL errors are shown to the
 * user, not thrown, so callers only see a missing link or a shorter list.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImportacaoNotaFiscalEntradaService {
    
    /**
     * Relaciona o código do material do Evtevex com um código alternativo
     * 
     * @param codigo
     * @param codigoAlt
     */
    public static void criarRelacionamentoComCodigoMaterial(String codigo, String codigoAlt) {
        StringBuilder select = new StringBuilder();
        // Counts rows for the branch, alternative code and material; this existence check keeps
        // the same link from being stored twice.
        select.append("select count(mat_codigo) as qtde from materialalternativo where ");
        select.append(" fil_codigo = ").append(Variaveis.filialPadrao);
        select.append(" and mal_codigo = ? ");
        // codigo is appended without quotes and read as a numeric literal; codigoAlt is bound as a
        // string, so any text works there.
        select.append(" and mat_codigo = ").append(codigo);
        
        Statement statement = Conexao.getStatement();
        PreparedStatement consulta = null;
        try {
            consulta = statement.getConnection().prepareStatement(select.toString());
            consulta.setString(1, codigoAlt);
            ResultSet resultSet = consulta.executeQuery();
            // The insert runs only when qtde is 0: a second call with the same pair finds qtde 1
            // and skips it.
            if (resultSet.next() && resultSet.getInt("qtde") == 0) {
                StringBuilder insert = new StringBuilder();
                insert.append("insert into materialalternativo (fil_codigo, mat_codigo, mal_codigo) values (");
                insert.append(Variaveis.filialPadrao);
                insert.append(", ");
                insert.append(codigo);
                insert.append(", ? )");
                
                // The insert uses the same connection as the query; the inner finally closes it
                // even if executeUpdate fails.
                PreparedStatement insercao = statement.getConnection().prepareStatement(insert.toString());
                try {
                    insercao.setString(1, codigoAlt);
                    insercao.executeUpdate();
                } finally {
                    insercao.close();
                }
                // arquivaSQL is reached only after a new row is inserted; when the link already
                // exists nothing is written or committed.
                Conexao.arquivaSQL();
            }
        } catch (SQLException e) {
            // The error is displayed and swallowed; the caller gets no exception.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoNotaFiscalEntradaService (26)");
        } finally {
            if (consulta != null) {
                try {
                    consulta.close();
                } catch (SQLException e) {
                    // nada a se fazer
                }
            }
            // The borrowed statement is released last, after the prepared query is closed.
            Conexao.fecharStatement(statement);
        }
    }
    
    /**
     * Retorna todos os materiais do Evtevex que tem alguma relação com algum código alternativo
     * 
     * @param filial
     * @param codigoAlt
     * @return lista de materiais encontrados
     */
    public static List<MaterialImportacaoDTO> getTodosMateriaisComAlternativo(String filial, String codigoAlt) {
        // The list is created up front, so the caller gets an empty list, never null, when no rows
        // match or the query fails.
        List<MaterialImportacaoDTO> list = new ArrayList<MaterialImportacaoDTO>();
        
        StringBuilder bui = new StringBuilder();
        bui.append("select m.mat_codigo as codigo, m.mat_descricao as descricao, m.unm_codigo as unidade, t.tpm_descricao as tipo ");
        bui.append(" from material m ");
        // Inner joins drop materials that have no tipomaterial row in the same branch, even if
        // they are linked to the code.
        bui.append(" inner join materialalternativo ma on ma.fil_codigo = m.fil_codigo  and ma.mat_codigo = m.mat_codigo ");
        bui.append(" inner join tipomaterial t on t.fil_codigo = m.fil_codigo and t.tpm_codigo = m.tpm_codigo ");
        // Filters by the filial argument, not by Variaveis.filialPadrao as
        // criarRelacionamentoComCodigoMaterial does.
        bui.append("where m.fil_codigo = ").append(filial);
        bui.append(" and ma.mal_codigo = ? ");
        
        Statement st = Conexao.getStatement();
        PreparedStatement consulta = null;
        
        try {
            consulta = st.getConnection().prepareStatement(bui.toString());
            consulta.setString(1, codigoAlt);
            ResultSet result = consulta.executeQuery();
            
            // One DTO is built per result row, in the order the database returns them, since the
            // query has no ORDER BY.
            while (result.next()) {
                MaterialImportacaoDTO dto = new MaterialImportacaoDTO();
                dto.setCodigo(result.getString("codigo"));
                dto.setDescricao(result.getString("descricao"));
                dto.setDescricaoTipo(result.getString("tipo"));
                dto.setUnidadeMedida(result.getString("unidade"));
                
                list.add(dto);
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoNotaFiscalEntradaService (39)");
        } finally {
            if (consulta != null) {
                try {
                    consulta.close();
                } catch (SQLException e) {
                    // nada a se fazer
                }
            }
            Conexao.fecharStatement(st);
        }
        
        // On an SQL error the list holds the rows read before the failure.
        return list;
    }

}
