/*
 * A Swing screen that loads one stock transfer between storage cells and reverses the materials
 * the user ticks. Novo clears the screen, opens the transfer search and calls preencheDados, which
 * fills one table row per material. Each row also carries values with no column title: the exit
 * launch, the material bean, a can-reverse flag and the entry lot records. Estornar sends each
 * ticked row to TransfEstoqueMaterialService.estornar, stamps the transfer as reversed only when
 * every row was ticked, then ends with Conexao.arquivaSQL or, after any failure, Conexao.anulaSQL.
 * The status field (1 idle, 2 transfer loaded) drives which buttons are enabled, and both
 * renderers colour rows from the can-reverse flag.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.MaterialLoteLanctoEstoqueVO;
import evtevex.service.estoque.LancamentoEstoqueService;
import evtevex.service.estoque.MaterialLoteLanctoEstoqueService;
import evtevex.service.estoque.TransfEstoqueMaterialService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.JOptionPane;

public class EstornoTransferenciaEstoque extends FrmPadrao implements ActionListener {
	
	// Índices das colunas
    private static final int COLUNA_SELECIONADO 							= 0;
    private static final int COLUNA_CODIGO 									= 1;
    private static final int COLUNA_DESCRICAO 								= 2;
    private static final int COLUNA_QUANTIDADE 								= 3;
    /**
     * From this index on, the columns have no header title; they hold the values preencheDados
     * puts in each row array, in this exact order: exit launch, transfer material bean,
     * can-reverse flag and the list of entry lot records.
     */
    private static final int COLUNA_LANCAMENTO 								= 4;
    private static final int COLUNA_OBJETOMATERIAL 							= 5;
    private static final int COLUNA_PODE_ESTORNAR 							= 6;
    private static final int COLUNA_MATERIAL_LOTE_LANCAMENTO_ENTRADA 		= 7;
    
    /**
     * Every button registers this screen as its listener, and actionPerformed tells them apart by
     * comparing the event source with these instances.
     */
    private JButton buttonCancelar  										= ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private JButton buttonFechar    										= ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton buttonNovo      										= ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonEstornar   										= ComponenteFactory.novoJButton("Estornar", 'E', this);
    
    private JLabel labelDescDestino 										= new JLabel();
    private JLabel labelDescOrigem 											= new JLabel();
    private JLabel labelCodigoDestino 										= new JLabel();
    private JLabel labelCodigoOrigem 										= new JLabel();
    private JLabel labelDestino 											= new JLabel("Célula Destino:");
    private JLabel labelOrigem													= new JLabel("Célula Origem:");
    private JLabel labelData 												= new JLabel("Data:");
    private JLabel labelVlrData 											= new JLabel();
    private JLabel labelUsuario 											= new JLabel("Usuário:");
    private JLabel labelVlrUsuario 											= new JLabel();

    private JLabel labelVlrCodigo 											= new JLabel();
    private JLabel labelCodigo 												= new JLabel("Código:");
    

	private JPanel panelBotoes 												= new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelCentro 												= new JPanel(new GridBagLayout());
	private JPanel panelMaterial											= new JPanel(new BorderLayout());
	/**
	 * Stays null until montaTela assigns the panel built by montaPainelLegenda.
	 */
	private JPanel panelLegenda												= null;
	
	/**
	 * Only four titles are given, yet rows carry eight values; every row added must hold a
	 * non-null Boolean at COLUNA_PODE_ESTORNAR, because isCellEditable and both renderers unbox it
	 * for every row.
	 */
	private ModeloGridTable modeloMaterial									= new ModeloGridTable(new String[]{"Sel.","Código","Material","Quantidade"}) {

		/**
		 * Apenas a coluna de seleção é editável, e somente nas linhas que podem ser estornadas.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Example: a row whose entry launch already has an automatic write-off holds false
			// here, so its check box cannot be edited even though column 0 is normally editable.
			Boolean podeEstornar = (Boolean) modeloMaterial.getValueAt(rowIndex, COLUNA_PODE_ESTORNAR);
			return (columnIndex == COLUNA_SELECIONADO) && podeEstornar.booleanValue();
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Column 0 is COLUNA_SELECIONADO; reporting Boolean makes the JTable use
			// EstoqueBooleanRenderer and a check-box editor for it.
			if(columnIndex == 0)
				return Boolean.class;
			
			return super.getColumnClass(columnIndex);
		}
		
	};
	private JTable tabelaMaterial 											= new JTable(modeloMaterial);
	private JScrollPane scrollMaterial = new JScrollPane(tabelaMaterial);
	
	/**
	 * 1 means no transfer loaded and 2 means a transfer is loaded for reversal; only setStatus
	 * changes it, and controlaCampos reads it.
	 */
	private int status														= 1;
	
	/**
	 * Cor indicativa do material que não é possível estornar.
	 */
	private static final Color COR_NAO_PODE_ESTORNAR = ScreenUtil.escurecerCor(Color.RED, 25);
	
	/**
	 * The transfer being reversed; novo sets it and limparCampos clears it, and estornar reads its
	 * branch both for the user object and for the final reversal stamp.
	 */
	private TransfEstoqueBean transferenciaAux								= null;
	
	/**
	 * Constrói a tela e dá os controles iniciais.
	 */
	public EstornoTransferenciaEstoque() {
		// The layout is built first; controlaCampos then applies status 1, leaving only Novo and
		// Fechar enabled.
		montaTela();
		controlaCampos();
	}

	private void montaTela() {
		this.setLayout(new BorderLayout());
		
		// Gives each value label a titled border with an empty title, so the read-only values look
		// like boxed fields.
		ScreenUtil.setBorda(new Component[] { labelVlrData, labelVlrUsuario,
				labelCodigoOrigem, labelCodigoDestino, labelDescOrigem,
				labelDescDestino, labelVlrCodigo }, new TitledBorder(""));
		
		this.setLayout(new BorderLayout());

		add(panelCentro,       BorderLayout.CENTER);
		
		Funcoes.criaBarraDescricao(this, "Estorno de transferência entre estoques", "Estorno de transferência de materiais entre células de estoque", "estoque/estorno_transferencia_entre_estoques.jpg");

		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		// Widths are given only for the four titled columns, in header order.
		modeloMaterial.setColumnSize(new int[] {40, 70, 0, 100}, tabelaMaterial);
		
		/**
		 * O listener de teclado permite marcar/desmarcar a seleção da linha pela tecla espaço.
		 */
		tabelaMaterial.getTableHeader().addMouseListener(modeloMaterial);
		// The Object renderer draws the text columns and the Boolean renderer draws the check
		// column; both look up the row's can-reverse flag to pick colours.
		tabelaMaterial.setDefaultRenderer(Object.class, new EstoqueRenderer());
		tabelaMaterial.setDefaultRenderer(Boolean.class, new EstoqueBooleanRenderer());
		
		// The space key toggles the row's tick when focus is on any column other than the check
		// column; rows whose can-reverse flag is false are skipped. Example: row 2 with focus on
		// Material, flag true and tick false becomes ticked.
		tabelaMaterial.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					int row = tabelaMaterial.getSelectedRow();
					int column = tabelaMaterial.getSelectedColumn();
					if(row >= 0 && column != COLUNA_SELECIONADO && (Boolean)modeloMaterial.getValueAt(row, COLUNA_PODE_ESTORNAR)){
						Boolean valorAtual = (Boolean)modeloMaterial.getValueAt(row, COLUNA_SELECIONADO);
						modeloMaterial.setValueAt(!valorAtual, row, COLUNA_SELECIONADO);
					}
				}
			}
			
		});
		
		// Tamanhos específicos
		labelVlrCodigo.setMinimumSize(new Dimension(80, 20));
		labelVlrCodigo.setPreferredSize(new Dimension(80, 20));

		labelVlrData.setMinimumSize(new Dimension(150, 20));
		labelVlrData.setPreferredSize(new Dimension(150, 20));

		labelVlrUsuario.setMinimumSize(new Dimension(250, 20));
		labelVlrUsuario.setPreferredSize(new Dimension(250, 20));
		
		GridBagConstraints c;
		
		// Header row: code, date and user pairs placed left to right with 20-pixel gaps before
		// each caption, and a trailing empty label with weightx 1 takes the extra width so the
		// pairs stay packed to the left.
		JPanel panelCabecalho = new JPanel(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,0,0);
		panelCabecalho.add(labelCodigo, c);

		c.gridx++;
		labelVlrCodigo.setHorizontalAlignment(JLabel.RIGHT);
		panelCabecalho.add(labelVlrCodigo, c);

		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panelCabecalho.add(labelData, c);

		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelCabecalho.add(labelVlrData, c);

		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panelCabecalho.add(labelUsuario, c);

		c.gridx++;
		c.insets = new Insets(0,0,0,0);
		panelCabecalho.add(labelVlrUsuario, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelCabecalho.add(new JLabel(), c);
		
		//
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1,1,10,1);
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		panelCentro.add(panelCabecalho, c);

		c.gridy++;
		c.insets = new Insets(0,1,0,0);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		panelCentro.add(labelOrigem, c);

		c.gridx++;
		labelCodigoOrigem.setMinimumSize(new Dimension(50, 20));
		labelCodigoOrigem.setPreferredSize(new Dimension(50, 20));
		
		labelCodigoOrigem.setHorizontalAlignment(JLabel.RIGHT);
		c.insets = new Insets(0,0,0,0);
		panelCentro.add(labelCodigoOrigem, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0,1,0,1);
		labelDescOrigem.setMinimumSize(new Dimension(20, 20));
		labelDescOrigem.setPreferredSize(new Dimension(20, 20));
		
		panelCentro.add(labelDescOrigem, c);

		c.gridy++;
		c.gridx = 0;
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.insets = new Insets(0,1,0,0);
		panelCentro.add(labelDestino, c);

		c.gridx++;
		labelCodigoDestino.setMinimumSize(new Dimension(50, 20));
		labelCodigoDestino.setPreferredSize(new Dimension(50, 20));
		
		labelCodigoDestino.setHorizontalAlignment(JLabel.RIGHT);
		labelCodigoOrigem.setHorizontalAlignment(JLabel.RIGHT);
		c.insets = new Insets(0,0,0,0);
		panelCentro.add(labelCodigoDestino, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0,1,0,1);

		labelDescDestino.setMinimumSize(new Dimension(20, 20));
		labelDescDestino.setPreferredSize(new Dimension(20, 20));
		panelCentro.add(labelDescDestino, c);

		//
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.insets = new Insets(0,1,0,1);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// weighty 1 makes the material table the only part that grows vertically when the window
		// is resized.
		c.weighty = 1.0;
		panelCentro.add(panelMaterial, c);

		// Legenda
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The legend and the button row keep weighty 0, so they stay at their preferred height
		// below the growing table.
		c.weighty = 0;
		panelLegenda = montaPainelLegenda();
		panelCentro.add(panelLegenda, c);
		
		// Botões
		c.gridy++;
		panelCentro.add(panelBotoes, c);
		
		panelMaterial.setBorder(BorderFactory.createTitledBorder("Materiais"));
		panelMaterial.add(scrollMaterial, BorderLayout.CENTER);
		
		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonEstornar);
		panelBotoes.add(buttonCancelar);
		panelBotoes.add(buttonFechar);
		
		// Sets the starting sort to the code column; preencheDados later re-applies whatever sort
		// column is current without flipping its direction.
		modeloMaterial.ordenarColuna(COLUNA_CODIGO, 1);
		
		Funcoes.montaEnter(this.panelCentro);
	}
	
	/**
	 * Monta a exibição da legenda dos materiais que não podem ser estornados.
	 * @return JPanel contendo a legenda.
	 */
	private JPanel montaPainelLegenda(){
		// The legend is a 10x10 square filled with COR_NAO_PODE_ESTORNAR and outlined in black, a
		// small 10-point caption, and an empty filler label that pushes both to the left.
		JPanel pnlLegenda = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
		
		// Quadrado com a cor indicativa.
		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_NAO_PODE_ESTORNAR);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		
		pnlLegenda.add(pnlCorLegenda, c);

		// Legenda.
		JLabel lblLegenda = new JLabel("Não é possível estornar");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10); // Set a different font
		lblLegenda.setFont(font);
		
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		pnlLegenda.add(new JLabel(), c);
		
		return pnlLegenda;
	}
	
	/**
	 * Returns the access module identifier, parsed as a long from a fixed string.
	 */
	public static long getModuloAcesso() {
        return Long.parseLong("1200300130");
    }

	/**
	 * Events from any source other than the four buttons are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonNovo) {
			novo();
			
		} else if (e.getSource() == buttonCancelar) {
			cancelar();
			
		} else if (e.getSource() == buttonFechar) {
			fechar();
		}
		
		else if (e.getSource() == buttonEstornar) {
			estornar();
		}
	}
	
	/**
     * Realiza o estorno da transferência de estoque.
     */
    private void estornar() {
    	// Validar o estorno.
    	if(!this.validarEstorno())
    		return;
    	
    	// The user is built from the loaded transfer's branch and the current login; the same
    	// object goes to every material reversal and, on a full reversal, becomes the transfer's
    	// reversal user.
    	UsuarioVO usuarioVO = new UsuarioVO();
		usuarioVO.setFilial(transferenciaAux.getFilial());
		usuarioVO.setCodigo(Variaveis.login);
		
		TransfEstoqueMaterialService transfMaterialService = new TransfEstoqueMaterialService();
		// One timestamp is taken before the loop, so every material reversed in this run gets the
		// same reversal moment.
		Date dataHoraEstorno = new Date();
		TransfEstoqueMaterialBean beanMat;
		LancamentoEstoqueBean lancto;
		boolean isOk = true;
		int qtdeSelecionada = 0;
		ArrayList<MaterialLoteLanctoEstoqueVO> listaMatLoteLanctoEntrada;
		
		// Ticked rows are reversed in table order. The first exception shows a message, clears
		// isOk and leaves the loop, so later rows are not attempted and the rollback branch below
		// runs.
		for(int i = 0 ; i < modeloMaterial.getRowCount() ; i++){
			if((Boolean)modeloMaterial.getValueAt(i, COLUNA_SELECIONADO)){
				qtdeSelecionada++;
				
				beanMat = (TransfEstoqueMaterialBean)modeloMaterial.getValueAt(i, COLUNA_OBJETOMATERIAL);
				lancto = (LancamentoEstoqueBean)modeloMaterial.getValueAt(i, COLUNA_LANCAMENTO);
				// The list stored at this index is the one preencheDados built from the entry lot
				// records of this material.
				listaMatLoteLanctoEntrada = (ArrayList<MaterialLoteLanctoEstoqueVO>)modeloMaterial.getValueAt(i, COLUNA_MATERIAL_LOTE_LANCAMENTO_ENTRADA);
				
				try {
					transfMaterialService.estornar(beanMat, lancto, dataHoraEstorno, usuarioVO, listaMatLoteLanctoEntrada);
					
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível estornar o material da transferência de estoque.\n"+e.getMessage(), e.getStackTrace());
					isOk = false;
					break;
				}
			}
		}
		
		// Fez o estorno de todos os lançamentos. Precisa atualizar a data de estorno.
		if(modeloMaterial.getRowCount() == qtdeSelecionada){
			transferenciaAux.setDataEstorno(new Date());
			transferenciaAux.setUsuarioEstorno(usuarioVO);
			
			try {
				new TransfEstoqueService().gravaAutoCopiaSemCommit(transferenciaAux, 1, transferenciaAux.getFilial().getCodigo().toString(), null);
				
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível atualizar a transferência de estoque.\n"+e.getMessage(), e.getStackTrace());
				isOk = false;
			}
		}
		
		// Cancela ou arquiva as alterações no banco de dados.
		if(isOk){
			try {
				Conexao.arquivaSQL();
				
				Funcoes.mensagem(this, "Estorno realizado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
				limparCampos();
				setStatus(1);
				
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível arquivar alterações.\n"+e.getMessage(), e.getStackTrace());
				
				try {
					Conexao.arquivaSQL(); // Tenta arquivar novamente.
					
				} catch (SQLException e1) {}
			}
		}else{
			// Any failure during this run discards all pending changes of the run, including
			// materials reversed before the failing one; errors from the discard call are ignored.
			try {
				Conexao.anulaSQL();
				
			} catch (SQLException e) {}
		}
	}
    
    /**
     * Validação do estorno da transferência (pelo menos um material deve ser selecionado).
     * @return <b>true</b> - Se possível Continuar com o estorno.<br><b>false</b> - Se não deu para realizar o estorno.
     */
    private boolean validarEstorno(){
    	// The loop stops at the first ticked row, so qtde ends as either 0 or 1; it only tells
    	// whether any row is ticked.
    	int qtde = 0;
    	
    	for(int i = 0 ; i < modeloMaterial.getRowCount() ; i++)
    		if((Boolean)modeloMaterial.getValueAt(i, COLUNA_SELECIONADO)){
    			qtde++;
    			break;
    		}
    	
    	if(qtde == 0){
    		Funcoes.mensagem(this, "Pelo menos um material deve ser selecionado para estorno.", Funcoes.MENSAGEM_AVISO);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Limpa os campos preparando-os para uma nova digitação.
     */
    private void limparCampos() {
    	// Called before each load, after a successful reversal, on cancel and after load errors,
    	// so no rows or transfer from an earlier run are left behind.
    	modeloMaterial.clear();
    	labelCodigoDestino.setText("");
    	labelCodigoOrigem.setText("");
    	labelDescDestino.setText("");
    	labelDescOrigem.setText("");
    	labelVlrData.setText("");
    	labelVlrUsuario.setText("");
    	labelVlrCodigo.setText("");
    	transferenciaAux = null;
	}

    /**
     * Altera o status do formulário.
     * @param _status status do formulário.
     */
	private void setStatus(int _status) {
		status = _status;
		controlaCampos();
	}

	/**
	 * Controla os campos de acordo com o status:<br><br>
	 * <li> 1: Status inicial ou quando se finaliza uma edição (após estornar ou cancelar).  
	 * <li> 2: Status de edição de uma transferência carregada para estorno.
	 */
	private void controlaCampos() {
		// Status 1 enables only Novo and Fechar, and status 2 enables only Estornar and Cancelar,
		// so the screen cannot be closed while a transfer is loaded.
		buttonNovo.setEnabled(status == 1);
		buttonEstornar.setEnabled(status == 2);
		
		buttonFechar.setEnabled(status == 1);
		buttonCancelar.setEnabled(status == 2);
	}
	
	/**
	 * Cancela a inserção dos dados e o formulário volta ao status inicial.
	 */
	private void cancelar(){
		// Only a YES answer clears the screen; any other answer keeps the loaded transfer and the
		// ticks as they are.
		if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
		}
	}

	/**
	 * Pesquisa uma transferência de estoque e a carrega para estorno.
	 */
	private void novo() {
		// The screen is cleared and switched to status 2 before the search, so each exit path
		// below either keeps a loaded transfer or explicitly returns to status 1.
		limparCampos();
		setStatus(2);
		
		TransfEstoqueService service = new TransfEstoqueService();
		// A null result means no transfer was chosen; otherwise the key "tra_codigo" gives the
		// code used to load the full bean from the default branch.
		Hashtable hash = service.pesquisaTransfEstoqueConciliadaVO(Laboratorio.getInstancia(), false);
		
		if(hash != null){
			String codigo = hash.get("tra_codigo").toString();
			
			try {
				transferenciaAux = (TransfEstoqueBean)service.get(Variaveis.filialPadrao, codigo, false);
				
				if(transferenciaAux != null)
					preencheDados(transferenciaAux);
				
			} catch (Exception e) {
				// Load failures, including the missing-launch exceptions thrown by preencheDados,
				// land here and reset the screen to its initial state.
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da transferência de estoque.\n"+e.getMessage(), e.getStackTrace());
				limparCampos();
				setStatus(1);
			}
		}else
			setStatus(1);
	}

	/**
	 * Preenche os dados da transferência de estoque.
	 * @param bean transferência de estoque a ser preenchida.
	 * @throws Exception se o lançamento de saída ou de entrada de algum material não for localizado.
	 */
	private void preencheDados(TransfEstoqueBean bean) throws Exception{
		labelVlrCodigo.setText(bean.getCodigo().toString());
		// The transfer date is shown with both date and time, down to seconds.
		labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", bean.getDataHora()));
		labelVlrUsuario.setText(bean.getUsuario().getCodigo());
		labelCodigoOrigem.setText(bean.getCelulaOrigem().getCodigo().toString());
		labelCodigoDestino.setText(bean.getCelulaDestino().getCodigo().toString());
		labelDescOrigem.setText(bean.getCelulaOrigem().getDescricao());
		labelDescDestino.setText(bean.getCelulaDestino().getDescricao());
		
		LancamentoEstoqueBean beanLanctoSaida = null;
		LancamentoEstoqueBean beanLanctoEntrada = null;
		ArrayList<MaterialLoteLanctoEstoqueVO> listaMatLoteLanctoEntrada;
		
		// For each material, the first exit launch ("S") and the first entry launch ("E") with the
		// same material code are paired with it, compared case-insensitively by type and by the
		// int value of the code; if either is missing, an exception stops the whole load.
		for(TransfEstoqueMaterialBean beanMat : bean.getMateriais()){
			beanLanctoSaida = null;
			beanLanctoEntrada = null;
				
			for(LancamentoEstoqueBean aux : bean.getLancamentos()){
				if(aux.getTipo().equalsIgnoreCase("S")){
					if(aux.getMaterial().getCodigo().intValue() == beanMat.getMaterial().getCodigo().intValue()){
						beanLanctoSaida = aux;
						break;
					}
				}
			}
			
			if(beanLanctoSaida == null)
				throw new Exception("O lançamento de saída da transferência não foi localizado.");
			
			for(LancamentoEstoqueBean aux : bean.getLancamentos()){
				if(aux.getTipo().equalsIgnoreCase("E")){
					if(aux.getMaterial().getCodigo().intValue() == beanMat.getMaterial().getCodigo().intValue()){
						beanLanctoEntrada = aux;
						break;
					}
				}
			}
			
			if(beanLanctoEntrada == null)
				throw new Exception("O lançamento de entrada da transferência não foi localizado.");
			
			// Busca as informações de Material/Lote/Lançamento de Entrada da transferência.
			new LancamentoEstoqueService();
			listaMatLoteLanctoEntrada = new ArrayList<MaterialLoteLanctoEstoqueVO>();
			
			try {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				Iterator<MaterialLoteLanctoEstoqueVO> ite;
				Set<MaterialLoteLanctoEstoqueVO> listaMatLoteLanctoVO;
				Set<MaterialLoteLanctoEstoqueVO> listaMatLotLancto;
				MaterialLoteLanctoEstoqueVO aux;
				
				// Entry lot lookup: first, the lot records tied to this material's exit launch,
				// keyed by branch and launch code; then, for each lot found, every record of that
				// lot, keyed by branch and lot code.
				chaves.put("fil_codigo", beanLanctoSaida.getFilial().getCodigo());
				chaves.put("lce_codigo", beanLanctoSaida.getCodigo());
				
				listaMatLoteLanctoVO = new MaterialLoteLanctoEstoqueService().getVOs(chaves);
				
				if(listaMatLoteLanctoVO != null){
					for(MaterialLoteLanctoEstoqueVO auxVO : listaMatLoteLanctoVO){
						chaves.clear();
						chaves.put("fil_codigo", auxVO.getMaterialLote().getFilial().getCodigo());
						chaves.put("mll_codigo", auxVO.getMaterialLote().getCodigo());
						
						listaMatLotLancto = new MaterialLoteLanctoEstoqueService().getVOs(chaves);
						
						ite = listaMatLotLancto.iterator();
						
						while(ite.hasNext()){
							aux = ite.next();
							
							// Records whose launch type is not "S" are kept. Example: the exit
							// moved 5 units out of lot L; among L's records the exit record is
							// skipped, and the entry record is added with quantidadeAuxiliar set
							// to 5.
							if(aux.getLancamento().getTipo().equalsIgnoreCase("S")) // Espera-se apenas o lançamento de Entrada.
								continue;
							
							aux.setQuantidadeAuxiliar(auxVO.getQuantidade());
							listaMatLoteLanctoEntrada.add(aux);
						}
					}
				}
				
			} catch (Exception e) {
				// A failure here clears the rows already added, returns to status 1 and stops
				// processing the remaining materials; the exception does not reach novo.
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar os lançamentos de entrada envolvidos na transferência.\n"+e.getMessage(), e.getStackTrace());
				limparCampos();
				setStatus(1);
				return;
			}
			
			// The array order must match the column indices. The can-reverse flag is true only
			// when the entry launch has no automatic write-off launch linked to it.
			modeloMaterial.addLine(new Object[]{
					false,
					beanMat.getMaterial().getCodigo(),
					beanMat.getMaterial().getDescricao(),
					Funcoes.formataDecimal(beanMat.getQuantidade().doubleValue()),
					beanLanctoSaida,
					beanMat,
					beanLanctoEntrada.getLancamentoBaixaAutomatica() == null,
					listaMatLoteLanctoEntrada
			});
		}
		
		// Re-sorts the new rows by the current sort column while keeping its current direction.
		modeloMaterial.ordenarColunaSemTrocarSentido(modeloMaterial.getColunaOrdenacao());
	}

	private void fechar() {
		// Closing only hides the screen; its fields and loaded state stay in memory.
		this.setVisible(false);
	}
	
	/**
	 * Busca as filiais para copiar os dados.
	 * @return Códigos das filiais.
	 */
	private String getCopiaFiliais() {
		return Variaveis.filialPadrao;
	}

	/**
	 * Renderiza o texto usado pelo componente.
	 */
	class EstoqueRenderer extends DefaultTableCellRenderer {
		public EstoqueRenderer() {
		}

		/**
		 * Retorna o componente
		 */
		public synchronized Component getTableCellRendererComponent(JTable table,
				Object value, boolean selected, boolean focused, int row, int column) {

			// Text cells show an empty string for null values. Every branch below sets both the
			// foreground and the background, because this renderer instance is reused for every
			// cell and would otherwise keep the previous row's colours.
			setText(value != null ? value.toString() : "");
			
			if (selected){
				// A selected row that cannot be reversed gets white text on a red darkened
				// further, so it still looks different from a selected row that can be reversed.
				if ((Boolean)modeloMaterial.getValueAt(row, COLUNA_PODE_ESTORNAR)) {
					this.setForeground(table.getSelectionForeground()); 
					this.setBackground(table.getSelectionBackground());
				} else {
					setForeground(Color.WHITE);
					this.setBackground(ScreenUtil.escurecerCor(COR_NAO_PODE_ESTORNAR, 50));
				}
				
			}else{
				if ((Boolean)modeloMaterial.getValueAt(row, COLUNA_PODE_ESTORNAR)) {
					this.setForeground(table.getForeground());
					this.setBackground(table.getBackground());
				} else {
					this.setForeground(Color.WHITE);
					this.setBackground(COR_NAO_PODE_ESTORNAR);
				}
			}

			return this;
		}
	}
	
	/**
	 * Renderiza o check box usado pelo componente.
	 */
	class EstoqueBooleanRenderer extends JCheckBox implements TableCellRenderer {
		public EstoqueBooleanRenderer() {
		}
		
		public synchronized Component getTableCellRendererComponent(JTable table,
				Object value, boolean selected, boolean focused, int row, int column) {
			// Any value that is not a Boolean, including null, is drawn as an unchecked box; the
			// colours then follow the same four cases as the text renderer.
			setSelected(value instanceof Boolean ? ((Boolean) value).booleanValue()
					: false);
			
			this.setHorizontalAlignment(JCheckBox.CENTER);

			if (selected){
				if ((Boolean)modeloMaterial.getValueAt(row, COLUNA_PODE_ESTORNAR)) {
					this.setForeground(table.getSelectionForeground()); 
					this.setBackground(table.getSelectionBackground());
				} else {
					setForeground(Color.WHITE);
					this.setBackground(ScreenUtil.escurecerCor(COR_NAO_PODE_ESTORNAR, 50));
				}
				
			}else{
				if ((Boolean)modeloMaterial.getValueAt(row, COLUNA_PODE_ESTORNAR)) {
					this.setForeground(table.getForeground());
					this.setBackground(table.getBackground());
				} else {
					setForeground(Color.WHITE);
					this.setBackground(COR_NAO_PODE_ESTORNAR);
				}
			}

			return this;
		}
	}
	
}
