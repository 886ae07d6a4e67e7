package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.bean.estoque.CotacaoEntidadeParcelaBean;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.CotacaoService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.PedidoLanctoEstoqueService;
import evtevex.service.estoque.PedidoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Overrides the FrmCadPadrao hooks novo, editar, salvar, cancelar, excluir, fechar and
 * validaCampos, and uses the inherited painelCentral, painelBotoes and standard buttons to build
 * its layout.
 */
public class PedidoCompra extends FrmCadPadrao {
	
	/**
	 * Column indexes into modeloMateriais, in the same order as the Object[] rows built in
	 * adicionaMaterial and preencherCampos; COLUNA_OBJETO is the seventh element, holding the
	 * PedidoMaterialBean itself, although the model declares only six titles.
	 */
	private final static int	COLUNA_CODIGO			= 0;
	private final static int	COLUNA_DESCRICAO		= 1;
	private final static int	COLUNA_VALOR_UNITARIO	= 2;
	private final static int	COLUNA_QUANTIDADE		= 3;
	private final static int	COLUNA_VALOR_DESCONTO	= 4;
	private final static int	COLUNA_VALOR_TOTAL		= 5;
	private final static int	COLUNA_OBJETO			= 6;
	
	private JLabel				labelCodigo				= new JLabel();
	private JLabel				labelData				= new JLabel();
	private JLabel				labelVlrData			= new JLabel();
	private JLabel				labelUsuario			= new JLabel();
	private JLabel				labelVlrUsuario			= new JLabel();
	private JLabel				labelMaterial			= new JLabel();
	private JLabel				labelDescricaoMaterial	= new JLabel();
	private JLabel				labelUnitario			= new JLabel();
	private JLabel				labelQuantidade			= new JLabel();
	private JLabel				labelDesconto			= new JLabel();
	private JLabel				labelTotal				= new JLabel();
	private JLabel				labelFornecedor			= new JLabel();
	private JLabel				labelFantasiaFornecedor	= new JLabel();
	private JLabel				labelVendedor			= new JLabel();
	private JLabel				labelFormaPagto			= new JLabel();
	private JLabel				labelDescricaoFormaPagto = new JLabel();
	private JLabel				labelCotacao			= new JLabel();
	private JLabel				labelVlrCotacao			= new JLabel();
	private JLabel				labelAux1				= new JLabel();
	private JLabel				labelSubTotal			= new JLabel();
	private JLabel				labelDescontoTotal		= new JLabel();
	private JLabel				labelTotalGeral			= new JLabel();
	private JLabel				labelObservacao			= new JLabel();
	private JLabel				labelAux2				= new JLabel();
	private JLabel				labelVlrTotal			= new JLabel();
	private JLabel				labelVlrSubTotal		= new JLabel();
	private JLabel				labelVlrTotalGeral		= new JLabel();
	private JLabel				labelFrete				= new JLabel();
	
	private TTextField			textUnitario			= new TTextField(10, TTextField.DECIMAL, 4);
	private TTextField			textMaterial			= new TTextField(18, TTextField.TEXTO);
	private TTextField			textCodigo				= new TTextField(8, TTextField.INTEIRO);
	private TTextField			textQuantidade			= new TTextField(10, TTextField.DECIMAL);
	private TTextField			textDesconto			= new TTextField(10, TTextField.DECIMAL);
	private TTextField			textFornecedor			= new TTextField(8, TTextField.INTEIRO);
	private TTextField			textVendedor			= new TTextField(80, TTextField.TEXTO);
	private TTextField			textFormaPagto			= new TTextField(8, TTextField.INTEIRO);
	private TTextField			textDescontoTotal		= new TTextField(10, TTextField.DECIMAL);
	private TTextField			textFrete				= new TTextField(10, TTextField.DECIMAL);
	
	private JButton				buttonCodigo			= new JButton();
	private JButton				buttonMaterial			= new JButton();
	private JButton				buttonOk				= new JButton();
	private JButton				buttonFornecedor		= new JButton();
	private JButton				buttonFormaPagto		= new JButton();
	private JButton				buttonImportar			= new JButton("Importar");
	
	private JComboBox			comboDesconto			= new JComboBox();
	private JComboBox			comboDescontoTotal		= new JComboBox();
	
	private JPanel				panelMateriais			= new JPanel();
	private JPanel				panelDados				= new JPanel();
	private JPanel				panelTotal				= new JPanel();
	private JPanel				panelObservacao			= new JPanel();
	private JPanel				panelMateriaisAux		= new JPanel();
	
	private JScrollPane			scrollObservacao		= new JScrollPane();
	private JTextArea			areaObservacao			= new JTextArea();

	private JScrollPane			scrollMateriais;
	private JTable				tableMateriais			= null;
	private ModeloGridTable		modeloMateriais			= null;

	/**
	 * Order currently on screen: null for a brand-new form, set by preencherCampos for loaded or
	 * imported orders. getBeanPreenchido updates this same object on save instead of creating a
	 * new one, and controlaCampos reads its authorization date.
	 */
	private PedidoBean			pedidoAux				= null;
	/**
	 * cotacaoAux, datahoraAux, fornecedorAux and formaPagtoAux hold the header values that
	 * getBeanPreenchido copies into the order; novo, the lookups and preencherCampos set them, and
	 * limparCampos clears them.
	 */
	private CotacaoVO			cotacaoAux				= null;
	private Date				datahoraAux				= null;
	private EntidadeVO			fornecedorAux			= null;
	private FormaPagamentoVO	formaPagtoAux			= null;
	/**
	 * Material currently in the entry row. When it is non-null, controlaCampos enables price,
	 * quantity, discount and OK, and calculaTotalMaterial computes a total; adicionaMaterial sets
	 * it back to null after a line is accepted.
	 */
	private MaterialBean		materialAux				= null;

	// **** Variáveis de precisão de valores e tipo de arredondamento
	private final int			CASAS					= ParametrosGerais.getCasasPrecoExame();
	/**
	 * CASAS_MAIOR is the intermediate scale for all BigDecimal arithmetic; values drop to CASAS
	 * places only when stored or shown as final amounts, so rounding to CASAS happens at the end.
	 */
	private final int			CASAS_MAIOR				= 4;
	private RoundingMode		ROUND					= ParametrosGerais.getArredondamentoPrecoExame();
	// **** Variáveis de precisão de valores e tipo de arredondamento

	private boolean				isAlterandoMaterial		= false;
	
	/**
	 * Code of the last order saved, handed back through getRetornoParaPesquisa with the column
	 * name from getCampoRetornoParaPesquisa; it stays empty until a save succeeds.
	 */
	private String				retornoParaPesquisa		= "";
	
	/**
	 * Lines deleted from the table while an existing order is being edited, passed to the bean on
	 * save. Only editar creates the list and limparCampos nulls it, so deletions on a new or
	 * imported order are not recorded.
	 */
	private ArrayList<PedidoMaterialBean> materiaisRemovidos	= null;
	
	/**
	 * When true, preencherCampos asks for lots as the order is displayed; when false,
	 * preencheDadosCotacao asks while importing. editar forces it back to false.
	 */
	private boolean isFinalizarCotacao = false;
	
	/**
	 * Opens the form already filled with an order. The flag must be set before preencherCampos
	 * because it decides whether the lot dialog appears, and novo must come first because it
	 * clears everything.
	 */
	public PedidoCompra(PedidoBean pedido, boolean isFinalizarCotacao) {
		
		this();
		
		this.isFinalizarCotacao = isFinalizarCotacao;
		
		novo();
		
		preencherCampos(pedido);
		
		pedidoAux = pedido;
		
		controlaCampos();
		
	}
	
