/*
 * Builds a Swing dialog in which the user edits two tables for one convenio and filial: exam quota
 * rows (exam, collection material, optionally methodology, and quantity) and extra-quota
 * situations. Each constructor lays out the screen with montaTela, then carregaDados fills both
 * tables from the sets the caller passes or, when those are null or empty, from ConvenioService.
 * Every row keeps its bean in a trailing column, so getListaCota and getListaCotaSituacao rebuild
 * the current result from the table models, while the *Temp getters return what was loaded at
 * start. Exam entry runs through shared staging fields: the exam code or an F2 search fills the
 * material combo, a material selection fills the methodology combo, and OK validates and appends
 * the row. The space key on a row starts edit mode, and the next OK replaces that row.
 * ParametrosGerais.getPrecoMetodologia() decides throughout whether methodology columns, combos
 * and checks exist.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameSituacaoBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.service.cadastro.exame.MaterialColetaService;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.service.cadastro.exame.SituacaoService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Usada para configurar a cota máxima em exames para um convenio.
 */
public class ConfiguradorCotaMaximaExames extends AbstractDialogoOKCancelar {

    /**
     * Positions of each field in an exam row when ParametrosGerais.getPrecoMetodologia() is true;
     * with the flag off the row has no methodology pair, so quantity sits at index 4.
     */
    private final int COLUNA_EXAME_CODIGO_EXAME = 0;
    private final int COLUNA_EXAME_DESCRICAO_EXAME = 1;
    private final int COLUNA_EXAME_CODIGO_MATERIAL = 2;
    private final int COLUNA_EXAME_DESCRICAO_MATERIAL = 3;
    private final int COLUNA_EXAME_CODIGO_METODOLOGIA = 4;
    private final int COLUNA_EXAME_DESCRICAO_METODOLOGIA = 5;
    private final int COLUNA_EXAME_QUANTIDADE = 6;
    /**
     * Index of the column holding the ConvenioCotaExameBean. The row arrays built in carregaDados
     * and adicionaExame have 8 entries with methodology (bean at 7) and 6 without (bean at 5), one
     * past the named header columns.
     */
    private final int COLUNA_CONVENO_COTA = (ParametrosGerais.getPrecoMetodologia() ? 7 : 5);
    
    /**
     * Situation rows are {code, description, bean}, with the bean at index 2, which
     * getListaCotaSituacao reads.
     */
    private final int COLUNA_SITUACAO_CODIGO_SITUACAO = 0;
    private final int COLUNA_SITUACAO_DESCRICAO_SITUACAO = 1;
    
    // Painels
    private JPanel painelSituacoes = new JPanel(new GridBagLayout());
    private JPanel painelExames = new JPanel(new GridBagLayout());
    
    // Campos de texto
    private JLabel labelCodigo = new JLabel("Código");
    private JLabel labelDescricao = new JLabel("Descrição");
    private JLabel labelDescSituacao = new JLabel();
    
    private JLabel labelExame = new JLabel("Exame");
    private JLabel labelDescExame = new JLabel();
    private JLabel labelMetodologia = new JLabel("Metodologia");
    private JLabel labelQuantidade = new JLabel("Qtde.");
    private JLabel labelMaterial = new JLabel("Material");
    
    private TTextField textSituacao = new TTextField(5,TTextField.INTEIRO);
    private TTextField textExame = new TTextField(5,TTextField.TEXTO);
    private TTextField textQuantidade = new TTextField(5,TTextField.INTEIRO);
    
    // Botões de pesquisa e ok
    private JButton buttonPesquisaSituacao = new JButton();
    private JButton buttonPesquisaExame = new JButton();
    private JButton buttonOKSituacao = new JButton("OK");
    private JButton buttonOKExame = new JButton("OK");
    
    // Modelos de tables
    private ModeloGridTable modeloSituacoes = new ModeloGridTable(new String[]{"Código","Descrição"});
    private JTable tableSituacoes = new JTable(modeloSituacoes);
    private JScrollPane scrollSituacoes = new JScrollPane(tableSituacoes);

    /**
     * The header set follows the methodology flag; the trailing bean column has no header of its
     * own.
     */
    private ModeloGridTable modeloExames = (ParametrosGerais.getPrecoMetodologia()
    					? new ModeloGridTable(new String[]{"Exame","Descrição","Material","Descrição","Met.","Descrição","Qtde."})
    					: new ModeloGridTable(new String[]{"Exame","Descrição","Material","Descrição","Qtde."}));
    private JTable tableExames = new JTable(modeloExames);
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    
    /**
     * Snapshot of the beans loaded in carregaDados; later additions, edits and removals change
     * only the table models, not these sets.
     */
    private Set<ConvenioCotaExameBean> beansCotaTemp = new HashSet<ConvenioCotaExameBean>();
    private Set<ConvenioCotaExameSituacaoBean>  beansSituacaoTemp = new HashSet<ConvenioCotaExameSituacaoBean>();
    
    // Auxiliares utilizados para inserclusão de dados
    private SituacaoVO situacaoAux = null;
    private ExameVO exameAux = null;
    private MaterialColetaVO materialAux = null;
	private MetodologiaVO metodologiaAux = null;
	private Integer quantidadeAux = null;
    
    private ConvenioService convenioService = new ConvenioService(); 
    private Integer convenio;
    private Integer filial;
    private String tipoPolitica;
    /**
     * Sets supplied by the caller; when non-null and non-empty, carregaDados shows them instead of
     * querying ConvenioService.
     */
    private Set<ConvenioCotaExameBean> list;
    private Set<ConvenioCotaExameSituacaoBean> listSituacao;
    
    /**
     * True from a space-key edit request until the next successful OK or a click on another row;
     * carregaDadosExame and carregaMetodologia then reselect the edited row's material and
     * methodology instead of the combo defaults.
     */
    private boolean isEditando = false;
    private SteppedComboBox comboBoxMaterial = new SteppedComboBox();
    private SteppedComboBox comboBoxMetodologia = new SteppedComboBox();
    /**
     * Row picked for editing. It starts at 0, so while nothing is being edited a click on row 0
     * does not clear the entry fields.
     */
    private int linhaEditando = 0;
    
