/*
 * Swing dialog that edits the Unimed Guaxupé operator-integration settings and converts them to
 * and from an XML string. The caller loads a saved configuration with setXML, shows the dialog,
 * and after OK reads the result back with getXML. Between those calls the only shared state is the
 * text fields, the checkbox and the station description label. A station code is resolved to a
 * description through EstacaoService when txtEstacao loses focus, on F2, or from the search
 * button. validaCampos checks that label, and acaoOk hands its result to the superclass as the OK
 * outcome.
 */
package evtevex.integracaooperadoras.sistemas.unimed.guaxupe;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorIntegracaoOperadoraGuaxupe extends AbstractDialogoOKCancelar{

	  // ATRIBUTOS	
	  public final static   String   TAG_INTEGRACAO_SENHA = 			"senha";
	  public final static   String   TAG_INTEGRACAO_USUARIO = 			"login";	
	  public final static   String   TAG_INTEGRACAO_ENDERECO = 		"endereco";
	  public final static   String   TAG_INTEGRACAO_SOLICITARPROCEDIMENTO = "proc";
	  /**
	   * getXML always writes this tag with an empty value, and setXML never reads it, so the
	   * dialog neither shows nor keeps a token.
	   */
	  public final static   String   TAG_INTEGRACAO_TOKEN = "token";
	  
	  /**
	   * getXML nests every setting field inside this wrapper tag, which sits inside
	   * integracaooperadora.
	   */
	  public final static 	 String   TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDGUAXUPE = "integracaounimedguaxupe";
	  private static	String   TITULO  = "Configurando integração Unimed Guaxupé";
	  
	  private JLabel labelEstacao  = new JLabel("Estação integradora:");
	  private JLabel labelWebService = new JLabel("Endereço (Link):");
	  private JLabel labelUsuario  = new JLabel("Login:");
	  private JLabel labelSenha = new JLabel("Senha:");
	  /**
	   * Shows the looked-up station's description; the literal text "Não cadastrado" here marks an
	   * unknown code and makes validaCampos refuse OK.
	   */
	  private JLabel labelVEstacao = new JLabel();
	  private JLabel labelSolicitarProcedimento = new JLabel("Solicitar Procedimento: ");
	  /**
	   * Serialized under the proc tag as "t" when checked and "f" otherwise.
	   */
	  private JCheckBox checkBoxSolicitarProcedimento = new JCheckBox("");
	  private TTextField txtEstacao = new TTextField(10, TTextField.INTEIRO);
	  private TTextField txtUsuario = new TTextField(310);
	  private TTextField txtSenha = new TTextField(310);
	  private TTextField txtEndereco = new TTextField(310);
	  private JButton buttonEstacao = new JButton();  
	  private JPanel panelCentral = new JPanel();  
	
	// CONSTRUTOR
	
	public static ConfiguradorIntegracaoOperadoraGuaxupe novaInstancia(Window pai){
		if(pai instanceof Dialog)
			return new ConfiguradorIntegracaoOperadoraGuaxupe((Dialog)pai);
		else
			return new ConfiguradorIntegracaoOperadoraGuaxupe((Frame)pai);
	}	
	
	public ConfiguradorIntegracaoOperadoraGuaxupe(Dialog pai){
		super(pai, TITULO);
		montaTela();
    }
	
	public ConfiguradorIntegracaoOperadoraGuaxupe(Frame pai){
		super(pai,TITULO);	  
		montaTela();
  	}
	
	/**
	 * Builds the layout once per instance on a GridBagLayout, with fixed-size labels (140x20),
	 * fields (343x20, station 70x20) and one label/value pair per row. The station row also holds
	 * the search button and the description label. It then wires the listeners and adds the
	 * superclass button panel at the bottom.
	 */
	private void montaTela(){
		
		setResizable(false);
		setSize(new Dimension(505,170));
		setLayout(new BorderLayout());		
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		ScreenUtil.setBorda(new Component[]{labelVEstacao}, new TitledBorder(""));
		
		ScreenUtil.centralizar(this);
		
		Dimension d2 = new Dimension(343,20);
		Dimension db = new Dimension(20,20);
		Dimension dc = new Dimension(70,20);
		Dimension d3 = new Dimension(140,20);		
		
		labelWebService.setMinimumSize(d3);
		labelWebService.setPreferredSize(d3);
		labelWebService.setMaximumSize(d3);
		labelWebService.setSize(d3);
		
		labelEstacao.setSize(d3);
		labelEstacao.setMinimumSize(d3);
		labelEstacao.setPreferredSize(d3);
		labelEstacao.setMaximumSize(d3);
		
		labelSenha.setSize(d3);
		labelSenha.setMinimumSize(d3);
		labelSenha.setPreferredSize(d3);
		labelSenha.setMaximumSize(d3);
		
		labelUsuario.setSize(d3);
		labelUsuario.setMinimumSize(d3);
		labelUsuario.setPreferredSize(d3);
		labelUsuario.setMaximumSize(d3);
		
		labelSolicitarProcedimento.setSize(d3);
		labelSolicitarProcedimento.setMinimumSize(d3);
		labelSolicitarProcedimento.setPreferredSize(d3);
		labelSolicitarProcedimento.setMaximumSize(d3);
		
		
		txtEstacao.setPreferredSize(dc);
		txtEstacao.setMinimumSize(dc);
		txtEstacao.setSize(dc);

		txtEndereco.setPreferredSize(d2);
		txtEndereco.setMinimumSize(d2);
		txtEndereco.setSize(d2);

		txtUsuario.setPreferredSize(d2);
		txtUsuario.setMinimumSize(d2);
		txtUsuario.setSize(d2);
		
		txtSenha.setPreferredSize(d2);
		txtSenha.setMinimumSize(d2);
		txtSenha.setSize(d2);
		
		buttonEstacao.setPreferredSize(db);
		buttonEstacao.setMinimumSize(db);
		// Because the button cannot take focus, clicking it does not take focus from txtEstacao,
		// so the click does not fire the focusLost lookup before the search opens.
		buttonEstacao.setFocusable(false);
		Funcoes.imagemPesquisa(buttonEstacao);
		
		labelVEstacao.setPreferredSize(new Dimension(253,20));		
		labelVEstacao.setMinimumSize(new Dimension(253, 20));
		labelVEstacao.setSize(new Dimension(253, 20));
		
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		// A one-pixel bottom inset separates the rows.
		c.insets = new Insets(0, 0, 1, 0);
		
		c.gridx = 0;
		c.gridy = 0;				
		panelCentral.add(labelEstacao,c);
		
		c.gridx++;
		panelCentral.add(txtEstacao,c);
		
		c.gridx++;
		panelCentral.add(buttonEstacao,c);
		
		c.gridx++;
		panelCentral.add(labelVEstacao,c);
		
		// Each new row resets gridx to 0 and advances gridy.
		c.gridx = 0;
		c.gridy++;		
		c.gridwidth = 4;
		panelCentral.add(labelWebService,c);
		
		c.gridx++;		
		panelCentral.add(txtEndereco,c);
		
		c.gridx = 0;
		c.gridy++;		
		panelCentral.add(labelUsuario,c);
		
		c.gridx++;		
		panelCentral.add(txtUsuario,c);
		
		c.gridx = 0;
		c.gridy++;		
		panelCentral.add(labelSenha,c);
		
		c.gridx++;		
		panelCentral.add(txtSenha,c);
		
		c.gridx = 0;
		c.gridy++;		
		panelCentral.add(labelSolicitarProcedimento,c);
		
		c.gridx++;		
		panelCentral.add(checkBoxSolicitarProcedimento,c);
		
		
		montaListeners();
		add(panelCentral,BorderLayout.CENTER);
		add(this.getPanelBotoesDireita(), BorderLayout.SOUTH);
	}
	
	/**
	 * Wires the three ways of filling the station: F2 in txtEstacao and the button both open the
	 * EstacaoService search, while leaving txtEstacao looks up the typed code directly. The window
	 * listener puts the first focus on txtEstacao.
	 */
	private void montaListeners(){
		
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only F2 pressed inside txtEstacao starts the search; the event is not consumed,
				// so other keys reach the field as usual.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					 if (e.getSource() == txtEstacao) {  
						 pesquisaEstacao();						
	     	     }
				}
				
			}
			
		};
		
		FocusAdapter focusAdapter = new FocusAdapter() {
			@Override
	    	public void focusLost(FocusEvent e) {
				// Each time txtEstacao loses focus, the lookup re-runs on its current text,
				// keeping the description label in step with edits.
				if (e.getSource() == txtEstacao) { 
	    			 buscaEstacao(txtEstacao.getText());	
	             }
	    	}
		};
		
		buttonEstacao.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				EstacaoService estacaoService = new EstacaoService();
				EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorIntegracaoOperadoraGuaxupe.this, new EstacaoVO(), "Pesquisando estações", true);
				
				// A null search result clears both the code and the description.
				if(estacaoVO != null){
					txtEstacao.setText(estacaoVO.getCodigo().toString());
					labelVEstacao.setText(estacaoVO.getDescricao());
				}
				else{
					txtEstacao.clear();
					labelVEstacao.setText("");
				}
			}
		});
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened( WindowEvent e ){
			  super.windowOpened(e);
			  // The first focus goes to the station field, which is also the first field
			  // validaCampos checks.
			  ScreenUtil.requisitarFoco(txtEstacao);
			} 
		});		
		
		txtEstacao.addFocusListener(focusAdapter);
		txtEstacao.addKeyListener(keyAdapter);		
	}
	
	/**
	 * Resolves a typed code. Blank text clears the field and label. A found station rewrites the
	 * field with the VO's code and shows its description. No match keeps the typed text and shows
	 * "Não cadastrado". An exception shows an error, clears both and returns focus to the field.
	 * Example: an unknown code stays in the field with the label "Não cadastrado", which
	 * validaCampos then rejects.
	 */
	private void buscaEstacao(String codigoEstacao){
		if(Funcoes.textoVazio(codigoEstacao)){
			txtEstacao.clear();
			labelVEstacao.setText("");
			return;
		}
		
		try {
			EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
			
			if(estacaoVO != null){
				txtEstacao.setText(estacaoVO.getCodigo().toString());
				labelVEstacao.setText(estacaoVO.getDescricao());
			}
			else{
				labelVEstacao.setText("Não cadastrado");
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
			txtEstacao.clear();
			labelVEstacao.setText("");
			ScreenUtil.requisitarFoco(txtEstacao);
		}
	}
	
	/**
	 * Clears the field and label before searching, so closing the search without a choice leaves
	 * both empty, the same end state as the button's null branch.
	 */
	private void pesquisaEstacao(){
		txtEstacao.clear();
		labelVEstacao.setText("");
		
		EstacaoService estacaoService = new EstacaoService();
		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
		
		if(estacaoVO != null){
			txtEstacao.setText(estacaoVO.getCodigo().toString());
			labelVEstacao.setText(estacaoVO.getDescricao());
		}			
	}

	/**
	 * Seta o XML do convênio dentro da configuração de integração.	
	 * @param xml
	 */
	public void setXML(String xml) {
		// Blank input leaves every field at its current value.
		if(!Funcoes.textoVazio(xml)){			
			
			// Narrows the text to the content of integracaooperadora; if the protocolo found there
			// does not match UNIMEDGUAXUPE, nothing is loaded.
			xml = StringUtil.getValor(xml, "integracaooperadora");
			if(isGuaxupe(xml)){
				String aux = StringUtil.getValor(xml,"estacao");
				
				// Loading a station also runs the lookup, so the description label that
				// validaCampos inspects gets filled.
				if(!Funcoes.textoVazio(aux)){
					txtEstacao.setText(aux);
					buscaEstacao(aux);
				}
				
				aux = StringUtil.getValor(xml,TAG_INTEGRACAO_SENHA);
				// Each value overwrites its field only when non-blank, so an absent or empty tag
				// keeps the field's current text.
				if(!Funcoes.textoVazio(aux))
					txtSenha.setText(aux);
							
			    aux = StringUtil.getValor(xml,TAG_INTEGRACAO_USUARIO);
				if(!Funcoes.textoVazio(aux))
					txtUsuario.setText(aux);								     	     
			    
			    aux = StringUtil.getValor(xml,TAG_INTEGRACAO_ENDERECO);
				if(!Funcoes.textoVazio(aux))
					txtEndereco.setText(aux);
				
			    aux = StringUtil.getValor(xml,TAG_INTEGRACAO_SOLICITARPROCEDIMENTO);
				// Only "t" checks the box; any other non-blank value unchecks it, and a blank
				// value leaves it as it is.
				if(!Funcoes.textoVazio(aux))
					checkBoxSolicitarProcedimento.setSelected(aux.equals("t"));
			    						
			}
		}
	}
	
	/**
	 * Serializes the current field values, trimming login, password and address but not the
	 * station code. The layout is integracaooperadora > integracaounimedguaxupe, with the
	 * UNIMEDGUAXUPE protocol description first, which is the form isGuaxupe accepts when the XML
	 * is loaded again. If the builder throws, the method shows an error and returns null.
	 */
	public String getXML(){
		XMLStringBuilder xml = new XMLStringBuilder();
		
			try {
				xml.abrir("integracaooperadora");
					xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDGUAXUPE);
					xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE.getDescricao());
					
					xml.escrever("estacao", txtEstacao.getText());
					xml.escrever(TAG_INTEGRACAO_USUARIO, txtUsuario.getText().trim());
					xml.escrever(TAG_INTEGRACAO_SENHA, txtSenha.getText().trim());
					xml.escrever(TAG_INTEGRACAO_ENDERECO, txtEndereco.getText().trim());
					xml.escrever(TAG_INTEGRACAO_TOKEN, "");
					xml.escrever(TAG_INTEGRACAO_SOLICITARPROCEDIMENTO, checkBoxSolicitarProcedimento.isSelected() ? "t" : "f");
						
					xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDGUAXUPE);
				xml.fechar("integracaooperadora");
				
				
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
				return null;
			}   
		    
		    return xml.getXML();
	}
	
	/**
	 * Compares the trimmed protocolo text with the trimmed UNIMEDGUAXUPE description; blank XML
	 * never matches.
	 */
	private boolean isGuaxupe(String xml) {
		if(!Funcoes.textoVazio(xml))
			return StringUtil.getValor(xml, "protocolo").
		    trim().equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE.getDescricao().trim());
		
		return false;
	}
	

	/**
	 * The superclass OK hook receives the validation result directly.
	 */
	@Override
	protected boolean acaoOk() {
		return validaCampos();
	}

	/**
	 * Checks the fields in screen order and stops at the first failure, showing a warning and
	 * focusing that field. A station whose label reads "Não cadastrado" (in any case) counts as
	 * missing. Returns true only when station, login, password and address are all filled; the
	 * checkbox is not validated.
	 */
	private boolean validaCampos() {
		if (Funcoes.textoVazio(txtEstacao) || labelVEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtEstacao);
			return false;
		}
		if (Funcoes.textoVazio(txtUsuario)) {
			Funcoes.mensagem(this, "O usuário da operadora de saúde deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtUsuario);
			return false;
		}
		if (Funcoes.textoVazio(txtSenha)) {
			Funcoes.mensagem(this, "A senha da operadora de saúde deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtSenha);
			return false;
		}
		if (Funcoes.textoVazio(txtEndereco)) {
			Funcoes.mensagem(this, "O endereço do Web Service deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtEndereco);
			return false;
		}
		return true;
	}
	  
}
