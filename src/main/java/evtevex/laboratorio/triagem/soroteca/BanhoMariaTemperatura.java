/*
 * Swing form for recording temperature readings of one water bath at a time. A bath is loaded by
 * code, through focus loss on the code field or the search button, into banhoMariaAux, and its
 * readings are copied into the working list temperaturas. Every edit of that list is redrawn in
 * the read-only table by limparTemperaturas followed by popularTemperaturas. New, edited and
 * deleted readings are marked with inserir, alterar and remover flags and not written at once.
 * salvar hands the whole set, flagged rows included, to BanhoMariaService and then resets the
 * form.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.BanhoMariaBean;
import evtevex.model.bean.triagem.BanhoMariaTemperaturaBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;
import evtevex.service.cadastro.triagem.BanhoMariaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class BanhoMariaTemperatura extends FrmCadPadraoBean
{
	/**
	 * The code field accepts integers only. The label beside it shows the bath description, or
	 * "Não cadastrado" when the lookup fails, and several checks read that label text.
	 */
	private JLabel labelBanhoMaria = new JLabel("Banho-Maria:");
	private TTextField textCodigoBanhoMaria = new TTextField(5,TTextField.INTEIRO);
	private JLabel labelDescricaoBanhoMaria = new JLabel();
	private JButton buttonBuscaBanhoMaria = new JButton();
	private JPanel panelObservacao = new JPanel(new GridBagLayout());
	private JPanel panelTemperaturas = new JPanel(new GridBagLayout());
	private ModeloGridTable modelTemperaturas;
	private JTable tableTemperaturas;
	private JScrollPane scrollTemperaturas;
	private JLabel labelHora = new JLabel("Hora:");
	private JLabel labelData = new JLabel("Data:");	
	private JLabel labelTemperatura = new JLabel("Temperatura:");
	private JLabel labelTemperaturaMinima = new JLabel("Mínima:");
	private JLabel labelTemperaturaMaxima = new JLabel("Máxima:");
	private TTextField textTemperatura = new TTextField(10,TTextField.DECIMAL,3);
	private TTextField textTemperaturaMinima = new TTextField(10,TTextField.DECIMAL,3);
	private TTextField textTemperaturaMaxima = new TTextField(10,TTextField.DECIMAL,3);
	private TTextField textDataTemperatura = new TTextField(10,TTextField.DATA);
	private TTextField textHoraTemperatura = new TTextField(5,TTextField.HORA);
	private JButton buttonDataTemperatura = new JButton();
	private JButton buttonAdicionarTemperatura = new JButton("OK"); 
	private JTextArea areaObservacao = new JTextArea(new TTextAreaDocument(1000));
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);
	private BanhoMariaService banhoMariaService = new BanhoMariaService(); 
	
	/**
	 * Working copy of the loaded bath's readings. Rows deleted after they were persisted stay here
	 * with the remover flag, so the save can see them, while the table hides them. It is null when
	 * no bath is loaded.
	 */
	private ArrayList<BanhoMariaTemperaturaBean> temperaturas;
	/**
	 * The bath currently being edited, or null when none is loaded. controlaCampos uses this null
	 * test to choose between enabling the code lookup and enabling the reading fields.
	 */
	private BanhoMariaBean banhoMariaAux = null;
	private String retornoParaPesquisa = "";
	
	/**
	 * Index of the hidden model column that popularTemperaturas fills with the bean itself. The
	 * header has six titles (0 to 5), so the seventh value of each row sits at 6 and lets table
	 * rows be mapped back to list entries.
	 */
	private final int COLUNA_OBJETO = 6;

	public BanhoMariaTemperatura()
	{
		setLabelFormulario("Banhos-Maria");
		setLabelDescricao("Registro de controle de temperaturas de banhos-maria");
		setIcone(ImagemUtils.carregaImagemEvtevex("triagem/temperatura_banho-maria.jpg"));
		
		Dimension d;		
		
		textCodigoBanhoMaria.setPreferredSize(d = new Dimension(80, 20));
		textCodigoBanhoMaria.setMinimumSize(d);
		textCodigoBanhoMaria.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Temporary focus loss, such as switching windows, must not trigger a lookup, or
				// leaving the window would reload the bath and reset the readings.
				if (e.isTemporary())
					return;
				
				buscaBanhoMaria(textCodigoBanhoMaria.getText());
				controlaCampos();
				// Focus is requested later on the event queue so that it runs after the focus
				// change in progress. It goes to the date field when a bath was found and back to
				// the code field otherwise.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						if (banhoMariaAux != null)
							ScreenUtil.requisitarFoco(textDataTemperatura);
						else
							ScreenUtil.requisitarFoco(textCodigoBanhoMaria);
					}
				});
			}
		});
		
		buttonBuscaBanhoMaria.setFocusable(false);
		buttonBuscaBanhoMaria.setText("");
		buttonBuscaBanhoMaria.setPreferredSize(d = new Dimension(20, 20));
		buttonBuscaBanhoMaria.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaBanhoMaria);
		buttonBuscaBanhoMaria.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				buscaBanhoMaria();
				controlaCampos();
			}
		});
				
		labelDescricaoBanhoMaria.setPreferredSize(d = new Dimension(20, 20));
		labelDescricaoBanhoMaria.setMinimumSize(d);
		
		painelCentral.setLayout(new GridBagLayout());
		
		textDataTemperatura.setPreferredSize(d = new Dimension(70, 20));
		textDataTemperatura.setMinimumSize(d);
		buttonDataTemperatura.setPreferredSize(d = new Dimension(20, 20));
		buttonDataTemperatura.setMinimumSize(d);
		buttonDataTemperatura.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataTemperatura);
		buttonDataTemperatura.setFocusable(false);
		buttonDataTemperatura.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				buscaDataTemperatura();
			}
		});
		
		textHoraTemperatura.setPreferredSize(d = new Dimension(50, 20));
		textHoraTemperatura.setMinimumSize(d);
		
		textTemperatura.setPreferredSize(d = new Dimension(60, 20));
		textTemperatura.setMinimumSize(d);
		
		textTemperaturaMinima.setPreferredSize(d = new Dimension(60, 20));
		textTemperaturaMinima.setMinimumSize(d);

		textTemperaturaMaxima.setPreferredSize(d = new Dimension(60, 20));
		textTemperaturaMaxima.setMinimumSize(d);
		
		buttonAdicionarTemperatura.setMnemonic('O');
		buttonAdicionarTemperatura.setPreferredSize(d = new Dimension(30, 20));
		buttonAdicionarTemperatura.setMinimumSize(d);
		buttonAdicionarTemperatura.setMargin(new Insets(2,2,2,2));
		buttonAdicionarTemperatura.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				adicionarTemperatura();
			}
		});
		
		panelTemperaturas.setBorder(new TitledBorder("Temperaturas do banho-maria"));
		
		modelTemperaturas = new ModeloGridTable(new String[] {"Data/Hora", "Temperatura", "Mínima", "Máxima", "Usuário", "Observação"})
		{
			// Cells are never edited in place. Changes go through the form fields: space or a
			// double click loads a row via alterarTemperatura, Delete removes it.
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return false;
			}
		};
		tableTemperaturas = new JTable(modelTemperaturas);
		tableTemperaturas.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
					removerTemperatura();
				else if (e.getKeyCode() == KeyEvent.VK_SPACE)
					alterarTemperatura();
			}
		});
		tableTemperaturas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					alterarTemperatura();
			}
		});
		
		// Six widths for the six visible titles. The hidden bean column at COLUNA_OBJETO gets no
		// width entry.
		modelTemperaturas.setColumnSize(new int[]{120, 100, 70, 70, 100, 0}, tableTemperaturas);
		tableTemperaturas.getTableHeader().addMouseListener(modelTemperaturas);
		
		scrollTemperaturas = new JScrollPane(tableTemperaturas);
		
		painelCentral.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.WEST; c.insets = new Insets(1, 1, 1, 0); c.gridwidth = 1;
		labelBanhoMaria.setDisplayedMnemonic('G');; labelBanhoMaria.setLabelFor(textCodigoBanhoMaria);
		painelCentral.add(labelBanhoMaria, c);
		c.gridx++;
		painelCentral.add(textCodigoBanhoMaria, c);
		c.gridx++;
		painelCentral.add(buttonBuscaBanhoMaria, c);
		c.gridx++;
		c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
		ScreenUtil.setBorda(new JComponent[] { labelDescricaoBanhoMaria }, new TitledBorder(""));				
		painelCentral.add(labelDescricaoBanhoMaria, c);
		c.gridy++; c.gridx = 0; c.gridwidth = 4; c.weighty = 1; c.fill = GridBagConstraints.BOTH;
		painelCentral.add(panelTemperaturas, c);
		c.gridy++; c.gridx = 0; c.gridwidth = 5; c.weightx = 1; c.weighty = 1; c.fill = GridBagConstraints.BOTH;
		
		// Componentes do Painel Temperaturas
		c = new GridBagConstraints();
		c.gridy = 0; c.gridx = 0; c.anchor = GridBagConstraints.WEST; c.insets = new Insets(1, 1, 1, 0);
		labelData.setDisplayedMnemonic('D'); labelData.setLabelFor(textDataTemperatura);
		panelTemperaturas.add(labelData, c);
		c.gridx++;
		panelTemperaturas.add(textDataTemperatura, c);
		c.gridx++;
		panelTemperaturas.add(buttonDataTemperatura, c);
		c.gridx++; c.insets = new Insets(1, 20, 1, 0);
		labelHora.setDisplayedMnemonic('H'); labelHora.setLabelFor(textHoraTemperatura);
		panelTemperaturas.add(labelHora, c);
		c.gridx++; c.insets = new Insets(1, 1, 1, 0); 
		panelTemperaturas.add(textHoraTemperatura, c);
		c.gridx++; c.insets = new Insets(1, 20, 1, 0);
		labelTemperatura.setDisplayedMnemonic('T'); labelTemperatura.setLabelFor(textTemperatura);
		panelTemperaturas.add(labelTemperatura, c);
		c.gridx++;	c.insets = new Insets(1, 1, 1, 0);
		panelTemperaturas.add(textTemperatura, c);
		c.gridx++; c.insets = new Insets(1, 20, 1, 0);
		labelTemperaturaMinima.setDisplayedMnemonic('M'); labelTemperaturaMinima.setLabelFor(textTemperaturaMinima);
		panelTemperaturas.add(labelTemperaturaMinima, c);
		c.gridx++;	c.insets = new Insets(1, 1, 1, 0);
		panelTemperaturas.add(textTemperaturaMinima, c);
		c.gridx++; c.insets = new Insets(1, 20, 1, 0);
		labelTemperaturaMaxima.setDisplayedMnemonic('x'); labelTemperaturaMaxima.setLabelFor(textTemperaturaMaxima);
		panelTemperaturas.add(labelTemperaturaMaxima, c);
		c.gridx++;	c.insets = new Insets(1, 1, 1, 0);
		panelTemperaturas.add(textTemperaturaMaxima, c);
		c.gridy++; c.gridx = 0; c.gridwidth = 11; c.weightx = 1; c.weighty = 0; c.fill = GridBagConstraints.HORIZONTAL;
		panelTemperaturas.add(panelObservacao, c);
		c.gridy++; c.gridx = 0; c.gridwidth = 11; c.gridheight = 1; c.weightx = 1; c.weighty = 1; c.fill = GridBagConstraints.BOTH;
		panelTemperaturas.add(scrollTemperaturas, c);
		
		c = new GridBagConstraints();
		c.gridy = 0; c.gridx = 0; c.anchor = GridBagConstraints.SOUTHWEST; c.insets = new Insets(1, 1, 1, 0); c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
		areaObservacao.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(areaObservacao);
		scrollObservacao.setMinimumSize(new Dimension(20, 50));
		scrollObservacao.setPreferredSize(new Dimension(20, 50));
		panelObservacao.add(scrollObservacao, c);
		c.gridx++; c.weightx = 0; c.fill = GridBagConstraints.HORIZONTAL;
		panelObservacao.add(buttonAdicionarTemperatura, c);
		
		// Hands the form's service instance to the base class field.
		service = banhoMariaService;
		// Runs once with the initial status, so the fields start enabled or disabled according to
		// that status before any bath is loaded.
		controlaCampos();

		modelTemperaturas.ordenarColuna(0, 1);
	}
	
	@Override
	public void defineAcessos()
	{
		// Access module identifiers are parsed from fixed strings. The base access id comes from
		// the static getModuloAcesso.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0300901201"));
		setModuloApaga(Long.parseLong("0300901202"));
		setModuloEdita(Long.parseLong("0300901203"));
	}
	
	@Override
	protected void controlaCampos()
	{
		// Only statuses 2 and 3 allow editing. Status 3 is what novo sets, and salvar maps status
		// 2 to save mode 0 and anything else to 1. With any other status every input below is
		// disabled.
		boolean statusOk = getStatus() == 3 || getStatus() == 2;
		
		// The code lookup is usable only until a bath is loaded, and the reading inputs only
		// after. This keeps the two groups mutually exclusive while editing.
		boolean ativarBanhoMaria = statusOk && banhoMariaAux == null;
		
		textCodigoBanhoMaria.setEnabled(ativarBanhoMaria);
		buttonBuscaBanhoMaria.setEnabled(ativarBanhoMaria);
		
		boolean ativarCampos = statusOk && banhoMariaAux != null;
		
		buttonDataTemperatura.setEnabled(ativarCampos);
		buttonAdicionarTemperatura.setEnabled(ativarCampos);
		textHoraTemperatura.setEnabled(ativarCampos);
		textDataTemperatura.setEnabled(ativarCampos);
		textTemperatura.setEnabled(ativarCampos);
		textTemperaturaMinima.setEnabled(ativarCampos);
		textTemperaturaMaxima.setEnabled(ativarCampos);
		areaObservacao.setEnabled(ativarCampos);
	}
	
	@Override
	protected AbstractThreadBean getBeanPreenchido()
	{
		// The whole working list is wrapped in a set, entries flagged remover included, so the
		// service receives deletions as well as insertions and changes. banhoMariaAux must be
		// non-null here. salvar reaches this only after validaCampos accepts a looked-up code.
		banhoMariaAux.setTemperaturas(new HashSet<BanhoMariaTemperaturaBean>(temperaturas));
		return banhoMariaAux;
	}
	
	@Override
	protected void limparCampos()
	{
		textCodigoBanhoMaria.setText("");
		labelDescricaoBanhoMaria.setText("");
		textHoraTemperatura.setText("");
		textDataTemperatura.setText("");
		textTemperatura.setText("");
		textTemperaturaMinima.setText("");
		textTemperaturaMaxima.setText("");
		areaObservacao.setText("");
		// temperaturas is nulled before the table is cleared, so a later popularTemperaturas call
		// returns at once instead of redrawing stale rows.
		temperaturas = null;
		limparTemperaturas();
		banhoMariaAux = null;
	}
	
	@Deprecated
	@Override
	protected AbstractThreadBean pesquisar()
	{
		// Always returns null. Records reach this form through buscaBanhoMaria and preencherCampos
		// instead.
		return null;
	}
	
	@Override
	protected void preencherCampos(AbstractThreadBean bean)
	{
		BanhoMariaBean banhoMariaBean = (BanhoMariaBean) bean;
		textCodigoBanhoMaria.setText(Integer.toString(banhoMariaBean.getCodigo().intValue()));
		labelDescricaoBanhoMaria.setText(banhoMariaBean.getDescricao());
		// The bean's readings are copied into a new list, and the table is cleared before it is
		// repopulated so rows are not duplicated.
		temperaturas = new ArrayList<BanhoMariaTemperaturaBean>(banhoMariaBean.getTemperaturas());
		limparTemperaturas();
		popularTemperaturas();
		textCodigoBanhoMaria.setEnabled(false);
		buttonBuscaBanhoMaria.setEnabled(false);
	}
	
	@Override
	public boolean validaCampos()
	{
		// An empty code gets a warning. A code whose label reads "Não cadastrado" is rejected
		// without a further message, since the lookup already reported it.
		if (Funcoes.textoVazio(textCodigoBanhoMaria.getText()))
		{
			Funcoes.mensagem(this, "Campo banho-maria não está preenchido.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		if (Funcoes.textoVazio(textCodigoBanhoMaria.getText()) || labelDescricaoBanhoMaria.getText().equalsIgnoreCase("Não cadastrado"))
			return false;
		// At least one visible table row is required. Rows hidden by the remover flag do not
		// count, so deleting every reading blocks the save.
		if (modelTemperaturas.getRowCount() > 0)
			return true;
		Funcoes.mensagem(this, "Pelo menos uma temperatura deve ser informada.", Funcoes.MENSAGEM_AVISO);
		return false;
	}
	
	public static long getModuloAcesso()
	{
		return Long.parseLong("0300901200");
	}
	
	private void buscaBanhoMaria(String codigo)
	{
		// Resetting the list first means a failed or empty lookup never leaves readings from the
		// previously loaded bath behind.
		temperaturas = null;		
		if (Funcoes.textoVazio(codigo))
		{
			textCodigoBanhoMaria.setText("");
			labelDescricaoBanhoMaria.setText("");
			banhoMariaAux = null;
			return;
		}
		
		try
		{
			Map<String, Object> chaves = new HashMap<String, Object>();
			// The lookup key pairs the default branch with the typed code. The second argument to
			// getBean is passed as true.
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			chaves.put("ban_codigo", codigo);
			banhoMariaAux = (BanhoMariaBean) new BanhoMariaService().getBean(chaves, true);
			
			if (banhoMariaAux != null)
			{
				// An inactive bath is treated like a missing one: the reference is dropped, the
				// label shows "Não cadastrado", the code is cleared and focus returns to the code
				// field if it can take it.
				if (banhoMariaAux.getInativo())
				{
					Funcoes.mensagem(this, "O banho-maria está inativa.", Funcoes.MENSAGEM_AVISO);
					banhoMariaAux = null;
					labelDescricaoBanhoMaria.setText("Não cadastrado");
					buttonAdicionarTemperatura.setEnabled(false);
					
					textCodigoBanhoMaria.clear();
					if (textCodigoBanhoMaria.isEnabled() && textCodigoBanhoMaria.isFocusable())
						ScreenUtil.requisitarFoco(textCodigoBanhoMaria);
					return;
				}
				
				labelDescricaoBanhoMaria.setText(banhoMariaAux.getDescricao());
				temperaturas = new ArrayList<BanhoMariaTemperaturaBean>(banhoMariaAux.getTemperaturas());
				limparTemperaturas();
				popularTemperaturas();
				// Once a bath is loaded, the code field and search button are locked so the
				// readings in the list cannot be saved under a different bath.
				textCodigoBanhoMaria.setEnabled(false);
				buttonBuscaBanhoMaria.setEnabled(false);
				buttonAdicionarTemperatura.setEnabled(true);								
				modelTemperaturas.ordenarColuna(0, -1);
			}
			else
			{
				// When nothing is found, banhoMariaAux stays null from getBean, so controlaCampos,
				// called right after by the focus listener, keeps the reading inputs disabled.
				labelDescricaoBanhoMaria.setText("Não cadastrado");
				buttonAdicionarTemperatura.setEnabled(false);
			}			
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Search-dialog variant of the lookup. It clears the code, label and list first. If the dialog
	 * returns null, the form is left with those fields empty.
	 */
	private void buscaBanhoMaria()
	{
		try
		{
			textCodigoBanhoMaria.setText("");
			labelDescricaoBanhoMaria.setText("");
			temperaturas = null;
			
			// The search is restricted to active baths, so no inactive check is made here, unlike
			// the typed-code path.
			BanhoMariaVO vo = (BanhoMariaVO) banhoMariaService.pesquisaAtivosVO(Laboratorio.getInstancia(), new BanhoMariaVO(), "Pesquisando banhos-maria", true);
			if (vo != null)
			{
				Map<String, Object> chaves = new HashMap<String, Object>();
				// The key uses the branch of the selected record rather than
				// Variaveis.filialPadrao.
				chaves.put("fil_codigo", vo.getFilial().getCodigo());
				chaves.put("ban_codigo", vo.getCodigo());
				banhoMariaAux = (BanhoMariaBean) new BanhoMariaService().getBean(chaves, true);
				
				textCodigoBanhoMaria.setText(banhoMariaAux.getCodigo().toString());
				labelDescricaoBanhoMaria.setText(banhoMariaAux.getDescricao());
				temperaturas = new ArrayList<BanhoMariaTemperaturaBean>(banhoMariaAux.getTemperaturas());
				limparTemperaturas();
				popularTemperaturas();
				textCodigoBanhoMaria.setEnabled(false);
				buttonBuscaBanhoMaria.setEnabled(false);
				buttonAdicionarTemperatura.setEnabled(true);
				// Focus moves straight to the date field, ready for the first reading of the
				// chosen bath.
				ScreenUtil.requisitarFoco(textDataTemperatura);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}
	
	private void adicionarTemperatura()
	{
		// The list can be null if no bath lookup has filled it, so it is created on demand before
		// any entry is added.
		if (temperaturas == null)
			temperaturas = new ArrayList<BanhoMariaTemperaturaBean>();
		
		if (Funcoes.textoVazio(textCodigoBanhoMaria.getText()) || labelDescricaoBanhoMaria.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Banho-Maria não selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoBanhoMaria);
			return;
		}
		// Date and hour are required. The three temperatures are optional and stay null when
		// blank.
		if (Funcoes.textoVazio(textDataTemperatura))
		{
			Funcoes.mensagem(this, "Data não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataTemperatura);
			return;
		}
		if (Funcoes.textoVazio(textHoraTemperatura))
		{
			Funcoes.mensagem(this, "Hora não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textHoraTemperatura);
			return;
		}
		
		String t = textTemperatura.getText(), tMin = textTemperaturaMinima.getText(), tMax = textTemperaturaMaxima.getText();
		Double dT = null, dMin = null, dMax = null;
		
		if (!Funcoes.textoVazio(t))
			dT = new Double(Double.parseDouble(t));
		if (!Funcoes.textoVazio(tMin))
			dMin = new Double(Double.parseDouble(tMin));
		if (!Funcoes.textoVazio(tMax))
			dMax = new Double(Double.parseDouble(tMax));
		
		// Each bound is checked only when both values involved are present. For example, min 36.5
		// and max 37.5 with reading 38.0 fails the second test because 37.5 < 38.0. A reading with
		// only a minimum of 36.5 and a value of 36.0 fails the same way.
		if (dMin != null && dMax != null && dMin > dMax)
		{
			Funcoes.mensagem(this, "A temperatura mínima não pode ser maior que a máxima.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textTemperaturaMinima);
			return;
		}
		if (dT != null && ((dMin != null && dMin > dT) || (dMax != null && dMax < dT)))
		{
			Funcoes.mensagem(this, "A temperatura deve estar no intervalo entre a mínima e a máxima.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textTemperatura);
			return;
		}
	
		boolean alteracao = false;
		BanhoMariaTemperaturaBean temperatura = new BanhoMariaTemperaturaBean();
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		temperatura.setUsuario(usuario);
		
		// Seconds are fixed at ":00". The resulting string is both parsed into the stored Date and
		// used as the key compared against each existing reading formatted with the same pattern.
		t = textDataTemperatura.getText()+" "+textHoraTemperatura.getText()+":00";
		
		Date d = Funcoes.stringToDate("dd/MM/yyyy HH:mm:ss", t);
		
		if (temperaturas.size() > 0)
		{
			for (int i = 0; i < temperaturas.size(); i++)
			{
				BanhoMariaTemperaturaBean gt = temperaturas.get(i);
				String data = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", gt.getDataHora());
				// The enabled state of the date field tells a new entry from an edit.
				// alterarTemperatura disables date and hour, so a key match then means "update
				// that reading". With the field enabled, a match with a non-removed reading is
				// rejected as a duplicate.
				if (t.equalsIgnoreCase(data) && textDataTemperatura.isEnabled() && !gt.isRemover())
				{
					Funcoes.mensagem(this, "Já existe uma temperatura para essa data/hora.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataTemperatura);
					return;
				}
				else if (t.equalsIgnoreCase(data) && !textDataTemperatura.isEnabled() && !gt.isRemover())
				{
					alteracao = true;
					// In edit mode the existing bean is reused and changed in place. It is not
					// re-added, and the setters below overwrite its values.
					temperatura = gt;
					break;
				}
			}
		}
				
		temperatura.setDataHora(d);
		temperatura.setTemperatura(dT);
		temperatura.setTemperaturaMinima(dMin);
		temperatura.setTemperaturaMaxima(dMax);
		// An empty observation is stored as null rather than as an empty string.
		temperatura.setObservacao(areaObservacao.getText().length() > 0 ? areaObservacao.getText() : null);

		// A reading added in this session and then edited gets the alterar flag in addition to its
		// inserir flag.
		if (alteracao)
			temperatura.setAlterar(true);
		else
		{
			temperatura.setInserir(true);
			temperaturas.add(temperatura);
		}
		// The table is rebuilt from the list instead of being patched, so added and edited rows
		// appear with the same formatting.
		limparTemperaturas();
		popularTemperaturas();
		textDataTemperatura.setText("");
		textHoraTemperatura.setText("");
		textTemperatura.setText("");
		textTemperaturaMinima.setText("");
		textTemperaturaMaxima.setText("");
		areaObservacao.setText("");
		// Re-enabling date and hour ends edit mode, so the next OK creates a new reading.
		textDataTemperatura.setEnabled(true);
		textHoraTemperatura.setEnabled(true);
		ScreenUtil.requisitarFoco(textDataTemperatura);
	}
	private void removerTemperatura()
	{
		if (tableTemperaturas.getSelectedRowCount() > 0)
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
			{
				int row = tableTemperaturas.getSelectedRow();
				// The bean is read from the hidden column because table rows and list positions
				// differ once rows are hidden or sorted.
				BanhoMariaTemperaturaBean gtb = (BanhoMariaTemperaturaBean) modelTemperaturas.getValueAt(row, COLUNA_OBJETO);
				// A reading that is already persisted is kept in the list with the remover flag so
				// the save can delete it. Only its table row goes, found by identity with the
				// selected bean.
				if (!gtb.isInserir())
				{
					gtb.setRemover(true);

					for (int i = 0; i < modelTemperaturas.getRowCount(); i++)
						if (modelTemperaturas.getValueAt(i, COLUNA_OBJETO) == gtb)
						{
							modelTemperaturas.removeLine(i);
							break;
						}
				}
				else
				{
					// a linha da tabela não corresponde ao índice da lista (itens removidos/ordenação)
					for (int i = 0; i < temperaturas.size(); i++)
						if (temperaturas.get(i) == gtb)
						{
							// A reading that was never saved is dropped from the list entirely, so
							// the save never sees it.
							temperaturas.remove(i);
							break;
						}
					modelTemperaturas.removeLine(row);
				}
				if (textDataTemperatura.isEnabled() && textDataTemperatura.isFocusable())
					ScreenUtil.requisitarFoco(textDataTemperatura);
			}
	}
	/**
	 * Copies the selected reading into the form and locks date and hour. They form the key that
	 * adicionarTemperatura matches on to update the same bean, so they must not change.
	 */
	private void alterarTemperatura()
	{
		if (tableTemperaturas.getSelectedRowCount() > 0)
		{
			int row = tableTemperaturas.getSelectedRow();
			
			BanhoMariaTemperaturaBean gtb = (BanhoMariaTemperaturaBean) modelTemperaturas.getValueAt(row, COLUNA_OBJETO);
			
			textDataTemperatura.setText(Funcoes.formataData("dd/MM/yyyy", gtb.getDataHora()));
			textHoraTemperatura.setText(Funcoes.formataData("HH:mm", gtb.getDataHora()));
			// Null temperatures are shown as empty fields, so saving again keeps them null.
			if (gtb.getTemperatura() != null)
				textTemperatura.setText(Funcoes.formataDecimal(textTemperatura.getMaskDecimal(), gtb.getTemperatura().doubleValue()));
			else
				textTemperatura.setText("");
			if (gtb.getTemperaturaMinima() != null)
				textTemperaturaMinima.setText(Funcoes.formataDecimal(textTemperaturaMinima.getMaskDecimal(), gtb.getTemperaturaMinima().doubleValue()));
			else
				textTemperaturaMinima.setText("");
			if (gtb.getTemperaturaMaxima() != null)
				textTemperaturaMaxima.setText(Funcoes.formataDecimal(textTemperaturaMaxima.getMaskDecimal(), gtb.getTemperaturaMaxima().doubleValue()));
			else
				textTemperaturaMaxima.setText("");
			areaObservacao.setText(gtb.getObservacao() == null ? "" : gtb.getObservacao());
			
			textDataTemperatura.setEnabled(false);
			textHoraTemperatura.setEnabled(false);
			ScreenUtil.requisitarFoco(textTemperatura);
		}
	}
	
	@Override
	public void pressioneiF2()
	{
		// F2 opens the lookup that belongs to the focused field: the bath search for the code
		// field, the date picker for the date field. Elsewhere it does nothing.
		if (textCodigoBanhoMaria.hasFocus())
			buscaBanhoMaria();
		else if (textDataTemperatura.hasFocus())
			buscaDataTemperatura();
	}
	
	private void buscaDataTemperatura()
	{
		Funcoes.mostraData(textDataTemperatura, buttonDataTemperatura, panelTemperaturas, true);
	}	
	
	private void limparTemperaturas()
	{		
		modelTemperaturas.clear();
	}
	
	/**
	 * Rebuilds table rows from the working list, skipping readings flagged remover. Each row holds
	 * the formatted date and time, the three temperatures formatted with each field's decimal mask
	 * (or empty when null), the user code, the observation, and the bean itself at COLUNA_OBJETO.
	 */
	private void popularTemperaturas()
	{
		if (temperaturas == null)
			return;
		int tamanhoObservacao = 200;
		for (BanhoMariaTemperaturaBean gtb : temperaturas)
			if (!gtb.isRemover())
				modelTemperaturas.addLine(new Object[]
				{Funcoes.formataData("dd/MM/yyyy HH:mm", gtb.getDataHora()), gtb.getTemperatura() != null ? Funcoes.formataDecimal(textTemperatura.getMaskDecimal(), gtb.getTemperatura().doubleValue()) : "", 
						gtb.getTemperaturaMinima() != null ? Funcoes.formataDecimal(textTemperaturaMinima.getMaskDecimal(), gtb.getTemperaturaMinima().doubleValue()) : "", gtb.getTemperaturaMaxima() != null ? Funcoes.formataDecimal(textTemperaturaMaxima.getMaskDecimal(), gtb.getTemperaturaMaxima().doubleValue()) : "", gtb.getUsuario().getCodigo(), 
						gtb.getObservacao(), gtb});
	}
	
	@Override
	public void novo()
	{
		// The form is cleared before the base class runs. The status is set to 3 before doClick,
		// so the button's controlaCampos call sees that status and enables the inputs for the
		// chosen bath.
		limparCampos();
		super.novo();
		ScreenUtil.requisitarFoco(textCodigoBanhoMaria);
		setStatus(3);
		// Simulating the click opens the bath search dialog right away, with its follow-up
		// controlaCampos, when a new record starts.
		buttonBuscaBanhoMaria.doClick();
	}
	
	@Override
	protected String getCopiaFiliais()
	{
		return null;
	}
	
	@Override
	public void salvar()
	{
		// This local service shadows the inherited service field for this method only.
		BanhoMariaService service = new BanhoMariaService();

		if (validaCampos())
		{
			BanhoMariaBean bean = (BanhoMariaBean) getBeanPreenchido();
			if (bean != null)
			{
				try
				{
					// The save mode is 0 when the status is 2 and 1 otherwise. The returned code
					// is stored in retornoParaPesquisa for the base class lookup keyed by
					// getCampoRetornoParaPesquisa.
					service.gravaAutoCopiaSemCommit(bean, 
							getStatus() == 2 ? 0 : 1, 
							Variaveis.filialPadrao, getCopiaFiliais());
					retornoParaPesquisa = bean.getCodigo().toString();
					
					// Conexao.arquivaSQL runs only after the grava call succeeds. Any exception
					// instead goes to Conexao.anulaSQL, whose own SQLException is swallowed so the
					// warning below is still shown.
					Conexao.arquivaSQL();
					
					// After a successful save the form is cleared and set to status 1, which makes
					// controlaCampos disable every input.
					limparCampos();
					setStatus(1);
					controlaCampos();
				}
				catch (Exception e)
				{
					try { Conexao.anulaSQL(); } catch (SQLException e1) { }
					
					Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar as temperaturas do banho-maria.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
				}
			}
		}
	}	

	@Override
	public String getRetornoParaPesquisa()
	{
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa()
	{
		// Column name that pairs with retornoParaPesquisa, the same key the lookups put the bath
		// code under.
		return "ban_codigo";
	}

}
