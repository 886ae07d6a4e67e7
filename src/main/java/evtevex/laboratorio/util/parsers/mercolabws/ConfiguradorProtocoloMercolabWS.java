/*
 * Swing dialog that edits the Mercolab integration settings and converts them to and from an XML
 * fragment. A caller gets it from novaInstancia, which builds the form; setXML fills the fields
 * from a stored fragment, setNumeroLote can overwrite the batch number, and getXML writes the
 * current values back out. The text fields and check boxes are the only state these methods share,
 * and acaoOk blocks confirmation until three required text fields are filled. The tag constants
 * fix the XML layout, so getXML and setXML must keep using the same ones for a saved fragment to
 * read back.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorException;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfiguradorProtocoloMercolabWS extends AbstractConfiguradorProtocolo {
    
    public static final String TITULO = "Laboratório Mercolab";
    /**
     * Root element: getXML wraps every other tag in it, and setXML reads only what sits inside it.
     */
    public static final String TAG_MERCOLABWS = "mercolabws";
    public static final String TAG_LOTE = "lote";
    /**
     * The user field is stored under this tag, in both getXML and setXML.
     */
    public static final String TAG_ID_LABORATORIO = "idLaboratorio";
    public static final String TAG_SENHA = "senha";
    public static final String TAG_WEB_SERVICE = "enderecoWebService";
    public static final String TAG_ENVIAR_LOTE_WEBSERVICE = "enviarLoteWebService";
    public static final String TAG_ENVIO_AUTOMATICO = "envioAutomatico";
    public static final String TAG_IMPORTAR_RESULTADO_PDF = "importarResultadoPdf";
    
    private JTextField textLote = new TTextField(100, TTextField.INTEIRO);
    private JTextField textUsuario = new TTextField(100, TTextField.TEXTO);
    private JTextField textSenha = new TTextField(100, TTextField.TEXTO);
    private JTextField textWebServices = new TTextField(100, TTextField.TEXTO);
    private JCheckBox checkEnviarLoteWS = new JCheckBox("Enviar lote utilizando WebService");
    private JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
    private JCheckBox checkImportarResultadoPDF = new JCheckBox("Importar resultados no formato PDF");
    
    private ConfiguradorProtocoloMercolabWS(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);        
        construirTela();
    }
    
    private ConfiguradorProtocoloMercolabWS(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        construirTela();
    }
    
    /**
     * Anything that is not a Frame is cast to Dialog, so a parent of another window type fails
     * here with ClassCastException.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
        return (pai instanceof Frame) ?
            new ConfiguradorProtocoloMercolabWS((Frame) pai, TITULO, codigoLaboratorio, filial) :
            new ConfiguradorProtocoloMercolabWS((Dialog) pai, TITULO, codigoLaboratorio, filial);
    }
    
    
    /**
     * Lays out one label and field per row in a two-column grid, sizes and centres the window, and
     * puts focus on the user field.
     */
    private void construirTela() {
        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(1, 1, 1, 1);
        cons.gridx = 0; cons.gridy = 0;
        // These defaults carry over to every later add, because the same constraints object is
        // reused and only the grid position and width are changed.
        cons.weightx = 0.5; cons.weighty = 0.5;
        cons.gridwidth = 1; cons.gridheight = 1;
        
        // Every text field gets this size as both preferred and minimum size, so the grid does not
        // shrink it below 200x20 when the window is small.
        Dimension dimText = new Dimension(200, 20);
        Dimension dimLabel = new Dimension(85, 20);

        // Número do lote de protocolo
        JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", dimLabel);
        lblLote.setMinimumSize(dimLabel);
        getPanelCentral().add(lblLote, cons);
        cons.gridx++;
        textLote.setPreferredSize(dimText);
        textLote.setMinimumSize(dimText);
        textLote.setEnabled(false);
        getPanelCentral().add(textLote, cons);
        
        // Usuário
        cons.gridx = 0;
        // The row numbers jump from 0 to 3; rows that hold no component take no height in
        // GridBagLayout, so the gaps do not show as empty space.
        cons.gridy = 3;
        JLabel lblAgente = ComponenteFactory.novoJLabel("Usuário:", dimLabel);
        lblAgente.setMinimumSize(dimLabel);
        getPanelCentral().add(lblAgente, cons);
        cons.gridx++;
        textUsuario.setPreferredSize(dimText);
        textUsuario.setMinimumSize(dimText);
        getPanelCentral().add(textUsuario, cons);
        
        // Senha
        textSenha.setHorizontalAlignment(JTextField.RIGHT);
        cons.gridx = 0;
        cons.gridy = 4;
        JLabel lblSenha = ComponenteFactory.novoJLabel("Senha:", dimLabel);
        lblSenha.setMinimumSize(dimLabel);
        getPanelCentral().add(lblSenha, cons);
        cons.gridx++;
        textSenha.setPreferredSize(dimText);
        textSenha.setMinimumSize(dimText);
        getPanelCentral().add(textSenha, cons);
        
        // Endereço do web service
        cons.gridx = 0;
        cons.gridy = 5;
        JLabel lblService = ComponenteFactory.novoJLabel("Web Services:", dimLabel);
        lblService.setMinimumSize(dimLabel);
        getPanelCentral().add(lblService, cons);
        cons.gridx++;
        textWebServices.setPreferredSize(dimText);
        textWebServices.setMinimumSize(dimText);
        getPanelCentral().add(textWebServices, cons);
        
        // Enviar lote pelo webservice
        cons.gridx = 0;
        cons.gridy = 7;
        // A width of 2 lets the check box span both the label column and the field column.
        cons.gridwidth = 2;
        checkEnviarLoteWS.setEnabled(false);
        getPanelCentral().add(checkEnviarLoteWS, cons);
        
        // Envio automático
        cons.gridx = 0;
        cons.gridy = 7;
        // The row is set to 7 and then incremented, so this box lands on row 8, just below the
        // web-service box.
        cons.gridy++;
        cons.gridwidth = 2;
        getPanelCentral().add(checkEnvioAutomatico, cons);
        
        // Importar resultados em PDF
        cons.gridx = 0;
        cons.gridy = 8;
        // In the same way this resolves to row 9, the last row of the form.
        cons.gridy++;
        cons.gridwidth = 2;
        getPanelCentral().add(checkImportarResultadoPDF, cons);
        
        // pack computes the layout first, and the fixed 380x280 size then replaces the packed
        // size.
        pack();
        setSize(new Dimension(380, 280));
        
        setUsuarioPodeCancelar(false);
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textUsuario);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The Cancel button only closes the window; any other source goes to the superclass
        // handler.
        Object o = e.getSource();
        if (o.equals(buttonCancelar))
            dispose();
        else
            super.actionPerformed(e);
    }
    
    @Override
    public boolean acaoOk() {
        // Fields are checked in order (user, password, web-service address). The first empty one
        // gets a warning and the focus, and false is returned; the batch field is not checked.
        if (Funcoes.textoVazio(textUsuario.getText())) {
            Funcoes.mensagem(this, "Informe o usuário do laboratório para realizar a integração.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textUsuario);
            return false;
        } else if (Funcoes.textoVazio(textSenha.getText())) {
            Funcoes.mensagem(this, "Informe a senha do laboratório para realizar a integração.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textSenha);
            return false;
        } else if (Funcoes.textoVazio(textWebServices.getText())) {
            Funcoes.mensagem(this, "Informe o link de integração.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textWebServices);
            return false;            
        } else {            
            return true;
        }      
    }
    
    
    @Override
    public String getXML() {
        // Each value is written as its own element, and the three check boxes become the literal
        // text "true" or "false".
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.escrever(TAG_LOTE, textLote.getText());
        xml.escrever(TAG_ID_LABORATORIO, textUsuario.getText());
        xml.escrever(TAG_SENHA, textSenha.getText());
        xml.escrever(TAG_WEB_SERVICE, textWebServices.getText());
        xml.escrever(TAG_ENVIAR_LOTE_WEBSERVICE, checkEnviarLoteWS.isSelected() ? "true" : "false");
        xml.escrever(TAG_ENVIO_AUTOMATICO, checkEnvioAutomatico.isSelected() ? "true" : "false");
        xml.escrever(TAG_IMPORTAR_RESULTADO_PDF, checkImportarResultadoPDF.isSelected() ? "true" : "false");
        
        StringBuilder buf = new StringBuilder();
        // The built elements are wrapped in the root tag, so the result reads as one mercolabws
        // element holding all seven children.
        buf.append(StringUtil.getTag(TAG_MERCOLABWS, xml.getXML()));
        return buf.toString();
    }

    @Override
    public void setXML(String xml, boolean verificarMaiorLote) {
        // An empty or blank fragment leaves every field as it was.
        if (!Funcoes.textoVazio(xml)) {
            // The fragment is narrowed to the root element's content before any child tag is read.
            xml = StringUtil.getValor(xml, TAG_MERCOLABWS);
            
            textLote.setText(StringUtil.getValor(xml,TAG_LOTE));
            textUsuario.setText(StringUtil.getValor(xml, TAG_ID_LABORATORIO));
            textSenha.setText(StringUtil.getValor(xml, TAG_SENHA));
            textWebServices.setText(StringUtil.getValor(xml, TAG_WEB_SERVICE));
            textWebServices.setText(StringUtil.getValor(xml, TAG_WEB_SERVICE));
            // The web-service send box is selected every time a non-empty fragment is loaded; the
            // value getXML stored for it is not read here.
            checkEnviarLoteWS.setSelected(true);
            String envioAutomatico = StringUtil.getValor(xml, TAG_ENVIO_AUTOMATICO);
            String importarResultadoEmPDF = StringUtil.getValor(xml, TAG_IMPORTAR_RESULTADO_PDF);
            // The comparison ignores case, so "true" or "TRUE" selects the box, while "false" or
            // an empty value leaves it clear.
            checkEnvioAutomatico.setSelected(envioAutomatico.equalsIgnoreCase(Boolean.TRUE.toString()));
            checkImportarResultadoPDF.setSelected(importarResultadoEmPDF.equalsIgnoreCase(Boolean.TRUE.toString()));
            
        }
    }    
    
    /**
     * The number is shown as written, so 42 becomes the text "42" in the disabled batch field.
     */
    @Override
    public void setNumeroLote(int numeroLote) throws ConfiguradorException {
        textLote.setText(String.valueOf(numeroLote));
    }
    
}
