/*
 * Root of a cancellation reply: the header plus the operator-to-provider body. fromJson is the
 * entry point that turns reply text into this object tree through Jackson, which fills the nested
 * beans by matching JSON property names to setter names.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoCancelamentoProcedimentoIPSM 
{
	private RetornoOperadoraParaPrestadorCancelamentoProcedimentoIPSM operadoraParaPrestador;
	private RetornoCabecalhoCancelamentoProcedimentoIPSM cabecalho;

	public RetornoCabecalhoCancelamentoProcedimentoIPSM getCabecalho() {
		return cabecalho;
	}

	public RetornoOperadoraParaPrestadorCancelamentoProcedimentoIPSM getOperadoraParaPrestador() {
		return operadoraParaPrestador;
	}

	public void setCabecalho(RetornoCabecalhoCancelamentoProcedimentoIPSM cabecalho) {
		this.cabecalho = cabecalho;
	}

	public void setOperadoraParaPrestador(RetornoOperadoraParaPrestadorCancelamentoProcedimentoIPSM operadoraParaPrestador) {
		this.operadoraParaPrestador = operadoraParaPrestador;
	} 
	
	/**
	 * Starts with an empty instance so a result is always returned; when parsing succeeds it is
	 * replaced by the mapped object.
	 */
	public static RetornoCancelamentoProcedimentoIPSM fromJson( String json ) 
	{
		RetornoCancelamentoProcedimentoIPSM dto = new RetornoCancelamentoProcedimentoIPSM();
		
		try
		{
			// A new mapper is built on each call. FAIL_ON_TRAILING_TOKENS makes text with extra
			// content after the first JSON value fail instead of being silently cut off.
			ObjectMapper mapper = new ObjectMapper().enable( DeserializationFeature.FAIL_ON_TRAILING_TOKENS ); 
			dto = mapper.readValue( json, RetornoCancelamentoProcedimentoIPSM.class ); 
		}catch( Exception e ){}
	   
	    return dto;
	}

}
