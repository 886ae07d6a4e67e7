package evtevex.integracaohospitais.util.tasyws;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that edits one convênio code and one service sector for the TasyWebService protocol and
 * serializes them as an xmlconveniohospital element.
 */
public class ConfiguradorConveniosTasyWS extends AbstractConfiguradorConveniosIntegracaoHospital
{
	private TTextField textConvenio = new TTextField(6, TTextField.INTEIRO);
	private JLabel labelConvenio = new JLabel("Convênio:");

	private TTextField textSetorAtendimento = new TTextField(6, TTextField.INTEIRO);
	private JLabel labelSetorAtendimento = new JLabel("Setor Atendimento:");

    /**
     * Returns null when the parent is neither a Frame nor a Dialog, so callers must check the
     * result before showing it.
     */
    public static ConfiguradorConveniosTasyWS novaInstancia(Object pai, String xmlIntegracaoHospital)
    {
        if(pai instanceof Frame)
            return new ConfiguradorConveniosTasyWS((Frame)pai, xmlIntegracaoHospital);

        else if(pai instanceof Dialog)
            return new ConfiguradorConveniosTasyWS((Dialog)pai, xmlIntegracaoHospital);

        else
            return null;
    }

    public ConfiguradorConveniosTasyWS(Dialog pai, String xmlIntegracaoHospital)
    {
        super(pai, "Configuração convênios do TasyWebService", xmlIntegracaoHospital);

        // An empty input skips this check and leaves the field as the superclass constructor set
        // it.
        if(!Funcoes.textoVazio(xmlIntegracaoHospital))
        {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");

            // Keeps the incoming XML only when its protocolo tag names TASY_WEBSERVICE, ignoring
            // case. Otherwise it is nulled so montaTela does not prefill fields from another
            // protocol's configuration.
            if(!Funcoes.textoVazio(protocolo) && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.TASY_WEBSERVICE.getNome()))
            	this.xmlIntegracaoHospital = xmlIntegracaoHospital;
            else
            	this.xmlIntegracaoHospital = null;
        }

