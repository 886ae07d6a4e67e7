/*
 * Swing screen that finds one inbound invoice through a search dialog, shows its header, amounts,
 * taxes, materials and installments read-only, and cancels it after a confirmation and a
 * cancellation reason. Control runs from novo, which resets the screen, checks the stock-movement
 * parameter, then calls pesquisar (service search, full load, validaNF) and preencherCampos, which
 * stores the loaded note in notaFiscalBean and its installments in parcelas. cancelarNF reads
 * those two fields, refuses the cancellation while any installment is not open, and otherwise
 * calls the service, then commits or rolls back through Conexao before resetting. Whether
 * notaFiscalBean is null drives which buttons controlaBotoes enables.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 *
 * Tela para cancelar notas fiscais de entrada e suas parcelas.
 *
 */

public class CancelamentoNotaEntrada extends FrmPadrao implements ActionListener {

	/**
	 * These buttons are also given this frame, whose actionPerformed is empty; clicks are actually
	 * handled by the anonymous listeners that montaTela adds to each button.
	 */
	protected JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	protected JButton buttonCancelarNF = ComponenteFactory.novoJButton("Cancelar NF", 'l', this);  
	protected JButton buttonCancelar =  ComponenteFactory.novoJButton("Cancelar",  'C', this);	
	protected JButton buttonFechar =  ComponenteFactory.novoJButton("Fechar",  'F', this);
	protected JPanel panelBotoes = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT);
	
	private JPanel painelCentral = new JPanel(new GridBagLayout());
	
	/**
	 * Set to 1 when cancelar resets the screen and to 2 after novo loads a note; it is only read
	 * back through getStatus.
	 */
	private int status;
	
	/**
	 * Built in montaTela as a NotaFiscalService, and pesquisar casts it back to that type to call
	 * its search and load methods.
	 */
	private AbstractThreadService service = null;
	
	/**
	 * The loaded note, or null when none is shown; pesquisar assigns it, cancelar clears it, and
	 * controlaBotoes enables Cancelar and Cancelar NF only while it is set.
	 */
	protected NotaFiscalBean notaFiscalBean = null;
	/**
	 * Materials of the loaded note, copied from the bean in preencherCampos and used there only to
	 * fill the materials grid.
	 */
	ArrayList<NotaFiscalMaterialBean> materiais = null;
	/**
	 * Installments of the loaded note, taken from the bean in preencherCampos; cancelarNF checks
	 * each one's situation and passes the whole set to the service.
	 */
	protected Set<ReceberPagarBean> parcelas = null;	
	/**
	 * Holds a patient, agreement or entity value depending on the note's register type code, as
	 * chosen in preencherCampos.
	 */
	AbstractThreadVO cadastroVO = null;
	
	private JLabel labelNota = new JLabel("Nota Fiscal:");
	private TTextField textNota = new TTextField(8, TTextField.INTEIRO);
	private JLabel labelCadastro = new JLabel("Cadastro:");
	private TTextField textCadastro = new TTextField(150, TTextField.TEXTO);
	private JLabel labelTipoCadastroRotulo = new JLabel("Tipo Cadastro:");
	private JLabel labelTipoCadastro = new JLabel("");

	private JLabel labelEmissao = new JLabel("Emissão:");
	private TTextField textEmissao = new TTextField(10, TTextField.DATA);
	private JLabel labelUsuario = new JLabel("Usuário:");
	private TTextField textUsuario = new TTextField(80, TTextField.TEXTO);
	
	private JLabel labelSerie = new JLabel("Série:");
	private TTextField textCodSerie = new TTextField(2, TTextField.TEXTO);
	private TTextField textDescSerie = new TTextField(80, TTextField.TEXTO);

	private JLabel labelValor = new JLabel("Valor Bruto:");
	private TTextField textValor = new TTextField(18, TTextField.DECIMAL, 2);
	private JLabel labelImpostos = new JLabel("(+)Impostos:");
	private TTextField textImpostos = new TTextField(18, TTextField.DECIMAL, 2);
	private JLabel labelDescontos = new JLabel("(-)Descontos:");
	private TTextField textDescontos = new TTextField(18, TTextField.DECIMAL);
	private JLabel labelTotal = new JLabel("Valor Líquido:");
	private TTextField textTotal = new TTextField(18, TTextField.DECIMAL, 2);
	
	private JLabel labelFormaPgto = new JLabel("Forma Pagto.:");
	private TTextField textCodFormaPgto = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescFormaPgto= new TTextField(40, TTextField.TEXTO);
	
	private JLabel labelSituacao = new JLabel("Situação:");
	private JLabel labelVlrSituacao = new JLabel("");
	
	private JLabel labelMateriais = new JLabel("Materiais");
	private JLabel labelParcelas = new JLabel("Parcelas");
	/**
	 * Column widths for this grid are set by position in montaTela, so the width array there must
	 * keep the same order and length as these five headers.
	 */
	private ModeloGridTable modeloParcelas = new ModeloGridTable(new String[]{"Parc.", "Núm. Documento", "Vencto.", "Valor", "Total"});
	private JTable tableParcelas = new JTable(modeloParcelas);
	
	private JLabel labelFaturas = new JLabel("Faturas");

	/**
	 * The last column, Objeto, stores the NotaFiscalMaterialBean of each row; it stays in the
	 * model but is removed from the table's visible columns.
	 */
	protected ModeloGridTable modeloMateriais = new ModeloGridTable(new String[]{"Código", "Material", "Qtde.", "Vlr. Unitário", "Vlr. Ipi", "Vlr. Icms", "Vlr. Desc.", "Total", "Objeto"}){
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		public Class<?> getColumnClass(int columnIndex) {
			return super.getColumnClass(columnIndex);
		}
		// A structure change lets the table rebuild its columns from the model, which brings
		// Objeto back, so it is removed again; the null check covers calls made before the
		// tableMateriais field is assigned, and the exception thrown when the column is already
		// absent is ignored.
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			try {
				if (tableMateriais != null)
					tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
			} catch (IllegalArgumentException e) {
			}
		}
		// montaTela registers this model as a mouse listener on the table header, so after the
		// base handling of a header click the hidden Objeto column is removed again if it has
		// reappeared.
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			try {
				tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
			} catch (IllegalArgumentException e1) {
			}
		}
	};
	private JTable tableMateriais = new JTable(modeloMateriais);
	
	private JTextArea textObservacao = new JTextArea();
	private JLabel labelObservacao = new JLabel("Observação");
	private JScrollPane scrObservacao = new JScrollPane(textObservacao);
	
	/**
	 * The argument is handed to the Detalhes base as its situation; the String overload of
	 * atualizarDados clears the panel when getSituacao() returns 2.
	 */
	private DetalhesImpostos detalhesImpostos = new DetalhesImpostos(2);
	
	/**
	 * When true, novo refuses to search if the stock-movement parameter is "N"; the no-argument
	 * constructor sets it to true.
	 */
	private boolean isTelaCancelamento = false;
	
	/**
	 * Construtor da tela de cancelamento de nota fiscal de entrada.
	 * @param isTelaCancelamento - indica se o JFrame está sendo exibido para cancelar a entrada ou NF
	 */
	public CancelamentoNotaEntrada(boolean isTelaCancelamento){
		this.isTelaCancelamento = isTelaCancelamento;
		montaTela();
	}
	
	public CancelamentoNotaEntrada(){
		isTelaCancelamento = true;
		montaTela();
	}
	
    /**
     * Runs only after a confirmation and a reason dialog, aborting without changes on a negative
     * answer, an unconfirmed dialog or a missing reason code (-1 or cancelled flag).
     */
    public void cancelarNF() {
		if (Funcoes.mensagem(this, "Você realmente deseja cancelar a nota fiscal?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
			// chamar a janela para o usuário digitar o motivo de cancelamento
			SolicitarMotivoCancelamento telaMotivoCancelamento = 
				new SolicitarMotivoCancelamento(Laboratorio.getInstancia(), "Motivo de Cancelamento", false);
				telaMotivoCancelamento.setVisible(true);
			if (!telaMotivoCancelamento.getOK()){
				return;
			}else if (telaMotivoCancelamento == null || telaMotivoCancelamento.getCodigoMotivo() == -1 || telaMotivoCancelamento.getCancelado()){
				Funcoes.mensagem(this, "O Motivo de Cancelamento da Nota Fiscal não foi selecionado.\nO cancelamento será abortado." , Funcoes.MENSAGEM_AVISO);
				return;
			}
			try {
				// Collects, comma-separated, the codes of installments whose situation is set and
				// is not "A" in any letter case; a null situation counts as open. Example: codes
				// 10, 11, 12 with situations "A", "P", null give the list "11".
				StringBuilder listaCodigos = new StringBuilder();
				Iterator<ReceberPagarBean> itParc = parcelas.iterator();
				while (itParc.hasNext()){
					ReceberPagarBean aux = itParc.next();
					if (aux.getSituacao() != null && !aux.getSituacao().equalsIgnoreCase("A")){
						if (listaCodigos.length() > 0)
							listaCodigos.append(", ").append(aux.getCodigo());
						else
							listaCodigos.append(aux.getCodigo());
					}
				}
				
				// Any installment not open blocks the whole cancellation: only a warning with the
				// codes and the note's branch is shown, the service is not called and the note
				// stays loaded.
				if (listaCodigos.length() > 0){
					StringBuilder msg = new StringBuilder();
					msg.append("O(s) título(s): \"").append(listaCodigos.toString()).append("\", filial: ").append(notaFiscalBean.getFilial().getCodigo()).append(" não está(ão) aberto(s).\n");
					msg.append("Não é possível ").append("cancelar").append(" a nota fiscal se os Receber/Pagar não estiverem ABERTOS.\n");
					msg.append("Por favor, verifique.");
					Funcoes.mensagem(this, msg.toString(), Funcoes.MENSAGEM_AVISO);
				}else {
					// The returned text decides the outcome: non-empty commits the pending SQL
					// with arquivaSQL and shows the text; empty rolls back with anulaSQL. In both
					// cases the screen is reset afterwards.
					String msg = new NotaFiscalService().cancelarEstornaNF(true, notaFiscalBean, parcelas, telaMotivoCancelamento);
					if (!Funcoes.textoVazio(msg)){
						Conexao.arquivaSQL();
						Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_INFORMACAO);
					}else 
						Conexao.anulaSQL();
					cancelar();
				}
			}catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) { }
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	/**
	 * Only hides the frame; the loaded note and grid rows stay until cancelar or novo clears them.
	 */
	public void fechar() {
		setVisible(false);
	}

	/**
	 * Resets the screen: clears fields and grids, sets status 1, drops the loaded note, then calls
	 * controlaCampos so the buttons return to the no-note state. Always returns true.
	 */
	public boolean cancelar(){
		limparCampos();
		setStatus(1);
		notaFiscalBean = null;
		controlaCampos();
		return true;
	}	
	
	/**
	 * Called once from each constructor; it creates the service, the buttons bar, the header bar
	 * and the grid layout, and ends with controlaCampos.
	 */
	protected void montaTela(){
		setLayout(new BorderLayout());
		add(painelCentral, BorderLayout.CENTER);
		
		service = new NotaFiscalService();
		
		Funcoes.montaEnter(painelCentral);
				
		panelBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonCancelarNF);
		panelBotoes.add(buttonCancelar);
		panelBotoes.add(buttonFechar);
		add(panelBotoes, BorderLayout.SOUTH);

		Funcoes.criaBarraDescricao(this, "Cancelamento de Nota Fiscal de Entrada", "Cancelamento de Notas Fiscais de Entrada", "estoque/cancelamento_nf_entrada.jpg");
		
		ScreenUtil.setBorda(new Component[]{labelTipoCadastro, labelVlrSituacao}, new TitledBorder(""));

		// Widths are matched to headers by position, so these arrays must have five and nine
		// entries in the same order as the header arrays.
		modeloParcelas.setColumnSize(new int[]{49, 0, 80, 70, 70}, tableParcelas);

		modeloMateriais.setColumnSize(new int[]{60, 0, 60, 90, 80, 80, 80, 80, 0}, tableMateriais);
		// Removal affects only the view; the model keeps column 8, so each row still carries its
		// material bean.
		tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
		
		tableMateriais.getTableHeader().addMouseListener(modeloMateriais);
		tableParcelas.getTableHeader().addMouseListener(modeloParcelas);

		// Initial sort orders: installments by "Parc." and materials by "Material".
		modeloParcelas.ordenarColuna(modeloParcelas.findColumn("Parc."));
		modeloMateriais.ordenarColuna(modeloMateriais.findColumn("Material"));
		
		buttonNovo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { novo(); }});
		buttonFechar.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { fechar(); }});
		buttonCancelar.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { cancelar(); }});
		buttonCancelarNF.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { cancelarNF(); }});

		textNota.setPreferredSize(new Dimension(100, 20));
		textNota.setMinimumSize(new Dimension(100, 20));
		// F2 in the note field runs the same search flow as the Novo button.
		textNota.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2){
					novo();
				}
			}
		});
		textCadastro.setPreferredSize(new Dimension(320, 20));
		textCadastro.setMinimumSize(new Dimension(320, 20));
		textEmissao.setPreferredSize(new Dimension(100, 20));
		textEmissao.setMinimumSize(new Dimension(100, 20));
		textUsuario.setPreferredSize(new Dimension(150, 20));
		textUsuario.setMinimumSize(new Dimension(150, 20));
		
		textCodSerie.setPreferredSize(new Dimension(40, 20));
		textCodSerie.setMinimumSize(new Dimension(40, 20));
		textDescSerie.setPreferredSize(new Dimension(280, 20));
		textDescSerie.setMinimumSize(new Dimension(280, 20));

		textValor.setPreferredSize(new Dimension(100, 20));
		textValor.setMinimumSize(new Dimension(100, 20));
		textImpostos.setPreferredSize(new Dimension(100, 20));
		textImpostos.setMinimumSize(new Dimension(100, 20));
		textDescontos.setPreferredSize(new Dimension(100, 20));
		textDescontos.setMinimumSize(new Dimension(100, 20));
		textTotal.setPreferredSize(new Dimension(100, 20));
		textTotal.setMinimumSize(new Dimension(100, 20));

		textCodFormaPgto.setPreferredSize(new Dimension(40, 20));
		textCodFormaPgto.setMinimumSize(new Dimension(40, 20));
		textDescFormaPgto.setPreferredSize(new Dimension(280, 20));
		textDescFormaPgto.setMinimumSize(new Dimension(280, 20));
		
		labelTipoCadastro.setPreferredSize(new Dimension(100, 20));
		labelTipoCadastro.setMinimumSize(new Dimension(100, 20));
		labelVlrSituacao.setPreferredSize(new Dimension(100, 20));
		labelVlrSituacao.setMinimumSize(new Dimension(100, 20));

		scrObservacao.setPreferredSize(new Dimension(20, 30));
		scrObservacao.setMinimumSize(new Dimension(20, 30));
		
		// Each row below resets gridx to 0 and moves gridy down; two-space labels and gridx jumps
		// of 3 or 4 leave empty columns as gaps between the left and right field groups.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JScrollPane scrollParcelas = new JScrollPane(tableParcelas);
		JScrollPane scrollMateriais = new JScrollPane(tableMateriais);

		c.gridx= 0;
		c.gridy = 0;
		c.insets= new Insets(4, 2, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx= 0;
		c.weighty= 0;
		c.gridwidth = 1;
		// Container.add returns the component it received, so this adds labelNota itself to
		// painelCentral; the temporary JPanel is discarded.
		painelCentral.add(new JPanel().add(labelNota), c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(textNota, c);
		c.gridwidth = 1;
		c.gridx += 3;
		painelCentral.add(new JPanel().add(new JLabel("  ")), c);
		c.gridx += 2;
		painelCentral.add(labelSituacao, c);
		c.gridx++;
		painelCentral.add(labelVlrSituacao, c);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets= new Insets(2, 2, 0, 0);

		c.gridy++;
		c.gridx = 0;
		c.insets= new Insets(2, 2, 0, 0);
		c.weightx= 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(new JPanel().add(labelTipoCadastroRotulo), c);
		c.gridx += 1;
		c.gridwidth = 2;
		painelCentral.add(labelTipoCadastro, c);
		c.gridx += 4;
		c.gridwidth= 1;
		painelCentral.add(new JLabel("  "), c);
		c.gridx++;
		painelCentral.add(new JPanel().add(labelCadastro), c);
		c.gridx++;
		c.gridwidth = 5;
		c.insets= new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textCadastro, c);
		c.fill = GridBagConstraints.NONE;

		c.insets= new Insets(2, 2, 0, 0);
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelEmissao), c);
		c.gridx += 1;
		c.gridwidth = 2;
		painelCentral.add(textEmissao, c);
		c.gridx += 4;
		c.gridwidth= 1;
		c.insets= new Insets(2, 2, 0, 4);
		painelCentral.add(new JLabel("  "), c);
		c.gridx++;
		painelCentral.add(new JPanel().add(labelUsuario), c);
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textUsuario, c);
		c.fill = GridBagConstraints.NONE;
		
		c.insets= new Insets(2, 2, 0, 0);
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelSerie), c);
		c.gridwidth = 1;
		c.gridx++;
		painelCentral.add(textCodSerie, c);
		c.gridwidth = 11;
		c.gridx++;
		c.insets= new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescSerie, c);
		c.fill = GridBagConstraints.NONE;

		c.insets= new Insets(2, 2, 0, 0);
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelFormaPgto), c);
		c.gridwidth = 1;
		c.gridx++;
		painelCentral.add(textCodFormaPgto, c);
		c.gridx++;
		c.gridwidth = 11;
		c.insets= new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescFormaPgto, c);
		c.fill = GridBagConstraints.NONE;

		c.insets= new Insets(2, 2, 0, 0);
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(labelValor, c);
		c.gridx += 1;
		c.gridwidth = 2;
		painelCentral.add(textValor, c);
		c.gridx += 4;
		c.gridwidth = 1;
		painelCentral.add(new JLabel("  "), c);
		c.gridx++;
		painelCentral.add(labelImpostos, c);
		c.gridx ++;
		c.gridwidth= 1;
		painelCentral.add(textImpostos, c);

		c.gridy ++;
		c.gridx = 0;
		painelCentral.add(labelDescontos, c);
		c.gridx++;
		c.gridwidth = 2;
		c.insets= new Insets(2, 2, 0, 4);
		painelCentral.add(textDescontos, c);
		c.gridx += 4;
		c.gridwidth= 1;
		painelCentral.add(new JLabel("  "), c);
		c.gridx++;
		painelCentral.add(labelTotal, c);
		c.gridx ++;
		c.gridwidth= 1;
		painelCentral.add(textTotal, c);

		c.gridy ++;
		c.gridx = 0;
		painelCentral.add(labelObservacao, c);
		c.gridx++;
		c.gridwidth = 11;
		c.insets= new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(scrObservacao, c);

		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(detalhesImpostos, c);

		// Only this last row has weightx and weighty 1, so it takes all extra space when the
		// window grows and the rows above keep their preferred heights.
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.insets = new Insets(2, 2, 0, 4);
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JPanel painelInterno = new JPanel(new GridBagLayout());
		painelInterno.setBorder(BorderFactory.createEtchedBorder());
		painelCentral.add(painelInterno, c);
		
		// Fresh constraints for the inner panel: materials get weighty 0.7 and installments 0.4,
		// so extra height is split between them roughly in that ratio.
		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0.7;
		c.fill = GridBagConstraints.BOTH;
		GridBagConstraints g = new GridBagConstraints();
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0d;
		g.weighty = 0.6d;
		JPanel panelMateriais = new JPanel(new GridBagLayout());
		panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		panelMateriais.add(scrollMateriais, g);
		painelInterno.add(panelMateriais, c);
		c.gridy++;
		c.weighty = 0.4;
		JPanel panelParcelas = new JPanel(new GridBagLayout());
		panelParcelas.setBorder(BorderFactory.createTitledBorder("Parcelas"));
		panelParcelas.add(scrollParcelas, g);
		painelInterno.add(panelParcelas, c);
		// Leaves the screen in its start state: no note loaded, all fields disabled, only Novo and
		// Fechar enabled.
		controlaCampos();
	}
	
    public void novo(){
		// Clearing first matters because preencherCampos appends rows to the grids; without it a
		// second search would mix the rows of two notes.
		cancelar();
		
		// On the cancellation screen, a stock-movement parameter of "N" (any case) stops the
		// search with a warning before any dialog opens.
		if (isTelaCancelamento && ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")){
			Funcoes.mensagem(this, "O sistema está configurado para movimentar estoque ao criar a nota fiscal de entrada.\nNão é possível cancelar notas fiscais de entrada.", Funcoes.MENSAGEM_AVISO);
			return ;
		}
		
		AbstractThreadBean bean = pesquisar();
				
		// A null result (nothing chosen, note not found, already cancelled or an error) leaves the
		// screen in the cleared state set by cancelar.
		if (bean != null){
			setStatus(2);
			preencherCampos((NotaFiscalBean)bean);			
			controlaCampos();
			painelCentral.grabFocus();
		}
	}
    
	/**
	 * Fills every field and both grids from the bean and records it in notaFiscalBean, parcelas
	 * and materiais; a null bean changes nothing.
	 */
	private void preencherCampos(NotaFiscalBean bean){
		if (bean != null){
			textNota.setText(bean.getNumero().toString());
			// "P" shows the patient name, "O" the agreement's trade name, and any other code the
			// entity's trade name with the type label taken from the entity's own type.
			if (bean.getTipoCadastro().equals("P")){
				cadastroVO = bean.getPaciente();
				textCadastro.setText(((PacienteVO)cadastroVO).getNome());
				labelTipoCadastro.setText(Tipos.tipoCadastro("P"));
			}else if(bean.getTipoCadastro().equals("O")){
				cadastroVO = bean.getConvenio();
				textCadastro.setText(((ConvenioVO)cadastroVO).getFantasia());
				labelTipoCadastro.setText(Tipos.tipoCadastro("O"));
			}else{
				cadastroVO = bean.getEntidade();
				textCadastro.setText(((EntidadeVO)cadastroVO).getFantasia());
				labelTipoCadastro.setText(Tipos.tipoCadastro(((EntidadeVO)cadastroVO).getTipo()));
			}
			textEmissao.setText(Funcoes.formataData("dd/MM/yyyy", bean.getDataEmissao()));
			textUsuario.setText(bean.getUsuario().getDescricao());
			
			textCodSerie.setText(bean.getSerie().getCodigo().toString());
			textDescSerie.setText(bean.getSerie().getDescricao());
			
			textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), bean.getSubTotal().doubleValue()));
			// Discount is derived rather than read: subtotal plus IPI plus ICMS minus the net
			// value. Example: subtotal 1000, IPI 50, ICMS 30, net 1020 give discount 60 and taxes
			// 80.
			textDescontos.setText(Funcoes.formataDecimal(textDescontos.getMaskDecimal(), 
					bean.getSubTotal().doubleValue()+bean.getValorIpi().doubleValue()+bean.getValorIcms().doubleValue()-bean.getValor().doubleValue()));
			textImpostos.setText(Funcoes.formataDecimal(textImpostos.getMaskDecimal(), bean.getValorIpi().doubleValue() + bean.getValorIcms().doubleValue()));
			textTotal.setText(Funcoes.formataDecimal(textTotal.getMaskDecimal(), bean.getValor().doubleValue()));
			
			textCodFormaPgto.setText(bean.getFormaPagamento().getCodigo().toString());
			textDescFormaPgto.setText(bean.getFormaPagamento().getDescricao());
			
			// The situation text depends on both the situation code and whether the note has an
			// RPS number.
			labelVlrSituacao.setText(Tipos.tipoSituacaoNotaFiscal(bean.getSituacao(), (bean.getNumeroRps() != null)));

			textObservacao.setText(bean.getObservacao() == null ? "" : bean.getObservacao());
			
			// Stored before the grids are filled; controlaBotoes, called next by novo, reads it to
			// enable the cancel buttons.
			notaFiscalBean = bean;			
			
			// Rows are added in the set's iteration order and sorted by column 0 at the end of
			// this method.
			parcelas = bean.getParcelas();
			if (parcelas != null){
				Object[] array = parcelas.toArray();
				for (int i = 0; i < array.length; i++) {
					Object[] linha = new Object[5];
					linha[0] = ((ReceberPagarBean)array[i]).getParcela();
					linha[1] = ((ReceberPagarBean)array[i]).getNumeroDocumento();
					linha[2] = Funcoes.formataData("dd/MM/yyyy", ((ReceberPagarBean)array[i]).getDataVencimento());
					// Installment values reuse the masks of the two-decimal value and total
					// fields.
					linha[3] = Funcoes.formataDecimal(textValor.getMaskDecimal(), ((ReceberPagarBean)array[i]).getValor().doubleValue());
					linha[4] = Funcoes.formataDecimal(textTotal.getMaskDecimal(), ((ReceberPagarBean)array[i]).getValorTotal().doubleValue());
					
					modeloParcelas.addLine(linha);
				}
			}
			
			materiais = bean.getMateriais();
			if (materiais != null){
				for (int i = 0; i < materiais.size(); i++) {
					NotaFiscalMaterialBean material = materiais.get(i);
					Object[] linha = new Object[9];
					linha[0] = material.getMaterial().getCodigo();
					linha[1] = material.getMaterial().getDescricao();
					linha[2] = Funcoes.formataDecimal(material.getQuantidade().doubleValue());
					linha[3] = Funcoes.formataDecimal(material.getValorUnitario().doubleValue());
					linha[4] = Funcoes.formataDecimal("#,##0.00##", material.getValorIpi().doubleValue());
					linha[5] = Funcoes.formataDecimal("#,##0.00##", material.getValorIcms().doubleValue());
					linha[6] = Funcoes.formataDecimal(material.getValorDesconto().doubleValue());
					linha[7] = Funcoes.formataDecimal(material.getValorTotal().doubleValue());
					// The bean itself goes into the hidden Objeto column so a row can be traced
					// back to its material.
					linha[8] = material;
					modeloMateriais.addLine(linha);
				}
			}
			
			// Refreshes the tax panel, which rebuilds its HTML from these four values.
			detalhesImpostos.setValores(bean.getValorIpi(), bean.getValorIcms(), bean.getPercentualIpi(), bean.getPercentualIcms());
		
			modeloParcelas.ordenarColuna(0);
		}

	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	/**
	 * Desabilita os campos da tela e atualiza os botões.
	 */
	public void controlaCampos(){
		textNota.setEnabled(false);
		textCadastro.setEnabled(false);
		textEmissao.setEnabled(false);
		textUsuario.setEnabled(false);
		textCodSerie.setEnabled(false);
		textDescSerie.setEnabled(false);
		textValor.setEnabled(false);
		textDescontos.setEnabled(false);
		textImpostos.setEnabled(false);
		textTotal.setEnabled(false);
		textCodFormaPgto.setEnabled(false);
		textDescFormaPgto.setEnabled(false);
		labelTipoCadastro.setEnabled(false);		
		textObservacao.setEnabled(false);
		scrObservacao.setEnabled(false);
		
		controlaBotoes();
	}
	
	/**
	 * Habilita os botões conforme haja ou não uma nota fiscal carregada.
	 */
	protected void controlaBotoes(){
		// With a note loaded, Novo is disabled so another search needs Cancelar first; Fechar is
		// enabled in both states.
		if (notaFiscalBean != null){
			buttonCancelar.setEnabled(true);
			buttonFechar.setEnabled(true);
			buttonNovo.setEnabled(false);
			buttonCancelarNF.setEnabled(true);
		}else{
			buttonCancelar.setEnabled(false);
			buttonCancelarNF.setEnabled(false);
			buttonFechar.setEnabled(true);
			buttonNovo.setEnabled(true);
		}
	}
	
	/**
	 * Este método serve para limpar todos os campos da tela. 
	 */
	public void limparCampos(){
		textNota.setText("");
		textCadastro.setText("");
		textEmissao.setText("");
		textUsuario.setText("");
		textCodSerie.setText("");
		textDescSerie.setText("");
		textValor.setText("");
		textImpostos.setText("");
		textTotal.setText("");
		textCodFormaPgto.setText("");
		textDescFormaPgto.setText("");
		textDescontos.setText("");
		labelVlrSituacao.setText("");
		
		modeloParcelas.clear();
		modeloMateriais.clear();
		labelTipoCadastro.setText("");
		textObservacao.setText("");
		
		// Zeroes the tax panel through setValores, which redraws it showing 0.00 values.
		detalhesImpostos.setValores(0., 0., 0., 0.);
	}

	/**
	 * Verifica se a nota fiscal pode ser cancelada.
	 * @param bean
	 * @return false se a nota fiscal já estiver cancelada.
	 */
	protected boolean validaNF(NotaFiscalBean bean){
		if (bean.getSituacao().equals("C")){
			Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Cancelada\".", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}
	
	/**
	 * Pesquisar os dados para cancelar.
	 * @return AbstractThreadBean, a NF selecionada se houver alguma.
	 */
	@SuppressWarnings("unchecked")
	protected AbstractThreadBean pesquisar() {
		AbstractThreadBean retorno = null;
		
		try {
			// The search result is a Hashtable for the chosen row; its "nfi_codigo" entry is used
			// to load the full note for the default branch Variaveis.filialPadrao.
			Hashtable resultado = ((NotaFiscalService)service).pesquisaCancelamentoNotaEntradaVO(getTopLevelAncestor(), new NotaFiscalVO(), "Pesquisando Notas Fiscais de Entrada");
			
			if (resultado != null && resultado.size() > 0){
				// notaFiscalBean is assigned here, before validaNF runs, so a note rejected by
				// validaNF is still held in that field even though null is returned.
				notaFiscalBean = (NotaFiscalBean)((NotaFiscalService)service).get(Variaveis.filialPadrao, resultado.get("nfi_codigo").toString());
			}else
				return null;
			
			if (notaFiscalBean == null)
				return null;
			
			if (!validaNF(notaFiscalBean))
				return null;
			
			retorno = notaFiscalBean;
			
		}catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CancelamentoNotaEntrada:pesquisar(String, boolean)");
		}
		
		return retorno;
	}
	
	public int getStatus(){
		return status;
	}

	/**
	 * Intentionally empty; the buttons' real handlers are the anonymous listeners added in
	 * montaTela.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Painel com os valores e percentuais de IPI e ICMS da nota fiscal.
	 */
	private class DetalhesImpostos extends Detalhes {
 
		private Double valorIpi;
		private Double valorIcms;
		private Double percIpi;
		private Double percIcms;
		
		/**
		 * Values start at zero so the first render shows 0.00 instead of blanks; the expand button
		 * is hidden.
		 */
		public DetalhesImpostos(int situacao) {
			super(situacao);
			valorIpi = new Double(0);
			valorIcms = new Double(0);
			percIpi = new Double(0);
			percIcms = new Double(0);
			setFont(getFont().deriveFont(11.0f));
			setBotaoExpandirVisible(false);
		}
		
		public void montaReduzido() {
			setPreferredSize(new Dimension(10, 20));
			super.montaReduzido();
		}
		
		/**
		 * An empty text or situation 2 clears the panel through limpaDados; any other text is
		 * shown as given.
		 */
		public void atualizarDados(String html) {
			if (html.toString().equals("") || getSituacao() == 2) limpaDados();
			else setDetalhes(html.toString());
		}

		/**
		 * Any value may be null; atualizarDados renders a null as an empty cell.
		 */
		public void setValores(Double valorIpi, Double valorIcms, Double percIpi, Double percIcms) {
			this.valorIpi = valorIpi;
			this.valorIcms = valorIcms;
			this.percIpi = percIpi;
			this.percIcms = percIcms;
			atualizarDados();
		}

		/**
		 * Builds one table row of IPI value and percent, then ICMS value and percent, each
		 * formatted with "0.00". Example: IPI 12.5 at 5 percent renders as 12.50 - 5.00%.
		 */
		protected void atualizarDados() {
			StringBuilder html = new StringBuilder();

			html.append("<html>");
			html.append("<table>");
			html.append("<font size=20>");
			html.append("<tr>");
			html.append("<td><b>Ipi: ").append("</b></td>");
			html.append("<td align=\"right\" width=60>").append(valorIpi == null ? "" : Funcoes.formataDecimal("0.00", valorIpi.doubleValue())).append("</td>");
			html.append("<td width=15>-</td>");
			html.append("<td align=\"right\" width=40>").append(percIpi == null ? "" : Funcoes.formataDecimal("0.00", percIpi.doubleValue())).append("%</td>");
			html.append("<td width=30>-</td>");
			html.append("<td><b>Icms: ").append("</b></td>");
			html.append("<td align=\"right\" width=60>").append(valorIcms == null ? "" : Funcoes.formataDecimal("0.00", valorIcms.doubleValue())).append("</td>");
			html.append("<td width=15>-</td>");
			html.append("<td align=\"right\" width=40>").append(percIcms == null ? "" : Funcoes.formataDecimal("0.00", percIcms.doubleValue())).append("%</td>");
			html.append("</tr>");
			html.append("</font>");
			html.append("</table>");
			html.append("</html>");
			setDetalhes(html.toString());
			repaint();
		}
		
		/**
		 * Resets all four values to zero through setValores, which redraws the panel.
		 */
		public void limparDetalhes() {
			setValores(0., 0., 0., 0.);
		}
	}
	
	/**
	 * Parses the same constant text on every call and returns it as a long.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("1200200500");
	}
}
