package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

/**
 * Status codes for an authorization query. getStatus produces them from the carrier's text, and
 * getDescricaoStatus turns them back into that text.
 */
public class ConsultaStatusAutorizacaoUtil
{
	public final static String NEGADO = "N";
	public final static String EM_ANALISE = "E";
	public final static String AUTORIZADO = "A";
	public final static String CANCELADO = "X";
	public final static String CONFIRMADO = "C";
	
	private ConsultaStatusAutorizacaoUtil()
	{
		
	}
	
	/**
	 * @param retorno RETORNO DA OPERADORA
	 * @return N: NEGADO <br> A: AUTORIZADO <br>E: EM ANALISE <br> X: CANCELADO <br> C: CONFIRMADO
	 */
	public static String getStatus(String retorno)
	{
		// A missing return counts as denied, but any other text not matched below yields an empty
		// string.
		if(retorno == null)
			return NEGADO;
		
		String status = "";
		
		// A String switch compares with equals, so case, accents and surrounding spaces must match
		// exactly.
		switch (retorno)
		{
			case "Autorizado":
				status = AUTORIZADO;
				break;
			case "Em análise":
				status = EM_ANALISE;
				break;
			case "Negado":
				status = NEGADO;
				break;
			case "Cancelado":
				status = CANCELADO;
				break;
			case "Confirmado":
				status = CONFIRMADO;
				break;
			default:
				status = "";
				break;
		}
		
		return status;
	}
	
	/**
	 * @param retorno CODIGO DO STATUS
	 * @return AUTORIZADO EM ANALISE NEGADO CANCELADO CONFIRMADO
	 */
	public static String getDescricaoStatus(String retorno)
	{
		// This is the inverse of getStatus. Null maps to the denied text, and an unknown code maps
		// to an empty string.
		if(retorno == null)
			return "Negado";
		
		String status = "";
		
		switch (retorno)
		{
			case AUTORIZADO:
				status = "Autorizado";
				break;
			case EM_ANALISE:
				status = "Em análise";
				break;
			case NEGADO:
				status = "Negado";
				break;
			case CANCELADO:
				status = "Cancelado";
				break;
			case CONFIRMADO:
				status = "Confirmado";
				break;
			default:
				status = "";
				break;
		}
		
		return status;
	}
}
