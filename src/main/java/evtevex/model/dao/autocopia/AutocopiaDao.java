/*
 * Returns the filial codes listed under the filiais key of parametros.par_copiapaciente.
 */
package evtevex.model.dao.autocopia;

import evtevex.comum.Conexao;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AutocopiaDao {
    
    public static List<Integer> getFiliaisAutocopiaPaciente() throws SQLException {
        
        String sql = "SELECT par_copiapaciente from parametros";
        List<Integer> filiais = new ArrayList<>();
        ResultSet rs = Conexao.getStatement().executeQuery(sql);
        if(rs.next()){
            // Only the first row is read, and a value of 1,3 yields [1, 3]. The pieces are not
            // trimmed, so a space next to a comma makes Integer.parseInt throw
            // NumberFormatException. A blank value, or no row at all, gives an empty list.
            String valores = StringUtil.getValor(rs.getString("par_copiapaciente"),"filiais");
            if(!valores.trim().isEmpty()){
                for(String valor : valores.split(",")){
                    filiais.add(Integer.parseInt(valor));    
                }    
            }            
        }
        return filiais;
    }

}
