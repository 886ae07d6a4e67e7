/*
 * Builds the comma-separated list for an SQL IN clause, returned by toString. Object values are
 * appended as they print, while String values go through StringUtil.textoDB and are wrapped in
 * single quotes. The criar factories route int arrays, lists and sets into one of these two paths.
 * For example, criar(new int[]{1, 2, 3}) yields "1,2,3".
 */
package evtevex.laboratorio.util.impressao.sql;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ValorIn {

	private String condicao;
	
	public ValorIn(Object[] values) {
		StringBuilder condicao = new StringBuilder();
		for(Object value:values)
			condicao.append(value).append(",");
		// Drops the trailing comma, so values must be non-empty: an empty array makes this
		// deleteCharAt(-1), which throws StringIndexOutOfBoundsException.
		condicao.deleteCharAt(condicao.length() - 1);
		this.condicao = condicao.toString();
	}
	
	public ValorIn(String[] values) {
		StringBuilder condicao = new StringBuilder();
		for(Object value:values)
			condicao.append("'").append(StringUtil.textoDB(String.valueOf(value))).append("',");
		condicao.deleteCharAt(condicao.length() - 1);
		this.condicao = condicao.toString();
	}
	
	public static ValorIn criar(Object[] values){
		return new ValorIn(values);
	}
	
	public static ValorIn criar(String[] values){
		return new ValorIn(values);
	}
	
	public static ValorIn criar(int[] values){
		Integer[] objs = new Integer[values.length];
		for(int i = 0; i < values.length; i++)
			objs[i] = values[i];
		return criar(objs);
	}

	@Override
	public String toString() {
		return condicao;
	}
	
	public static ValorIn criar(List<?> valores) throws ValorInException {
		// Only the first element decides the path. An empty list fails here, and a first element
		// of any other type raises ValorInException.
		Object exame = valores.get(0);
		if (exame instanceof String)
			return criar(valores.toArray(new String[valores.size()]));
		else if (exame instanceof Integer)
			return criar((Object[]) valores.toArray(new Integer[valores.size()]));
		throw ValorInException.valorNaoTratadoException();
	}
	
	public static ValorIn criar(Set<String> valores) throws ValorInException{
		return criar(new ArrayList<String>(valores));
	}

}
