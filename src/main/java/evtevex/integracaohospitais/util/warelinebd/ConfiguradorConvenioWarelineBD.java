package evtevex.integracaohospitais.util.warelinebd;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dialog for the WarelineBD protocol. It holds a laboratory code, an operator code and a list of
 * hospital convênio IDs, and serializes them as xmlconveniohospital.
 */
public class ConfiguradorConvenioWarelineBD extends AbstractConfiguradorConveniosIntegracaoHospital
{
	private static final String TITULO = "Configurando integração WarelineBD";
	
	/**
	 * These tag names are used both to write and to read the XML. Renaming one stops saved
	 * configurations from loading.
	 */
	public static final String TAG_OPERADOR = "codigoOperador";
	public static final String TAG_LABORATORIO = "codigoLaboratorio";
	public static final String TAG_CONVENIOHOSPITAL = "convenioHospital";
	public static final String TAG_CONVENIOSHOSPITAL = "conveniosHospital";
	public static final String TAG_IDCONVENIO = "idConvenio";

	// Botões de ação
    private JButton buttonOkConv = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonRemoverConfig = ComponenteFactory.novoJButton("Remover Configuração", 'R', this);
    
    // Painel Norte
    //Código Laboratório
    private TTextField textCodigoLaboratorio = new TTextField();
    //Código Operador
    private TTextField textCodigoOperador = new TTextField();
    //Convênio no Hospital
    private TTextField textIdConvenioHospital = new TTextField();

    // painel texto
    private JLabel labelLaboratorio = new JLabel("Laboratório:");
    private JLabel labelOperador = new JLabel("Operador:");
    private JLabel labelConvenioHospital = new JLabel("Convênio Hospital:");
    
