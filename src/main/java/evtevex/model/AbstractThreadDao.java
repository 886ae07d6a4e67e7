/*
 * Maps annotated bean classes to SQL text and back through reflection, for one table per class.
 * The DataBaseTable annotation on a class gives its table, and field annotations such as
 * DataBaseField, DataBasePrimaryKey, DataBaseForeignKey, DataBaseMultipleKey and JoinPermited
 * decide which columns go into a select, insert, update or delete. getSql builds the select text,
 * the load methods run it and pass each row to popularDadosBean, which calls setters found by name
 * and fetches referenced objects from the session cache or from DAOs made by FabricaDao. Writes
 * build their values as literal text through getFieldValue, which formats each Java type.
 * Subclasses supply getBean and getVO by code.
 */
package evtevex.model;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseFieldSkipUpdate;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTime;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.utils.JoinPermited;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.postgresql.util.PGInterval;

/**
 * Abstract thread Dao. Implementa todos os metodos genericos para acesso ao Banco
 * 
 */
public abstract class AbstractThreadDao {	
	/**
	 * Retorna um unico objeto BEAN a partir do Codigo passado
	 * @param codigo - String
	 * @return Mapeamento Bean
	 * @throws ThreadDaoException
	 */
	public abstract AbstractThreadBean getBean(String codigo) throws ThreadDaoException;
	/**
	 * Busca Mapeamento VO da classe associada ao banco com base no codigo que
	 * por padrao, é validado como a PrimaryKey da classe associada a tabela
	 * @param codigo (Valor) a ser localizado
	 * @return Mapeamento VO ou null
	 */
	public abstract AbstractThreadVO getVO(String codigo) throws ThreadDaoException;
	/**
	 * Mesma coisa de getVO(String codigo), porem este realiza a consulta somente no BD da filial informada
	 * @param filial - String
	 * @param codigo - String  
	 * @return Mapeamento VO
	 */
	public abstract AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException;
	
