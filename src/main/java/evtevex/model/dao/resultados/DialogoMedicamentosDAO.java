/*
 * Reads the medication lines of one request in one branch and loads the rows into a table model
 * for display.
 */
package evtevex.model.dao.resultados;

import evtevex.comum.Conexao;
import evtevex.util.tabela.ModeloResultSet;

import java.sql.Statement;

public class DialogoMedicamentosDAO {
	/**
	 * Recupera os medicamentos gravados na base de dados
	 * @return Tabela de medicamentos
	 */
	public ModeloResultSet carregarMedicamentos(Statement st, String fil_codigo, String req_codigo) throws Exception {
		// Arguments alternate column title and result column, giving four displayed columns;
		// indication and interaction are selected but get no column here.
		ModeloResultSet modeloResultSet = new ModeloResultSet("Medicamento", "mto_descricao","Dosagem","rem_dosagem", 
															  "Data","rem_datadose","Hora","rem_horadose");
		StringBuilder buf = new StringBuilder("select a.rem_dosagem, a.rem_datadose, a.rem_horadose, b.mto_descricao, b.mto_indicacao, b.mto_interacao ");
		buf.append("from requisicaomedicamento a "); 
		// The left join keeps a request's medication line even when no medicine record matches on
		// branch and code, leaving the description null.
		buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
		buf.append("where a.fil_codigo = ").append(fil_codigo).append(" and a.req_codigo = ").append(req_codigo);
		
		modeloResultSet.carregarDeResultSet(Conexao.executeQuery(st, buf));
		return (modeloResultSet);
	}
}
