package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.DisposeListener;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Modal dialog that edits the list of result tags for an exam. The list moves in and out as XML
 * through getXMLTagsResultado and setXMLTagsResultado. Tags removed here are not dropped: they are
 * kept in listaTagsExcluidos and written back with EXCLUIDA set to true.
 */
class JanelaTagsResultado extends JDialog implements DisposeListener
{
	/**
	 * Nome da tag que contém a lista contendo todas as tags cadastradas para o exame.
	 * <TAG_RESULTADO>
	 * 	<NOME>TAG</NOME>
	 * 	<EM_USO>false</EM_USO>
	 * 	<EXCLUIDA>false</EXCLUIDA>
	 * </TAG_RESULTADO>
	 * <PARA CADA...>
	 */
	public final static String TAG_LISTA_TAGS_RESULTADO = "LISTA_TAGS_RESULTADO";
	
	/**
	 * Nome da tag que contém o nome da tag cadastrada e mais informações que podem ser necessárias em outros locais.
	 * <NOME>TAG</NOME>
	 * <EM_USO>false</EM_USO>
	 * <EXCLUIDA>false</EXCLUIDA>
	 */
	public final static String TAG_TAG_RESULTADO = "TAG_RESULTADO";
	
	/**
	 * Nome da tag quer contém o nome da tag cadastrada.
	 */
	public final static String TAG_NOME = "NOME";
	
	/**
	 * Nome da tag quer contém o informação sobre uma tag já estar em uso ou não.
	 */
	public final static String TAG_EM_USO = "EM_USO";
	
	/**
	 * Nome da tag quer contém o informação sobre uma tag que foi excluida.
	 */
	public final static String TAG_EXCLUIDA = "EXCLUIDA";
	
	/**
	 * Column indexes must match the header order given to modelTagsResultado. getColumnClass, the
	 * key handlers and the XML writer all read cells through them.
	 */
	private final static int COLUNA_TAG = 0;
	
	private final static int COLUNA_EM_USO = 1;
	
	/**
	 * 5 ou mais caracteres. a-z, A-Z, número e _.
	 */
	private final static String REGEX_TAG_RESULTADO = "^[\\w]{5,}$";
	
	private JLabel labelTagResultado = new JLabel("Tag de resultado");		
	private TTextField textTagResultado = new TTextField(50);
	private JButton buttonOK = new JButton("OK");
	private JButton buttonFechar = new JButton("Fechar");
	
	/**
	 * Modelo para armazenar as tags de resultado.
	 * NÃO MUDAR A POSIÇÃO DAS COLUNAS.
	 */
	private ModeloGridTable modelTagsResultado = new ModeloGridTable(new String[]{"Tag de resultado", "Em uso"});
	
	/**
	 * Tabela para mostrar as Strings.
	 */
	private JTable tableTagsResultado = new JTable(modelTagsResultado){
		// Returning Boolean makes the standard JTable renderer show the "Em uso" column as a check
		// box. The (Boolean) casts elsewhere rely on that column always holding Boolean values.
		public Class<?> getColumnClass(int columnIndex)
		{
			//Se for a coluna Em uso, retorna Boolean.
			if (columnIndex==COLUNA_EM_USO)
			{
				return Boolean.class;
			}
			//Senão, retorna String.
			return String.class;
		}
	};
	private JScrollPane scrollTagsResultado = new JScrollPane(tableTagsResultado);
	
