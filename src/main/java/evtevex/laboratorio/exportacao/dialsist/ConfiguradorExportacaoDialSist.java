/*
 * A dialog for editing a list of mappings from a report field to an exam. Each row holds the
 * field, a data type, a unit-of-measure field, an exam code and an exam name. setXml loads saved
 * rows into the table model. The input row of combos and text fields adds new rows or overwrites
 * the one being edited: Space on a selected row loads it, and Delete removes it. getXML writes
 * every row back under an exportardialsist root, one campo element per row. The exame stored by
 * novaInstancia is static and shared by all instances, and both search buttons ask it for a field
 * name.
 */
package evtevex.laboratorio.exportacao.dialsist;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ConfiguradorExportacaoDialSist extends AbstractDialogoOKCancelar implements ActionListener
{
	// TAGs XML
	public static final String TAG_EXAME_INTEGRACOES_INTEGRACAODIALSIST = "exportardialsist";	
	public static final String TAG_EXAME_INTEGRACOES_LINHA_RESULTADO = "campo";
	private static final String tituloJanela = "Configurando resultados DialSist";
	private String colunas[] = { "Campo", "Exame" };
	private int[] tamanhoColuna = { 275, 0 };
	private int editandoLinha = -1;
	
	private JComboBox comboCampos = new JComboBox();
	private JComboBox comboTipoDados = new JComboBox();
	private JComboBox comboUnidadeMedida = new JComboBox();
	private JTextField txtCodigoExame = new JTextField();
	private JTextField txtNomeExame = new JTextField();
	private JLabel labelCampos = new JLabel("Campos:");
	private JLabel labelTipoDados = new JLabel("Tipo:");
	private JLabel labelCodigoExame = new JLabel("Código exame");
	private JLabel labelUnidadeMedida = new JLabel("Unidade de medida:");
	private JLabel labelNomeExame = new JLabel("Nome exame:");
	/**
	 * The header order here must match the COLUNA_ constants below, because every read and write
	 * of a cell indexes the model by those constants.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]
        {CamposResultado.CAMPO.descricao,CamposResultado.TIPO_DADOS.descricao,
        CamposResultado.UNID_MEDIDA.descricao,CamposResultado.CODIGOEXAME.descricao,
        CamposResultado.NOMEEXAME.descricao});
        private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);

	private JButton buttonOK = new JButton("OK");
	private JButton buttonBuscaUnidadeMedida = new JButton();
	private JButton buttonBuscaCampos = new JButton();
        
	/**
	 * Index of the row loaded for editing, or -1 when the input row adds a new line.
	 * adicionaAssociacao reads it to choose between update and append, and to skip that row in the
	 * duplicate-code check.
	 */
	private int linhaEdicao = -1;

	private final static int COLUNA_CAMPO = 0;
	private final static int COLUNA_TIPODADOS = 1;
	private final static int COLUNA_UNIDADEMEDIDA = 2;
	private final static int COLUNA_CODIGOEXAME = 3;
	private final static int COLUNA_NOMEEXAME = 4;
	
	private String[] camposLaudo = null;
	
	/**
	 * Static, so the latest novaInstancia call sets it for every instance. A dialog built directly
	 * through a constructor uses whatever was stored last.
	 */
	private static ExameMatCol exame;
	
		/**
		 * Stores ex in the static exame before creating the dialog. A pai that is not a Dialog is
		 * cast to Frame.
		 */
		public static ConfiguradorExportacaoDialSist novaInstancia(Object pai, ExameMatCol ex, String[] campos)
	{
		exame = ex;
		if (pai instanceof Dialog)
			return new ConfiguradorExportacaoDialSist((Dialog) pai, campos);
		else
			return new ConfiguradorExportacaoDialSist((Frame) pai, campos);
	}

	public ConfiguradorExportacaoDialSist(Dialog pai, String[] campos)
	{
		super(pai, tituloJanela);
		camposLaudo = campos;
		montaTela();
	}

	public ConfiguradorExportacaoDialSist(Frame pai, String[] campos)
	{
		super(pai, tituloJanela);
		camposLaudo = campos;
		montaTela();
	}

	/**
	 * Lays out a label row, an input row and, below them, the table spanning nine columns and
	 * taking all extra space. The input row holds the field combo with its search button, the type
	 * combo, the unit combo with its search button, the code and name fields, and the add button.
	 * Listeners and combo items are set up last.
	 */
	public void montaTela()
	{
		getPanelCentral().setLayout(new GridBagLayout());

		setSize(new Dimension(800, 400));
                setResizable(false);
		ScreenUtil.centralizar(this);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 0;
		c.weighty = 0;
		labelCampos.setLabelFor(comboCampos);
		labelCampos.setDisplayedMnemonic('D');
		getPanelCentral().add(labelCampos, c);
		// Skips grid column 1, which holds the field search button in the row below.
		c.gridx += 2;
		labelTipoDados.setLabelFor(comboTipoDados);
		labelTipoDados.setDisplayedMnemonic('T');
		getPanelCentral().add(labelTipoDados, c);
		c.gridx++;
		labelUnidadeMedida.setLabelFor(comboUnidadeMedida);
		labelUnidadeMedida.setDisplayedMnemonic('U');
		getPanelCentral().add(labelUnidadeMedida, c);
		// Skips grid column 4, above the unit search button.
		c.gridx += 2;
		labelCodigoExame.setLabelFor(txtCodigoExame);
		labelCodigoExame.setDisplayedMnemonic('V');
		getPanelCentral().add(labelCodigoExame, c);
		c.gridx++;
		labelNomeExame.setLabelFor(txtNomeExame);
		labelNomeExame.setDisplayedMnemonic('R');
		getPanelCentral().add(labelNomeExame, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		comboCampos.setPreferredSize(new Dimension(200, 20));
		comboCampos.setMinimumSize(new Dimension(200, 20));
		getPanelCentral().add(comboCampos, c);
		c.gridx++;
		buttonBuscaCampos.setPreferredSize(new Dimension(20, 20));
		buttonBuscaCampos.setMaximumSize(new Dimension(20, 20));
		buttonBuscaCampos.setMinimumSize(new Dimension(20, 20));
		buttonBuscaCampos.setSize(new Dimension(20, 20));
		buttonBuscaCampos.setText("");
		buttonBuscaCampos.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaCampos);
		getPanelCentral().add(buttonBuscaCampos, c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		comboTipoDados.setPreferredSize(new Dimension(140, 20));
		comboTipoDados.setMinimumSize(new Dimension(140, 20));
		getPanelCentral().add(comboTipoDados, c);
		c.gridx++;
		comboUnidadeMedida.setPreferredSize(new Dimension(120, 20));
		comboUnidadeMedida.setMinimumSize(new Dimension(120, 20));
		getPanelCentral().add(comboUnidadeMedida, c);
		c.gridx++;
		buttonBuscaUnidadeMedida.setPreferredSize(new Dimension(20, 20));
		buttonBuscaUnidadeMedida.setMaximumSize(new Dimension(20, 20));
		buttonBuscaUnidadeMedida.setMinimumSize(new Dimension(20, 20));
		buttonBuscaUnidadeMedida.setSize(new Dimension(20, 20));
		buttonBuscaUnidadeMedida.setText("");
		buttonBuscaUnidadeMedida.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaUnidadeMedida);
		getPanelCentral().add(buttonBuscaUnidadeMedida, c);
		c.gridx++;
		txtCodigoExame.setPreferredSize(new Dimension(120, 20));
		txtCodigoExame.setMinimumSize(new Dimension(120, 20));
		getPanelCentral().add(txtCodigoExame, c);
		c.gridx++;
		txtNomeExame.setPreferredSize(new Dimension(120, 20));
		txtNomeExame.setMinimumSize(new Dimension(120, 20));
		getPanelCentral().add(txtNomeExame, c);
		c.gridx++;
		buttonOK.setPreferredSize(new Dimension(30, 20));
		buttonOK.setMinimumSize(new Dimension(30, 20));
		buttonOK.setMargin(new Insets(1, 1, 1, 1));
		buttonOK.setMnemonic('K');
		getPanelCentral().add(buttonOK, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		getPanelCentral().add(scroll, c);

		modelo.setColumnSize(new int[]
			{ 0, 100, 150, 150, 150 }, table);
		montaListener();
		preencheCombosCamposLaudo();
		ScreenUtil.requisitarFoco(txtNomeExame);
	}

	private void montaListener()
	{
		// Space loads the selected row into the inputs for editing, and Delete asks whether to
		// remove it. Nothing happens when no row is selected.
		table.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				int linha = table.getSelectedRow();

				if (linha > -1)
					if (e.getKeyCode() == KeyEvent.VK_SPACE)
					{
						modificaLinha(linha);
					} else if (e.getKeyCode() == KeyEvent.VK_DELETE)
					{
						removeLinha(linha);
					}
			}
		});

		// Adds a new mapping, or saves the row being edited.
		buttonOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				adicionaAssociacao();
			}
		});

		buttonBuscaUnidadeMedida.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				ConfiguradorExportacaoDialSist.this.configuraCampoUnidadeMedida();
			}

		});
		
		buttonBuscaCampos.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				ConfiguradorExportacaoDialSist.this.configuraCampoResultado();
			}

		});
		
			// F2 in either combo acts as a click on that combo's search button.
			comboCampos.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonBuscaCampos.doClick();
			}

		});
		
		comboUnidadeMedida.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonBuscaUnidadeMedida.doClick();
					
			}

		});
	}

	/**
	 * Removes the row only on a Yes answer. Edit mode is cleared either way, so linhaEdicao cannot
	 * point at a row whose index moved after a removal.
	 */
	private void removeLinha(int linha)
	{
		int resposta = 0;
		resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA, true);

		if (resposta == JOptionPane.YES_OPTION)
			modelo.removeLine(linha);

		linhaEdicao = -1;
	}

	/**
	 * Copies the row's cells into the inputs and remembers its index. The next OK then overwrites
	 * that row instead of appending a new one.
	 */
	private void modificaLinha(int linha)
	{
		linhaEdicao = linha;

		comboCampos.setSelectedItem(modelo.getValueAt(linha, COLUNA_CAMPO).toString());
		comboTipoDados.setSelectedItem(modelo.getValueAt(linha, COLUNA_TIPODADOS));
		txtCodigoExame.setText(modelo.getValueAt(linha, COLUNA_CODIGOEXAME).toString());
		comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, COLUNA_UNIDADEMEDIDA));
		txtNomeExame.setText(modelo.getValueAt(linha, COLUNA_NOMEEXAME).toString());
		ScreenUtil.requisitarFoco(comboCampos);
	}

	private void configuraCampoResultado()
	{
		// Takes the field name returned by the exam and selects the first matching entry of
		// camposLaudo, compared case-insensitively, in the field combo. A blank answer or no match
		// leaves the selection as it was.
		String propriedadeCampoNomeResultado = exame.configuraAssociaCamposDeResultado();

		if (!Funcoes.textoVazio(propriedadeCampoNomeResultado))
			for (String campo : camposLaudo)
				if (campo.equalsIgnoreCase(propriedadeCampoNomeResultado))
				{
					comboCampos.setSelectedItem(campo);
				}
	}
	private void adicionaAssociacao()
	{
		if (validaCamposAdicao())
		{
			for (int i = 0; i < modelo.getRowCount(); i++)
			{

				// Exam codes must be unique, compared case-insensitively. The row being edited is
				// skipped so it can be saved with its own code. For example, code "ab" is rejected
				// when row 2 holds "AB", unless linhaEdicao is 2.
				if ((linhaEdicao != i) && modelo.getValueAt(i, COLUNA_CODIGOEXAME).toString().equalsIgnoreCase(txtCodigoExame.getText()))
				{
					Funcoes.mensagem(this, "A descrição já existe.\nUtilize outra descrição.", JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(txtCodigoExame);
					return;
				}
			}

			// In edit mode the row is updated in place. limpaCampos then clears the inputs and
			// ends edit mode.
			if (linhaEdicao > -1)
			{
				modelo.setValueAt(comboCampos.getSelectedItem().toString(), linhaEdicao, COLUNA_CAMPO);
				modelo.setValueAt(txtCodigoExame.getText(), linhaEdicao, COLUNA_CODIGOEXAME);
				modelo.setValueAt(txtNomeExame.getText().toString(), linhaEdicao, COLUNA_NOMEEXAME);
				modelo.setValueAt(comboTipoDados.getSelectedItem().toString(), linhaEdicao, COLUNA_TIPODADOS);
				modelo.setValueAt(comboUnidadeMedida.getSelectedItem().toString(), linhaEdicao, COLUNA_UNIDADEMEDIDA);
				
				limpaCampos();

				return;
			}
			// New rows follow the model's column order: field, type, unit, code, name.
			modelo.addLine(new Object[]
				{ comboCampos.getSelectedItem().toString(), comboTipoDados.getSelectedItem().toString(), comboUnidadeMedida.getSelectedItem().toString(), txtCodigoExame.getText(), txtNomeExame.getText() });

			limpaCampos();
		}
	}

	/**
	 * Selecting "" clears the field and unit combos because preencheCombosCamposLaudo gives them
	 * an empty first item. The type combo has no empty item, so its selection may stay as it was.
	 */
	private void limpaCampos()
	{
		txtCodigoExame.setText("");
		txtNomeExame.setText("");
		comboUnidadeMedida.setSelectedItem("");
		comboTipoDados.setSelectedItem("");
		comboCampos.setSelectedItem("");
		linhaEdicao = -1;
		ScreenUtil.requisitarFoco(comboCampos);
	}

	/**
	 * With no field list all three combos stay empty. Otherwise the same list fills both the field
	 * and unit combos, each after an empty entry meaning nothing chosen. The type combo gets the
	 * three TipoDados descriptions, which getXML converts back to codes.
	 */
	private void preencheCombosCamposLaudo()
	{
		if (camposLaudo == null)
			return;

		comboUnidadeMedida.addItem("");
		comboCampos.addItem("");

		comboTipoDados.addItem(TipoDados.RESULTADO_NUMERICO.descricao);
		comboTipoDados.addItem(TipoDados.RESULTADO_LOGICO.descricao);
		comboTipoDados.addItem(TipoDados.RESULTADO_TEXTO.descricao);	

		for (String campo : camposLaudo)
		{
			comboUnidadeMedida.addItem(campo);
			comboCampos.addItem(campo);
		}
	}

	private boolean validaCamposAdicao()
	{
		// Requires a field, an exam code and an exam name, checked in that order. The first
		// missing one gets a warning and focus. Type and unit are not checked, so an empty unit is
		// accepted.
		if (Funcoes.textoVazio(comboCampos.getSelectedItem().toString()))
		{
			Funcoes.mensagem(this, "O campo deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(comboCampos);
			return false;
		}		
		if (Funcoes.textoVazio(txtCodigoExame))
		{
			Funcoes.mensagem(this, "O código do exame deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtCodigoExame);
			return false;
		}
		if (Funcoes.textoVazio(txtNomeExame.getText()))
		{
			Funcoes.mensagem(this, "O nome do exame deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtNomeExame);
			return false;
		}

		return true;
	}

	/**
	 * Same lookup as configuraCampoResultado, but it selects into the unit combo and has no
	 * blank-answer check.
	 */
	private void configuraCampoUnidadeMedida()
	{
		// Campo do laudo que contém o nome da unidade
		String propriedadeCampoNomeUnidade = exame.configuraAssociaCamposDeResultado();

		for (String campo : camposLaudo)
			if (campo.equalsIgnoreCase(propriedadeCampoNomeUnidade))
			{
				comboUnidadeMedida.setSelectedItem(campo);
			}
	}

	/**
	 * Emits rows in table order. The type cell holds a description, which TipoDados.retornaCodigo
	 * turns back into its code. Unit, code and name are written only when their cell is not null,
	 * so an empty unit string is still passed on.
	 */
	public String getXML() throws XMLStringBuilderException
	{
		
		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAODIALSIST);
                
		for (int i = 0; i < modelo.getRowCount(); i++)
		{				
			xml.abrir(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
			xml.escrever(CamposResultado.CAMPO.getTag(), modelo.getValueAt(i, COLUNA_CAMPO).toString());
			xml.escrever(CamposResultado.TIPO_DADOS.getTag(), TipoDados.retornaCodigo(modelo.getValueAt(i, COLUNA_TIPODADOS).toString()));
			
			Object aux = modelo.getValueAt(i, COLUNA_UNIDADEMEDIDA);
				if (aux != null)
					xml.escrever(CamposResultado.UNID_MEDIDA.getTag(), aux.toString());
			
			aux = modelo.getValueAt(i, COLUNA_CODIGOEXAME);
				if (aux != null)
					xml.escrever(CamposResultado.CODIGOEXAME.getTag(), aux.toString());
				
			aux = modelo.getValueAt(i, COLUNA_NOMEEXAME);
				if (aux != null)
					xml.escrever(CamposResultado.NOMEEXAME.getTag(), aux.toString());
			
			xml.fechar(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);			
		}
		xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAODIALSIST);

		return xml.getXML();
	}

	/**
	 * Adds to any rows already in the table rather than replacing them, and does nothing for blank
	 * input. Each campo block is split out and its five tags are read. The stored type code is
	 * turned back into the combo description with TipoDados.getDescricao, so getXML and setXml
	 * round-trip the same rows.
	 */
	public void setXml(String xml)
	{
		if (Funcoes.textoVazio(xml))
			return;

		String[] linhas = StringUtil.getValores(xml, TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);

		if (linhas != null)
			for (String linha : linhas)
			{
				String campo = StringUtil.getValor(linha, CamposResultado.CAMPO.getTag());
				String tipoDado = StringUtil.getValor(linha, CamposResultado.TIPO_DADOS.getTag());
				String codigoExame = StringUtil.getValor(linha, CamposResultado.CODIGOEXAME.getTag());
				String nomeExame = StringUtil.getValor(linha, CamposResultado.NOMEEXAME.getTag());
				String unidadeMedida = StringUtil.getValor(linha, CamposResultado.UNID_MEDIDA.getTag());
			
				tipoDado =TipoDados.getDescricao(tipoDado);

				modelo.addLine(new Object[]
					{ campo,
						tipoDado,
						unidadeMedida,
						codigoExame,
						nomeExame });
			}
	}
}
