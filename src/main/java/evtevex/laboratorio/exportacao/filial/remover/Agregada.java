/*
 * Copies the rows of one table from the default branch into a destination branch, and keeps the
 * list of Dependencia objects for that table. getRegistrosFilialOrigem reads matching rows in
 * pages of 20 and turns every column into SQL literal text through bdValue. Because the values are
 * already literal text, the resulting tables can go straight into executaInsert or executaUpdate.
 * existeRegistroAgregada counts rows with the same key in the destination branch. Both write
 * methods make the written row belong to the destination branch and then commit on the statement's
 * connection.
 */
package evtevex.laboratorio.exportacao.filial.remover;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Agregada
{

    private String tabela;
    /**
     * Key column names of this table. They order the pages read from the default branch and,
     * paired by position with a values array, form the WHERE clause of the existence check and the
     * update.
     */
    private String chaves[];
    private ArrayList<Dependencia> dependencias = new ArrayList<Dependencia>();

    public Agregada(String tabela, String chaves[])
    {
        this.tabela = tabela;
        this.chaves = chaves;
    }

    public void adicionarDependencia(String tabela, String chaves_origem[], String chaves_destino[])
    {
        Dependencia nova = new Dependencia(tabela, chaves_origem, chaves_destino);
        if (!dependencias.contains(nova))
        {
            dependencias.add(nova);
        }
    }

    public void adicionarDependencia(Dependencia sub)
    {
        // Dependencia defines no equals, so contains only rejects a second add of the very same
        // instance.
        if (!dependencias.contains(sub))
        {
            dependencias.add(sub);
        }
    }

    public ArrayList<Dependencia> getListaDependencias()
    {
        // Returns the live list, so changes made through it change this object.
        return dependencias;
    }

    public String[] getCamposChave()
    {
        return chaves;
    }

    public String getTabela()
    {
        return tabela;
    }

    /*
     * Busca na filial padrao todos os registros da tabela que casam com as chaves informadas, lendo em blocos de 20
     * registros.
     */
    public ArrayList<Hashtable<String, String>> getRegistrosFilialOrigem(String chaves_tab_mae[], String valores[], Statement st) throws SQLException
    {
        ArrayList<Hashtable<String, String>> registros = new ArrayList<Hashtable<String, String>>();

        // chaves_tab_mae and valores are paired by position. A length mismatch yields null, not an
        // empty list, so callers must tell the two apart.
        if (chaves_tab_mae.length != valores.length)
        {
            return null;
        }
        // Each value is appended verbatim, so valores must already be SQL literal text such as a
        // quoted string or a number.
        StringBuilder query = new StringBuilder("select count(1) as quantidadeRegistro from ");
        query.append(tabela);
        query.append(" where fil_codigo = ");
        query.append(Variaveis.filialPadrao);
        for (int i = 0; i < chaves_tab_mae.length; i++)
        {
            query.append(" and ");
            query.append(chaves_tab_mae[i]);
            query.append(" = ");
            query.append(valores[i]);
        }
        query.append(" limit 1;");

        Long quantidadeRegistro = 0l;
        ResultSet rsQuantidadeRegistro = null;
        try
        {
            rsQuantidadeRegistro = st.executeQuery(query.toString());
            if (rsQuantidadeRegistro.next())
            {
            	quantidadeRegistro = rsQuantidadeRegistro.getLong("quantidadeRegistro");
            	// The page count is count/20 plus one. For example, 45 rows give 2+1 = 3 pages at
            	// offsets 0, 20 and 40. 40 rows also give 3 pages, the last one coming back empty,
            	// and 0 rows still run one query.
            	int qtdOffSetPercorrer = (int) (quantidadeRegistro/20) +1;
            	int qtdOffSet = 0;
            	for(int offset = 0; offset < qtdOffSetPercorrer; offset++)
            	{
            		query.setLength(0);
            		query.append("select * from ");
                    query.append(tabela);
                    query.append(" where fil_codigo = ");
                    query.append(Variaveis.filialPadrao);
                    for (int i = 0; i < chaves_tab_mae.length; i++)
                    {
                        query.append(" and ");
                        query.append(chaves_tab_mae[i]);
                        query.append(" = ");
                        query.append(valores[i]);
                    }
                    // Ordering by this table's key columns gives every LIMIT/OFFSET query the same
                    // row order, so the pages continue one another. With no key columns there is
                    // no ORDER BY.
                    for (int i = 0; i < chaves.length; i++)
                    {
                        query.append(i == 0 ? " order by " : ", ");
                        query.append(chaves[i]);
                    }
                    query.append(" limit 20 offset " + qtdOffSet);
            		ResultSet rs = Conexao.executeQuery(st, query.toString());
            		
            		// A null result is treated as an empty page, and the offset still advances.
            		if (rs!=null){
	                    ResultSetMetaData md = rs.getMetaData();
	
	                    while ((rs != null) && (rs.next()))
	                    {
	                        Hashtable<String, String> registro = new Hashtable<String, String>();
	                        for (int i = 1; i <= md.getColumnCount(); i++)
	                        {
	                            String col = md.getColumnName(i);
	                            // bdValue never returns null, which matters because Hashtable
	                            // rejects null values. A SQL NULL is stored as the text null.
	                            String val = bdValue(rs.getObject(col));
	                            registro.put(col, val);
	                        }
	                        registros.add(registro);
	                    }
            		}
            		qtdOffSet += 20;
            	}
            }
        }
        finally
        {
            if (rsQuantidadeRegistro != null)
            {
                rsQuantidadeRegistro.close();
            }
        }
        return registros;
    }

    public boolean existeRegistroAgregada(String valores_chaves[], String filial_destino) throws SQLException
    {
        // A key array of the wrong length is reported as absent rather than as an error.
        if (valores_chaves.length != chaves.length)
        {
            return false;
        }
        Statement s = Conexao.getStatement();
        StringBuilder query = new StringBuilder("select  count(1) as qtd from ");
        query.append(tabela);
        query.append(" where fil_codigo = ");
        query.append(filial_destino);
        for (int i = 0; i < chaves.length; i++)
        {
            query.append(" and ");
            String chave = chaves[i];
            String valor = valores_chaves[i];
            query.append(chave);
            query.append(" = ");
            query.append(valor);
        }
        query.append(" limit 1");
        ResultSet rs = Conexao.executeQuery(s, query.toString());
        // True only when a row came back with a positive count. A null result set counts as
        // absent.
        if ((rs != null) && (rs.next()) && (rs.getInt("qtd") > 0))
        {
            return true;
        }
        return false;
    }

    public String executaInsert(Hashtable<String, String> registro, String filial_destino, Statement st) throws SQLException
    {
        // Columns and values come from two enumerations of the same unmodified Hashtable, which
        // yield keys in the same order, so each value lines up with its column.
        Enumeration<String> colunas = registro.keys();
        StringBuilder query = new StringBuilder("insert into ");
        query.append(tabela);
        query.append(" (");
        while (colunas.hasMoreElements())
        {
            query.append(colunas.nextElement());
            if (colunas.hasMoreElements())
            {
                query.append(", ");
            }
        }
        query.append(") values (");
        colunas = registro.keys();
        while (colunas.hasMoreElements())
        {
            Object col = colunas.nextElement();
            // fil_codigo is matched case-sensitively here and its value is replaced by the
            // destination branch. Every other value is written as its stored literal text.
            query.append(col.equals("fil_codigo") ? filial_destino : registro.get(col));
            if (colunas.hasMoreElements())
            {
                query.append(", ");
            }
        }
        query.append(");");
        Conexao.executeUpdate(filial_destino, st, query.toString(), true);
        // The commit goes to the statement's connection, so it also commits any other pending work
        // on that connection.
        st.getConnection().commit();
        return tabela;
    }

    public String executaUpdate(Hashtable<String, String> registro, String filial_destino, String valores_chaves[], Statement st) throws SQLException
    {
        Enumeration<String> colunas = registro.keys();
        StringBuilder query = new StringBuilder();
        query.append(" update ").append(tabela);
        query.append(" set ");
        int pos = 0;
        while (colunas.hasMoreElements())
        {
            String coluna = colunas.nextElement();
            // The branch column is left out of SET, matched ignoring case unlike executaInsert,
            // because the WHERE clause fixes it to the destination branch.
            if (coluna.equalsIgnoreCase("fil_codigo"))
            {
                continue;
            }
            if (pos++ > 0)
            {
                query.append(", ");
            }
            query.append(coluna);
            query.append(" = ");
            query.append(registro.get(coluna));
        }
        query.append(" where fil_codigo = ").append(filial_destino);
        // valores_chaves is paired by position with chaves and needs at least as many entries.
        // Unlike existeRegistroAgregada, there is no length check here.
        for (int i = 0; i < chaves.length; i++)
        {
            query.append(" and ");
            String chave = chaves[i];
            String valor = valores_chaves[i];
            query.append(chave);
            query.append(" = ");
            query.append(valor);
        }
        query.append(";");
        Conexao.executeUpdate(filial_destino, st, query.toString(), true);
        st.getConnection().commit();
        return tabela;
    }

    /**
     * Formats a JDBC value as SQL literal text. null becomes the word null, and numbers, booleans
     * and values whose text is already null are written as they are. Anything else goes through
     * StringUtil.textoDB and is wrapped in single quotes, so 42 stays 42 while a text value ends
     * up quoted.
     */
    private String bdValue(Object o)
    {
        if (o == null)
        {
            return "null";
        }
        if (!((o instanceof Number) || (o instanceof Boolean) || (o.toString().equals("null"))))
        {
            return new StringBuilder("'").append(StringUtil.textoDB(o.toString())).append("'").toString();
        }
        return o.toString();
    }
}