    //  Tabela Convenio
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"ID Convênio"});
	private JTable tableConvenio = new JTable(modelo);
	private JScrollPane scrollConvenio = new JScrollPane(tableConvenio);
    
	/**
	 * Set once the user confirms removal, so that validaCampos lets OK close the dialog with every
	 * field empty.
	 */
	private boolean removeuConfiguracaoHospital = false;
	
    //Fábrica da classe dependendo do frame de chamada
    public static AbstractConfiguradorConveniosIntegracaoHospital novaInstancia(Object pai, String xmlIntegracaoHospital)
    {
        if(pai instanceof Frame)
            return new ConfiguradorConvenioWarelineBD((Frame)pai, TITULO, xmlIntegracaoHospital);

        else if(pai instanceof Dialog)
            return new ConfiguradorConvenioWarelineBD((Dialog)pai, TITULO, xmlIntegracaoHospital);

        else
            return null;
    }
    
    public ConfiguradorConvenioWarelineBD(Frame pai, String titulo, String xmlIntegracaoHospital)
    {
	    super(pai, titulo, xmlIntegracaoHospital);

	    // The XML is stored as given, without checking its protocolo tag.
	    this.xmlIntegracaoHospital = xmlIntegracaoHospital;
	    montaTela();
    }
    
	public ConfiguradorConvenioWarelineBD(Dialog pai, String titulo, String xmlIntegracaoHospital)
	{
	   super(pai, titulo, xmlIntegracaoHospital);

	   this.xmlIntegracaoHospital = xmlIntegracaoHospital;
	   montaTela();
	}
	
	private void montaTela()
    {
    	//Recupera o panel principal dialog
    	JPanel panelPrincipal = getPanelCentral();
    	//Cria novos painéis
    	JPanel panelNorte = new JPanel();
    	JPanel panelSul = new JPanel(new BorderLayout());
    	
    	//Seta segundo o formulario
    	panelNorte.setLayout(new GridBagLayout());
    	//Sempre será obrigatório o usuário configurar o convênio
	    this.setUsuarioPodeCancelar(false);
    	// Insere o ícone da dialog
    	setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
    	//Seta a propriedade da dialog como não redimensionável
    	setResizable(false);
    	//Monta o Enter para tab no painel
    	Funcoes.montaEnter(panelPrincipal);
    	
    	// Dimensionando a tela
    	Dimension tamanhoCaixaTexto = new Dimension(418, 20);
    	Dimension tamanhoCaixaTextoMenor = new Dimension(170, 20);
    	
    	// Dimension botoes da dialog
    	buttonOkConv.setMinimumSize(new Dimension(40, 20));
    	buttonOkConv.setPreferredSize(new Dimension(40, 20));

    	// Seta o tamanho da textfield
    	textCodigoLaboratorio.setMinimumSize(tamanhoCaixaTexto);
    	textCodigoLaboratorio.setPreferredSize(tamanhoCaixaTexto);

    	textCodigoOperador.setMinimumSize(tamanhoCaixaTexto);
    	textCodigoOperador.setPreferredSize(tamanhoCaixaTexto);
        
    	textIdConvenioHospital.setMinimumSize(tamanhoCaixaTextoMenor);
    	textIdConvenioHospital.setPreferredSize(tamanhoCaixaTextoMenor);
    	
    	//Seta o tamanho do panel norte
    	panelNorte.setSize(new Dimension(550, 320));
    	
    	//Seta o tamanho das colunas das tabelas
    	modelo.setColumnSize(new int[]{0},tableConvenio);
    	// Instancia o objeto para posicao na tela
    	GridBagConstraints c = new GridBagConstraints();

    	// *************** ATRIBUI OS VALORES A POSIÇÃO ******************
    	// ***************************************************************
    	// Seta a posicao na coluna 0 da linha 0
    	c.gridx = 0;
    	c.gridy = 0;
    	// Seta o valor de alinhamento da dentro da celula
        c.anchor = GridBagConstraints.WEST;
        //Seta o valor do peso sobre o layout
        c.weightx = 0;
        //Seta a largura e o valor de espacamento dentro do painel ou celula
        c.gridwidth = 1;
    	c.insets = new Insets(1, 2, 0, 4);
        // Adiciona o campo no painel
        panelNorte.add(labelLaboratorio, c);
        // Adiciona posicionador sobre a coluna atual
    	// mais um para em seguida por um componente nesta celula
        c.gridx++;
        // colunas ocupadas
        c.gridwidth = 8;
		// Adicionando o componente no painel
    	panelNorte.add(textCodigoLaboratorio, c);
    	// Seta o posicionador relativo sobre a proxima linha   	
    	c.gridy++;
    	c.gridx = 0;            // coluna 
        c.gridwidth = 1;
        // Adiciona o campo no painel
        panelNorte.add(labelOperador, c);
        // Adiciona posicionador sobre a coluna atual
    	// mais um para em seguida por um componente nesta celula
        c.gridx++;
        c.gridwidth = 8;
		// Adicionando o componente no painel
    	panelNorte.add(textCodigoOperador, c);
    	// Seta o posicionador sobre a proxima linha
    	c.gridx = 0;
    	c.gridy++;
    	c.gridwidth = 1;
        // Adicionando o campo no painel
        panelNorte.add(labelConvenioHospital, c);
        // Adiciona posicionador sobre a coluna atual
    	// mais um para em seguida por um componente nesta celula
        c.gridx++;
        c.gridwidth = 6;
        c.insets = new Insets(1, 2, 0, 0);
		// Adicionando o componente no painel
    	panelNorte.add(textIdConvenioHospital, c);
    	// The ID field spans columns 1–6 and the button spans 7–8. The row then ends at column 8,
    	// like the 1 + 8 span of the rows above.
    	c.gridx = 7;
    	c.gridwidth = 2;
    	panelNorte.add(buttonOkConv, c);
    	
    	//Adiciona os componentes ao painel sul
    	panelSul.add(scrollConvenio, BorderLayout.CENTER);
    	
    	
    	//Configura o layout do panelprincipal
    	panelPrincipal.setLayout(new BorderLayout());
    	//Adiciona os painéis
    	panelPrincipal.add(panelNorte, BorderLayout.NORTH);
    	panelPrincipal.add(panelSul, BorderLayout.CENTER);
    	
      //Adiciona o botão de remover configuração no painel de baixo da dialog
        getPanelBotoesEsquerda().add(buttonRemoverConfig);
        
        //Seta o tamanho da dialog
    	setSize(new Dimension(550, 320));
    	//Centraliza a dialog no monitor
    	ScreenUtil.centralizar(this);
    	// Seta o foco para caixa de digitação do texto
    	ScreenUtil.requisitarFoco(textCodigoLaboratorio);
    	
    	//Adiciona o action listenner
    	buttonOkConv.addActionListener(this);
    	
    	//Ao pressionar Delete na tabela, remove o convênio selecionado após confirmação
    	tableConvenio.addKeyListener(new KeyAdapter(){
   			@Override
   			public void keyPressed(KeyEvent e){
   				// Delete removes the selected row only after the user confirms. With no selection
   				// nothing happens.
   				if (e.getKeyCode() == KeyEvent.VK_DELETE)
   				{
   					if(tableConvenio.getSelectedRow()>=0)
   					{
   						if (Funcoes.mensagem(ConfiguradorConvenioWarelineBD.this, "Deseja excluir o registro selecionado?", 
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) 
   								modelo.removeLine(tableConvenio.getSelectedRow());
   	    			}
   				}
   			}
   		});
    	
    	//Preenche os campos com as configurações previamente definidas
    	carregarDados();
    }
	
	 //Método para ações dos botões no dialog
    @Override
    public void actionPerformed(ActionEvent e)
    {
    		// The dialog closes with ok set only when validation passes. Cancel closes it without
    		// setting ok.
    		if(e.getSource()==buttonOK && validaCampos())
            {
                ok=true;
                dispose();
            }

            // ação cancelar
            if(e.getSource()==buttonCancelar)
            {
                dispose();
            }
            if(e.getSource()==buttonOkConv)
            	adicionarConvenio();
            if (e.getSource() == buttonRemoverConfig)
       		 removerConfiguracao();	
    }
    
	/**
	 * Clears every field and the list and flags the removal. The dialog stays open until OK.
	 * getXmlIntegracaoHospital then returns null because the laboratory code is empty.
	 */
	private void removerConfiguracao()
	{
		if (Funcoes.mensagem(this, "Deseja excluir a configuração ?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			limpaCampos();
			getXmlIntegracaoHospital();
			removeuConfiguracaoHospital = true;
		}
	}
    
	private void limpaCampos()
	{
		textCodigoLaboratorio.setText("");
		textCodigoOperador.setText("");
		textIdConvenioHospital.setText("");
		modelo.clear();
	}
	
    /**
     * Checks run in this order: laboratory, operator, at least one convênio. The first failure
     * warns, focuses its field and returns false.
     */
    private boolean validaCampos()
    {
    	// After a removal, empty fields are the expected state.
    	if(removeuConfiguracaoHospital)
    		return true;
    	
    	if(Funcoes.textoVazio(textCodigoLaboratorio.getText()))
        {
            Funcoes.mensagem(this,"O código do Laboratório deve ser informado.",JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textCodigoLaboratorio);
            return false;
        }
    	if(Funcoes.textoVazio(textCodigoOperador.getText()))
        {
            Funcoes.mensagem(this,"O código do operador deve ser informado.",JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textCodigoOperador);
            return false;
        }
    	if(! (modelo.getRowCount() >= 1))
    	{
    		Funcoes.mensagem(this, "ID de Convênio deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textIdConvenioHospital);
            return false;
    	}
    	return true;
    }
    
    /**
     * Adds the typed ID unless an identical one is already listed. The match is exact and
     * case-sensitive.
     */
    private void adicionarConvenio()
    {
    	if(!Funcoes.textoVazio(textIdConvenioHospital))
    	{
    		boolean encontrado = false;
    		for(int i=0; i<modelo.getRowCount(); i++)
    		{
    			// The cast relies on every row holding a String, as both adicionarConvenio and
    			// carregarDados add.
    			String idPlano = (String) modelo.getValueAt(i, 0);
    			if(idPlano.equals(textIdConvenioHospital.getText()))
    			{
    				encontrado = true;
    				break;
    			}
    		}
    		if (!encontrado)
   				modelo.addLine(new Object[]{textIdConvenioHospital.getText()});
   	    	// The field is cleared and refocused even when the ID was a duplicate and nothing was
   	    	// added.
   	    	textIdConvenioHospital.clear();
   	    ScreenUtil.requisitarFoco(textIdConvenioHospital);
    	}
    }

	@Override
	public String getXmlIntegracaoHospital()
    {
    	// A null result means no configuration. Operator and list are written even when empty, for
    	// example <codigoOperador></codigoOperador><conveniosHospital></conveniosHospital>.
    	if (!Funcoes.textoVazio(textCodigoLaboratorio.getText())) 
    	{
		   StringBuilder buf = new StringBuilder();
		   buf.append("<").append("xmlconveniohospital").append(">");
		   buf.append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.WARELINEBD.getNome()).append("</").append("protocolo").append(">");
		   buf.append("<").append(TAG_LABORATORIO).append(">").append(textCodigoLaboratorio.getText()).append("</").append(TAG_LABORATORIO).append(">");
		   buf.append("<").append(TAG_OPERADOR).append(">").append(textCodigoOperador.getText()).append("</").append(TAG_OPERADOR).append(">");
		   buf.append("<").append(TAG_CONVENIOSHOSPITAL).append(">");
		   for(int i=0; i<modelo.getRowCount(); i++)
		   {
			   // Each row becomes
			   // <convenioHospital><idConvenio>ID</idConvenio></convenioHospital>, in table order.
			   String codigoPlano = (String) modelo.getValueAt(i, 0);
			   buf.append("<").append(TAG_CONVENIOHOSPITAL).append(">");
			   buf.append("<").append(TAG_IDCONVENIO).append(">").append(codigoPlano).append("</").append(TAG_IDCONVENIO).append(">");
			   buf.append("</").append(TAG_CONVENIOHOSPITAL).append(">");
		   }
		   buf.append("</").append(TAG_CONVENIOSHOSPITAL).append(">");
		   buf.append("</").append("xmlconveniohospital").append(">");
		   return buf.toString();
    	}
    	else
    		return null;
    }
	
	/**
	 * Rebuilds the form from the saved XML. Empty operator or laboratory values leave their fields
	 * blank.
	 */
	private void carregarDados()
	{
		if (!Funcoes.textoVazio(xmlIntegracaoHospital)) 
		{
			String operador = StringUtil.getValor(xmlIntegracaoHospital, TAG_OPERADOR);
			String laboratorio = StringUtil.getValor(xmlIntegracaoHospital, TAG_LABORATORIO);
			String convenios = StringUtil.getValor(xmlIntegracaoHospital, TAG_CONVENIOSHOSPITAL);
			// Each convenioHospital element yields one table row from its idConvenio.
			String[] convenio = StringUtil.getValores(convenios, TAG_CONVENIOHOSPITAL);
			
			if(!Funcoes.textoVazio(operador))
				textCodigoOperador.setText(operador);
			if(!Funcoes.textoVazio(laboratorio))
				textCodigoLaboratorio.setText(laboratorio);
			// Unlike adicionarConvenio, repeated IDs in the saved XML are not filtered here.
			for(String conv : convenio)
			{
				String con = StringUtil.getValor(conv, TAG_IDCONVENIO);
				modelo.addLine(new String[]{con});
			}
		}
	}
}
