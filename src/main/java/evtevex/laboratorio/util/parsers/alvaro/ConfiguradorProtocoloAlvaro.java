/*
 * Edits and stores the connection settings for the Álvaro laboratory protocol inside the dialog
 * provided by AbstractConfiguradorProtocolo. iniciar lays out the key, code, batch, agent,
 * password and two web-service address fields, plus seven option check boxes, on the central
 * panel. setXML fills those controls from a stored string, and getXML turns them back into one
 * alvaro element; both use the TAG_ constants as child element names. acaoOk checks the form and
 * reports the first problem it finds. Two listeners tie automatic sending to batch sending by web
 * service.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ConfiguradorProtocoloAlvaro extends AbstractConfiguradorProtocolo {
	
	/**
	 * These are the child element names shared by getXML and setXML. Since setXML looks each value
	 * up by the same name, changing a name stops stored settings from loading that value.
	 */
	public static final String 
	
	TAG_LOTE                 = "lote",
	TAG_CODIGO               = "codigo",
	TAG_CHAVE                = "chave", 
	TAG_AGENTE               = "agente", 
	TAG_SENHA                = "senha",
	TAG_ENDERECO_RESULTADO   = "enderecoResultado",
	TAG_ENDERECO_WS          = "enderecoWebService",
	TAG_ENVIAR_MEDICO		 = "enviarMedico",
	TAG_ENVIAR_LOTE_WS		 = "enviarLoteWebService",
	TAG_PROCESSAR_ENTER	     = "processarEnter",
	TAG_ENVIO_AUTOMATICO	 = "envioAutomatico",
	TAG_IMPORTAR_LISTA_XLS	 = "importarListaXls",
	TAG_ENVIAR_URGENTE		 = "enviarUrgente",
	TAG_IMPORTAR_RESULTADO_PDF = "importarResultadoPdf";
	
	
	/**
	 * iniciar replaces this instance with a new TTextField(16, TTextField.TEXTO). The instance added to the panel
	 * is the one getXML and acaoOk read.
	 */
	protected JTextField textChave = new TTextField(16, TTextField.INTEIRO);
	/**
	 * textLote and textCodigo, which are read alongside these fields, are inherited from
	 * AbstractConfiguradorProtocolo.
	 */
	protected JTextField textAgente = new TTextField(16, TTextField.INTEIRO);
	protected JTextField textSenha = new TTextField(16, TTextField.TEXTO);
	protected JTextField textEndWebService = new TTextField(100, TTextField.TEXTO);
	protected JTextField textEndResultado = new TTextField(100, TTextField.TEXTO);
	protected JCheckBox checkMedico = new JCheckBox("Enviar os dados do médico");
	protected JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");	
	protected JCheckBox checkEnterNoResultado = new JCheckBox("Considerar <ENTER> no resultado");
	protected JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
	protected JCheckBox checkImportarXls = new JCheckBox("Importar lista de exames em excel");
	protected JCheckBox checkUrgente = new JCheckBox("Enviar descrição de exame urgente");
	public JCheckBox checkImportarResultadoPdf = new JCheckBox("Importar resultados no formato PDF");
	
	
	/**
	 * Picks the Frame or Dialog constructor from the owner's runtime type and returns null for any
	 * other owner, so callers must check the result.
	 */
	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial){
		if(pai instanceof Frame){
			return new ConfiguradorProtocoloAlvaro((Frame)pai, "Laboratório Álvaro", codigoLaboratorio, filial);
		}else if(pai instanceof Dialog){
			return new ConfiguradorProtocoloAlvaro((Dialog)pai, "Laboratório Álvaro", codigoLaboratorio, filial);
		}else{
			return null;
		}
	}
	
	public ConfiguradorProtocoloAlvaro(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}
	
	public ConfiguradorProtocoloAlvaro(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}
	
	/**
	 * Writes every field in a fixed order, each value wrapped by StringUtil.getTag under its TAG_
	 * name, between <alvaro> and </alvaro>. Check boxes become the literal text true or false.
	 */
	@Override
	public String getXML() {
        
		StringBuilder bui=new StringBuilder("<alvaro>");

        bui.append(StringUtil.getTag(TAG_LOTE, textLote.getText()));
        bui.append(StringUtil.getTag(TAG_CODIGO, textCodigo.getText()));
        bui.append(StringUtil.getTag(TAG_CHAVE, textChave.getText()));
        bui.append(StringUtil.getTag(TAG_AGENTE, textAgente.getText()));
        bui.append(StringUtil.getTag(TAG_SENHA, textSenha.getText()));
        bui.append(StringUtil.getTag(TAG_ENDERECO_WS, textEndWebService.getText()));
        bui.append(StringUtil.getTag(TAG_ENDERECO_RESULTADO, textEndResultado.getText()));
        bui.append(StringUtil.getTag(TAG_ENVIAR_MEDICO, checkMedico.isSelected()?"true":"false"));
        bui.append(StringUtil.getTag(TAG_ENVIAR_LOTE_WS, checkEnviaLoteUsandoWebService.isSelected()?"true":"false"));
        bui.append(StringUtil.getTag(TAG_PROCESSAR_ENTER, checkEnterNoResultado.isSelected()?"true":"false"));
        bui.append(StringUtil.getTag(TAG_ENVIO_AUTOMATICO, checkEnvioAutomatico.isSelected()?"true":"false"));
        bui.append(StringUtil.getTag(TAG_IMPORTAR_LISTA_XLS, checkImportarXls.isSelected()?"true":"false"));
        bui.append(StringUtil.getTag(TAG_ENVIAR_URGENTE, checkUrgente.isSelected()?"true":"false"));
        bui.append(StringUtil.getTag(TAG_IMPORTAR_RESULTADO_PDF, checkImportarResultadoPdf.isSelected()?"true":"false"));
		return bui.append("</alvaro>").toString();

	}

	/**
	 * A null xml leaves every control as it is. Otherwise the content of the alvaro element is
	 * extracted first, and each tag is looked up inside it.
	 */
	@Override
	public void setXML(String xml, boolean verificarMaiorLote) {

		if(xml != null){
			xml = StringUtil.getValor(xml, "alvaro");
			textLote.setText(StringUtil.getValor(xml, TAG_LOTE));
			textCodigo.setText(StringUtil.getValor(xml, TAG_CODIGO));
			textChave.setText(StringUtil.getValor(xml, TAG_CHAVE));
			textAgente.setText(StringUtil.getValor(xml, TAG_AGENTE));
			textSenha.setText(StringUtil.getValor(xml, TAG_SENHA));
			textEndWebService.setText(StringUtil.getValor(xml, TAG_ENDERECO_WS));
			textEndResultado.setText(StringUtil.getValor(xml, TAG_ENDERECO_RESULTADO));
			
			checkImportarResultadoPdf.setSelected(StringUtil.getBoolean(xml, TAG_IMPORTAR_RESULTADO_PDF));
			// An absent or blank tag selects false without calling getBoolean, so a string lacking
			// this tag loads with the option off. The PDF option above calls getBoolean directly
			// instead.
			checkMedico.setSelected(StringUtil.getValor(xml, TAG_ENVIAR_MEDICO).trim().length()>0 ? StringUtil.getBoolean(xml, TAG_ENVIAR_MEDICO):false);
			checkEnviaLoteUsandoWebService.setSelected(StringUtil.getValor(xml, TAG_ENVIAR_LOTE_WS).trim().length()>0?StringUtil.getBoolean(xml, TAG_ENVIAR_LOTE_WS):false);
			checkEnterNoResultado.setSelected(StringUtil.getValor(xml, TAG_PROCESSAR_ENTER).trim().length()>0?StringUtil.getBoolean(xml, TAG_PROCESSAR_ENTER):false);
			checkEnvioAutomatico.setSelected(StringUtil.getValor(xml, TAG_ENVIO_AUTOMATICO).trim().length()>0?StringUtil.getBoolean(xml, TAG_ENVIO_AUTOMATICO):false);
			checkImportarXls.setSelected(StringUtil.getValor(xml, TAG_IMPORTAR_LISTA_XLS).trim().length()>0?StringUtil.getBoolean(xml, TAG_IMPORTAR_LISTA_XLS):false); 
			checkUrgente.setSelected(StringUtil.getValor(xml, TAG_ENVIAR_URGENTE).trim().length()>0?StringUtil.getBoolean(xml, TAG_ENVIAR_URGENTE):false);
		}
	}
	
	protected void iniciar() {
		
		// The panel is a two-column grid with labels in column 0 and inputs in column 1, one row
		// per setting for rows 0 to 6. From row 7 down, the check boxes span both columns.
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
		
		GridBagConstraints cons = new GridBagConstraints();

		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.5;
		cons.weighty = 0.5;
		cons.gridwidth = 1;
		cons.gridheight=1;
		
		JLabel lblChave = ComponenteFactory.novoJLabel("Chave:",new Dimension(85, 20));
		lblChave.setMinimumSize(new Dimension(85,20));
		getPanelCentral().add(lblChave,cons);
		cons.gridx=1;
		
		textChave = new TTextField(16, TTextField.TEXTO);
		textChave.setPreferredSize(new Dimension(150, 20));
		textChave.setMinimumSize(new Dimension(150,20));
		getPanelCentral().add(textChave,cons);
		
		cons.gridx=0;
		cons.gridy=1;
		
		JLabel lblCodigo = ComponenteFactory.novoJLabel("Código:",new Dimension(85, 20));
		lblCodigo.setMinimumSize(new Dimension(85,20));
		getPanelCentral().add(lblCodigo,cons);
		cons.gridx=1;
		
		textCodigo.setPreferredSize(new Dimension(200 , 20));
		textCodigo.setMinimumSize(new Dimension(200,20));
		getPanelCentral().add(textCodigo,cons);

		cons.gridx = 0;
		cons.gridy = 2;
		
		JLabel lblLote = ComponenteFactory.novoJLabel("Lote:",new Dimension(85, 20));
		lblLote.setMinimumSize(new Dimension(85,20));
		getPanelCentral().add(lblLote,cons);
		cons.gridx=1;
		
		textLote.setPreferredSize(new Dimension(200, 20));
		textLote.setMinimumSize(new Dimension(200,20));
		getPanelCentral().add(textLote,cons);
		
		cons.gridx=0;
		cons.gridy=3;
		
		JLabel lblAgente = ComponenteFactory.novoJLabel("Agente:", new Dimension(85, 20));
		lblAgente.setMinimumSize(new Dimension(85,20));
		getPanelCentral().add(lblAgente,cons);
		cons.gridx=1;
		
		textAgente.setPreferredSize(new Dimension(200, 20));
		textAgente.setMinimumSize(new Dimension(200,20));
		getPanelCentral().add(textAgente,cons);
		
		textSenha.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cons.gridx=0;
		cons.gridy=4;
		
		JLabel lblSenha = ComponenteFactory.novoJLabel("Senha:",new Dimension(85, 20));
		lblSenha.setMinimumSize(new Dimension(85,20));
		getPanelCentral().add(lblSenha,cons);
		cons.gridx=1;
		
		textSenha.setPreferredSize(new Dimension(200, 20));
		textSenha.setMinimumSize(new Dimension(200,20));
		getPanelCentral().add(textSenha,cons);

		cons.gridx = 0;
		cons.gridy = 5;

		JLabel lblService = ComponenteFactory.novoJLabel("Web Services:", new Dimension(100, 20));
		lblSenha.setMinimumSize(new Dimension(100,20));
		getPanelCentral().add(lblService, cons);
		cons.gridx=1;
		
		textEndWebService.setPreferredSize(new Dimension(200, 20));
		textEndWebService.setMinimumSize(new Dimension(200,20));
		getPanelCentral().add(textEndWebService, cons);
		
		cons.gridx = 0;
		cons.gridy = 6;
		
		cons.gridx = 0;
		cons.gridy = 6;

		JLabel lblResultado = ComponenteFactory.novoJLabel("Web Service resultado:", new Dimension(100, 20));
		getPanelCentral().add(lblResultado,cons);
		cons.gridx=1;
		
		textEndResultado.setPreferredSize(new Dimension(200, 20));
		textEndResultado.setMinimumSize(new Dimension(200,20));
		getPanelCentral().add(textEndResultado, cons);
		
		cons.gridx=0;
		cons.gridy=7;
		cons.gridwidth=2;
		
		getPanelCentral().add(checkEnviaLoteUsandoWebService, cons);
		
		// Resetting gridy to 7 and incrementing puts checkMedico on row 8. The next block likewise
		// gives row 9, and each later ++ moves one row down, so the last check box lands on row
		// 13.
		cons.gridx=0;
		cons.gridy=7;
		cons.gridy++;
		cons.gridwidth=2;
		
		getPanelCentral().add(checkMedico, cons);
		
		cons.gridx=0;
		cons.gridy=8;
		cons.gridy++;
		cons.gridwidth=2;
		getPanelCentral().add(checkEnterNoResultado, cons);
		cons.gridy++;
		getPanelCentral().add(checkEnvioAutomatico, cons);
		
		// Selecting automatic sending also selects batch sending by web service, and unticking web
		// service clears automatic sending. These ActionListeners react only to user clicks,
		// because the setSelected calls in setXML do not fire action events.
		checkEnvioAutomatico.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(checkEnvioAutomatico.isSelected()){
					checkEnviaLoteUsandoWebService.setSelected(true);
				}
			}
		});
		
		checkEnviaLoteUsandoWebService.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!checkEnviaLoteUsandoWebService.isSelected()){
					checkEnvioAutomatico.setSelected(false);
				}
			}
		});
		cons.gridy++;
		getPanelCentral().add(checkImportarXls, cons);
		cons.gridy++;
		getPanelCentral().add(checkUrgente, cons);
		cons.gridy++;
		getPanelCentral().add(checkImportarResultadoPdf, cons);
		textChave.setHorizontalAlignment(SwingConstants.RIGHT);
		// The later pack and setSize replace this size, so the dialog ends up 410 by 390, centred
		// on screen, with focus requested on the key field.
		pack();
		setSize(new Dimension(360, 350));
		
		textChave.setHorizontalAlignment(SwingConstants.RIGHT);
		pack();
		setSize(new Dimension(410, 390));
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textChave);

	}
	
	/**
	 * Reads the check box's current state, so the result reflects what is ticked on screen, not
	 * necessarily what was last saved.
	 */
	public boolean isImportarResultadoPdf(){
		return checkImportarResultadoPdf.isSelected();
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a warning, moves focus to
	 * that field and returns false.
	 */
	@Override
	public boolean acaoOk() {
		
		// Agent, password and web-service address are required only when batch sending by web
		// service is ticked; the result address is never checked.
		if(checkEnviaLoteUsandoWebService.isSelected()){
			if(Funcoes.textoVazio(textAgente.getText())){
				Funcoes.mensagem(this, "Informe o campo agente.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textAgente);
				return false;
			}
			
			if(Funcoes.textoVazio(textSenha.getText())){
				Funcoes.mensagem(this, "Informe o campo senha.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			}
			
			if(Funcoes.textoVazio(textEndWebService.getText())){
				Funcoes.mensagem(this, "Informe o campo web services.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textEndWebService);
				return false;
			}
		}
		
		// The key must be exactly 16 characters after trimming: a 16-character key with
		// surrounding spaces passes, while 15 or 17 characters fail.
		if(Funcoes.textoVazio(textChave.getText()) || textChave.getText().trim().length() != 16){
			Funcoes.mensagem(this, "Não foi especificado uma chave válida", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textChave);
			return false;
		}
		
		// The code must be one or more digits and nothing else, with no trimming: 123 passes,
		// while an empty field, 12a, or 123 with a trailing space fails.
		if(!textCodigo.getText().matches("\\d+")){
			Funcoes.mensagem(this, "Não foi especificado um código válido", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigo);
			return false;
		}
		return true;
	}
}