    public static ConfiguradorCotaMaximaExames getInstancia(Window pai, 
																Integer convenio,
																Integer filial,
																Set<ConvenioCotaExameBean> list,
																Set<ConvenioCotaExameSituacaoBean> listSituacao,
																String tipoPolitica) throws Exception {
    	
    	// The title says mínima when tipoPolitica equals, ignoring case, the value
    	// StringUtil.textoDBEscape returns for "E"; any other value gives máxima.
    	final String titulo = (tipoPolitica.equalsIgnoreCase(StringUtil.textoDBEscape("E")) ? "Configurando cota mínima de exames" : "Configurando cota máxima de exames");
        // Any owner that is not a Dialog is cast to Frame, so the owner must be one of the two;
        // another Window type fails with ClassCastException.
        if (pai instanceof Dialog )
            return new ConfiguradorCotaMaximaExames((Dialog) pai, titulo, convenio, filial, list, listSituacao, tipoPolitica);
        else
            return new ConfiguradorCotaMaximaExames((Frame) pai, titulo, convenio, filial , list, listSituacao, tipoPolitica);
    }

	/**
	 * Builds the current quota set from the bean column of every exam row, so it reflects the
	 * additions, edits and removals made in the dialog; beans equal under their equals collapse
	 * into one HashSet entry.
	 */
	public Set<ConvenioCotaExameBean> getListaCota(){
		
		Set<ConvenioCotaExameBean> beans = new HashSet<ConvenioCotaExameBean>();

		for(int x=0; x<modeloExames.getRowCount();x++){
			ConvenioCotaExameBean regrasBean = (ConvenioCotaExameBean)modeloExames.getValueAt(x,COLUNA_CONVENO_COTA);
			beans.add(regrasBean);
		}
		
		return beans;
    }
	
	/**
	 * Same approach for situations, reading the bean from column 2 of each row.
	 */
	public Set<ConvenioCotaExameSituacaoBean> getListaCotaSituacao(){
		
		Set<ConvenioCotaExameSituacaoBean> beans = new HashSet<ConvenioCotaExameSituacaoBean>();

		for(int x=0; x<modeloSituacoes.getRowCount();x++){
			ConvenioCotaExameSituacaoBean regrasBean = (ConvenioCotaExameSituacaoBean)modeloSituacoes.getValueAt(x,2);
			beans.add(regrasBean);
		}
		
		return beans;
    }
    
	public ConfiguradorCotaMaximaExames(Frame pai, String titulo, 
											Integer convenio, 
											Integer filial,
											Set<ConvenioCotaExameBean> list,
											Set<ConvenioCotaExameSituacaoBean> listSituacao,
											String tipoPolitica) throws Exception{
        
        super(pai,titulo);
        montaTela();
        this.list = list;
        this.listSituacao = listSituacao;
        this.tipoPolitica = tipoPolitica;
        this.convenio = convenio;
        this.filial = filial;
        // The layout is built first, but carregaDados must run after the fields are assigned
        // because it reads list, listSituacao, filial, convenio and tipoPolitica.
        carregaDados();
		
    }

    public ConfiguradorCotaMaximaExames(Dialog pai, String titulo, 
											Integer convenio, 
											Integer filial,
											Set<ConvenioCotaExameBean> list,
											Set<ConvenioCotaExameSituacaoBean> listSituacao,
											String tipoPolitica) throws Exception{
        
        super(pai,titulo);
        montaTela();
        this.list = list;
        this.listSituacao = listSituacao;
        this.tipoPolitica = tipoPolitica;
        this.convenio = convenio;
        this.filial = filial;
        // Same order as the Frame constructor, for the same reason.
        carregaDados();
		
    }
    
    @SuppressWarnings("unchecked")
	private void carregaDados() throws Exception{
    	
    	Collection<ConvenioCotaExameBean> convenioCotas = new ArrayList<ConvenioCotaExameBean>();
    	// When no preloaded set is given, filial and convenio are unboxed for the query, so both
    	// must be non-null in that case.
    	convenioCotas = (list != null && !list.isEmpty()) ? list :  
    		                  convenioService.retornaConvenioCotaExame(filial.intValue(), convenio.intValue(), tipoPolitica);
    	
    	
    	beansCotaTemp.addAll(convenioCotas);
    	
    	for(ConvenioCotaExameBean object : convenioCotas){
    		// With the flag on, every bean must carry a methodology, since its code and
    		// description fill the row; the quantity is shown as its int part, so 3.0 appears as
    		// 3.
    		if(ParametrosGerais.getPrecoMetodologia()){
				modeloExames.addLine(new Object[]{object.getExame().getCodigo(), object.getExame().getDescricao(),
												  object.getMaterialColeta().getCodigo(), object.getMaterialColeta().getDescricao(),
												  object.getMetodologia().getCodigo(), object.getMetodologia().getDescricao(),
												  object.getQuantidade().intValue(),
												  object});
			}else{
				modeloExames.addLine(new Object[]{object.getExame().getCodigo(), object.getExame().getDescricao(),
												  object.getMaterialColeta().getCodigo(), object.getMaterialColeta().getDescricao(),
												  object.getQuantidade().intValue(),
												  object});
			}
		}
    	
    	Collection<ConvenioCotaExameSituacaoBean> listCotaExameSituacao = new ArrayList<ConvenioCotaExameSituacaoBean>();
    	
    	// Same fallback as for the exam quotas; this query takes the convenio code as a string.
    	listCotaExameSituacao = (listSituacao != null && !listSituacao.isEmpty()) ? listSituacao :
    		               convenioService.retornaConvenioCotaExameSituacao(filial.intValue(), convenio.toString(), tipoPolitica);
    	
    	
    	beansSituacaoTemp.addAll(listCotaExameSituacao);
    	
    	for(ConvenioCotaExameSituacaoBean object : listCotaExameSituacao){
    		modeloSituacoes.addLine(new Object[]{object.getSituacao().getCodigo(), object.getSituacao().getDescricao(),object});
    	}
    	
    }
    
    /**
     * Returns the snapshot set itself, so changes the caller makes to it change this dialog's
     * field.
     */
    public Set<ConvenioCotaExameSituacaoBean> getBeansSituacaoTemp() {
		return beansSituacaoTemp;
	} 
    
