/*
 * Represents one exportable table: its query definition, a Swing checkbox, the row lists behind a
 * selection grid, and links to dependent and aggregated tables. filtrar loads the current branch's
 * rows into linhasFiltradas, each ending in a Boolean selection cell, and re-marks rows that match
 * earlier selections; marcarTodos and desmarcarTodos set that cell. exportar copies each row in
 * linhasSelecionadas to a destination branch unless its key already exists there, then exports the
 * aggregated tables from this selection. Finally it drops its lists and flags itself as exported,
 * so it runs once. selecionaDependencias and selecionaAgregadas tick the checkboxes of related
 * tables.
 */
package evtevex.laboratorio.exportacao.filial;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.componentes.ComponenteFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

class TabelaExportacao {

	protected String tabelaPrincipal;
	protected String titulo;
	/**
	 * Key column names; the position of each key within a row is found by a case-insensitive
	 * lookup in camposSelect.
	 */
	protected String[] chavesPrimarias; 
	protected String[] camposSelect;
	/**
	 * Rows are built from these columns but keys are located through camposSelect indexes, so both
	 * arrays must list the shared columns in the same order.
	 */
	protected String[] camposExibir;
	protected String[] nomesColunas;
	protected int[] tamanhoColunas;
	/**
	 * Index into camposSelect for the order by clause; a negative value means no ordering.
	 */
	protected int colunaOrdenacao;
	/**
	 * Raw SQL conditions, each appended verbatim after " and ".
	 */
	protected String[] camposWhere;
	protected JCheckBox checkBox;
	protected boolean dependenciaSelecionada = false;
	protected boolean agregadaSelecionada = false;
	protected boolean exportada = false;
	
	private TabelaExportacao[] dependencias;
	private TabelaAgregadaExportacao[] agregadas;
	
	/**
	 * Filled by marcarTodos with the same array objects held in linhasFiltradas, so changing a
	 * cell affects both lists.
	 */
	public ArrayList linhasSelecionadas = new ArrayList();		
	public ArrayList linhasFiltradas = new ArrayList();
	/**
	 * Rows already handled during the current exportar; linhaJaSelecionada checks new rows against
	 * it.
	 */
	public ArrayList linhasTemp = new ArrayList();
	
	public TabelaExportacao(String titulo, String tabelaPrincipal, String[] chavesPrimarias,
			String[] camposSelect, String[] camposExibir, String[] nomesColunas, int[] tamanhoColunas,
			int colunaToolTip, int colunaOrdenacao, TabelaExportacao[] dependencias, TabelaAgregadaExportacao[] agregadas) {
		this(titulo, tabelaPrincipal, chavesPrimarias, camposSelect, camposExibir, nomesColunas, tamanhoColunas, 
			 colunaToolTip, colunaOrdenacao, dependencias, agregadas, null);
	}
	
	public TabelaExportacao(String titulo, String tabelaPrincipal, String[] chavesPrimarias,
			String[] camposSelect, String[] camposExibir, String[] nomesColunas, int[] tamanhoColunas,
			int colunaToolTip, int colunaOrdenacao, TabelaExportacao[] dependencias,
			TabelaAgregadaExportacao[] agregadas, String[] camposWhere) {
		this.titulo = titulo;
		this.tabelaPrincipal = tabelaPrincipal;
		this.chavesPrimarias = chavesPrimarias;
		this.camposSelect = camposSelect;
		this.camposExibir = camposExibir;
		this.tamanhoColunas = tamanhoColunas;
		this.colunaOrdenacao = colunaOrdenacao;
		this.checkBox = ComponenteFactory.novoJCheckBox(titulo, null);
		this.dependencias = dependencias;
		this.agregadas = agregadas;
		this.camposWhere = camposWhere;
		// Acrescenta a coluna de seleção ao final
		if (camposExibir != null && nomesColunas != null) {
			String[] tmp = new String[camposExibir.length + 1];
			for (int i = 0; i < camposExibir.length; i++)
				tmp[i] = nomesColunas[i];
			tmp[camposExibir.length] = "Sel.";
			this.nomesColunas = tmp;
		}
	}
	
	public String getTabelaPrincipal() {
		return tabelaPrincipal;
	}
	
	public String getTitulo() {
		return titulo;
	}
	
	public JCheckBox getCheckBox() {
		return checkBox;
	}
	
