/*
 * A modal dialog for choosing exams from authorization guides. The constructor takes the returned
 * guides and sorts them into one map per situation, keyed by guide number; "Aprovada" guides whose
 * password validity has passed are moved to the expired map. The combo picks which map fills the
 * guide table on the left. Selecting a guide queries its procedures through
 * ConsultaStatusSolicitacao and fills the exam table. The user ticks exams, and OK turns each
 * ticked row with an authorized quantity other than "0" into a Registro in `exames`, which the
 * caller reads with getExames.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.util.faturamento.eletronico.ConsultarCodigoSolicitacaoAPI.RetornoCodigoSolicitacao;
import evtevex.laboratorio.util.faturamento.eletronico.SolicitarStatusAutorizacaoAPI.RetornoSolicitacao;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ConsultarCodigoSolicitacao extends AbstractDialogoOKCancelar implements ActionListener{

	/**
	 * Compared with the authorized quantity after non-digits are stripped. Rows with this value
	 * are painted red and are skipped when OK collects the ticked exams.
	 */
	private static final String NAO_AUTORIZADO = "0";

	//tabela lista de exames
	private final int COLUNA_EXAME_CODIGO            = 0;
	/**
	 * These indices must follow the order of the title/field pairs given to modeloExame. Index 6
	 * is the untitled "codigomaterial" column, which carregarExamesSelecionados reads as an
	 * Integer.
	 */
	private final int COLUNA_EXAME_DESCRICAO         = 1;
	private final int COLUNA_EXAME_MATERIAL          = 2;
	private final int COLUNA_QTDE_SOLICITADO         = 3;
	private final int COLUNA_QTDE_AUTORIZADO         = 4;
	private final int COLUNA_EXAME_MARCADO           = 5;
	private final int COLUNA_EXAME_DESCRICAO_MATERIAL= 6;

	//lista de guias
	private final int COLUNA_CODIGO_GUIA             = 0;
	/**
	 * These indices follow the header order of modeloGuia.
	 */
	private final int COLUNA_DATA_SOLICITACAO        = 1;
	private final int COLUNA_VALIDADE_SENHA          = 2;


	/**
	 * These strings are used three ways: as the combo items, as the switch labels, and in the
	 * case-insensitive comparison with each return's situation. VENCIDA is never compared with a
	 * situation: guides reach listVencidos only through the validity check in
	 * carregaListasPorStatus.
	 */
	private final String APROVADA = "Aprovada";
	private final String NEGADA = "Negada";
	private final String EM_ESTUDO = "Em estudo";
	private final String CANCELADA = "Cancelada";
	private final String VENCIDA = "Vencidas";
	private final String EXECUTADA = "Executada";

	private ModeloGridTable modeloGuia = new ModeloGridTable(new String[]{"Cod. Guia","Dt. Solic.","Validade Senha"});
	private JTable tableGuias = ComponenteFactory.novoJTable(modeloGuia,new int[]{150,0,80});
	private JScrollPane scrollGuia = new JScrollPane(tableGuias);

	private JTextArea textErros = new JTextArea(new TTextAreaDocument(5000));

	private JPanel panelGuias    = new JPanel(new BorderLayout());
	private JPanel panelExames   = new JPanel(new BorderLayout());
	private JPanel panelErros    = new JPanel(new BorderLayout());
	private JLabel labelStatus   = new JLabel("Filtro Situação: ");
	private JComboBox comboStatus = new JComboBox<>(new String[]{APROVADA,NEGADA,EM_ESTUDO,CANCELADA,VENCIDA,EXECUTADA});
	private JScrollPane scrollErro = new JScrollPane(textErros);
	private JPanel panelBotoes = new JPanel(new BorderLayout());

	//lista de exames retornados apos acao do usuario
	private List<Registro> exames = new ArrayList<Registro>();
	
	//listas de guias por situacao
	private HashMap<String, RetornoCodigoSolicitacao> listAprovados   = new HashMap<String, RetornoCodigoSolicitacao>();
	/**
	 * Each map is keyed by guide number, so a second return with the same number in one situation
	 * replaces the first. HashMap order is unspecified, so guides are added to the table in no
	 * fixed order.
	 */
	private HashMap<String, RetornoCodigoSolicitacao> listNegadas     = new HashMap<String, RetornoCodigoSolicitacao>();
	private HashMap<String, RetornoCodigoSolicitacao> listEmEstudo    = new HashMap<String, RetornoCodigoSolicitacao>();
	private HashMap<String, RetornoCodigoSolicitacao> listCancelada   = new HashMap<String, RetornoCodigoSolicitacao>();
	private HashMap<String, RetornoCodigoSolicitacao> listVencidos    = new HashMap<String, RetornoCodigoSolicitacao>();
	private HashMap<String, RetornoCodigoSolicitacao> listExecutadas  = new HashMap<String, RetornoCodigoSolicitacao>();

	/**
	 * Passed to every ConsultaStatusSolicitacao built when a guide is selected. They stay empty
	 * when the Dialog constructor is used.
	 */
	private String xmlConfig = "";
	private String codigoConvenio = "";

	/**
	 * Arguments are title/field pairs, giving seven columns; the last has an empty title and holds
	 * the material code.
	 */
	private ModeloResultSet modeloExame = new ModeloResultSet("Código","codigoexame",
															  "Exame", "exa_descricao",
															  "Material","descricaomaterial",
															  "Qtde. Solic.","qtdeSolicitada",
															  "Qtde. Auto.","qtdeAutorizada",
															  "#","selecionado","","codigomaterial") {

		public Class<?> getColumnClass(int columnIndex) {
			// Declaring Boolean makes JTable draw a checkbox here. It also means the RenderExames
			// renderer, registered for Object, does not paint this column.
			if(columnIndex == COLUNA_EXAME_MARCADO)
				return Boolean.class;

			return super.getColumnClass(columnIndex);
		}

		public boolean isCellEditable(int row, int columnIndex){
			// Cell edits are allowed only in the checkbox column; the key and mouse listeners
			// toggle that same column.
			if(columnIndex == COLUNA_EXAME_MARCADO) //somente a coluna marcada poderá ser editada pelo usuario
				return true;

			return false;
		}
	};

	private JTable tableExames = ComponenteFactory.novoJTable(modeloExame,new int[]{50,0,50,70,70,30,1});
	private JScrollPane scrollExame = new JScrollPane(tableExames);


	/**
	 * Only the parent constructor runs here: no map is loaded and montarTela is never called.
	 */
	public ConsultarCodigoSolicitacao(Dialog pai, String titulo) {
		super(pai, titulo);
	}

	public ConsultarCodigoSolicitacao(Frame pai, String titulo, List<RetornoCodigoSolicitacao> listaRetorno, String xmlConfig, String codigoConvenio) {
		super(pai, titulo);
		this.xmlConfig = xmlConfig;
		this.codigoConvenio = codigoConvenio;
		// The maps must be filled before montarTela, because montarTela shows listAprovados
		// straight away.
		carregaListasPorStatus(listaRetorno);
		montarTela(pai);

	}
	//Carrega listas de guias por situação
	private void carregaListasPorStatus(List<RetornoCodigoSolicitacao> listaRetorno){
		// Returns with a null situation, or a situation matching none of the five compared
		// strings, are dropped.
		for(RetornoCodigoSolicitacao retorno: listaRetorno){
			if(retorno.getSituacao()!=null){
				if(retorno.getSituacao().equalsIgnoreCase(APROVADA)){ //mesmo que o servico retorne autorizado, a guia podera estar vencida
					// An "Aprovada" guide stays approved only when Funcoes.comparaData gives a
					// positive result for (validity, today); every other result sends it to
					// listVencidos.
					if(verificaDataValidadeGuia(retorno.getValidade_senha())){
						listAprovados.put(retorno.getNumero_guia(), retorno);
					}
					else{
						listVencidos.put(retorno.getNumero_guia(), retorno);
					}
				}
				else if(retorno.getSituacao().equalsIgnoreCase(NEGADA)){
					listNegadas.put(retorno.getNumero_guia(), retorno);
				}
				else if(retorno.getSituacao().equalsIgnoreCase(EM_ESTUDO)){
					listEmEstudo.put(retorno.getNumero_guia(), retorno);
				}
				else if(retorno.getSituacao().equalsIgnoreCase(CANCELADA)){
					listCancelada.put(retorno.getNumero_guia(), retorno);
				}
				else if(retorno.getSituacao().equalsIgnoreCase(EXECUTADA)){
					listExecutadas.put(retorno.getNumero_guia(), retorno);
				}
			}
		}
	}

	/**
	 * Both dates are turned into dd/MM/yyyy strings so that Funcoes.comparaData compares them in
	 * the same format.
	 */
	public boolean verificaDataValidadeGuia(String dataGuia){
		Date dataAtual = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		String dtAtual = sdf.format(dataAtual);
		String dtValidadeSenha = formataData(dataGuia);

		return Funcoes.comparaData(dtValidadeSenha, dtAtual)>0;
	}

	/**
	 * Converts a yyyy-MM-dd value to dd/MM/yyyy. Empty text, null, or the literal text "null" give
	 * "". A parse failure prints the stack trace and also gives "". DateFormat.parse(String)
	 * ignores text after a valid leading date, so a trailing time part does not cause a failure.
	 */
	private String formataData(String dataGuia){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfAux = new SimpleDateFormat("yyyy-MM-dd");
		String dtValidadeSenha = "";
		try {
			if(!Funcoes.textoVazio(dataGuia) && !dataGuia.equalsIgnoreCase("null"))
				dtValidadeSenha = sdf.format(sdfAux.parse(dataGuia));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dtValidadeSenha;
	}

	/**
	 * Lays out guides on the left and exams with the warning area on the right. It shows the
	 * approved guides, matching the combo's first item, then attaches the listeners and sorts the
	 * guides by code.
	 */
	public void montarTela(Frame pai){

		this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
		Dimension dim = new Dimension(900,600);
		this.setSize(dim);
		this.setPreferredSize(dim);
		this.setLocationRelativeTo(pai);
		this.setResizable(false);

		panelGuias.setBorder(BorderFactory.createTitledBorder("Guias"));
		scrollGuia.setPreferredSize(new Dimension(300, 80));
		labelStatus.setPreferredSize(new Dimension(92, 20));
		comboStatus.setPreferredSize(new Dimension(95, 20));

		JPanel panelCombo = new JPanel();
		JPanel panelAux = new JPanel();
		panelCombo.setPreferredSize(new Dimension(200, 35));

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill    = GridBagConstraints.NONE;
		cons.anchor  = GridBagConstraints.WEST;
		cons.gridx   = 0;
		cons.gridy   = 0;
		cons.weightx = 0.0;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		panelCombo.add(labelStatus, cons);
		cons.gridy++;
		panelCombo.add(comboStatus, cons);
		cons.gridy++;
		panelAux.setPreferredSize(new Dimension(98, 35));
		panelCombo.add(panelAux, cons);

		// Only columns whose class resolves to Object use this renderer; the Boolean checkbox
		// column keeps JTable's own renderer.
		tableExames.setDefaultRenderer(Object.class, new RenderExames());
		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		modeloExame.setTamanhoColunas(tableExames, 50,100,80,70,70,30,0,0);
		panelExames.add(scrollExame, BorderLayout.CENTER);

		textErros.setEditable(false);
		panelErros.setPreferredSize(new Dimension(100, 100));
		panelErros.setBorder(BorderFactory.createTitledBorder("Avisos"));
		panelErros.add(scrollErro, BorderLayout.CENTER);

		panelExames.add(panelErros, BorderLayout.SOUTH);

		panelGuias.add(scrollGuia, BorderLayout.CENTER);
		panelGuias.add(panelCombo, BorderLayout.SOUTH);

		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(panelGuias, BorderLayout.WEST);
		getPanelCentral().add(panelExames, BorderLayout.CENTER);

		carregaInformacoes(listAprovados);

		//alterna a selecao do exame com a tecla espaco
		tableExames.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					Boolean isMarcado = (Boolean) modeloExame.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
					if(isMarcado){
						modeloExame.setValueAt(false, tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
					}else{
						modeloExame.setValueAt(true, tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
					}
					modeloExame.fireTableCellUpdated(tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
				}
			}
		});
		//comportamento para o evento do mouse
		tableExames.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click anywhere on a row toggles its checkbox, just as Space does.
				if(e.getClickCount()==2){
					Boolean isMarcado = (Boolean) modeloExame.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
					if(isMarcado){
						modeloExame.setValueAt(false, tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
					}else{
						modeloExame.setValueAt(true, tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
					}
					modeloExame.fireTableCellUpdated(tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
				}

			}
		});

		tableGuias.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Clearing the guide table also fires this listener with no row selected. The
				// guard stops the exam table from being wiped in that case.
				if(tableGuias.getSelectedRow()>-1){

					RetornoCodigoSolicitacao dadosGuia = null;

					modeloExame.limpar();
					textErros.setText("");
					// The guide number in column 0 is the key of the map for the combo's current
					// situation. Each branch then queries that guide's solicitation code.
					String key=(String) modeloGuia.getValueAt(tableGuias.getSelectedRow(), COLUNA_CODIGO_GUIA);

					if(comboStatus.getSelectedItem().equals(APROVADA)){
						dadosGuia =listAprovados.get(key);
						adicionarExamesSolicitacaoStatusAutorizacao(dadosGuia.getCodigo_solicitacao());
					}
					else if(comboStatus.getSelectedItem().equals(NEGADA)){
						dadosGuia =listNegadas.get(key);
						adicionarExamesSolicitacaoStatusAutorizacao(dadosGuia.getCodigo_solicitacao());
					}
					else if(comboStatus.getSelectedItem().equals(EM_ESTUDO)){
						dadosGuia =listEmEstudo.get(key);
						adicionarExamesSolicitacaoStatusAutorizacao(dadosGuia.getCodigo_solicitacao());
					}
					else if(comboStatus.getSelectedItem().equals(CANCELADA)){
						dadosGuia =listCancelada.get(key);
						adicionarExamesSolicitacaoStatusAutorizacao(dadosGuia.getCodigo_solicitacao());
					}
					else if(comboStatus.getSelectedItem().equals(VENCIDA)){
						dadosGuia =listVencidos.get(key);
						adicionarExamesSolicitacaoStatusAutorizacao(dadosGuia.getCodigo_solicitacao());
					}
					else if(comboStatus.getSelectedItem().equals(EXECUTADA)){
						dadosGuia =listExecutadas.get(key);
						adicionarExamesSolicitacaoStatusAutorizacao(dadosGuia.getCodigo_solicitacao());
					}
				}
			}
		});

		comboStatus.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// JComboBox fires DESELECTED for the old item and then SELECTED for the new one.
				// The switch therefore runs twice, and the new situation's guides are the ones
				// left in the table. OK is enabled only for "Aprovada", so only approved guides
				// can return exams.
				switch (e.getItem().toString()) {

				case APROVADA:
					modeloExame.limpar();
					carregaInformacoes(listAprovados);
					buttonOK.setEnabled(true);
					break;
				case NEGADA:
					modeloExame.limpar();
					carregaInformacoes(listNegadas);
					buttonOK.setEnabled(false);
					break;
				case EM_ESTUDO:
					modeloExame.limpar();
					carregaInformacoes(listEmEstudo);
					buttonOK.setEnabled(false);
					break;
				case CANCELADA:
					modeloExame.limpar();
					carregaInformacoes(listCancelada);
					buttonOK.setEnabled(false);
					break;
				case VENCIDA:
					modeloExame.limpar();
					carregaInformacoes(listVencidos);
					buttonOK.setEnabled(false);
					break;
				case EXECUTADA:
					modeloExame.limpar();
					carregaInformacoes(listExecutadas);
					buttonOK.setEnabled(false);
					break;

				default:
					break;
				}
			}
		});
		// modeloGuia acts as the header mouse listener, so clicking a header sorts the guides.
		tableGuias.getTableHeader().addMouseListener(modeloGuia);
		modeloGuia.ordenarColuna(COLUNA_CODIGO_GUIA);
	}

	//carrega informacoes das guias na grid: codigo, data de solicitacao e validade da senha
	private void carregaInformacoes(HashMap<String, RetornoCodigoSolicitacao> dados){

		RetornoCodigoSolicitacao dadosGuia = null;
		if(dados!=null){
			modeloGuia.clear();

			for(String key: dados.keySet()){
				dadosGuia = dados.get(key);
				modeloGuia.addLine(new String[]{key, formataData(dadosGuia.getData_solicitacao()), formataData(dadosGuia.getValidade_senha())
				});
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK fills `exames` before setting ok and closing, so the caller sees the list only after
		// a confirmed close.
		if(e.getSource() == buttonOK){
			carregarExamesSelecionados();
			ok = true;
			this.dispose();
		}

		if(e.getSource() == buttonCancelar){
			this.dispose();
		}

	}

	//insere exames da lista selecionado pelo usuario
	private void carregarExamesSelecionados(){
		Registro registro;
		ExameVO exameVO;
		exames.clear();
		for(int i = 0; i < tableExames.getRowCount(); i++) {

			Boolean marcado    = (Boolean) tableExames.getValueAt(i,COLUNA_EXAME_MARCADO);
			String autorizado = tableExames.getValueAt(i,COLUNA_QTDE_AUTORIZADO)!=null?
					            tableExames.getValueAt(i,COLUNA_QTDE_AUTORIZADO).toString():"";
			String codigoExame = tableExames.getValueAt(i,COLUNA_EXAME_CODIGO)!=null?tableExames.getValueAt(i,COLUNA_EXAME_CODIGO).toString():"";
			String descricaoExame = tableExames.getValueAt(i,COLUNA_EXAME_DESCRICAO)!=null?tableExames.getValueAt(i,COLUNA_EXAME_DESCRICAO).toString():"";
			int material = (Integer) (tableExames.getValueAt(i, COLUNA_EXAME_DESCRICAO_MATERIAL)!=null?tableExames.getValueAt(i, COLUNA_EXAME_DESCRICAO_MATERIAL):"");

			try {
				if(marcado && !autorizado.equalsIgnoreCase(NAO_AUTORIZADO)){
					registro = new Registro();
					exameVO = (ExameVO) new ExameService().load(" where fil_codigo = "+Variaveis.filialPadrao+" and exa_codigo = '"+codigoExame.replace("'", "''")+"' ;").toArray()[0];
					registro.setValor("objetoExame", exameVO);
					registro.setValor("exame", codigoExame);
					registro.setValor("descricaoExame", descricaoExame);
					registro.setValor("codigomaterial", material);
					exames.add(registro);
				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar a lista de exames selecionados."+"\n"+e.getMessage(), e.getStackTrace());
			}
		}

	}

	//adiciona na grid de exames, exames da guia selecionada pelo usuario
	private void adicionarExamesSolicitacaoStatusAutorizacao(String codigoSolicitacao) {

		ConsultaStatusSolicitacao consulta = new ConsultaStatusSolicitacao(xmlConfig, codigoConvenio);

		List<RetornoSolicitacao> listaRetorno = consulta.getListRetornoConsultaAPI(codigoSolicitacao);

		if(listaRetorno.isEmpty()){
			textErros.setText("Nenhum procedimento retornado com o codigo da solicitação  "+codigoSolicitacao);
			return;
		}

		for (RetornoSolicitacao retornoSolicitacao : listaRetorno) {
			
			// This local list hides the field of the same name, so this method never changes the
			// list returned by getExames.
			List<Registro> exames = new ArrayList<Registro>();
			exames.clear();
			String codigoExame = retornoSolicitacao.getCodigo_servico();
			String descricaoExame = retornoSolicitacao.getDescricao_servico();
			String qtdeSolicitada = StringUtil.removeCaracteresNaoNumericos(retornoSolicitacao.getQuantidade_solicitada());
			String qtdeAutorizada = StringUtil.removeCaracteresNaoNumericos(retornoSolicitacao.getQuantidade_autorizada());

			// Double quotes are removed from the service code before it is used to look up exams.
			codigoExame = codigoExame.replaceAll("\"", "");
			
			exames.addAll(consulta.getExamesSolicitacao(codigoExame, descricaoExame));

			for(Registro reg : exames){
				codigoExame = reg.getString("codigoexame");
				descricaoExame = reg.getString("exa_descricao");
				String descMaterial = reg.getString("descricaomaterial");
				int codMaterial = reg.getInt("codigomaterial");

				reg.setValor("selecionado", false);
				reg.setValor("qtdeSolicitada", qtdeSolicitada);
				reg.setValor("qtdeAutorizada", qtdeAutorizada);
				modeloExame.addRegistro(reg);
			}

			// The consultation's messages are joined with no separator. Each procedure's pass
			// replaces the warning text rather than adding to it.
			if(consulta.getErros()!=null){
				if(!consulta.getErros().isEmpty()){
					String erro = "";
					for(String msg: consulta.getErros()){
						erro+=msg;
					}
					textErros.setText(erro);
				}
			}	
		}			
	}	
	
	public List<Registro> getExames() {
		return exames;
	}
	public void setExames(List<Registro> exames) {
		this.exames = exames;
	}

	/**
	 * Rows in any selected set get the table's selection background with white text. A row whose
	 * authorized quantity is "0" is painted black on red, and this wins even over selection.
	 */
	class RenderExames extends DefaultTableCellRenderer{

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			ModeloResultSet model = (ModeloResultSet) table.getModel();
			// The view row is used directly as an index into the model's records, so this relies
			// on the exam table being unsorted.
			Registro reg = model.getRegistros().get(row);

			Color corExame = Color.black;
			Color corBackground = Color.white;

			if(estaSelecionado(table, row)){
				((JComponent) c).setBorder(BorderFactory.createEmptyBorder());
				corBackground = table.getSelectionBackground();
				corExame = Color.white;
			}

			if(reg.getString("qtdeAutorizada").equals(NAO_AUTORIZADO)){
				corExame = Color.BLACK;
				corBackground = Color.RED;
			}

			setBackground(corBackground);
			setForeground(corExame);

			// The renderer itself is returned, as DefaultTableCellRenderer configures itself as
			// the component, so the colors set above apply.
			return this;
		}

		private boolean estaSelecionado(JTable table, int row) {
			// Scans every selected row so that a multi-row selection is painted the same way.
			for(int i: table.getSelectedRows()){
				if(i==row){
					return true;
				}
			}
			return false;
		}
	}

}
