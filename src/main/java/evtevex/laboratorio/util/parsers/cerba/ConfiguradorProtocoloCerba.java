/*
 * Provides the dialog that edits a Cerba protocol configuration: a lot, a code and a password.
 * Each constructor runs the inherited dialog setup and then iniciar, which lays the three fields
 * out in the central panel. getXML writes the fields inside a cerba element, and setXML reads the
 * same tags back, so the tag constants tie the two together. acaoOk allows confirmation only when
 * both the password and the code are filled.
 */
package evtevex.laboratorio.util.parsers.cerba;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class ConfiguradorProtocoloCerba extends AbstractConfiguradorProtocolo {
    
	/**
	 * Window title that novaInstancia passes to both constructors.
	 */
	private static final String LABORATORIO = "Laboratório Cerba Internacional";
    
    private static final String LOTE = "lote";
    private static final String CERBA = "cerba";
    /**
     * Tag names shared by getXML and setXML; renaming one means setXML no longer finds the value
     * in XML written with the old name.
     */
    public static final String TAG_CODIGO_PROTOCOLO	= "codigo";
    public static final String TAG_SENHA = "senha";
    
    /**
     * Field initializers run after the superclass constructor returns but before iniciar, so both
     * fields exist when iniciar adds them to the panel.
     */
    private TTextField textCodigo = ComponenteFactory.novoTTextField(10, 3, this);
    protected TTextField textSenha = ComponenteFactory.novoTTextField(11, 3, this);
    
    /**
     * Chooses the constructor from the parent's runtime type; any other parent, including null,
     * gives null, so callers must check the result.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial){
    	if (pai instanceof Frame){
    		return new ConfiguradorProtocoloCerba((Frame)pai, LABORATORIO, codigoLaboratorio, filial);
    	} else if (pai instanceof Dialog){
    		return new ConfiguradorProtocoloCerba((Dialog)pai, LABORATORIO, codigoLaboratorio, filial);
    	}else {
    		return null;
    	}
    }

    
    /** Cria uma nova instância de ConfiguradorProtocoloCerba */
    public ConfiguradorProtocoloCerba(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        // Must come after super because it uses the central panel and textLote from the
        // superclass.
        iniciar();
    }
    
    /** Cria uma nova instância de ConfiguradorProtocoloCerba */
    public ConfiguradorProtocoloCerba(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }
    
	@Override
    public String getXML() {
		// Writes codigo, lote and senha, in that order, inside a cerba element.
		XMLStringBuilder bui = new XMLStringBuilder();
		bui.abrir(CERBA);
		bui.escrever(TAG_CODIGO_PROTOCOLO, textCodigo.getText());
		bui.escrever(LOTE, textLote.getText());
		bui.escrever(TAG_SENHA, textSenha.getText());
        
		// If closing the root fails, a warning is shown, but whatever the builder already holds is
		// still returned.
		try{
			bui.fechar(CERBA);
		}catch(XMLStringBuilderException e){
			Funcoes.mensagem(this, "Não foi possível gerar xml de configuração.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
		}
		
		return bui.getXML();
    }
    
	@Override
    public void setXML(String xml, boolean verificarMaiorLote) {
    	// A null xml leaves the current field values untouched. The content of the cerba element
    	// is taken first, so the inner tags are looked up only inside it.
    	if (xml != null) {
    		xml = StringUtil.getValor(xml, CERBA);
			textLote.setText(StringUtil.getValor(xml, LOTE));
			textCodigo.setText(StringUtil.getValor(xml, TAG_CODIGO_PROTOCOLO));
			textSenha.setText(StringUtil.getValor(xml, TAG_SENHA));
		}
	}
    
    private void iniciar(){
    	
    	getPanelCentral().setLayout(new GridBagLayout());
    	getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
    	
    	/* Painel Central */
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill    = GridBagConstraints.HORIZONTAL;
        cons.anchor  = GridBagConstraints.EAST;
        cons.insets  = new Insets(1, 1, 1, 1);
        cons.gridx   = 0;
        cons.gridy   = 0;
        cons.gridwidth  = 1;
        cons.gridheight = 1;
        
        JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(85, 20));
        lblLote.setMinimumSize(new Dimension(85, 20));
        getPanelCentral().add(lblLote, cons);
        cons.gridx = 1;
        textLote.setPreferredSize(new Dimension(200, 20));
        textLote.setMinimumSize(new Dimension(200, 20));
        getPanelCentral().add(textLote, cons);
        
        cons.gridx = 0;
        cons.gridy = 1;
        JLabel lblCodigo = ComponenteFactory.novoJLabel("Código:", new Dimension(85, 20));
        lblCodigo.setMinimumSize(new Dimension(85, 20));
        getPanelCentral().add(lblCodigo, cons);
        cons.gridx = 1;
        textCodigo.setPreferredSize(new Dimension(200, 20));
        textCodigo.setMinimumSize(new Dimension(200, 20));
        getPanelCentral().add(textCodigo, cons);
        

        cons.gridx = 0;
        // Senha sits at row 3 with nothing in row 2; GridBagLayout gives empty rows no height, so
        // it appears directly below Código.
        cons.gridy = 3;
        JLabel lblChave = ComponenteFactory.novoJLabel("Senha:", new Dimension(85, 20));
        lblChave.setMinimumSize(new Dimension(85, 20));
        getPanelCentral().add(lblChave, cons);
        cons.gridx = 1;
        textSenha.setPreferredSize(new Dimension(150, 20));
        textSenha.setMinimumSize(new Dimension(150, 20));
        getPanelCentral().add(textSenha, cons);
        
        // pack computes the component sizes, then the fixed 330x180 size replaces the packed size;
        // centering comes afterwards so it uses the final size.
        pack();
        this.setSize(new Dimension(330, 180));
        ScreenUtil.centralizar(this);
        // Initial focus goes to the lot field, the first row.
        ScreenUtil.requisitarFoco(textLote);
    }

	@Override
	public boolean acaoOk() {
		// The password is checked before the code, so when both are empty only the password
		// message appears; the lot is not required. Returns true only when both are filled, and
		// false after showing one error message.
		if (Funcoes.textoVazio(textSenha.getText())){
			Funcoes.mensagem(this, "Não foi especificado uma senha", Funcoes.MENSAGEM_ERRO);
		}else if (Funcoes.textoVazio(textCodigo.getText())){
			Funcoes.mensagem(this, "Não foi especificado um código válido", Funcoes.MENSAGEM_ERRO);
		}else {
			return true;
		}
		
		return false;
	}
}
