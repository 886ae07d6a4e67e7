/*
 * Turns a chosen comparison into an SQL condition string. Each constant holds a label that
 * toString returns, a template with #campo# and #valor# placeholders, and the TipoDados codes it
 * applies to. parseCondicao fills both placeholders by plain text replacement. The three text
 * constants use ilike with % wildcards.
 */
package evtevex.model.utils;

public enum CondicaoWhereDao {
	Igual("Igual a", "#campo# = #valor#",new int[]{TipoDados.TIPO_NUMERO,TipoDados.TIPO_DATA}),
	Diferente("Diferente de", "#campo# <> #valor#",new int[]{TipoDados.TIPO_NUMERO,TipoDados.TIPO_DATA}),
	Contem("Contêm o texto", "#campo# ilike '%#valor#%'",new int[]{TipoDados.TIPO_TEXTO}), 
	Comeca("Começca com o texto", "#campo# ilike '#valor#%'",new int[]{TipoDados.TIPO_TEXTO}),
	Termina("Termina com o texto", "#campo# ilike '%#valor#'",new int[]{TipoDados.TIPO_TEXTO}),
	Maior("Maior que", "#campo# > #valor#",new int[]{TipoDados.TIPO_NUMERO,TipoDados.TIPO_DATA}), 
	Menor("Menor que", "#campo# < #valor#",new int[]{TipoDados.TIPO_NUMERO,TipoDados.TIPO_DATA}),
	MaiorIgual("Maior ou igual a", "#campo# >= #valor#",new int[]{TipoDados.TIPO_NUMERO,TipoDados.TIPO_DATA}),
	MenorIgual("Menor ou igual a", "#campo# <= #valor#",new int[]{TipoDados.TIPO_NUMERO,TipoDados.TIPO_DATA});
	
	private String descricao;
	private String expressao;
	private int[] tipo;
	
	/**
	 * Same order as the declaration. getCondicoes returns this array itself, so a write into it is
	 * seen by every caller.
	 */
	private static CondicaoWhereDao[] condicoes={Igual,Diferente,Contem, Comeca,Termina,Maior,Menor,MaiorIgual,MenorIgual};

	CondicaoWhereDao(String descricao, String expressao,int[] tipo) {
		this.descricao = descricao;
		this.expressao = expressao;
		this.tipo = tipo;
	}
	
	public static CondicaoWhereDao[] getCondicoes(){
		return condicoes;
	}
	
	public String toString(){
		return this.descricao;
	}
	
	/**
	 * Example: Comeca.parseCondicao("nome", "Ana") gives "nome ilike 'Ana%'". A null campo or
	 * valor makes String.replace throw NullPointerException.
	 */
	public String parseCondicao(String campo, String valor) {
		String exp=expressao;
		
		if (isTipoTexto()) {
			// Doubles single quotes so the value stays inside the quoted pattern, e.g. O'Neil
			// becomes O''Neil. Number and date constants insert valor unchanged.
			valor=valor.replace("'", "''");
		}
		exp=exp.replace("#campo#",campo);
		exp=exp.replace("#valor#",valor);
		return exp;
	}

	private boolean isTipoTexto() {
		for (int t : tipo) {
			if (t == TipoDados.TIPO_TEXTO) {
				return true;
			}
		}
		return false;
	}

	public int[] getTipos(){
		return this.tipo;
	}
}