        // Must run after the protocol filter, because montaTela reads xmlIntegracaoHospital to
        // prefill the fields.
        montaTela();
    }

    public ConfiguradorConveniosTasyWS(Frame pai, String xmlIntegracaoHospital)
	{
	   super(pai, "Configuração TasyWebService", xmlIntegracaoHospital);

		if(!Funcoes.textoVazio(xmlIntegracaoHospital))
		{
			String protocolo = StringUtil.getValor(xmlIntegracaoHospital,"protocolo");

			if(!Funcoes.textoVazio(protocolo) && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.TASY_WEBSERVICE.getNome()))
				this.xmlIntegracaoHospital = xmlIntegracaoHospital;
	    else
	    	this.xmlIntegracaoHospital = null;
		}

		montaTela();
	}

    private void montaTela()
    {
    	//Recupera o painel da central
    	JPanel painelCentral = getPanelCentral();

    	//Seta segundo a forma do layout
    	painelCentral.setLayout(new GridBagLayout());

    	//Seta o tamanho para a caixa de texto de convenio
    	textConvenio.setMinimumSize(new Dimension(80, 20));
    	textConvenio.setPreferredSize(new Dimension(80, 20));

    	//Seta o tamanho para a caixa de texto de setor de atendimento
    	textSetorAtendimento.setMinimumSize(new Dimension(80, 20));
    	textSetorAtendimento.setPreferredSize(new Dimension(80, 20));

    	if(xmlIntegracaoHospital!=null)
        {
           // codigo and setor are read from inside the xmlconveniohospital element, the same shape
           // getXmlIntegracaoHospital writes.
           String aux = StringUtil.getValor(this.xmlIntegracaoHospital, "xmlconveniohospital");
           
           textConvenio.setText(StringUtil.getValor(aux, "codigo"));
           textSetorAtendimento.setText(StringUtil.getValor(aux, "setor"));
        }

    	//Instancia o objeto para posição na tela
    	GridBagConstraints c = new GridBagConstraints();

    	// *************** ATRIBUI OS VALORES A POSIÇÃO ******************
    	// ***************************************************************
    	// Seta a posição na coluna 0 da linha 0
    	c.gridx = 0;
    	c.gridy = 0;
    	// Seta o valor de alinhamento da dentro da célula
        c.anchor = GridBagConstraints.WEST;
        //Seta o valor do peso sobre o layout
        c.weightx = 0;
        // Seta o valor de espaçamento dentro do painel ou celula
    	c.insets = new Insets(1, 5, 0, 0);
    	// Seta a label para a caixa de texto
    	labelConvenio.setDisplayedMnemonic('o');
    	labelConvenio.setLabelFor(textConvenio);
    	// Adiciona a label no painel
    	painelCentral.add(labelConvenio, c);
    	// Adiciona posicionador sobre a coluna atual
    	// mais um
    	c.gridx++;
		// Adiciona a caixa de texto no painel
    	painelCentral.add(textConvenio, c);
    	// Seta o posicionador sobre a proxima coluna
    	
    	c.gridx++;
    	
    	// Seta o valor do campo para ir de ponta a ponta
    	c.fill = GridBagConstraints.HORIZONTAL;
    	// Muda o valor do peso para que o campo expanda
    	c.weightx = 1.0;
		// Adiciona uma componente para preencher o campo horizontalmente
    	painelCentral.add(new JLabel(), c);
    	// Seta alinhamento default
        c.anchor = GridBagConstraints.WEST;
    	// Incrementa a linha
        c.gridy++;
        // Seta na coluna 0 do painel
        c.gridx = 0;
        //Seta o valor para peso zero
        c.weightx = 0;
    	// Seta a label para a caixa de texto de setor de atendimento
        labelSetorAtendimento.setLabelFor(textSetorAtendimento);
    	// Adiciona a label no painel
        painelCentral.add(labelSetorAtendimento, c);
        // Adiciona posicionador sobre a coluna atual
    	// mais um
        c.gridx++;
		// Adiciona a caixa de texto no painel
        painelCentral.add(textSetorAtendimento, c);
    	// Seta o posicionador sobre a proxima coluna
        c.gridx++;
    	// Seta o valor do campo para ir de ponta a ponta
    	c.fill = GridBagConstraints.HORIZONTAL;
    	// Muda o valor do peso para que o campo expanda
    	c.weightx = 1.0;
		// Adiciona uma componente para preencher o campo horizontalmente
    	painelCentral.add(new JLabel(), c);
    	
    	// ************** FORMATAÇÃO FINAL *********************
    	// *****************************************************
    	//Seta a propriedade da dialog como não redimensionável
    	setResizable(false);
		//Seta o tamanho da dialog
		setSize(new Dimension(270, 130));
		//Seta no centro da tela
		ScreenUtil.centralizar(this);
    	//Seta o foco para o campo de convênio
    	ScreenUtil.requisitarFoco(textConvenio);

	}
    
	/**
	 * Returns null for empty text. Non-numeric text such as "12a" makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public Integer getCodigoConvenio()
	{
		String valor = textConvenio.getText();
		
		if(!Funcoes.textoVazio(valor))
		{
			return Integer.parseInt(valor);
		}
		
		return null;
	}

	public String getSetorConvenio()
	{
		return textSetorAtendimento.getText();
	}

	/**
	 * OK is always accepted; this dialog does no field validation.
	 */
	@Override
    public boolean acaoOk()
    {
		return true;
    }

	@Override
    public String getXmlIntegracaoHospital()
    {
		// Without a convênio code nothing is saved, even if a sector was typed. The code is
		// parsed, so leading zeros are lost: "007" is written as <codigo>7</codigo>.
		if (getCodigoConvenio() != null)
		{
			StringBuilder buf = new StringBuilder();

			buf.append("<").append("xmlconveniohospital").append(">");

			buf.append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.TASY_WEBSERVICE.getNome()).append("</").append("protocolo").append(">");
			buf.append("<").append("codigo").append(">").append(getCodigoConvenio()).append("</").append("codigo").append(">");
			// The sector is written as typed, including an empty <setor></setor>.
			buf.append("<").append("setor").append(">").append(getSetorConvenio()).append("</").append("setor").append(">");

			buf.append("</").append("xmlconveniohospital").append(">");

			return buf.toString();
		}
		
		return null;
    }
}