	/**
	 * Returns the snapshot set itself, as with the situation snapshot.
	 */
	public Set<ConvenioCotaExameBean> getBeansCotaTemp() {
		return beansCotaTemp;
	}

    
    /**
     * Monta a tela inteira em um JPanel principal
     */
    private void montaTela()
    {
        
        setSize(680,550);
        setResizable(false);
        ScreenUtil.centralizar(this);
        
        getPanelCentral().setLayout(new GridBagLayout());
        // Define este painel como upper case
        Funcoes.defineUpperCase(getPanelCentral(), ParametrosGerais.getUpperCase());
        
        // Constraints do JPanel interno
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = c.WEST;
        c.fill = c.BOTH;
        c.gridx=0;
        c.gridy=0;
        c.weightx=1;
        c.weighty=1;
        
        // Both panels sit in one column with weighty 1, so the exam panel (row 0) and the
        // situation panel (row 1) share the extra height.
        getPanelCentral().add(painelExames,c);
        
        c.gridy++;
        getPanelCentral().add(painelSituacoes,c);
        montaPainelExames();
        montaPainelSituacoes();
        
        // Each combo starts with the placeholder string "Selecione", so combo items mix that
        // String with DadosMaterial or MetodologiaVO objects; the instanceof checks elsewhere tell
        // them apart.
        comboBoxMaterial.addItem("Selecione");
        comboBoxMetodologia.addItem("Selecione");
        comboBoxMetodologia.setPreferredSize(new Dimension(70,20));
        
        montaListeners();
        Funcoes.montaEnter(getPanelCentral());
        
        ScreenUtil.requisitarFoco(textExame);
    }

