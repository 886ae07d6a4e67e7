/*
 * Abstract OK/Cancel dialog base that carries an integration's convênio configuration XML and a
 * set of tag name strings. Both constructors pass the parent window and integration name up to
 * AbstractDialogoOKCancelar and keep the XML string unchanged. Subclasses report the edited result
 * through getXmlIntegracaoHospital.
 */
package evtevex.integracaohospitais.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.Dialog;
import java.awt.Frame;

public abstract class AbstractConfiguradorConveniosIntegracaoHospital extends AbstractDialogoOKCancelar
{
	/**
	 * Public tag name constants, so code outside the dialog can use the same XML names the
	 * subclasses use.
	 */
	public static final String TAG_CONVENIO_XML_CONVENIO_HOSPITAL = "xmlconveniohospital";
	public static final String TAG_CONVENIO_PROTOCOLO 				= "protocolo";
	public static final String TAG_CONVENIO_CODIGO 					= "codigo";
	public static final String TAG_SETOR_CODIGO 					= "setor";
	public static final String TAG_CONVENIO_IGNORAR_RESULTADO 		= "ignorarResultado";
	public static final String TAG_ESTACAOINTEGRADORA               = "estacaoIntegradora";
	
	//..................................................................................................................
	
	protected String xmlIntegracaoHospital;
	
	//..................................................................................................................

	public AbstractConfiguradorConveniosIntegracaoHospital(Frame pai, String nomeIntegracao, String xmlconvenio)
	{
		super(pai, nomeIntegracao);
		
		// Stored as received, with no parsing or null check, so null or malformed XML only
		// surfaces in subclass code.
		this.xmlIntegracaoHospital = xmlconvenio;
	}
	
	//..................................................................................................................
	
	public AbstractConfiguradorConveniosIntegracaoHospital(Dialog pai, String nomeIntegracao, String xmlconvenio)
	{
		super(pai, nomeIntegracao);
		
		this.xmlIntegracaoHospital = xmlconvenio;
	}
	//...................................................................................................................

	public abstract String getXmlIntegracaoHospital();
} // fim da classe AbstractConfiguradorConveniosIntegracaoHospital
