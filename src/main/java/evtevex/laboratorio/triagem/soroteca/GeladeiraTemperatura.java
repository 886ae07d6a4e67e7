/*
 * Swing form that records temperature readings for one refrigerator at a time. The user picks a
 * refrigerator by typing its code or through a search dialog, and its readings are copied into the
 * working list `temperaturas`, which is then shown in a read-only table. Readings are added or
 * edited through the input row and the OK button, and deleted with the Delete key. Each change
 * only sets inserir, alterar or remover flags on the beans in that list. `salvar` passes the
 * refrigerator bean with the whole list to GeladeiraService. `geladeiraAux` and the form status
 * decide which fields `controlaCampos` enables, and every table row carries its bean in a hidden
 * cell so edits and deletions can reach the list.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.model.vo.triagem.GeladeiraTemperaturaVO;
import evtevex.service.cadastro.triagem.GeladeiraService;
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
import java.util.HashSet;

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

/**
 * Form built on FrmCadPadraoBean: it overrides that base's hooks (clear, fill, validate, search,
 * new, save) and keeps its own selection state in `geladeiraAux` and `temperaturas`.
 */
public class GeladeiraTemperatura extends FrmCadPadraoBean
{
	private JLabel labelGeladeira = new JLabel("Geladeira:"); 
	private TTextField textCodigoGeladeira = new TTextField(5,TTextField.INTEIRO);
	/**
	 * Shows the refrigerator description, or "Não cadastrado" after a failed lookup.
	 * `validaCampos` and `adicionarTemperatura` read this text to decide whether a refrigerator is
	 * selected.
	 */
	private JLabel labelDescricaoGeladeira = new JLabel();
	private JButton buttonBuscaGeladeira = new JButton();
	
