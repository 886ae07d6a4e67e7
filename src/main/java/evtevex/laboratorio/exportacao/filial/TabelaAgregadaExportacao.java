/*
 * Copies the rows of a child table that belong to a parent table's selected rows from the current
 * branch (Variaveis.filialPadrao) to a destination branch. For each parent row, the parent's key
 * values that match chavesDestinos are bound into two identical selects, one for the origin branch
 * and one for the destination branch. A row already found at the destination is skipped. Otherwise
 * the origin rows are re-inserted through a batched insert whose column list is built from the
 * first origin result, with fil_codigo replaced. The exportada flag turns any later call into a
 * no-op.
 */
package evtevex.laboratorio.exportacao.filial;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

class TabelaAgregadaExportacao extends TabelaExportacao {

	/**
	 * Column names in this table that are filtered by the parent's primary-key values of the same
	 * name, compared case-insensitively.
	 */
	private String[] chavesDestinos;

	public TabelaAgregadaExportacao(String titulo, String tabelaPrincipal, String[] chavesPrimarias,	String[] chavesDestinos,
			String[] camposSelect, String[] camposWhere) {
		// camposSelect also serves as camposExibir. nomesColunas is null, so no "Sel." column is
		// added, and colunaOrdenacao -1 leaves montaSQL without an order by.
		super(titulo, tabelaPrincipal, chavesPrimarias, camposSelect, camposSelect, null, null, -1, -1, null, null, camposWhere);
		this.chavesDestinos = chavesDestinos;
	}
	
	public TabelaAgregadaExportacao(String titulo, String tabelaPrincipal, String[] chavesPrimarias,	String[] chavesDestinos, String[] camposSelect) {
		this(titulo, tabelaPrincipal, chavesPrimarias, chavesDestinos, camposSelect, null);
	}
	
	public void setChavesDestinos(String[] chavesDestinos) {
		this.chavesDestinos = chavesDestinos;
	}
	
	public String[] getChavesDestinos() {
		return chavesDestinos;
	}
	
	/**
	 * tabela is the parent, and its linhasSelecionadas must still be filled; each row is indexed
	 * by the parent's camposSelect positions.
	 */
	public void exportarAgregada(TabelaExportacao tabela, int filialDestino) throws Exception {
		if (isExportada())
			return;
		linhasTemp.clear();
		ResultSetMetaData rsmd = null;
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("select * from ").append(tabelaPrincipal).append(" where fil_codigo = ? ");
		if (camposWhere != null && camposWhere.length > 0) {
			for (String s : camposWhere) {
				sqlSelect.append(" and ");
				sqlSelect.append(s);
			}
		}
		// Each destination key adds one placeholder after fil_codigo; with chavesDestinos
		// {"a","b"} the query ends "and a = ? and b = ?", which are placeholders 2 and 3.
		for (String s : chavesDestinos)
			sqlSelect.append(" and ").append(s).append(" = ? ");
		PreparedStatement psSelectOrigem = Conexao.getPreparedStatement(sqlSelect.toString());
		PreparedStatement psSelectDestino = Conexao.getPreparedStatement(sqlSelect.toString());
		PreparedStatement ps1 = null;
		boolean temInsert = false;
		psSelectOrigem.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
		psSelectDestino.setInt(1, filialDestino);
		int cont = 0;
		for (Object o : tabela.linhasSelecionadas) {
			Object[] linha = (Object[]) o;
			// A destination key is bound only when it equals one of the parent's primary keys that
			// also appears in the parent's camposSelect; otherwise its placeholder keeps its
			// earlier binding.
			for (int k = 0; k < chavesDestinos.length; k++) {
				String chaveDestino = chavesDestinos[k];
				for (int i = 0; i < tabela.chavesPrimarias.length; i++) {
					if (chaveDestino.equalsIgnoreCase(tabela.chavesPrimarias[i])) {
						for (int j = 0; j < tabela.camposSelect.length; j++) {
							if (tabela.chavesPrimarias[i].equalsIgnoreCase(tabela.camposSelect[j])) {
								// Placeholder 1 holds the branch, so the destination key at position k
								// binds placeholder k + 2.
								psSelectOrigem.setObject(k + 2, linha[j]);
								psSelectDestino.setObject(k + 2, linha[j]);
								break;
							}
						}
					}
				}
			}
			ResultSet rs = null;
			// Registro já existente na filial de destino não é copiado
			try {
				rs = psSelectDestino.executeQuery();
				if (rs.next())
					continue;
			} finally {
				if (rs != null)
					rs.close();
			}
			try {
				rs = psSelectOrigem.executeQuery();
				// The insert is prepared once, from the first origin query, because every origin
				// query reads the same table with "select *".
				if (rsmd == null) {
					rsmd = rs.getMetaData();
					StringBuilder sqlInsert = new StringBuilder();
					StringBuilder sqlValues = new StringBuilder();
					sqlInsert.append("insert into ").append(tabelaPrincipal).append(" (");
					sqlValues.append(" ) values (");
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						if (i > 1) {
							sqlInsert.append(", ");
							sqlValues.append(", ");
						}
						sqlInsert.append(rsmd.getColumnName(i));
						sqlValues.append(" ?");
					}
					sqlInsert.append(sqlValues.toString()).append(")");
					ps1 = Conexao.getPreparedStatement(sqlInsert.toString());
				}
				while (rs.next()) {
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						// The column name is matched case-insensitively, so the copy carries the
						// destination branch code; String values are rebound with setString and
						// all other values with setObject.
						if (rsmd.getColumnName(i).equalsIgnoreCase("fil_codigo"))
							ps1.setObject(i, filialDestino);
						else {
							if (rs.getObject(i) instanceof java.lang.String)
								ps1.setString(i, rs.getString(i));
							else								
								ps1.setObject(i, rs.getObject(i));
						}
					}
					ps1.addBatch();
					ps1.clearParameters();
					temInsert = true;
					cont++;
				}
			} finally {
				if (rs != null)
					rs.close();
			}
			// cont counts the inserts added since the last flush and is checked only after a whole
			// parent row, so a batch can pass 1000; for example, 998 pending plus 5 rows flushes
			// 1003.
			if (cont >= 1000) {
				if (temInsert) {
					ps1.executeBatch();
					ps1.clearBatch();
				}
				cont = 0;
			}
			linhasTemp.add(o);
		}
		// Sends the remainder that stayed below the 1000 threshold.
		if (temInsert)
			ps1.executeBatch();
		Conexao.arquivaSQL();
		linhasTemp.clear();
		linhasTemp = null;
		setExportada(true);
	}
}
