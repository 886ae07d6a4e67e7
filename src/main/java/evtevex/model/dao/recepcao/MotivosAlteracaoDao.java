/*
 * Reads requisicaolog entries for one filial and requisicao. isContemRegistros reports whether any
 * entry exists. buscarMotivos lists the entries of type "A", each with the motivoalteracao
 * description, the free-text reason, the timestamp and the user, newest first. Both methods build
 * SQL from the escaped filial and requisicao codes and run it through Conexao.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.vo.recepcao.MotivosAlteracaoVO;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MotivosAlteracaoDao {

	public boolean isContemRegistros(
			String codigoFilial, 
			String codigoRequisicao) 
					throws 
					SQLException {
		
		StringBuilder buffer = new StringBuilder();
		
			// The count is turned into a boolean in SQL. An aggregate with no matching rows still
			// returns one row, with count 0, so the column reads false.
			buffer.append(" select case when count(rlo_codigo) > 0 then true else false end as contemregistros");
			buffer.append(" from requisicaolog");
			buffer.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
			buffer.append(" and req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
			
		ResultSet rs = Conexao.executeQuery( Conexao.getStatement(), buffer.toString() );
			
		if (rs.next()) {return rs.getBoolean("contemregistros");}
		
		// Reached only when the query returns no row at all.
		return false;
		
	}
	
	public MotivosAlteracaoVO[] buscarMotivos(String codigoFilial, String codigoRequisicao) throws SQLException {
		
		// Starts empty, so a requisicao without matching entries yields a zero-length array rather
		// than null.
		MotivosAlteracaoVO[] movitosAlteracaoVO = new MotivosAlteracaoVO[0];
		
		StringBuilder buffer = new StringBuilder();
		
			buffer.append(" select mva.mva_descricao as motivo,rlo.rlo_descricaomotivo as descricaoMotivo,rlo.rlo_datahora as datahora,rlo.usr_codigo as usuario");
			buffer.append(" from requisicaolog rlo");
			// The LEFT JOIN keeps log entries whose mva_codigo has no motivoalteracao row in the
			// same filial; motivo is then null.
			buffer.append(" left join motivoalteracao mva on rlo.fil_codigo = mva.fil_codigo and rlo.mva_codigo = mva.mva_codigo");
			buffer.append(" where rlo.fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
			buffer.append(" and rlo.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
			// Only entries whose rlo_tipo is "A" are listed; other types are skipped.
			buffer.append(" and rlo_tipo = ").append(StringUtil.textoDBEscape("A"));
			// Newest first, so index 0 of the returned array holds the latest alteration.
			buffer.append(" order by rlo.rlo_datahora desc");
			
		ResultSet rs = Conexao.executeQuery( Conexao.getStatement(), buffer.toString());
			
		while (rs.next()) {
				
			MotivosAlteracaoVO maVO = new MotivosAlteracaoVO();
			maVO.setMotivo(rs.getString("motivo"));
			maVO.setDescricaoMotivo(rs.getString("descricaoMotivo"));
			maVO.setDataHoraAlteracao( rs.getTimestamp("datahora") );
			maVO.setCodigoUsuario( rs.getString("usuario") );
			// Each row is appended at the end, which keeps the descending datahora order of the
			// query.
			movitosAlteracaoVO = ArraysUtil.concatenar(movitosAlteracaoVO,new MotivosAlteracaoVO[]{maVO});
				
		}
		
		return movitosAlteracaoVO;
		
	}
	
	
	
}
