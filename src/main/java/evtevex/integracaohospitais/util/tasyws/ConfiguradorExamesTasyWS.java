package evtevex.integracaohospitais.util.tasyws;

import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.tasy.ConfiguradorExamesTasy;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Reuses the Tasy exam configurator and changes only the protocol name, the web service flag and
 * the first column's caption.
 */
public class ConfiguradorExamesTasyWS extends ConfiguradorExamesTasy
{
	//Fábrica da classe dependendo do frame de chamada
    public static ConfiguradorExamesTasyWS novaInstancia(Window pai, String xmlIntegracaoHospital, String xmlAssociacaoCampos)
    {
        //Se o frame pai for de Frame
        if(pai instanceof Frame)
            return new ConfiguradorExamesTasyWS((Frame)pai,"Configuração para exames do TasyWebService", xmlIntegracaoHospital, xmlAssociacaoCampos);
        else if(pai instanceof Dialog) //Frame pai de Dialog
            return new ConfiguradorExamesTasyWS((Dialog)pai,"Configuração para exames do TasyWebService", xmlIntegracaoHospital, xmlAssociacaoCampos);
        else //Se nao proveniente disto nao pode ser retornado o objeto
            return null;
    }
    
	//Construtor do classe -- passa o frame pai e a string do XML de integração hospital
    public ConfiguradorExamesTasyWS(Dialog pai, String titulo,  String xmlIntegracaoHospital, String xmlAssociacaoCampos)
    {
        super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
        
        montaTela();
        
        // Renamed after montaTela so the new caption applies to the screen as built.
        labelDescricaoItem.setText("Código Campo: ");
        modeloItens.setColumnName(0, "Código Campo");
    }
    
    //Construtor do classe -- passa o frame pai e a string do XML de integração hospital
    public ConfiguradorExamesTasyWS(Frame pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos)
    {
        super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
        
        montaTela();
        
        labelDescricaoItem.setText("Código Campo: ");
        modeloItens.setColumnName(0, "Código Campo");
    }
    
    @Override
    protected String getProcotoloName()
    {
	    // Identifies this configuration as TASY_WEBSERVICE rather than plain Tasy.
	    return ProtocoloIntegracaoHospital.TASY_WEBSERVICE.getNome();
    }
    
    @Override
    protected boolean isWebService()
    {
	    return true;
    }
}