	public boolean equals(Object o) {
		// Equality depends only on tabelaPrincipal, and the argument must be a TabelaExportacao or
		// the cast throws.
		TabelaExportacao tabela = (TabelaExportacao) o;
		return tabela.getTabelaPrincipal().equals(this.getTabelaPrincipal());
	}
	
	/**
	 * Reaches two levels only: the direct dependencies and their own dependencies. Grandchildren
	 * are visited only through a child that was not already flagged, and the flag stops a table
	 * from being reselected.
	 */
	public void selecionaDependencias() {
		if (dependencias == null || dependencias.length == 0)
			return;
		for (TabelaExportacao t : dependencias) {
			if (!t.isDependenciaSelecionada()) {
				t.selecionar(true);
				t.setDependenciaSelecionada(true);
				if (t.dependencias != null) {
					for (TabelaExportacao td : t.dependencias) {
						if (!td.isDependenciaSelecionada()) {
							td.selecionar(true);
							td.setDependenciaSelecionada(true);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Prints to standard output the dependency key values found for one row and changes no
	 * selection state; any exception is caught and printed.
	 */
	public void selecionaDependencias(Object linhaSelecionada) {
		if (dependencias == null || dependencias.length == 0)
			return;
		try {
			Object[] l = (Object[]) linhaSelecionada;
			for (TabelaExportacao t : dependencias) {
				PreparedStatement ps = Conexao.getPreparedStatement(montaSQLDependencia(t));
				// Placeholders 1..n take this table's primary-key values in declaration order,
				// matching the " = ?" order built by montaSQLDependencia.
				for (int j = 1; j <= chavesPrimarias.length; j++) {
					for (int i = 0; i < camposSelect.length; i++) {
						if (chavesPrimarias[j - 1].equalsIgnoreCase(camposSelect[i])) {
							ps.setObject(j, l[i]);
							break;
						}
					}
				}
				ResultSet rs = null;
				try {
					rs = ps.executeQuery();
					System.out.print("->");
					System.out.println(t.tabelaPrincipal);
					while (rs.next()) {
						for (String s: t.chavesPrimarias)
							System.out.println(rs.getString(s));
					}
					System.out.println("-----------------------");
					if (t.dependencias != null) {
						for (TabelaExportacao exportacao : t.dependencias) {
							
						}
					}
				} finally {
					if (rs != null)
						rs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern over the aggregated tables, which are flagged with agregadaSelecionada; their
	 * dependencies are flagged as dependencies.
	 */
	public void selecionaAgregadas() {
		if (agregadas == null || agregadas.length == 0)
			return;
		for (TabelaAgregadaExportacao t : agregadas) {
			if (!t.isAgregadaSelecionada()) {
				t.selecionar(true);
				t.setAgregadaSelecionada(true);
				if (t.getDependencias() != null) {
					for (TabelaExportacao td : t.getDependencias()) {
						if (!td.isDependenciaSelecionada()) {
							td.selecionar(true);
							td.setDependenciaSelecionada(true);
						}
					}
				}
			}
		}
	}
	
	public TabelaAgregadaExportacao[] getAgregadas() {
		return agregadas;
	}

	public TabelaExportacao[] getDependencias() {
		return dependencias;
	}
	
	public void selecionar(boolean valor) {
		checkBox.setSelected(valor);
	}
	
	public boolean isSelecionada() {
		return checkBox.isSelected();
	}
	
	public void setDependenciaSelecionada(boolean valor) {
		this.dependenciaSelecionada = valor;
	}
	
	public boolean isDependenciaSelecionada() {
		return dependenciaSelecionada;
	}
	
	public void setAgregadaSelecionada(boolean valor) {
		this.agregadaSelecionada = valor;
	}
	
	public boolean isAgregadaSelecionada() {
		return agregadaSelecionada;
	}
	
	public void setExportada(boolean valor) {
		this.exportada = valor;
	}
	
	public boolean isExportada() {
		return exportada;
	}
	
	public String[] getNomesColunas() {
		return nomesColunas;
	}
	
	public int[] getTamanhoColunas() {
		return tamanhoColunas;
	}
	
	public String toString() {
		return isDependenciaSelecionada() ? titulo + " - Dependência" : titulo;
	}
	
	/**
	 * Replaces the selection with every filtered row and sets each row's last cell to true.
	 */
	public void marcarTodos() {
		linhasSelecionadas.clear();
		for (Object o : linhasFiltradas) {
			Object[] linhaFiltrada = (Object[]) o;
			linhaFiltrada[linhaFiltrada.length - 1] = new Boolean(true);
			linhasSelecionadas.add(o);
		}
	}
	
	public void desmarcarTodos() {
		linhasSelecionadas.clear();
		for (Object o : linhasFiltradas) {
			Object[] linhaFiltrada = (Object[]) o;
			linhaFiltrada[linhaFiltrada.length - 1] = new Boolean(false);
		}
	}
	
	public void filtrar() throws Exception {		
		String sql = montaSQL();		
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql);
			// linhasFiltradas is null after exportar, so a later call loads no rows but still
			// refreshes the aggregates.
			if (linhasFiltradas != null) {
				linhasFiltradas.clear();
				while (rs.next()) {
					Object[] linha = new Object[camposExibir.length + 1];
					for (int i = 0; i < camposExibir.length; i++)
						linha[i] = rs.getObject(camposExibir[i]);
					linha[camposExibir.length] = new Boolean(false);		
					linhasFiltradas.add(linha);
				}
				// Remarca as linhas filtradas que já estavam selecionadas
				for (Object o : linhasSelecionadas) {
					Object[] linhaSelecionada = (Object[]) o;
					for (Object b : linhasFiltradas) {
						Object[] linhaFiltrada = (Object[]) b;
						boolean aux = true;
						for (int i = 0; i < linhaSelecionada.length - 1; i++) {
							if (linhaSelecionada[i] == null || linhaFiltrada[i] == null)
								continue;
							if (aux && !linhaSelecionada[i].equals(linhaFiltrada[i]))
								aux = false;
						}
						if (aux)
							linhaFiltrada[linhaFiltrada.length - 1] = new Boolean(true);
					}
				}
			}
			if (agregadas != null && agregadas.length > 0)
				for (TabelaAgregadaExportacao t : agregadas)
					t.filtrar();
		} finally {
			if (rs != null)
				rs.close();
		}
	}
	
	/**
	 * With camposSelect {"a","b"}, table t and colunaOrdenacao 1, this builds "select a, b from t
	 * where fil_codigo = <filialPadrao> order by b"; the branch value is placed in the text, not
	 * bound.
	 */
	private String montaSQL() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		if (camposSelect == null || camposSelect.length == 0)
			throw new Exception("Campos select está vazio");
		for (int i = 0; i < camposSelect.length; i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(camposSelect[i]);
		}
		sql.append(" from ").append(tabelaPrincipal);
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		if (camposWhere != null && camposWhere.length > 0) {
			for (String s : camposWhere) {
				sql.append(" and ");
				sql.append(s);
			}
		}
		if (colunaOrdenacao >=0) {
			sql.append(" order by ");
			sql.append(camposSelect[colunaOrdenacao]);
		}
		return sql.toString();
	}
	
	/**
	 * Selects the dependency's key columns from this table, not the dependency's table, with one "
	 * = ?" per own primary key; if the dependency has no keys, the select list is empty.
	 */
	private String montaSQLDependencia(TabelaExportacao dependencia) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		if (camposSelect == null || camposSelect.length == 0)
			throw new Exception("Campos select está vazio");
		if (dependencia.chavesPrimarias != null && dependencia.chavesPrimarias.length > 0)
			for (int i = 0; i < dependencia.chavesPrimarias.length; i++) {
				if (i > 0)
					sql.append(", ");
				sql.append(dependencia.chavesPrimarias[i]);
			}
		sql.append(" from ").append(tabelaPrincipal);
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		if (camposWhere != null && camposWhere.length > 0) {
			for (String s : camposWhere) {
				sql.append(" and ");
				sql.append(s);
			}
		}
		if (chavesPrimarias != null && chavesPrimarias.length > 0)
			for (String s : chavesPrimarias) {
				sql.append(" and ");
				sql.append(s);
				sql.append(" =  ?");
			}
		if (colunaOrdenacao >=0) {
			sql.append(" order by ");
			sql.append(camposSelect[colunaOrdenacao]);
		}
		return sql.toString();		
	}
	
	// Verifica se uma linha com as mesmas chaves primárias já foi exportada
	protected boolean linhaJaSelecionada(Object[] linha) {
		// The flags are overwritten for each earlier row; a key missing from camposSelect stays
		// false, so no row is ever reported as a repeat.
		boolean[] linhaRet = new boolean[chavesPrimarias.length];
		for (Object o : linhasTemp) {
			Object[] linhaOld = (Object[]) o;
			for (int j = 1; j <= chavesPrimarias.length; j++) {
				for (int i = 0; i < camposSelect.length; i++) {
					if (chavesPrimarias[j - 1].equalsIgnoreCase(camposSelect[i])) {
						if (linhaOld[i] == null && linha[i] == null) {
							linhaRet[j - 1] = true;
						} else if (linhaOld[i] == null && linha[i] != null) {
							linhaRet[j - 1] = false;
						} else {
							linhaRet[j - 1] = linhaOld[i].equals(linha[i]);
						}
						break;
					}						
				}
			}		
			boolean aux = true;
			for (int i = 0; i < linhaRet.length; i++) {
				if (!linhaRet[i])
					aux = false;							
			}
			if (aux)
				return true;
		}
		return false;
	}
	
	/**
	 * progress must be non-null even when the table was already exported, because that path
	 * advances it.
	 */
	public void exportar(int filialDestino, JTextArea textArea, JProgressBar progress) throws Exception {
		if (isExportada()) {
			progress.setValue(progress.getValue() + 1);
			return;
		}
		if (linhasFiltradas != null)
			linhasFiltradas.clear();
		this.linhasFiltradas = null;
		linhasTemp.clear();
		// With nothing selected, the method returns without flagging the table exported or
		// advancing progress.
		if (linhasSelecionadas == null || linhasSelecionadas.size() == 0)
			return;		
		ResultSetMetaData rsmd = null;
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("select * from ").append(tabelaPrincipal).append(" where fil_codigo = ? ");
		if (camposWhere != null && camposWhere.length > 0) {
			for (String s : camposWhere) {
				sqlSelect.append(" and ");
				sqlSelect.append(s);
			}
		}
		// Each key adds a placeholder after fil_codigo, so key j binds placeholder j + 1.
		for (String s : chavesPrimarias)
			sqlSelect.append(" and ").append(s).append(" = ? ");
		PreparedStatement psSelectOrigem = Conexao.getPreparedStatement(sqlSelect.toString());
		PreparedStatement psSelectDestino = Conexao.getPreparedStatement(sqlSelect.toString());
		PreparedStatement ps1 = null;
		boolean temInsert = false;
		// filialPadrao must parse as an int, or this throws NumberFormatException.
		psSelectOrigem.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
		psSelectDestino.setInt(1, filialDestino);
		int cont = 0;
		for (Object o: linhasSelecionadas) {
			Object[] linha = (Object[]) o;
			// Batched inserts are not yet visible to the destination query, so a repeated key
			// within the same run is caught here instead.
			if (linhaJaSelecionada(linha))
				continue;
			for (int j = 1; j <= chavesPrimarias.length; j++) {
				for (int i = 0; i < camposSelect.length; i++) {
					if (chavesPrimarias[j - 1].equalsIgnoreCase(camposSelect[i])) {
						psSelectOrigem.setObject(j + 1, linha[i]);
						psSelectDestino.setObject(j + 1, linha[i]);
						break;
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
				// The batch is flushed once at least 1000 inserts are pending, checked after each
				// source row's results.
				if (cont >= 1000) {
					if (temInsert) {
						ps1.executeBatch();
						ps1.clearBatch();
					}
					cont = 0;
				}
				// Only rows that reached the origin query are recorded; rows skipped because they
				// exist at the destination are not.
				linhasTemp.add(o);
			} finally {
				if (rs != null)
					rs.close();
			}
		}	
		if (temInsert)
			ps1.executeBatch();
		Conexao.arquivaSQL();
		// Aggregates run after this table's inserts, while linhasSelecionadas still holds the
		// parent rows they read.
		if (agregadas != null && agregadas.length > 0)
			for (TabelaAgregadaExportacao tab : agregadas) {
				textArea.append("\n\tExportando: ");
				textArea.append(tab.getTitulo());
				textArea.append("....");
				tab.exportarAgregada(this, filialDestino);
				textArea.append("Exportação realizada com sucesso!");
			}
		// The lists are released and the table is flagged as exported, so a repeat call only
		// advances progress.
		linhasTemp.clear();
		linhasTemp = null;
		linhasSelecionadas.clear();
		linhasSelecionadas = null;
		setExportada(true);
		progress.setValue(progress.getValue() + 1);
	}
}
