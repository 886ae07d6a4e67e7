/*
 * Describes one table that a copied row refers to, and copies the referenced rows from the default
 * branch into a destination branch before the referring row is written. chaves_origem and
 * chaves_destino are parallel: entry i names a column of the referring row and the matching column
 * of this table. executaInsertsRegistroDependencia and executaUpdatesRegistroDependencia first
 * walk the subdependencies and insert any referenced row missing from the destination through
 * resolveDependencia. resolveDependencia reads that row with getRegistroFilialOrigem and recurses
 * into the sub's own insert, so the deepest rows are written first. Both methods return the table
 * names they collect, with sub tables before their own.
 */
package evtevex.laboratorio.exportacao.filial.remover;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Dependencia
{

    String tabela;
    /**
     * Column names in the referring row whose values identify the referenced row. They are
     * resolved by name against that row's columns.
     */
    String chaves_origem[];
    /**
     * Column names in this table, matched by position to chaves_origem. They are used in the
     * existence check and when reading the row from the default branch.
     */
    String chaves_destino[];
    String filial;
    /**
     * Tables this table refers to in turn. They are walked before this table's own insert or
     * update.
     */
    ArrayList<Dependencia> subdependencias = new ArrayList<Dependencia>();
    private static final String CODIGO_DO_LABORATORIO_EXTERNO = "lae_codigo";

    public Dependencia(String tabela, String[] chaves_origem, String[] chaves_destino)
    {
        this.tabela = tabela;
        this.chaves_origem = chaves_origem;
        this.chaves_destino = chaves_destino;
    }

    public void adicionarSubDependencia(String tabela, String chaves_origem[], String chaves_destino[])
    {
        Dependencia nova = new Dependencia(tabela, chaves_origem, chaves_destino);
        if (!subdependencias.contains(nova))
        {
            subdependencias.add(nova);
        }
    }

    /**
     * Dependencia defines no equals, so contains only rejects the very same instance added again.
     */
    public void adicionarSubDependencia(Dependencia sub)
    {
        if (!subdependencias.contains(sub))
        {
            subdependencias.add(sub);
        }
    }

    public boolean existeRegistroDependencia(String valores_chaves[], String filial_destino, Statement st) throws SQLException
    {
        // A wrong-length key array is reported as absent. In the callers here, false leads them to
        // copy the row.
        if (valores_chaves.length != chaves_destino.length)
        {
            return false;
        }
        StringBuilder query = new StringBuilder("select count(1) as  qtd from ");
        query.append(tabela);
        query.append(" where fil_codigo = ");
        query.append(filial_destino);
        for (int i = 0; i < chaves_destino.length; i++)
        {
            query.append(" and ");
            String chave = chaves_destino[i];
            String valor = valores_chaves[i];
            query.append(chave);
            query.append(" = ");
            query.append(valor);
        }
        query.append(" limit 1");
        ResultSet rs = null;
        try
        {
            // Runs on the caller's statement, which closes any result set still open on it from an
            // earlier query.
            rs = st.executeQuery(query.toString());
            if ((rs != null) && (rs.next()) && (rs.getInt("qtd") > 0))
            {
                return true;
            }
            return false;
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }
    }

    public Hashtable<String, String> getRegistroFilialOrigem(String chaves[], String valores[], Statement s) throws SQLException
    {
        // chaves are column names of this table, normally chaves_destino, paired with literal
        // values. A length mismatch returns null.
        if (chaves.length != valores.length)
        {
            return null;
        }
        Hashtable<String, String> registro = new Hashtable<String, String>();
        StringBuilder query = new StringBuilder();
        query.append(" select count(1) as quantidadeRegistro from ").append(tabela);
        query.append(" where fil_codigo = ");
        query.append(Variaveis.filialPadrao);
        for (int i = 0; i < chaves.length; i++)
        {
            query.append(" and ");
            query.append(chaves[i]);
            query.append(" = ");
            query.append(valores[i]);
        }
        query.append(" limit 1 ;");

        ResultSet rs = null;
        ResultSet rsQuantidadeRegistro = null;
        Long quantidadeRegistro = 0l;
        try
        {
        	// The count is read before the page queries because each later executeQuery on this
        	// same statement closes this result set.
        	rsQuantidadeRegistro = s.executeQuery(query.toString());
        	if(rsQuantidadeRegistro.next())
        	{
	        	quantidadeRegistro = rsQuantidadeRegistro.getLong("quantidadeRegistro");
	        	// Pages of 20 rows. For example, 45 matching rows give 45/20+1 = 3 queries at
	        	// offsets 0, 20 and 40, and zero rows give one query.
	        	int qtdOffSetPercorrer = (int) (quantidadeRegistro/20) +1;
	        	int qtdOffSet = 0;
	           	s.clearBatch();
	        	for(int offset = 0; offset < qtdOffSetPercorrer; offset++)
	        	{
	        		query.setLength(0);
	    			query.append("select * from ");
	    			query.append(tabela);
	    			query.append(" where fil_codigo = ");
	    			query.append(Variaveis.filialPadrao);
	    			for (int i = 0; i < chaves.length; i++)
	    			{
	    				query.append(" and ");
	    				query.append(chaves[i]);
	    				query.append(" = ");
	    				query.append(valores[i]);
	    			}
	    			query.append(" limit 20 offset " + qtdOffSet);
	    			rs = null;
	    			
	    			try
	    			{
		    			rs = s.executeQuery(query.toString());
		    			ResultSetMetaData md = rs.getMetaData();
		    			if ((rs != null) && (rs.next()))
		    			{
		    				for (int i = 1; i <= md.getColumnCount(); i++)
		    				{
		    					String col = md.getColumnName(i);
		    					String val = bdValue(rs.getObject(col));
		    					registro.put(col, val);
		    				}
		    			} 
	    			} finally{
		    			if(rs != null){
		    				rs.close();
		    			}
	    			}
	    			
	        		qtdOffSet += 20;
	        	}
        	} else{
        		// Null only when the count query returns no row.
        		return null;
        	}
        }
        finally
        {
            if (rsQuantidadeRegistro != null)
            {
                rsQuantidadeRegistro.close();
            }
        }
        // An empty table means no row matched. resolveDependencia then has no columns, and the
        // insert it calls writes nothing.
        return registro;
    }

    /**
     * nomes_campos_destino and valores are parallel arrays describing the row to insert into this
     * table, with values as SQL literal text.
     */
    public ArrayList<String> executaInsertsRegistroDependencia(String nomes_campos_destino[], String valores[], String filial_destino, Statement st) throws SQLException
    {

        ArrayList<String> tabelas = new ArrayList<String>();

        // Mismatched or empty arrays insert nothing and return an empty list. resolveDependencia
        // reaches this case when the default branch had no matching row.
        if ((nomes_campos_destino.length != valores.length) || (nomes_campos_destino.length == 0) || (valores.length == 0))
        {
            return tabelas;
        }
        for (Dependencia d : subdependencias)
        {
            Hashtable<String, String> pk_valor = new Hashtable<String, String>();
            String chaves[] = d.getCamposChaveOrigem();
            String values[] = new String[chaves.length];
            // Looks up each origin key of the sub by name in this row. A key with no matching
            // column stays null in values and is left out of pk_valor. For example, key k with
            // this row holding k = 7 gives values {7} and pk_valor {k=7}.
            for (int i = 0; i < chaves.length; i++)
            {
                for (int j = 0; j < nomes_campos_destino.length; j++)
                {
                    if (chaves[i].equals(nomes_campos_destino[j]))
                    {
                        values[i] = valores[j];
                        pk_valor.put(chaves[i], values[i]);
                        break;
                    }
                }
            }
            // The referenced row is copied only when it is absent from the destination branch, so
            // it exists before the insert below refers to it.
            if (!d.existeRegistroDependencia(values, filial_destino, st))
            {
                tabelas.addAll(resolveDependencia(d, pk_valor, filial_destino, st));
            }

        }

        StringBuilder campos = new StringBuilder(" (");
        StringBuilder values = new StringBuilder(" (");
        for (int i = 0; i < nomes_campos_destino.length; i++)
        {
            campos.append(nomes_campos_destino[i]);
            // fil_codigo is replaced by the destination branch, and every other value is written
            // verbatim.
            values.append(nomes_campos_destino[i].equals("fil_codigo") ? filial_destino : valores[i]);
            if (i < nomes_campos_destino.length - 1)
            {
                campos.append(", ");
                values.append(", ");
            }
        }
        campos.append(")");
        values.append(")");

        StringBuilder query = new StringBuilder("insert into ");
        query.append(tabela);
        query.append(campos);
        query.append(" values");
        query.append(values);
        query.append(";");
        // Runs directly on the statement, with no commit in this method.
        st.executeUpdate(query.toString());
        // This table is added after its sub tables, so the list reads deepest first.
        tabelas.add(tabela);
        criarSequenceLabExterno(valores, filial_destino, nomes_campos_destino);
        System.gc();
        return tabelas;
    }

	/**
	 * For labexterno only, ensures that a sequence named after the destination branch and the
	 * row's lae_codigo exists. It looks the name up in PostgreSQL's pg_class catalog and creates
	 * the sequence when no row comes back. If lae_codigo appears more than once, the last match is
	 * used.
	 */
	private void criarSequenceLabExterno(String[] valores, String filial_destino,
			String[] nomes_campos_destino) {
		if(tabela.equals("labexterno")){
    		Statement st = Conexao.getStatement();
    		StringBuilder sb = new StringBuilder();
    		String labExterno = "";
    		for(int i = 0; i < nomes_campos_destino.length; i++)
    		{
    			if(nomes_campos_destino[i].equals(CODIGO_DO_LABORATORIO_EXTERNO))
    			{
    				labExterno = valores[i];
    			}
    		}
    		
    		sb.append("select c.relname from pg_class c ");
    		sb.append("where c.relname = 'codigolote_").append(filial_destino).append("_").append(labExterno).
    			append("_sequence'");
    		
    		try 
    		{
				ResultSet rs = Conexao.executeQuery(st, sb.toString());
				
				if(!rs.next())
				{
					// Runs through Conexao with the default branch, not the destination branch.
					Conexao.execute(Variaveis.filialPadrao, st, "create sequence codigolote_" + filial_destino + "_" + labExterno + "_sequence");
				}
			} catch (SQLException e) 
			{
                // The failure is reported through ErrorLogger and not rethrown, so
                // executaInsertsRegistroDependencia still returns normally.
                String msgFormatada = "Não foi possível criar o sequence " + e.getMessage();
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), msgFormatada, e.getStackTrace());
			}
    	}
	}

    /*
     * Atualiza campos do registro dependencia. Verifica as subdependencias: se o registro de uma delas nao existir na
     * filial destino, cria-o resolvendo a dependencia (via "executaInsertsRegistroDependencia()"); se existir,
     * atualiza-o. Depois executa o update.
     */
    public ArrayList<String> executaUpdatesRegistroDependencia(String valores_chaves[], String nomes_campos_destino[], String valores[], String filial_destino, Statement st)
        throws SQLException
    {
        ArrayList<String> tabelas = new ArrayList<String>();

        // Only a length mismatch stops early. Empty arrays reach the update below, which is
        // skipped, and the list returned holds just this table.
        if (nomes_campos_destino.length != valores.length)
        {
            return tabelas;
        }

        for (Dependencia d : subdependencias)
        {
            Hashtable<String, String> pk_valor = new Hashtable<String, String>();
            String chaves[] = d.getCamposChaveOrigem();

            //pegando o valor do campo da dependencia que não seja null
            String values[] = new String[chaves.length];
            boolean chavePreenchida = false;
            // chavePreenchida turns true when any single key is filled, not only when all of them
            // are.
            for (int i = 0; i < chaves.length; i++)
            {
                for (int j = 0; j < nomes_campos_destino.length; j++)
                {
                    if (chaves[i].equals(nomes_campos_destino[j]) && (valores[j] != null && !valores[j].equalsIgnoreCase("null")))
                    {
                        chavePreenchida = true;
                        values[i] = valores[j];
                        pk_valor.put(chaves[i], values[i]);
                        break;
                    }
                }
            }
            //se a chave da dependencia não for nula
            if (chavePreenchida)
            {
                if (!d.existeRegistroDependencia(values, filial_destino, st))
                {
                    tabelas.addAll(resolveDependencia(d, pk_valor, filial_destino, st));
                }
                else
                {
                    // The row already exists in the destination, so it is read again from the
                    // default branch and pushed there by a recursive update, which handles its own
                    // subdependencies first.
                    Hashtable<String, String> registro = d.getRegistroFilialOrigem(d.getCamposChaveDestino(), values, st);
                    if (registro != null)
                    {
                        ArrayList<String> colunas = new ArrayList<String>();
                        ArrayList<String> dados = new ArrayList<String>();
                        Enumeration<String> cols = registro.keys();
                        while (cols.hasMoreElements())
                        {
                            String coluna = cols.nextElement();
                            colunas.add(coluna);
                            dados.add(registro.get(coluna));
                        }
                        d.executaUpdatesRegistroDependencia(values, colunas.toArray(new String[colunas.size()]), dados.toArray(new String[dados.size()]), filial_destino, st);
                    }
                }
            }
        }

        StringBuilder buf = new StringBuilder();
        buf.append(" update ").append(tabela);
        buf.append("    set ");
        int qtdeAtualizada = 0;
        for (int i = 0; i < nomes_campos_destino.length; i++)
        {
            // Skips fil_codigo and this table's own destination key columns, since those appear
            // only in the WHERE clause.
            if (i < nomes_campos_destino.length && !nomes_campos_destino[i].equalsIgnoreCase("fil_codigo") &&
                    !ArraysUtil.contem(chaves_destino, nomes_campos_destino[i]))
            {
                if (qtdeAtualizada > 0)
                {
                    buf.append(", ");
                }
                buf.append(nomes_campos_destino[i]).append(" = ").append(valores[i]);
                qtdeAtualizada++;
            }
        }
        buf.append(" where fil_codigo = ").append(filial_destino);
        // valores_chaves is paired with chaves_destino by position and must not be longer than it.
        for (int i = 0; i < valores_chaves.length; i++)
        {
            buf.append(" and ").append(chaves_destino[i]).append(" = ").append(valores_chaves[i]);
        }
        // With nothing to assign, no statement runs and nothing is committed, yet the table name
        // is still returned.
        if (qtdeAtualizada > 0)
        {
            buf.append(";");
            st.executeUpdate(buf.toString());
            st.getConnection().commit();
        }
        tabelas.add(tabela);
        return tabelas;
    }

    public String[] getCamposChaveOrigem()
    {
        return chaves_origem;
    }

    public String[] getCamposChaveDestino()
    {
        return chaves_destino;
    }

    /**
     * null becomes the word null, and numbers, booleans and values whose text is already null are
     * written as they are. Other values go through StringUtil.textoDBEscape, with no quotes added
     * in this method.
     */
    private String bdValue(Object o)
    {
        if (o == null)
        {
            return "null";
        }
        if ((o instanceof Number) || (o instanceof Boolean) || (o.toString().equals("null")))
        {
            return o.toString();
        }
        else
        {
            return StringUtil.textoDBEscape(o.toString());
        }
    }

    /**
     * Copies one referenced row into the destination branch. Key values are taken from pk_valor in
     * the order of the sub's origin keys, and the sub's row is read from the default branch by its
     * destination keys. The row is inserted only if absent, and the method returns the tables
     * written, empty when the row exists or could not be read.
     */
    private ArrayList<String> resolveDependencia(Dependencia subd, Hashtable<String, String> pk_valor, String filial_destino, Statement st) throws SQLException
    {
        ArrayList<String> tabelas = new ArrayList<String>();

        String chaves[] = subd.getCamposChaveOrigem();
        String valores[] = new String[chaves.length];
        for (int i = 0; i < chaves.length; i++)
        {
            valores[i] = pk_valor.get(chaves[i]);
        }

        boolean jaExiste = subd.existeRegistroDependencia(valores, filial_destino, st);
		// The row is read even when it already exists in the destination. Only the insert below
		// depends on jaExiste.
		Hashtable<String, String> registro = subd.getRegistroFilialOrigem(subd.getCamposChaveDestino(), valores, st);
        ArrayList<String> tabelas_subds;

        ArrayList<String> colunas = new ArrayList<String>();
        ArrayList<String> dados = new ArrayList<String>();

        if (registro != null)
        {
            // Columns and values are collected from one enumeration, so they stay paired by
            // position.
            Enumeration<String> cols = registro.keys();

            while (cols.hasMoreElements())
            {
                String coluna = cols.nextElement();
                colunas.add(coluna);
                dados.add(registro.get(coluna));
            }
            tabelas_subds = null;
            if(!jaExiste)
            {
            	tabelas_subds = subd.executaInsertsRegistroDependencia(colunas.toArray(new String[colunas.size()]), dados.toArray(new String[dados.size()]), filial_destino, st);
            	tabelas.addAll(tabelas_subds);
            }
        }
        System.gc();
        return tabelas;
    }

}
