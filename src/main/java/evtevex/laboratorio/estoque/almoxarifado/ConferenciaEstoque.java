/*
 * Stock count screen for one storage cell. The user picks a cell, then types each material's code
 * and counted quantity. Each grid row holds the current balance, the count and the difference,
 * plus two hidden objects: the ConferenciaEstoqueMaterialBean to save and the material with any
 * lots chosen. setMaterial and controlaCampos share the typing state (materialAux, saldoAux), and
 * status 2 enables editing. salvar turns the grid into a ConferenciaEstoqueBean and writes it
 * without commit, writes the lot links for rows that have lots, and then calls Conexao.arquivaSQL,
 * or Conexao.anulaSQL if anything throws.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.SaldoInsuficienteException;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.ConferenciaEstoqueLanctoEstoqueService;
import evtevex.service.estoque.ConferenciaEstoqueService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Conferência (contagem) de estoque de uma célula. Para cada material é informada a quantidade
 * contada; ao salvar, ConferenciaEstoqueService grava a conferência e lança a diferença entre a
 * quantidade contada e o saldo atual da célula (entrada ou saída).
 */
public class ConferenciaEstoque extends FrmCadPadrao
{
	private TTextField textCodigoMaterial = new TTextField(18, TTextField.TEXTO);														// Código do material
	private TTextField textQuantidade = new TTextField(12, TTextField.DECIMAL);															// Quantidade contada
	private JButton buttonBuscaMaterial = new JButton();
	private JButton buttonOK = new JButton("OK");
	private JLabel labelCelula = new JLabel("Célula:");
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelMaterial = new JLabel("Material:");
	private JLabel labelSaldo = new JLabel("  Saldo atual:");
	private JLabel labelQuantidade = new JLabel("  Qtde. contada:");
	private JLabel labelDescData = new JLabel();
	private JLabel labelDescUsuario = new JLabel();
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelDescSaldo = new JLabel();
	private JComboBox comboCelula = new JComboBox();																	// Células do estoque
	private JTextArea areaObservacao = new JTextArea();
	/**
	 * Only six columns have headers, but adicionaMaterial builds each row with eight values. Index
	 * 6 and index 7 carry the objects used by salvar and getBeanPreenchido.
	 */
	private ModeloGridTable modeloMaterial = new ModeloGridTable(new String[] {"Código", "Material", "Unid.", "Qtde. atual", "Qtde. contada", "Diferença"});
	private JTable tableMaterial = new JTable(modeloMaterial);

	private MaterialBean materialAux = null;																			// Material em digitação
	private Double saldoAux = null;																						// Saldo atual do material em digitação na célula
	/**
	 * novo sets both values, getBeanPreenchido copies them into the saved conference, and
	 * limparCampos resets them to null.
	 */
	private Date dataAux = null;
	private UsuarioVO usuarioAux = null;

	/**
	 * adicionaMaterial looks up this column with localizar to find a row that already exists for
	 * the same material.
	 */
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_OBJETO = 6;																				// ConferenciaEstoqueMaterialBean da linha (sem título)
	private final int COLUNA_OBJETO_MATERIAL = 7;																		// MaterialBean com os lotes informados (sem título)

	public static long getModuloAcesso()	{return Long.parseLong("1200300500");}

