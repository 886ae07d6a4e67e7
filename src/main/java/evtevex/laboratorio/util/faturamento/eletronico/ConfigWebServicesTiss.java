package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Esta classe e responsavel por exibir uma tela de
 * configuracao dos services tiss.
 * 
 */
public class ConfigWebServicesTiss extends JDialog implements ActionListener
{
	
	/** Atributo que contem o checkbox da elegibilidade. */
	private JCheckBox checkBoxElegibilidade 	= new JCheckBox("Verificar elegibilidade");
	/** Atributo que contem o checkbox dos procedimentos. */
	private JCheckBox checkBoxProcedimentos 	= new JCheckBox("Solicitar procedimentos");
	/** Atributo que contem o checkbox do status de autorizacao. */
	private JCheckBox checkBoxAutorizacao 		= new JCheckBox("Solicitar autoriza\u00e7\u00e3o");
	/** Atributo que contem o botao de configuracao da elegibilidade. */
	private JButton buttonElegebilidade 	= new JButton("Configurar");
	/** Atributo que contem o botao de configuracao de procedimentos. */
	private JButton buttonProcedimentos 	= new JButton("Configurar");
	/** Atributo que contem o botao de configuracao do status de autorizacao. */
	private JButton buttonAutorizacao 		= new JButton("Configurar");
	
	/**
	 * Set in iniciar and read only by retorno to pick which XML key to return.
	 */
	private boolean isElebilidade 	= false;
	private boolean isProcedimento 	= false;
	
	private JButton buttonOk 		= ComponenteFactory
		.novoJButton("Ok", 'O', this, null, null);
	private JButton buttonCancelar 	= ComponenteFactory
		.novoJButton("Cancelar", 'C', this, null, null);
	
	/**
	 * Replaced by the map given to the constructor, so this instance is never used.
	 */
	private Map<String, String> mapsConfigWebService = new HashMap<String, String>();
	
	/**
	 * Holds an XML value only while one configuration button is handled.
	 */
	private String xml;
	
	private boolean ok = false;
	
	/**
	 * Dialogo para configuracao dos webservices tiss.
	 * @param owner
	 * @param isElebilidade
	 * @param isProcedimento
	 * @param mapsConfigWebServiceTemp
	 * @return uma nova instancia de ConfigWebServicesTiss, ou null se o owner
	 *         nao for Dialog nem Frame
	 */
	public static ConfigWebServicesTiss novaInstancia(final Object owner,final boolean isElebilidade,
			final boolean isProcedimento, final Map<String, String> mapsConfigWebServiceTemp)
	{
		// Any other owner type gets null. For Dialog and Frame owners, the dialog has already been
		// shown and closed when it is returned.
		if (owner instanceof Dialog)
		{
			return new ConfigWebServicesTiss((Dialog) owner ,
				"Configurando WebServices Tiss",isElebilidade,isProcedimento,mapsConfigWebServiceTemp);
		}
		if (owner instanceof Frame)
		{
			return new ConfigWebServicesTiss((Frame) owner,
				"Configurando WebServices Tiss",isElebilidade,isProcedimento,mapsConfigWebServiceTemp);
		}
		return null;
	}
	
	/**
	 * Construtor para ser instanciando a classe a partir de uma janela modal.
	 * 
	 * @param pai
	 *            <code>Dialog</code> que instanciou esta classe e que sera' pai
	 *            da mesma (esta classe fica a frente da janela que a gerou)
	 *            
	 * @param titulo
	 *            o <code>String</code> com o titulo da janela, que neste caso deve ser
	 *            a acao do parametro passado
	 *            
	 * @param isElebilidade
	 *            <code>boolean</code> <code>true</code> se for classe de elegibilidade
	 *            
	 * @param isProcedimento
	 *            <code>boolean</code> <code>true</code> se for classe de procedimento
	 */
	public ConfigWebServicesTiss(final Dialog pai,final String titulo ,final boolean isElebilidade,
			final boolean isProcedimento, final Map<String, String> mapsConfigWebServiceTemp)
	{
		// The third argument is the modal flag, but iniciar calls setModal(true) before showing,
		// so the dialog is always modal.
		super(pai, titulo, isElebilidade);
		setLocationRelativeTo(pai);
		// The caller's map is edited in place. Checkbox and XML changes stay in it even when the
		// dialog is cancelled. It must not be null, because iniciar reads from it.
		mapsConfigWebService = mapsConfigWebServiceTemp;
		iniciar(titulo,isElebilidade,isProcedimento);
		// The dialog is modal, so this blocks until Ok or Cancel disposes it. Callers read isOk
		// and retorno after the constructor returns.
		setVisible(true);
	}
	
