/*
 * Loads medication rows for a requisition through DialogoMedicamentosDAO, then rewrites the dose
 * date and dose time columns in place as display text.
 */
package evtevex.service.resultados;

import evtevex.model.dao.resultados.DialogoMedicamentosDAO;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogoMedicamentosService {

	public ModeloResultSet carregarMedicamentos(Statement st, String fil_codigo,
			String req_codigo) throws ParseException, Exception {
		ModeloResultSet modeloResultSet = new DialogoMedicamentosDAO()
				.carregarMedicamentos(st, fil_codigo, req_codigo);

		// Created per call and kept local because SimpleDateFormat is not thread-safe.
		SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat hora = new SimpleDateFormat("HH:mm");
		Date d;
		for (Registro reg : modeloResultSet.getRegistros()) {
			// Reads the Date and then replaces the same column with text formatted as dd/MM/yyyy,
			// or with "" when the value is null.
			reg.setValor("rem_datadose", (d = reg.getDate("rem_datadose")) != null ? data.format(d)
					:"");
			reg.setValor("rem_horadose", (d = reg.getDate("rem_horadose")) != null ? hora.format(d)
					:"");
		}
		return modeloResultSet;
	}

}