	private JPanel panelObservacao = new JPanel(new GridBagLayout());	
	private JPanel panelTemperaturas = new JPanel(new GridBagLayout());
	/**
	 * Table model with six visible headers; each row passed to it by `popularTemperaturas` has a
	 * seventh value, the bean itself, read back through COLUNA_OBJETO.
	 */
	private ModeloGridTable modelTemperaturas = null;
	private JTable tableTemperaturas = null;
	private JScrollPane scrollTemperaturas = null;
	private JLabel labelHora = new JLabel("Hora:"); 
	private JLabel labelData = new JLabel("Data:"); 
	private JLabel labelTemperatura = new JLabel("Temperatura:"); 
	private JLabel labelTemperaturaMinima = new JLabel("Mínima:");
	private JLabel labelTemperaturaMaxima = new JLabel("Máxima:");
	/**
	 * The decimal masks of these three fields are also used to format temperatures in the table
	 * and when a row is loaded back for editing.
	 */
	private TTextField textTemperatura = new TTextField(10,TTextField.DECIMAL,3);
	private TTextField textTemperaturaMinima = new TTextField(10,TTextField.DECIMAL,3);
	private TTextField textTemperaturaMaxima = new TTextField(10,TTextField.DECIMAL,3);
	/**
	 * Date and hour are joined in `adicionarTemperatura` into a "dd/MM/yyyy HH:mm:ss" string, with
	 * the seconds fixed at 00.
	 */
	private TTextField textDataTemperatura = new TTextField(10, TTextField.DATA);
	private TTextField textHoraTemperatura = new TTextField(5, TTextField.HORA);
	private JButton buttonDataTemperatura = new JButton();
	private JButton buttonAdicionarTemperatura = new JButton("OK");	
	private JTextArea areaObservacao = new JTextArea(new TTextAreaDocument(1000));
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);

	/**
	 * Also assigned to the inherited `service` field at the end of the constructor, so `pesquisar`
	 * uses this same instance.
	 */
	private GeladeiraService geladeiraService = new GeladeiraService();	
	/**
	 * Working list of readings for the loaded refrigerator; null when none is loaded. Beans
	 * flagged remover stay in it so the save still receives them, but they are hidden from the
	 * table.
	 */
	private ArrayList<GeladeiraTemperaturaBean> temperaturas = null;
	/**
	 * Refrigerator being edited; null means none is selected. `controlaCampos` uses it to switch
	 * between the code field and the entry fields, and `getBeanPreenchido` returns it.
	 */
	private GeladeiraBean geladeiraAux = null;		
	/**
	 * Code of the last refrigerator saved successfully; stays "" until a save succeeds.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * Index of the bean inside each table row (0 to 5 are the visible columns), used by
	 * `removerTemperatura` and `alterarTemperatura`.
	 */
	private final int COLUNA_OBJETO = 6;
	
	public GeladeiraTemperatura() 
	{
		setLabelFormulario("Geladeiras");
		setLabelDescricao("Registro de controle de temperaturas de geladeiras");
		setIcone(ImagemUtils.carregaImagemEvtevex("triagem/temperatura_geladeira.jpg"));			
		
		Dimension d;		
		
		// * geladeira *
		textCodigoGeladeira.setPreferredSize(d = new Dimension(80,20));
		textCodigoGeladeira.setMinimumSize(d);
		// When the code field loses focus, the typed code is looked up, the fields are re-enabled
		// to match, and focus moves on.
		textCodigoGeladeira.addFocusListener(new FocusAdapter() 
		{
			public void focusLost(FocusEvent e)
			{
				// Temporary focus losses, such as switching windows, are ignored so the lookup and
				// its messages do not fire again.
				if (e.isTemporary()) return;
				buscaGeladeira(textCodigoGeladeira.getText());
				controlaCampos();
				// The focus request is deferred until the current focus change has finished. It
				// goes to the date field when a refrigerator loaded, otherwise back to the code
				// field.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (geladeiraAux!=null) ScreenUtil.requisitarFoco(textDataTemperatura);
						else ScreenUtil.requisitarFoco(textCodigoGeladeira);
					}
				});
			}
		});
		
		buttonBuscaGeladeira.setFocusable(false);
		buttonBuscaGeladeira.setText("");
		buttonBuscaGeladeira.setPreferredSize(d = new Dimension(20,20));
		buttonBuscaGeladeira.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaGeladeira);
		// The search button opens the refrigerator search dialog instead of reading the typed
		// code; `controlaCampos` afterwards updates the enabled state.
		buttonBuscaGeladeira.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				buscaGeladeira();
				controlaCampos();
			}
		});		
		labelDescricaoGeladeira.setPreferredSize(d = new Dimension(20,20));;
		labelDescricaoGeladeira.setMinimumSize(d);
		
		// ** temperatura **
		painelCentral.setLayout(new GridBagLayout());
		
		textDataTemperatura.setPreferredSize(d = new Dimension(90,20));
		textDataTemperatura.setMinimumSize(d); 
		buttonDataTemperatura.setPreferredSize(d = new Dimension(20,20));
		buttonDataTemperatura.setMinimumSize(d);
		buttonDataTemperatura.setMargin(new Insets(2, 2, 2, 2));
		Funcoes.imagemPesquisa(buttonDataTemperatura);
		buttonDataTemperatura.setFocusable(false);
		buttonDataTemperatura.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				buscaDataTemperatura();				
			}
		});		
		textHoraTemperatura.setPreferredSize(d = new Dimension(50,20));
		textHoraTemperatura.setMinimumSize(d);
		textTemperatura.setPreferredSize(d = new Dimension(60,20));
		textTemperatura.setMinimumSize(d);
		textTemperaturaMinima.setPreferredSize(d = new Dimension(60,20));
		textTemperaturaMinima.setMinimumSize(d);
		textTemperaturaMaxima.setPreferredSize(d = new Dimension(60,20));
		textTemperaturaMaxima.setMinimumSize(d);
		buttonAdicionarTemperatura.setMnemonic('O');
		buttonAdicionarTemperatura.setPreferredSize(d = new Dimension(30,20));
		buttonAdicionarTemperatura.setMinimumSize(d);
		buttonAdicionarTemperatura.setMargin(new Insets(2, 2, 2, 2));
		buttonAdicionarTemperatura.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				adicionarTemperatura();
			}
		});

		// ** temperaturas inseridas **					
		panelTemperaturas.setBorder(new TitledBorder("Temperaturas da geladeira"));
		// All cells are read-only, so a reading can only change through the input fields, via
		// `alterarTemperatura` and the OK button.
		modelTemperaturas = new ModeloGridTable(new String[] 
		{ 
			/* 0 */ "Data/Hora",
			/* 1 */ "Temperatura",
			/* 2 */ "Mínima",
			/* 3 */ "Máxima",
			/* 4 */ "Usuário",
			/* 5 */ "Observação"
		}){
			public boolean isCellEditable(int rowIndex, int columnIndex){
				return false;
			}
		};
		tableTemperaturas = new JTable(modelTemperaturas);
		// Delete removes the selected reading and Space loads it into the input fields for
		// editing.
		tableTemperaturas.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e) 
			{
				if (e.getKeyCode()==KeyEvent.VK_DELETE) 
				{
					removerTemperatura();					
				}
				else if (e.getKeyCode()==KeyEvent.VK_SPACE) 
				{
					alterarTemperatura();					
				}
			}
		});		
		// A double click is a second way to load the selected reading for editing.
		tableTemperaturas.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount()==2) 
				{
					alterarTemperatura();
				}
			}
		});	
		modelTemperaturas.setColumnSize(new int[] { 120, 100, 70, 70, 100, 0 }, tableTemperaturas);
		// The model is registered as a mouse listener on the table header, so header clicks reach
		// the model.
		tableTemperaturas.getTableHeader().addMouseListener(modelTemperaturas);
		scrollTemperaturas = new JScrollPane(tableTemperaturas);
		
		painelCentral.setLayout(new GridBagLayout());
		// gel 		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;			
		c.insets = new Insets(1, 1, 1, 0);
		c.gridwidth = 1;
		labelGeladeira.setDisplayedMnemonic('G');
		labelGeladeira.setLabelFor(textCodigoGeladeira);
		painelCentral.add(labelGeladeira, c);
		c.gridx++;
		painelCentral.add(textCodigoGeladeira, c);
		c.gridx++;
		painelCentral.add(buttonBuscaGeladeira, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		ScreenUtil.setBorda(new JComponent[] {labelDescricaoGeladeira}, new TitledBorder(""));
		painelCentral.add(labelDescricaoGeladeira, c);		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(panelTemperaturas,c);
		// temperaturas		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		// temperaturas
		c = new GridBagConstraints();
		c.gridy = 0;			
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;			
		c.insets = new Insets(1, 1, 1, 0);
		// data temperatura		
		labelData.setDisplayedMnemonic('D');
		labelData.setLabelFor(textDataTemperatura);
		panelTemperaturas.add(labelData, c);	
		c.gridx++;			
		panelTemperaturas.add(textDataTemperatura, c);
		c.gridx++;
		panelTemperaturas.add(buttonDataTemperatura, c);
		// hora temperatura
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 0);			
		labelHora.setDisplayedMnemonic('H');
		labelHora.setLabelFor(textHoraTemperatura);
		panelTemperaturas.add(labelHora, c);	
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0);			
		panelTemperaturas.add(textHoraTemperatura, c);
		// temperatura
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 0);
		labelTemperatura.setDisplayedMnemonic('T');
		labelTemperatura.setLabelFor(textTemperatura);
		panelTemperaturas.add(labelTemperatura, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0);
		panelTemperaturas.add(textTemperatura, c);
		// temperatura minima
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 0);
		labelTemperaturaMinima.setDisplayedMnemonic('M');
		labelTemperaturaMinima.setLabelFor(textTemperaturaMinima);
		panelTemperaturas.add(labelTemperaturaMinima, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0);
		panelTemperaturas.add(textTemperaturaMinima, c);
		// temperatura maxima
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 0);
		labelTemperaturaMaxima.setDisplayedMnemonic('x');
		labelTemperaturaMaxima.setLabelFor(textTemperaturaMaxima);
		panelTemperaturas.add(labelTemperaturaMaxima, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0);
		panelTemperaturas.add(textTemperaturaMaxima, c);
		// observaçao			
		c.gridy++;
		c.gridx = 0;			
		// A width of 11 spans every cell of row 0 (3 for the date group plus 2 each for hour,
		// temperature, minimum and maximum), so the observation row and the table below it use the
		// full width.
		c.gridwidth=11;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTemperaturas.add(panelObservacao, c);
		c.gridy++;
		c.gridx = 0;			
		c.gridwidth=11;
		c.gridheight=1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;			
		panelTemperaturas.add(scrollTemperaturas, c);			
		
		// observaçao
		c = new GridBagConstraints();
		c.gridy = 0;			
		c.gridx = 0;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.insets = new Insets(1, 1, 1, 0);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;		
		areaObservacao.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(areaObservacao);
		scrollObservacao.setMinimumSize(new Dimension(20, 50));			
		scrollObservacao.setPreferredSize(new Dimension(20, 50));		
		panelObservacao.add(scrollObservacao, c);			
		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelObservacao.add(buttonAdicionarTemperatura, c);								
		
		service = geladeiraService;
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		// Sets the starting enabled state; no refrigerator is loaded yet, so the entry fields stay
		// disabled.
		controlaCampos();
		
		// Starts the table ordered on column 0 (Data/Hora); `buscaGeladeira(String)` calls
		// `ordenarColuna` again with -1 after a load.
		modelTemperaturas.ordenarColuna(0, 1);
	}
	
	/**
	 * Permission codes: access is "0300901100", and the insert, delete and edit codes replace its
	 * last two digits with 01, 02 and 03.
	 */
	public void defineAcessos() 
	{
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0300901101"));
		setModuloApaga(Long.parseLong("0300901102"));
		setModuloEdita(Long.parseLong("0300901103"));
	}
	
	/**
	 * Fields are editable only while the status is 2 or 3. Within that, the code field and search
	 * button are enabled only with no refrigerator loaded, and the entry fields only with one
	 * loaded. Example: status 3 and `geladeiraAux` null enables only the code and search controls.
	 * A loaded refrigerator cannot be swapped until `limparCampos` sets `geladeiraAux` back to
	 * null.
	 */
	protected void controlaCampos()
	{
		final boolean statusOk = (getStatus()==3 || getStatus()==2);
		// geladeira
		final boolean ativarGeladeira = (statusOk && geladeiraAux==null);
		textCodigoGeladeira.setEnabled(ativarGeladeira);
		buttonBuscaGeladeira.setEnabled(ativarGeladeira);
		// temperatura
		final boolean ativarCampos = (statusOk && geladeiraAux!=null);
		buttonDataTemperatura.setEnabled(ativarCampos);
		buttonAdicionarTemperatura.setEnabled(ativarCampos);
		textHoraTemperatura.setEnabled(ativarCampos);
		textDataTemperatura.setEnabled(ativarCampos);
		textTemperatura.setEnabled(ativarCampos);
		textTemperaturaMinima.setEnabled(ativarCampos);
		textTemperaturaMaxima.setEnabled(ativarCampos);
		areaObservacao.setEnabled(ativarCampos);		
	}
	
	/**
	 * Recupera o bean preenchido com os valores atuais do formulário
	 * @return Bean correspondente aos campos atuais do formulário
	 */
	protected AbstractThreadBean getBeanPreenchido() 
	{
		// Copies the working list, including entries flagged remover, into a new set on the
		// refrigerator bean. Both `geladeiraAux` and `temperaturas` must be non-null here, which a
		// successful lookup provides.
		geladeiraAux.setTemperaturas(new HashSet<>(temperaturas));		
		return geladeiraAux;
	}
	
	/**
	 * Limpa os campos adequados e redefine valores existentes no formulário
	 */
	protected void limparCampos() 
	{		
		textCodigoGeladeira.setText("");
		labelDescricaoGeladeira.setText("");		
		textHoraTemperatura.setText("");
		textDataTemperatura.setText("");
		textTemperatura.setText("");
		textTemperaturaMinima.setText("");
		textTemperaturaMaxima.setText("");
		areaObservacao.setText("");
		temperaturas = null;
		limparTemperaturas();
		geladeiraAux = null;
	}
	
	/**
	 * Efetua uma pesquisa e retorna o bean com os dados 
	 * selecionados no momento da chamada.
	 * @return Bean do assunto selecionado
	 */
	protected AbstractThreadBean pesquisar() 
	{
		// Opens the base service's search dialog and converts the chosen VO into a bean. It
		// returns null when the dialog is cancelled, or after showing the error message when the
		// search or conversion throws.
		temperaturas = null;
		
		try 
		{			
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new GeladeiraTemperaturaVO(), "Pesquisando temperaturas", true);
			if (vo==null) return null;
			return (GeladeiraTemperaturaBean) service.voToBean((GeladeiraTemperaturaVO) vo, GeladeiraTemperaturaBean.class);
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
		return null;
	}
	
	/**
	 * Preenche o formulario com os dados do bean em tela
	 * @param bean Bean
	 */
	protected void preencherCampos(AbstractThreadBean bean) 
	{
		// Asks the service to load the readings into the bean; if that throws, the error is shown
		// and the form continues with whatever the bean already holds.
		final GeladeiraBean gelBean = (GeladeiraBean) bean;
		textCodigoGeladeira.setText(Integer.toString(gelBean.getCodigo().intValue()));
		labelDescricaoGeladeira.setText(gelBean.getDescricao());
		try
		{
			geladeiraService.loadTemperaturas(gelBean);
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
		}
		
		temperaturas = new ArrayList<GeladeiraTemperaturaBean>(gelBean.getTemperaturas());
		limparTemperaturas();
		popularTemperaturas();
				
		// Locks the code field and search button so the shown refrigerator cannot be replaced
		// while its readings are on screen.
		textCodigoGeladeira.setEnabled(false);
		buttonBuscaGeladeira.setEnabled(false);		
	}
	
	/**
	 * Validação dos campos na rotina de salvar
	 * @return <CODE>true</CODE> se for válido
	 */
	public boolean validaCampos() 
	{
		// Three outcomes: empty code gives a warning; a code whose description is "Não cadastrado"
		// returns false with no message; otherwise there must be at least one table row.
		if (Funcoes.textoVazio(textCodigoGeladeira.getText()))
		{
			Funcoes.mensagem(this, "O campo geladeira não está preenchido.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		else if (!Funcoes.textoVazio(textCodigoGeladeira.getText()) && !labelDescricaoGeladeira.getText().equalsIgnoreCase("Não cadastrado"))
		{
			// Counts table rows, not list entries. Readings flagged remover have no row, so
			// deleting every reading makes the save fail with the warning below.
			if (modelTemperaturas.getRowCount()>0) return true;
			else 
			{
				Funcoes.mensagem(this, "Pelo menos uma temperatura deve ser informada.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Recupera o módulo de acesso para este formulário
	 * @return Módulo
	 */
	public static long getModuloAcesso()
	{
		// Static so the access code can be read without an instance, as `defineAcessos` does.
		return Long.parseLong("0300901100");
	}

	/**
	 * Busca geladeira
	 * @param codigo
	 */
	private void buscaGeladeira(String codigo)
	{
		// Clears the working list first so a failed or empty lookup never leaves the previous
		// refrigerator's readings behind.
		temperaturas = null;
		if (Funcoes.textoVazio(codigo))
		{
			textCodigoGeladeira.setText("");
			labelDescricaoGeladeira.setText("");
			geladeiraAux = null;
			return;
		}
		
		try 
		{
			// Looks the code up for the default branch (`Variaveis.filialPadrao`); a null result
			// falls to the "Não cadastrado" branch below.
			geladeiraAux = (GeladeiraBean) new GeladeiraService().get(Variaveis.filialPadrao, codigo, true);
			
			if (geladeiraAux!=null)
			{				
				// An inactive refrigerator is refused: it gets the same "Não cadastrado" text and
				// a cleared code field, so `validaCampos` and `adicionarTemperatura` treat it as
				// not selected.
				if (geladeiraAux.getInativa())
				{
					Funcoes.mensagem(this, "A geladeira está inativa.", Funcoes.MENSAGEM_AVISO);
					labelDescricaoGeladeira.setText("Não cadastrado");					
					buttonAdicionarTemperatura.setEnabled(false);
					textCodigoGeladeira.clear();					
					geladeiraAux = null;
					// Focus is only requested when the field can accept it, since it may be
					// disabled at this point.
					if (textCodigoGeladeira.isEnabled() && textCodigoGeladeira.isFocusable()) ScreenUtil.requisitarFoco(textCodigoGeladeira);
					return;
				}
				else
					labelDescricaoGeladeira.setText(geladeiraAux.getDescricao());
				
				// Works on a copy of the bean's readings; edits touch this list and reach the bean
				// only through `getBeanPreenchido`.
				temperaturas = new ArrayList<GeladeiraTemperaturaBean>(geladeiraAux.getTemperaturas());
				limparTemperaturas();
				popularTemperaturas();
				
				textCodigoGeladeira.setEnabled(false);
				buttonBuscaGeladeira.setEnabled(false);
				buttonAdicionarTemperatura.setEnabled(true);
				
				modelTemperaturas.ordenarColuna(0, -1);
			}
			else 	
			{				
				labelDescricaoGeladeira.setText("Não cadastrado");
				buttonAdicionarTemperatura.setEnabled(false);
			}
		} 
		catch (Exception e) 
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Pesquisa entre as geladeiras ativas e carrega os dados da geladeira selecionada
	 */
	private void buscaGeladeira()
	{
		// Clears the code, description and list before the dialog opens, so a cancelled search
		// leaves these fields empty.
		try
		{
			textCodigoGeladeira.setText("");
			labelDescricaoGeladeira.setText("");
			temperaturas = null;
			
			final GeladeiraVO vo = (GeladeiraVO) geladeiraService.pesquisaAtivasVO(Laboratorio.getInstancia(), new GeladeiraVO(), "Pesquisando geladeiras", true);
			
			if (vo!=null)
			{
				// The search returns only a VO. The full bean, with its readings, is fetched again
				// by code for the default branch before the form is filled.
				geladeiraAux = (GeladeiraBean) new GeladeiraService().get(Variaveis.filialPadrao, vo.getCodigo().toString(), true);
				textCodigoGeladeira.setText(geladeiraAux.getCodigo().toString());
				labelDescricaoGeladeira.setText(geladeiraAux.getDescricao());				
				temperaturas = new ArrayList<GeladeiraTemperaturaBean>(geladeiraAux.getTemperaturas());
				limparTemperaturas();
				popularTemperaturas();
				
				textCodigoGeladeira.setEnabled(false);
				buttonBuscaGeladeira.setEnabled(false);
				buttonAdicionarTemperatura.setEnabled(true);
				
				ScreenUtil.requisitarFoco(textDataTemperatura);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}	
	}
	
	/**
	 * Adiciona uma temperatura no conjunto de temperaturas
	 */
	private void adicionarTemperatura()
	{
		// Validation runs in order: refrigerator selected, date, hour, minimum not above maximum,
		// then the reading between them. The first failure shows a warning, focuses the field and
		// returns.
		if (temperaturas==null) temperaturas = new ArrayList<GeladeiraTemperaturaBean>();
		
		if (Funcoes.textoVazio(textCodigoGeladeira.getText()) || labelDescricaoGeladeira.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Geladeira não selecionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoGeladeira);
			return;
		}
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
		
		String t = textTemperatura.getText();
		String tMin = textTemperaturaMinima.getText();
		String tMax = textTemperaturaMaxima.getText();
		Double dT = null;
		Double dMin = null;
		Double dMax = null;
		// Empty fields stay null, and each range check below runs only when both values it
		// compares are present.
		if (!Funcoes.textoVazio(t)) dT = new Double(Double.parseDouble(t));
		if (!Funcoes.textoVazio(tMin)) dMin = new Double(Double.parseDouble(tMin));
		if (!Funcoes.textoVazio(tMax)) dMax = new Double(Double.parseDouble(tMax));
		// Example: minimum 10 with maximum 5 is refused here; minimum 2 and maximum 8 with reading
		// 9 passes this check but fails the next one, since 8 < 9.
		if (dMin!=null && dMax!=null && (dMin > dMax))
		{
			Funcoes.mensagem(this, "A temperatura mínima não pode ser maior que a máxima.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textTemperaturaMinima);
			return;
		}
		if (	((dT!=null && dMin != null) && dMin > dT) || 
				((dT!=null && dMax != null) && dMax < dT)
			)
		{
			Funcoes.mensagem(this, "A temperatura deve estar no intervalo entre a mínima e a máxima.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textTemperatura);
			return;
		}
		
		boolean alteracao = false;
		GeladeiraTemperaturaBean temperatura = new GeladeiraTemperaturaBean();
		final UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		temperatura.setUsuario(usuario);
				
		// Builds the key used to find duplicates. Hour "07:30" becomes "07:30:00", matching the
		// "dd/MM/yyyy HH:mm:ss" format applied to each stored reading, so the match is exact to
		// the second.
		t = textDataTemperatura.getText() + " " + textHoraTemperatura.getText() + ":00";
		Date d = Funcoes.stringToDate("dd/MM/yyyy HH:mm:ss",t);
		if (temperaturas.size()>0)
		{
			for (int i=0; i<temperaturas.size(); i++)
			{
				GeladeiraTemperaturaBean gt = temperaturas.get(i);
				final String data = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", gt.getDataHora());
				// An enabled date field means a new reading, so an existing non-removed reading at
				// the same date and time is refused.
				if (t.equalsIgnoreCase(data) && textDataTemperatura.isEnabled() && !gt.isRemover())
				{
					Funcoes.mensagem(this, "Já existe uma temperatura para essa data/hora.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataTemperatura);
					return;
				}
				else if (t.equalsIgnoreCase(data) && !textDataTemperatura.isEnabled() && !gt.isRemover())
				{
					alteracao = true;
					temperatura = gt;
					break;
				}
			}
		}
		temperatura.setDataHora(d);
		temperatura.setTemperatura(dT);
		temperatura.setTemperaturaMinima(dMin);
		temperatura.setTemperaturaMaxima(dMax);
		temperatura.setObservacao(areaObservacao.getText().length() > 0 ? areaObservacao.getText() : null);
		
		// Edited readings get the alterar flag and are already in the list. Otherwise the new bean
		// is flagged inserir and appended. In edit mode with no match, the bean is also treated as
		// new.
		if (alteracao) temperatura.setAlterar(true);
		else 
		{
			temperatura.setInserir(true);
			temperaturas.add(temperatura);
		}
		
		// Rebuilds the table from the list, so new or changed values appear with the same
		// formatting as loaded ones.
		limparTemperaturas();
		popularTemperaturas();
		
		textDataTemperatura.setText("");
		textHoraTemperatura.setText("");
		textTemperatura.setText("");
		textTemperaturaMinima.setText("");
		textTemperaturaMaxima.setText("");
		areaObservacao.setText("");
		// Re-enabling date and hour ends edit mode, so the next OK is treated as a new reading.
		textDataTemperatura.setEnabled(true);
		textHoraTemperatura.setEnabled(true);
		
		ScreenUtil.requisitarFoco(textDataTemperatura);
	}
	
	/**
	 * Remove uma temperatura do conjunto de temperaturas
	 */
	private void removerTemperatura()
	{	
		// Needs a selected row and a "yes" to the confirmation; anything else does nothing.
		if (tableTemperaturas.getSelectedRowCount()>0 && Funcoes.mensagem(this,"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			int row = tableTemperaturas.getSelectedRow();
			final GeladeiraTemperaturaBean gtb = (GeladeiraTemperaturaBean) modelTemperaturas.getValueAt(row, COLUNA_OBJETO);
			// A reading not flagged inserir gets the remover flag and stays in the list, so the
			// save receives it. Only its table row is removed, found by reference.
			if (!gtb.isInserir()) 
			{
				gtb.setRemover(true); 
				for(int i=0; i<modelTemperaturas.getRowCount(); i++)
				{
					if (modelTemperaturas.getValueAt(i, COLUNA_OBJETO) == gtb)
					{		
						modelTemperaturas.removeLine(i);
						break;
					}		
				}
			}
			else
			{
				// a linha da tabela não corresponde à posição na lista (ordenação e itens removidos)
				for (int i=0; i<temperaturas.size(); i++)
				{
					if (temperaturas.get(i) == gtb)
					{
						temperaturas.remove(i);
						break;
					}
				}
				modelTemperaturas.removeLine(row);
			}		
			
			if (textDataTemperatura.isEnabled() && textDataTemperatura.isFocusable())
				ScreenUtil.requisitarFoco(textDataTemperatura);
		}
	}
	
	/**
	 * Copies the selected reading into the input fields using the same masks as the table. It then
	 * disables date and hour, which `adicionarTemperatura` reads as edit mode, so the next OK
	 * updates this reading instead of adding one.
	 */
	private void alterarTemperatura()
	{
		if (tableTemperaturas.getSelectedRowCount()>0)
		{
			int row = tableTemperaturas.getSelectedRow();
			final GeladeiraTemperaturaBean gtb = (GeladeiraTemperaturaBean) modelTemperaturas.getValueAt(row, COLUNA_OBJETO);
			
			textDataTemperatura.setText(Funcoes.formataData("dd/MM/yyyy", gtb.getDataHora()));
			textHoraTemperatura.setText(Funcoes.formataData("HH:mm", gtb.getDataHora()));
			if (gtb.getTemperatura()!=null) 
				textTemperatura.setText(Funcoes.formataDecimal(textTemperatura.getMaskDecimal(), gtb.getTemperatura().doubleValue()));
			else
				textTemperatura.setText("");
			if (gtb.getTemperaturaMinima()!=null)
				textTemperaturaMinima.setText(Funcoes.formataDecimal(textTemperaturaMinima.getMaskDecimal(), gtb.getTemperaturaMinima().doubleValue()));
			else
				textTemperaturaMinima.setText("");
			if (gtb.getTemperaturaMaxima()!=null)
				textTemperaturaMaxima.setText(Funcoes.formataDecimal(textTemperaturaMaxima.getMaskDecimal(), gtb.getTemperaturaMaxima().doubleValue()));
			else
				textTemperaturaMaxima.setText("");
			
			areaObservacao.setText(gtb.getObservacao() == null ? "" : gtb.getObservacao());
			textDataTemperatura.setEnabled(false);
			textHoraTemperatura.setEnabled(false);
			
			ScreenUtil.requisitarFoco(textTemperatura);
		}
	}
	
	/**
	 * Função do botao F2 pressionado. Efetua uma pesquisa avançada no conjunto
	 * de opções constantes no formulário.
	 */
	public void pressioneiF2()
	{
		if (textCodigoGeladeira.hasFocus()) buscaGeladeira();
		else if (textDataTemperatura.hasFocus()) buscaDataTemperatura();
	}

	/**
	 * Hands the date field, its button and the readings panel to `Funcoes.mostraData`; called by
	 * the date button and by F2.
	 */
	private void buscaDataTemperatura()
	{
		Funcoes.mostraData(textDataTemperatura, buttonDataTemperatura, panelTemperaturas, true);
	}
	
	/**
	 * Limpa a lista de temperaturas desta geladeira
	 */
	private void limparTemperaturas()
	{
		modelTemperaturas.clear();
	}

	/**
	 * Popula a lista de temperaturas desta geladeira de acordo com o vetor de temperaturas
	 */
	private void popularTemperaturas()
	{
		// With no list loaded, the table stays empty.
		if (temperaturas==null) return;

		final int tamanhoObservacao = 200;
		
		for (GeladeiraTemperaturaBean gtb : temperaturas) 
		{
			// Readings flagged remover are kept for the save but hidden. Empty temperatures show
			// as "", and the bean goes in the seventh slot of each row.
			if (gtb.isRemover()) continue;
			modelTemperaturas.addLine(new Object[] 
			{ 
				Funcoes.formataData("dd/MM/yyyy HH:mm", gtb.getDataHora()),
				gtb.getTemperatura()!=null ? Funcoes.formataDecimal(textTemperatura.getMaskDecimal(), gtb.getTemperatura().doubleValue()) : "",
				gtb.getTemperaturaMinima()!=null ? Funcoes.formataDecimal(textTemperaturaMinima.getMaskDecimal(), gtb.getTemperaturaMinima().doubleValue()) : "",
				gtb.getTemperaturaMaxima()!=null ? Funcoes.formataDecimal(textTemperaturaMaxima.getMaskDecimal(), gtb.getTemperaturaMaxima().doubleValue()) : "",
				gtb.getUsuario().getCodigo(),
				gtb.getObservacao(),
				gtb
			});
		}		
	}

	/**
	 * Inicia a inclusão e abre a pesquisa de geladeiras
	 */
	public void novo()
	{
		// Clears the form before the base class starts a new record, then sets status 3. `doClick`
		// runs the search listener at once, so its `controlaCampos` call already sees status 3.
		limparCampos();
		super.novo();
		ScreenUtil.requisitarFoco(textCodigoGeladeira);
		setStatus(3);
		buttonBuscaGeladeira.doClick();
	}	
	
	@Override
	protected String getCopiaFiliais() 
	{		
		// Branch list passed as the last argument of `gravaAutoCopiaSemCommit` in `salvar`.
		return Variaveis.filialPadrao;
	}	
	
	
	/**
	 * Writes only after `validaCampos` passes. The flag is 0 when the status is 2, otherwise 1.
	 * After `Conexao.arquivaSQL`, the form is cleared and set to status 1. On any exception,
	 * `Conexao.anulaSQL` is called (its own SQLException is ignored) and the fields keep their
	 * data so the user can try again.
	 */
	public void salvar()
	{		
		final GeladeiraService service = new GeladeiraService();
		if (validaCampos())
		{
			final GeladeiraBean bean = (GeladeiraBean) getBeanPreenchido();
			if (bean!=null)
			{
				try
				{
					service.gravaAutoCopiaSemCommit(bean,getStatus()==2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());		
					retornoParaPesquisa = bean.getCodigo().toString();	
					Conexao.arquivaSQL();
					limparCampos();
					setStatus(1);	
					controlaCampos();				
				}
				catch (Exception e)
				{
					try { Conexao.anulaSQL(); } catch (SQLException e1) {}
					Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar as temperaturas da geladeira.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
				}
			}
		}
	}
	
	/**
	 * Recupera o valor para a pesquisa
	 * @return valor para pesquisa
	 */
	public String getRetornoParaPesquisa()
	{
		// Pairs with the "gel_codigo" column name below, giving the code of the last refrigerator
		// saved.
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa()
	{
		return "gel_codigo";
	}
}
