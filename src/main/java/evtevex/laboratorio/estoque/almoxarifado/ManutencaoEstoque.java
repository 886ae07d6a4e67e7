/*
 * Provides a Swing form for manual stock movements. The user picks a material, an operation
 * (inclusion "I", baixa "B", alteration "A" or inutilização "N"), a quantity and a stock cell, and
 * OK turns that entry into a grid line after balance, asset (patrimônio) and lot checks. Lines can
 * also be imported in bulk from an open requisition or a reconciled transfer, and those items go
 * through the same adicionaMaterial path. Each grid row shows text in columns 0–5 and keeps hidden
 * objects in 6–9, which later steps read back. salvar rechecks balances, rebuilds the document
 * from the grid and hands it to EstoqueManualService.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.DadosPatrimonio;
import evtevex.laboratorio.cadastro.Patrimonio;
import evtevex.laboratorio.estoque.SaldoInsuficienteException;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.EstoqueManualBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.EstoqueManualService;
import evtevex.service.estoque.LancamentoEstoquePepsService;
import evtevex.service.estoque.LancamentoEstoqueUepsService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

public class ManutencaoEstoque extends FrmCadPadrao
{
	private TTextField textCodigoMaterial = new TTextField(18, TTextField.TEXTO); 														// Código do material
	private TTextField textQuantidade = new TTextField(12, TTextField.DECIMAL);															// Quantidade de material
	private JButton buttonBuscaMaterial = new JButton();																	// Botão de pesquisa de material
	private JButton buttonOK = new JButton();																			// Botão OK
	private JButton buttonImportar = new JButton();																		// Botão Importar
	private JLabel labelCelula = new JLabel();																			
	private JLabel labelData = new JLabel();																			
	private JLabel labelDescData = new JLabel();																		
	private JLabel labelDescUsuario = new JLabel();																		
	private JLabel labelMaterial = new JLabel();																		
	private JLabel labelRecebida = new JLabel();																		
	private JLabel labelUsuario = new JLabel();																			
	private JLabel labelDescricaoMaterial = new JLabel();																
	private JLabel labelObservacao = new JLabel();																		
	private JLabel labelTipoOperacao = new JLabel();																	
	private JPanel panelBotoes = new JPanel();																			
	private JPanel panelBotoesA = new JPanel();																			
	private JPanel panelCentro = new JPanel(new GridBagLayout());														// Painel principal
	private JPanel panelObservacao = new JPanel(new GridBagLayout());													// Painel da caixa de observações
	/**
	 * Built by montaPainelLegenda and placed in layout row 5, between the notes panel and the
	 * buttons.
	 */
	private JPanel panelLegenda = null;
	/**
	 * The Importar popup is shown relative to this panel, so the button listener does nothing
	 * while it is still null.
	 */
	JPanel panelImportar = null;																						// Painel contendo o botão de importação
	private JScrollPane scrollMaterial = null;																			
	private JScrollPane scrollObservacao = new JScrollPane();															
	private JComboBox comboCelula = new JComboBox(); 																	// ComboBox com as células do estoque
	/**
	 * The index order matches the labels of comboTipoOperacao, so a combo index maps straight to
	 * its code. Indexes 0–2 also match TIPO_OPERACAO_INCLUSAO, _BAIXA and _ALTERACAO_SUBTRAIR,
	 * which is how those codes are read back. "N" is written as a literal wherever it is used.
	 */
	private String[] arrayOperacoes = new String[] {"I", "B", "A", "N"};												// Operações possíveis a serem realizadas (Inclusão, Baixa, Alteração, Inutilização)
	/**
	 * The labels are built from arrayOperacoes in the same order, so the selected index i always
	 * corresponds to arrayOperacoes[i].
	 */
	private JComboBox comboTipoOperacao = new JComboBox(new String[] {													// ComboBox com os tipos de operação de estoque
			Tipos.getTipoOperacaoEstoque(arrayOperacoes[0]), Tipos.getTipoOperacaoEstoque(arrayOperacoes[1]),
			Tipos.getTipoOperacaoEstoque(arrayOperacoes[2]), Tipos.getTipoOperacaoEstoque(arrayOperacoes[3])});
	private ModeloGridTable modeloMaterial = null;																		//Modelo da grid (tabela)
	private JTable tableMaterial;																						// Grid onde estarão os materiais a serem movimentados
	private JTextArea areaObservacao = new JTextArea();																	// Área de texto para a digitação de observações
	private JPopupMenu menuMaterial = new JPopupMenu();																	// Menu exibido para materiais que solicitam patrimônio
	private JMenuItem itemAlterar = new JMenuItem("Alterar");															// Opção alterar material
	private JMenuItem itemConfigurarPatrimonios = new JMenuItem("Configurar Patrimônios");
	private JPopupMenu menuImportar = new JPopupMenu();
	private JMenuItem itemRequisicao = new JMenuItem("Requisição de Material");
	private JMenuItem itemTransferencia = new JMenuItem("Conferência de Transferência");
	/**
	 * While this is null, controlaCampos disables quantity, cell, operation and OK.
	 * adicionaMaterial sets it back to null after each accepted line.
	 */
	private MaterialBean materialAux = null;																			// Auxiliar que representa o material que está sendo utilizado no lançamento
	private Date dataAux = null;																						// Auxiliar que representa a data/hora do documento
	private UsuarioVO usuarioAux = null;																				// Auxiliar que representa o usuário do documento
	private RequisicaoEstoqueBean requisicaoAux = null;																	// Auxiliar que representa a RequisicaoEstoque que deu origem ao documento
	private TransfEstoqueBean transferenciaAux = null;																	// Auxiliar que representa a TransferenciaEstoque que deu origem ao documento
	/**
	 * While true, adicionaMaterial overwrites a row instead of appending one and skips its
	 * duplicate check. configurarPatrimonios also stops seeding the material's registered assets,
	 * and controlaCampos locks the code, search, cell and operation fields.
	 */
	private boolean isAlterandoMaterial = false;																		// Auxiliar que representara o estado de alteração de materiais na table
	
	/**
	 * Used both for the legend swatch and for the background of grid rows whose material requires
	 * assets.
	 */
	private static final Color COR_SOLICITA_PATRIMONIO = ScreenUtil.clarearCor(Color.YELLOW, 125);						// Cor utilizada para dizer que o material solicita patrimônio
	
	/**
	 * These are internal operation kinds, not combo indexes. An "A" line becomes
	 * ALTERACAO_ADICIONAR or ALTERACAO_SUBTRAIR by comparing its quantity with the cell balance,
	 * and an "N" line becomes INUTILIZACAO.
	 */
	private static final int TIPO_OPERACAO_INCLUSAO = 0;																// Tipo de operação utilizada para adicionar ao estoque
	private static final int TIPO_OPERACAO_BAIXA = 1;																	// Tipo de operação utilizada para baixar o estoque
	private static final int TIPO_OPERACAO_ALTERACAO_SUBTRAIR = 2;														// Tipo de operação utilizada para alterar o estoque, dimuindo a quantidade
	private static final int TIPO_OPERACAO_ALTERACAO_ADICIONAR = 3;														// Tipo de operação utilizada para alterar o estoque, aumentando a quantidade
	private static final int TIPO_OPERACAO_INUTILIZACAO = 4;															// Tipo de operação utilizada para inutilizar o estoque
	/**
	 * Selects the mode of solicitarAtualizacaoLote. TIPO_ADICIONAR_MATERIAL handles a single
	 * material being added. TIPO_TRANSF_MATERIAL, like any value other than 0, walks every row of
	 * the grid.
	 */
	private static final int TIPO_ADICIONAR_MATERIAL = 0;																// Constante numérica representando a adição de um novo material
	private static final int TIPO_TRANSF_MATERIAL = 1;																	// Constante numérica representando a transferencia de um novo material
	private static final int TIPO_REQUISICAO = 2;																		// Constante numérica representando a Requisicao de um novo material
	/**
	 * Only columns 0–5 have header names in the model. Columns 6–9 carry the movement bean, the
	 * asset list, the MaterialBean and the imported flag for every row added by addLine.
	 */
	private final int COLUNA_CODIGO = 0;																				// Coluna da grid o código do material que a linha representa
	private final int COLUNA_MATERIAL = 1;																				// Coluna da grid a descrição do material que a linha representa
	private final int COLUNA_TIPO_OPERACAO = 2;																			// Coluna da grid o tipo de operação do material que a linha representa
	private final int COLUNA_QUANTIDADE = 3;																			// Coluna da grid a quantidade do material que a linha representa
	private final int COLUNA_UNIDADE = 4;																				// Coluna da grid a unidade de medida do material que a linha representa
	private final int COLUNA_CELULA = 5;																				// Coluna da grid a célula onde o material deve ser armazenado
	private final int COLUNA_OBJETO = 6;																				// Objeto/bean que a linha representa
	private final int COLUNA_PATRIMONIOS = 7;																			// Informações acerca do patrimônio exigido pelo material
	private final int COLUNA_OBJETO_MATERIAL = 8;																		// Objeto/bean material que a linha representa																			
	/**
	 * Holds a Boolean, and null is read as false everywhere. Rows flagged true cannot be removed
	 * with Delete.
	 */
	private final int COLUNA_IMPORTADO = 9;																				// Coluna que informa se a linha foi importada
	/**
	 * User parameter key that stores the operation label of the last saved document. limparCampos
	 * uses it to preselect the operation.
	 */
	private final String PARAMETRO_OPERACAO = "ManutencaoEstoque.tipoOperacao";
	public static long getModuloAcesso()	{return 12003002000L;}																	// Módulo de acesso da classe utilizada para inserir o(s) registro(s) em um(a) grupo.

	/**
	 * All layout and listeners are set up here. Inputs stay enabled only once novo or an import
	 * sets status 2 and calls controlaCampos.
	 */
	public ManutencaoEstoque()
	{
		montaTela();
	}

	/**
	 * Lays the form out on a GridBag grid: date and user on row 0, labels on row 1, the entry row
	 * on row 2, the grid on row 3, notes on row 4, the legend on row 5 and buttons on row 6. It
	 * also wires every listener. buscaCelulasCombo runs before the final controlaCampos because
	 * the cell combo is enabled only when it has items.
	 */
	private void montaTela()
	{
		setLayout(new BorderLayout());
		add(panelCentro, BorderLayout.CENTER);
		// Gives the read-only description, date and user labels a titled border with an empty
		// title, so they look like boxed fields.
		ScreenUtil.setBorda(new Component[] { labelDescricaoMaterial, labelDescData, labelDescUsuario }, new TitledBorder(""));
		// Personalizando a barra de descrição da janela
		Funcoes.criaBarraDescricao(this, "Manutenção de Estoque", "Manutenção do estoque dos materiais", "estoque/manutencao_estoque.jpg");
		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		// Adiciona as células 
		buscaCelulasCombo();
		
		// Popup used for rows whose material requires assets: it offers either editing the line or
		// reopening its asset configuration.
		menuMaterial.add(itemAlterar);
		menuMaterial.add(itemConfigurarPatrimonios);
		
		// Options of the Importar button; each one loads a whole document into the grid.
		menuImportar.add(itemRequisicao);
		menuImportar.add(itemTransferencia);

		// Listener que identifica o clique no "Alterar"
		itemAlterar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				alterarMaterial();
			}
		});
		// Reopens asset configuration for the selected row without changing its quantity. It
		// re-derives the internal operation from the row's code and a fresh cell balance, runs
		// configurarPatrimonios with the row index, and writes the result back into the same row.
		// The editing flag is set first so configurarPatrimonios works from the row's stored asset
		// list instead of re-seeding it from the material.
		itemConfigurarPatrimonios.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				int row = tableMaterial.getSelectedRow();
				boolean tipoOperacaoRemocao = false;
				// Set before anything else and cleared again on every exit of this listener,
				// including the early returns.
				isAlterandoMaterial = true;
				if(row >= 0)
				{
					
					MaterialBean beanMat = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
					EstoqueManualMaterialBean estBean = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);

					// Carries the imported flag over to the rewritten row; a null value counts as
					// not imported.
					boolean importado = (boolean) (modeloMaterial.getValueAt(row, COLUNA_IMPORTADO) == null ? false : modeloMaterial.getValueAt(row, COLUNA_IMPORTADO));

					int tipoOperacao = -1;
					ArrayList<DadosPatrimonio> dadosPatrimonio = null;
					
					// Efetua uma busca para pegar o saldo atual do material e ao mesmo tempo dectar se o material já estras naquela célula ou não
					SaldoEstoqueCelulaBean saldo = null;
					// If the lookup throws or returns null, the balance is taken as 0.0, so a
					// material with no record in the cell behaves like empty stock.
					try{
						saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, beanMat.getCodigo().toString(), estBean.getCelula().getCodigo().toString());
					}catch(Exception e1){
						saldo = new SaldoEstoqueCelulaBean();
						saldo.setSaldo(0.0);
					}
					
					if(saldo == null){
						saldo = new SaldoEstoqueCelulaBean();
						saldo.setSaldo(0.0);
					}
					if(estBean.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_INCLUSAO])
					{
						tipoOperacao = TIPO_OPERACAO_INCLUSAO;
						// For inclusion, the material's asset list is emptied so
						// configurarPatrimonios starts without previously registered assets.
						beanMat.setPatrimonios(new ArrayList<MaterialPatrimonioBean>());
					}
					else if(estBean.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_BAIXA])
					{
						tipoOperacao = TIPO_OPERACAO_BAIXA;
						tipoOperacaoRemocao  = true;
					}
					else if(estBean.getTipoOperacao() == "N")
					{
						tipoOperacao = TIPO_OPERACAO_INUTILIZACAO;
						tipoOperacaoRemocao  = true;
					}
					else if(estBean.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_ALTERACAO_SUBTRAIR])
					{
						// Se o estoque na celula for igual a vazio, esta é inclusão. Se não, verifica se a quantidade informada é menor que a quantidade em estoque
						if(saldo == null || estBean.getQuantidade() >= saldo.getSaldo() )
						{
							// Here a quantity equal to the balance is treated as adding zero,
							// whereas adicionaMaterial rejects that case. For example, with a
							// balance of 10, typing 12 gives ADICIONAR while typing 7 gives
							// SUBTRAIR.
							tipoOperacao = TIPO_OPERACAO_ALTERACAO_ADICIONAR;
						}
						else
						{
							tipoOperacao = TIPO_OPERACAO_ALTERACAO_SUBTRAIR;
							tipoOperacaoRemocao  = true;
						}
					}
					
					// Caso seja operação de baixa
					if((tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO)) 
					{
						// Se o saldo for insuficiente para realizar baixa
						if(saldo.getSaldo() < estBean.getQuantidade())
						{
							// Stops before any dialog when a removal exceeds the stock. For
							// example, a baixa of 8 with a balance of 5 shows "Estoque atual: 5"
							// and leaves the row unchanged.
							Funcoes.mensagem(ManutencaoEstoque.this, "A quantidade em estoque é insuficiente.\nEstoque atual: "+Funcoes.formataDecimal(saldo.getSaldo())+".", Funcoes.MENSAGEM_AVISO);
							isAlterandoMaterial = false;
							return;
						}
					}
					if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR)
					{
						// Passes the number of assets to remove, which is the balance minus the
						// new quantity. A balance of 10 with 7 typed asks for 3 assets.
						dadosPatrimonio = configurarPatrimonios(beanMat, saldo.getSaldo() - (estBean.getQuantidade() == null ? 0 : estBean.getQuantidade()), tipoOperacao, row);
					}
					else if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR)
					{
						// Passes the number of new assets to enter, which is the new quantity
						// minus the balance. A balance of 10 with 12 typed asks for 2 assets.
						dadosPatrimonio = configurarPatrimonios(beanMat, (estBean.getQuantidade() == null ? 0 : estBean.getQuantidade()) - saldo.getSaldo(), tipoOperacao, row);
					}
					else
					{
						dadosPatrimonio = configurarPatrimonios(beanMat, (estBean.getQuantidade() == null ? 0 :  estBean.getQuantidade()), tipoOperacao, row);
					}
					// A null result for a material that requires assets means the dialog was
					// cancelled or the checks failed, so the row keeps its previous data.
					if(beanMat.getSolicitarPatrimonio() != null && beanMat.getSolicitarPatrimonio() && dadosPatrimonio == null)
					{
						isAlterandoMaterial = false;
						return;
					}
					if(!isAlterandoMaterial)
					{
						modeloMaterial.addLine(new Object[] {
								estBean.getMaterial().getCodigo(),
								estBean.getMaterial().getDescricao(),
								Tipos.getTipoOperacaoEstoque(estBean.getTipoOperacao()),
								Funcoes.formataDecimal(estBean.getQuantidade()),
								estBean.getMaterial().getUnidadeMedida().getCodigo(),
								estBean.getCelula(),
								estBean,
								dadosPatrimonio,
								beanMat,
								importado});
					}
					else
					{
						// Overwrites every column of the selected row with the same beans, the new
						// asset list and the preserved imported flag.
						modeloMaterial.setValueAt(estBean.getMaterial().getCodigo(), row, COLUNA_CODIGO);
						modeloMaterial.setValueAt(estBean.getMaterial().getDescricao(), row, COLUNA_MATERIAL);
						modeloMaterial.setValueAt(Tipos.getTipoOperacaoEstoque(estBean.getTipoOperacao()), row, COLUNA_TIPO_OPERACAO);
						modeloMaterial.setValueAt(Funcoes.formataDecimal(estBean.getQuantidade()), row, COLUNA_QUANTIDADE);
						modeloMaterial.setValueAt(estBean.getMaterial().getUnidadeMedida().getCodigo(), row, COLUNA_UNIDADE);
						modeloMaterial.setValueAt(estBean.getCelula(), row, COLUNA_CELULA);
						modeloMaterial.setValueAt(estBean, row, COLUNA_OBJETO);
						modeloMaterial.setValueAt(dadosPatrimonio, row, COLUNA_PATRIMONIOS);
						modeloMaterial.setValueAt(beanMat, row, COLUNA_OBJETO_MATERIAL);
						modeloMaterial.setValueAt(importado, row, COLUNA_IMPORTADO);
					}
					if(dadosPatrimonio != null)
					{
						modeloMaterial.setValueAt(dadosPatrimonio, row, COLUNA_PATRIMONIOS);	
					}
				}
				isAlterandoMaterial = false;
			}
		});
		
		buttonImportar.setMnemonic('I');
		// Opens the import menu just below the button. The coordinates are the button's own
		// position inside panelImportar, which is the menu's invoker.
		buttonImportar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(panelImportar != null)
				{
					menuImportar.show(panelImportar, buttonImportar.getX(), buttonImportar.getY() + buttonImportar.getHeight());
				}
			}
		});
		
		// Lets the user pick an open requisition, reloads it in full by filial and code, and loads
		// its items into the grid. A reload failure shows the logger dialog and returns before the
		// grid or status change.
		itemRequisicao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RequisicaoEstoqueVO requisicao = new RequisicaoEstoqueVO();
				RequisicaoEstoqueService serviceRequisicao = new RequisicaoEstoqueService();
				requisicao = (RequisicaoEstoqueVO) serviceRequisicao.pesquisaRequisicaoAbertaVO(Laboratorio.getInstancia(), requisicao, "Pesquisando Requisições", false);
				if(requisicao != null)
				{
					RequisicaoEstoqueBean reqBean = null;
					try {
						reqBean = (RequisicaoEstoqueBean) serviceRequisicao.get(
								requisicao.getFilial().getCodigo().toString(), 
								requisicao.getCodigo().toString());
					} catch (Exception e1) {
						ErrorLogger.mostraMensagem(ManutencaoEstoque.this, e1.getMessage(), e1.getStackTrace());
						return;
					}
										
					// preencherDadosRequisicao sets requisicaoAux once at least one item has been
					// processed, and controlaCampos then disables Importar.
					preencherDadosRequisicao(reqBean);
					// Status 2 opens the document for editing even when no document was started
					// with novo.
					setStatus(2);
					controlaCampos();
					if(textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled())
					{
						textCodigoMaterial.grabFocus();
					}
				}
				
			}
		});
		
		// Lets the user pick a reconciled transfer and reads its code from the "tra_codigo" entry
		// of the returned table. The transfer is reloaded for the default filial and its items are
		// loaded into the grid.
		itemTransferencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TransfEstoqueService serviceTransferencia = new TransfEstoqueService();
				Hashtable hash = serviceTransferencia.pesquisaTransfEstoqueConciliadaVO(Laboratorio.getInstancia(), false);
				if(hash != null)
				{
					Integer transferencia = (Integer) hash.get("tra_codigo");
					if(transferencia != null)
					{
						TransfEstoqueBean transBean = null;
						try {
							transBean = (TransfEstoqueBean) serviceTransferencia.get(Variaveis.filialPadrao, transferencia.toString(), false);
						} catch (Exception e1) {
							ErrorLogger.mostraMensagem(ManutencaoEstoque.this, e1.getMessage(), e1.getStackTrace());
							return;
						}
											
						preencherDadosTransferencia(transBean);
						setStatus(2);
						controlaCampos();
						if(textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled())
						{
							textCodigoMaterial.grabFocus();
						}
						// Set here as well so that a transfer without items still counts as
						// imported, which keeps Importar disabled the next time controlaCampos
						// runs.
						transferenciaAux = transBean;						
					}
				}
				
			}
		});
		
		// When focus leaves the operation combo with baixa or inutilização chosen, the cell
		// suggested by the lancamento service for the typed material is preselected. PEPS is used
		// when the general parameter is "P" and UEPS when it is "U"; any other value leaves the
		// cell unchanged. Each failed lookup is reported and the form carries on with the current
		// cell.
		comboTipoOperacao.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				if(comboTipoOperacao.getSelectedItem().equals(Tipos.getTipoOperacaoEstoque(arrayOperacoes[TIPO_OPERACAO_BAIXA])) || comboTipoOperacao.getSelectedItem().equals(Tipos.getTipoOperacaoEstoque("N"))){
					Integer celula = null;
					if(ParametrosGerais.getPerguntarValorEstoque().equalsIgnoreCase("P")){
						// Busca automática da célula de saída (PEPS)
						try {
							celula = new LancamentoEstoquePepsService().getProximaCelula(Variaveis.filialPadrao.toString(), textCodigoMaterial.getText());
						} catch (Exception e1) 
						{
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível efetuar busca automática de célula de saída (PEPS)."+e1.getMessage(), e1.getStackTrace());
						} 
					}else if(ParametrosGerais.getPerguntarValorEstoque().equalsIgnoreCase("U")){
						// Busca automática da célula de saída (UEPS)
						try {
							celula = new LancamentoEstoqueUepsService().getProximaCelula(Variaveis.filialPadrao.toString(), textCodigoMaterial.getText());
						} catch (Exception e1) 
						{ 
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível efetuar busca automática de célula de saída (UEPS)."+e1.getMessage(), e1.getStackTrace());
						}
					}
					if(celula != null){
						CelulaEstoqueVO celulaVO = null;
						try {
							celulaVO = (CelulaEstoqueVO) new CelulaEstoqueService().getVO(Variaveis.filialPadrao.toString(), celula.toString());
						} catch (Exception e1) {
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar dados da célula de saída."+e1.getMessage(), e1.getStackTrace());
						}
						if(celulaVO != null){
							// The combo is searched by cell code because the VO returned by the
							// service is a different instance from the items in the combo.
							for(int i=0;i<comboCelula.getItemCount();i++)
							{
								if(((CelulaEstoqueVO)comboCelula.getItemAt(i)).getCodigo().intValue() == celulaVO.getCodigo().intValue())
								{
									comboCelula.setSelectedIndex(i);
					                break;
								}
							}
	                   }
	            }
	         }
		}
	});



		// Listener que identifica o clique no OK
		buttonOK.setMnemonic('K');
		// Validates the entry row in a fixed order (material, quantity text, cell, operation) and
		// focuses the first field that is missing. It then builds an EstoqueManualMaterialBean and
		// passes it to adicionaMaterial. The entry fields are cleared only if the line was
		// accepted.
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Verifica se foi selecionado o material
				if(materialAux == null)
				{
					Funcoes.mensagem(ManutencaoEstoque.this, "Nenhum material foi selecionado.", Funcoes.MENSAGEM_AVISO);
					if(textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled())
					{
						textCodigoMaterial.grabFocus();						
					}
					return ;
				}
				// Verifica se a quantidade foi informada
				if(textQuantidade.getText().isEmpty())
				{
					Funcoes.mensagem(ManutencaoEstoque.this, "A quantidade recebida deve ser informada.", Funcoes.MENSAGEM_AVISO);
					if(textQuantidade.isFocusable() && textQuantidade.isEnabled())
					{
						textQuantidade.grabFocus();
					}
					return;
				}
				// Verifica se a célula foi escolhida
				if(comboCelula.getSelectedIndex() < 0)
				{
					Funcoes.mensagem(ManutencaoEstoque.this, "Nenhuma célula foi selecionada.", Funcoes.MENSAGEM_AVISO);
					if(comboCelula.isFocusable() && comboCelula.isEnabled())
					{
						comboCelula.grabFocus();
					}
					return;
				}
				// Verifica se o tipo de operação foi selecionado
				if(comboTipoOperacao.getSelectedIndex() < 0)
				{
					Funcoes.mensagem(ManutencaoEstoque.this, "Nenhuma operação foi selecionada.", Funcoes.MENSAGEM_AVISO);
					if(comboTipoOperacao.isFocusable() && comboTipoOperacao.isEnabled())
					{
						comboTipoOperacao.grabFocus();
					}
					return;
				}
				
				// The text was checked as non-empty above; limpaDecimal turns the formatted text
				// into something Double.parseDouble accepts.
				Double qtde = Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText()));
				
				// isTipoOperacaoAlteracao is true for every selection except the alteration entry.
				// So I, B and N must be above zero, while "A" may be 0, for example to set a
				// cell's stock to zero; validaCampos allows the same.
				if(isTipoOperacaoAlteracao() && isQtdeMenorIgualZero(qtde))
				{
					Funcoes.mensagem(ManutencaoEstoque.this, "O campo 'Quantidade' deve possuir valor maior que 'Zero'.", Funcoes.MENSAGEM_AVISO);
					textQuantidade.grabFocus();
					return;
				}
				
				// Se o tipo da operação for de baixa ou inutilizar
				if(arrayOperacoes[comboTipoOperacao.getSelectedIndex()] == arrayOperacoes[TIPO_OPERACAO_BAIXA] || arrayOperacoes[comboTipoOperacao.getSelectedIndex()] == "N")
				{
					// Verifica se tem estoque suficiente para a operação
					SaldoEstoqueCelulaService serviceAux = new SaldoEstoqueCelulaService();
					// Early balance check for B and N against the chosen cell, where a null
					// balance counts as 0. A balance of 5 with a quantity of 8 stops here. If the
					// lookup itself throws, the error is shown and processing continues, and
					// adicionaMaterial checks the balance again.
					try {
						SaldoEstoqueCelulaBean saldo = (SaldoEstoqueCelulaBean) serviceAux.getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, materialAux.getCodigo().toString(), ((CelulaEstoqueVO)comboCelula.getSelectedItem()).getCodigo().toString());
						if(saldo == null || saldo.getSaldo() < Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())))
						{
							Funcoes.mensagem(ManutencaoEstoque.this, "O saldo atual é inferior à quantidade informada na operação.\nSaldo atual da célula: "+Funcoes.formataDecimal(saldo == null ? 0 : saldo.getSaldo())+".", Funcoes.MENSAGEM_AVISO);
							return;
						}
					} catch (Exception e1) {
						ErrorLogger.mostraMensagem(ManutencaoEstoque.this, "Não foi possível buscar saldo atual em estoque do material na célula.\n"+e1.getMessage(), e1.getStackTrace());
					}
				}
				
				// Armazena os dados do material em um objeto EstoqueManualMaterialBean
				EstoqueManualMaterialBean material = new EstoqueManualMaterialBean();
				// Variaveis.filialPadrao must hold a numeric string, because it is parsed as an
				// int here and in getBeanPreenchido.
				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				material.setFilial(filial);
				material.setMaterial((MaterialVO) materialAux.toVO());
				material.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())));
				material.setCelula((CelulaEstoqueVO) comboCelula.getSelectedItem());
				material.setTipoOperacao(arrayOperacoes[comboTipoOperacao.getSelectedIndex()]);
				// Converts the combo label back into its code, the reverse of
				// Tipos.getTipoOperacaoEstoque.
				String operacao = Tipos.tipoOperacaoEstoque(comboTipoOperacao.getSelectedItem().toString());
				// For "A" and "N", a critical analysis is requested when the general parameter
				// asks for it. When a row is being edited, the dialog is preloaded with the text
				// stored on materialAux. Accepted text goes to both materialAux and the bean's
				// MaterialVO; cancelling leaves both as they were.
				if((operacao.equalsIgnoreCase("A") || operacao.equalsIgnoreCase("N")) && ParametrosGerais.isSolicitaAnaliseCriticaMovimentarMateriaisEstoque()){
				     DialogoAnaliseCritica analiseCritica = DialogoAnaliseCritica.novaInstancia(Laboratorio.getInstancia());    
				     if(isAlterandoMaterial){
				    	 analiseCritica.setAnalise(materialAux.getAnaliseCritica());
				     }
				     analiseCritica.setVisible(true);       
				     if(analiseCritica.getOK()){                  
				    	 materialAux.setAnaliseCritica(analiseCritica.getAnalise()); 
				    	 material.getMaterial().setAnaliseCritica(analiseCritica.getAnalise()); 
				     }        
				}

				// Percorre a tabela da grid do lançamento para verificar se o mesmo já está registrado
				int row = -1;
				// Finds the grid line of this material in the selected cell by code; -1 means
				// the material is not in that cell of the grid yet.
				for(int i = 0; i < modeloMaterial.getRowCount(); i++)
				{
					if(((Integer) modeloMaterial.getValueAt(i, COLUNA_CODIGO)).intValue() == materialAux.getCodigo().intValue() && ((CelulaEstoqueVO) modeloMaterial.getValueAt(i, COLUNA_CELULA)).getCodigo().intValue() == material.getCelula().getCodigo().intValue())
					{
						row = i;
					}
				}
				// Se todos os dados necessários para a inclusão do material na grid forem satisfeitas, o código, a descrição e a quantidade do material são limpos
				if(adicionaMaterial(material, materialAux, row, false))
				{
					// Only a line that was accepted clears the entry; a rejected one stays in the
					// fields so the user can correct it.
					textCodigoMaterial.setText("");
					labelDescricaoMaterial.setText("");
					textQuantidade.setText("");
				}
				if(textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled())
				{
					textCodigoMaterial.grabFocus();
				}
			}
		});

		// Listener que identifica a mudança do foco
		textCodigoMaterial.addFocusListener(new FocusAdapter()
		{
			// Resolves the typed code to an active material of the default filial, and empty text
			// clears the selection. When no material is found, the text is cleared and the label
			// shows "Não cadastrado". On success, focus moves to the operation combo.
			// controlaCampos runs after every outcome so that the dependent fields follow
			// materialAux.
			public void focusLost(FocusEvent e)
			{
				if(Funcoes.textoVazio(textCodigoMaterial))
				{
					materialAux = null;
					labelDescricaoMaterial.setText("");
					controlaCampos();
					return;
				}
				MaterialBean material = null;
				try {
					material = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textCodigoMaterial.getText(), null, null, false, false);
				} catch (Exception e1) {
					// After an exception, material is still null, so the else branch below also
					// runs and clears the typed code.
					materialAux = null;
					labelDescricaoMaterial.setText("Não cadastrado");
					controlaCampos();
				}
				if(material != null)
				{
					materialAux = material;
					labelDescricaoMaterial.setText(material.getDescricao());
				}
				else
				{
					materialAux = null;
					labelDescricaoMaterial.setText("Não cadastrado");
					textCodigoMaterial.clear();
				}
				controlaCampos();
				if(comboTipoOperacao.isEnabled() && comboTipoOperacao.isFocusable())
				{
					ScreenUtil.requisitarFoco(comboTipoOperacao);
				}
			}
		});
		// The button is not focusable, so tabbing skips it; pressioneiF2 reaches it by calling
		// doClick.
		buttonBuscaMaterial.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaMaterial);
		// Opens the active-material search and reloads the chosen code with the same service call
		// used when the code field loses focus. materialAux is replaced only when that reload
		// returns a material.
		buttonBuscaMaterial.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if(hash != null)
				{
					MaterialBean bean = null;
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null, false, false);
					} catch (Exception e1) {
						Funcoes.mensagem(ManutencaoEstoque.this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
						return;
					}
					if(bean != null)
					{
						textCodigoMaterial.setText(String.valueOf(bean.getCodigo()));
						labelDescricaoMaterial.setText(bean.getDescricao());
						materialAux = bean;
					}
					else
					{
						textCodigoMaterial.setText(String.valueOf((Integer) hash.get("mat_codigo")));
						labelDescricaoMaterial.setText("Não cadastrado");
					}
				}
				controlaCampos();
			}
		});
		
		// Modelo da grid, neste modelo é passado os nomes da colunas
		modeloMaterial = new ModeloGridTable(new String[] { "Código", "Material", "Tipo Operação", "Quantidade", "Unid.", "Célula" })
		{
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return false;
			}

			public Class<?> getColumnClass(int columnIndex)
			{
				return super.getColumnClass(columnIndex);
			}
		};
		
		// Grid mostrando os materiais
		tableMaterial = new JTable(modeloMaterial);
		tableMaterial.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if(e.getValueIsAdjusting())
				return;
			}
		});
		// Listener que identifica a remoção do material selecionado
		tableMaterial.addKeyListener(new KeyAdapter(){
			// Delete removes the selected row after confirmation unless the row was imported.
			// Space opens the asset popup for materials that require assets and loads the row for
			// editing otherwise.
			public void keyPressed(KeyEvent e) 
			{
				if(e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					int row = ((JTable) e.getSource()).getSelectedRow();
					if(row > -1)
					{
						// A null imported flag counts as false, so rows added by hand can be
						// deleted.
						boolean importado = (boolean) (modeloMaterial.getValueAt(row, COLUNA_IMPORTADO) != null ? modeloMaterial.getValueAt(row, COLUNA_IMPORTADO) : false);
						if(importado)
						{
							Funcoes.mensagem(ManutencaoEstoque.this, "O material foi importado e não pode ser removido.", Funcoes.MENSAGEM_AVISO);
						}
						else
						{
							int resp = Funcoes.mensagem(ManutencaoEstoque.this, "Deseja remover?", Funcoes.MENSAGEM_PERGUNTA);
							if(resp == JOptionPane.YES_OPTION)
							{
								modeloMaterial.removeLine(row);
								if(textCodigoMaterial.isEnabled() && textCodigoMaterial.isFocusable())
								{
									ScreenUtil.requisitarFoco(textCodigoMaterial);
								}
							}
						}
					}
				}
				else if(e.getKeyCode() == KeyEvent.VK_SPACE){
					int row = tableMaterial.getSelectedRow();
					MaterialBean material = null;
					if(row >= 0)
					{
						material = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
						if(material.getSolicitarPatrimonio() != null && material.getSolicitarPatrimonio()){
							abrirPopup();
						}else{
							alterarMaterial();
						}
					}
				}
			}
		});

		tableMaterial.addMouseListener(new MouseAdapter()
		{
			// A single click while a row is being edited abandons the edit: the entry fields are
			// cleared, the operation goes back to the first item and the editing flag is dropped.
			// A double click acts like Space.
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 1){
					if(isAlterandoMaterial){
						textCodigoMaterial.setText("");
						labelDescricaoMaterial.setText("");
						textQuantidade.setText("");
						if(comboTipoOperacao.getItemCount() > 0)
							comboTipoOperacao.setSelectedIndex(0);
						isAlterandoMaterial = false;
						controlaCampos();
					}
				}
				else if(e.getClickCount() == 2)
				{
					int row = tableMaterial.getSelectedRow();
					if(row >= 0)
					{
						MaterialBean material = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
						if(material != null && material.getSolicitarPatrimonio() != null && material.getSolicitarPatrimonio()){
							abrirPopup();
						}else{
							alterarMaterial();
						}
					}
				}
			}
		});
		// Atribuindo tamanho as colunas da tabela
		modeloMaterial.setColumnSize((new int[] {80, 0, 130, 90, 60, 130}), tableMaterial);
		// Adicionando o listener no cabecalho da tabela
		tableMaterial.getTableHeader().addMouseListener(modeloMaterial);
		//Adicionando a barra de rolagem
		scrollMaterial = new JScrollPane(tableMaterial);
		
		//Definindo padrão de cores para a tabela
		EstoqueRenderer renderer = new EstoqueRenderer();
		// Registered for Object.class so the asset tint and focus borders apply to every column
		// that falls back to the Object renderer.
		tableMaterial.setDefaultRenderer(Object.class, renderer);
		
		// The grid sits on row 3, spans all seven layout columns and takes all extra height and
		// width.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		//Adicionando a grid ao panelCentro
		panelCentro.add(scrollMaterial, gridBagConstraints);
		
		//Adicionando a label da obsevação
		labelObservacao.setLabelFor(areaObservacao);
		labelObservacao.setDisplayedMnemonic('O');
		labelObservacao.setText("Observação");
		// The empty label with weight 1 on the row after the caption pushes the "Observação"
		// caption to the left.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		panelObservacao.add(labelObservacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		panelObservacao.add(new JLabel(), gridBagConstraints);
		
		// Adicionando o JTextArea que receberá as observações
		areaObservacao.setRows(2);
		scrollObservacao.setMinimumSize(new Dimension(20, 60));
		scrollObservacao.setPreferredSize(new Dimension(20, 60));
		scrollObservacao.setViewportView(areaObservacao);
		
		// The note area sits on the second row of panelObservacao, spans both columns and has a
		// fixed height of 60 pixels.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		panelObservacao.add(scrollObservacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 7;
		//Adicionando o panelObservacao ao panelCentro
		panelCentro.add(panelObservacao, gridBagConstraints);
		
		buttonImportar.setText("Importar ▼");
		panelImportar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelImportar.add(buttonImportar);
		
		//Adicionando os botões básicos do formulário ao panelBotoesBasicos
		JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoesBasicos.add(botaoNovo);
		panelBotoesBasicos.add(botaoSalvar);
		panelBotoesBasicos.add(botaoCancelar);
		panelBotoesBasicos.add(botaoFechar);
		
		panelBotoesA.setLayout(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelBotoesA.add(panelImportar, gridBagConstraints);
		
		// Moving one column to the right places the new, save, cancel and close buttons to the
		// right of the Importar panel.
		gridBagConstraints.gridx++;
		panelBotoesA.add(panelBotoesBasicos, gridBagConstraints);
		
		//Adicionando o panelBotoesA ao panelBotoes
		panelBotoes.setLayout(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelBotoes.add(panelBotoesA, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		//Adicionando o panelBotoes ao panelCentro
		panelCentro.add(panelBotoes, gridBagConstraints);
		
		// Adicionando os campos respectivos dados do material
		// Adicionando a label do Material
		labelMaterial.setLabelFor(textCodigoMaterial);
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setText("Material");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		panelCentro.add(labelMaterial, gridBagConstraints);
		
		// Adicionando a label do Tipo de Operação
		labelTipoOperacao.setLabelFor(comboTipoOperacao);
		labelTipoOperacao.setDisplayedMnemonic('p');
		labelTipoOperacao.setText("Operação");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		panelCentro.add(labelTipoOperacao, gridBagConstraints);
		
		// Adicionando a label da Quantidade
		labelRecebida.setLabelFor(textQuantidade);
		labelRecebida.setDisplayedMnemonic('Q');
		labelRecebida.setText("Quantidade");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		panelCentro.add(labelRecebida, gridBagConstraints);
		
		// Adicionando a label da Célula
		labelCelula.setLabelFor(comboCelula);
		labelCelula.setDisplayedMnemonic('u');
		labelCelula.setText("Célula");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		panelCentro.add(labelCelula, gridBagConstraints);
		
		textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
		textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
		gridBagConstraints = new GridBagConstraints();
		// COLUNA_CODIGO is 0, so the code field goes into layout column 0 under the "Material"
		// label.
		gridBagConstraints.gridx = COLUNA_CODIGO;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Adicionando o codigoMaterial
		panelCentro.add(textCodigoMaterial, gridBagConstraints);
				
		labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
		labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		// Adicionando a label
		panelCentro.add(labelDescricaoMaterial, gridBagConstraints);
		
		comboTipoOperacao.setPreferredSize(new Dimension(160, 20));
		comboTipoOperacao.setMinimumSize(new Dimension(160, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Adicionando o comboTipoOperacao
		panelCentro.add(comboTipoOperacao, gridBagConstraints);
		
		textQuantidade.setPreferredSize(new Dimension(80, 20));
		textQuantidade.setMinimumSize(new Dimension(80, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Adicionando o textQuantidade
		panelCentro.add(textQuantidade, gridBagConstraints);
		
		comboCelula.setPreferredSize(new Dimension(100, 20));
		comboCelula.setMinimumSize(new Dimension(100, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		// Adicionando a combo celula
		panelCentro.add(comboCelula, gridBagConstraints);
		
		buttonOK.setText("OK");
		buttonOK.setMaximumSize(new Dimension(40, 20));
		buttonOK.setMinimumSize(new Dimension(40, 20));
		buttonOK.setPreferredSize(new Dimension(40, 20));
		buttonOK.setMargin(new Insets(1, 1, 1, 1));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		//Adicionando o buttonOK
		panelCentro.add(buttonOK, gridBagConstraints);
		
		buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		//Adicionando buttonBuscaMaterial
		panelCentro.add(buttonBuscaMaterial, gridBagConstraints);
		
		// Acertando os demais componentes
		// Acertando a label da data
		labelData.setText("Data:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		//Adicionando a labelData
		panelCentro.add(labelData, gridBagConstraints);
		// Acertando a label da usuário
		labelUsuario.setText("Usuário:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		//Adicionando a labelUsuario
		panelCentro.add(labelUsuario, gridBagConstraints);
		labelDescData.setPreferredSize(new Dimension(80, 20));
		labelDescData.setMinimumSize(new Dimension(40, 20));
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		//Adicionando o labelDescData ao panelCentro
		panelCentro.add(labelDescData, gridBagConstraints);
		labelDescUsuario.setPreferredSize(new Dimension(40, 20));
		labelDescUsuario.setMinimumSize(new Dimension(40, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		//Adicionando o labelDescUsuario ao panelCentro
		panelCentro.add(labelDescUsuario, gridBagConstraints);
		
		// Legend on row 5, below the note area and above the buttons.
		panelLegenda = montaPainelLegenda();
		// Adicionando painel legenda
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelCentro.add(panelLegenda, gridBagConstraints);
		
		// Runs last so that every input starts in the state matching the current status.
		// ordenarColuna(1) sets the description column as the initial sort column.
		controlaCampos();
		this.modeloMaterial.ordenarColuna(1);
	}
	
	/**
	 * The argument always comes from Double.parseDouble, so it is never null here.
	 */
	private boolean isQtdeMenorIgualZero(Double qtde) {
		return qtde <= 0;
	}

	/**
	 * Compares the combo index with 2, the position of the alteration entry, and returns true for
	 * every other entry.
	 */
	private boolean isTipoOperacaoAlteracao() {
		return comboTipoOperacao.getSelectedIndex() != TIPO_OPERACAO_ALTERACAO_SUBTRAIR; 
	}
	
	/**
	 * Asks once for an operation and then for a cell for the whole requisition. Cancelling the
	 * cell dialog stops with a warning before anything is filled. Next it stamps the document with
	 * the current time and the requisition's user and note. Each item is then added through
	 * adicionaMaterial in import mode with the chosen code and cell. An item that fails its checks
	 * is skipped with its own message, and the rest still load.
	 */
	private void preencherDadosRequisicao(RequisicaoEstoqueBean requisicao)
	{
		String operacao = getTipoOperacao();
		CelulaEstoqueVO celula = getCelulaEstoque();
		
		if(celula == null)
		{
			Funcoes.mensagem(this, "Um célula de estoque deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		
		// The document time is the moment of import, not the requisition's own date.
		dataAux = new Date();
		usuarioAux = requisicao.getUsuario();
		labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));
		labelDescUsuario.setText(usuarioAux.getCodigo());
		areaObservacao.setText(requisicao.getObservacao());
		
		ArrayList<RequisicaoEstoqueMaterialBean> materiais = requisicao.getMateriais();
		for(int i = 0; i < materiais.size(); i++)
		{
			RequisicaoEstoqueMaterialBean material = materiais.get(i);
			EstoqueManualMaterialBean estoqueMaterial = new EstoqueManualMaterialBean();
			estoqueMaterial.setFilial(material.getFilial());
			estoqueMaterial.setMaterial(material.getMaterial());
			estoqueMaterial.setQuantidade(material.getQuantidade());
			estoqueMaterial.setTipoOperacao(operacao);
			estoqueMaterial.setCelula(celula);
			MaterialBean beanMaterial = null;
			try {
				// getTodos is used instead of getAtivo, so the material is loaded by code of the
				// default filial without restricting it to active ones.
				beanMaterial = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, material.getMaterial().getCodigo().toString(), null, null);
			} catch (Exception e) {
				Funcoes.mensagem(this, "Não foi possível carregar dados do material.", Funcoes.MENSAGEM_AVISO);
			}
			// Row -1 appends a new line. isImportando marks the line as imported and lets a
			// material that requires assets stay in the grid even without asset data.
			adicionaMaterial(estoqueMaterial, beanMaterial, -1, true);
			// Assigned inside the loop, so a requisition without items leaves requisicaoAux null
			// and Importar stays available.
			requisicaoAux = requisicao;
		}
		
		controlaCampos();
	}
	
	/**
	 * The operation is asked once. The cell comes from each transfer's destination cell and is not
	 * chosen by the user. The note comes from the linked requisition, or is empty when there is
	 * none. After all items are added, the lot step runs once over the whole grid.
	 */
	private void preencherDadosTransferencia(TransfEstoqueBean transferencia)
	{
		String operacao = getTipoOperacao();
		
		dataAux = new Date();
		usuarioAux = transferencia.getUsuario();
		labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));
		labelDescUsuario.setText(usuarioAux.getCodigo());
		areaObservacao.setText(transferencia.getRequisicao() != null ? transferencia.getRequisicao().getObservacao() : "");
		
		ArrayList<TransfEstoqueMaterialBean> materiais = transferencia.getMateriais();
		for(int i = 0; i < materiais.size(); i++)
		{
			TransfEstoqueMaterialBean material = materiais.get(i);
			EstoqueManualMaterialBean estoqueMaterial = new EstoqueManualMaterialBean();
			estoqueMaterial.setFilial(material.getFilial());
			estoqueMaterial.setMaterial(material.getMaterial());
			estoqueMaterial.setQuantidade(material.getQuantidade());
			estoqueMaterial.setTipoOperacao(operacao);
			estoqueMaterial.setCelula(transferencia.getCelulaDestino());
			MaterialBean beanMaterial = null;
			try {
				beanMaterial = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, material.getMaterial().getCodigo().toString(), null, null);
			} catch (Exception e) {
				Funcoes.mensagem(this, "Não foi possível carregar dados do material.", Funcoes.MENSAGEM_AVISO);
			}
			adicionaMaterial(estoqueMaterial, beanMaterial, -1, true);
			transferenciaAux = transferencia;
			
			SaldoEstoqueCelulaBean saldo = null;
			try {
				if(beanMaterial!=null)
				saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, beanMaterial.getCodigo().toString(), estoqueMaterial.getCelula().getCodigo().toString());
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), "Não foi possível buscar saldo do estoque.", e.getStackTrace());
				// A balance lookup failure stops the import of the remaining materials; lines
				// added so far stay in the grid and still go through the lot step below.
				break;
			}
			
		}
		
		// Runs the lot step over the whole grid once all materials are added.
		solicitarAtualizacaoLote(TIPO_TRANSF_MATERIAL, TIPO_OPERACAO_INCLUSAO, null, null, null);
		
		controlaCampos();
	}

	/**
	 * Shows JanelaTipoOperacao and returns its getOk result, which becomes the code stored on
	 * every imported line.
	 */
	private String getTipoOperacao()
	{
		JanelaTipoOperacao dialog = new JanelaTipoOperacao(Laboratorio.getInstancia());
		dialog.setVisible(true);
		return dialog.getOk(); 
	}
	
	/**
	 * Shows JanelaCelulaEstoque and returns its getOk result; preencherDadosRequisicao treats null
	 * as "no cell chosen".
	 */
	private CelulaEstoqueVO getCelulaEstoque()
	{
		JanelaCelulaEstoque dialog = new JanelaCelulaEstoque(Laboratorio.getInstancia());
		dialog.setVisible(true);
		return dialog.getOk(); 
	}
	
	/**
	 * Puts one movement in the grid. The OK button passes the row matching material and cell, or
	 * -1, and imports pass -1 with isImportando true. The steps are: load lots, reject a duplicate
	 * material and cell unless editing, read the balance, classify the operation, check stock for
	 * removals, collect assets, ask the unit value for additions, ask for lots, then append or
	 * overwrite the row and re-sort. Returns false at the first step that fails, and true once the
	 * row is in the grid.
	 */
	private boolean adicionaMaterial(EstoqueManualMaterialBean material, MaterialBean matBean, int row, boolean isImportando)
	{
		// The splash is hidden on every return path of this method.
		SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
		splashMensagem.mostrar("Aguarde...");
		try {
			// Lots are loaded before the lot dialogs so that solicitarAtualizacaoLote and
			// possuiLoteCelulaMaterial see the material's current lots. A failure is reported and
			// the method carries on.
			new MaterialService().carregarLotesMaterial(matBean, false);
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		for(int i = 0; i < modeloMaterial.getRowCount(); i++){
			EstoqueManualMaterialBean aux = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
			if(aux != null)
			{
				// The check is skipped while editing so that the row being edited does not block
				// itself.
				if(aux.getMaterial().getCodigo().intValue() == material.getMaterial().getCodigo().intValue() && aux.getCelula().getCodigo().intValue() == material.getCelula().getCodigo().intValue() && !isAlterandoMaterial){
					Funcoes.mensagem(this, "Há uma modificação de estoque do material na célula.", Funcoes.MENSAGEM_AVISO);
					if(textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled())
					{
						textCodigoMaterial.grabFocus();
					}
					splashMensagem.apagar();
					return false;
				}	
			}
		}

		ArrayList<DadosPatrimonio> dadosPatrimonio = null;
		ArrayList<DadosPatrimonio> auxPatrimonio = null;

		// A line counts as imported when it comes from an import or when the row being overwritten
		// was already flagged. Editing an imported row therefore keeps it protected from deletion.
		boolean importado = isImportando || (boolean) (row >= 0 && modeloMaterial.getValueAt(row, COLUNA_IMPORTADO) != null ? modeloMaterial.getValueAt(row, COLUNA_IMPORTADO) : false);
		boolean tipoOperacaoRemocao = false;
		// Efetua uma busca para pegar o saldo atual do material e ao mesmo tempo dectar se o material já estras naquela célula ou não
		SaldoEstoqueCelulaBean saldo = null;
		// A lookup failure or a null result is treated as a zero balance.
		try{
		saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, matBean.getCodigo().toString(), material.getCelula().getCodigo().toString());
		}catch (Exception e) {
			saldo = new SaldoEstoqueCelulaBean();
			saldo.setSaldo(0.0);
		}
		if(saldo == null){
			saldo = new SaldoEstoqueCelulaBean();
			saldo.setSaldo(0.0);	
		}
		int tipoOperacao = -1;
		if(material.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_INCLUSAO])
		{
			tipoOperacao = TIPO_OPERACAO_INCLUSAO;
			matBean.setPatrimonios(new ArrayList<MaterialPatrimonioBean>());
		}
		else if(material.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_BAIXA])
		{
			tipoOperacao = TIPO_OPERACAO_BAIXA;
			tipoOperacaoRemocao  = true;
		}
		else if(material.getTipoOperacao() == "N")
		{
			tipoOperacao = TIPO_OPERACAO_INUTILIZACAO;
			tipoOperacaoRemocao  = true;
		}
		else if(material.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_ALTERACAO_SUBTRAIR])
		{
			// Se o estoque na celula for igual a vazio, esta é inclusão. Se não, verifica se a quantidade informada é menor que a quantidade em estoque
			if(saldo == null || material.getQuantidade() > saldo.getSaldo() )
			{
				// Unlike the asset listener and the grid-wide lot step, these comparisons are
				// strict. With a balance of 10, typing 12 adds 2, typing 7 subtracts 3, and typing
				// 10 is rejected with a message because nothing would change.
				tipoOperacao = TIPO_OPERACAO_ALTERACAO_ADICIONAR;
			}
			else
		         if(saldo == null || material.getQuantidade() < saldo.getSaldo() )
		         {
			       tipoOperacao = TIPO_OPERACAO_ALTERACAO_SUBTRAIR;
			       tipoOperacaoRemocao  = true;
		         }
		         else{
		        	 Funcoes.mensagem(this, "A quantidade informada é igual ao saldo atual.", Funcoes.MENSAGEM_AVISO);
		        	 ScreenUtil.requisitarFoco(textQuantidade);
		        	 splashMensagem.apagar();
		        	 return false;
		         }
		}

		// Caso seja operação de baixa
		if((tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO)) {
			// Se o saldo for insuficiente para realizar baixa
			if(saldo.getSaldo() < material.getQuantidade())
			{
				// Shows both the current stock and the quantity requested, for example 5 against
				// 8, and drops the line.
				Funcoes.mensagem(this, "A quantidade em estoque do material \""+material.getMaterial().getDescricao()+"\" é insuficiente.\nEstoque atual: "+Funcoes.formataDecimal(saldo.getSaldo())+".\nQuantidade a ser baixada: "+Funcoes.formataDecimal(material.getQuantidade())+".", Funcoes.MENSAGEM_AVISO);
				splashMensagem.apagar();
				return false;
			}
		}
		if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR){
			auxPatrimonio = configurarPatrimonios(matBean, saldo.getSaldo() - (material.getQuantidade() == null ? 0 : material.getQuantidade()), tipoOperacao, row);
		}
		else if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR){
			auxPatrimonio = configurarPatrimonios(matBean, (material.getQuantidade() == null ? 0 : material.getQuantidade()) - saldo.getSaldo()  , tipoOperacao, row);
		}
		else{
			auxPatrimonio = configurarPatrimonios(matBean, (material.getQuantidade() == null ? 0 : material.getQuantidade()), tipoOperacao, row);
		}
		// Manual entry aborts when assets are required but none were configured; imports keep the
		// line and leave its asset column empty.
		if(matBean.getSolicitarPatrimonio() != null && matBean.getSolicitarPatrimonio() && auxPatrimonio == null && !isImportando)
		{
			splashMensagem.apagar();
			return false;
		}
		
		if(auxPatrimonio != null)
		{
			dadosPatrimonio = auxPatrimonio;
		}
		
		// Unless the general parameter is "N", additions ask for a unit value. The dialog receives
		// the material code and the quantity field's text, is preloaded with the bean's current
		// unit value, and its result is stored back on the movement bean.
		if((tipoOperacao == TIPO_OPERACAO_INCLUSAO || tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR) && !ParametrosGerais.getPerguntarValorEstoque().equals("N")){
			PerguntarValorEstoque tela = new PerguntarValorEstoque(Laboratorio.getInstancia(), material.getMaterial().getCodigo().toString(), textQuantidade.getText());
			tela.setValorUnitario(material.getValorUnitario());
			tela.setVisible(true);
				material.setValorUnitario(tela.getValorUnitario());
		}
		
		// For materials that require lots, the single-material lot dialog must be confirmed, or
		// the line is not added.
		if(matBean.getSolicitarLote() && !solicitarAtualizacaoLote(TIPO_ADICIONAR_MATERIAL, tipoOperacao, matBean, material, saldo)){
			splashMensagem.apagar();
			Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		if(!isAlterandoMaterial)
		{
			// The ten values follow the COLUNA_* order. The operation label is empty when the code
			// is null.
			modeloMaterial.addLine(new Object[] {
				material.getMaterial().getCodigo(),
				material.getMaterial().getDescricao(),
				material.getTipoOperacao() != null ? Tipos.getTipoOperacaoEstoque(material.getTipoOperacao()) : "",
				Funcoes.formataDecimal(material.getQuantidade()),
				material.getMaterial().getUnidadeMedida().getCodigo(),
				material.getCelula(),
				material,
				dadosPatrimonio,
				matBean,
				importado});
		}
		else
		{
			modeloMaterial.setValueAt(material.getMaterial().getCodigo(), row, COLUNA_CODIGO);
			modeloMaterial.setValueAt(material.getMaterial().getDescricao(), row, COLUNA_MATERIAL);
			modeloMaterial.setValueAt(Tipos.getTipoOperacaoEstoque(material.getTipoOperacao()), row, COLUNA_TIPO_OPERACAO);
			modeloMaterial.setValueAt(Funcoes.formataDecimal(material.getQuantidade()), row, COLUNA_QUANTIDADE);
			modeloMaterial.setValueAt(material.getMaterial().getUnidadeMedida().getCodigo(), row, COLUNA_UNIDADE);
			modeloMaterial.setValueAt(material.getCelula(), row, COLUNA_CELULA);
			modeloMaterial.setValueAt(material, row, COLUNA_OBJETO);
			modeloMaterial.setValueAt(dadosPatrimonio, row, COLUNA_PATRIMONIOS);
			modeloMaterial.setValueAt(matBean, row, COLUNA_OBJETO_MATERIAL);
			modeloMaterial.setValueAt(importado, row, COLUNA_IMPORTADO);
		}
		// Re-sorts by the column the user chose, or by description when no column is set, without
		// reversing the current direction.
		if(modeloMaterial.getColunaOrdenacao() != -1)
		{
			modeloMaterial.ordenarColunaSemTrocarSentido(modeloMaterial.getColunaOrdenacao());
		}
		else
		{
			modeloMaterial.ordenarColunaSemTrocarSentido(1);
		}
		// Clearing these after each accepted line is what disables the entry fields again and
		// turns the next OK into a new line.
		materialAux = null;
		isAlterandoMaterial = false;
		controlaCampos();
		splashMensagem.apagar();
		return true;
	}
	
	/**
	 * Returns true when any lot of the material has an entry ("E") lancamento in the movement's
	 * cell and still holds unconsumed quantity (quantity minus consumed greater than 0). A lot of
	 * 10 with 4 consumed gives true; one with all 10 consumed does not count. A movement without a
	 * cell always gives false.
	 */
	private boolean possuiLoteCelulaMaterial(MaterialBean beanMaterial, EstoqueManualMaterialBean material)
	{
		Iterator it = beanMaterial.getLotes().iterator();
		MaterialLoteBean aux;
		boolean temLote = false;
		Double qtde = 0.0;
		while(it.hasNext())
		{
			aux = (MaterialLoteBean) it.next();
			if(material.getCelula()!= null){
				for(MaterialLoteLanctoEstoqueBean lanctosLote:aux.getLancamentosEstoque()){
					LancamentoEstoqueVO lancto = lanctosLote.getLancamento();
					if(lancto!= null && lancto.getTipo().equalsIgnoreCase("E")){
						CelulaEstoqueVO celulaAux = lancto.getCelula();
						qtde = aux.getQuantidade()-aux.getQuantidadeConsumida();
						if(celulaAux!= null&& celulaAux.getCodigo().intValue() == material.getCelula().getCodigo().intValue() && qtde>0){
							temLote = true;
						}
					}
				}
			}
		}
		return temLote;
	}

	/**
	 * In TIPO_ADICIONAR_MATERIAL mode, the lot dialog opens for one material. Inclusion and upward
	 * alteration open the add dialog. Other operations open the remove dialog, and only when the
	 * cell has open lots. Any other tipoFuncao walks the whole grid and opens the remove dialog
	 * for removal lines of lot materials with open lots, writing each result back to its row.
	 * Returns false when a dialog is cancelled or, in grid mode, when asset configuration fails.
	 */
	private boolean solicitarAtualizacaoLote(int tipoFuncao, int tipoOperacao, MaterialBean matBean, EstoqueManualMaterialBean material, SaldoEstoqueCelulaBean saldo) {
		if(tipoFuncao == TIPO_ADICIONAR_MATERIAL){
			if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR || tipoOperacao == TIPO_OPERACAO_INCLUSAO){			
			// Quantity still available in lots for this cell. For example, lots totalling 20 with
			// 5 consumed give 15.
			Double qtdeOriginal = matBean.getQuantidadeLotes(material.getCelula())-matBean.getQuantidadeConsumidaLotes(material.getCelula());
			// Inclusion adds the typed quantity. Upward alteration adds the typed quantity minus
			// the balance, so 12 typed over a balance of 10 adds 2.
			Double qtdeInserir = tipoOperacao == TIPO_OPERACAO_INCLUSAO? (material.getQuantidade() == null ? 0 : material.getQuantidade()):((material.getQuantidade() == null ? 0 : material.getQuantidade()) - saldo.getSaldo());
			SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), 
					matBean.getCodigo(), 
					matBean.getDescricao(), 
					matBean.getUnidadeMedida().getCodigo(), 
					matBean.getFichaTecnica(), 
					matBean.getLotes(), 
					SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE,
					qtdeOriginal,
					qtdeInserir,
					null,
					qtdeOriginal,
					material.getCelula(),
					false,null,false);
			if(lote != null)
			{
				lote.setVisible(true);
				// Cancelling returns false so that adicionaMaterial drops the line.
				if(!lote.getOK())	return false;
				// The material's lots are replaced by the dialog's list, and
				// quantidadeInformadaLotes becomes the sum of the lot quantities. Lots of 3 and 2
				// give 5.
				matBean.setLotes(lote.getLotes());
				Double qtde = 0.0;
				if(matBean.getLotes() != null && !matBean.getLotes().isEmpty()){
					for(int i=0;i<lote.getLotes().size();i++){
						qtde += matBean.getLotes().get(i).getQuantidade();
					}
				}
				matBean.setQuantidadeInformadaLotes(qtde);
			}
			}else if(possuiLoteCelulaMaterial(matBean, material)){
				// The remove path subtracts the originally consumed quantity, while the add path
				// subtracts the currently consumed one.
				Double qtdeOriginal = matBean.getQuantidadeLotes(material.getCelula())-matBean.getQuantidadeConsumidaOriginalLotes(material.getCelula());
				// For B and N the typed quantity is removed. For downward alteration the removal
				// is the balance minus the typed quantity, so 7 typed over a balance of 10 removes
				// 3.
				Double qtdeRemover = (tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO) ? (material.getQuantidade() == null ? 0 : material.getQuantidade()) : saldo.getSaldo() - (material.getQuantidade() == null ? 0 : material.getQuantidade());
				boolean isInutilizado = tipoOperacao == TIPO_OPERACAO_INUTILIZACAO;
				SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), 
						matBean.getCodigo(), 
						matBean.getDescricao(), 
						matBean.getUnidadeMedida().getCodigo(), 
						matBean.getFichaTecnica(), 
						matBean.getLotes(), 
						SolicitarLoteMaterial.TIPO_OPERACAO_REMOVER_LOTE,
						qtdeOriginal,
						null,
						qtdeRemover,
						qtdeOriginal,
						material.getCelula(),
						false,null,isInutilizado);
				if(lote != null)
				{
					lote.setVisible(true);
					if(!lote.getOK())	return false;
					matBean.setLotes(lote.getLotes());
					Double qtde = 0.0;
					for(int i=0;i<lote.getLotes().size();i++){
						qtde += matBean.getLotes().get(i).getQuantidade();
					}
					matBean.setQuantidadeInformadaLotes(qtde);
				}
			}
		}
		else
		{
			// Atualiza os lotes de todos os materiais da grid
			for(int i=0;i<modeloMaterial.getRowCount();i++){
				// Grid mode reclassifies each row against a fresh balance, like the asset
				// listener, so a quantity equal to the balance counts as adding.
				EstoqueManualMaterialBean materialManual = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
				MaterialBean beanMaterial = (MaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL);
				try {
					saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, beanMaterial.getCodigo().toString(), materialManual.getCelula().getCodigo().toString());
				} catch (Exception e) {
					saldo = new SaldoEstoqueCelulaBean();
					saldo.setSaldo(0.0);
				}
				if(saldo == null){
					saldo = new SaldoEstoqueCelulaBean();
					saldo.setSaldo(0.0);
				}
				if(materialManual.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_INCLUSAO])
				{
					tipoOperacao = TIPO_OPERACAO_INCLUSAO;
					beanMaterial.setPatrimonios(new ArrayList<MaterialPatrimonioBean>());
				}
				else if(materialManual.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_BAIXA])
				{
					tipoOperacao = TIPO_OPERACAO_BAIXA;
				}
				else if(materialManual.getTipoOperacao() == "N")
				{
					tipoOperacao = TIPO_OPERACAO_INUTILIZACAO;
				}
				else if(materialManual.getTipoOperacao() == arrayOperacoes[TIPO_OPERACAO_ALTERACAO_SUBTRAIR])
				{
					
					// Se o estoque na celula for igual a vazio, esta é inclusão. Se não, verifica se a quantidade informada é menor que a quantidade em estoque
					if(saldo == null || materialManual.getQuantidade() >= saldo.getSaldo() )
					{
						tipoOperacao = TIPO_OPERACAO_ALTERACAO_ADICIONAR;
					}
					else
					{
						tipoOperacao = TIPO_OPERACAO_ALTERACAO_SUBTRAIR;
					}
				}
				ArrayList<DadosPatrimonio> dadosPatrimonio = null;
				ArrayList<DadosPatrimonio> auxPatrimonio = null;

				boolean importado = (boolean) (i >= 0 && modeloMaterial.getValueAt(i, COLUNA_IMPORTADO) != null ? modeloMaterial.getValueAt(i, COLUNA_IMPORTADO) : false);
				
				// Asset dialogs run again for every row that requires assets. The row index is
				// passed so that the row's stored asset entries are reused.
				if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR){
					auxPatrimonio = configurarPatrimonios(beanMaterial, saldo.getSaldo() - (materialManual.getQuantidade() == null ? 0 : materialManual.getQuantidade()), tipoOperacao, i);
				}
				else if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR){
					auxPatrimonio = configurarPatrimonios(beanMaterial, (materialManual.getQuantidade() == null ? 0 : materialManual.getQuantidade()) - saldo.getSaldo()  , tipoOperacao, i);
				}
				else{
					auxPatrimonio = configurarPatrimonios(beanMaterial, (materialManual.getQuantidade() == null ? 0 : materialManual.getQuantidade()), tipoOperacao, i);
				}
				// A failed or cancelled asset step on any row stops the whole pass, and the
				// remaining rows are left as they are.
				if(beanMaterial.getSolicitarPatrimonio() != null && beanMaterial.getSolicitarPatrimonio() && auxPatrimonio == null)
				{
					return false;
				}
				
				if(auxPatrimonio != null)
				{
					dadosPatrimonio = auxPatrimonio;
				}
				// Only removal lines of lot materials with open lots in their cell get a dialog
				// here; adding lines are left untouched.
				if(beanMaterial.getSolicitarLote() && possuiLoteCelulaMaterial(beanMaterial, materialManual) && (tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO)){
					Double qtdeOriginal = beanMaterial.getQuantidadeLotes(materialManual.getCelula())-beanMaterial.getQuantidadeConsumidaOriginalLotes(materialManual.getCelula());
					Double qtdeRemover = (tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO) ? (materialManual.getQuantidade() == null ? 0 : materialManual.getQuantidade()) : saldo.getSaldo() - (materialManual.getQuantidade() == null ? 0 : materialManual.getQuantidade());
					boolean isInutilizado = tipoOperacao == TIPO_OPERACAO_INUTILIZACAO; 
					SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), 
							beanMaterial.getCodigo(), 
							beanMaterial.getDescricao(), 
							beanMaterial.getUnidadeMedida().getCodigo(), 
							beanMaterial.getFichaTecnica(), 
							beanMaterial.getLotes(), 
							SolicitarLoteMaterial.TIPO_OPERACAO_REMOVER_LOTE,
							qtdeOriginal,
							null,
							qtdeRemover,
							qtdeOriginal,
							materialManual.getCelula(),
							false,null,isInutilizado);
					if(lote != null)
					{
						lote.setVisible(true);
						if(!lote.getOK())	return false;
						beanMaterial.setLotes(lote.getLotes());
						Double qtde = 0.0;
						for(int j=0;j<lote.getLotes().size();j++){
							qtde += beanMaterial.getLotes().get(j).getQuantidade();
						}
						beanMaterial.setQuantidadeInformadaLotes(qtde);
										
						// The row is rewritten with the updated material bean and the asset list
						// gathered for it in this pass.
						modeloMaterial.setValueAt(materialManual.getMaterial().getCodigo(), i, COLUNA_CODIGO);
						modeloMaterial.setValueAt(materialManual.getMaterial().getDescricao(), i, COLUNA_MATERIAL);
						modeloMaterial.setValueAt(Tipos.getTipoOperacaoEstoque(materialManual.getTipoOperacao()), i, COLUNA_TIPO_OPERACAO);
						modeloMaterial.setValueAt(Funcoes.formataDecimal(materialManual.getQuantidade()), i, COLUNA_QUANTIDADE);
						modeloMaterial.setValueAt(materialManual.getCelula(), i, COLUNA_CELULA);
						modeloMaterial.setValueAt(materialManual, i, COLUNA_OBJETO);
						modeloMaterial.setValueAt(dadosPatrimonio, i, COLUNA_PATRIMONIOS);
						modeloMaterial.setValueAt(beanMaterial, i, COLUNA_OBJETO_MATERIAL);
						modeloMaterial.setValueAt(importado, i, COLUNA_IMPORTADO);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Opens the material search only while the code field has focus, by clicking the non-focusable
	 * search button.
	 */
	public void pressioneiF2()
	{
		if(textCodigoMaterial.hasFocus())
			buttonBuscaMaterial.doClick();
	}
	
	private Double verificaVazio(Double valor)
	{
		if(valor!=null)
			return valor;
		else
			return 0.0;
	}
	
	/**
	 * Fills the cell combo with every cell of the default filial and preselects one. The station
	 * parameter "celulaEstoque" is matched by code when it is set; otherwise the cell flagged
	 * padrão is chosen. When several cells match, the last one wins, and with no match the first
	 * item is selected. A lookup failure shows a warning and leaves the combo empty, which keeps
	 * it disabled.
	 */
	private void buscaCelulasCombo()
	{
		ArrayList<CelulaEstoqueBean> lista = null;
		try {
			lista = new CelulaEstoqueService().getTodasCelulasFilial(Variaveis.filialPadrao);
		} catch (ThreadDaoException e) {
			Funcoes.mensagem(this, "Não foi possível buscar dados das células de estoque.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		if(lista != null)
		{
			int posSelecionada = 0;
			String celulaEstoqueEstacao = ParametrosLocais.getParametro("celulaEstoque") == null ? "" : ParametrosLocais.getParametro("celulaEstoque"); 
			for(int i = 0; i < lista.size(); i++)
			{
				CelulaEstoqueBean bean = lista.get(i);
				comboCelula.addItem(bean.toVO());
				if(Funcoes.textoVazio(celulaEstoqueEstacao))
				{
					if(bean.getPadrao())
					{
						posSelecionada = i;
					}
				}
				else if(bean.getCodigo().toString().equals(celulaEstoqueEstacao))
				{
					posSelecionada = i;
				}
			}
			if(comboCelula.getItemCount() > 0)
				comboCelula.setSelectedIndex(posSelecionada);
		}
	}
	
	/**
	 * Resets the entry fields, the grid and all document state. The operation combo returns to the
	 * label saved under PARAMETRO_OPERACAO when it matches an item; when the parameter is empty it
	 * returns to the first item. Status and enabled state are not touched, so callers follow this
	 * with setStatus and controlaCampos.
	 */
	private void limparCampos()
	{
		labelDescData.setText("");
		labelDescUsuario.setText("");
		textCodigoMaterial.setText("");
		labelDescricaoMaterial.setText("");
		textQuantidade.setText("");
		areaObservacao.setText("");
		if(!Funcoes.textoVazio(ParametrosUsuarios.getValor(PARAMETRO_OPERACAO)))
		{
			String parametro = ParametrosUsuarios.getValor(PARAMETRO_OPERACAO);
			for(int i = 0; i < comboTipoOperacao.getItemCount(); i++)
			{
				if(comboTipoOperacao.getItemAt(i).toString().equals(parametro))
				{
					comboTipoOperacao.setSelectedIndex(i);
					break;
				}
			}
		}
		else if(comboTipoOperacao.getItemCount() > 0)
		{
			comboTipoOperacao.setSelectedIndex(0);
		}
		modeloMaterial.clear();
		materialAux = null;
		dataAux = null;
		usuarioAux = null;
		requisicaoAux = null;
		transferenciaAux = null;
		isAlterandoMaterial = false;
	}
	
	/**
	 * Enables inputs only while status is 2. Code and search are locked while a row is being
	 * edited, so the material cannot change. Quantity and OK need a selected material. Cell and
	 * operation need one too and are also locked while editing. Importar stays available only
	 * until a requisition or transfer has been imported. For example, while a row is edited, the
	 * code, search, cell and operation fields are disabled.
	 */
	private void controlaCampos()
	{
		boolean habilitar = getStatus() == 2;
		textCodigoMaterial.setEnabled(habilitar && !isAlterandoMaterial);
		buttonBuscaMaterial.setEnabled(habilitar && !isAlterandoMaterial);
		textQuantidade.setEnabled(habilitar && materialAux != null);
		comboCelula.setEnabled(habilitar && materialAux != null && comboCelula.getItemCount() > 0 && !isAlterandoMaterial);
		comboTipoOperacao.setEnabled(habilitar && materialAux != null && !isAlterandoMaterial);
		buttonOK.setEnabled(habilitar && materialAux != null);
		buttonImportar.setEnabled(habilitar && requisicaoAux == null && transferenciaAux == null);
		tableMaterial.setEnabled(habilitar);
		areaObservacao.setEnabled(habilitar);
	}
	
	/**
	 * Discards the document only after the user confirms, then goes back to status 1 with every
	 * input disabled.
	 */
	public void cancelar()
	{
		if(Funcoes.mensagem(ManutencaoEstoque.this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION)
		{
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	@Deprecated
	public void editar(){}

	@Deprecated
	public void excluir(){}
	
	/**
	 * Closes directly when no document is open (status 1); otherwise it asks for confirmation
	 * first.
	 */
	public void fechar()
	{
		if(getStatus() == 1)
		{
			setVisible(false);
		}
		else if(Funcoes.mensagem(ManutencaoEstoque.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			setVisible(false);
		}
	}

	/**
	 * limparCampos runs first because it nulls dataAux and usuarioAux. The current time and the
	 * logged-in user are stamped afterwards so they survive the reset.
	 */
	public void novo()
	{
		limparCampos();
		setStatus(2);
		controlaCampos();
		dataAux = new Date();
		labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));				
		usuarioAux = new UsuarioVO();
		usuarioAux.setCodigo(Variaveis.login);
		labelDescUsuario.setText(usuarioAux.getCodigo());
		if(textCodigoMaterial.isFocusable() && textCodigoMaterial.isEnabled())
		{
			textCodigoMaterial.grabFocus();
		}
	}
	
	protected String getCopiaFiliais()
	{
		return null;
	}
	
	/**
	 * Saves only after validaCampos passes. Every row's cell balance is read again. Any B or N row
	 * whose quantity exceeds it (a null balance counts as 0) must be accepted for removal, or the
	 * save stops without changes. The document is then rebuilt from the remaining rows and sent to
	 * the service with each row's material bean and all asset entries. On success, the operation
	 * label is remembered, Conexao.arquivaSQL runs and the form returns to status 1.
	 */
	public void salvar()
	{
		EstoqueManualService service = new EstoqueManualService();
		EstoqueManualBean bean;
		MaterialBean auxMaterial = null;
		if(validaCampos())
		{
			// This first bean only confirms that the document can be built. It is rebuilt after
			// insufficient rows have been removed.
			bean = getBeanPreenchido();
			if(bean != null)
			{
				try{
					int contador = 0;
					ArrayList<Integer> paraRemover = new ArrayList<Integer>();
					// Verificar se há saldo suficiente
					for(int i = 0; i < modeloMaterial.getRowCount(); i++){
						EstoqueManualMaterialBean estMatBean = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
						auxMaterial = (MaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL);
						
						// A failed lookup throws into the catch below, which calls
						// Conexao.anulaSQL and shows the message, with the grid left as it is.
						SaldoEstoqueCelulaBean saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, auxMaterial.getCodigo().toString(), estMatBean.getCelula().getCodigo().toString());
						if((saldo != null ? saldo.getSaldo() : 0.0) < estMatBean.getQuantidade() && (estMatBean.getTipoOperacao().equalsIgnoreCase("B") || estMatBean.getTipoOperacao().equalsIgnoreCase("N")))
						{
							boolean remover = Funcoes.mensagem(null, "O material "+auxMaterial.getDescricao()+" (código "+auxMaterial.getCodigo().toString()+") não tem estoque suficiente,\ndeseja remover o material da listagem de baixa?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
							if(!remover)
								return;
							paraRemover.add(i);
						}
					}
					// Indexes are collected in ascending order, and each removal moves later rows
					// up by one, so the number already removed is subtracted. Flagged rows 1 and 3
					// are removed as 1 and then 2.
					if(paraRemover.size() > 0){
						int removidos = 0;
						for(Integer i:paraRemover)
							modeloMaterial.removeLine(i-removidos++);
					}
					bean = getBeanPreenchido();
					ArrayList<MaterialBean> listaMateriais = new ArrayList<MaterialBean>();
					ArrayList<DadosPatrimonio> listaPatrimonios = new ArrayList<DadosPatrimonio>(); 

					for(int i = 0; i < modeloMaterial.getRowCount(); i++)
					{
						if(modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL) != null)
						{
							listaMateriais.add((MaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL));
						}
						ArrayList<DadosPatrimonio> listaPatrimoniosAux = (ArrayList<DadosPatrimonio>) modeloMaterial.getValueAt(i, COLUNA_PATRIMONIOS);
						if(listaPatrimoniosAux != null)
						{
							for(DadosPatrimonio patrimonio : listaPatrimoniosAux)
							{
								// Each asset entry is tagged with its row's material bean before
								// going into the shared list sent to the service.
								patrimonio.setMaterial((MaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL));
								listaPatrimonios.add(patrimonio);
							}
						}
					}
					// Receives the document, the material beans of the rows and the pooled asset
					// entries.
					service.gravaAutoCopiaSemCommit(bean, 0, Variaveis.filialPadrao, listaMateriais, listaPatrimonios);
					// Remembered so that the next limparCampos preselects the same operation.
					ParametrosUsuarios.setValor(PARAMETRO_OPERACAO, comboTipoOperacao.getSelectedItem().toString());
					
					Conexao.arquivaSQL();
					limparCampos();
					setStatus(1);
					controlaCampos();
					
				}catch(Exception e){
					// Conexao.anulaSQL runs before any message, and its own SQLException is
					// ignored. A SaldoInsuficienteException gets a fixed text; any other exception
					// shows its message. The form keeps its data so the user can retry.
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {}
					if(e instanceof SaldoInsuficienteException){
						Funcoes.mensagem(this, "Não há saldo em estoque na célula suficiente para realizar o lançamento de saida. ", Funcoes.MENSAGEM_AVISO);
						return;
					}
					Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_AVISO);
				}
			}
		}
	}
	
	/**
	 * Builds the document from the form state: the default filial, dataAux, the note text,
	 * usuarioAux, the requisition as a VO when the document was imported from one, and the
	 * COLUNA_OBJETO bean of every row in grid order.
	 */
	private EstoqueManualBean getBeanPreenchido()
	{
		EstoqueManualBean bean = new EstoqueManualBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setFilial(filial);
		bean.setDataHora(dataAux);
		bean.setObservacao(areaObservacao.getText());
		bean.setUsuario(usuarioAux);
		bean.setRequisicaoEstoque(requisicaoAux != null ? (RequisicaoEstoqueVO) requisicaoAux.toVO() : null);
		
		ArrayList<EstoqueManualMaterialBean> listaMateriais = new ArrayList<EstoqueManualMaterialBean>();
		for(int i = 0; i < modeloMaterial.getRowCount(); i++)
		{
			listaMateriais.add((EstoqueManualMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO));
		}
		bean.setMateriais(listaMateriais);
		
		return bean;
	}
	
	/**
	 * At least one row is required. Each row's shown quantity must exist and parse after
	 * limpaDecimal. "A" rows may be zero but not negative, while every other code must be above
	 * zero. For example, "A" with 0 passes and "B" with 0 fails.
	 */
	public boolean validaCampos()
	{
		if(modeloMaterial.getRowCount() == 0)
		{
			Funcoes.mensagem(this, "Nenhuma operação foi informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoMaterial);
			return false;
		}
		for(int i = 0; i < modeloMaterial.getRowCount(); i++)
		{
			EstoqueManualMaterialBean estMatBean = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO);
			if(modeloMaterial.getValueAt(i, COLUNA_QUANTIDADE) == null)
			{
				Funcoes.mensagem(this, "A quantidade recebida de todos os materiais deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
			Double qtde = Double.parseDouble(Funcoes.limpaDecimal((String)modeloMaterial.getValueAt(i, COLUNA_QUANTIDADE)));
			if(qtde <= 0 && !estMatBean.getTipoOperacao().equalsIgnoreCase("A"))
			{
				Funcoes.mensagem(this, "A quantidade recebida deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
			if(qtde < 0 && estMatBean.getTipoOperacao().equalsIgnoreCase("A"))
			{
				Funcoes.mensagem(this, "A quantidade deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * Draws a 10×10 swatch of COR_SOLICITA_PATRIMONIO with a black border and a small caption. A
	 * trailing empty label with weight 1 keeps both at the left edge.
	 */
	private JPanel montaPainelLegenda()
	{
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
		
		// Caixa amarela com descrição para o usuário avisando que o material selecionado solicita patrimônio
		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_SOLICITA_PATRIMONIO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		pnlLegenda.add(pnlCorLegenda, c);

		JLabel lblLegenda = new JLabel("Material solicita patrimônio");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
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
	 * Paints cells with the table's normal or selection colours, then tints every column of a row
	 * whose MaterialVO requires assets. The tint is darkened by 30 on selected rows so the
	 * selection still shows. Focus borders and colours come from the UIManager keys for tables.
	 */
	class EstoqueRenderer extends DefaultTableCellRenderer
	{
		public EstoqueRenderer() { super(); }

		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			setValue(value);
			if(selected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			// Reads the model with the view row index. The table has no row sorter, because
			// sorting is done by the model itself, so both indexes are the same.
			EstoqueManualMaterialBean estoque = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);
			if(estoque != null)
			{
				MaterialVO material = estoque.getMaterial();
				if(material != null && material.getSolicitarPatrimonio() != null && material.getSolicitarPatrimonio()){
					c.setBackground(COR_SOLICITA_PATRIMONIO);
				   
					if(selected){
						if(c.getBackground() != table.getSelectionBackground()){
							c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
						}
					}
				}
			}
					
			if(focused)
			{
				Border border = selected ? UIManager.getBorder("Table.focusSelectedCellHighlightBorder") : UIManager.getBorder("Table.focusCellHighlightBorder");
				((JComponent) c).setBorder(border);
				if(!selected && table.isCellEditable(row, column))
				{
					Color col;
					col = UIManager.getColor("Table.focusCellForeground");
					if(col != null)
						c.setForeground(col);
					col = UIManager.getColor("Table.focusCellBackground");
					if(col != null)
						c.setBackground(col);
				}
			}
			else
			{
				((JComponent) c).setBorder(noFocusBorder);
			}
			return c;
		}
	};
	
	/**
	 * Collects asset data only for materials flagged solicitarPatrimonio and returns null for all
	 * others. For removals, the material must already own at least quantidade assets, or a warning
	 * points to Cadastro de Material. The list is seeded from the row's stored entries and, unless
	 * editing, the material's registered assets. The Patrimonio dialog then reopens until the
	 * count fits or the user cancels (null). On success, the material's asset list is rewritten
	 * and the dialog's entries are returned.
	 */
	private ArrayList<DadosPatrimonio> configurarPatrimonios(MaterialBean beanMat, Double quantidade, int tipoOperacao, int row){
		if(beanMat != null && beanMat.getSolicitarPatrimonio() != null && beanMat.getSolicitarPatrimonio())
		{
			ArrayList<MaterialPatrimonioBean> patrimonios = beanMat.getPatrimonios();
			ArrayList<DadosPatrimonio> dadosPatrimonio = null;
			// Additions always pass this test. A baixa of 3 on a material with only 2 registered
			// assets fails and falls through to the warning below.
			if((!(tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR  || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO) || (patrimonios != null && patrimonios.size() >= quantidade)) && (beanMat.getSolicitarPatrimonio() != null && beanMat.getSolicitarPatrimonio()))
			{
				if(row >= 0)
				{
					dadosPatrimonio = (ArrayList<DadosPatrimonio>) modeloMaterial.getValueAt(row, COLUNA_PATRIMONIOS);
					if(dadosPatrimonio == null)
					{
						dadosPatrimonio = new ArrayList<DadosPatrimonio>();
					}
				}
				else
				{
					dadosPatrimonio = new ArrayList<DadosPatrimonio>();	
				}
				MaterialPatrimonioService servicePatrimonioMaterial = new MaterialPatrimonioService();
				// While editing, only the row's stored entries are shown. Otherwise each
				// registered asset of the material is appended, and an asset whose check call
				// throws is skipped.
				if(!isAlterandoMaterial){// Se o material não estiver sendo alterado preenche o já vinculado
					if(patrimonios != null){
						for(int i=0; i<patrimonios.size();i++)
						{
							MaterialPatrimonioBean patrimonioBean = patrimonios.get(i);
							DadosPatrimonio auxAdiciona = null;
							try {
								auxAdiciona = new DadosPatrimonio(
										beanMat,
										patrimonioBean.getPatrimonio(),
										patrimonioBean.getSerie(),
										patrimonioBean.getNumeroNotaFiscal() == null ? "" : patrimonioBean.getNumeroNotaFiscal().toString(), 
										patrimonioBean.getSetor(),
										servicePatrimonioMaterial.podeAlterarPatrimonioMaterial(Variaveis.filialPadrao, beanMat.getCodigo().toString(), patrimonioBean.getPatrimonio()),
										false);
							} catch (Exception e) {
								continue;
							}
							dadosPatrimonio.add(auxAdiciona);
						}	
					}
				}
				Patrimonio p = null;
				if(!(tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO)){
					// Additions open the dialog with false and removals with true. Each case sets
					// a title giving the count to enter or to select.
					p = Patrimonio.novaInstancia(this.getTopLevelAncestor(), false);
					if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR){
						p.setTitle("Insira o(s) "+quantidade+" novo(s) patrimônio(s)");
					}else{
						p.setTitle("Insira os novos patrimônios");
					}
				}else{
					p = Patrimonio.novaInstancia(this.getTopLevelAncestor(), true);
					if(p != null){
						if(tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR)
							p.setTitle("Selecione o(s) "+quantidade+" patrimônio(s) a serem removido(s)");
						else
							p.setTitle("Selecione os patrimônios a serem removidos");
					}
				}
				if(p != null)
				{
					p.setUsuarioPodeCancelar(true);
					while(true)
					{
						// qtdeAnt is the entry count before the dialog opens. An upward alteration
						// must end with exactly qtdeAnt plus quantidade entries, so 4 existing
						// entries plus 2 to add must come back as 6.
						int qtdeAnt = dadosPatrimonio.size();
						p.setPatrimonios(dadosPatrimonio.size() == 0 ? null : dadosPatrimonio);
						p.setVisible(true);
						int qtde = 0;
						if(p.getOK()){
							dadosPatrimonio = p.getPatrimonios();
							for(int i=0;i<dadosPatrimonio.size();i++){
								if(dadosPatrimonio.get(i).isSelecionado()){
									qtde++;
								}
							}
							// Removals count only the selected entries, which must equal
							// quantidade exactly. With 3 to remove, selecting 2 or 4 shows a
							// message and reopens the dialog.
							if(qtde<quantidade && (tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO)){
								Funcoes.mensagem(this, "A quantidade de patrimônios selecionada é inferior à quantidade a ser removida.\nDeve-se selecionar "+Funcoes.formataDecimal(quantidade)+" patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								continue;
							}else if(qtde>quantidade && (tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO)){
								Funcoes.mensagem(this, "A quantidade de patrimônios selecionada é superior à quantidade a ser removida.\nDeve-se selecionar apenas "+Funcoes.formataDecimal(quantidade)+" patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								continue;
							}else if(dadosPatrimonio.size() < quantidade && tipoOperacao == TIPO_OPERACAO_INCLUSAO){
								Funcoes.mensagem(this, "A quantidade de patrimônios informada é inferior à quantidade a ser adicionada.\nDeve-se informar "+Funcoes.formataDecimal(quantidade)+" patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								continue;
							}else if(dadosPatrimonio.size() < quantidade + qtdeAnt && tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR){
								Funcoes.mensagem(this, "A quantidade de patrimônios informada é inferior à quantidade a ser adicionada.\nDeve-se informar "+Funcoes.formataDecimal(quantidade)+" patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								continue;
							}else if(dadosPatrimonio.size() > quantidade  && tipoOperacao == TIPO_OPERACAO_INCLUSAO){
								Funcoes.mensagem(this, "A quantidade de patrimônios informada é superior à quantidade a ser adicionada.\nDeve-se informar apenas "+Funcoes.formataDecimal(quantidade)+" patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								continue;
							}else if(dadosPatrimonio.size() > quantidade + qtdeAnt && tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR){
								Funcoes.mensagem(this, "A quantidade de patrimônios informada é superior à quantidade a ser adicionada.\nDeve-se informar apenas "+Funcoes.formataDecimal(quantidade)+" patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								continue;
							}
							// Entries become MaterialPatrimonioBean objects only when the material
							// had a list. Entries selected in a removal are marked inutilizado. An
							// empty invoice number becomes null, and any other value is parsed as
							// an Integer.
							ArrayList<MaterialPatrimonioBean> listaPatrimonios = new ArrayList<MaterialPatrimonioBean>();
							if(patrimonios!=null){
								for(int i = 0; i < dadosPatrimonio.size(); i++)
								{
									DadosPatrimonio dados = dadosPatrimonio.get(i);
									MaterialPatrimonioBean patrimonio = new MaterialPatrimonioBean();
									patrimonio.setFilial(beanMat.getFilial());
									patrimonio.setMaterial((MaterialVO) beanMat.toVO());
									patrimonio.setNumeroNotaFiscal(Funcoes.textoVazio(dados.getNotaFiscal()) ? null : Integer.valueOf(Integer.parseInt(dados.getNotaFiscal())));
									patrimonio.setSerie(dados.getSerie());
									patrimonio.setPatrimonio(dados.getPatrimonio());
									patrimonio.setSetor(dados.getSetor());
									if((tipoOperacao == TIPO_OPERACAO_ALTERACAO_SUBTRAIR || tipoOperacao == TIPO_OPERACAO_BAIXA || tipoOperacao == TIPO_OPERACAO_INUTILIZACAO ) && dados.isSelecionado())
									{
										patrimonio.setInutilizado(true);
									}
									else
									{
										patrimonio.setInutilizado(false);
									}
									listaPatrimonios.add(patrimonio);
								}
							}
							if(listaPatrimonios.size() > 0)
							{
								// Inclusion emptied the bean's list earlier, so the new assets are
								// merged with the ones stored for the material, reloaded through
								// getTodos. Other operations replace the list.
								if(tipoOperacao == TIPO_OPERACAO_INCLUSAO)
								{
									MaterialBean auxMat = null;
									try {
										auxMat = (MaterialBean) new MaterialService().getTodos(beanMat.getFilial().getCodigo().toString(), beanMat.getCodigo().toString(), null, null);
									} catch (Exception e) {
									}
									if(auxMat != null && auxMat.getPatrimonios() != null){
										auxMat.getPatrimonios().addAll(listaPatrimonios);
										beanMat.setPatrimonios(auxMat.getPatrimonios());
									}else{
										beanMat.setPatrimonios(listaPatrimonios);
									}
								}else{
									beanMat.setPatrimonios(listaPatrimonios);
								}
							}
							break;
						}else{
							// Cancelling warns the user, unless a row is being edited, and returns
							// null so that callers drop or keep the line.
							if(!isAlterandoMaterial){
								if(tipoOperacao == TIPO_OPERACAO_INCLUSAO || tipoOperacao == TIPO_OPERACAO_ALTERACAO_ADICIONAR)
								{
									Funcoes.mensagem(this, "Não é possível adicionar o(s) material(is) sem informar o(s) patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								}else{
									Funcoes.mensagem(this, "Não é possível remover o(s) material(is) sem selecionar o(s) patrimônio(s).", Funcoes.MENSAGEM_AVISO);
								}
							}
							return null;
						}
							
					}
				}
				return dadosPatrimonio;
			}
			if(patrimonios == null)
			{
				Funcoes.mensagem(this, "Não há patrimônios definidos para o material.\nConfigure os patrimônios do material no Cadastro de Material.", Funcoes.MENSAGEM_AVISO);
			}
			else
			{
				Funcoes.mensagem(this, "A quantidade de patrimônios definidos no Cadastro de Material\né inferior a "+Funcoes.formataDecimal(quantidade)+".\nConfigure os patrimônios em falta no Cadastro de Material.", Funcoes.MENSAGEM_AVISO);
			}
			textCodigoMaterial.selectAll();
			textCodigoMaterial.grabFocus();
		}
		return null;
	}
	
	/**
	 * Loads the selected row into the entry fields and points materialAux at the row's own
	 * MaterialBean. It also sets the editing flag, so the next OK finds the same row by material
	 * and cell and overwrites it.
	 */
	private void alterarMaterial(){
		int row = tableMaterial.getSelectedRow();
		if(row >= 0)
		{
			EstoqueManualMaterialBean material = (EstoqueManualMaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO);
			CelulaEstoqueVO celulaMaterial = (CelulaEstoqueVO) modeloMaterial.getValueAt(row, COLUNA_CELULA);
			MaterialBean beanMaterial = (MaterialBean) modeloMaterial.getValueAt(row, COLUNA_OBJETO_MATERIAL);
			isAlterandoMaterial = true;
			materialAux = beanMaterial;
			textCodigoMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
			labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
			textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade()));
			comboCelula.setSelectedItem(celulaMaterial);
			comboTipoOperacao.setSelectedItem(Tipos.getTipoOperacaoEstoque(material.getTipoOperacao()));
			controlaCampos();
			ScreenUtil.requisitarFoco(comboTipoOperacao);
		}
	}
	
	/**
	 * Shows the row popup centred horizontally on the table, at the vertical middle of the
	 * selected row.
	 */
	private void abrirPopup(){
		if(tableMaterial.getSelectedRowCount() > 0)
		{
			int x = (tableMaterial.getWidth() / 2) - (menuMaterial.getWidth() / 2);
			int y = (tableMaterial.getSelectedRow() * tableMaterial.getRowHeight()) + (tableMaterial.getRowHeight() / 2);
			menuMaterial.show(tableMaterial, x, y);
		}
	}
	
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
	
}