	/**
	 * Obtem o proximo valor de codigo para o bean, a partir da sequencia da tabela
	 * e do valor do campo filial.<br>
	 * @param bean para o qual desejo obter o proximo valor de codigo
	 * @return Integer correspondente ao proximo valor para codigo
	 */
	public Integer getProximoCodigo(AbstractThreadBean bean) throws ThreadDaoException {
		// Annotations and fields are read from the runtime class of the bean, so they must be
		// declared on the concrete class itself.
		Class<?> cls = bean.getClass();
		if (cls.isAnnotationPresent(DataBaseTable.class)) {
    		Statement st = null;
    		try {
        		String tabela = cls.getAnnotation(DataBaseTable.class).value();
				// getDeclaredField only searches the class's own fields, so a filial field
				// inherited from a superclass is not found; that ends as a ThreadDaoException
				// carrying the reflection message.
				Field f = cls.getDeclaredField("filial");
				if (f == null) throw new ThreadDaoException("Campo filial não definido para a classe: "+cls);
        		f.setAccessible(true);
        		st = Conexao.getStatement(); 
    			// The filial value goes to DBUtil.getSequencia as formatted by getFieldValue, and
    			// the result is parsed as an int; a non-numeric result throws
    			// NumberFormatException, which is an IllegalArgumentException and so is wrapped by
    			// the first catch.
    			return Integer.parseInt(DBUtil.getSequencia(st, tabela, getFieldValue(f, bean)));
			} catch (IllegalArgumentException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (SecurityException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (NoSuchFieldException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (SQLException e) {
				throw new ThreadDaoException(e.getMessage());
			} finally {
				// Runs on success and on every exception, so the statement opened above is handed
				// back each time.
				Conexao.fecharStatement(st);
			}
    	}
    	else {
    		// Classes without DataBaseTable can't take part in any generated SQL.
    		throw new ThreadDaoException("Tabela não definida para a classe: "+cls);
    	}
	}

	/**
	 * Returns "select <columns> from <table> [left joins] " followed by the caller's where text,
	 * which must hold the where keyword itself. It is static so the static load methods can use it
	 * without a DAO instance. campos is a HashSet, so the column order in the select is not fixed
	 * and a repeated column appears once; rows are later read by column name, so the order does
	 * not matter.
	 */
	protected static String getSql(Class<?> cls, String where) throws ThreadDaoException {
		boolean isVO = false;
		boolean usarJoin = false;
		
		try {
			// Needs a no-argument constructor; any failure is swallowed and leaves isVO false,
			// which turns off the generation of joins below.
			isVO = (cls.newInstance() instanceof AbstractThreadVO);
		}
		catch(Exception e) {}
		
		if (cls.isAnnotationPresent(DataBaseTable.class)) {
    		Field fields[] = cls.getDeclaredFields();
    		if (fields != null && fields.length != 0) {
    			Set<String> campos = new HashSet<String>();
    			List<String> joins = new ArrayList<String>();
    			
    			String tabelaPrincipal =  cls.getAnnotation(DataBaseTable.class).value();
    			//Obtem o valor usarJoin para definir se devemos anexar o nome da tabela no nome do campo
    			// em função da existencia de outras tabelas para ligações
    			for (Field f : fields) {
    				// One JoinPermited field is enough to prefix every column with the main table
    				// name, even for a class that will not get a join.
    				if (f.isAnnotationPresent(JoinPermited.class)) {
    					usarJoin = true;
    					break;
    				}
    			}
    			
    			for (Field f : fields) {
    				//Somente monta as queries com os campos que possuam a anotação DataBaseField
    				if (f.isAnnotationPresent(DataBaseField.class)) {
    					// Example: table consulta, column codigo and usarJoin true give
    					// "consulta.codigo"; without joins the column is just "codigo".
    					campos.add((usarJoin ? tabelaPrincipal + "." : "") + f.getAnnotation(DataBaseField.class).value());
    				}
    				
    				// The field's type must be a bean with a no-argument constructor; its primary
    				// key columns are selected as columns of this table, so popularDadosBean can
    				// read them by name.
    				if (f.isAnnotationPresent(DataBaseMultipleKey.class)) {
    					try {
							Object obj = f.getType().newInstance();
							if (obj instanceof AbstractThreadBean) {
								// null makes getPrimaryKeys add no prefix, while "table." is
								// prepended as-is when joins are in use.
								campos.addAll(getPrimaryKeys((AbstractThreadBean)obj, (usarJoin ? tabelaPrincipal + "." : null)));
							}
							else
								throw new ThreadDaoException(obj.getClass()+", anotado como DataBaseMultipleKey, não é um AbstractThreadBean");
						} catch (IllegalAccessException e) {
							throw new ThreadDaoException(e.getMessage());
						} catch (InstantiationException e) {
							throw new ThreadDaoException(e.getMessage());
						}
						
    				}
    				
    				//Sé é um VO e o campo possui a anotação JoinPermited, devemos realizar a ligação entre as tabelas
    				if (isVO && f.isAnnotationPresent(DataBaseForeignKey.class) && f.isAnnotationPresent(JoinPermited.class)) {
    					// A join is made only for a VO class and a field that carries both
    					// DataBaseForeignKey and JoinPermited and whose type instantiates to an
    					// AbstractThreadVO.
    					try {
    						// The related table comes from the DataBaseTable of the field's type.
    						// The DataBaseField value read right after is discarded; the call only
    						// makes a field without that annotation throw and fall into the catch
    						// below.
    						if (f.getType().newInstance() instanceof AbstractThreadVO) {
    							//Obtem o nome da tabela relacionada
    	    					String tabelaJoin = Class.forName(f.getType().getName()).getAnnotation(DataBaseTable.class).value();
    	    					//Exige que o campo possua a anotação DataBaseField
    	    					f.getAnnotation(DataBaseField.class).value();
    	    					// Every primary key column of the related VO is paired by name, so
    	    					// the main table must have columns with the same names.
    	    					List<String> camposJoin = getPrimaryKeys((AbstractThreadVO)f.getType().newInstance(), null);
    	    					StringBuilder bufJoin = new StringBuilder();
    	    					for(String s : camposJoin) {
    	    						if (bufJoin.length() > 0)
    	    							bufJoin.append(" and ");
    	    						// Example: key cod_medico on tables consulta and medico gives
    	    						// "consulta.cod_medico = medico.cod_medico", with further keys
    	    						// added after " and ".
    	    						bufJoin.append(tabelaPrincipal).append(".").append(s).append(" = ").append(tabelaJoin).append(".").append(s);
    	    					}
    	    					// left join keeps main rows that have no match in the related
    	    					// table.
    	    					joins.add(" left join "+tabelaJoin+" on "+bufJoin.toString());
    						}
    					}
    					catch(Exception e) {
    						// Any failure while resolving the join becomes this single exception,
    						// and the original message is lost.
    						throw new ThreadDaoException(f.getClass()+", valor inválido para a ligação entre tabelas");
    					}
    				}
    			}
    			StringBuilder sql = new StringBuilder();
    			// StringUtil.implode joins the column set with ", ".
    			sql.append("select ").append(StringUtil.implode(campos,", "));
    			sql.append(" from ").append(tabelaPrincipal);
    			// A join is appended only under usarJoin, in the order the fields were scanned.
    			if (joins.size() > 0 && usarJoin) {
    				for(String s : joins)
    					sql.append(s);
    			}
    			// The space separates the table or last join from the where text that follows.
    			sql.append(" ");
    			
    			//Escreve o where analizando cada palavra do mesmo, pois a funcionalidade de join ja vem desabilitada por default, assim
    			//só existe uma tabela e não deve-se realizar o append do nome da tabela.
    			if (usarJoin) {
    				// With returnDelims set to true, spaces and the operators , ( ) < > = come
    				// back as tokens of their own, so the where text can be written out again
    				// piece by piece.
    				StringTokenizer tokenizer = new StringTokenizer(where, " ,()<>=", true); //Os valores do outro parâmetro certamente separam outras palavras
    				// Holds across tokens, since a quoted literal that contains a space is split
    				// into several tokens.
    				boolean emTexto = false; //Indica se o token atual está dentro de um texto entre aspas
    				while (tokenizer.hasMoreTokens()) {
    					boolean isCampo = false;
    					String token = tokenizer.nextToken();
    					// Text inside quotes is copied unchanged, and an odd number of quote
    					// characters in a token opens or closes the literal. Example: "'Ana", then
    					// " ", then "Maria'": the first opens it, the space is copied, the last
    					// closes it and adds a space. A doubled quote counts two and does not
    					// toggle.
    					if (emTexto || token.indexOf('\'') >= 0) {
    						sql.append(token);
    						// The count is the token's length minus its length with every quote
    						// removed.
    						if ((token.length() - token.replace("'", "").length()) % 2 != 0)
    							emTexto = !emTexto;
    						if (!emTexto)
    							sql.append(" ");
    						continue;
    					}
    					// Spaces outside literals are dropped here; spacing comes back from the
    					// space added after each word at the end of the loop.
    					if(Funcoes.textoVazio(token)) //Verifica se para o caso do parâmetro vim com espaços
    						continue;
    					// Punctuation is written with no space around it.
    					if (token.equalsIgnoreCase(",") || token.equalsIgnoreCase("(") || token.equalsIgnoreCase(")")
    							|| token.equalsIgnoreCase("<") || token.equalsIgnoreCase(">") || token.equalsIgnoreCase("="))
    						sql.append(token);
    					else {
    						//Verifica de acordo com os campos anotados na classe, se o valor ou a palavra de vem ser um campo ou não 
	    					for(int i = 0; i < fields.length; i++) {
	        					// A word is qualified only when it matches, ignoring case, a
	        					// DataBaseField column of cls. SQL keywords, values, ? and columns
	        					// of joined tables stay bare. Example: "codigo = 5" on table
	        					// consulta gives "consulta.codigo =5 ".
	        					if (fields[i].isAnnotationPresent(DataBaseField.class) && (token.equalsIgnoreCase(fields[i].getAnnotation(DataBaseField.class).value()))) {
	        						isCampo = true;
	        						break;
	        					}
	    					}
	    					//Concatena a tabela atual ao nome do campo
	    					if (isCampo)
	    						sql.append(tabelaPrincipal).append(".").append(token);
	    					else
	    						sql.append(token);
	    					// Keeps each word apart from the next word, since the spaces between
	    					// them were dropped.
	    					sql.append(" ");
    					}
    				}
    			}
    			else
    				sql.append(where);
    			
    			// Without any JoinPermited field the where text was appended unchanged, so an
    			// empty where returns the select of all rows.
    			return sql.toString();
    		}
    		else {
    			// Reached when the class declares no fields at all.
    			throw new ThreadDaoException("Campos não definidos para a classe: "+cls);
    		}
    	}
    	else {
    		// Classes without DataBaseTable get no select.
    		throw new ThreadDaoException("Tabela não definida para a classe: "+cls);
    	}
	}
	
	/**
	 * Builds "insert into table (columns) values (values)" in two builders that grow in step, then
	 * runs it through Conexao.executeUpdate for the given filial. Every value is literal text from
	 * getFieldValue.
	 */
	public void insert(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		if (bean.getClass().isAnnotationPresent(DataBaseTable.class)) {
    		Field fields[] = bean.getClass().getDeclaredFields();
    		if (fields != null && fields.length != 0) {
    			StringBuilder sql = new StringBuilder();
    			StringBuilder values = new StringBuilder();
    			// The table name comes from DataBaseTable on the bean's runtime class.
    			sql.append("insert into ").append(bean.getClass().getAnnotation(DataBaseTable.class).value());
    			sql.append(" (");
    			values.append(") values (");
    			// Opened before the loop, so the finally block always has a statement to close.
    			Statement st = Conexao.getStatement();
    			try {
        			int cont = 0;      			
    				for (Field f : fields) {
    					// getFieldValue and getOutrasChaves read private fields, so access is
    					// opened on every field.
    					f.setAccessible(true);
    					//Um campo definido com chave serial não deve ser inserido no banco;
    					//somente são incluídos os campos que possuem a anotação DataBaseField
    					if (!f.isAnnotationPresent(DataBaseFieldSerial.class) && f.isAnnotationPresent(DataBaseField.class)) {
        					// cont counts the columns written, so separators go only between
        					// entries in both lists.
        					if (cont > 0) {
        						sql.append(", ");
        						values.append(", ");
	        				}
	    					sql.append(f.getAnnotation(DataBaseField.class).value());
	    					// A null field becomes the text null, giving an SQL NULL value.
	    					values.append(getFieldValue(f, bean));
	    					// For a DataBaseMultipleKey field, the other key columns of the linked
	    					// object follow right after its own column, as pairs added to both
	    					// lists at once so columns and values stay aligned.
	    					for (Map.Entry<String, String> chave : getOutrasChaves(f, bean).entrySet()) {
	    						sql.append(", ").append(chave.getKey());
	    						values.append(", ").append(chave.getValue());
	    					}
	    					cont++;
    					}
    				}
    				// values starts with ") values (", which closes the column list before the
    				// value list.
    				sql.append(values.toString()).append(")");
    				// The statement is passed along with the filial; Conexao.executeUpdate chooses
    				// how the filial is used.
    				Conexao.executeUpdate(filial, st, sql.toString());
        		} catch (SQLException e) {
					throw new ThreadDaoException(e.getMessage());
				} catch (IllegalArgumentException e) {
					throw new ThreadDaoException(e.getMessage());
				} catch (IllegalAccessException e) {
					throw new ThreadDaoException(e.getMessage());
				} finally {
					// Closes the statement on success and on failure.
					Conexao.fecharStatement(st);
    			}
    		}
    		else {
    			throw new ThreadDaoException("Campos não definidos para a classe: "+bean.getClass());
    		}
    	}
    	else {
    		throw new ThreadDaoException("Tabela não definida para a classe: "+bean.getClass());
    	}
	}

	/**
	 * Builds "update table set col = value, ... where key = value and ...". Primary keys go only
	 * to the where part; other DataBaseField fields go to the set part unless marked
	 * DataBaseFieldSkipUpdate.
	 */
	public void update(AbstractThreadBean bean, String filial) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
		List<Field> fields;
		if (bean.getClass().isAnnotationPresent(DataBaseTable.class)) {
			// When the bean reports changed fields, only those and the primary keys are written;
			// otherwise every declared field is a candidate.
			if (bean.getCamposAlterados() != null && bean.getCamposAlterados().size() > 0) {
				fields = new ArrayList<Field>();
				// Skip-update fields are dropped even when reported as changed.
				for (Field f : bean.getClass().getDeclaredFields()) {
					if (f.isAnnotationPresent(DataBaseFieldSkipUpdate.class))
						continue;
					// contains compares Field objects, and Field.equals compares the declaring
					// class, name and type, so Field instances from this separate
					// getDeclaredFields call still match. Keys are always kept because the where
					// part needs them.
					if (f.isAnnotationPresent(DataBasePrimaryKey.class) || bean.getCamposAlterados().contains(f))
						fields.add(f);
				}
			}
			else {
				// Without tracked changes every field is taken; the filter at the set part still
				// drops keys, skip-update fields and fields without DataBaseField.
				fields = new ArrayList<Field>();
				for (Field f : bean.getClass().getDeclaredFields())
					fields.add(f);
			}
    		
    		
    		// The list is empty when the class declares no fields, or when the reported changes
    		// match no field on a class without primary keys; both cases end in the exception
    		// below.
    		if (fields != null && fields.size() != 0) {
    			StringBuilder sql = new StringBuilder();
    			StringBuilder where  = new StringBuilder();
    			sql.append("update ").append(bean.getClass().getAnnotation(DataBaseTable.class).value());
    			sql.append(" set ");
    			Statement st = null;
        		try {
        			int cont = 0;
					int contWhere = 0;
    				for (Field f : fields) {
    					//Somente escreve a parte do update dos campos que possua a anotação DataBaseField e 
    					// nao possua a anotação DataBasePrimaryKey nem DataBaseFieldSkipUpdate
    					if (f.isAnnotationPresent(DataBaseField.class) && !f.isAnnotationPresent(DataBasePrimaryKey.class) && !f.isAnnotationPresent(DataBaseFieldSkipUpdate.class)) {
	        				if (cont > 0) 
	        					sql.append(", ");
	        				sql.append(f.getAnnotation(DataBaseField.class).value());
	        				sql.append(" = ");
	    					sql.append(getFieldValue(f, bean));
	    					// The same extra key columns of a DataBaseMultipleKey field as in
	    					// insert, written as "col = value" pairs.
	    					for (Map.Entry<String, String> chave : getOutrasChaves(f, bean).entrySet())
	    						sql.append(", ").append(chave.getKey()).append(" = ").append(chave.getValue());
	    					cont++;
    					}
    					else {
    						//obtendo where para o campo com chave primaria
    						if (f.isAnnotationPresent(DataBasePrimaryKey.class)) {
    							// Several keys are joined by and. Example: keys fil_codigo = 1 and
    							// codigo = 42 give "fil_codigo = 1 and codigo = 42".
    							if(contWhere > 0)
    								where.append(" and ");
    							where.append(f.getAnnotation(DataBaseField.class).value());
    							where.append(" = ");
    							where.append(getFieldValue(f, bean));
    							contWhere++;
    						}
    					}
    				}
    				// The statement is opened only after the SQL text is complete, so reflection
    				// errors above do not open one.
    				sql.append(" where ").append(where.toString());
    				st = Conexao.getStatement();
    				// When no field reaches the set part, for example when only keys were changed,
    				// nothing is sent to the database.
    				if (cont > 0)
    					Conexao.executeUpdate(filial, st, sql.toString());
    			} catch (SQLException e) {
					// The SQL text is added to the message so the failing statement can be seen.
					throw new ThreadDaoException(e.getMessage() + "\n" + sql.toString());
				} catch (IllegalArgumentException e) {
    				throw new ThreadDaoException(e.getMessage());
				} catch (IllegalAccessException e) {
    				throw new ThreadDaoException(e.getMessage());
				} finally {
    				Conexao.fecharStatement(st);
    			}
    		}
    		else {
    			throw new ThreadDaoException("Campos não definidos para a classe: "+bean.getClass());
    		}
    	}
    	else {
    		throw new ThreadDaoException("Tabela não definida para a classe: "+bean.getClass());
    	}
	}
	
	/**
	 * Deletes the row matched by all DataBasePrimaryKey fields joined by and, with values from
	 * getFieldValue. A key field without DataBaseField throws a NullPointerException at
	 * getAnnotation(...).value(), which none of the catches below handle.
	 */
	public void delete(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		if (bean.getClass().isAnnotationPresent(DataBaseTable.class)) {
    		Field fields[] = bean.getClass().getDeclaredFields();
    		if (fields != null && fields.length != 0) {
    			StringBuilder sql = new StringBuilder();
    			sql.append("delete from ").append(bean.getClass().getAnnotation(DataBaseTable.class).value());
    			sql.append(" where ");
    			Statement st = null;
        		try {
        			int cont = 0;
    				for (Field f : fields) {
    					// Fields that are not keys play no part in a delete.
    					if (f.isAnnotationPresent(DataBasePrimaryKey.class)) {
    						if (cont > 0)
    							sql.append(" and ");
    						sql.append(f.getAnnotation(DataBaseField.class).value());
	    					sql.append(" = ");
	    					sql.append(getFieldValue(f, bean));
	    					cont++;
    					}
    				}
    				// Opened after the text is built, as in update.
    				st = Conexao.getStatement();
    				Conexao.executeUpdate(filial, st, sql.toString());
    			} catch (SQLException e) {
					throw new ThreadDaoException(e.getMessage());
				} catch (IllegalArgumentException e) {
    				throw new ThreadDaoException(e.getMessage());
				} catch (IllegalAccessException e) {
    				throw new ThreadDaoException(e.getMessage());
				} finally {
    				Conexao.fecharStatement(st);
    			}
    		}
    		else {
    			throw new ThreadDaoException("Campos não definidos para a classe: "+bean.getClass());
    		}
    	}
    	else {
    		throw new ThreadDaoException("Tabela não definida para a classe: "+bean.getClass());
    	}
	}

	/**
	 * An empty where selects every row of the table.
	 */
	public Set load(Class cls) throws ThreadDaoException {
		return load(cls, "");
    }
	
	/**
	 * Carrega a classe informada, de acordo com o codigo onde passamos o SQL completo
	 * 
	 * @param cls
	 * @param sql - String - SQL completo
	 */
	public Set loadManual(Class cls, String sql) throws ThreadDaoException {
		// Runs the caller's full SQL as given. Each row fills a new instance made from the first
		// public constructor; getConstructors gives public constructors in no set order, so the
		// class is expected to have a single public no-argument one.
		Set beans = new HashSet();
        AbstractThreadBean b;
        Statement st = null;
		try {
			st = Conexao.getStatement();
			// Column labels in the caller's SQL must match the DataBaseField names, because
			// popularDadosBean reads by name.
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			while (rs.next()) {
				b = (AbstractThreadBean)cls.getConstructors()[0].newInstance();
	    		popularDadosBean(b, rs);
	       		// A HashSet merges beans that are equal and drops the row order; loadOrdenado
	       		// keeps the order.
	       		beans.add(b);
			}
		} catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage());
		} catch (Exception e) {
            throw new ThreadDaoException(e.getMessage());
        } finally {
        	Conexao.fecharStatement(st);        	
		}
        return beans;
	}	
	
