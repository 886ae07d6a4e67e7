/*
 * Abstract OK/Cancel dialog base for exam integration settings that carries two XML strings: the
 * integration configuration and a separate field-association document. Both constructors hand the
 * parent window and integration name to AbstractDialogoOKCancelar and store the two strings
 * unchanged. Subclasses implement one getter for each string, so the XML the dialog reports is
 * whatever those getters return.
 */
package evtevex.integracaohospitais.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.Dialog;
import java.awt.Frame;

public abstract class AbstractConfiguradorExamesIntegracaoHospital extends AbstractDialogoOKCancelar
{
	/**
	 * Public tag name constants, so other code can use the same XML names as these dialogs.
	 */
	public static final String TAG_EXAME_XML_EXAME_HOSPITAL = "xmlexamehospital";
	public static final String TAG_EXAME_PROTOCOLO 			= "protocolo";
	public static final String TAG_EXAME_CODIGO_EXAME_DE_PARA 		= "codExame";								// Tag DE => PARA - Codigo no Hospital para Exame no EVTEVEX
	public static final String TAG_EXAME_CODIGO_MATERIAL_DE_PARA 	= "codMaterial"; 		
	public static final String TAG_EXAME_XML_ASSOCIACAO_CAMPOS		= "xmlassociacaocampos";               		
	
	//..................................................................................................................
	
	protected String xmlIntegracaoHospital;
	protected String xmlAssociacaoCampos;
	
	//..................................................................................................................

	public AbstractConfiguradorExamesIntegracaoHospital(Frame pai, String nomeIntegracao, String xmlintegracao, String associacaocampos) 
	{
		super(pai, nomeIntegracao);
		
		this.xmlIntegracaoHospital = xmlintegracao;
		// Neither string is parsed or null-checked here, so null values pass straight through to
		// subclasses.
		this.xmlAssociacaoCampos = associacaocampos;
	}
	
	//..................................................................................................................
	
	public AbstractConfiguradorExamesIntegracaoHospital(Dialog pai, String nomeIntegracao, String xmlintegracao, String associacaocampos) 
	{
		super(pai, nomeIntegracao);
		
		this.xmlIntegracaoHospital = xmlintegracao;
		this.xmlAssociacaoCampos = associacaocampos;
	}	
	//..................................................................................................................

	public abstract String getXmlIntegracaoHospital();
	
	/**
	 * Like the other getter, this is abstract: the protected field is not returned automatically,
	 * so each subclass decides what result the dialog reports.
	 */
	public abstract String getXmlAssociacaoCampos();
}