	private JPanel panelSuperior = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));	
	private JPanel panelCentral = new JPanel(new GridBagLayout());
	
	/**
	 * -1 means no row is being edited. alteraLinha sets it, and the OK button clears it once the
	 * edit has been applied.
	 */
	private int linhaAlterada = -1;
	
	/**
	 * Names of tags deleted in this dialog. They are written to the XML with EXCLUIDA true so the
	 * change is reported and not just lost.
	 */
	private ArrayList<String> listaTagsExcluidos = new ArrayList<String>();
	
	public JanelaTagsResultado(JDialog owner)
	{
		super(owner, "Configurando tags de resultado");
		montaTela();
	}
	
	public JanelaTagsResultado(JFrame owner)
	{
		super(owner, "Configurando tags de resultado");
		montaTela();
	}

	private void montaTela()
	{
		//Configura dialog.
		setModal(true);
		setSize(450, 400);
		setResizable(false);
		ScreenUtil.centralizar(this);	
		getContentPane().setLayout(new BorderLayout());
		
		//Monta todo a tela.
		add(panelSuperior, BorderLayout.NORTH);
		add(panelCentral, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		
		//Monta cada parte da tela.
		montaPainelSuperior();
		montaPainelCentral();
		montaPainelBotoes();
		
		//Monta listeners.
		montaListeners();
		
		//Configura upper case.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	private void montaPainelSuperior()
	{
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 0;
		c.weighty = 0;

		//Label e item da tag de resultado.
		labelTagResultado.setDisplayedMnemonic('T');
		labelTagResultado.setLabelFor(textTagResultado);
		panelSuperior.add(labelTagResultado, c);
		c.gridy++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(textTagResultado, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		buttonOK.setMnemonic('O');
		buttonOK.setMargin(new Insets(2, 2, 2, 2));
		buttonOK.setPreferredSize(new Dimension(40, 20));
		buttonOK.setMinimumSize(new Dimension(40, 20));
		panelSuperior.add(buttonOK, c);
		
		//Enter.
		Funcoes.montaEnter(panelSuperior);
	}

	private void montaPainelCentral()
	{
		//Configura a tabela para dimensionar as colunas.
		modelTagsResultado.setColumnSize(new int[]{0, 80}, tableTagsResultado);
		
		//Adiciona a tabela no painel central.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 1;
		c.weighty = 1;		
		panelCentral.add(scrollTagsResultado, c);
		
		//Enter.
		Funcoes.montaEnter(panelCentral);
	}

	private void montaPainelBotoes()
	{
		//Config botão fechar.
		buttonFechar.setMnemonic('F');
		panelBotoes.add(buttonFechar);
		
		//Enter.
		Funcoes.montaEnter(panelBotoes);
	}
	
	/**
	 * Null or empty text is rejected before the regex runs. In Java, \w is [a-zA-Z0-9_] by
	 * default, so "ABC_1" passes and "AB 12" and "ABCD" fail.
	 */
	private boolean validaTagResultado(String tag) {
		if (Funcoes.textoVazio(tag))
		{
			return false;
		}
		return tag.matches(REGEX_TAG_RESULTADO);
	}

	private void montaListeners()
	{
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String tag = textTagResultado.getText();
				
				//Valida a tag.
				if(!validaTagResultado(tag))
				{
					Funcoes.mensagem(JanelaTagsResultado.this, "A tag informada é inválida.\nA tag deve possuir no mínimo 5 caracteres e não utilizar espaços em branco e caracteres especiais.", JOptionPane.WARNING_MESSAGE);
					textTagResultado.selectAll();
					ScreenUtil.requisitarFoco(textTagResultado);
					return ;
				}
				
				//Localiza se a tag já existe.
				int localizado = modelTagsResultado.localizar(0, tag);
				
				//Se estiver alterando.
				if (localizado < 0 && linhaAlterada > -1)
				{
					modelTagsResultado.setValueAt(tag, linhaAlterada, COLUNA_TAG);
					linhaAlterada = -1;
				}
				else
				//Se não localizou, adiciona na tabela.
				if (localizado < 0)
				{
					modelTagsResultado.addLine(new Object[]{tag, Boolean.FALSE});
				}
				linhaAlterada = -1;
				textTagResultado.clear();
				ScreenUtil.requisitarFoco(textTagResultado);
			}
		});
		
		buttonFechar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		
		tableTagsResultado.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int row = tableTagsResultado.getSelectedRow();
				// Keys are ignored when no row is selected.
				if (row < 0)
				{
					return ;
				}
				
				//Se estiver em uso, não deixa remover.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && (Boolean) modelTagsResultado.getValueAt(row, COLUNA_EM_USO))
				{
					Funcoes.mensagem(JanelaTagsResultado.this, "A tag está em uso.\nNão é possível remover a tag.", JOptionPane.WARNING_MESSAGE);
					return ;
				}
				
				if (e.getKeyCode() == KeyEvent.VK_DELETE && Funcoes.mensagem(JanelaTagsResultado.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION)
				{
					//Coloca a tag na lista de tags excluidas.
					listaTagsExcluidos.add(modelTagsResultado.getValueAt(row, COLUNA_TAG).toString());
					modelTagsResultado.removeLine(row);
					if (row == linhaAlterada)
					{
						linhaAlterada = -1;
					}
					else if (row < linhaAlterada)
					{
						linhaAlterada--;
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE)
				{
					//Se não estiver em uso, deixa alterar.
					alteraLinha(row);
				}
			}
		});
		
		tableTagsResultado.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && tableTagsResultado.getSelectedRow()>-1)
				{
					alteraLinha(tableTagsResultado.getSelectedRow());
				}
			}
		});
	}
	
	/**
	 * Loads a row's text into the field and marks that row as being edited, so the next OK
	 * replaces it. Out-of-range indexes are ignored, and rows in use cannot be edited.
	 */
	private void alteraLinha(int linha)
	{
		if (linha < modelTagsResultado.getRowCount())
		{
			//Se estiver em uso.
			if ((Boolean) modelTagsResultado.getValueAt(linha, COLUNA_EM_USO))
			{
				Funcoes.mensagem(this, "A tag está em uso.\nNão é possível alterar a tag.", JOptionPane.WARNING_MESSAGE);
				return ;
			}
			//Se não, deixa alterar.
			linhaAlterada = linha;
			textTagResultado.setText(modelTagsResultado.getValueAt(linha, COLUNA_TAG).toString());
			ScreenUtil.requisitarFoco(textTagResultado);
		}
	}
	
	/**
	 * Retorna a lista de tags de resultado já montadas em XML.
	 */
	public String getXMLTagsResultado()
	{
		if (modelTagsResultado.getRowCount()==0 && listaTagsExcluidos.isEmpty())
		{
			return null;
		}
		XMLStringBuilder xml = new XMLStringBuilder();
		try
		{
			xml.abrir(TAG_LISTA_TAGS_RESULTADO);
			
			//Monta lista de tags da tabela.
			for (int i=0; i<modelTagsResultado.getRowCount(); i++)
			{
				xml.abrir(TAG_TAG_RESULTADO);
				xml.escrever(TAG_NOME, modelTagsResultado.getValueAt(i, COLUNA_TAG).toString());
				xml.escrever(TAG_EM_USO, modelTagsResultado.getValueAt(i, COLUNA_EM_USO).toString());
				xml.escrever(TAG_EXCLUIDA, "false");
				xml.fechar(TAG_TAG_RESULTADO);
			}
			
			//Monta lista de tags excluidas.
			for (String tag : listaTagsExcluidos)
			{
				xml.abrir(TAG_TAG_RESULTADO);
				xml.escrever(TAG_NOME, tag);
				xml.escrever(TAG_EM_USO, tag);
				xml.escrever(TAG_EXCLUIDA, "true");
				xml.fechar(TAG_TAG_RESULTADO);
			}
			
			xml.fechar(TAG_LISTA_TAGS_RESULTADO);
		}
		catch (XMLStringBuilderException e)
		{
			ErrorLogger.mostraMensagem(this, "Não foi possível montar XML das tags.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
		return xml.getXML();
	}
	
	/**
	 * Null or empty XML leaves the dialog unchanged. Rows and deleted names are appended to what
	 * is already held; nothing is cleared first.
	 */
	public void setXMLTagsResultado(String xmlTagsResultado)
	{
		if (Funcoes.textoVazio(xmlTagsResultado))
		{
			return ;
		}
		
		//Recupera as tags da XML.
		String listaTags = StringUtil.getValor(xmlTagsResultado, TAG_LISTA_TAGS_RESULTADO);
		String[] tags = StringUtil.getValores(listaTags, TAG_TAG_RESULTADO);
		for (String tag : tags)
		{
			String nome = StringUtil.getValor(tag, TAG_NOME);
			// Boolean.parseBoolean yields false for null or any text other than "true" (case
			// ignored), so a missing EM_USO reads as not in use.
			boolean emUso = Boolean.parseBoolean(StringUtil.getValor(tag, TAG_EM_USO));
			
			//Se a XML não informar se a tag foi excluída, considera como não excluída.
			boolean isExcluida = !Funcoes.textoVazio(StringUtil.getValor(tag, TAG_EXCLUIDA))?Boolean.parseBoolean(StringUtil.getValor(tag, TAG_EXCLUIDA)):Boolean.FALSE;
			// Deleted tags go only to listaTagsExcluidos, so they are not shown but are still
			// written out by getXMLTagsResultado.
			if (!isExcluida)
			{
				modelTagsResultado.addLine(new Object[]{nome, Boolean.valueOf(emUso)});
			}
			else
			{
				listaTagsExcluidos.add(nome);
			}
		}
	}
}
