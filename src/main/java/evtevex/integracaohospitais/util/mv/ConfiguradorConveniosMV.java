/*
 * Lets the user give a convênio its MV code and a flag to skip result integration, reading and
 * writing that setting as an XML string. A constructor takes the parent window and any existing
 * XML. It keeps that XML only when its protocolo value matches the MV protocol name, then calls
 * montaTela, which builds the form and ends by calling carregaDados to fill the fields.
 * getXmlIntegracaoHospital turns the current field values back into XML. getCodigoConvenio and
 * isIgnorarResultado return the raw field values without any protocol check.
 */
package evtevex.integracaohospitais.util.mv;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorConveniosMV extends AbstractConfiguradorConveniosIntegracaoHospital {
    
    JLabel labelCodigo = new JLabel("Código MV:");
    /**
     * Holds the MV code; an empty value makes getXmlIntegracaoHospital return null, so no
     * configuration is produced for the convênio.
     */
    TTextField textCodigo = new TTextField(3, TTextField.INTEIRO);
    JCheckBox checkIgnorar = new JCheckBox("Não integrar resultado");
    /**
     * Creates a new instance of ConfiguradorConveniosMV
     */
    public static ConfiguradorConveniosMV novaInstancia(Object pai, String xmlIntegracaoHospital) {
        if (pai instanceof Frame) {
            return new ConfiguradorConveniosMV((Frame) pai, "Configuração MV", xmlIntegracaoHospital);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorConveniosMV((Dialog) pai, "Configuração MV", xmlIntegracaoHospital);
        }
        return null;
    }
    
    /**
     * Keeps the passed XML only if its protocolo value equals the MV protocol name ignoring case;
     * XML with no protocolo or another protocol is set to null, so its values never reach the
     * fields. When the passed XML is empty, the field keeps whatever the superclass constructor
     * set.
     */
    public ConfiguradorConveniosMV(Dialog pai, String titulo, String xmlIntegracaoHospital) {
        super(pai, titulo, xmlIntegracaoHospital);
        if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            if (Funcoes.textoVazio(protocolo) || !protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.MV.getNome())) {
                this.xmlIntegracaoHospital = null;
            } else {
                this.xmlIntegracaoHospital = xmlIntegracaoHospital;
            }
        }
        montaTela();
    }

    /**
     * Same protocol filtering as the Dialog constructor; montaTela must run after it because it
     * loads the fields from the filtered XML.
     */
    public ConfiguradorConveniosMV(Frame pai, String titulo, String xmlIntegracaoHospital) {
        super(pai, titulo, xmlIntegracaoHospital);
        if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            if (Funcoes.textoVazio(protocolo) || !protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.MV.getNome())) {
                this.xmlIntegracaoHospital = null;
            } else {
                this.xmlIntegracaoHospital = xmlIntegracaoHospital;
            }
        }
        montaTela();
    }
    
    /**
     * Places the label and code field in row 0 and the checkbox across two columns in row 1, then
     * loads existing values as its final step.
     */
    private void montaTela() {
        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.insets = new Insets(1, 1, 1, 1);
        
        // Alt+V moves focus to the code field through the label's mnemonic.
        labelCodigo.setDisplayedMnemonic('V');
        labelCodigo.setLabelFor(textCodigo);
        panelCentral.add(labelCodigo, c);
        
        c.gridx++;
        textCodigo.setPreferredSize(new Dimension(70, 20));
        textCodigo.setMinimumSize(new Dimension(70, 20));
        panelCentral.add(textCodigo, c);
        
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        panelCentral.add(checkIgnorar, c);
        
        // The empty label is the only component with horizontal weight, so extra width goes to it
        // and the form stays left-aligned.
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentral.add(new JLabel(""), c);
        
        // Formatando o painel central
        panelCentral.setBorder(new TitledBorder(""));
        
        // Tamanho da tela
        setSize(185, 130);
        setResizable(false);
        
        // Centralizando a janela na tela
        ScreenUtil.centralizar(this);
        
        // Montando as teclas para navegação
        Funcoes.montaEnter(panelCentral);
        
        ScreenUtil.requisitarFoco(textCodigo);
        
        carregaDados();
    }
    
    private void carregaDados() {
        
        if (Funcoes.textoVazio(xmlIntegracaoHospital)) {
            return;
        }
        
        String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
        if (protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.MV.getNome())) {
            String codigo = StringUtil.getValor(xmlIntegracaoHospital, "codigo");
            textCodigo.setText(codigo);
            Boolean ignorarResultado = StringUtil.getBoolean(xmlIntegracaoHospital, "ignorarResultado");
            // ignorarResultado may be absent and come back as null; only an explicit true checks
            // the box, so a missing or false value leaves it unchecked.
            if (ignorarResultado != null && ignorarResultado == true) {
                checkIgnorar.setSelected(true);
            }
        } else {
            xmlIntegracaoHospital = null;
        }
    }
    
    // Métodos sobrecarregados
    
    @Override
    public String getXmlIntegracaoHospital() {
        // Gerando o XML
        if (!Funcoes.textoVazio(textCodigo)) {
            
            // Produces xmlconveniohospital containing protocolo, codigo and ignorarResultado in
            // that order, with the flag written as "true" or "false".
            XMLStringBuilder xml = new XMLStringBuilder();
            
            try {
                xml.abrir("xmlconveniohospital");
                xml.escrever("protocolo", ProtocoloIntegracaoHospital.MV.getNome());
                xml.escrever("codigo", textCodigo.getText());
                xml.escrever("ignorarResultado", String.valueOf(checkIgnorar.isSelected()));
                xml.fechar("xmlconveniohospital");
                
            } catch (Exception e) {
                // On a builder failure the user sees the message and null is returned, the same
                // result as for an empty code.
                ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML." + "\n" + e.getMessage(), e.getStackTrace());
                return null;
            }
            return xml.getXML();
        } else return null;
    }
    
    /**
     * Returns the raw field text, which may be empty, without the protocol check applied to the
     * XML.
     */
    public String getCodigoConvenio() {
        return textCodigo.getText();
    }
    
    public Boolean isIgnorarResultado() {
        return checkIgnorar.isSelected();
    }
}
