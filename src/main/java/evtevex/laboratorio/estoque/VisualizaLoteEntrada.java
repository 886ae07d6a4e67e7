/*
 * Shows, in a table, the entry lots that a quantity being put into a stock cell will create, one
 * row per given exit lot, and records which of three buttons closed the window. getInstancia first
 * stores the material, exit lots, quantity and cell in static fields, because the superclass
 * constructor call builds the title from them and montaTela reads them too. montaTela builds the
 * table and fills it through preencheDados and adicionaLote, each row carrying its new
 * MaterialLoteBean after the six visible columns. After the window is disposed the caller reads
 * getRetorno and, as needed, getLotes.
 */
package evtevex.laboratorio.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class VisualizaLoteEntrada extends AbstractDialogoOKCancelar {

	// Constantes do retorno do metodo getRetorno()
	public static final int RETORNO_OK = 0;
	public static final int RETORNO_CANCELAR = 1;
	public static final int RETORNO_ALTERAR_LOTES = 2;

	// Indices das colunas da tabela de lotes
	private static final int COLUNA_LOTE = 0;
	private static final int COLUNA_DATA = 1;
	private static final int COLUNA_VALIDADE = 2;
	private static final int COLUNA_CELULA = 3;
	private static final int COLUNA_QUANTIDADE = 4;
	private static final int COLUNA_OBSERVACAO = 5;
	private static final int COLUNA_OBJETO = 6;

	/**
	 * Stays -1 until one of the three buttons sets it just before dispose.
	 */
	private int retorno = -1;
	private final ImageIcon IMAGEM_BAIXA_AUTOMATICA = ImagemUtils.carregaImagemEvtevex("baixaautomatica.png");

	private JPanel panelAvisoBaixaAutomatica = new JPanel(new BorderLayout());
	
	private ModeloGridTable modeloLotes = null;
	private JTable tableLotes = null;
	private JScrollPane scrollLotes = null;
	private JButton buttonAlterarLotes = ComponenteFactory.novoJButton("Alterar Lotes", 'A', this);

	/**
	 * These static fields are shared by every instance, and each getInstancia call overwrites
	 * them, so a new window always reads the values of the latest call.
	 */
	private static MaterialVO material = null;
	private static ArrayList<MaterialLoteBean> lotesSaida = null;
	private static Double qtdeEntrada = null;
	private static CelulaEstoqueVO celulaEstoque = null;

	/**
	 * Metodo fabrica para criar uma nova instância desta tela
	 * 
	 * @param pai
	 * @param material
	 * @param lotesSaida
	 * @param qtdeEntrada
	 * @param celulaEstoque
	 * @return
	 */
	public static VisualizaLoteEntrada getInstancia(Window pai, MaterialVO material, ArrayList<MaterialLoteBean> lotesSaida, Double qtdeEntrada, CelulaEstoqueVO celulaEstoque) {

		VisualizaLoteEntrada.material = material;
		VisualizaLoteEntrada.lotesSaida = lotesSaida;
		VisualizaLoteEntrada.qtdeEntrada = qtdeEntrada;
		VisualizaLoteEntrada.celulaEstoque = celulaEstoque;

		// pai must be a Dialog or a Frame, since any other Window falls into the Frame cast and
		// fails there.
		if (pai instanceof Dialog)
			return new VisualizaLoteEntrada((Dialog) pai);
		else
			return new VisualizaLoteEntrada((Frame) pai);
	}

	private VisualizaLoteEntrada(Dialog pai) {
		// Needs qtdeEntrada and material already set by getInstancia, and a material whose unit of
		// measure is not null.
		super(pai, "Inserindo \"" + Funcoes.formataDecimal(qtdeEntrada) + " " + material.getUnidadeMedida().getCodigo() + "\" nos lotes do material \"" + material.getDescricao() + "\".");
		
		montaTela();
	}

	private VisualizaLoteEntrada(Frame pai) {
		super(pai, "Inserindo \"" + Funcoes.formataDecimal(qtdeEntrada) + " " + material.getUnidadeMedida().getCodigo() + "\" nos lotes do material \"" + material.getDescricao() + "\".");
		
		montaTela();
	}

	/**
	 * Monta todo o layuout da tela
	 */
	private void montaTela() {

		modeloLotes = new ModeloGridTable(new String[] { "Lote", "Data", "Validade", "Célula", "Qtde.", "Observação" });
		// Every column reports String as its class, so the table uses its default text handling
		// for all cells, including the cell object placed in column 3.
		tableLotes = new JTable(modeloLotes) {
			public Class<?> getColumnClass(int column) {
				return String.class;
			}
		};

		// The model receives header clicks, and the sort column it holds is reused by adicionaLote
		// after each new row.
		tableLotes.getTableHeader().addMouseListener(modeloLotes);
		modeloLotes.setColumnSize(new int[]{0, 80, 80, 0,60,0}, tableLotes);
		
		scrollLotes = new JScrollPane();
		scrollLotes.setViewportView(tableLotes);

		// Definindo o panelCentral
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new BorderLayout());
		// A null cell or a cell without a description leaves the border title without a cell name.
		panelCentral.setBorder(new TitledBorder("Novos lotes da célula de estoque " + (celulaEstoque != null && celulaEstoque.getDescricao() != null? celulaEstoque.getDescricao() : "") ));
		panelCentral.add(scrollLotes, BorderLayout.CENTER);
		
		//Configurando a parte dos avisos
		getPanelBotoesEsquerda().add(panelAvisoBaixaAutomatica, BorderLayout.SOUTH);

		// Montando os botoes
		montaPanelBotoes();
		
		//Montando o painel de aviso de celula de baixa automatica
		montaPanelAvisoBaixaAutomatica();

		// Preenchendo a tabela de lotes com os dados vindos por parametro
		preencheDados(lotesSaida);

		// Definindo o tamanho e posição da tela
		setSize(780, 400);
		
		Funcoes.montaEnter(panelCentral);
		Funcoes.defineUpperCase(panelCentral, ParametrosGerais.getUpperCase());

		ScreenUtil.centralizar(this);
		// The close box does nothing, so the window only closes through the three buttons, and
		// each of them sets retorno first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	private void montaPanelAvisoBaixaAutomatica(){
		
		if(celulaEstoque != null && celulaEstoque.getBaixarAutomatico()){
			JLabel labelAviso = new JLabel("Célula de baixa automática",IMAGEM_BAIXA_AUTOMATICA, JLabel.LEFT);
			labelAviso.setForeground(Color.RED);
			panelAvisoBaixaAutomatica.add(labelAviso,BorderLayout.WEST);
		}
	}
	
	private void montaPanelBotoes() {

		JPanel aux = getPanelBotoesDireita();
		// Clears whatever the superclass placed on the right side, then adds OK and Cancel again
		// with Alterar Lotes between them.
		aux.removeAll();

		aux.add(getBotaoOK());
		aux.add(buttonAlterarLotes);
		aux.add(getBotaoCancelar());
	}

	/**
	 * Preenche a tabela de lotes com as informacoes recebidas pelo parametro
	 * lotesSaida
	 * 
	 * @param lotesSaida
	 */
	private void preencheDados(ArrayList<MaterialLoteBean> lotesSaida) {

		// A null list leaves the table empty, and getLotes then returns null.
		if(lotesSaida == null)
			return;
		
		for(MaterialLoteBean lote : lotesSaida){
			adicionaLote(lote);
		}
		
	}

	/**
	 * Metodo utilizado para adicionar um lote de saida na tabela gerando um lote de entrada
	 * 
	 * @param loteSaida
	 */
	private void adicionaLote(MaterialLoteBean loteSaida) {

		FilialVO filial = new FilialVO();
		// Throws NumberFormatException if filialPadrao is not an integer.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		
		UsuarioVO usuario = new UsuarioVO();
		usuario.setFilial(filial);
		usuario.setCodigo(Variaveis.login);

		MaterialLoteBean novoLote = new MaterialLoteBean();
		novoLote.setFilial(filial);
		novoLote.setDataHoraCriacao(new Date());
		novoLote.setUsuarioCriacao(usuario);
		// The copy is flagged for insertion as an entry lot with nothing consumed yet, keeping the
		// exit lot's number, dates and note.
		novoLote.setInserir(true);
		novoLote.setDataLote(loteSaida.getDataLote());
		novoLote.setLote(loteSaida.getLote());
		novoLote.setMaterial(material);
		// The entry quantity is what this operation took from the exit lot: consumed 12.5 with an
		// original consumed of 10 gives a new lot of 2.5.
		novoLote.setQuantidade(loteSaida.getQuantidadeConsumida() - loteSaida.getQuantidadeConsumidaOriginal());
		novoLote.setQuantidadeConsumida(0d);
		novoLote.setValidadeLote(loteSaida.getValidadeLote());
		novoLote.setObservacao(loteSaida.getObservacao());
		novoLote.setRemovido(false);
		novoLote.setLoteEntrada(true);
		
		// The row holds display text, the cell object, and at index COLUNA_OBJETO the bean itself,
		// which getLotes later reads back.
		modeloLotes.addLine(new Object[] { novoLote.getLote(), Funcoes.formataData(novoLote.getDataLote()), Funcoes.formataData("dd/MM/yyyy", novoLote.getValidadeLote()), celulaEstoque, Funcoes.formataDecimal(novoLote.getQuantidade()), novoLote.getObservacao(), novoLote});
		
		// Sorts again after every added row by the current sort column, keeping its direction.
		modeloLotes.ordenarColunaSemTrocarSentido(modeloLotes.getColunaOrdenacao());
	}
	
	/**
	 * Pega todos os itens da tabela de lotes para serem manipulados por metodos externos a este
	 * 
	 * @return
	 */
	public ArrayList<MaterialLoteBean> getLotes(){
		
		ArrayList<MaterialLoteBean> lotes = new ArrayList<MaterialLoteBean>();
		
		// Rows are read in their displayed order, so the list follows the table's current sorting.
		for(int i = 0; i < modeloLotes.getRowCount(); i++){
			lotes.add((MaterialLoteBean)modeloLotes.getValueAt(i, COLUNA_OBJETO));
		}
		
		// An empty table gives null rather than an empty list, so callers must check for null.
		if(lotes.size() > 0)
			return lotes;
		
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The source decides the outcome, and any other source leaves retorno unchanged.
		if (e.getSource() == getBotaoOK()) {
			doAcaoOK();

		} else if (e.getSource() == getBotaoCancelar()) {
			doAcaoCancelar();

		} else if (e.getSource() == buttonAlterarLotes) {
			doAcaoAlterarLotes();
		}
	}
	
	private void doAcaoAlterarLotes(){
		
		this.retorno = RETORNO_ALTERAR_LOTES;
		dispose();
	}

	private void doAcaoCancelar(){
		
		this.retorno = RETORNO_CANCELAR;
		dispose();
	}
	
	private void doAcaoOK() {
		
		this.retorno = RETORNO_OK;
		dispose();
	}

	@Override
	@Deprecated
	public boolean getOK() {

		// Always true whichever button was pressed; the real outcome is given by getRetorno.
		return true;
	}

	public int getRetorno() {
		
		return retorno;
	}

}
