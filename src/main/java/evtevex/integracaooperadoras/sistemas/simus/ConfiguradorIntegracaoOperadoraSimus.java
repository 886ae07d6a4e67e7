/*
 * Edits the SIMUS integration settings in an OK/Cancel dialog: the integrating station, an
 * integration key, and the addresses of two web services. setXML fills the fields from a stored
 * configuration string, but only when its protocolo tag matches SIMUS. getXML writes the fields
 * back as an integracaooperadora element. The station code can be typed and is resolved when the
 * field loses focus, or picked through a search opened by F2 or the button beside it. acaoOk
 * refuses confirmation until a known station and all three text fields are filled.
 */
package evtevex.integracaooperadoras.sistemas.simus;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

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
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class ConfiguradorIntegracaoOperadoraSimus extends AbstractDialogoOKCancelar {

	/**
	 * Tag names shared by setXML and getXML, so that a string written by getXML reads back into
	 * the same fields.
	 */
	public static final String TAG_INTEGRACAO_CHAVE			  = "chave";
	public static final String TAG_INTEGRACAO_WS_RESGATE	  = "enderecoWBResgate";
	public static final String TAG_INTEGRACAO_WS_RESULTADOS = "enderecoWBResultados";
	
	private static String     TITULO = "Configurando integração SIMUS";
	
  private JLabel    labelEstacao    = new JLabel("Estação integradora:");
  private JLabel    labelChave      = new JLabel("Chave de Integração:");
  private JLabel    labelWSResgate  = new JLabel("Web Service Resgate:");
  private JLabel    labelWSResultado= new JLabel("Web Service Resultados:");  
  /**
   * Shows the resolved station description, or "Não cadastrado" after a failed lookup; acaoOk
   * reads this text to reject an unknown station.
   */
  private JLabel    labelVlrEstacao = new JLabel();
  
  private TTextField txtEstacao   = new TTextField(10,TTextField.INTEIRO);
  private TTextField txtChave  		= new TTextField(30);
  private TTextField txtWSResgate		= new TTextField(350);
  private TTextField txtWSResultado	= new TTextField(350); 
  
  private JButton buttonEstacao = new JButton();	 
  
  /**
   * Picks the constructor that matches the owner type. Any window that is not a Dialog is cast to
   * Frame, so any other Window subtype throws ClassCastException, and null goes to the Frame
   * constructor.
   */
  public static ConfiguradorIntegracaoOperadoraSimus novaInstancia(Window pai) {
  	
  	if (pai instanceof Dialog)
  		return new ConfiguradorIntegracaoOperadoraSimus((Dialog) pai);
  	else
  		return new ConfiguradorIntegracaoOperadoraSimus((Frame) pai);
  }
  
  public ConfiguradorIntegracaoOperadoraSimus(Dialog pai) {
  	super(pai, TITULO);
  	
  	montaTela();
  }
  
  public ConfiguradorIntegracaoOperadoraSimus(Frame pai) {
  	
    super(pai, TITULO);
    
    montaTela();
  }
  
  /**
   * Lays out a four-column GridBag grid. The first row holds the label, station code, search
   * button and description. Each of the other three rows puts a label in column 0 and a field
   * spanning columns 1 to 3.
   */
  private void montaTela() {
  	
    setResizable(false);
    setSize(new Dimension(480, 175));
    ScreenUtil.centralizar(this);
    
    txtEstacao.setPreferredSize(new Dimension(80, 20));
    txtEstacao.setMinimumSize(txtEstacao.getPreferredSize());

    // A preferred width of 1 stops the field from asking for width by its column count; fill
    // HORIZONTAL with weightx 1 then stretches it over the free width.
    txtChave.setPreferredSize(new Dimension(1, 20));
    txtChave.setMinimumSize(txtChave.getPreferredSize());

    txtWSResgate.setPreferredSize(new Dimension(1, 20));
    txtWSResgate.setMinimumSize(txtWSResgate.getPreferredSize());

    txtWSResultado.setPreferredSize(new Dimension(1, 20));
    txtWSResultado.setMinimumSize(txtWSResultado.getPreferredSize());
   
    // Fixed 20x20 square. Since it is not focusable, Tab goes from the code field straight to the
    // key field.
    buttonEstacao.setPreferredSize(new Dimension(20, 20));
    buttonEstacao.setSize(buttonEstacao.getPreferredSize());
    buttonEstacao.setMinimumSize(buttonEstacao.getPreferredSize());
    buttonEstacao.setMaximumSize(buttonEstacao.getPreferredSize());
    buttonEstacao.setFocusable(false);    
    
    Funcoes.imagemPesquisa(buttonEstacao); 
    
    labelVlrEstacao.setPreferredSize(new Dimension(1, 20));
    labelVlrEstacao.setMinimumSize(labelVlrEstacao.getPreferredSize());
    ScreenUtil.setBorda(new Component[] {labelVlrEstacao}, new TitledBorder(""));    
    
    montaListeners();

    getPanelCentral().setLayout(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.anchor=GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 0, 0);
    c.weightx = 0;
    c.weighty = 0;
    getPanelCentral().add(labelEstacao ,c);    
    c.gridx++;
    getPanelCentral().add(txtEstacao ,c);    
    c.gridx++;
    getPanelCentral().add(buttonEstacao ,c);    
    // Fill stays HORIZONTAL for every later cell, including the three lower rows, so the
    // description and all text fields stretch.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx++;
    c.weightx = 1;
    getPanelCentral().add(labelVlrEstacao ,c);
    
    // weightx goes back to 0 so the label column takes no extra width. The field below spans three
    // columns so it lines up with the code, button and description above.
    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    getPanelCentral().add(labelChave,c);
    c.gridx++;
    c.gridwidth = 3;
    c.weightx = 1;
    getPanelCentral().add(txtChave,c);
    
    c.gridx = 0;
    c.gridy++;
    // gridwidth must be reset to 1 because the previous row left it at 3.
    c.gridwidth = 1;
    c.weightx = 0;
    getPanelCentral().add(labelWSResgate,c);
    c.gridx++;
    c.gridwidth = 3;
    c.weightx = 1;
    getPanelCentral().add(txtWSResgate,c);
    
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 0;
    getPanelCentral().add(labelWSResultado,c);
    c.gridx++;
    c.gridwidth = 3;
    c.weightx = 1;
    getPanelCentral().add(txtWSResultado,c);
    
    ScreenUtil.requisitarFoco(txtEstacao);
  }
  
  /**
   * F2 in the station field and the button both open the station search, and losing focus resolves
   * a typed code. Focus is requested again once the window opens.
   */
  private void montaListeners() {
  	
    KeyAdapter keyAdapter = new KeyAdapter() {
    
      public void keyPressed(KeyEvent e) {

    		switch (e.getKeyCode()) {

    		case KeyEvent.VK_F2:
    			if (e.getSource() == txtEstacao) {
    				pesquisaEstacao();
    			}
    			break;

      		default:
    		}
      }
    };
  	
    FocusAdapter focusAdapter = new FocusAdapter() {
    	
    	public void focusLost(FocusEvent e) {
    		
    		if (e.getSource() == txtEstacao) {
    			buscaEstacao(txtEstacao.getText());
    		}
    	}
    };
    
    txtEstacao.addKeyListener  (keyAdapter);
    txtEstacao.addFocusListener  (focusAdapter);

    buttonEstacao.addActionListener(
      new ActionListener() {
    		
    		public void actionPerformed(ActionEvent e) {
          
    		  EstacaoService estacaoService = new EstacaoService();
  	  		// Unlike pesquisaEstacao, this clears the fields only when the search returns null, so
  	  		// a cancelled search from the button also empties them.
  	  		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorIntegracaoOperadoraSimus.this, new EstacaoVO(), "Pesquisando estações", true);
  	  		
  	  		if (estacaoVO != null) {
  	  			txtEstacao.setText(estacaoVO.getCodigo().toString());
  	  			labelVlrEstacao.setText(estacaoVO.getDescricao());
  	  		} else {
  	  			txtEstacao.clear();
  	  			labelVlrEstacao.setText("");
  	  		}
    		}
      });
    
    addWindowListener(new WindowAdapter() {
    	
    	public void windowOpened(WindowEvent e) {
    		
    		super.windowOpened(e);
    		
        ScreenUtil.requisitarFoco(txtEstacao);       
      }
    });
  }
  
  /**
   * Blank input clears both fields. A found station rewrites the code with its stored form and
   * shows the description. An unknown code is kept but marked "Não cadastrado", which acaoOk then
   * rejects. A lookup exception shows the error, clears both fields and puts focus back on the
   * code.
   */
  private void buscaEstacao(String codigoEstacao) {
  	
  	if (Funcoes.textoVazio(codigoEstacao)) {
  		txtEstacao.clear();
  		labelVlrEstacao.setText("");
  		return;
  	}
 		
 		try {
 			EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
  		
  		if (estacaoVO != null) {
  			txtEstacao.setText(estacaoVO.getCodigo().toString());
  			labelVlrEstacao.setText(estacaoVO.getDescricao());
  		} else {
  			labelVlrEstacao.setText("Não cadastrado");
  		}
 		} catch (Exception e) {
 			ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
			txtEstacao.clear();
  		labelVlrEstacao.setText("");
  		ScreenUtil.requisitarFoco(txtEstacao);
		}
  }
  
  /**
   * Clears first, so a cancelled search leaves the fields empty rather than showing the previous
   * station.
   */
  private void pesquisaEstacao() {
    	
  	txtEstacao.clear();
  	labelVlrEstacao.setText("");
  	
  	EstacaoService estacaoService = new EstacaoService();
		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
		
		if (estacaoVO != null) {
			txtEstacao.setText(estacaoVO.getCodigo().toString());
			labelVlrEstacao.setText(estacaoVO.getDescricao());
		}
  }
  
	/**
	 * Ignores blank or non-SIMUS input. Otherwise it narrows to the integracaooperadora content
	 * and sets each field only when its tag has a non-blank value, so a missing tag leaves the
	 * current text. The station also goes through buscaEstacao to fill its description.
	 */
	public void setXML(String xml) {
		
		if (!Funcoes.textoVazio(xml) &&
				isSIMUS(xml)) {
			xml = StringUtil.getValor(xml, "integracaooperadora");
			
			if (!Funcoes.textoVazio(xml)) {
				String aux = StringUtil.getValor(xml, "estacao");
				
				if (!Funcoes.textoVazio(aux)) {
					txtEstacao.setText(aux);
					buscaEstacao(aux);
				}
				
				aux = StringUtil.getValor(xml, TAG_INTEGRACAO_CHAVE);
				
				if (!Funcoes.textoVazio(aux)) {
					txtChave.setText(aux);
				}
        
        aux = StringUtil.getValor(xml, TAG_INTEGRACAO_WS_RESGATE);
        
        if (!Funcoes.textoVazio(aux)) {
          txtWSResgate.setText(aux);
        }
        
        aux = StringUtil.getValor(xml, TAG_INTEGRACAO_WS_RESULTADOS);
        
        if (!Funcoes.textoVazio(aux)) {
          txtWSResultado.setText(aux);
        }				
			}
    }	
	}
  
  public String getXML() {
  	
		XMLStringBuilder xml = new XMLStringBuilder();
				
		try {
			xml.abrir("integracaooperadora");
			// The protocol tag is what isSIMUS checks, so a string produced here is accepted again
			// by setXML.
			xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SIMUS.getDescricao());
			// The station code is written as typed, while the other three values are trimmed.
			xml.escrever("estacao", txtEstacao.getText());
			xml.escrever(TAG_INTEGRACAO_CHAVE, txtChave.getText().trim());
			xml.escrever(TAG_INTEGRACAO_WS_RESGATE, txtWSResgate.getText().trim());
			xml.escrever(TAG_INTEGRACAO_WS_RESULTADOS, txtWSResultado.getText().trim());
			
			xml.fechar("integracaooperadora");
			
			return xml.getXML();
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
			// On a builder failure the error is shown and null is returned, so callers get null
			// instead of XML.
			return null;
		}
	}
  
  public static boolean isSIMUS(String xml) {
  	// Exact, case-sensitive comparison against the SIMUS protocol description.
  	return (StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SIMUS.getDescricao()));
  }

	/**
	 * Checks run in a fixed order, and the first failure wins: station, key, retrieval address,
	 * then results address. Each failure warns, focuses the offending field and returns false. The
	 * "Não cadastrado" test ignores case.
	 */
	protected boolean acaoOk() {
		
		if (Funcoes.textoVazio(txtEstacao) || labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "A estação integradora deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtEstacao);
			return false;
		}
		
		if (Funcoes.textoVazio(txtChave)) 
		{
			Funcoes.mensagem(this, "A chave de acesso do laboratório deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtChave);
			return false;
		}
		
		if (Funcoes.textoVazio(txtWSResgate)) 
		{
			Funcoes.mensagem(this, "O endereço do Web Service para resgate dos exames deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtWSResgate);
			return false;
		}		
		
		if (Funcoes.textoVazio(txtWSResultado)) 
		{
			Funcoes.mensagem(this, "O endereço do Web Service para envio dos resultados deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtWSResultado);
			return false;
		}
		
		return true;
	}

}