	/**
	 * A null statement makes the three-argument load open its own statement and close it.
	 */
	public static Set load(Class cls, String where) throws ThreadDaoException {
		return load(cls, where, null);
    }
	
	/**
	 * A statement passed in by the caller stays open for reuse; only a statement opened here is
	 * closed, as marked by fecharStatement.
	 */
	public static Set load(Class cls, String where, Statement st) throws ThreadDaoException {
        boolean fecharStatement = false;
		Set beans = new HashSet();
        AbstractThreadBean b;
        String sql = getSql(cls, where);
    	try {
    		if (st == null) {
    			st = Conexao.getStatement();    	
    			fecharStatement = true;
    		}
    		// sql is already a String, so toString returns the same text.
    		ResultSet rs = Conexao.executeQueryPerformance(st, sql.toString());
			while (rs.next()) {
				b = (AbstractThreadBean)cls.getConstructors()[0].newInstance();
	    		popularDadosBean(b, rs);
	       		beans.add(b);
			}
		} catch (SQLException e) {
			// The SQL text is added to the message, as in update.
			throw new ThreadDaoException(e.getMessage() + "\n" + sql.toString());
		} catch (Exception e) {
            throw new ThreadDaoException(e.getMessage());
        } finally {
	    	// Without this check a shared statement from the caller would be closed under it.
	    	if (fecharStatement)
	    		Conexao.fecharStatement(st);
		}	
        return beans;
    }
	