    /**
     * Monta os lsitener's dos componentes
     */
    private void montaListeners(){
    	
		tableExames.addMouseListener(new MouseAdapter() {
		
            public void mouseClicked(MouseEvent e) {
               
            	tableExames.setFocusable(true);
            	ScreenUtil.requisitarFoco(tableExames);

            	// A click on any row other than the one being edited resets the exam entry fields
            	// and leaves edit mode, which abandons a pending edit.
            	if (linhaEditando != tableExames.getSelectedRow()){
            		textExame.setText("");
            		comboBoxMaterial.removeAllItems();
            		comboBoxMaterial.addItem("Selecione");
            		comboBoxMetodologia.removeAllItems();
            		comboBoxMetodologia.addItem("Selecione");
            		textQuantidade.setText("");
            		labelDescExame.setText("");
            		isEditando = false;
            	}
            }
        });
    	
    	comboBoxMaterial.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// carregaMetodologia acts only on SELECTED events; DESELECTED events pass through
				// without effect.
				carregaMetodologia(e.getStateChange());
			}
    	});
    	
    	comboBoxMetodologia.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// Keeps metodologiaAux in step with the user's choice; adicionaExame still reads
				// the combo again before saving.
				if(e.getStateChange() == ItemEvent.SELECTED && ParametrosGerais.getPrecoMetodologia()){
					metodologiaAux = (MetodologiaVO) comboBoxMetodologia.getSelectedItem();
				}
			}
    	});
    	
        buttonPesquisaExame.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
		        pesquisaExame();
			}
        });
        buttonPesquisaSituacao.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
		        pesquisaSituacao();
			}
        });
        // The search buttons are not focusable, so F2 in the code field is the keyboard route to
        // them.
        textExame.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e){
	        	if (e.getKeyCode() == KeyEvent.VK_F2){
	        		buttonPesquisaExame.doClick();
	        	}
        	}
        });
        textSituacao.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e){
	        	if (e.getKeyCode() == KeyEvent.VK_F2){
	        		buttonPesquisaSituacao.doClick();
	        	}
        	}
        });
        // Leaving the situation field looks the code up; an empty field clears only the
        // description label and leaves situacaoAux as it was.
        textSituacao.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e)
                {
                    if (Funcoes.textoVazio(textSituacao))
                        labelDescSituacao.setText("");
                    else{
                        carregaDadosSituacao(textSituacao.getText());
                    }
                }
        });
        
        // Leaving the exam field loads the exam and its materials; an empty field resets both
        // combos to the single placeholder but does not touch exameAux.
        textExame.addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent e)
            {
                if (Funcoes.textoVazio(textExame)){
                	labelDescExame.setText("");
                	comboBoxMaterial.removeAllItems();
					comboBoxMaterial.addItem("Selecione");
					comboBoxMetodologia.removeAllItems();
					comboBoxMetodologia.addItem("Selecione");
                }else{
                    carregaDadosExame(textExame.getText());
                }
            }
        });
        
        buttonOKExame.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		adicionaExame();
        	}
        });
        
        buttonOKSituacao.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		adicionaSituacao();
        	}
        });
        
        // Delete removes the selected row. Space with a row selected first records that row in
        // linhaEditando, which carregaMetodologia later uses to find the row's bean, and then
        // calls editarExameCota.
        tableExames.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e){
	        	if (e.getKeyCode() == KeyEvent.VK_DELETE){
	        		removeExameSelecionado();
	        	}else if(tableExames.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE){
	        		linhaEditando = tableExames.getSelectedRow();
	        		editarExameCota(tableExames.getSelectedRow());
	        		ScreenUtil.requisitarFoco(textExame);
	        	}
        	}
        });
        
        tableSituacoes.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e){
	        	if (e.getKeyCode() == KeyEvent.VK_DELETE){
	        		removeSituacaoSelecionada();
	        	}
        	}
        });

    }
    
    /**
     * Rotina responsável pela chamada da pesquisa através da Pesquisas
     */
    protected void pesquisaExame()
    {
        // A null result leaves everything as it was. Otherwise the returned exa_codigo and
        // exa_descricao fill the fields and load the material combo, and focus moves to that
        // combo.
        Hashtable retorno = Pesquisas.exame(this, true, true);
        if (retorno != null)
        {
        	preencheDadosExame(retorno.get("exa_codigo").toString(),
        						retorno.get("exa_descricao").toString());
        	ScreenUtil.requisitarFoco(comboBoxMaterial);
        }
    }

    /**
     * Rotina responsável pela chamada da pesquisa através da Pesquisas
     */
    protected void pesquisaSituacao()
    {
        // Same pattern for situations with sit_codigo and sit_descricao; the code must be numeric,
        // because preencheDadosSituacao parses it.
        Hashtable retorno = Pesquisas.situacao(this, true, false);
        if (retorno != null)
            preencheDadosSituacao(retorno.get("sit_codigo").toString(),
            					  retorno.get("sit_descricao").toString());
    }
    
    /**
     * Seta os dados do exame em campos
     * @param codigo
     * @param descricao
     */
    private void preencheDadosExame(String codigo, String descricao){
    	// exameAux is replaced by a new ExameVO holding only code and description, even when a
    	// caller has just assigned a fuller VO.
    	textExame.setText(codigo);
    	labelDescExame.setText(descricao);
		
		exameAux = new ExameVO();
		exameAux.setCodigo(codigo);
		exameAux.setDescricao(descricao);
		
		try {
			// Materials are loaded for Variaveis.filialPadrao, not the dialog's filial, and for
			// this convenio; a SQLException is only reported.
			ExameUtil.carregarMateriaisColetaSemConvenioProibido( codigo,
																	Variaveis.filialPadrao,
																	convenio.toString(),
																	comboBoxMaterial);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar combo de material do exame.", e.getStackTrace());
		}
		
		if(comboBoxMaterial.getSelectedIndex() == 0)
			comboBoxMaterial.setSelectedIndex(0);
    }
    
    /**
     * Seta os dados da situação em campos
     * @param codigo
     * @param descricao
     */
    private void preencheDadosSituacao(String codigo, String descricao){
        textSituacao.setText(codigo);
        labelDescSituacao.setText(descricao);
        
        // A null code clears the text and label without touching situacaoAux. A non-null code must
        // parse as an int, or NumberFormatException is thrown.
        if ( codigo != null ){
            situacaoAux = new SituacaoVO();
            situacaoAux.setCodigo(Integer.parseInt(codigo));
            situacaoAux.setDescricao(descricao);
        }
    }
    
    
    /**
     * Remove a situação selecionada da cota
     * @return void
     */
    protected void removeSituacaoSelecionada(){
    	
    	// Nothing is removed when no row is
    	// selected.
    	int confirmaExclusao = Funcoes.mensagem(this, "Deseja excluir a situação.", Funcoes.MENSAGEM_PERGUNTA);

    	// Any answer other than YES leaves the table unchanged.
    	if(confirmaExclusao == JOptionPane.YES_OPTION){
	    	int row = tableSituacoes.getSelectedRow();
	        if (row > -1)
	            modeloSituacoes.removeLine(row);
    	}
    }
    
    /**
     * Adiciona a situação selecionada na tabela de situação
     */
    protected void adicionaSituacao()
    {
        // Refuses an unresolved situation (null after a failed or missing lookup) and one whose
        // code is already in column 0.
        if ( situacaoAux == null ) {
            Funcoes.mensagem(this, "A situação deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textSituacao);
            return;
        }
        if (verificaSituacaoInserida())
		{
			Funcoes.mensagem(this, "A situação já foi inserida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textSituacao);
			textSituacao.selectAll();
			return;
		}
        
        // The bean carries the situation plus the dialog's filial and convenio, and it rides in
        // column 2 for getListaCotaSituacao.
        ConvenioCotaExameSituacaoBean bean = new ConvenioCotaExameSituacaoBean();
        bean.setSituacao(situacaoAux);

		FilialVO filialVO = new FilialVO();
		filialVO.setCodigo(filial);

		bean.setFilial(filialVO);

		ConvenioVO convenioVO = new ConvenioVO();
		convenioVO.setCodigo(convenio);
		bean.setConvenio(convenioVO);
        
        modeloSituacoes.addLine(new Object[]{situacaoAux.getCodigo(), situacaoAux.getDescricao(),bean});
        // Clearing situacaoAux forces a new lookup before the next OK; preencheDadosSituacao(null,
        // null) then blanks the field and the label.
        situacaoAux = null;
        preencheDadosSituacao(null,null);
        ScreenUtil.requisitarFoco(textSituacao);
    }
    
    
    /**
     * Busca os dados para a situação.
     * @param codigo
     */
    protected void carregaDadosSituacao(String codigo){
    	
        HashSet situacao = null;
        
        // Any failure, including a code that is not an integer, is reported and returns without
        // changing situacaoAux.
        try
        {
            // O código é convertido para número antes de entrar na consulta
            situacao = (HashSet) new SituacaoService().loadVO(" where fil_codigo = "+Variaveis.filialPadrao+
            										" and sit_codigo = "+Integer.parseInt(codigo.trim()));
        } catch(Exception e){
            ErrorLogger.mostraMensagem( this,
                            "Não foi possível buscar os dados da situação.\n"+e.getMessage(),
                            e.getStackTrace());
            return;
        }
        
        // The result is a HashSet, so when several rows match, the one taken is whichever the set
        // yields first.
        if (situacao != null && situacao.size()>0)
        {
            situacaoAux = (SituacaoVO)situacao.toArray()[0];
            preencheDadosSituacao(situacaoAux.getCodigo().toString(),situacaoAux.getDescricao());
        }
        else{
         
            // When the code is not found, situacaoAux is cleared so adicionaSituacao refuses the
            // entry, and the label shows "Não cadastrado".
            situacaoAux = null;
            labelDescSituacao.setText("Não cadastrado");
        }
    }

	/**
	 * Verifica se a situação já foi inserida na tabela.
	 * @return
	 */
	private boolean verificaSituacaoInserida(){
		
		// Compares code strings: a row code of 12 and a staged code of 12 both give "12" and count
		// as a duplicate.
		for (int i =0; i<modeloSituacoes.getRowCount();i ++){
			
			if (modeloSituacoes.getValueAt(i,0).toString().equals(situacaoAux.getCodigo().toString()))
				return true;
		}
		
		return false;
	}
  
    
    /**
     * Método utilizado para adicionar um exame à tabela de exames.
     */
    @SuppressWarnings("unchecked")
	protected void adicionaExame(){
		
		// Checks run in a fixed order, each stopping with a message and focus on the offending
		// field: exam, material, methodology (flag on only), quantity present, quantity positive,
		// and then a duplicate of exam plus material.
		if (exameAux == null) {
			Funcoes.mensagem(this, "O exame deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textExame);
			return;
		}
		
		if (materialAux == null) {
			Funcoes.mensagem(this, "O material de coleta deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboBoxMaterial);
			return;
		}
		
		if (ParametrosGerais.getPrecoMetodologia() && metodologiaAux == null){
			Funcoes.mensagem(this, "A metodologia deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboBoxMetodologia);
			return;
		}
		
		if (Funcoes.textoVazio(textQuantidade)) {
			Funcoes.mensagem(this, "A quantidade deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textQuantidade);
			return;
		}
		// Text outside the int range makes Integer.parseInt throw NumberFormatException; zero or
		// negative values are rejected just below.
		quantidadeAux = Integer.parseInt(textQuantidade.getText());
		if(quantidadeAux <= 0){
			Funcoes.mensagem(this, "A quantidade é inválida.", Funcoes.MENSAGEM_AVISO);
        	ScreenUtil.requisitarFoco(textQuantidade);
			return;
		}

		// In edit mode this check is left to the branch further down, because the edited row would
		// match its own exam and material.
		if (!isEditando && verificaExameInserido()) {
			Funcoes.mensagem(this, "O exame já foi inserido como o mesmo material.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textExame);
			textExame.selectAll();
			return;
		}
		
		ConvenioCotaExameBean convenioCotaExameBean = new ConvenioCotaExameBean();

		// The convenio VO is stored through the bean's setCodigo; the filial comes from the
		// dialog's filial field.
		ConvenioVO convenioVO = new ConvenioVO();
		convenioVO.setCodigo(convenio);
		convenioCotaExameBean.setCodigo(convenioVO);

		FilialVO filialVO = new FilialVO();
		filialVO.setCodigo(filial);

		convenioCotaExameBean.setFilial(filialVO);
		
		// materialAux is rebuilt from the combo's current DadosMaterial, so the combo selection,
		// not the earlier lookup, decides the saved material; the placeholder string or no
		// selection ends in "Informe o material.".
		if(comboBoxMaterial.getSelectedItem() != null){
			if(comboBoxMaterial.getSelectedItem() instanceof DadosMaterial){
				DadosMaterial m = (DadosMaterial) comboBoxMaterial.getSelectedItem();
				materialAux = new MaterialColetaVO();
				materialAux.setCodigo(m.getCodigo());
				materialAux.setAbreviatura(m.getAbreviatura());
				materialAux.setDescricao(m.getDescricao());
				
				// With the flag on, the methodology is likewise taken from the combo and must be a
				// MetodologiaVO, not the placeholder or an empty selection.
				if(ParametrosGerais.getPrecoMetodologia()){
					if(comboBoxMetodologia.getSelectedItem() == null){
						Funcoes.mensagem(this, "Informe a metodologia.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(comboBoxMetodologia);
						return;
					}else if(!(comboBoxMetodologia.getSelectedItem() instanceof MetodologiaVO)){
						Funcoes.mensagem(this, "Informe a metodologia.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(comboBoxMetodologia);
						return;
					}else{
						metodologiaAux = (MetodologiaVO) comboBoxMetodologia.getSelectedItem();
					}
				}
				
				if (isEditando){
					
					// The row to replace is the table's current selection, and its bean supplies
					// the old exam and material codes.
					int linhaEdicao = tableExames.getSelectedRow();
					ConvenioCotaExameBean bean = (ConvenioCotaExameBean) modeloExames.getValueAt(linhaEdicao, COLUNA_CONVENO_COTA); 
					
					// Se o exame ou o material for diferente verifica se existe
			   		if (!exameAux.getCodigo().equals(bean.getExame().getCodigo()) || !materialAux.getCodigo().equals(bean.getMaterialColeta().getCodigo())){
			   			
			   		   // The duplicate check runs only when the exam or material changed. Changing
			   		   // only the quantity of an ABC/material 1 row skips it, since that row would
			   		   // otherwise match itself.
			   		   if (verificaExameInserido()){
			   			 Funcoes.mensagem(this, "O exame já foi inserido como o mesmo material.", Funcoes.MENSAGEM_AVISO);
			   			 ScreenUtil.requisitarFoco(textExame);
			   			 textExame.selectAll();
			   			 return;
			   		   }
			   		}
			   		// The old row is dropped and the new one appended, so an edited row moves to
			   		// the end of the table.
			   		modeloExames.removeLine(linhaEdicao);
				}
				convenioCotaExameBean.setExame(exameAux);
				convenioCotaExameBean.setMaterialColeta(materialAux);
				if (ParametrosGerais.getPrecoMetodologia()){	
					convenioCotaExameBean.setMetodologia(metodologiaAux);
				}
				// The quantity goes into the bean as a double through its string form, so 3
				// becomes 3.0, while the table cell holds the Integer 3.
				convenioCotaExameBean.setQuantidade(Double.parseDouble(quantidadeAux.toString()));
		    	
		    	if (ParametrosGerais.getPrecoMetodologia()){
		    		modeloExames.addLine(new Object[]{exameAux.getCodigo(), exameAux.getDescricao(), 
													  materialAux.getCodigo(), materialAux.getDescricao(),
													  metodologiaAux.getCodigo(), metodologiaAux.getDescricao(),
		                                              quantidadeAux, convenioCotaExameBean});
		    	}else{
		    		modeloExames.addLine(new Object[]{exameAux.getCodigo(), exameAux.getDescricao(), 
													  materialAux.getCodigo(), materialAux.getDescricao(),
		                                              quantidadeAux, convenioCotaExameBean});
		    	}
		    	
		    	// Resets the entry for the next exam. preencheDadosExame(null, null) leaves
		    	// exameAux as a new ExameVO with a null code rather than null. The helper calls
		    	// can leave extra combo items, so both combos are then cleared and given exactly
		    	// one "Selecione".
		    	exameAux = null;
		    	materialAux = null;
				metodologiaAux = null;
		    	quantidadeAux = null;
		    	preencheDadosExame(null, null);
		    	preencheDadosMaterial(null, null);
		    	textQuantidade.clear();
		    	isEditando = false;
		    	comboBoxMaterial.removeAllItems();
		    	comboBoxMaterial.addItem("Selecione");
		    	comboBoxMetodologia.removeAllItems();
		    	comboBoxMetodologia.addItem("Selecione");
		    	ScreenUtil.requisitarFoco(textExame);
			}else{
				Funcoes.mensagem(this, "Informe o material.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(comboBoxMaterial);
				return;
			}
		}else{
			Funcoes.mensagem(this, "Informe o material.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboBoxMaterial);
			return;
		}
	}
    
 
    /**
     * The key is the exam code (column 0) plus the material code (column 2), compared as strings.
     * Methodology is not part of the key, so ABC with material 1 under a second methodology still
     * counts as a duplicate. With the flag on, it also copies the combo selection into
     * metodologiaAux as a side effect.
     */
    private boolean verificaExameInserido() {
		
    	if (ParametrosGerais.getPrecoMetodologia()) {
    		metodologiaAux = (MetodologiaVO) comboBoxMetodologia.getSelectedItem();
    	}
    	
    	for (int i = 0; i < modeloExames.getRowCount(); i++) {
		    if (modeloExames.getValueAt(i, 0).toString().equals(exameAux.getCodigo().toString()) 
		    		&& modeloExames.getValueAt(i, 2).toString().equals(materialAux.getCodigo().toString())) {
			    return true;
		    }
		}
		return false;
	}

	/**
     * Método contruido para remover um exame configurado da tabela de exames.
     *
     */
    protected void removeExameSelecionado(){
    	
    	// Removal is refused in edit mode because the edit later replaces the selected row, and
    	// removing rows would change which row that is.
    	if(isEditando){
    		Funcoes.mensagem(this, "Não é possível remover durante a edição.", Funcoes.MENSAGEM_AVISO);
 			ScreenUtil.requisitarFoco(textExame);
 			return;
    	}

    	int confirmaExclusao = Funcoes.mensagem(this, "Deseja excluir o exame.", Funcoes.MENSAGEM_PERGUNTA);

    	// Any answer other than YES, or no selected row, removes nothing.
    	if(confirmaExclusao == JOptionPane.YES_OPTION){
	    	int row  = tableExames.getSelectedRow();
	        if (row  > -1){
	            modeloExames.removeLine(row);
	        }
    	}
    }
    
    /**
     * Método utilizado para editar um exame (ao apertar o barra de espaço).
     * @param selectedRow
     */
    protected void editarExameCota(int selectedRow) {
    	// isEditando is set first because carregaDadosExame and carregaMetodologia check it to
    	// reselect this row's material and methodology instead of the combo defaults.
    	isEditando = true;
    	ConvenioCotaExameBean bean = (ConvenioCotaExameBean) modeloExames.getValueAt(selectedRow, COLUNA_CONVENO_COTA);
    	
    	exameAux = bean.getExame();
    	materialAux = bean.getMaterialColeta();
    	if (ParametrosGerais.getPrecoMetodologia()){
    		metodologiaAux = bean.getMetodologia();
    	}
    	
    	// Order matters: loading the exam refills the material combo, and the material and
    	// methodology are then positioned within the refilled combos.
    	carregaDadosExame(bean.getExame().getCodigo());
    	carregaDadosMaterial(bean.getMaterialColeta().getCodigo().toString());
    	// A bean without a methodology code is looked up as "0"; the bean's methodology object
    	// itself must be non-null.
    	if (ParametrosGerais.getPrecoMetodologia())
    		carregaDadosMetodologia( bean.getMetodologia().getCodigo() != null
    									? bean.getMetodologia().getCodigo().toString()
    									: "0");
    	// The quantity is shown as its int part, so 2.0 appears as "2".
    	textQuantidade.setText(""+bean.getQuantidade().intValue());
	}
    
    /**
	 * Seta os dados do material em campos
	 * @param codigo
	 * @param descricao
	 */
	private void preencheDadosMaterial(String codigo, String descricao){
		// With a code, the loop casts each item to DadosMaterial up to the match and selects the
		// first one whose numeric code equals it; no match leaves the selection alone. With null,
		// it appends a placeholder to the material combo without clearing it and resets the
		// methodology combo to the placeholder alone.
		if (codigo != null) {
			for (int i = 0; i < comboBoxMaterial.getItemCount(); i++) {
				DadosMaterial m = (DadosMaterial) comboBoxMaterial.getItemAt(i);
				if (m.getCodigo() == Integer.parseInt(codigo)) {
					comboBoxMaterial.setSelectedIndex(i);
					break;
				}
			}
		} else {
			comboBoxMaterial.addItem("Selecione");
			comboBoxMetodologia.removeAllItems();
			comboBoxMetodologia.addItem("Selecione");
		}
	}

    /**
     * Busca os dados do exame antes de adicionar o mesmo
     */
    protected void carregaDadosExame(String codigo)
    {
        
        ExameVO exame = null;
        
        try {
            // The exam is looked up in Variaveis.filialPadrao; a lookup error is reported and
            // leaves the staging fields untouched.
            exame = (ExameVO)new ExameService().getVO(Variaveis.filialPadrao, codigo);
        } catch(Exception e){
            ErrorLogger.mostraMensagem( this,
                            "Não foi possível buscar os dados do exame.\n"+e.getMessage(),
                            e.getStackTrace());
            return;
        }
        
        if ( exame != null ) {
            
            exameAux = exame;
            // preencheDadosExame refills the material combo for this exam and replaces exameAux
            // with a VO that holds only the code and description.
            preencheDadosExame(exame.getCodigo(), exame.getDescricao());

            // materialAux becomes an empty VO here and is filled only when a real material is
            // already selected outside edit mode; adicionaExame rebuilds it from the combo in
            // either case.
            materialAux = new MaterialColetaVO();
            
            // Item 0 being a DadosMaterial means the combo holds real materials and not just the
            // placeholder.
            if (comboBoxMaterial.getItemCount()>0 && comboBoxMaterial.getItemAt(0) instanceof DadosMaterial){
           	 
	        	DadosMaterial material = (DadosMaterial) comboBoxMaterial.getSelectedItem();
	                                
	        	if (material != null && !isEditando){
	        		materialAux.setAbreviatura(material.getAbreviatura());
	    			materialAux.setCodigo(material.getCodigo());
	    			materialAux.setDescricao(material.getDescricao());
	    			comboBoxMaterial.setSelectedItem(material);
	        	}else if (isEditando){
	        		// In edit mode, the row's bean, found through the table selection, decides
	        		// which material gets selected.
	        		int linhaEdicao = tableExames.getSelectedRow();
	            	ConvenioCotaExameBean bean = (ConvenioCotaExameBean) modeloExames.getValueAt(linhaEdicao, COLUNA_CONVENO_COTA);
	        		
	        		for (int i = 0; i < comboBoxMaterial.getItemCount(); i++) {
	        			DadosMaterial mat = (DadosMaterial) comboBoxMaterial.getItemAt(i);
	    				if (mat.getCodigo() == bean.getMaterialColeta().getCodigo().intValue()) {
	    					comboBoxMaterial.setSelectedIndex(i);
	    					break;
	    				}
	    			}
	        	}
	    		// Called directly because selecting the material that is already selected may fire
	    		// no item event, yet the methodology combo must match the exam and material now
	    		// shown.
	    		carregaMetodologia(ItemEvent.SELECTED);
            }
            ScreenUtil.requisitarFoco(comboBoxMaterial);
        }else{
            // For an unknown code, exameAux is cleared so OK is refused; the combos keep their
            // items.
            exameAux = null;
            labelDescExame.setText("Não cadastrado");
        }
    }
    
    /**
     * Método responsável por buscar dados do material para posicionar corretamente no combo
     * @param codigo
     */
    protected void carregaDadosMaterial(String codigo){
        
        MaterialColetaVO material = null;
        
        try
        {
        	// The key map uses the column names fil_codigo and mco_codigo, with the default filial
        	// and the code as a string.
        	HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			chaves.put("mco_codigo", codigo);
			
        	material =  (MaterialColetaVO) new MaterialColetaService().getVO(chaves);
        } catch(Exception e){
            ErrorLogger.mostraMensagem( this,
                            "Não foi possível buscar os dados do material de coleta.\n"+e.getMessage(),
                            e.getStackTrace());
            return;
        }
        
        // When found, the combo is positioned on the material. When not found, materialAux is
        // cleared, a placeholder is appended and the methodology combo is reset.
        if ( material != null ) {
        	materialAux = material;
        	preencheDadosMaterial(material.getCodigo().toString(), material.getDescricao());
        }else{
        	materialAux = null;
        	comboBoxMaterial.addItem("Selecione");
			comboBoxMetodologia.removeAllItems();
			comboBoxMetodologia.addItem("Selecione");
        }
    }
    
    /**
     * Método responsável por buscar dados da metodologia para posicionar corretamente no combo
     * @param codigo
     */
    protected void carregaDadosMetodologia(String codigo){
	    // Does nothing when the flag is off.
	    if(ParametrosGerais.getPrecoMetodologia()){
	        
	        MetodologiaVO metodologia = null;
	        
	        try {
	        	metodologia = (MetodologiaVO) new MetodologiaService().getVO(Variaveis.filialPadrao, codigo);
	        } catch (Exception e) {
	        	ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados da metodologia.\n"+e.getMessage(), e.getStackTrace());
	            return;
	        }
	        
	        if (metodologia != null) {
	        	metodologiaAux = metodologia;
	        	// JComboBox changes its selection only to an item in its list, so this takes
	        	// effect only if an item equals the loaded VO under MetodologiaVO.equals; when
	        	// nothing is found, metodologiaAux is cleared.
	        	comboBoxMetodologia.setSelectedItem(metodologiaAux);
	        }else{
	        	metodologiaAux = null;
	        }
	    }
    }
    
	/**
	 * Método que serve para carregar a metodologia de acordo com o exame e o material selecionado.
	 */
	protected void carregaMetodologia(int event){
		
		// Runs only on SELECTED events with the flag on; when the placeholder string is selected
		// there is no material and nothing changes.
		if (event == ItemEvent.SELECTED && ParametrosGerais.getPrecoMetodologia()) {
			
			DadosMaterial material = (comboBoxMaterial.getSelectedItem() instanceof DadosMaterial) ? (DadosMaterial) comboBoxMaterial.getSelectedItem() : null;

			if (material != null){
				// materialAux mirrors the selected DadosMaterial, with its filial set from
				// Variaveis.filialPadrao parsed as an int.
				materialAux = new MaterialColetaVO();
				materialAux.setAbreviatura(material.getAbreviatura());
				materialAux.setCodigo(material.getCodigo());
				materialAux.setDescricao(material.getDescricao());

				FilialVO filialVO = new FilialVO();
				filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				materialAux.setFilial(filialVO);
				
				try {
					
					// The codes are found from the exam code as typed in textExame and from the
					// material code; each code is then loaded as a full MetodologiaVO, one service
					// call per code.
					List<String> metodologia = new MetodologiaService().retornaCodigoMetodologia(Variaveis.filialPadrao, textExame.getText(),
																							 material.getCodigo());
					
					// The combo is cleared without re-adding the placeholder, so an exam and
					// material with no methodology leave it empty, and adicionaExame then answers
					// "Informe a metodologia.".
					comboBoxMetodologia.removeAllItems();
					
					if (!metodologia.isEmpty() && metodologia != null) {
						
						for (String met : metodologia) {
							// metodologiaAux ends up holding the last VO fetched; adicionaExame
							// reads the combo again before saving.
							metodologiaAux = (MetodologiaVO) new MetodologiaService().getVO(Variaveis.filialPadrao, met.toString());
							comboBoxMetodologia.addItem(metodologiaAux);
						}
						
					}if (isEditando) {
						
						// In edit mode, linhaEditando locates the row's bean, and the methodology
						// with the same code is selected; with no match the combo keeps its
						// current selection.
						ConvenioCotaExameBean bean = (ConvenioCotaExameBean) modeloExames.getValueAt(linhaEditando, COLUNA_CONVENO_COTA);
						
						for (int i = 0; i < comboBoxMetodologia.getItemCount(); i++) {
							MetodologiaVO m = (MetodologiaVO) comboBoxMetodologia.getItemAt(i);
							if (m.getCodigo().equals(bean.getMetodologia().getCodigo())) {
								comboBoxMetodologia.setSelectedIndex(i);
								break;
							}
						}
					}
				} catch (Exception e2) {
					ErrorLogger.mostraMensagem(this,"Não foi possível buscar metodologia do exame." + "\n" + e2.getMessage(), e2.getStackTrace());
				}
			}
		}
	}


    /**
     * Responável pela montagem do painel de exames.
     */
    private void montaPainelExames(){
    	
        // Three grid rows: labels, then the entry controls, then the table across 11 columns.
        painelExames.setBorder(new TitledBorder("Exames da cota"));
        
        ScreenUtil.setBorda(new Component[]{labelDescExame}, new TitledBorder(""));
        
        GridBagConstraints c = new GridBagConstraints();
        
        // Adiciona os labels do painel
        c.anchor = c.WEST;
        c.fill = c.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx=0;
        c.gridy=0;
        c.weightx=0;
        c.weighty=0;

        labelExame.setDisplayedMnemonic('E');
        labelExame.setLabelFor(textExame);
        painelExames.add(labelExame,c);

        // The Material label jumps to column 3 because the entry row puts the code, search button
        // and description in columns 0 to 2.
        c.gridx+=3; 
        c.gridwidth=1;
        labelMaterial.setDisplayedMnemonic('M');
        labelMaterial.setLabelFor(comboBoxMaterial);
        painelExames.add(labelMaterial,c);
        
        if(ParametrosGerais.getPrecoMetodologia()){
            c.gridx++;
            c.gridwidth=2;
            // Uses 't' because 'M' is already taken by the Material label.
            labelMetodologia.setDisplayedMnemonic('t');
        	labelMetodologia.setLabelFor(comboBoxMetodologia);
        	painelExames.add(labelMetodologia,c);
        }

        // The Quantity label starts at column 5 with the flag on (4 without) and spans four cells,
        // covering the empty cell left before the quantity field.
        c.gridx++;
        c.gridwidth=4; 
        labelQuantidade.setDisplayedMnemonic('Q');
        labelQuantidade.setLabelFor(textQuantidade);
        painelExames.add(labelQuantidade,c);
        
        c.gridwidth = 1;
        
        // Adiciona o restante
        c.gridy++; c.gridx =0;
        textExame.setMinimumSize(new Dimension(60,20));
        textExame.setMaximumSize(new Dimension(60,20));
        textExame.setPreferredSize(new Dimension(60,20));
        textExame.setUpperCase(true);
        painelExames.add(textExame,c);

        c.gridx++;
        buttonPesquisaExame.setMinimumSize(new Dimension(20,20));
        buttonPesquisaExame.setPreferredSize(new Dimension(20,20));
        Funcoes.imagemPesquisa(buttonPesquisaExame);
        buttonPesquisaExame.setFocusable(false);
        painelExames.add(buttonPesquisaExame,c);
        
        c.gridx++;c.gridwidth=1;
        // The description label and, with the flag on, the methodology combo take the extra width.
        c.weightx=1;c.fill=c.HORIZONTAL;
        labelDescExame.setMinimumSize(new Dimension(200,20));
        labelDescExame.setPreferredSize(new Dimension(200,20));
        painelExames.add(labelDescExame,c);
        
        c.gridx++;
        c.fill=c.NONE;
        c.weightx=0;
        comboBoxMaterial.setMinimumSize(new Dimension(110,20));
        comboBoxMaterial.setPreferredSize(new Dimension(110,20));
        painelExames.add(comboBoxMaterial,c);
     
        if(ParametrosGerais.getPrecoMetodologia()){
            c.gridx++;
        	c.fill=c.HORIZONTAL;
            c.weightx=1;
            comboBoxMetodologia.setMinimumSize(new Dimension(110,20));
            comboBoxMetodologia.setPreferredSize(new Dimension(110,20));
        	painelExames.add(comboBoxMetodologia,c);
        }
        // The double step leaves one empty cell, so the quantity field lands at column 6 with the
        // flag on and at 5 without, one cell right of where its label starts.
        c.gridx++;
        c.gridx++;
        c.fill=c.NONE;
        c.weightx=0;
        textQuantidade.setMinimumSize(new Dimension(50,20));
        textQuantidade.setPreferredSize(new Dimension(50,20));
        painelExames.add(textQuantidade,c); 
        
        c.gridx++;
        buttonOKExame.setMinimumSize(new Dimension(30,20));
        buttonOKExame.setPreferredSize(new Dimension(30,20));
        buttonOKExame.setMargin(new Insets(0,0,0,0));
        painelExames.add(buttonOKExame,c);
        
        c.gridy++;
        c.gridx=0;c.fill=c.BOTH;
        c.weightx=1;c.weighty=1;
        c.gridwidth=11;
        
        scrollExames.setMinimumSize(new Dimension(20,120));
        scrollExames.setPreferredSize(new Dimension(20,120));
        painelExames.add(scrollExames,c);

     	// The width arrays match the header count, seven or five.
     	if (ParametrosGerais.getPrecoMetodologia()){   		
     		modeloExames.setColumnSize(new int[]{80,0,60,0,60,0,50}, tableExames);
     	}else{
     		modeloExames.setColumnSize(new int[]{80,0,60,0,50}, tableExames);
     	}	
    }
    
    /**
     * Montagem do painel de situações.
     */
    private void montaPainelSituacoes()
    {     
        // Same three-row pattern as the exam panel: labels, then the code field with search
        // button, description and OK, then the table across four columns.
        painelSituacoes.setBorder(new TitledBorder("Situações extracota"));
        
        ScreenUtil.setBorda(new Component[]{labelDescSituacao}, new TitledBorder(""));

        GridBagConstraints c = new GridBagConstraints();
        
        // Adiciona os labels do painel
        c.anchor = c.WEST;
        c.fill = c.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx=0;
        c.gridy=0;
        c.weightx=0;
        c.weighty=0;
        
        labelCodigo.setDisplayedMnemonic('d');
        labelCodigo.setLabelFor(textSituacao);
        painelSituacoes.add(labelCodigo,c);
        
        c.gridx= 2;
        painelSituacoes.add(labelDescricao,c);
        
        c.gridy++;c.gridx =0;
        textSituacao.setMinimumSize(new Dimension(70,20));
        textSituacao.setPreferredSize(new Dimension(70,20));
        painelSituacoes.add(textSituacao,c);

        c.gridx++;
        buttonPesquisaSituacao.setMinimumSize(new Dimension(20,20));
        buttonPesquisaSituacao.setPreferredSize(new Dimension(20,20));
        Funcoes.imagemPesquisa(buttonPesquisaSituacao);
       	buttonPesquisaSituacao.setFocusable(false);
        painelSituacoes.add(buttonPesquisaSituacao,c);
        
        c.gridx++;c.fill=c.HORIZONTAL;
        c.weightx=1;
        labelDescSituacao.setMinimumSize(new Dimension(20,20));
        labelDescSituacao.setPreferredSize(new Dimension(20,20));
        
        painelSituacoes.add(labelDescSituacao,c);
        
        c.gridx++;c.fill=c.NONE;
        c.weightx=0;
        buttonOKSituacao.setMinimumSize(new Dimension(30,20));
        buttonOKSituacao.setPreferredSize(new Dimension(30,20));
        buttonOKSituacao.setMargin(new Insets(0,0,0,0));
        painelSituacoes.add(buttonOKSituacao,c);
        
        c.gridy++;c.gridx=0;
        c.fill=c.BOTH;
        c.weightx=1;c.weighty=1;
        c.gridwidth=4;
        scrollSituacoes.setMinimumSize(new Dimension(20,120));
        scrollSituacoes.setPreferredSize(new Dimension(20,120));
        painelSituacoes.add(scrollSituacoes,c);
        
        // Two widths, one for each named header.
        modeloSituacoes.setColumnSize(new int[]{60,0},tableSituacoes);
    }
        
}