	/**
	 * Construtor para ser instanciando a classe a partir de uma janela modal.
	 * 
	 * @param pai
	 *            <code>Frame</code> que instanciou esta classe e que sera' pai
	 *            da mesma (esta classe fica a frente da janela que a gerou)
	 *            
	 * @param titulo
	 *            o <code>String</code> com o titulo da janela, que neste caso deve ser
	 *            a acao do parametro passado
	 *            
	 * @param isElebilidade
	 *            <code>boolean</code> <code>true</code> se for classe de elegibilidade
	 *            
	 * @param isProcedimento
	 *            <code>boolean</code> <code>true</code> se for classe de procedimento
	 */
	public ConfigWebServicesTiss(final Frame pai,final String titulo ,final boolean isElebilidade,
			final boolean isProcedimento, final Map<String, String> mapsConfigWebServiceTemp)
	{
		super(pai, titulo, isElebilidade);
		setLocationRelativeTo(pai);
		mapsConfigWebService = mapsConfigWebServiceTemp;
		iniciar(titulo,isElebilidade,isProcedimento);
		setVisible(true);
	}
	/**
	 * @return o atributo ok
	 */
	public boolean isOk()
	{
		return ok;
	}
	/**
	 * Inicia a tela de configuracao dos parametros dos webServices
	 * 
	 * @param titulo
	 *            <code>String</code> com o titulo da janela, que neste caso deve ser
	 *            a acao do parametro passado
	 * @param isElegibilidade
	 *            <code>boolean</code> definindo se trata-se da configuracao da
	 *            verificacao de elegibilidade do cartao
	 * @param isProcedimento
	 *            <code>boolean</code> definindo se trata-se da configuracao da
	 *            solicitacao de procedimento
	 */
	private void iniciar(final String titulo ,final boolean isElegibilidade,final boolean isProcedimento)
	{
		// Fixed size. Extra rows would need a larger height here.
		setSize(new Dimension(350, 180));
		setResizable(false);
		setModal(true);
		
		isElebilidade = isElegibilidade;
		this.isProcedimento = isProcedimento;
		
		JPanel panelCentro = new JPanel(new GridBagLayout());
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelCentro.setBorder(new TitledBorder("Configura\u00e7\u00e3o"));
		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);
		setLayout(new BorderLayout());
		add(panelCentro, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		
		// The listeners are registered before the saved values are loaded below. Loading a "true"
		// value fires an item event that writes the flag back and enables the button.
		checkBoxElegibilidade.setPreferredSize(new Dimension(200, 20));
		checkBoxElegibilidade.addItemListener(new ItemListener()
		{
			public void itemStateChanged(final ItemEvent e)
			{
				// Stores the flag as the string "true" or "false", the form read back with
				// Boolean.valueOf below.
				mapsConfigWebService.put("con_pesquisarelegibilidade", 
					""+checkBoxElegibilidade.isSelected());
				buttonElegebilidade.setEnabled(checkBoxElegibilidade.isSelected());
			}
		});
		checkBoxProcedimentos.addItemListener(new ItemListener()
		{
			public void itemStateChanged(final ItemEvent e)
			{
				mapsConfigWebService.put("con_solicitartiss", 
					""+checkBoxProcedimentos.isSelected());
				buttonProcedimentos.setEnabled(checkBoxProcedimentos.isSelected());
			}
		});
		checkBoxAutorizacao.addItemListener(new ItemListener()
		{
			public void itemStateChanged(final ItemEvent e)
			{
				mapsConfigWebService.put("con_statustiss", 
					""+checkBoxAutorizacao.isSelected());
				buttonAutorizacao.setEnabled(checkBoxAutorizacao.isSelected());
			}
		});
		
		buttonElegebilidade.addActionListener(this);
		buttonProcedimentos.addActionListener(this);
		buttonAutorizacao.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancelar.addActionListener(this);
		
		// All buttons start disabled. They are enabled only for checkboxes that end up ticked.
		buttonElegebilidade.setEnabled(false);
		buttonProcedimentos.setEnabled(false);
		buttonAutorizacao.setEnabled(false);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 2, 0);
		panelCentro.add(checkBoxElegibilidade, c);
		c.gridx++;
		panelCentro.add(buttonElegebilidade, c);
		
		c.gridy++;
		c.gridx = 0;
		panelCentro.add(checkBoxProcedimentos, c);
		c.gridx++;
		panelCentro.add(buttonProcedimentos, c);
		
		c.gridy++;
		c.gridx = 0;
		panelCentro.add(checkBoxAutorizacao, c);
		c.gridx++;
		panelCentro.add(buttonAutorizacao, c);
		