	/**
	 * Como load(cls, where), com os valores dos ? do where passados ao banco como parâmetros, na ordem.
	 */
	public static Set loadParametros(Class cls, String where, Object... valores) throws ThreadDaoException {
		// The where may hold ? placeholders, whose values are bound in order by
		// Conexao.getPreparedStatement. Under JoinPermited the tokenizer passes ? through as a
		// word.
		Set beans = new HashSet();
		String sql = getSql(cls, where);
		PreparedStatement pst = null;
		try {
			pst = Conexao.getPreparedStatement(sql, valores);
			ResultSet rs = Conexao.executeQueryPerformance(pst);
			while (rs.next()) {
				// popularDadosBean returns the bean it filled, so the result goes straight into
				// the set.
				beans.add(popularDadosBean((AbstractThreadBean) cls.getConstructors()[0].newInstance(), rs));
			}
		} catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage() + "\n" + sql);
		} catch (Exception e) {
			throw new ThreadDaoException(e.getMessage());
		} finally {
			Conexao.fecharStatement(pst);
		}
		return beans;
	}
	
	/**
	 * Uses the caller's statement directly and never closes it, and fills beans with the given
	 * filialPadrao in place of the global default. A null statement throws at setPoolable and ends
	 * in the generic catch.
	 */
	public static Set load2(Class cls, String where, Statement st, String filialPadrao) throws ThreadDaoException {
		Set beans = new HashSet();
        AbstractThreadBean b;
        String sql = getSql(cls, where);
    	try {
    		// setPoolable is only a hint to a statement pool.
    		st.setPoolable(true);
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				b = (AbstractThreadBean)cls.getConstructors()[0].newInstance();
	    		// filialPadrao is used for the referenced VO lookups unless the row has a
	    		// fil_codigo column.
	    		popularDadosBean(b, rs, filialPadrao);
	       		beans.add(b);
			}
		} catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage() + "\n" + sql);
		} catch (Exception e) {
            throw new ThreadDaoException(e.getMessage());
        }
        return beans;
    }
	
	/**
	 * A LinkedHashSet keeps the result set order, so an order by written in the where is kept.
	 */
	public LinkedHashSet<AbstractThreadBean> loadOrdenado(Class cls, String where) throws ThreadDaoException {
		LinkedHashSet<AbstractThreadBean> beans = new LinkedHashSet<AbstractThreadBean>();
        AbstractThreadBean b;
        String sql = getSql(cls, where);
    	Statement st = null;
    	try {
    		st = Conexao.getStatement();
			// Uses plain Conexao.executeQuery, where load uses executeQueryPerformance.
			ResultSet rs = Conexao.executeQuery(st, sql);
			while (rs.next()) {
				b = (AbstractThreadBean)cls.getConstructors()[0].newInstance();
	    		popularDadosBean(b, rs);
	       		beans.add(b);
			}
		} catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage() + "\n" + sql);
		} catch (Exception e) {
            throw new ThreadDaoException(e.getMessage());
        } finally {
    		Conexao.fecharStatement(st);
		}	
        return beans;
    }
	
	/**
	 * Same as load with an empty where; whether the results are VOs or Beans depends only on cls.
	 */
	public Set loadVO(Class cls) throws ThreadDaoException {
		return loadVO(cls, "");
    }
	
	public Set loadVO(Class cls, String where) throws ThreadDaoException {
		return load(cls, where);
    }
	
	/**
	 * Falls back to the global default filial from Variaveis.
	 */
	protected static AbstractThreadBean popularDadosBean(AbstractThreadBean bean, ResultSet rs) throws ThreadDaoException {
		return popularDadosBean(bean, rs, Variaveis.filialPadrao);
	}
	/**
	 * Implementa o acesso a todas as DAO para preencher o Mapeamento Bean com base em um ResultSet.
	 * @param bean - Mapeamento Bean   
	 * @param rs - ResultSet utilizado para recuperar os dados do Mapeamento Bean
	 * @return o proprio Mapeamento Bean preenchido
	 * @throws ThreadDaoException
	 */
	protected static AbstractThreadBean popularDadosBean(AbstractThreadBean bean, ResultSet rs, String filialPadrao) throws ThreadDaoException {
		// Works in two passes. The first finds the fil_codigo column, whose value serves as the
		// filial for referenced VO lookups; the second calls a setter for each field. At the end
		// it clears the changed-field record and, in session mode, stores the bean in the session
		// map.
		Field fields[] = bean.getClass().getDeclaredFields();
    	Method metodos[] = bean.getClass().getDeclaredMethods();
		if (fields != null && fields.length != 0) {
			try {
				// Stays at filialPadrao when the class has no fil_codigo field.
				String valorFilial = filialPadrao;
				for (Field f : fields) {
    				//Validaçao sè sera feita caso o campo nao possua a anotaçao FieldTransient
    				if (!f.isAnnotationPresent(FieldTransient.class) && f.isAnnotationPresent(DataBaseField.class)) {
    					if (f.getAnnotation(DataBaseField.class) != null) {
							String campo = f.getAnnotation(DataBaseField.class).value();
							if (campo.equalsIgnoreCase("fil_codigo")) {
								// ResultSet.findColumn throws SQLException when the label is
								// absent, so a query without that column fails here and is wrapped
								// at the end of the method.
								int pos = rs.findColumn(campo);
								if (pos > -1)
									valorFilial = rs.getString(pos);
    						}
    					}
    				}
				}
				
    			for (Field f : fields) {
    				//Validaçao sè sera feita caso o campo nao possua a anotaçao FieldTransient
    				if (!f.isAnnotationPresent(FieldTransient.class)) {
    					// Setter name is "set" plus the field name with its first letter in upper
    					// case, e.g. nome gives setNome. The match ignores case and covers
    					// declared methods only, so a setter inherited from a superclass is not
    					// found and the field is left unfilled.
    					StringBuilder nomeMetodo = new StringBuilder();
	    				nomeMetodo.append("set");
	    				nomeMetodo.append(f.getName().substring(0,1).toUpperCase());
	    				nomeMetodo.append(f.getName().substring(1));
	    				Method metodo = null;
	    				
	    				// The first method whose name matches wins, whatever its parameters are.
	    				for (Method m : metodos) {
	    					m.setAccessible(true);
	    					if (m.getName().equalsIgnoreCase(nomeMetodo.toString())) {
	    						metodo = m;
	    						break;
	    					}
	    				}
	    				//Caso o método nao exista, nao preenchemos o atributo
	    				if (metodo != null) { 
	    					//Somente trata a validação para campos que possuam a anotação DataBaseField e não sejam DataBaseMultipleKey
			    			if (f.isAnnotationPresent(DataBaseField.class) && !f.isAnnotationPresent(DataBaseMultipleKey.class)) {
			    				String nomeCampo = f.getAnnotation(DataBaseField.class).value();
			    				f.setAccessible(true);
				    			
			    				// These types get whatever getObject returns. If the driver's type
			    				// does not match the setter parameter, invoke fails and the
			    				// message names the method and value.
			    				if (f.getType() == Integer.class ||
			    					f.getType() == String.class || 
			    					f.getType() == Boolean.class ||
			    					f.getType() == Date.class || f.getType() == Long.class) {
			    					try {
			    						// An integer column read into a Long field is converted
			    						// through its text, since an Integer can't be passed where
			    						// a Long is expected; e.g. 7 becomes 7L.
			    						if (f.getType() == Long.class && rs.getObject(nomeCampo) instanceof Integer)
			    							metodo.invoke(bean, Long.parseLong(rs.getString(nomeCampo)));
			    						else
			    							metodo.invoke(bean, rs.getObject(nomeCampo));
			    					}
			    					catch (Exception e) {
			    						throw new ThreadDaoException(e.getMessage() + " - Método = \"" + metodo.getName() + "\", valor = " + (nomeCampo == null ? "null" : ("\"" + rs.getObject(nomeCampo) + "\"")));
			    					}
			    				} else if (f.getType() == Double.class)
			    					metodo.invoke(bean, rs.getObject(nomeCampo) == null ? null : new Double(rs.getDouble(nomeCampo)));
			    				else if (f.getType() == PGInterval.class) {
			    					// A NULL column leaves the interval null; otherwise the
			    					// column's text is parsed by PGInterval.
			    					PGInterval interval = null; //Caso venha nulo, a mesma será nula
			    					if(rs.getString(nomeCampo) != null) {
			    						//O PGInterval possi padrão de campo "interval"
			    						interval = new PGInterval(rs.getString(nomeCampo));
			    					}
			    					metodo.invoke(bean, interval);
			    				} else if (f.getType() == Integer[].class) {
			    					try {
		    							// The column is a JDBC SQL array.
		    							Array aux = (Array)rs.getObject(nomeCampo);
		    							// A NULL array leaves the field unset and moves on to the
		    							// next field.
		    							if (aux == null)
		    								continue;
		    							Object auxInt[] = (Object[]) aux.getArray();
		    							Integer lista[] = new Integer[auxInt.length];
		    							// Elements that are not numeric leave null at the same
		    							// index, so the array keeps the length of the column's
		    							// array.
		    							for(int i = 0; i < auxInt.length; i++)
		    								if (Funcoes.isNumeric(auxInt[i].toString()))
		    									lista[i] = new Integer(auxInt[i].toString());
		    							metodo.invoke(bean, new Object[]{lista});
			    					}
			    					catch (Exception e) {
			    						throw new ThreadDaoException(e.getMessage() + " - Método = \"" + metodo.getName() + "\", valor = " + (nomeCampo == null ? "null" : ("\"" + rs.getObject(nomeCampo) + "\"")));
			    					}
			    				}else if (f.getType() == BigDecimal.class) {
			    					// getBigDecimal returns null for SQL NULL, so no separate
			    					// check is needed.
			    					metodo.invoke(bean, rs.getBigDecimal(nomeCampo));
			    				} else {
			    					// Any other type is taken as a referenced bean or VO whose
			    					// code is in the column; the type needs a no-argument
			    					// constructor.
			    					Object obj = f.getType().newInstance();
			    					// String.valueOf turns an SQL NULL into the text "null", which
			    					// is why the checks below compare against it.
			    					String codigo = String.valueOf(rs.getObject(nomeCampo));
			    					
			    					Object objDaSessao = null;
			    					// The session cache is tried first, by class name and code,
			    					// only in session mode.
			    					if(!Funcoes.textoVazio(codigo) && !codigo.equalsIgnoreCase("null") && Conexao.getSessaoConexao())
			    						objDaSessao = Conexao.getObjetoDeSessao(obj.getClass().getName(), codigo);
			    					
			    					if (objDaSessao != null) {
			    						if(objDaSessao instanceof AbstractThreadVO) {
		    	    						metodo.invoke(bean, objDaSessao);
			    						}
			    						else if(objDaSessao instanceof AbstractThreadBean) {
		    	    						metodo.invoke(bean, objDaSessao);
			    						}
			    						else {
			    							// A cached value that is neither VO nor bean clears
			    							// the field directly, without calling the setter.
			    							f.set(bean, null);
			    						}
			    					}
			    					else {
					    				// The DAO is chosen by FabricaDao from the empty
					    				// instance's type; the cast requires that type to be an
					    				// AbstractThreadBean.
					    				AbstractThreadDao dao = FabricaDao.criarDao((AbstractThreadBean)obj);
					    				//Foi recuperado um valor para o campo, logo voce deve setar o objeto referente para o Mapeamento
					    				//VO ou Mapeamento Bean
						    			if (!Funcoes.textoVazio(codigo) && !codigo.equalsIgnoreCase("null")) {
						    				// A VO is looked up in the filial of this row first.
						    				if (obj instanceof AbstractThreadVO) {
						    					// When the filial lookup returns null, the lookup by
						    					// code alone is tried and its result, even null,
						    					// goes to the setter.
						    					AbstractThreadVO vo = dao.getVO(valorFilial, codigo);
						    					if(vo != null)
						    						metodo.invoke(bean, vo);
						    					else
						    						metodo.invoke(bean, dao.getVO(codigo));
						    				} else if (obj instanceof AbstractThreadBean)
						    					metodo.invoke(bean, dao.getBean(codigo));
						    			} else {
						    				//nao foi encontrado o codigo para a classe referenciada
						    				f.set(bean, null);
						    			}
			    					}
			    				}
			    			} 
			    			// The reference is identified by several columns: each primary key
			    			// column of the referenced class is read from this row, and the DAO,
			    			// which must be a ThreadBeanDaoMultiplasChaves, fetches the object by
			    			// that map.
			    			if (f.isAnnotationPresent(DataBaseMultipleKey.class)) {
			    				f.setAccessible(true);
			    				Object obj = f.getType().newInstance();
			    				AbstractThreadDao dao = FabricaDao.criarDao((AbstractThreadBean)obj);
			    				if (obj instanceof AbstractThreadBean) {
			    					// Names have no table prefix, which matches the labels of the
			    					// key columns getSql adds for this field.
			    					List<String> chavesPrimarias = getPrimaryKeys((AbstractThreadBean)obj, null);
			    					if (chavesPrimarias.size() > 0) {
				    					// Any other DAO type is rejected with the exception below.
				    					if (dao instanceof ThreadBeanDaoMultiplasChaves) {
				    						ThreadBeanDaoMultiplasChaves daoMultiplaChaves = (ThreadBeanDaoMultiplasChaves) dao;
				    						Map<String, Object> chavesValores = new HashMap<String, Object>();

		    								// When a key is NULL, DataBaseFieldNotNull on the
		    								// field turns it into an error; otherwise collecting
		    								// stops, and the field becomes null unless the cache
		    								// has the object.
		    								boolean chavesPreenchidasOk = true;
				    						for (String chave : chavesPrimarias)
		    									if (rs.getObject(chave) != null)
		    										chavesValores.put(chave, rs.getObject(chave));
		    									else if(f.isAnnotationPresent(DataBaseFieldNotNull.class)) {
		    										String msg = "O campo "+(chave != null ? chave : "(chave NULL)")+" (DataBasePrimaryKey da classe "+(obj != null && obj.getClass() != null ? obj.getClass().getSimpleName() : "(obj NULL)")+") da classe "+(obj != null && obj.getClass() != null ? obj.getClass().getSimpleName() : "(obj NULL)")+" não tem valor";
		    										throw new ThreadDaoException(msg);
		    									}
		    									else {
		    										chavesPreenchidasOk = false;
		    										break;
		    									}

				    						Object objDaSessao = null;
				    						// The field must also carry DataBaseField; that
				    						// column's value is the code used for the cache
				    						// lookup.
				    						if(f.getAnnotation(DataBaseField.class) == null) {
				    							f.setAccessible(true);
				    							throw new ThreadDaoException("O método \""+f.getName()+"\" não possui anotação de nome do campo.\nClasse \""+bean.getClass()+"\".");
				    						}
					    					String nomeCampo = f.getAnnotation(DataBaseField.class).value();
					    					// As above, an SQL NULL becomes the text "null" and
					    					// skips the cache.
					    					String codigo = String.valueOf(rs.getObject(nomeCampo));
					    					// A blank column name also skips the cache.
					    					if(!Funcoes.textoVazio(codigo) && !Funcoes.textoVazio(nomeCampo) && !codigo.equalsIgnoreCase("null") && Conexao.getSessaoConexao())
					    						objDaSessao = Conexao.getObjetoDeSessao(obj.getClass().getName(), codigo);
					    					
			    							if (objDaSessao != null) {
			    								if(objDaSessao instanceof AbstractThreadVO) {
			    									metodo.invoke(bean, objDaSessao);
			    								}
			    								else if(objDaSessao instanceof AbstractThreadBean) {
			    									metodo.invoke(bean, objDaSessao);
			    								}
				    							else {
				    								f.set(bean, null);
				    							}
			    							}
			    							else if(chavesPreenchidasOk) {
					    						// The object found by the key map, possibly null,
					    						// goes to the setter.
					    						if (obj instanceof AbstractThreadVO)
					    							metodo.invoke(bean, daoMultiplaChaves.getVO(chavesValores));
					    						else if (obj instanceof AbstractThreadBean)
					    							metodo.invoke(bean, daoMultiplaChaves.getBean(chavesValores));
					    					}
					    					else //Nem todas as chaves foram preenchidas, apenas seto o objeto como nulo
												f.set(bean, null);
				    					} else {
				    						throw new ThreadDaoException("A classe "+(obj != null && obj.getClass() != null ? obj.getClass().getSimpleName() : "(obj NULL)")+" deve  implementar ThreadBeanDaoMultiplasChaves");
				    					}
			    					} else
			    						throw new ThreadDaoException("Nenhuma chave primária encontrada em "+(obj != null ? obj.getClass() : " (objeto NULL)"));
			    				} else {
			    					throw new ThreadDaoException((obj != null ? obj.getClass() : "(obj NULL)")+", anotado como DataBaseMultipleKey, não é um AbstractThreadBean");
			    				}
			    			}
			    		}
    				}
    			}
    			
    			// With the record cleared after every setter has run, an update straight after
    			// loading takes the branch that uses all fields.
    			bean.clearCamposAlterados();
			} catch (IllegalArgumentException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (SQLException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (InstantiationException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new ThreadDaoException(e.getMessage());
			}
    		
    		//Guarda o objeto em sessao, para fazer cache, e assim evitar processamento de dados já feito
    		if (Conexao.getSessaoConexao()) {
    			// Session-cache failures, including from gerarChavePrimaryKeys, are wrapped like
    			// the other errors.
    			try {
	    			// Creates the per-class map the first time a class is cached.
	    			if(Conexao.getHashMapSessao().get(bean.getClass().getName()) == null)
	    				Conexao.getHashMapSessao().put(bean.getClass().getName(), new HashMap<Object, Object>());
	    			// Keyed by the bean's primary key text, so a later row with the same key
	    			// replaces the earlier entry.
	    			Conexao.getHashMapSessao().get(bean.getClass().getName()).put(bean.gerarChavePrimaryKeys(), bean);
    			}
    			catch(Exception e) {
    				throw new ThreadDaoException(e.getMessage());
    			}
    		}
    		return bean;
    	}
    	else {
    		// Reached when the class declares no fields.
    		throw new ThreadDaoException("Campos não definidos para a classe: "+(bean != null ? bean.getClass() : " (bean NULL) "));
    	}
	}
	
	/**
	 * Collects the column names of fields that carry both DataBasePrimaryKey and DataBaseField,
	 * each with nomeTabela prepended as given, so the caller supplies the dot; e.g. "consulta."
	 * plus codigo gives "consulta.codigo". It never returns an empty list: no key is an exception.
	 */
	private static List<String> getPrimaryKeys(AbstractThreadBean bean, String nomeTabela) throws ThreadDaoException {
		List<String> keys = new ArrayList<String>();
		Field fields[] = bean.getClass().getDeclaredFields();
    	if (fields != null && fields.length != 0) {
    		try {
	            for (Field campo : fields) {
	            	campo.setAccessible(true);
	            	// A key field without DataBaseField is left out, as it names no column.
	            	if (campo.isAnnotationPresent(DataBasePrimaryKey.class) && campo.isAnnotationPresent(DataBaseField.class)) {
	            		keys.add((nomeTabela != null ? nomeTabela : "")+campo.getAnnotation(DataBaseField.class).value());
	            	}
				}
			}	catch (IllegalArgumentException e) {
				throw new ThreadDaoException(e.getMessage());
			}
			// Callers such as getSql and popularDadosBean rely on at least one key being present.
			if(keys.size() == 0)
				throw new ThreadDaoException("Nenhuma chave primária encontrada para classe: " + bean.getClass());
    	}
    	else {
    		throw new ThreadDaoException("Campos não definidos para a classe: "+bean.getClass());
    	}
		return keys;
	}
	
	/**
	 * Objeto ligado por várias colunas (DataBaseMultipleKey: o médico pelo CRM, a UF e o conselho): as suas outras
	 * chaves, que a leitura junta, com os valores do objeto; ficam de fora as que o próprio bean já grava.
	 */
	private static Map<String, String> getOutrasChaves(Field f, AbstractThreadBean bean) throws ThreadDaoException, IllegalAccessException {
		// A LinkedHashMap keeps the fields' declared order in the generated SQL.
		Map<String, String> chaves = new LinkedHashMap<String, String>();
		f.setAccessible(true);
		// Returns an empty map for an ordinary field and for a multiple-key field whose value is
		// null or not a bean, so insert and update can call it for every field.
		if (!f.isAnnotationPresent(DataBaseMultipleKey.class) || !(f.get(bean) instanceof AbstractThreadBean))
			return chaves;
		// proprios holds every column this bean already maps, so those columns are not written
		// twice.
		Set<String> proprios = new HashSet<String>();
		for (Field p : bean.getClass().getDeclaredFields())
			if (p.isAnnotationPresent(DataBaseField.class))
				proprios.add(p.getAnnotation(DataBaseField.class).value());
		// Example: the linked bean has keys chave_a, chave_b and chave_c, none of them a foreign
		// key, and this bean maps chave_a itself; the map then gets chave_b and chave_c with their
		// formatted values.
		AbstractThreadBean ligado = (AbstractThreadBean) f.get(bean);
		for (Field k : ligado.getClass().getDeclaredFields())
			if (k.isAnnotationPresent(DataBasePrimaryKey.class) && !k.isAnnotationPresent(DataBaseForeignKey.class) && k.isAnnotationPresent(DataBaseField.class)
					&& !proprios.contains(k.getAnnotation(DataBaseField.class).value()))
				chaves.put(k.getAnnotation(DataBaseField.class).value(), getFieldValue(k, ligado));
		// Each value is already SQL literal text from getFieldValue.
		return chaves;
	}

	/**
	 * Finds the value written for a foreign key column: the first primary key of the referenced
	 * bean that is not itself a foreign key, or else, recursively, that of the bean in its
	 * DataBaseMostImportantKey field. Example: A has only foreign keys and its most important key
	 * points to B with codigo 5, so the result is "5".
	 */
	private static String getForeingKeyValue(AbstractThreadBean bean) throws ThreadDaoException {
		Field fields[] = bean.getClass().getDeclaredFields();
    	if (fields != null && fields.length != 0) {
    		try {
    			//Usa a primeira chave primaria que nao seja chave estrangeira; caso nao exista,
    			//usa a chave do campo anotado com DataBaseMostImportantKey
    			for (Field f : fields) {
    				// Access is opened because getFieldValue and f.get read private fields.
    				f.setAccessible(true);
    				// The key field does not need DataBaseField here, only its value is used.
    				if (f.isAnnotationPresent(DataBasePrimaryKey.class) && !f.isAnnotationPresent(DataBaseForeignKey.class)) {
    					return getFieldValue(f, bean);
    				}
    			}
    			
    			for (Field f : fields) {
    				f.setAccessible(true);
    				// The recursion follows DataBaseMostImportantKey links until a bean with its
    				// own key is reached.
    				if (f.isAnnotationPresent(DataBaseMostImportantKey.class))
    					return getForeingKeyValue((AbstractThreadBean)f.get(bean));
    			}
    			// Neither kind of key was found, so there is no value to write.
    			throw new ThreadDaoException("Chave primária não encontrada para classe: " + bean.getClass());
			} catch (IllegalArgumentException e) {
				throw new ThreadDaoException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new ThreadDaoException(e.getMessage());
			}
    	}
    	else {
    		throw new ThreadDaoException("Campos não definidos para a classe: "+bean.getClass());
    	}
	}
	
	/**
	 * Turns a field's value into SQL literal text for the builders above. Numbers come out as
	 * plain text, dates and arrays in quotes, and references as the key of the object they point
	 * to. A null field gives the unquoted text null.
	 */
	public static String getFieldValue(Field f, AbstractThreadBean bean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
		f.setAccessible(true);
		
        if (f.get(bean) == null)
        		return "null";
        
		if (f.getType() == Long.class) {
			return ((Long)f.get(bean)).toString();
        }
        else if (f.getType() == Integer.class) {
        	return ((Integer)f.get(bean)).toString();
        }
        else if (f.getType() == Boolean.class) {
            // The spaces around true and false keep them apart from the text around them.
            return ((Boolean)f.get(bean)).booleanValue() ? " true " : " false ";
        }
        else if (f.getType() == String.class) {
            // Strings go through StringUtil.textoDBEscape before they are put into the SQL.
            return StringUtil.textoDBEscape(f.get(bean).toString());
        }
        else if (f.getType() == Double.class) {
        	// Double.toString writes a dot as its decimal point, e.g. 1.5 becomes "1.5".
        	String d = Double.toString((Double)f.get(bean));
        	//Troca a ',' por '.' somente em valores double
        	d = d.replaceAll("\\,", "\\.");
            return d;
        }
        else if (f.getType() == BigDecimal.class) {
        	return ((BigDecimal)f.get(bean)).toString();
        }
        else if (f.getType() == Date.class) {
        	String data = "";
        	String formato = "";
        	// The annotation picks the format: date only, time only, or both; a Date field with
        	// none of them is rejected.
        	if (f.isAnnotationPresent(FieldDate.class))
        		formato = "MM/dd/yyyy";
        	else if (f.isAnnotationPresent(FieldTime.class))
        		formato = "HH:mm:ss";
        	else if (f.isAnnotationPresent(FieldTimeStamp.class))
        		formato = "MM/dd/yyyy HH:mm:ss";
        	else
        		throw new ThreadDaoException("O Campo "+f.getName()+" não possui tipo de data atribuído");
        	// Funcoes.formataData applies the chosen pattern and the result is put in single
        	// quotes.
        	data = "'"+Funcoes.formataData(formato, (Date)f.get(bean))+"'";
            return data;
        }
        else if (f.getType() == Integer[].class) {
            // Written as a quoted array literal, e.g. "'{1,2,3}'" when arrayParaString joins with
            // commas.
            return "'{"+StringUtil.arrayParaString((Integer[])f.get(bean))+"}'";
        }
        else if (f.getType() == PGInterval.class) {
            // Days are folded into hours and seconds are dropped; e.g. 1 day 2 hours 5 minutes
            // gives "26:05".
            PGInterval intervalo = (PGInterval)f.get(bean);
            //Grava no formato HH:MM em que o tempo é digitado e guardado na coluna
            return StringUtil.textoDBEscape(String.format("%02d:%02d", intervalo.getDays() * 24 + intervalo.getHours(), intervalo.getMinutes()));
        }
        else if (f.isAnnotationPresent(DataBaseForeignKey.class)) {
        	Object obj = f.get(bean);
        	if (obj instanceof AbstractThreadBean)
        		return getForeingKeyValue((AbstractThreadBean)obj);
        }
        else if (f.isAnnotationPresent(DataBaseFieldNotNull.class)) {
        	Object obj = f.get(bean);
        	if (obj == null)
        		throw new ThreadDaoException("O Campo "+f.getName()+" não possui valor atribuído");
        	else if (obj != null && obj instanceof AbstractThreadBean)
        		return getForeingKeyValue((AbstractThreadBean)obj);
        }
        // Types not handled above give an empty value.
        return "";
	}
		
	/**
	 * Loads the bean of classeBean that has the VO's primary key values, so the key column names
	 * of the VO must exist in the bean's table. It returns null when zero or several rows match.
	 */
	public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
		String where = getWhere(vo);
		// The cast relies on load always returning a HashSet.
		HashSet beans = ((HashSet)load(classeBean, where));
		if (beans != null && beans.size() == 1)
			return (AbstractThreadBean)beans.toArray()[0];
		else
			return null;
	}
		
	/**
	 * Integer, BigInteger and Long are written as bare text; every other value, null included,
	 * goes through StringUtil.textoDBEscape as the text of String.valueOf.
	 */
	protected String getValorParaBanco(Object valor) {
		boolean aspas = !(valor instanceof Integer || valor instanceof BigInteger || valor instanceof Long);
		return aspas ? StringUtil.textoDBEscape(String.valueOf(valor)) : String.valueOf(valor);
	}
	
	/**
	 * Returns " where k1 = v1 and k2 = v2" from the fields that carry both DataBaseField and
	 * DataBasePrimaryKey, with values from getFieldValue. The leading space and where keyword let
	 * it be passed straight to load.
	 */
	public static String getWhere(AbstractThreadBean bean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
		StringBuilder where = new StringBuilder();
		where.append(" where ");
		Field fields[] = bean.getClass().getDeclaredFields();
		if (fields != null && fields.length != 0) {
			int cont = 0;
			for (Field f : fields) {
				if (f.isAnnotationPresent(DataBaseField.class) && f.isAnnotationPresent(DataBasePrimaryKey.class)) {
    				if (cont > 0)
    					where.append(" and ");
    				where.append(f.getAnnotation(DataBaseField.class).value());
    				where.append(" = ");
					where.append(getFieldValue(f, bean));
					cont++;
    			}
			}
			
			return where.toString();
		}
		else {
    		throw new ThreadDaoException("Campos não definidos para a classe: "+bean.getClass());
    	}
	}
	
	/* Métodos Usados para implementar funções do banco de dados */	
	@Deprecated
	public void atualizarValorSequence(String sequence, String valor) throws ThreadDaoException{
		// Calls PostgreSQL setval with the sequence name and value bound as parameters; the value
		// is sent as text and cast to bigint in SQL. It is prepared on the connection behind a
		// Conexao statement.
		Statement st = null;
		PreparedStatement ps = null;
    	try {
    		st = Conexao.getStatement();
    		ps = st.getConnection().prepareStatement("select setval(?, cast(? as bigint))");
    		ps.setString(1, sequence);
    		ps.setString(2, valor);
			ps.execute();
		}
		catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage());
		}
		finally {
			// The prepared statement is closed before the statement whose connection created it.
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Errors while closing are ignored, so cleanup in a finally block can't hide the exception
	 * that caused it.
	 */
	private static void fecharPreparedStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			}
			catch (SQLException e) {}
		}
	}
	
	/**
	 * Calls nextval, which moves the sequence forward on every call, and returns the new value; it
	 * returns -1 if no row comes back.
	 */
	public int ultimoValorSequence(String sequence) throws ThreadDaoException{
		int retorno = -1;
		Statement st = null;
		PreparedStatement ps = null;
    	try {
    		st = Conexao.getStatement();
    		// Casting the bound text to regclass turns the name into the sequence the database
    		// uses.
    		ps = st.getConnection().prepareStatement(" select nextval(cast(cast(? as text) as regclass)) ");
    		ps.setString(1, sequence);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				retorno = rs.getInt("nextval");
		}
		catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage());
		}
		finally {
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
		// retorno keeps -1 when the query returns no row.
		return retorno;
	}
	
	/**
	 * Returns the raw value of the first field whose DataBaseField name matches campoBanco,
	 * ignoring case. It returns null for a null bean, a blank name or no match, the same result as
	 * a field holding null.
	 */
	public static Object getValorCampo(AbstractThreadBean bean, String campoBanco) throws IllegalArgumentException, IllegalAccessException {
		if (bean == null || Funcoes.textoVazio(campoBanco))
			return null;
		Field fields[] = bean.getClass().getDeclaredFields();
		if (fields != null && fields.length != 0) {
			for (Field f : fields) {
				if (f.isAnnotationPresent(DataBaseField.class) && (f.getAnnotation(DataBaseField.class).value().equalsIgnoreCase(campoBanco))) {
					f.setAccessible(true);
					return (f.get(bean));
				} 
			}
		}
		return null;
	}
	
	/**
	 * Obtem a data atual do servidor de banco de dados, e nao a data do PC local
	 */
	public static Date dataServidor() throws SQLException {
		// The timestamp comes from the database, not the local machine. Timestamp is a subclass of
		// Date, and null is returned when no row comes back.
		Date dataAtual = null;
		Statement st = Conexao.getStatement();
    	try {
    		// SQLException goes to the caller unwrapped, unlike the other methods, and the
    		// statement is still closed in finally.
    		ResultSet rs = st.executeQuery("select current_timestamp");
    		if (rs.next())
    			dataAtual = rs.getTimestamp(1);
    	}
    	finally {
    		Conexao.fecharStatement(st);
    	}
		return dataAtual;
	}
}
