/*
 * Lists the three result data types, each with a display description and a one-letter code (N, L
 * or T). It also converts between the two. Lookups in either direction fall back to the numeric
 * type when nothing matches.
 */
package evtevex.laboratorio.exportacao.dialsist;

public enum TipoDados
{	
    RESULTADO_NUMERICO	("Resultado n\u00famerico" 	, "N"),
    RESULTADO_LOGICO	("Resultado l\u00f3gico"   	, "L"),
    RESULTADO_TEXTO		("Resultado texto"     	, "T");

    
    public String descricao = null;
    public String codigo = null;
    
    TipoDados(String descricao, String codigo)
    {
        this.descricao = descricao;
        this.codigo = codigo;
    }
    
    @Override
    public String toString() {
        return descricao;
    }
    
    public String getCodigo() {
        return codigo;
    }
    
    /**
     * Compares the text exactly with the logical and text descriptions. Any other description
     * gives "N". A null argument throws NullPointerException.
     */
    public static String retornaCodigo(String descricao)
    {
        if (descricao.equals(RESULTADO_LOGICO.descricao))
        	return RESULTADO_LOGICO.codigo;
        else if (descricao.equals(RESULTADO_TEXTO.descricao))
        	return RESULTADO_TEXTO.codigo;
        else
        	return RESULTADO_NUMERICO.codigo;//padrao
    }
    
    /**Informado um tipo de dado devolve a descricao
     * @param tipoDado N numerico, L logico, T texto*/
	public static String getDescricao(String tipoDado)
	{
        // Codes are compared case-sensitively, so "l" is not matched and gives the numeric
        // description. A null code throws NullPointerException.
        if (tipoDado.equals(RESULTADO_LOGICO.codigo))
        	return RESULTADO_LOGICO.descricao;
        else if (tipoDado.equals(RESULTADO_TEXTO.codigo))
        	return RESULTADO_TEXTO.descricao;
        else
        	return RESULTADO_NUMERICO.descricao;//padrao
	}
}