		// This empty label, with weight 1 on the diagonal cell, takes the spare space. That keeps
		// the three rows packed at the top left.
		c.gridx++;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		panelCentro.add(new JLabel(), c);
		
		// Boolean.valueOf gives false for a missing key or any text other than "true", so those
		// rows start unticked.
		checkBoxElegibilidade.setSelected(Boolean.valueOf
				(mapsConfigWebService.get("con_pesquisarelegibilidade")));
		checkBoxProcedimentos.setSelected(Boolean.valueOf
				(mapsConfigWebService.get("con_solicitartiss")));
		checkBoxAutorizacao.setSelected(Boolean.valueOf
				(mapsConfigWebService.get("con_statustiss")));
		
		// Syncs the buttons whether or not setSelected fired an item event.
		buttonElegebilidade.setEnabled(checkBoxElegibilidade.isSelected());
		buttonProcedimentos.setEnabled(checkBoxProcedimentos.isSelected());
		buttonAutorizacao.setEnabled(checkBoxAutorizacao.isSelected());
		
		ScreenUtil.centralizar(this);
	}
	
	/**
	 * Trata os eventos desta classe.
	 */
	public void actionPerformed(final ActionEvent e)
	{
		//guia de elegibilidade
		if (e.getSource().equals(buttonElegebilidade))
		{
			// The flag pairs (true,false), (false,true) and (false,false) pick elegibility,
			// procedure and authorisation. These are the same three keys retorno chooses between.
			ConfigurarElegibilidade conf = new ConfigurarElegibilidade(
				this, TipoConfigurarElegibilidade.TIPO_ELEGIBILIDADE);
			
			xml = mapsConfigWebService.get("configElegibilidade");
			conf.setXML(xml);
			conf.setVisible(true);
			// On cancel, xml keeps the previously stored value, so the checkbox below reflects the
			// stored configuration.
			if (conf.isOK())
			{
				xml = conf.getXML();
				mapsConfigWebService.put("configElegibilidade", xml);
			}
			// Ticks the row only if some XML is configured. Through the item listener, this also
			// writes the matching flag to the map.
			checkBoxElegibilidade.setSelected(!Funcoes.textoVazio(xml));
			// Clears the shared field so one button's XML does not carry over to the next.
			xml = "";
		}
		//guia de procedimento
		else if (e.getSource().equals(buttonProcedimentos))
		{
			ConfigurarElegibilidade conf = new ConfigurarElegibilidade
				(this, TipoConfigurarElegibilidade.TIPO_SOLICITAR_PROCEDIMENTOS);
			
			xml = mapsConfigWebService.get("configProcedimento");
			conf.setXML(xml);
			conf.setVisible(true);
			if (conf.isOK())
			{
				xml = conf.getXML();
				mapsConfigWebService.put("configProcedimento", xml);
			}
			checkBoxProcedimentos.setSelected(!Funcoes.textoVazio(xml));
			xml = "";
		}
		//guia de status da autorizacao
		else if (e.getSource().equals(buttonAutorizacao))
		{
			ConfigurarElegibilidade conf = new ConfigurarElegibilidade
				(this, TipoConfigurarElegibilidade.TIPO_SOLICITAR_STATUS_AUTORIZACAO);
			
			xml = mapsConfigWebService.get("configAutorizacao");
			conf.setXML(xml);
			conf.setVisible(true);
			if (conf.isOK())
			{
				xml = conf.getXML();
				mapsConfigWebService.put("configAutorizacao", xml);
			}
			checkBoxAutorizacao.setSelected(!Funcoes.textoVazio(xml));
			xml = "";
		}
		else if (e.getSource().equals(buttonOk))
		{
			// Only this branch sets ok. Cancel and closing the window leave it false.
			ok = e.getSource() == buttonOk;
			dispose();
		}
		else
		{
			// eh cancelar
			dispose();
		}
	}
	
	/**
	 * Retorna as configuracoes de um xml apartir de 
	 * um map com o nome do parametro escolhido pela
	 * instancia da configuracao.
	 * 
	 * @return String com as configuracoes em xml.
	 */
	public String retorno()
	{
		// Elegibility takes precedence when both flags are set. With neither flag set, the
		// authorisation XML is returned. A missing key gives whatever the map's get returns.
		if (isElebilidade)
			return mapsConfigWebService.get("configElegibilidade");
		else
			if (isProcedimento)
				return mapsConfigWebService.get("configProcedimento");
			else
				return mapsConfigWebService.get("configAutorizacao");
	}
	
}
