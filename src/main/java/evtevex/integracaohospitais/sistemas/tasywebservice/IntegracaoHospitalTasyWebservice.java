/*
 * Holds constants for the Tasy web service integration. These are one-letter operation codes for
 * exam collection, recollection and exam result, and the tag names for prescription number,
 * sequence, collection date, user name and recollection reason. The private constructor stops the
 * class from being instantiated.
 */
package evtevex.integracaohospitais.sistemas.tasywebservice;

public class IntegracaoHospitalTasyWebservice
{
	public static final String TIPO_OPERACAO_TASYWEBSERVICE_COLETA_EXAME    = "C";
	public static final String TIPO_OPERACAO_TASYWEBSERVICE_RECOLETA         = "R";
	public static final String TIPO_OPERACAO_TASYWEBSERVICE_RESULTADO_EXAME = "E";

	public static final String TAG_NUMEROPRESCRICAO  = "NR_PRESCRICAO";
	public static final String TAG_NUMEROSEQUENCIA   = "NR_SEQUENCIA";
	public static final String TAG_DATACOLETA        = "DT_COLETA";
	public static final String TAG_NOMEUSUARIO       = "NM_USUARIO";
	public static final String TAG_MOTIVORECOLETA    = "DS_MOTIVO_RECOLETA";

	private IntegracaoHospitalTasyWebservice()
    {
        
    }
	
}
