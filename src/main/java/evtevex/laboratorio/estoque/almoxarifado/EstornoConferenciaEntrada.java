/*
 * Reverses an incoming-goods check (conferência de entrada). The user presses Novo and picks a
 * conference by typing its code, by the search dialog or by F2, and its materials fill the table.
 * Loading writes the current date and login as the cancellation on the bean. It also asks the
 * stock-posting service whether each material row may be reversed, and blocked rows are painted
 * red. Estornar counts the blocked rows, warns or aborts, asks for confirmation and calls the
 * service. The field status and the loaded conferenciaAux decide which controls are enabled,
 * through controlaCampos, which every state change calls afterwards.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.service.estoque.ConferenciaEntradaLanctoEstoqueService;
import evtevex.service.estoque.ConferenciaEntradaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

public class EstornoConferenciaEntrada extends FrmPadrao implements ActionListener
{
	/**
	 * Foreground for rows whose bean says they cannot be reversed; the legend swatch uses it too,
	 * so both match.
	 */
	private Color COR_NAO_PODE_ESTORNAR = Color.RED;

	private JButton buttonBuscaConferencia = ComponenteFactory.novoJButton(this, true);
	private JButton buttonCancelar;
	private JButton buttonEstornar;
	private JButton buttonFechar;
	private JButton buttonNovo;
	private JScrollPane scrollMaterial;
	private JLabel labelCodigo;
	private JLabel labelData;
	private JLabel labelDescData;
	private JLabel labelDescUsuario;
	private JLabel labelUsuario;
	private JPanel panelBotoes;
	private JPanel panelCentro;
	private JPanel panelMaterial;
	private JTable tabela;
	private TTextField textCodigoConferencia = new TTextField(8, TTextField.INTEIRO);

	/**
	 * The last column holds each row's ConferenciaEntradaMaterialBean. It stays in the model so
	 * code can read it with findColumn("Objeto"), but it is removed from the table's view.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Código", "Material", "Solicitado", "Recebido", "Célula destino", "Objeto"})
	{
		// The model is registered as a mouse listener on the header, so after a header click the
		// view column is removed again if it was rebuilt.
		@Override
		public void mouseClicked(MouseEvent e)
		{
			super.mouseClicked(e);
			try
			{
				if(tabela != null)
				{
					// getColumn throws when the column is already gone from the view; the catch
					// absorbs that case.
					tabela.removeColumn(tabela.getColumn("Objeto"));
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// A structure change rebuilds the view columns from the model, which would bring Objeto
		// back into view.
		@Override
		public void fireTableStructureChanged()
		{
			super.fireTableStructureChanged();
			try
			{
				if(tabela != null)
				{
					tabela.removeColumn(tabela.getColumn("Objeto"));
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	/**
	 * The conference being reversed; null while none is loaded. Only pesquisaConferencia sets it,
	 * and limparCampos clears it.
	 */
	private ConferenciaEntradaBean conferenciaAux;
	/*
	 * 1 -> nada
	 * 2 -> inclusão
	 * 3 -> alteração
	 */
	private int status = 1;


	public EstornoConferenciaEntrada()
	{
		montaTela();
	}


	private void montaTela()
	{
		setLayout(new BorderLayout());
		JPanel panelCentro = new JPanel(new GridBagLayout());
		
		Funcoes.criaBarraDescricao(
				this,
				"Estorno de Conferência de Entrada",
				"Estorno de lançamentos realizados pela Conferência de Entrada de materiais",
				"estoque/estorno_conferencia_entrada.jpg");
		add(panelCentro, BorderLayout.CENTER);
		
		labelCodigo = new JLabel();
		labelData = new JLabel();
		labelDescData = new JLabel();
		labelUsuario = new JLabel();
		labelDescUsuario = new JLabel();
		panelMaterial = new JPanel();
		tabela = new JTable(modelo);
		scrollMaterial = new JScrollPane(tabela);
		panelBotoes = new JPanel();
		buttonNovo = new JButton();
		buttonEstornar = new JButton();
		buttonCancelar = new JButton();
		buttonFechar = new JButton();
		GridBagConstraints gridBagConstraints = null;

		//tabela
		modelo.setColumnSize(new int[] {70, 0, 90, 90, 0, 0}, tabela);
		tabela.getTableHeader().addMouseListener(modelo);
		// Rendering every Object cell through EstornoRenderer lets the red marking cover all
		// columns of a blocked row.
		tabela.setDefaultRenderer(Object.class, new EstornoRenderer());

		panelCentro.setLayout(new GridBagLayout());

		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		//código
		textCodigoConferencia.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				if(
						!textCodigoConferencia.getText().isEmpty()
						&& (conferenciaAux == null || !textCodigoConferencia.getText().equalsIgnoreCase(conferenciaAux.getCodigo().toString())))
				{
					pesquisaConferencia(textCodigoConferencia.getText());
				}
			}
		});

		labelCodigo.setText("Código:");
		labelCodigo.setDisplayedMnemonic('d');
		labelCodigo.setLabelFor(textCodigoConferencia);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		panelCentro.add(labelCodigo, gridBagConstraints);
		
		textCodigoConferencia.setMinimumSize(new Dimension(70, 20));
		textCodigoConferencia.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		panelCentro.add(textCodigoConferencia, gridBagConstraints);

		
		buttonBuscaConferencia.setMaximumSize(new Dimension(20, 20));
		buttonBuscaConferencia.setMinimumSize(new Dimension(20, 20));
		buttonBuscaConferencia.setPreferredSize(new Dimension(20, 20));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		panelCentro.add(buttonBuscaConferencia, gridBagConstraints);

		labelData.setText("Data:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
		panelCentro.add(labelData, gridBagConstraints);

		labelDescData.setBorder(BorderFactory.createTitledBorder(""));
		labelDescData.setMinimumSize(new Dimension(50, 20));
		labelDescData.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelCentro.add(labelDescData, gridBagConstraints);

		labelUsuario.setText("Usuário:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
		panelCentro.add(labelUsuario, gridBagConstraints);

		labelDescUsuario.setBorder(BorderFactory.createTitledBorder(""));
		labelDescUsuario.setMinimumSize(new Dimension(50, 20));
		labelDescUsuario.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelCentro.add(labelDescUsuario, gridBagConstraints);

		panelMaterial.setBorder(BorderFactory.createTitledBorder("Materiais"));
		panelMaterial.setLayout(new BorderLayout());

		panelMaterial.add(scrollMaterial, BorderLayout.CENTER);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		panelCentro.add(panelMaterial, gridBagConstraints);

		panelBotoes.setLayout(new BorderLayout());
		
		JPanel panelBotoesDireta = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel panelLegenda = new JPanel();
		montaLegenda(panelLegenda);
		
		panelBotoes.add(panelBotoesDireta, BorderLayout.EAST);
		panelBotoes.add(panelLegenda, BorderLayout.WEST);

		buttonNovo.addActionListener(this);
		buttonNovo.setText("Novo");
		buttonNovo.setMnemonic('N');
		panelBotoesDireta.add(buttonNovo);

		buttonEstornar.addActionListener(this);
		buttonEstornar.setText("Estornar");
		buttonEstornar.setMnemonic('E');
		panelBotoesDireta.add(buttonEstornar);

		buttonCancelar.addActionListener(this);
		buttonCancelar.setText("Cancelar"); // NOI18N
		buttonCancelar.setMnemonic('C');
		panelBotoesDireta.add(buttonCancelar);

		buttonFechar.addActionListener(this);
		buttonFechar.setText("Fechar"); // NOI18N
		buttonFechar.setMnemonic('F');
		panelBotoesDireta.add(buttonFechar);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelCentro.add(panelBotoes, gridBagConstraints);

		// Runs with status 1, so only Novo and Fechar start enabled.
		controlaCampos();
		modelo.ordenarColuna(modelo.findColumn("Material"));
	}
	
	/**
	 * Builds the legend: a 10x10 red square with a black border and a small-font label beside it,
	 * placed on one row by advancing gridx.
	 */
	private void montaLegenda(JPanel panel) {
		if(panel != null) {
			panel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			// seta a estrutura padrão
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(1, 1, 1, 1);
			c.weightx = 0;
			c.weighty = 0;

			// -------------------------------------------

			JPanel panelLegenda = new JPanel();
			
			panelLegenda.setPreferredSize(new Dimension(10, 10));
			panelLegenda.setBackground(COR_NAO_PODE_ESTORNAR);
			panelLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			
			panel.add(panelLegenda, c);
			
			JLabel labelLegenda = new JLabel("Não é possível estornar");
			
			// define a fonte padrão com o tamanho menor
			Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
			labelLegenda.setFont(font);
			
			c.gridx += 1;
			panel.add(labelLegenda, c);
		}
	}
	
	
	private int getStatus()
	{
		return status;
	}


	private void setStatus(int status)
	{
		this.status = status;
	}


	/**
	 * Maps status and conferenciaAux to enabled controls. Example: status 2 with nothing loaded
	 * enables the code field, the search button and Cancelar. Once a conference loads, the field
	 * and search turn off and Estornar turns on. Status 1 enables only Novo and Fechar.
	 */
	private void controlaCampos()
	{
		//-- booleanos -->
		boolean habilitar = (getStatus() == 2 || getStatus() == 3);

		textCodigoConferencia.setEnabled(habilitar && conferenciaAux == null);
		buttonBuscaConferencia.setEnabled(habilitar && conferenciaAux == null);
		buttonCancelar.setEnabled(status == 2);
		
		buttonNovo.setEnabled(status == 1);
		buttonFechar.setEnabled(status == 1);
		buttonEstornar.setEnabled(status == 2 && conferenciaAux != null);
	}


	/**
	 * Returns a fixed module code as a long; being static, it can be read without building the
	 * screen.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("1200300400");
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == buttonFechar)
		{
			fechar();
		}
		else if(e.getSource() == buttonNovo)
		{
			novo();
		}
		else if(e.getSource() == buttonCancelar)
		{
			cancelar();
		}
		else if(e.getSource() == buttonBuscaConferencia)
		{
			pesquisaConferencia();
		}
		else if(e.getSource() == buttonEstornar)
		{
			estornarConferencia();
		}
	}


	/**
	 * Reverses the loaded conference. Blocked rows are counted first. If every row is blocked, a
	 * warning is shown and nothing else happens. If only some are blocked, a warning is shown and
	 * the user may still confirm. With 5 rows and 2 blocked, the partial warning appears and then
	 * the confirmation. With 5 of 5 blocked, it returns after the warning. An empty table counts 0
	 * and goes straight to confirmation.
	 */
	private void estornarConferencia()
	{
		//verifica quantos materiais não podem ser estornados
		int problemasEstorno = getProblemasEstorno();
		
		//lança a mensagem em cima da mensagem "estornar tudo", caso isso não for possível
		if(problemasEstorno > 0) {
			if(problemasEstorno == modelo.getRowCount()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhuma entrada de material poderá ser estornada, pois, há movimentação após a conferência de entrada para todos os materiais.\n"
						+ "É necessário fazer os ajustes manualmente.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			//caso seja apenas alguns materiais que não poderão ser estornados
			else {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Algumas entradas de material não poderão ser estornadas, pois, há movimentação após a conferência de entrada.\n"
						+ "É necessário fazer os ajustes manualmente.", Funcoes.MENSAGEM_AVISO);
			}
		}
		
		// The confirmation uses this frame as parent, while the warnings above use the main
		// application window.
		int resp = Funcoes.mensagem(this, "Deseja realmente estornar a Conferência de Entrada?", Funcoes.MENSAGEM_PERGUNTA);
		// Only YES_OPTION goes ahead with the reversal.
		if(resp == JOptionPane.YES_OPTION)
		{
			//estorna a conferência
			try
			{
				ConferenciaEntradaService service = new ConferenciaEntradaService();
				// Conexao.arquivaSQL runs only when the service returns true; a false result shows
				// nothing and leaves the screen as it is.
				if(service.estornaConferencia(conferenciaAux))
				{
					Conexao.arquivaSQL();
					Funcoes.mensagem(this, "Conferência estornada com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
					
					// After success the screen returns to idle with every field and row cleared.
					setStatus(1);
					limparCampos();
					controlaCampos();
				}
			}
			catch(Exception e)
			{
				// Any exception calls Conexao.anulaSQL before the error dialog; an SQLException
				// from that call is ignored, so the original error is still shown.
				try
				{
					Conexao.anulaSQL();
				}
				catch(SQLException e1)
				{}
				
				ErrorLogger.mostraMensagem(this, "Não foi possível estornar a conferência de entrada.\n" + e.getMessage(), e.getStackTrace());
				return;
			}	
		}
	}
	
	
	/**
	 * Método que verifica quantos materiais não poderão ser estornados
	 * 
	 * */
	private int getProblemasEstorno() {
		int qtde = 0;
		ConferenciaEntradaMaterialBean bean = null;
		for(int i = 0; i < modelo.getRowCount(); i++) {

			bean = (ConferenciaEntradaMaterialBean)modelo.getValueAt(i, modelo.findColumn("Objeto"));
			if(!bean.getPodeEstornar()) {
				qtde += 1;
			}

		}
		return qtde;
	}
	
	
	
	/**
	 * For each row, looks up the stock postings of that material in this conference by branch,
	 * conference and material codes, and stores on the bean whether they can be reversed. A lookup
	 * error is reported for that row alone and leaves that bean's flag unchanged.
	 */
	private void verificaProblemasEstorno() {

		ConferenciaEntradaLanctoEstoqueService serviceLancto = new ConferenciaEntradaLanctoEstoqueService();
		ConferenciaEntradaMaterialBean bean = null;
		for(int i = 0; i < modelo.getRowCount(); i++) {

			bean = (ConferenciaEntradaMaterialBean)modelo.getValueAt(i, modelo.findColumn("Objeto"));
			if(bean != null) {
				
					try {
						bean.setPodeEstornar(serviceLancto.podeEstornar(serviceLancto.getConferenciaEntradaLanctoEstoque(bean.getFilial().getCodigo().toString(), bean.getConferenciaEntrada().getCodigo().toString(), bean.getMaterial().getCodigo().toString())));
						
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(
								this
								, "Não foi possível verificar se a conferência de entrada pode ser estornada.",
								e.getStackTrace());
					}

			}
		}
	}


	/**
	 * Opens the search dialog; a null result means nothing was picked, so nothing is loaded.
	 */
	private void pesquisaConferencia()
	{
		ConferenciaEntradaService service = new ConferenciaEntradaService();
		
		String codigoConferencia = service.pesquisaVO(Laboratorio.getInstancia(), new ConferenciaEntradaVO());
		if(codigoConferencia != null)
		{
			pesquisaConferencia(codigoConferencia);
		}
	}


	/**
	 * Loads a conference of the default branch. conferenciaAux is cleared first, so any failure
	 * below leaves nothing loaded.
	 */
	private void pesquisaConferencia(String codigoConferencia)
	{
		conferenciaAux = null;
		
		try
		{
			ConferenciaEntradaService service = new ConferenciaEntradaService();
			// The result is cast to ConferenciaEntradaBean; null means no conference has that
			// code.
			conferenciaAux = (ConferenciaEntradaBean) service.get(Variaveis.filialPadrao, codigoConferencia);
		}
		catch (Exception e1)
		{
			// A lookup error returns here without touching the labels or the table.
			Funcoes.mensagem(this, "Erro ao buscar dados da conferência.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		if(conferenciaAux == null)
		{
			Funcoes.mensagem(this, "A conferência de entrada não pôde ser encontrada.", Funcoes.MENSAGEM_AVISO);
			// Selecting the text and refocusing lets the user retype the code at once; this is
			// skipped while the field is disabled.
			if(textCodigoConferencia.isEnabled() && textCodigoConferencia.isFocusable())
			{
				textCodigoConferencia.selectAll();
				ScreenUtil.requisitarFoco(textCodigoConferencia);
			}
			
			return;
		}
		
		// A conference that already has a cancellation date or user is refused and handled the
		// same as one that could not be loaded.
		if(conferenciaAux.getDataHoraCancelamento() != null || conferenciaAux.getUsuarioCancelamento() != null)
		{
			conferenciaAux = null;
		}

		// Runs before the fields are filled, so the code field is disabled as soon as a conference
		// is accepted.
		controlaCampos();

		if(conferenciaAux != null)
		{
			preencherCampos(conferenciaAux);
		}
		else
		{
			Funcoes.mensagem(this, "A conferência não pôde ser carregada.", Funcoes.MENSAGEM_AVISO);
			if(textCodigoConferencia.isEnabled() && textCodigoConferencia.isFocusable())
			{
				textCodigoConferencia.selectAll();
				ScreenUtil.requisitarFoco(textCodigoConferencia);
			}
		}
	}


	/**
	 * Fills the labels and the table. The current time and Variaveis.login are written as the
	 * cancellation date and user on conferenciaAux, the same bean estornarConferencia later passes
	 * to the service, and the labels show those values.
	 */
	private void preencherCampos(ConferenciaEntradaBean bean)
	{
		if(bean == null)
		{
			return;
		}
		
		conferenciaAux.setDataHoraCancelamento(new Date());
		
		conferenciaAux.setUsuarioCancelamento(new UsuarioVO());
		conferenciaAux.getUsuarioCancelamento().setCodigo(Variaveis.login);
		
		labelDescData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", conferenciaAux.getDataHoraCancelamento()));
		labelDescUsuario.setText(conferenciaAux.getUsuarioCancelamento().getCodigo());

		textCodigoConferencia.setText(String.valueOf(bean.getCodigo()));

		//popula os materiais na tabela de itens
		ArrayList<ConferenciaEntradaMaterialBean> materiais = bean.getMateriais();
		
		if(materiais != null)
		{
			for(int i = 0; i < materiais.size(); i++)
			{
				adicionaMaterial(materiais.get(i));
			}
		}
		
		//verifica se a conferência de entrada de algum material pode ser estornada
		verificaProblemasEstorno();

		// The flags are set just above, before this sort and the next repaint, so blocked rows
		// show red. Sorting keeps the current direction; when the model reports no sort column
		// (-1), the column named Descrição is used.
		if(modelo.getColunaOrdenacao() != -1)
		{
			modelo.ordenarColunaSemTrocarSentido(modelo.getColunaOrdenacao());
		}
		else
		{
			modelo.ordenarColunaSemTrocarSentido(modelo.findColumn("Descrição"));
		}
	}
	

	/**
	 * Row values follow the header order. Quantities become formatted strings, and the bean itself
	 * goes into the hidden Objeto column for later lookups.
	 */
	private void adicionaMaterial(ConferenciaEntradaMaterialBean material)
	{
		modelo.addLine(new Object[] {
				material.getMaterial().getCodigo(),
				material.getMaterial().getDescricao(),

				Funcoes.formataDecimal(material.getQuantidadeSolicitada().doubleValue()),
				Funcoes.formataDecimal(material.getQuantidadeRecebida().doubleValue()),
				material.getCelulaEstoque().getDescricao(),
				material
		});
	}


	/**
	 * Only hides the frame; Fechar is enabled only in status 1.
	 */
	private void fechar()
	{
		setVisible(false);
	}
	

	private void cancelar()
	{
		// The question is asked even when nothing has been loaded yet.
		if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			limparCampos();
			
			// Returns to the idle state only after the user confirms with YES_OPTION. Otherwise the
			// loaded data stays on screen.
			status = 1;
			controlaCampos();
		}
	}

	/**
	 * Starts a new reversal: clears the screen, enters status 2 and puts the cursor in the code
	 * field when the field can take focus.
	 */
	private void novo()
	{
		limparCampos();
		status = 2;
		controlaCampos();
		
		if(textCodigoConferencia.isFocusable() && textCodigoConferencia.isEnabled())
		{
			textCodigoConferencia.grabFocus();
		}
	}


	/**
	 * Also drops conferenciaAux, so the next controlaCampos disables Estornar.
	 */
	private void limparCampos()
	{
		textCodigoConferencia.setText("");
		labelDescData.setText("");
		labelDescUsuario.setText("");
		modelo.clear();
		conferenciaAux = null;
	}
	
	
	/**
	 * F2 in the code field acts like the search button, going through actionPerformed.
	 */
	@Override
	public void pressioneiF2()
	{
		if(textCodigoConferencia.hasFocus())
		{
			buttonBuscaConferencia.doClick();
		}
	}
	
	
	
	
	/**
	 * Colors each cell from its row's bean: red when that material cannot be reversed.
	 */
	class EstornoRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			ConferenciaEntradaMaterialBean bean = null;
			
			// Guards against a row index past the end of the model before reading the bean.
			if(modelo != null && modelo.getRowCount() > row)
			{
				bean = (ConferenciaEntradaMaterialBean) modelo.getValueAt(row, modelo.findColumn("Objeto"));
			}

			if(bean != null && !bean.getPodeEstornar()) {
				comp.setForeground(COR_NAO_PODE_ESTORNAR);
			} else {
				// The renderer component is shared by all cells, so the normal color must be
				// restored or red would carry over to later rows.
				comp.setForeground(UIManager.getColor("Table.foreground"));
			}
			
			return comp;
		}
	}

}
