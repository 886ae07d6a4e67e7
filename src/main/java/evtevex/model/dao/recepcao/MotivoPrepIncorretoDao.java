/*
 * Lists the exams of one requisicao and material that are flagged with incorrect collection, along
 * with the material description, reason and user, ordered by exam code. Each row becomes a
 * MotivoPrepIncorretoVO appended to the result array. The row whose exam code matches
 * codExameSelecionado is marked as selected.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.vo.recepcao.MotivoPrepIncorretoVO;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MotivoPrepIncorretoDao {
	
	public MotivoPrepIncorretoVO[] buscarMotivoPrepIncorreto(
			String codigoFilial, 
			String codigoRequisicao, 
			int codigoMaterial, 
			String codExameSelecionado) 
					throws 
					SQLException {
		
		// Starting from an empty array means no match gives a zero-length array rather than null.
		MotivoPrepIncorretoVO[] motivoPrepIncorretoVO = new MotivoPrepIncorretoVO[0];
		
		StringBuilder buf = new StringBuilder();
		
			buf.append(" SELECT a.exa_codigo AS codigo,");
			buf.append(" a.mco_codigo AS codigoMaterial,");
			buf.append(" b.mco_descricao AS material,");
			buf.append(" a.exr_motivocoletaincorreta AS motivo,");
			buf.append(" a.usr_codcoletaincorreta AS usuario,");
			buf.append(" a.exr_coletaincorreta AS coletaBoolean");
			buf.append(" FROM examerequisicao a");
			// The LEFT JOIN keeps exams whose material has no materialcoleta row in the same
			// filial; material is then null.
			buf.append(" LEFT JOIN materialcoleta b");
			buf.append(" ON a.fil_codigo = b.fil_codigo");
			buf.append(" AND a.mco_codigo = b.mco_codigo");
			buf.append(" WHERE a.fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
			buf.append(" AND a.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
			// codigoMaterial is an int, so it is appended as a numeric literal without quotes.
			buf.append(" AND a.mco_codigo = ").append(codigoMaterial);
			buf.append(" AND a.exr_coletaincorreta = true ");
			
		buf.append(" ORDER BY a.exa_codigo ");
		
		ResultSet rs = Conexao.executeQuery( Conexao.getStatement(), buf.toString() );
		
		try {
		while (rs.next()) {
			
			MotivoPrepIncorretoVO motivoPrepVO = new MotivoPrepIncorretoVO();
			motivoPrepVO.setCodigoExame( rs.getString( "codigo" ) );
			motivoPrepVO.setMaterialExame( rs.getString( "material" ) );
			motivoPrepVO.setMotivo( rs.getString( "motivo" ) );
			motivoPrepVO.setCodigoUsuario( rs .getString( "usuario" ) );
			// The comparison ignores letter case, so "ab1" and "AB1" both mark the row as
			// selected. A null codExameSelecionado selects no row.
			motivoPrepVO.setExameSelecionado( rs.getString( "codigo" ).equalsIgnoreCase(  codExameSelecionado ) );
			// concatenar grows the result by one element per row, keeping the ORDER BY sequence.
			motivoPrepIncorretoVO = ArraysUtil.concatenar( motivoPrepIncorretoVO , new MotivoPrepIncorretoVO[]{motivoPrepVO} );
			
		}
		} finally {
			// The statement is read from the result set before it is closed, so both are released
			// even when reading a row throws.
			Statement stmt = rs.getStatement();
			rs.close();
			if (stmt != null) {
				stmt.close();
			}
		}
		
		return motivoPrepIncorretoVO;
		
	}
	
}