	/**
	 * The combo is filled inside montaTela before limparCampos runs. The second controlaCampos is
	 * needed because limparCampos calls it before status 1 is set.
	 */
	public ConferenciaEstoque()
	{
		montaTela();
		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	/**
	 * Builds four stacked rows (header, material entry, grid, observation) and then attaches the
	 * listeners.
	 */
	private void montaTela()
	{
		Funcoes.criaBarraDescricao(this, "Conferência de Estoque", "Contagem dos materiais e ajuste do saldo da célula de estoque", "estoque/conferencia_estoque.jpg");
		ScreenUtil.setBorda(new Component[] { labelDescricaoMaterial, labelDescData, labelDescUsuario, labelDescSaldo }, new TitledBorder(""));
		// Editing and deleting a saved count are not offered, which matches the empty editar and
		// excluir.
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);

		// The cells are loaded before the combo's ItemListener is attached, so the initial
		// setSelectedIndex triggers no saldo reload.
		buscaCelulasCombo();

		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Cabeçalho: data, usuário e célula
		JPanel panelCabecalho = new JPanel(new GridBagLayout());
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		panelCabecalho.add(labelData, c);
		labelDescData.setPreferredSize(new Dimension(130, 20));
		labelDescData.setMinimumSize(new Dimension(130, 20));
		panelCabecalho.add(labelDescData, c);
		c.insets = new Insets(1, 20, 1, 1);
		panelCabecalho.add(labelUsuario, c);
		c.insets = new Insets(1, 1, 1, 1);
		labelDescUsuario.setPreferredSize(new Dimension(100, 20));
		labelDescUsuario.setMinimumSize(new Dimension(100, 20));
		panelCabecalho.add(labelDescUsuario, c);
		c.insets = new Insets(1, 20, 1, 1);
		labelCelula.setDisplayedMnemonic('l');
		labelCelula.setLabelFor(comboCelula);
		panelCabecalho.add(labelCelula, c);
		c.insets = new Insets(1, 1, 1, 1);
		comboCelula.setPreferredSize(new Dimension(200, 20));
		comboCelula.setMinimumSize(new Dimension(200, 20));
		panelCabecalho.add(comboCelula, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// The empty label takes all the extra width, which keeps the header fields packed to the
		// left.
		panelCabecalho.add(new JLabel(), c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(panelCabecalho, c);

		// Digitação do material
		JPanel panelMaterial = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setLabelFor(textCodigoMaterial);
		panelMaterial.add(labelMaterial, c);
		textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
		textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
		panelMaterial.add(textCodigoMaterial, c);
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		panelMaterial.add(buttonBuscaMaterial, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		labelDescricaoMaterial.setPreferredSize(new Dimension(100, 20));
		labelDescricaoMaterial.setMinimumSize(new Dimension(100, 20));
		panelMaterial.add(labelDescricaoMaterial, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelMaterial.add(labelSaldo, c);
		labelDescSaldo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelDescSaldo.setPreferredSize(new Dimension(90, 20));
		labelDescSaldo.setMinimumSize(new Dimension(90, 20));
		panelMaterial.add(labelDescSaldo, c);
		labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textQuantidade);
		panelMaterial.add(labelQuantidade, c);
		textQuantidade.setPreferredSize(new Dimension(90, 20));
		textQuantidade.setMinimumSize(new Dimension(90, 20));
		panelMaterial.add(textQuantidade, c);
		buttonOK.setMnemonic('K');
		buttonOK.setMargin(new Insets(1, 1, 1, 1));
		buttonOK.setPreferredSize(new Dimension(40, 20));
		buttonOK.setMinimumSize(new Dimension(40, 20));
		panelMaterial.add(buttonOK, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(panelMaterial, c);

		// Grid dos materiais conferidos
		JScrollPane scrollMaterial = new JScrollPane(tableMaterial);
		scrollMaterial.setBorder(new TitledBorder("Materiais conferidos"));
		modeloMaterial.setColumnSize(new int[] {80, 0, 60, 100, 100, 100}, tableMaterial);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(scrollMaterial, c);

		// Observação
		areaObservacao.setLineWrap(true);
		areaObservacao.setWrapStyleWord(true);
		JScrollPane scrollObservacao = new JScrollPane(areaObservacao);
		scrollObservacao.setBorder(new TitledBorder("Observação"));
		scrollObservacao.setPreferredSize(new Dimension(100, 70));
		scrollObservacao.setMinimumSize(new Dimension(100, 70));
		c.gridy = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		painelCentral.add(scrollObservacao, c);

		// Um código vazio limpa o material em digitação; código inexistente mostra "Não cadastrado".
		textCodigoMaterial.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				if(Funcoes.textoVazio(textCodigoMaterial))
				{
					setMaterial(null);
					return;
				}
				MaterialBean material = null;
				try {
					// Any exception from the lookup is handled the same way as a material that is
					// not found.
					material = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textCodigoMaterial.getText(), null, null, false, false);
				} catch (Exception e1) {
					material = null;
				}
				setMaterial(material);
				if(material == null)
				{
					labelDescricaoMaterial.setText("Não cadastrado");
					textCodigoMaterial.clear();
				}
				else if(textQuantidade.isEnabled() && textQuantidade.isFocusable())
				{
					ScreenUtil.requisitarFoco(textQuantidade);
				}
			}
		});

		buttonBuscaMaterial.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaMaterial);
		buttonBuscaMaterial.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A null result means the search was closed without a choice, and the current
				// material is then left as it is.
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if(hash != null)
				{
					MaterialBean bean = null;
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null, false, false);
					} catch (Exception e1) {
						// This path differs from the focus path: a failed lookup shows a warning
						// and returns before setMaterial, so the material being typed is kept.
						Funcoes.mensagem(ConferenciaEstoque.this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
						return;
					}
					setMaterial(bean);
					if(bean == null)
					{
						labelDescricaoMaterial.setText("Não cadastrado");
					}
					else if(textQuantidade.isEnabled() && textQuantidade.isFocusable())
					{
						ScreenUtil.requisitarFoco(textQuantidade);
					}
				}
			}
		});

		// Trocar a célula recarrega o saldo do material em digitação.
		comboCelula.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Changing the selection fires DESELECTED for the old item and SELECTED for the
				// new one. Filtering on SELECTED reloads the balance once, for the new cell.
				if(e.getStateChange() == ItemEvent.SELECTED && materialAux != null)
				{
					setMaterial(materialAux);
				}
			}
		});

		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				adicionaMaterial();
			}
		});

		tableMaterial.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Rows can be deleted only in status 2. Removing the last row lets controlaCampos
				// unlock the cell combo again.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && getStatus() == 2)
				{
					int row = tableMaterial.getSelectedRow();
					if(row > -1 && Funcoes.mensagem(ConferenciaEstoque.this, "Deseja remover?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
					{
						modeloMaterial.removeLine(row);
						controlaCampos();
						ScreenUtil.requisitarFoco(textCodigoMaterial);
					}
				}
			}
		});
	}

	/**
	 * Guarda o material em digitação e mostra seu saldo atual na célula selecionada. Sem saldo
	 * registrado na célula, o saldo é zero.
	 */
	private void setMaterial(MaterialBean material)
	{
		materialAux = material;
		// saldoAux and the label are cleared first, so a failed balance lookup leaves them empty
		// rather than showing the previous material's balance.
		saldoAux = null;
		labelDescSaldo.setText("");
		if(material == null)
		{
			textCodigoMaterial.clear();
			labelDescricaoMaterial.setText("");
		}
		else
		{
			textCodigoMaterial.setText(String.valueOf(material.getCodigo()));
			labelDescricaoMaterial.setText(material.getDescricao());
			saldoAux = buscaSaldo(material);
			if(saldoAux != null)
			{
				labelDescSaldo.setText(Funcoes.formataDecimal(saldoAux));
			}
		}
		controlaCampos();
	}

	/**
	 * Saldo atual do material na célula selecionada, 0 quando não há saldo e null se a busca falhar.
	 */
	private Double buscaSaldo(MaterialBean material)
	{
		// With no cell selected there is nothing to query, and callers treat the null as a reason
		// to stop.
		if(comboCelula.getSelectedIndex() < 0)
		{
			return null;
		}
		try {
			SaldoEstoqueCelulaBean saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(Variaveis.filialPadrao, material.getCodigo().toString(), ((CelulaEstoqueVO) comboCelula.getSelectedItem()).getCodigo().toString());
			// A material with no balance row in the cell counts as 0, so a count of 5 for it gives
			// a difference of +5.
			return (saldo == null || saldo.getSaldo() == null) ? 0D : saldo.getSaldo();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar saldo atual em estoque do material na célula.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Inclui (ou substitui, se já estiver na grid) o material em digitação com a quantidade contada.
	 */
	private void adicionaMaterial()
	{
		if(materialAux == null)
		{
			Funcoes.mensagem(this, "Nenhum material foi selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoMaterial);
			return;
		}
		if(comboCelula.getSelectedIndex() < 0)
		{
			Funcoes.mensagem(this, "Nenhuma célula foi selecionada.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		if(textQuantidade.getText().isEmpty())
		{
			Funcoes.mensagem(this, "A quantidade contada deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textQuantidade);
			return;
		}
		Double qtdeContada = Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText()));
		// A count of zero is accepted, which records that the material ran out in the cell.
		if(qtdeContada < 0)
		{
			Funcoes.mensagem(this, "A quantidade contada não pode ser negativa.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textQuantidade);
			return;
		}
		// O saldo é lido de novo, pois pode ter mudado desde a escolha do material.
		Double qtdeAtual = buscaSaldo(materialAux);
		// A null here means the balance lookup failed, after its error was shown, or that no cell
		// was selected. The row is not added and the typed values stay.
		if(qtdeAtual == null)
		{
			return;
		}

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		ConferenciaEstoqueMaterialBean material = new ConferenciaEstoqueMaterialBean();
		material.setFilial(filial);
		material.setMaterial((MaterialVO) materialAux.toVO());
		material.setQuantidadeAtual(qtdeAtual);
		material.setQuantidadeNova(qtdeContada);

		// Sobra de estoque entra como entrada: pede o custo unitário como na manutenção de estoque.
		double diferenca = qtdeContada - qtdeAtual;
		// The parameter value "N" turns the price prompt off.
		if(diferenca > 0 && !ParametrosGerais.getPerguntarValorEstoque().equals("N"))
		{
			PerguntarValorEstoque tela = new PerguntarValorEstoque(Laboratorio.getInstancia(), materialAux.getCodigo().toString(), Funcoes.formataDecimal(diferenca));
			tela.setVisible(true);
			material.setValorUnitario(tela.getValorUnitario());
		}
		// O ajuste é uma alteração de estoque: pede a análise crítica quando o parâmetro exige.
		if(diferenca != 0 && ParametrosGerais.isSolicitaAnaliseCriticaMovimentarMateriaisEstoque())
		{
			DialogoAnaliseCritica analiseCritica = DialogoAnaliseCritica.novaInstancia(Laboratorio.getInstancia());
			analiseCritica.setVisible(true);
			// If the analysis dialog is not confirmed, the row is still added, only without an
			// analysis.
			if(analiseCritica.getOK())
			{
				material.getMaterial().setAnaliseCritica(analiseCritica.getAnalise());
			}
		}
		// Material com lote: a diferença entra ou sai dos lotes da célula, como na manutenção de estoque.
		boolean lotes = diferenca != 0 && Boolean.TRUE.equals(materialAux.getSolicitarLote());
		// If the lot dialog is cancelled, the method returns before setMaterial(null), so the
		// material and the quantity stay in the fields for another try.
		if(lotes && !solicitarLotes(materialAux, diferenca))
		{
			Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		// The first six values follow the grid header. The material goes in column 7 only when
		// lots were asked for, and salvar skips rows where that column is null.
		Object[] linha = new Object[] {
				materialAux.getCodigo(),
				materialAux.getDescricao(),
				materialAux.getUnidadeMedida() != null ? materialAux.getUnidadeMedida().getCodigo() : "",
				Funcoes.formataDecimal(qtdeAtual),
				Funcoes.formataDecimal(qtdeContada),
				Funcoes.formataDecimal(diferenca),
				material,
				lotes ? materialAux : null};
		// The code is compared as text. When the material is already in the grid, every cell of
		// its row is overwritten, so the last count entered for a material is the one saved.
		int row = modeloMaterial.localizar(COLUNA_CODIGO, String.valueOf(materialAux.getCodigo()));
		if(row > -1)
		{
			for(int i = 0; i < linha.length; i++)
			{
				modeloMaterial.setValueAt(linha[i], row, i);
			}
		}
		else
		{
			modeloMaterial.addLine(linha);
		}
		// Clearing the entry and returning focus to the code field gets the screen ready for the
		// next material.
		textQuantidade.setText("");
		setMaterial(null);
		ScreenUtil.requisitarFoco(textCodigoMaterial);
	}

	/**
	 * Diálogo dos lotes da célula: os que recebem a sobra ou de onde sai a falta. Uma falta numa célula sem lote
	 * com saldo não pede lotes. Falso quando o diálogo é cancelado.
	 */
	private boolean solicitarLotes(MaterialBean matBean, double diferenca)
	{
		// adicionaMaterial has already checked that a cell is selected, so celula is not null
		// here.
		CelulaEstoqueVO celula = (CelulaEstoqueVO) comboCelula.getSelectedItem();
		try {
			// If loading the lots fails, the error is shown and the method carries on with
			// whatever lots matBean already holds.
			new MaterialService().carregarLotesMaterial(matBean, false);
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		// The lot quantity in the cell is reduced by the consumed quantity for a surplus, or by
		// the original consumed quantity for a shortage. Example: lots holding 10 with nothing
		// consumed give 10.
		Double qtdeOriginal = matBean.getQuantidadeLotes(celula) - (diferenca > 0 ? matBean.getQuantidadeConsumidaLotes(celula) : matBean.getQuantidadeConsumidaOriginalLotes(celula));
		if(diferenca < 0 && qtdeOriginal <= 0)
		{
			// The lots are set to null so that salvar skips lot writing for this row, while
			// adicionaMaterial still stores the material in column 7.
			matBean.setLotes(null);
			return true;
		}
		// A surplus opens the dialog in add mode with the difference as the amount to place. A
		// shortage opens it in remove mode with the amount made positive, so -3 is passed as 3.
		SolicitarLoteMaterial lote = new SolicitarLoteMaterial(Laboratorio.getInstancia(), matBean.getCodigo(), matBean.getDescricao(),
				matBean.getUnidadeMedida().getCodigo(), matBean.getFichaTecnica(), matBean.getLotes(),
				diferenca > 0 ? SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE : SolicitarLoteMaterial.TIPO_OPERACAO_REMOVER_LOTE, qtdeOriginal,
				diferenca > 0 ? diferenca : null, diferenca < 0 ? -diferenca : null, qtdeOriginal, celula, false, null, false);
		lote.setVisible(true);
		if(!lote.getOK())
		{
			return false;
		}
		// matBean is materialAux, so these lots travel with the object that adicionaMaterial
		// places in the hidden column.
		matBean.setLotes(lote.getLotes());
		return true;
	}

	/**
	 * Fills the combo with the branch's cells and selects one. If loading fails the combo stays
	 * empty, and adicionaMaterial and validaCampos then reject any work.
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
		if(lista != null && !lista.isEmpty())
		{
			// Célula da estação, ou a padrão da filial.
			int posSelecionada = 0;
			// A null station parameter is treated like an empty one, which means "use the cell
			// flagged as default".
			String celulaEstoqueEstacao = ParametrosLocais.getParametro("celulaEstoque") == null ? "" : ParametrosLocais.getParametro("celulaEstoque");
			for(int i = 0; i < lista.size(); i++)
			{
				CelulaEstoqueBean bean = lista.get(i);
				comboCelula.addItem(bean.toVO());
				// Example: with the parameter "5", the cell whose code is 5 is chosen. With no
				// parameter, the last cell flagged padrao wins, because the loop keeps overwriting
				// the position. If nothing matches, index 0 stays selected.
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
			comboCelula.setSelectedIndex(posSelecionada);
		}
	}

	/**
	 * setMaterial(null) runs last, and its controlaCampos call brings the field states in line
	 * with the cleared grid.
	 */
	private void limparCampos()
	{
		labelDescData.setText("");
		labelDescUsuario.setText("");
		textQuantidade.setText("");
		areaObservacao.setText("");
		modeloMaterial.clear();
		dataAux = null;
		usuarioAux = null;
		setMaterial(null);
	}

	/**
	 * A célula fica travada depois que há material na grid, pois toda a conferência é de uma célula.
	 */
	private void controlaCampos()
	{
		boolean habilitar = getStatus() == 2;
		// The combo can be changed only while the grid is empty, because every row's balance and
		// lots belong to the selected cell.
		comboCelula.setEnabled(habilitar && modeloMaterial.getRowCount() == 0);
		textCodigoMaterial.setEnabled(habilitar);
		buttonBuscaMaterial.setEnabled(habilitar);
		// The quantity field and OK need a material being typed, because adicionaMaterial works on
		// materialAux.
		textQuantidade.setEnabled(habilitar && materialAux != null);
		buttonOK.setEnabled(habilitar && materialAux != null);
		tableMaterial.setEnabled(habilitar);
		areaObservacao.setEnabled(habilitar);
	}

	public void novo()
	{
		limparCampos();
		setStatus(2);
		controlaCampos();
		// The date and time are taken when the count starts, not when it is saved. The user comes
		// from Variaveis.login.
		dataAux = new Date();
		labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dataAux));
		usuarioAux = new UsuarioVO();
		usuarioAux.setCodigo(Variaveis.login);
		labelDescUsuario.setText(usuarioAux.getCodigo());
		ScreenUtil.requisitarFoco(textCodigoMaterial);
	}

	public void cancelar()
	{
		// If the answer is not yes, nothing changes and editing goes on.
		if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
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

	public void fechar()
	{
		// In status 1 the window closes at once. In status 2 the user must confirm first, and
		// otherwise the window stays open.
		if(getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			setVisible(false);
		}
	}

	public boolean validaCampos()
	{
		if(comboCelula.getSelectedIndex() < 0)
		{
			Funcoes.mensagem(this, "Nenhuma célula foi selecionada.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		if(modeloMaterial.getRowCount() == 0)
		{
			Funcoes.mensagem(this, "Nenhum material foi conferido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoMaterial);
			return false;
		}
		return true;
	}

	/**
	 * Grava a conferência numa transação; o serviço lança as diferenças no estoque.
	 */
	public void salvar()
	{
		if(!validaCampos())
		{
			return;
		}
		try {
			ConferenciaEstoqueBean bean = getBeanPreenchido();
			// getBeanPreenchido sets no code, so the lookup below depends on this write having
			// filled in bean.getCodigo(). Nothing is committed before arquivaSQL.
			new ConferenciaEstoqueService().gravaAutoCopiaSemCommit(bean, 0, Variaveis.filialPadrao, null);
			// Os lotes ficam ligados ao lançamento do ajuste e são gravados com o material, como na manutenção de estoque.
			MaterialService serviceMaterial = new MaterialService();
			for(int i = 0; i < modeloMaterial.getRowCount(); i++)
			{
				MaterialBean matBean = (MaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO_MATERIAL);
				// Only rows whose column 7 holds a material with a lot list need lot links.
				if(matBean == null || matBean.getLotes() == null)
				{
					continue;
				}
				// Fetches the stock entry that the write above made for this conference and
				// material. The lots are tied to that entry.
				LancamentoEstoqueVO lancto = new ConferenciaEstoqueLanctoEstoqueService().getConferenciaEstoqueLanctoEstoque(Variaveis.filialPadrao, bean.getCodigo().toString(), matBean.getCodigo().toString()).getLancamentoEstoque();
				for(MaterialLoteBean lote : matBean.getLotes())
				{
					// For a lot that is not removed: a new lot, or any lot on an exit entry ("S"),
					// goes through the altered-entry path. A lot that is only altered goes through
					// the plain path. A removed lot gets no link.
					if(!lote.getRemovido() && (lote.getInserir() || lancto.getTipo().equalsIgnoreCase("S")))
					{
						serviceMaterial.gerarMaterialLoteLancEstoqueAlterado(bean.getFilial(), lancto, lote);
					}
					else if(!lote.getRemovido() && lote.getAlterar())
					{
						serviceMaterial.gerarMaterialLoteLancEstoque(bean.getFilial(), lancto, lote);
					}
				}
				serviceMaterial.gravaAutoCopiaSemCommit(matBean, 1, Variaveis.filialPadrao, null);
			}
			// The commit comes only after the conference and all lot and material writes succeed.
			// The screen then returns to status 1.
			Conexao.arquivaSQL();
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception e) {
			try {
				// A failure of the rollback itself is ignored, so the user still sees the original
				// error.
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			if(e instanceof SaldoInsuficienteException)
			{
				// The grid is not cleared, so the user can adjust the counts and save again.
				Funcoes.mensagem(this, "Não há saldo em estoque na célula suficiente para realizar o lançamento de saida. ", Funcoes.MENSAGEM_AVISO);
				return;
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível salvar a conferência de estoque.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	private ConferenciaEstoqueBean getBeanPreenchido()
	{
		ConferenciaEstoqueBean bean = new ConferenciaEstoqueBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setFilial(filial);
		bean.setDataHora(dataAux);
		bean.setObservacao(areaObservacao.getText());
		bean.setUsuario(usuarioAux);
		bean.setCelulaEstoque((CelulaEstoqueVO) comboCelula.getSelectedItem());
		ArrayList<ConferenciaEstoqueMaterialBean> materiais = new ArrayList<ConferenciaEstoqueMaterialBean>();
		for(int i = 0; i < modeloMaterial.getRowCount(); i++)
		{
			// The beans are collected in grid order from hidden column 6, one per counted
			// material.
			materiais.add((ConferenciaEstoqueMaterialBean) modeloMaterial.getValueAt(i, COLUNA_OBJETO));
		}
		bean.setMateriais(materiais);
		return bean;
	}

	public String getRetornoParaPesquisa()
	{
		return null;
	}

	public String getCampoRetornoParaPesquisa()
	{
		return null;
	}
}