	/**
	 * Registers every listener, then lays out the panels, and ends with controlaCampos so the
	 * first enabled state matches the status.
	 */
	public PedidoCompra() {
		
		Funcoes.criaBarraDescricao(this, "Pedido de Compra", "Cadastro de pedidos de compra", "estoque/pedido_compra.jpg");
		
		// Read-only value labels get an empty titled border so they look like boxed fields.
		ScreenUtil.setBorda(new Component[]{
			labelVlrData,
			labelVlrUsuario,
			labelFantasiaFornecedor,
			labelDescricaoFormaPagto,
			labelVlrCotacao,
			labelDescricaoMaterial,
			labelVlrTotal,
			labelVlrSubTotal,
			labelVlrTotalGeral
		}, new TitledBorder(""));
		
		// Importar starts a new order from a quotation chosen in the search of available
		// quotations.
		buttonImportar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// **** Carregando cotação disponível
				CotacaoService serviceCotacao = new CotacaoService();

				CotacaoVO cotacao = new CotacaoVO();

				// The search returns null when the user cancels, which ends the handler with the
				// form untouched.
				cotacao = (CotacaoVO)serviceCotacao.pesquisaCotacaoDisponivelVO(Laboratorio.getInstancia(), cotacao, "Pesquisando cotações disponíveis");

				if (cotacao == null) {
					return;
				}

				CotacaoBean bean = null;

				try {
					// Loads the full quotation by filial and code; on failure the error is shown,
					// bean stays null, and nothing on the form changes.
					bean = (CotacaoBean)serviceCotacao.get(cotacao.getFilial().getCodigo().toString(), cotacao.getCodigo().toString());
				}
				catch (Exception e2) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e2.getMessage(), e2.getStackTrace(), "PedidoCompra:PedidoCompra");
				}

				// **** Carregando cotação disponível

				if (bean != null) {

					// limparCampos runs first so old aux fields and table rows cannot carry over
					// into the imported order; preencheDadosCotacao then calls novo itself.
					limparCampos();

					preencheDadosCotacao(bean);
				}
			}
		});
		
		buttonCodigo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				buscaPedido();
				
			}
		});
		
		// Loads an order by its typed code when focus leaves the code field. The pedidoAux check
		// prevents a reload when an order is already on screen, for example right after
		// buscaPedido filled this field.
		textCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textCodigo)) {
					return;
				}
				
				if (pedidoAux != null) {
					return;
				}
				
				PedidoBean pedido = null;
				
				try {
					pedido = (PedidoBean)new PedidoService().get(textCodigo.getText());
				}
				catch (Exception e1) {
					// A load failure only warns and leaves the form as it was.
					Funcoes.mensagem(PedidoCompra.this, "Os dados do pedido não puderam ser carregados.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				
				// An order with an exclusion date is treated the same as a missing one, and focus
				// returns to the code with the text selected for retyping.
				if (pedido == null || pedido.getDataExclusao() != null) {
					Funcoes.mensagem(PedidoCompra.this, "O pedido não foi encontrado.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textCodigo);
					textCodigo.selectAll();
					return;
				}
				
				// Status 3 marks an existing order being changed; preencherCampos fills the form
				// and controlaCampos then unlocks it unless the order is authorized.
				setStatus(3);
				
				preencherCampos(pedido);
				
				controlaCampos();
				
				ScreenUtil.requisitarFoco(textFornecedor);
				
			}
		});
		
		
		// Resolves the payment form code on focus loss. A lookup failure and an unknown code both
		// clear formaPagtoAux and show Não cadastrado, without an error dialog.
		textFormaPagto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textFormaPagto)) {
					return;
				}
				
				FormaPagamentoVO formaPagto = null;
				
				try {
					formaPagto = (FormaPagamentoVO)new FormaPagamentoService().getVO(Variaveis.filialPadrao, textFormaPagto.getText());
				}
				catch (Exception e1) {
					formaPagtoAux = null;
					labelDescricaoFormaPagto.setText("Não cadastrado");					
					return;
				}
				
				if (formaPagto != null) {
					formaPagtoAux = formaPagto;
					labelDescricaoFormaPagto.setText(formaPagto.getDescricao());
				}
				else {
					formaPagtoAux = null;
					labelDescricaoFormaPagto.setText("Não cadastrado");
				}
			}
		});
		
		
		// Resolves the typed material through getAtivo, passing the current order when there is
		// one, then lets VisualizarMateriaisAlternativos swap in a substitute or return null.
		textMaterial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textMaterial)) {
					return;
				}
				
				try {				
					materialAux = (MaterialBean)new MaterialService().getAtivo(Variaveis.filialPadrao, textMaterial.getText(), null, pedidoAux != null ? (PedidoVO)pedidoAux.toVO() : null);
				}
				catch (Exception e1) {
					materialAux = null;
					labelDescricaoMaterial.setText("Não cadastrado");
					ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carregar dados do material.\n" + e1.getMessage(), e1.getStackTrace());
					return;
				}
				
				// **** Verificando se deve carregar um material substituto
				materialAux = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(materialAux, textMaterial);
				
				if (materialAux != null) {
					// The field is rewritten with the returned code because a substitute material
					// can differ from what was typed.
					textMaterial.setText(materialAux.getCodigo().toString());
					labelDescricaoMaterial.setText(materialAux.getDescricao());
				}
				else {
					labelDescricaoMaterial.setText("Não cadastrado");
				}
				
				// controlaCampos unlocks price, quantity and discount only when a material was
				// found, and focus moves to the price field only if that happened.
				controlaCampos();
				
				if (textUnitario.isEnabled() && textUnitario.isFocusable()) {
					ScreenUtil.requisitarFoco(textUnitario);	
				}
			}
		});
				
		// Looks up the supplier for the default filial with entity type F, and keeps its VO form
		// in fornecedorAux for getBeanPreenchido.
		textFornecedor.addFocusListener(new FocusAdapter() {			
			@Override
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textFornecedor)) {
					return;
				}
				
				EntidadeBean entidade = null;
				
				try {
					entidade = (EntidadeBean)new EntidadeService().get(Variaveis.filialPadrao, textFornecedor.getText(), "F");					
				}
				catch (Exception e1) {
					fornecedorAux = null;
					labelFantasiaFornecedor.setText("Não cadastrado");
					ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carrega os dados da entidade.\n" + e1.getMessage(), e1.getStackTrace());
					return;
				}
				
				if (entidade != null) {
					fornecedorAux = (EntidadeVO)entidade.toVO();
					labelFantasiaFornecedor.setText(entidade.getFantasia());
				}
				else {					
					fornecedorAux = null;
					labelFantasiaFornecedor.setText("Não cadastrado");
				}
			}
		});
		
		// Leaving the order discount or the freight field, or changing the discount type,
		// recalculates the grand total through calculaTotaisGerais.
		textDescontoTotal.addFocusListener(new FocusAdapter() {		
			@Override
			public void focusLost(FocusEvent e) {
				calculaTotaisGerais();
			}
		});
		
		comboDescontoTotal.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				calculaTotaisGerais();
			}
		});		
		
		textFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calculaTotaisGerais();
			}
		});
		
		
		// Checks the entry row and turns it into a PedidoMaterialBean. The checks run in order
		// (material chosen, unit price above zero, quantity above zero, line total above zero),
		// and each failure returns focus to the field to fix.
		buttonOk.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (materialAux == null) {
					Funcoes.mensagem(PedidoCompra.this, "Nenhum material foi selecionado.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textMaterial);
					return;
				}
				
				if (Funcoes.textoVazio(textUnitario) || Double.valueOf(Funcoes.limpaDecimal(textUnitario.getText())) <= 0) {
					Funcoes.mensagem(PedidoCompra.this, "O valor unitário deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textUnitario);
					return;					
				}
				
				
				if (Funcoes.textoVazio(textQuantidade) || Double.valueOf(Funcoes.limpaDecimal(textQuantidade.getText())) <= 0) {
					Funcoes.mensagem(PedidoCompra.this, "A quantidade deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textQuantidade);
					return;
				}
				
				// The line total is read back from labelVlrTotal, so it depends on
				// calculaTotalMaterial having run when price, quantity or discount lost focus; a
				// discount equal to or above the gross amount is rejected here.
				if (Double.valueOf(Funcoes.limpaDecimal(labelVlrTotal.getText())) <= 0) {
					Funcoes.mensagem(PedidoCompra.this, "O valor total deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textUnitario);
					return;
				}
				
				// Each line carries the session's default filial and, when an order is loaded, a
				// link to that order.
				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
				
				// The line's material is the very materialAux object, so lots chosen later in
				// adicionaMaterial land on this line's material.
				PedidoMaterialBean material = new PedidoMaterialBean();
				material.setFilial(filial);
				
				if (pedidoAux != null) {
					material.setPedido(pedidoAux);
				}
				
				material.setMaterial(materialAux);
				material.setQuantidade(Double.valueOf(Funcoes.limpaDecimal(textQuantidade.getText())));
				// Total, quantity and unit price are parsed from the displayed text with
				// Funcoes.limpaDecimal.
				material.setValorTotal(Double.valueOf(Funcoes.limpaDecimal(labelVlrTotal.getText())));
				material.setValorUnitario(Double.valueOf(Funcoes.limpaDecimal(textUnitario.getText())));
				
				
				// In $ mode the typed value is the discount and the percentage is derived from it.
				// Example: discount 10, unit 25 and quantity 4 give a subtotal of 100, and 10 ×
				// 100 / 100 = 10 percent. The earlier checks keep the subtotal above zero, so the
				// division is defined.
				if (comboDesconto.getSelectedItem().equals("$")) {
					BigDecimal valor = new BigDecimal(Funcoes.textoVazio(textDesconto) ? "0" : Funcoes.limpaDecimal(textDesconto.getText())).setScale(CASAS_MAIOR, ROUND);
					material.setValorDesconto(valor.setScale(CASAS, ROUND).doubleValue());
					
					BigDecimal subtotal = new BigDecimal(Funcoes.textoVazio(textUnitario) ? "0" : Funcoes.limpaDecimal(textUnitario.getText())).setScale(CASAS_MAIOR, ROUND);
					subtotal = subtotal.multiply(new BigDecimal(Funcoes.textoVazio(textQuantidade) ? "0" : Funcoes.limpaDecimal(textQuantidade.getText())).setScale(CASAS_MAIOR, ROUND));
					valor = valor.multiply(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND)).divide(subtotal, ROUND);
					material.setPercentualDesconto(valor.setScale(CASAS, ROUND).doubleValue());
				}
				else {
					// In % mode the typed percentage is kept and the value is derived as
					// percentage × unit / 100 × quantity. Example: 10 percent of a unit price of
					// 25 is 2.5, and times a quantity of 4 gives 10.
					BigDecimal perc = new BigDecimal(Funcoes.textoVazio(textDesconto) ? "0" : Funcoes.limpaDecimal(textDesconto.getText())).setScale(CASAS_MAIOR, ROUND);
					material.setPercentualDesconto(perc.setScale(CASAS, ROUND).doubleValue());
					
					BigDecimal subtotal = new BigDecimal(Funcoes.textoVazio(textUnitario) ? "0" : Funcoes.limpaDecimal(textUnitario.getText())).setScale(CASAS_MAIOR, ROUND);
					perc = perc.multiply(subtotal).divide(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND), ROUND);
					perc = perc.multiply(new BigDecimal(Funcoes.textoVazio(textQuantidade) ? "0" : Funcoes.limpaDecimal(textQuantidade.getText())).setScale(CASAS_MAIOR, ROUND));
					material.setValorDesconto(perc.setScale(CASAS, ROUND).doubleValue());
				}
				
				
				// The entry row is cleared only when adicionaMaterial accepts the line. A
				// duplicate or a cancelled lot dialog leaves it as typed. Index 0 resets the
				// discount type to $.
				if (adicionaMaterial(material)) {
					textMaterial.setText("");
					textUnitario.setText("");
					textQuantidade.setText("");
					textDesconto.setText("");
					comboDesconto.setSelectedIndex(0);
					labelVlrTotal.setText("");
					labelDescricaoMaterial.setText("");
					
					isAlterandoMaterial = false;
					textMaterial.setEnabled(true);
				}
				
				ScreenUtil.requisitarFoco(textMaterial);				
			}
		});
		
		
		buttonMaterial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The search returns a Hashtable whose mat_codigo entry is reloaded through
				// getAtivo with the current order, the same way the focus handler does it but
				// without the alternative-material step.
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if (hash != null) {
					
					// ****
					MaterialBean bean = null;
					
					try {						
						bean = (MaterialBean)new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer)hash.get("mat_codigo")), null, pedidoAux != null ? (PedidoVO)pedidoAux.toVO() : null);
					}
					catch (Exception e1) {
						ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível buscar dados do material.\n" + e1.getMessage(), e1.getStackTrace());
						return;
					}
					// ****
					
					if (bean != null) {
						textMaterial.setText(String.valueOf(bean.getCodigo()));						
						labelDescricaoMaterial.setText(bean.getDescricao());
						
						materialAux = bean;
						
						// The line total is recalculated at once because the price and quantity
						// fields may already hold values.
						calculaTotalMaterial();
					}
					else {
						textMaterial.setText(String.valueOf((Integer)hash.get("mat_codigo")));
						labelDescricaoMaterial.setText("Não cadastrado");
					}
					
				}
				
				// Runs even after a cancelled search so the entry controls match whether
				// materialAux is set.
				controlaCampos();
				
			}
		});
		
		
		buttonFormaPagto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The search result replaces formaPagtoAux directly; cancelling clears both the
				// code field and the description.
				FormaPagamentoService service = new FormaPagamentoService();
				
				formaPagtoAux = (FormaPagamentoVO)service.pesquisaVO(Laboratorio.getInstancia(), new FormaPagamentoVO(), "Pesquisando Formas de Pagamento", false);
				
				if (formaPagtoAux != null) {
					textFormaPagto.setText(String.valueOf(formaPagtoAux.getCodigo()));
					labelDescricaoFormaPagto.setText(formaPagtoAux.getDescricao());					
				}
				else {
					textFormaPagto.setText("");
					labelDescricaoFormaPagto.setText("");
				}
			}
		});
		
		
		buttonFornecedor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the supplier search limited to type F. A null result clears the supplier
				// fields and also fornecedorAux.
				EntidadeService service = new EntidadeService();
				
				fornecedorAux = (EntidadeVO)service.pesquisaVO(getTopLevelAncestor(), new EntidadeVO(), 
						"Pesquisando fornecedores", 1, "F", true);
				
				if (fornecedorAux != null) {
					textFornecedor.setText(String.valueOf(fornecedorAux.getCodigo()));
					labelFantasiaFornecedor.setText(fornecedorAux.getFantasia());
				}
				else {
					textFornecedor.setText("");
					labelFantasiaFornecedor.setText("");
				}
			}
		});
		
		// Shared by price, quantity and discount, so leaving any of them refreshes the line total
		// in labelVlrTotal.
		FocusAdapter focoCamposMaterial = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calculaTotalMaterial();				
			}
		};
		
		
		textUnitario.addFocusListener(focoCamposMaterial);
		
		textQuantidade.addFocusListener(focoCamposMaterial);
		
		textDesconto.addFocusListener(focoCamposMaterial);
		
		// Switching the line discount to % caps a value above 100 at 100 before the total is
		// recalculated, so the switch itself cannot leave a percentage above 100.
		comboDesconto.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (comboDesconto.getSelectedItem().equals("%")) {
					if (Double.valueOf(Funcoes.limpaDecimal(textDesconto.getText())) > 100) {
						textDesconto.setText(Funcoes.formataDecimal(100));
					}
				}
				calculaTotalMaterial();
			}
		});
		
		
		// All cells are read-only; lines change only through OK, the Delete key and the
		// reload-for-edit actions below.
		modeloMateriais = new ModeloGridTable(new String[] {"Cód.", "Descrição", "Vlr. Unitário", "Quantidade", "Vlr. Desconto", "Vlr. Total"}) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};
		
		tableMateriais = new JTable(modeloMateriais);
		tableMateriais.addKeyListener(new KeyAdapter() {
			 @Override
			 public void keyPressed(KeyEvent e) {
				 // Delete asks for confirmation before checking the selection, then removes the
				 // selected line; with no selection nothing is removed. In edit mode the removed
				 // bean is saved in materiaisRemovidos before its row goes away.
				 if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					 int resp = Funcoes.mensagem(PedidoCompra.this, "Deseja remover o material do pedido de compra?", Funcoes.MENSAGEM_PERGUNTA);
					 if (resp == JOptionPane.OK_OPTION) {
						 int row = ((JTable)e.getSource()).getSelectedRow();
						 if (row < 0) {
							 return;
						 }
						 
						 if (materiaisRemovidos != null) {
							 materiaisRemovidos.add((PedidoMaterialBean)modeloMateriais.getValueAt(row, COLUNA_OBJETO));
						 }						 
						 
						 modeloMateriais.removeLine(row);
						 
						 // Totals are recalculated at once so the subtotal and grand total stop
						 // counting the removed line.
						 calculaTotaisGerais();
					 }
				 }
				 else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					 
					 // When the stock-movement parameter is P, the message tells the user that
					 // lines cannot be reopened for editing.
					 if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P")) {						 
						 Funcoes.mensagem(PedidoCompra.this, "O sistema está configurado para movimentar estoque ao criar o pedido de compra.\nNão é possível editar os ítens do pedido.", Funcoes.MENSAGEM_AVISO);
						 return;
					 }
					 
					 int row = tableMateriais.getSelectedRow();
					 
					 if (row >= 0) {
						 
						 // Space copies the selected line into the entry row and sets
						 // isAlterandoMaterial. That flag locks the material code and its search
						 // in controlaCampos, and makes adicionaMaterial replace the existing line
						 // instead of rejecting it as a duplicate.
						 PedidoMaterialBean pedMaterial = (PedidoMaterialBean)modeloMateriais.getValueAt(row, COLUNA_OBJETO);
						 
						 textMaterial.setText(String.valueOf(pedMaterial.getMaterial().getCodigo()));
						 labelDescricaoMaterial.setText(pedMaterial.getMaterial().getDescricao());						 
						 
						 // Unit price and total keep up to four decimals through the ###,##0.00##
						 // mask, while quantity and discount use the default format.
						 textUnitario.setText(Funcoes.formataDecimal("###,##0.00##", pedMaterial.getValorUnitario().doubleValue()));
						 
						 textQuantidade.setText(Funcoes.formataDecimal(pedMaterial.getQuantidade().doubleValue()));
						 
						 textDesconto.setText(Funcoes.formataDecimal(pedMaterial.getValorDesconto().doubleValue()));
						 
						 labelVlrTotal.setText(Funcoes.formataDecimal("###,##0.00##", pedMaterial.getValorTotal().doubleValue()));						 
						 
						 isAlterandoMaterial = true;
						 
						 materialAux = pedMaterial.getMaterial();
						 
						 controlaCampos();
						 
						 ScreenUtil.requisitarFoco(textUnitario);
					 }					 
				 }
			 }
		});
		
		// Any click on the table while a line is being edited abandons that edit and clears the
		// entry row. A double-click then loads the clicked line, under the same P restriction as
		// the Space key.
		tableMateriais.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				
				if (isAlterandoMaterial) {
					
					textMaterial.setText("");
					labelDescricaoMaterial.setText("");
					
					textUnitario.setText("");
					textQuantidade.setText("");					
					textDesconto.setText("");
					labelVlrTotal.setText("");
					
					isAlterandoMaterial = false;
					
					controlaCampos();
				}
				
				if (e.getClickCount() == 2) {
					
					if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P")) {
						Funcoes.mensagem(PedidoCompra.this, "O sistema está configurado para movimentar estoque ao criar o pedido de compra.\nNão é possível editar os ítens do pedido.", Funcoes.MENSAGEM_AVISO);
						return;
					}
					
					int row = ((JTable)e.getSource()).getSelectedRow();
					
					if (row >= 0) {
						PedidoMaterialBean material = (PedidoMaterialBean)modeloMateriais.getValueAt(row, COLUNA_OBJETO);
						
						isAlterandoMaterial = true;
						
						textMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
						labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
						textUnitario.setText(Funcoes.formataDecimal(textUnitario.getMaskDecimal(), material.getValorUnitario().doubleValue()));
						textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));						
						
						textDesconto.setText(Funcoes.formataDecimal(material.getValorDesconto().doubleValue()));
						
						labelVlrTotal.setText(Funcoes.formataDecimal(material.getValorTotal().doubleValue()));
						
						controlaCampos();
						
						ScreenUtil.requisitarFoco(textUnitario);
					}
					
				}
			}
		});
		
		
		// Sets widths for the six titled columns, giving the description 0; the model is also
		// registered as listener for clicks on the table header.
		modeloMateriais.setColumnSize(new int[] {60, 0, 90, 90, 100, 80}, tableMateriais);
		tableMateriais.getTableHeader().addMouseListener(modeloMateriais);
		
		scrollMateriais = new JScrollPane(tableMateriais);
		
		// painelCentral rows: the header labels at row 0 (default constraints place them left to
		// right), panelDados at gridy 1, panelMateriais at gridy 2 and panelTotal at gridy 3. The
		// supplier block therefore shows above the materials even though it is added later.
		painelCentral.setLayout(new GridBagLayout());
		
		// **** Painel superior
		
		labelCodigo.setText("Código:");
		labelCodigo.setDisplayedMnemonic('g');
		labelCodigo.setLabelFor(textCodigo);
		
		painelCentral.add(labelCodigo, new GridBagConstraints());
		
		textCodigo.setMinimumSize(new Dimension(70, 20));
		textCodigo.setPreferredSize(new Dimension(70, 20));
		
		painelCentral.add(textCodigo, new GridBagConstraints());
		
		buttonCodigo.setFocusable(false);
		Funcoes.imagemPesquisa(buttonCodigo);
		
		buttonCodigo.setMinimumSize(new Dimension(20, 20));
		buttonCodigo.setPreferredSize(new Dimension(20, 20));
		
		painelCentral.add(buttonCodigo, new GridBagConstraints());
		
		labelData.setText("Data:");
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		painelCentral.add(labelData, gridBagConstraints);
		
		labelVlrData.setMinimumSize(new Dimension(150, 20));
		labelVlrData.setPreferredSize(new Dimension(150, 20));
		
		painelCentral.add(labelVlrData, new GridBagConstraints());
		
		labelUsuario.setText("Usuário:");
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		painelCentral.add(labelUsuario, gridBagConstraints);
		
		labelVlrUsuario.setMinimumSize(new Dimension(100, 20));
		labelVlrUsuario.setPreferredSize(new Dimension(100, 20));
		
		painelCentral.add(labelVlrUsuario, new GridBagConstraints());
		
		// **** Painel superior
		
		// **** Painel de seleção de matérias
		
		panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		panelMateriais.setLayout(new GridBagLayout());
		
		labelMaterial.setText("Material:");
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setLabelFor(textMaterial);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		
		panelMateriais.add(labelMaterial, gridBagConstraints);
		
		textMaterial.setMinimumSize(new Dimension(70, 20));
		textMaterial.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		
		panelMateriais.add(textMaterial, gridBagConstraints);
		
		buttonMaterial.setMinimumSize(new Dimension(20, 20));
		buttonMaterial.setPreferredSize(new Dimension(20, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		
		panelMateriais.add(buttonMaterial, gridBagConstraints);
		
		labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
		labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		
		panelMateriais.add(labelDescricaoMaterial, gridBagConstraints);
		
		// The table takes row 2 of panelMateriais and all spare space; the price and quantity
		// entry panel is added further down at row 1, above it.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		
		panelMateriais.add(scrollMateriais, gridBagConstraints);

		panelMateriaisAux.setLayout(new GridBagLayout());
		
		labelUnitario.setText("Vlr. Unitário:");
		labelUnitario.setDisplayedMnemonic('U');
		labelUnitario.setLabelFor(textUnitario);
		
		panelMateriaisAux.add(labelUnitario, new GridBagConstraints());
		
		textUnitario.setMinimumSize(new Dimension(70, 20));
		textUnitario.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		
		panelMateriaisAux.add(textUnitario, gridBagConstraints);
		
		labelQuantidade.setText("Qtde.:");
		labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textQuantidade);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelMateriaisAux.add(labelQuantidade, gridBagConstraints);
		
		textQuantidade.setMinimumSize(new Dimension(70, 20));
		textQuantidade.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		
		panelMateriaisAux.add(textQuantidade, gridBagConstraints);
		
		labelDesconto.setText("Desconto:");
		labelDesconto.setDisplayedMnemonic('o');
		labelDesconto.setLabelFor(textDesconto);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelMateriaisAux.add(labelDesconto, gridBagConstraints);
		
		textDesconto.setMinimumSize(new Dimension(70, 20));
		textDesconto.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		
		panelMateriaisAux.add(textDesconto, gridBagConstraints);
		
		comboDesconto.setModel(new DefaultComboBoxModel(new String[] { "$", "%" }));
		comboDesconto.setMinimumSize(new Dimension(40, 20));
		comboDesconto.setPreferredSize(new Dimension(40, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		
		panelMateriaisAux.add(comboDesconto, gridBagConstraints);
		
		labelTotal.setText("Total:");
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelMateriaisAux.add(labelTotal, gridBagConstraints);
		
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotal.setMinimumSize(new Dimension(70, 20));
		labelVlrTotal.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 0;
		
		panelMateriaisAux.add(labelVlrTotal, gridBagConstraints);
		
		buttonOk.setMinimumSize(new Dimension(40, 20));
		buttonOk.setPreferredSize(new Dimension(40, 20));
		buttonOk.setMargin(new Insets(1, 1, 1, 1));
		
		buttonOk.setText("OK");
		buttonOk.setMnemonic('K');
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 0;
		
		panelMateriaisAux.add(buttonOk, gridBagConstraints);
		
		// labelAux2 is an empty cell that stretches and keeps the entry controls packed to the
		// left.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		
		panelMateriaisAux.add(labelAux2, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		
		panelMateriais.add(panelMateriaisAux, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		
		painelCentral.add(panelMateriais, gridBagConstraints);
		
		// **** Painel de seleção de matérias
		
		// **** Painel dados
				
		panelDados.setLayout(new GridBagLayout());
		
		labelFornecedor.setText("Fornecedor:");
		labelFornecedor.setDisplayedMnemonic('r');
		labelFornecedor.setLabelFor(textFornecedor);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		panelDados.add(labelFornecedor, gridBagConstraints);
		
		textFornecedor.setMinimumSize(new Dimension(70, 20));
		textFornecedor.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
				
		panelDados.add(textFornecedor, gridBagConstraints);
		
		buttonFornecedor.setFocusable(false);
		Funcoes.imagemPesquisa(buttonFornecedor);
		
		buttonFornecedor.setMinimumSize(new Dimension(20, 20));
		buttonFornecedor.setPreferredSize(new Dimension(20, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		panelDados.add(buttonFornecedor, gridBagConstraints);
		
		buttonMaterial.setFocusable(false);
		Funcoes.imagemPesquisa(buttonMaterial);
		
		labelFantasiaFornecedor.setMinimumSize(new Dimension(20, 20));
		labelFantasiaFornecedor.setPreferredSize(new Dimension(20, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		
		panelDados.add(labelFantasiaFornecedor, gridBagConstraints);
		
		labelVendedor.setText("Vendedor:");
		labelVendedor.setDisplayedMnemonic('V');
		labelVendedor.setLabelFor(textVendedor);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelDados.add(labelVendedor, gridBagConstraints);
		
		textVendedor.setMinimumSize(new Dimension(150, 20));
		textVendedor.setPreferredSize(new Dimension(150, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		panelDados.add(textVendedor, gridBagConstraints);
		
		labelFormaPagto.setText("Forma Pagto.:");
		labelFormaPagto.setDisplayedMnemonic('P');
		labelFormaPagto.setLabelFor(textFormaPagto);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		panelDados.add(labelFormaPagto, gridBagConstraints);
		
		textFormaPagto.setMinimumSize(new Dimension(70, 20));
		textFormaPagto.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
				
		panelDados.add(textFormaPagto, gridBagConstraints);
		
		buttonFormaPagto.setFocusable(false);
		Funcoes.imagemPesquisa(buttonFormaPagto);
		
		buttonFormaPagto.setMinimumSize(new Dimension(20, 20));
		buttonFormaPagto.setPreferredSize(new Dimension(20, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		panelDados.add(buttonFormaPagto, gridBagConstraints);
		
		labelDescricaoFormaPagto.setMinimumSize(new Dimension(20, 20));
		labelDescricaoFormaPagto.setPreferredSize(new Dimension(20, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		
		panelDados.add(labelDescricaoFormaPagto, gridBagConstraints);
		
		labelCotacao.setText("Cotação:");
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelDados.add(labelCotacao, gridBagConstraints);
		
		labelVlrCotacao.setMinimumSize(new Dimension(100, 20));
		labelVlrCotacao.setPreferredSize(new Dimension(100, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		panelDados.add(labelVlrCotacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		
		painelCentral.add(panelDados, gridBagConstraints);
		
		// **** Painel dados
		
		// **** Painel total
		
		panelTotal.setLayout(new GridBagLayout());
		
		// labelAux1 stretches on the left so subtotal, freight, discount and grand total line up
		// at the right edge.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		
		panelTotal.add(labelAux1, gridBagConstraints);
		
		labelSubTotal.setText("Subtotal:");
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		
		panelTotal.add(labelSubTotal, gridBagConstraints);
		
		labelVlrSubTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrSubTotal.setMinimumSize(new Dimension(70, 20));
		labelVlrSubTotal.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		
		panelTotal.add(labelVlrSubTotal, gridBagConstraints);
		
		labelFrete.setText("Frete:");
		labelFrete.setDisplayedMnemonic('t');
		labelFrete.setLabelFor(textFrete);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelTotal.add(labelFrete, gridBagConstraints);
		
		textFrete.setMinimumSize(new Dimension(70, 20));
		textFrete.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		
		panelTotal.add(textFrete, gridBagConstraints);
		
		labelDescontoTotal.setText("Desconto:");
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelTotal.add(labelDescontoTotal, gridBagConstraints);
		
		textDescontoTotal.setMinimumSize(new Dimension(70, 20));
		textDescontoTotal.setPreferredSize(new Dimension(70, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		
		panelTotal.add(textDescontoTotal, gridBagConstraints);
		
		comboDescontoTotal.setModel(new DefaultComboBoxModel(new String[] { "$", "%" }));
		comboDescontoTotal.setMinimumSize(new Dimension(40, 20));
		comboDescontoTotal.setPreferredSize(new Dimension(40, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		
		panelTotal.add(comboDescontoTotal, gridBagConstraints);
		
		labelTotalGeral.setText("Total Geral:");
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		
		panelTotal.add(labelTotalGeral, gridBagConstraints);
		
		labelVlrTotalGeral.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotalGeral.setMinimumSize(new Dimension(90, 20));
		labelVlrTotalGeral.setPreferredSize(new Dimension(90, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 0;
		
		panelTotal.add(labelVlrTotalGeral, gridBagConstraints);
		
		panelObservacao.setLayout(new GridBagLayout());
    	
    	labelObservacao.setText("Observação:");
    	labelObservacao.setDisplayedMnemonic('b');
    	labelObservacao.setLabelFor(areaObservacao);
    	
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    	
    	panelObservacao.add(labelObservacao, gridBagConstraints);
    	
    	areaObservacao.setRows(2);
    	
    	scrollObservacao.setMinimumSize(new Dimension(20, 40));
		scrollObservacao.setPreferredSize(new Dimension(20, 40));
    	scrollObservacao.setViewportView(areaObservacao);
    	
    	gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		
		panelObservacao.add(scrollObservacao, gridBagConstraints);
    	    	    	
    	// The observation panel fills row 1 of panelTotal, across all ten columns below the
    	// totals.
    	gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 10;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
    	
		panelTotal.add(panelObservacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		
		painelCentral.add(panelTotal, gridBagConstraints);
		
		// **** Painel total
		
		montaPanelBotoes();
	
		// Applies upper-case input to the whole form according to the general parameter.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		
		controlaCampos();
		
		// Rows start sorted by description, the column adicionaMaterial falls back to when the
		// user has chosen none.
		modeloMateriais.ordenarColuna(COLUNA_DESCRICAO);
		
	}
	
	/**
	 * Builds a new, unsaved order from a loaded quotation and shows it. The first supplier entry
	 * with situation V in the set's iteration order supplies the header data and installments, and
	 * the loop stops after it. After that only the quotation materials of that same supplier are
	 * copied.
	 */
	private void preencheDadosCotacao(CotacaoBean cotacao) {
		
		// novo resets the form and sets status 2 before any lot dialog opens. It runs again before
		// preencherCampos so the fields are filled on a freshly cleared form with a new timestamp.
		novo();

		PedidoBean pedido = new PedidoBean();
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		pedido.setFilial(filial);

		pedido.setCotacao((CotacaoVO) cotacao.toVO());
		pedido.setDataHora(new Date());
		pedido.setCotacao((CotacaoVO) cotacao.toVO());
		
		Iterator<CotacaoEntidadeBean> it = cotacao.getEntidadesCotacao().iterator();
		CotacaoEntidadeBean entidade;
		
		while (it.hasNext()) {				
			entidade = it.next();			

			if (!entidade.getSituacao().equalsIgnoreCase("V")) {																
				continue;
			}
			
			pedido.setEntidade(entidade.getEntidade());
			pedido.setNomeVendedor(entidade.getVendedor());
			pedido.setPercentualDesconto(entidade.getPercentualDesconto());
			pedido.setValorDesconto(entidade.getValorDesconto());
			pedido.setValorTotal(entidade.getValorTotal());
			pedido.setFormaPagto(entidade.getFormaPagamento());
			pedido.setValorFrete(entidade.getValorFrete());
			
			// Quotation installments are copied field by field into order installments; when the
			// supplier has none, the order's installments stay unset.
			ArrayList<PedidoParcelaBean> parcelas = new ArrayList<PedidoParcelaBean>();
			ArrayList<CotacaoEntidadeParcelaBean> cotacaoEntidade = entidade.getParcelas();

			if (cotacaoEntidade != null) {
				for (int i = 0; i < cotacaoEntidade.size(); i++) {
					CotacaoEntidadeParcelaBean parcelaEntidade = cotacaoEntidade.get(i);
					PedidoParcelaBean parcela = new PedidoParcelaBean();
					parcela.setCodigo(parcelaEntidade.getCodigo());
					parcela.setDataVencimento(parcelaEntidade.getDataVencimento());
					parcela.setDataVencimentoCalculada(parcelaEntidade.getDataVencimentoCalculada());
					parcela.setFilial(parcelaEntidade.getFilial());
					parcela.setValor(parcelaEntidade.getValor());
					parcela.setValorCalculado(parcelaEntidade.getValorCalculado());

					parcelas.add(parcela);
				}
				pedido.setParcelas(parcelas);

			}

			break;
		}
		
		ArrayList<PedidoMaterialBean> materiaisPedido = new ArrayList<PedidoMaterialBean>();
		CotacaoMaterialEntidadeBean materialCot;		
		Iterator<CotacaoMaterialEntidadeBean> itMat = cotacao.getMaterialEntidadeCotacao().iterator();
		while (itMat.hasNext()) {
			materialCot = itMat.next();
			
			// Material lines that belong to other suppliers are skipped by comparing entity codes.
			if (materialCot.getCotacaoEntidade().getEntidade().getCodigo().intValue() != pedido.getEntidade().getCodigo().intValue()) {
				continue;
			}
			
			PedidoMaterialBean material = new PedidoMaterialBean();
			
			MaterialBean materialBean = null;
			
			try {
				// Loads the full material bean. A failure aborts the whole import and leaves the
				// form as the first novo cleared it.
				materialBean = new MaterialService().getBean(filial.getCodigo().toString(), materialCot.getCotacaoMaterial().getMaterial().getCodigo().toString());				
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível buscar dados do material.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
			
			material.setFilial(filial);
			material.setMaterial(materialBean);						
			material.setPercentualDesconto(materialCot.getPercentualDesconto());
			material.setQuantidade(materialCot.getQuantidade());
			material.setValorDesconto(materialCot.getValorDesconto());
			material.setValorTotal(materialCot.getValorTotal());
			material.setValorUnitario(materialCot.getValorUnitario());
			
			// Lots are asked for here only in P mode when not finalizing; in finalize mode
			// preencherCampos asks instead, so each material meets the dialog once.
			if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P") && !isFinalizarCotacao) {
				
				try {
					if (material.getMaterial().getSolicitarLote()) {
						CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);
						
						// The dialog gets the lot balance in the default stock cell, lot quantity
						// minus consumed quantity, plus the quantity ordered. Example: 30 in lots
						// with 12 consumed gives 18.
						Double qtdeOriginal = material.getMaterial().getQuantidadeLotes(celula) - material.getMaterial().getQuantidadeConsumidaLotes(celula);
						SolicitarLoteMaterial lote = new SolicitarLoteMaterial(
								Laboratorio.getInstancia(),
								material.getMaterial().getCodigo(),
								material.getMaterial().getDescricao(),
								material.getMaterial().getUnidadeMedida().getCodigo(),
								material.getMaterial().getFichaTecnica(),							
								material.getMaterial().getLotes(), // parâmetro lotes
								SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE,
								qtdeOriginal,
								material.getQuantidade(),
								null,
								null,
								celula,
								false,
								null,
								false);
						
						if (lote != null) {
							lote.setVisible(true);
							
							// Cancelling the dialog drops this material from the imported order
							// without aborting the import.
							if (!lote.getOK()) {
								continue;
							}
							
							material.getMaterial().setLotes(lote.getLotes());
							
							// Adds up the quantities of the chosen lots; for example, lots of 5
							// and 7 record 12 as the quantity informed.
							Double qtde = 0.0;
							
							if (material.getMaterial().getLotes() != null && !material.getMaterial().getLotes().isEmpty()) {
								for (int i = 0; i < lote.getLotes().size(); i++) {
									qtde += material.getMaterial().getLotes().get(i).getQuantidade();
								}
							}
							
							material.getMaterial().setQuantidadeInformadaLotes(qtde);
						}							
					}
				}
				catch (Exception e) {
					// A failure while setting lots is shown, but the material is still added
					// without lot data.
					ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carregar os dados do material (configurando lotes).\n" + e.getMessage(), e.getStackTrace());
				}
			}
			
			materiaisPedido.add(material);
		}
		
		pedido.setMateriais(materiaisPedido);
		
		// Observation and user come from the quotation, so the imported order first shows the
		// quotation's user; getBeanPreenchido replaces it with the login on save.
		pedido.setObservacao(cotacao.getObservacao());
		pedido.setUsuario(cotacao.getUsuario());
		
		novo();
		
		preencherCampos(pedido);
		pedidoAux = pedido;
		
		controlaCampos();
	}
	

	/**
	 * Lays out the button bar: Importar on the left and the standard FrmCadPadrao buttons on the
	 * right, in two cells of weight 1 that share the width.
	 */
	private void montaPanelBotoes() {
		JPanel panelImportar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonImportar.setMnemonic('I');
		panelImportar.add(buttonImportar);
		
		JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoesBasicos.add(botaoNovo);
		panelBotoesBasicos.add(botaoEditar);
		panelBotoesBasicos.add(botaoSalvar);
		panelBotoesBasicos.add(botaoCancelar);
		panelBotoesBasicos.add(botaoExcluir);
		panelBotoesBasicos.add(botaoFechar);

		painelBotoes.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0;
		painelBotoes.add(panelImportar, c);

		c.gridx++;
		painelBotoes.add(panelBotoesBasicos, c);		
		
	}
	
	/**
	 * Recalculates order totals from the beans in the table, not from the formatted cells. The
	 * subtotal is the sum of line totals. The order discount is then taken off as a value ($) or
	 * as a percentage of the subtotal (%), and freight is added. Example: lines of 90 and 60 give
	 * 150, 10 percent removes 15, and a freight of 5 brings it to 140.
	 */
	private void calculaTotaisGerais() {
		BigDecimal somatorioValor = new BigDecimal("0").setScale(CASAS_MAIOR, ROUND);
		
		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			PedidoMaterialBean aux = (PedidoMaterialBean)modeloMateriais.getValueAt(i, COLUNA_OBJETO);
			if (aux != null) {
				// A line with no total counts as zero.
				somatorioValor = somatorioValor.add(new BigDecimal(aux.getValorTotal() == null ? "0" : aux.getValorTotal().toString()).setScale(CASAS_MAIOR, ROUND));				
			}
		}
		
		// The subtotal is shown at the wider scale with the ###,##0.00## mask; the grand total
		// below is rounded to CASAS places.
		labelVlrSubTotal.setText(Funcoes.formataDecimal("###,##0.00##", somatorioValor.setScale(CASAS_MAIOR, ROUND).doubleValue()));
		
		if (comboDescontoTotal.getSelectedItem().equals("$")) {
			somatorioValor = somatorioValor.subtract(new BigDecimal(Funcoes.textoVazio(textDescontoTotal) ? "0" : Funcoes.limpaDecimal(textDescontoTotal.getText())));
		}
		else {
			BigDecimal desconto = somatorioValor.multiply(new BigDecimal(Funcoes.textoVazio(textDescontoTotal) ? "0" : Funcoes.limpaDecimal(textDescontoTotal.getText())).setScale(CASAS_MAIOR, ROUND));
			desconto = desconto.divide(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND), ROUND);
			somatorioValor = somatorioValor.subtract(desconto.setScale(CASAS_MAIOR, ROUND));
		}
		
		somatorioValor = somatorioValor.add(new BigDecimal(Funcoes.textoVazio(textFrete) ? "0" : Funcoes.limpaDecimal(textFrete.getText())));
		
		labelVlrTotalGeral.setText(Funcoes.formataDecimal(somatorioValor.setScale(CASAS, ROUND).doubleValue()));
	}
	
	/**
	 * Adds or replaces a line and returns whether the table changed. A material already in the
	 * table is rejected unless isAlterandoMaterial is set; in that case its row index is kept so
	 * the row can be replaced after the lot step.
	 */
	private boolean adicionaMaterial(PedidoMaterialBean material) {
		
		int posicaoAtualMaterial = -1;
		
		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			PedidoMaterialBean aux = (PedidoMaterialBean)modeloMateriais.getValueAt(i, COLUNA_OBJETO);
			if (aux != null) {
				if (aux.getMaterial().getCodigo().intValue() == material.getMaterial().getCodigo().intValue()) {
					if (!isAlterandoMaterial) {					
						Funcoes.mensagem(this, "Material já inserido.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(textMaterial);
						return false;					
					}
					else {					
						posicaoAtualMaterial = i;
						break;
					}
				}
			}
		}
		
		
		// Reloads the material with getTodos when materialAux is missing but the line carries a
		// material, so the lot step has a bean to work with.
		if (materialAux == null && material.getMaterial() != null) {
			try {				
				materialAux = (MaterialBean)new MaterialService().getTodos(String.valueOf(material.getFilial().getCodigo()), String.valueOf(material.getMaterial().getCodigo()), null, pedidoAux != null ? (PedidoVO)pedidoAux.toVO() : null);
			}
			catch (Exception e1) {
				ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carregar dados do material.\n" + e1.getMessage(), e1.getStackTrace());				
			}
		}
		
		// **** Configurando lotes do material
		try {
			// In P mode, a material that requires lots must go through SolicitarLoteMaterial.
			// Cancelling returns false and leaves both the table and the entry row untouched.
			if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P") &&
				materialAux.getSolicitarLote()) {
								
				CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);
				
				Double qtdeOriginal = materialAux.getQuantidadeLotes(celula) - materialAux.getQuantidadeConsumidaLotes(celula);
				SolicitarLoteMaterial lote = new SolicitarLoteMaterial(
						Laboratorio.getInstancia(),
						materialAux.getCodigo(),
						materialAux.getDescricao(),
						materialAux.getUnidadeMedida().getCodigo(),
						materialAux.getFichaTecnica(),							
						materialAux.getLotes(), // parâmetro lotes
						SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE,
						qtdeOriginal,
						material.getQuantidade(),
						null,
						null,
						celula,
						false,
						null,
						false);
				
				if (lote != null) {
					lote.setVisible(true);
					
					if (!lote.getOK()) {						
						return false;
					}
					
					materialAux.setLotes(lote.getLotes());
					
					Double qtde = 0.0;
					
					if (materialAux.getLotes() != null && !materialAux.getLotes().isEmpty()) {
						for (int i = 0; i < lote.getLotes().size(); i++) {
							qtde += materialAux.getLotes().get(i).getQuantidade();
						}
					}
					
					materialAux.setQuantidadeInformadaLotes(qtde);
				}							
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carregar os dado do material (configurando lotes).\n" + e.getMessage(), e.getStackTrace());
		}
		// **** Configurando lotes do material
		
		if (posicaoAtualMaterial > -1) {
			// The old row is removed only after the lot step succeeds. The new bean is marked as
			// altered when its quantity differs from the old one, for example 4 replaced by 5.
			PedidoMaterialBean pedidoMatAnterior = (PedidoMaterialBean)modeloMateriais.getValueAt(posicaoAtualMaterial, COLUNA_OBJETO);
			material.setAlterado(pedidoMatAnterior.getQuantidade().doubleValue() != material.getQuantidade().doubleValue());
			
			modeloMateriais.removeLine(posicaoAtualMaterial);
		}
		
		modeloMateriais.addLine(
				new Object[] {
						material.getMaterial().getCodigo(),
						material.getMaterial().getDescricao(),
						Funcoes.formataDecimal("###,##0.00##", material.getValorUnitario().doubleValue()),
						Funcoes.formataDecimal("###,##0.00##", material.getQuantidade().doubleValue()),
						Funcoes.formataDecimal("###,##0.00##", material.getValorDesconto().doubleValue()),
						Funcoes.formataDecimal("###,##0.00##", material.getValorTotal().doubleValue()),
						material
				});
		
		// Re-sorts after adding, keeping the user's chosen column and direction, or description
		// when none was chosen, so the new line lands in order.
		if (modeloMateriais.getColunaOrdenacao() != -1) {
			modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais.getColunaOrdenacao());
		}
		else {
			modeloMateriais.ordenarColunaSemTrocarSentido(COLUNA_DESCRICAO);
		}
		
		// Edit mode and materialAux are cleared before controlaCampos, so the entry controls stay
		// locked until the next material is chosen; totals are refreshed after that.
		isAlterandoMaterial = false;
		
		materialAux = null;
		
		controlaCampos();		
		
		calculaTotaisGerais();
		
		return true;
	}
	
	/**
	 * Computes the entry-row total as unit × quantity minus discount, reading the discount as a
	 * value ($) or as a percentage of unit × quantity (%). Example: unit 25, quantity 4 and
	 * discount 10 give 90 in either mode (10 off, or 10 percent of 100). Does nothing while no
	 * material is selected; empty fields count as zero.
	 */
	private void calculaTotalMaterial() {
		if (materialAux != null) {
			BigDecimal total = new BigDecimal("0").setScale(CASAS_MAIOR, ROUND);
			
			BigDecimal unitario = Funcoes.textoVazio(textUnitario) ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(textUnitario.getText()));
			unitario = unitario.setScale(CASAS_MAIOR, ROUND);
			
			BigDecimal qtde = Funcoes.textoVazio(textQuantidade) ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(textQuantidade.getText()));
			qtde = qtde.setScale(CASAS_MAIOR, ROUND);
			
			BigDecimal desconto = Funcoes.textoVazio(textDesconto) ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(textDesconto.getText()));
			desconto = desconto.setScale(CASAS_MAIOR, ROUND);
			
			if (comboDesconto.getSelectedItem().equals("%")) {
				desconto = desconto.multiply(unitario).multiply(qtde).divide(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND), ROUND);
			}			
			
			total = unitario.multiply(qtde).subtract(desconto);
			total = total.setScale(CASAS_MAIOR, ROUND);
			// The result goes only to labelVlrTotal, and buttonOk reads it back from there.
			labelVlrTotal.setText(Funcoes.formataDecimal("###,##0.00##", total.doubleValue()));
		}
	}
		
	/**
	 * F2 opens the search for the focused lookup field, then moves focus on to the next field to
	 * fill.
	 */
	@Override
	public void pressioneiF2() {
		if (textFornecedor.hasFocus()) {
			buttonFornecedor.doClick();
			ScreenUtil.requisitarFoco(textVendedor);
		}
		else if (textCodigo.hasFocus()) {
			buttonCodigo.doClick();
		}
		else if (textFormaPagto.hasFocus()) {
			buttonFormaPagto.doClick();
			ScreenUtil.requisitarFoco(textMaterial);
		}
		else if (textMaterial.hasFocus()) {
			buttonMaterial.doClick();
			ScreenUtil.requisitarFoco(textUnitario);
		}		
	}
	
	/**
	 * After confirmation, discards all entries and returns to status 1, in which controlaCampos
	 * locks the form.
	 */
	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	
	/**
	 * Resets every control and all per-order state, including edit mode and the removed-item list,
	 * so a following novo, editar or import starts empty. The status is not changed here.
	 */
	private void limparCampos() {
		textCodigo.setText("");
		labelVlrData.setText("");
		labelVlrUsuario.setText("");
		textFornecedor.setText("");
		labelFantasiaFornecedor.setText("");
		textVendedor.setText("");
		textFormaPagto.setText("");
		labelDescricaoFormaPagto.setText("");
		labelVlrCotacao.setText("");
		textMaterial.setText("");
		labelDescricaoMaterial.setText("");
		textUnitario.setText("");
		textQuantidade.setText("");
		textDesconto.setText("");
		comboDesconto.setSelectedIndex(0);
		labelVlrTotal.setText("");
		modeloMateriais.clear();
		labelVlrSubTotal.setText("");
		textDescontoTotal.setText("");
		labelVlrTotalGeral.setText("");
		textFrete.setText("");
		areaObservacao.setText("");
		
		pedidoAux = null;
		cotacaoAux = null;
		datahoraAux = null;
		fornecedorAux = null;
		formaPagtoAux = null;
		materialAux = null;
		cotacaoAux = null;
		
		isAlterandoMaterial = false;
		
		materiaisRemovidos = null;
	}
	
	/**
	 * Works out enabled states from status, authorization and entry state; editing is allowed in
	 * status 2 or 3 unless the loaded order has an authorization date.
	 */
	private void controlaCampos() {
		
		boolean pedidoAutorizado = pedidoAux != null ? pedidoAux.getDataAutorizacao() != null : false;
		
		boolean habilitar = (getStatus() == 2 || getStatus() == 3) && !pedidoAutorizado;
		
		// The code field is locked here every time; editar enables it after this runs. novo locks
		// the code search explicitly because, with no order loaded, habilitar would otherwise
		// enable it.
		textCodigo.setEnabled(false);		
		textFornecedor.setEnabled(habilitar);
		textVendedor.setEnabled(habilitar);
		textFormaPagto.setEnabled(habilitar);
		
		buttonCodigo.setEnabled(habilitar && pedidoAux == null);
		buttonFornecedor.setEnabled(habilitar);
		buttonFormaPagto.setEnabled(habilitar);
		
		// While a line is being changed, the material code and its search stay locked; price,
		// quantity, discount and OK require a material.
		textMaterial.setEnabled(habilitar && !isAlterandoMaterial);		
		textUnitario.setEnabled(habilitar && materialAux != null);
		textQuantidade.setEnabled(habilitar && materialAux != null);
		textDesconto.setEnabled(habilitar && materialAux != null);
		comboDesconto.setEnabled(habilitar && materialAux != null);		
		buttonMaterial.setEnabled(habilitar && !isAlterandoMaterial);
		buttonOk.setEnabled(habilitar && materialAux != null);
		tableMateriais.setEnabled(habilitar);
		
		comboDescontoTotal.setEnabled(habilitar);
		areaObservacao.setEnabled(habilitar);
		textDescontoTotal.setEnabled(habilitar);
		textFrete.setEnabled(habilitar);
		
		// Import is offered only for a new order in status 2.
		buttonImportar.setEnabled(getStatus() == 2);
		botaoSalvar.setEnabled(habilitar);
		
	}
	
	/**
	 * Opens an existing order for change: clears the form, unlocks the code lookup and creates the
	 * removed-item list. The list must come after limparCampos, which nulls it. Clicking
	 * buttonCodigo starts the search at once.
	 */
	@Override
	public void editar() {
		limparCampos();		
		textCodigo.setEnabled(true);
		buttonCodigo.setEnabled(true);
		
		materiaisRemovidos = new ArrayList<PedidoMaterialBean>();
		
		ScreenUtil.requisitarFoco(textCodigo);
		
		// With the flag false, preencherCampos shows no lot dialog for orders loaded this way.
		isFinalizarCotacao = false;
		
		buttonCodigo.doClick();
	}
	
	/**
	 * Runs the order search; when an order is chosen, sets status 3 and fills the form. For an
	 * authorized order the controls are locked before the warning naming who authorized it and
	 * when.
	 */
	public void buscaPedido(){
		pedidoAux = pesquisar();
		
		if (pedidoAux != null) {
			setStatus(3);
			preencherCampos(pedidoAux);		
			
			// **** Caso o pedido esteja autorizado, não permitir edição
			if (pedidoAux.getDataAutorizacao() != null) {
				controlaCampos();					
				Funcoes.mensagem(this, "Pedido já está autorizado e não poderá ser alterado. \n Autorizado por: " + pedidoAux.getUsuarioAutorizacao() + " em " + Funcoes.formataData("dd/MM/yyyy HH:mm", pedidoAux.getDataAutorizacao()) + ".", Funcoes.MENSAGEM_AVISO);
			}
			// **** Caso o pedido esteja autorizado, não permitir edição

			controlaCampos();
		}		
	}
	
	/**
	 * Fills the form from an order and sets the aux fields from it at the end. It first loads the
	 * stock entries linked to the order by filial and order code; if that fails, an error is shown
	 * and nothing is filled.
	 */
	private void preencherCampos(PedidoBean bean) {
		if (bean == null) {
			return;
		}
		
		ArrayList<PedidoLanctoEstoqueBean> lancamentosPedido = null;
		
		try {			
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", bean.getFilial().getCodigo());
			chaves.put("ped_codigo", bean.getCodigo());
			
			lancamentosPedido = new PedidoLanctoEstoqueService().getBeans(chaves);
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carregar os lançamentos de estoque associados ao pedido de compra.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		
		textCodigo.setText(String.valueOf(bean.getCodigo()));
		labelVlrData.setText(bean.getDataHora() == null ? "" : Funcoes.formataData("dd/MM/yyyy HH:mm:ss", bean.getDataHora()));
		labelVlrUsuario.setText(bean.getUsuario() == null ? "" : bean.getUsuario().getCodigo());
		textFornecedor.setText(bean.getEntidade() == null ? "" : String.valueOf(bean.getEntidade().getCodigo()));
		labelFantasiaFornecedor.setText(bean.getEntidade() == null ? "" : bean.getEntidade().getFantasia());
		textVendedor.setText(bean.getNomeVendedor());
		textFormaPagto.setText(bean.getFormaPagto() == null ? "" : String.valueOf(bean.getFormaPagto().getCodigo()));
		labelDescricaoFormaPagto.setText(bean.getFormaPagto() == null ? "" : bean.getFormaPagto().getDescricao());
		labelVlrCotacao.setText(bean.getCotacao() == null ? "" : String.valueOf(bean.getCotacao().getCodigo()));
		
		// **** Desconto exibido em valor
		comboDescontoTotal.setSelectedItem("$");
		// The combo was just switched to $, which may fire calculaTotaisGerais; writing the stored
		// discount, grand total and freight after that keeps the saved values on screen.
		textDescontoTotal.setText(Funcoes.formataDecimal(bean.getValorDesconto() == null ? 0.0 : bean.getValorDesconto().doubleValue()));
		labelVlrTotalGeral.setText(Funcoes.formataDecimal(bean.getValorTotal() == null ? 0.0 : bean.getValorTotal().doubleValue()));
		areaObservacao.setText(bean.getObservacao());
		textFrete.setText(Funcoes.formataDecimal(bean.getValorFrete() == null ? 0.0 : bean.getValorFrete()));
		
		BigDecimal subTotal = BigDecimal.ZERO;
		
		ArrayList<PedidoMaterialBean> lista = bean.getMateriais();
		
		for (int i = 0; i < lista.size(); i++) {
			PedidoMaterialBean materialBean = lista.get(i);
			
			// **** Marcando os lotes cujos lançamentos pertencem ao pedido
			if (lancamentosPedido != null) {
				// Marks with setInserir(true) each lot of the material that has a stock entry
				// matching one of the order's entries by filial and entry code; the break leaves
				// only the innermost loop.
				for (MaterialLoteBean matLoteBean : materialBean.getMaterial().getLotes()) {					
					for (MaterialLoteLanctoEstoqueBean matLoteLanctoBean : matLoteBean.getLancamentosEstoque()) {						
						for (PedidoLanctoEstoqueBean pedidoLanctoBean : lancamentosPedido) {							
							LancamentoEstoqueVO lancto1 = pedidoLanctoBean.getLancamentoEstoque();
							LancamentoEstoqueVO lancto2 = matLoteLanctoBean.getLancamento();							
							if (lancto1.getFilial().getCodigo().intValue() == lancto2.getFilial().getCodigo().intValue() && lancto1.getCodigo().intValue() == lancto2.getCodigo().intValue()) {
								matLoteBean.setInserir(true);
								break;
							}
						}
					}										
				}
			}
			
			// **** Carregando dados do lote do material
			try {
				// The lot dialog appears here only in P mode, when finalizing a quotation, for
				// materials that require lots; the cell balance is passed the same way as during
				// import.
				if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P") && isFinalizarCotacao && materialBean.getMaterial().getSolicitarLote()) {
					CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);					
					Double qtdeOriginal = materialBean.getMaterial().getQuantidadeLotes(celula)	- materialBean.getMaterial().getQuantidadeConsumidaLotes(celula);
					SolicitarLoteMaterial lote = new SolicitarLoteMaterial(
							Laboratorio.getInstancia(),
							materialBean.getMaterial().getCodigo(),
							materialBean.getMaterial().getDescricao(),
							materialBean.getMaterial().getUnidadeMedida().getCodigo(),
							false, // fichaTecnica
							materialBean.getMaterial().getLotes(), // parâmetro lotes
							SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE,
							qtdeOriginal,
							materialBean.getQuantidade(),
							null,
							null,
							celula,
							false,
							null,
							false);										
					if (lote != null) {
						lote.setVisible(true);						
						if (!lote.getOK()) {
							// Cancelling skips this material: it gets no table row, and its total
							// stays out of the subtotal.
							continue;
						}						
						materialBean.getMaterial().setLotes(lote.getLotes());						
						Double qtde = 0.0;
						if (materialBean.getMaterial().getLotes() != null && !materialBean.getMaterial().getLotes().isEmpty()) {
							for (int x = 0; x < lote.getLotes().size(); x++) {
								qtde += materialBean.getMaterial().getLotes().get(x).getQuantidade();
							}
						}
						materialBean.getMaterial().setQuantidadeInformadaLotes(qtde);
					}
				}
				
			}
			catch (Exception e) {
				// A lot failure is printed and shown, and the line is still added.
				e.printStackTrace();
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados do material (configurando lotes).\n" + e.getMessage(), e.getStackTrace());
			}						
			// **** Carregando dados do lote do material			
			
			modeloMateriais.addLine(
					new Object[] {
							materialBean.getMaterial().getCodigo(),
							materialBean.getMaterial().getDescricao(),
							Funcoes.formataDecimal("###,##0.00##", materialBean.getValorUnitario().doubleValue()),
							Funcoes.formataDecimal("###,##0.00##", materialBean.getQuantidade().doubleValue()),
							Funcoes.formataDecimal("###,##0.00##", materialBean.getValorDesconto().doubleValue()),
							Funcoes.formataDecimal("###,##0.00##", materialBean.getValorTotal().doubleValue()),
							materialBean
					});
	
			// The subtotal adds line totals at CASAS_MAIOR, while the grand total label keeps the
			// stored value instead of a recalculation.
			subTotal = subTotal.add(new BigDecimal(materialBean.getValorTotal().toString()).setScale(CASAS_MAIOR, ROUND));
		}
		
		labelVlrSubTotal.setText(Funcoes.formataDecimal(subTotal.doubleValue()));
		
		// The aux fields are set last so getBeanPreenchido writes the same quotation, date,
		// supplier and payment form back on save.
		pedidoAux = bean;
		cotacaoAux = bean.getCotacao();
		datahoraAux = bean.getDataHora();
		fornecedorAux = bean.getEntidade();
		formaPagtoAux = bean.getFormaPagto();
	}
	
	/**
	 * Shows the order search and loads the chosen code for the default filial through PedidoDao. A
	 * cancel and a failure both return null; a failure also shows a warning first.
	 */
	private PedidoBean pesquisar() {
		try {
			String codigo = new PedidoService().pesquisaVO(
					this.getTopLevelAncestor(), null);
			
			if (codigo == null){
				return null;
			}
			
			PedidoBean pedido = (PedidoBean) new PedidoDao()
					.getBean(Variaveis.filialPadrao, codigo);

			return pedido != null ? pedido : null;

		}
		catch (Exception e) {
			Funcoes.mensagem(this, "Não foi possível carregar dados do pedido de compra.", Funcoes.MENSAGEM_AVISO);
			
		}

		return null;
	}
	
	/**
	 * Deletes, after confirmation, an order picked from the pesquisaPedidoDisponivelNaoConferidoVO
	 * search. The delete is followed by Conexao.arquivaSQL; on failure Conexao.anulaSQL runs, its
	 * own SQLException is ignored, and the error is shown. The form is cleared in every case,
	 * including a cancelled search.
	 */
	@Override
	public void excluir() {
		
		PedidoBean pedido = null;
				
		PedidoService servicePedido = new PedidoService();
		
		String codigoPedido = servicePedido.pesquisaPedidoDisponivelNaoConferidoVO(Laboratorio.getInstancia(), new PedidoVO());
		
		try {
			if (!Funcoes.textoVazio(codigoPedido)) {				
				pedido = (PedidoBean)servicePedido.get(codigoPedido);
			}			
		}
		catch (Exception e2) {
			ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível carregar dados do pedido de compra.\n" + e2.getMessage(), e2.getStackTrace());
			return;
		}
		
		if (pedido != null) {
			int resp = Funcoes.mensagem(PedidoCompra.this, "Deseja realmente excluir o pedido de compra?", Funcoes.MENSAGEM_PERGUNTA);
			
			if (resp == JOptionPane.OK_OPTION) {
				try {
					new PedidoService().delete(pedido, pedido.getCodigo(), String.valueOf(pedido.getFilial().getCodigo()), null);
					Conexao.arquivaSQL();
				}
				catch (Exception e) {
					try {
						Conexao.anulaSQL();
					}
					catch (SQLException e1) {}
					
					ErrorLogger.mostraMensagem(PedidoCompra.this, "Não foi possível excluir o pedido de compra." + e.getMessage(), e.getStackTrace());
				}				
			}
		}
			
		limparCampos();			
	}
	
	/**
	 * With status 1 the window hides at once; in any other status a confirmation is asked first.
	 */
	@Override
	public void fechar() {
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
			setVisible(false);
		}		
	}	
	
	public static long getModuloAcesso() {
		return Long.parseLong("1200200100");
	}
	
	/**
	 * Starts a new order in status 2, stamped with the current date and time and the login as
	 * user, with focus on the supplier.
	 */
	@Override
	public void novo() {
		limparCampos();		
		setStatus(2);					
		controlaCampos();
		textCodigo.setEnabled(false);
		buttonCodigo.setEnabled(false);
		datahoraAux = new Date();
		labelVlrData.setText(Funcoes.formataData(datahoraAux) + " " + Funcoes.formataHora(datahoraAux, true));
		labelVlrUsuario.setText(Variaveis.login);		
		ScreenUtil.requisitarFoco(textFornecedor);
	}
	
	/**
	 * Saves only after validaCampos passes. gravaAutoCopiaSemCommit gets 0 for a new order (status
	 * 2) and 1 otherwise, and the quotation update runs next in the same work. Conexao.arquivaSQL
	 * is reached only if both succeed; otherwise Conexao.anulaSQL discards them and the form keeps
	 * its data.
	 */
	@Override
	public void salvar() {
		PedidoService service = new PedidoService();
		if (this.validaCampos()) {
			PedidoBean bean = this.getBeanPreenchido();			
			
			if (bean != null) {
				try {
					
					service.gravaAutoCopiaSemCommit(bean,
							this.getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());

					// **** Atualizando as parcelas da cotação de origem
					calculaParcelasCotacaoPedido(bean);
										
					// Keeps the new code for getRetornoParaPesquisa before the fields are cleared.
					retornoParaPesquisa = bean.getCodigo().toString();										
										
					Conexao.arquivaSQL();
					// The form is cleared only after the quotation step, because GerarParcelas
					// reads formaPagtoAux.
					limparCampos();
					setStatus(1);
					controlaCampos();
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem(
							this,
							"Não foi possível salvar o pedido de compra.\n"
									+ e.getMessage(), e.getStackTrace());
				}
			}
		}
	}
	
	/**
	 * Reloads the order's source quotation by code. For each supplier entry with situation V whose
	 * payment form differs from the order's, it copies the order's form and regenerates that
	 * entry's installments. The quotation is written back only when at least one entry changed; an
	 * order without a quotation is left alone.
	 */
	private void calculaParcelasCotacaoPedido(PedidoBean pedido) throws Exception  {
		
		CotacaoService serviceCotacaobean = new CotacaoService();
		
		Boolean updateCotacao = false;
				
		CotacaoVO cot = pedido.getCotacao();
		
		CotacaoBean cotacaoBean = null != cot ? (CotacaoBean) serviceCotacaobean.get(cot.getCodigo().toString()) : null;		
		
		if (null != cotacaoBean) {

			Set<CotacaoEntidadeBean> listaCotacaoEntidade = cotacaoBean.getEntidadesCotacao();

			for (CotacaoEntidadeBean cotEntidade : listaCotacaoEntidade) {

				if (cotEntidade.getFormaPagamento() != null && cotEntidade.getSituacao().equalsIgnoreCase("V") && !(cotEntidade.getFormaPagamento().getCodigo().equals(pedido.getFormaPagto().getCodigo()))) {

					cotEntidade.setFormaPagamento(pedido.getFormaPagto());
					cotEntidade.setParcelas(GerarParcelas(cotEntidade, pedido));					
					updateCotacao = true;
				}
			}

			if (updateCotacao) {
				serviceCotacaobean.gravaAutoCopiaSemCommit(cotacaoBean, 1, Variaveis.filialPadrao, getCopiaFiliais());				
			}

		}
	}
	
	
	/**
	 * Builds quotation installments from the payment plan of formaPagtoAux in the default filial,
	 * dated from today and based on the order's total. Returns null when the plan cannot be loaded
	 * or yields no installments.
	 */
	private ArrayList<CotacaoEntidadeParcelaBean> GerarParcelas(CotacaoEntidadeBean cotEntidade, PedidoBean pedido) {
		// **** Variáveis
		Set setParcelas = null;
		Date dataInicial = new Date();
		// **** Variáveis
	
		// **** Recuperando plano da forma de pagamento
		try {
			setParcelas = new FormaPagamentoParcelaService().load(" where fil_codigo = " + Variaveis.filialPadrao + " and fpg_codigo = " + formaPagtoAux.getCodigo());
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "IncluirPrecos:DialogParcelas:gerarParcelas");
		}
	
		ArrayList<CotacaoEntidadeParcelaBean> parcelasAux = null;
	
		if (setParcelas != null) {
			ArrayList<ReceberPagarBean> parcelas = null;
			
			try {			
				// Passes the order total twice, four zeros, 1, today's date and P, together with
				// the loaded plan; each ReceberPagarBean returned becomes one installment.
				parcelas = FinanceiroUtil.gerarParcelas(pedido.getValorTotal(), pedido.getValorTotal(), 0.0, 0.0, 0.0, 0.0, 1, dataInicial, "P", setParcelas);
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "IncluirPreco:DialogParcelas:gerarParcelas");
			}
			
			if (parcelas != null && parcelas.size() > 0) {
				
				parcelasAux = new ArrayList<CotacaoEntidadeParcelaBean>();
				
				for (int i = 0; i < parcelas.size(); i++) {
					CotacaoEntidadeParcelaBean parcela = new CotacaoEntidadeParcelaBean();
					parcela.setCodigo(parcelas.get(i).getParcela());
					parcela.setDataVencimento(parcelas.get(i).getDataVencimento());
					// Due date and value are copied into both the plain and the calculated fields,
					// so the two agree for new installments.
					parcela.setDataVencimentoCalculada(parcelas.get(i).getDataVencimento());
					parcela.setValor(parcelas.get(i).getValorTotal());
					parcela.setValorCalculado(parcelas.get(i).getValorTotal());					
					parcelasAux.add(parcela);					
				}
			}
		}		
		
		return parcelasAux;
	}
		
	/**
	 * Collects the form into a bean, reusing pedidoAux when an order is loaded so its code and
	 * loaded data are kept. Filial and user are always the session defaults, not the ones stored
	 * in the order.
	 */
	private PedidoBean getBeanPreenchido() {
		PedidoBean pedido = null;
		
		if (pedidoAux == null) {
			pedido = new PedidoBean();
		}
		else {
			pedido = pedidoAux;
		}
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
		
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		
		pedido.setCotacao(cotacaoAux);
		pedido.setDataHora(datahoraAux);
		pedido.setEntidade(fornecedorAux);
		pedido.setFilial(filial);
		pedido.setFormaPagto(formaPagtoAux);
		pedido.setNomeVendedor(textVendedor.getText());
		pedido.setObservacao(areaObservacao.getText());
		pedido.setUsuario(usuario);
		// Totals are parsed back from the formatted labels through Funcoes.limpaDecimal, so
		// calculaTotaisGerais or preencherCampos must already have filled labelVlrTotalGeral.
		pedido.setValorTotal(Double.valueOf(Funcoes.limpaDecimal(labelVlrTotalGeral.getText())));
		pedido.setValorFrete(Funcoes.textoVazio(textFrete) ? 0.0 : Double.valueOf(Funcoes.limpaDecimal(textFrete.getText())).doubleValue());		

		String desconto = Funcoes.limpaDecimal(Funcoes.textoVazio(textDescontoTotal) ? "0" : textDescontoTotal.getText());
		
		// Stores the discount in both forms. In $ mode the percentage is value × 100 / subtotal
		// (15 on 150 gives 10), or 0 when the subtotal is 0. In % mode the value is percentage ×
		// subtotal / 100.
		if (comboDescontoTotal.getSelectedItem().equals("$")) {					
			pedido.setValorDesconto(Double.valueOf(desconto));
			Double valorSub = Double.parseDouble(Funcoes.limpaDecimal(labelVlrSubTotal.getText()));
			pedido.setPercentualDesconto(valorSub == 0 ? 0.0 : (pedido.getValorDesconto().doubleValue() * 100) / valorSub.doubleValue());
		}
		else {
			pedido.setPercentualDesconto(Double.valueOf(desconto));
			Double valorSub = Double.parseDouble(Funcoes.limpaDecimal(labelVlrSubTotal.getText()));
			pedido.setValorDesconto((pedido.getPercentualDesconto() * valorSub) / 100);
		}
		
		ArrayList<PedidoMaterialBean> materiais = new ArrayList<PedidoMaterialBean>();
		
		// Lines are taken from the table's bean column in display order; removed ones travel
		// separately in materiaisRemovidos.
		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			PedidoMaterialBean material = (PedidoMaterialBean)modeloMateriais.getValueAt(i, COLUNA_OBJETO);
			if (material != null) {
				materiais.add(material);
			}
		}
		
		pedido.setMateriais(materiais);
		pedido.setMateriaisRemovidos(materiaisRemovidos);		
		
		return pedido;
	}
	
	/**
	 * Value passed to both gravaAutoCopiaSemCommit calls; null here, and subclasses can override
	 * it.
	 */
	protected String getCopiaFiliais() {
		return null;
	}
	
	/**
	 * The only save check is that the table has at least one line; header fields are not required
	 * here.
	 */
	@Override
	public boolean validaCampos() {
		
		if (modeloMateriais.getRowCount() <= 0) {
			Funcoes.mensagem(this, "Não há materiais no pedido de compra.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		return true;
		
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	/**
	 * Column name paired with the code from getRetornoParaPesquisa.
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		return "ped_codigo";
	}
		
}
